/*
 * Builds the table that routes each platform request code to the fully qualified name of the class
 * that handles it. It also builds a second table that gives some codes a two-part label of
 * category and operation. Both tables are the inherited fields handlerMap and operationInfo, and
 * the constructor creates them anew, so each instance holds exactly these entries. Several codes
 * share one handler class, which then tells them apart by comparing the request code string
 * itself. Each key here must therefore match that comparison character for character. Codes with
 * no operationInfo entry are routed but carry no label.
 */
package com.selvinia.framework.platform.station;

import com.selvinia.framework.communication.AbstractHandlerList;

import java.util.HashMap;
import java.util.Properties;

/**
 * Maps platform request codes to their handler classes.
 */
public class HandlerList extends AbstractHandlerList {

	/**
	 * Category strings placed first in each operationInfo pair, with the operation name second;
	 * for example, Q0000200 gets {"PLATFORM", "CHANGE_PASSWD"}.
	 */
	String FUNCTION_NAME = "PLATFORM";
	String DISPLAY_LOG = "DISPLAY_LOG";
	String LOGIN_LOGOUT = "LOGIN_LOGOUT";

	public HandlerList() {
		// Properties holds string keys and values, so each entry maps a code to a class name, not
		// to a handler object.
		handlerMap = new Properties();
		operationInfo = new HashMap();

		// Login / logout
		handlerMap.setProperty("platform.Q0000000", "com.selvinia.framework.platform.station.LoginHandler");
		// Login and logout are labelled under LOGIN_LOGOUT. They and the login check below all go
		// to LoginHandler, which branches on the exact code.
		operationInfo.put("platform.Q0000000", new String[]{LOGIN_LOGOUT, "LOGIN"});
		handlerMap.setProperty("platform.Q0000300", "com.selvinia.framework.platform.station.LoginHandler");
		operationInfo.put("platform.Q0000300", new String[]{LOGIN_LOGOUT, "LOGOUT"});
		// The login check has no operationInfo entry, so it is routed but left unlabelled.
		handlerMap.setProperty("platform.Q0000100", "com.selvinia.framework.platform.station.LoginHandler");

		// Account management
		handlerMap.setProperty("platform.Q0000110", "com.selvinia.framework.platform.station.AccountManageHandler");
		// Q0000110 above and this code have no labels; only password change and account deletion
		// are labelled in this group.
		handlerMap.setProperty("platform.Q0000200", "com.selvinia.framework.platform.station.AccountManageHandler");
		operationInfo.put("platform.Q0000200", new String[]{FUNCTION_NAME, "CHANGE_PASSWD"});
		handlerMap.setProperty("platform.Q0000120", "com.selvinia.framework.platform.station.AccountManageHandler");
		operationInfo.put("platform.Q0000120", new String[]{FUNCTION_NAME, "DELETE_ACCOUNT"});

		// Map files
		handlerMap.setProperty("platform.Q0000400", "com.selvinia.framework.platform.station.MapFileFetcher");
		// Fetching map files is unlabelled, while the upload below is labelled.
		handlerMap.setProperty("platform.Q0000410", "com.selvinia.framework.platform.station.MapFileUploader");
		operationInfo.put("platform.Q0000410", new String[]{FUNCTION_NAME, "UPLOAD_MAPFILE"});

		// Host session information
		handlerMap.setProperty("platform.session.Q0000200", "com.selvinia.framework.platform.station.HostInfoSessionHandler");
		// This key must stay identical to the string HostInfoSessionHandler compares with, which
		// has the same shorter digit run. If they differ, that handler answers null.
		handlerMap.setProperty("platform.session.Q000100", "com.selvinia.framework.platform.station.HostInfoSessionHandler");
		handlerMap.setProperty("platform.session.Q0000400", "com.selvinia.framework.platform.station.HostInfoSessionHandler");
		handlerMap.setProperty("platform.session.Q0000300", "com.selvinia.framework.platform.station.HostInfoSessionHandler");
		handlerMap.setProperty("platform.session.Q0000500", "com.selvinia.framework.platform.station.HostInfoSessionHandler");

		// Session configuration
		handlerMap.setProperty("platform.Q0000500",  "com.selvinia.framework.platform.station.SessionConfigurationHandler");
		handlerMap.setProperty("platform.Q0000510",  "com.selvinia.framework.platform.station.SessionConfigurationHandler");
		handlerMap.setProperty("platform.Q0000600",  "com.selvinia.framework.platform.station.SessionConfigurationHandler");
		// Of the five session configuration codes, only the status query is labelled.
		operationInfo.put("platform.Q0000600", new String[]{FUNCTION_NAME, "GET_STATUS"});
		handlerMap.setProperty("platform.Q0000610",  "com.selvinia.framework.platform.station.SessionConfigurationHandler");
		handlerMap.setProperty("platform.Q0000620",  "com.selvinia.framework.platform.station.SessionConfigurationHandler");

		// Availability check
		handlerMap.setProperty("platform.Q0000900", "com.selvinia.framework.platform.station.AvailabilityHandler");

		// Operation logs
		handlerMap.setProperty("platform.Q0001001", "com.selvinia.framework.platform.station.OperationLogHandler");
		operationInfo.put("platform.Q0001001", new String[]{DISPLAY_LOG, "SEARCH_OPERATION"});
		handlerMap.setProperty("platform.Q0001011", "com.selvinia.framework.platform.station.OperationLogHandler");
		// Both search codes carry the same label pair, so operationInfo alone cannot tell them
		// apart.
		operationInfo.put("platform.Q0001011", new String[]{DISPLAY_LOG, "SEARCH_OPERATION"});
		handlerMap.setProperty("platform.Q0001022",  "com.selvinia.framework.platform.station.OperationLogHandler");
		operationInfo.put("platform.Q0001022", new String[]{DISPLAY_LOG, "PRESERVATION"});
		handlerMap.setProperty("platform.Q0001023",  "com.selvinia.framework.platform.station.OperationLogHandler");
		// Q0001023 and Q0001021 reach the same handler but get no label.
		handlerMap.setProperty("platform.Q0001021",  "com.selvinia.framework.platform.station.OperationLogHandler");

		// Remote files
		handlerMap.setProperty("platform.remotefile.Q000001", "com.selvinia.framework.platform.station.RemoteFileHandler");
		// All seven remote file codes go to one handler class, and none is labelled.
		handlerMap.setProperty("platform.remotefile.Q000002", "com.selvinia.framework.platform.station.RemoteFileHandler");
		handlerMap.setProperty("platform.remotefile.Q000003", "com.selvinia.framework.platform.station.RemoteFileHandler");
		handlerMap.setProperty("platform.remotefile.Q000004", "com.selvinia.framework.platform.station.RemoteFileHandler");
		handlerMap.setProperty("platform.remotefile.Q000005", "com.selvinia.framework.platform.station.RemoteFileHandler");
		handlerMap.setProperty("platform.remotefile.Q000006", "com.selvinia.framework.platform.station.RemoteFileHandler");
		handlerMap.setProperty("platform.remotefile.Q000007", "com.selvinia.framework.platform.station.RemoteFileHandler");

		// Licenses
		handlerMap.setProperty("platform.Q0000730", "com.selvinia.framework.platform.station.ActivationHandler");
		handlerMap.setProperty("platform.Q0000740", "com.selvinia.framework.platform.station.ActivationHandler");
		handlerMap.setProperty("platform.Q0000700", "com.selvinia.framework.platform.station.ActivationHandler");
		handlerMap.setProperty("platform.Q0000710", "com.selvinia.framework.platform.station.ActivationHandler");
		// Among the five license codes, only registration and deletion are labelled.
		operationInfo.put("platform.Q0000710", new String[]{FUNCTION_NAME, "REGISTER_LICENSE"});
		handlerMap.setProperty("platform.Q0000720", "com.selvinia.framework.platform.station.ActivationHandler");
		operationInfo.put("platform.Q0000720", new String[]{FUNCTION_NAME, "DELETE_LICENSE"});


	}
}
