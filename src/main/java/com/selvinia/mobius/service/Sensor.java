/*
 * Holds the settings and runtime state of one monitored sensor: its service and application type
 * strings, IDs, address and network details, status codes, per-MAC ARP poisoning results,
 * auxiliary info and a SensorStatistics object. The constructor fixes the two type strings, and
 * every other field is filled through setters afterwards. The poisoning results sit in a map keyed
 * by MAC address, filled by addPoisoningStatus and read back as a list. The statistics object is
 * created with the sensor and is reached only through getStatistics.
 */
package com.selvinia.mobius.service;

import com.selvinia.mobius.arppoisoning.ARPPoisoningStatus;
import com.selvinia.mobius.arppoisoning.SensorAuxInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Sensor
 */
public class Sensor implements Serializable {
	/**
	 * Service type names; the constructor stores whatever string it is given, and getServiceType
	 * returns it unchanged.
	 */
	public static final String SERVICE_TYPE_PACKET_MON = "Packet Monitor";
	public static final String SERVICE_TYPE_SWITCH = "Switch";
	public static final String SERVICE_TYPE_WEBLOG = "WEBLOG";
	public static final String SERVICE_TYPE_SMTP = "SMTP";
	/**
	 * Application type names, passed as the second constructor argument and stored as given.
	 */
	public static final String APPLICATION_TYPE_SENDMAIL = "SendMail";
	public static final String APPLICATION_TYPE_HTTPD = "HTTPD";
	public static final String APPLICATION_TYPE_SENSOR = "Sensor";
	public static final String APPLICATION_TYPE_CP_MON = "CpMonitor";
	public static final String APPLICATION_TYPE_SWIMON = "SwiMon";
	public static final String APPLICATION_TYPE_KENMON = "KenMon";

	/*Sensorステータス*/
	public static final int STATUS_STARTED = 1;
	/**
	 * Values for the status field; setStatus stores any int, so these are the values the class
	 * names rather than a limit on what the field can hold.
	 */
	public static final int STATUS_STOPPED = 0;
	public static final int STATUS_NW_ERROR = -21;
	public static final int STATUS_CONNECT_ERROR = -22;
	public static final int STATUS_PROCESS_STOPPED = -23;
	public static final int STATUS_PROGRAM_ERROR = -24;
	public static final int STATUS_UNREACHABLE = -11;
	public static final int STATUS_UNSUPPORTED_SWITCH = -12;

	/**
	 * Values for monitoringStatus, which starts at MONITORING_STATUS_OK on every new Sensor.
	 */
	public static final int MONITORING_STATUS_OK = 1;
	public static final int MONITORING_STATUS_NG = 3;

	/**
	 * Each MON_STATUS_ constant has the same value as the STATUS_ constant with the same suffix,
	 * so a value compared against either set matches both.
	 */
	public static final int MON_STATUS_NW_ERROR = -21;
	public static final int MON_STATUS_CONNECT_ERROR = -22;
	public static final int MON_STATUS_PROCESS_STOPPED = -23;
	public static final int MON_STATUS_PROGRAM_ERROR = -24;
	public static final int MON_STATUS_UNREACHABLE = -11;
	public static final int MON_STATUS_UNSUPPORTED_SWITCH = -12;

	private String ipAddress;
	private String hostName;
	private String applicationType;
	private String serviceType;
	/**
	 * IDs default to 0; isDuplicate treats a serviceID of 0 as not yet assigned.
	 */
	private long serviceID;
	private long ownerID;
	private long networkID;
	private long gLocationID;
	private long nLocationID;

	private long organizationID;
	private long portGLocationID;

	private String networkName;
	private String networkAddress;
	/**
	 * Subnet mask, set only together with the network name and address through setNetwork.
	 */
	private String subnet;
	private String param1;
	private String param2;

	private int status;
	private long interval;
	private int monitoringStatus = MONITORING_STATUS_OK;

	private String[] routers;

	//ここにセンサのアプリ毎のデータを置くこと
	private String description;
	/**
	 * False until setRelatedManager is called with true.
	 */
	private boolean isRelatedManager;
	//ARPパケットを検出したSwitchの状況（MACアドレス毎）
	private HashMap<String, ARPPoisoningStatus> arpPoisonStatus = new HashMap<String, ARPPoisoningStatus>();

	//sensor auxiliary info
	private SensorAuxInfo auxInfo = new SensorAuxInfo();
	/**
	 * Starts at 0 and changes only through setAutonomousMode.
	 */
	private int autonomousMode = 0;
	private long autonomousConfigTime;
	//sensor statistics
	private SensorStatistics stats = new SensorStatistics();


