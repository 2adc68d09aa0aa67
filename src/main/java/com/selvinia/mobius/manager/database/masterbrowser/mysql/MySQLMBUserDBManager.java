/*
 * Builds MySQL query text for user lists and searches by appending a LIMIT clause to the
 * superclass text, which is used as is, with no SELECT prefix added here.
 */
package com.selvinia.mobius.manager.database.masterbrowser.mysql;

import com.selvinia.mobius.location.NGOLocation;
import com.selvinia.mobius.manager.database.masterbrowser.MBUserDBManager;
import com.selvinia.mobius.userterminal.User;

public class MySQLMBUserDBManager extends MBUserDBManager{
	/**
	 * Stays null until getMBUserDBManager first runs; every later call returns this same object.
	 */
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
		// LIMIT is always appended here, with no positive check: newLimit 20 ends the text with "
		// LIMIT 20", and 0 yields "LIMIT 0", which MySQL answers with no rows.
		return super.getQueryForUsersWithoutTerminals(location, lastUserID, newLimit) + " LIMIT " + newLimit;
	}

	@Override
	protected String searchForUsersWithoutTerminals(User user,
			NGOLocation[] location, long lastUserID, int newLimit) {
		return super.searchForUsersWithoutTerminals(user, location, lastUserID, newLimit) + " LIMIT " + newLimit;
	}

	@Override
	protected String getSQLToGetUserSearchList(User user, NGOLocation[] location, String lastMac, int limt) {
		return super.getSQLToGetUserSearchList(user, location, lastMac, limt) + " LIMIT " + limt;
	}

	@Override
	protected String getSQLToGetUserList(NGOLocation[] location, String lastMacAddress, int limt) {
		return super.getSQLToGetUserList(location, lastMacAddress, limt) + " LIMIT " + limt;
	}
}
