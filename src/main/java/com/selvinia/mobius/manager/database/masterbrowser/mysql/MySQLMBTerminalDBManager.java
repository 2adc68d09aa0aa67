/*
 * Builds MySQL query text for user terminals by wrapping the superclass text with SELECT and, when
 * the limit is positive, a LIMIT clause; one shared instance serves all callers.
 */
package com.selvinia.mobius.manager.database.masterbrowser.mysql;

import com.selvinia.mobius.location.NGOLocation;
import com.selvinia.mobius.manager.database.masterbrowser.MBTerminalDBManager;

public class MySQLMBTerminalDBManager extends MBTerminalDBManager{
	private static MySQLMBTerminalDBManager mbterminalDBManager=null;
	
	private MySQLMBTerminalDBManager(){
	}
	
	/**
	 * Returns the single shared instance; the private constructor stops other code from making
	 * more.
	 */
	public static MBTerminalDBManager getMBTerminalDBManager(){
		if(mbterminalDBManager==null)
			mbterminalDBManager = new MySQLMBTerminalDBManager();
		return mbterminalDBManager;
	}

	protected String getSQLToGetUserTerminal(NGOLocation[] location, String lastMacAddress, int limit) {
		// With limit 0 or below no LIMIT is added and the row count is not capped; limit 10 ends
		// the text with " LIMIT 10".
		return "SELECT " + super.getSQLToGetUserTerminal(location, lastMacAddress, limit) + (limit > 0 ? " LIMIT " + limit : "");
	}
}
