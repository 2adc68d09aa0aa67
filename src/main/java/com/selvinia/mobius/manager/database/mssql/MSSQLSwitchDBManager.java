/*
 * Builds the SQL Server condition that filters switches: it is true when the database function
 * isBelongTo, qualified with the pool's configured user name, returns 1 for IPAddress and the
 * given network.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.mobius.manager.database.SwitchDBManager;

public class MSSQLSwitchDBManager extends SwitchDBManager {

	/**
	 * The pool configuration is read when this class is initialized, because the static instance
	 * is built at that time.
	 */
	private String userName = DBConnectionPoolManager.getInstance().getConfigValue().getUser();
	private final static String FUNCTION_ISBELONGTO = "isBelongTo";
	private static MSSQLSwitchDBManager manager = new MSSQLSwitchDBManager();
	
	public static MSSQLSwitchDBManager getInstance() {
		return manager;
	}
		
	@Override
	protected String getConditionSQLByNW(final String network) {
		final StringBuffer sb = new StringBuffer();
		sb.append(userName+"."+FUNCTION_ISBELONGTO);
		sb.append("(IPAddress");
		// Single quotes are doubled so the network stays one string literal; a null network is
		// written as the text null.
		sb.append(",'"+String.valueOf(network).replace("'", "''")+"')");
		sb.append(" =1");
		return sb.toString();
	}
}
