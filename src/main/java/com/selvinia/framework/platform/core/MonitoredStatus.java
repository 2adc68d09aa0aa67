/*
 * Records a monitored endpoint's address, port, name and status code, with an array of nested
 * statuses for its peers.
 */
package com.selvinia.framework.platform.core;

import java.io.Serializable;

public class MonitoredStatus implements Serializable {
	public static int ALIVE = 1;
	public static int NOT_READY = 2;
	public static int DEAD = -1;
	public static int UNKNOWN = 0;
	private String address;
	private int port;
	private String name;
	private int status;
	private MonitoredStatus[] results;

	/**
	 * Passes an empty array, so getPeersStatus returns non-null for this form.
	 */
	public MonitoredStatus(String address, int port, String name) {
		this(address, port, name, new MonitoredStatus[0]);
	}

	public MonitoredStatus(String address, int port, String name,
			MonitoredStatus[] results) {
		this.address = address;
		this.port = port;
		this.name = name;
		this.results = results;
		// Status starts as UNKNOWN (0) until setStatus is called.
		this.status = UNKNOWN;
	}

	public final MonitoredStatus[] getPeersStatus() {
		return results;
	}

	public final String getAddress() {
		return address;
	}

	public final String getName() {
		return name;
	}

	public final int getPort() {
		return port;
	}

	public final int getStatus() {
		return status;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	/**
	 * For address host, port 80, name peer and status ALIVE this gives "[ host: 80, peer, 1]".
	 */
	@Override
	public String toString() {
		return "[ " + address + ": " + port + ", " + name + ", " + status + "]";
	}
}
