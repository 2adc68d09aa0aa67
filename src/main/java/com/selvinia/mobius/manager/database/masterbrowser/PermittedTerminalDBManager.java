package com.selvinia.mobius.manager.database.masterbrowser;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.mobius.manager.database.DBAccessException;
import com.selvinia.mobius.switches.Port;
import com.selvinia.mobius.switches.PortList;
import com.selvinia.mobius.userterminal.PermittedTerminal;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.logging.Level;

/**
 * {@link PermittedTerminalDBManager} generates SQL for permitted terminal
 * and invokes SQL.
 * 
 */
public abstract class PermittedTerminalDBManager {

	//////////////////////////////////////////////////////////////
	//// public methods
	//////////////////////////////////////////////////////////////

	/**
	 * Gets total number of Permitted Location record including Port's N level location ID.
	 * @param nlocationids N Location IDs
	 * @return records count
	 * @throws DBAccessException
	 */
	public int getPermittedTerminalCountBaseN(long[] nlocationids) throws DBAccessException {

		// The count helpers take a fully qualified column name, unlike the page queries.
		String sql = getSQLToGetPTCount("Port.nlocation_id", nlocationids);

		return getPermittedTerminalCount(sql);
	}


	/**
	 * Gets total number of Permitted Location record including Switch's organization ID.
	 * @param organizationids organizationids
	 * @return records count
	 * @throws DBAccessException
	 */
	public int getPermittedTerminalCountBaseO(long[] organizationids) throws DBAccessException {

		String sql = getSQLToGetPTCount("Switch.Organization_ID", organizationids);

		return getPermittedTerminalCount(sql);
	}



	/**
	 * Gets total number of Permitted Location record including Permitted Location's G location ID.
	 * @param glocationids G Location IDs
	 * @return records count
	 * @throws DBAccessException
	 */
	public int getPermittedTerminalCountBaseG(long[] glocationids) throws DBAccessException {

		// The G location count uses the PermittedLocations-only query, so it ignores deleted
		// switches.
		String sql = getSQLToGetPTCount(glocationids);

		return getPermittedTerminalCount(sql);
	}


	/**
	 * Gets total number of Permitted Location record including Switch's G location ID.
	 * @param switchglocationids G Location IDs
	 * @return records count
	 * @throws DBAccessException
	 */
	public int getPermittedTerminalCountBaseSwitchG(long[] switchglocationids) throws DBAccessException {

		String sql = getSQLToGetPTCount("Switch.Glocation_ID", switchglocationids);

		return getPermittedTerminalCount(sql);
	}


	/**
	 * Gets total number of Permitted Location record including Port's G location ID.
	 * @param portglocationids G Location IDs
	 * @return records count
	 * @throws DBAccessException
	 */
	public int getPermittedTerminalCountBasePortG(long[] portglocationids) throws DBAccessException {

		String sql = getSQLToGetPTCount("Port.glocation_id", portglocationids);

		return getPermittedTerminalCount(sql);
	}



	//////////////////////////////////////////////////////////////


	/**
	 * Gets Permitted Terminal based on Port's N level location.
	 * @param nlocationids 				N Location IDs
	 * @param lastid					G Location ID to be started. the last row of previous page.
	 * @param lastmac					MAC Address to be started. the last row of previous page.
	 * @param numberdataperlist			Number of record to be fetched
	 * @return	Permitted Location
	 * @throws	DBAccessException
	 */
	public PermittedTerminal[] getPermittedTerminalBaseN(long[] nlocationids, long lastid, String lastmac, int numberdataperlist) throws DBAccessException{

		// getSQLToGetBasePort qualifies the column itself, so only the bare name is passed here.
		String sql = getSQLToGetBasePort("nlocation_id", nlocationids, lastid, lastmac, numberdataperlist);

		return getPermittedTerminal(sql);
	}


	/**
	 * Gets Permitted Terminal based on Switch's organiation id.
	 * @param organizationids organiaions id
	 * @param lastid					G Location ID to be started. the last row of previous page.
	 * @param lastmac					MAC Address to be started. the last row of previous page.
	 * @param numberdataperlist			Number of record to be fetched
	 * @return	Permitted Location
	 * @throws DBAccessException
	 */
	public PermittedTerminal[] getPermittedTerminalBaseO(long[] organizationids, long lastid, String lastmac, int numberdataperlist)
		throws DBAccessException {

		// getSQLToGetBaseSwitch prefixes Switch., so only the bare column name is passed.
		String sql = getSQLToGetBaseSwitch("Organization_ID", organizationids, lastid, lastmac, numberdataperlist);

		return getPermittedTerminal(sql);
	}


