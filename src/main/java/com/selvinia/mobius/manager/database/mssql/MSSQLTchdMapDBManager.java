/*
 * Provides one shared SQL Server Tchd map data manager, built on the first getter call and
 * returned again on later calls; all of its behavior is inherited.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.mobius.manager.database.TchdMapDBManager;

public class MSSQLTchdMapDBManager extends TchdMapDBManager {
	
	private static MSSQLTchdMapDBManager tchdMapDBManager = null;
	
	private MSSQLTchdMapDBManager() {
	}
	
	public static TchdMapDBManager getTchdMapDBManager() {
		if(tchdMapDBManager == null) {
			tchdMapDBManager = new MSSQLTchdMapDBManager();
		}
		return tchdMapDBManager;
	}
}
