package com.selvinia.mobius.tool.csvpreprocessor;

import com.selvinia.framework.utils.CSVParser;
import com.selvinia.mobius.switches.Switch;
import com.selvinia.mobius.utils.logger.Logger;

import java.io.File;

public class SwitchCSV extends CSVFileCreation {

	// 最後に発行したスイッチID
	private long maxID;

	/**
	 * The counter starts at 0, so the first switch gets ID 1.
	 */
	public SwitchCSV() {
		maxID = 0L;
	}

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
	 * スイッチ確認。<br>
	 * 未登録であれば、新規登録する。<br>
	 *
	 * @param sw スイッチのデータ
	 * @return スイッチID
	 */
    protected long validateSwitch(Switch sw) {

    	String switchName = sw.getSwitchName();
    	String switchAddress = sw.getIPAddress();
    	// The key is the name length, a colon, then name and address. For example, name "A" and
    	// address "B" give "1:AB".
    	String switchKey = String.valueOf(switchName).length() + ":" + switchName + switchAddress;

    	Long switchID = mapIntegerID.get(switchKey);
    	// A stored negative ID counts as unregistered, so a new ID is issued and replaces it in
    	// the map.
    	if (switchID == null || switchID < 0L) {
			//新規登録
			switchID = ++maxID;
			// Set the ID before formatting, because getSwitchCSV writes it as the first column.
			sw.setSwitch_id(switchID);
    		out.println(getSwitchCSV(sw));
			mapIntegerID.put(switchKey, switchID);
    	}

    	// This is logged on every call, including for known switches, whose stored ID is returned.
    	Logger.EVENT.fine("New Switch record was created. ID=" + switchID
    			+ " / SwitchName=" + switchName + " / SwitchAddress=" + switchAddress);

    	return switchID.longValue();
    }

	/**
	 * スイッチのCSV形式文字列を取得する。<br>
	 *
	 * @param swit スイッチのデータ
	 * @return String スイッチのCSV形式文字列
	 */
	private String getSwitchCSV(Switch swit) {

    	StringBuffer sb = new StringBuffer();

		sb.append(swit.getSwitch_id());
    	sb.append(",");
    	sb.append(CSVParser.convert(swit.getSwitchName())); // Switch名
    	sb.append(",");
    	// The IP address is written as is, without CSVParser.convert.
    	sb.append(swit.getIPAddress()); // ipaddress
    	sb.append(",");
    	sb.append(CSVParser.convert(swit.getDescription())); // Description
    	sb.append(",");
    	sb.append(CSVParser.convert(swit.getProductName())); // ProductName
    	sb.append(",");
    	sb.append(CSVParser.convert(swit.getSerialNo())); // SerialNo
    	sb.append(",");
    	sb.append(CSVParser.convert(swit.getPartNumber())); // PartNumber
    	sb.append(",");
    	sb.append(CSVParser.convert(swit.getOsVersion())); // OSVersion
    	sb.append(",");
    	sb.append(CSVParser.convert(swit.getSysContact())); // SysContact
    	sb.append(",");
    	sb.append(CSVParser.convert(swit.getSwitchStatus())); // Status
    	sb.append(",");
    	sb.append(swit.getOrganizationID()); // OrganizationID
    	sb.append(",");
    	sb.append(swit.getGLocationID()); // LocationID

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
	 * スイッチマップ破棄。
	 *
	 */
	protected void discardSwitchMap() {
		// マップを空にする
		mapIntegerID.clear();
	}
}
