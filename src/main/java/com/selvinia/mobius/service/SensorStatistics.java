/*
 * Keeps a bounded queue of recent intervals for one sensor and averages it, alongside the last
 * success, detection and receipt times. addInterval fills the queue, the two average getters read
 * it through getAcc, and clearAverage empties it.
 */
package com.selvinia.mobius.service;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

public class SensorStatistics implements Serializable {
	
	/**
	 * Shared by every instance, so setAverageHoldCount changes the limit for all objects at once.
	 */
	private static int HOLD_SIZE = 10;
	
	/**
	 * Last time when get SensorStatus 
	 */
	private long lastSuccessTime = -1;
	
	/**
	 * Last time received from Sensor 
	 */
	private long lastDetectedTime = -1;
	
	private long lastReceivedTime = -1;
	
	private long monitorInterval = 0;
	
	 /**
	  * Latest intervals kept for the moving average
	  */
	 private LinkedList<Long> latestIntervalList = new LinkedList<Long>();
	 
	 public static void setAverageHoldCount(int count){
		 HOLD_SIZE = count;
	 }
	 
	 public synchronized void addInterval(long interval){
		 // A negative interval is stored as 0; once HOLD_SIZE entries are held the oldest is
		 // dropped first, so with a limit of 10 the eleventh call removes the first value.
		 if(interval < 0){
			 interval = 0;
		 }
		 if(latestIntervalList.size() >= HOLD_SIZE){
			 latestIntervalList.removeFirst();
		 }
		 latestIntervalList.addLast(new Long(interval));
	 }
	 
	 /**
	  * Adds monitorInterval to each stored value before averaging: with monitorInterval 60 and
	  * intervals 5 and 15 this gives (65 + 75) / 2 = 70, while getAverageDelay gives 10.
	  */
	 public long getAverageInterval(){
		 return getAcc(this.monitorInterval);
	 }
	 
	 public long getAverageDelay(){
		 return getAcc(0);
	 }
	 
	 public synchronized void clearAverage(){
		 latestIntervalList.clear();
		 this.lastReceivedTime = -1;
	 }
	 
	 private synchronized long getAcc(long base){
		 int size = latestIntervalList.size();
		 // An empty queue returns -1, and integer division drops any remainder, so 5 and 6 average
		 // to 5.
		 if(size == 0) return -1;
		 long sum = 0;
		 for(Iterator<Long> iter = latestIntervalList.iterator() ; iter.hasNext() ;){
			 Long l = iter.next();
			 sum += (base + l.longValue());
		 }
		 return (sum / size);
	 }
	
	public long getLastSuccessTime(){
		if(this.lastSuccessTime < 0) return -1;
		return this.lastSuccessTime;
	}
	public void setLastSuccessTime(long lastSuccessTime){
		this.lastSuccessTime = lastSuccessTime;
	}
	public long getLastDetectedTime(){
		if(this.lastDetectedTime < 0) return -1;
		return lastDetectedTime;
	}
	public void setLastDetectedTime(long lastDetectedTime){
		this.lastDetectedTime = lastDetectedTime;
	}
	public long getMonitorInterval(){
		return monitorInterval;
	}
	public void setMonitorInterval(long monitorInterval){
		this.monitorInterval = monitorInterval;
	}
	public long getLastReceivedTime(){
		return this.lastReceivedTime;
	}
	public void setLastReceivedTime(long lastReceivedTime){
		this.lastReceivedTime = lastReceivedTime;
	}
}
