/*
 * Builds SELECT text over the Alarm table from either an AlarmSearchValue or a key-based
 * GenericSearchCondition, and every query keeps only rows whose Manager_ID equals KOBANManager.ID.
 * The unpaged path builds one query per location and source pair, ordered by Timestamp. The paged
 * paths put all ids into IN lists and return at most limit rows with Alarm_ID above start, ordered
 * by Alarm_ID. Text values are quoted through escape, and id lists are rebuilt from Long.parseLong
 * results. The manager is a lazily created singleton.
 */
package com.selvinia.mobius.manager.database.mysql;

import com.selvinia.genericmsg.serverui.GenericSearchCondition;
import com.selvinia.mobius.alarm.AlarmSearchValue;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.manager.database.AlarmDBManager;

import java.util.ArrayList;

public class MySQLAlarmDBManager extends AlarmDBManager {
	/**
	 * Set by getAlarmDBManager on the first call that finds it null, and not reassigned anywhere
	 * else.
	 */
	private static MySQLAlarmDBManager alarmDBManager;
	
	private MySQLAlarmDBManager() {
	}
	
	public static MySQLAlarmDBManager getAlarmDBManager() {
		if (alarmDBManager == null) {
			alarmDBManager = new MySQLAlarmDBManager();
		}
		return alarmDBManager;
	}
	
	/**
	 * Doubles each backslash and then each single quote so the value can sit inside a quoted
	 * literal; for example O'Neil\ comes out as O''Neil\\. A null value would throw
	 * NullPointerException, so callers here test for null first.
	 */
	private static String escape(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Trims and parses each comma-separated item and joins them with ", ", so " 3,7 , 12" gives
	 * "3, 7, 12". A blank or non-numeric item throws NumberFormatException; trailing commas are
	 * dropped by String.split, so "3,4," gives "3, 4".
	 */
	private static String toIdList(String ids) {
		StringBuffer sb = new StringBuffer();
		String[] items = ids.split(",");
		for (int i = 0; i < items.length; i++) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(Long.parseLong(items[i].trim()));
		}
		return sb.toString();
	}
	
	/**
	 * Yields one unpaged query for each location and source pair, so two locations and three
	 * sources give six queries. An id that does not parse is skipped: a bad location id skips all
	 * of its pairs, and a bad source id skips only its own pair. An empty array on either side
	 * gives an empty result.
	 */
	protected String[] getSearchQuery(AlarmSearchValue condition) {
		ArrayList querys = new ArrayList();
		String[] locations = condition.getLocationIDs();
		String[] sources = condition.getSourceIDs();
		for (int i = 0; i < locations.length; i++) {
			try {
				long locationID = Long.parseLong(locations[i]);
				for (int j = 0; j < sources.length; j++) {
					try {
						long sourceID = Long.parseLong(sources[j]);
						querys.add(getOneQuery(condition, locationID, sourceID));
					} catch (NumberFormatException e) {
					}
				}
			} catch (NumberFormatException e) {
			}
		}
		
		return (String[])querys.toArray(new String[querys.size()]);
	}
	
	/**
	 * Builds the unpaged query for one pair, with no LIMIT. IP and MAC are matched with like, so %
	 * and _ in them act as wildcards, and an empty types array adds no type filter.
	 */
	private String getOneQuery(AlarmSearchValue condition, long locationID, long sourceID) {
		StringBuffer sb = new StringBuffer();
		sb.append("Select * from Alarm");
		sb.append(" Where ");
		sb.append("Manager_ID=" + KOBANManager.ID);
		int[] selectedTypes = condition.getTypes();
		if (selectedTypes.length > 0) {
			sb.append(" And ");
			sb.append("Alarm_Type In (");
			for (int i = 0; i < selectedTypes.length; i++) {
				sb.append(selectedTypes[i]);
				if (i + 1 < selectedTypes.length) {
					sb.append(",");
				}
			}
			sb.append(")");
		}
		String startTime = condition.getStartTime();
		String endTime = condition.getEndTime();
		if (startTime != null) {
			sb.append(" And ");
			sb.append("Timestamp >= '" + escape(startTime) + "'");
		}
		if (endTime != null) {
			sb.append(" And ");
			sb.append("Timestamp <= '" + escape(endTime) + "'");
		}
		String ipAddress = condition.getIpAddress();
		if (ipAddress != null) {
			sb.append(" And ");
			sb.append("IPAddress like '" + escape(ipAddress) + "'");
		}
		String macAddress = condition.getMacAddress();
		if (macAddress != null) {
			sb.append(" And ");
			sb.append("MACAddress like '" + escape(macAddress) + "'");
		}
		
		String networkAddress = condition.getNetworkAddress();
		boolean include = condition.isNetInclude();
		if (networkAddress != null) {
			sb.append(" And ");
			// Compares the containment test of IPAddress in the given network with 1 when
			// isNetInclude is true and with 0 otherwise, so the flag picks rows inside or outside
			// that network.
			sb.append("((inet(IPAddress) <<= inet '" + escape(networkAddress) + "') = ");
			if (include) {
				sb.append("1)");
			} else {
				sb.append("0)");
			}
		}
		// 0: network location, 1: geographic location
		int locationType = condition.getLocationType();
		// Any other locationType adds no location clause, and locationID then goes unused.
		if (locationType == 0) {
			sb.append(" And ");
			sb.append("NLocation_ID = '" + locationID + "'");
		} else if (locationType == 1) {
			sb.append(" And ");
			sb.append("GLocation_ID = '" + locationID + "'");
		}
		// A source id of zero or below means this query has no source filter.
		if (sourceID > 0) {
			sb.append(" And ");
			sb.append("Source_ID = '" + sourceID + "'");
		}
		sb.append(" Order by ");
		sb.append("Timestamp");
		return sb.toString();
	}
	
