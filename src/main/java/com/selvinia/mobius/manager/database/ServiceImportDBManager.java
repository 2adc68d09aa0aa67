package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.mobius.network.Network;
import com.selvinia.mobius.networkserver.NetworkServerRelation;
import com.selvinia.mobius.server.SerConCSVData;
import com.selvinia.mobius.server.Server;
import com.selvinia.mobius.service.Service;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * <PRE>
 * Class description
 *  Manages the import of servers, services, networks and their relations into the DB
 * </PRE>
 */
public abstract class ServiceImportDBManager implements DBManagerConstants {

	private boolean updateData = false;
	private boolean existData = false;

	private Server[] serverList;
	private Service[] serviceList;
	private Network[] networkList;
	private NetworkServerRelation[] relationList;
	private long[] serviceServerIDs = new long[0];
	private long[] relationServerIDs = new long[0];
	private long[] relationNetworkIDs = new long[0];
	
	/**
	 * <p>
	 * A method to add the server, service, network and
	 * Networkserver relation to the respective tables of DB
	 * </p>
	 * @param data 
	 * @return String : koban id of the operation result
	 * 
	 */
	public String importCSVData(SerConCSVData data) {
		// Variable declaration and initialization
		DBConnection dbConnection = null;

		// Gets the arrays of Network, Server, Service and relation objects
		serverList = data.getServers();
		serviceList = data.getServices();
		networkList = data.getNetworks();
		relationList = data.getNetworkServerRelations();

		// Gets the new connection from DBConnectionPoolManager
		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			Logger.MANAGER.info("DBPool Exception");
			Logger.EXCEPTION.log(Level.WARNING, "The DBPool Exception is" + e);
			return "koban.database.E0900016";
		} catch (DBConnectionFailedException e) {
			Logger.MANAGER.info("DBPool Exception");
			Logger.EXCEPTION.log(Level.WARNING, "The DBPool Exception is" + e);
			return "koban.database.E0900015";
		}

		// Sets the autocommit mode to false
		try {
			dbConnection.setAutoCommit(false);
			Logger.MANAGER.info("Set autoCommit mode to false.");
		} catch (SQLException e) {
			try {
				dbConnection.setAutoCommit(true);
				Logger.MANAGER.info("Set autoCommit mode to true.");
			} catch (SQLException otherProblem) {
				Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is"	+ otherProblem);
			}
			Logger.MANAGER.info("The Sql Exception");
			Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is" + e);
			dbConnection.close();
			return "koban.database.E0900015";
		}
		