	/**
	 * Returns the held SensorAuxInfo itself, so changes made through it show on this sensor;
	 * setAuxInfo replaces the whole object.
	 */
	public SensorAuxInfo getAuxInfo(){
		return this.auxInfo;
	}
	public void setAuxInfo(SensorAuxInfo auxInfo){
		this.auxInfo = auxInfo;
	}

	/**
	 * Returns the SensorStatistics created with this sensor; there is no setter, so the same
	 * object stays with the sensor for its whole life.
	 */
	public SensorStatistics getStatistics(){
		return this.stats;
	}

	public void setRelatedManager(boolean flag) {
		this.isRelatedManager = flag;
	}

	public boolean isRelatedManager() {
		return this.isRelatedManager;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String descr) {
		this.description = descr;
	}

	/**
	 * コンストラクタ
	 */
	public Sensor(String serType, String appType) {
		// Only the two type strings are set here; IDs start at 0, strings and routers at null, and
		// status at 0.
		this.applicationType = appType;
		this.serviceType = serType;
	}

	/**
	 * サービスIDを返します。
	 * @return サービスID
	 */
	public long getServiceID() {
		return serviceID;
	}

	/**
	 * アプリケーションタイプを返します。
	 * @return アプリケーションタイプ
	 */
	public String getApplicationType() {
		return applicationType;
	}

	/**
	 * サービスタイプを返します。
	 * @return サービスタイプ
	 */
	public String getServiceType() {
		return serviceType;
	}

