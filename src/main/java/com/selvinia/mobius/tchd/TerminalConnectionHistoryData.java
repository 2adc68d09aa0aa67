package com.selvinia.mobius.tchd;

import com.selvinia.mobius.userterminal.User;

import java.io.Serializable;

/**
 * One terminal connection history record (a row of TerminalConnectionHistoryDB or CurrentTCHD),
 * with the registered terminal, its owner and its NetBIOS data when the query joins them.
 * Plain holder: setters store values as given, unset fields read as null or 0.
 */
public class TerminalConnectionHistoryData implements Serializable {

	private String macAddress;
	private String ipAddress;
	private int ipAddressType;
	private String assignedIPAddress;
	private String networkAddress;
	private String subnetMask;
	private String connectionStatus;
	private String dataSourceID;
	private String dataSourceType;
	private String dataSourceAddress;
	private String dataSourceInterface;
	private String dataSourceName;
	private String dataSourceAttribute;
	private int vlanID;
	private String connectedTime;
	private String updatedTime;
	private String releasedTime;
	private long userID;
	private long gLocationID;
	private long nLocationID;
	private User user;
	private String terminalName;
	private String terminalDescr;
	private String terminalAllocation;
	private long termGLocationID;
	private long termNLocationID;
	private long termOLocationID;
	private String netBIOSName;
	private String serviceType;
	private String groupName;

	/**
	 * Terminal status as set: a bit string (see TCHDTerminalStatus), "normal" or "warningN".
	 */
	private String terminalStatus;

	/** Set MAC address */
	public void setMACAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/** Get MAC address */
	public String getMACAddress() {
		return macAddress;
	}

	/** Set IP address */
	public void setIPAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/** Get IP address */
	public String getIPAddress() {
		return ipAddress;
	}

	/** Set IP address type */
	public void setIpAddressType(int ipAddressType) {
		this.ipAddressType = ipAddressType;
	}

	/** Get IP address type */
	public int getIpAddressType() {
		return ipAddressType;
	}

	/** Set IP address assigned by DHCP (null for arp and switch sources) */
	public void setAssignedIPAddress(String assignedIPAddress) {
		this.assignedIPAddress = assignedIPAddress;
	}

	/** Get IP address assigned by DHCP (null for arp and switch sources) */
	public String getAssignedIPAddress() {
		return assignedIPAddress;
	}

	/** Set network address */
	public void setNetworkAddress(String networkAddress) {
		this.networkAddress = networkAddress;
	}

	/** Get network address */
	public String getNetworkAddress() {
		return networkAddress;
	}

	/** Set subnet mask */
	public void setSubnetMask(String subnetMask) {
		this.subnetMask = subnetMask;
	}

	/** Get subnet mask */
	public String getSubnetMask() {
		return subnetMask;
	}

	/** Set connection status (assigned, active, released, ...) */
	public void setConnectionStatus(String connectionStatus) {
		this.connectionStatus = connectionStatus;
	}

	/** Get connection status (assigned, active, released, ...) */
	public String getConnectionStatus() {
		return connectionStatus;
	}

	/** Set service ID of the data source */
	public void setDataSourceID(String dataSourceID) {
		this.dataSourceID = dataSourceID;
	}

	/** Get service ID of the data source */
	public String getDataSourceID() {
		return dataSourceID;
	}

	/** Set data source type (dhcp, arp or switch) */
	public void setDataSourceType(String dataSourceType) {
		this.dataSourceType = dataSourceType;
	}

	/** Get data source type (dhcp, arp or switch) */
	public String getDataSourceType() {
		return dataSourceType;
	}

	/** Set data source address */
	public void setDataSourceAddress(String dataSourceAddress) {
		this.dataSourceAddress = dataSourceAddress;
	}

	/** Get data source address */
	public String getDataSourceAddress() {
		return dataSourceAddress;
	}

	/** Set data source interface */
	public void setDataSourceInterface(String dataSourceInterface) {
		this.dataSourceInterface = dataSourceInterface;
	}