	/**
	 * Gets Permitted Terminal based on Perrmitted Location's G Location ID.
	 * @param glocationids G Location IDs
	 * @param lastid					G Location ID to be started. the last row of previous page.
	 * @param lastmac					MAC Address to be started. the last row of previous page.
	 * @param numberdataperlist			Number of record to be fetched
	 * @return	Permitted Location
	 * @throws	DBAccessException
	 */
	public PermittedTerminal[] getPermittedTerminalBaseG(long[] glocationids, long lastid, String lastmac, int numberdataperlist)
			throws DBAccessException {

		String sql = getSQLToGet(glocationids, lastid, lastmac, numberdataperlist);

		return getPermittedTerminal(sql);
	}



	/**
	 * Gets Permitted Terminal based on Switch's G Location ID.
	 * @param switchglocationids G Location IDs
	 * @param lastid					G Location ID. to be started. the last row of previous page
	 * @param lastmac					MAC Address to be started. the last row of previous page.
	 * @param numberdataperlist			Number of record to be fetched
	 * @return	Permitted Location
	 * @throws	DBAccessException
	 */
	public PermittedTerminal[] getPermittedTerminalBaseSwitchG(long[] switchglocationids, long lastid, String lastmac, int numberdataperlist)
		throws DBAccessException {

		String sql = getSQLToGetBaseSwitch("Glocation_ID", switchglocationids, lastid, lastmac, numberdataperlist);

		return getPermittedTerminal(sql);
	}


	/**
	 * Gets Permitted Terminal based on Port's G Location ID.
	 * @param portglocationids G Location IDs
	 * @param lastid					G Location ID. to be started. the last row of previous page
	 * @param lastmac					MAC Address to be started. the last row of previous page.
	 * @param numberdataperlist			Number of record to be fetched
	 * @return	Permitted Location
	 * @throws	DBAccessException
	 */
	public PermittedTerminal[] getPermittedTerminalBasePortG(long[] portglocationids, long lastid, String lastmac, int numberdataperlist)
		throws DBAccessException {

		String sql = getSQLToGetBasePort("glocation_id", portglocationids, lastid, lastmac, numberdataperlist);

		return getPermittedTerminal(sql);
	}




	//////////////////////////////////////////////////////////////
	//// private methods
	//////////////////////////////////////////////////////////////

	/**
	 * Gets permitted terminals by SQL
	 * @param sql SQL to be executed
	 * @return permitted terminals, or null when nothing was found
	 * @throws DBAccessException
	 */
	private PermittedTerminal[] getPermittedTerminal(String sql) throws DBAccessException {
		DBConnection dbcon;
		try	{ dbcon = DBConnectionPoolManager.getInstance().getConnection(); }
		catch(DBConnectionNotPooledException e) 	{ throw new DBAccessException(e); }
		catch(DBConnectionFailedException e) 		{ throw new DBAccessException(e); }

		try {
			OrderedMap[] maps = dbcon.select(sql);

			Logger.TERMINAL.info(maps.length + " permitted terminal were found.");

			// No rows gives null, not an empty array, so callers must check for null.
			if (maps.length < 1) return null;

			PermittedTerminal[] pts = new PermittedTerminal[maps.length];
			for (int i=0; i < maps.length; i++) {
				pts[i] = createPT(maps[i]);
			}

			return pts;
		} catch (SQLException e) {
			Logger.TERMINAL.warning("Failed selecting permitted terminal. SQL=" + sql + " ERROR=" + e.getMessage());
			Logger.EXCEPTION.log(Level.WARNING, "While selecting permitted terminal.", e);
			throw new DBAccessException("Failure selecting permitted terminal. ERROR=" + e.getMessage(), e, sql);
		} finally {
			// dbcon is always assigned at this point. The connection is closed on every path after
			// it was obtained, including the thrown DBAccessException.
			if (dbcon != null) dbcon.close();
		}
	}


	/**
	 * Gets SQL string for Permitted Terminal count based on any column of Permitted Locations table.
	 * @param locationname specified column's name (e.g)Switch.Organization_ID, Port.glocation_id..
	 * @param ids IDs
	 * @return SQL
	 */
	private String getSQLToGetPTCount(String locationname, long[] ids) {
		StringBuffer sb = new StringBuffer();

		sb.append("SELECT COUNT(");
			sb.append("PermittedLocations"); sb.append("."); sb.append("MACAddress");
		sb.append(") FROM ");
		sb.append("(");
			sb.append("PermittedLocations");
			sb.append(" LEFT JOIN ");
			sb.append("Port");
			sb.append(" ON ");
			sb.append("PermittedLocations"); sb.append("."); sb.append("GLocation_ID");
			sb.append("=");
			sb.append("Port"); sb.append("."); sb.append("glocation_id");
		sb.append(")");
		sb.append(" LEFT JOIN ");
		sb.append("Switch");
		sb.append(" ON ");
			sb.append("Port"); sb.append("."); sb.append("switch_id");
			sb.append("=");
			sb.append("Switch"); sb.append("."); sb.append("Switch_ID");

		// The WHERE tests a column from a LEFT JOIN, so rows with no matching Port or Switch have
		// Switch_Deletedate NULL and are still counted. Only rows tied to a switch with a delete
		// date are excluded.
		sb.append(" WHERE ");
		sb.append("Switch"); sb.append("."); sb.append("Switch_Deletedate");
		sb.append(" IS NULL");

		// The IN filter is added only when the first ID is positive. A null array, or a first
		// element of 0 or less, counts every row on non-deleted switches. An empty array throws on
		// ids[0].
		if ( ids != null && ids[0] > 0) {
		sb.append(" AND ");
			sb.append(locationname);
			sb.append(" IN (");
			for (int i=0; i < ids.length; i++) {
				sb.append(ids[i]);
				if ( i+1 < ids.length ) sb.append(",");
			}
			sb.append(")");
		}
		return sb.toString();
	}

