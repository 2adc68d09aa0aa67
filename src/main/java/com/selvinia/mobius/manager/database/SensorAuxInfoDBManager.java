/*
 * Reads and writes rows of the sensorauxinfo table through connections borrowed from
 * DBConnectionPoolManager, building each SQL statement as a string. getSensorAuxInfo joins
 * sensorauxinfo with the Server and Service tables and turns each row into a SensorAuxInfo.
 * addOrUpdate first calls isExist to look for a row with the same trimmed IP and interface, then
 * runs either an UPDATE or an INSERT built by getAddOrUpdateQuery. Each public method closes its
 * connection in a finally block and wraps pool and SQL failures in DBAccessException. A subclass
 * supplies getMatchString, which completes the interface LIKE condition of the join query.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.mobius.arppoisoning.SensorAuxInfo;
import com.selvinia.mobius.location.NGOLocation;
import com.selvinia.mobius.location.NLocation;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Abstract only because getMatchString must be supplied; all query building and row mapping live
 * here.
 */
public abstract class SensorAuxInfoDBManager implements DBManagerConstants{

	/**
	 * Returns one SensorAuxInfo per non-null joined row, in the order the select returns them, or
	 * an empty array when nothing matches.
	 */
	public SensorAuxInfo[] getSensorAuxInfo(NGOLocation[] locs) throws DBAccessException {
		DBConnection dbConnection = null;
		List<SensorAuxInfo> list = new ArrayList<SensorAuxInfo>();
		try {
			// Each call takes its own pooled connection, and the finally block returns it even
			// when mapping a row throws.
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();

			String query = getSensorAuxInfoQuery(locs);
			Logger.EVENT.info("Query : " + query);
			OrderedMap[] maps = dbConnection.select(query);
			// A null result array is treated like no rows, so the caller still gets an empty array
			// rather than null.
			if (maps != null) {
				for (int i = 0; i < maps.length; i++) {
					OrderedMap result = maps[i];

					SensorAuxInfo info = new SensorAuxInfo();

					// A null row is skipped, so the returned array can be shorter than the row
					// count.
					if(result!=null){
						//Fields of sensorauxinfo
						info.setSensorIp(result.get("ipaddress"));
						// The map lowercases its keys, so the joined Service.Interface is selected
						// as ServiceInterface to keep it apart from the table's interface.
						info.setIfdescr(result.get("interface"));
						info.setModelNo(result.get("modelnumber"));
						info.setVersion(result.get("VersionNumber"));
						info.setBuildId(result.get("BuildID"));
						info.setManagerAddr(result.get("ManagerAddress"));
						// These numeric columns go through Integer.parseInt, so a null or
						// non-numeric value throws an unchecked NumberFormatException that is not
						// wrapped in DBAccessException.
						info.setManagerPort(Integer.parseInt(result.get("ManagerPort")));
						info.setNotifInterval(Integer.parseInt(result.get("NotificationInterval")));
						info.setIpRestrict(Integer.parseInt(result.get("PoisoningRestriction")));
						info.setPoisoningOrder(Integer.parseInt(result.get("PoisoningOrder")));
						info.setActiveDetection(Integer.parseInt(result.get("ActiveDetection")));
						info.setMacAddr(result.get("macaddress"));
						info.setBroadcastAddr(result.get("broadcastaddress"));
						info.setPatchedDate(result.get("PatchedDate"));
						info.setRetrivedDate(result.get("RetrievedDate"));
						//Fields of the joined Server and Service tables
						info.setServiceAppType(result.get("AppType"));
						info.setServerGlocID(result.get("GLocation_ID"));
						info.setServerName(result.get("Name"));
						info.setServiceNlocID(result.get("NLocation_ID"));
						info.setServerOrgID(result.get("Organization_ID"));
						info.setServiceIface(result.get("ServiceInterface"));
						
						list.add(info);
					}
				}
			}
			return list.toArray(new SensorAuxInfo[list.size()]);
		} catch (DBConnectionNotPooledException e) {
			Logger.SENSOR.info("DBPool Exception");
			Logger.EXCEPTION.log(Level.WARNING, "The DBPool Exception is"+e);
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			Logger.SENSOR.info("DBPool Exception");
			Logger.EXCEPTION.log(Level.WARNING, "The DBPool Exception is"+e);
			throw new DBAccessException(e);
		} catch (SQLException e) {
			throw new DBAccessException(e);
		} finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}
	
