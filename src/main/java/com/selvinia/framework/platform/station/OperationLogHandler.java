/*
 * Serves a remote client's operation-log searches and writes operation log output under
 * log/operation/. processRequest dispatches on the request code: one code lists the search
 * choices, one starts a search, one stops it, and two read or save the housekeeping backup period.
 * A search registers an OperationLogReader by ID in idReaderMap and the client's VMID in
 * ID_VMIDMap. The request thread blocks in getReportData for the first batch, and the reader's
 * thread calls notifyNewData to push later batches and the end signal to that VMID through
 * ActionDispatcher.
 */
package com.selvinia.framework.platform.station;

import com.selvinia.framework.communication.FCLogger;
import com.selvinia.framework.communication.GenericRequest;
import com.selvinia.framework.communication.GenericRequestRoutine;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.ResponseObject;
import com.selvinia.framework.communication.server.ActionDispatcher;
import com.selvinia.framework.communication.server.RoutineList;
import com.selvinia.framework.logging.AbstractLogWriter;
import com.selvinia.framework.logging.housekeeping.HouseKeepingConfiguration;
import com.selvinia.framework.logging.housekeeping.LogHouseKeeper;
import com.selvinia.framework.platform.core.Account;

import java.io.IOException;
import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Handles operation related specific functions
 * 
 */
public class OperationLogHandler extends AbstractLogWriter implements GenericRequestRoutine {

	/**
	 * Housekeeping configuration key under which this log's backup period is read and saved.
	 */
	private static final String KEYWORD = "operation";

	/**
	 * Search ID to its running reader. The same map is handed to each reader, which removes its
	 * own ID when its thread finishes, so an entry means that ID's search is still live.
	 */
	private Map idReaderMap = Collections.synchronizedMap(new HashMap());

	private String logDir = "log/operation/";

	/**
	 * A log file name must start with this prefix to be searched.
	 */
	private String logStartName = "op-";

	/** Writer for message logs */
	private OperationLogWriter writer;

	/**
	 * Search ID to the client VM that pushed batches and completion messages are sent to.
	 */
	private Map ID_VMIDMap = Collections.synchronizedMap(new HashMap());
	/**
	 * Whether any batch of the current search held a row; one field for the whole handler, not per
	 * ID, and reset each time a search starts.
	 */
	private boolean resultFound;

	/**
	 * @see com.selvinia.framework.communication.GenericRequestRoutine#processRequest(com.selvinia.framework.communication.GenericRequest)
	 */
	public GenericResponse processRequest(GenericRequest request) {
		if ((request == null) || (request.getRequestCode() == null)) {
			return null;
		}

		String code = request.getRequestCode();
		if (code.equals("platform.Q0001001")) {
			return getSearchOperation();
		}else if (code.equals("platform.Q0001011")) {
			resultFound=false;
			// The value must be a four-element array: condition, search ID, polling interval in
			// milliseconds as a Long, and the caller's VMID; another shape throws
			// ClassCastException or ArrayIndexOutOfBoundsException.
			Object[] params = (Object[]) request.getRequestValue();
			LogOperationCondition condition = (LogOperationCondition) params[0];
			String ID = (String) params[1];
			long interval = ((Long) params[2]).longValue();
			VMID vmid = (VMID) params[3];
			FCLogger.debug.log(Level.INFO, "VM ID: " + vmid + " ID :" + ID + " Interval :" + interval);
			return getResults(condition, ID, interval, vmid);

		}else if (code.equals("platform.Q0001021")) {
			String ID = (String) request.getRequestValue();
			// stopCollection already pushes the completion message to the client, so this direct
			// response carries no data.
			stopCollection(ID);
			return new ResponseObject("platform.S0001021", null);
		}else if (code.equals("platform.Q0001022")) {
			String[] baseType = (String[]) request.getRequestValue();
			return saveBaseType(baseType);
		} else if (code.equals("platform.Q0001023")) {
			return getBase();
		}

		return null;
	}

	/**
	 * Registers the client VM for the given ID and starts the search,
	 * returning the first available result.
	 */
	private GenericResponse getResults(LogOperationCondition condition, String ID, long interval, VMID vmid) {

		// A search under an ID that is still running is refused with the same code as a failed
		// start.
		if (idReaderMap.get(ID) != null) {
			return new ResponseObject("platform.S0001013", null);
		}
		// The VMID is stored before the reader starts so callbacks from its thread can find the
		// client; it is removed again if the start fails.
		ID_VMIDMap.put(ID, vmid);
		if (generateReport(condition, ID, interval)) {

			return getReportData(ID);
		} else {
			ID_VMIDMap.remove(ID);
			return new ResponseObject("platform.S0001013", null);
		}

	}

