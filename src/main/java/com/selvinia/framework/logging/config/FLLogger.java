/*
 * Holds two shared static loggers, fetched once from the LoggerFactory singleton when this class
 * first loads.
 */
package com.selvinia.framework.logging.config;

import com.selvinia.framework.logging.LoggerFactory;

import java.util.logging.Logger;

/**
 * ロガー格納
 */
public class FLLogger
{
	public static Logger debug = LoggerFactory.getInstance().getLogger("LOGGING");
	public static Logger exception = LoggerFactory.getInstance().getExceptionLogger();
}
