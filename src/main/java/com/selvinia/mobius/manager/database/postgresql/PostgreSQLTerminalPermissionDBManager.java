/*
 * Provides one PostgreSQL TerminalPermissionDBManager. Because the constructor is private, the
 * static getter is the only way to obtain it, and it builds the instance on first use.
 */
package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.mobius.manager.database.TerminalPermissionDBManager;

public class PostgreSQLTerminalPermissionDBManager extends TerminalPermissionDBManager {
	private static PostgreSQLTerminalPermissionDBManager terminalPermissionDBManager;
	
	private PostgreSQLTerminalPermissionDBManager() {
		super();
	}
	
	public static TerminalPermissionDBManager getTerminalPermissionDBManager() {
		if ( terminalPermissionDBManager == null ) {
			terminalPermissionDBManager = new PostgreSQLTerminalPermissionDBManager();
		}
		return terminalPermissionDBManager;
	}
}
