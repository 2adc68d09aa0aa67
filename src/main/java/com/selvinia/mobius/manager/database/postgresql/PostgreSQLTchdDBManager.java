/*
 * Provides one PostgreSQL TchdDBManager through a static getter that creates it lazily and then
 * keeps returning it.
 */
package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.mobius.manager.database.TchdDBManager;

public class PostgreSQLTchdDBManager extends TchdDBManager {

	private static PostgreSQLTchdDBManager tchdDBManager = null;

	private PostgreSQLTchdDBManager() {
		super();
	}

	public static TchdDBManager getTchdDBManager() {
		if (tchdDBManager == null) {
			tchdDBManager = new PostgreSQLTchdDBManager();
		}
		return tchdDBManager;
	}

}
