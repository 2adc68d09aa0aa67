/*
 * Provides one shared SQL Server server-import data manager, created on the first getter call and
 * returned again on later calls; all of its behavior is inherited.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.mobius.manager.database.ServerImportDBManager;

public class MSSQLServerImportDBManager extends ServerImportDBManager {

	private static MSSQLServerImportDBManager serverDBManager = null;
	
	private MSSQLServerImportDBManager() {}
	
	public static ServerImportDBManager getServerImportDBManager() {
		
		if(serverDBManager == null) {
			serverDBManager = new MSSQLServerImportDBManager();
		}
		return serverDBManager;
	}

}
