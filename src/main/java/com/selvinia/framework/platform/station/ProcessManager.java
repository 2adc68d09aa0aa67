package com.selvinia.framework.platform.station;

import com.selvinia.framework.communication.ResponseObject;
import com.selvinia.framework.communication.server.ActionDispatcher;
import com.selvinia.framework.communication.server.RoutineFinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

/**
 * This class manages process and the files that stores process information. <br>
 * <br>
 * Design: The start method calls doPostProcess method, which subclasses can customize (override).  
 * In the doPostProcess method, the SessionConfigurationHandler is obtained from the RoutineFinder 
 * and this manager is passed to it. 
 * <br>
 */
public class ProcessManager {
	/**
	 * an object that has information which ProcessManager on 
	 */
	protected ProcessControllable cTarget;
	/**
	 * process directive file 
	 */
	protected File cFile;
	/**
	 * interval sec
	 */
	protected int interval;
	/**
	 * flag (executing)
	 */
	protected boolean isExecuting;
	/**
	 * flag (ready)
	 */
	protected boolean isReady;
	/**
	 * flag (enableUpdateStatusFile)
	 */
	protected boolean enableUpdateStatusFile;
	
	private SimpleDateFormat formatter;
	private SessionConfigurationHandler routine;
	private volatile int noticeCounter;
	
	/**
	 * @param pc 
	 */
	public ProcessManager(ProcessControllable pc) {
		this(pc, true);
	}
	
	/**
	 * @param pc 
	 * @param fileUpdate whether the status file is updated
	 */
	public ProcessManager(ProcessControllable pc, boolean fileUpdate) {
		cTarget = pc;
		isExecuting = false;
		interval = 30; // sec
		noticeCounter = 0;
		
		if (pc.getControlFileName() == null) {
			pc.failedFileRead(
					"No file name was returnd from getControlFileName, " + 
					"so the default file name, " + ProcessControllable.DEFAULT_STOP_CTL_FILE + ", is used.");
			cFile = new File(ProcessControllable.DEFAULT_STOP_CTL_FILE);
		} else {
			cFile = new File(pc.getControlFileName());
		}

			
		try {
			if (cFile.exists()) {
				/* if the control file stays, delete it and start up normally */
				cFile.delete(); // delete the remained file.
			}
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			isReady = true;
			enableUpdateStatusFile = fileUpdate;
		} catch (SecurityException e) {
			String message = "SecurityException was thrown: " + e.getLocalizedMessage();
			cTarget.failedFileRead(message + ". so PorcessManager goes down.");
			isReady = false;
			enableUpdateStatusFile = false;
		}
	}

	/**
	 * @param interval interval (sec)
	 */
	public void setInterval(int interval) {
		this.interval = interval;
	}

	/**
	 * @return the interval values.
	 */
	public int getInterval() {
		return interval;
	}
	
	/**
	 * Start managing
	 */
	public void start() {
		if (isReady) {
			doPostProcess();
			isExecuting = true;
			new Process().start();
		}
	}
	
	/**
	 * doPostProcess is called by the start method before the managing thread starts. <br>
	 * This method passes this manager to the SessionConfigurationHandler.
	 */
	protected void doPostProcess() {
		if (enableUpdateStatusFile) {
			File file = new File(ProcessControllable.DEFAULT_STATUS_FILE);
			File parentFile = file.getParentFile();
			if (parentFile != null) {
				if (!parentFile.exists()) {
					if (!parentFile.mkdirs()) {
						cTarget.failedFileRead(
								"Failed to create the parent dir of Status File " + parentFile);
						enableUpdateStatusFile = false;
					}
				}
			}
			
			RoutineFinder finder = RoutineFinder.getInstance();
			try {
				routine = (SessionConfigurationHandler) finder.getRoutine(
						"com.selvinia.framework.platform.station.SessionConfigurationHandler");
				routine.accept(this);
			} catch (Exception e) {
				routine = null;
				cTarget.failedFileRead(
						"Unable to obtain the SessionConfigurationHandler: " + e.getMessage());
			}
		}
	}

	/**
	 * Execute task. This method is called repeatedly by the managing thread.
	 */
	protected void doProcess(){
		Calendar cal = Calendar.getInstance();
		String time = formatter.format(cal.getTime());
		ServerBase.setServerProperty("UPDATE_TIME", time);
		
		if (enableUpdateStatusFile) {
			updateStatusFile(ProcessControllable.DEFAULT_STATUS_FILE);
			if (noticeCounter > 0) {
				Properties prop = ServerBase.dumpServerProperties();
				ActionDispatcher.fireAction(new ResponseObject("platform.L0000630", prop));
			}
		}
		
		try {
			if (cFile.exists()) {
				cTarget.shutdown();
				isExecuting = false;
			}
		} catch (SecurityException e) {
			String message = "SecurityException was thrown: " + e.getLocalizedMessage();
			cTarget.failedFileRead(message + ". so PorcessManager goes down.");
		}
		
		/* sleep for the interval */
		try {
			Thread.sleep(interval * 1000);
		} catch (InterruptedException e) {
			// do nothing
		}
	}
	
	/**
	 * Write down the informations of the server about status's informations.
	 * 
	 * @param filePath 
	 */
	protected void updateStatusFile(String filePath) {
		try {
			Properties prop = ServerBase.dumpServerProperties();
			try (FileOutputStream fos = new FileOutputStream(filePath)) {
				prop.store(fos, cTarget.getClass().getName() + "'s statuses");
			}
		} catch (IOException e) {
			cTarget.failedFileRead("Unable to store the status file: " + e.getMessage());
		}
	}
	
	synchronized void countUp() {
		noticeCounter++;
	}
	
	synchronized void countDown() {
		noticeCounter--;
		if (noticeCounter < 0) {
			noticeCounter = 0;
		}
	}
	
	private class Process extends Thread {		
		public void run() {
			while(isExecuting) {
				doProcess();
			}
		}
	}
}
