/*
 * Searches operation log files for rows matching a LogOperationCondition and hands them back in
 * batches. read picks the files by name, then a background thread parses each line as CSV, filters
 * and reshapes it in setValues, and appends it to a buffer. When the buffer holds MAX_BUFFER_SIZE
 * rows the thread waits until the handler drains it with getBuffer. The handler either polls
 * isCompleted and getCurrentBufferSize or is called back through notifyNewData. After the last
 * file the thread lingers, deregisters from the shared map and signals completion, while
 * stopReading makes it quit at its next check.
 */
package com.selvinia.framework.platform.station;

import com.selvinia.framework.communication.FCLogger;
import com.selvinia.framework.utils.CSVParser;
import com.selvinia.framework.utils.DateUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.InvalidParameterException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Reads log files containing message log entries
 * 
 */
public class OperationLogReader {

	/**
	 * Rows held before the parsing thread pauses for the client to collect them.
	 */
	public static final int MAX_BUFFER_SIZE = 500;

	private String dataDir;

	private String startFileName;

	/**
	 * Client polling period in milliseconds; the thread waits this long between buffer checks and
	 * three times this long after the last file.
	 */
	private long clientQueryInterval;

	/**
	 * Live readers by search ID, shared with the handler; the thread removes its own ID when done.
	 */
	private Map allLogReaders;

	/**
	 * Set by the thread after the completion callback returns, and read by the handler's polling
	 * loop.
	 */
	private volatile boolean completed;

	private OperationLogHandler logHandler;

	/**
	 * Row count of buffer, readable by the polling side without locking; reset to zero when the
	 * buffer is swapped.
	 */
	private volatile int bufferSize;

	private List buffer;

	/**
	 * 0 for no error, otherwise IOERROR or PARSING; parserFile restores it after each clean line,
	 * so an earlier file's error is kept.
	 */
	private int error = 0;

	public static int IOERROR = 2;

	public static int PARSING = 3;

	/**
	 * True until the first getBuffer; while true, a thread waiting on a full buffer pushes nothing
	 * and leaves the first full batch to the handler's polling loop.
	 */
	private volatile boolean  firstSet = true;

	/**
	 * Checked before each file, each line and each buffer wait; a thread that returns on it never
	 * calls the completion callback nor sets completed.
	 */
	private volatile boolean stop = false;

	/**
	 * Create a new instance for reading message logs from the specified log
	 * directory
	 * 
	 * If the log file names start with the prefix , then this can be specified
	 * in the start name parameter.
	 * 
	 * @param logHandler
	 *            the handler which initiated the reading
	 * @param dataDir
	 *            the directory containing the log files
	 * @param startFileName
	 *            the file name prefix
	 */
	public OperationLogReader(OperationLogHandler logHandler, String dataDir, String startFileName) {

		this.logHandler = logHandler;
		this.dataDir = dataDir;
		this.startFileName = startFileName;

		bufferSize = 0;
		buffer = Collections.synchronizedList(new ArrayList(MAX_BUFFER_SIZE));
	}

	/**
	 * @return Returns the completed.
	 */
	public boolean isCompleted() {
		return completed;
	}

	/**
	 * Returns available values of the buffer
	 */
	public synchronized List getBuffer() {
		// Swaps in a new list instead of clearing, so the caller keeps the returned rows while the
		// thread fills the new one; the appends lock the same object, so no row lands in the old
		// list after the swap.
		firstSet=false;
		List data = buffer;
		buffer = Collections.synchronizedList(new ArrayList(MAX_BUFFER_SIZE));
		bufferSize = 0;
		return data;
	}

	/**
	 * @return Returns the size of the buffer.
	 */
	public int getCurrentBufferSize() {
		return bufferSize;
	}

