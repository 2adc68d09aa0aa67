package com.selvinia.framework.platform.core;

/**
 * Every code is "platform." followed by a letter and seven digits. Q marks a request, S a success
 * response, E a failure response and L a notice. A request and its responses share the same digits
 * or follow them closely. For example, Q0000000 goes with S0000000 and with E0000001 to E0000004.
 * Features are grouped by the hundreds: login and accounts 0000 to 0120, password 0200, logout
 * 0300, map file 0400, session config 0500, server status 0600, license 0700, alive check 0900 and
 * op log from 1000. The letter does not always follow the constant's name prefix. RS_IS_NOT_READY
 * and RS_IS_DEAD are S codes although they report a peer that is not alive.
 * RS_MUTUAL_MONITORING_NOTICE is an S code, while RS_SERVER_STATUS_NOTICE is an L code. Names
 * starting RE_ hold E codes and names starting RL_ hold L codes. Changing a value changes the code
 * itself, so every side that uses it must change together.
 */
public interface CodeConstants {

	/**
	 * Default bind name taken by the MonitoredPeer constructors that are not given one.
	 */
	public final static String BIND_NAME = "com.selvinia.framework.platform.ServerStation";

	/**
	 * Request code used to request login process
	 */
	public final static String RQ_LOGIN = "platform.Q0000000";

	/**
	 * Success response code corresponding to RQ_LOGIN request
	 */
	public final static String RS_LOGIN_SUCCESS = "platform.S0000000";

	/**
	 * Failure response code corresponding to RQ_LOGIN request. This code is
	 * used when an user's account doesn't exist in the user manager.
	 */
	public final static String RS_NO_ACCOUNT = "platform.E0000001";

	/**
	 * Failure response code corresponding to RQ_LOGIN request. This code is
	 * used when an user's authentication set failed.
	 */
	public final static String RS_AUTH_FAILED = "platform.E0000002";

	/**
	 * Failure response code corresponding to RQ_LOGIN request. This code is
	 * used when an exclusive failure has occurred.
	 */
	public final static String RS_EXCLUSIVE_FAILURE = "platform.E0000003";

	/**
	 * Failure response code corresponding to RQ_LOGIN request. This code is
	 * used when an access denial has occurred.
	 */
	public final static String RS_ACCESS_DENIED = "platform.E0000004";

	/**
	 * Request code used to check login status
	 */
	public final static String RQ_LOGIN_STATUS = "platform.Q0000100";

	/**
	 * Success response code corresponding to RQ_LOGIN_STATUS request. This code
	 * is used when an user's session is valid.
	 */
	public final static String RS_LOGGED_IN = "platform.S0000100";

	/**
	 * Success response code corresponding to RQ_LOGIN_STATUS request. This code
	 * is used when an user's session is invalid.
	 */
	public final static String RS_NOT_LOGIN = "platform.S0000101";

	/**
	 * Request code used to request loading of all account list
	 */
	public final static String RQ_ALL_ACCOUNTS = "platform.Q0000110";

	/**
	 * Success response code corresponding to RQ_ALL_ACCOUNTS request. This code
	 * is used when the server has successfully loaded account data.
	 */
	public final static String RS_ACCOUNTS_SUCCESS = "platform.S0000110";

	/**
	 * Error response code corresponding to RQ_ALL_ACCOUNTS request. This code is
	 * used when an error has occurred for the process of loading account data.
	 */
	public final static String RS_ACCOUNTS_LOAD_FAILED = "platform.E0000110";

	/**
	 * Request code used to request account deletion
	 */
	public final static String RQ_ACCOUNT_DELETE = "platform.Q0000120";

	/**
	 * Success response code corresponding to RQ_ACCOUNT_DELETE request. This
	 * code is used when the server has successfully deleted the account.
	 */
	public final static String RS_ACCOUNT_DELETE_SUCCESS = "platform.S0000120";

