/*
 * Serializable snapshot of one file's properties, named after the java.io.File accessors, plus
 * isNode and isDrive flags. Every value is fixed by the constructor and the getters return it
 * unchanged, never re-checking the file, so a snapshot taken before a file changed stays as it
 * was.
 */
package com.selvinia.framework.platform.core;

import java.io.Serializable;

public class RemoteFileValue implements Serializable {
	private String path;
	private boolean canRead;
	private boolean canWrite;
	private boolean exists;
	private String absolutePath;
	private String canonicalPath;
	private String name;
	private String parent;
	private boolean isAbsolute;
	private boolean isDirectory;
	private boolean isFile;
	private boolean isHidden;
	private long lastModified;
	private String[] children;
	private boolean isNode;
	private boolean isDrive;

	/**
	 * All sixteen arguments are positional and nine are booleans, so swapped arguments still
	 * compile; keep call sites in exactly this order.
	 */
	public RemoteFileValue(String pathname, boolean canRead, boolean canWrite,
			boolean exists, String absolutePath, String canonicalPath,
			String name, String parent, boolean isAbsolute, boolean isDirectory,
			boolean isFile, boolean isHidden, long lastModified,
			String[] children, boolean isNode, boolean isDrive) {
		// The pathname argument is kept as path and returned by getPath.
		this.path = pathname;
		this.canRead = canRead;
		this.canWrite = canWrite;
		this.exists = exists;
		this.absolutePath = absolutePath;
		this.canonicalPath = canonicalPath;
		this.name = name;
		this.parent = parent;
		this.isAbsolute = isAbsolute;
		this.isDirectory = isDirectory;
		this.isFile = isFile;
		this.isHidden = isHidden;
		this.lastModified = lastModified;
		this.children = children;
		this.isNode = isNode;
		this.isDrive = isDrive;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public String getCanonicalPath() {
		return canonicalPath;
	}

	public boolean canRead() {
		return canRead;
	}

	public boolean canWrite() {
		return canWrite;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to it show through in later
	 * calls.
	 */
	public String[] getChildren() {
		return children;
	}

	public boolean exists() {
		return exists;
	}

	public boolean isAbsolute() {
		return isAbsolute;
	}

	public boolean isDirectory() {
		return isDirectory;
	}

	public boolean isFile() {
		return isFile;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public long getLastModified() {
		return lastModified;
	}

	public String getName() {
		return name;
	}

	public String getParent() {
		return parent;
	}

	public String getPath() {
		return path;
	}

	public boolean isDrive() {
		return isDrive;
	}

	public boolean isNode() {
		return isNode;
	}
}
