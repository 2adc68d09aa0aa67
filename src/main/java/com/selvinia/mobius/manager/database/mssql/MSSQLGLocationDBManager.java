/*
 * Supplies one lazily created shared GLocationDBManager instance of this subclass, adding no
 * behavior of its own.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.mobius.manager.database.GLocationDBManager;

public class MSSQLGLocationDBManager extends GLocationDBManager {

	private static MSSQLGLocationDBManager gLocDBManager = null;

	private MSSQLGLocationDBManager() {

	}

	public static GLocationDBManager getObtainGLocationDBManager() {
		if(gLocDBManager== null){
			gLocDBManager = new MSSQLGLocationDBManager();
			}
		return gLocDBManager;
	}
}
