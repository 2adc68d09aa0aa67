/*
 * Provides one shared SQL Server Tchd data manager, created on the first getter call and returned
 * again afterwards; it inherits all of its behavior.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.mobius.manager.database.TchdDBManager;

public class MSSQLTchdDBManager extends TchdDBManager {

	private static MSSQLTchdDBManager tchdDBManager = null;
	
	private MSSQLTchdDBManager() {
	}
	
	public static TchdDBManager getTchdDBManager() {
		if(tchdDBManager == null) {
			tchdDBManager = new MSSQLTchdDBManager();
		}
		return tchdDBManager;
	}
}
