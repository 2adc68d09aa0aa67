package com.selvinia.mobius.manager.database.masterbrowser.mysql;

import com.selvinia.mobius.location.NGOLocation;
import com.selvinia.mobius.manager.database.masterbrowser.MBUserDBManager;
import com.selvinia.mobius.userterminal.User;

public class MySQLMBUserDBManager extends MBUserDBManager{
	private static MySQLMBUserDBManager mbuserDBManager=null;

	private MySQLMBUserDBManager(){
	}
	
	/**
	 * Returns the one shared instance, built on the first call; the private constructor means no
	 * other instance is ever made here.
	 */
	public static MBUserDBManager getMBUserDBManager(){
		if(mbuserDBManager==null)
			mbuserDBManager = new MySQLMBUserDBManager();
		return mbuserDBManager;
	}

	@Override
	protected String getQueryForUsersWithoutTerminals(NGOLocation[] location,
			long lastUserID, int newLimit) {
		return null;
	}

	@Override
	protected String searchForUsersWithoutTerminals(User user,
			NGOLocation[] location, long lastUserID, int newLimit) {
		return null;
	}
}
