/*
 * Provides one eagerly created PostgreSQL sensor auxiliary-info manager whose getMatchString
 * supplies a concatenated percent sign.
 */
package com.selvinia.mobius.manager.database.masterbrowser.psql;

import com.selvinia.mobius.manager.database.SensorAuxInfoDBManager;

public class PostgreSQLSensorAuxInfoDBManager extends SensorAuxInfoDBManager {
	
	
	private static final PostgreSQLSensorAuxInfoDBManager INSTANCE = new PostgreSQLSensorAuxInfoDBManager();

	public static PostgreSQLSensorAuxInfoDBManager getDBManager(){
		return INSTANCE;
	}
	
	/* (non-Javadoc)
	 * @see com.selvinia.mobius.manager.database.SensorAuxInfoDBManager#getMatchString()
	 */
	@Override
	protected String getMatchString() {
		// Because the text begins with the || operator, it has to follow another SQL expression to
		// be valid.
		return "|| '%'";
	}

}
