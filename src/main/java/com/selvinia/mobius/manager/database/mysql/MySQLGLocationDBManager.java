/*
 * Hands out one MySQLGLocationDBManager, created on the first getter call that finds the field
 * null and returned as a GLocationDBManager; it overrides nothing.
 */
package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.mobius.manager.database.GLocationDBManager;

public class MySQLGLocationDBManager extends GLocationDBManager {
	private static MySQLGLocationDBManager gLocDBManager;

	
	private MySQLGLocationDBManager() {
	}
	
	public static GLocationDBManager getObtainGLocationDBManager() {
		
		
		if (gLocDBManager == null) {
			gLocDBManager = new MySQLGLocationDBManager();
		}
		return gLocDBManager;
	}

}
