/*
 * Supplies one lazily created shared NetworkDBManager instance of this subclass, which overrides
 * nothing and adds no behavior.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.mobius.manager.database.NetworkDBManager;

public class MSSQLNetworkDBManager extends NetworkDBManager {

	private static MSSQLNetworkDBManager networkDBManager = null;
	
	private MSSQLNetworkDBManager() {
		
	}
	
	public static NetworkDBManager getNetworkDBManager() {
		if(networkDBManager== null){
			networkDBManager = new MSSQLNetworkDBManager();
			}
		return networkDBManager;
	}
	
}
