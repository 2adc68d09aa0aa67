package com.selvinia.mobius.switches;

import java.io.Serializable;

/**
 * Result of a port search for one monitored switch, handed to the client in PortSearchDetails.
 * No code of this program reads or fills its contents.
 */
public class MonitoredSwitchInfo implements Serializable {
}
