package com.selvinia.mobius.service;

import java.io.Serializable;

/**
 * One row of the Service table: a monitoring service running on a server.
 */
public class Service implements Serializable {
	private long serviceID;
	private long serverID;
	private String serviceType;
	private String appType;
	private String logPathFile;
	private String interfaceName;
	/** Not a column of the Service table; SimpleService carries its server's description here. */
	private String description;

	/**
	 * Service constructor
	 */
	public Service() {
	}

	/**
	 * Service constructor
	 * @param serviceID Service_ID
	 * @param serverID Server_ID
	 * @param serviceType ServiceType
	 * @param appType AppType
	 * @param logPathFile LogFilePath
	 * @param interfaceName Interface
	 * @param description description
	 */
	public Service(long serviceID, long serverID, String serviceType, String appType, String logPathFile,
			String interfaceName, String description) {
		this.serviceID = serviceID;
		this.serverID = serverID;
		this.serviceType = serviceType;
		this.appType = appType;
		this.logPathFile = logPathFile;
		this.interfaceName = interfaceName;
		this.description = description;
	}

	/**
	 * A packet monitor watches one interface, so a server may hold several of them; of any other
	 * service type a server holds one.
	 * @return true for the packet monitor service type
	 */
	public boolean canAddToSameServer() {
		return Sensor.SERVICE_TYPE_PACKET_MON.equals(serviceType);
	}

	/**
	 * @return service ID
	 */
	public long getServiceID() {
		return serviceID;
	}

	/**
	 * @param serviceID service ID
	 */
	public void setServiceID(long serviceID) {
		this.serviceID = serviceID;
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
	 * @return service type
	 */
	public String getServiceType() {
		return serviceType;
	}

	/**
	 * @param serviceType service type
	 */
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	/**
	 * @return application type
	 */
	public String getAppType() {
		return appType;
	}

	/**
	 * @param appType application type
	 */
	public void setAppType(String appType) {
		this.appType = appType;
	}

	/**
	 * @return log file path
	 */
	public String getLogPathFile() {
		return logPathFile;
	}

	/**
	 * @param logPathFile log file path
	 */
	public void setLogPathFile(String logPathFile) {
		this.logPathFile = logPathFile;
	}

	/**
	 * @return interface name
	 */
	public String getInterface() {
		return interfaceName;
	}

	/**
	 * @param interfaceName interface name
	 */
	public void setInterface(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	/**
	 * @return description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description description
	 */
	public void setDescription(String description) {
		this.description = description;
	}
}
