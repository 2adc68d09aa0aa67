/*
 * Builds SQL Server query text for permitted-terminal lookups by putting SELECT, an optional TOP
 * row cap and the shared column list in front of the rest of the statement, which the parent class
 * generates. All three overrides follow this same order, so the parent's text must begin where the
 * column list ends. One shared instance is created on the first request and returned on every
 * later one.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.mobius.manager.database.masterbrowser.PermittedTerminalDBManager;

public class MSSQLPermittedTerminalDBManager extends PermittedTerminalDBManager {

	private static PermittedTerminalDBManager permittedTerminalDBManager=null;
	private MSSQLPermittedTerminalDBManager(){
	}
	public static PermittedTerminalDBManager getPermittedTerminalDBManager(){
		if(permittedTerminalDBManager==null){
			permittedTerminalDBManager = new MSSQLPermittedTerminalDBManager();
		}
		return permittedTerminalDBManager;
	}
	
	@Override
	protected String getSQLToGetBasePort(String locationidcolname, long[] locationids, long lastid, String lastmac, int limit){
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		// A limit of zero or less adds no TOP clause and so puts no row cap on the query; a limit
		// of 3 gives "SELECT TOP 3 " before the columns.
		if(limit > 0){
			sb.append("TOP ");
			sb.append(limit);
			sb.append(" ");
		}
		sb.append(super.getPTLColumns());
		// The parent supplies everything after the column list from the same arguments, minus the
		// limit.
		sb.append(super.getSQLToGetBasePort(locationidcolname, locationids, lastid, lastmac));
		return sb.toString();
	}
	
	@Override
	protected String getSQLToGetBaseSwitch(String locationidcolname, long[] locationids, long lastid, String lastmac, int limit){
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		if(limit > 0){
			sb.append("TOP ");
			sb.append(limit);
			sb.append(" ");
		}
		sb.append(super.getPTLColumns());
		sb.append(super.getSQLToGetBaseSwitch(locationidcolname, locationids, lastid, lastmac));
		return sb.toString();
	}
	
	@Override
	protected String getSQLToGet(long[] glocationids, long lastid, String mac, int limit) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		if(limit > 0){
			sb.append("TOP ");
			sb.append(limit);
			sb.append(" ");
		}
		sb.append(super.getPTLColumns());
		sb.append(super.getSQLToGet(glocationids, lastid, mac));
		return sb.toString();
	}
	
	/**
	 * Prints the port query for locations 1, 2 and 3 with a limit of 3, calling the private
	 * constructor directly instead of using the shared instance.
	 */
	public static void main(String[] args) {
		String locationidcol = "GLocation_ID";
		long[] locationids = new long[]{1,2,3};
		String mac = "00:00:00:00:00:00";
		long lastid = 3;
		System.out.println(new MSSQLPermittedTerminalDBManager().getSQLToGetBasePort(locationidcol, locationids, lastid, mac, 3));
	}
}
