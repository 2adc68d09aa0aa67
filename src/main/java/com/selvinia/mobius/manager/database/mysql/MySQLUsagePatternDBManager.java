/*
 * Provides the inherited UsagePatternTchdDBManager behavior through one instance that
 * getUsagePatternTchdDBManager creates on its first call and returns on each later call.
 */
package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.mobius.manager.database.UsagePatternTchdDBManager;

public class MySQLUsagePatternDBManager extends UsagePatternTchdDBManager {
	private static MySQLUsagePatternDBManager usagePatternTchdDBManager=null;

	private MySQLUsagePatternDBManager() {
		super();
	}

	public static UsagePatternTchdDBManager getUsagePatternTchdDBManager(){
		if(usagePatternTchdDBManager == null){
			usagePatternTchdDBManager=new MySQLUsagePatternDBManager();
		}
		return usagePatternTchdDBManager;
	}
}
