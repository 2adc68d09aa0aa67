package com.selvinia.apman.policy;

import java.io.Serializable;

/**
 * One ApMan or WebMon event, a row of apmaneventtable (ApManEventDBManager).
 */
public class ApmanEvent implements Serializable {
	private String apmanEventID;
	private String timeStamp;
	private int monitorAddressType;
	private String monitorAddress;
	private String monitorInterface;
	private int alertType;
	private int targetAddressType;
	private String targetAddress;
	private String statusType;
	private String ruleNAme;
	private String ruleContent;
	private int impact;

	/**
	 * @return event ID (event_id)
	 */
	public String getApmanEventID() {
		return apmanEventID;
	}

	/**
	 * @param apmanEventID event ID (event_id)
	 */
	public void setApmanEventID(String apmanEventID) {
		this.apmanEventID = apmanEventID;
	}

	/**
	 * @return time the event occurred
	 */
	public String getTimeStamp() {
		return timeStamp;
	}

	/**
	 * @param timeStamp time the event occurred
	 */
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * @return address type of the monitor
	 */
	public int getMonitorAddressType() {
		return monitorAddressType;
	}

	/**
	 * @param monitorAddressType address type of the monitor
	 */
	public void setMonitorAddressType(int monitorAddressType) {
		this.monitorAddressType = monitorAddressType;
	}

	/**
	 * @return address of the monitor
	 */
	public String getMonitorAddress() {
		return monitorAddress;
	}

	/**
	 * @param monitorAddress address of the monitor
	 */
	public void setMonitorAddress(String monitorAddress) {
		this.monitorAddress = monitorAddress;
	}

	/**
	 * @return interface of the monitor, or null
	 */
	public String getMonitorInterface() {
		return monitorInterface;
	}

	/**
	 * @param monitorInterface interface of the monitor, or null
	 */
	public void setMonitorInterface(String monitorInterface) {
		this.monitorInterface = monitorInterface;
	}

	/**
	 * @return alert type: 1 APMAN, 2 HTTP, 3 PING, 4 SNMP, 5 CPMON, 6 WEBMON
	 */
	public int getAlertType() {
		return alertType;
	}

	/**
	 * @param alertType alert type: 1 APMAN, 2 HTTP, 3 PING, 4 SNMP, 5 CPMON, 6 WEBMON
	 */
	public void setAlertType(int alertType) {
		this.alertType = alertType;
	}

	/**
	 * @return address type of the target host
	 */
	public int getTargetAddressType() {
		return targetAddressType;
	}

	/**
	 * @param targetAddressType address type of the target host
	 */
	public void setTargetAddressType(int targetAddressType) {
		this.targetAddressType = targetAddressType;
	}

	/**
	 * @return address of the target host
	 */
	public String getTargetAddress() {
		return targetAddress;
	}

	/**
	 * @param targetAddress address of the target host
	 */
	public void setTargetAddress(String targetAddress) {
		this.targetAddress = targetAddress;
	}

	/**
	 * @return status: "OCCURED", or "CLEARED" / "REACHABLE" when it ends
	 */
	public String getStatusType() {
		return statusType;
	}

	/**
	 * @param statusType status: "OCCURED", or "CLEARED" / "REACHABLE" when it ends
	 */
	public void setStatusType(String statusType) {
		this.statusType = statusType;
	}

	/**
	 * @return name of the rule that raised the event
	 */
	public String getRuleNAme() {
		return ruleNAme;
	}

	/**
	 * @param ruleNAme name of the rule that raised the event
	 */
	public void setRuleNAme(String ruleNAme) {
		this.ruleNAme = ruleNAme;
	}

	/**
	 * @return content of the rule
	 */
	public String getRuleContent() {
		return ruleContent;
	}

	/**
	 * @param ruleContent content of the rule
	 */
	public void setRuleContent(String ruleContent) {
		this.ruleContent = ruleContent;
	}

	/**
	 * @return impact level
	 */
	public int getImpact() {
		return impact;
	}

	/**
	 * @param impact impact level
	 */
	public void setImpact(int impact) {
		this.impact = impact;
	}
}
