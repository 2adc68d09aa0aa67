package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.mobius.manager.database.SwitchGLocRegPortListDBManager;

public class MySQLSwitchGLocRegPortListDBManager extends
		SwitchGLocRegPortListDBManager {
	private static MySQLSwitchGLocRegPortListDBManager switchGlocRegPortDBMang = null;

	private MySQLSwitchGLocRegPortListDBManager() {
		super();
	}

	public static SwitchGLocRegPortListDBManager getPortDBManager() {
		if (switchGlocRegPortDBMang == null) {
			switchGlocRegPortDBMang = new MySQLSwitchGLocRegPortListDBManager();
		}
		return switchGlocRegPortDBMang;
	}
}