	/**
	 * Starts reading the matching log files in a background thread.
	 * 
	 * @return false if no log file was found
	 */
	public boolean read(final LogOperationCondition condition, final String ID) {

		// Returns false without starting a thread when no file matches or the directory cannot be
		// listed. Times are parsed as yyyy/MM/dd after dashes become slashes, so yyyy-MM-dd input
		// also works; an end time is required whenever a start time is given.
		error = 0;
		completed = false;
		Calendar cal = Calendar.getInstance();
		String datePattern = "yyyy/MM/dd";
		SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
		String time = condition.getStartTime();
		final File files[];
		if(time==null){
			files = getAllFiles();
		}else{
			time = time.replaceAll("-", "/");
			cal.setTime(dateFormat.parse(time, new ParsePosition(0)));
			long fromTime = cal.getTimeInMillis();
			time = condition.getEndTime();
			time = time.replaceAll("-", "/");
			cal.setTime(dateFormat.parse(time, new ParsePosition(0)));
			long toTime = cal.getTimeInMillis();
			files = getAllFiles(fromTime, toTime);
		}
		if(files==null || files.length<1 )
			return false;
		Thread thread = new Thread(new Runnable() {
			/* (non-Javadoc)
			 * @see java.lang.Runnable#run()
			 */
			public void run() {

				for (int i = 0; i < files.length; i++) {
					if (stop) {
						return;
					}
					parserFile(ID, condition, files[i]);
				}
				// The thread waits three polling intervals before deregistering, e.g. 3 × 2000 ms
				// = 6000 ms; until then the handler refuses a new search under this ID.
				if (allLogReaders.containsKey(ID)) {
					try {
						if (stop) {
							return;
						}
						Thread.sleep(clientQueryInterval * 3);
					} catch (InterruptedException e) {
					}
					if (allLogReaders.containsKey(ID)) {
						allLogReaders.remove(ID);
					}
				}
				logHandler.notifyNewData(ID, true);
				completed = true;
			}
		});

		thread.start();
		return true;
	}

	/**
	 * Keeps files named prefix + yyMMdd + "_" + anything, except .lck files, whose day lies
	 * between the start (its time fields cleared) and endTime inclusive. With prefix op-, a name
	 * op-yyMMdd_1.log yields the six digits before the underscore; names whose date text does not
	 * parse are dropped.
	 */
	private File[] getAllFiles(long startTimeTmp, final long endTime) {
		File allFiles[];
		File dataDirFile;
		Calendar cal1 = Calendar.getInstance();
		String fileNamePattern = "yyMMdd-";
		SimpleDateFormat fileNameFormat = new SimpleDateFormat(fileNamePattern);
		cal1.setTimeInMillis(startTimeTmp);
		cal1.set(Calendar.HOUR, 0);
		cal1.set(Calendar.MINUTE, 0);
		cal1.set(Calendar.SECOND, 0);
		cal1.set(Calendar.MILLISECOND, 0);
		final long startTime = cal1.getTimeInMillis();
		final String startName = fileNameFormat.format(cal1.getTime());
		cal1.setTimeInMillis(endTime);
		final String endName = fileNameFormat.format(cal1.getTime());
		dataDirFile = new File(dataDir);
		final Calendar cal = Calendar.getInstance();
		String datePattern = "yyMMdd";
		final SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);

