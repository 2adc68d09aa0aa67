/*
 * Pooled connection whose close hands it back to its manager for reuse or removal, falling back to
 * a real close when no manager is attached.
 */
package com.selvinia.db.pool;

import java.sql.Connection;
import java.sql.SQLException;

public class DBPConnection extends DBConnection {
	
	private DBConnectionPoolManager manager;

	/**
	 * 	Creates a new pooled DBConnection wrapping the given connection.
	 */
	public DBPConnection(Connection con) throws SQLException{
		super(con);
	}
	
	void setManager(DBConnectionPoolManager manager){
		this.manager = manager;
	}
	
	public void close(){
		status = false;
		if (manager != null) {
			manager.release(this);
		} else {
			super.close();
		}
	}
}
