package com.selvinia.framework.platform.core;

import java.io.Serializable;

/**
 * This class implements a container for an user's account and password and IP
 * address.
 * 
 */
public final class Account implements Serializable {
	/**
	 * Fields are set once in the constructor and there are no setters, so an instance never
	 * changes after creation.
	 */
	private String name, passwd, ipAddress, serverAddress;

	/**
	 * Default constructor
	 * 
	 * @param name
	 *            Full qualified name to access for the name service
	 * @param passwd
	 *            Password corresponding to name
	 * @param ipAddress
	 *            IP address from which to access for the user
	 */
	public Account(String name, String passwd, String ipAddress) {
		// This form leaves serverAddress null, and getServerAddress then returns null.
		this(name, passwd, ipAddress, null);
	}

	/**
	 * Default constructor
	 * 
	 * @param name
	 *            Full qualified name to access for the name service
	 * @param passwd
	 *            Password corresponding to name
	 * @param ipAddress
	 *            IP address from which to access for the user
	 * @param serverAddress
	 *            Server address which the user will access
	 */
	public Account(String name, String passwd, String ipAddress,
			String serverAddress) {
		this.name = name;
		this.passwd = passwd;
		this.ipAddress = ipAddress;
		this.serverAddress = serverAddress;
	}

	public String getName() {
		return name;
	}

	/**
	 * The password is an ordinary field, so it is part of the serialized form.
	 */
	public String getPasswd() {
		return passwd;
	}

	public String getIPAddress() {
		return ipAddress;
	}

	public String getServerAddress() {
		return serverAddress;
	}

}
