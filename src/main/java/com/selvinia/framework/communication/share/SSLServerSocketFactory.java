package com.selvinia.framework.communication.share;

import java.io.IOException;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;

/**
 * Server side of the SSL mode: server sockets come from the JDK's default SSL server socket
 * factory, so the key store is the one named by the javax.net.ssl.* system properties. All
 * instances are equal, so objects exported on one port share it.
 */
public class SSLServerSocketFactory implements RMIServerSocketFactory {

	public ServerSocket createServerSocket(int port) throws IOException {
		return javax.net.ssl.SSLServerSocketFactory.getDefault().createServerSocket(port);
	}

	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass();
	}

	public int hashCode() {
		return getClass().hashCode();
	}
}
