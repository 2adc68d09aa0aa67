/*
 * Hands out one shared PostgreSQL switch-port manager, built on the first getSwichPortDBManager
 * call and returned on every later call. It adds no overrides.
 */
package com.selvinia.mobius.manager.database.masterbrowser.psql;

import com.selvinia.mobius.manager.database.masterbrowser.SwitchPortDBManager;

public class PostgreSQLSwitchPortDBManager extends SwitchPortDBManager{
	private static PostgreSQLSwitchPortDBManager switchPortDBManager=null;
	
	public static SwitchPortDBManager getSwichPortDBManager(){
		if(switchPortDBManager==null)
			switchPortDBManager = new PostgreSQLSwitchPortDBManager();
		return switchPortDBManager;
	}
}
