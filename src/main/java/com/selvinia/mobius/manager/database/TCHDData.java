package com.selvinia.mobius.manager.database;

/**
 * Container for tableID/Detail tableID/TCHD record.
 *
 */
public class TCHDData {
	
	/**
	 * Plain holder. Setters store values as given without checks, and unset fields read as null,
	 * or 0 for dataSourceID.
	 */
	private String networkAddress;
	private String subnetMask;
	private long dataSourceID;
	private String dataSourceType;
	private String dataSourceInterface;
	private String serverAddress;

	/**
	 * Set NetworkAddress
	 * @param networkAddress
	 */
	public void setNetworkAddress(String networkAddress) {
		this.networkAddress = networkAddress;
	}
	
	/**
	 * Get NetworkAddress
	 */
	public String getNetworkAddress() {
		return networkAddress;
	}

	/**
	 * Set SubnetMask
	 * @param subnetMask
	 */
	public void setSubnetMask(String subnetMask) {
		this.subnetMask = subnetMask;
	}
	
	/**
	 * Get SubnetMask
	 */
	public String getSubnetMask() {
		return subnetMask;
	}

	/**
	 * Set DataSourceID
	 * @param dataSourceID
	 */
	public void setDataSourceID(long dataSourceID) {
		this.dataSourceID = dataSourceID;
	}
	
	/**
	 * Get DataSourceID
	 */
	public long getDataSourceID() {
		return dataSourceID;
	}

	/**
	 * Set DataSourceType
	 * @param dataSourceType
	 */
	public void setDataSourceType(String dataSourceType) {
		this.dataSourceType = dataSourceType;
	}
	
	/**
	 * Get DataSourceType
	 */
	public String getDataSourceType() {
		return dataSourceType;
	}

	/**
	 * Set DataSourceInterface
	 * @param dataSourceInterface
	 */
	public void setDataSourceInterface(String dataSourceInterface) {
		this.dataSourceInterface = dataSourceInterface;
	}
	
	/**
	 * Get DataSourceInterface
	 */
	public String getDataSourceInterface() {
		return dataSourceInterface;
	}

	/**
	 * @return Returns the serverAddress.
	 */
	public String getServerAddress() {
		return serverAddress;
	}
	
	/**
	 * @param serverAddress The serverAddress to set.
	 */
	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

}
