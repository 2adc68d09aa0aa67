/*
 * Hands out one MySQLServerImportDBManager, created on the first getter call that finds the field
 * null and returned as a ServerImportDBManager; it adds nothing else.
 */
package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.mobius.manager.database.ServerImportDBManager;

public class MySQLServerImportDBManager extends ServerImportDBManager{
	private static MySQLServerImportDBManager serverDBManager;

	private MySQLServerImportDBManager() {
	}

	public static ServerImportDBManager getServerImportDBManager() {
		if (serverDBManager == null) {
			serverDBManager = new MySQLServerImportDBManager();
		}
		return serverDBManager;
	}
}
