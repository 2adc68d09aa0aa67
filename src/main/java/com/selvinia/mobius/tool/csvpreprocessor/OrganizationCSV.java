/*
 * Writes organization rows "id,displayName,path" and gives each distinct backslash-separated path
 * one ID. Missing ancestor organizations are written first, so the hierarchy in the file reads
 * from the top down. IDs start at 2, with 1 returned for a blank path. createCSVFiles must come
 * first so that the writer and the path map exist.
 */
package com.selvinia.mobius.tool.csvpreprocessor;

import com.selvinia.framework.utils.CSVParser;
import com.selvinia.mobius.location.NGOLocation;
import com.selvinia.mobius.location.Organization;
import com.selvinia.mobius.utils.logger.Logger;

import java.io.File;

/**
 * 組織ファイルを作成するクラス
 * 
 */

public class OrganizationCSV extends CSVFileCreation {
	/**
	 * The first organization written gets 2 because this counter is incremented before use.
	 */
	private long maxLocID = 1;

	public void createCSVFiles(File file, String locHead) {
		this.file = file;
		this.title = locHead;
		createCSVFilesForIntegerID();
	}


	/**
	 * 組織セールはロケーションのDisplayNameがnullの場合、
	 * 自動的にパスで最後のパート名をDisplayNameとして指定します。
	 * 
	 * @param loc 組織
	 * @return　組織ID
	 */
	public long validateLocation(NGOLocation loc) {
		// A blank path returns 1 and writes nothing. A blank display name is replaced in the
		// caller's object by the text after the last backslash, so "HQ\Sales" is named "Sales".
		String displayName = loc.getDisplayName();
		String path = loc.getPath();
		if (path == null || (path != null && path.trim().equals(""))) {
			return 1;
		}
		else if (displayName == null || (displayName != null && displayName.trim().equals(""))) {
			displayName = path.substring(path.lastIndexOf("\\") + 1);
			loc.setDisplayName(displayName);
		}
		Long newID = new Long(outLocation(loc));

		Logger.EVENT.fine("New Organization record was created. ID=" + newID +
											" / Path=" + loc.getPath()
			);
		return newID;
	}

	/**
	 * 組織をファイルに書き込みます。
	 * 
	 * @param loc 組織
	 * @return　組織ID
	 */
	private long outLocation(NGOLocation loc) {
		long locID = -1;
		String path = loc.getPath();
		// IDs handed out are always 2 or more, so a mapped path passes the greater-than-1 test and
		// returns at once.
		Long ID = mapIntegerID.get(path);

		if(ID != null && (ID.longValue() > 1)) {
			locID = ID.longValue();
			return locID;
		}

		// A parent path exists only when a backslash appears after the first character. The
		// parent's name is what remains after the greedy regex removes everything up to its last
		// backslash. The recursion ends at the top segment or at a path already written.
		if(path.indexOf("\\") > 0) {
			String parentPath = path.substring(0, path.lastIndexOf("\\"));
			String parentDisplayName = parentPath.replaceAll(".+\\\\", "");
			NGOLocation parentLocation = getLocation();
			parentLocation.setDisplayName(parentDisplayName);
			parentLocation.setPath(parentPath);
			outLocation(parentLocation);
		}

		// From a fresh map, "HQ\Sales" writes "HQ" as 2 and "HQ\Sales" as 3, and a later
		// "HQ\Legal" gets 4 without writing "HQ" again.
		ID = new Long(++maxLocID);
		locID = ID.longValue();
		loc.setID(locID);
		mapIntegerID.put(path,ID);
		out.write(getLocationCSV(loc));
		return locID;
	}

	/**
	 * 組織インスタンスを生成します。
	 * @return　組織インスタンス
	 */
	private NGOLocation getLocation() {

		// Ancestor organizations made during recursion carry only their path and display name.
		return new Organization();
	}

	/**
	 * 組織をファイルに書き込む文字列を生成します。
	 * 
	 * @param loc 組織
	 * @return　ファイルに書き込む文字列
	 */
	private String getLocationCSV(NGOLocation loc) {
		// The ID is written without conversion, the name and path pass through CSVParser.convert,
		// and the row ends with "\n".
		StringBuffer sb = new StringBuffer();
		String conPath = loc.getPath();
		sb.append(loc.getID());
		sb.append(",");
		sb.append(CSVParser.convert(loc.getDisplayName()));
		sb.append(",");
		sb.append(CSVParser.convert(conPath));
		sb.append("\n");
		return sb.toString();
	}

	/**
	 * 中間ファイルをオープンするかどうかを判断する。
	 * 
	 * @return　中間ファイルをオープンすれば true, そうでなければ false
	 */
	public boolean openFile() {
		// Returns true while the writer has not been opened.
		if ( out == null)	{
			return true;
		}
		return false;
	}


}