		allFiles = dataDirFile.listFiles(new FileFilter() {
			public boolean accept(final File file) {
				String name = file.getName();
				if (name.startsWith(startFileName) && !name.endsWith(".lck")) {
					name = name.substring(startFileName.length());
					int index = name.indexOf("_");
					// Requires at least one character between the prefix and the underscore.
					if (index > 0) {
						name = name.substring(0, index);
						Date date = dateFormat.parse(name, new ParsePosition(0));
						if (date == null) {
							return false;
						}
						cal.setTime(date);
						long time = cal.getTimeInMillis();
						if (time >= startTime && time <= endTime) {
							FCLogger.debug.log(Level.INFO, "File accepted: " + name);
						} else {
							FCLogger.debug.log(Level.INFO, "File rejected: " + name);
							return false;
						}
						return true;
					}
				}
				return false;
			}
		});
		return allFiles;
	}

	/**
	 * Same name rules as the ranged version, with no date bound.
	 */
	private File[] getAllFiles() {
		File allFiles[];
		File dataDirFile; 
		String fileNamePattern = "yyMMdd-";
		SimpleDateFormat fileNameFormat = new SimpleDateFormat(fileNamePattern); 
		dataDirFile = new File(dataDir);
		final Calendar cal = Calendar.getInstance();
		String datePattern = "yyMMdd";
		final SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);

		allFiles = dataDirFile.listFiles(new FileFilter() {
			public boolean accept(final File file) {
				String name = file.getName();
				if (name.startsWith(startFileName) && !name.endsWith(".lck")) {
					name = name.substring(startFileName.length());
					int index = name.indexOf("_");
					if (index > 0) {
						name = name.substring(0, index);
						Date date = dateFormat.parse(name, new ParsePosition(0));
						if (date == null) {
							return false;
						}
						cal.setTime(date);
						long time = cal.getTimeInMillis();
						 
							FCLogger.debug.log(Level.INFO, "File accepted: " + name);
					 
						return true;
					}
				}
				return false;
			}
		});
		return allFiles;
	}
	
	
	/**
	 * Reads one file line by line into the buffer. A PARSING error stops this file but the thread
	 * continues with the next one; an IOException records IOERROR. Rows still buffered when the
	 * file ends are pushed to the handler.
	 */
	public void parserFile(String ID, LogOperationCondition condition, File file) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			FCLogger.debug.log(Level.INFO, "FIle name: " + file.getName());
			String line = null;
			String rowVals[];
			while ((line = reader.readLine()) != null) {
				if (stop) {
					return;
				}
				line = line.trim();
				if (line.equals("")) {
					continue;
				}
				// error is cleared so this line's failure can be told apart from an earlier one,
				// then put back if the line was clean.
				int lastError = error;
				error = 0;
				rowVals = setValues(condition, line);
				boolean lineError = error != 0;
				if (!lineError) {
					error = lastError;
				}
				if (rowVals == null) {
					if (lineError) {
						return;
					}
				} else if (bufferSize < MAX_BUFFER_SIZE) {
					FCLogger.debug.log(Level.INFO, "Buffer size less that " + MAX_BUFFER_SIZE + " records");
					synchronized (this) {
						buffer.add(rowVals);
						bufferSize++;
					}
				} else {
					// wait until the client has taken the buffered rows
					while (bufferSize >= MAX_BUFFER_SIZE) {
						if (stop) {
							return;
						}
						FCLogger.debug.log(Level.INFO, "Buffer size greater that " + MAX_BUFFER_SIZE + " records");
						try {
							Thread.sleep(clientQueryInterval);
						} catch (InterruptedException e) {
							FCLogger.exception.log(Level.WARNING, "Error while waiting for reding");
						}
						// Before the first drain the handler's polling loop takes the batch;
						// afterwards the thread pushes it itself, and notifyNewData's getBuffer
						// empties the buffer and ends this wait.
						if (!firstSet){
							logHandler.notifyNewData(ID, false);
						}
					}
					synchronized (this) {
						buffer.add(rowVals);
						bufferSize++;
					}
				}
			}
			if (bufferSize > 0) {
				logHandler.notifyNewData(ID, false);
			}
		} catch (FileNotFoundException e) {
			FCLogger.debug.info("Unable to open log file: " + file);
			FCLogger.exception.log(Level.WARNING, "Unable to open log file: " + file);
			this.error = IOERROR;
		} catch (IOException e) {
			FCLogger.debug.info("Error while reading file: " + file);
			FCLogger.exception.log(Level.WARNING, "Error while reading file: " + file);
			this.error = IOERROR;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Set the values of the row.
	 * 
	 * This only sets if it falls within the specified range
	 */
	private String[] setValues(LogOperationCondition condition, String line) {
		// Returns the fields with the result column rewritten and columns 5 and 6 swapped, or null
		// for a filtered row. Only an unparseable line or one with fewer than seven fields sets
		// PARSING; filtered rows leave error untouched.
		String vals[] = null;
		try {
			vals = CSVParser.parse(line);
		} catch (InvalidParameterException e) {
			FCLogger.debug.fine("Found the Invalid line LINE= " + line);
			FCLogger.exception.log(Level.WARNING, "Found the Invalid line LINE= " + line);
			this.error = PARSING;
			return null;
		}
		if (vals.length < 7) {
			this.error = PARSING;
			return null;
		}

		// The text after the last field's final dot decides the outcome, e.g. platform.S0001011
		// gives S0001011, a success; codes starting with S or Q succeed, others fail. isNoresult
		// keeps both, otherwise isResult keeps only successes and neither keeps only failures; a
		// last field with no dot is kept unchanged.
		String result = vals[vals.length - 1];
		int index = result.lastIndexOf(".");
		if (index >= 0) {
			result = result.substring(index + 1, result.length());
			if (result.startsWith("S") || result.startsWith("Q")) {
				if (!condition.isNoresult() && !condition.isResult()) {
					return null;
				}
				vals[vals.length - 1] = "SUCCESS";
			} else {
				if (!condition.isNoresult() && condition.isResult()) {
					return null;
				}
				vals[vals.length - 1] = "FAILURE";
			}
		}

		long time = DateUtils.getTimeInMilliSeconds(vals[0]);

		// Client, function and account filters apply only when both times are set or both are
		// null; with just one set, they are skipped. A null list means no filter.
		if (condition.getStartTime() != null && condition.getEndTime() != null) {

			if (time < condition.getStartTimeLong() || time > condition.getEndTimeLong()) {
				return null;
			}

			List list = condition.getSelectedClients();
			if (list != null && !list.contains(vals[1])) {
				return null;
			}

			// Rewrites the condition's own function list in place on every line, then compares
			// field 3 as it stands against those normalised entries.
			list = condition.getSelectedFunctions();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					list.set(i, ignoreCase(list.get(i).toString()));
				}
			}

			if (list != null && !list.contains(vals[3])) {
				return null;
			}

			list = condition.getSelectedAccounts();
			if (list != null && !list.contains(vals[2])) {
				return null;
			}

		} else if (condition.getStartTime() == null && condition.getEndTime() == null) {

			List list = condition.getSelectedClients();
			if (list != null && !list.contains(vals[1])) {
				return null;
			}

			list = condition.getSelectedFunctions();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					list.set(i, ignoreCase(list.get(i).toString()));
				}
			}
			if (list != null && !list.contains(vals[3])) {
				return null;
			}

			list = condition.getSelectedAccounts();
			if (list != null && !list.contains(vals[2])) {
				return null;
			}
		}
		String temp = vals[5];
		vals[5] = vals[6];
		vals[6] = temp;

		return vals;
	}

	/**
	 * Set the time interval for querying the data.
	 * 
	 * @param interval
	 *            the time interval in milliseconds
	 */
	public void setInterval(long interval) {
		this.clientQueryInterval = interval;
	}

	public void setAllMessageLogReaders(Map readers) {
		allLogReaders = readers;
	}

	public int getErrorStatus() {
		return this.error;
	}

	/**
	 * Only sets the flag; the thread sees it at its next check and may add rows until then.
	 */
	public void stopReading(boolean stop) {
		FCLogger.debug.log(Level.INFO, "Stopped reading");
		this.stop = stop;
	}

	/**
	 * Removes spaces and slashes and upper-cases, e.g. "Log Search/View" becomes "LOGSEARCHVIEW".
	 */
	public String ignoreCase(String val) {
		String str = val.replaceAll(" ", "");
		str = str.replaceAll("/", "");
		str = str.toUpperCase();
		return str;
	}

}
