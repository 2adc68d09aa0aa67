/*
 * Property keys, default file paths and the default mail count limit shared by the notifiers. The
 * keys are the left-hand names in the properties files; for example, the mail config line
 * MAIL=true turns mail notices on.
 */
package com.selvinia.framework.notification;

public interface NotificationConstants {
		
	//Mail
	public static final String MAIL_NOTICE_MODE_TAG = "MAIL";
	public static final String MAIL_RECIPIENT_ADDRESS_TAG = "RECIPIENT_ADDRESS";
	public static final String MAIL_SMTP_SERVER_TAG = "SMTP_SERVER";
	public static final String MAIL_SENDER_ADDRESS_TAG = "SENDER_ADDRESS";
	public static final String MAIL_COUNT_LIMIT_TAG = "MAIL_COUNT_LIMIT";
	/**
	 * Reported by readConfig when the file has no MAIL_COUNT_LIMIT, and named in the warning from
	 * initloadProperties.
	 */
	public static final int DEFAULT_MAIL_COUNT_LIMIT = 30;

	//Log
	public static final String ALERT_LOG_TAG = "ALERT_LOG";
	
	//SNMP TRAP
	public static final String SNMP_TRAP_TAG = "SNMP_TRAP";
	
	public static final String MAIL_SUBJECT_TAG = "SUBJECT";
	
	
	public static final String NOTICE_CONF_DEF ="config/server/Notice.conf";


	//Command
	public static final String CMD_DEFAULT_FILE_NAME = "config/command.prop";

	public static final String COMMAND_FILE = "COMMAND_FILE";

	public static final String COMMAND_KEY ="COMMAND";
	
	public static final String COMMAND_ENABLE_KEY = "CMD_ENABLED";

	
	public static final String MAIL_SMTP_AUTH_TAG = "SMTP_AUTH";
	public static final String MAIL_SMTP_AUTH_ACCOUNT_TAG = "SMTP_AUTH_ACCOUNT";
	/**
	 * The value under this key is masked in MailInformer's debug log.
	 */
	public static final String MAIL_SMTP_AUTH_PASSWORD_TAG = "SMTP_AUTH_PASSWORD";
	public static final String MAIL_SMTP_PORT_TAG = "SMTP_PORT";
	
	
	public static final String MAIL_DATE_HEADER_TAG = "MAIL_DATE_HEADER";
	
}