	/**
	 * Failure response code corresponding to RQ_ACCOUNT_DELETE request. This
	 * code is used when the server has failed account deletion.
	 */
	public final static String RS_ACCOUNT_DELETE_FAILED = "platform.E0000120";

	/**
	 * Request code used to request a change of user's password
	 */
	public final static String RQ_CHANGE_PASSWD = "platform.Q0000200";

	/**
	 * Success response code corresponding to RQ_CHANGE_PASSWD request. This
	 * code is used when the server successfully changes user's password.
	 */
	public final static String RS_PASSWD_CHANGED = "platform.S0000200";

	/**
	 * Failure response code corresponding to RQ_CHANGE_PASSWD request. This
	 * code is used when the server has failed user's password update.
	 */
	public final static String RS_PASSWD_CAHNGE_FAILED = "platform.E0000200";

	/**
	 * Request code used to request logout
	 */
	public final static String RQ_LOGOUT = "platform.Q0000300";

	/**
	 * Success response code corresponding to RQ_LOGOUT request. This code is
	 * used when the server successfully logs out the user.
	 */
	public final static String RS_LOGOUT_SUCCESS = "platform.S0000300";

	/**
	 * Request code used to request map file
	 */
	public final static String RQ_FETCH_MAPFILE = "platform.Q0000400";

	/**
	 * Request code used to upload map file
	 */
	public final static String RQ_UPLOAD_MAPFILE = "platform.Q0000410";

	/**
	 * Success response code corresponding to RQ_FETCH_MAPFILE request. This
	 * code is used when the server has successfully sent a map file data
	 */
	public final static String RS_MAPFILE_SENT = "platform.S0000400";

	/**
	 * Success response code corresponding to RQ_UPLOAD_MAPFILE request. This
	 * code is used when the server has successfully uploaded map file data
	 */
	public final static String RS_MAPFILE_UPLOADED = "platform.S0000410";

	/**
	 * Failure response code corresponding to RQ_FETCH_MAPFILE request This code
	 * is used when the server is failed to send a map file data because of its
	 * existence
	 */
	public final static String RS_MAPFILE_NOT_FOUND = "platform.E0000400";

	/**
	 * Failure response code corresponding to RQ_FETCH_MAPFILE request. This
	 * code is used when the server is failed to send a map file because of I/O
	 * exception
	 */
	public final static String RS_MAPFILE_IO_ERROR = "platform.E0000401";

	/**
	 * Request code corresponding to get Session config value
	 */
	public final static String RQ_GET_LOGIN_SESSION_VALUE = "platform.Q0000500";

	/**
	 * Success response code corresponding to RQ_GET_LOGIN_SESSION_VALUE This
	 * code is used when the server got Session config value
	 */
	public final static String RS_SENT_SESSION_CONFIGVALUE = "platform.S0000500";

	/**
	 * Request code corresponding to set Session config value This code is used
	 * when the server has set Session config value
	 */
	public final static String RQ_SET_SESSION_CONFIGVALUE = "platform.Q0000510";

	/**
	 * Success response code corresponding to RQ_SET_SESSION_CONFIGVALUE This
	 * code is used when the server has update Session configuration value
	 * successfully
	 */
	public final static String RS_UPDATE_SESSION_CONFIGVALUE = "platform.S0000510";

	/**
	 * failure response code corresponding to RQ_SET_SESSION_CONFIGVALUE This
	 * code is used when the server has update Session configuration value fails
	 */
	public final static String RS_UPDATE_SESSION_CONFIGVALUE_FAILED = "platform.E0000510";

	/**
	 * Request code corresponding to check Server status
	 */
	public final static String RQ_SERVER_STATUS = "platform.Q0000600";

	/**
	 * Success response code corresponding to RQ_SERVER_STATUS
	 */
	public final static String RS_SERVER_STATUS_SUCSEED = "platform.S0000600";

	/**
	 * Failure response code corresponding to RQ_SERVER_STATUS
	 */
	public final static String RS_SERVER_STATUS_FAILED = "platform.E0000600";

