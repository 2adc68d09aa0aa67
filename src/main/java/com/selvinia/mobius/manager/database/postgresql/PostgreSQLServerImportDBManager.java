/*
 * Provides the PostgreSQL ServerImportDBManager as one lazily created instance. The private
 * constructor leaves the static getter as the only way to obtain it.
 */
package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.mobius.manager.database.ServerImportDBManager;

public class PostgreSQLServerImportDBManager extends ServerImportDBManager {
	private static PostgreSQLServerImportDBManager serverDBManager;

	private PostgreSQLServerImportDBManager() {
		super();
	}

	public static ServerImportDBManager getServerImportDBManager() {
		if (serverDBManager == null) {
			serverDBManager = new PostgreSQLServerImportDBManager();
		}
		return serverDBManager;
	}
}
