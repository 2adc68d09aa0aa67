/*
 * Provides one PostgreSQL UserInfoSearchDBManager. The private constructor leaves the static
 * getter, which creates the instance on its first call, as the only access point.
 */
package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.mobius.manager.database.UserInfoSearchDBManager;

public class PostgreSQLUserInfoSearchDBManager extends UserInfoSearchDBManager {
	private static PostgreSQLUserInfoSearchDBManager userDBManager;

	private PostgreSQLUserInfoSearchDBManager() {
		super();
	}

	public static UserInfoSearchDBManager getObtainUserDBManager() {
		if (userDBManager == null) {
			userDBManager = new PostgreSQLUserInfoSearchDBManager();
		}
		return userDBManager;
	}
}
