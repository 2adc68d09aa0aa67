package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.mobius.manager.database.CSVUploadDBManager;

public class PostgreSQLCSVUploadDBManager extends CSVUploadDBManager {
	private static PostgreSQLCSVUploadDBManager csvUploadDBManager = null;

	private PostgreSQLCSVUploadDBManager() {
		super();
	}

	/**
	 * Returns the instance of this class (singleton pattern).
	 * 
	 * @return The instance of this class.
	 */
	public static CSVUploadDBManager getCSVUploadDBManager() {
		if (csvUploadDBManager == null) {
			csvUploadDBManager = new PostgreSQLCSVUploadDBManager();
		}
		return csvUploadDBManager;
	}

}
