package com.selvinia.framework.platform.station;

/**
 * @see NetworkService For plug-in 
 */
public interface PluginNetworkService extends NetworkService {

	/**
	 * Returns the name of license this service needs.
	 * A value is defined in the Lisense object, the field should be named like OPTION_XXXX. 
	 * @return
	 */
	public String getLicenseName();

	/**
	 * Returns if this service is activated.
	 * @return
	 */
	public boolean isActivated();
	
	/**
	 * This returns whether this service is running or not. 
	 * @return
	 */
	public boolean isRunning();
}
