/*
 * Gives a shared SQL Server switch-port manager that is created on the first accessor call and
 * returned on every later call. It adds no overrides of its own.
 */
package com.selvinia.mobius.manager.database.masterbrowser.mssql;

import com.selvinia.mobius.manager.database.masterbrowser.SwitchPortDBManager;

public class MSSQLSwitchPortDBManager extends SwitchPortDBManager
{

	private static MSSQLSwitchPortDBManager switchPortDBManager;
	
	public static SwitchPortDBManager getSwichPortDBManager()
	{
		if(switchPortDBManager == null)
		{
			switchPortDBManager = new MSSQLSwitchPortDBManager();
		}
		return switchPortDBManager;
	}
}
