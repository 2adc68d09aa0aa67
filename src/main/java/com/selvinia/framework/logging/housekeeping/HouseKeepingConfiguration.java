package com.selvinia.framework.logging.housekeeping;

import java.util.Properties;

/**
 * How long each kind of log (for example "operation") is kept before backup: a number of days or
 * of months. Stored as key.DAYS=true|false and key.BEFORE=number; 30 days when not set.
 */
public class HouseKeepingConfiguration
{
	private static final String DAYS = ".DAYS";
	private static final String BEFORE = ".BEFORE";

	/**
	 * Loaded and stored by LogHouseKeeper.
	 */
	Properties properties = new Properties();

	public boolean isDaysBackupBefore(String key)
	{
		return Boolean.valueOf(properties.getProperty(key + DAYS, "true").trim()).booleanValue();
	}

	public int getBackupBefore(String key)
	{
		return Integer.parseInt(properties.getProperty(key + BEFORE, "30").trim());
	}

	public void setDaysBackupBefore(String key, boolean days)
	{
		properties.setProperty(key + DAYS, String.valueOf(days));
	}

	public void setBackupBefore(String key, int before)
	{
		properties.setProperty(key + BEFORE, String.valueOf(before));
	}
}
