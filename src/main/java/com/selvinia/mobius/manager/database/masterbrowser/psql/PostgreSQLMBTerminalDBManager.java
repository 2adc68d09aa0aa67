/*
 * Builds the PostgreSQL user-terminal listing query by wrapping the superclass fragment as SELECT
 * ... LIMIT n. One lazily created instance is served through getMBTerminalDBManager.
 */
package com.selvinia.mobius.manager.database.masterbrowser.psql;

import com.selvinia.mobius.location.NGOLocation;
import com.selvinia.mobius.manager.database.masterbrowser.MBTerminalDBManager;

public class PostgreSQLMBTerminalDBManager extends MBTerminalDBManager{
	private static PostgreSQLMBTerminalDBManager mbterminalDBManager=null;

	protected String getSQLToGetUserTerminal(NGOLocation[] location, String lastMacAddress,int limit) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append(super.getSQLToGetUserTerminal(location,lastMacAddress,limit));
		// Only a positive limit adds the clause; for example, 25 appends " LIMIT 25".
		if(limit > 0) {
			sb.append(" LIMIT ");
			sb.append(limit);
		}
		return sb.toString();
	}

	private PostgreSQLMBTerminalDBManager(){
	}
	
	public static MBTerminalDBManager getMBTerminalDBManager(){
		if(mbterminalDBManager==null)
			mbterminalDBManager = new PostgreSQLMBTerminalDBManager();
		return mbterminalDBManager;
	}
}
