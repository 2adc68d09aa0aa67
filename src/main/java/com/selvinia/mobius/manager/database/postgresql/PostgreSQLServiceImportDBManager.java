/*
 * Supplies the single PostgreSQL ServiceImportDBManager, which the static getter creates on demand
 * and then returns unchanged on each later call.
 */
package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.mobius.manager.database.ServiceImportDBManager;

public class PostgreSQLServiceImportDBManager extends ServiceImportDBManager {
	private static PostgreSQLServiceImportDBManager DBManager;

	private PostgreSQLServiceImportDBManager() {
		super();
	}

	public static ServiceImportDBManager getServiceImportDBManager() {
		if (DBManager == null) {
			DBManager = new PostgreSQLServiceImportDBManager();
		}
		return DBManager;
	}
}
