/*
 * Provides the PostgreSQL variant of NetworkServerDBManager as one lazily created instance. The
 * constructor is private, so every caller gets the object from the static getter, and the class
 * overrides nothing from its base.
 */
package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.mobius.manager.database.NetworkServerDBManager;

public class PostgreSQLNetworkServerDBManager extends NetworkServerDBManager {
	private static PostgreSQLNetworkServerDBManager networkServerDBManager;

	private PostgreSQLNetworkServerDBManager() {
		super();
	}

	public static NetworkServerDBManager getNetworkServerDBManager() {
		if (networkServerDBManager == null) {
			networkServerDBManager = new PostgreSQLNetworkServerDBManager();
		}
		return networkServerDBManager;
	}
}