	/**
	 * Gets SQL string for Permitted Terminal count based on Permitted Locations table.
	 * @param glocationids G location IDs
	 * @return SQL
	 */
	private String getSQLToGetPTCount(long[] glocationids) {
		StringBuffer sb = new StringBuffer();

		sb.append("SELECT COUNT(*"); sb.append(")");
			sb.append(" FROM ");
			sb.append("PermittedLocations");

		// Unlike the other count query, null here counts every PermittedLocations row, with no
		// switch or port join.
		if ( glocationids != null && glocationids[0] > 0 ) {
			sb.append(" WHERE ");
			sb.append("GLocation_ID");

			sb.append(" IN (");
			for (int i=0; i < glocationids.length; i++) {
				sb.append(glocationids[i]);
				if ( i+1 < glocationids.length ) sb.append(",");
			}
			sb.append(")");
		}

		return sb.toString();
	}



	/**
	 * Gets Permitted Terminal Count by SQL
	 * @param sql SQL to be executed
	 * @return	Number of records
	 * @throws	DBAccessException
	 */
	private int getPermittedTerminalCount(String sql) throws DBAccessException {
		DBConnection dbcon;
		try	{ dbcon = DBConnectionPoolManager.getInstance().getConnection(); }
		catch(DBConnectionNotPooledException e) 	{ throw new DBAccessException(e); }
		catch(DBConnectionFailedException e) 		{ throw new DBAccessException(e); }

		try {
			OrderedMap[] maps = dbcon.select(sql);
			// A COUNT query returns exactly one row, so an empty result is treated as an access
			// failure rather than a count of 0.
			if (maps.length < 1) {
				Logger.TERMINAL.warning("Nothing record was returned from SQL=" + sql);
				throw new DBAccessException(sql);
			}

			// The COUNT column has no alias, so it is read by position rather than by name.
			return Integer.parseInt(maps[0].get(0));
		} catch(SQLException e) {
			Logger.TERMINAL.warning("Failed to get count of permitted terminal. SQL=" + sql + " ERROR=" + e.getMessage());
			Logger.EXCEPTION.log(Level.WARNING, "While getting count of permitted terminal.", e);
			throw new DBAccessException(e);
		} finally {
			if (dbcon != null) dbcon.close();
		}

	}


	/**
	 * Creates a permitted terminal instance from database row.
	 * @param rs database row
	 * @return particular permitted terminal instance
	 */
	private PermittedTerminal createPT(OrderedMap rs) {
		PermittedTerminal pt = new PermittedTerminal();
		pt.setMacAddress(rs.get("MACAddress"));
		pt.setTerminalName(rs.get("Terminal_Name"));
		pt.setTerminalDescription(rs.get("Terminal_Description"));
		pt.setUserID(rs.get("Identification"));
		pt.setUserName(rs.get("User_Name"));
		// GLocation_ID is parsed without a null check, so every row must carry it.
		// currentglocation_id is optional and left unset when NULL.
		pt.setGLocationID(Long.parseLong(rs.get("GLocation_ID")) );

		if (rs.get("currentglocation_id") != null) {
			pt.setPermittedGlocationID(Long.parseLong(rs.get("currentglocation_id")));
		}

		// A non-null port_id sets the terminal as permitted; otherwise it is marked not permitted.
		if (rs.get("port_id") != null) {
			pt.setPermitted(true);
		} else {
			pt.setPermitted(false);
		}

		return pt;
	}


	/**
	 * Escapes a value to be embedded in a quoted SQL string literal.
	 * @param value raw value
	 * @return escaped value, or null when value is null
	 */
	private static String escapeSQL(String value) {
		if (value == null) return null;
		// Backslashes are doubled before quotes are doubled. Example: O'Br\ becomes O''Br\\, which
		// stays inside one quoted literal whether or not the database treats backslash as an
		// escape.
		return value.replace("\\", "\\\\").replace("'", "''");
	}



	 /**
	  * Builds the complete SQL based on a Port column; implemented per database.
	  * @param locationname
	  * @param ids
	  * @param lastid
	  * @param lastmac
	  * @param limit
	  * @return
	  */
	protected abstract String getSQLToGetBasePort(String locationname, long[] ids, long lastid, String lastmac, int limit);

