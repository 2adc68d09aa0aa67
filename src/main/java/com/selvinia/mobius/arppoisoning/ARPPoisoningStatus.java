package com.selvinia.mobius.arppoisoning;

import java.io.Serializable;

/**
 * ARP poisoning status of one terminal that a sensor reported. Sensor keeps one per MAC address
 * of its parameter.
 */
public class ARPPoisoningStatus implements Serializable
{
	private Param param;

	/**
	 * @param macAddress MAC address of the poisoned terminal
	 */
	public ARPPoisoningStatus(String macAddress)
	{
		this.param = new Param(macAddress);
	}

	public Param getParam()
	{
		return this.param;
	}

	/**
	 * The terminal the status is about.
	 */
	public static class Param implements Serializable
	{
		private String macAddress;

		public Param(String macAddress)
		{
			this.macAddress = macAddress;
		}

		public String getMacAddress()
		{
			return this.macAddress;
		}
	}
}
