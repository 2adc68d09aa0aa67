/*
 * Describes one switch interface (its index, name, description, alias, status, type, target IP and
 * MAC, and switch address) together with the terminals seen on it. The terminals are kept in
 * macTchdMap, keyed by MAC address. Each MAC maps to an inner TCHDForPortData record. addMac
 * creates a record only when the MAC is absent, and setTchd ensures the record exists and then
 * overwrites its terminal fields. The per-MAC getters return null, or -1 for status codes, when
 * the MAC is unknown. compareTo orders interfaces by parsing ifIndex as an integer.
 */
package com.selvinia.mobius.switches;

import com.selvinia.mobius.tchd.TCHDTerminalStatus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PortInfo implements Serializable, Comparable{

	private String switchAddress;
	public boolean containsMac(String mac) {
		return macTchdMap.containsKey(mac);
	}
	public void addMac(String mac){
		addMac(mac, null);
	}
	/**
	 * An existing entry is left untouched, including its VLAN id, so a second call with a
	 * different vlanID has no effect.
	 */
	public void addMac(String mac, String vlanID){
		if(!macTchdMap.containsKey(mac)){
			TCHDForPortData tchd = new TCHDForPortData(mac);
			tchd.setVlanID(vlanID);
			macTchdMap.put(mac, tchd);
		}
	}



	/**
	 * Being a non-static inner class, each record keeps a reference to its enclosing PortInfo, so
	 * serializing a record also serializes that PortInfo.
	 */
	public class TCHDForPortData implements Serializable{
		private String ipAddress;
		private String macAddress;
		private String terminalName;
		private String terminalDescr;
		private TCHDTerminalStatus status;
		private String user_id;
		private String user_name;
		private String sourceType;
		private String vlanID;

		public TCHDForPortData(String mac) {
			macAddress = mac;
		}

		public String getIPAddress(){
			return ipAddress;
		}
		public void setIPAddress(String address){
			ipAddress = address;
		}
		public String getMacAddress(){
			return macAddress;
		}
		/**
		 * Returns null while no status has been set; otherwise it returns the warning text of the
		 * stored TCHDTerminalStatus.
		 */
		public String getStatus(){
			if(status==null)
				return null;
			else
				return status.getWarningString();
		}
		/**
		 * -1 marks a record whose status was never set, which keeps it out of getWarningCount.
		 */
		public int getStatusInt(){
			if(status==null){
				return -1;
			}
			else{
				return status.getStatus();
			}
		}
		/**
		 * Builds a new TCHDTerminalStatus from the string on each call, replacing any previous
		 * status object.
		 */
		public void setStatus(String stat){
			status = new TCHDTerminalStatus(stat);
		}
		public String getUserID(){
			return user_id;
		}
		public void setUserID(String id){
			user_id = id;
		}
		public String getUserName(){
			return user_name;
		}
		public void setUserName(String user){
			user_name = user;
		}
		public String getSourceType(){
			return sourceType;
		}
		public void setSourceType(String source){
			sourceType = source;
		}
		public String getTerminalName() {
			return terminalName;
		}
		public void setTerminalName(String terminalName) {
			this.terminalName = terminalName;
		}
		public String getTerminalDescr() {
			return terminalDescr;
		}
		public void setTerminalDescr(String terminalDescr) {
			this.terminalDescr = terminalDescr;
		}
		public String getVlanID() {
			return vlanID;
		}
		public void setVlanID(String vlanID) {
			this.vlanID = vlanID;
		}
	}

	private HashMap<String, TCHDForPortData> macTchdMap = new HashMap<String, TCHDForPortData>();

	/**
	 * Creates the entry with a null VLAN if it is missing, then overwrites every field except the
	 * MAC and the VLAN id. Because status is rebuilt from the string on every call, even when the
	 * string is null, the record no longer counts as unset afterwards.
	 */
	public void setTchd(String mac, String ip, String terminalName, String terminalDescr, String status, String user_id, String user_name, String sourceType) {
		if(!macTchdMap.containsKey(mac)){
			addMac(mac);
		}
		TCHDForPortData tchd = macTchdMap.get(mac);
		tchd.setIPAddress(ip);
		tchd.setTerminalName(terminalName);
		tchd.setTerminalDescr(terminalDescr);
		tchd.setStatus(status);
		tchd.setUserID(user_id);
		tchd.setUserName(user_name);
		tchd.setSourceType(sourceType);
	}

	/**
	 * Returns a snapshot array in HashMap order, which follows no particular sequence; later
	 * additions do not appear in it.
	 */
	public String[] getMacs(){
		return macTchdMap.keySet().toArray(new String[macTchdMap.size()]);
	}


	public String getStatus(String mac){
		String status=null;
		if(macTchdMap.containsKey(mac)){
			TCHDForPortData tchd=macTchdMap.get(mac);
			status=tchd.getStatus();
		}
		return status;
	}
	public int getStatusInt(String mac){
		int status=-1;
		if(macTchdMap.containsKey(mac)){
			TCHDForPortData tchd=macTchdMap.get(mac);
			status=tchd.getStatusInt();
		}
		return status;
	}

	/**
	 * Example: records with status codes 3, 16 and -1 (unset) give a count of 1.
	 */
	public int getWarningCount(){
		int count = 0;
		Iterator ite = macTchdMap.values().iterator();
		while (ite.hasNext()) {
			TCHDForPortData tchd = (TCHDForPortData) ite.next();
			// status values above 15 count as warnings
			if(15<tchd.getStatusInt())
				count++;
		}
		return count;
	}

	public String getIPAddress(String mac){
		String ip=null;
		if(macTchdMap.containsKey(mac)){
			TCHDForPortData tchd=macTchdMap.get(mac);
			ip=tchd.getIPAddress();
		}
		return ip;
	}
	public String getTerminalName(String mac){
		String terminalName=null;
		if(macTchdMap.containsKey(mac)){
			TCHDForPortData tchd=macTchdMap.get(mac);
			terminalName=tchd.getTerminalName();
		}
		return terminalName;
	}

	public String getTerminalDescription(String mac){
		String terminalDescr=null;
		if(macTchdMap.containsKey(mac)){
			TCHDForPortData tchd=macTchdMap.get(mac);
			terminalDescr=tchd.getTerminalDescr();
		}
		return terminalDescr;
	}

	public String getUserID(String mac){
		String user_id=null;
		if(macTchdMap.containsKey(mac)){
			TCHDForPortData tchd=macTchdMap.get(mac);
			user_id=tchd.getUserID();
		}
		return user_id;
	}
	public String getUserName(String mac){
		String user_name=null;
		if(macTchdMap.containsKey(mac)){
			TCHDForPortData tchd=macTchdMap.get(mac);
			user_name=tchd.getUserName();
		}
		return user_name;
	}
	public String getSourceType(String mac){
		String type=null;
		if(macTchdMap.containsKey(mac)){
			TCHDForPortData tchd=macTchdMap.get(mac);
			type=tchd.getSourceType();
		}
		return type;
	}

	public String getVlanID(String mac){
		String id=null;
		if(macTchdMap.containsKey(mac)){
			TCHDForPortData tchd=macTchdMap.get(mac);
			id=tchd.getVlanID();
		}
		return id;
	}

	/**
	 * Collects distinct non-null VLAN ids across all terminals. It returns null rather than an
	 * empty array when there are none, so callers must check for null.
	 */
	public String[] getVlanID() {
		Set<String> ids = new HashSet<String>();
		for (TCHDForPortData data : macTchdMap.values()) {
			if (data.getVlanID() != null) {
				ids.add(data.getVlanID());
			}
		}
		if (ids.size() > 0) {
			return ids.toArray(new String[ids.size()]);
		}
		return null;
	}

	private String ifIndex;
	private String ifName;
	private String ifDesc;
	private String ifAlias;
	private String number;
	/**
	 * The interface's own status, separate from the per-terminal status codes held in macTchdMap.
	 */
	private int status;
	/**
	 * The value of type that marks the interface as an uplink.
	 */
	public static final int UPLINK_TYPE = 1;
	private int type;
	private String targetIP;
	private String targetMac;

	public String getIfIndex() {
		return ifIndex;
	}
	public void setIfIndex(String index) {
		ifIndex = index;
	}
	public String getIfName() {
		return ifName;
	}
	public void setIfName(String name) {
		ifName = name;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String num) {
		number = num;
	}
	/**
	 * Counts distinct MAC addresses, because addMac never adds a duplicate key.
	 */
	public int getSize() {
		return macTchdMap.size();
	}
	public void setIfDesc(String desc) {
		ifDesc = desc;
	}
	public String getIfDesc() {
		return ifDesc;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setSwitch(String address) {
		switchAddress = address;
	}

	public String getSwitchAddress() {
		return switchAddress;
	}
	/**
	 * Throws ClassCastException for a non-PortInfo argument and NumberFormatException when either
	 * ifIndex is null or not numeric. Example: "10" against "3" gives 7, so "3" sorts first,
	 * unlike plain string order.
	 */
	public int compareTo(Object otherPort){
		PortInfo other=(PortInfo)otherPort;
		int otherIndex=Integer.parseInt(other.getIfIndex());
		int myIndex=Integer.parseInt(ifIndex);
		return myIndex - otherIndex;
	}

	public String getIfAlias() {
		return ifAlias;
	}

	public void setIfAlias(String ifAlias) {
		this.ifAlias = ifAlias;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTargetIP() {
		return targetIP;
	}

	public void setTargetIP(String targetIP) {
		this.targetIP = targetIP;
	}

	public String getTargetMac() {
		return targetMac;
	}

	public void setTargetMac(String targetMac) {
		this.targetMac = targetMac;
	}

}
