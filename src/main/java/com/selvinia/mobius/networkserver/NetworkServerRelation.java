package com.selvinia.mobius.networkserver;

import java.io.Serializable;

/**
 * One row of the NetworkServerRelation table: a network watched through a server.
 */
public class NetworkServerRelation implements Serializable {
	private long networkID;
	private long serverID;

	/**
	 * @return network ID
	 */
	public long getNetworkID() {
		return networkID;
	}

	/**
	 * @param networkID network ID
	 */
	public void setNetworkID(long networkID) {
		this.networkID = networkID;
	}

	/**
	 * @return server ID
	 */
	public long getServerID() {
		return serverID;
	}

	/**
	 * @param serverID server ID
	 */
	public void setServerID(long serverID) {
		this.serverID = serverID;
	}
}
