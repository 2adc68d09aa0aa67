/*
 * Reads and writes sensor records spread across the Server and Service tables and the sensor view,
 * building each SQL statement as a string and running it on a connection borrowed from
 * DBConnectionPoolManager. Most public methods take their own connection, turn pool failures and
 * SQLExceptions into DBAccessException, and close the connection in a finally block; the methods
 * that accept a DBConnection instead run inside the caller's connection and transaction. Query
 * rows arrive as OrderedMap objects, which createSensor converts into Sensor instances while
 * caching router lists per network for one lookup. New row IDs are read back with a MAX-ID query
 * right after each insert on the same connection, so an insert and its ID lookup must stay
 * together in that order. The bulk modify methods also update the in-memory sensors held by
 * KOBANManager.sensorManager after changing the database.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.network.Network;
import com.selvinia.mobius.service.Sensor;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;

/**
 * Manage Server table in database. This manages server registration, 
 * modification, deletion and search. 
 * 
 * @see com.selvinia.mobius.service.Sensor
 */
public class SensorDBManager implements DBManagerConstants {
    /**
     * Name of the database view that the view-based lookups query; each of its rows carries both
     * server and service columns, which createSensor and the other readers fetch by column name.
     */
    public static final String SENSORVIEW = "view_Sensor";
    /**
     * Column names in the sensor view. Port_GLocation_ID and Owner_ID may be null in a row, so
     * createSensor checks them before parsing, while Param1 and Param2 are copied as plain
     * strings.
     */
    public static final String PORT_GLOCATION_ID = "Port_GLocation_ID";
    public static final String OWNER_ID = "Owner_ID";
    public static final String PARAM1 = "Param1";
    public static final String PARAM2 = "Param2";
    
    /**
     * Returns sensor list from sensor view. 
     * 
     * @return Sensor array
     * @throws DBAccessException
     * 		When can not connect the database or error occurs while executing query. 
     * 		Additional information is embedded.
     */    
    public Sensor[] getSensorsFromView() throws DBAccessException {
    	// build sql
        StringBuffer sb = new StringBuffer();
    	sb.append("SELECT * FROM ");
    	sb.append(SENSORVIEW);
    	sb.append(" WHERE ");
    	sb.append("AppType");
    	sb.append(" != '");
    	sb.append("KenMon");
    	sb.append("'");
    	String sql = sb.toString();
    	
    	// The KenMon filter is applied in SQL and every remaining row goes through getSensors,
    	// which returns null rather than an empty array when nothing matches or no row converts to
    	// a valid Sensor.
    	return getSensors(sql);
    }
    
    /**
     * Returns list of IP address which have service. 
     * 
     * @return IPAddresses
     * @throws DBAccessException
     * 		When can not connect the database or error occurs while executing query. 
     * 		Additional information is embedded.
     */    
    public String[] getIPAddress() throws DBAccessException {    	
    	// build sql
        StringBuffer sb = new StringBuffer();
    	// GROUP BY IPAddress collapses the several service rows of one host into a single row, so
    	// each address appears at most once in the returned array.
    	sb.append("SELECT ");
    	sb.append("IPAddress");
    	sb.append(" FROM ");
    	sb.append(SENSORVIEW);
    	sb.append(" WHERE ");
    	sb.append("AppType");
    	sb.append(" != '");
    	sb.append("KenMon");
    	sb.append("' GROUP BY ");
    	sb.append("IPAddress");
    	
    	String sql = sb.toString();
    	
    	// Both pool exceptions are wrapped the same way; no connection is held yet on this path,
    	// so there is nothing to close before the exception leaves the method.
    	DBConnection dbcon = null;
    	try {
    		dbcon = DBConnectionPoolManager.getInstance().getConnection();    		
    	}catch(DBConnectionNotPooledException exp) {
    		throw new DBAccessException(exp);
    	}catch(DBConnectionFailedException exp) {
    		throw new DBAccessException(exp);
    	}
    	
    	
    	try {
	    	OrderedMap[] ret = dbcon.select(sql);
	    	Logger.SENSOR.info(ret.length + " ip addresses were found.");
	
	    	// An empty result yields null, not an empty array, so callers must check for null
	    	// before iterating over the addresses.
	    	if(ret.length < 1) return null; 
	    	
	    	String[] ips = new String[ret.length];
	    	for(int i = 0; i < ret.length; i++) {
	    		ips[i] = ret[i].get("IPAddress");
	    	}
	    	
	    	return ips;
	    	
    	}catch(java.sql.SQLException exp) {
    		Logger.SENSOR.warning("Failed selecting sensor view. SQL=" 
    				+ sql + " ERROR=" + exp.getMessage());
    		Logger.EXCEPTION.log(Level.WARNING, "While selecting sensor view.", exp);
    		throw new DBAccessException(exp);
    	}finally{
    		// The connection goes back to the pool on every exit, including the early null return
    		// and the rethrown DBAccessException.
    		if(dbcon != null) dbcon.close();
    	}
    }

    /**
     * Returns sensor list from sensor view. 
     * 
     * @return Sensor array
     * @throws DBAccessException
     * 		When can not connect the database or error occurs while executing query. 
     * 		Additional information is embedded. 
     */    
    public Sensor[] getSensorsFromView(String ip) throws DBAccessException {
    	// build sql
        StringBuffer sb = new StringBuffer();
    	sb.append("SELECT * FROM ");
    	sb.append(SENSORVIEW);
    	sb.append(" WHERE ");
    	sb.append("AppType");
    	sb.append(" != '");
    	sb.append("KenMon");
    	sb.append("' AND ");    	
    	sb.append("IPAddress");
    	sb.append("='");
    	// The IP is passed through DataManager.escapeSpecials before being placed between quotes,
    	// and the filter keeps only rows whose IPAddress equals it, KenMon rows still excluded.
    	sb.append(DataManager.escapeSpecials(ip));
    	sb.append("'");
    	String sql = sb.toString();
    	
    	return getSensors(sql);
    }

    /**
     * Shared runner for the view queries: borrows a connection, selects the rows and converts each
     * one with createSensor, returning the valid sensors in row order or null when there are none.
     */
    private Sensor[] getSensors(String sql) throws DBAccessException {    	
    	DBConnection dbcon = null;
    	try {
    		dbcon = DBConnectionPoolManager.getInstance().getConnection();    		
    	}catch(DBConnectionNotPooledException exp) {
    		throw new DBAccessException(exp);
    	}catch(DBConnectionFailedException exp) {
    		throw new DBAccessException(exp);
    	}    	
    	
    	try {
	    	OrderedMap[] ret = dbcon.select(sql);
	    	Logger.SENSOR.info(ret.length + " sensors were found.");
	
	    	if(ret.length < 1) return null;
	    	
	    	// routerMap lives only for this call and caches each network's router list; e.g. ten
	    	// rows on network 5 cause one getRouters(5) query. getRouters borrows a second pooled
	    	// connection while this one is still open.
	    	Map<Long, String[]> routerMap = new HashMap<Long, String[]>();
	    	List<Sensor> sensors = new ArrayList<Sensor>();
	    	Sensor s = null;
	    	for(int i = 0; i < ret.length; i++) {
	    		s = createSensor(ret[i], routerMap);
	    		// Rows with a missing or unrecognised service or application type come back as
	    		// null and are skipped instead of failing the whole query.
	    		if(s != null) sensors.add(s);
	    	}
	    	// If every row was rejected the caller gets null, the same answer as when the query
	    	// found no rows at all.
	    	if(sensors.size() < 1) return null;	    	
	    	return sensors.toArray(new Sensor[sensors.size()]);	    	
    	}catch(java.sql.SQLException exp) {
    		Logger.SENSOR.warning("Failed selecting sensor. SQL=" 
    				+ sql + " ERROR=" + exp.getMessage());
    		Logger.EXCEPTION.log(Level.WARNING, "While selecting sensor.", exp);
    		throw new DBAccessException(exp);
    	}finally{
    		if(dbcon != null) dbcon.close();
    	}
    }
    
	/**
	 * ネットワークIDから、ルータのIPアドレス一覧を取得する。
	 * @param networkID
	 * @return ルータのIPアドレス一覧
	 * @throws DBAccessException
	 */    
	public String[] getRouters(long networkID) throws DBAccessException {
    	// build sql
        StringBuffer sb = new StringBuffer();
    	// Reads the DEFAULTRouter rows of one network; networkID is a long, so it is appended
    	// without quotes or escaping.
    	sb.append("SELECT * FROM ");
    	sb.append("DEFAULTRouter");
    	sb.append(" WHERE ");
    	sb.append("Network_ID");
    	sb.append("=" + networkID);    	
    	String sql = sb.toString();
    	
    	DBConnection dbcon = null;
    	try {
    		dbcon = DBConnectionPoolManager.getInstance().getConnection();    		
    	}catch(DBConnectionNotPooledException exp) {
    		throw new DBAccessException(exp);
    	}catch(DBConnectionFailedException exp) {
    		throw new DBAccessException(exp);
    	}
    	
    	try {
	    	OrderedMap[] ret = dbcon.select(sql);
	    	Logger.SENSOR.info(ret.length + " routers were found from NID=" + networkID);
	
	    	// No router rows gives null; createSensor stores that null in its cache as well, and
	    	// because containsKey is true for it, the network is not queried again in the same
	    	// lookup.
	    	if(ret.length < 1) return null;
	    	
	    	String[] addresses = new String[ret.length];
	    	for(int i = 0; i < ret.length; i++) {
	    		addresses[i] = ret[i].get("IPAddress");
	    	}
	    	
	    	return addresses;
	    	
    	}catch(java.sql.SQLException exp) {
    		Logger.SENSOR.warning("Failed selecting sensor. SQL=" 
    				+ sql + " ERROR=" + exp.getMessage());
    		Logger.EXCEPTION.log(Level.WARNING, "While selecting default router.", exp);
    		throw new DBAccessException(exp);
    	}finally{
    		if(dbcon != null) dbcon.close();
    	}
	}
	
	/**
	 * sensorのバージョンをバージョンアップ情報から更新する。
	 * @param newVersion 新バージョン
	 * @throws DBAccessException sql error
	 * @throws NoExistTargetException 更新対象がない場合
	 */
	public void updateSensorVersion(Sensor sensor, String newVersion) 
	throws DBAccessException, NoExistTargetException {		
		// Writes newVersion into the LogFilePath column of the Service row whose Service_ID is the
		// sensor's service ID; no other column is changed by this statement.
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("Service");
		sb.append(" SET ");
		sb.append("LogFilePath");
		sb.append("='" + DataManager.escapeSpecials(newVersion) + "'");
		sb.append(" WHERE ");
		sb.append("Service_ID=" + sensor.getServiceID());
		String sql = sb.toString();
		
		DBConnection dbcon = null;
    	try {
    		dbcon = DBConnectionPoolManager.getInstance().getConnection();    		
    	}catch(DBConnectionNotPooledException exp) {
    		throw new DBAccessException(exp);
    	}catch(DBConnectionFailedException exp) {
    		throw new DBAccessException(exp);
    	}
    	
    	try {
    		// execute returns the affected row count; zero means no Service row has that ID, which
    		// is reported as NoExistTargetException rather than as a database error.
    		int result = dbcon.execute(sql);
    		if(result < 1) {
    			Logger.SENSOR.warning("Sensor of SID=" + sensor.getServiceID()
    					+ " doesn't exist in db. SQL=" + sql);
    			throw new NoExistTargetException("Sensor of SID=" + sensor.getServiceID()
    					+ " doesn't exist in db. SQL=" + sql);
    		}
    		Logger.SENSOR.info("Sensor of SID=" + sensor.getServiceID()
    				+ " version was updated to " + sensor.getParam1());
    	}catch(java.sql.SQLException exp) {
    		Logger.SENSOR.warning("Failure update service. SQL=" 
    				+ sql + " ERROR=" + exp.getMessage());
    		Logger.EXCEPTION.log(Level.WARNING, "While selecting service.", exp);
    		throw new DBAccessException(exp);
    	}finally{
    		if(dbcon != null) dbcon.close();
    	}
	}
	
