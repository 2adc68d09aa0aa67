package com.selvinia.mobius.server;

import java.io.Serializable;

/**
 * One row of the Server table.
 */
public class Server implements Serializable {
	/** The ID column; getID and getServerID both return it. */
	private long serverID;
	private String serverName;
	private String ipAddress;
	private String timeZone;
	private String entryDate;
	private String deleteDate;
	private String description;

	/**
	 * @param serverID ID
	 * @param serverName Name
	 * @param ipAddress IPAddress
	 * @param timeZone TimeZone
	 * @param entryDate EntryDate
	 * @param deleteDate DeleteDate
	 * @param description Description
	 */
	public Server(long serverID, String serverName, String ipAddress, String timeZone, String entryDate,
			String deleteDate, String description) {
		this.serverID = serverID;
		this.serverName = serverName;
		this.ipAddress = ipAddress;
		this.timeZone = timeZone;
		this.entryDate = entryDate;
		this.deleteDate = deleteDate;
		this.description = description;
	}

	/**
	 * @return server ID
	 */
	public long getID() {
		return serverID;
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

	/**
	 * @return server name
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * @return IP address
	 */
	public String getIPAddress() {
		return ipAddress;
	}

	/**
	 * @return time zone ID, or null
	 */
	public String getTimeZone() {
		return timeZone;
	}

	/**
	 * @return entry date
	 */
	public String getEntryDate() {
		return entryDate;
	}

	/**
	 * @return delete date, null while the server is not deleted
	 */
	public String getDeleteDate() {
		return deleteDate;
	}

	/**
	 * @return description
	 */
	public String getDescription() {
		return description;
	}
}
