package com.selvinia.mobius.arppoisoning;

import java.io.Serializable;

/**
 * Auxiliary information of one sensor interface (a row of sensorauxinfo), with the server and
 * service it belongs to when read from the database. The broadcast address and the patched date
 * are never null: "" stands for none (SQL NULL), as SensorAuxInfoDBManager writes them.
 */
public class SensorAuxInfo implements Serializable
{
	private String sensorIp;
	private String ifdescr;
	private String macAddr;
	private String broadcastAddr = "";
	private String modelNo;
	private String version;
	private String buildId;
	private String managerAddr;
	private int managerPort;
	private int notifInterval;
	private int ipRestrict;
	private int poisoningOrder;
	private int activeDetection;
	private String patchedDate = "";
	private String retrivedDate;
	private String serviceAppType;
	private String serverGlocID;
	private String serverName;
	private String serviceNlocID;
	private String serverOrgID;
	private String serviceIface;

	/** Get sensor IP address */
	public String getSensorIp()
	{
		return this.sensorIp;
	}

	/** Set sensor IP address */
	public void setSensorIp(String sensorIp)
	{
		this.sensorIp = sensorIp;
	}

	/** Get sensor interface */
	public String getIfdescr()
	{
		return this.ifdescr;
	}

	/** Set sensor interface */
	public void setIfdescr(String ifdescr)
	{
		this.ifdescr = ifdescr;
	}

	/** Get MAC address of the interface */
	public String getMacAddr()
	{
		return this.macAddr;
	}

	/** Set MAC address of the interface */
	public void setMacAddr(String macAddr)
	{
		this.macAddr = macAddr;
	}

	/** Get broadcast address, "" when none */
	public String getBroadcastAddr()
	{
		return this.broadcastAddr;
	}

	/** Set broadcast address; null is kept as "" */
	public void setBroadcastAddr(String broadcastAddr)
	{
		this.broadcastAddr = (broadcastAddr == null) ? "" : broadcastAddr;
	}

	/** Get model number */
	public String getModelNo()
	{
		return this.modelNo;
	}

	/** Set model number */
	public void setModelNo(String modelNo)
	{
		this.modelNo = modelNo;
	}

	/** Get version number */
	public String getVersion()
	{
		return this.version;
	}

	/** Set version number */
	public void setVersion(String version)
	{
		this.version = version;
	}

	/** Get build ID */
	public String getBuildId()
	{
		return this.buildId;
	}

	/** Set build ID */
	public void setBuildId(String buildId)
	{
		this.buildId = buildId;
	}

	/** Get manager address */
	public String getManagerAddr()
	{
		return this.managerAddr;
	}

	/** Set manager address */
	public void setManagerAddr(String managerAddr)
	{
		this.managerAddr = managerAddr;
	}

	/** Get manager port */
	public int getManagerPort()
	{
		return this.managerPort;
	}

	/** Set manager port */
	public void setManagerPort(int managerPort)
	{
		this.managerPort = managerPort;
	}

	/** Get notification interval */
	public int getNotifInterval()
	{
		return this.notifInterval;
	}

	/** Set notification interval */
	public void setNotifInterval(int notifInterval)
	{
		this.notifInterval = notifInterval;
	}

	/** Get poisoning restriction */
	public int getIpRestrict()
	{
		return this.ipRestrict;
	}

	/** Set poisoning restriction */
	public void setIpRestrict(int ipRestrict)
	{
		this.ipRestrict = ipRestrict;
	}

	/** Get poisoning order */
	public int getPoisoningOrder()
	{
		return this.poisoningOrder;
	}

	/** Set poisoning order */
	public void setPoisoningOrder(int poisoningOrder)
	{
		this.poisoningOrder = poisoningOrder;
	}

	/** Get active detection */
	public int getActiveDetection()
	{
		return this.activeDetection;
	}

	/** Set active detection */
	public void setActiveDetection(int activeDetection)
	{
		this.activeDetection = activeDetection;
	}

	/** Get patched date, "" when none */
	public String getPatchedDate()
	{
		return this.patchedDate;
	}

	/** Set patched date; null is kept as "" */
	public void setPatchedDate(String patchedDate)
	{
		this.patchedDate = (patchedDate == null) ? "" : patchedDate;
	}

	/** Get retrieved date */
	public String getRetrivedDate()
	{
		return this.retrivedDate;
	}

	/** Set retrieved date */
	public void setRetrivedDate(String retrivedDate)
	{
		this.retrivedDate = retrivedDate;
	}

	/** Set application type of the sensor's service */
	public void setServiceAppType(String serviceAppType)
	{
		this.serviceAppType = serviceAppType;
	}

	/** Set GLocation ID of the sensor's server */
	public void setServerGlocID(String serverGlocID)
	{
		this.serverGlocID = serverGlocID;
	}

	/** Set name of the sensor's server */
	public void setServerName(String serverName)
	{
		this.serverName = serverName;
	}

	/** Set NLocation ID of the sensor's service */
	public void setServiceNlocID(String serviceNlocID)
	{
		this.serviceNlocID = serviceNlocID;
	}

	/** Set organization ID of the sensor's server */
	public void setServerOrgID(String serverOrgID)
	{
		this.serverOrgID = serverOrgID;
	}

	/** Set interface of the sensor's service */
	public void setServiceIface(String serviceIface)
	{
		this.serviceIface = serviceIface;
	}
}
