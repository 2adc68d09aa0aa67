package com.selvinia.framework.communication.share;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

import javax.net.ssl.SSLSocketFactory;

/**
 * Client side of the SSL mode: sockets come from the JDK's default SSL socket factory, so the trust
 * store is the one named by the javax.net.ssl.* system properties. The factory is sent with the
 * remote stubs, so it is serializable; all instances are equal, so RMI shares its connections.
 */
public class SSLClientSocketFactory implements RMIClientSocketFactory, Serializable {

	public Socket createSocket(String host, int port) throws IOException {
		return SSLSocketFactory.getDefault().createSocket(host, port);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
		return SSLSocketFactory.getDefault().createSocket(host, port, localAddress, localPort);
	}

	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass();
	}

	public int hashCode() {
		return getClass().hashCode();
	}
}
