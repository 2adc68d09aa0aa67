/*
 * Pairs a PortList with an integer status code to meet the DBStatusHolder contract. The
 * no-argument constructor starts with an empty list and status 0. setSwitchList replaces the held
 * PortList.
 */
package com.selvinia.mobius.switches;

import com.selvinia.mobius.userterminal.DBStatusHolder;

public class PortStatusList implements DBStatusHolder{

    private int status;
    private PortList portList;

    public PortStatusList() {
        this.portList = new PortList();
        this.status = 0;
    }

    /**
     * Stores the given list reference as is, so the holder shares the caller's list and may hold
     * null.
     */
    public PortStatusList(PortList portList, int status) {
        this.portList = portList;
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }

    public PortList getPortList() {
        return this.portList;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSwitchList(PortList portList) {
        this.portList = portList;
    }

}
