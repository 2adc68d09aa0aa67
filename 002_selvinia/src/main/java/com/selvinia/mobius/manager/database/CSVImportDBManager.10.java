package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.mobius.csvimport.CSVDataList;
import com.selvinia.mobius.csvimport.CSVDataObject;
import com.selvinia.mobius.manager.routines.RegisterTerminalWriter;
import com.selvinia.mobius.service.Sensor;
import com.selvinia.mobius.userterminal.CurrentPermittedTerminal;
import com.selvinia.mobius.userterminal.Terminal;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CSVImportDBManager implements DBManagerConstants {
	protected DBConnection dbConnection = null;
	private CSVDataList csvDataList = null;

	/**
	 * Builds an UPDATE on Server that also clears DeleteDate. With isUpdateDeletedServer true, a
	 * soft-deleted row is matched and restored. With false, only rows whose DeleteDate is NULL
	 * match. A blank or all-space host name or description is stored as NULL.
	 */
	private String getSensorModifySql(Sensor sn, String SENSOR_KEY, boolean isUpdateDeletedServer) {
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("Server");
		sb.append(" SET ");
		sb.append("Name");
		sb.append("=");
		if (sn.getHostName() != null && sn.getHostName().trim().length() > 0) {
			sb.append("'");
			sb.append(DataManager.escapeSpecials(sn.getHostName()));
			sb.append("'");
		} else {
			sb.append("NULL");
		}
		sb.append(", ");
		sb.append("IPAddress= '" + (sn.getIPAddress() == null ? null : DataManager.escapeSpecials(sn.getIPAddress())) + "'");
		sb.append(", ");
		sb.append("Description");
		sb.append("=");
		if (sn.getDescription() != null && sn.getDescription().trim().length() > 0) {
			sb.append("'");
			sb.append(DataManager.escapeSpecials(sn.getDescription()));
			sb.append("'");
		} else {
			sb.append("NULL");
		}
		sb.append(", ");
		sb.append("DeleteDate = NULL");
		sb.append(", ");
		sb.append("Organization_ID= '" + sn.getOrganizationID() + "', ");
		
		sb.append("GLocation_ID= '" + sn.getGLocationID() + "' ");
		sb.append(" WHERE ");
		
		// The key is matched ignoring case. A name key matches on Name and an address key on
		// IPAddress. Any other key falls back to matching ID against getOwnerID().
		if(SENSOR_KEY.equalsIgnoreCase("SensorName") || SENSOR_KEY.equalsIgnoreCase("ServerName")) {
			sb.append("Name");
			sb.append("='");
			sb.append(DataManager.escapeSpecials(sn.getHostName()));
			sb.append("'");
			
		} else if(SENSOR_KEY.equalsIgnoreCase("SensorAddress") || SENSOR_KEY.equalsIgnoreCase("ServerAddress")) {
			sb.append("IPAddress");
			sb.append("='");
			sb.append(DataManager.escapeSpecials(sn.getIPAddress()));
			sb.append("'");
			
		} else {
			sb.append("ID");
			sb.append("='");
			sb.append(sn.getOwnerID());
			sb.append("'");
		}
		
		if (!isUpdateDeletedServer) {
			sb.append (" AND ");
			sb.append ("DeleteDate");
			sb.append (" is NULL");
		}
		return sb.toString();
	}
	
	/**
	 * The column list and the VALUES list are built by the same conditions in the same order, so
	 * each value lands in its column. A change to one list must be made to the other. alreadySet
	 * only decides whether a " , " separator goes before the next item.
	 */
	private String getRegisterSensorSql(Sensor sensor, boolean isIDInsert) {
		int alreadySet = 0;
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append("Server");
		sb.append(" ( ");
		// ++ IPAdress, Host name
		if (isIDInsert) {
			sb.append("ID");
			sb.append(",");
		}
		
		if (sensor.getIPAddress() != null && sensor.getIPAddress().trim().length() != 0) {
			sb.append("IPAddress");
			alreadySet = 1;
		}
		if (sensor.getHostName() != null && sensor.getHostName().trim().length() != 0) {
			if (alreadySet == 1) sb.append(" , ");
			sb.append("Name");
			alreadySet = 1;
		}
		// ++ Lid, Org
		if (sensor.getGLocationID() > 0) {
			if (alreadySet == 1) sb.append(" , ");
			sb.append("GLocation_ID");
			alreadySet = 1;
		}
		if (sensor.getOrganizationID() > 0) {
			if (alreadySet == 1) sb.append(" , ");
			sb.append("Organization_ID");
			alreadySet = 1;
		}
		// ++ Description
		if (sensor.getDescription() != null && sensor.getDescription().trim().length() != 0) {
			if (alreadySet == 1) sb.append(" , ");
			sb.append("Description");
			alreadySet = 1;
		}
		// ++ DateTime
		sb.append(" , ");
		sb.append("EntryDate");
		alreadySet = 1;
		// ---- Value
		alreadySet = 0;
		sb.append(" ) ");
		sb.append(" VALUES (");
		if (isIDInsert) {
			sb.append(" '");
			sb.append(sensor.getOwnerID());
			sb.append("', ");
		}
		
		// ++ IPAdress, Host name
		if (sensor.getIPAddress() != null && sensor.getIPAddress().trim().length() != 0) {
			sb.append("  '"+ DataManager.escapeSpecials(sensor.getIPAddress()) +"' ");
			alreadySet = 1;
		}
		if (sensor.getHostName() != null && sensor.getHostName().trim().length() != 0) {
			if (alreadySet == 1) sb.append(" , ");
			sb.append("  '"+ DataManager.escapeSpecials(sensor.getHostName()) +"' ");
			alreadySet = 1;
		}
		// ++ Lid, Org
		if (sensor.getGLocationID() > 0) {
			if (alreadySet == 1) sb.append(" , ");
			sb.append("  '"+ sensor.getGLocationID()+"' ");
			alreadySet = 1;
		}
        if (sensor.getOrganizationID()  > 0) {
			if (alreadySet == 1) sb.append(" , ");
			sb.append("  '"+ sensor.getOrganizationID() +"' ");
			alreadySet = 1;
		}
		// ++ Description
		if (sensor.getDescription() != null && sensor.getDescription().trim().length() != 0) {
			if (alreadySet == 1) sb.append(" , ");
			sb.append("  '"+ DataManager.escapeSpecials(sensor.getDescription()) +"' ");
			alreadySet = 1;
		}
		// ++ DateTime
		sb.append(" ,'");
		sb.append(DateUtils.getSystemDate().trim());
		sb.append("')");

		return sb.toString();
	}
	
	/**
	 * Entries are applied in list order, and the first failure throws a DBAccessException carrying
	 * that entry. Statements already executed for earlier entries are not undone here. setError
	 * uses 3 for SQL errors and failed updates or inserts, 2 for a duplicate, and 1 for a delete
	 * that removed nothing.
	 */
	public void registerCurrentPermittedLocations(CSVDataList currpermterm) throws DBAccessException {
		// CSV data list should be CurrentPermittedTerminal.
		Logger.MANAGER.info("Execute Importing PermittedLocation SIZE=" + currpermterm.size() + " KEY=Nothing");
		String sql = null;
		CurrentPermittedTerminal pt = null;
		int result = 0;
		Iterator iter = currpermterm.iterator();
		/*
		 * Each entry is handled by its flag: 'M' updates, 'D' deletes,
		 * 'I' is skipped, and any other flag inserts the entry after
		 * checking that it does not already exist in the DB.
		 */
		while (iter.hasNext()) {
			CSVDataObject csvData = (CSVDataObject) iter.next();
			pt = (CurrentPermittedTerminal) csvData.getValue();
			char flag = csvData.getFlag();
			StringBuffer sb;
			switch(flag) {
			case 'I':
				break;
			
			case 'M':
				// CurrentPermittedLocation modification
				sb = new StringBuffer();
				sb.append(" UPDATE   ");
				sb.append("CurrentLocation");
				sb.append(" SET ");	
				sb.append("MACAddress= '" + escapeMacAddress(pt.getMacAddress()) + "', " );
				sb.append("glocation_id= '" + pt.getGLocationID() + "'," );
				sb.append("port_id= '" + pt.getPortID() + "'" );				
				sb.append(" WHERE ");
				// The WHERE column follows the list's tag. "MACAddress" matches by MAC and
				// "GLocID" by location, both compared ignoring case.
				if(currpermterm.getTag().equalsIgnoreCase("MACAddress")) {
					sb.append("MACAddress");
					sb.append("=");
					sb.append("'" + escapeMacAddress(pt.getMacAddress()) + "'");
				} else if (currpermterm.getTag().equalsIgnoreCase("GLocID")) {
					sb.append("glocation_id");
					sb.append("=");
					sb.append("'" + pt.getGLocationID() + "'");
				}
				sql = sb.toString();
				try {
					result = dbConnection.execute(sql);
				} catch (SQLException e) {
                    // Exception occurred during updating.
                    Logger.MANAGER.warning("Failed to update CurrentPermittedLocation. ERROR=" + e.getMessage() + " SQL=" + sql);
                    csvData.setError(3);
                    csvData.setErrorMessage(e.getLocalizedMessage());
                    throw new DBAccessException(csvData, e);
				}
				// A result below 1 means no row was affected, and that is treated as a failure.
				if (result < 1) {
					Logger.MANAGER.warning("Failed to update CurrentPermittedLocation. RETURN=" + result + " SQL=" + sql);
					csvData.setError(3);
					throw new DBAccessException(csvData, "Failed to update CurrentPermittedLocation. RETURN=" + result);
				}
				break;
				
			case 'D':
				// CurrentPermittedLocation deletion
				sb = new StringBuffer();
				sb.append(" DELETE FROM ");
				sb.append("CurrentLocation");
				sb.append(" WHERE ");
				sb.append("glocation_id");
				sb.append("=");
				sb.append(pt.getGLocationID());
				sb.append(" AND ");
				sb.append("MACAddress");
				sb.append("=");
				sb.append(" '" + escapeMacAddress(pt.getMacAddress()) + "'");
				sql = sb.toString();
				try {
					result = dbConnection.execute(sql);
				} catch (SQLException e) {
                    // Exception occurred during deletion.
                    Logger.MANAGER.warning("Failed to delete CurrentPermittedLocation. ERROR=" + e.getMessage() + " SQL=" + sql);
                    csvData.setError(3);
                    csvData.setErrorMessage(e.getLocalizedMessage());
                    throw new DBAccessException(csvData, e);
				}

				if (result < 1) {
					Logger.MANAGER.warning("Failed to delete CurrentPermittedLocation. RETURN=" + result + " SQL=" + sql);
					csvData.setError(1);
					throw new DBAccessException(csvData, "Failed to update CurrentPermittedLocation. RETURN=" + result);
				}
				break;

			default:
				// Check if the data already exist in the DB
				sb = new StringBuffer();
				sb.append(" SELECT ");
				sb.append(" * ");
				sb.append(" FROM ");
				sb.append("CurrentLocation");
				sb.append(" WHERE ");
				sb.append("glocation_id");
				sb.append("=");
				sb.append(pt.getGLocationID());
				sb.append(" AND ");
				sb.append("MACAddress");
				sb.append("=");
				sb.append(" '" + escapeMacAddress(pt.getMacAddress()) + "'");
				sql = sb.toString();
				try {
					OrderedMap[] map = dbConnection.select(sql);
					// An existing row with the same location and MAC rejects the entry with error
					// 2 before any insert is tried.
					if (map.length > 0) {
						Logger.MANAGER.warning("CurrentPermittedTerminal [GLocationID:" + pt.getGLocationID() + "/MACAddress:" + pt.getMacAddress() + "] already exist in db.");
						csvData.setError(2);
						throw new DBAccessException(csvData, "CurrentPermittedTerminal [GLocationID:" + pt.getGLocationID() + "/MACAddress:" + pt.getMacAddress() + "] already exist in db.");
					}
				} catch (SQLException e) {
                    // Exception occurred during selection.
                    Logger.MANAGER.warning("Failed to select CurrentPermittedTerminal. ERROR=" + e.getMessage() + " SQL=" + sql);
                    csvData.setError(3);
                    csvData.setErrorMessage(e.getLocalizedMessage());
                    throw new DBAccessException(csvData, e);
				}

				// CurrentPermittedLocation insertion
				sb = new StringBuffer();
				sb.append(" INSERT  ");
				sb.append(" INTO ");
				sb.append("CurrentLocation");
				// No column list is given, so the values must follow the table's column order: MAC
				// address, location ID, port ID.
				sb.append(" VALUES( ");
				sb.append("'" + escapeMacAddress(pt.getMacAddress()) + "'," );
				sb.append("'" + pt.getGLocationID() + "'," );
				sb.append("'" + pt.getPortID() + "')" );
				sql = sb.toString();
				try {
					result = dbConnection.execute(sql);
				} catch (SQLException e) {
                    // Exception occurred during adding CurrentPermittedTerminal.
                    Logger.MANAGER.warning("Failed to insert CurrentPermittedTerminal. ERROR=" + e.getMessage() + " SQL=" + sql);
                    csvData.setError(3);
                    csvData.setErrorMessage(e.getLocalizedMessage());
                    throw new DBAccessException(csvData, e);
				}
				
				if (result < 1) {
					Logger.MANAGER.warning("Failed to insert CurrentPermittedTerminal. RETURN=" + result + " SQL=" + sql);
					csvData.setError(3);
					throw new DBAccessException(csvData, "Failed to insert CurrentPermittedTerminal. RETURN=" + result);
				}
				break;
			}	// End of switch statement
		} // End of iteration
	}

	/**
	 * A null MAC is passed through as null without calling escapeSpecials.
	 */
	private static String escapeMacAddress(String macAddress) {
		return macAddress == null ? null : DataManager.escapeSpecials(macAddress);
	}

	/**
	 * LIKE is used instead of =, so every TerminalAddress row whose MAC matches the pattern is
	 * deleted.
	 */
	private String getTerminalIPTBLDeletionSQL(String macAddress) {
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM ");
		sb.append("TerminalAddress");
		sb.append(" WHERE ");
		sb.append("MACAddress");
		sb.append(" Like '");
		sb.append(macAddress == null ? null : DataManager.escapeSpecials(macAddress));
		sb.append("' ");
		return sb.toString();
	}
	
	private String getTerminalIPRegisterSQL(String macAddress, int addressType, String ipAddress) {
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append("TerminalAddress");
		sb.append(" ( ");
		sb.append("MACAddress");
		sb.append(" , ");
		sb.append("AddressType");
		sb.append(" , ");
		sb.append("IPAddress");
		sb.append(") VALUES (");
		// The MAC is stored in lower case. macAddress must not be null here, because toLowerCase
		// would throw.
		sb.append("  '"+ DataManager.escapeSpecials(macAddress.toLowerCase()) +"' ");
		sb.append(" , ");
		sb.append("  '"+ addressType +"' ");
		sb.append(" , ");
		sb.append("  '"+ DataManager.escapeSpecials(ipAddress) +"' ");
		sb.append(")");
		
		return sb.toString();
	}
	
	// Append the imported terminals to the history files under data/history/
	public void writeTerminalRegDel()
	{
		// The slots 0 to 3 are overwritten for every entry, so no value carries over from the
		// previous terminal.
		String temp[] = new String[10];
		String tempModify[] = new String[10];
		List<String[]> tempListAdd = new ArrayList<String[]>();
		List<String[]> tempListRemove = new ArrayList<String[]>();
		List<String[]> tempListDel = new ArrayList<String[]>();
		String DATA_REG = "data/history/terminalreg";
		String DATA_DEL = "data/history/terminaldel";
		List<String[]> terminalsA = new ArrayList<String[]>();
		List<String[]> terminalsD = new ArrayList<String[]>();
		boolean objCreated = false;
		boolean modified = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		RegisterTerminalWriter writerA = new RegisterTerminalWriter(DATA_REG); 
		RegisterTerminalWriter writerD = null;
		terminalsA = writerA.ReadFile();
		Iterator iter = this.csvDataList.iterator();
		while (iter.hasNext()) {
			modified = false;
			CSVDataObject csvData = (CSVDataObject) iter.next();
			Terminal terminal = (Terminal) csvData.getValue();
			char flag = csvData.getFlag();
			temp[0] = terminal.getMACAddress();
			temp[1] = terminal.getTerminalName();
			if (terminal.getTerminalDescription() != null)
				temp[2] = terminal.getTerminalDescription();
			else
				temp[2] = null;
			temp[3] = String.valueOf(terminal.getUserID());
			// The time is taken per entry, so each history row gets its own timestamp in the sdf
			// pattern.
			Date today = new Date();
			if (flag == 'A') {
				// A history row is laid out as [timestamp, user ID, MAC, name, description]. The
				// description may be null.
				String regTerminal[] = new String[5]; 
				regTerminal[0] = sdf.format(today);
				regTerminal[1] = temp[3];
				regTerminal[2] = temp[0];
				regTerminal[3] = temp[1];
				regTerminal[4] = temp[2];
				terminalsA.add(regTerminal);
			}
			else if (flag == 'D') {
				// The deletion history file is only read when a deletion occurs
				if (!objCreated) {
					writerD = new RegisterTerminalWriter(DATA_DEL);
					terminalsD = writerD.ReadFile();
					objCreated = true;
				}
				String regTerminal[] = new String[5]; 
				regTerminal[0] = sdf.format(today);
				regTerminal[1] = temp[3];
				regTerminal[2] = temp[0];
				regTerminal[3] = temp[1];
				regTerminal[4] = temp[2];
				terminalsD.add(regTerminal);			
			}
			else if (flag == 'M') {
				// Replace the latest registration entry with the same MAC address
				String regTerminal[] = new String[5]; 
				// Scans from the newest row backwards and replaces only the first match on MAC,
				// which is row index 2. This can match rows read from the file or added earlier in
				// this loop by 'A' or another flag. It never matches a row produced by an earlier
				// 'M', because those are added only after the loop. An 'M' with no match records
				// nothing.
				for (int i = terminalsA.size()-1; i>=0; i--) {
					tempModify = terminalsA.get(i);
					if(tempModify[2].equals(temp[0])) {
						regTerminal[0] = sdf.format(today);
						regTerminal[1] = temp[3];
						regTerminal[2] = temp[0];
						regTerminal[3] = temp[1];
						regTerminal[4] = temp[2];						
						tempListAdd.add(regTerminal);
						tempListRemove.add(tempModify);
						modified = true;
					}
					if (modified)
						break;
				}	
			}
			else {
				String regTerminal[] = new String[5]; 
				regTerminal[0] = sdf.format(today);
				regTerminal[1] = temp[3];
				regTerminal[2] = temp[0];
				regTerminal[3] = temp[1];
				regTerminal[4] = temp[2];
				terminalsA.add(regTerminal);
			}		
		}
		// Replacements are applied after the scan so the list is not changed while it is searched.
		// removeAll drops exactly the arrays collected in tempListRemove.
		terminalsA.addAll(tempListAdd);
		terminalsA.removeAll(tempListRemove);
		if (writerA!=null)
			writerA.writeToFile(terminalsA);
		// The deletion history is rewritten only when at least one 'D' entry was seen, so the file
		// is otherwise left untouched.
		if (writerD!=null)
			writerD.writeToFile(terminalsD);	
	}
}
