/*
 * Request and response codes for remote file operations, under a platform.remotefile. prefix that
 * keeps them apart from the platform. codes. Most operations have a Q request code with S and E
 * answers sharing its number; for example, Q000007 lists files and is answered by S000007 or
 * E000007.
 */
package com.selvinia.framework.platform.core;

public interface RemoteFileCodeConstants {

	public final static String RQ_CREATE_FILEOBJECT = "platform.remotefile.Q000001";

	public final static String RS_FILEOBJECT_CREATED = "platform.remotefile.S000001";

	public final static String RS_FILEOBJECT_ERROR = "platform.remotefile.E000001";

	public final static String RQ_GET_DEFAULTDIR = "platform.remotefile.Q000002";

	public final static String RS_DEFAULTDIR_SUCCESS = "platform.remotefile.S000002";

	public final static String RS_DEFAULTDIR_ERROR = "platform.remotefile.E000003";

	public final static String RQ_GET_FILES = "platform.remotefile.Q000003";

	public final static String RS_FILES_SUCCESS = "platform.remotefile.S000003";

	public final static String RS_FILES_ERROR = "platform.remotefile.E000003";

	public final static String RQ_GET_HOMEDIR = "platform.remotefile.Q000004";

	public final static String RS_HOMEDIR_SUCCESS = "platform.remotefile.S000004";

	public final static String RS_HOMEDIR_ERROR = "platform.remotefile.E000004";

	public final static String RQ_GET_ROOTS = "platform.remotefile.Q000005";

	public final static String RS_ROOTS_SUCCESS = "platform.remotefile.S000005";

	public final static String RS_ROOTS_ERROR = "platform.remotefile.E000005";

	/**
	 * Answered by RS_IS_ROOT or RS_NOT_ROOT, so here the E code is a no answer to the question
	 * rather than a failure.
	 */
	public final static String RQ_ROOT_ORNOT = "platform.remotefile.Q000006";

	public final static String RS_IS_ROOT = "platform.remotefile.S000006";

	public final static String RS_NOT_ROOT = "platform.remotefile.E000006";

	public final static String RQ_LIST_FILES = "platform.remotefile.Q000007";

	public final static String RS_FILE_LIST = "platform.remotefile.S000007";

	public final static String RS_FILE_LISTING_FAILED = "platform.remotefile.E000007";
}
