package com.selvinia.mobius.network;

import java.io.Serializable;
import java.util.Observable;

/**
 * NetWork
 */
public class Network extends Observable implements Serializable {
	/**
	 * networkID is 0 unless set by the five-argument constructor or setNetworkID. The setters here
	 * never call setChanged or notifyObservers, so Observable observers hear of no change from
	 * this class.
	 */
	private long networkID;
	private String networkName;
	private String networkAddress;
	private String subnetMask;
	/**
	 * No constructor sets this, so it stays null until setDefaultGateWay. The array is stored and
	 * returned by reference, so a caller who changes it changes this Network.
	 */
	private String[] defaultGateWay;
	/*共有／プライベート*/
	private String networkAddressType;

	/**
	 * Networkデフォルトコンストラクタ
	 */
	public Network() {
	}

	/**
	 * Networkコンストラクタ
	 * @param networkName ネットワーク名
	 * @param networkAddress ネットワークアドレス
	 * @param subnetMask サブネットマスク
	 */
	public Network(String networkName, String networkAddress, String subnetMask) {
		this.networkName = networkName;
		this.networkAddress = networkAddress;
		this.subnetMask = subnetMask;

	}

	/**
	 * Networkコンストラクタ
	 * @param networkID NetworkID
	 * @param networkName ネットワーク名
	 * @param networkAddress　ネットワークアドレス
	 * @param subnetMask　サブネットマスク
	 * @param netAddType ネットワークアドレスタイプ（共有／プライベート）
	 */
	public Network(long networkID, String networkName, String networkAddress, String subnetMask, String netAddType) {
		this.networkID = networkID;
		this.networkAddress = networkAddress;
		this.networkName = networkName;
		this.subnetMask = subnetMask;
		this.networkAddressType = netAddType;
	}

	/**
	 * ネットワークアドレスタイプ（共有／プライベート）を返します。
	 * @return ネットワークアドレスタイプ（共有／プライベート）
	 */
	public String getNetworkAddressType() {
		return networkAddressType;
	}

	/**
	 * 指定されたネットワークアドレスタイプ（共有／プライベート）をセットします。
	 * @param networkAddressType ネットワークアドレスタイプ（共有／プライベート）
	 */
	public void setNetworkAddressType(String networkAddressType) {
		this.networkAddressType = networkAddressType;
	}

	/**
	 * デフォルトゲートウェイを返します。
	 * @return デフォルトゲートウェイ
	 */
	public String[] getDefaultGateWay() {
		return defaultGateWay;
	}

	/**
	 * 指定されたデフォルトゲートウェイをセットします。
	 * @param defaultGateWay デフォルトゲートウェイ
	 */
	public void setDefaultGateWay(String[] defaultGateWay) {
		this.defaultGateWay = defaultGateWay;
	}

	/**
	 * Network IDを指定します。
	 * @param　networkID Network ID
	 */
	public void setNetworkID(long networkID) {
		this.networkID = networkID;
	}

	/**
	 * Network IDを返します。
	 * @return Network ID
	 */
	public long getNetworkId() {
		return this.networkID;
	}

	/**
	 * ネットワーク名を指定します。
	 * @param networkName ネットワーク名
	 */
	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}

	/**
	 * ネットワーク名を返します。
	 * @return ネットワーク名
	 */
	public String getNetworkName() {
		return networkName;
	}

	/**
	 * ネットワークアドレスを指定します。
	 * @param networkAddress ネットワークアドレス
	 */
	public void setNetworkAddress(String networkAddress) {
		this.networkAddress = networkAddress;
	}

	/**
	 * ネットワークアドレスを返します。
	 * @return ネットワークアドレス
	 */
	public String getNetworkAddress() {
		return networkAddress;
	}

	/**
	 * サブネットマスクを指定します。
	 * @param subnetMask サブネットマスク
	 */
	public void setSubnetMask(String subnetMask) {
		this.subnetMask = subnetMask;
	}

	/**
	 * サブネットマスクを返します。
	 * @return サブネットマスク
	 */
	public String getSubnetMask() {
		return subnetMask;
	}

	/**
	 * Network情報を文字列として返します。
	 * @return　文字列
	 */
	@Override
	public String toString() {
		return getNetworkName() + "(" + getNetworkAddress() + "/" + getSubnetMask() + ")";
	}
}
