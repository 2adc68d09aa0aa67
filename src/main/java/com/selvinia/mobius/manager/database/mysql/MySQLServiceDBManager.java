/*
 * Lazily creates the MySQLServiceDBManager singleton on the first getter call and returns it as a
 * ServiceDBManager; it overrides nothing.
 */
package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.mobius.manager.database.ServiceDBManager;

public class MySQLServiceDBManager extends ServiceDBManager {
	private static MySQLServiceDBManager serviceDBManager;

	private MySQLServiceDBManager() {
	}

	public static ServiceDBManager getServiceDBManager() {
		if (serviceDBManager == null) {
			serviceDBManager = new MySQLServiceDBManager();
		}
		return serviceDBManager;
	}

}
