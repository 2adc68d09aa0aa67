/*
 * Supplies one shared TerminalDBManager, built on the first getTerminalDBManager call; the private
 * constructor makes that getter the only entry point, and no inherited behavior is overridden.
 */
package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.mobius.manager.database.TerminalDBManager;

public class MySQLTerminalDBManager extends TerminalDBManager {
	private static MySQLTerminalDBManager terminalDBManager = null;

	private MySQLTerminalDBManager() {
		super();
	}

	public static TerminalDBManager getTerminalDBManager() {
		if (terminalDBManager == null) {
			terminalDBManager = new MySQLTerminalDBManager();
		}
		return terminalDBManager;
	}
}