	/**
	 * Response code corresponding to RS_SERVER_STATUS_FAILED Server Status when
	 * get server status but not updating status
	 */
	public final static String RS_NOT_UPDATING_STATUS = "platform.E0000601";

	/**
	 * Request code corresponding to check if FM has been started or not
	 * 
	 */
	public final static String RQ_SERVER_STATUS_START = "platform.Q0000610";

	/**
	 * Success response code corresponding to RQ_SERVER_STATUS_START
	 * 
	 */
	public final static String RS_SERVER_STATUS_STARTED = "platform.S0000610";

	/**
	 * Request code corresponding to check if FM has been stopped or not
	 * 
	 */
	public final static String RQ_SERVER_STATUS_STOP = "platform.Q0000620";

	/**
	 * Success response code corresponding to RQ_SERVER_STATUS_STOP
	 * 
	 */
	public final static String RS_SERVER_STATUS_STOPPED = "platform.S0000620";

	/**
	 * Notice code corresponding to Fm Status Notice
	 * 
	 */
	public final static String RS_SERVER_STATUS_NOTICE = "platform.L0000630";

	/**
	 * Request code corresponding to License read
	 */
	public final static String RQ_READ_LICENSE = "platform.Q0000700";

	/**
	 * Success response code corresponding to RQ_READ_LICENSE
	 * 
	 */
	public final static String RS_LICENSE_READ = "platform.S0000700";

	/**
	 * Failure response code corresponding to RQ_READ_LICENSE
	 * 
	 */
	public final static String RS_LICENSE_READ_FAILED = "platform.E0000700";

	/**
	 * Request code corresponding to license registration
	 */
	public final static String RQ_REGISTER_LICENSE = "platform.Q0000710";

	/**
	 * Response code corresponding to license registration completed
	 */
	public final static String RS_LICENSE_REGISTERED = "platform.S0000710";

	/**
	 * Response code corresponding to license registration failed
	 */
	public final static String RS_LICENSE_NOTREGISTERED = "platform.E0000710";

	/**
	 * Request code corresponding to license deletion
	 */
	public final static String RQ_DELETE_LICENSE = "platform.Q0000720";

	/**
	 * Response code corresponding to license deletion completed
	 */
	public final static String RS_LICENSE_DELETED = "platform.S0000720";

	/**
	 * Response code corresponding to license deletion failed
	 */
	public final static String RS_LICENSE_NOTDELETED = "platform.E0000720";

	/**
	 * Request code corresponding to license activation
	 */
	public final static String RQ_ACTIVATE_LICENSE = "platform.Q0000730";

	/**
	 * Response code corresponding to license activation completed
	 */
	public final static String RS_LICENSE_ACTIVATED = "platform.S0000730";

	/**
	 * Response code corresponding to license activation failed
	 */
	public final static String RS_LICENSE_NOTACTIVATED = "platform.E0000730";

	/**
	 * Request code corresponding to validate this license
	 */
	public final static String RQ_VALIDATE_LICENSE = "platform.Q0000740";

	/**
	 * Success response code corresponding to RQ_VALIDATE_LICENSE
	 */
	public final static String RS_LICENSE_VALID = "platform.S0000740";

	/**
	 * Failure response code corresponding to RQ_VALIDATE_LICENSE
	 */
	public final static String RS_LICENSE_INVALID = "platform.E0000740";

	/**
	 * Notice response code corresponding to when the license is changed
	 */
	public final static String RL_LICENSE_CHANGED = "platform.L0000740";

	/**
	 * Notice response code corresponding to when the FESM service is started by
	 * license change
	 */
	public final static String RL_SERVICE_STARTED = "platform.L0000741";

	/**
	 * Notice response code corresponding to when the FESM service is stopped by
	 * license change
	 */
	public final static String RL_SERVICE_STOPPED = "platform.L0000742";

	/**
	 * Notice response code corresponding to when the FESM service is failed to
	 * start by license change
	 */
	public final static String RL_SERVICE_START_FAILED = "platform.L0000743";

