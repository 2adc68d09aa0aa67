package com.selvinia.mobius.service;

/**
 * A service together with the server it runs on, registered in one step by
 * SimpleServiceDBManager (the server is added when no server has its IP address).
 */
public class SimpleService extends Service {
	private String ipAddress;
	private String serverName;
	/** IDs of the networks related to the server; none until set. */
	private long[] networkID = new long[0];

	/**
	 * @return server IP address
	 */
	public String getIPAddress() {
		return ipAddress;
	}

	/**
	 * @param ipAddress server IP address
	 */
	public void setIPAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * @return server name
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * @param serverName server name
	 */
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * @return network IDs of the server
	 */
	public long[] getNetworkID() {
		return networkID;
	}

	/**
	 * @param networkID network IDs of the server
	 */
	public void setNetworkID(long[] networkID) {
		this.networkID = networkID;
	}
}
