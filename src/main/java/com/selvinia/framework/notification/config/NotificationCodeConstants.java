/*
 * Defines the string codes used for notification configuration requests. Each operation has a
 * request code (Q), a success code (S) and an error code (E) that share one number, such as
 * 0000100 for the mail read. Handlers compare incoming codes with the Q codes and answer with the
 * matching S or E code.
 */
package com.selvinia.framework.notification.config;

public interface NotificationCodeConstants {
	
	public static final String RQ_MAIL_READCONF = "com.selvinia.framework.notification.Q0000100";
	public static final String RS_MAIL_READCONF_SUCCESS = "com.selvinia.framework.notification.S0000100";
	public static final String RS_MAIL_READCONF_ERROR = "com.selvinia.framework.notification.E0000100";

	/**
	 * The mail write uses 0000200; the command codes use 0000300 for read and 0000400 for write.
	 */
	public static final String RQ_MAIL_WRITECONF = "com.selvinia.framework.notification.Q0000200";
	public static final String RS_MAIL_WRITECONF_SUCCESS = "com.selvinia.framework.notification.S0000200";
	public static final String RS_MAIL_WRITECONF_ERROR = "com.selvinia.framework.notification.E0000200";		

	public static final String RQ_CMD_READCONF = "com.selvinia.framework.notification.Q0000300";
	public static final String RS_CMD_READCONF_SUCCESS = "com.selvinia.framework.notification.S0000300";
	public static final String RS_CMD_READCONF_ERROR = "com.selvinia.framework.notification.E0000300";

	public static final String RQ_CMD_WRITECONF = "com.selvinia.framework.notification.Q0000400";
	public static final String RS_CMD_WRITECONF_SUCCESS = "com.selvinia.framework.notification.S0000400";
	public static final String RS_CMD_WRITECONF_ERROR = "com.selvinia.framework.notification.E0000400";
	
}
