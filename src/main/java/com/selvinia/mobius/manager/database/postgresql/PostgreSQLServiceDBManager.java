/*
 * Holds one PostgreSQL ServiceDBManager, created on the first call to the static getter and reused
 * on every later call.
 */
package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.mobius.manager.database.ServiceDBManager;

public class PostgreSQLServiceDBManager extends ServiceDBManager {

	private static PostgreSQLServiceDBManager serviceDBManager;

	private PostgreSQLServiceDBManager() {
		super();
	}

	public static ServiceDBManager getServiceDBManager() {
		if (serviceDBManager == null) {
			serviceDBManager = new PostgreSQLServiceDBManager();
		}
		return serviceDBManager;
	}
}
