package com.selvinia.mobius.tool.csvpreprocessor;

import com.selvinia.framework.utils.CSVParser;
import com.selvinia.mobius.userterminal.Terminal;
import com.selvinia.mobius.utils.logger.Logger;

import java.io.File;

/**
 * Terminals get no numeric ID. The MAC address is both the map key and the first CSV column.
 */
public class TerminalCSV extends CSVFileCreation {

	/**
	 * CSVファイルの作成。
	 *
	 * @param csvFile ファイル名
	 * @param title タイトル
	 */
    @Override
    public void createCSVFiles(File csvFile, String title) {
    	this.file = csvFile;
    	this.title = title;

    	createCSVFilesForStringID();
    }

	/**
	 * 端末確認。<br>
	 * MACAddressが未登録であれば、新規登録する。<br>
	 * メモリ上のマップに登録する。<br>
	 *
	 * @param terminal 端末のデータ
	 */
    public void validateTerminal(Terminal terminal) {

        // The map stores each MAC against itself and is used only to detect duplicates. The lookup
        // uses the MAC in lower case, as the row writes it.
        String macKey = terminal.getMACAddress().toLowerCase();
        String macAddress = mapStringID.get(macKey);
        if (macAddress == null) {
        	mapStringID.put(macKey, macKey);
        	// A row is written only for a MAC not seen before. Duplicates write nothing.
        	out.println(getTerminalCSV(terminal));
    	}
    	// This is logged on every call, including for duplicate MACs.
    	Logger.EVENT.fine("New Terminal record was created. MACAddress=" + terminal.getMACAddress());
    }

	/**
	 * 端末のCSV形式文字列を取得する。<br>
	 *
	 * @param terminal 端末のデータ
	 * @return String 端末のCSV形式文字列
	 */
	private String getTerminalCSV(Terminal terminal) {

    	// Only the output is lowercased. A null MAC throws NullPointerException here.
    	String mac = terminal.getMACAddress().toLowerCase();
        StringBuffer sb = new StringBuffer();
        sb.append(mac); // MacAddress
        sb.append(",");
        sb.append(CSVParser.convert(terminal.getTerminalName())); // TerminalName
        sb.append(",");
        sb.append(CSVParser.convert(terminal.getTerminalDescription())); // TerminalDesc
        sb.append(",");
        // Allocation, user ID, organization and location IDs are written without
        // CSVParser.convert.
        sb.append(terminal.getTerminalAllocation()); // TerminalAlloc
        sb.append(",");
        sb.append(CSVParser.convert(terminal.getIpAddress())); // IPAddress
        sb.append(",");
        sb.append(terminal.getUserID()); // UserID
        sb.append(",");
        sb.append(terminal.getOrganizationID()); // OranizationID
        sb.append(",");
        sb.append(terminal.getGLocationID()); // GLocationID
        sb.append(",");
        sb.append(terminal.getNLocationID()); // NLocationID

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
	 * 端末マップ破棄。
	 *
	 */
	protected void discardTerminalMap() {
		// マップを空にする
		if (mapIntegerID != null) {
			mapIntegerID.clear();
		}
		if (mapStringID != null) {
			mapStringID.clear();
		}
	}
}
