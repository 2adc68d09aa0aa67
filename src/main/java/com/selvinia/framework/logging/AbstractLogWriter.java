package com.selvinia.framework.logging;

import com.selvinia.framework.logging.config.FLLogger;
import com.selvinia.framework.utils.CSVParser;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Writes CSV lines, the time (yyyy-MM-dd HH:mm:ss) first, through msgLog to one file a day named
 * getFileName() + "-yyMMdd_0.log".
 */
public abstract class AbstractLogWriter
{
	protected static Logger DEBUG = FLLogger.debug;
	protected static Logger EXCEPTION = FLLogger.exception;

	/**
	 * Set by the subclass; log() adds the daily file handler to it.
	 */
	protected Logger msgLog;

	private String day;
	private Handler handler;

	/**
	 * Writes the time and the given fields as one CSV line. On the first line of a new day the
	 * next file is opened and notifyReplacePoint() is called.
	 */
	protected synchronized void log(String[] fields)
	{
		Date now = new Date();
		String today = new SimpleDateFormat("yyMMdd").format(now);
		if (!today.equals(day)) {
			if (handler != null) {
				msgLog.removeHandler(handler);
				handler.close();
				handler = null;
				notifyReplacePoint();
			}
			String file = getFileName() + "-" + today + "_%g.log";
			try {
				File dir = new File(file).getParentFile();
				if (dir != null) {
					dir.mkdirs();
				}
				handler = new FileHandler(file, true);
				handler.setFormatter(new Formatter() {
					public String format(LogRecord record) {
						return record.getMessage() + System.getProperty("line.separator");
					}
				});
				msgLog.setUseParentHandlers(false);
				msgLog.addHandler(handler);
				day = today;
			} catch (IOException e) {
				DEBUG.warning("Unable to open log file " + file + " ERROR=" + e.getMessage());
				EXCEPTION.log(Level.WARNING, "While opening log file " + file, e);
				return;
			}
		}
		StringBuffer line = new StringBuffer(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
		for (int i = 0; i < fields.length; i++) {
			line.append(",").append(CSVParser.convert(fields[i]));
		}
		msgLog.info(line.toString());
	}

	/**
	 * @return the path and name prefix of the log files
	 */
	protected abstract String getFileName();

	/**
	 * Called when the day changes, before the next file is opened.
	 */
	protected abstract void notifyReplacePoint();
}
