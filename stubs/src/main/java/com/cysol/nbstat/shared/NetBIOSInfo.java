/*
 * Stand-in for outside code that cannot be had: the NetBIOS name-query result of the terminal
 * monitoring library. It holds what a NetBIOS node-status query reported for one terminal, with
 * only the members the manager's database layer calls.
 */
package com.cysol.nbstat.shared;

import java.io.Serializable;

public class NetBIOSInfo implements Serializable {
	private String macAddress;
	private String netBIOSName;
	private String groupName;
	private String serviceType;

	/**
	 * @param macAddress MAC address of the terminal
	 * @param netBIOSName NetBIOS computer name
	 * @param groupName workgroup or domain name
	 * @param serviceType NetBIOS service type
	 */
	public NetBIOSInfo(String macAddress, String netBIOSName, String groupName, String serviceType) {
		this.macAddress = macAddress;
		this.netBIOSName = netBIOSName;
		this.groupName = groupName;
		this.serviceType = serviceType;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getNetBIOSName() {
		return netBIOSName;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getServiceType() {
		return serviceType;
	}
}
