/*
 * Gives callers one TerminalPermissionDBManager instance whose inherited behavior is unchanged.
 */
package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.mobius.manager.database.TerminalPermissionDBManager;

public class MySQLTerminalPermissionDBManager extends TerminalPermissionDBManager {
	private static MySQLTerminalPermissionDBManager terminalPermissionDBManager=null;
	
	private MySQLTerminalPermissionDBManager() {
		super();
	}

	/**
	 * Creates the instance only while the static field is still null, then returns the stored
	 * object on each call.
	 */
	public static TerminalPermissionDBManager getTerminalPermissionDBManager(){
		if(terminalPermissionDBManager == null){
			terminalPermissionDBManager =new MySQLTerminalPermissionDBManager();
		}
		return terminalPermissionDBManager;
	}
}
