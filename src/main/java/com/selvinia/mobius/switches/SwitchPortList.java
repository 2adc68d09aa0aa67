/*
 * Pairs a SwitchList with a PortList, both held by reference. Either one can be replaced through
 * its setter, and nothing checks that the two lists match each other.
 */
package com.selvinia.mobius.switches;

import java.io.Serializable;

/**
 * スイッチとポートを表すクラスです。
 * 
 */
public class SwitchPortList implements Serializable {
    private SwitchList switchList;
    private PortList portList;
    
    public SwitchPortList(SwitchList sw, PortList pt) {
        portList = pt;
        switchList = sw;
    }
    
    public SwitchList getSwitchList() {
        return switchList;
    }
    
    public PortList getPortList() {
        return portList;
    }

    public void setPortList(PortList port) {
        this.portList = port;
    }
    
    public void setSwitchList(SwitchList switchList) {
        this.switchList = switchList;
    }
}
