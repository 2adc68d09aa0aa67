/*
 * Builds the PostgreSQL SELECT text for paged searches of the Alarm table, from either a typed
 * AlarmSearchValue or a GenericSearchCondition whose filters arrive as strings under fixed keys.
 * Both overloads start from rows after the start ID with Manager_ID equal to KOBANManager.ID. They
 * add one " And " clause for each filter that is present and end by ordering on Alarm_ID with a
 * Limit. Text values go through quote and comma-separated values through quoteList.
 */
package com.selvinia.mobius.manager.database.postgresql;

import com.selvinia.genericmsg.serverui.GenericSearchCondition;
import com.selvinia.mobius.alarm.AlarmSearchValue;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.manager.database.AlarmDBManager;

public class PostgreSQLAlarmDBManager extends AlarmDBManager {

	private static PostgreSQLAlarmDBManager alarmDBManager=null;
	
	private PostgreSQLAlarmDBManager() {
		super();
	}
	
	public static PostgreSQLAlarmDBManager getAlarmDBManager(){
		if(alarmDBManager == null){
			alarmDBManager =new PostgreSQLAlarmDBManager();
		}
		return alarmDBManager;
	}

	/**
	 * Paging is by key: only Alarm_ID values greater than start come back, in ascending order and
	 * at most limit rows, so a caller can pass the last Alarm_ID of one page as start for the
	 * next.
	 */
	@Override
	protected String getSearchQuery(AlarmSearchValue condition, int start,
			int limit) {
		StringBuffer sb=new StringBuffer();
		sb.append("Select * from Alarm");
		sb.append(" Where ");
		sb.append("Alarm_ID > "+start);
		sb.append(" And ");
		sb.append("Manager_ID="+ KOBANManager.ID);
		int[] selectedTypes = condition.getTypes();
		// Type codes are appended as bare integers, and a null or empty array adds no filter; {3,
		// 5} gives "Alarm_Type In (3,5)".
		if (selectedTypes != null && selectedTypes.length > 0) {
			sb.append(" And ");
			sb.append("Alarm_Type In (");
			for(int i = 0;i < selectedTypes.length;i++){
				sb.append(selectedTypes[i]);
				if((i + 1) < selectedTypes.length){
					sb.append(",");
				}
			}
			sb.append(")");
		}
		String startTime = condition.getStartTime();
		String endTime = condition.getEndTime();
		if (startTime != null) {
			sb.append(" And ");
			sb.append("Timestamp >= " + quote(startTime));
		}
		if (endTime != null) {
			sb.append(" And ");
			sb.append("Timestamp <= " + quote(endTime));
		}
		String ipAddress = condition.getIpAddress();
		if (ipAddress != null) {
			sb.append(" And ");
			sb.append("IPAddress = " + quote(ipAddress));
		}
		String macAddress = condition.getMacAddress();
		if (macAddress != null) {
			sb.append(" And ");
			// Unlike the IP equality above, MAC matching uses like, so % and _ in the value act as
			// wildcards.
			sb.append("MACAddress like " + quote(macAddress));
		}
		String networkAddress = condition.getNetworkAddress();
		boolean include = condition.isNetInclude();
		if (networkAddress != null) {
			sb.append(" And ");
			sb.append("((inet(IPAddress) <<= inet("+ quote(networkAddress) + ")) = ");
			if(include){
				sb.append("true)");
			}else{
				sb.append("false)");
			}
		}
		
		String[] locations = condition.getLocationIDs();
		if(locations != null && locations.length > 0){
			String idStr = "";
			for (int i = 0; i < locations.length; i++) {
				idStr += quote(locations[i]);
				if (i < locations.length - 1) {
					idStr += ", ";
				}
			}
			// Type 0 filters on NLocation_ID and type 1 on GLocation_ID; any other type adds no
			// clause even when locations are given.
			int locationType = condition.getLocationType();
			if(locationType == 0){
				sb.append(" And ");
				sb.append("NLocation_ID in (" + idStr + ")");
			}else if(locationType == 1){
				sb.append(" And ");
				sb.append("GLocation_ID in (" + idStr + ")");
			}
			
		}
		String[] srcID = condition.getSourceIDs();
		if(srcID != null){
			String idStr="";
			String rawStr="";
			for(int i =0;i<srcID.length;i++){
				idStr +=quote(srcID[i]);
				rawStr +=srcID[i];
				if (i < srcID.length - 1) {
					idStr += ", ";
					rawStr += ", ";
				}
			}
			
			// rawStr only shows whether the joined IDs hold any text. An empty array or a single
			// empty ID gives length 0 and skips the clause. {"a", ""} gives "a, " and filters on
			// E'a', E''.
			if(rawStr.length()!=0){
				sb.append(" And ");
				sb.append("Source_ID in (" + idStr + ")");
			}
			
		}
		
		sb.append(" Order by Alarm_ID");
		
		sb.append(" Limit "+limit);
		return sb.toString();
	}


