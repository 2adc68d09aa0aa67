package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.mobius.manager.database.SwitchGLocRegPortListDBManager;

public class PostgreSQLSwitchGLocRegPortListDBManager extends
		SwitchGLocRegPortListDBManager {
	private static PostgreSQLSwitchGLocRegPortListDBManager switchGlocRegPortDBMang;

	private PostgreSQLSwitchGLocRegPortListDBManager() {
		super();
	}

	/**
	 * Creates the instance on the first call. Every later call returns that same instance, shared
	 * by all callers.
	 */
	public static SwitchGLocRegPortListDBManager getPortDBManager() {
		if (switchGlocRegPortDBMang == null) {
			switchGlocRegPortDBMang = new PostgreSQLSwitchGLocRegPortListDBManager();
		}
		return switchGlocRegPortDBMang;
	}
}
