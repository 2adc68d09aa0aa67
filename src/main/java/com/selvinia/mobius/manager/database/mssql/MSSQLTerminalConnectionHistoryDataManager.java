/*
 * Provides the SQL Server terminal connection history data manager as one shared instance. The
 * instance is created lazily on the first getter call, and every later call returns that same
 * object; all of its behavior comes from the parent class.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.mobius.manager.database.TerminalConnectionHistoryDataManager;

public class MSSQLTerminalConnectionHistoryDataManager extends
		TerminalConnectionHistoryDataManager {

	private static MSSQLTerminalConnectionHistoryDataManager terminalConnectionHistoryDataManager = null;
	
	private MSSQLTerminalConnectionHistoryDataManager() {
	}
	
	public static TerminalConnectionHistoryDataManager getTerminalConnectionHistoryDataManager(){
		if(terminalConnectionHistoryDataManager == null) {
			terminalConnectionHistoryDataManager = new MSSQLTerminalConnectionHistoryDataManager();
		}
		
		return terminalConnectionHistoryDataManager;
	}

}
