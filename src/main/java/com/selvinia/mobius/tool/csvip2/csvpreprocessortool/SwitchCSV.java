/*
 * Assigns integer ids to switches and writes one CSV line per distinct switch. setDBConnection
 * seeds the counter from the largest Switch_ID in the database. createCSVFiles sets the directory
 * and title and runs the inherited integer-id setup. validateSwitch then looks each switch up in
 * the inherited map and writes and records it only the first time it is seen.
 */
package com.selvinia.mobius.tool.csvip2.csvpreprocessortool;

import com.selvinia.db.pool.DBConnection;
import com.selvinia.framework.utils.CSVParser;
import com.selvinia.mobius.switches.Switch;
import com.selvinia.mobius.tool.csvip2.dbsetupforcsvpreprocessor.SwitchReader;
import com.selvinia.mobius.utils.logger.Logger;

import java.io.File;

public class SwitchCSV extends CSVFileCreation{

	/**
	 * Last id handed out. It stays 0 unless setDBConnection runs first, so new ids would then
	 * start at 1.
	 */
	private long maxID = 0;
	private SwitchReader switchReader;
	
	public SwitchCSV(){}
	
	@Override
	protected void createCSVFiles(File dir, String fileName){
		file = dir;
		this.title = fileName;
		createCSVFilesForIntegerID();
	}
	
	protected long validateSwitch(Switch sw) {
		
		String switchName = sw.getSwitchName();
		String switchAddress = sw.getIPAddress();
		// The name-length prefix keeps name and address apart: name "ab" with address "c1" gives
		// "2:abc1", while "a" with "bc1" gives "1:abc1". A null name becomes "null", giving the
		// prefix 4.
		String switchKey = String.valueOf(switchName).length() + ":" + switchName + switchAddress;
		Long switchID = mapIntegerID.get(switchKey);
		
		// A key seen before returns its stored id and writes nothing.
		if(switchID == null || switchID < 0) {
			switchID = ++maxID;
			sw.setSwitch_id(switchID);
    		out.println(getSwitchCSV(sw));
    		mapIntegerID.put(switchKey, switchID);
		}			
		
		Logger.EVENT.fine("New Switch record was created. ID=" + switchID + " / SwitchName=" +
				switchName + " / SwitchAddress=" + switchAddress);
		
		return switchID;
	}
	
	private String getSwitchCSV(Switch sw){
		StringBuffer sb = new StringBuffer();
		sb.append(sw.getSwitch_id());
		sb.append(",");
		sb.append(CSVParser.convert(sw.getSwitchName()));
		sb.append(",");
		sb.append(sw.getIPAddress());
		sb.append(",");
		sb.append(CSVParser.convert(sw.getDescription()));
		sb.append(",");
		sb.append(CSVParser.convert(sw.getProductName()));
		sb.append(",");
		sb.append(CSVParser.convert(sw.getSerialNo()));
		sb.append(",");
		sb.append(CSVParser.convert(sw.getPartNumber()));
		sb.append(",");
		sb.append(CSVParser.convert(sw.getOsVersion()));
		sb.append(",");
		sb.append(CSVParser.convert(sw.getSysContact()));
		sb.append(",");
		sb.append(CSVParser.convert(sw.getSwitchStatus()));
		sb.append(",");
		sb.append(sw.getOrganizationID());
		sb.append(",");
		sb.append(sw.getGLocationID());

		return sb.toString();
	}

	public boolean openFile() {
		if(out == null){
			return true;
		} else{
			return false;
		}
	}

	/**
	 * The counter is not reset, so a switch seen again after clearing gets a fresh id and a second
	 * line.
	 */
	protected void discardSwitchMap() {
		mapIntegerID.clear();
	}

	public void setDBConnection(DBConnection dbConnection) {
		switchReader = new SwitchReader(dbConnection);
		maxID = switchReader.getID();
	}
}
