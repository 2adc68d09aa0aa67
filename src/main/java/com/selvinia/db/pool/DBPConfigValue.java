/*
 * Holds the base connection settings plus pool sizing and timing; the defaults below apply only
 * when a parser does not set them.
 */
package com.selvinia.db.pool;

import com.selvinia.db.DBConfigValue;

public class DBPConfigValue extends DBConfigValue{
	private int initPool = 1;
	private int maxPool = 2;
	/**
	 * INTERVAL and TIMEOUT are in seconds; the pool manager multiplies them by 1000.
	 */
	private int interval = 1;
	private int timeOut = 5;

	public int getInitPool() {
		return initPool;
	}
	public void setInitPool(int initPool) {
		this.initPool = initPool;
	}
	public int getInterval() {
		return interval;
	}
	public void setInterval(int interval) {
		this.interval = interval;
	}
	public int getMaxPool() {
		return maxPool;
	}
	public void setMaxPool(int maxPool) {
		this.maxPool = maxPool;
	}
	public int getTimeOut() {
		return timeOut;
	}
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
	/**
	 * Masks the password so the string can be logged.
	 */
	public String toString(){
		return "[Host:"+hostIP+
			", Type:"+type+
			", Name:"+name+
			", User:"+user+
			", Password:"+"***** "+
			"Encoding:"+encoding+
			", Port:"+port+
			", InitPool:"+initPool+
			", MaxPoolCount:"+maxPool+
			", Interval:"+interval+
			", TimeOut:"+timeOut+"]";
	}
}
