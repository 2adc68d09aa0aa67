package com.selvinia.mobius.tchd;

import com.selvinia.mobius.userterminal.User;

import java.io.Serializable;

/**
 * Result of registering one unregistered terminal: its MAC address, the outcome ("SUCCESS",
 * "DUPLICATE" or "FAILED") and, on success, the default user created for it.
 */
public class UnRegisteredTerminal implements Serializable {

	private String macAddress;
	private String status;
	private User user;

	/**
	 * @param macAddress MAC address of the terminal
	 */
	public UnRegisteredTerminal(String macAddress) {
		this.macAddress = macAddress;
	}

	/** Get registration outcome */
	public String getStatus() {
		return status;
	}

	/** Set registration outcome */
	public void setStatus(String status) {
		this.status = status;
	}

	/** Set the user the terminal was registered to */
	public void setUser(User user) {
		this.user = user;
	}
}
