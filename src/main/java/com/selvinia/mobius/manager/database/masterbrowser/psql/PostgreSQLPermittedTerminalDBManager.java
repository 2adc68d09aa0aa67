/*
 * Builds PostgreSQL permitted-terminal queries from three parts: SELECT, the column list from
 * getPTLColumns, and the superclass's remaining clause text for the port, switch or location-id
 * case. The base-port and base-switch queries select DISTINCT rows, and getSQLToGet does not.
 */
package com.selvinia.mobius.manager.database.masterbrowser.psql;

import com.selvinia.mobius.manager.database.masterbrowser.PermittedTerminalDBManager;

public class PostgreSQLPermittedTerminalDBManager extends PermittedTerminalDBManager {

	@Override
	protected String getSQLToGetBasePort(String locationname, long[] ids, long lastid,String lastmac, int limit) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT Distinct ");
		sb.append(super.getPTLColumns());
		sb.append(super.getSQLToGetBasePort(locationname, ids, lastid,lastmac));
		// A positive limit appends LIMIT, so limit 10 ends the query with " LIMIT 10", while 0
		// leaves it unbounded.
		if(limit > 0) {
			sb.append(" LIMIT ");
			sb.append(limit);
		}
		return sb.toString();
	}

	@Override
	protected String getSQLToGetBaseSwitch(String locationname, long[] ids,long lastid, String lastmac, int limit) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT Distinct ");
		sb.append(super.getPTLColumns());
		sb.append(super.getSQLToGetBaseSwitch(locationname, ids,lastid,lastmac));
		if(limit > 0) {
			sb.append(" LIMIT ");
			sb.append(limit);
		}
		return sb.toString();
	}

	@Override
	protected String getSQLToGet(long[] glocationids, long lastid,String lastmac, int limit) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append(super.getPTLColumns());
		// The limit stays out of the superclass call and is applied only here.
		sb.append(super.getSQLToGet(glocationids, lastid,lastmac));
		if(limit > 0) {
			sb.append(" LIMIT ");
			sb.append(limit);
		}
		return sb.toString();
	}
}
