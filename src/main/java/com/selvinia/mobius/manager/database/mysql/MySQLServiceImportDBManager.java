/*
 * Hands out one MySQLServiceImportDBManager, created when the getter first finds the field null
 * and returned as a ServiceImportDBManager; it adds nothing else.
 */
package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.mobius.manager.database.ServiceImportDBManager;

public class MySQLServiceImportDBManager extends ServiceImportDBManager {
	private static MySQLServiceImportDBManager DBManager;

	private MySQLServiceImportDBManager() {
	}

	public static ServiceImportDBManager getServiceImportDBManager() {
		if (DBManager == null) {
			DBManager = new MySQLServiceImportDBManager();
		}
		return DBManager;
	}
}
