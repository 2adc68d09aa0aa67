/*
 * Provides one shared SQL Server data manager for the switch location and registered port list. It
 * is created on the first getter call and reused after that, and all of its behavior is inherited.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.mobius.manager.database.SwitchGLocRegPortListDBManager;

public class MSSQLSwitchGLocRegPortListDBManager extends
		SwitchGLocRegPortListDBManager {

	private static MSSQLSwitchGLocRegPortListDBManager switchGLocRegPortListDBManager =null;
	private MSSQLSwitchGLocRegPortListDBManager(){}
	
	public static SwitchGLocRegPortListDBManager getPortDBManager(){
		if(switchGLocRegPortListDBManager==null){
			switchGLocRegPortListDBManager = new MSSQLSwitchGLocRegPortListDBManager();
		}
		return switchGLocRegPortListDBManager;
	}
	
}
