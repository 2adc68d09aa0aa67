/*
 * Supplies one PostgreSQL TerminalConnectionHistoryDataManager. The static getter constructs it
 * the first time it is asked for and returns that same object on every later request, and the
 * class adds no query overrides.
 */
package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.mobius.manager.database.TerminalConnectionHistoryDataManager;

public class PostgreSQLTerminalConnectionHistoryDataManager extends TerminalConnectionHistoryDataManager{

	private static PostgreSQLTerminalConnectionHistoryDataManager terminalConnectionHistoryDataManager = null;
	
	private PostgreSQLTerminalConnectionHistoryDataManager() {
		super();
	}

	public static TerminalConnectionHistoryDataManager getTerminalConnectionHistoryDataManager() {

		if ( terminalConnectionHistoryDataManager == null ) {
			terminalConnectionHistoryDataManager = new PostgreSQLTerminalConnectionHistoryDataManager();
		}

		return terminalConnectionHistoryDataManager;
	}
}
