/*
 * Adds PostgreSQL LIMIT handling to the permitted-terminal queries. Each override writes SELECT,
 * or SELECT DISTINCT for the switch query, followed by the base column list and then the text the
 * base method builds for the same filters. A LIMIT is added only when the limit is positive. The
 * instance is a lazily created singleton stored under the base type.
 */
package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.mobius.manager.database.masterbrowser.PermittedTerminalDBManager;

public class PostgreSQLPermittedTerminalDBManager extends
		PermittedTerminalDBManager {

	private static PermittedTerminalDBManager permittedTerminalDBManager;

	private PostgreSQLPermittedTerminalDBManager() {
		super();
	}

	public static PermittedTerminalDBManager getPermittedTerminalDBManager() {

		if (permittedTerminalDBManager == null) {
			permittedTerminalDBManager = new PostgreSQLPermittedTerminalDBManager();
		}

		return permittedTerminalDBManager;
	}

	/**
	 * The base text is appended directly after the columns with no separator, so any space between
	 * them must come from that text. A limit of 50 ends the query with LIMIT 50, while 0 or a
	 * negative value returns every matching row.
	 */
	protected String getSQLToGetBasePort(final String locationid,
				final long[] portids, final long lastuserid,
				final String lastmac, final int limit) {

		final StringBuffer sb = new StringBuffer();

		sb.append("SELECT");
		sb.append(" ");

		sb.append(super.getPTLColumns());

		sb.append(super.getSQLToGetBasePort(locationid, portids, lastuserid, lastmac));
		if (0 < limit) {
			sb.append(" ");
			sb.append("LIMIT");
			sb.append(" ");
			sb.append(limit);
		}

		return sb.toString();
	}

	
	/**
	 * DISTINCT removes identical rows before LIMIT counts them.
	 */
	protected String getSQLToGetBaseSwitch(final String locationid,
				final long[] switchids, final long lastuserid,
				final String lastmac, final int limit) {

		final StringBuffer sb = new StringBuffer();

		sb.append("SELECT DISTINCT");
		sb.append(" ");

		sb.append(super.getPTLColumns());


		sb.append(super.getSQLToGetBaseSwitch(locationid, switchids, lastuserid, lastmac));
		if (0 < limit) {
			sb.append(" ");
			sb.append("LIMIT");
			sb.append(" ");
			sb.append(limit);
		}

		return sb.toString();
	}

	protected String getSQLToGet(final long[] glocationids,	final long lastuserid, 
								 final String lastmac, final int limit) {

		final StringBuffer sb = new StringBuffer();

		sb.append("SELECT");
		sb.append(" ");

		sb.append(super.getPTLColumns());

		sb.append(super.getSQLToGet(glocationids, lastuserid, lastmac));
		if (0 < limit) {
			sb.append(" ");
			sb.append("LIMIT");
			sb.append(" ");
			sb.append(limit);
		}

		return sb.toString();
	}



}
