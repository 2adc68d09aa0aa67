package com.selvinia.mobius.tool.csvpreprocessor;

import com.selvinia.framework.utils.CSVParser;
import com.selvinia.mobius.switches.Port;
import com.selvinia.mobius.utils.logger.Logger;

import java.io.File;

/**
 * Writes one CSV row per new port. IDs come from a counter that starts at 0, so the first port
 * gets ID 1.
 */
public class PortCSV extends CSVFileCreation {

	// 最後に発行したポートID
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

    	createCSVFilesForStringID();
    }

	/**
	 * ポート確認。<br>
	 * 未登録であれば、新規登録する。<br>
	 *
	 * @param port ポートのデータ
	 * @return ポートID（登録済みの場合は-1）
	 */
    protected long validatePort(Port port) {

    	String portKey;
    	int portNumber = port.getPortNumber();
    	String portName = port.getPortName();
    	// The key joins number, name and switch ID with a tab between each. For example, port 1
    	// named "A" on switch 3 gives "1\tA\t3".
    	portKey = portNumber + "\t" + portName + "\t" + port.getSwitch_id();

    	if (mapStringID.get(portKey) == null) {
	    	// 未登録の場合、新規登録
    		// ポート登録
			long portID = ++maxID;
			port.setPort_id(portID);
			mapStringID.put(portKey, String.valueOf(portID));
			out.println(getPortCSV(port));
	    	Logger.EVENT.fine("New NLocation record was created. ID=" + portID
	    			+ " / PortNumber=" + portNumber + " / PortName=" + portName);
	        return portID;
    	}

    	// -1 means the key was already known. Callers must not treat it as a port ID.
    	return -1;
    }

	/**
	 * ポートの回線CSV形式文字列を取得する。<br>
	 *
	 * @param port ポートのデータ
	 * @return String ポートの回線CSV形式文字列
	 */
	private String getPortCSV(Port port) {

    	StringBuffer sb = new StringBuffer();
    	sb.append(port.getPort_id());	// ポートID
    	sb.append(",");
    	sb.append(port.getPortNumber());	// ポート番号
    	sb.append(",");
    	sb.append(CSVParser.convert(port.getPortName()));	// ポート名
    	sb.append(",");
    	sb.append(port.getVlan_id());		// Vlan番号
    	sb.append(",");
    	sb.append(CSVParser.convert(port.getMediaType()));	// メディアタイプ
    	sb.append(",");
    	sb.append(CSVParser.convert(port.getPortSecurityType()));	// ポートセキュリティタイプ
    	sb.append(",");
    	sb.append(CSVParser.convert(port.getPortStatus()));	// ポート状態
    	sb.append(",");
    	// A network ID of 0 or below is written as an empty column, not as a number.
    	sb.append(port.getNetwork_id() > 0 ? port.getNetwork_id() + "" : "");		// ネットワークID
    	sb.append(",");
    	sb.append(port.getSwitch_id());		// スイッチID
    	sb.append(",");
    	sb.append(port.getGlocation_id());	// 物理設置先ID
    	sb.append(",");
    	sb.append(port.getNlocation_id());		// ネットワーク設置先ID

    	return sb.toString();
	}

	/**
	 * 出力ファイルが未オープンかどうかを返す。
	 *
	 * @return 未オープンならtrue
	 */
	public boolean openFile() {

        // true means the output file is not open yet.
        if (out == null) {
        	return true;
        }

		return false;
	}

	/**
	 * ポートマップ破棄。
	 *
	 */
	protected void discardPortMap() {
		// マップを空にする
		mapStringID.clear();
	}
}
