package com.selvinia.mobius.alarm;

import java.io.Serializable;

/**
 * Search condition of AlarmDBManager.getAlarm(AlarmSearchValue). A null value adds no filter.
 */
public class AlarmSearchValue implements Serializable {
	/** Rows read a page; AlarmDBManager reads on while a page holds this many rows. */
	private int limit = 100;
	private int[] types;
	private String startTime;
	private String endTime;
	private String ipAddress;
	private String macAddress;
	private String networkAddress;
	/** True for alarms inside the network address, false for those outside. */
	private boolean netInclude;
	private String[] locationIDs;
	/** Kind of the location IDs: 0 network location, 1 geographic location. */
	private int locationType;
	private String[] sourceIDs;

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
	 * @return alarm types (Alarm_Type)
	 */
	public int[] getTypes() {
		return types;
	}

	/**
	 * @param types alarm types (Alarm_Type)
	 */
	public void setTypes(int[] types) {
		this.types = types;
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
	 * @return IP address
	 */
	public String getIpAddress() {
		return ipAddress;
	}

	/**
	 * @param ipAddress IP address
	 */
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * @return MAC address
	 */
	public String getMacAddress() {
		return macAddress;
	}

	/**
	 * @param macAddress MAC address
	 */
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/**
	 * @return network address the IP address is matched against
	 */
	public String getNetworkAddress() {
		return networkAddress;
	}

	/**
	 * @param networkAddress network address the IP address is matched against
	 */
	public void setNetworkAddress(String networkAddress) {
		this.networkAddress = networkAddress;
	}

	/**
	 * @return true for alarms inside the network address, false for those outside
	 */
	public boolean isNetInclude() {
		return netInclude;
	}

	/**
	 * @param netInclude true for alarms inside the network address, false for those outside
	 */
	public void setNetInclude(boolean netInclude) {
		this.netInclude = netInclude;
	}

	/**
	 * @return location IDs
	 */
	public String[] getLocationIDs() {
		return locationIDs;
	}

	/**
	 * @param locationIDs location IDs
	 */
	public void setLocationIDs(String[] locationIDs) {
		this.locationIDs = locationIDs;
	}

	/**
	 * @return kind of the location IDs: 0 network location, 1 geographic location
	 */
	public int getLocationType() {
		return locationType;
	}

	/**
	 * @param locationType kind of the location IDs: 0 network location, 1 geographic location
	 */
	public void setLocationType(int locationType) {
		this.locationType = locationType;
	}

	/**
	 * @return source (sensor service) IDs
	 */
	public String[] getSourceIDs() {
		return sourceIDs;
	}

	/**
	 * @param sourceIDs source (sensor service) IDs
	 */
	public void setSourceIDs(String[] sourceIDs) {
		this.sourceIDs = sourceIDs;
	}
}
