/*
 * Provides one shared SQL Server user data manager, created on the first getter call and reused
 * after that; it inherits all of its behavior.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.mobius.manager.database.UserDBManager;

public class MSSQLUserDBManager extends UserDBManager {
	
	private static MSSQLUserDBManager userDBManager = null;
	
	private MSSQLUserDBManager() {
	}
	
	public static UserDBManager getUserDBManager() {
		if(userDBManager == null) {
			userDBManager = new MSSQLUserDBManager();
		}
		return userDBManager;
	}
}
