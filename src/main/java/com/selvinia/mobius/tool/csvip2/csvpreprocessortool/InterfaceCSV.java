/*
 * Writes interface master rows keyed by owner ID, service type and param2. validateInterface gives
 * each unseen key the next counter value, sets it on the Sensor and writes one row. The database
 * is not consulted per record; the reader only seeds the counter in setDBConnection.
 * discardInterfaceMap empties the cache afterwards.
 */
package com.selvinia.mobius.tool.csvip2.csvpreprocessortool;

import com.selvinia.db.pool.DBConnection;
import com.selvinia.mobius.service.Sensor;
import com.selvinia.mobius.tool.csvip2.dbsetupforcsvpreprocessor.ServiceReader;
import com.selvinia.mobius.utils.logger.Logger;

import java.io.File;

/**
 * 
 * Interfaceマスターレコードを出力するためのCSVファイルを作成するクラス
 *
 */
public class InterfaceCSV extends CSVFileCreation {
	
	//IDの最大値を取得するReaderクラス
	private long maxID;
	/**
	 * Used only in setDBConnection to obtain the starting value of maxID.
	 */
	private ServiceReader serviceReader;

	@Override
	protected void createCSVFiles(File file, String title) {
		this.file = file;
		this.title = title;
		this.createCSVFilesForIntegerID();
		
	}
	
	/**
	 * Interfaceレコードのチェックを行い、Mapテーブルに保存する
	 * @param sen：Sensorオブジェクト（情報提供サーバ）
	 */
	protected void validateInterface(Sensor sen) {
		long ownerID = sen.getOwnerID();
		String serviceType = sen.getServiceType();
		// The returned value is not used.
		sen.getApplicationType();
		String interfaceName = sen.getParam2();
		// The three parts are joined with no separator, e.g. owner 12, type "Web", name "eth0"
		// gives "12Webeth0". Any inputs whose concatenation matches share one entry.
		String interfaceKey = ownerID + serviceType + interfaceName;
		Long serviceID = mapIntegerID.get(interfaceKey);
		
		// For a key already cached, nothing is written and the Sensor's service ID is left as it
		// was. The log line below runs in both cases.
		if (serviceID == null || serviceID < 0) {
			serviceID = ++maxID;
			sen.setServiceID(serviceID);
			mapIntegerID.put(interfaceKey, serviceID);
			// println supplies the line ending, so getInterfaceCSV adds none.
			out.println(this.getInterfaceCSV(sen));
		}
		Logger.EVENT.fine("New Inteface record was created. ID=" + serviceID + " / InterfaceName=" + sen.getParam2());
	}

	/**
	 * InterfaceレコードのCSV行を作成する
	 * @param intface：Sensorオブジェクト（情報提供サーバ）
	 * @return
	 */
	private String getInterfaceCSV( Sensor intface ) {
		
		StringBuffer sb = new StringBuffer();
		sb.append(intface.getServiceID());
		sb.append(",");
		sb.append(intface.getServiceType());
		sb.append(",");
		sb.append(intface.getApplicationType());
		sb.append(",");
		//param1
		sb.append(intface.getParam1());
		sb.append(",");
		sb.append(intface.getParam2());
		sb.append(",");
		// Switchの場合はOwnerIDを1カラム後ろに出力する
		if ("Switch".equals(intface.getServiceType())) {
			// For "Switch", the owner ID is shifted one column right: "…,param2,,owner," versus
			// "…,param2,owner,,". The field count is the same either way.
			sb.append(",");
			sb.append(intface.getOwnerID());
		} else {
			sb.append(intface.getOwnerID());
			sb.append(",");
		}
		sb.append(",");
		// NetworkID（0以下の場合は空欄）
		if(intface.getNetworkID() > 0){
			// A network ID of 0 or less leaves this field empty.
			sb.append(intface.getNetworkID());
		}
		// NLocationID
		sb.append(",");
		sb.append(intface.getNLocationID());	

		return sb.toString();
	}

	/**
	 * CSVファイルをオープンし、書き込みが可能かを判定するメソッド
	 * @return 未オープンの場合true
	 */
	public boolean openFile() {

		if (this.out == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 不要になったMapデータをすべて削除するメソッド
	 */
	protected void discardInterfaceMap() {
		// After clearing, later validateInterface calls treat every key as new and issue fresh
		// IDs.
		mapIntegerID.clear();
	}
	
	/**
	 * DBコネクションをここでインスタンスを生成
	 */
	public void setDBConnection(DBConnection dbConnection) {
		serviceReader = new ServiceReader(dbConnection);
		maxID = serviceReader.getID();
	}
}