	/**
	 * Collects the clients, accounts and functions which can be used as
	 * search criteria.
	 */
	private GenericResponse getSearchOperation() {
		List clientList = new ArrayList();
		List accountList = new ArrayList();
		List functionList = new ArrayList();
		String baseType=null;
		// Each logged-in address is a client choice, and the same addresses are walked again to
		// collect distinct active account names.
		String ips[] = LoginSession.addresses();
		int i = 0;
		for (i = 0; i < ips.length; i++) {
			clientList.add(ips[i]);
		}

		for (i = 0; i < ips.length; i++) {
			LoginSession loginSession = LoginSession.getInstance(ips[i]);
			Account account = loginSession.getActiveAccount();
			if (account != null && !accountList.contains(account.getName())) {
				accountList.add(account.getName());
			}

		}

		RoutineList rl = RoutineList.getInstance();
		String[] codes = rl.getAllRequestCode();
		for (i = 0; i < codes.length; i++) {
			String functionCode[] = rl.getOperationInfo(codes[i]);

			// Only routines whose operation info has exactly two differing entries (null-aware)
			// add their first entry as a function choice, without duplicates.
			if (functionCode != null && functionCode.length == 2 && (functionCode[0] == null ? functionCode[1] != null : !functionCode[0].equals(functionCode[1]))) {
				if (!functionList.contains(functionCode[0])) {
					functionList.add(functionCode[0]);
				}
			}
		}
		// The client gets {lists, baseType}, the lists ordered clients, accounts, functions;
		// baseType stays null here.
		List listValues[] = {clientList, accountList, functionList};
		Object obj[] = new Object[2];
		obj[0] = listValues;
		obj[1] = baseType;

		return new ResponseObject("platform.S0001001", obj);
	}

	/**
	 * Set the writer for message logs
	 * 
	 * @param operlogWriter
	 */
	public void setWriter(OperationLogWriter operlogWriter) {
		this.writer = operlogWriter;
	}

