/*
 * Base for writers that each build one master-record CSV file. A subclass's createCSVFiles stores
 * the file and title, then calls createCSVFilesForIntegerID or createCSVFilesForStringID. That
 * call creates the lookup map and opens the shared writer through createFiles. Rows are then
 * appended through out, and close flushes and releases it. The map must exist before any subclass
 * validation method reads it.
 */
package com.selvinia.mobius.tool.csvip2.csvpreprocessortool;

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
 *
 * マスターレコード用のCSVファイルの作成を行うクラス
 */
public abstract class CSVFileCreation {

	/**
	 * Shared writer; it stays null until createFiles opens it, which is what the subclasses'
	 * openFile checks.
	 */
	protected PrintWriter out;
	protected File file;
	protected String title;

	/**
	 * Caches from a record key to the ID already written, so a record is not written twice. Only
	 * the map for the create method that was called gets initialized.
	 */
	protected Map<String, Long> mapIntegerID;
	protected Map<String, String> mapStringID;
	public static final String WRITE_JAPANESE_ENCODING = "SJIS";

	/**
	 * 各マスターレコードを格納するCSVファイルをクローズするメソッド
	 */
	public void close() {
		if (out != null) {
			out.flush();
			out.close();
		}
	}

	/**
	 * マスターレコードを格納するCSVファイルを作成するメソッド
	 */
	protected void createCSVFilesForIntegerID() {
		mapIntegerID = new HashMap<String, Long>();
		try {
			createFiles();
		} catch (Exception e) {
			Logger.EVENT.warning("[ERROR] File : " + file.toString() + " could not be created.\n");
			e.printStackTrace();
		}
	}

	protected void createCSVFilesForStringID() {
		mapStringID = new HashMap<String, String>();
		try {
			createFiles();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.EVENT.warning("[ERROR] File : " + file.toString() + " could not be created.\n");
		}
	}

	protected abstract void createCSVFiles(File file, String title);

	/**
	 * マスターレコードを格納するCSVファイルを作成するメソッド
	 */
	public void createFiles() throws Exception {
		try {
			// Autoflush is off, so buffered rows reach disk only through close. The title is
			// written exactly as given, with nothing appended.
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), WRITE_JAPANESE_ENCODING)), false);
			out.write(title);
		} catch (IOException e) {
			Logger.EVENT.warning("[ERROR] File : " + file.toString() + " could not be created.\n");
			// An IOException is not rethrown. It sets the preprocessor's fatalError flag, and the
			// success message below is still logged.
			CSVImportPreprocessor.fatalError = true;
		}
		Logger.EVENT.fine("File : " + file.toString() + " was created correctly.");
	}
}