	/**
	 * マネージャーIDに該当するサービスを取得する
	 * @param managerID マネージャーサーバのID
	 * @return 該当するサービスリスト
	 * @throws DBAccessException
	 */
	public Sensor[] getSensors(int managerID) throws DBAccessException {
		// Same select-and-convert flow as getSensors(String), but limited to one Manager_ID and
		// without the KenMon exclusion, so KenMon rows of that manager are converted too.
		StringBuffer sb = new StringBuffer();
		// The sensor view holds the owner's address, name and locations that createSensor reads.
		sb.append("SELECT * FROM ");
		sb.append(SENSORVIEW);
		sb.append(" WHERE ");
		sb.append("Manager_ID=" + managerID);	
		String sql = sb.toString();
		
    	DBConnection dbcon = null;
    	try {
    		dbcon = DBConnectionPoolManager.getInstance().getConnection();    		
    	}catch(DBConnectionNotPooledException exp) {
    		throw new DBAccessException(exp);
    	}catch(DBConnectionFailedException exp) {
    		throw new DBAccessException(exp);
    	}    	
    	
    	try {
	    	OrderedMap[] ret = dbcon.select(sql);
	    	Logger.SENSOR.info(ret.length + " sensors were found.");
	
	    	if(ret.length < 1) return null;
	    	
	    	// A new router cache is made for each call, so router lists are read again from the
	    	// database every time this method runs.
	    	Map<Long, String[]> routerMap = new HashMap<Long, String[]>();
	    	List<Sensor> sensors = new ArrayList<Sensor>();
	    	Sensor s = null;
	    	for(int i = 0; i < ret.length; i++) {
	    		s = createSensor(ret[i], routerMap);
	    		if(s != null)
	    			sensors.add(s);
	    	}
	    	if(sensors.size() < 1) return null;
	    	
	    	return sensors.toArray(new Sensor[sensors.size()]);
	    	
    	}catch(java.sql.SQLException exp) {
    		Logger.SENSOR.warning("Failure selecting service. SQL=" 
    				+ sql + " ERROR=" + exp.getMessage());
    		Logger.EXCEPTION.log(Level.WARNING, "While selecting service.", exp);
    		throw new DBAccessException(exp);
    	}finally{
    		if(dbcon != null) dbcon.close();
    	}
	}
	
    /**
     * OrderedMapからSensor生成
     * @param rs serviceとnetworkをjoinしたresultSet
     * @return sensor
     */ 	
	private Sensor createSensor(OrderedMap rs, Map<Long, String[]> routerMap) 
	throws DBAccessException {
		// service type check
		String servicetype = rs.get("ServiceType");
		// Both type columns are required; a row lacking either is logged and dropped by returning
		// null, and the caller simply skips it.
		String apptype = rs.get("AppType");
		
		if( servicetype == null || apptype == null ) {
    		Logger.SENSOR.warning("Invalid Sensor was found. SERVICE=" 
    				+ servicetype + " APPTYPE=" + apptype );
    		return null;
    	}
		
		// service and application type conversion
		servicetype = convertServiceType(servicetype);
		apptype = convertAppType(apptype);
		// The converters normalise case, e.g. 'switch' becomes 'Switch'; any value they do not
		// recognise becomes null and the row is dropped here.
		if(servicetype == null || apptype == null) return null;
		
    	Sensor sensor = new Sensor(servicetype, apptype);
    	
    	// set sensor information
		sensor.setIPAddress(rs.get("IPAddress"));
		sensor.setHostName(rs.get("Name"));
		sensor.setDescription(rs.get("Description"));
		sensor.setParam1(rs.get(PARAM1));
		sensor.setParam2(rs.get(PARAM2));
		// Service_ID, NLocation_ID, GLocation_ID and Organization_ID are parsed without null
		// checks, so a view row missing any of them makes Long.parseLong throw
		// NumberFormatException out of this method.
		sensor.setServiceID(Long.parseLong(rs.get("Service_ID")));
		// Network details and routers are filled in only for rows that carry a Network_ID; for
		// other rows these setters are not called at all.
		if(rs.get("Network_ID") != null) {
			sensor.setNetworkID(Long.parseLong(rs.get("Network_ID")));
			sensor.setNetwork(rs.get("NetworkName"), 
					rs.get("NetworkAddress"), 
					rs.get("SubnetMask"));
			// routmap
	    	if(routerMap.containsKey(sensor.getNetworkID())) {
	    		sensor.setRouters(routerMap.get(sensor.getNetworkID()));
	    	}else {
	    		String[] routers = getRouters(sensor.getNetworkID());
		    	sensor.setRouters(routers);
	    		routerMap.put(sensor.getNetworkID(), routers);
	    	}		
		}
		sensor.setNLocationID(Long.parseLong(rs.get("NLocation_ID")));
		sensor.setGLocationID(Long.parseLong(rs.get("GLocation_ID")));
		// Port_GLocation_ID and Owner_ID are optional and left unset when the view row has them as
		// null.
		if(rs.get(PORT_GLOCATION_ID) != null )
			sensor.setPortGLocationID(Long.parseLong(rs.get(PORT_GLOCATION_ID)));
		sensor.setOrganizationID(Long.parseLong(rs.get("Organization_ID")));
		if(rs.get(SensorDBManager.OWNER_ID) != null )
			sensor.setOwnerID(Long.parseLong(rs.get(SensorDBManager.OWNER_ID)));
		
		return sensor;		
	}

