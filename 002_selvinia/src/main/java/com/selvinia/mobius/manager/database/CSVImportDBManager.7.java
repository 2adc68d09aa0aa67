package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.mobius.csvimport.CSVDataList;
import com.selvinia.mobius.csvimport.CSVDataObject;
import com.selvinia.mobius.location.GLocation;
import com.selvinia.mobius.location.NLocation;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.network.Network;
import com.selvinia.mobius.service.Sensor;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.Iterator;

/**
 * This class is a util class for import service from CSV logfile.
 */
public class CSVImportDBManager implements DBManagerConstants
{
	
	protected DBConnection dbConnection = null;
	
	
	/**
	 * Register or update service status.
	 * @param interfaceList <code>List</code> of <code>CSVDataObject</code> using Sensor.
	 * @exception DBAccessException
	 */
	public void registerService(CSVDataList interfaceList) throws DBAccessException
	{
		Logger.MANAGER.info("Execute Importing Sensor" + " SIZE=" + interfaceList.size() + " KEY=Default");
		String sql = null;
		int result = 0;
		Iterator iter = interfaceList.iterator();
		while (iter.hasNext())
		{
			CSVDataObject csvData = (CSVDataObject)iter.next();
			Sensor sensor = (Sensor)csvData.getValue();
			// dispatch on the import flag of the record
			switch(csvData.getFlag())
			{
				case 'D':
					// delete
					StringBuffer sb = new StringBuffer();
					sb.append("delete from ");
					sb.append("Service");
					sb.append(" where ");
					sb.append("Service_ID");
					sb.append(" = ");
					sb.append(sensor.getServiceID());
			
					sql = sb.toString();
					try
					{
						result = dbConnection.execute(sql);
					}
					catch (SQLException e)
					{
						Logger.MANAGER.warning("Failed to delete Interface. ERROR=" + e.getMessage() + " SQL=" + sql);
						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						throw new DBAccessException(csvData, e);
					}
			
					// check update result
					if (result < 1)
					{
						Logger.MANAGER.warning("Failed to delete Interface. RETURN=" + result + " SQL=" + sql);
						csvData.setError(1);
						throw new DBAccessException(csvData, "Failed to delete Interface. RETURN=" + result);
					}
					break;
				case 'I':
					break;
				case 'M':
					if ("SwiMon".equals(sensor.getApplicationType()))
					{
						StringBuffer sb1 = new StringBuffer();
						sb1.append("SELECT ");
						sb1.append(" * ");
						sb1.append(" FROM ");
						sb1.append("Port");
						sb1.append(" WHERE ");
						sb1.append("port_id");
						sb1.append("=\'");
						sb1.append(DataManager.escapeSpecials(String.valueOf(sensor.getParam1())));
						sb1.append("\'");
						
						sql = sb1.toString();
						try
						{
							OrderedMap[] map = dbConnection.select(sql);
							if (map.length < 1)
							{
								Logger.MANAGER.warning("Port [" + sensor.getParam1() + "] doesn't exist in db.");
								csvData.setError(1);
								throw new DBAccessException(csvData, "Port [" + sensor.getParam1() + "] doesn't exist in db.");
							}
							else
							{
								String portName = KOBANManager.sensorManager.convertInterface(sensor.getParam2());
								if (portName == null || !portName.equals(map[0].get("portname")))
								{
									Logger.MANAGER.warning("Port [" + sensor.getParam1() + "] doesn't exist in db.");
									csvData.setError(1);
									throw new DBAccessException(csvData, "Port [" + sensor.getParam1() + "," + sensor.getParam2() +"] doesn't exist in db.");
								}
							}
						}
						catch (SQLException e)
						{
							Logger.MANAGER.warning("Failed to select Port. ERROR=" + e.getMessage() + " SQL=" + sql);
							csvData.setError(3);
							csvData.setErrorMessage(e.getLocalizedMessage());
							throw new DBAccessException(csvData, e);
						}
					}
					// update
					sql = getServiceModifySql(sensor);
					try
					{
						result = dbConnection.execute(sql);
					}
					catch (SQLException e)
					{
						Logger.MANAGER.warning("Failed to update Service. ERROR=" + e.getMessage() + " SQL=" + sql);
						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						throw new DBAccessException(csvData, e);
					}
			
					// check update result
					if (result < 1)
					{
						Logger.MANAGER.warning("Failed to update Service. RETURN=" + result + " SQL=" + sql);
						csvData.setError(3);
						throw new DBAccessException(csvData, "Failed to update Service. RETURN=" + result);

					}
					break;			
				default:
					// insert
					if ("SwiMon".equals(sensor.getApplicationType()))
					{
						sb = new StringBuffer();
						sb.append("SELECT ");
						sb.append(" * ");
						sb.append(" FROM ");
						sb.append("Port");
						sb.append(" WHERE ");
						sb.append("port_id");
						sb.append("=\'");
						sb.append(DataManager.escapeSpecials(String.valueOf(sensor.getParam1())));
						sb.append("\'");
						
						sql = sb.toString();
						try
						{
							OrderedMap[] map = dbConnection.select(sql);
							if (map.length < 1)
							{
								Logger.MANAGER.warning("Port [" + sensor.getParam1() + "] doesn't exist in db.");
								csvData.setError(1);
								throw new DBAccessException(csvData, "Port [" + sensor.getParam1() + "] doesn't exist in db.");
							}
							else
							{
								String portName = KOBANManager.sensorManager.convertInterface(sensor.getParam2());
								if (portName == null || !portName.equals(map[0].get("portname")))
								{
									Logger.MANAGER.warning("Port [" + sensor.getParam1() + "] doesn't exist in db.");
									csvData.setError(1);
									throw new DBAccessException(csvData, "Port [" + sensor.getParam1() + "," + sensor.getParam2() +"] doesn't exist in db.");
								}
							}
						}
						catch (SQLException e)
						{
							Logger.MANAGER.warning("Failed to select Port. ERROR=" + e.getMessage() + " SQL=" + sql);
							csvData.setError(3);
							csvData.setErrorMessage(e.getLocalizedMessage());
							throw new DBAccessException(csvData, e);
						}
					}
					// insert
					sql = getRegisterServiceSql(sensor, true);
			
					try
					{
						result = dbConnection.execute(sql);
					}
					catch (SQLException e)
					{
						Logger.MANAGER.warning("Failed to insert Service. ERROR=" + e.getMessage() + " SQL=" + sql);
						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						throw new DBAccessException(csvData, e);
					}
			
					// check update result
					if (result < 1)
					{
						Logger.MANAGER.warning("Failed to insert Service. RETURN=" + result + " SQL=" + sql);
						csvData.setError(3);
						throw new DBAccessException(csvData, "Failed to insert Service. RETURN=" + result);
					}
					break;
			}
		}
	}
	