	 /**
	  * Builds the complete SQL based on a Switch column; implemented per database.
	  * @param locationname
	  * @param ids
	  * @param lastid
	  * @param lastmac
	  * @param limit
	  * @return
	  */
	protected abstract String getSQLToGetBaseSwitch(String locationname, long[] ids, long lastid, String lastmac, int limit);

	/**
	 * Builds the complete SQL based on Permitted Location's G Location ID; implemented per database.
	 * @param glocationids
	 * @param lastid
	 * @param lastmac
	 * @param limit
	 * @return
	 */
	protected abstract String getSQLToGet(long[] glocationids, long lastid, String lastmac, int limit);

	/**
	 * Gets SQL excluding SELECT clause
	 * @param glocationids
	 * @param lastid
	 * @param lastmac
	 * @return
	 */
	protected String getSQLToGet(long[] glocationids, long lastid, String lastmac) {
		// The returned text starts at FROM and ends with ORDER BY. The caller must prepend SELECT
		// and the column list and may append a row limit.
		StringBuffer sb = new StringBuffer();
		sb.append( " FROM ");
		sb.append( "PermittedLocations" );

		sb.append( " LEFT JOIN ");
		sb.append( "Terminal" );
		sb.append( " ON ");
		sb.append( "PermittedLocations" );
		sb.append( "." );
		sb.append( "MACAddress" );
		sb.append( "=" );
		sb.append( "Terminal" );
		sb.append( "." );
		sb.append( "Terminal_MACAddress" );

		sb.append( " LEFT JOIN ");
		sb.append( "Users" );
		sb.append( " ON ");
		sb.append( "Terminal" );
		sb.append( "." );
		sb.append( "Terminal_UserID" );
		sb.append( "=" );
		sb.append( "Users" );
		sb.append( "." );
		sb.append( "User_ID" );

		sb.append( " LEFT JOIN ");
		sb.append( "glocation" );
		sb.append( " ON ");
		sb.append( "glocation" );
		sb.append( "." );
		sb.append( "glocation_id" );
		sb.append( "=" );
		sb.append( "PermittedLocations" );
		sb.append( "." );
		sb.append( "GLocation_ID" );

		sb.append(" LEFT JOIN ");
		sb.append("CurrentLocation");
		sb.append(" ON ");
		sb.append("PermittedLocations"); sb.append(".");
		sb.append("MACAddress");
		sb.append("=");
		sb.append("CurrentLocation"); sb.append(".");
		sb.append("MACAddress");

		boolean isWHERE = false;
		// This is keyset paging from the last row of the previous page, (lastid, lastmac), in the
		// same order as the ORDER BY below. Example: a page that ended at (5, 'AA') should
		// continue with (5, 'AB') and then any row whose G location is 6 or more. The
		// whole condition is bracketed, so the G location filter below holds on every page.
		if ( lastid > 0 ) {
			sb.append( " WHERE ((" );
			isWHERE = true;
			sb.append( "PermittedLocations");
			sb.append( "." );
			sb.append( "GLocation_ID" );
			sb.append(" >= ");
			sb.append(lastid);
		}
		if ( lastmac != null || lastmac == "" ) {
			if (isWHERE) sb.append(" AND "); else { sb.append( " WHERE (" ); isWHERE = true; }
			sb.append( "PermittedLocations");
			sb.append( "." );
			sb.append( "MACAddress" );
			sb.append(" > '");
			sb.append(escapeSQL(lastmac));
			sb.append("'");
			sb.append(")");
		}

		if ( lastid > 0 ) {
			if ( lastmac == null ) sb.append(")");
			sb.append(" OR ");
			sb.append("PermittedLocations"); sb.append( "." ); sb.append( "GLocation_ID" );
			sb.append(" >");
			sb.append(lastid + ")");
		}

		if ( glocationids != null && glocationids[0] > 0 ) {
			if (isWHERE) sb.append(" AND "); else { sb.append( " WHERE " ); isWHERE = true; }
			sb.append( "PermittedLocations");
			sb.append( "." );
			sb.append( "GLocation_ID" );
			sb.append(" IN (");

			for (int i=0; i<glocationids.length; i++) {
				sb.append( glocationids[i] );
				if (i + 1 < glocationids.length) sb.append(", ");
			}

			sb.append(")");
		}

		// Sorting by G location and then MAC gives the order the lastid/lastmac predicates page
		// through. Changing either key breaks page continuity.
		sb.append( " ORDER BY ");
		sb.append("PermittedLocations"); sb.append( "." ); sb.append( "GLocation_ID" );
		sb.append(", ");
		sb.append("PermittedLocations"); sb.append( "." ); sb.append( "MACAddress" );

		return sb.toString();
	}


