/*
 * Pairs the terminals that were searched for with the matching switch information results. The
 * constructor stores both arrays as given, and the getters return those same arrays without
 * copying.
 */
package com.selvinia.mobius.switches;

import java.io.Serializable;

public class PortSearchDetails implements Serializable {
	private TerminalForPortSearch[] terminals;
	private MonitoredSwitchInfo[] result;
	
	public PortSearchDetails(TerminalForPortSearch[] searchedterminals,
			MonitoredSwitchInfo[] resultinfo){
		terminals=searchedterminals;
		result=resultinfo;
	}
	
	public MonitoredSwitchInfo[] getResults() {
		return result;
	}

	public TerminalForPortSearch[] getTerminals() {
		return terminals;
	}


}
