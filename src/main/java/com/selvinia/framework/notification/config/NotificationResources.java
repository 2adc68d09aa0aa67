/*
 * Supplies the English display texts for the mail and command configuration panels as a
 * ListResourceBundle, so callers fetch each text by its key through the standard ResourceBundle
 * lookup.
 */
package com.selvinia.framework.notification.config;

import java.util.ListResourceBundle;

public class NotificationResources extends ListResourceBundle {

	/**
	 * Returns the static array itself rather than a copy. ListResourceBundle builds its key lookup
	 * from this array, so each row must be a pair with a String key.
	 */
	public Object[][] getContents() {
		return contents;
	}

	/**
	 * Each row pairs a lookup key with its text. Panel code must match the keys, not the texts, so
	 * renaming a key here needs the same change wherever that key is looked up.
	 */
	static final Object[][] contents = {
		/* メールコンフィグパネル */
		{"MAIL_CONFIG_PANEL_TITLE",               "Mail Notice configuration"},
		{"MAIL_CONFIG_PANEL_CBOX_MAIL",           "Mail notice"},
		{"MAIL_CONFIG_PANEL_LABEL_SENDER",        "Sender Address"},
		{"MAIL_CONFIG_PANEL_LABEL_SMTP",          "SMTP Server Address"},
		{"MAIL_CONFIG_PANEL_LABEL_RICIPIENT",     "Recipient Address"},
		{"MAIL_CONFIG_PANEL_BUTTON_ADD",          "Add"},
		{"MAIL_CONFIG_PANEL_BUTTON_DELETE",       "Delete"},
		{"MAIL_CONFIG_PANEL_WARNING_TITLE",       "Mail config warning"},
		{"MAIL_CONFIG_PANEL_WARNING_INVALIDSMTP",
		 "Please input SMTP address correctly."},
		{"MAIL_CONFIG_PANEL_WARNING_BLANKSENDER",
		 "Please input sender address."},
		{"MAIL_CONFIG_PANEL_WARNING_BLANKRECIPIENT",
		 "Please input recipient address."},
		{"MAIL_CONFIG_PANEL_WARNING_INVALIDSENDER",
		 "Please input sender address correctly."},
		{"MAIL_CONFIG_PANEL_WARNING_INVALIDRECIPIENT",
		 "Please input recipient address correctly."},
		{"MAIL_CONFIG_PANEL_WARNING_INVALIDPORT",
		"Please input the port number correctly."},
		{"MAIL_CONFIG_PANEL_WARNING_INVALIDACCOUNT",
		"Please input the account correctly."},
		{"MAIL_CONFIG_PANEL_WARNING_INVALIDPASSWORD",
		"Please input the password address correctly."},


		/* Command Configuration Panel */
		{"CMD_CONFIG_PANEL_TITLE",
		 "Commnad Execution Configuration"},
		 {"CMD_MODE",
		  "Command"},
		 {"CMD_ENABLED",
		  "Enabled"},
		 {"CMD_DISABLED",
		  "Disabled"},
		 {"CMD_PATH",
		  "Command Path (with arguments)"},
		 {"SELECT",	"select"},
		 {"EXTENDED_SETTING",
		    "Advanced Setting"},
		  {"EXECUTE_CMD_DEFAULT",
		    "Default command"},
		  {"USE",
		    "Valid"},
		  {"NOT_USE",
		    "Invalid"},
		  {"SMTP_AUTH",
		    "SMTP AUTH"},
		  {"PASSWORD",
		    "Password"},
		  {"PORT",
		    "Port"},
		  {"ACCOUNT",
		    "Account"},
		  {"MSG_SESSION_CONFIGURATION",
		  	"Please set value for session configuration."},			    
		/* ファイルコメント*/
		{"FILE_GENERATED_BY", "KanjiTransfer.java"}
	};


}
