/*
 * Three shared static loggers taken once, when the class loads, from LoggerFactory: a
 * "NOTIFICATION" debug logger, the exception logger and the event logger.
 */
package com.selvinia.framework.notification;

import com.selvinia.framework.logging.LoggerFactory;

import java.util.logging.Logger;

public class FNLogger {
	
	public static Logger debug = LoggerFactory.getInstance().getLogger("NOTIFICATION");
	
	public static Logger exception = LoggerFactory.getInstance().getExceptionLogger();

	public static Logger event = LoggerFactory.getInstance().getEventLogger();

}
