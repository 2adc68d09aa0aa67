/*
 * A serializable record for one switch port. It holds the port's id, name, number and VLAN, its
 * media and security types, its status, its add and modify dates as strings, its network and
 * switch ids, and two location ids. The full constructor fills those stored fields. The display
 * fields (switch name, IP address, network address, subnet mask, router and network name) and the
 * boolean status are filled only through their setters. Equality and hashing both come from
 * toString, so they depend only on the id, name, switch id, VLAN id, security type and media type.
 */
package com.selvinia.mobius.switches;

import java.io.Serializable;

public class Port implements Cloneable, Serializable {
    private long port_id;
    private String portName = null;
    private int portNumber;
    /**
     * The no-argument constructor leaves vlan_id at 0; the full constructor overwrites it.
     */
    private int vlan_id = 0;
    private String mediaType = null;
    private String portSecurityType = null;
    private String portStatus = null;
    private String port_AddDate = null;
    private String port_ModifyDate = null;
    /**
     * The no-argument constructor leaves network_id at -1 rather than 0; the full constructor
     * overwrites it with the caller's value.
     */
    private long network_id = -1;
    private long switch_id;
    private String switchName = null;
    private String ipAddress = null;
    private String networkAddress = null;
    private String subNetMask = null;
    private String dfRouter = null;
    private String networkName =null;
    private boolean status=false;
    private long glocation_id;

	public long getGlocation_id() {
		return glocation_id;
	}

	public void setGlocation_id(long glocation_id) {
		this.glocation_id = glocation_id;
	}

	public long getNlocation_id() {
		return nlocation_id;
	}

	public void setNlocation_id(long nlocation_id) {
		this.nlocation_id = nlocation_id;
	}

	/**
	 * Declared after its accessors but used in the same way as glocation_id: it is set by the full
	 * constructor or by setNlocation_id.
	 */
	private long nlocation_id;

    /**
     * Assigns every stored field except switchName, ipAddress, networkAddress, subNetMask,
     * dfRouter, networkName and status, which keep their defaults (null and false) until their
     * setters are called.
     */
    public Port(long port_id,
                String portName,
                int portNumber,
                int vlan_id,
                String mediaType,
                String portSecurityType,
                String portStatus,
                String port_AddDate,
                String port_ModifyDate,
                long network_id,
                long switch_id,
				long glocation_id,
				long nlocation_id) {
        this.port_id = port_id;
        this.portName = portName;
        this.portNumber = portNumber;
        this.vlan_id = vlan_id;
        this.mediaType = mediaType;
        this.portSecurityType = portSecurityType;
        this.portStatus = portStatus;
        this.port_AddDate = port_AddDate;
        this.port_ModifyDate = port_ModifyDate;
        this.network_id = network_id;
        this.switch_id = switch_id;
		this.glocation_id = glocation_id;
		this.nlocation_id = nlocation_id;
    }

    /**
     * Leaves every field at its declared default, with network_id at -1 and vlan_id at 0; the
     * other numeric ids stay 0 and the strings stay null.
     */
    public Port() {
    }

    public String getMediaType() {
        return mediaType;
    }
    public long getNetwork_id() {
        return network_id;
    }
    public String getPort_AddDate() {
        return port_AddDate;
    }

    public long getPort_id() {
        return port_id;
    }

    public String getPort_ModifyDate() {
        return port_ModifyDate;
    }

    public String getPortName() {
        return portName;
    }
    public int getPortNumber() {
        return portNumber;
    }

    public String getPortSecurityType() {
        return portSecurityType;
    }

    public String getPortStatus() {
        return portStatus;
    }

    public long getSwitch_id() {
        return switch_id;
    }

    public String getSwitchName() {
        return switchName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getNetworkAddress() {
        return networkAddress;
    }

    public String getSubNetMask() {
        return subNetMask;
    }

    public String getdfRouter() {
        return dfRouter;
    }

    public String getNetworkName() {
        return networkName;
    }

    public int getVlan_id() {
        return vlan_id;
    }

    public boolean getStatus() {
        return status;
    }
    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setNetwork_id(long network_id) {
        this.network_id = network_id;
    }

    public void setPort_AddDate(String port_AddDate) {
        this.port_AddDate = port_AddDate;
    }

    public void setPort_id(long port_id) {
        this.port_id = port_id;
    }

    public void setPort_ModifyDate(String port_ModifyDate) {
        this.port_ModifyDate = port_ModifyDate;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }
    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public void setPortSecurityType(String portSecurityType) {
        this.portSecurityType = portSecurityType;
    }

    public void setPortStatus(String portStatus) {
        this.portStatus = portStatus;
    }

    public void setSwitch_id(long switch_id) {
        this.switch_id = switch_id;
    }

    public void setSwitchName(String switchName) {
        this.switchName = switchName;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setNetworkAddress(String networkAddress) {
        this.networkAddress = networkAddress;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public void setSubNetMask(String subNetMask) {
        this.subNetMask = subNetMask;
    }

    public void setdfRouter(String dfRouter) {
        this.dfRouter = dfRouter;
    }
    public void setVlan_id(int vlan_id) {
        this.vlan_id = vlan_id;
    }
    public void setStatus(boolean status){
        this.status = status;
    }
    /**
     * This text is the identity used by equals and hashCode, so changing the format changes
     * equality. For example, id 5, name "Gi0/1", switch 3, VLAN 10 and null types give " ID:5
     * Name:Gi0/1 Switch Id:3 Vlan Id:10 Port Security: null Media null".
     */
    public String toString(){
        return (" ID:"+port_id+
                " Name:"+portName +
                " Switch Id:"+switch_id+
                " Vlan Id:"+vlan_id+
                " Port Security: "+portSecurityType+" Media "+mediaType);

    }
    /**
     * A null or non-Port argument fails the instanceof test and returns false. Two ports that
     * differ only in port number, status, dates, network id, location ids or display fields
     * compare equal, because none of those fields appear in toString.
     */
    public boolean equals(Object otherObj){
        if(!(otherObj instanceof Port))
            return false;
        Port other = (Port) otherObj;
        return toString().equals(otherObj.toString());
    }

    /**
     * Uses the same string as equals, so equal ports always share a hash code. PortList.contains
     * and remove rely on this same equality.
     */
    public int hashCode(){
        return toString().hashCode();
    }
}
