/*
 * Builds MySQL query text for switches and switch ports: each method puts SELECT before the
 * superclass text and, only when the limit is positive, a LIMIT clause after it.
 */
package com.selvinia.mobius.manager.database.masterbrowser.mysql;

import com.selvinia.mobius.location.NGOLocation;
import com.selvinia.mobius.manager.database.masterbrowser.MBSwitchDBManager;

public class MySQLMBSwitchDBManager extends MBSwitchDBManager{
	/**
	 * Null until getMBSwitchDBManager first runs, then the one instance that every call returns.
	 */
	private static MySQLMBSwitchDBManager mbswitchDBManager=null;

	private MySQLMBSwitchDBManager(){
	}
	
	/**
	 * Returns the one shared instance, creating it on the first call; the constructor is private.
	 */
	public static MBSwitchDBManager getMBSwitchDBManager(){
		if(mbswitchDBManager==null)
			mbswitchDBManager = new MySQLMBSwitchDBManager();
		return mbswitchDBManager;
	}

	protected String getSQLToGetSwitchPort(NGOLocation[] location, long lastPortID, int limit) {
		// Limit 25 yields "SELECT <superclass text> LIMIT 25"; zero or a negative limit adds
		// nothing, leaving the row count uncapped. The other three methods follow the same
		// pattern.
		return "SELECT " + super.getSQLToGetSwitchPort(location, lastPortID, limit) + (limit > 0 ? " LIMIT " + limit : "");
	}

	protected String getSQLToGetSwitch(NGOLocation[] location, long lastSwitchID, int limit) {
		return "SELECT " + super.getSQLToGetSwitch(location, lastSwitchID, limit) + (limit > 0 ? " LIMIT " + limit : "");
	}

	protected String getSQLToSearchSwitchPort(String[] condition, NGOLocation[] location, long lastPortID, int limt) {
		return "SELECT " + super.getSQLToSearchSwitchPort(condition, location, lastPortID, limt) + (limt > 0 ? " LIMIT " + limt : "");
	}

	protected String getSQLToSearchSwitch(String[] condition, NGOLocation[] location, long lastSwitchID, int limt) {
		return "SELECT " + super.getSQLToSearchSwitch(condition, location, lastSwitchID, limt) + (limt > 0 ? " LIMIT " + limt : "");
	}
}
