/*
 * Provides one UserInfoSearchDBManager through getObtainUserDBManager, which creates it while the
 * static field is null and otherwise returns the stored instance.
 */
package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.mobius.manager.database.UserInfoSearchDBManager;

public class MySQLUserInfoSearchDBManager extends UserInfoSearchDBManager {

	private static MySQLUserInfoSearchDBManager userDBManager = null;

	private MySQLUserInfoSearchDBManager() {
		super();
	}

	public static UserInfoSearchDBManager getObtainUserDBManager() {
		if (userDBManager == null) {
			userDBManager = new MySQLUserInfoSearchDBManager();
		}
		return userDBManager;
	}

}
