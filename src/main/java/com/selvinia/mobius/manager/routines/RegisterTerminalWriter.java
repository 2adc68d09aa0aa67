package com.selvinia.mobius.manager.routines;

import com.selvinia.framework.utils.CSVParser;
import com.selvinia.mobius.utils.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Reads and writes a terminal history file (data/history/terminalreg or terminaldel): one CSV
 * record per terminal, [time, user ID, MAC address, name, description], in UTF-8.
 */
public class RegisterTerminalWriter {

	private static final String ENCODING = "UTF-8";

	private File file;

	/**
	 * @param path the history file
	 */
	public RegisterTerminalWriter(String path) {
		this.file = new File(path);
	}

	/**
	 * @return the records of the file, empty when it does not exist or cannot be read. A null
	 * field comes back as "".
	 */
	public List<String[]> ReadFile() {
		List<String[]> records = new ArrayList<String[]>();
		if (!file.exists()) {
			return records;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), ENCODING));
			String line;
			while ((line = reader.readLine()) != null) {
				// A quoted field may hold a line break: join lines until the quotes pair up.
				String next;
				while ((line.length() - line.replace("\"", "").length()) % 2 != 0
						&& (next = reader.readLine()) != null) {
					line = line + "\n" + next;
				}
				if (line.length() > 0) {
					records.add(CSVParser.parse(line));
				}
			}
		} catch (IOException e) {
			Logger.MANAGER.warning("Failed to read " + file + ". ERROR=" + e.getMessage());
			Logger.EXCEPTION.log(Level.WARNING, "While reading " + file, e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return records;
	}

	/**
	 * Replaces the file with the records, creating its folder when needed.
	 */
	public void writeToFile(List<String[]> records) {
		PrintWriter writer = null;
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), ENCODING));
			for (String[] record : records) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < record.length; i++) {
					if (i > 0) {
						sb.append(",");
					}
					sb.append(CSVParser.convert(record[i]));
				}
				writer.print(sb.toString() + "\n");
			}
			if (writer.checkError()) {
				Logger.MANAGER.warning("Failed to write " + file);
			}
		} catch (IOException e) {
			Logger.MANAGER.warning("Failed to write " + file + ". ERROR=" + e.getMessage());
			Logger.EXCEPTION.log(Level.WARNING, "While writing " + file, e);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