	/**
	 * サービスをDBに登録する
	 * @return 登録したセンサー。同じIPの有効なサーバが存在する場合はそのサーバID、
	 *         そのサーバに同じAppTypeのサービスが既にある場合はnull
	 * @throws DBAccessException SQL EXCEPTION
	 */
	public Object registerSensor(Sensor[] sensors) throws DBAccessException {
		// Table構成 1 Server 2 Service のため、transactionをかける 
		// Registration
		DBConnection dbConnection = null;
		// Registers one server and its services as one transaction. Only sensors[0] supplies the
		// IP lookup and the Server row, so every sensor in the array is stored under that single
		// server.
		try {
			dbConnection =  DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e2) {
			throw new DBAccessException(e2);
		} catch (DBConnectionFailedException e2) {
			throw new DBAccessException(e2);
		}
		
		String sql = null;
		int result = 0;

		try {
		try {
			// With autocommit off, the server delete or insert and all service inserts commit or
			// roll back together; the inner finally switches autocommit back on before the
			// connection is returned to the pool.
			dbConnection.setAutoCommitModeOff();
				
			sql = "SELECT * FROM " + "Server"
			        + " WHERE " + "IPAddress"
					+ " = '" + DataManager.escapeSpecials(sensors[0].getIPAddress()) + "'";
			OrderedMap[] rs = dbConnection.select(sql);
			// Only the first Server row with this IP is examined, even if several rows share it.
			if (rs.length > 0) {
				// 存在した場合
				OrderedMap resultObj = rs[0];
				if (resultObj != null) {
					String deleteData = resultObj.get("DeleteDate");

					// deleteDateがない場合
					if (deleteData == null || deleteData.equals("")) {
						// A live server (DeleteDate null or empty) is not inserted again: the
						// result is null if it already has a service with sensors[0]'s AppType,
						// otherwise its ID as a Long. Nothing has been written on this path.
						Logger.SENSOR.info("Records with same IP was found :" 
								+ sensors[0].getIPAddress());
						
						// 同じAppTypeのサービスが既に存在するか確認
						String id = resultObj.get("ID");
						long serverID  = Long.parseLong(id);
						OrderedMap[] chkMap = dbConnection.select(getServiceValidation(serverID, sensors[0].getApplicationType()));
						if(chkMap.length > 0) return null;
						else return new Long(serverID);
						
					} 
					// deleteDateがある場合
					else {
						// A soft-deleted server with this IP is removed outright so that the
						// insert below creates a fresh row; zero deleted rows is raised as
						// DBAccessException and rolled back.
						String ID = rs[0].get("ID");
						sql = "DELETE FROM "+ "Server" +" WHERE " + "ID" + " = '" + ID +"'";
						result = dbConnection.execute(sql);
						if (result < 1) {
							throw new DBAccessException(
									"Failed to insert Server. Server doesn't exist. SQL=" + sql);
						}
						Logger.SENSOR.info("Deleted " + "Server" + " record as " + sensors[0].getIPAddress() + " RESULT=" + result);
					}
				}
			} 
			// insert into Server table.
				sql = getRegisterSensorSqlForServer(sensors[0]);
				// Reached when no Server row had the IP or the soft-deleted one was just removed;
				// the insert must affect at least one row or the transaction is rolled back.
				result = dbConnection.execute(sql);
				if (result < 1) {
					throw new DBAccessException(
							"Failed to insert Server. SQL=" + sql);
				}
				
				// get max id from server
				OrderedMap[] maps = dbConnection.select(getLatestSensorIDEntered());
				// The new server's ID is read back as the largest ID in Server on the same
				// connection, so this query must follow the insert directly; column 0 of the first
				// row holds it.
				if (maps == null || maps.length < 1) {
					Logger.SENSOR.warning("Sensor could not be register with query :" +sql);
					throw new DBAccessException("Failed to get MAX ID, Nothing result is returned. SQL=" + sql);
				}
				long serverID = Long.parseLong(maps[0].get(0));
				Logger.SENSOR.info("Sensor could be register with serverid :" + serverID);
						
				// insert into Service table.
				for(Sensor sensor:sensors) {
					// Each sensor is tied to the new server through OwnerID, which
					// getSQLToRegisterService writes as Server_ID.
					sensor.setOwnerID(serverID);
	
					sql = getSQLToRegisterService(sensor);
					result = dbConnection.execute(sql);
					if (result < 1) {
						throw new DBAccessException(
								"Failed to insert Service. Result:" + result + " SQL=" + sql);
					}			
					
					// get max id from service
					maps = dbConnection.select(getLatestServiceIDEntered());
					if (maps == null || maps.length < 1) {
						Logger.SENSOR.warning("Sensor could not be register with query :" +sql);
					}
					// Each service ID is likewise taken as MAX(Service_ID) right after that
					// sensor's own insert and stored back on the sensor.
					long maxIDForService = Long.parseLong(maps[0].get(0));
					Logger.SENSOR.info("Sensor could be register with serviceid :" + maxIDForService);
					sensor.setServiceID(maxIDForService);
					
				}
				Logger.SENSOR.info(
						"Registered Server as " + sensors[0].getIPAddress()
								+ " and " + sensors.length + " Sensors. "
								+ "So calls commit.");
				// The commit happens only after every service row is in; returning sensors[0]
				// marks the new-server case, as opposed to the null or Long results of the
				// live-server case.
				dbConnection.commit();
				return sensors[0];

			
		} catch (SQLException e) {
			Logger.SWITCH.warning("Failed to register server and services, so calls rollback. ERROR="
							  + e.getMessage());
			Logger.EXCEPTION.log(Level.WARNING, "While registering server and services.", e);
			// Rollback undoes the server delete or insert and any services already added; the
			// SQLException is rethrown and wrapped by the outer catch.
			dbConnection.rollback();
			throw e;
		} catch (DBAccessException e) {
			Logger.SWITCH.warning("Failed to register server and services, so calls rollback. ERROR="
							  + e.getMessage());
			dbConnection.rollback();
			throw e;
		
		} finally {
			try {
				// A failure to switch autocommit back on is only logged, so it neither hides the
				// original exception nor changes the returned value.
				dbConnection.setAutoCommitModeOn();
			} catch (SQLException e1) {
				Logger.SWITCH.warning("Failed to set AutoCommit mode. ERROR=" + e1.getMessage());
				Logger.EXCEPTION.log(Level.WARNING, "While setting AutoCommit mode.", e1);
			}
		}
		} catch (SQLException e) {
			// Wraps SQLExceptions from any part of the transaction, including autocommit changes
			// and the rethrow above, into DBAccessException; a DBAccessException from the inner
			// catch passes through unchanged.
			Logger.SWITCH.warning("Failed to insert switch. ERROR=" + e.getMessage());
			Logger.EXCEPTION.log(Level.WARNING, "While inserting switch.", e);
			throw new DBAccessException(e);
		} finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}		
		
	}
	
	/**
	 * Builds an UPDATE that overwrites the server's IP, name, description, GLocation and
	 * Organisation and sets DeleteDate to NULL, which restores a soft-deleted server in place
	 * under its existing ID.
	 */
	private String updateServerForDeleteDate(Sensor sensor, String oldID) {
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("Server");
		sb.append(" SET ");
		sb.append("IPAddress" + " = ");
		sb.append("'" + DataManager.escapeSpecials(sensor.getIPAddress()) + "', ");
		sb.append("Name" + " = ");
		sb.append("'" + DataManager.escapeSpecials(sensor.getHostName()) + "', ");
		sb.append("Description"+" ");
		sb.append("=");
		sb.append(" ");
		// A null or blank description is stored as SQL NULL rather than as an empty string.
		if(sensor.getDescription()!=null && sensor.getDescription().trim().length()>0){
			sb.append("'");
			sb.append(DataManager.escapeSpecials(sensor.getDescription()));
			sb.append("'");
		}else{
			sb.append(" NULL ");
		}
		sb.append(", ");
		sb.append("GLocation_ID" + " = " + sensor.getGLocationID() + ", ");
		sb.append("Organization_ID" + " = " + sensor.getOrganizationID() + ", ");
		sb.append("DeleteDate" +" = NULL");
		sb.append(" WHERE ");
		// oldID is appended without quotes, so it must be numeric text such as an ID taken from a
		// Server row.
		sb.append("ID" + " = " + oldID);
		return sb.toString();
	}
	
	/**
	 * Builds the Server INSERT from only the fields that are set, meaning non-blank strings and
	 * positive IDs. The column list and the value list test the same conditions in the same order,
	 * so they stay aligned.
	 */
	private String getRegisterSensorSqlForServer(Sensor sensor) {
		// alreadySet records whether a separator is needed before the next item; it is reset to
		// false before the VALUES list is built.
		boolean alreadySet = false;
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append("Server");
		sb.append(" ( ");
		
		if(sensor.getIPAddress() != null && sensor.getIPAddress().trim().length()!=0){
			sb.append("IPAddress");
			alreadySet = true;
		}
		if(sensor.getHostName() != null && sensor.getHostName().trim().length()!=0){
			if(alreadySet==true){
				sb.append(" , ");
			}
			sb.append("Name");
			alreadySet = true;
		}
		if(sensor.getGLocationID()>0){
			if(alreadySet==true){
				sb.append(" , ");
			}
			sb.append("GLocation_ID");
			alreadySet = true;
		}
		
		if(sensor.getOrganizationID()>0){
			if(alreadySet==true){
				sb.append(" , ");
			}
			sb.append("Organization_ID");
			alreadySet = true;
		}
		
		if(sensor.getDescription() != null && sensor.getDescription().trim().length()!=0){
			if(alreadySet==true){
				sb.append(" , ");
			}
			sb.append("Description");
			alreadySet = true;
		}
			// EntryDate is always appended with a leading comma, so at least one earlier column
			// must be present; e.g. a sensor with only an IP yields ( IPAddress , EntryDate ).
			sb.append(" , ");
			sb.append("EntryDate");			
			alreadySet = true;
			
		alreadySet = false;
		sb.append(" ) ");
		sb.append(" VALUES (");
		if(sensor.getIPAddress() != null && sensor.getIPAddress().trim().length()!=0){
			sb.append("  '"+ DataManager.escapeSpecials(sensor.getIPAddress()) + "' ");
			alreadySet = true;
		}
		if(sensor.getHostName() != null && sensor.getHostName().trim().length()!=0){
			if(alreadySet==true){
				sb.append(" , ");
			}
			sb.append("  '"+ DataManager.escapeSpecials(sensor.getHostName()) + "' ");
			alreadySet = true;
		}
		if(sensor.getGLocationID()>0){
			if(alreadySet==true){
				sb.append(" , ");
			}
			sb.append("  '"+ sensor.getGLocationID() + "' ");
			alreadySet = true;
		}
		if(sensor.getOrganizationID()>0){
			if(alreadySet==true){
				sb.append(" , ");
			}
			sb.append("  '"+ sensor.getOrganizationID() + "' ");
			alreadySet = true;
		}
		if(sensor.getDescription() != null && sensor.getDescription().trim().length()!=0){
			if(alreadySet==true){
				sb.append(" , ");
			}
			sb.append("  '"+ DataManager.escapeSpecials(sensor.getDescription()) + "' ");
			alreadySet = true;
		}
		sb.append(" ,'");
		// The EntryDate value is the system date from DateUtils, trimmed and placed between quotes
		// as the last value.
		sb.append(DateUtils.getSystemDate().trim());
		sb.append("')");
		Logger.SENSOR.info("Sensor query for registering sensor into server table is :" +sb.toString());
		return sb.toString();
	}
	
	/**
	 * Query for the highest Server ID; callers run it right after inserting a server and read
	 * column 0 of its first row as the new ID.
	 */
	private String getLatestSensorIDEntered(){
		StringBuffer sb = new StringBuffer();
		sb.append("select max(ID) from Server");			
		Logger.SENSOR.info("Query on Manager of server- "+sb.toString());
		return sb.toString();
	}
	
	/**
	 * Query for the highest Service_ID; callers run it right after inserting a service and read
	 * column 0 of its first row as the new service ID.
	 */
	private String getLatestServiceIDEntered(){
		StringBuffer sb = new StringBuffer();
		sb.append("select max(Service_ID) from Service");		
		Logger.SENSOR.info("Query on Manager of service- "+sb.toString());
		return sb.toString();
	}
	
	/**
	 * Builds the Service INSERT used by registerSensor and registerSameServer; Server_ID, taken
	 * from OwnerID, and Manager_ID are always written, the other columns only when they are set.
	 */
	private String getSQLToRegisterService(Sensor sensor){
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append("Service");
		sb.append(" ( ");
		sb.append("Server_ID");
		// Param2 is stored in the Interface column; a null or blank Param2 leaves the column out
		// entirely.
		if(sensor.getParam2() != null && sensor.getParam2().trim().length()!=0){
			sb.append(",");
			sb.append("Interface");
		}
		if(sensor.getServiceType() != null && sensor.getServiceType().trim().length()!=0){
			sb.append(" , ");
			sb.append("ServiceType");
		}
		if(sensor.getApplicationType() != null && sensor.getApplicationType().trim().length()!=0){
			sb.append(" , ");
			sb.append("AppType");
		}
		if(sensor.getNLocationID()>0){
			sb.append(" , ");
			sb.append("NLocation_ID");
		}
		if(sensor.getNetworkID()>0){
			sb.append(" , ");
			sb.append("Network_ID");
		}
		sb.append(", ");
		sb.append("Manager_ID");
		sb.append(" ) ");
		sb.append(" VALUES (");
		// Values follow the column order above under identical conditions; OwnerID is written
		// unquoted as the first value, so it must already hold the target server's ID.
		sb.append(sensor.getOwnerID());
		if(sensor.getParam2() != null && sensor.getParam2().trim().length() != 0){
			sb.append(",");
			sb.append("  '"+ DataManager.escapeSpecials(sensor.getParam2()) + "' ");
		}
		if(sensor.getServiceType() != null && sensor.getServiceType().trim().length()!=0){
			sb.append(" , ");
			sb.append("  '"+sensor.getServiceType()+ "' ");
		}
		if(sensor.getApplicationType() != null && sensor.getApplicationType().trim().length()!=0){
			sb.append(" , ");
			sb.append("  '"+ sensor.getApplicationType() + "' ");
		}
		if(sensor.getNLocationID()>0){
			sb.append(" , ");
			sb.append("  '"+ sensor.getNLocationID() + "' ");
		}
		if(sensor.getNetworkID()>0){
			sb.append(" , ");
			sb.append("  '"+ sensor.getNetworkID() + "' ");
		}
		sb.append(", ");
		// Manager_ID comes from the static KOBANManager.ID, the same value that getSensors(int)
		// filters on.
		sb.append(KOBANManager.ID);
		sb.append(" )");		
		return sb.toString();
	}
	/**
	 * サーバ情報を修正する
	 * @param sensorModify sensorModify[0]--Sensor Object, sensorModify[1]--修正対象のサーバID
	 * @return 成功した場合 1、同じIPの有効なサーバが存在する場合そのID、
	 *         元データがない場合 -3、同じサービスが既にある場合 -4
	 * @throws DBAccessException
	 */

	public Object modifySensor(Object[] sensorModify) throws DBAccessException {
		// Updates a server and the GLocation of its services. The result is Integer 1, -3 or -4,
		// or the conflicting server's ID as a String, so callers must check the runtime type.
		DBConnection dbConnection = null;
		String sql;
		OrderedMap[] rs;
		Sensor sensor = (Sensor)sensorModify[0];
		// sensorModify[1] is converted through toString, so any object whose text is a whole
		// number is accepted; other text throws NumberFormatException.
		long oldID = Long.parseLong((sensorModify[1].toString()));
		try {
			//oldIDの存在が確認
			sql = "Select * from Server where ID Like '" +oldID+"'";
			try {
				dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			}catch (DBConnectionNotPooledException e) {
	    		throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}
			rs = dbConnection.select(sql);
			// No server with the old ID yields -3 before anything is written.
			if(rs.length == 0){
				Logger.SENSOR.info("The Old record does not Exits");
				return -3;
			}
			// 同じIPアドレスを持つ別のサーバが存在するか調べる
				sql = "Select * from Server where IPAddress = '"+DataManager.escapeSpecials(sensor.getIPAddress())+"' AND "+"ID"
						+" <> "+sensor.getOwnerID();
				// Looks for another server holding the new IP, excluding the row whose ID equals
				// the sensor's OwnerID; only the first match is examined.
				rs = dbConnection.select(sql);
				if(rs.length > 0){
					OrderedMap resultObj = rs[0];
					if (resultObj != null) {
						String deleteData =resultObj.get("DeleteDate");

						// deleteDateがない場合
						if (deleteData == null || deleteData.equals("")) {
							// A live server already at that IP: -4 if it already has a service
							// with this AppType, otherwise its ID so the caller can decide what to
							// do; neither case writes anything.
							String id = resultObj.get("ID");
							long serverID  = Long.parseLong(id);
							OrderedMap[] chkMap = dbConnection.select(getServiceValidation(serverID, sensor.getApplicationType()));
							if(chkMap.length > 0) return -4;
							else return id;
						} 
						// deleteDateがある場合
						else {
							// 同じIPで存在するServerを削除。
							sql = "delete from Server where IPAddress = '"+DataManager.escapeSpecials(sensor.getIPAddress())+"' AND ID <> "+oldID;
							// Soft-deleted servers with the new IP are deleted, except the row
							// being modified; the affected row count is not checked.
							dbConnection.execute(sql);
						}
					}
				}
				// The Server update runs before the Service update on the same connection; unlike
				// registerSensor, autocommit is not changed here.
				sql = getModifySqlForServer(sensor,  oldID);
				Logger.SENSOR.fine("Sql = "+sql);
				Logger.SENSOR.fine("dbConnection is up = "+dbConnection.isClosed());		
				Logger.SENSOR.info("The Update Query for server is" + sql);
				dbConnection.execute(sql);
				// Every service of the server receives the server's new GLocation_ID, so the two
				// tables carry the same location value.
				String sql1 = getModifySqlForService(sensor, oldID);
				Logger.SENSOR.fine("Sql = "+sql1);
				Logger.SENSOR.fine("dbConnection is up = "+dbConnection.isClosed());		
				Logger.SENSOR.info("The Update Query for service is" + sql1);
				dbConnection.execute(sql1);
				return 1;
		} catch (SQLException exp) {
			Logger.SENSOR.info("Exception in Updation");
			Logger.EXCEPTION.log(Level.WARNING, "The Exception is"+exp);
			throw new DBAccessException(exp);
		} finally {
    		if(dbConnection != null) dbConnection.close();
    	} 
		
	}

	/**
	 * Builds the UPDATE that rewrites IP, name, description, GLocation and Organisation of server
	 * oldID; unlike updateServerForDeleteDate it leaves DeleteDate untouched.
	 */
	private String getModifySqlForServer(Sensor sensor, long oldID) {
		// modify
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("Server");
		sb.append(" set ");
		sb.append("IPAddress" + "= '" + DataManager.escapeSpecials(sensor.getIPAddress()) + "', ");
		sb.append("Name" + "= '" + DataManager.escapeSpecials(sensor.getHostName()) + "',");
		sb.append("Description");
		sb.append("=");
		if(sensor.getDescription()!=null && sensor.getDescription().trim().length()>0){
			sb.append("'");
			sb.append(DataManager.escapeSpecials(sensor.getDescription()));
			sb.append("'");
		}else{
			sb.append("NULL");
		}
		sb.append(", ");
		sb.append("GLocation_ID" + "= '" + sensor.getGLocationID()+ "',");
		sb.append("Organization_ID" + "= '" + sensor.getOrganizationID()+ "'");
		sb.append(" WHERE ");
		sb.append("ID" + " = ");
		sb.append(" '" + oldID+"'");
		return sb.toString();
	}
	
	/**
	 * Copies the sensor's GLocation_ID onto every Service row of server oldID, whatever their app
	 * type.
	 */
	private String getModifySqlForService(Sensor sensor, long oldID) {
		// modify
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("Service");
		sb.append(" set ");
		sb.append("GLocation_ID"+ "= '" + sensor.getGLocationID()+ "'");
		sb.append(" WHERE ");
		sb.append("Server_ID" + " = ");
		sb.append(" '" + oldID+"'");
		return sb.toString();
	}
	

	/**
	 * Takes text of the form AppType,serverID; e.g. 'Sensor, 12' gives app type 'Sensor' and
	 * server 12. The text must contain a comma, and app types other than Sensor return without
	 * touching the database.
	 */
	public void deleteSensor(String id) throws DBAccessException{
		String[] arrs = id.split(",");
		String apptype = arrs[0].trim();
		String ownidStr = arrs[1].trim();
		if(!"Sensor".equalsIgnoreCase(apptype))return;
		long ownid;
		// A non-numeric server ID becomes DBAccessException before any connection is taken from
		// the pool.
		try {
			ownid = Long.parseLong(ownidStr);
		} catch (NumberFormatException e) {
			throw new DBAccessException("Invalid server ID: " + ownidStr);
		}
		
		DBConnection dbConnection = null;
    	try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		}
		catch (DBConnectionNotPooledException e) {
    		throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			throw new DBAccessException(e);
		}
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM ");
		sb.append("Service");
		sb.append(" WHERE ");
    	sb.append("AppType");
    	sb.append(" = '");
		// apptype equals 'Sensor' ignoring case at this point, as checked above.
		sb.append(apptype);
    	sb.append("' AND ");
    	sb.append("Server_ID");
    	sb.append(" = ");
		sb.append(ownid);
    	OrderedMap[] map = null;
		try {
			map = dbConnection.select(sb.toString());
			// With more than one Sensor service on the server nothing is changed; with zero or
			// one, the Server row is soft-deleted by setting DeleteDate, and the Service row
			// itself is not removed.
			if(map.length>1)return ;
			
			sb = new StringBuffer();
			sb.append("UPDATE ");
			sb.append("Server");
			sb.append(" set ");
			sb.append("DeleteDate");
			sb.append(" = '");
			sb.append(DateUtils.getSystemDate());
			sb.append("' WHERE ");
	    	sb.append("ID");
	    	sb.append(" = ");
			sb.append(ownid);
			dbConnection.execute(sb.toString());
		}
		catch (SQLException exp) {
			throw new DBAccessException(exp);
		} finally {
    		if(dbConnection != null) dbConnection.close();
    	}
	}
	
	/**
	 * Deletes one sensor's service: switch sensors go straight to deleteSwitchSensor, the others
	 * run deleteADSensor inside a transaction and return its status code.
	 */
	public int deleteSensor(Sensor sensor) throws DBAccessException {
		int i = 0 ;
		Logger.SENSOR.info("The Service type is:" +sensor.getServiceType());
		
		DBConnection dbConnection = null;
    	try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			// The switch path returns before autocommit is changed, so its delete runs in whatever
			// commit mode the pooled connection already has.
			if ("Switch".equals(sensor.getServiceType())) {
				return deleteSwitchSensor(dbConnection, sensor);
			}

			try{
				// Autocommit off keeps deleteService's service delete and the possible server
				// soft-delete together; both are committed, or rolled back on SQLException.
				dbConnection.setAutoCommit(false);
				i = deleteADSensor(dbConnection, sensor);
	    		dbConnection.commit();
			} catch(SQLException exp) {
				dbConnection.rollback();
				throw exp;
			} finally {
				// Autocommit is switched back on before the outer finally closes the connection,
				// on both success and failure.
				dbConnection.setAutoCommit(true);
			}
			
		} catch (DBConnectionFailedException e1) {
			throw new DBAccessException(e1);
		} catch (DBConnectionNotPooledException e1) {
			throw new DBAccessException(e1);
		} catch (SQLException exp) {
			throw new DBAccessException(exp);
		} finally {
    		if(dbConnection != null) dbConnection.close();
    	}
		return i;
	}
	
	/**
	 * Deletes the services matching server, service type and app type on the caller's connection,
	 * then soft-deletes the server if it has no services left. Returns 1 or 0 when services
	 * remain, 2 when the server was marked, otherwise -1.
	 */
	public int deleteService(DBConnection dbConnection, 
			                 long ownerID, 
			                 String serviceType, 
			                 String appType) throws SQLException {
		int i = 0 ;
		int status = 0 ;
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM ");
		sb.append("Service");
		sb.append(" WHERE ");
    	sb.append("Server_ID");
    	sb.append(" = ");
		sb.append(ownerID);
		sb.append(" AND ");
    	sb.append("ServiceType");
    	sb.append(" = '");
    	sb.append(DataManager.escapeSpecials(serviceType));
    	sb.append("' AND ");
    	sb.append("AppType");
    	sb.append(" = '");
    	sb.append(DataManager.escapeSpecials(appType));
    	sb.append("'");
    	Logger.SENSOR.info("The query for delete is: " + sb.toString());
    	i = dbConnection.execute(sb.toString());
    	if(i > 0){
    		status = 1 ;
    	}
    	// Remaining services are counted even when nothing was deleted, so a server that already
    	// had no services is also marked deleted.
    	OrderedMap[] maps =  dbConnection.select("SELECT Service_ID FROM Service WHERE Server_ID = "+ ownerID);
    	if(maps.length > 0){
    		return status ;
    	}
    	else{
	    	sb = new StringBuffer();
			sb.append("UPDATE ");
			sb.append("Server");
			sb.append(" SET ");
			sb.append("DeleteDate");
			sb.append(" = '");
			sb.append(DateUtils.getSystemDate());
			sb.append("' WHERE ");
	    	sb.append("ID");
	    	sb.append(" = ");
			sb.append(ownerID);
			int delStatus = dbConnection.execute(sb.toString());
			// Only exactly one updated row counts as success; any other count falls through to -1.
			if(delStatus==1){
				return 2 ; //所属するサービスは存在せずサーバは正常に消去された場合
			}
			else{
				Logger.SENSOR.info("The server id delete from server is: " + ownerID);
			}
    	}
    	return -1;
    	
	}
	
	/**
	 * Non-switch deletion: hands the sensor's owner ID, service type and app type to deleteService
	 * on the caller's connection and transaction, returning its code unchanged.
	 */
	public int deleteADSensor(DBConnection dbConnection, Sensor sensor) throws SQLException {
	    	return deleteService(dbConnection,
	    			             sensor.getOwnerID(),
	    			             sensor.getServiceType(),
	    			             sensor.getApplicationType());
	    	
	}
	
	/**
	 * Deletes every Service row whose Switch_ID equals the sensor's owner ID; returns 1 if any row
	 * went, otherwise 0, and no Server row is touched.
	 */
	public int deleteSwitchSensor(DBConnection dbConnection, Sensor sensor) throws SQLException {
		int i = 0 ;
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM ");
		sb.append("Service");
		sb.append(" WHERE ");
    	sb.append("Switch_ID");
    	sb.append(" = ");
		sb.append(sensor.getOwnerID());
    	Logger.SENSOR.info("The query for delete is: " + sb.toString());
    	i = dbConnection.execute(sb.toString());
		if(i>0){
			Logger.SENSOR.info("The owner id of switch update: " + sensor.getOwnerID());
			return 1;
		}else{
			Logger.SENSOR.info("The owner id of switch is not found: " + sensor.getOwnerID());
		}
		return 0;
	}
	
	/**
	 * Deletes a single service by Service_ID after checking the live sensor held by
	 * KOBANManager.sensorManager; returns 0 when no such live sensor exists, -6 when no row was
	 * deleted and 1 on success.
	 */
	public int deleteInterface(Sensor sensor) throws DBAccessException {
		int i = 0 ;
		DBConnection dbConnection = null;
		Logger.SENSOR.info("The Service type is:" +sensor.getServiceType());
		// Switch interfaces are looked up by IP and interface name, Param2; the other branch looks
		// sensors up by app type.
		if(sensor.getServiceType().equalsIgnoreCase("Switch")){
			
			Sensor switchSen = null;
			switchSen = KOBANManager.sensorManager.getSwitchSensorFromIfName(sensor.getIPAddress(),
	                										sensor.getParam2());
		    if(switchSen == null) return 0 ;
		    if (Sensor.STATUS_STARTED == switchSen.getStatus()) return -5;  //ステータスがonの場合はdeleteはしないで-5を返す。
		 
			StringBuffer sb = new StringBuffer();
			sb.append("DELETE FROM ");
			sb.append("Service");
			sb.append(" WHERE ");
	    	sb.append("Service_ID");
	    	sb.append(" = ");
			sb.append(sensor.getServiceID());
			
			try {
	    	// The connection is taken inside the try, so pool failures and SQLExceptions share one
	    	// set of handlers and the finally still closes it.
	    	dbConnection = DBConnectionPoolManager.getInstance().getConnection();
	    	Logger.SENSOR.info("The query for delete is: " + sb.toString());
				i = dbConnection.execute(sb.toString());
				if(i<1){
					return -6;
				}
				 return 1;
			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			} catch (SQLException exp) {
				Logger.EXCEPTION.warning("The Exception is" + exp);
				throw new DBAccessException(exp);
			} finally {
	    		if(dbConnection != null) dbConnection.close();
	    	}

		}else{
			Sensor sensor1 = null;
			// Only Sensor and CpMonitor app types are looked up; any other app type leaves sensor1
			// null and the method returns 0 without deleting.
			if ("Sensor".equals(sensor.getApplicationType())) {
				sensor1 = KOBANManager.sensorManager.getADSensor(sensor
						.getIPAddress(), sensor.getParam2());
			} else if ("CpMonitor".equals(sensor.getApplicationType())) {
				sensor1 = KOBANManager.sensorManager.getCPSensor(sensor
						.getIPAddress(), sensor.getParam2());
			}
			if (sensor1 == null) {
				return 0;
			}
			if (Sensor.STATUS_STARTED == sensor1.getStatus()) return -5;  //ステータスがonの場合はdeleteはしないで-5を返す。
		 
			StringBuffer sb = new StringBuffer();
			sb.append("DELETE FROM ");
			sb.append("Service");
			sb.append(" WHERE ");
	    	sb.append("Service_ID");
	    	sb.append(" = ");
			// The row deleted is the one named by the argument's own service ID; sensor1 is used
			// only for the existence and status checks.
			sb.append(sensor.getServiceID());
	    	
	    	try {
				dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}
			try {
				Logger.SENSOR.info("The query for delete is: " + sb.toString());
				i = dbConnection.execute(sb.toString());
				if(i<1){
					return -6;
				}
				 return 1;
			} catch (SQLException exp) {
				Logger.EXCEPTION.warning("The Exception is" + exp);
				throw new DBAccessException(exp);
			} finally {
	    		if(dbConnection != null) dbConnection.close();
	    	}
			
		}
		
	}
	