	/**
	 * Gets SQL excluding SELECT clause, filtered by a Switch column
	 *
	 * @param locationname
	 * @param ids
	 * @param lastid
	 * @param lastmac
	 * @return
	 */
	protected String getSQLToGetBaseSwitch(String locationname, long[] ids, long lastid, String lastmac) {

		StringBuffer sb = new StringBuffer();
		// The two opening parentheses pair with the ones closed after the Terminal join and after
		// the Users join. Keep them balanced when adding or moving joins.
		sb.append(" FROM ((");
		sb.append("PermittedLocations");
		sb.append(" LEFT JOIN ");
		sb.append("Port");
		sb.append(" ON ");
		sb.append("PermittedLocations"); sb.append(".");
		sb.append("GLocation_ID");
		sb.append("=");
		sb.append("Port"); sb.append(".");
		sb.append("glocation_id");

		sb.append(" LEFT JOIN ");
		sb.append("Switch");
		sb.append(" ON ");
		sb.append("Port"); sb.append(".");
		sb.append("switch_id");
		sb.append("=");
		sb.append("Switch"); sb.append(".");
		sb.append("Switch_ID");

		sb.append(" LEFT JOIN ");
		sb.append("Terminal");
		sb.append(" ON ");
		sb.append("PermittedLocations"); sb.append(".");
		sb.append("MACAddress");
		sb.append("=");
		sb.append("Terminal"); sb.append(".");
		sb.append("Terminal_MACAddress");
		sb.append(")");

		sb.append(" LEFT JOIN ");
		sb.append("Users");
		sb.append(" ON ");
		sb.append("Terminal"); sb.append(".");
		sb.append("Terminal_UserID");
		sb.append("=");
		sb.append("Users"); sb.append(".");
		sb.append("User_ID");
		sb.append(")");

		// CurrentLocation must match on both the port and the MAC, so it only joins when the
		// terminal is currently seen on a port of this permitted location.
		sb.append(" LEFT JOIN ");
		sb.append("CurrentLocation");
		sb.append(" ON ");
		sb.append("Port"); sb.append(".");
		sb.append("port_id");
		sb.append("=");
		sb.append("CurrentLocation"); sb.append(".");
		sb.append("Port_ID");
		sb.append(" AND ");
		sb.append("PermittedLocations"); sb.append(".");
		sb.append("MACAddress");
		sb.append("=");
		sb.append("CurrentLocation"); sb.append(".");
		sb.append("MACAddress");

		// Switch_Deletedate IS NULL also holds when no Switch row joined, so rows without a switch
		// are kept. The port_id IS NOT NULL test drops permitted locations that have no port.
		sb.append(" WHERE ");
		sb.append("Switch"); sb.append("."); sb.append("Switch_Deletedate");
			sb.append(" IS NULL");
		sb.append(" AND ");
		sb.append("Port"); sb.append(".");
			sb.append("port_id"); sb.append(" IS NOT NULL");

		// lastid and lastmac come from the last row of the previous page. Values of 0 or less and
		// null skip their condition, so the first page passes 0 and null.
		if ( lastid > 0 ) {
			sb.append( " AND ((" );
			sb.append( "PermittedLocations");
			sb.append( "." );
			sb.append( "GLocation_ID" );
			sb.append( " >= " );
			sb.append( lastid );
			if ( lastmac != null ) {
				sb.append( " AND PermittedLocations.MACAddress > '" );
				sb.append( escapeSQL(lastmac) );
				sb.append( "'" );
			}
			sb.append( ") OR PermittedLocations.GLocation_ID > " );
			sb.append( lastid );
			sb.append( ")" );
		}

		if ( ids != null && ids[0] > 0 ) {
			// Here locationname is prefixed with Switch., so callers pass a bare Switch column
			// such as Organization_ID. The count query instead takes an already qualified name.
			sb.append( " AND Switch." );
			sb.append( locationname );
			sb.append( " IN (" );
			for (int i=0; i < ids.length; i++) {
				sb.append( ids[i] );
				if ( i+1 < ids.length ) sb.append(", ");
			}
			sb.append(")");
		}

		if ( lastmac != null && lastid <= 0 ) {
			sb.append( " AND " );
			sb.append( "PermittedLocations");
			sb.append( "." );
			sb.append( "MACAddress" );
			sb.append(" > '");
			sb.append(escapeSQL(lastmac));
			sb.append("'");
		}

		// This order must match the lastid/lastmac paging conditions above.
		sb.append( " ORDER BY ");
		sb.append("PermittedLocations"); sb.append(".");
			sb.append("GLocation_ID");
			sb.append(", ");
		sb.append("PermittedLocations"); sb.append(".");
			sb.append("MACAddress");

		return sb.toString();
	}




