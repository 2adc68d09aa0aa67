/*
 * Supplies one lazily created shared CSVUploadDBManager instance of this subclass, which adds no
 * behavior of its own.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.mobius.manager.database.CSVUploadDBManager;

public class MSSQLCSVUploadDBManager extends CSVUploadDBManager {
	
	private static MSSQLCSVUploadDBManager csvUploadDBManager = null;
	
	
	private MSSQLCSVUploadDBManager(){
		
	}
	public static CSVUploadDBManager getCSVUploadDBManager() {
		if(csvUploadDBManager == null){
			csvUploadDBManager = new MSSQLCSVUploadDBManager();
		}
		
		return csvUploadDBManager;
	}
}
