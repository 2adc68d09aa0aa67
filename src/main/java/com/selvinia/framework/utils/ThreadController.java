/*
 * Runs an array of Runnable tasks on at most maxCount threads at once, and blocks the caller of
 * start until all of them have ended or cancel is called. When a task ends, its thread calls back
 * into the controller. The controller marks the task finished and starts the next unstarted task
 * in the freed slot. The two synchronized methods guard that shared state.
 */
package com.selvinia.framework.utils;

public class ThreadController {

	private static final int DELAY = 500;
	
	private ThreadGroup thGroup;
	private NotifyThread[] threads;
	private boolean[] finished;
	private int currentIndex;
	private Runnable[] runnables;
	private int priority;
	private volatile boolean isCanceled;
	
	public ThreadController() {
		this(null);
	}
	
	public ThreadController(String name) {
		this(name, Thread.NORM_PRIORITY);
	}
	
	public ThreadController(String name, int priority) {
		if(name != null) {
			thGroup = new ThreadGroup(name);
		}
		this.priority = priority;
	}
	
	public void start(int maxCount, Runnable[] runnables) {
		if(maxCount <= 0) {
			throw new IllegalArgumentException("Positive integer required for maxCount");
		}
		isCanceled = false;
		this.runnables = runnables;
		// With fewer tasks than maxCount, each task gets its own thread. An empty array ends the
		// wait at once, since isFinished finds nothing unfinished.
		if(runnables.length < maxCount) {
			this.currentIndex = runnables.length;
			this.threads = new NotifyThread[runnables.length];
			finished = new boolean[runnables.length];
			for(int i = 0; i < runnables.length ; ++ i) {
				finished[i] = false;
				threads[i] = new NotifyThread(i, i, runnables[i]);
				threads[i].start();
			}
		} else {
			// For example, maxCount 2 with 5 tasks starts tasks 0 and 1, sizes finished to 5 and
			// sets currentIndex to 2.
			this.currentIndex = maxCount;
			this.threads = new NotifyThread[maxCount];
			finished = new boolean[runnables.length];
			for(int i = 0; i < finished.length ; ++ i) {
				finished[i] = false;
			}
			for(int i = 0; i < threads.length ; ++ i) {
				threads[i] = new NotifyThread(i, i, runnables[i]);
				threads[i].start();
			}
		}

		//wait for thread finish
		while(!isCanceled && !isFinished()) {
        	try {
				Thread.sleep(DELAY);
			} catch (InterruptedException e) {
				//keep the interrupt status and stop waiting
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	public void cancel() {
		this.isCanceled = true;
	}
	
	public boolean isCanceled() {
		return isCanceled;
	}
	
	public int getPriority() {
		return priority;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}

	private synchronized boolean isFinished() {
		for(int i = 0; i < finished.length; ++ i) {
			if(finished[i] == false) {
				return false;
			}
		}
		return true;
	}
	
	private synchronized void notifyThreadEnd(int id, int index) {
		//set true
		finished[id] = true;
		
		//next thread start?
		if(currentIndex < runnables.length) {
			// Reuses the slot of the thread that ended, so no more than maxCount threads run. In
			// the example, slot 0 ending starts task 2 and currentIndex becomes 3.
			threads[index] = new NotifyThread(currentIndex, index, runnables[currentIndex]);
			++ currentIndex;
			threads[index].start();
		}
	}
	
	private class NotifyThread extends Thread {
		private int id;
		private int index;
		
		public NotifyThread(int id, int index, Runnable run) {
			super(ThreadController.this.thGroup, run);
			this.id = id;
			this.index = index;
			// Priority is read here, so setPriority only affects threads created later,
			// replacement threads included.
			setPriority(ThreadController.this.priority);
		}
		
		public void run() {
			try {
				super.run();
			} finally {
				// Runs in finally, so a task that throws still counts as finished and frees its
				// slot.
				ThreadController.this.notifyThreadEnd(this.id, this.index);
			}
		}
	}

}