	/**
	 * Stops a search on request: removes and stops the reader, then pushes the completion code
	 * with resultFound and drops the VMID. The push happens even when no reader was registered; a
	 * null ID does nothing and returns false.
	 */
	private boolean stopCollection(String ID) {

		if (ID != null) {
			if (idReaderMap == null) {
				idReaderMap = new HashMap();
			}

			OperationLogReader messageLogReader = (OperationLogReader) idReaderMap.get(ID);
			idReaderMap.remove(ID);
			if (messageLogReader != null) {
				messageLogReader.stopReading(true);
			}
			ResponseObject response = new ResponseObject("platform.L0001011", new Boolean(resultFound));
			FCLogger.debug.log(Level.INFO, "Response code: " + response);
			VMID vmid = (VMID) ID_VMIDMap.get(ID);
			ID_VMIDMap.remove(ID);
			ActionDispatcher.fireAction(vmid, response);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true only when read found files and started its thread. The reader enters
	 * idReaderMap only after that, and false is returned for a null ID or an ID already running.
	 */
	public boolean generateReport(LogOperationCondition condition, String ID, long interval) {

		if (ID != null) {
			if (idReaderMap == null) {
				idReaderMap = new HashMap();
			}

			OperationLogReader messageLogReader = (OperationLogReader) idReaderMap.get(ID);
			if (messageLogReader != null) {
				FCLogger.debug.warning("MessageLogReader was already started for ID: " + ID);
				FCLogger.debug.warning("MessageLogReader was already started for ID:" + ID);
				return false;
			}
			messageLogReader = new OperationLogReader(this, logDir, logStartName);
			messageLogReader.setInterval(interval);
			messageLogReader.setAllMessageLogReaders(idReaderMap);
			FCLogger.debug.fine("Created MessageLogReader");
			if (messageLogReader.read(condition, ID)) {
				idReaderMap.put(ID, messageLogReader);
				FCLogger.debug.finest("MessageLogReader started for :" + ID);
				return true;
			} else {
				FCLogger.debug.info("Unable to start MessageLogReader for ID :" + ID);
			}
		}
		return false;
	}

	/**
	 * Polls the reader every 100 ms until it has finished or holds MAX_BUFFER_SIZE rows, then
	 * returns that batch to the blocked caller. An unknown ID gets the success code with no data.
	 */
	public ResponseObject getReportData(String id) {
		OperationLogReader messageLogReader = (OperationLogReader) idReaderMap.get(id);
		if (messageLogReader == null) {
			FCLogger.debug.log(Level.INFO, "Response Value: platform.S0001011");
			return new ResponseObject("platform.S0001011", null);
		}

		while (true) {
			// On completion the buffer is drained before the error check, so resultFound counts
			// the last rows even when an error code is returned; both maps are cleared for the ID.
			if (messageLogReader.isCompleted()) {
				List data = messageLogReader.getBuffer();
				if (!resultFound) {
					resultFound = data != null && data.size() > 0;
				}
				FCLogger.debug.log(Level.INFO, "Log Search Completed");
				if (messageLogReader.getErrorStatus() == OperationLogReader.IOERROR) {
					FCLogger.debug.log(Level.INFO, "Response Value: platform.E0001012");
					idReaderMap.remove(id);
					ID_VMIDMap.remove(id);
					return new ResponseObject("platform.E0001012", null);
				} else if (messageLogReader.getErrorStatus() == OperationLogReader.PARSING) {
					FCLogger.debug.log(Level.INFO, "Response Value: platform.E0001011");
					idReaderMap.remove(id);
					ID_VMIDMap.remove(id);
					return new ResponseObject("platform.E0001011", null);
				} else {
					idReaderMap.remove(id);
					ID_VMIDMap.remove(id);
					 
					    return new ResponseObject("platform.S0001011", data);
				 
				}
			} else if (messageLogReader.getCurrentBufferSize() >= OperationLogReader.MAX_BUFFER_SIZE) {
				List data = messageLogReader.getBuffer();
				if (!resultFound) {
					resultFound = data != null && data.size() > 0;
				}
				if (messageLogReader.getErrorStatus() == OperationLogReader.IOERROR) {
					FCLogger.debug.log(Level.INFO, "Response Value: platform.E0001012");
					return new ResponseObject("platform.E0001012", null);
				} else if (messageLogReader.getErrorStatus() == OperationLogReader.PARSING) {
					FCLogger.debug.log(Level.INFO, "Response Value: platform.E0001011");
					return new ResponseObject("platform.E0001011", null);
				} else {
					if (!resultFound) {
						return new ResponseObject("platform.L0001011", new Boolean(resultFound));
					} else {
						return new ResponseObject("platform.S0001012", data);
					}
				}
			} else {
				// Interruption is ignored and polling goes on; the loop has no timeout.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Called from the reader's thread. With completed true it pushes the end code carrying
	 * resultFound and clears both maps for the ID; otherwise it pushes either the reader's error
	 * code or its drained buffer as a batch, leaving the ID registered.
	 */
	public void notifyNewData(String ID, boolean completed) {

		if (completed) {
			ResponseObject response = new ResponseObject("platform.L0001011", new Boolean(resultFound));
			FCLogger.debug.log(Level.INFO, "REsponse code: " + response);

			VMID vmid = (VMID) ID_VMIDMap.get(ID);
			FCLogger.debug.log(Level.INFO, "VM ID =  " + vmid);
			idReaderMap.remove(ID);
			ID_VMIDMap.remove(ID);
			ActionDispatcher.fireAction(vmid, response);
		} else {

			OperationLogReader messageLogReader = (OperationLogReader) idReaderMap.get(ID);
			if (messageLogReader != null) {
				ResponseObject response = null;
				if (messageLogReader.getErrorStatus() == OperationLogReader.IOERROR) {
					FCLogger.debug.log(Level.INFO, "Response Value: platform.E0001012");
					response = new ResponseObject("platform.E0001012", null);
				} else if (messageLogReader.getErrorStatus() == OperationLogReader.PARSING) {
					FCLogger.debug.log(Level.INFO, "Response Value: platform.E0001011");
					response = new ResponseObject("platform.E0001011", null);
				} else {
					List data = messageLogReader.getBuffer();
					// Set once any batch has rows, so it reflects whether the search found any row.
					resultFound = resultFound || (data != null && data.size() > 0);
					FCLogger.debug.log(Level.INFO, "Status of reading Completed, ID: " + ID);
					response = new ResponseObject("platform.L0001012", data);
				}
				VMID vmid = (VMID) ID_VMIDMap.get(ID);

				ActionDispatcher.fireAction(vmid, response);
			} else {
				FCLogger.debug.log(Level.INFO, "Reader not initialised for ID: " + ID);
			}
		}

	}

	/**
	 * Returns {unit, count} for the operation log's backup period, for example {"Month", "3"}.
	 */
	private ResponseObject getBase() {
		HouseKeepingConfiguration hc = LogHouseKeeper.getInstance().getConfig();
		boolean days = hc.isDaysBackupBefore(KEYWORD);
		int before = hc.getBackupBefore(KEYWORD);
		String[] typeVal = new String[2];
		if (days) {
			typeVal[0] = "Day";
		} else {
			typeVal[0] = "Month";
		}
		typeVal[1] = "" + before;

		return new ResponseObject("platform.S0001023", typeVal);

	}

	/**
	 * Takes {unit, count} as getBase returns it; any unit other than "Month" is saved as days. The
	 * count is parsed before any setter runs, so a non-numeric count changes nothing and returns
	 * E0001022 with the parse message, as does an IOException from save.
	 */
	private ResponseObject saveBaseType(String[] typeVal) {
		String type = typeVal[0];
		String val = typeVal[1];
		boolean days = true;
		if ("Day".equals(type)) {
			days = true;
		} else if ("Month".equals(type)) {
			days = false;
		}

		try {
			int no = Integer.parseInt(val);
			HouseKeepingConfiguration hc = LogHouseKeeper.getInstance().getConfig();
			hc.setDaysBackupBefore(KEYWORD, days);
			hc.setBackupBefore(KEYWORD, no);
			LogHouseKeeper.getInstance().save();
			return new ResponseObject("platform.S0001022", null);
		} catch (IOException e) {
			return new ResponseObject("platform.E0001022", e.getMessage());
		} catch (NumberFormatException e) {
			return new ResponseObject("platform.E0001022", e.getMessage());
		}
	}

	protected String getFileName() {
		return logDir + "op";
	}

	protected void notifyReplacePoint() {

	}

}
