/*
 * Writes one CSV row per distinct sensor IP address, numbering rows from a counter that starts at
 * zero, so the first ID is 1. createCSVFiles records file and title before the inherited
 * integer-ID setup; validateSensor then checks the IP against mapIntegerID and, for a new one,
 * stamps the next ID on the sensor, records it and prints the row from getSensorCSV.
 */
package com.selvinia.mobius.tool.csvpreprocessor;

import com.selvinia.framework.utils.CSVParser;
import com.selvinia.mobius.service.Sensor;
import com.selvinia.mobius.utils.logger.Logger;

import java.io.File;

public class SensorCSV extends CSVFileCreation {

	// 最後に発行したセンサーID
	private long maxID;

	/**
	 * CSVファイルの作成。
	 *
	 * @param csvFile ファイル名
	 * @param title タイトル
	 */
    @Override
    protected void createCSVFiles(File csvFile, String title) {
    	this.file = csvFile;
    	this.title = title;

    	createCSVFilesForIntegerID();
    }

	/**
	 * センサー確認。<br>
	 * センサーIDが未登録であれば、新規登録する。<br>
	 * メモリ上のマップに登録する。<br>
	 *
	 * @param sen センサーのデータ
	 * @return センサーID
	 */
    protected long validateSensor(Sensor sen) {

    	String ipAddress = sen.getIPAddress();

    	Long serverID = mapIntegerID.get(ipAddress);

		// A negative stored ID is treated like a miss: with maxID at 4, an IP mapped to -1 is
		// given 5.
		if(serverID == null || serverID.longValue() < 0) {

			//登録
			serverID = ++maxID;
			sen.setOwnerID(serverID);
			mapIntegerID.put(ipAddress, serverID);
	    	out.println(getSensorCSV(sen));
		}
    	Logger.EVENT.fine("New Sensor record was created. ID=" + serverID
    				+ " / IPAddress=" + ipAddress);
        return serverID;
    }

	/**
	 * センサーのCSV形式文字列を取得する。<br>
	 *
	 * @param sensor センサーのデータ
	 * @return String センサーのCSV形式文字列
	 */
	private String getSensorCSV(Sensor sensor) {

        StringBuffer sb = new StringBuffer();

        // Host name and description go through CSVParser.convert; the IP and the two IDs are
        // written as they are.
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
	 * 出力ファイルが未オープンかどうかを返す。
	 *
	 * @return 未オープンならtrue
	 */
	public boolean openFile() {

        if (out == null) {
        	return true;
        }

		return false;
	}

	/**
	 * センサーマップ破棄。
	 *
	 */
	protected void discardSensorMap() {
		// マップを空にする
		mapIntegerID.clear();
	}
}
