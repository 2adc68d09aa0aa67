/*
 * Keeps one PostgreSQL ServerDBManager, built lazily by the static getter on its first call and
 * returned as the same object afterwards.
 */
package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.mobius.manager.database.ServerDBManager;

public class PostgreSQLServerDBManager extends ServerDBManager {

	private static PostgreSQLServerDBManager serverDBManager = null;

	private PostgreSQLServerDBManager() {
		super();
	}

	public static ServerDBManager getServerDBManager() {
		if (serverDBManager == null) {
			serverDBManager = new PostgreSQLServerDBManager();
		}
		return serverDBManager;
	}
}
