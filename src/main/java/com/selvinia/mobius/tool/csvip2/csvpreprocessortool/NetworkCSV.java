/*
 * Writes network master rows keyed by network address plus subnet mask. validateNetwork returns a
 * cached ID when one exists. Otherwise it asks the database through the reader and writes an 'A'
 * row with a new counter ID or an 'I' row with the stored ID, caching the result either way.
 * createCSVFiles must open the file and map, and setDBConnection must set the reader and counter,
 * before validation.
 */
package com.selvinia.mobius.tool.csvip2.csvpreprocessortool;

import com.selvinia.db.pool.DBConnection;
import com.selvinia.framework.utils.CSVParser;
import com.selvinia.mobius.network.Network;
import com.selvinia.mobius.tool.csvip2.dbsetupforcsvpreprocessor.NetworkReader;
import com.selvinia.mobius.utils.logger.Logger;

import java.io.File;

/**
 * 
 * Networkマスターレコードを格納するCSVファイルを作成するクラス
 *
 */
public class NetworkCSV extends CSVFileCreation {
	
	/**
	 * Stays 0 until setDBConnection replaces it with the reader's value.
	 */
	private long maxID = 0;
	private NetworkReader networkReader = null;
	
	@Override
	protected void createCSVFiles(File file, String title) {
		this.file = file;
		this.title = title;
		this.createCSVFilesForIntegerID();
		
	}

	/**
	 * Networkのチェックを行い、Mapテーブルに保存する
	 * @param network
	 * @return
	 */
	protected long validateNetwork(Network network) {
	        
		String networkName = network.getNetworkName();
		String networkAddress = network.getNetworkAddress();
		String subnetMask = network.getSubnetMask();
		
		// Network固有のキー
		String networkKey = networkAddress + subnetMask;
		
		// networkIDを作成
		Long networkID = mapIntegerID.get(networkKey);
		// Any cached ID, including 0 or negative, is returned with no row written and without
		// setting it on the Network.
		if (networkID != null) {
			return networkID;
		} else {
			// The database lookup is given the whole Network object, not the address-plus-mask
			// key.
			Network net = networkReader.getID(network);
			if(net == null) {
				// A network not found in the database gets the next counter value and an 'A' row.
				networkID = ++maxID;
				network.setNetworkID(networkID);
				out.println(getNetworkCSV(network, 'A'));
			} else {
				// A network already stored reuses its database ID and is written with flag 'I'.
				networkID = net.getNetworkId();
				network.setNetworkID(networkID);
				out.println(getNetworkCSV(network, 'I'));
				// This notice is printed for every database match, whether or not any field
				// differs.
				System.out.println("Network already exists in database.");
				System.out.println("Network address : " + network.getNetworkAddress());
				System.out.println("SubnetMask : " + network.getSubnetMask());
			}
			
			mapIntegerID.put(networkKey, networkID);
			Logger.EVENT.fine("New Network record was created." + " ID=" + networkID + ", NetworkName=" + networkName + ", NetworkAddress=" + networkAddress + ", SubnetMask=" + subnetMask);

			return networkID;
		}
	}
	 
	/**
	 * NetworkレコードのCSV行を作成する
	 * @param network
	 * 
	 * @return
	 */
	private String getNetworkCSV( Network network, Character flagValue) {
		// Columns: ID, name, address, mask, gateways, flag. There is no trailing newline because
		// callers use println.
		StringBuffer sb = new StringBuffer(); 
		sb.append(network.getNetworkId());
		sb.append(",");
		sb.append(CSVParser.convert(network.getNetworkName()));
		sb.append(",");
		sb.append(network.getNetworkAddress());
		sb.append(",");
		sb.append(network.getSubnetMask());
		sb.append(",");
		//Default_Gateway
		if( network.getDefaultGateWay() != null ){
			StringBuffer forDR = new StringBuffer();
			String[] router = network.getDefaultGateWay(); 		
			for(int i = 0; i < router.length; i++ ){
				forDR.append(router[i]);
				// A comma goes only between elements, so a single gateway adds none.
				if( i+1 < router.length ){
					forDR.append(",");
				}
			}
		sb.append(CSVParser.convert(forDR.toString()));
		}
		sb.append(",");
		sb.append(flagValue);
	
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
	protected void discardNetworkMap() {
		// Clearing the cache makes later validateNetwork calls fall back to database lookups.
		mapIntegerID.clear();
	}
	
	/**
	* DBコネクションをここで管理
	*/
	public void setDBConnection(DBConnection dbConnection) {
		// Seeds the counter that new network IDs increment from.
		networkReader = new NetworkReader(dbConnection);
		maxID = networkReader.getID();
	}
}
