package com.selvinia.mobius.tchd;

import java.io.Serializable;

/**
 * The latest history record of an unregistered terminal: where and when it was last seen, and
 * by which manager (-1 for this manager itself).
 */
public class PastTCHD implements Serializable {

	private String macAddr;
	private String ipAddr;
	private int ipAddrType;
	private String dataSourceName;
	private String dataSourceAddress;
	private String dataSourceInterface;
	private String connectedTime;
	private int managerID;

	/** Set MAC address */
	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}

	/** Set IP address */
	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	/** Set IP address type */
	public void setIpAddrType(int ipAddrType) {
		this.ipAddrType = ipAddrType;
	}

	/** Set data source name */
	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	/** Set data source address */
	public void setDataSourceAddress(String dataSourceAddress) {
		this.dataSourceAddress = dataSourceAddress;
	}

	/** Set data source interface */
	public void setDataSourceInterface(String dataSourceInterface) {
		this.dataSourceInterface = dataSourceInterface;
	}

	/** Set connected time */
	public void setConnectedTime(String connectedTime) {
		this.connectedTime = connectedTime;
	}

	/** Set ID of the manager that wrote the record, -1 for this manager */
	public void setManagerID(int managerID) {
		this.managerID = managerID;
	}
}
