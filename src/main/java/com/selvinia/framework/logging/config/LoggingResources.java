/*
 * Supplies the default English key-to-text pairs for the logging settings panel: labels, rotation
 * options, level names and blank-or-duplicate-path validation messages. Java's ResourceBundle
 * lookup uses this base bundle when no locale-specific variant matches, and as the parent of
 * variants such as the ja_JP one, so any key a variant lacks resolves here. Keys are matched
 * literally, including the ENETER spelling.
 */
package com.selvinia.framework.logging.config;

import java.util.ListResourceBundle;

/**
 * LoggingInfoPanelでGUI表示するためのラベル
 *
 */
public class LoggingResources extends ListResourceBundle
{

	//リソース名
	static final Object[][] contents =
	{
		//TOP
		{"LOGPANEL_LOGFILE_EVENT", "Event Log"},
		{"LOGPANEL_LOGFILE_EXCEPTION", "Exception Log"},
		{"LOGPANEL_LOGFILE_TITLE", "Log File"},

		//LogRotation
		{"LOGPANEL_ROTATION_COUNT", "Count"},
		{"LOGPANEL_ROTATION_LIMIT", "Limit"},
		{"LOGPANEL_ROTATION_BYTE", "(Bytes)"},
		{"LOGPANEL_ROTATION_APPEND", "Append"},
		{"LOGPANEL_ROTATION_YES", "Yes"},
		{"LOGPANEL_ROTATION_NO", "No"},
		{"LOGPANEL_ROTATION_TITLE", "Log Rotation"},

		//LoggingInfoPannel
		{"LOGPANEL_DEBUG_MODE" , "Debug Mode"},
		{"LOGPANEL_DEBUG_LOG" , "Debug Log"},
		{"DEBUG_LOG_DSCR", "More detailed debug logs can be outputted"},

		//Assert
		{"PLEASE_ENETER_COUNT_VALUE", "Value for specifing the number of log files is blank"},
		{"PLEASE_ENETER_DEBUG_LOGPATH", "Debug log path is blank"},
		{"PLEASE_ENETER_EVENT_LOGPATH", "Event log path is blank"},
		{"PLEASE_ENETER_EXCEPTION_LOGPATH", "Exception log path is blank"},
		{"PLEASE_ENETER_LIMIT_VALUE", "Value for specifing the maximize size of the file is blank"},
		{"PLEASE_ENTER_VALID_DEBUG_LOGPATH", "Please enter a valid Debug log file path"},
		{"PLEASE_ENTER_VALID_EVENT_LOGPATH", "Please enter a valid Event log file path"},
		{"PLEASE_ENTER_VALID_EXCEPTION_LOGPATH", "Please enter a valid Exception log file path"},
		{"EVENT_DEBUG_SAME", "The file names for event log and debug log are same, please change"},
		{"EVENT_EXCEPTION_SAME", "The file names for event log and exception log are same, please change"},
		{"EXCEPTION_DEBUG_SAME", "The file names for exception log and debug log are same, please change"},

		//Level panel
		{"WARNING", "Warning"},
		{"LEVEL", "Logging Level"},
		{"LOG_PRESERVATION", "Log Preservation"},
		{"DAY", "Day"},
		{"MONTH", "Month"},
		{"LOG_SETTING", "Log Setting"},
		{"ENABLED", "Enabled"},
		{"LEVEL_NONE", "None"},
		{"LEVEL_NORMAL", "Normal"},
		{"LEVEL_VERBOSE", "Verbose"},
		{"PLEASE_ENTER_POSITIVE_VALUE", "Please enter positive integer"},
		{"PLEASE_ENTER_TIME_VALUE", "Please enter time value"},

		//general
		{"FILE_GENERATED_BY","KanjiTransfer.java"}
	};

	/**
	 * ListResourceBundle calls this on first lookup and builds its key table from the pairs; each
	 * inner array must hold a String key followed by its value, and a repeated key would keep only
	 * one value.
	 */
	@Override
	public Object[][] getContents()
	{
		// The static array itself is returned, not a copy, so every instance of this bundle shares
		// the same pairs.
		return contents;
	}


} //end of LoggingResources class
