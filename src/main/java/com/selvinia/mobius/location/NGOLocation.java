package com.selvinia.mobius.location;

import java.io.Serializable;

/**
 * State shared by geographic locations (GLocation), network locations (NLocation) and
 * organizations: the ID, the display name, the backslash-separated path and the add and delete
 * dates as the database gives them.
 */
public class NGOLocation implements Serializable
{
	private long id;
	private String displayName;
	private String path;
	private String addDate;
	private String deleteDate;

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public String getDeleteDate() {
		return deleteDate;
	}

	public void setDeleteDate(String deleteDate) {
		this.deleteDate = deleteDate;
	}
}
