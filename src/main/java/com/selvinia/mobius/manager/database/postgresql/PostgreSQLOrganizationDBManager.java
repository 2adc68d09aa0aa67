/*
 * Exposes one PostgreSQL OrganizationDBManager, created on the first call to the static getter and
 * returned unchanged afterwards, because the constructor is private.
 */
package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.mobius.manager.database.OrganizationDBManager;

public class PostgreSQLOrganizationDBManager extends OrganizationDBManager {
	private static PostgreSQLOrganizationDBManager orgDBManager;

	private PostgreSQLOrganizationDBManager() {
		super();
	}

	public static OrganizationDBManager getObtainOrganizationDBManager() {
		if (orgDBManager == null) {
			orgDBManager = new PostgreSQLOrganizationDBManager();
		}
		return orgDBManager;
	}
}
