package com.selvinia.mobius.manager.cpam;

import com.selvinia.mobius.tchd.TCHDTerminalStatus;

import java.io.Serializable;

/**
 * The current connection of one terminal, as held in the CurrentTCHD table and in the
 * manager's cache of current terminals. The terminal status is kept as bits (see
 * TCHDTerminalStatus).
 */
public class CurrentTCHD implements Serializable {

	private String macAddr;
	private int ipAddressType;
	private String ipAddr;
	private String assignedIPAddr;
	private String connectionStatus;
	private int terminalStatus;
	private String sourceType;
	private String sourceAddress;
	private String sourceName;
	private String sourceInterface;
	private String connectedTime;
	private String updateTime;
	private long userID;
	private int vlanID;
	private long sourceID;
	private long gLocationID;
	private long nLocationID;
	private String sourceNetwork;
	private String sourceSubnet;

	/**
	 * @param macAddr MAC address
	 * @param ipAddressType IP address type
	 * @param ipAddr IP address
	 * @param assignedIPAddr IP address assigned by DHCP
	 * @param connectionStatus connection status
	 * @param terminalStatus terminal status as stored: a bit string, "normal" or "warningN"
	 * @param sourceType data source type
	 * @param sourceAddress data source address
	 * @param sourceName data source name
	 * @param sourceInterface data source interface
	 * @param connectedTime connected time
	 * @param updateTime updated time
	 * @param userID owner's user ID, 0 when none
	 */
	public CurrentTCHD(String macAddr, int ipAddressType, String ipAddr,
			String assignedIPAddr, String connectionStatus, String terminalStatus,
			String sourceType, String sourceAddress, String sourceName,
			String sourceInterface, String connectedTime, String updateTime,
			long userID) {
		this.macAddr = macAddr;
		this.ipAddressType = ipAddressType;
		this.ipAddr = ipAddr;
		this.assignedIPAddr = assignedIPAddr;
		this.connectionStatus = connectionStatus;
		this.terminalStatus = new TCHDTerminalStatus(terminalStatus).getStatus();
		this.sourceType = sourceType;
		this.sourceAddress = sourceAddress;
		this.sourceName = sourceName;
		this.sourceInterface = sourceInterface;
		this.connectedTime = connectedTime;
		this.updateTime = updateTime;
		this.userID = userID;
	}

	/** Get MAC address */
	public String getMacAddr() {
		return macAddr;
	}

	/** Get IP address type */
	public int getIPAddressType() {
		return ipAddressType;
	}

	/** Get IP address */
	public String getIPAddr() {
		return ipAddr;
	}

	/** Get connection status */
	public String getConnectionStatus() {
		return connectionStatus;
	}

	/** Get terminal status bits */
	public int getTerminalStatus() {
		return terminalStatus;
	}

	/** Set terminal status bits */
	public void setTerminalStatus(int terminalStatus) {
		this.terminalStatus = terminalStatus;
	}

	/** Get terminal status as the bit string stored in the TerminalStatus columns */
	public String getTerminalBitStatus() {
		return TCHDTerminalStatus.intToBitString(terminalStatus);
	}

	/** Get data source type */
	public String getSourceType() {
		return sourceType;
	}

	/** Get data source address */
	public String getSourceAddress() {
		return sourceAddress;
	}

	/** Get data source name */
	public String getSourceName() {
		return sourceName;
	}

	/** Get data source interface */
	public String getSourceInterface() {
		return sourceInterface;
	}

	/** Get connected time */
	public String getConnectedTime() {
		return connectedTime;
	}

	/** Get updated time */
	public String getUpdateTime() {
		return updateTime;
	}

	/** Set updated time */
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	/** Get owner's user ID, 0 when none */
	public long getUserID() {
		return userID;
	}

	/** Set owner's user ID, 0 when none */
	public void setUserID(long userID) {
		this.userID = userID;
	}

	/** Get VLAN ID */
	public int getVlanID() {
		return vlanID;
	}

	/** Set VLAN ID */
	public void setVlanID(int vlanID) {
		this.vlanID = vlanID;
	}

	/** Get service ID of the data source */
	public long getSourceID() {
		return sourceID;
	}

	/** Set service ID of the data source */
	public void setSourceID(long sourceID) {
		this.sourceID = sourceID;
	}

	/** Set GLocation ID */
	public void setGLocationID(long gLocationID) {
		this.gLocationID = gLocationID;
	}

	/** Set NLocation ID */
	public void setNLocationID(long nLocationID) {
		this.nLocationID = nLocationID;
	}

	/** Get network address of the data source */
	public String getSourceNetwork() {
		return sourceNetwork;
	}

	/** Set network address of the data source */
	public void setSourceNetwork(String sourceNetwork) {
		this.sourceNetwork = sourceNetwork;
	}

	/** Get subnet mask of the data source */
	public String getSourceSubnet() {
		return sourceSubnet;
	}

	/** Set subnet mask of the data source */
	public void setSourceSubnet(String sourceSubnet) {
		this.sourceSubnet = sourceSubnet;
	}

	/**
	 * String representation for the log
	 * @return string representation
	 */
	@Override
	public String toString() {
		return "MAC=" + macAddr + " IP=" + ipAddr + " USER=" + userID + " STATUS="
			+ connectionStatus + "/" + getTerminalBitStatus() + " SOURCE=" + sourceType + ","
			+ sourceAddress + "," + sourceInterface + " CONNECTED=" + connectedTime
			+ " UPDATED=" + updateTime;
	}
}
