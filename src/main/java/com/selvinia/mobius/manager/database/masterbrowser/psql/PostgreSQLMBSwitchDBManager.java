/*
 * Builds PostgreSQL listing and search queries for switches and switch ports on top of the
 * superclass fragments. It hands out one shared instance through getMBSwitchDBManager, and the
 * private constructor keeps other code from making more. Each builder puts SELECT before the
 * superclass text and, when the limit is positive, LIMIT after it. The limit is also passed down
 * to the superclass call.
 */
package com.selvinia.mobius.manager.database.masterbrowser.psql;

import com.selvinia.mobius.location.NGOLocation;
import com.selvinia.mobius.manager.database.masterbrowser.MBSwitchDBManager;

public class PostgreSQLMBSwitchDBManager extends MBSwitchDBManager{
	private static PostgreSQLMBSwitchDBManager mbswitchDBManager=null;
	
	protected String getSQLToGetSwitchPort(NGOLocation[] location, long lastPortID,int limit) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append(super.getSQLToGetSwitchPort(location,lastPortID,limit));
		// For limit 100 the result reads "SELECT <fragment> LIMIT 100"; zero or a negative value
		// leaves the row count open.
		if(limit > 0) {
			sb.append(" LIMIT ");
			sb.append(limit);
		}
		return sb.toString();
	}

	protected String getSQLToGetSwitch(NGOLocation[] location, long lastSwitchID,int limit) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append(super.getSQLToGetSwitch(location,lastSwitchID,limit));
		if(limit > 0) {
			sb.append(" LIMIT ");
			sb.append(limit);
		}
		return sb.toString();
	}

	protected String getSQLToSearchSwitchPort(String[] condition, NGOLocation[] location, long lastPortID, int limt) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append(super.getSQLToSearchSwitchPort(condition,location,lastPortID,limt));
		if(limt > 0) {
			sb.append(" LIMIT ");
			sb.append(limt);
		}
		return sb.toString();
	}
	
	protected String getSQLToSearchSwitch(String[] condition, NGOLocation[] location, long lastSwitchID,int limt) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append(super.getSQLToSearchSwitch(condition,location,lastSwitchID,limt));
		if(limt > 0) {
			sb.append(" LIMIT ");
			sb.append(limt);
		}
		return sb.toString();
	}

	private PostgreSQLMBSwitchDBManager(){
	}
	
	public static MBSwitchDBManager getMBSwitchDBManager(){
		// Created on the first call and returned unchanged afterwards.
		if(mbswitchDBManager==null)
			mbswitchDBManager = new PostgreSQLMBSwitchDBManager();
		return mbswitchDBManager;
	}
}
