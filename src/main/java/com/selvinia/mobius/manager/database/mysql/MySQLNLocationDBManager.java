/*
 * Hands out one MySQLNLocationDBManager, created on the first getter call that finds the field
 * null and returned as an NLocationDBManager; it overrides nothing.
 */
package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.mobius.manager.database.NLocationDBManager;

public class MySQLNLocationDBManager extends NLocationDBManager {
	private static MySQLNLocationDBManager nLocDBManager;
	
	private MySQLNLocationDBManager() {
	}
	
	public static NLocationDBManager getObtainNLocationDBManager() {
		if (nLocDBManager == null) {
			nLocDBManager = new MySQLNLocationDBManager();
		}
		return nLocDBManager;
	}

}
