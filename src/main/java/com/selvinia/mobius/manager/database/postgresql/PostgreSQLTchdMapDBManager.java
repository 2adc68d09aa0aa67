/*
 * Holds the single PostgreSQL TchdMapDBManager. The private constructor means callers receive it
 * only from the lazily initialising static getter.
 */
package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.mobius.manager.database.TchdMapDBManager;

public class PostgreSQLTchdMapDBManager extends TchdMapDBManager {
	private static PostgreSQLTchdMapDBManager tchdMapDBManager;

	private PostgreSQLTchdMapDBManager() {
		super();
	}

	public static TchdMapDBManager getTchdMapDBManager() {
		if (tchdMapDBManager == null) {
			tchdMapDBManager = new PostgreSQLTchdMapDBManager();
		}
		return tchdMapDBManager;
	}
}
