package com.selvinia.framework.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Hands out the loggers of the platform and sets them up from config/logging.properties, the file
 * that com.selvinia.mobius.utils.logger.Logger.writeToFile writes.
 * The event logger writes to log/event.log, the exception logger to log/exception.log and every
 * other logger to log/debug.log.
 * DEBUG=true lets the other loggers write every level, otherwise they write INFO and above.
 * APPEND=true appends to the files instead of replacing them. A key equal to a logger's name sets
 * that logger's level (a java.util.logging level name, for example MANAGER=FINE).
 */
public class LoggerFactory
{
	private static final String CONFIG_FILE = "config/logging.properties";
	private static final String LOG_DIR = "log/";
	private static final String DEBUG_TAG = "DEBUG";
	private static final String APPEND_TAG = "APPEND";
	private static final String EVENT = "EVENT";
	private static final String EXCEPTION = "EXCEPTION";

	private static LoggerFactory instance = null;

	private Properties properties = new Properties();

	/**
	 * Every logger handed out, by name; holding them keeps their setup alive.
	 */
	private Map loggers = new HashMap();

	private Handler eventHandler;
	private Handler exceptionHandler;
	private Handler debugHandler;

	/**
	 * Created on the first call, which reads config/logging.properties (a missing file gives the
	 * defaults). Never returns null, so it can be called from static initialisers.
	 */
	public static synchronized LoggerFactory getInstance()
	{
		if (instance == null) {
			instance = new LoggerFactory();
			Properties prop = new Properties();
			try {
				FileInputStream in = new FileInputStream(CONFIG_FILE);
				try {
					prop.load(in);
				} finally {
					in.close();
				}
			} catch (FileNotFoundException e) {
				// no config file: defaults
			} catch (IOException e) {
				System.err.println("Unable to read " + CONFIG_FILE + ": " + e.getMessage());
			}
			instance.resetProperies(prop);
		}
		return instance;
	}

	public synchronized Logger getLogger(String name)
	{
		Logger logger = (Logger) loggers.get(name);
		if (logger == null) {
			logger = Logger.getLogger(name);
			loggers.put(name, logger);
			configure(name, logger);
		}
		return logger;
	}

	public Logger getEventLogger()
	{
		return getLogger(EVENT);
	}

	public Logger getExceptionLogger()
	{
		return getLogger(EXCEPTION);
	}

	/**
	 * Replaces the settings, reopens the log files and sets up every logger again.
	 */
	public synchronized void resetProperies(Properties prop)
	{
		properties = prop;
		for (Iterator itr = loggers.values().iterator(); itr.hasNext();) {
			Logger logger = (Logger) itr.next();
			logger.removeHandler(eventHandler);
			logger.removeHandler(exceptionHandler);
			logger.removeHandler(debugHandler);
		}
		close(eventHandler);
		close(exceptionHandler);
		close(debugHandler);
		new File(LOG_DIR).mkdirs();
		eventHandler = open("event.log");
		exceptionHandler = open("exception.log");
		debugHandler = open("debug.log");
		for (Iterator itr = loggers.entrySet().iterator(); itr.hasNext();) {
			Map.Entry entry = (Map.Entry) itr.next();
			configure((String) entry.getKey(), (Logger) entry.getValue());
		}
	}

	public Properties getProperties()
	{
		return properties;
	}

	public boolean isDebugOn()
	{
		return Boolean.valueOf(properties.getProperty(DEBUG_TAG, "false").trim()).booleanValue();
	}

	public boolean isAppendOn()
	{
		return Boolean.valueOf(properties.getProperty(APPEND_TAG, "false").trim()).booleanValue();
	}

	/**
	 * A logger whose file could not be opened keeps writing to its parent's handlers.
	 */
	private void configure(String name, Logger logger)
	{
		Handler handler = debugHandler;
		Level level = isDebugOn() ? Level.ALL : Level.INFO;
		if (EVENT.equals(name)) {
			handler = eventHandler;
			level = Level.INFO;
		} else if (EXCEPTION.equals(name)) {
			handler = exceptionHandler;
			level = Level.ALL;
		}
		String value = properties.getProperty(name);
		if (value != null) {
			try {
				level = Level.parse(value.trim());
			} catch (IllegalArgumentException e) {
				System.err.println("Improper logging level " + name + "=" + value);
			}
		}
		logger.setLevel(level);
		if (handler != null) {
			logger.addHandler(handler);
		}
		logger.setUseParentHandlers(handler == null);
	}

	private Handler open(String file)
	{
		try {
			Handler handler = new FileHandler(LOG_DIR + file, isAppendOn());
			handler.setFormatter(new SimpleFormatter());
			handler.setLevel(Level.ALL);
			return handler;
		} catch (IOException e) {
			System.err.println("Unable to open " + LOG_DIR + file + ": " + e.getMessage());
			return null;
		}
	}

	private void close(Handler handler)
	{
		if (handler != null) {
			handler.close();
		}
	}
}
