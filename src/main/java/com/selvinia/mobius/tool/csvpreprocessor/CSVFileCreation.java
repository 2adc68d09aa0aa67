/*
 * Base for writers that each produce one Shift_JIS encoded CSV file. A subclass sets file and
 * title, then calls one of the createCSVFilesFor methods. That call makes a fresh ID map and opens
 * the writer through createFiles, which writes the title first. The subclass then writes rows
 * through out and uses the map to hand out each ID only once. close must be called at the end,
 * because the writer does not flush automatically.
 */
package com.selvinia.mobius.tool.csvpreprocessor;

import com.selvinia.mobius.tool.csvip2.csvpreprocessortool.CSVImportPreprocessor;
import com.selvinia.mobius.utils.logger.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * ＣＳＶファイルの作成クラス
 *
 */
public abstract class CSVFileCreation {

	protected PrintWriter out;
	protected File file;
	protected String title;

	protected Map<String, Long> mapIntegerID;
	protected Map<String, String> mapStringID;

	public static final String WRITE_JAPANESE_ENCODING = "SJIS";

	/**
	 * アウトファイルストリームをクローズします。
	 */
	public void close() {
		// Does nothing if the writer was never opened; otherwise flushing first pushes any
		// buffered rows to disk before the stream closes.
		if (out != null) {
			out.flush();
			out.close();
		}
	}

	/**
	 * INTEGER ID 用のCSVファイルを生成します。
	 */
	protected void createCSVFilesForIntegerID() {
		// A new map is made on every call, so IDs recorded before are forgotten. Any exception
		// from createFiles is caught and logged here instead of reaching the caller.
		mapIntegerID = new HashMap<String, Long>();
		try{
			createFiles();
		}
		catch (Exception e) {
			e.printStackTrace();
			Logger.EVENT.warning("[ERROR] File : " + file.toString() + " could not be created.\n");
		}
	}

	/**
	 * String ID 用のCSVファイルを生成します。
	 */
	protected void createCSVFilesForStringID(){
		mapStringID = new HashMap<String, String>();
		try{
			createFiles();
		}
		catch (Exception e) {
			e.printStackTrace();
			Logger.EVENT.warning("[ERROR] File : " + file.toString() + " could not be created.\n");
		}
	}

	protected abstract void createCSVFiles(File file, String head);

	/**
	 * アウトファイルストリームの生成をします。
	 * @throws Exception
	 */
	public void createFiles() throws Exception {
		try {
			// file must already be set, because FileOutputStream cannot open a null file. The
			// title is written as given, so it must carry its own line break if the first data row
			// should start on a new line.
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), WRITE_JAPANESE_ENCODING)), false);
			out.write(title);
		}
		catch (IOException e) {
			Logger.EVENT.warning("[ERROR] File : " + file.toString() + " could not be created.\n");
			// An IOException is not rethrown; it sets the static fatalError flag in
			// CSVImportPreprocessor, which the caller has to check.
			CSVImportPreprocessor.fatalError = true;
		}
		Logger.EVENT.fine("File : " + file.toString() + " was created correctly.");
	}
}
