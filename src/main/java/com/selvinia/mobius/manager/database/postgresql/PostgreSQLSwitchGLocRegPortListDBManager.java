/*
 * Keeps one PostgreSQL SwitchGLocRegPortListDBManager, created by the first call to
 * getPortDBManager and reused afterwards. Despite its name, getPortDBManager returns this
 * SwitchGLocRegPortListDBManager instance.
 */
package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.mobius.manager.database.SwitchGLocRegPortListDBManager;

public class PostgreSQLSwitchGLocRegPortListDBManager extends
		SwitchGLocRegPortListDBManager {
	private static PostgreSQLSwitchGLocRegPortListDBManager switchGLocRegPortListDBManager;

	private PostgreSQLSwitchGLocRegPortListDBManager() {
		super();
	}

	public static SwitchGLocRegPortListDBManager getPortDBManager() {
		if (switchGLocRegPortListDBManager == null) {
			switchGLocRegPortListDBManager = new PostgreSQLSwitchGLocRegPortListDBManager();
		}
		return switchGLocRegPortListDBManager;
	}
}