	protected String getSQLToGetBasePort(String locationname, long[] ids, long lastid, String lastmac) {

		StringBuffer sb = new StringBuffer();
		sb.append(" FROM ");
				// The derived table groups by (GLocation_ID, MACAddress, the port's nlocation_id,
				// which the N-location filter names), so a location with several ports gives one row
				// per terminal and N location, not one per port. Its alias reuses the
				// name PermittedLocations, so the outer joins and the ORDER BY need no change.
				sb.append( "(SELECT ");
					sb.append( "PermittedLocations" );
					sb.append(".");
					sb.append( "GLocation_ID" );
					sb.append( ", " );
					sb.append( "MACAddress, Port.nlocation_id" );
				sb.append( " FROM ");
				sb.append( "PermittedLocations");
				sb.append( " LEFT JOIN " );
				sb.append( "Port" );
				sb.append( " ON ");
				sb.append( "PermittedLocations" );
				sb.append( "." );
				sb.append( "GLocation_ID" );
				sb.append( "=" );
				sb.append( "Port" );
				sb.append( "." );
				sb.append( "glocation_id" );
				sb.append( " WHERE " );
				sb.append( "Port" );
				sb.append( "." );
				sb.append( "port_id" );
				sb.append( " IS NOT NULL " );
				sb.append( " GROUP BY " );
				sb.append( "PermittedLocations" );
				sb.append( "." );
				sb.append( "GLocation_ID" );
				sb.append( ", " );
				sb.append( "MACAddress, Port.nlocation_id" );
				sb.append( " ) " );
			sb.append( "AS " );
				sb.append( "PermittedLocations" );
		sb.append( " LEFT JOIN ");
		sb.append( "Terminal" );
		sb.append( " ON ");
		sb.append( "PermittedLocations" );
		sb.append( "." );
		sb.append( "MACAddress" );
		sb.append( "=" );
		sb.append( "Terminal" );
		sb.append( "." );
		sb.append( "Terminal_MACAddress" );

		sb.append( " LEFT JOIN ");
		sb.append( "Users" );
		sb.append( " ON ");
		sb.append( "Terminal" );
		sb.append( "." );
		sb.append( "Terminal_UserID" );
		sb.append( "=" );
		sb.append( "Users" );
		sb.append( "." );
		sb.append( "User_ID" );

		sb.append( " LEFT JOIN ");
		sb.append("CurrentLocation");
		sb.append(" ON ");
		sb.append("PermittedLocations"); sb.append(".");
		sb.append("MACAddress");
		sb.append("=");
		sb.append("CurrentLocation"); sb.append(".");
		sb.append("MACAddress");

		boolean isWHERE = false;
		if ( lastid > 0 ) {
			sb.append( " WHERE ((" );
			isWHERE = true;
			sb.append( "PermittedLocations");
			sb.append( "." );
			sb.append( "GLocation_ID" );
			sb.append( " >= " );
			sb.append( lastid );
			if ( lastmac != null ) {
				sb.append( " AND PermittedLocations.MACAddress > '" );
				sb.append( escapeSQL(lastmac) );
				sb.append( "'" );
			}
			sb.append( ") OR PermittedLocations.GLocation_ID > " );
			sb.append( lastid );
			sb.append( ")" );
		}

		if ( ids != null && ids[0] > 0 ) {
			if (isWHERE) sb.append(" AND "); else { sb.append( " WHERE " ); isWHERE = true; }
			sb.append( "PermittedLocations");
			sb.append( "." );
			// locationname is qualified with the derived-table alias, so it resolves against the
			// columns the subquery selects.
			sb.append( locationname );
			sb.append( " IN (" );
			for (int i=0; i < ids.length; i++) {
				sb.append( ids[i] );
				if ( i+1 < ids.length ) sb.append(", ");
			}
			sb.append(")");
		}

		if ( lastmac != null && lastid <= 0 ) {
			if (isWHERE) sb.append(" AND "); else { sb.append( " WHERE " ); isWHERE = true; }
			sb.append( "PermittedLocations");
			sb.append( "." );
			sb.append( "MACAddress" );
			sb.append(" > '");
			sb.append(escapeSQL(lastmac));
			sb.append("'");
		}

		sb.append( " ORDER BY ");
		sb.append("PermittedLocations"); sb.append(".");
			sb.append("GLocation_ID");
			sb.append(", ");
		sb.append("PermittedLocations"); sb.append(".");
		   sb.append("MACAddress");

		return sb.toString();
	}


	/**
	 * These column names and the currentglocation_id alias are the keys createPT reads. Renaming
	 * one here without changing createPT leaves that field empty or breaks the parse.
	 */
	protected String getPTLColumns() {
		StringBuffer sb = new StringBuffer();

		sb.append("PermittedLocations");
			sb.append(".");
				sb.append("MACAddress");
			sb.append(", ");
		sb.append("PermittedLocations");
			sb.append(".");
				sb.append("GLocation_ID");

			sb.append(", ");
		sb.append("CurrentLocation");
			sb.append(".");
				sb.append("glocation_id");
			sb.append(" as ");
			sb.append("currentglocation_id");
			sb.append(", ");
		sb.append("Terminal");
			sb.append(".");
				sb.append("Terminal_Name");
			sb.append(", ");
		sb.append("Terminal");
			sb.append(".");
				sb.append("Terminal_Description");
		  sb.append(", ");
		sb.append("CurrentLocation");
			sb.append(".");
				sb.append("Port_ID");
			sb.append(", ");
		sb.append("Users");
			sb.append(".");
				sb.append("User_Name");
		  sb.append(", ");
		sb.append("Users");
			sb.append(".");
				sb.append("Identification");

		return sb.toString();
	}







