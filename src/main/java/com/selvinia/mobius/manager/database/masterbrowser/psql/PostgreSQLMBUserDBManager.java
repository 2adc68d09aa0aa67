/*
 * Serves one lazily created user manager through getMBUserDBManager, and its private constructor
 * blocks other instances. Unlike the other PostgreSQL builders here, these four methods add no
 * SELECT prefix. Each of them appends LIMIT whatever value the limit has.
 */
package com.selvinia.mobius.manager.database.masterbrowser.psql;

import com.selvinia.mobius.location.NGOLocation;
import com.selvinia.mobius.manager.database.masterbrowser.MBUserDBManager;
import com.selvinia.mobius.userterminal.User;

/**
 * Builds PostgreSQL user queries by putting a LIMIT after the superclass text.
 */
public class PostgreSQLMBUserDBManager extends MBUserDBManager{
	private static PostgreSQLMBUserDBManager mbuserDBManager=null;

	/**
	 * The same newLimit goes both to the superclass and into the closing LIMIT clause.
	 */
	protected String getQueryForUsersWithoutTerminals(NGOLocation[] location, long lastUserID, int newLimit) {
		StringBuffer sB = new StringBuffer();
		sB.append(super.getQueryForUsersWithoutTerminals(location, lastUserID, newLimit));
		// No positive check is made, so newLimit 0 yields " LIMIT 0", which returns no rows.
		sB.append(" LIMIT ");
		sB.append(newLimit);
		return sB.toString();
	}

	protected String searchForUsersWithoutTerminals(User user, NGOLocation[] location, long lastUserID, int newLimit) {
		StringBuffer sB = new StringBuffer();
		sB.append(super.searchForUsersWithoutTerminals(user, location, lastUserID,newLimit));
		sB.append(" LIMIT ");
		sB.append(newLimit);
		return sB.toString();
	}

	private PostgreSQLMBUserDBManager(){
	}
	
	public static MBUserDBManager getMBUserDBManager(){
		if(mbuserDBManager==null)
			mbuserDBManager = new PostgreSQLMBUserDBManager();
		return mbuserDBManager;
	}

	/**
	 * Same pattern for the search list: limt reaches the superclass and then closes the query, so
	 * limt 20 ends it with " LIMIT 20".
	 */
	@Override
	protected String getSQLToGetUserSearchList(User user,NGOLocation[] location, String lastMac, int limt) {
		StringBuffer sB = new StringBuffer();
		sB.append(super.getSQLToGetUserSearchList(user,location,lastMac,limt));
		sB.append(" LIMIT ");
		sB.append(limt);
		return sB.toString();
	}
	
	/**
	 * The plain list query follows suit and passes limt both down and into LIMIT.
	 */
	@Override
	protected String getSQLToGetUserList(NGOLocation[] location, String lastMacAddress, int limt) {
		StringBuffer sB = new StringBuffer();
		sB.append(super.getSQLToGetUserList(location, lastMacAddress, limt));
		sB.append(" LIMIT ");
		sB.append(limt);
		return sB.toString();
	}
}
