/*
 * Builds SQL Server query text for paged searches of apmaneventtable from a
 * GenericSearchCondition. Rows above event_id start are capped by TOP limit and scoped to the
 * HostsLoader ID. They are then narrowed by optional time bounds, monitor and target address or
 * network, alert types and status, and ordered by event_id so the last ID is the next start.
 * Quotes in text values are doubled. Network tests call isBelongTo qualified by the pool's
 * configured user name, which is read once when the shared instance is created.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.framework.communication.HostsLoader;
import com.selvinia.genericmsg.serverui.GenericSearchCondition;
import com.selvinia.genericmsg.shared.MessageConstants;
import com.selvinia.mobius.manager.database.ApManEventDBManager;

public class MSSQLApManEventDBManager extends ApManEventDBManager implements MessageConstants {
	private static MSSQLApManEventDBManager apmanEventDBManager = null;

	private static final String FUNCTION_ISBELONGTO = "isBelongTo";
	/**
	 * Qualifier placed before the isBelongTo function name, e.g. owner "mobius" gives
	 * "mobius.isBelongTo(monitoraddress, '...')".
	 */
	private String ownerName;

	private MSSQLApManEventDBManager() {
		ownerName = DBConnectionPoolManager.getInstance().getConfigValue().getUser();
	}

	public static MSSQLApManEventDBManager getApManEventDBManager() {
		if (apmanEventDBManager == null) {
			apmanEventDBManager = new MSSQLApManEventDBManager();
		}

		return apmanEventDBManager;
	}

	protected String getSearchQuery(GenericSearchCondition condition, int start, int limit) {
		StringBuffer sb = new StringBuffer();
		sb.append("Select TOP "+limit+" * from apmaneventtable");
		sb.append(" Where ");
		sb.append("event_id > " + start);
		sb.append(" AND ");
		sb.append("managerid = " + HostsLoader.getInstance().getID());

		String starttime = condition.getStartTime();
		if (starttime != null) {
			sb.append(" And ");
			sb.append("timestamp >= '" + starttime.replace("'", "''")+"'");
		}

		String endtime = condition.getEndTime();
		if (endtime != null) {
			sb.append(" And ");
			sb.append("timestamp <= '" + endtime.replace("'", "''")+"'");
		}

		String monitorAddress = condition.get("MONITOR_ADDRESS");
		if (monitorAddress != null) {
			sb.append(" And ");
			sb.append("monitoraddress like '" + monitorAddress.replace("'", "''")+"'");
		}

		String monitorNetwork = condition.get("MONITOR_NETWORK_ADDRESS");
		if (monitorNetwork != null) {
			sb.append(" AND ");
			sb.append("(" + ownerName + "." + FUNCTION_ISBELONGTO + "(");
			sb.append("monitoraddress");
			sb.append(", '" + monitorNetwork.replace("'", "''")+"')");
			sb.append(" =");
			String includeStr = condition.get("MONITOR_ISINCLUDE");
			// Only "true" in any case selects addresses inside the network (=1). A missing key or
			// any other value selects those outside (=0).
			if ("true".equalsIgnoreCase(includeStr)) {
				sb.append("1)");
			} else {
				sb.append("0)");
			}
		}

		String targetAddress = condition.get("TARGET_ADDRESS");
		if (targetAddress != null) {
			sb.append(" And ");
			sb.append("targetipaddress like '" + targetAddress.replace("'", "''")+"'");
		}

		String targetNetwork = condition.get("TARGET_NETWORK_ADDRESS");
		if (targetNetwork != null) {
			sb.append(" AND ");
			sb.append("(" + ownerName + "." + FUNCTION_ISBELONGTO + "(");
			sb.append("targetipaddress");
			sb.append(", '" + targetNetwork.replace("'", "''")+"')");
			sb.append(" =");
			String includeStr = condition.get("TARGET_ISINCLUDE");
			if ("true".equalsIgnoreCase(includeStr)) {
				sb.append("1)");
			} else {
				sb.append("0)");
			}
		}

		String selectedTypes = condition.get("ALERT_TYPES");
		// Without listed types, every alert type except 6 is returned. Type 6 appears only when
		// the caller lists it explicitly.
		if(selectedTypes != null && selectedTypes.length() != 0){
			sb.append(" AND ");
			sb.append("alerttype In (" + toIdList(selectedTypes)+")");
		}else{
			sb.append(" AND ");
			sb.append("alerttype<>" + 6);
		}

		String status = condition.get("STATUS");
		// Null, empty or "ALL" adds no status clause. "OCCURED" selects statustype 1, and any
		// other value selects statustype 0.
		if(status != null && status.length() != 0 && !status.equals("ALL")){
			sb.append(" And ");
			if(status.equals("OCCURED")){
				sb.append("statustype = 1");
			}else{
				sb.append("statustype = 0");
			}
		}
		sb.append(" Order by event_id");

		return sb.toString();

	}

	/**
	 * Splits on commas, trims and parses each item as long, and joins with ", ", e.g. "3,4" gives
	 * "3, 4". A non-numeric item throws NumberFormatException.
	 */
	private static String toIdList(String list) {
		String[] items = list.split(",");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(Long.parseLong(items[i].trim()));
		}
		return sb.toString();
	}
}
