/*
 * Unlike its sibling managers, this is not a singleton: each construction creates a new instance.
 */
package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.mobius.manager.database.SimpleServiceDBManager;

public class PostgreSQLSimpleServiceDBManager extends SimpleServiceDBManager {
	public PostgreSQLSimpleServiceDBManager() {
		super();
	}
}
