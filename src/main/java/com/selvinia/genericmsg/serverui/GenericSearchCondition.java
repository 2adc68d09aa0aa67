package com.selvinia.genericmsg.serverui;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Search condition of the alarm, notice and ApMan event searches: a time range, a limit and named
 * items such as "KOBAN_ALARM_IP" or "MONITOR_ADDRESS", whose values are strings (lists are
 * comma-separated). A missing item adds no filter.
 */
public class GenericSearchCondition implements Serializable {
	private HashMap<String, String> items = new HashMap<String, String>();
	private String startTime;
	private String endTime;
	/** Most rows a search returns; with more, the search sets its searchOvered flag. */
	private int limitation = Integer.MAX_VALUE;
	/** Result filter of the notice search: 0 none, -1 failures, 1 successes. */
	private int selectionVariable;

	/**
	 * @param key item name
	 * @return item value, or null when not set
	 */
	public String get(String key) {
		return items.get(key);
	}

	/**
	 * @param key item name
	 * @param value item value
	 */
	public void put(String key, String value) {
		items.put(key, value);
	}

	/**
	 * @return earliest timestamp, inclusive
	 */
	public String getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime earliest timestamp, inclusive
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return latest timestamp, inclusive
	 */
	public String getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime latest timestamp, inclusive
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * @return most rows a search returns
	 */
	public int getLimitation() {
		return limitation;
	}

	/**
	 * @param limitation most rows a search returns
	 */
	public void setLimitation(int limitation) {
		this.limitation = limitation;
	}

	/**
	 * @return result filter of the notice search
	 */
	public int getSelectionVariable() {
		return selectionVariable;
	}

	/**
	 * @param selectionVariable result filter of the notice search
	 */
	public void setSelectionVariable(int selectionVariable) {
		this.selectionVariable = selectionVariable;
	}
}
