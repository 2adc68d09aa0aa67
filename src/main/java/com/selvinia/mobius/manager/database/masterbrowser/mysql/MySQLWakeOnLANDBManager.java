/*
 * Supplies a lazily created, shared MySQL Wake-on-LAN manager that overrides getMatchString.
 */
package com.selvinia.mobius.manager.database.masterbrowser.mysql;

import com.selvinia.mobius.manager.database.WakeOnLANDBManager;

public class MySQLWakeOnLANDBManager extends WakeOnLANDBManager{
	private static WakeOnLANDBManager wakeOnLANDBManager=null;
	
	public static WakeOnLANDBManager getWakeOnLANDBManager(){
		if(wakeOnLANDBManager==null)
			wakeOnLANDBManager = new MySQLWakeOnLANDBManager();
		return wakeOnLANDBManager;
	}

	@Override
	protected String getMatchString() {
		// The percent sign comes back as a complete quoted SQL literal, with no concatenation
		// operator before it.
		return "'%'";
	}
}