/**
 * Inserts one Service row built by getRegisterSensorSqlForInterfaceServer and stores the new
 * MAX(Service_ID) on the passed sensor, which is then returned.
 */
public Sensor registerInterfaceSensor(Sensor sensorNew) throws DBAccessException{
		
		long maxID = -3;
		DBConnection dbConnection = null; 
		String sql = null;
		try {
			// insert data 
			sql = getRegisterSensorSqlForInterfaceServer(sensorNew);
			try {
				dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}
			
			// Zero affected rows is treated as failure and raised as DBAccessException; the
			// connection is still closed by the finally.
			int result = dbConnection.execute(sql);
			if (result < 1) {
				Logger.SENSOR.warning("Failed to insert service record "+
					  "Returned value is " +result+" SQL="+sql);
				throw new DBAccessException(
						"Failed to insert service record "+
						"Returned value is " +result);
			}
			// get max id from service
			OrderedMap[] maps = dbConnection.select(getLatestServiceIDEntered());
			if (maps == null || maps.length < 1) {
				Logger.SENSOR.warning("Failed to get max id from service table. "+
						"nothing record is returned. SQL="+sql);
				throw new DBAccessException(
						"Failed to insert service record "+
						"Returned value is " +result);
			}
			maxID = Long.parseLong(maps[0].get(0));
			sensorNew.setServiceID(maxID);
		} catch (SQLException exp) {
			Logger.SENSOR.warning("Failed to insert the service record. ERROR="
					+ exp.getMessage()+" SQL="+sql);
			Logger.EXCEPTION.log(Level.WARNING, "Exception occured while Registering sensor", exp );
			throw new DBAccessException(exp);
		} finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
		return sensorNew;
	}
	
