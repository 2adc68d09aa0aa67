/*
 * Builds pooled connections from the base factory's raw connections and attaches the manager to
 * each, so closing one returns it through that manager's release.
 */
package com.selvinia.db.pool;

import com.selvinia.db.DBConfigValue;
import com.selvinia.db.DBConnectionFactory;

import java.sql.SQLException;

public class DBPConnectionFactory extends DBConnectionFactory {
	
	DBConnectionPoolManager manager;
	
	public DBPConnectionFactory(DBConnectionPoolManager manager, DBConfigValue dbConfig) throws SQLException {
		super(dbConfig);
		this.manager = manager;
	}
	
	public DBConnection createDBConnection() throws SQLException{
		DBPConnection dbCon = new DBPConnection(super.createConnection());
		dbCon.setManager(manager);
		return dbCon;
	}

}