		try {
			//----------------------------------- Network Registration -------------------------------------//
			
			Logger.MANAGER.info("Inserts the network.");
			
			relationNetworkIDs = new long[relationList == null ? 0 : relationList.length];
			for (int i = 0; i < relationNetworkIDs.length; i++) {
				relationNetworkIDs[i] = relationList[i].getNetworkID();
			}
			for (int i = 0; networkList != null && i < networkList.length; i++) {
				long oldID = networkList[i].getNetworkId();
				long newID = registerNetwork(networkList[i], dbConnection);
				setNetworkID(oldID, newID);
			}
			
			Logger.MANAGER.info("Success to insert network. network count is " + (networkList == null ? 0 : networkList.length));

			//---------------------------------- Server Registration ---------------------------------------//
			Logger.MANAGER.info("Inserts the servers.");
			
			serviceServerIDs = new long[serviceList == null ? 0 : serviceList.length];
			for (int i = 0; i < serviceServerIDs.length; i++) {
				serviceServerIDs[i] = serviceList[i].getServerID();
			}
			relationServerIDs = new long[relationList == null ? 0 : relationList.length];
			for (int i = 0; i < relationServerIDs.length; i++) {
				relationServerIDs[i] = relationList[i].getServerID();
			}
			for (int i = 0; serverList != null && serverList.length > i; i++) {
				long oldID = serverList[i].getServerID();
				long newID = registerServer(serverList[i], dbConnection);
				setServerID(oldID, newID);
			}
			
			Logger.MANAGER.info("Success to insert server. server count is " + (serverList == null ? 0 : serverList.length));
			
			//--------------------------------- Service Registration ------------------------------------//
			Logger.MANAGER.info("Inserts the service.");
			HashMap map = new HashMap();
			for (int i = 0; serviceList != null && serviceList.length > i; i++) {
				if(serviceList[i].canAddToSameServer()) {
					List list = (List) map.get(""+serviceList[i].getServerID());
					if (list == null){
						list = new ArrayList();
						map.put(""+serviceList[i].getServerID(), list);
					}
					list.add(serviceList[i]);
				} else {
					registerService(serviceList[i], dbConnection);
				}
			}
			Iterator ite = map.keySet().iterator();
			while(ite.hasNext()){
				ArrayList list = (ArrayList) map.get(ite.next());
				if(list != null){
					Service[] serviceModeC = (Service[])list.toArray(new Service[list.size()]);
					registerServiceModeC(serviceModeC, dbConnection);
				}
			}
			
			Logger.MANAGER.info("Success to insert service. service count is " + (serviceList == null ? 0 : serviceList.length));
			
			//---------------------------- Network Server Relation Registration ---------------------------//
			Logger.MANAGER.info("Delete the old relation in DB");
			
			for (int i = 0; serverList != null && serverList.length > i; i++) {
				deleteOldRelation(serverList[i], dbConnection);
			}
			
			Logger.MANAGER.info("Success to delete old NetworkServerRelation");
			Logger.MANAGER.info("Inserts the relation.");

			for (int i = 0; relationList != null && relationList.length > i; i++) {
				registerRelation(relationList[i], dbConnection);
			}
			
			Logger.MANAGER.info("Success to insert relation. relation count is " + (relationList == null ? 0 : relationList.length));
			Logger.MANAGER.info("Success to insert all csv data. So calls commit.");
			
			//Execute a commit. Once a commit is made no rollback will be possible
			dbConnection.commit();
			
		} catch (InsertErrorException e) {
			Logger.MANAGER.warning(e.getLocalizedMessage());
			Logger.MANAGER.info("SqlException is thrown So rollback() is called.");
			rollback(dbConnection);
			return "koban.serviceimport.rel.E0920330";
		} catch (SQLException e) {
			Logger.MANAGER.info("SqlException is thrown So rollback() is called.");
			Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is", e);
			rollback(dbConnection);
			return "koban.serviceimport.rel.E0920330";
		} finally {
			
			if (dbConnection != null) {
				try {
					dbConnection.setAutoCommit(true);
					Logger.MANAGER.info("Set autoCommit mode to true.");
				} catch (SQLException se) {
					Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is" + se);
				}
				dbConnection.close();
			}
		}
		return "koban.serviceimport.rel.S0220330";
	}
	
	/**
	 * <p>
	 * A method to match the serverID's of the services and relations with
	 * the newly created server's ID
	 * </p>
	 * @param oldID 
	 * @param newID 
	 * 
	 */
	private void setServerID(long oldID, long newID) {
		for (int i = 0; serviceList != null && serviceList.length > i && serviceServerIDs.length > i; i++) {
			if (oldID == serviceServerIDs[i]) {
				serviceList[i].setServerID(newID);
			}
		}
		for (int i = 0; relationList != null && relationList.length > i && relationServerIDs.length > i; i++) {
			if (oldID == relationServerIDs[i]) {
				relationList[i].setServerID(newID);
			}
		}
	}

	/**
	 * <p>
	 * A method to match the NetworkID's of the relations with
	 * the newly created network's ID
	 * </p>
	 * @param oldID 
	 * @param newID 
	 * 
	 */
	private void setNetworkID(long oldID, long newID) {
		for (int i = 0; relationList != null && relationList.length > i && relationNetworkIDs.length > i; i++) {
			if (oldID == relationNetworkIDs[i]) {
				relationList[i].setNetworkID(newID);
			}
		}
	}

	/**
	 * <p>
	 * A method to add the network objet To the Network Table
	 * </p>
	 * @param network 
	 * @param dbConnection 
	 * @return the networkID
	 * @throws SQLException 
	 * @throws InsertErrorException 
	 * 
	 */
	protected long registerNetwork(Network network, DBConnection dbConnection) throws SQLException, InsertErrorException {
		// Initialization
		updateData = false;
		existData = false;
		// Reads the network information
		StringBuffer sb = new StringBuffer();
		sb.append("Select * from ");
		sb.append("Network");
		sb.append(" where ");
		sb.append("NetworkAddress");
		sb.append(" Like '");
		sb.append(DataManager.escapeSpecials(network.getNetworkAddress()));
		sb.append("' and ");
		sb.append("SubnetMask");
		sb.append(" Like '");
		sb.append(DataManager.escapeSpecials(network.getSubnetMask()));
		sb.append("'");
		
		Logger.MANAGER.info("The query to check Uniqueness");
		
		OrderedMap[] maps = dbConnection.select(sb.toString());
		
		if (maps != null && maps.length > 0){
			existData = true;
		}
		
		// Checks if the existing data are to be over-ridden or not
		network = networkUpdateCheck(network, maps);
		if (existData && updateData) {			
			sb = new StringBuffer();
			sb.append("Update ");
			sb.append("Network");
			sb.append(" set ");
			sb.append("NetworkName");
			sb.append(" = '");
			sb.append(DataManager.escapeSpecials(network.getNetworkName()));
			sb.append("' where ");
			sb.append("NetworkAddress");
			sb.append(" Like '");
			sb.append(DataManager.escapeSpecials(network.getNetworkAddress()));
			sb.append("' and ");
			sb.append("SubnetMask");
			sb.append(" Like '");
			sb.append(DataManager.escapeSpecials(network.getSubnetMask()));
			sb.append("'");
				
			int updateResult;
			updateResult = dbConnection.execute(sb.toString());
			
			if (updateResult < 1) {
				throw new SQLException();
			}
			return network.getNetworkId();
		} else if (!existData) {

			sb = new StringBuffer();
			sb.append("Insert into Network ( NetworkName , ");
			sb.append("NetworkAddress , SubnetMask) Values ( '" + DataManager.escapeSpecials(network.getNetworkName()));
			sb.append("' ,'" + DataManager.escapeSpecials(network.getNetworkAddress()) + "' , '");
			sb.append(DataManager.escapeSpecials(network.getSubnetMask()) + "' )");
			
			int result = dbConnection.execute(sb.toString());

			if (result < 1) {
				throw new InsertErrorException();
			}
			return getNetworkMaxID(dbConnection);
		}
		return network.getNetworkId();
	}
	
	/**
	 * <p>
	 * A method to check if similar entry exists before 
	 * update the Network
	 * </p>
	 * @param network 
	 * @param maps 
	 * @return Network
	 *
	 */
	private Network networkUpdateCheck(Network network, OrderedMap[] maps) {
		for (int i = 0; i < maps.length; i++) {
			OrderedMap map = maps[i];
			String dbNetworkname = map.get("networkname");
			long newNetworkID;
			try {
				newNetworkID = Long.parseLong(map.get("network_id"));
				network.setNetworkID(newNetworkID);
				
			} catch (NumberFormatException nfe) {
				return null;
			}
			if (!network.getNetworkName().equalsIgnoreCase(dbNetworkname)) {
				updateData = true;
			}
		}
		return network;
	}

	/**
	 * <p>
	 * A method to check if similar entry exists before 
	 * inserting server into the Server Table
	 * </p>
	 * @param server 
	 * @param  dbConnection 
	 * @return long the server
	 * @throws SQLException
	 * 
	 */
	private long registerServer(Server server, DBConnection dbConnection) throws SQLException, InsertErrorException {
		// Initialization
		updateData = false;
		existData = false;
		int result = 0;
		// Reads the server information
		StringBuffer sb = new StringBuffer();
		sb.append("select * from ");
		sb.append("Server");
		sb.append(" where ");
		sb.append("IPAddress");
		sb.append(" = '");
		sb.append(DataManager.escapeSpecials(server.getIPAddress()));
		sb.append("' and Deletedate is NULL");

		OrderedMap[] maps = dbConnection.select(sb.toString());

		if (maps != null && maps.length > 0){
			existData = true;
		}
		// Checks if the existing data are to be over-ridden or not
		server = serverUpdateCheck(server, maps);

		sb = new StringBuffer();
		sb.append("select * from ");
		sb.append("Server");
		sb.append(" where ");
		sb.append("IPAddress");
		sb.append(" = '");
		sb.append(DataManager.escapeSpecials(server.getIPAddress()));
		sb.append("' and Deletedate is not NULL");

		maps = dbConnection.select(sb.toString());

		if (maps != null && maps.length > 0) {
			sb = new StringBuffer();
			sb.append("Delete from ");
			sb.append("Server");
			sb.append(" where ");
			sb.append("IPAddress");
			sb.append(" = '");
			sb.append(DataManager.escapeSpecials(server.getIPAddress()));
			sb.append("' and Deletedate is not NULL");
			result = dbConnection.execute(sb.toString());
		}
		if (existData && updateData) {
			sb = new StringBuffer();
			sb.append("Update ");
			sb.append("Server");
			sb.append(" set ");
			sb.append("Name");
			sb.append(" = '" );
			sb.append(DataManager.escapeSpecials(server.getServerName()));
			sb.append("' where ");
			sb.append("IPAddress");
			sb.append(" = '");
			sb.append(DataManager.escapeSpecials(server.getIPAddress()));
			sb.append("' and Deletedate is NULL");

			result = dbConnection.execute(sb.toString());

			if (result < 1) {
				throw new SQLException();
			}
			sb = new StringBuffer();
			sb.append("Update ");
			sb.append("Server");
			sb.append(" set ");
			sb.append("Description");
			sb.append(" = '" + DataManager.escapeSpecials(server.getDescription()) + "'");
			sb.append(" where ");
			sb.append("IPAddress");
			sb.append(" = '");
			sb.append(DataManager.escapeSpecials(server.getIPAddress()));
			sb.append("' and Deletedate is NULL");

			result = dbConnection.execute(sb.toString());

			if (result < 1) {
				throw new SQLException();
			}

			return server.getServerID();

		} else if (!existData) {

			String sqlQuery = getRegisterServerQuery(server);

			result = dbConnection.execute(sqlQuery);

			if (result < 1) {
				throw new InsertErrorException();
			}
			return getServerMaxID(dbConnection);
		}
		return server.getServerID();
	}

	/**
	 * <p>
	 * A method to check if similar entry exists before 
	 * update the server
	 * </p>
	 * @param server 
	 * @param maps 
	 * @return server
	 * 
	 */
	private Server serverUpdateCheck(Server server, OrderedMap[] maps) {
		for (int i = 0; i < maps.length; i++) {
			OrderedMap map = maps[i];
			String dbServerName = map.get("name");
			String dbServerDescription = map.get("description");
			long dbServerID;
			try {
				dbServerID = Long.parseLong(map.get("id"));
				server.setServerID(dbServerID);
				
			} catch (NumberFormatException nfe) {
				return null;
			}

			if (!server.getServerName().equalsIgnoreCase(dbServerName)) {
				updateData = true;
			}

			if (server.getDescription() != null && !server.getDescription().equalsIgnoreCase(dbServerDescription)) {
				updateData = true;
			}
		}
		return server;
	}


	/** Insert a single {@link Service} into the DB if it is not there
	 * @param service	the service
	 * @param dbConnection	DB connection
	 * @throws SQLException
	 * @throws InsertErrorException
	 */
	private void registerService(Service service, DBConnection dbConnection)	throws SQLException, InsertErrorException {
		// Initialization
		existData = false;
		updateData = false;
		int result = 0;

		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT * FROM ");
		sb.append("Service");

		sb.append(" WHERE ");
		sb.append("Server_ID= '" + service.getServerID());
		sb.append("' AND ");
		sb.append("ServiceType = '" + DataManager.escapeSpecials(service.getServiceType()) + "' ");

		Logger.MANAGER.info("The query to find out the Uniqueness is" + sb.toString());

		OrderedMap[] maps = dbConnection.select(sb.toString());

		if (maps != null && maps.length > 0) {
			existData = true;
		}
		serviceUpdateCheck(service, maps);
		if (existData && updateData) {
			if(service.getInterface() != null){
				String sqlQuery = "Update Service set Interface = '"
						+ DataManager.escapeSpecials(service.getInterface()) + "' where " + "Service_ID"
						+ " = '" + service.getServiceID() + "'";
				result = dbConnection.execute(sqlQuery);
				if (result < 1) {
					throw new SQLException();
				}
			}
			if(service.getLogPathFile() != null){
				String sqlQuery = "Update Service set LogFilePath = '"
						+ DataManager.escapeSpecials(service.getLogPathFile()) + "' where " + "Service_ID"
						+ " = '" + service.getServiceID() + "'";
				result = dbConnection.execute(sqlQuery);
				if (result < 1) {
					throw new SQLException();
				}
			}
		} else if (!existData) {
			String sqlQuery = getRegisterService(service);
			Logger.MANAGER.finer(sqlQuery);
			result = dbConnection.execute(sqlQuery);
			if (result < 1) {
				throw new InsertErrorException();
			}
		}
	}
	/** Delete existing Mode C-type services and Insert {@link Service}s into
	 * the DB
	 * @param services	the services, which must share the same serverID, ServiceType and AppType
	 * @param dbConnection	DB connection
	 * @throws SQLException
	 * @throws InsertErrorException
	 */
	private void registerServiceModeC(Service[] services, DBConnection dbConnection) throws SQLException, InsertErrorException {
		StringBuffer sb = new StringBuffer();
		sb.append(" DELETE FROM ");
		sb.append("Service");
		sb.append(" WHERE ");

		sb.append("Server_ID= '" + services[0].getServerID() + "'");
		sb.append(" AND ");
		sb.append("ServiceType= '" + DataManager.escapeSpecials(services[0].getServiceType())+ "'");
		sb.append(" AND ");
		sb.append("AppType= '" + DataManager.escapeSpecials(services[0].getAppType())+ "'");
		int result = dbConnection.execute(sb.toString());
		Logger.MANAGER.info(result + " services were deleted in DB.");

		int registeredServiceCount = 0;
		for (int i=0; i < services.length; i++){
			String sqlQuery = getRegisterService(services[i]);
			result = dbConnection.execute(sqlQuery);
			if (result < 1) {
				throw new InsertErrorException("Failed to insert service into DB.");
			}
			registeredServiceCount += result;
		}
		Logger.MANAGER.info(registeredServiceCount + " services were inserted into DB.");
	}

	/**
	 * <p>
	 * A method to check if similar entry exists before 
	 * update the Service
	 * </p>
	 * @param service 
	 * @param maps
	 * 
	 */
	private void serviceUpdateCheck(Service service, OrderedMap[] maps) {
		for (int i = 0; i < maps.length; i++) {
			OrderedMap map = maps[i];
			String dbInterface = map.get("interface");
			String dbLogFilePath = map.get("logfilepath");
			long dbServiceID;
			try {
				dbServiceID = Long.parseLong(map.get("service_id"));
				service.setServiceID(dbServiceID);
			} catch (NumberFormatException nfe) {

			}

			if(dbInterface != null){
				if (service.getInterface() != null && !service.getInterface().equalsIgnoreCase(dbInterface)) {
					updateData = true;
				}
			}
			if(dbLogFilePath != null){
				if (service.getLogPathFile() != null && !service.getLogPathFile().equalsIgnoreCase(dbLogFilePath)) {
					updateData = true;
				}
			}
		}
	}
	private class InsertErrorException extends Exception {
		InsertErrorException () {
			super("InsertError");
		}
		InsertErrorException (String s) {
			super(s);
		}
	}

	/**
	 * <p>
	 * A method to get the max
	 * value of the server id   
	 * </p>
	 * @param dbConnection 
	 * @return serverID
	 * @throws SQLException
	 * @throws InsertErrorException
	 * 
	 */
	private long getServerMaxID(DBConnection dbConnection) throws SQLException, InsertErrorException {
		OrderedMap[] map = dbConnection.select("select max(ID) AS ID from Server");
		long serverID = 0;
		if (map != null && map.length > 0) {
			String id = map[0].get("ID");
			try {
				serverID = Long.parseLong(id);
			} catch (NumberFormatException nfe) {
				Logger.MANAGER.warning("Failed to get maxID to Server");
				throw new InsertErrorException("Failed to get maxID to Server");
			}
		} else {
			Logger.MANAGER.warning("Failed to get maxID to Server");
			throw new InsertErrorException("Failed to get maxID to Server");
		}
		return serverID;
	}

	/**
	 * <p>
	 * A method to get the max
	 * value of the network id   
	 * </p>
	 * @param dbConnection 
	 * @return networkID
	 * @throws SQLException
	 * @throws InsertErrorException
	 * 
	 */
	private long getNetworkMaxID(DBConnection dbConnection) throws SQLException, InsertErrorException {
		OrderedMap[] map = dbConnection.select("select max(Network_ID) AS Network_ID from Network");
		long networkID = 0;
		if (map != null && map.length > 0) {
			String id = map[0].get("Network_ID");
			try {
				networkID = Long.parseLong(id);
			} catch (NumberFormatException nfe) {
				Logger.MANAGER.warning("Failed to get maxID to Network");
				throw new InsertErrorException("Failed to get maxID to Network");
			}
		} else {
			Logger.MANAGER.warning("Failed to get maxID to Network");
			throw new InsertErrorException("Failed to get maxID to Network");
		}
		return networkID;
	}

	/**
	 * <p>
	 * A method to get the max
	 * value of the service id   
	 * </p>
	 * @param dbConnection 
	 * @return serviceID
	 * @throws SQLException
	 * @throws InsertErrorException
	 * 
	 */
	private long getServiceMaxID(DBConnection dbConnection) throws SQLException, InsertErrorException {
		OrderedMap[] map = dbConnection.select("select max(Service_ID) AS Service_ID from Service");
		long serviceID = 0;
		if (map != null && map.length > 0) {
			String id = map[0].get("Service_ID");
			try {
				serviceID = Long.parseLong(id);
			} catch (NumberFormatException nfe) {
				Logger.MANAGER.warning("Failed to get maxID to Service");
				throw new InsertErrorException("Failed to get maxID to Service");
			}
		} else {
			Logger.MANAGER.warning("Failed to get maxID to Service");
			throw new InsertErrorException("Failed to get maxID to Service");
		}
		return serviceID;
	}

	/**
	 * @param relation	relation information
	 * @param dbConnection	DB connection
	 * @throws SQLException
	 * @throws InsertErrorException
	 */
	public void registerRelation(NetworkServerRelation relation, DBConnection dbConnection) throws SQLException, InsertErrorException {
		String query = "insert into NetworkServerRelation values (" + relation.getNetworkID() + "," + relation.getServerID() + ")";
		int result = dbConnection.execute(query);
		if (result < 1) {
			throw new InsertErrorException();
		}
	}

	/**
	 * <p>
	 * A method to delete the
	 * old records based on the serverID in the 
	 * main Network Server Relation Table
	 * </p>
	 * @param server 
	 * @param dbConnection 
	 * @throws SQLException
	 * 
	 */
	private void deleteOldRelation(Server server, DBConnection dbConnection) throws SQLException {
		// Initialization
		StringBuffer sb = new StringBuffer();
		sb.append("Delete from ");
		sb.append("NetworkServerRelation");
		sb.append(" where ");
		sb.append("Server_ID");
		sb.append(" = '");
		sb.append(server.getServerID());
		sb.append("'");
		
		dbConnection.execute(sb.toString());
	}	
	
	/**
	 * <p>
	 * A method to roll back the current transaction
	 * </p>
	 * @param dbConnection 
	 * 
	 */
	private void rollback(DBConnection dbConnection) {
		try {
			dbConnection.rollback();
		} catch (SQLException se3) {
			Logger.EXCEPTION.log(Level.WARNING, "failed rollback." + se3);
		}
	}

	/**
	 * <p>
	 * A method to generate the query string which is used 
	 * to insert into Server table
	 * </p>
	 * @param server 
	 * @return String : sb.toString
	 * 
	 */
	protected String getRegisterServerQuery(Server server) {
		StringBuffer sb = new StringBuffer();
		sb.append("Insert into  Server");
		sb.append("(IPAddress");
		sb.append(",Name");
		if(server.getDescription() != null){
			sb.append(",Description");
		}
		if(server.getTimeZone() != null){
			sb.append(",TimeZone");
		}
		sb.append(",EntryDate");
		
		sb.append(") Values (");
		sb.append("'" + DataManager.escapeSpecials(server.getIPAddress()) + "'" + ",'" + DataManager.escapeSpecials(server.getServerName()) + "'");
		if(server.getDescription() != null){
			sb.append(",'" + DataManager.escapeSpecials( server.getDescription()) + "'");
		}
		if(server.getTimeZone() != null){
			sb.append(",'" + DataManager.escapeSpecials(server.getTimeZone()) + "'");
		}
		sb.append( ", '" + DateUtils.getSystemDate() + "'");
		sb.append(")");
		return sb.toString();
	}

	/** Service insertion query generation
	 * @param service	service information
	 * @return	query to be executed for service insertion
	 */
	protected String getRegisterService(Service service){
		StringBuffer sb = new StringBuffer();
		sb.append(" Insert into ");
		sb.append("Service");
		sb.append(" ( ");
		sb.append("Server_ID");
		sb.append(",ServiceType");
		sb.append(",AppType");
		if(service.getInterface() != null){
			sb.append(",Interface");
		}
		if(service.getLogPathFile() != null){
			sb.append(",LogFilePath");
		}

		sb.append(" ) Values (");
		sb.append(service.getServerID());
		sb.append(",'" + DataManager.escapeSpecials( service.getServiceType()) + "'");
		sb.append(",'" + DataManager.escapeSpecials( service.getAppType()) + "'");
		if(service.getInterface() != null){
			sb.append(",'" + DataManager.escapeSpecials( service.getInterface()) + "'");
		}
		if(service.getLogPathFile() != null){
			sb.append(",'" + DataManager.escapeSpecials( service.getLogPathFile()) + "'");
		}
		sb.append(")");
		return sb.toString();
	}
}
