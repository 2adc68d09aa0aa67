/*
 * A TimerTask that runs a set of keyed tasks together on its own Timer every interval seconds. The
 * first addTask creates the map and timer and schedules the group with no delay. Later tasks get
 * one immediate run on a new thread and join the map only afterwards, unless removeTask takes them
 * out of pendingKeys first. counter counts tasks in the map plus pending ones, and the timer is
 * cancelled when it drops below one.
 */
package com.selvinia.framework.utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class TaskGroup extends TimerTask{

	protected int interval;
	protected Map taskMap;
	/**
	 * Returned by getTaskSize, which TaskSubController compares with its limit.
	 */
	protected int counter;
	protected Timer timer;
	// Keys whose first run is still on a helper thread; guarded by its own lock.
	protected final Set pendingKeys = new HashSet();
	
	
	TaskGroup(int inter)
	{
		this.interval = inter;
	}
	
	
	int getTaskSize()
	{
		return this.counter;
	}
	
	
	// interval is given in seconds
	protected void initTaskMap(String key,TimerTask task)
	{
		// LinkedHashMap keeps insertion order, so run executes tasks in the order they joined the
		// map.
		this.taskMap = Collections.synchronizedMap(new LinkedHashMap());
		taskMap.put(key, task);
		this.counter ++;
		// A Timer cannot schedule the same TimerTask twice, and a cancelled one cannot be reused,
		// so each group gets its own Timer just once.
		this.timer = new Timer();
		this.timer.schedule(this, 0, this.interval * 1000);	
	}

	
	void addTask(final String key,final TimerTask task)
	{
		if(this.taskMap == null)
		{
			this.initTaskMap(key, task);
			return;
		}
		if(this.taskMap.containsKey(key))
			return;
		this.counter ++;
		synchronized(pendingKeys)
		{
			pendingKeys.add(key);
		}
		// The new task runs once right away on its own thread instead of waiting for the next
		// timer tick.
		new Thread(new Runnable()
		{
			public void run()
			{
				task.run();
				synchronized(pendingKeys)
				{
					if(pendingKeys.remove(key))
						taskMap.put(key, task);
				}
			}
		}).start();

	}
	
	/**
	 * A key that is still pending is only dropped from pendingKeys, which stops the helper thread
	 * from adding it to the map later. Either path cancels the timer when the last task goes.
	 */
	void removeTask(String key)
	{
		synchronized(pendingKeys)
		{
			if(pendingKeys.remove(key))
			{
				this.counter --;
				if(this.counter < 1)
				{
					this.timer.cancel();
				}
				return;
			}
		}
		if(!this.taskMap.containsKey(key))
			return;
		this.taskMap.remove(key);
		this.counter --;
		if(this.counter < 1)
		{
			this.timer.cancel();
		}
	}

	public void run()
	{
		String[] keys = null;
		TimerTask[] tasks = null;
		// Keys and tasks are copied under the map's lock and then run without it, so adds and
		// removals during a run take effect at the next tick.
		synchronized(taskMap)
		{
			keys = (String[])taskMap.keySet().toArray(new String[taskMap.size()]);
			tasks = (TimerTask[])taskMap.values().toArray(new TimerTask[taskMap.size()]);
		}
		this.notifyStartPoint(keys);
		
		for(int i=0;i<tasks.length;i++)
		{
			tasks[i].run();
		
		}
		
		this.notifyEndPoint(keys);
	}
	
	
	void removeAll()
	{
		synchronized(taskMap)
		{
			this.taskMap.clear();
			this.counter = 0;
			this.timer.cancel();
		}
	}

	/**
	 * Hook for subclasses, called with the keys just before each run; it does nothing here.
	 */
	protected void notifyStartPoint(String[] keys)
	{
		
	}
	
	protected void notifyEndPoint(String[] keys)
	{
		
	}
}