/**
 * Builds a Service INSERT by collecting column and value pairs into parallel lists, so separators
 * are added in one place and each column stays beside its value.
 */
private String getRegisterSensorSqlForInterfaceServer(Sensor sensor) {
	
	ArrayList<String> colList = new ArrayList<String>();
	ArrayList<String> valList = new ArrayList<String>();
	StringBuffer sb = new StringBuffer();
	
	// set query ----------------------------------
	sb.append("INSERT INTO ");
	sb.append("Service");
	sb.append(" ( ");

	if(sensor.getParam2() != null && sensor.getParam2().trim().length()!= 0){
		colList.add("Interface");
		valList.add("'"+DataManager.escapeSpecials(sensor.getParam2().trim())+"'");
	}

	if(sensor.getServiceType() != null && sensor.getServiceType().trim().length()!=0){
		colList.add("ServiceType");
		valList.add("'"+sensor.getServiceType().trim()+"'");
	}
	
	if(sensor.getApplicationType() != null && sensor.getApplicationType().trim().length()!=0){
		colList.add("AppType");
		valList.add("'"+sensor.getApplicationType().trim()+"'");
	}
	
	// Server_ID is left out when OwnerID is zero or negative, whereas getSQLToRegisterService
	// always writes it.
	if(sensor.getOwnerID() > 0){
		colList.add("Server_ID");
		valList.add(""+sensor.getOwnerID());
	}
	
	if(sensor.getNLocationID()>0){
		colList.add("NLocation_ID");
		valList.add(""+sensor.getNLocationID());
	}
	
	if(sensor.getNetworkID()>0){
		colList.add("Network_ID");
		valList.add(""+sensor.getNetworkID());
	}
	
	// Manager Id
	colList.add("Manager_ID");
	// Manager_ID is always added, so neither list is ever empty and the statement always has at
	// least one column.
	valList.add(""+KOBANManager.ID);
	
	// make query
	// add col
	for(int i = 0; i < colList.size(); i++) {
		// A comma goes before every item except the first; e.g. Interface, ServiceType and
		// Manager_ID give 'Interface, ServiceType, Manager_ID'.
		if(i != 0) sb.append(", ");
		sb.append(colList.get(i));
	}
	sb.append(" ) ");
	
	// add val
	sb.append(" VALUES (");
	for(int i = 0; i < valList.size(); i++) {
		if(i != 0) sb.append(", ");
		sb.append(valList.get(i));
	}
	sb.append(" ) ");
	
	return sb.toString();
}

	/**
	 * インタフェース及び関連しているネットワーク修正用
	 * @param infAndNet
	 *            infAndNet[0]----Sensor インスタンス，infAndNet[1]----修正対象のサービスID
	 * @return 更新した件数。修正する元データが存在しない場合 -3
	 * @throws DBAccessException
	 */
	public int modifyInterface(Object[] infAndNet) throws DBAccessException {
		// Checks that service oldID exists, returning -3 if not, then runs the UPDATE from
		// getModifySql and returns its affected row count.
		DBConnection dbConnection = null;
		
		Sensor sensor = (Sensor) infAndNet[0];
		long oldID = Long.parseLong(infAndNet[1].toString());
			String sql = "Select * from Service where Service_ID Like '"
					+ oldID + "'";
			try {
				dbConnection = DBConnectionPoolManager
						.getInstance().getConnection();
			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}
			try {
			OrderedMap[] rs = dbConnection.select(sql);
			if (rs.length == 0) {
				Logger.INTERFACE.info("The Old record does not Exits");
				return -3;
			}
			
			// getModifySql may target either the Service or the Port table, depending on the app
			// type and on whether the interface name matches a pattern.
			String msql = getModifySql(sensor, oldID);
			Logger.INTERFACE.fine("Sql = " + msql);
			Logger.INTERFACE.fine("dbConnection is up = "
					+ dbConnection.isClosed());			
			Logger.INTERFACE.fine("The Update Query for interface modification is" + msql);
			return dbConnection.execute(msql);

		} catch (SQLException exp) {
			Logger.INTERFACE.info("Exception in Updation");
			Logger.EXCEPTION.log(Level.WARNING, "The Exception is" + exp);
			throw new DBAccessException(exp);
		} finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}

	}

	/**
	 * Builds the interface UPDATE: both branches set Network_ID and nlocation_id, while the
	 * non-SwiMon branch also rewrites the Interface column from Param2.
	 */
	private String getModifySql(Sensor sensor, long oldID) {
		// modify
		StringBuffer sb = new StringBuffer();
		// set query ----------------------------------
		if ("SwiMon".equalsIgnoreCase(sensor.getApplicationType())) {
			// For SwiMon, interface names matching sensorManager.ifDescrPattern update the Service
			// row; other names update the Port row whose port_id is held in that service's
			// LogFilePath column.
			Matcher matcher = KOBANManager.sensorManager.ifDescrPattern.matcher(sensor.getParam2());
			if(matcher.matches()){
			sb.append("UPDATE ");
			sb.append("Service");
			sb.append(" SET ");
			sb.append("Network_ID" + "= '" + sensor.getNetworkID() + "'");
			sb.append(", ");
			sb.append("nlocation_id" + " = '" +  sensor.getNLocationID() + "' ");
			sb.append(" WHERE ");
			sb.append("Service_ID" + " = ");
			sb.append(" '" + oldID + "'");
			return sb.toString();
			}
			sb.append("UPDATE ");
			sb.append("Port");
			sb.append(" set ");
			sb.append("Network_ID" + "= '" + sensor.getNetworkID() + "', ");
			sb.append("nlocation_id" + " = '" +  sensor.getNLocationID() + "'");
			sb.append(" WHERE ");
			sb.append("port_id" + " = ");
			sb.append("(SELECT ");
			sb.append("LogFilePath");
			sb.append(" FROM ");
			sb.append("Service");
			sb.append(" WHERE ");
			sb.append("Service_ID" + " = '");
			// The subquery uses the sensor's own service ID, while the Service branches use oldID
			// in their WHERE clause.
			sb.append(sensor.getServiceID()+"')");
			return sb.toString();
		} else {
			sb.append("UPDATE ");
			sb.append("Service");
			sb.append(" set ");
			sb.append("Network_ID" + "= '" + sensor.getNetworkID() + "', ");
			// A null or blank Param2 clears the Interface column to NULL instead of writing an
			// empty string.
			if (sensor.getParam2() != null
					&& sensor.getParam2().trim().length() != 0) {
				sb.append("Interface" + "= '" + DataManager.escapeSpecials(sensor.getParam2()) + "'");
			} else {
				sb.append("Interface" + " = NULL");
			}
			sb.append(", ");
			sb.append("nlocation_id" + " = '" +  sensor.getNLocationID() + "' ");
			sb.append(" WHERE ");
			sb.append("Service_ID" + " = ");
			sb.append(" '" + oldID + "'");

			return sb.toString();
		}
	}
	
	/**
	 * Maps a service type to its canonical spelling, ignoring case: 'SWITCH' gives 'Switch',
	 * 'packet monitor' gives 'Packet Monitor'; anything else, null included, logs a warning and
	 * gives null.
	 */
	public static String convertServiceType(String servicetype) {
		if( "Switch".equalsIgnoreCase(servicetype)) {
			servicetype = "Switch";
		}else if ( "Packet Monitor".equalsIgnoreCase(servicetype) ) {
			servicetype = "Packet Monitor";
		}else{
    		Logger.SENSOR.warning("Invalid Service type of Sensor was found. SERVICE=" 
    				+ servicetype );
    		servicetype = null;
    	}
		return servicetype;
	}
	
	/**
	 * Same normalisation for application types, which accepts four values in any case, e.g.
	 * 'cpmonitor' gives 'CpMonitor'; unrecognised or null values log a warning and give null.
	 */
	public static String convertAppType(String apptype) {
		if( "Sensor".equalsIgnoreCase(apptype)) {
			apptype = "Sensor";
		}else if( "CpMonitor".equalsIgnoreCase(apptype) ) {
			apptype = "CpMonitor";
		}else if( "KenMon".equalsIgnoreCase(apptype) ) {
			apptype = "KenMon";
		}else if( "SwiMon".equalsIgnoreCase(apptype) ) {
			apptype = "SwiMon";
		}else{
    		Logger.SENSOR.warning("Invalid Application type of Sensor was found. APPTYPE=" 
    				+ apptype);
    		apptype = null;
    	}
		return apptype;
	}
	
	/**
	 * Builds the query that finds a server's services of one AppType; registerSensor and
	 * modifySensor treat any returned row as a duplicate and return null or -4.
	 */
	private String getServiceValidation(long serverID,String appType){
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM ");
		sb.append("Service");
		sb.append(" WHERE ");
    	sb.append("Server_ID");
    	sb.append("=");
		sb.append(serverID);
		sb.append(" AND ");
		
		sb.append("AppType");
		sb.append("='");
		sb.append(DataManager.escapeSpecials(appType));
		sb.append("'");
		
		return sb.toString();
	}
		
	/**
	 * Adds one service to the existing server given by the sensor's OwnerID, stores the new
	 * service ID on the sensor, then copies that server's name and description onto it.
	 */
	public void registerSameServer(Sensor sen)throws DBAccessException{
		DBConnection dbConnection = null;
		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			throw new DBAccessException(e);
		}
		String sql1 = getSQLToRegisterService(sen);
		try {
			dbConnection.execute(sql1);
			// the service just registered, not the server's first one
			OrderedMap[] mapserv = dbConnection.select(getLatestServiceIDEntered());
			sen.setServiceID(Long.parseLong(mapserv[0].get(0)));
			// The server row must match both the sensor's IP and its OwnerID; if none does, the
			// sensor's name and description stay as they were.
			String chkForVal = "Select * from Server where IPAddress = '"+
			DataManager.escapeSpecials(sen.getIPAddress())+"' AND "+"ID"
			+" = "+sen.getOwnerID();
			OrderedMap[] mapForVal = dbConnection.select(chkForVal);
			OrderedMap orMap = null;
			if (mapForVal.length > 0) {
				orMap = mapForVal[0];
			}	
			
			//getDescription
			if (orMap != null) {
				String hostName = orMap.get("Name");
				String desc = orMap.get("Description");
				sen.setDescription(desc);
				sen.setHostName(hostName);
			}
			
			
		} catch (SQLException exp) {
			Logger.EXCEPTION.warning("The Exception is" + exp);
			throw new DBAccessException(exp);
			
		} finally {
			if(dbConnection != null) dbConnection.close();
		}
	}
	
	/**
	 * Transaction wrapper around updateSensor(DBConnection, Sensor): commits when it returns,
	 * rolls back on any of its three exception types and rethrows, with SQLExceptions wrapped as
	 * DBAccessException.
	 */
	public Sensor updateSensor(Sensor sensor)
	 throws DBAccessException, NoExistTargetException {
	
		DBConnection dbConnection = null;
		
		try {
			dbConnection =  DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionFailedException e2) {
			throw new DBAccessException(e2);
		} catch (DBConnectionNotPooledException e2) {
			throw new DBAccessException(e2);
		}
		
		try {
		try {
			dbConnection.setAutoCommit(false);
			
			Sensor s = updateSensor(dbConnection, sensor);
			
			dbConnection.commit();
			return s;
		} catch (SQLException e) {
			dbConnection.rollback();
			throw e;
		} catch (DBAccessException e) {
			dbConnection.rollback();
			throw e;
		} catch (NoExistTargetException e) {
			dbConnection.rollback();
			throw e;
		} finally {
			// Autocommit is restored before the outer finally closes the connection; a failure
			// here is also wrapped by the outer catch.
			dbConnection.setAutoCommit(true);
		}
		} catch (SQLException e) {
			throw new DBAccessException(e);
		} finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}		
	
	}
	
	/**
	 * Updates the server from sensors[0], then replaces that server's services of sensors[0]'s app
	 * type with one row per sensor, all in a single transaction.
	 */
	public Sensor[] overWriteSensors(Sensor[] sensors)
	 throws DBAccessException, NoExistTargetException {
	
		DBConnection dbConnection = null;
		
		try {
			dbConnection =  DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionFailedException e2) {
			throw new DBAccessException(e2);
		} catch (DBConnectionNotPooledException e2) {
			throw new DBAccessException(e2);
		}
		
		try {
		try {
			dbConnection.setAutoCommit(false);
			// update Server
			sensors[0] = updateSensor(dbConnection, sensors[0]);
			
			// updateSensor may move sensors[0] to a different server ID, so every sensor takes the
			// resulting owner ID before its service row is written.
			for (Sensor sensor : sensors) {
				sensor.setOwnerID(sensors[0].getOwnerID());
			}
			
			sensors = overWriteSensors(dbConnection, sensors);
			
			dbConnection.commit();
			return sensors;
		} catch (SQLException e) {
			dbConnection.rollback();
			throw e;
		} catch (DBAccessException e) {
			dbConnection.rollback();
			throw e;
		} catch (NoExistTargetException e) {
			dbConnection.rollback();
			throw e;
		} finally {
			dbConnection.setAutoCommit(true);
		}
		} catch (SQLException e) {
			throw new DBAccessException(e);
		} finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}		
	
	}

	/**
	 * Deletes the Service rows of sensors[0]'s server and app type, then inserts one row per
	 * sensor and stores each new MAX(Service_ID) back on it; any delete count, zero included, is
	 * accepted.
	 */
	private Sensor[] overWriteSensors(DBConnection dbcon, Sensor[] sensors) throws DBAccessException {
		
		// Service情報を削除。
		
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM ");
		sb.append("Service");
		sb.append(" WHERE ");
		sb.append("Server_ID");
		sb.append("=");
		sb.append(sensors[0].getOwnerID());
		sb.append(" AND ");
		sb.append("AppType");
		sb.append("='");
		sb.append(DataManager.escapeSpecials(sensors[0].getApplicationType()));
		sb.append("'");
		
		String sql = sb.toString();
		
		try {
			int result = dbcon.execute(sql);
			Logger.SENSOR.info(result + " Service record were deleted to overwrite.");
		} catch (java.sql.SQLException exp) {
			Logger.SENSOR.warning("Failed to delete old Service. ERROR=" + exp.getMessage()
					+ " SQL=" + sql);
			throw new DBAccessException(exp);
		}

		// Each insert is built from that sensor's own fields; e.g. three interfaces on one server
		// give three new rows, each ID read right after its own insert.
		for (Sensor sensor : sensors) {
			sql = getRegisterSensorSqlForInterfaceServer(sensor);
			try {
				int result = dbcon.execute(sql);
				if (result < 1) {
					Logger.SENSOR.warning("Failed to insert service record "+
						  "Returned value is " +result+" SQL="+sql);
					throw new DBAccessException(
							"Failed to insert service record "+
							"Returned value is " +result);
				}
				
				// get max id from service
				sql = getLatestServiceIDEntered();
				OrderedMap[] maps = dbcon.select(sql);
				if (maps == null || maps.length < 1) {
					Logger.SENSOR.warning("Failed to get max id from service table. "+
							"nothing record is returned. SQL="+sql);
					throw new DBAccessException(
							"Failed to insert service record "+
							"Returned value is " +result);
				}
				
				long maxID = Long.parseLong(maps[0].get(0));
				sensor.setServiceID(maxID);				
			}catch (java.sql.SQLException exp) {
				Logger.SENSOR.warning("Failed to register Service. ERROR="
						+ exp.getMessage() + " SQL=" + sql);
				throw new DBAccessException(exp);
			}
		}
		
		return sensors;
	}

	/**
	 * Reconciles the Server row with the sensor on the caller's connection: finds or creates the
	 * server, then either restores it in place when the IP is unchanged or moves the service to a
	 * server for the new IP.
	 */
	public Sensor updateSensor(DBConnection dbConnection, Sensor sensor)
	 throws DBAccessException, NoExistTargetException {
	
		try {
			// select old server id
			String sql = "SELECT IPAddress FROM " + "Server" + " WHERE " + "ID" + " = " + sensor.getOwnerID();
			OrderedMap[] maps = dbConnection.select(sql);
			
			String oldIP = null;
			
			// No server has OwnerID: reuse a server already holding the IP or insert one and take
			// MAX(ID); either way oldIP becomes the new IP, so the unchanged-IP branch below runs.
			if ( maps.length == 0 ) {
				// serverが存在しない
				
				sql = getSelectServerIDByIPSQL(sensor.getIPAddress());
				maps = dbConnection.select(sql);
				
				if( maps.length == 0 ) {
					// serverが存在しない
					
					// insert new server.
					sql = getRegisterSensorSqlForServer(sensor);
					if (dbConnection.execute(sql) == 0) {
						throw new DBAccessException("Could not register server: IP=" + sensor.getIPAddress());
					}
					// get max id from server
					sql = getLatestSensorIDEntered();
					maps = dbConnection.select(sql);
					if (maps.length == 0) {
						throw new NoExistTargetException("MAX Server ID not found");
					}
					
					// new ownerid
					sensor.setOwnerID(Long.parseLong(maps[0].get(0)));
				}else {
					// The first matching row's ID is taken whether or not it is soft-deleted; the
					// unchanged-IP branch below clears its DeleteDate.
					sensor.setOwnerID(Long.parseLong(maps[0].get("ID")));
				}
				oldIP = sensor.getIPAddress();
				
			}else {
				// serverが存在する
				
				oldIP = maps[0].get("IPAddress");
			}
			
			// Same IP: updateServerForDeleteDate rewrites the server fields and clears DeleteDate;
			// zero updated rows means the owner ID matches no server.
			if ( oldIP != null && oldIP.equals(sensor.getIPAddress()) ) {							
				// ip address was not changed.
							
				// undelete
				sql = updateServerForDeleteDate(sensor, "" + sensor.getOwnerID());
				if ( dbConnection.execute(sql) == 0 ) {
					throw new NoExistTargetException("Server not found: ID=" + sensor.getOwnerID());
				}
				
				// Service情報がなければINSERT
				sql = "SELECT " + "Service_ID" + " FROM " + "Service" + 
				      " WHERE " + "Service_ID" + " = " + sensor.getServiceID();
				// A service ID with no Service row, 0 for instance, causes a fresh insert, and the
				// sensor receives the new MAX(Service_ID).
				maps = dbConnection.select(sql);
				if ( maps.length == 0 ) {					
					sql = getRegisterSensorSqlForInterfaceServer(sensor);
					if ( dbConnection.execute(sql) == 0 ) {
						throw new DBAccessException(
								"Could not register service: ServerID=" + sensor.getOwnerID());
					}
					// get max id from service
					sql = getLatestServiceIDEntered();
					maps = dbConnection.select(sql);
					if (maps.length == 0) {
						throw new NoExistTargetException("MAX Service ID not found");
					}
					sensor.setServiceID(Long.parseLong(maps[0].get(0)));
				}
				
				
			}else {
				// ip address was changed

				// 旧サーバに別のAppTypeのサービスがあるかどうか。
				StringBuffer sb = new StringBuffer();
				// IP changed: a LEFT JOIN from Server to Service finds services with a different
				// AppType on the server at the old IP.
				sb.append("SELECT ");
				sb.append("Service");
				sb.append(".");
				sb.append("Service_ID");
				sb.append(" FROM ");
				sb.append("Server");
				sb.append(" LEFT JOIN ");
				sb.append("Service");
				sb.append(" ON ");
				sb.append("Server");
				sb.append(".");
				sb.append("ID");
				sb.append(" = ");
				sb.append("Service");
				sb.append(".");
				sb.append("Server_ID");
				sb.append(" WHERE ");
				sb.append("Server");
				sb.append(".");
				sb.append("IPAddress");
				sb.append(" = '");
				// When the stored IP is null, the sensor's new IP is used in the filter instead.
				if(oldIP == null) { 
					sb.append(DataManager.escapeSpecials(sensor.getIPAddress()));
				}else {
					sb.append(DataManager.escapeSpecials(oldIP));
				}
				sb.append("' AND ");
				sb.append("Service");
				sb.append(".");
				sb.append("AppType");
				sb.append(" <> '");
				sb.append(DataManager.escapeSpecials(sensor.getApplicationType()));
				sb.append("'");
				
				sql = sb.toString();
				maps = dbConnection.select(sql);
				// With no other app type there, updateOldUnused may soft-delete or rename the old
				// server; otherwise updateOldUsed leaves the old server unchanged for those
				// services.
				if ( maps.length == 0 ) {
					// other sevice is not exist.
					updateOldUnused(dbConnection, sensor);
				}else {
					// other service exist
					
					updateOldUsed(dbConnection, sensor);					
				}
				
			}
			
			return sensor;
			
	    } catch (SQLException e) {
	    	throw new DBAccessException(e);
	    }
	}

	/**
	 * Used when the old server holds no other app type. If some server has the new IP, the old one
	 * is soft-deleted, the other restored if needed and the service placed there; otherwise the
	 * old row is rewritten with the new IP.
	 */
	private void updateOldUnused(DBConnection dbConn, Sensor sensor) 
	 throws DBAccessException, NoExistTargetException {
		try {			
			// select server has new IP
			String sql = getSelectServerIDByIPSQL(sensor.getIPAddress());
			OrderedMap[] maps = dbConn.select(sql);
			if( maps.length > 0 ) {
				// Server Exist 
				
				String newServerID = maps[0].get("ID");
				Object deleteDate = maps[0].get("DeleteDate");
				
		    	sql = "UPDATE " + "Server" + " SET "
		    		 + "DeleteDate" + " = " + "'" + DateUtils.getSystemDate() 
		    		 + "' WHERE " + "ID" + " = " + sensor.getOwnerID();
		    	if ( dbConn.execute(sql) == 0 ) {
					throw new NoExistTargetException("Server not found: ID=" + sensor.getOwnerID());
				}
				    	
				
				// A non-null DeleteDate means the server at the new IP was soft-deleted; it is
				// restored and overwritten with this sensor's server fields.
				if ( deleteDate != null ) {
					sql = updateServerForDeleteDate(sensor, newServerID);
					if ( dbConn.execute(sql) == 0 ) {
						throw new NoExistTargetException("Server not found: ID=" + newServerID);
					}
				}
				
				// if service id is 0(Service was not selected)
				if( sensor.getServiceID() == 0 ) {
					// now, because new IP,so we need make new service
					
					sql = getRegisterSensorSqlForInterfaceServer(sensor);
					if ( dbConn.execute(sql) == 0 ) {
						throw new DBAccessException(
								"Could not register service: ServerID=" + sensor.getOwnerID());
					}
					// get max id from service
					sql = getLatestServiceIDEntered();
					maps = dbConn.select(sql);
					if (maps.length == 0) {
						throw new NoExistTargetException("MAX Service ID not found");
					}
					sensor.setServiceID(Long.parseLong(maps[0].get(0)));
					
				}else {
					// update service
					sql = getUpdateServiceServerIDSQL(
								sensor.getApplicationType(), 
								""+sensor.getOwnerID(),
								newServerID);
					// Moves every Service row of this app type from the old server ID to the new
					// one; zero moved rows raises NoExistTargetException and the caller rolls
					// back.
					if( dbConn.execute(sql) == 0 ) {
						throw new NoExistTargetException("Service not found: ID=" + sensor.getServiceID());
					}
				}
				
				// The sensor's owner ID switches to the new server only after all statements above
				// have succeeded.
				sensor.setOwnerID(Long.parseLong(newServerID));
				
			}else  {			
				
				// update old server
				sql = getModifySqlForServer(sensor, sensor.getOwnerID());
				// No server holds the new IP, so the old row is rewritten in place with the new IP
				// and fields, and its ID remains the sensor's owner ID.
				if ( dbConn.execute(sql) == 0 ) {
					throw new NoExistTargetException("Server not found: ID=" + sensor.getOwnerID());
				}
			}
			
		} catch (SQLException e) {
			throw new DBAccessException(e);
		}
	}

	/**
	 * Used when the old server still serves other app types, so it is left unchanged: the sensor
	 * moves to the server holding the new IP, restored if soft-deleted or else newly inserted, and
	 * its service is created or reassigned.
	 */
	private void updateOldUsed(DBConnection dbConn, Sensor sensor) 
	 throws DBAccessException, NoExistTargetException {
		
		try {			
			// select server has new IP
			String sql = getSelectServerByIPSQL(sensor.getIPAddress());
			OrderedMap[] maps = dbConn.select(sql);
			String newServerID = null;
			if( maps.length > 0 ) {
				// exist server
				
				newServerID = maps[0].get("ID");
				Object deleteDate = maps[0].get("DeleteDate");
				
				if ( deleteDate != null ) {
					// undelete
					sql = updateServerForDeleteDate(sensor, newServerID);
					if ( dbConn.execute(sql) == 0 ) {
						throw new NoExistTargetException("Server not found: ID=" + sensor.getOwnerID());
					}
				}
				
				// set other server data
				sensor.setHostName(maps[0].get("Name"));
				// An existing server keeps its own name, description, location and organisation,
				// and the sensor adopts them; null GLocation_ID or Organization_ID would make
				// parseLong throw here.
				sensor.setDescription(maps[0].get("Description"));
				sensor.setGLocationID(Long.parseLong(maps[0].get("GLocation_ID")));
				sensor.setOrganizationID(Long.parseLong(maps[0].get("Organization_ID")));
				
			}else {
				// no exist server
				
				// server insert
				sql = getRegisterSensorSqlForServer(sensor);
				if (dbConn.execute(sql) == 0) {
					throw new DBAccessException("Could not insert server: IP=" + sensor.getIPAddress());
				}

				// get max id from server
				sql = getLatestSensorIDEntered();
				maps = dbConn.select(sql);
				if (maps.length == 0) {
					throw new NoExistTargetException("MAX Server ID not found");
				}
				
				// new ownerid
				newServerID = maps[0].get(0);				
			}
			
			
			// if service id is 0(Service was not selected)
			if( sensor.getServiceID() == 0 ) {
				// now, because new IP,so we need make new service

				sql = getRegisterSensorSqlForInterfaceServer(sensor);
				if ( dbConn.execute(sql) == 0 ) {
					throw new DBAccessException(
							"Could not register service: ServerID=" + sensor.getOwnerID());
				}
				// get max id from service
				sql = getLatestServiceIDEntered();
				maps = dbConn.select(sql);
				if (maps.length == 0) {
					throw new NoExistTargetException("MAX Service ID not found");
				}
				sensor.setServiceID(Long.parseLong(maps[0].get(0)));

			}else {
				// update service
				sql = getUpdateServiceServerIDSQL(
							sensor.getApplicationType(), 
							""+sensor.getOwnerID(),
							newServerID);
				if( dbConn.execute(sql) == 0 ) {
					throw new NoExistTargetException("Service not found: ID=" + sensor.getServiceID());
				}
			}
			
			// set new server id to the sensor
			sensor.setOwnerID(Long.parseLong(newServerID));
			
		} catch (SQLException e) {
			throw new DBAccessException(e);
		}
		
	}

	
	/**
	 * Selects whole Server rows with the given IP, soft-deleted rows included; updateOldUsed needs
	 * the extra columns to copy server data onto the sensor.
	 */
	protected String getSelectServerByIPSQL(String ipAddr) {
    	StringBuffer sb = new StringBuffer();
    	sb.append("SELECT * ");
    	sb.append(" FROM ");
    	sb.append("Server");
    	sb.append(" WHERE ");
    	sb.append("IPAddress" + " = '" + DataManager.escapeSpecials(ipAddr) + "'");
    	
    	return sb.toString();
	}
	
	/**
	 * Returns only ID and DeleteDate, which is all its callers need to choose between reusing,
	 * restoring or inserting a server.
	 */
	protected String getSelectServerIDByIPSQL(String ipAddr) {
    	StringBuffer sb = new StringBuffer();
    	sb.append("SELECT ");
    	sb.append("ID");
    	sb.append(", ");
    	sb.append("DeleteDate");
    	sb.append(" FROM ");
    	sb.append("Server");
    	sb.append(" WHERE ");
    	sb.append("IPAddress" + " = '" + DataManager.escapeSpecials(ipAddr) + "'");
    	
    	return sb.toString();
	}
	
	
	/**
	 * Both IDs are appended unquoted and must be numeric text; e.g. old '4' and new '9' give SET
	 * Server_ID = 9 WHERE Server_ID = 4 plus the AppType filter.
	 */
	protected String getUpdateServiceServerIDSQL(String appType, String oldServerID, String newServerID) {
    	StringBuffer sb = new StringBuffer();
    	sb.append("UPDATE ");
    	sb.append("Service");
    	sb.append(" SET ");
    	sb.append("Server_ID");
    	sb.append(" = ");
    	sb.append(newServerID);
    	sb.append(" WHERE ");
    	sb.append("Server_ID");
    	sb.append(" = ");
    	sb.append(oldServerID);
    	sb.append(" AND ");
    	sb.append("AppType");
    	sb.append(" = '");
    	sb.append(DataManager.escapeSpecials(appType));
    	sb.append("'");
    	
    	return sb.toString();
	}

	
	
	/**
	 * Returns the Owner_ID of the first view row at that IP with a different app type, or 0 when
	 * there is none; a non-zero result identifies the server already used by another service type.
	 */
	public long isExistServer(String ip, String appType)
		throws DBAccessException {
	
		DBConnection dbConnection = null;
		try {
			dbConnection =  DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			throw new DBAccessException(e);
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM ");
		sb.append(SENSORVIEW);
		sb.append(" WHERE ");
		sb.append("IPAddress");
		sb.append("='");
		sb.append(DataManager.escapeSpecials(ip));
		sb.append("' AND ");
		sb.append("AppType");
		sb.append(" <> '");
		sb.append(DataManager.escapeSpecials(appType));
		sb.append("'");
		
		String sql = sb.toString();
		try {
	        OrderedMap[] maps = dbConnection.select(sql);
	        if(maps.length <= 0) return 0;
	        else return Long.parseLong(maps[0].get(SensorDBManager.OWNER_ID));
		} catch(SQLException exp) {
			Logger.MANAGER.warning("Failed to select the server. "
					+ "ERROR=" + exp.getMessage());
			Logger.EXCEPTION.log(Level.WARNING, "While selecting server.", exp);
			throw new DBAccessException(
					"Failed to select the server.", exp, sql);
		} finally {
			if(dbConnection != null) dbConnection.close();
		}
	}
	
	/**
	 * Finds the server's IP only through its Packet Monitor services; returns null when the server
	 * has none.
	 */
	public String getIPAddress(long serverID)
			throws DBAccessException {
		
		DBConnection dbConnection = null;
		try {
			dbConnection =  DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			throw new DBAccessException(e);
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append("IPAddress");
		sb.append(" FROM ");
		sb.append(SENSORVIEW);
		sb.append(" WHERE ");
		sb.append(SensorDBManager.OWNER_ID);
		sb.append("=");
		sb.append(serverID);
		sb.append(" AND ");
		sb.append("ServiceType");
		sb.append("='");
		sb.append("Packet Monitor");
		sb.append("'");
		
		String sql = sb.toString();
		try {
	        OrderedMap[] maps = dbConnection.select(sql);
	        if(maps.length <= 0) return null;
	        else return maps[0].get("IPAddress");
		} catch(SQLException exp) {
			Logger.MANAGER.warning("Failed to select the server. "
					+ "ERROR=" + exp.getMessage());
			Logger.EXCEPTION.log(Level.WARNING, "While selecting server.", exp);
			throw new DBAccessException(
					"Failed to select the server.", exp, sql);
		} finally {
			if(dbConnection != null) dbConnection.close();
		}
	}
	
	/**
	 * Returns CpMonitor sensor list of the network address. 
	 * 
	 * @return Sensor array
	 * @throws DBAccessException
	 * 		When can not connect the database or error occurs while executing query. 
	 * 		Additional information is embedded. 
	 */    	
	public Sensor[] getCPMonFromView(String nwAddress) throws DBAccessException {
		// CpMonitor sensors on the network with this address, converted by getSensors, which
		// returns null when none are found.
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM ");
		sb.append(SensorDBManager.SENSORVIEW);
		sb.append(" WHERE ");
		sb.append("AppType");
		sb.append(" = '");
		sb.append("CpMonitor");
		sb.append("'");
		sb.append(" AND ");
		sb.append("NetworkAddress");
		sb.append(" = '");
		sb.append(DataManager.escapeSpecials(nwAddress));
		sb.append("'");
		String sql = sb.toString();
		return getSensors(sql);
	}
	
	/**
	 * Same lookup as the address version, but matched on the numeric Network_ID, which is appended
	 * without quotes.
	 */
	public Sensor[] getCPMonFromView(long nwID) throws DBAccessException {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM ");
		sb.append(SensorDBManager.SENSORVIEW);
		sb.append(" WHERE ");
		sb.append("AppType");
		sb.append(" = '");
		sb.append("CpMonitor");
		sb.append("'");
		sb.append(" AND ");
		sb.append("Network_ID");
		sb.append(" = ");
		sb.append(nwID);
		String sql = sb.toString();
		return getSensors(sql);
	}
	
	public String getNWAddrFromSensorIP(String sensorIP) 
	throws DBAccessException {
		// DISTINCT network addresses for the IP; if the sensor spans several networks only the
		// first row is used, in whatever order the database returns them.
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append(" DISTINCT ");
		sb.append("NetworkAddress");
		sb.append(" FROM ");
		sb.append(SensorDBManager.SENSORVIEW);
		sb.append(" WHERE ");
		sb.append("ipaddress");
		sb.append(" = '");
		sb.append(DataManager.escapeSpecials(sensorIP));
		sb.append("'");
		
		String sql = sb.toString();
		return getNWAddress(sql);
	}
	
    /**
     * The connection is closed before the result is inspected; an empty result gives null,
     * otherwise the NetworkAddress of the first row.
     */
    private String getNWAddress(String sql) throws DBAccessException {
    	DBConnection dbcon = null;
    	try {
    		dbcon = DBConnectionPoolManager.getInstance().getConnection();    		
    	}catch(DBConnectionNotPooledException exp) {
    		throw new DBAccessException(exp);
    	}catch(DBConnectionFailedException exp) {
    		throw new DBAccessException(exp);
    	}
    	
    	OrderedMap[] ret = null;
    	try {
    		ret = dbcon.select(sql);
    		
    	}catch(java.sql.SQLException exp) {
    		Logger.SENSOR.warning("Failed selecting sensor. SQL=" 
    				+ sql + " ERROR=" + exp.getMessage());
    		Logger.EXCEPTION.log(Level.WARNING, "While selecting sensor.", exp);
    		throw new DBAccessException(exp);
    	}finally{
    		if(dbcon != null) dbcon.close();
    	}
    	
    	if(ret.length < 1 ) return null;
    	return ret[0].get("NetworkAddress");
	}
	
	/**
	 * inf, when given, narrows the match to one interface through the Param2 column; null matches
	 * every interface at the IP.
	 */
	public long[] getNWIDsFromSensorIP(String sensorIP, String inf) 
	throws DBAccessException {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append(" DISTINCT ");
		sb.append("Network_ID");
		sb.append(" FROM ");
		sb.append(SensorDBManager.SENSORVIEW);
		sb.append(" WHERE ");
		sb.append("ipaddress");
		sb.append(" = '");
		sb.append(DataManager.escapeSpecials(sensorIP));
		sb.append("'");
		if(inf != null) {
			sb.append(" AND ");
			sb.append(SensorDBManager.PARAM2);
			sb.append(" = '");
			sb.append(DataManager.escapeSpecials(inf));
			sb.append("'");
		}
		
		String sql = sb.toString();
		return getNWIDs(sql);
	}
	
    private long[] getNWIDs(String sql) throws DBAccessException {
    	DBConnection dbcon = null;
    	try {
    		dbcon = DBConnectionPoolManager.getInstance().getConnection();    		
    	}catch(DBConnectionNotPooledException exp) {
    		throw new DBAccessException(exp);
    	}catch(DBConnectionFailedException exp) {
    		throw new DBAccessException(exp);
    	}
    	
    	OrderedMap[] ret = null;
    	try {
    		ret = dbcon.select(sql);
    		
    	}catch(java.sql.SQLException exp) {
    		Logger.SENSOR.warning("Failed selecting sensor. SQL=" 
    				+ sql + " ERROR=" + exp.getMessage());
    		Logger.EXCEPTION.log(Level.WARNING, "While selecting sensor.", exp);
    		throw new DBAccessException(exp);
    	}finally{
    		if(dbcon != null) dbcon.close();
    	}
    	
    	// The first pass counts non-null IDs so the array is sized exactly; rows without a network
    	// are skipped, e.g. rows 3, null, 7 give {3, 7}.
    	int nonNullCount = 0;
    	for(int i = 0; i < ret.length; i++) {
    		String idStr = ret[i].get("Network_ID");
    		if( idStr != null ) nonNullCount++;
    	}
    	
    	long[] ids = new long[nonNullCount];
    	
    	// copy only the non-null ids
    	int n = 0;
    	for(int i = 0; i < ret.length; i++) {
    		String idStr = ret[i].get("Network_ID");
    		if( idStr != null ) ids[n++] = Integer.parseInt(idStr);
    	}
    	return ids;
	}

    /**
     * obj holds the switch sensors, the other sensors, the new value and the mode
     * 'MODIFY_GLOCATION' or 'MODIFY_ORGANIZATION'. Switch owners update the Switch table and
     * others the Server table; IDs found afterwards are returned and matching in-memory sensors
     * updated.
     */
    public List modifyMultipleSensors(Object[] obj) throws DBAccessException {
    	List successList = new ArrayList();
    	DBConnection dbConnection = null;
		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e2) {
			throw new DBAccessException(e2);
		} catch (DBConnectionFailedException e2) {
			throw new DBAccessException(e2);
		}
    	try {
    		
    		List switchList = (List)obj[0];
    		List otherList = (List)obj[1];
    		    		
    		    		
			if( otherList.size()>0 ) {
				StringBuffer serverSB = new StringBuffer();
				StringBuffer selectServerSB = new StringBuffer();
				serverSB.append("UPDATE ");
				serverSB.append("Server");
				serverSB.append(" SET ");
				if(obj[3].equals("MODIFY_GLOCATION"))
					serverSB.append("GLocation_ID");
				else if (obj[3].equals("MODIFY_ORGANIZATION"))
					serverSB.append("Organization_ID");
				
				serverSB.append("='");
				// obj[2] is written through its string form between quotes; it must also parse as
				// a long, since the in-memory update below parses it.
				serverSB.append(obj[2]);
				serverSB.append("'");
				serverSB.append(" WHERE ");
				serverSB.append("ID");
				serverSB.append(" IN (");
				for(int i=0;i<otherList.size();i++){

					Sensor sen =(Sensor)otherList.get(i);
					if(i!=0)
						serverSB.append(",");
					serverSB.append("'"+sen.getOwnerID()+"'");
				}
				serverSB.append(")");
				selectServerSB.append("SELECT ");
				selectServerSB.append("ID");
				selectServerSB.append(" FROM ");
				selectServerSB.append("Server");
				selectServerSB.append(" WHERE ");
				selectServerSB.append("ID");
				selectServerSB.append(" IN (");
				for(int i=0;i<otherList.size();i++){

					Sensor sen =(Sensor)otherList.get(i);
					if(i!=0)
						selectServerSB.append(",");
					selectServerSB.append("'"+sen.getOwnerID()+"'");
				}
				selectServerSB.append(")");
				// The follow-up SELECT with the same ID list reports which IDs exist; those ID
				// strings form the success list returned to the caller.
				dbConnection.execute(serverSB.toString());
				OrderedMap[] map = dbConnection.select(selectServerSB.toString());
				if(map!=null){
					for(int i=0;i<map.length;i++){
						successList.add(map[i].get("ID"));
					}
				}

			}
			if( switchList.size()>0 ) {
				StringBuffer switchSB = new StringBuffer();
				StringBuffer selectSwitchSB = new StringBuffer();
				switchSB.append("UPDATE ");
				switchSB.append("Switch");
				switchSB.append(" SET ");
				if(obj[3].equals("MODIFY_GLOCATION"))
					switchSB.append("Glocation_ID");
				else if (obj[3].equals("MODIFY_ORGANIZATION"))
					switchSB.append("Organization_ID");
				switchSB.append("='");
				switchSB.append(obj[2]);
				switchSB.append("'");
				switchSB.append(" WHERE ");
				switchSB.append("Switch_ID");
				switchSB.append(" IN (");
				for(int i=0;i<switchList.size();i++){

					Sensor sen =(Sensor)switchList.get(i);
					if(i!=0)
						switchSB.append(",");
					switchSB.append("'"+sen.getOwnerID()+"'");
				}
				switchSB.append(")");
				selectSwitchSB.append("SELECT ");
				selectSwitchSB.append("Switch_ID");
				selectSwitchSB.append(" FROM ");
				selectSwitchSB.append("Switch");
				selectSwitchSB.append(" WHERE ");
				selectSwitchSB.append("Switch_ID");
				selectSwitchSB.append(" IN (");
				for(int i=0;i<switchList.size();i++){

					Sensor sen =(Sensor)switchList.get(i);
					if(i!=0)
						selectSwitchSB.append(",");
					selectSwitchSB.append("'"+sen.getOwnerID()+"'");
				}
				selectSwitchSB.append(")");
				
				dbConnection.execute(switchSB.toString());
				OrderedMap[] map = dbConnection.select(selectSwitchSB.toString());
				if(map!=null){
					for(int i=0;i<map.length;i++){
						successList.add(map[i].get("Switch_ID"));
					}
				}

			}
			
			// The in-memory sensors from KOBANManager.sensorManager are updated after the database
			// so both hold the same location or organisation.
			Sensor[] sens = KOBANManager.sensorManager.getSensors();
	    	Iterator iter = switchList.iterator();
	    	while(iter.hasNext()){
	    		Sensor sen = (Sensor)iter.next();
	    		// successList holds strings, so the owner ID is turned into text before contains;
	    		// every cached sensor with that owner ID is updated, since one server may carry
	    		// several services.
	    		if(successList.contains(""+sen.getOwnerID())){
		    		for(int j=0;j<sens.length;j++){
		    			if(sen.getOwnerID() == sens[j].getOwnerID()){
		    				if(obj[3].equals("MODIFY_GLOCATION"))
		    					sens[j].setGLocationID(Long.parseLong(obj[2].toString()));
		    				else if (obj[3].equals("MODIFY_ORGANIZATION"))
		    					sens[j].setOrganizationID(Long.parseLong(obj[2].toString()));
		    			}
		    		}
	    		}
	    	}
	    	iter = otherList.iterator();
	    	while(iter.hasNext()){
	    		Sensor sen = (Sensor)iter.next();
	    		if(successList.contains(""+sen.getOwnerID())){
		    		for(int j=0;j<sens.length;j++){
		    			if(sen.getOwnerID() == sens[j].getOwnerID()){
		    				if(obj[3].equals("MODIFY_GLOCATION"))
		    					sens[j].setGLocationID(Long.parseLong(obj[2].toString()));
		    				else if (obj[3].equals("MODIFY_ORGANIZATION"))
		    					sens[j].setOrganizationID(Long.parseLong(obj[2].toString()));
		    			}
		    		}
	    		}
	    	}
		} catch (SQLException e) {
			Logger.EXCEPTION.warning("The Exception is" + e);
			throw new DBAccessException(e);
		} finally {
    		if(dbConnection != null) dbConnection.close();
    	}
		return successList;
	}
    
    /**
     * obj[0] lists the interface sensors, obj[1] the new NLocation ID or a Network, obj[2] the
     * mode 'MODIFY_NLOCATION' or 'CHANGE_ASSIGNED_NETWORK'; the listed Service rows and matching
     * in-memory sensors get the new value.
     */
    public List modifyMultipleInterface(Object[] obj) throws DBAccessException {
    	List successList = new ArrayList();
    	DBConnection dbConnection = null;
		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e2) {
			throw new DBAccessException(e2);
		} catch (DBConnectionFailedException e2) {
			throw new DBAccessException(e2);
		}
    	try {
    		List interfaceList = (List)obj[0];
			StringBuffer serverSB = new StringBuffer();
			StringBuffer selectServerSB = new StringBuffer();
			Network network = null;
			serverSB.append("UPDATE ");
			serverSB.append("Service");
			serverSB.append(" SET ");
			if(obj[2].equals("MODIFY_NLOCATION")){
				serverSB.append("NLocation_ID");
				serverSB.append("='");
				serverSB.append(obj[1]);
				serverSB.append("'");
			}
			else if (obj[2].equals("CHANGE_ASSIGNED_NETWORK")){
				// In network mode the Network object also supplies name, address, mask and default
				// gateways for the in-memory sensors below.
				network = (Network)obj[1];
				serverSB.append("Network_ID");
				serverSB.append("='");
				serverSB.append(network.getNetworkId());
				serverSB.append("'");
			}
			serverSB.append(" WHERE ");
			serverSB.append("Service_ID");
			serverSB.append(" IN (");
			for(int i=0;i<interfaceList.size();i++){

				Sensor sen =(Sensor)interfaceList.get(i);
				if(i!=0)
					serverSB.append(",");
				serverSB.append("'"+sen.getServiceID()+"'");
				}
			serverSB.append(")");
			selectServerSB.append("SELECT ");
			selectServerSB.append("Service_ID");
			selectServerSB.append(" FROM ");
			selectServerSB.append("Service");
			selectServerSB.append(" WHERE ");
			selectServerSB.append("Service_ID");
			selectServerSB.append(" IN (");
			for(int i=0;i<interfaceList.size();i++){

				Sensor sen =(Sensor)interfaceList.get(i);
				if(i!=0)
					selectServerSB.append(",");
				selectServerSB.append("'"+sen.getServiceID()+"'");
				}
			selectServerSB.append(")");
			dbConnection.execute(serverSB.toString());
			OrderedMap[] map = dbConnection.select(selectServerSB.toString());
			if(map!=null){
				for(int i=0;i<map.length;i++){
					successList.add(map[i].get("Service_ID"));
				}
			}

    		Sensor[] sens = KOBANManager.sensorManager.getSensors();
	    	Iterator iter = interfaceList.iterator();
	    	while(iter.hasNext()){
	    		Sensor sen = (Sensor)iter.next();
	    		if(successList.contains(""+sen.getServiceID())){
		    		for(int j=0;j<sens.length;j++){
		    			// Matching is by service ID, so only the exact interfaces listed and found
		    			// in the database change in memory.
		    			if(sen.getServiceID()  == sens[j].getServiceID()){
		    				if(obj[2].equals("MODIFY_NLOCATION"))
		    					sens[j].setNLocationID(Long.parseLong(obj[1].toString()));
		    				else if (obj[2].equals("CHANGE_ASSIGNED_NETWORK")){
		    					sens[j].setNetworkID(network.getNetworkId());
		    					sens[j].setNetwork(network.getNetworkName(),network.getNetworkAddress(),network.getSubnetMask());
		    		    		sens[j].setRouters(network.getDefaultGateWay());
		    				}
		    			}
		    		}
	    		}
	    	}
	    	
		} catch (SQLException e) {
			Logger.EXCEPTION.warning("The Exception is" + e);
			throw new DBAccessException(e);
		} finally {
    		if(dbConnection != null) dbConnection.close();
    	}
		return successList;
	}

}
