/*
 * Supplies the MySQL variant of CSVUploadDBManager as a lazily created singleton, built on the
 * first getter call that finds the field null; it adds no behavior.
 */
package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.mobius.manager.database.CSVUploadDBManager;

public class MySQLCSVUploadDBManager extends CSVUploadDBManager {
	private static MySQLCSVUploadDBManager csvUploadDBManager;

	private MySQLCSVUploadDBManager() {
	}

	public static CSVUploadDBManager getCSVUploadDBManager() {
		if (csvUploadDBManager == null) {
			csvUploadDBManager = new MySQLCSVUploadDBManager();
		}
		return csvUploadDBManager;
	}
	
	
}
