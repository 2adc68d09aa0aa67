/*
 * Reads and writes rows of the NetworkServerRelation table, which pairs a network ID with a server
 * ID. Every public method follows the same sequence: build the SQL text, borrow a connection from
 * DBConnectionPoolManager, run the statement, and close the connection in a finally block. Pool
 * failures and SQLExceptions both reach the caller as DBAccessException. Rows read back become
 * NetworkServerRelation objects through createNetworkServer, and getNetworkID reports whether a
 * network has rows as 1 or 0.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.mobius.networkserver.NetworkServerRelation;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public abstract class NetworkServerDBManager implements DBManagerConstants {

	/**
	 * register to NetworkServer table
	 */
	public int registerNetworkServer(long networkID, long serverID) throws DBAccessException {
		DBConnection dbConnection = null;
		// The insert has no column list, so the values are positional: networkID fills the table's
		// first column and serverID the second. For example, (7, 42) yields "insert into
		// NetworkServerRelation values  ( 7 , 42) ;".
		StringBuffer sql = new StringBuffer("insert into NetworkServerRelation values ");

		sql.append(" ( " + networkID + " , " + serverID + ") ;");

		// Getting the connection has its own try, so the finally below runs only once a connection
		// exists. Either pool exception is logged and rethrown as DBAccessException.
		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			Logger.MANAGER.info("DBConnectionNotPooled Exception while NetworkServerRegistration : " + e);
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			Logger.MANAGER.info("DBConnectionFailed Exception while NetworkServerRegistration : " + e);
			throw new DBAccessException(e);
		}
		try {
			Logger.MANAGER.info("SQL query is " + sql.toString());
			// Returns whatever count execute reports. The finally closes the connection on success
			// and on failure.
			return dbConnection.execute(sql.toString());
		} catch (SQLException exp) {
			Logger.MANAGER.info("This is SQLException " + exp);
			Logger.EXCEPTION.log(Level.WARNING, "The Exception is" + exp);
			throw new DBAccessException(exp);
		} finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}

	/**
	 * deleteNetworkServer from networkServer Table
	 */
	public int deleteNetworkServer(int networkID) throws DBAccessException {
		DBConnection dbConnection = null;
		// Removes every row whose Network_ID matches, so all of that network's server links go in
		// one statement.
		StringBuffer sql = new StringBuffer(" Delete from NetworkServerRelation");

		sql.append(" where Network_ID = " + networkID + " ; ");
		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			Logger.MANAGER.info("DBConnectionNotPooled Exception while NetworkServerDelete : " + e);
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			Logger.MANAGER.info("DBConnectionFailed Exception while NetworkServerDelete : " + e);
			throw new DBAccessException(e);
		}
		try {
			return dbConnection.execute(sql.toString());
		} catch (SQLException exp) {
			Logger.MANAGER.info("SQL Exception");
			Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is " + exp);
			throw new DBAccessException(exp);
		} finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}

	/**
	 * Counterpart of deleteNetworkServer keyed on the server: it removes that server's rows across
	 * all networks, then logs the count from execute and returns it.
	 */
	public int deleteNetworkServerFromServerID(long serverID) throws DBAccessException {
		DBConnection dbConnection = null;
		StringBuffer sql = new StringBuffer(" delete from NetworkServerRelation");

		sql.append(" where Server_ID = " + serverID);
		int result = 0;
		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			Logger.MANAGER.info("DBConnectionNotPooled Exception while NetworkServerDelete : " + e);
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			Logger.MANAGER.info("DBConnectionFailed Exception while NetworkServerDelete : " + e);
			throw new DBAccessException(e);
		}
		try {
			result = dbConnection.execute(sql.toString());
			Logger.MANAGER.info("Deleted network server data. Deletion count is " + result);
			return result;
		} catch (SQLException exp) {
			Logger.MANAGER.info("Failed to delete the networkserver data. error is " + exp.getLocalizedMessage());
			Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is " + exp);
			throw new DBAccessException(exp);
		} finally {
			if (dbConnection != null)
				dbConnection.close();
		}
	}

	/**
	 * 
	 * modify the netSrvice Table
	 */
	public int modifyNetworkServer(int networkID, int serverID) throws DBAccessException {
		DBConnection dbConnection = null;
		// Sets Server_ID on every row with the given Network_ID, so all of that network's rows end
		// up with the same serverID. With networkID 3 and serverID 9 the text is "Update
		// NetworkServerRelation set  Server_ID = 9 Where Network_ID = 3".
		StringBuffer sql = new StringBuffer("Update NetworkServerRelation");
		sql.append(" set  ").append("Server_ID").append(" = ").append(serverID);
		sql.append(" Where ").append("Network_ID").append(" = ").append(networkID);

		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			Logger.MANAGER.info("DBConnectionNotPooled Exception while NetworkServerModification : " + e);
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			Logger.MANAGER.info("DBConnectionFailed Exception while NetworkServerModification : " + e);
			throw new DBAccessException(e);
		}

		try {
			int result = dbConnection.execute(sql.toString());
			Logger.MANAGER.info("Modifiy network server data. Deletion count is " + result);
			return result;
		} catch (SQLException exp) {
			// The SQLException is wrapped without being logged here.
			throw new DBAccessException(exp);
		} finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}

	/**
	 * return the list of NetworkServerRelation information
	 */
	public List getNetworkServerListList() throws DBAccessException {
		DBConnection dbConnection = null;
		StringBuffer sql = new StringBuffer("Select * from  NetworkServerRelation");

		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			Logger.MANAGER.info("DBConnectionNotPooled Exception while NetworkServerDisplay : " + e);
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			Logger.MANAGER.info("DBConnectionFailed Exception while NetworkServerDisplay : " + e);
			throw new DBAccessException(e);
		}
		try {
			// Each element of maps is one row keyed by column name. An empty table gives an empty
			// list, not null.
			OrderedMap[] maps = dbConnection.select(sql.toString());
			List<NetworkServerRelation> networkServerList = new ArrayList<NetworkServerRelation>();
			for (int i = 0; i < maps.length; i++) {
				OrderedMap rs = maps[i];
				// A NumberFormatException from createNetworkServer is not caught, so it leaves the
				// method unwrapped; the finally still closes the connection.
				NetworkServerRelation networkSrvRelation = createNetworkServer(rs);
				networkServerList.add(networkSrvRelation);
			}
			return networkServerList;
		} catch (SQLException exp) {
			Logger.EXCEPTION.warning("The Exception is" + exp);
			throw new DBAccessException(exp);
		} finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}

	}

	/**
	 * Both columns are read with Long.parseLong, so a missing or non-numeric value throws instead
	 * of giving a default.
	 */
	private NetworkServerRelation createNetworkServer(OrderedMap rs) {
		NetworkServerRelation networkServerRelation = new NetworkServerRelation();

		networkServerRelation.setNetworkID(Long.parseLong(rs.get("Network_ID")));
		networkServerRelation.setServerID(Long.parseLong(rs.get("Server_ID")));

		return networkServerRelation;
	}

	// checks whether the network ID is registered
	public int getNetworkID(int networkID) throws DBAccessException {
		DBConnection dbConnection = null;
		// Only existence matters, so only Network_ID is selected. For example, networkID 5 gives
		// "...where Network_ID =5".
		StringBuffer sql = new StringBuffer("Select Network_ID from NetworkServerRelation where Network_ID =");
		sql.append(networkID);
		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			throw new DBAccessException(e);

		} catch (DBConnectionFailedException e) {
			throw new DBAccessException(e);
		}
		try {
			OrderedMap[] maps = dbConnection.select(sql.toString());
			// returns "0" if there is no data
			// returns "1" if there is the data
			if (maps != null && maps.length > 0) {
				return 1;
			} else {
				return 0;
			}

		} catch (SQLException exp) {
			Logger.MANAGER.info("The SQL Exception is" + exp);
			Logger.EXCEPTION.log(Level.WARNING, "The Exception is" + exp);
			throw new DBAccessException(exp);
		} finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}

}
