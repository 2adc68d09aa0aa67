package com.selvinia.mobius.csvimport;

import java.util.ArrayList;

/**
 * The rows of one imported CSV file, in file order, and the tag that names the key column by which
 * rows to modify or delete are found in the database (for example "Path", "DisplayName", "UserID").
 */
public class CSVDataList extends ArrayList<CSVDataObject> {
	private String tag;

	/**
	 * @param tag name of the key column
	 */
	public CSVDataList(String tag) {
		this.tag = tag;
	}

	/**
	 * @return name of the key column
	 */
	public String getTag() {
		return tag;
	}
}
