/*
 * The constructor opens today's file, and publish compares the current yyyyMMdd stamp with day on
 * every record, calling close and then open when they differ before writing. Each record is
 * flushed at once, and write errors go to the ErrorManager instead of the caller. The synchronized
 * methods share writer and day.
 */
package com.selvinia.framework.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * Appends the records to one file a day, named file + ".yyyyMMdd", and starts the next file when
 * the day changes.
 */
public class DailyFileHandler extends Handler
{
	private String file;
	private String day;
	private Writer writer;

	/**
	 * Opens today's file at once, so a file that cannot be written fails here.
	 */
	public DailyFileHandler(String file) throws IOException
	{
		this.file = file;
		setFormatter(new SimpleFormatter());
		open(today());
	}

	public synchronized void publish(LogRecord record)
	{
		if (!isLoggable(record)) {
			return;
		}
		try {
			String today = today();
			// The first record after midnight finds a new stamp and switches files before it is
			// written, so no record lands in the previous day's file.
			if (!today.equals(day)) {
				close();
				open(today);
			}
			writer.write(getFormatter().format(record));
			writer.flush();
		} catch (IOException e) {
			reportError(null, e, ErrorManager.WRITE_FAILURE);
		}
	}

	public synchronized void flush()
	{
		try {
			if (writer != null) {
				writer.flush();
			}
		} catch (IOException e) {
			reportError(null, e, ErrorManager.FLUSH_FAILURE);
		}
	}

	public synchronized void close()
	{
		try {
			if (writer != null) {
				writer.close();
			}
		} catch (IOException e) {
			reportError(null, e, ErrorManager.CLOSE_FAILURE);
		}
		// Cleared even when closing fails, so a later flush does nothing.
		writer = null;
	}

	private void open(String today) throws IOException
	{
		File target = new File(file + "." + today);
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		// Opened for appending, so reopening the same day's file keeps the records already in it.
		writer = new OutputStreamWriter(new FileOutputStream(target, true));
		day = today;
	}

	private String today()
	{
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}
}
