/*
 * Reads the schema version by selecting every column of the Version table on a pooled connection.
 * It returns the values of the first row, or null when the table is empty. A SQL failure is logged
 * to both loggers and rethrown as DBAccessException, carrying the query text. The connection is
 * closed in finally.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.logging.Level;

/**
 * Detects the Version of DB(schema)
 */
public class VersionDBManager {

	private final String VERSION = "Version";

	public String[] getVersion() throws DBAccessException {
		DBConnection dbConnection;
		OrderedMap[] maps;
		String query;
		StringBuffer sb = new StringBuffer();		
		sb.append("SELECT * FROM ");
		sb.append(VERSION);
		try {
			dbConnection = DBConnectionPoolManager
					 	   .getInstance().getConnection();
		} catch (DBConnectionNotPooledException e1) {
			throw new DBAccessException(e1);
		} catch (DBConnectionFailedException e1) {
			throw new DBAccessException(e1);
		}
		query = sb.toString();
		try {
			maps = dbConnection.select(query);
			// Any rows after the first are ignored, and an empty table yields null, not an empty
			// array.
			if(maps.length < 1){
				return null;
			} else {
				return maps[0].getValues();
			}			
		} catch (SQLException e) {
			Logger.MANAGER.warning(
				"Failed to select Version table. ERROR=" + e.getMessage()
			);
			Logger.EXCEPTION.log(
				Level.WARNING,
				"While selecting version information.",
				e
			);
			throw new DBAccessException(
				"Failed to select Version table ERROR="
				+ e.getMessage(), e, query);
		} finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}
}