	/**
	 * 指定化されれたSensorと重複しているかを判定します。
	 * @param module Sensor
	 * @return true :重複する、false :重複しない
	 */
	public boolean isDuplicate(Sensor module) {
		// Both IDs must be non-zero, since 0 means no ID was assigned: IDs 5 and 5 give true, 5
		// and 0 give false, and 0 and 0 give false even though they are equal. No other fields are
		// compared.
		if (serviceID != 0 && module.getServiceID() != 0) {
			if (serviceID == module.getServiceID()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * ネットワークIDを返します。
	 * @return ネットワークID
	 */
	public long getNetworkID() {
		return networkID;
	}

	/**
	 * ネットワークIDをセットします。
	 * @param networkID ネットワークID
	 */
	public void setNetworkID(long networkID) {
		this.networkID = networkID;
	}

	/**
	 * ownerIDを返します。
	 * @return ownerID
	 */
	public long getOwnerID() {
		return ownerID;
	}

	/**
	 * ownerIDをセットします。
	 * @param ownerID ownerID
	 */
	public void setOwnerID(long ownerID) {
		this.ownerID = ownerID;
	}

	/**
	 * パラメータ1を返します。
	 * @return パラメータ1
	 */
	public String getParam1() {
		return param1;
	}

	/**
	 * パラメータ1をセットします。
	 * @param param1 パラメータ１
	 */
	public void setParam1(String param1) {
		this.param1 = param1;
	}

	/**
	 * パラメータ2を返します。
	 * @return パラメータ2
	 */
	public String getParam2() {
		return param2;
	}

	/**
	 * パラメータ2をセットします。
	 * @param param2 パラメータ２
	 */
	public void setParam2(String param2) {
		this.param2 = param2;
	}

	/**
	 * サービスIDをセットします。
	 * @param serviceID サービスID
	 */
	public void setServiceID(long serviceID) {
		this.serviceID = serviceID;
	}

	/**
	 * ホスト名を返します。
	 * @return 　ホスト名
	 */
	public String getHostName() {
		return hostName;
	}

	/**
	 * ホスト名をセットします。
	 * @param hostName ホスト名
	 */
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	/**
	 * IPアドレスを返します。
	 * @return IPアドレス
	 */
	public String getIPAddress() {
		return ipAddress;
	}

	/**
	 * IPアドレスをセットします。
	 * @param ipAddress IPアドレス
	 */
	public void setIPAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * ネットワークアドレスを返します。
	 * @return ネットワークアドレス
	 */
	public String getNetworkAddress() {
		return this.networkAddress;
	}

	/**
	 * ネットワーク名を返します。
	 * @return ネットワーク名
	 */
	public String getNetworkName() {
		return this.networkName;
	}

	/**
	 * ネットワーク情報を指定します。
	 * @param networkName ネットワーク名
	 * @param networkAddress ネットワークアドレス
	 * @param subnetMask サブネットマスク
	 */
	public void setNetwork(String networkName, String networkAddress, String subnetMask) {
		// The three values are stored as given with no check that the address and mask agree;
		// getNetworkName, getNetworkAddress and getSubnet read them back.
		this.networkName = networkName;
		this.networkAddress = networkAddress;
		this.subnet = subnetMask;
	}

	/**
	 * サブネットマスクを返します。
	 * @return サブネットマスク
	 */
	public String getSubnet() {
		return subnet;
	}

	/**
	 * 状態を返します。
	 * @return 状態
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * 状態をセットします。
	 * @param status 状態
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * GユーザロケーションIDを返します。
	 * @return GユーザロケーションID
	 */
	public long getGLocationID() {
		return gLocationID;
	}

	/**
	 * GユーザロケーションIDをセットします。
	 * @param locationID GユーザロケーションID
	 */
	public void setGLocationID(long locationID) {
		gLocationID = locationID;
	}

	/**
	 * NユーザロケーションIDを返します。
	 * @return NユーザロケーションID
	 */
	public long getNLocationID() {
		return nLocationID;
	}

	/**
	 * NユーザロケーションIDをセットします。
	 * @param locationID NユーザロケーションID
	 */
	public void setNLocationID(long locationID) {
		nLocationID = locationID;
	}

	/**
	 * 検出された時間間隔を返します。
	 * @return 検出された時間間隔
	 */
	public long getInterval() {
		return interval;
	}

	/**
	 * 検出された時間間隔をセットします。
	 * @param interval 検出された時間間隔
	 */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	/**
	 * ルータアドレスを返します。
	 * @return ルータアドレス
	 */
	public String[] getRouters() {
		return this.routers;
	}

	/**
	 * ルータアドレスをセットします。
	 */
	public void setRouters(String[] routers) {
		// The array is kept by reference, so later changes to the caller's array show through
		// getRouters.
		this.routers = routers;
	}

	/**
	 * 組織IDを返します。
	 * @return 組織ID
	 */
	public long getOrganizationID() {
		return this.organizationID;
	}

	/**
	 * 組織IDをセットします。
	 * @param organizationID 組織ID
	 */
	public void setOrganizationID(long organizationID) {
		this.organizationID = organizationID;
	}

	/**
	 * monitoringStatusを返します。
	 * @return　monitoringStatus
	 */
	public int getMonitoringStatus() {
		return this.monitoringStatus;
	}

	/**
	 * monitoringStatusをセットします。
	 * @param monitoringStatus monitoringStatus
	 */
	public void setMonitoringStatus(int monitoringStatus) {
		this.monitoringStatus = monitoringStatus;
	}

	public long getPortGLocationID() {
		return portGLocationID;
	}

	public void setPortGLocationID(long portGLocationID) {
		this.portGLocationID = portGLocationID;
	}


	public void addPoisoningStatus(ARPPoisoningStatus status) {
		// Keyed by the MAC address from the status parameters, so adding a second status for the
		// same MAC replaces the first.
		this.arpPoisonStatus.put(status.getParam().getMacAddress(), status);
	}

	/**
	 * Builds a new list on each call, so changing it does not touch the map; entries come in
	 * HashMap iteration order rather than the order they were added, and null values are left out.
	 */
	public ArrayList getPoisoningStatusList() {
		ArrayList list = new ArrayList();
		Iterator ite = this.arpPoisonStatus.keySet().iterator();
		while (ite.hasNext()) {
			ARPPoisoningStatus status = this.arpPoisonStatus.get(ite.next());
			if (status != null) {
				list.add(status);
			}
		}
		return list;
	}
	/**
	 * Removes the status for that MAC; a MAC with no entry leaves the map unchanged.
	 */
	public void removedPoisoningStatus(String mac) {
		this.arpPoisonStatus.remove(mac);
	}

	/**
	 * Drops every stored poisoning status, after which getPoisoningStatusList returns an empty
	 * list.
	 */
	public void clearPosisoningStatus() {
		this.arpPoisonStatus.clear();
	}


	public int getAutonomousMode() {
		return autonomousMode;
	}
	public void setAutonomousMode(int autonomousMode) {
		this.autonomousMode = autonomousMode;
	}

	public long getAutonomousConfigTime() {
		return autonomousConfigTime;
	}
	public void setAutonomousConfigTime(long autonomousConfigTime) {
		this.autonomousConfigTime = autonomousConfigTime;
	}
}
