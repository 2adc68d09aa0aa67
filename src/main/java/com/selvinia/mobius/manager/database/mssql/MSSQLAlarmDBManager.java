/*
 * Builds SQL Server query text for paged alarm searches, from either a typed AlarmSearchValue or a
 * key-based GenericSearchCondition. Both overloads select up to TOP limit rows whose Alarm_ID is
 * above start and whose Manager_ID is KOBANManager.ID. They then append one "And" clause per
 * supplied filter and end by ordering on Alarm_ID. Text values have single quotes doubled before
 * they go into literals. ID lists are parsed as long, so a non-numeric entry raises
 * NumberFormatException. Network filters call isBelongTo qualified by the pool's configured user
 * name, which is read once when the shared instance is created.
 */
package com.selvinia.mobius.manager.database.mssql;

import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.genericmsg.serverui.GenericSearchCondition;
import com.selvinia.mobius.alarm.AlarmSearchValue;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.manager.database.AlarmDBManager;

public class MSSQLAlarmDBManager extends AlarmDBManager {

	/**
	 * Created by the first getAlarmDBManager call and returned on every later call.
	 */
	private static MSSQLAlarmDBManager alarmDBManager = null;

	/**
	 * Prefixed with a dot to the isBelongTo function name in network filters, e.g. user "mobius"
	 * gives "mobius.isBelongTo(...)".
	 */
	private String userName;	
	
	private static final String FUNCTION_ISBELONGTO = "isBelongTo";

	private MSSQLAlarmDBManager() {
		// Read only once, so a later change to the pool configuration does not reach queries built
		// by this instance.
		userName = DBConnectionPoolManager.getInstance().getConfigValue().getUser();
	}

	public static MSSQLAlarmDBManager getAlarmDBManager() {
		if (alarmDBManager == null) {
			alarmDBManager = new MSSQLAlarmDBManager();
		}

		return alarmDBManager;
	}

	/**
	 * Keyset paging: returns at most limit rows with Alarm_ID above start, ordered by Alarm_ID so
	 * the last returned ID is the next start. For example, start 0 gives the first page.
	 */
	protected String getSearchQuery(AlarmSearchValue condition, int start, int limit) {
		StringBuffer sb = new StringBuffer();
		sb.append("Select TOP "+limit+" * from Alarm");
		sb.append(" Where ");
		sb.append("Alarm_ID > " + start);
		sb.append(" And ");
		// Scopes the search to rows of this manager, so paging never crosses into another
		// manager's alarms.
		sb.append("Manager_ID="+KOBANManager.ID);
		int[] selectedTypes = condition.getTypes();
		// Null or empty types add no clause; types {3, 5} add "Alarm_Type In (3,5)", with a comma
		// only between items.
		if (selectedTypes != null && selectedTypes.length > 0) {
			sb.append(" And ");
			sb.append("Alarm_Type In (");
			for (int i = 0; i < selectedTypes.length; i++) {
				sb.append(selectedTypes[i]);
				if ((i + 1) < selectedTypes.length) {
					sb.append(",");
				}
			}			
			sb.append(")");
		}
		String startTime = condition.getStartTime();
		String endTime = condition.getEndTime();
		if (startTime != null) {
			sb.append(" And ");
			// Doubling quotes keeps the value inside one literal, e.g. a value containing it's
			// becomes 'it''s'.
			sb.append("Timestamp >= '" + startTime.replace("'", "''")+"'");
		}
		if (endTime != null) {
			sb.append(" And ");
			sb.append("Timestamp <= '" + endTime.replace("'", "''")+"'");
		}
		String ipAddress = condition.getIpAddress();
		if (ipAddress != null) {
			sb.append(" And ");
			// No wildcards are added, so the value matches exactly unless the caller supplies % or
			// _ itself.
			sb.append("IPAddress like '" + ipAddress.replace("'", "''")+"'");
		}
		String macAddress = condition.getMacAddress();
		if (macAddress != null) {
			sb.append(" And ");
			sb.append("MACAddress like '" + macAddress.replace("'", "''")+"'");
		}
		String networkAddress = condition.getNetworkAddress();
		// With include true the row's IPAddress must belong to the network (function result 1).
		// With false it must not (result 0).
		boolean include = condition.isNetInclude();
		if (networkAddress != null) {
			sb.append(" And ");
			sb.append("(" + userName+"."+ FUNCTION_ISBELONGTO + "(IPAddress");
			sb.append(", '" + networkAddress.replace("'", "''")+"')" + " = ");
			if (include) {
				sb.append("1)");
			} else {
				sb.append("0)");
			}			
		}
		String[] locations = condition.getLocationIDs();
		// Each entry is trimmed and parsed as long before the type is checked, so {"4", " 9"}
		// gives "4, 9", and "x" throws even when the type adds no filter.
		if(locations != null && locations.length > 0){
			String idStr = "";
			for(int i = 0; i < locations.length; i++){
				idStr = idStr + Long.parseLong(locations[i].trim());
				if(i < locations.length - 1){
					idStr = idStr + ", ";
				}
			}
			int locationType = condition.getLocationType();
			// Location type 0 filters on NLocation_ID and 1 filters on GLocation_ID. Any other
			// value adds no location filter.
			if(locationType == 0){
				sb.append(" And ");
				sb.append("NLocation_ID in (" + idStr+")");				
			}else if(locationType == 1){
				sb.append(" And ");
				sb.append("GLocation_ID in (" + idStr+")");
			}
		}
		String[] srcID = condition.getSourceIDs();
		// An empty non-null array leaves idStr empty, and the length check below then skips the
		// clause.
		if (srcID != null) {
			String idStr = "";
			for (int i = 0; i < srcID.length; i++) {
				idStr = idStr + Long.parseLong(srcID[i].trim());
				if (i < srcID.length - 1) {
					idStr = idStr + ", ";
				}
			}
			if(idStr.length() != 0){
				sb.append(" And ");
				sb.append("Source_ID in (" + idStr+")");					
			}
		}
		// Ordering by the same column that start bounds is what lets the last returned ID act as
		// the next page's start.
		sb.append(" Order by Alarm_ID");

		return sb.toString();
	}

