/*
 * Turns the superclass's detected-terminal query fragments into PostgreSQL text. Three builders
 * put SELECT in front of the superclass fragment and append LIMIT n when n is positive.
 * getSQLToGetAllTchds instead returns the superclass text as it is and does not use its limit.
 */
package com.selvinia.mobius.manager.database.masterbrowser.psql;

import com.selvinia.mobius.manager.database.masterbrowser.DetectedTerminalDBManager;

public class PostgreSQLDetectedTerminalDBManager extends DetectedTerminalDBManager {
	
	@Override
	protected String getSQLToGetTCHD(String locationname,long[] ids,String lastmac, int limit) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append(super.getSQLToGetTCHD(locationname,ids,lastmac));
		// A limit of zero or below adds no LIMIT clause, so the row count stays open; limit 50
		// ends the query with " LIMIT 50".
		if(limit > 0) {
			sb.append(" LIMIT ");
			sb.append(limit);
		}
		return sb.toString();
	}

	@Override
	protected String getSQLToGetAllTchds(String[] sIP, String[] sInf, int limit) {
		StringBuffer sb = new StringBuffer();
		// Only sIP and sInf reach the superclass; limit is not passed on or appended.
		sb.append(super.getSQLToGetAllTchds(sIP,sInf));
		return sb.toString();
	}
	
	@Override
	protected String getSQLToGetTCHDSearch(String locationname,long[] ids,String lastmac, int limit,String[] condition) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append(super.getSQLToGetTCHDSearch(locationname,ids,lastmac,condition));
		if(limit > 0) {
			sb.append(" LIMIT ");
			sb.append(limit);
		}
		return sb.toString();
	}
	
	@Override
	protected String getSQLToGetTCHDSearchOrg(String lastmac, int limit,String[] condition) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append(super.getSQLToGetTCHDSearchOrg(lastmac,condition));
		if(limit > 0) {
			sb.append(" LIMIT ");
			sb.append(limit);
		}
		return sb.toString();
	}
}
