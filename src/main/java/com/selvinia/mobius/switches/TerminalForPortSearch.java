/*
 * Holds one terminal's MAC address, and optionally the name, address, interface and type of the
 * data source that reported it. Fields are set only by the constructors and read through getters,
 * so an instance stays as built; any source field not passed stays null.
 */
package com.selvinia.mobius.switches;

import java.io.Serializable;

/**
 * A terminal to search the switch ports for: its MAC address and the data source that saw it.
 */
public class TerminalForPortSearch implements Serializable {

	private String macAddress;
	private String sourceName;
	private String sourceAddress;
	private String sourceInterface;
	private String sourceType;

	public TerminalForPortSearch(String macAddress) {
		this.macAddress = macAddress;
	}

	public TerminalForPortSearch(String macAddress, String sourceAddress,
			String sourceInterface, String sourceType) {
		// The shorter source form passes a null source name to the full constructor.
		this(macAddress, null, sourceAddress, sourceInterface, sourceType);
	}

	public TerminalForPortSearch(String macAddress, String sourceName,
			String sourceAddress, String sourceInterface, String sourceType) {
		this.macAddress = macAddress;
		this.sourceName = sourceName;
		this.sourceAddress = sourceAddress;
		this.sourceInterface = sourceInterface;
		this.sourceType = sourceType;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getSourceName() {
		return sourceName;
	}

	public String getSourceAddress() {
		return sourceAddress;
	}

	public String getSourceInterface() {
		return sourceInterface;
	}

	public String getSourceType() {
		return sourceType;
	}
}
