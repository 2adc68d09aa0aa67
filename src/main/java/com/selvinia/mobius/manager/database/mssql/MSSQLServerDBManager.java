/*
 * Provides one shared SQL Server server data manager, built on the first getter call and returned
 * again afterwards; all of its behavior comes from the parent.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.mobius.manager.database.ServerDBManager;

public class MSSQLServerDBManager extends ServerDBManager {

	private static MSSQLServerDBManager serverDBManager = null;
	
	private MSSQLServerDBManager() {}
	
	public static ServerDBManager getServerDBManager() {
		
		if(serverDBManager == null) {
			serverDBManager = new MSSQLServerDBManager();
		}
		return serverDBManager;
	}
}
