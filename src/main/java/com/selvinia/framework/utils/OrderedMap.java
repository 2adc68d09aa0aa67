/*
 * Map that remembers key order: a HashMap holds the values and a parallel ArrayList holds the keys
 * in insertion or chosen order. Each method that writes updates both, so keyList and the map's
 * keys stay the same set of keys.
 */
package com.selvinia.framework.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class OrderedMap implements Serializable {
	
	private HashMap hashMap = new HashMap();
	private List keyList = new ArrayList();
	
	
	/**
	 * Comes from the HashMap, so its iteration order does not follow keyList; getKeyList gives the
	 * order.
	 */
	public Set keySet()
	{
		return this.hashMap.keySet();
	}
	
	
	/**
	 * Putting an existing key again keeps its position and replaces only the value.
	 */
	public void put(Object key,Object value)
	{
		this.hashMap.put(key, value);
		int index = this.keyList.indexOf(key);
		if(index == -1)
			this.keyList.add( key);
		else
			this.keyList.set(index, key);
	}
	
	
	
	/**
	 * An existing key is first removed from the order and then reinserted at index, and an index
	 * past the end appends. A negative index makes List.add throw after the value is already
	 * stored.
	 */
	public void put(int index, Object key, Object value){
		this.hashMap.put(key, value);
		if(this.keyList.contains(key))
			this.keyList.remove(key);
		if(index > this.keyList.size())
			this.keyList.add(key);
		else
			this.keyList.add(index, key);
	}
	
	public Object get(Object key)
	{
		return hashMap.get(key);
	}
	
	/**
	 * Returns the live list, so changes made through it do not reach the HashMap.
	 */
	public List getKeyList(){
		return this.keyList;
	}
	
	/**
	 * The index-based getters cast keys to String, so non-String keys make them throw
	 * ClassCastException.
	 */
	public Object get(int index)
	{
		String key = (String)keyList.get(index);
		return this.hashMap.get(key);
	}
	
	public Object getKey(int index)
	{
		return (String)keyList.get(index);
	}
	
	public int getIndex(Object key)
	{
		Iterator iterator = this.keyList.iterator();
		int index = 0;
		while(iterator.hasNext())
		{
			String tmp_key = (String)iterator.next();
			if(tmp_key.equals(key))
				return index;
			index ++;
		}
		return -1; 
	}
	
	public void remove(Object key)
	{
		this.hashMap.remove(key);
		this.keyList.remove(key);
	}
	
	
	public int getSize()
	{
		return this.hashMap.size();
	}

}