	/**
	 * Generates the alarm search query from a generic search condition.
	 * @param condition the search condition
	 * @param start the alarm ID to search after
	 * @param limit the maximum number of records
	 * @return query
	 */
	@Override
	protected String getSearchQuery(GenericSearchCondition condition, int start,int limit) {
		// Unlike the typed overload, the IP filter uses like, the location, source and type lists
		// are comma-separated strings, and alarm types are compared as quoted literals.
		StringBuffer sb=new StringBuffer();
		sb.append("Select * from Alarm");
		sb.append(" Where ");
		sb.append("Alarm_ID > "+start);
		sb.append(" And ");
		sb.append("Manager_ID="+ KOBANManager.ID);
		
		String startTime = condition.getStartTime();
		String endTime = condition.getEndTime();
		if (startTime != null) {
			sb.append(" And ");
			sb.append("Timestamp >= " + quote(startTime));
		}
		if (endTime != null) {
			sb.append(" And ");
			sb.append("Timestamp <= " + quote(endTime));
		}
		
		// search condition ip address
		String ipAddress = condition.get("KOBAN_ALARM_IP");
		if (ipAddress != null) {
			sb.append(" And ");
			sb.append("IPAddress like " + quote(ipAddress));
		}
		
		// search condition mac address
		String macAddress = condition.get("KOBAN_ALARM_MAC");
		if (macAddress != null) {
			sb.append(" And ");
			sb.append("MACAddress like " + quote(macAddress));
		}
		
		// search condition network address
		String networkAddress = condition.get("KOBAN_ALARM_NETWORK");
		// parseBoolean yields true only for "true" in any letter case, so a missing
		// KOBAN_ALARM_IGNORE value selects addresses outside the network.
		boolean include = Boolean.parseBoolean(condition.get("KOBAN_ALARM_IGNORE"));
		if (networkAddress != null) {
			sb.append(" And ");
			sb.append("((inet(IPAddress) <<= inet("+ quote(networkAddress) + ")) = ");
			if(include){
				sb.append("true)");
			}else{
				sb.append("false)");
			}
		}
		
		// search condition location
		String locations = condition.get("KOBAN_ALARM_SRC_LOCATION");
		if(!(locations == null || locations.length()==0)){
			
			String locationType = condition.get("KOBAN_ALARM_SRC_LOCATION_TYPE");
			// Only the type strings "0" and "1" add a clause; the same comma-separated list is
			// quoted for either column.
			if(locationType.equals(String.valueOf(0))){
				sb.append(" And ");
				sb.append("nlocation_id in (" + quoteList(locations) + ")");
			}else if(locationType.equals(String.valueOf(1))){
				sb.append(" And ");
				sb.append("glocation_id in (" + quoteList(locations) + ")");
			}
		}
		
		//search condition source ID
		String srcID = condition.get("KOBAN_ALARM_SRCID");
		if(!(srcID == null || srcID.length()==0)){
			sb.append(" And ");
			// For example, a KOBAN_ALARM_SRCID of "7, 9" becomes "Source_ID in (E'7', E'9')".
			sb.append("Source_ID in (" + quoteList(srcID) + ")");
		}
		
		// search condition selected types
		String selectedTypes = condition.get("KOBAN_ALARM");
		
		if(!(selectedTypes==null || selectedTypes.length()==0)){
			sb.append(" And ");
			sb.append("Alarm_Type In (" + quoteList(selectedTypes) + ")");
		}
		
		sb.append(" Order by Alarm_ID");
		sb.append(" Limit "+limit);
		return sb.toString();
	}

	/**
	 * E'...' literals interpret backslash escapes, so backslashes are doubled along with single
	 * quotes, and a'b\c becomes E'a''b\\c'. The value must be non-null, since replace is called on
	 * it.
	 */
	private static String quote(String value) {
		return "E'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}

	/**
	 * Splits on commas, then trims and quotes each item, so " 1, 2 " gives "E'1', E'2'".
	 * String.split drops trailing empty items, so "1,2," also gives two, while ",1" keeps a
	 * leading E''.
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