	/**
	 * Notice response code corresponding to when the FESM service is failed to
	 * stop by license change
	 */
	public final static String RL_SERVICE_STOP_FAILED = "platform.L0000745";

	/**
	 * Request code corresponding to check if the server is alive status or not
	 */
	public final static String RQ_CHECK_ALIVE = "platform.Q0000900";

	/**
	 * Success response code corresponding to RQ_CHECK_ALIVE
	 */
	public final static String RS_IS_ALIVE = "platform.S0000900";

	/**
	 * Success response code corresponding to RQ_CHECK_ALIVE
	 */
	public final static String RS_IS_NOT_READY = "platform.S0000901";

	/**
	 * Success response code corresponding to RQ_CHECK_ALIVE
	 */
	public final static String RS_IS_DEAD = "platform.S0000902";

	/**
	 * Notice response code corresponding to the result of mutual monitoring
	 */
	public final static String RS_MUTUAL_MONITORING_NOTICE = "platform.S0000910";

	/**
	 * Request code corresponding to set search condition of op log
	 */
	public final static String RQ_OPLOG_SCONDITION = "platform.Q0001001";

	/**
	 * success response code corresponding to RQ_OPLOG_SCONDITION
	 */
	public final static String RS_OPLOG_SCONDITION_SUCCEED = "platform.S0001001";

	/**
	 * Request code for search op log
	 */
	public final static String RQ_OPLOG_SEARCH = "platform.Q0001011";

	/**
	 * The response code when finished searching logs processing.
	 */
	public final static String RS_OPLOG_SEARCH_COMPLETED = "platform.S0001011";

	/**
	 * The response code when finished but continue searching logs processing.
	 */
	public final static String RS_OPLOG_SEARCH_CONTINUE = "platform.S0001012";

	/**
	 * The response code when there are no logs corresponding to the searching
	 * condition.
	 */
	public final static String RS_OPLOG_SEARCH_NOEXIST = "platform.S0001013";

	/**
	 * The log code when finished searching logs processing.
	 */
	public final static String RL_OPLOG_SEARCH_COMPLETION = "platform.L0001011";

	/**
	 * The log code when finished but continue searching logs processing.
	 */
	public final static String RL_OPLOG_SEARCH_NOCOMPLETION = "platform.L0001012";

	/**
	 * The log code when searching logs failed
	 */
	public final static String RL_OPLOG_SEARCH_FAILED = "platform.L0001013";

	/**
	 * The log code when searching logs failed for the invalid parameter
	 */
	public final static String RE_OPLOG_SEARCH_FAILED_INVALID = "platform.E0001011";

	/**
	 * The log code when searching logs failed
	 */
	public final static String RE_OPLOG_SEARCH_FAILED = "platform.E0001012";

	/**
	 * Request code stop search op log
	 */
	public final static String RQ_OPLOG_PARSING_STOP = "platform.Q0001021";

	/**
	 * The response code when the logs searching is stopped.
	 */
	public final static String RS_OPLOG_PARSING_STOP = "platform.S0001021";

	/**
	 * Request code to set base contents type
	 */
	public final static String RQ_OPLOG_SET_BASETYPE = "platform.Q0001022";

	/**
	 * The response code when success for setting base type
	 */
	public final static String RS_OPLOG_SET_BASETYPE_SUCCEED = "platform.S0001022";

	/**
	 * The response code when failed for setting base type
	 */
	public final static String RE_OPLOG_SET_BASETYPE_FAILED = "platform.E0001022";

	/**
	 * Request code to get base contents type
	 */
	public final static String RQ_OPLOG_GET_BASETYPE = "platform.Q0001023";

	/**
	 * The response code when success for getting base type
	 */
	public final static String RS_OPLOG_GET_BASETYPE_SUCCEED = "platform.S0001023";

	/**
	 * The response code when failed for getting base type
	 */
	public final static String RE_OPLOG_GET_BASETYPE_FAILED = "platform.E0001023";

}
