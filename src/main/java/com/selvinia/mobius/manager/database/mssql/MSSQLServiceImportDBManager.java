/*
 * Provides one shared SQL Server service-import data manager, created on the first getter call and
 * returned again on later calls; all of its behavior is inherited.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.mobius.manager.database.ServiceImportDBManager;

public class MSSQLServiceImportDBManager extends ServiceImportDBManager {
	
	private static MSSQLServiceImportDBManager DBManager = null;
	
	private MSSQLServiceImportDBManager() {}
	
	public static ServiceImportDBManager getServiceImportDBManager() { 
		if(DBManager == null) {
			DBManager = new MSSQLServiceImportDBManager();
		}
		
		return DBManager;
	}
}
