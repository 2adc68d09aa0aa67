/*
 * Hands out one MySQLOrganizationDBManager, created on the first getter call that finds the field
 * null and returned as an OrganizationDBManager; it overrides nothing.
 */
package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.mobius.manager.database.OrganizationDBManager;

public class MySQLOrganizationDBManager extends OrganizationDBManager {
	private static MySQLOrganizationDBManager orgDBManager;

	
	private MySQLOrganizationDBManager() {
	}
	
	public static OrganizationDBManager getObtainOrganizationDBManager() {
		if (orgDBManager == null) {
			orgDBManager = new MySQLOrganizationDBManager();
		}
		return orgDBManager;
	}

}
