/*
 * getInstance creates one shared instance on its first call and loads
 * config/housekeeping.properties straight into the properties of its HouseKeepingConfiguration.
 * getConfig hands that object out for reading and changing, and save writes the same properties
 * back to the file. A missing file is only logged, so the configuration's defaults apply; other
 * read errors are logged as warnings and do not stop the instance from being returned.
 */
package com.selvinia.framework.logging.housekeeping;

import com.selvinia.framework.logging.config.FLLogger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

/**
 * Keeps the housekeeping configuration of the logs in config/housekeeping.properties.
 */
public class LogHouseKeeper
{
	private static final String CONFIG_FILE = "config/housekeeping.properties";

	private static LogHouseKeeper instance = null;

	private HouseKeepingConfiguration config = new HouseKeepingConfiguration();

	/**
	 * Reads the file on the first call; without it the configuration's defaults apply.
	 */
	public static synchronized LogHouseKeeper getInstance()
	{
		if (instance == null) {
			instance = new LogHouseKeeper();
			try {
				FileInputStream in = new FileInputStream(CONFIG_FILE);
				try {
					instance.config.properties.load(in);
				} finally {
					in.close();
				}
			} catch (FileNotFoundException e) {
				FLLogger.debug.info("No " + CONFIG_FILE + ", using defaults");
			} catch (IOException e) {
				FLLogger.exception.log(Level.WARNING, "While reading " + CONFIG_FILE, e);
			}
		}
		return instance;
	}

	public HouseKeepingConfiguration getConfig()
	{
		return config;
	}

	/**
	 * Writes the configuration to config/housekeeping.properties.
	 */
	public synchronized void save() throws IOException
	{
		FileOutputStream out = new FileOutputStream(CONFIG_FILE);
		try {
			// Replaces the whole file with every stored key, under a header comment.
			config.properties.store(out, "Log housekeeping");
		} finally {
			out.close();
		}
	}
}
