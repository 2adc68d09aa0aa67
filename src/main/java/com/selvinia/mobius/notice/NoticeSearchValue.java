package com.selvinia.mobius.notice;

import java.io.Serializable;

/**
 * Search condition of NoticeDBManager.getAlarm(NoticeSearchValue). A null or empty value adds no
 * filter.
 */
public class NoticeSearchValue implements Serializable {
	/** Rows read a page; NoticeDBManager reads on while a page holds this many rows. */
	private int limit = 100;
	/** Notice types (notice_type). */
	private int[] types;
	/** Earliest timestamp, inclusive. */
	private String startTime;
	/** Latest timestamp, inclusive. */
	private String endTime;

	/**
	 * @return rows read a page
	 */
	public int getLimit() {
		return limit;
	}

	/**
	 * @param limit rows read a page
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}

	/**
	 * @return notice types
	 */
	public int[] getTypes() {
		return types;
	}

	/**
	 * @param types notice types
	 */
	public void setTypes(int[] types) {
		this.types = types;
	}

	/**
	 * @return earliest timestamp
	 */
	public String getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime earliest timestamp
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return latest timestamp
	 */
	public String getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime latest timestamp
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
