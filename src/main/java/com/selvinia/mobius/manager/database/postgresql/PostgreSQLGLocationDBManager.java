/*
 * Supplies one GLocationDBManager through getObtainGLocationDBManager, which creates the instance
 * on first use and returns that same object on every later call.
 */
package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.mobius.manager.database.GLocationDBManager;

public class PostgreSQLGLocationDBManager extends GLocationDBManager {

	private static PostgreSQLGLocationDBManager gLocDBManager = null;

	private PostgreSQLGLocationDBManager() {
		super();
	}

	public static GLocationDBManager getObtainGLocationDBManager() {
		if (gLocDBManager == null) {
			gLocDBManager = new PostgreSQLGLocationDBManager();
		}
		return gLocDBManager;

	}
}
