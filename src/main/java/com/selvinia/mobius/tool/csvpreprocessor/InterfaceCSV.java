/*
 * Writes one monitored-interface row for each distinct combination of owner ID, service type and
 * interface name. The combination is the map key, and each new key takes the next ID starting at
 * 1. The row layout places the owner ID in a different column for the "Switch" service type.
 * discardInterfaceMap clears the keys but keeps the counter, so later IDs continue to rise.
 */
package com.selvinia.mobius.tool.csvpreprocessor;

import com.selvinia.mobius.service.Sensor;
import com.selvinia.mobius.utils.logger.Logger;

import java.io.File;

/**
 * 監視情報ファイルを作成するクラス
 * 
 */

public class InterfaceCSV extends CSVFileCreation {
	private long maxID;

	protected void createCSVFiles(File file, String interfaceHead) {
		this.file = file;
		this.title = interfaceHead;
		createCSVFilesForIntegerID();
	}

	protected void validateInterface(Sensor sen) {
		long ownerID = sen.getOwnerID();
		String serviceType = sen.getServiceType();
		sen.getApplicationType();
		String interfaceName = sen.getParam2();
		// The key is plain concatenation: owner 12, type "Switch" and interface "ge0" give
		// "12Switchge0". Different parts can therefore run together into the same key.
		String interfaceKey = ownerID + serviceType  + interfaceName;
		Long serviceID = mapIntegerID.get(interfaceKey);

		// A missing or negative entry makes a new ID, which is stored on the sensor before the row
		// is built so that the row carries it. A key that was already seen writes nothing, and the
		// sensor's service ID is left as it was.
		if (serviceID == null || (serviceID != null && serviceID.longValue() < 0)) {
			serviceID = new Long(++maxID);
			sen.setServiceID(serviceID.longValue());
			mapIntegerID.put(interfaceKey,serviceID);
			out.println(getInterfaceCSV(sen));
		}

		Logger.EVENT.fine("New Inteface record was created. ID=" + serviceID +
											" / InterfaceName=" + sen.getParam2()
			);
	}

	private String getInterfaceCSV(Sensor intface) {
		StringBuffer sb = new StringBuffer();
		sb.append(intface.getServiceID());
		sb.append(",");

		sb.append(intface.getServiceType());
		sb.append(",");
		sb.append(intface.getApplicationType());
		sb.append(",");
		sb.append(intface.getParam1());
		sb.append(",");
		sb.append(intface.getParam2());
		sb.append(",");
		// Columns are ID, service type, application type, param1, param2, two owner columns,
		// network and location. The owner ID goes in the seventh column for "Switch" and in the
		// sixth otherwise, with the other column left empty.
		if("Switch".equals(intface.getServiceType())){
			sb.append(",");
			sb.append(intface.getOwnerID());
		}else{
			sb.append(intface.getOwnerID());
			sb.append(",");
		}
		sb.append(",");
		// A network ID of 0 or less leaves the network column empty.
		if(intface.getNetworkID()>0) {
			sb.append(intface.getNetworkID());
		}
		sb.append(",");
		sb.append(intface.getNLocationID());
		return sb.toString();
	}

	/**
	 * サービスファイルをオープンするかどうかを判断する。
	 * 
	 * @return　サービスファイルをオープンすれば true, そうでなければ false
	 */
	public boolean openFile() {
		if ( out == null)	{
			return true;
		}
		return false;
	}

	/**
	 * すべての監視対象のリストをリリースします。
	 */
	protected void discardInterfaceMap() {
		// After this, a key that was already written gets a new row with a higher ID, because
		// maxID is not reset.
		mapIntegerID.clear();
	}
}
