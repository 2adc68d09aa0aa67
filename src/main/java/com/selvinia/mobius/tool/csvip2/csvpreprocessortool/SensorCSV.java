/*
 * Writes sensor master rows keyed by IP address. validateSensor returns the cached ID for a known
 * address. Otherwise it takes the next counter value, stores it as the Sensor's owner ID and
 * writes one row. The counter comes from setDBConnection, which must run first.
 */
package com.selvinia.mobius.tool.csvip2.csvpreprocessortool;

import com.selvinia.db.pool.DBConnection;
import com.selvinia.framework.utils.CSVParser;
import com.selvinia.mobius.service.Sensor;
import com.selvinia.mobius.tool.csvip2.dbsetupforcsvpreprocessor.ServerReader;
import com.selvinia.mobius.utils.logger.Logger;

import java.io.File;

/**
 * 
 * Sensorマスターレコードを出力するためのCSVファイルを作成するクラス
 *
 */
public class SensorCSV  extends CSVFileCreation {
	//IDの最大値を取得するReaderクラス
	private long maxID;
	/**
	 * Used only to supply the initial value of maxID.
	 */
	private ServerReader sensorReader;
	
	@Override
	protected void createCSVFiles(File file, String title) {
		this.file = file;
		this.title = title;
		this.createCSVFilesForIntegerID();
	}

	/**
	 * Sensorの作成
	 * 
	 * @param Sensorオブジェクト（情報提供サーバ）
	 * 
	 * @return sensorID
	 */
	protected long validateSensor(Sensor sen) {
		String ipAddress = sen.getIPAddress();
		Long serverID = mapIntegerID.get(ipAddress);
		// Only a null or negative cached value leads to a new ID. A known address returns its ID
		// without writing anything or changing the Sensor.
		if (serverID == null || serverID < 0) {
			serverID = ++maxID;
			// The new ID goes into the owner ID. getSensorCSV writes it as the first column, and
			// InterfaceCSV.validateInterface uses it in its key.
			sen.setOwnerID(serverID); // sensorID（一時）
			mapIntegerID.put(ipAddress, serverID);
			out.println(getSensorCSV(sen));
		} 
		Logger.EVENT.fine("New Sensor record was created." + " ID=" + serverID + " / IPAddress=" + ipAddress);
		return serverID;
	}

	/**
	 * SensorレコードのCSV行を作成する
	 * @param sensorにひも付くオブジェクト（情報提供サーバ）
	 * @return CSV形式のString型が返る
	 */
	private String getSensorCSV( Sensor sensor ) {
		StringBuffer sb = new StringBuffer(); 
		// Columns: owner ID, host name, IP, description, organization ID, G-location ID. The IP
		// address is not passed through CSVParser.convert.
		sb.append(sensor.getOwnerID());
		sb.append(",");
		sb.append(CSVParser.convert(sensor.getHostName()));	
		sb.append(",");
		sb.append(sensor.getIPAddress());
		sb.append(",");
		sb.append(CSVParser.convert(sensor.getDescription()));													
		sb.append(",");
		sb.append(Long.toString(sensor.getOrganizationID()));
		sb.append(",");
		sb.append(Long.toString(sensor.getGLocationID()));

		return sb.toString();
	}
	
	/**
	 * CSVファイルをオープンし、書き込みが可能かを判定するメソッド
	 */
	public boolean openFile() {
		if (this.out == null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Mapのデータを解放するメソッド
	 */
	protected void discardSensorMap() {
		// After clearing, an address seen earlier receives a new ID and another row.
		mapIntegerID.clear();
	}
	
	/**
	* DBコネクションをここでインスタンスを生成
	*/
	public void setDBConnection(DBConnection dbConnection) {
		sensorReader = new ServerReader(dbConnection);
		// The reader's getID value is the base from which new sensor IDs are counted.
		maxID = sensorReader.getID();
	}
}
