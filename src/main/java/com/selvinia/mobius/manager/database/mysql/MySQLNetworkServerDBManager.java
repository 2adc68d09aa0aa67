/*
 * Lazily creates the MySQLNetworkServerDBManager singleton when the getter first finds the field
 * null, and returns it typed as NetworkServerDBManager; it adds no methods.
 */
package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.mobius.manager.database.NetworkServerDBManager;

public class MySQLNetworkServerDBManager extends NetworkServerDBManager {
	private static MySQLNetworkServerDBManager networkServerDBManager;

	private MySQLNetworkServerDBManager() {
	}

	public static NetworkServerDBManager getNetworkServerDBManager() {
		if (networkServerDBManager == null) {
			networkServerDBManager = new MySQLNetworkServerDBManager();
		}
		return networkServerDBManager;
	}
}
