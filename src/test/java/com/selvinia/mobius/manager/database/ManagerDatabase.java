package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.mobius.manager.KOBANManager;

/**
 * Joins the database layer the way the server start does: the pool on the settings file
 * (system property mobius.db, config/db.properties by default), then KOBANManager's state.
 */
public final class ManagerDatabase {

	private static boolean started;

	private ManagerDatabase() {
	}

	public static synchronized void start() throws Exception {
		if (started) return;
		DBConnectionPoolManager.getInstance().startDBManager(System.getProperty("mobius.db", "config/db.properties"));
		KOBANManager.loadManagerState();
		started = true;
	}

	/** Runs a statement of the test's own, for setting up and checking rows. */
	public static int execute(String sql) throws Exception {
		DBConnection con = DBConnectionPoolManager.getInstance().getConnection();
		try {
			return con.execute(sql);
		} finally {
			con.close();
		}
	}

	public static OrderedMap[] select(String sql) throws Exception {
		DBConnection con = DBConnectionPoolManager.getInstance().getConnection();
		try {
			return con.select(sql);
		} finally {
			con.close();
		}
	}
}