	/**
	 * Create SQL statement to modify service status.
	 * @param sn <code>Sensor</code> JavaBeans.
	 * @return SQL statement.
	 */
	private String getServiceModifySql(Sensor sn)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("Service");
		sb.append(" SET ");
		sb.append("ServiceType= \'" + sn.getServiceType() + "\', ");
		sb.append("AppType= \'" + sn.getApplicationType()+ "\'");
		sb.append(", ");
		sb.append("LogFilePath");
		sb.append("=");
		if(sn.getParam1() != null)
		{
			sb.append("\'");
			sb.append(DataManager.escapeSpecials(sn.getParam1()));
			sb.append("\'");
		}
		else
		{
			sb.append("NULL");
		}
		sb.append(", ");
		sb.append("Interface");
		sb.append("=");
		if(sn.getParam2()!=null){
			sb.append("\'");
			sb.append(DataManager.escapeSpecials(sn.getParam2()));
			sb.append("\'");
		}
		else
		{
			sb.append("NULL");
		}
		
		sb.append(", ");
		sb.append("Server_ID");
		sb.append("=");
		if("Switch".equals(sn.getServiceType()))
		{
			sb.append("NULL , ");
			sb.append("Switch_ID");
			sb.append("=");
			sb.append(sn.getOwnerID());
		}
		else
		{
			sb.append(sn.getOwnerID());
			sb.append(", ");
			sb.append("Switch_ID");
			sb.append(" = NULL ");
		}
		sb.append(", ");
		sb.append("Network_ID");
		sb.append("=");
		if(sn.getNetworkID() > 0)
		{
			sb.append(sn.getNetworkID());
		}
		else
		{
			sb.append("NULL");
		}
		sb.append(", ");
		sb.append("NLocation_ID= " + sn.getNLocationID());
		sb.append(" WHERE ");
		sb.append("Service_ID");
		sb.append("=");
		sb.append(sn.getServiceID());
		