	/**
	 * Each step calls the paged getSearchQuery with the previous step as start and the current
	 * step as limit. With limit 100 and max 350 it builds (0, 100), (100, 200) and (200, 300).
	 * When max is not above limit, the result is empty.
	 */
	protected String[] getQuery(AlarmSearchValue condition, int limit, int max) {
		ArrayList list = new ArrayList();
		int start = 0;
		for (int i = limit; i < max; i+= limit) {
			list.add(getSearchQuery(condition, start, i));
			start = i;
		}
		return (String[])list.toArray(new String[list.size()]);
	}

	/**
	 * Puts every listed location and source id into one query. A null id array drops that filter,
	 * and an id that does not parse as a long throws NumberFormatException to the caller. Pages as
	 * the generic search does: at most limit rows with Alarm_ID above start.
	 */
	@Override
	protected String getSearchQuery(AlarmSearchValue condition, int start, int limit) {
		//single query
				StringBuffer sb = new StringBuffer();
				sb.append("Select * from Alarm");
				sb.append(" Where ");
		
				// The rows are ordered by Alarm_ID below, so a caller that passes the largest
				// Alarm_ID of one page as start gets the next page.
				sb.append("Alarm_ID > " + start);
				sb.append(" And ");
		
				// Manager's id must be same.
				sb.append("Manager_ID=" + KOBANManager.ID);
		
				// If null or empty, We should check all. Otherwise, we should check them that were in it.
				int[] selectedTypes = condition.getTypes();
				if (selectedTypes != null && selectedTypes.length > 0) {
					sb.append(" And ");
					sb.append("Alarm_Type In (");
					for (int i = 0; i < selectedTypes.length; i++) {
						sb.append(selectedTypes[i]);
						if (i + 1 < selectedTypes.length) {
							sb.append(",");
						}
					}
					sb.append(")");
				}
		
				// Started time and ended time. If null, disable it.
				String startTime = condition.getStartTime();
				String endTime = condition.getEndTime();
				if (startTime != null) {
					sb.append(" And ");
					sb.append("Timestamp >= '" + escape(startTime) + "'");
				}
		
				if (endTime != null) {
					sb.append(" And ");
					sb.append("Timestamp <= '" + escape(endTime) + "'");
				}
				String ipAddress = condition.getIpAddress();
				if (ipAddress != null) {
					sb.append(" And ");
					sb.append("IPAddress = '" + escape(ipAddress) + "'");
				}
				String macAddress = condition.getMacAddress();
				if (macAddress != null) {
					sb.append(" And ");
					sb.append("MACAddress like '" + escape(macAddress) + "'");
				}
		
				String networkAddress = condition.getNetworkAddress();
				boolean include = condition.isNetInclude();
				if (networkAddress != null) {
					sb.append(" And ");
					sb.append("((inet(IPAddress) <<= inet '" + escape(networkAddress) + "') = ");
					if (include) {
						sb.append("1)");
					} else {
						sb.append("0)");
					}
				}
		
				// Trimming and parsing turns {" 3", "12"} into "3, 12". A location type other than
				// 0 or 1 leaves the list unused.
				String[] locations = condition.getLocationIDs();
				if (locations != null && locations.length > 0) {
					String idStr = "";
					for (int i = 0; i < locations.length; i++) {
						idStr += Long.parseLong(locations[i].trim());
						if (i < locations.length - 1) {
							idStr += ", ";
						}
					}
					int locationType = condition.getLocationType();
					if (locationType == 0) {
						sb.append(" And ");
						sb.append("NLocation_ID in (" + idStr + ")");
					} else if (locationType == 1) {
						sb.append(" And ");
						sb.append("GLocation_ID in (" + idStr + ")");
					}
				}
				String[] srcID = condition.getSourceIDs();
				if (srcID != null) {
					String idStr = "";
					for (int i = 0; i < srcID.length; i++) {
						idStr += Long.parseLong(srcID[i].trim());
						if (i < srcID.length - 1) {
							idStr += ", ";
						}
					}
					// An empty source array leaves idStr empty, so it adds no Source_ID clause.
					if (idStr.length() != 0) {
						sb.append(" And ");
						sb.append("Source_ID in (" + idStr + ")");
					}
				}
		
				sb.append(" Order by ");
				sb.append("Alarm_ID");
				sb.append(" Limit " + limit);
				return sb.toString();
	}

