/*
 * Factory for TaskGroups; a subclass that overrides createTaskGroup can supply another TaskGroup
 * type.
 */
package com.selvinia.framework.utils;

public class TaskGroupCreator {

	protected TaskGroup createTaskGroup(int interval)
	{
		return (new TaskGroup(interval));
	}
}
