/*
 * Gives out one shared MySQL switch-port manager, created on the first call to
 * getSwichPortDBManager and reused on each later call.
 */
package com.selvinia.mobius.manager.database.masterbrowser.mysql;

import com.selvinia.mobius.manager.database.masterbrowser.SwitchPortDBManager;

public class MySQLSwitchPortDBManager extends SwitchPortDBManager{
	private static MySQLSwitchPortDBManager switchPortDBManager=null;
	
	public static SwitchPortDBManager getSwichPortDBManager(){
		if(switchPortDBManager==null)
			switchPortDBManager = new MySQLSwitchPortDBManager();
		return switchPortDBManager;
	}
}
