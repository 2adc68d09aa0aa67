/*
 * Writes N-location master rows, mapping each backslash path to an ID. validateLocation defaults
 * the display name from the last path segment. outLocation then tries the map, then the database
 * reader, writing 'A' with a new counter ID or 'I' with the database ID. Parent paths follow
 * recursively. The file and map come from createCSVFiles, and the reader and counter from
 * setDBConnection; both must be set before validation.
 */
package com.selvinia.mobius.tool.csvip2.csvpreprocessortool;

import com.selvinia.db.pool.DBConnection;
import com.selvinia.framework.utils.CSVParser;
import com.selvinia.mobius.location.NGOLocation;
import com.selvinia.mobius.location.NLocation;
import com.selvinia.mobius.tool.csvip2.dbsetupforcsvpreprocessor.NLocationReader;
import com.selvinia.mobius.utils.logger.Logger;

import java.io.File;

/**
 * 
 * NLocationマスターレコードを格納するCSVファイルを作成するクラス
 *
 */
public class NLocationCSV extends CSVFileCreation {
	
	/**
	 * Counter for unseen paths, replaced by the reader's value in setDBConnection and
	 * pre-incremented for each new ID.
	 */
	private long maxLocID = 1;
	private NLocationReader nlocReader;
	
	@Override
	public void createCSVFiles(File file, String title) {
		this.file = file;
		this.title = title;
		this.createCSVFilesForIntegerID();
		
	}
	
	/**
	 * NGOLocationの作成
	 * @param NGOLocation：位置情報のオブジェクト
	 * @return N_Location_Id
	 */
	public long validateLocation(NGOLocation loc) {
		String displayName = loc.getDisplayName();
		String path = loc.getPath();
		
		// For a missing or blank path, no row is written and 1 is returned.
		if(path != null && (path != null && !path.trim().equals(""))) {
			if(displayName == null || (displayName != null && displayName.trim().equals(""))) {
				// "X\Y" yields display name "Y". A path without a backslash is used whole, since
				// lastIndexOf gives -1.
				displayName = path.substring(path.lastIndexOf("\\")+1);
				loc.setDisplayName(displayName);
			}
			long newID = outLocation(loc);
			Logger.EVENT.fine("New NLocation record was created." + " ID=" + newID + " / Path=" + loc.getPath());
			return newID;
		} else {
			return 1;
		}
	}

	private long outLocation(NGOLocation loc) {
		String path = loc.getPath();
		Long locID = mapIntegerID.get(path);
		// Only a cached ID above 1 skips the database query.
		if(locID != null && locID > 1) {
			return locID;
		}

		NGOLocation location = nlocReader.getID(path);
		if(location == null) {
			// A new N-location gets the next counter value and an 'A' flag.
			locID = ++maxLocID;
			loc.setID(locID);
			out.write(getLocationCSV(loc, 'A'));
		} else {
			// A differing name is reported to standard output only; the row still uses the
			// caller's name with the stored ID.
			if(!location.getDisplayName().equals(loc.getDisplayName())) {
				System.out.println("N-Location already exists in database:");
				System.out.println("Path : " + path + "\n" + "DisplayName : " + loc.getDisplayName());
			}
			locID = location.getID();
			loc.setID(locID);
			out.write(getLocationCSV(loc, 'I'));
		}
		
		// 親階層のパスも再帰的に出力する
		if(path.indexOf("\\") > 0) {
			// Runs only if a backslash appears after position 0. "X\Y\Z" writes "X\Y" and then
			// "X". A leading backslash stops the recursion at once.
			String parentPath = path.substring(0, path.lastIndexOf("\\"));
			// Drops everything through the last backslash, e.g. "X\Y" becomes "Y", while "X" is
			// unchanged.
			String parentDisplayName = parentPath.replaceAll(".+\\\\", "");
			NGOLocation parentLocation = getLocation();
			parentLocation.setDisplayName(parentDisplayName);
			parentLocation.setPath(parentPath);
			outLocation(parentLocation);
		}
		// Caching happens after the parents are processed, so the parents' entries exist before
		// this one.
		mapIntegerID.put(path, locID);
		return locID;
	}
	
	private NGOLocation getLocation() {
		return new NLocation();
	}
	
	/**
	 * NLocationレコードのCSV行を作成する
	 * @param loc
	 * 
	 * @return
	 */
	private String getLocationCSV( NGOLocation loc, Character flagValue) {
		String conPath = loc.getPath();
		StringBuffer sb = new StringBuffer(); 
		// Columns are ID, display name, path and flag, terminated by "\n" because the caller uses
		// write.
		sb.append(loc.getID());
		sb.append(",");
		sb.append(CSVParser.convert(loc.getDisplayName()));
		sb.append(",");
		sb.append(CSVParser.convert(conPath));
		sb.append(",");
		sb.append(flagValue);
		sb.append("\n");
	
		return sb.toString();
	
	}
	
	/**
	 * CSVファイルをオープンし、書き込みが可能かを判定するメソッド
	 */
	public boolean openFile() {
		
		// True means the writer has not been opened yet.
		if (this.out == null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	* DBコネクションをここで管理
	*/
	public void setDBConnection(DBConnection dbConnection) {
		nlocReader = new NLocationReader(dbConnection);
		// The reader's getID result becomes the base that new IDs count up from.
		maxLocID = nlocReader.getID();
	}
}