	/**
	 * Same paging and scoping as the typed overload, but filters come from named keys of the
	 * condition. The IP filter here uses exact equality rather than like, and the type filter is
	 * appended last.
	 */
	protected String getSearchQuery(GenericSearchCondition condition, int start, int limit) {

		StringBuffer sb = new StringBuffer();
		sb.append("Select TOP "+limit+" * from Alarm");
		sb.append(" Where ");
		sb.append("Alarm_ID > " + start);
		sb.append(" And ");
		sb.append("Manager_ID="+KOBANManager.ID);
		
		String startTime = condition.getStartTime();
		String endTime = condition.getEndTime();
		if(startTime != null){
			sb.append(" And ");
			sb.append("Timestamp >= '" + startTime.replace("'", "''")+"'");
		}
		if(endTime != null){
			sb.append(" And ");
			sb.append("Timestamp <= '" + endTime.replace("'", "''")+"'");
		}
		String ipAddress = condition.get("KOBAN_ALARM_IP");
		if(ipAddress != null){
			sb.append(" And ");
			sb.append("IPAddress = '" + ipAddress.replace("'", "''")+"'");
		}
		String macAddress = condition.get("KOBAN_ALARM_MAC");
		if(macAddress != null){
			sb.append(" And ");
			sb.append("MACAddress like '" + macAddress.replace("'", "''")+"'");
		}
		
		String networkAddress = condition.get("KOBAN_ALARM_NETWORK");
		// parseBoolean yields true only for "true" in any case. A missing key gives false and so
		// selects addresses outside the network.
		boolean include = Boolean.parseBoolean(condition.get("KOBAN_ALARM_IGNORE"));
		if(networkAddress != null){
			sb.append(" And ");
			sb.append("(" + userName + "." + FUNCTION_ISBELONGTO + "(IPAddress");
			sb.append(", '" + networkAddress.replace("'", "''")+"')" + " = ");
			if(include){
				sb.append("1)");
			}else{
				sb.append("0)");
			}			
		}
		String locations = condition.get("KOBAN_ALARM_SRC_LOCATION");
		// An empty string is treated like an absent key and adds no location clause.
		if(locations != null && locations.length() != 0){
			String locationType = condition.get("KOBAN_ALARM_SRC_LOCATION_TYPE");
			// The type key is expected whenever locations are given. "0" filters on NLocation_ID
			// and "1" on GLocation_ID; other values add no filter.
			if(locationType.equals(String.valueOf(0))){
				sb.append(" And ");
				sb.append("NLocation_ID in (" + toIdList(locations) + ")");				
			}else if(locationType.equals(String.valueOf(1))){
				sb.append(" And ");
				sb.append("GLocation_ID in (" + toIdList(locations) + ")");				
			}
		}

		String srcID = condition.get("KOBAN_ALARM_SRCID");
		if(srcID != null && srcID.length() != 0){
			sb.append(" And ");
			sb.append("Source_ID in (" + toIdList(srcID) + ")");			
		}
		// A comma-separated value such as "2, 4" becomes "Alarm_Type In (2, 4)".
		String selectedTypes = condition.get("KOBAN_ALARM");
		if(selectedTypes != null && selectedTypes.length() != 0){
			sb.append(" And ");
			sb.append("Alarm_Type In (" + toIdList(selectedTypes)+")");
		}
		sb.append(" Order by Alarm_ID");

		return sb.toString();
	}

	/**
	 * Splits on commas, trims and parses each item as long, and joins them with ", ". "1, 2,3"
	 * gives "1, 2, 3". "1,2," gives "1, 2" because split drops trailing empty items. ",1" throws
	 * NumberFormatException on the leading empty item.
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
