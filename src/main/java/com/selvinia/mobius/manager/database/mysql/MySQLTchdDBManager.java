/*
 * Provides the inherited TchdDBManager behavior as one instance, built on the first
 * getTchdDBManager call; the private constructor blocks any other construction.
 */
package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.mobius.manager.database.TchdDBManager;

public class MySQLTchdDBManager extends TchdDBManager {
	private static MySQLTchdDBManager tchdDBManager = null;

	private MySQLTchdDBManager() {
		super();
	}

	public static TchdDBManager getTchdDBManager() {
		if (tchdDBManager == null) {
			tchdDBManager = new MySQLTchdDBManager();
		}
		return tchdDBManager;
	}
}
