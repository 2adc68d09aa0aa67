/*
 * Provides one shared SQL Server user info search data manager, built on the first getter call and
 * returned again on later calls; all of its behavior is inherited.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.mobius.manager.database.UserInfoSearchDBManager;

public class MSSQLUserInfoSearchDBManager extends UserInfoSearchDBManager{
	
	private static MSSQLUserInfoSearchDBManager userDBManager = null;
	
	private MSSQLUserInfoSearchDBManager(){

	}

	public static UserInfoSearchDBManager getObtainUserDBManager() {
		if(userDBManager == null){
			userDBManager = new MSSQLUserInfoSearchDBManager();
		}
		return userDBManager;
	}
}
