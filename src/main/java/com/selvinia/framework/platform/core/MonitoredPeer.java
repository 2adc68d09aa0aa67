/*
 * Describes a peer to monitor: address, port, an optional second port, a bind name and an SSL
 * flag.
 */
package com.selvinia.framework.platform.core;

import java.io.Serializable;

public class MonitoredPeer implements Serializable {
	private String address;
	private int port;
	private int comPort;
	private String bindName;
	private boolean isSSL;

	public MonitoredPeer(String address, int port) {
		this(address, port, CodeConstants.BIND_NAME, false);
	}

	public MonitoredPeer(String address, int port, String bindName) {
		this(address, port, bindName, false);
	}

	public MonitoredPeer(String address, int port, boolean isSSL) {
		this(address, port, CodeConstants.BIND_NAME, isSSL);
	}

	/**
	 * Every shorter constructor ends here; missing values default to CodeConstants.BIND_NAME and
	 * non-SSL, and this constructor always sets comPort to 0.
	 */
	public MonitoredPeer(String address, int port, String bindName, boolean isSSL) {
		this.address = address;
		this.port = port;
		this.bindName = bindName;
		this.isSSL = isSSL;
		comPort = 0;
	}

	/**
	 * Sets comPort after the chained call because that call sets it to 0; for example, comPort
	 * 9000 survives only because of this order.
	 */
	public MonitoredPeer(String address, int port, int comPort, String bindName,
			boolean isSSL) {
		this(address, port, bindName, isSSL);
		this.comPort = comPort;
	}

	public final String getAddress() {
		return address;
	}

	public final String getBindName() {
		return bindName;
	}

	public final int getComPort() {
		return comPort;
	}

	public final boolean isSSL() {
		return isSSL;
	}

	public final int getPort() {
		return port;
	}

}
