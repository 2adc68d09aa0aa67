/*
 * Extends the base properties parser with four required integer pool settings and an optional pool
 * log name. checkProperty runs the base checks, then requires INIT_POOL_COUNT, MAX_POOL_COUNT,
 * TIMEOUT and INTERVAL to be present and to parse as integers, throwing
 * DBPropertiesFormatException on the first that fails. getConfigValue copies the base values into
 * a DBPConfigValue and adds the parsed pool settings, which the pool manager reads once load
 * succeeds.
 */
package com.selvinia.db.pool;

import com.selvinia.db.DBConfigParser;
import com.selvinia.db.DBConfigValue;
import com.selvinia.db.DBPropertiesFormatException;
import com.selvinia.db.DPLogger;

import java.util.logging.Level;

public class DBPConfigParser extends DBConfigParser {
	
	private final String INIT_POOL_COUNT_TAG = "INIT_POOL_COUNT";
	private final String MAX_POOL_COUNT_TAG = "MAX_POOL_COUNT";
	private final String TIMEOUT_TAG = "TIMEOUT";
	private final String INTERVAL_TAG = "INTERVAL";
	private final String POOL_LOG_TAG = "POOL_LOG";

	/**
	 * Presence of all four keys is checked before any value is parsed, and only the first missing
	 * key is reported. The parse results are discarded; they only prove each string is an integer.
	 */
	protected void checkProperty() throws DBPropertiesFormatException {
		super.checkProperty();
		if (prop.getProperty(INIT_POOL_COUNT_TAG) == null){
			throw new DBPropertiesFormatException("Could not find  "+INIT_POOL_COUNT_TAG);
		} else if (prop.getProperty(MAX_POOL_COUNT_TAG) == null) {
			throw new DBPropertiesFormatException("Could not find  "+MAX_POOL_COUNT_TAG);
		} else if (prop.getProperty(TIMEOUT_TAG) == null) {
			throw new DBPropertiesFormatException("Could not find  "+TIMEOUT_TAG);
		} else if (prop.getProperty(INTERVAL_TAG) == null) {
			throw new DBPropertiesFormatException("Could not find  "+INTERVAL_TAG);
		}
		String initPoolStr = prop.getProperty(INIT_POOL_COUNT_TAG);
		try {
			Integer.parseInt(initPoolStr);
		} catch(NumberFormatException e){
			// Each bad value is logged to DB_LOG with the file name, then to EXCEPTION, before the
			// format exception carries the NumberFormatException as its cause.
			DPLogger.DB_LOG.log(Level.WARNING,"Improper value for attribute in file. "+INIT_POOL_COUNT_TAG+"="+initPoolStr+" FILE="+confile+" ERROR="+e.getMessage());
			DPLogger.EXCEPTION.log(Level.WARNING, "While parsing INIT_POOL_COUNT.",e);
			throw new DBPropertiesFormatException("Fatal Error - Improper value for attribute "+INIT_POOL_COUNT_TAG,e);
		}
		String maxPoolStr = prop.getProperty(MAX_POOL_COUNT_TAG);
		try {
			Integer.parseInt(maxPoolStr);
		} catch (NumberFormatException e){
			DPLogger.DB_LOG.log(Level.WARNING,"Improper value for attribute in file. "+MAX_POOL_COUNT_TAG+"="+maxPoolStr+" FILE="+confile+" ERROR="+e.getMessage());
			DPLogger.EXCEPTION.log(Level.WARNING,"Fatal Error - Improper value for attribute "+MAX_POOL_COUNT_TAG+" -'"+maxPoolStr+"' in file db.properties",e);
			throw new DBPropertiesFormatException("Fatal Error - Improper value for attribute "+MAX_POOL_COUNT_TAG+" -",e);
		}
		String timeoutStr = prop.getProperty(TIMEOUT_TAG);
		try {
			Integer.parseInt(timeoutStr);
		} catch (NumberFormatException e) {
			DPLogger.DB_LOG.log(Level.WARNING,"Improper value for attribute in file. "+TIMEOUT_TAG+"="+timeoutStr+" FILE="+confile+" ERROR="+e.getMessage());
			DPLogger.EXCEPTION.log(Level.WARNING,"Improper value for attribute "+TIMEOUT_TAG+" -'"+timeoutStr+"' in file db.properties");
			throw new DBPropertiesFormatException("Fatal Error - Improper value for attribute "+TIMEOUT_TAG,e);
		}
		String intervalStr = prop.getProperty(INTERVAL_TAG);
		try {
			Integer.parseInt(intervalStr);
		} catch(NumberFormatException e){
			DPLogger.DB_LOG.log(Level.WARNING,"Improper value for attribute in file. "+INTERVAL_TAG+"="+intervalStr+" FILE="+confile+" ERROR="+e.getMessage());
			DPLogger.EXCEPTION.log(Level.WARNING,"Improper value for attribute "+INTERVAL_TAG+" -'"+intervalStr+"' in file db.properties",e);
			throw new DBPropertiesFormatException("Fatal Error - Improper value for attribute "+INTERVAL_TAG,e);
		}
	}
	
	/**
	 * Parses without catching, so it relies on the values having passed checkProperty; a
	 * non-integer here throws NumberFormatException. A new object is built on each call.
	 */
	public DBConfigValue getConfigValue(){
		DBPConfigValue dbAttPool = new DBPConfigValue();
		DBConfigValue dbAtt = super.getConfigValue();
		dbAttPool.setType(dbAtt.getType());
		dbAttPool.setHostIP(dbAtt.getHostIP());
		dbAttPool.setPort(dbAtt.getPort());
		dbAttPool.setName(dbAtt.getName());
		dbAttPool.setUser(dbAtt.getUser());
		dbAttPool.setPassword(dbAtt.getPassword());
		dbAttPool.setEncoding(dbAtt.getEncoding());
		// These three values are trimmed before parsing, so "4 " gives 4; the INTERVAL value below
		// is parsed as read.
		dbAttPool.setInitPool(Integer.parseInt(prop.getProperty(INIT_POOL_COUNT_TAG).trim()));
		dbAttPool.setMaxPool(Integer.parseInt(prop.getProperty(MAX_POOL_COUNT_TAG).trim()));
		dbAttPool.setTimeOut(Integer.parseInt(prop.getProperty(TIMEOUT_TAG).trim()));
		dbAttPool.setInterval(Integer.parseInt(prop.getProperty(INTERVAL_TAG)));
		dbAttPool.setDriver(dbAtt.getDriver());
		dbAttPool.setURL(dbAtt.getURL());
		// The query logger is copied only when set and POOL_LOG only when present; otherwise both
		// stay unset and the manager skips starting those logs.
		if (dbAtt.getQueryLogger() != null) {
			dbAttPool.setQueryLogger(dbAtt.getQueryLogger());
		}
		if (prop.getProperty(POOL_LOG_TAG) != null) {
			dbAttPool.setPoolLogger(prop.getProperty(POOL_LOG_TAG).trim());
		}
		
		return dbAttPool;		
	}
}
