package com.selvinia.mobius.manager.cpam;

import java.io.Serializable;

/**
 * One terminal information message from a data source (a dhcp, arp or switch sensor): a MAC and
 * IP address with its connection status at a time stamp. TerminalConnectionHistoryDataManager
 * turns each into a TerminalConnectionHistoryData record.
 */
public class MIM implements Serializable {

	private String timeStamp;
	private String macAddress;
	private String ipAddress;
	private int addressType;
	private String status;
	private String dataSourceType;
	private String dataSourceAddress;
	private String dataSourceInterface;

	/** Get time stamp */
	public String getTimeStamp() {
		return timeStamp;
	}

	/** Set time stamp */
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	/** Get MAC address */
	public String getMACAddress() {
		return macAddress;
	}

	/** Set MAC address */
	public void setMACAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/** Get IP address */
	public String getIPAddress() {
		return ipAddress;
	}

	/** Set IP address */
	public void setIPAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/** Get address type */
	public int getAddressType() {
		return addressType;
	}

	/** Set address type */
	public void setAddressType(int addressType) {
		this.addressType = addressType;
	}

	/** Get connection status (assigned, active, released, ...) */
	public String getStatus() {
		return status;
	}

	/** Set connection status */
	public void setStatus(String status) {
		this.status = status;
	}

	/** Get data source type (dhcp, arp or switch) */
	public String getDataSourceType() {
		return dataSourceType;
	}

	/** Set data source type */
	public void setDataSourceType(String dataSourceType) {
		this.dataSourceType = dataSourceType;
	}

	/** Get data source address */
	public String getDataSourceAddress() {
		return dataSourceAddress;
	}

	/** Set data source address */
	public void setDataSourceAddress(String dataSourceAddress) {
		this.dataSourceAddress = dataSourceAddress;
	}

	/** Get data source interface */
	public String getDataSourceInterface() {
		return dataSourceInterface;
	}

	/** Set data source interface */
	public void setDataSourceInterface(String dataSourceInterface) {
		this.dataSourceInterface = dataSourceInterface;
	}
}
