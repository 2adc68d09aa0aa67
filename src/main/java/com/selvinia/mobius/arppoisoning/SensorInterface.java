/*
 * Serializable holder pairing a sensor IP string with a list of interface name strings.
 */
package com.selvinia.mobius.arppoisoning;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SensorInterface implements Serializable
{
	private String sensorIP;
	private List<String> interfaces = new ArrayList<String>();

	public SensorInterface()
	{
	}
	
	public SensorInterface(String sensorIP, String[] interfaces)
	{
		this.sensorIP = sensorIP;
		if (interfaces !=null)
		{
			for (String i : interfaces)
			{
				this.interfaces.add(i);
			}
		}
	}

	public String[] getInterfaces()
	{
		// toArray fills a new array, so changing the returned array does not alter the stored
		// list.
		return this.interfaces.toArray(new String[this.interfaces.size()]);
	}

	/**
	 * Appends to the existing list rather than replacing it, and unlike addInterface keeps
	 * duplicates; a null array leaves the list unchanged.
	 */
	public void setInterfaces(String[] interfaces)
	{
		if (interfaces !=null)
		{
			for (String i : interfaces)
			{
				this.interfaces.add(i);
			}
		}
	}

	public void addInterface(String i)
	{
		if (this.interfaces !=null && !this.interfaces.contains(i))
		{
			this.interfaces.add(i);
		}
	}

	public String getSensorIP()
	{
		return sensorIP;
	}

	public void setSensorIP(String sensorIP)
	{
		this.sensorIP = sensorIP;
	}
}