	/**
	 * This returns only ports whose switch has a Service of AppType KenMon and has not been
	 * deleted. DISTINCT collapses a port that would otherwise repeat once per matching Service
	 * row.
	 */
	public PortList getPortList(long[] ids) throws DBAccessException {

		StringBuffer sb = new StringBuffer();
		sb.append("SELECT DISTINCT ");
		sb.append("Switchname");
		sb.append(", ");
		sb.append("IPAddress");
		sb.append(", ");
		sb.append("Port");
		sb.append(".* FROM ");
		sb.append("Port");
		sb.append(" LEFT JOIN ");
		sb.append("Switch");
		sb.append(" ON ");
		sb.append("Port"); sb.append(".");
			sb.append("switch_id");
		sb.append("=");
		sb.append("Switch"); sb.append(".");
			sb.append("Switch_ID");
		sb.append(" LEFT JOIN ");
		sb.append("Service");
		sb.append(" ON ");
		sb.append("Switch"); sb.append(".");
			sb.append("Switch_ID");
		sb.append(" = ");
		sb.append("Service"); sb.append(".");
			sb.append("Switch_ID");
		sb.append(" WHERE ");
		sb.append("Service");
			sb.append(".");
			sb.append("AppType");
		sb.append(" = ");
		sb.append( "'" );
		sb.append( "KenMon" );
		sb.append( "'" );
		// Each optional clause ends with AND, so the final Switch_Deletedate test always closes
		// the WHERE. A new condition must keep this pattern.
		sb.append(" AND ");

		if (ids != null && ids[0] > 0 ) {
			sb.append("Port"); sb.append(".");
				sb.append("glocation_id");
			sb.append(" IN (");
			for (int i=0; i < ids.length; i++) {
				sb.append(ids[i]);
				if (i+1 < ids.length) sb.append(",");
			}
			sb.append(")");
			sb.append(" AND ");
		}

		sb.append("Switch_Deletedate"); sb.append(" IS NULL ");

			String sql = sb.toString();

			DBConnection dbcon;
			try	{ dbcon = DBConnectionPoolManager.getInstance().getConnection(); }
			catch(DBConnectionNotPooledException e) 	{ throw new DBAccessException(e); }
			catch(DBConnectionFailedException e) 		{ throw new DBAccessException(e); }

			try	{
			 OrderedMap[] maps = dbcon.select( sql );
			 Logger.MANAGER.info(maps.length + " ports were found.");
			 // No matching ports gives null, not an empty list.
			 if (maps.length < 1) return null;
			 PortList portList = new PortList( maps.length );
			 for (int i = 0; i < maps.length; i++) {
				portList.add( createPort(maps[i]) );
			}
			 return portList;
			} catch( SQLException e )
			 {
				 Logger.MANAGER.warning( "Failed selecting ports. SQL=" + sql + " ERROR=" + e.getMessage() );
				Logger.EXCEPTION.log( Level.WARNING, "While selecting ports.", e);
				 throw new DBAccessException( "Failure selecting ports. ERROR=" + e.getMessage(), e, sql );
			 }
			 finally {
				 if( dbcon != null ) dbcon.close();
			 }
	}


	 private Port createPort( OrderedMap map ) {
			Port port = new Port();
			// switch_id, port_id and portnumber are parsed without null checks and must be
			// present. VLAN, network and location IDs are optional and stay unset when NULL.
			port.setSwitch_id( Long.parseLong(map.get("switch_id")) );
			port.setSwitchName( map.get("Switchname") );
			port.setIpAddress( map.get("IPAddress") );
			port.setPort_id( Long.parseLong(map.get("port_id")) );
			port.setPortName( map.get("portname") );
			port.setPortNumber( Integer.parseInt(map.get("portnumber")) );
			port.setMediaType( map.get("mediatype") );
			port.setPortSecurityType( map.get("portsecuritytype") );
			port.setPortStatus( map.get("portstatus") );

		if (map.get("vlan_id") != null) {
			port.setVlan_id( Integer.parseInt(map.get("vlan_id")) );
		}

				if (map.get("network_id") != null) {
					port.setNetwork_id( Long.parseLong(map.get("network_id")) );
				}

				if (map.get("glocation_id") != null) {
					port.setGlocation_id( Long.parseLong(map.get("glocation_id")) );
				}

				if (map.get("nlocation_id") != null) {
					port.setNlocation_id( Long.parseLong(map.get("nlocation_id")) );
				}

				return port;
		}




