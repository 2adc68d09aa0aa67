/*
 * Supplies one lazily created shared NetworkServerDBManager instance of this subclass; the first
 * getter call creates it and later calls reuse it.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.mobius.manager.database.NetworkServerDBManager;

public class MSSQLNetworkServerDBManager extends NetworkServerDBManager {

	private static MSSQLNetworkServerDBManager networkServerDBManager = null;
	
	private MSSQLNetworkServerDBManager() {
		
	}
	
	public static NetworkServerDBManager getNetworkServerDBManager() {
		if(networkServerDBManager== null){
			networkServerDBManager = new MSSQLNetworkServerDBManager();
			}
		return networkServerDBManager;
	}
	
}
