/*
 * Supplies one lazily created shared OrganizationDBManager instance of this subclass; the first
 * getter call creates it and later calls reuse it.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.mobius.manager.database.OrganizationDBManager;

public class MSSQLOrganizationDBManager  extends OrganizationDBManager {
	
	private static MSSQLOrganizationDBManager orgDBManager = null;
	
	private MSSQLOrganizationDBManager() {
		
	}
	
	public static OrganizationDBManager getObtainOrganizationDBManager() {
		if(orgDBManager== null){
			orgDBManager = new MSSQLOrganizationDBManager();
			}
		return orgDBManager;
	}

}
