package com.selvinia.mobius.manager.cpam;

import java.util.HashMap;
import java.util.Map;

/**
 * The manager's cache of the current connection of each terminal, keyed by MAC address. It is
 * filled from the CurrentTCHD table when the manager starts, and the database layer updates the
 * cached instances in place.
 */
public class CurrentTerminals {

	private Map<String, CurrentTCHD> terminals = new HashMap<String, CurrentTCHD>();

	/**
	 * Adds the current connections, each under its own MAC address. A later one for the same
	 * MAC replaces the earlier.
	 */
	public synchronized void put(CurrentTCHD[] cTchds) {
		for (int i = 0; i < cTchds.length; i++) {
			terminals.put(cTchds[i].getMacAddr(), cTchds[i]);
		}
	}

	/**
	 * @return the current connection of the MAC address, or null when it is not connected
	 */
	public synchronized CurrentTCHD get(String mac) {
		return terminals.get(mac);
	}

	/**
	 * @return the MAC addresses of all current connections
	 */
	public synchronized String[] getMacs() {
		return terminals.keySet().toArray(new String[terminals.size()]);
	}
}
