/*
 * Exposes the SwitchGLocRegPortListDBManager behavior it inherits, unchanged, through one shared
 * instance that is created on the first getPortDBManager call and returned on every later call.
 */
package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.mobius.manager.database.SwitchGLocRegPortListDBManager;

public class MySQLSwitchGLocRegPortListDBManager extends
		SwitchGLocRegPortListDBManager {
	private static MySQLSwitchGLocRegPortListDBManager switchGLocRegPortListDBManager = null;

	/**
	 * Private, so the static getter is the only way to obtain an instance.
	 */
	private MySQLSwitchGLocRegPortListDBManager() {
		super();
	}

	public static SwitchGLocRegPortListDBManager getPortDBManager() {
		if (switchGLocRegPortListDBManager == null) {
			switchGLocRegPortListDBManager = new MySQLSwitchGLocRegPortListDBManager();
		}
		return switchGLocRegPortListDBManager;
	}
}
