/*
 * TaskGroup variant that runs each newly added task's first execution on one shared background
 * thread, not on a thread per task. addTask queues the key and task in initBuffer and starts
 * BufferingProcess when none is running. That thread runs queued tasks in order, moves each key
 * still pending into taskMap, and exits when the buffer is empty.
 */
package com.selvinia.framework.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

public class TaskBufGroup extends TaskGroup{

	protected List initBuffer;
	protected Thread th;

	public TaskBufGroup(int interval) {
		super(interval);
		this.initBuffer = Collections.synchronizedList(new ArrayList());
	}

	/**
	 * The first task still goes through initTaskMap, which hands it to the timer. Each later key
	 * counts toward the group size at once, before its first run finishes.
	 */
	void addTask(String key,TimerTask task)
	{
		if(this.taskMap == null)
		{
			super.initTaskMap(key,task);
			return;
		}
		if(this.taskMap.containsKey(key))
			return;
		this.counter ++;
		synchronized(pendingKeys)
		{
			pendingKeys.add(key);
		}

		initBuffer.add(new InnerKeyTask(key,task));
		// Only one BufferingProcess is started while th is set; the thread clears th itself just
		// before it exits.
		synchronized (this)
		{

			if(th == null)
			{
				th = new BufferingProcess();
				th.start();
			}
		}



	}

	private class InnerKeyTask
	{

		private String keyName;
		private TimerTask task;

		private InnerKeyTask(String key,TimerTask timerTask)
		{
			this.keyName = key;
			this.task = timerTask;
		}

		String getKey()
		{
			return keyName;
		}

		TimerTask getTask()
		{
			return task;
		}
	}

	// runs buffered tasks once, then moves them into the task map
	private class BufferingProcess extends Thread
	{

		public void run() {

			while(true)
			{

				InnerKeyTask keyTask = (InnerKeyTask)TaskBufGroup.this.initBuffer.get(0);
				TaskBufGroup.this.initBuffer.remove(0);

				try
				{
					keyTask.getTask().run();

					// If removeTask took the key out of pendingKeys meanwhile, the task is not put
					// into taskMap.
					synchronized(pendingKeys)
					{
						if(pendingKeys.remove(keyTask.getKey()))
							TaskBufGroup.this.taskMap.put(keyTask.getKey(), keyTask.getTask());
					}
				}
				catch (RuntimeException e)
				{
					// A task that throws is printed and skipped, so the remaining buffered tasks
					// still run.
					e.printStackTrace();
				}

				synchronized (TaskBufGroup.this.initBuffer)
				{

					if(TaskBufGroup.this.initBuffer.isEmpty())
					{
						TaskBufGroup.this.th = null;
						break;
					}
				}
			}

		}

	}

}
