/*
 * Holds one PostgreSQL UserDBManager, built lazily by the static getter and returned as the same
 * object thereafter.
 */
package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.mobius.manager.database.UserDBManager;

public class PostgreSQLUserDBManager extends UserDBManager {

	private static PostgreSQLUserDBManager userDBManager = null;

	private PostgreSQLUserDBManager() {
		super();
	}

	public static UserDBManager getUserDBManager() {
		if (userDBManager == null) {
			userDBManager = new PostgreSQLUserDBManager();
		}
		return userDBManager;
	}

}