		return sb.toString();
	}
	
	/**
	 * Create SQL statement to register service status.
	 * @param sensor <code>Sensor</code> JavaBeans.
	 * @param isSpecifyID Flag of specifying serviceID.
	 * @return SQL statement.
	 */
	private String getRegisterServiceSql(Sensor sensor, boolean isSpecifyID)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append("Service");
		sb.append(" ( ");
		sb.append("Manager_ID");
		if(isSpecifyID)
		{
			sb.append(", ");
			sb.append("Service_ID");
		}
		if(sensor.getServiceType() != null && sensor.getServiceType().trim().length() != 0)
		{
			sb.append(" , ");
			sb.append("ServiceType");
		}
		if(sensor.getApplicationType() != null && sensor.getApplicationType().trim().length() != 0)
		{
			sb.append(" , ");
			sb.append("AppType");
		}
		if(sensor.getParam1() != null && sensor.getParam1().trim().length() != 0)
		{
			sb.append(" , ");
			sb.append("LogFilePath");
		}
		if(sensor.getParam2() != null  && sensor.getParam2().trim().length() != 0)
		{
			sb.append(" , ");
			sb.append("Interface");
		}
		sb.append(", ");
		if("Switch".equals(sensor.getServiceType()))
		{
			sb.append("Switch_ID");
		}
		else
		{
			sb.append("Server_ID");
		}
		if(sensor.getNetworkID() > 0)
		{
			sb.append(" , ");
			sb.append("Network_ID");
		}
		if(sensor.getNLocationID() > 0)
		{
			sb.append(" , ");
			sb.append("NLocation_ID");
		}
		sb.append(" ) ");
		sb.append(" VALUES (");
		sb.append(KOBANManager.ID);
		if(isSpecifyID)
			{
				sb.append(",  \'" + sensor.getServiceID() + "\'");
			}
		if(sensor.getServiceType() != null && sensor.getServiceType().trim().length() != 0)
		{
			sb.append(" , ");
			sb.append("  \'" + sensor.getServiceType() + "\' ");
		}
		if(sensor.getApplicationType() != null && sensor.getApplicationType().trim().length() != 0)
		{
			sb.append(" , ");
			sb.append("  \'" + sensor.getApplicationType() + "\' ");
		}	
		if(sensor.getParam1() != null && sensor.getParam1().trim().length() != 0)
		{
			sb.append(" , ");
			sb.append("  \'" + DataManager.escapeSpecials(sensor.getParam1()) + "\' ");
		}
		if(sensor.getParam2() != null && sensor.getParam2().trim().length() != 0) 
		{
			sb.append(" , ");
			sb.append("  \'" + DataManager.escapeSpecials(sensor.getParam2()) + "\' ");
		}
		sb.append(" , ");
		sb.append(" \'" + sensor.getOwnerID() + "\' ");
		if(sensor.getNetworkID() > 0)
		{
			sb.append(" , ");
			sb.append("  \'" + sensor.getNetworkID() + "\' ");
		}
		if(sensor.getNLocationID() > 0)
		{
			sb.append(" , ");
			sb.append("  \'" + sensor.getNLocationID() + "\' ");
		}
		sb.append(" )");
		return sb.toString();
	}
	
	/*****************************************************************************************
	 * Register network data
	 *****************************************************************************************/

	private String getRegisterNetworkSql(Network network)
	{
		StringBuffer sb1 = new StringBuffer();
		String networkName = network.getNetworkName();
		String networkAddress = network.getNetworkAddress();
		String subnetMask = network.getSubnetMask();
		long networkID = network.getNetworkId();
		sb1.append("Insert into Network ( Network_ID,NetworkName , ");
		sb1.append("NetworkAddress , SubnetMask)      Values (\'" + networkID );
		sb1.append("\', \'" + networkName );
		sb1.append("\', \'" + networkAddress + "\', ");
		sb1.append("\'" + subnetMask + "\')");
		
		return sb1.toString();
	}
	
	private String getNetworkModifySql(Network network, String NETWORK_KEY)
	{
		StringBuffer sb = new StringBuffer();
		String networkName = network.getNetworkName();
		String networkAddress = network.getNetworkAddress();
		String subnetMask = network.getSubnetMask();
	 
		sb.append("Update  Network set NetworkName =\'" + networkName);
		sb.append("\', NetworkAddress = \'" + networkAddress );
		sb.append("\', SubnetMask= \'" + subnetMask + "\' Where " );
		if(NETWORK_KEY.equalsIgnoreCase("NetworkName"))
    	{
    		sb.append("NetworkName");
			sb.append("=\'");
			sb.append(network.getNetworkName());
			sb.append("\'");
    	}
    	else if(NETWORK_KEY.equalsIgnoreCase("NetworkAddress"))
    	{
    		sb.append("NetworkAddress");
			sb.append("=\'");
			sb.append(network.getNetworkAddress());
			sb.append("\'");
    	}
    	else
    	{
    		sb.append("Network_ID");
    		sb.append("=\'");
    		sb.append(network.getNetworkId());
    		sb.append("\'");
    	}
		String sqlQuery = sb.toString();
		return sqlQuery;
	}

	/*****************************************************************************************
	 * Register GLocation data
	 *****************************************************************************************/
	
	private String getGlocModifySql(GLocation gloc, String GLOCATION_KEY)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("glocation");
		sb.append(" set ");
		if(gloc.getDisplayName() != null && gloc.getDisplayName().trim().length() != 0)
		{
			sb.append("display_name= \'" + DataManager.escapeSpecials(gloc.getDisplayName()) + "\', ");
		}
		else
		{
			sb.append("display_name = NULL , ");
		}
		
		if(gloc.getPath() != null && gloc.getPath().trim().length() != 0)
		{
			sb.append("path= \'" + DataManager.escapeSpecials(gloc.getPath()) + "\', ");
		}
		else
		{
			sb.append("path = NULL , ");
		}
		
		if(gloc.getDeleteDate() != null && gloc.getDeleteDate().trim().length() != 0)
		{
			sb.append("glocation_deletedate= \'" + DataManager.escapeSpecials(gloc.getDeleteDate()) + "\', ");
		}
		else
		{
			sb.append("glocation_deletedate = NULL , ");
		}
		
		if(gloc.getAddDate() != null && gloc.getAddDate().trim().length() != 0)
		{
			sb.append("glocation_adddate= \'" + DataManager.escapeSpecials(gloc.getAddDate()) + "\', ");
		}
		else
		{
			sb.append("glocation_adddate = \'" + DateUtils.getSystemDate() + "\' ");
		}
		
		sb.append(" where ");
    	if(GLOCATION_KEY.equalsIgnoreCase("DisplayName"))
    	{
    		sb.append("display_name");
			sb.append(" = \'");
			sb.append(DataManager.escapeSpecials(gloc.getDisplayName()));
			sb.append("\'");
    	}
    	else if(GLOCATION_KEY.equalsIgnoreCase("Path"))
    	{
    		sb.append("path");
			sb.append(" = \'");
			sb.append(DataManager.escapeSpecials(gloc.getPath()));
			sb.append("\'");
    	}
    	else
    	{
    		sb.append("glocation_id");
    		sb.append(" = ");
    		sb.append(gloc.getID());
    	}
		return sb.toString();
	}

	private String getRegisterGLocSql(GLocation gLoc)
	{
		int alreadySet = 0;
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append("glocation");
		sb.append(" ( ");

		// when GLocationID specified, register
		if(gLoc.getID() > 0)
		{
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("glocation_id");
			alreadySet = 1;
		}
		// when GLocation's displayName specified, register
		if(gLoc.getDisplayName() != null && !gLoc.getDisplayName().trim().equals(""))
		{
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("display_name");
			alreadySet = 1;
		}
		// when GLocation's path specified, register
		if(gLoc.getPath() != null && !gLoc.getPath().trim().equals(""))
		{
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("path");
			alreadySet = 1;
		}
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("glocation_adddate");
			alreadySet = 0;
		
		sb.append(") VALUES (");

		if(gLoc.getID() > 0)
		{
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("  \'" + gLoc.getID() + "\' ");
			alreadySet = 1;
		}
		// when GLocation's displayName specified, register
		if(gLoc.getDisplayName() != null && !gLoc.getDisplayName().trim().equals(""))
		{
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("  \'" + DataManager.escapeSpecials(gLoc.getDisplayName()) + "\' ");
			alreadySet = 1;
		}
		// when GLocation's path specified, register
		if(gLoc.getPath() != null && !gLoc.getPath().trim().equals(""))
		{
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("  \'" + DataManager.escapeSpecials(gLoc.getPath()) + "\' ");
			alreadySet = 1;
		}
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("  \'" + DateUtils.getSystemDate() + "\' ");
			alreadySet = 1;
		sb.append(")");
		return sb.toString();
	}

	/*****************************************************************************************
	 * Register NLocation data
	 *****************************************************************************************/
	
	private String getRegisterNLocSql(NLocation nLoc)
	{
		int alreadySet = 0;
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append("nlocation");
		sb.append(" ( ");

		// when NLocationID specified, register
		if(nLoc.getID() > 0)
		{
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("nlocation_id");
			alreadySet = 1;
		}
		// when NLocation's displayName specified, register
		if(nLoc.getDisplayName() != null && !nLoc.getDisplayName().trim().equals(""))
		{
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("display_name");
			alreadySet = 1;
		}
		// when NLocation's path specified, register
		if(nLoc.getPath() != null && !nLoc.getPath().trim().equals(""))
		{
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("path");
			alreadySet = 1;
		}
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("nlocation_adddate");
			alreadySet = 0;
		
		sb.append(") VALUES (");

		if(nLoc.getID() > 0)
		{
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("  \'" + nLoc.getID() + "\' ");
			alreadySet = 1;
		}
		// when NLocation's displayName specified, register
		if(nLoc.getDisplayName() != null && !nLoc.getDisplayName().trim().equals(""))
		{
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("  \'" + DataManager.escapeSpecials(nLoc.getDisplayName()) + "\' ");
			alreadySet = 1;
		}
		// when NLocation's path specified, register
		if(nLoc.getPath() != null && !nLoc.getPath().trim().equals(""))
		{
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("  \'" + DataManager.escapeSpecials(nLoc.getPath()) + "\' ");
			alreadySet = 1;
		}
			if(alreadySet == 1)
				sb.append(" , ");
			sb.append("  \'" + DateUtils.getSystemDate() + "\' ");
			alreadySet = 1;
		sb.append(")");
		return sb.toString();
	}

	private String getNlocModifySql(NLocation nLoc, String NLOCATION_KEY)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("nlocation");
		sb.append(" set ");
		if(nLoc.getDisplayName() != null && nLoc.getDisplayName().trim().length() != 0)
		{
			sb.append("display_name= \'" + DataManager.escapeSpecials(nLoc.getDisplayName()) + "\', ");
		}
		else
		{
			sb.append("display_name = NULL , ");
		}
		
		if(nLoc.getPath() != null && nLoc.getPath().trim().length() != 0)
		{
			sb.append("path= \'" + DataManager.escapeSpecials(nLoc.getPath()) + "\', ");
		}
		else
		{
			sb.append("path = NULL , ");
		}
		
		if(nLoc.getDeleteDate() != null && nLoc.getDeleteDate().trim().length() != 0)
		{
			sb.append("nlocation_deletedate= \'" + DataManager.escapeSpecials(nLoc.getDeleteDate()) + "\', ");
		}
		else
		{
			sb.append("nlocation_deletedate = NULL , ");
		}
		
		if(nLoc.getAddDate() != null && nLoc.getAddDate().trim().length() != 0)
		{
			sb.append("nlocation_adddate= \'" + DataManager.escapeSpecials(nLoc.getAddDate()) + "\', ");
		}
		else
		{
			sb.append("nlocation_adddate = \'" + DateUtils.getSystemDate() + "\' ");
		}
		
		sb.append(" where ");
    	if(NLOCATION_KEY.equalsIgnoreCase("DisplayName"))
    	{
    		sb.append("display_name");
			sb.append(" = \'");
			sb.append(DataManager.escapeSpecials(nLoc.getDisplayName()));
			sb.append("\'");
    	}
    	else if(NLOCATION_KEY.equalsIgnoreCase("Path"))
    	{
    		sb.append("path");
			sb.append(" = \'");
			sb.append(DataManager.escapeSpecials(nLoc.getPath()));
			sb.append("\'");
    	}
    	else if(NLOCATION_KEY.equalsIgnoreCase("NLocID"))
    	{
    		sb.append("nlocation_id");
    		sb.append(" = \'");
    		sb.append(nLoc.getID());
    		sb.append("\'");
    	}
		return sb.toString();
	}

}
