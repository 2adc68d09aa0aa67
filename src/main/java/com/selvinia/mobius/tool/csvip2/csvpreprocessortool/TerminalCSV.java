/*
 * Writes one CSV line per distinct terminal MAC address, keyed case-insensitively in the inherited
 * string map. createCSVFiles must first set the directory and title and run the inherited
 * string-id setup.
 */
package com.selvinia.mobius.tool.csvip2.csvpreprocessortool;

import com.selvinia.framework.utils.CSVParser;
import com.selvinia.mobius.userterminal.Terminal;
import com.selvinia.mobius.utils.logger.Logger;

import java.io.File;

public class TerminalCSV extends CSVFileCreation{

	public TerminalCSV(){}
	
	@Override
	public void createCSVFiles(File dir, String fileName){
		file = dir;
		this.title = fileName;
		createCSVFilesForStringID();
	}
	
	public void validateTerminal(Terminal terminal) {
		// The map key is the lowercased MAC, matching the written line, so case does not matter
		// here.
		String macKey = terminal.getMACAddress().toLowerCase();
		// The MAC must be non-null. The stored value only tells whether the MAC was seen already,
		// so "AA:BB" after "aa:bb" writes nothing.
		String macAddress = mapStringID.get(macKey);
		
		if(macAddress == null) {
			mapStringID.put(macKey, macKey);
			out.println(getTerminalCSV(terminal));
		}
		
		Logger.EVENT.fine(
				"New Terminal record was created. TerminalName=" + terminal.getTerminalName()
				+ " / MACAddress=" + terminal.getMACAddress());
	}
	
	private String getTerminalCSV(Terminal terminal){
		String mac = terminal.getMACAddress().toLowerCase();
		StringBuffer sb = new StringBuffer();
		sb.append(mac);
		sb.append(",");
		sb.append(CSVParser.convert(terminal.getTerminalName()));
		sb.append(",");
		sb.append(CSVParser.convert(terminal.getTerminalDescription()));
		sb.append(",");
		// Allocation, user, organization and location ids are written without CSVParser.convert,
		// while the other text columns are converted.
		sb.append(terminal.getTerminalAllocation());
		sb.append(",");
		sb.append(CSVParser.convert(terminal.getIpAddress()));
		sb.append(",");
		sb.append(terminal.getUserID());
		sb.append(",");
		sb.append(terminal.getOrganizationID());
		sb.append(",");
		sb.append(terminal.getGLocationID());
		sb.append(",");
		sb.append(terminal.getNLocationID());
		return sb.toString();
	}

	public boolean openFile() {
		if(out == null){
			return true;
		} else{
			return false;
		}
	}

	protected void discardTerminalMap() {
		// Unlike the other discard methods, this one tolerates a map that was never created.
		if(mapStringID != null) {
			mapStringID.clear();
		}
	}
}
