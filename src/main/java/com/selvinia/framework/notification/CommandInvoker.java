/*
 * Runs an external command line in response to a warning notice, using a Properties table that
 * holds the command, an enable flag and optionally a file to reread. notify holds the instance
 * lock while it rereads that file, when its modification time has advanced, and checks the flag.
 * Each enabled notice gets a new thread, which takes the same lock only long enough to read the
 * command string. The table is shared by notify, these worker threads and callers of getProperties
 * and updateProperties.
 */
package com.selvinia.framework.notification;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;

public class CommandInvoker implements Informer{
	
	/**
	 * A successful reread clears and refills this table in place, so a reference obtained from
	 * getProperties sees the new contents.
	 */
	protected Properties commandProp;
	
	/**
	 * Modification time of the command file at its last successful read; starting at 0 lets the
	 * first existing file with a later timestamp be read.
	 */
	private long lastModified = 0;

	public CommandInvoker() {
		commandProp = new Properties();
	}

	/**
	 * A null argument falls back to an empty table, so commands stay disabled until properties are
	 * supplied.
	 */
	public CommandInvoker(Properties commandProperty) {
		if (commandProperty != null) {
			commandProp = commandProperty;
		} else {
			commandProp = new Properties();
		}
	}

	public void notify(WarningNotice notice) {
		synchronized (this) {
			reloadCommandFile();
			execute(notice);
		}
	}

	public void execute(WarningNotice  notice) {

		String enabled = commandProp.getProperty(NotificationConstants.COMMAND_ENABLE_KEY);

		// Only a case-insensitive "true" enables running; a missing key or any other text disables
		// it. The caller returns at once and does not wait for the process.
		if (enabled != null && enabled.equalsIgnoreCase("true")) {
			Thread th = new Thread(new ExecuteProcess(notice));
			th.start();
		} else {
			FNLogger.debug.fine("Command  was not executed since its mode is disabled.");
		}
	}
	
	/**
	 * Load  command file if  it is modified
	 */
	protected void reloadCommandFile() {
		// Without a COMMAND_FILE key the in-memory table is used as given and never reread.
		String commandFile = commandProp.getProperty(NotificationConstants.COMMAND_FILE);
		if (commandFile == null) {
			return;
		}
		
		File file = new File(commandFile);
		if (!file.exists()) {
			return;
		}

		long currentModifiedTime = file.lastModified();
		// A file time not newer than the last read skips the reload; for example, lastModified
		// 1000 and file time 1000 return here.
		if (lastModified >= currentModifiedTime) {
			return;
		}
		// The timestamp advances only after a successful read, so a failed read is tried again on
		// the next notify.
		if (readCommandFile()) {
			this.lastModified = currentModifiedTime;
			FNLogger.debug.info(commandFile + " was reloaded successfully.");
		}
	}
	
	/**
	 * Read command file
	 * @return true: sucess false : fail
	 */
	protected boolean readCommandFile() {
		FileInputStream fis = null;
		try {
			String commandFile = commandProp.getProperty(NotificationConstants.COMMAND_FILE, NotificationConstants.CMD_DEFAULT_FILE_NAME);

			Properties prop = new Properties();

			fis = new FileInputStream(commandFile);
			prop.load(fis);

			// The file replaces the whole table, so a key absent from the file, such as
			// CMD_ENABLED, is dropped rather than kept from before.
			commandProp.clear();
			commandProp.putAll(prop);

			// set command file name for next time.
			commandProp.setProperty(NotificationConstants.COMMAND_FILE, commandFile);

			FNLogger.event.config("Following records are read from command invokation configuration to the file. File = " + commandFile + ".");
			Iterator iter = commandProp.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				String val = (String) commandProp.get(key);
				FNLogger.event.config("\t" + key + "=" + val);
			}
		} catch (FileNotFoundException e) {
			FNLogger.debug.warning("FileNotFoundException occured " + e.getLocalizedMessage());
			FNLogger.exception.log(Level.WARNING, "FileNotFoundException occured: ", e);
			return false;
		} catch (IOException e) {
			FNLogger.debug.warning("FileNotFoundException occured " + e.getLocalizedMessage());
			FNLogger.exception.log(Level.WARNING, "FileNotFoundException occured: ", e);
			return false;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}

		return true;
	}
	
	public Properties getProperties() {
		return commandProp;
	}
	
	public void updateProperties(Properties prop) {
		if (prop !=  null) {
			this.commandProp = prop;
		}
	}
	
	/**
	 * The command is read under the outer lock so a reload in progress is not seen half-done, and
	 * it runs outside the lock so a slow process does not block notify.
	 */
	private class ExecuteProcess implements Runnable {
		
		private WarningNotice notice;

		private ExecuteProcess(WarningNotice notice) {
			this.notice = notice;
		}
		
		public void run() {
			String command = null;
			
			synchronized (CommandInvoker.this) {
				command = commandProp.getProperty(NotificationConstants.COMMAND_KEY);
			}

			// A missing or empty COMMAND does nothing; the notice itself is never passed to the
			// process.
			if (command != null && !"".equals(command)) {
				Runtime runtime = Runtime.getRuntime();

				try {
					Process process = runtime.exec(command);
					FNLogger.debug.fine("Command: \"" + command + "\" was executed.");
					// Closing stdin first ends the process's input; waitFor then blocks only this
					// worker thread, and the output and error streams are closed unread.
					process.getOutputStream().close();
					process.waitFor();
					process.getInputStream().close();
					process.getErrorStream().close();
				} catch (IOException e) {
					FNLogger.debug.warning("Command: \"" + command + "\" could not be executed. " + e.getLocalizedMessage());
					FNLogger.exception.log(Level.WARNING, "IOException occured: ", e);
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the thread's owner can still see it.
					Thread.currentThread().interrupt();
				}

				return;
			}
		}
	}
}
