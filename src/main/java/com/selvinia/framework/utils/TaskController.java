/*
 * Schedules keyed TimerTasks to repeat every interval seconds, grouping them first by interval and
 * then into TaskGroups of at most limit tasks. Each interval maps to one TaskSubController, which
 * owns that interval's groups. Every method except getTaskCount and the constructors synchronizes
 * on the controller, and taskCount is successful schedules minus successful cancels, reset by
 * cancelAll.
 */
package com.selvinia.framework.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TimerTask;

public class TaskController {



	/**
	 * Keyed by the interval as a decimal string, such as "30".
	 */
	private HashMap subControllerMap = new HashMap();

	/**
	 * Maximum tasks per TaskGroup, passed to every new TaskSubController; the no-argument
	 * constructor uses 5.
	 */
	private int  limit;

	private TaskGroupCreator taskCreator;

	private int taskCount;

	public TaskController(int limitNum  )
	{
		this.limit = limitNum;
		this.taskCreator = new TaskGroupCreator();

	}

	public TaskController( )
	{
		this(5);
	}

	public TaskController( TaskGroupCreator creator,int limitNum  )
	{
		this.limit = limitNum;
		this.taskCreator = creator;

	}

	public synchronized boolean containsKey(String key)
	{
		Iterator ite = subControllerMap.values().iterator();
		while(ite.hasNext())
		{
			TaskSubController subController = (TaskSubController)ite.next();
			if(subController.containsKey(key))
				return true;
		}
		return false;
	}


	// tasks with the same interval share one sub controller
	public synchronized boolean schedule(String key,TimerTask task,int interval)
	{
		if(interval < 0 || key == null || task == null)
			return false;

		String intervalStr =  Integer.toString(interval);
		TaskSubController subController;
		if(this.subControllerMap.containsKey(intervalStr))
		{
			subController = (TaskSubController)subControllerMap.get(intervalStr);
		}
		else
		{
			subController = new TaskSubController(taskCreator,interval,limit);
			subControllerMap.put(intervalStr, subController);

		}

		// A key already held by this interval's sub controller returns false and leaves taskCount
		// unchanged; sub controllers of other intervals are not checked for the key.
		boolean scheduled = subController.schedule(key, task);
		if(scheduled)
			taskCount ++;
		return scheduled;
	}

	/**
	 * Searches every interval for the key, cancels it there, and drops that sub controller once
	 * its last task is gone, so a later schedule at that interval creates a fresh one.
	 */
	public synchronized boolean cancel(String key)
	{
		Iterator ite = subControllerMap.keySet().iterator();

		while(ite.hasNext())
		{
			String intervalStr = (String)ite.next();
			TaskSubController subController = (TaskSubController)subControllerMap.get(intervalStr);
			if(subController.containsKey(key))
			{
				if(!subController.cancel(key))
					return false;

				if(subController.getTaskSize() < 1)
				{
					subControllerMap.remove(intervalStr);
				}

				taskCount --;
				return true;
			}
		}
		return false;
	}


	public int getTaskCount()
	{
		return taskCount;
	}


	/**
	 * Cancels every group's timer and empties every map, so later schedule calls start new sub
	 * controllers and groups.
	 */
	public synchronized void cancelAll()
	{
		Iterator ite = this.subControllerMap.values().iterator();
		while(ite.hasNext())
		{
			TaskSubController subController = (TaskSubController)ite.next();

			subController.cancelAll();
		}
		taskCount = 0;
		subControllerMap.clear();
	}
}
