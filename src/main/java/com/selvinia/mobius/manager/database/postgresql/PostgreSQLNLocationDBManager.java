/*
 * Supplies the single PostgreSQL-backed NLocationDBManager: the static getter creates it on its
 * first call and returns that same object on every later call.
 */
package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.mobius.manager.database.NLocationDBManager;

public class PostgreSQLNLocationDBManager extends NLocationDBManager {
	private static PostgreSQLNLocationDBManager nLocDBManager;

	private PostgreSQLNLocationDBManager() {
		super();
	}

	public static NLocationDBManager getObtainNLocationDBManager() {
		if (nLocDBManager == null) {
			nLocDBManager = new PostgreSQLNLocationDBManager();
		}
		return nLocDBManager;
	}
}
