/*
 * Pairs a NetworkList with an integer status to serve as a DBStatusHolder. The no-argument
 * constructor starts with an empty list and status 0, while the other keeps the list and status
 * exactly as passed.
 */
package com.selvinia.mobius.network;

import com.selvinia.mobius.userterminal.DBStatusHolder;

public class NetworkStatusList implements DBStatusHolder {
	private int status;
	private NetworkList networkList;

	public NetworkStatusList() {
		networkList = new NetworkList();
		status = 0;
	}

	public NetworkStatusList(NetworkList networkList, int status) {
		this.networkList = networkList;
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public NetworkList getNetworkList() {
		return networkList;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setNetworkList(NetworkList networkList) {
		this.networkList = networkList;
	}
}
