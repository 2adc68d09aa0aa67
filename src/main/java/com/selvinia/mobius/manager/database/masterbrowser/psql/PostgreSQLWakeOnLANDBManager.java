/*
 * Supplies a lazily created, shared PostgreSQL Wake-on-LAN manager.
 */
package com.selvinia.mobius.manager.database.masterbrowser.psql;

import com.selvinia.mobius.manager.database.WakeOnLANDBManager;

public class PostgreSQLWakeOnLANDBManager extends WakeOnLANDBManager{
	private static WakeOnLANDBManager wakeOnLANDBManager=null;
	
	public static WakeOnLANDBManager getWakeOnLANDBManager(){
		if(wakeOnLANDBManager==null)
			wakeOnLANDBManager = new PostgreSQLWakeOnLANDBManager();
		return wakeOnLANDBManager;
	}

	@Override
	protected String getMatchString() {
		// The leading space and || attach the percent sign by concatenation, whereas the MySQL
		// variant returns the quoted literal alone.
		return " || '%'";
	}
}
