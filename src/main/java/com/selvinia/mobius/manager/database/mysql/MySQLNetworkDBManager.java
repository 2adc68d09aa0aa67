/*
 * Lazily creates the MySQLNetworkDBManager singleton on the first getter call and returns it as a
 * NetworkDBManager; it overrides nothing.
 */
package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.mobius.manager.database.NetworkDBManager;

public class MySQLNetworkDBManager extends NetworkDBManager {
	private static MySQLNetworkDBManager networkDBManager;

	private MySQLNetworkDBManager() {
	}

	public static NetworkDBManager getNetworkDBManager() {
		if (networkDBManager == null) {
			networkDBManager = new MySQLNetworkDBManager();
		}
		return networkDBManager;
	}
}