	/** Get data source interface */
	public String getDataSourceInterface() {
		return dataSourceInterface;
	}

	/** Set data source name */
	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	/** Get data source name */
	public String getDataSourceName() {
		return dataSourceName;
	}

	/** Set data source attribute (the switch type of a switch source) */
	public void setDataSourceAttribute(String dataSourceAttribute) {
		this.dataSourceAttribute = dataSourceAttribute;
	}

	/** Set VLAN ID */
	public void setVlanID(int vlanID) {
		this.vlanID = vlanID;
	}

	/** Get VLAN ID */
	public int getVlanID() {
		return vlanID;
	}

	/** Set connected time */
	public void setConnectedTime(String connectedTime) {
		this.connectedTime = connectedTime;
	}

	/** Get connected time */
	public String getConnectedTime() {
		return connectedTime;
	}

	/** Set updated time */
	public void setUpdatedTime(String updatedTime) {
		this.updatedTime = updatedTime;
	}

	/** Get updated time */
	public String getUpdatedTime() {
		return updatedTime;
	}

	/** Set released time */
	public void setReleasedTime(String releasedTime) {
		this.releasedTime = releasedTime;
	}

	/** Get released time */
	public String getReleasedTime() {
		return releasedTime;
	}

	/** Set owner's user ID (0 when none) */
	public void setUserID(long userID) {
		this.userID = userID;
	}

	/** Get owner's user ID (0 when none) */
	public long getUserID() {
		return userID;
	}

	/** Set GLocation ID */
	public void setGLocationID(long gLocationID) {
		this.gLocationID = gLocationID;
	}

	/** Get GLocation ID */
	public long getGLocationID() {
		return gLocationID;
	}

	/** Set NLocation ID */
	public void setNLocationID(long nLocationID) {
		this.nLocationID = nLocationID;
	}

	/** Get NLocation ID */
	public long getNLocationID() {
		return nLocationID;
	}

	/** Set owner */
	public void setUser(User user) {
		this.user = user;
	}

	/** Set terminal name */
	public void setTerminalName(String terminalName) {
		this.terminalName = terminalName;
	}

	/** Set terminal description */
	public void setTerminalDescr(String terminalDescr) {
		this.terminalDescr = terminalDescr;
	}

	/** Set terminal address allocation */
	public void setTerminalAllocation(String terminalAllocation) {
		this.terminalAllocation = terminalAllocation;
	}

	/** Set GLocation ID of the registered terminal */
	public void setTermGLocationID(long termGLocationID) {
		this.termGLocationID = termGLocationID;
	}

	/** Set NLocation ID of the registered terminal */
	public void setTermNLocationID(long termNLocationID) {
		this.termNLocationID = termNLocationID;
	}

	/** Set organization ID of the registered terminal */
	public void setTermOLocationID(long termOLocationID) {
		this.termOLocationID = termOLocationID;
	}

	/** Set NetBIOS name */
	public void setNetBIOSName(String netBIOSName) {
		this.netBIOSName = netBIOSName;
	}

	/** Set NetBIOS service type */
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	/** Set NetBIOS group name */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Set terminal status
	 * @param terminalStatus a bit string, "normal" or "warningN"
	 */
	public void setTerminalStatus(String terminalStatus) {
		this.terminalStatus = terminalStatus;
	}

	/**
	 * Set terminal status
	 * @param terminalStatus status bits
	 */
	public void setTerminalStatus(int terminalStatus) {
		this.terminalStatus = TCHDTerminalStatus.intToBitString(terminalStatus);
	}

	/** Get terminal status in the form it was set */
	public String getTerminalStatus() {
		return terminalStatus;
	}

	/** Get terminal status as the bit string stored in the TerminalStatus columns; null when unset */
	public String getTerminalStatusBit() {
		if (terminalStatus == null) {
			return null;
		}
		return TCHDTerminalStatus.intToBitString(new TCHDTerminalStatus(terminalStatus).getStatus());
	}
}