	/**
	 * Uses the same paging and manager filter as above, but each filter comes from a named string
	 * key, and each list key is a comma-separated string that goes to toIdList.
	 */
	@Override
	protected String getSearchQuery(GenericSearchCondition condition, int start, int limit) {
		//single query
		StringBuffer sb = new StringBuffer();
		sb.append("Select * from Alarm");
		sb.append(" Where ");

		sb.append("Alarm_ID > " + start);
		sb.append(" And ");
		
		// Manager's id must be same.
		sb.append("Manager_ID=" + KOBANManager.ID);

		// Started time and ended time. If null, disable it.
		String startTime = condition.getStartTime();
		String endTime = condition.getEndTime();
		if (startTime != null) {
			sb.append(" And ");
			sb.append("Timestamp >= '" + escape(startTime) + "'");
		}

		if (endTime != null) {
			sb.append(" And ");
			sb.append("Timestamp <= '" + escape(endTime) + "'");
		}
		
		String ipAddress = condition.get("KOBAN_ALARM_IP");
		if (ipAddress != null) {
			sb.append(" And ");
			sb.append("IPAddress = '" + escape(ipAddress) + "'");
		}
		String macAddress = condition.get("KOBAN_ALARM_MAC");
		if (macAddress != null) {
			sb.append(" And ");
			sb.append("MACAddress like '" + escape(macAddress) + "'");
		}

		String networkAddress = condition.get("KOBAN_ALARM_NETWORK");
		// Boolean.parseBoolean gives true only for "true" in any letter case, so a missing or
		// different value picks the = 0 form.
		boolean include = Boolean.parseBoolean(condition.get("KOBAN_ALARM_IGNORE"));
		if (networkAddress != null) {
			sb.append(" And ");
			sb.append("((inet(IPAddress) <<= inet '" + escape(networkAddress) + "') = ");
			if (include) {
				sb.append("1)");
			} else {
				sb.append("0)");
			}
		}

		String locations = condition.get("KOBAN_ALARM_SRC_LOCATION");
		if (locations != null && locations.length() != 0) {
			String locationType = condition.get("KOBAN_ALARM_SRC_LOCATION_TYPE");
			// Only the strings "0" and "1" add a location clause.
			if (locationType.equals(String.valueOf(0))) {
				sb.append(" And ");
				sb.append("NLocation_ID in (" + toIdList(locations) + ")");
			} else if (locationType.equals(String.valueOf(1))) {
				sb.append(" And ");
				sb.append("GLocation_ID in (" + toIdList(locations) + ")");
			}
		}
		String srcID = condition.get("KOBAN_ALARM_SRCID");
		if (srcID != null && srcID.length() != 0) {
			sb.append(" And ");
			sb.append("Source_ID in (" + toIdList(srcID) + ")");
		}
		String selectedTypes = condition.get("KOBAN_ALARM");
		if (selectedTypes != null && selectedTypes.length() != 0) {
			sb.append(" And ");
			sb.append("Alarm_Type In (" + toIdList(selectedTypes) + ")");
		}

		sb.append(" Order by ");
		sb.append("Alarm_ID");
		sb.append(" Limit " + limit);
		return sb.toString();
	}	
	
}
