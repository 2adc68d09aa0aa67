/*
 * Holds one shared PostgreSQL NetworkDBManager. The private constructor makes callers go through
 * the static getter, which builds the instance lazily on first use.
 */
package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.mobius.manager.database.NetworkDBManager;

public class PostgreSQLNetworkDBManager extends NetworkDBManager {

	private static PostgreSQLNetworkDBManager networkDBManager = null;

	private PostgreSQLNetworkDBManager() {
		super();
	}

	public static NetworkDBManager getNetworkDBManager() {
		if (networkDBManager == null) {
			networkDBManager = new PostgreSQLNetworkDBManager();
		}
		return networkDBManager;
	}
}
