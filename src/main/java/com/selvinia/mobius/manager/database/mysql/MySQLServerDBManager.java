/*
 * Lazily creates the MySQLServerDBManager singleton on the first getter call and returns it as a
 * ServerDBManager; it overrides nothing.
 */
package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.mobius.manager.database.ServerDBManager;

public class MySQLServerDBManager extends ServerDBManager {
	private static MySQLServerDBManager serverDBManager;

	private MySQLServerDBManager() {
	}

	public static ServerDBManager getServerDBManager() {
		if (serverDBManager == null) {
			serverDBManager = new MySQLServerDBManager();
		}
		return serverDBManager;
	}

}
