/*
 * Builds the PostgreSQL SELECT text for paged searches of apmaneventtable from a
 * GenericSearchCondition. The query keeps rows after the start event_id for the manager ID
 * reported by HostsLoader, and adds a clause for each condition key that has a value. It ends by
 * ordering on event_id with a Limit. Text values are escaped by quote, quoteOrNull and quoteList.
 */
package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.framework.communication.HostsLoader;
import com.selvinia.genericmsg.serverui.GenericSearchCondition;
import com.selvinia.genericmsg.shared.MessageConstants;
import com.selvinia.mobius.manager.database.ApManEventDBManager;

public class PostgreSQLApManEventDBManager extends ApManEventDBManager implements MessageConstants{

	private static PostgreSQLApManEventDBManager apmanEventDBManager = null;

	/**
	 * Constructor.
	 */
	private PostgreSQLApManEventDBManager() {
		super();
	}

	/**
	 * Returns the instance of this class (singleton pattern).
	 * 
	 * @return The instance of this class.
	 */
	public static PostgreSQLApManEventDBManager getApManEventDBManager() {
		if (apmanEventDBManager == null) {
			apmanEventDBManager = new PostgreSQLApManEventDBManager();
		}
		return apmanEventDBManager;
	}
	
	/**
	 * create a Apman Event search query with the specific conditions 
	 * and returns it.
	 * @param condition the search condition
	 * @param start the event ID to search after
	 * @param limit the maximum number of records
	 * @return the search query
	 */
	@Override
	protected String getSearchQuery(GenericSearchCondition condition, int start,
			int limit) {
		
		StringBuffer sb=new StringBuffer();
		sb.append("Select * from apmaneventtable");
		sb.append(" Where ");
		sb.append("event_id > "+start);
		sb.append(" AND ");
		// The manager ID is read from HostsLoader on every call.
		sb.append("managerid = "+ HostsLoader.getInstance().getID());
		
		String starttime = condition.getStartTime();
		if (starttime != null) {
			sb.append(" And ");
			sb.append("timestamp >= " + quote(starttime));
		}
		String endTime = condition.getEndTime();
		if (endTime != null) {
			sb.append(" And ");
			sb.append("timestamp <= " + quote(endTime));
		}
		String monitorAddress = condition
		.get("MONITOR_ADDRESS");
		if (monitorAddress != null) {
			sb.append(" And ");
			sb.append("monitoraddress like " + quote(monitorAddress));
		}
		String MonitorNetAddress = condition
		.get("MONITOR_NETWORK_ADDRESS");
		if (MonitorNetAddress != null) {
			sb.append(" And ");
			// The containment result is compared with the quoted MONITOR_ISINCLUDE text. When that
			// key is absent, quoteOrNull emits null, and a comparison with null is never true, so
			// no row passes.
			sb.append("("+"inet(monitoraddress) <<= inet(" + quote(MonitorNetAddress) + ") = ");
			sb.append( quoteOrNull(condition.get("MONITOR_ISINCLUDE"))+")");
		}
		String TargetAddress = condition.get("TARGET_ADDRESS");
		if (TargetAddress != null) {
			sb.append(" And ");
			sb.append("targetipaddress like " + quote(TargetAddress));
		}

		String TargetNetAddress = condition.get("TARGET_NETWORK_ADDRESS");
		if (TargetNetAddress != null) {
			sb.append(" And ");
			sb.append("("+"inet(targetipaddress) <<= inet(" + quote(TargetNetAddress) + ") = ");
			sb.append( quoteOrNull(condition.get("TARGET_ISINCLUDE"))+")");
		}
		
		String selectedTypes = condition.get("ALERT_TYPES");
		if(!(selectedTypes == null || selectedTypes.length() == 0 )){
			sb.append(" AND ");
			sb.append("alerttype");
			// A comma after the first character selects an In list, otherwise equality. "1,2"
			// gives In (E'1', E'2') and "4" gives = E'4'. ",4" takes the equality branch with the
			// whole string.
			if(selectedTypes.indexOf(',')>0){
				sb.append(" In (" + quoteList(selectedTypes) + ")");
			}else{
				sb.append(" = ");
				sb.append(quote(selectedTypes.trim()));
			}
		}
		else{
			// When no alert types are given, rows whose alerttype is 6 are excluded.
			sb.append(" AND ");
			sb.append("alerttype");
			sb.append("<>");
			sb.append(6);
		}
		
		String strStatus = condition.get("STATUS");
		// "ALL", or a missing or empty STATUS, adds no clause; "OCCURED" selects statustype 1 and
		// any other value selects statustype 0.
		if (strStatus != null && strStatus.length() != 0) {
			if (!strStatus.equals("ALL")) {
				sb.append(" And ");
				if (strStatus.equals("OCCURED")) {
					sb.append("statustype = 1");
				} else {
					sb.append("statustype = 0");
				}
			}
		}
		
		sb.append(" Order by event_id");
		
		sb.append(" Limit "+limit);
		return sb.toString();
	}

	/**
	 * Doubles backslashes and single quotes for an E'...' escape-string literal; the value must be
	 * non-null.
	 */
	private static String quote(String value) {
		return "E'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}

	/**
	 * Emits the bare SQL keyword null, not a quoted string, for a missing value.
	 */
	private static String quoteOrNull(String value) {
		return value == null ? "null" : quote(value);
	}

	/**
	 * Trims and quotes each comma-separated item, joining the results with ", ".
	 */
	private static String quoteList(String list) {
		StringBuffer sb = new StringBuffer();
		String[] items = list.split(",");
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(quote(items[i].trim()));
		}
		return sb.toString();
	}
}
