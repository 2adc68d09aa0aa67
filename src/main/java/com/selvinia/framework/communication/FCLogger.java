package com.selvinia.framework.communication;

import com.selvinia.framework.logging.LoggerFactory;

import java.util.logging.Logger;

/**
 * Provides Logger referred in the communication package.
 * 
 */
public class FCLogger {
	/**
	 * Logger with "COMMUNICATION" type.
	 */
	public static Logger debug = LoggerFactory.getInstance().getLogger("COMMUNICATION");
	
	/**
	 * Exception logger.
	 */
	public static Logger exception = LoggerFactory.getInstance().getExceptionLogger();
	
	/**
	 * Event logger.
	 */
	public static Logger event = LoggerFactory.getInstance().getEventLogger();
}
