package com.selvinia.mobius.manager.database.masterbrowser.mysql;

import com.selvinia.mobius.manager.database.masterbrowser.MBSwitchDBManager;

public class MySQLMBSwitchDBManager extends MBSwitchDBManager{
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
}
