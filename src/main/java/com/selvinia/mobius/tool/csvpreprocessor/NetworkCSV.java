/*
 * Writes one network row for each distinct combination of address, name and subnet mask and
 * returns that network's ID. IDs are numbered from 1 in the order combinations are first seen. A
 * repeated combination returns its earlier ID without writing again. discardNetworkMap clears the
 * combinations but not the counter, so IDs keep rising afterwards.
 */
package com.selvinia.mobius.tool.csvpreprocessor;

import com.selvinia.framework.utils.CSVParser;
import com.selvinia.mobius.network.Network;
import com.selvinia.mobius.utils.logger.Logger;

import java.io.File;

/**
 * ネットワークファイルを作成するクラス
 * 
 */

public class NetworkCSV extends CSVFileCreation {

	/**
	 * Pre-incremented, so the first network gets ID 1.
	 */
	private long maxID = 0;

	protected void createCSVFiles(File file, String hostHead) {
		this.file = file;
		this.title = hostHead;
		createCSVFilesForIntegerID();
	}

	/**
	 * ネットワークレコードを書き込み、ネットワークIDを返します。
	 * @param network 対象のネットワーク
	 * @return ネットワークID
	 */
	protected long validateNetwork(Network network) {
		String networkAddress = network.getNetworkAddress();
		String subnetMask = network.getSubnetMask();
		String networkName = network.getNetworkName();
		String networkKey = networkAddress + networkName + subnetMask;
		Long networkID = mapIntegerID.get(networkKey);

		// The new ID is set on the network before the row is built, so the row's ID column comes
		// after setNetworkID. The row is written with println, which ends it with the platform
		// line separator.
		if (networkID == null || (networkID != null && networkID.longValue() < 0)) {
			networkID = new Long(++maxID);
			network.setNetworkID(networkID.longValue());
			out.println(getNetworkCSV(network));
			mapIntegerID.put(networkKey, networkID);
		}

		Logger.EVENT.fine("New Network record was created. ID=" + networkID +
											", NetworkName=" + networkName + 
											", NetworkAddress=" + networkAddress +
											", SubnetMask=" + subnetMask
			);
		return networkID.longValue();
	}

	/**
	 * ネットワークインスタンスをファイルに書き込む文字列を生成します。
	 * @param network ネットワークインスタンス
	 * @return 　ファイルに書き込む文字列
	 */
	private String getNetworkCSV(Network network) {
		StringBuffer sb = new StringBuffer();
		sb.append(network.getNetworkId());
		sb.append(",");
		sb.append(CSVParser.convert(network.getNetworkName()));
		sb.append(",");
		sb.append(network.getNetworkAddress());
		sb.append(",");
		sb.append(network.getSubnetMask());
		sb.append(",");
		if (network.getDefaultGateWay() != null) {
			StringBuffer forDR = new StringBuffer();
			String[] router = network.getDefaultGateWay();
			for (int i=0; i<router.length; i++) {
				forDR.append(router[i]);
				if ( i+1 < router.length )
					forDR.append(",");
			}
			sb.append(CSVParser.convert(forDR.toString()));
		}
		return sb.toString();
	}

	/**
	 * ネットワークファイルをオープンするかどうかを判断する。
	 * 
	 * @return　ネットワークファイルをオープンすれば true, そうでなければ false
	 */
	public boolean openFile() {
		// Returns true while the writer is still null.
		if (out == null)	{
			return true;
		}
		return false;
	}

	/**
	 * すべてのネットワークインスタンスをリリースします。
	 */
	protected void discardNetworkMap() {
		// Only the combination map is cleared; maxID stays, so a combination seen again gets a
		// new, higher ID.
		mapIntegerID.clear();
	}

}
