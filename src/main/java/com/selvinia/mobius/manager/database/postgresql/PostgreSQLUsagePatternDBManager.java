/*
 * Exposes the single PostgreSQL UsagePatternTchdDBManager. Its getter creates the object on the
 * first call, returns it afterwards, and the class overrides nothing.
 */
package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.mobius.manager.database.UsagePatternTchdDBManager;

public class PostgreSQLUsagePatternDBManager extends UsagePatternTchdDBManager {
	private static PostgreSQLUsagePatternDBManager usagePatternTchdDBManager;

	private PostgreSQLUsagePatternDBManager() {
		super();
	}

	public static UsagePatternTchdDBManager getUsagePatternTchdDBManager() {
		if (usagePatternTchdDBManager == null) {
			usagePatternTchdDBManager = new PostgreSQLUsagePatternDBManager();
		}
		return usagePatternTchdDBManager;
	}

}
