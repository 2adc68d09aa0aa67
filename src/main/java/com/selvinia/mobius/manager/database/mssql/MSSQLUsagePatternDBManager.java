/*
 * Provides one shared SQL Server usage pattern Tchd data manager, built on the first getter call
 * and returned again afterwards; all of its behavior comes from the parent.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.mobius.manager.database.UsagePatternTchdDBManager;

public class MSSQLUsagePatternDBManager extends UsagePatternTchdDBManager {

	private static MSSQLUsagePatternDBManager usagePatternTchdDBManager = null;

	private MSSQLUsagePatternDBManager() {
	}

	public static UsagePatternTchdDBManager getUsagePatternTchdDBManager() {
		if (usagePatternTchdDBManager == null) {
			usagePatternTchdDBManager = new MSSQLUsagePatternDBManager();
		}

		return usagePatternTchdDBManager;
	}
}
