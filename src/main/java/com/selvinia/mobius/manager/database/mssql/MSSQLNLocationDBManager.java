/*
 * Supplies one lazily created shared NLocationDBManager instance of this subclass, adding no
 * behavior of its own.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.mobius.manager.database.NLocationDBManager;

public class MSSQLNLocationDBManager extends NLocationDBManager {

	private static MSSQLNLocationDBManager nLocDBManager = null;

	private MSSQLNLocationDBManager () {
		
	}

	public static NLocationDBManager getObtainNLocationDBManager() {
		if(nLocDBManager== null){
			nLocDBManager = new MSSQLNLocationDBManager();
			}
		return nLocDBManager;
	}

}