	/**
	 * Returns true as soon as one returned row's trimmed ipaddress and interface equal the trimmed
	 * arguments; ip and ifdescr must be non-null because trim is called on them.
	 */
	public boolean isExist(String ip, String ifdescr) throws DBAccessException {
		DBConnection dbConnection = null;

		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			String query = isExistQuery(ip, ifdescr);
			Logger.EVENT.info("Query : " + query);
			OrderedMap[] maps = dbConnection.select(query);
			if (maps != null) {
				for (int i = 0; i < maps.length; i++) {
					OrderedMap result = maps[i];
					// The rows are rechecked in Java with String.equals, which is case-sensitive,
					// so a row the database matched only loosely does not count.
					if(result.get("ipaddress").trim().equals(ip.trim()) && result.get("interface").trim().equals(ifdescr.trim()))
						return true;
				}
			}
			return false;
		} catch (DBConnectionNotPooledException e) {
			Logger.SENSOR.info("DBPool Exception");
			Logger.EXCEPTION.log(Level.WARNING, "The DBPool Exception is"+e);
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			Logger.SENSOR.info("DBPool Exception");
			Logger.EXCEPTION.log(Level.WARNING, "The DBPool Exception is"+e);
			throw new DBAccessException(e);
		} catch (SQLException e) {
			throw new DBAccessException(e);
		} finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}

	/**
	 * Synchronized so that calls on the same instance cannot both see no existing row and both
	 * insert; isExist and the write still use two separate connections.
	 */
	public synchronized int addOrUpdate(SensorAuxInfo conf) throws DBAccessException {
		boolean exists = false;

		// The existence check decides between UPDATE and INSERT, using the same trimmed IP and
		// interface that the UPDATE's WHERE clause matches on.
		exists = isExist(conf.getSensorIp(), conf.getIfdescr());

		DBConnection dbConnection = null;
		try {

			dbConnection = DBConnectionPoolManager.getInstance().getConnection();

			String query = getAddOrUpdateQuery(conf, exists);
			Logger.EVENT.info("Query : " + query);
			
			return dbConnection.execute(query);

		} catch (DBConnectionNotPooledException e) {
			Logger.SENSOR.info("DBPool Exception");
			Logger.EXCEPTION.log(Level.WARNING, "The DBPool Exception is"+e);
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			Logger.SENSOR.info("DBPool Exception");
			Logger.EXCEPTION.log(Level.WARNING, "The DBPool Exception is"+e);
			throw new DBAccessException(e);
		} catch (SQLException e) {
		
			throw new DBAccessException(e);
		} finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}

	/**
	 * Builds an UPDATE keyed on trimmed IP and interface when update is true, otherwise an INSERT
	 * of all columns; getPatchedDate and getBroadcastAddr must be non-null since length is called
	 * on them.
	 */
	private String getAddOrUpdateQuery(SensorAuxInfo conf, boolean update) {

		StringBuffer query = new StringBuffer();

		String patchedDate = (conf.getPatchedDate().length()==0)?null : "'"+escapeLiteral(conf.getPatchedDate())+"'";
		String bcastAddr = (conf.getBroadcastAddr().length()==0) ? null : "'"+escapeLiteral(conf.getBroadcastAddr())+"'";

		if (update) {
			query.append("UPDATE ");
			query.append("sensorauxinfo");
			query.append(" SET ");
			query.append("modelnumber");
			query.append("='");
			query.append(escapeLiteral(conf.getModelNo()));
			query.append("', ");
			query.append("VersionNumber");
			query.append("='");
			query.append(escapeLiteral(conf.getVersion()));
			query.append("', ");
			query.append("BuildID");
			query.append("='");
			query.append(escapeLiteral(conf.getBuildId()));
			query.append("', ");
			query.append("ManagerAddress");
			query.append("='");
			query.append(escapeLiteral(conf.getManagerAddr()));
			query.append("', ");
			query.append("ManagerPort");
			query.append("=");
			query.append(conf.getManagerPort());
			query.append(", ");
			query.append("NotificationInterval");
			query.append("=");
			query.append(conf.getNotifInterval());
			query.append(", ");
			query.append("PoisoningRestriction");
			query.append("=");
			query.append(conf.getIpRestrict());
			query.append(", ");
			query.append("PoisoningOrder");
			query.append("=");
			query.append(conf.getPoisoningOrder());
			query.append(", ");
			query.append("ActiveDetection");
			query.append("=");
			query.append(conf.getActiveDetection());
			query.append(", ");
			query.append("macaddress");
			query.append("='");
			query.append(escapeLiteral(conf.getMacAddr()));
			query.append("', ");
			query.append("broadcastaddress");
			query.append("=");
			query.append(bcastAddr);
			query.append(", ");
			query.append("PatchedDate");
			query.append("=");
			query.append(patchedDate);
			query.append(", ");
			query.append("RetrievedDate");
			query.append("='");
			query.append(escapeLiteral(conf.getRetrivedDate()));
			query.append("'");

			// The key columns are only matched here and never changed by the UPDATE, so moving a
			// sensor to a new IP or interface goes through the INSERT branch.
			query.append(" WHERE ");
			query.append("ipaddress");
			query.append("='");
			query.append(escapeLiteral(conf.getSensorIp().trim()));
			query.append("'");
			query.append(" AND ");
			query.append("interface");
			query.append("='");
			query.append(escapeLiteral(conf.getIfdescr().trim()));
			query.append("'");
			
		} else {
			// The column list and the VALUES list must stay in the same order; RetrievedDate comes
			// before PatchedDate in both.
			query.append("INSERT INTO ");
			query.append("sensorauxinfo");
			query.append(" (");
			query.append("ipaddress");
			query.append(", ");
			query.append("interface");
			query.append(", ");
			query.append("macaddress");
			query.append(", ");
			query.append("broadcastaddress");
			query.append(", ");
			query.append("modelnumber");
			query.append(", ");
			query.append("VersionNumber");
			query.append(", ");
			query.append("BuildID");
			query.append(", ");
			query.append("ManagerAddress");
			query.append(", ");
			query.append("ManagerPort");
			query.append(", ");
			query.append("NotificationInterval");
			query.append(", ");
			query.append("PoisoningRestriction");
			query.append(", ");
			query.append("PoisoningOrder");
			query.append(", ");
			query.append("ActiveDetection");
			query.append(", ");
			query.append("RetrievedDate");
			query.append(", ");
			query.append("PatchedDate");
			query.append(") ");
			// Numeric fields are appended unquoted, and string fields are wrapped in single quotes
			// after escaping; a null string getter yields the quoted text 'null', not SQL NULL.
			query.append(" VALUES('");
			query.append(escapeLiteral(conf.getSensorIp().trim()));
			query.append("', '");
			query.append(escapeLiteral(conf.getIfdescr().trim()));
			query.append("', '");
			query.append(escapeLiteral(conf.getMacAddr()));
			query.append("',");
			query.append(bcastAddr);
			query.append(", '");
			query.append(escapeLiteral(conf.getModelNo()));
			query.append("', '");
			query.append(escapeLiteral(conf.getVersion()));
			query.append("', '");
			query.append(escapeLiteral(conf.getBuildId()));
			query.append("', '");
			query.append(escapeLiteral(conf.getManagerAddr()));
			query.append("',");
			query.append(conf.getManagerPort());
			query.append(", ");
			query.append(conf.getNotifInterval());
			query.append(", ");
			query.append(conf.getIpRestrict());
			query.append(", ");
			query.append(conf.getPoisoningOrder());
			query.append(", ");
			query.append(conf.getActiveDetection());
			query.append(", '");
			query.append(escapeLiteral(conf.getRetrivedDate()));
			query.append("',");
			query.append(patchedDate);
			query.append(")");
		}

		return query.toString();
	}

	/**
	 * Selects every column of the rows whose ipaddress and interface equal the trimmed, escaped
	 * arguments; isExist then checks these rows again.
	 */
	private String isExistQuery(String ip, String ifdescr){

		StringBuffer query = new StringBuffer();

		query.append("SELECT * FROM ");
		query.append("sensorauxinfo");
		query.append(" WHERE ");
		query.append("sensorauxinfo"+"."+"ipaddress");
		query.append(" = '");
		query.append(escapeLiteral(ip.trim()));
		query.append("'");
		query.append(" AND ");
		query.append("interface");
		query.append("='");
		query.append(escapeLiteral(ifdescr.trim()));
		query.append("'");
		
		return query.toString();
	}

	/**
	 * Doubles each single quote so a value stays inside its quoted literal, for example a'b
	 * becomes a''b; null is returned unchanged.
	 */
	private static String escapeLiteral(String value) {
		return (value == null) ? null : value.replace("'", "''");
	}

	/**
	 * Builds the join that getSensorAuxInfo runs; locs must hold at least one element, since
	 * locs[0] is read without a length check.
	 */
	private String getSensorAuxInfoQuery(NGOLocation[] locs) {

		StringBuffer query = new StringBuffer();

		query.append("SELECT ");
		query.append("sensorauxinfo");
		query.append(".*");
		query.append(", ");
		query.append("Service");
		query.append(".");
		query.append("Interface AS ServiceInterface");
		query.append(", ");

		// ServiceInterface, Name, AppType, GLocation_ID, Organization_ID and NLocation_ID are the
		// extra keys that getSensorAuxInfo reads from each row.
		query.append("Server");
		query.append(".");
		query.append("Name");
		query.append(", ");
		query.append("Service");
		query.append(".");
		query.append("AppType");
		query.append(", "); 		

		query.append("Server");
		query.append(".");
		query.append("GLocation_ID");
		query.append(", ");
		query.append("Server");
		query.append(".");
		query.append("Organization_ID");
		query.append(", ");
		query.append("Service");
		query.append(".");
		query.append("NLocation_ID");	

		query.append(" FROM ");
		query.append("sensorauxinfo");
		query.append(", ");
		query.append("Server");
		query.append(", ");
		query.append("Service");

		query.append(" WHERE ");
		// Rows are tied together by Server IP equal to the sensor IP and Server ID equal to
		// Service.Server_ID, and servers with a DeleteDate are left out.
		query.append("sensorauxinfo"+"."+"ipaddress");
		query.append(" = ");
		query.append("Server"+"."+"IPAddress");
		query.append(" AND ");
		query.append("Server"+"."+"DeleteDate");
		query.append(" IS NULL AND ");		
		query.append("Service"+"."+"Manager_ID");
		query.append(" = ");
		// The manager ID is appended unquoted, so only services owned by this manager are
		// returned.
		query.append(KOBANManager.ID);
		query.append(" AND ");
		query.append("Server"+"."+"ID");			
		query.append(" = ");
		query.append("Service"+"."+"Server_ID");
		query.append(" AND ");
		query.append("Service"+"."+"ServiceType");
		query.append(" = '");
		query.append("Packet Monitor");
		query.append("'");

		query.append(" AND ");
		query.append("Service"+"."+"AppType");
		query.append(" = '");
		query.append("Sensor");
		query.append("'");

		query.append(" AND ");
		// Whatever getMatchString returns is placed directly after sensorauxinfo.interface, so it
		// must be valid SQL that completes the LIKE pattern.
		query.append("Service"+"."+"Interface");
		query.append(" like ");
		query.append("sensorauxinfo"+"."+"interface");		
		query.append(getMatchString());

		//Restrict to the given locations unless the first one has ID 0
		if(locs[0].getID() != 0){
			// The first location's class decides the column for the whole list. For example,
			// NLocations with IDs 3 and 7 add AND Service.NLocation_ID IN(3, 7 ).
			query.append(" AND ");
			query.append("Service"+"."); 
			if(locs[0] instanceof NLocation){
				query.append("NLocation_ID");
			}else{
				query.append("GLocation_ID");
			}
			query.append(" IN(");
			for (int i=0; i<locs.length; i++){
				query.append(locs[i].getID());
				if(i != (locs.length)-1){
					query.append(", ");
				}
			}
			query.append(" )");
	}
		return query.toString();
	}

	/**
	 * Returned text is appended verbatim to the LIKE condition of the join query and is the last
	 * fixed condition before the optional location filter.
	 */
	protected abstract String getMatchString();

}
