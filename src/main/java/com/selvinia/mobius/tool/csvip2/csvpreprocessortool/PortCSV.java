/*
 * Writes port master rows. The string-valued map records which number, name and switch
 * combinations this run has already written. validatePort gives an unseen port the next counter
 * ID, sets it on the Port, writes the row and returns the ID. A repeat returns -1. Ports are not
 * looked up in the database; the reader only seeds the counter in setDBConnection.
 */
package com.selvinia.mobius.tool.csvip2.csvpreprocessortool;

import com.selvinia.db.pool.DBConnection;
import com.selvinia.framework.utils.CSVParser;
import com.selvinia.mobius.switches.Port;
import com.selvinia.mobius.tool.csvip2.dbsetupforcsvpreprocessor.PortReader;
import com.selvinia.mobius.utils.logger.Logger;

import java.io.File;

/**
 * 
 * Portマスターレコードを出力するためのCSVファイルを作成するクラス
 *
 */
public class PortCSV extends CSVFileCreation {
	
	/**
	 * Starting value comes from setDBConnection; each new port pre-increments it.
	 */
	private long maxID;
	private PortReader portReader;
	
	@Override
	protected void createCSVFiles(File file, String title) {
		this.file = file;
		this.title = title;
		this.createCSVFilesForStringID();
	}
	
	/**
	 * Portの作成
	 * @param port
	 * @return port_id
	 */
	protected long validatePort(Port port) {
		int portNumber = port.getPortNumber();
		String portName = port.getPortName();
		// The key joins number, name and switch ID with a tab between each, e.g. 3, "Gi0/3", 7 gives
		// "3\tGi0/3\t7".
		String portKey = portNumber + "\t" + portName + "\t" + port.getSwitch_id();
		// For a repeated key, nothing is written and -1 is returned instead of the earlier ID,
		// which is stored in the map but never read back.
		if (mapStringID.get(portKey) == null) {
			long portID = ++maxID;
			port.setPort_id(portID);
			// Stored as text because this map holds String values.
			mapStringID.put(portKey, String.valueOf(portID));
			out.println(getPortCSV(port));
			Logger.EVENT.fine("New Port record was created." + " ID=" + portID + " / PortNumber=" + portNumber + " / PortName=" + portName);
			return portID;
		} 
		return -1;
	}

	/**
	 * PortレコードのCSV行を作成する
	 * 
	 * @param port
	 * 
	 * @return CSV形式の文字列
	 */
	private String getPortCSV( Port port ) {
		StringBuffer sb = new StringBuffer(); 
		// Columns: port ID, number, name, VLAN, media type, security type, status, network,
		// switch, G-location, N-location. The network field is left empty when its ID is 0 or
		// less.
		sb.append(port.getPort_id());
		sb.append(",");
		sb.append(port.getPortNumber());
		sb.append(",");
		sb.append(CSVParser.convert(port.getPortName()));
		sb.append(",");
		sb.append(port.getVlan_id());
		sb.append(",");
		sb.append(CSVParser.convert(port.getMediaType()));
		sb.append(",");
		sb.append(CSVParser.convert(port.getPortSecurityType()));
		sb.append(",");
		sb.append(CSVParser.convert(port.getPortStatus()));
		sb.append(",");
		//NetworkID
		sb.append( ((port.getNetwork_id()) > 0) ? "" + port.getNetwork_id() : "" );
		sb.append(",");
        
		// The switch and both location IDs are written as raw numbers, with no blanking for zero.
		sb.append(port.getSwitch_id());
		sb.append(",");
		sb.append(port.getGlocation_id());
		sb.append(",");
		sb.append(port.getNlocation_id());
	
		return sb.toString();
	
	}
	
	/**
	 * CSVファイルをオープンし、書き込みが可能かを判定するメソッド
	 * @return　その結果を返す
	 */
	public boolean openFile() {
		
		if (this.out == null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Mapを破棄するメソッド
	 */
	protected void discardPortMap() {
		// After clearing, a port seen earlier is treated as new and gets another ID.
		mapStringID.clear();
	}
	
	/**
	* DBコネクションをここで管理
	*/
	public void setDBConnection(DBConnection dbConnection) {
		portReader = new PortReader(dbConnection);
		// Sets the counter base that new port IDs continue from.
		maxID = portReader.getID();
	}
}
