/*
 * Registers a service and its host server in the database as one transaction on a pooled
 * connection kept in the dbConnection field. The public registerServer(service, overwrite) opens
 * that connection and turns auto-commit off. It finds the server by IP address, then updates it,
 * copies its stored details into the service, or inserts it. Next it checks for a duplicate
 * service type, inserts the service, and commits or rolls back. The private helpers use the
 * dbConnection field, so they only work while that method holds an open connection. The method is
 * synchronized, so two registrations on one instance never use the field at the same time.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.mobius.server.Server;
import com.selvinia.mobius.service.SimpleService;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.logging.Level;

public class SimpleServiceDBManager implements DBManagerConstants{
	protected DBConnection dbConnection;
	
	
	/**
	 * Returns a message key and never throws for a failed statement; it throws DBAccessException
	 * only when the connection cannot be got, configured, rolled back or reset. The pool
	 * exceptions are wrapped at once, while a SQLException from setAutoCommit closes the
	 * connection first.
	 */
	public synchronized String registerServer(SimpleService service,boolean overwrite) throws DBAccessException{
		try{
			try {
				dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			}catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}
			// With auto-commit off, every insert, update and delete below belongs to one
			// transaction, which ends at the commit or one of the rollbacks.
			dbConnection.setAutoCommit(false);
			Logger.MANAGER.info("Set autoCommit mode to false.");
		}catch(SQLException e1){
			Logger.MANAGER.info("Faile to set aut commit mode.");
			Logger.EXCEPTION.log(Level.WARNING,"While auto commit mode is setting" + e1);
			dbConnection.close();
			throw new DBAccessException(e1);
		}
		
		try{ 
			
			// Besides the lookup, this call deletes rows for the address that have a delete date,
			// and those deletes are part of the same transaction.
			Server server = getRegisteredServer(service.getIPAddress());
			if(server!=null){
				//setup new server instance
				service.setServerID(server.getServerID());
				// If overwrite is true, the service's name, description and networks replace what
				// is stored. If it is false, the stored name, description and network IDs are
				// copied into the service.
				if(overwrite){
					//if Server is already exist, update the server info by the server setting info
					updateServer(service);
				}else{
					//if Server is already exist, update the server setting info by the server info
					service.setServerName(server.getServerName());
					service.setDescription(server.getDescription());
					// getNetworks returns null rather than an empty array when the server has no
					// relation rows.
					service.setNetworkID(getNetworks(service.getServerID()));
				}
			}else{
				//Server don't registered yet. insert new Server
				registerServer(service);
			}
			// The server ID is set on the service in every branch above, so the duplicate check
			// and the insert always target the right server.
			if(!service.canAddToSameServer() && isExistSameService(service)){
				// Rolling back here also undoes the server insert or update done above.
				dbConnection.rollback();
				return "koban.simpleservice.reg.E0920301";
			}
			registerService(service);
			dbConnection.commit();
			return "koban.simpleservice.reg.S0220300";
		}catch(SQLException e){
			Logger.MANAGER.info("Faile to register service. ERROR=" + e.getLocalizedMessage());
			Logger.EXCEPTION.log(Level.WARNING,"The Sql Exception is" + e);
			try {
				Logger.MANAGER.info("SqlException is thrown So rollback() is called.");
				dbConnection.rollback();
				// A SQL failure is reported by returning this key once the rollback succeeds.
				return "koban.simpleservice.reg.E0920300";
			}catch (SQLException e3) {
				Logger.EXCEPTION.log(Level.WARNING,"failed rollback." + e3);
				throw new DBAccessException(e3);
			}	
		} catch (ExecuteErrorException e) {
			Logger.MANAGER.info(e.getLocalizedMessage());
			try {
				Logger.MANAGER.info(e.getLocalizedMessage() + " So rollback() is called.");
				dbConnection.rollback();
			}catch (SQLException e3) {
				Logger.EXCEPTION.log(Level.WARNING,"failed rollback." + e3);
				throw new DBAccessException(e3);
			}	
		}finally{
			if(dbConnection!=null){
				try{
					// Auto-commit is reset before close. If the reset fails, the exception thrown
					// here replaces any return value, and the inner finally still closes the
					// connection.
					dbConnection.setAutoCommit(true);
					Logger.MANAGER.info("Set autoCommit mode to true.");
				}catch(SQLException e3){
					Logger.EXCEPTION.log(Level.WARNING,"The Sql Exception is" + e3);
					throw new DBAccessException(e3) ;
				}finally{
					dbConnection.close();
				}
			}
		}
		return "koban.simpleservice.reg.E0920300";
	}
	
	/**
	 * Returns true if any row exists with this server ID and service type.
	 */
	private boolean isExistSameService(SimpleService service)throws SQLException{
		StringBuffer sb = new StringBuffer();
		sb.append(" Select * from ");
		sb.append("Service");
		sb.append(" where ");
		sb.append("Server_ID=" + service.getServerID());
		sb.append(" and ");
		sb.append("ServiceType = '" + DataManager.escapeSpecials(service.getServiceType()) + "' ");
		OrderedMap[] maps = dbConnection.select(sb.toString());
		if(maps!=null && maps.length>0){
			Logger.MANAGER.info("Same service already exist in database.");
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Builds the insert statement for the service, adding the optional
	 * interface and log file columns only when they have a value.
	 */
	private String getRegisterQuery(SimpleService service){
		// A null value or one that is only whitespace counts as absent, so the column and the
		// value are added together or not at all. For example, interface " " and log path "a.log"
		// give four columns (Server_ID, ServiceType, AppType, LogFilePath) and four values.
		boolean interfaceValue = true;
		boolean logFilePath = true;
		if(service.getInterface()==null || service.getInterface().trim().length()==0){
			interfaceValue = false;
		}
		if(service.getLogPathFile()==null || service.getLogPathFile().trim().length()==0){
			logFilePath = false;
		}
		
		
		StringBuffer sb = new StringBuffer();
		sb.append(" Insert into ");
		sb.append("Service");
		sb.append(" ( ");
		sb.append("Server_ID, ");
		sb.append("ServiceType, ");
		sb.append("AppType");
		if(interfaceValue){
			sb.append(", Interface");
		}
		if(logFilePath){
			sb.append(", LogFilePath");
		}
		sb.append(" ) values ( ");
		sb.append(service.getServerID() + " , ");
		sb.append(" '"+ DataManager.escapeSpecials(service.getServiceType()) + "' , ");
		sb.append(" '"+ DataManager.escapeSpecials(service.getAppType()) + "'");
		if(interfaceValue){
			sb.append(", '" + DataManager.escapeSpecials(service.getInterface()) + "' ");
		}
		if(logFilePath){
			sb.append(", '" + DataManager.escapeSpecials(service.getLogPathFile()) + "' ");			
		}
		sb.append(")");
		return sb.toString();
	}
	
	private void registerService(SimpleService service) throws SQLException, ExecuteErrorException{
		StringBuffer sb = new StringBuffer();
		
		String sqlQuery = getRegisterQuery(service);
		// A count below 1 is treated as a failed insert.
		if(dbConnection.execute(sqlQuery)<1){
			throw new ExecuteErrorException("Failed to insert service");
		}

		sb = new StringBuffer();
		// The new ID is taken as the largest Service_ID for this server and service type, read on
		// the same connection inside the open transaction.
		sb.append(" Select max( ");
		sb.append("Service_ID");
		sb.append(" ) from ");
		sb.append("Service");
		sb.append(" where ");
		sb.append("Server_ID = ?");
		sb.append(" and ");
		sb.append("ServiceType = ?");
		
		// the insert writes a null service type as the text null
		String newID = dbConnection.selectFirst(sb.toString(),
				new Object[] {Long.valueOf(service.getServerID()), String.valueOf(service.getServiceType())});
		// A null result means no row matched. It is raised as ExecuteErrorException so the caller
		// rolls the transaction back.
		if(newID!=null){
			long serviceID = Long.parseLong(newID);
			service.setServiceID(serviceID);
			return;
		}else{
			Logger.MANAGER.warning("Failed to get id of registered service.");
			throw new ExecuteErrorException("Failed to get id of registered service as " + service.getIPAddress());
		}
	}
	
	/**
	 * Signals a statement that changed no rows or an ID that could not be read back. Only
	 * registerServer(service, overwrite) catches it, and it rolls back there.
	 */
	protected class ExecuteErrorException extends Exception{	
		ExecuteErrorException(){
			super("InsertError");
		}	
		ExecuteErrorException(String message){
			super(message);
		}
	}
	/**
	 * Rewrites the server row by its ID with the service's name, address, description and the
	 * JVM's default time zone, then replaces its network relations.
	 */
	private void updateServer(SimpleService service) throws SQLException, ExecuteErrorException{
		long serverID = service.getServerID();
		String ipAddress = DataManager.escapeSpecials(service.getIPAddress());
		String timeZone  = Calendar.getInstance().getTimeZone().getID();
		
		String serverName = DataManager.escapeSpecials(service.getServerName());
		String desc = DataManager.escapeSpecials(service.getDescription());
		StringBuffer sb = new StringBuffer();
		sb.append("Update  Server set ");
		sb.append("Name='"+serverName+"'");
		sb.append(", IPAddress = '"+ipAddress+"'");
		if(timeZone!=null){
			sb.append(",TimeZone = '"+timeZone+"', ");
		}
		sb.append("Description ='"+desc+"' ");
		sb.append(" Where ID = " + serverID);
		
		String sqlQuery = sb.toString();
		int result = dbConnection.execute(sqlQuery);
		// Zero updated rows means no Server row has this ID.
		if(result == 0){// update failure
			throw new ExecuteErrorException("Failed to update server as " + service.getIPAddress());
		}
		// All old relation rows are deleted before the new ones are inserted, so the stored set
		// ends up equal to the service's network IDs.
		deleteNetworkServerFromServerID(service.getServerID());
		registerNetworkRelation(service);
	}
	private void deleteNetworkServerFromServerID(long serverID)throws SQLException{
		String sqlQuery = " delete from NetworkServerRelation where Server_ID = " + serverID ;
		dbConnection.execute(sqlQuery);
	}
	
	/**
	 * Inserts the server with the system date as EntryDate. It then stores the highest ID for its
	 * address on service before adding network relations, which need that ID.
	 */
	private void registerServer(SimpleService service)throws SQLException, ExecuteErrorException{
		StringBuffer sb = new StringBuffer();
		sb.append("Insert into  Server");
		sb.append("(IPAddress");
		sb.append(",Name");
		sb.append(",Description");
		// The same time-zone check guards both the column and its value, which keeps the two lists
		// the same length.
		if(Calendar.getInstance().getTimeZone().getID()!=null){
			sb.append(",TimeZone");
		}
		sb.append(",EntryDate");
		sb.append(")");
		sb.append(" Values ('" + DataManager.escapeSpecials(service.getIPAddress()));
		sb.append("' ,'" + DataManager.escapeSpecials(service.getServerName()) + "' , '");
		sb.append(DataManager.escapeSpecials(service.getDescription()));
		if(Calendar.getInstance().getTimeZone().getID()!=null){
			sb.append("' , '"+Calendar.getInstance().getTimeZone().getID()+"'");
		}
		sb.append(", '"+ DateUtils.getSystemDate() + "')");
		
		int result = dbConnection.execute(sb.toString());
		if(result < 1){
			throw new ExecuteErrorException("Failed to insert the server as " + service.getIPAddress());
		}
		// the insert writes a null address as the text null
		String newID = dbConnection.selectFirst("select Max(ID) from Server where IPAddress = ?",
				new Object[] {String.valueOf(service.getIPAddress())});
		long serverID = 0;
		// The ID must be set on the service before registerNetworkRelation runs, because each
		// relation row uses service.getServerID().
		if(newID!=null){
			serverID = Long.parseLong(newID);
			service.setServerID(serverID);
			
			// register network relation
			registerNetworkRelation(service);
			return ;
		}else{
			Logger.MANAGER.warning("Failed to get id of registered server.");
			throw new ExecuteErrorException("Failed to get id of registered server as " + service.getIPAddress());
		}
	}
	
	private void registerNetworkRelation(SimpleService service)throws SQLException,ExecuteErrorException{
			// Inserts one relation row per network ID, and the first row that fails stops the loop
			// with ExecuteErrorException.
			long[] netID = service.getNetworkID();
			for(int i=0; i<netID.length; i++){
				registerNetworkServer(netID[i],service.getServerID());
			}
	}

	private void registerNetworkServer(long networkID,long serverID) throws SQLException,ExecuteErrorException{
		String sqlQuery = "insert into NetworkServerRelation values ";
		// The values are positional with no column list: network ID first, then server ID.
		sqlQuery = sqlQuery + " ( " + networkID + " , " + serverID + ") ;";
		int result = dbConnection.execute(sqlQuery);
		if(result < 1){
			throw new ExecuteErrorException("Failed to insert the relation data.");
		}
	}
    
	/**
	 * Removes deleted servers with the given address, then returns the
	 * server registered with that address, or null if there is none.
	 */
	public Server getRegisteredServer(String serverIPAddress)throws SQLException{
		String ipAddress = DataManager.escapeSpecials(serverIPAddress);
		// Rows with a non-null Deletedate are removed first, so the lookup that follows only
		// returns rows without one.
		String sqlQuery = "select * from Server where IPAddress = '" + ipAddress + "' and Deletedate is not NULL";
		OrderedMap[] maps = dbConnection.select(sqlQuery);
		
		if(maps!=null && maps.length>0){
			Logger.MANAGER.info("Deleted server as " + serverIPAddress + " exists in database. So removes.");
			sqlQuery = "delete from Server where IPAddress = '" + ipAddress + "' and Deletedate is not NULL";
			dbConnection.execute(sqlQuery);
		}
		
		String sql = "SELECT * from Server where IPAddress = '" +ipAddress + "'";
		maps = dbConnection.select(sql);
		if(maps!=null && maps.length>0){
			// If several rows share the address, only the first row returned is used.
			return createServer(maps[0]);
		}else{
			return null;
		}
	}
	
    /**
     * Maps the Server columns by name into the constructor and parses ID as a long.
     */
    private Server createServer(OrderedMap rs) {
        Server server = new Server(
                Long.parseLong(rs.get("ID")),
                rs.get("Name"),
                rs.get("IPAddress"),
                rs.get("TimeZone"),
                rs.get("EntryDate"),
                rs.get("DeleteDate"),
                rs.get("Description"));	
        return server;
    }

    private long[] getNetworks(long serverID)throws SQLException{
    	StringBuffer sb = new StringBuffer();
    	sb.append(" Select ");
    	sb.append("Network_ID");
    	sb.append(" from ");
    	sb.append("NetworkServerRelation");
    	sb.append(" where ");
    	sb.append("Server_ID");
    	sb.append(" = ");
    	sb.append(serverID);
    	OrderedMap[] maps = dbConnection.select(sb.toString());
    	// Returns null instead of an empty array when no rows match.
    	if(maps==null || maps.length==0){
    		Logger.MANAGER.warning("Unfound the network related server .");
    		return null;
    	}
    	
    	long[] networkIDs = new long[maps.length];
    	for(int i=0;i<maps.length;i++){
    		networkIDs[i] = Long.parseLong(maps[i].get("Network_ID"));
    	}
    	return networkIDs;
    }
	
}
