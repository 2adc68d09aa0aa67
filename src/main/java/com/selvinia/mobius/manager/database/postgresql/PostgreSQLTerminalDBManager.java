/*
 * Keeps one PostgreSQL TerminalDBManager, created by the static getter on its first call and
 * returned as the same object thereafter.
 */
package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.mobius.manager.database.TerminalDBManager;

public class PostgreSQLTerminalDBManager extends TerminalDBManager {
	private static PostgreSQLTerminalDBManager terminalDBManager = null;

	private PostgreSQLTerminalDBManager() {
		super();
	}

	public static TerminalDBManager getTerminalDBManager() {
		if (terminalDBManager == null) {
			terminalDBManager = new PostgreSQLTerminalDBManager();
		}
		return terminalDBManager;
	}
}
