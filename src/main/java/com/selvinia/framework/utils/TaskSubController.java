/*
 * Holds all tasks of one interval for TaskController, spreading them over TaskGroups of at most
 * limit tasks each. groupList keeps the groups in creation order for finding room, and taskTable
 * maps each key to the group that holds it, so cancel can reach that group directly. Groups left
 * empty by cancel are dropped from groupList after removeTask has cancelled their timers.
 */
package com.selvinia.framework.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

class TaskSubController {

	private int interval, limit;
	private List groupList;
	private Hashtable taskTable;
	private TaskGroupCreator taskCreator;

	TaskSubController(TaskGroupCreator creator, int intervalParam,
			int limitCount) {
		this.taskCreator = creator;
		this.interval = intervalParam;
		this.limit = limitCount;
		this.groupList = Collections.synchronizedList(new ArrayList());
		this.taskTable = new Hashtable();
	}

	public boolean containsKey(String key) {
		return taskTable.containsKey(key);
	}

	// adds the task to the first group with room, or to a new group
	boolean schedule(String key, TimerTask task) {
		if (this.taskTable.containsKey(key))
			return false;

		Iterator ite = this.groupList.iterator();
		while (ite.hasNext()) {
			TaskGroup taskGroup = (TaskGroup) ite.next();
			// With limit 5 and groups holding 5 and 3 tasks, the new key goes into the second
			// group; when every group is full, a new one is created.
			if (taskGroup.getTaskSize() < limit) {
				taskGroup.addTask(key, task);
				taskTable.put(key, taskGroup);
				return true;
			}
		}
		TaskGroup taskGroup = this.taskCreator.createTaskGroup(interval);
		taskGroup.addTask(key, task);
		this.groupList.add(taskGroup);
		taskTable.put(key, taskGroup);
		return true;
	}

	boolean cancel(String key) {
		if (!taskTable.containsKey(key))
			return false;

		TaskGroup taskGroup = (TaskGroup) taskTable.get(key);

		// Removing the last task cancels the group's timer, so an emptied group is taken out of
		// groupList and never gets new tasks.
		taskGroup.removeTask(key);

		if (taskGroup.getTaskSize() < 1)
			this.groupList.remove(taskGroup);
		taskTable.remove(key);

		return true;
	}

	int getTaskSize() {
		return taskTable.size();
	}

	/**
	 * A group appears once per key in taskTable, so removeAll can run several times on one group;
	 * the repeated calls only clear an empty map and cancel an already cancelled timer.
	 */
	void cancelAll() {
		if (taskTable.size() < 1)
			return;

		synchronized (taskTable) {
			Iterator ite = taskTable.values().iterator();
			while (ite.hasNext()) {
				TaskGroup taskGroup = (TaskGroup) ite.next();

				taskGroup.removeAll();
			}
			taskTable.clear();
			this.groupList.clear();
		}
	}

}
