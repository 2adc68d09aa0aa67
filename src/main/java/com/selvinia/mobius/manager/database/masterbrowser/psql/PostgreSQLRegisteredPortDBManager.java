package com.selvinia.mobius.manager.database.masterbrowser.psql;

import com.selvinia.mobius.manager.database.masterbrowser.RegisteredPortDBManager;

public class PostgreSQLRegisteredPortDBManager extends RegisteredPortDBManager {

	@Override
	protected String getSQLToGetPortList(String locationname, long[] ids, long lastid, int limit) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		// The parent's text ends with its ORDER BY, so the LIMIT goes after it; a limit of zero or
		// less leaves the rows unbounded.
		sb.append(super.getSQLToGetPortList(locationname, ids, lastid));
		if(limit > 0) {
			sb.append(" LIMIT ");
			sb.append(limit);
		}
		return sb.toString();
	}
}
