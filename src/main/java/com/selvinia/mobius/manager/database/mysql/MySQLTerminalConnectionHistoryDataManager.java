/*
 * Wraps the inherited TerminalConnectionHistoryDataManager in one lazily created instance and
 * overrides nothing.
 */
package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.mobius.manager.database.TerminalConnectionHistoryDataManager;

public class MySQLTerminalConnectionHistoryDataManager extends TerminalConnectionHistoryDataManager {
	private static MySQLTerminalConnectionHistoryDataManager terminalConnectionHistoryDataManager=null;
	private MySQLTerminalConnectionHistoryDataManager() {
		super();
	}

	/**
	 * The first call constructs the instance and stores it in the static field; every later call
	 * returns that same object.
	 */
	public static TerminalConnectionHistoryDataManager getTerminalConnectionHistoryDataManager(){
		if(terminalConnectionHistoryDataManager == null){
			terminalConnectionHistoryDataManager = new MySQLTerminalConnectionHistoryDataManager();
		}
		return terminalConnectionHistoryDataManager;
	}

}
