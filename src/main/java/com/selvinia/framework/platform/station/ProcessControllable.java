package com.selvinia.framework.platform.station;

/**
 * @see ProcessManager 
 */
public interface ProcessControllable {
	
	/**
	 * default stop directive file
	 */
	public final static String DEFAULT_STOP_CTL_FILE = "data/StopDirective.ctl";
	/**
	 * default server status write file
	 */
	public final static String DEFAULT_STATUS_FILE = "data/ServerStatus.properties";
	
	/**
	 * Returns a name of contorol file.
	 * The process manager instantiated by the ProcessControllable Object monitors
	 * this file. If emerges, the process manager stops all processing task.
	 * @return null<br>The process manager uses DEFAULT_STOP_CTL_FILE instead.
	 */
	public String getControlFileName();
	
	/**
	 * Called when the process manager finds the control file.
	 */
	public void shutdown();
	
	/**
	 * If ProcessManager failed to write some process information,
	 * this function is called.
	 */
	public void failedFileRead(String msg);
}
