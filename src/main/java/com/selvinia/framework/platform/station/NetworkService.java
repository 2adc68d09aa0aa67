/*
 * Declares a named service that starts, possibly throwing SocketException, and stops.
 */
package com.selvinia.framework.platform.station;

import java.net.SocketException;

/**
 * Network service interface.
 */

public interface NetworkService {

	public String getName();
	
	public boolean start() throws SocketException;
	
	public void stop();
	
}