		/**
		 * This returns the distinct G location IDs of ports on non-deleted switches. A null ids
		 * array, or a first element of 0 or less, applies no organization filter.
		 */
		public long[] getGLocFromSwitchO(long[] ids) throws DBAccessException {

			StringBuffer sb = new StringBuffer();
			sb.append("SELECT DISTINCT ");
			sb.append("Port"); sb.append(".");
				sb.append("glocation_id");
			sb.append(" FROM ");
			sb.append("Port");
			sb.append(" LEFT JOIN ");
			sb.append("Switch");
			sb.append(" ON ");
			sb.append("Port"); sb.append(".");
				sb.append("switch_id");
			sb.append("=");
			sb.append("Switch"); sb.append(".");
				sb.append("Switch_ID");
			sb.append(" WHERE ");
			sb.append("Switch"); sb.append(".");
			sb.append("Switch_Deletedate");
			sb.append(" IS NULL");

			if (ids != null && ids[0] > 0) {
				sb.append(" AND ");
				sb.append("Switch"); sb.append(".");
				sb.append("Organization_ID");
				sb.append(" IN (");
				for (int i=0; i < ids.length; i++) {
					sb.append(ids[i]);
					if (i + 1 < ids.length) sb.append(", ");
				}
				sb.append(")");
			}

			return getGlocationID(sb.toString());
		}


		private long[] getGlocationID(String sql) throws DBAccessException {
			DBConnection dbcon;
			try	{ dbcon = DBConnectionPoolManager.getInstance().getConnection(); }
			catch(DBConnectionNotPooledException e) 	{ throw new DBAccessException(e); }
			catch(DBConnectionFailedException e) 		{ throw new DBAccessException(e); }

			try {
				OrderedMap[] maps = dbcon.select(sql);
				Logger.SWITCH.info(maps.length + " glocation id were found.");
				// No rows gives null, not an empty array.
				if ( maps.length < 1 ) return null;
				long[] gids = new long[maps.length];
				for (int i=0; i < maps.length; i++) {
					// Callers build the SQL so that this column is named glocation_id.
					gids[i] = Long.parseLong( maps[i].get("glocation_id") );
				}
				return gids;

			} catch (SQLException e) {
				Logger.SWITCH.warning("Failed to select port. ERROR=" + e.getMessage());
				Logger.EXCEPTION.log(Level.WARNING, "While selecting glocation from port.", e);
				throw new DBAccessException("Failed to select glocation from port. ERROR=" + e.getMessage(), e, sql);
			}
			finally {
				if( dbcon != null ) dbcon.close();
			}

		}



		/**
		 * The IDs arrive here as int[], while the other lookups take long[]. With no positive
		 * first ID, the query covers every port.
		 */
		public long[] getGLocFromPortN(int[] ids) throws DBAccessException{
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT DISTINCT ");
			sb.append("glocation_id");
			sb.append(" FROM ");
			sb.append("Port");

			if (ids != null && ids[0] > 0) {
				sb.append(" WHERE ");
				sb.append("nlocation_id");
				sb.append(" IN (");
				for (int i=0; i < ids.length; i++) {
					sb.append(ids[i]);
					if (i + 1 < ids.length) sb.append(", ");
				}
				sb.append(")");
			}

			String sql = sb.toString();
			return getGlocationID(sql);


		}


		/**
		 * True when at least one PermittedLocations row has this exact MAC and G location pair.
		 */
		public boolean isExistPT(String mac, long glocationid) throws DBAccessException {

			StringBuffer sb = new StringBuffer();
			sb.append("SELECT ");
				sb.append("MACAddress");
			sb.append(" FROM ");
			sb.append("PermittedLocations");
			sb.append(" WHERE ");
			sb.append("MACAddress");
			// The MAC is escaped and quoted. A null mac makes escapeSQL return null, which
			// StringBuffer appends as the text null, so the comparison is against the literal
			// 'null'.
			sb.append("="); sb.append("'"); sb.append(escapeSQL(mac));sb.append("'");
			sb.append(" AND ");
			sb.append("GLocation_ID");
			sb.append("="); sb.append(glocationid);

			String sql = sb.toString();

			DBConnection dbcon;
			try	{ dbcon = DBConnectionPoolManager.getInstance().getConnection(); }
			catch(DBConnectionNotPooledException e) 	{ throw new DBAccessException(e); }
			catch(DBConnectionFailedException e) 		{ throw new DBAccessException(e); }

			try {
				OrderedMap[] maps = dbcon.select(sql);

				if (maps.length > 0) {
					Logger.MANAGER.info("Peer [MAC=" + mac + " GLOC=" + glocationid + "] exist.");
					return true;
				} else {
					Logger.MANAGER.info("Peer [MAC=" + mac + " GLOC=" + glocationid + "] doesn't exist.");
					return false;
				}

			} catch (SQLException e) {
				Logger.MANAGER.warning("Failed to select Permitted Location.  ERROR=" + e.getMessage());
				Logger.EXCEPTION.log(Level.WARNING, "While selecting Permitted Location.", e);
				throw new DBAccessException("Failed to select Permitted Location. ERROR=" + e.getMessage(), e, sql);
			}
			finally {
				if( dbcon != null ) dbcon.close();
			}
		}



}
