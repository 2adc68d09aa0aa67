/*
 * Supplies one shared UserDBManager, constructed on the first getUserDBManager call and reused
 * after that, with no inherited behavior changed.
 */
package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.mobius.manager.database.UserDBManager;

public class MySQLUserDBManager extends UserDBManager {
	private static MySQLUserDBManager userDBManager = null;

	private MySQLUserDBManager() {
		super();
	}

	public static UserDBManager getUserDBManager() {
		if (userDBManager == null) {
			userDBManager = new MySQLUserDBManager();
		}
		return userDBManager;
	}
}
