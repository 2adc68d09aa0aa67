/*
 * Provides one shared SQL Server terminal permission data manager. It is created on the first
 * getter call and returned again on later calls, and all of its behavior is inherited.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.mobius.manager.database.TerminalPermissionDBManager;

public class MSSQLTerminalPermissionDBManager extends
		TerminalPermissionDBManager {

	private static MSSQLTerminalPermissionDBManager terminalPermissionDBManager = null;
	
	private MSSQLTerminalPermissionDBManager() {
	}
	
	public static TerminalPermissionDBManager getTerminalPermissionDBManager(){
		if(terminalPermissionDBManager == null) {
			terminalPermissionDBManager = new MSSQLTerminalPermissionDBManager();
		}
		
		return terminalPermissionDBManager;
	}



}
