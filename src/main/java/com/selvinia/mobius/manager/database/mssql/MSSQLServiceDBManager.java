/*
 * Provides one shared SQL Server service data manager, built on the first getter call and returned
 * again afterwards; every behavior comes from the parent class.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.mobius.manager.database.ServiceDBManager;

public class MSSQLServiceDBManager extends ServiceDBManager {

	private static MSSQLServiceDBManager serviceDBManager = null;
	
	private MSSQLServiceDBManager() {}
	
	public static ServiceDBManager getServiceDBManager() {
		
		if(serviceDBManager == null) {
			serviceDBManager = new MSSQLServiceDBManager();
		}
		
		return serviceDBManager;
	}

}
