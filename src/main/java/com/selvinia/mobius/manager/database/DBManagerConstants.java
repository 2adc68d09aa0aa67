/*
 * Collects the names of database tables, columns, id sequences and views as string constants, so
 * that database code can build SQL without repeating literals. Each group, under a short header
 * comment, starts with its table name and then lists that table's columns; some groups also name
 * the sequence that numbers their ids. Many values recur across groups, for example
 * "organization_id", "glocation_id" and "IPAddress". A constant's group, not its value, therefore
 * tells which table it belongs to. Classes that implement the interface see every name
 * unqualified, and other code reaches them as DBManagerConstants.NAME.
 */
package com.selvinia.mobius.manager.database;

/**
 * Fields in an interface are implicitly public, static and final, so the modifiers below are
 * redundant. Each value is a compile-time constant, so code that uses it has the string inlined
 * and must be recompiled when a value here changes.
 */
public interface DBManagerConstants {
	//********This table is used by Database Table****
	//terminal entries
	public final static String TERMINAL = "Terminal";
	/**
	 * The Terminal table name and these column names mix upper and lower case. Whether case
	 * matters depends on whether the SQL built from them quotes identifiers, so change a value
	 * only together with the schema it names.
	 */
	public final static String TERMINAL_USER_ID = "Terminal_UserID";
	public final static String TERMINAL_MAC_ADDRESS = "Terminal_MACAddress";
	public final static String TERMINAL_NAME = "Terminal_Name";
	public final static String TERMINAL_DESCRIPTION = "Terminal_Description";
	/**
	 * Unlike its mixed-case neighbours, this column value "Address_Allocation" has no Terminal_
	 * prefix, even though the constant is called TERMINAL_ALLOCATION.
	 */
	public final static String TERMINAL_ALLOCATION = "Address_Allocation";
	public final static String TERMINAL_ENTRY_DATE = "Terminal_AddDate";
	public final static String TERMINAL_MODIFY_DATE = "Terminal_ModifyDate";
	/**
	 * From here the Terminal columns use bare lower-case names that other tables share. For
	 * example, TERMINAL_GLOCATION_ID, PORT_GLOCATION_ID, CURRENT_TCHD_GLOCATION_ID and
	 * CURLOC_GLOCATION_ID all hold "glocation_id".
	 */
	public final static String TERMINAL_ADDRESSTYPE = "addresstype";
	public final static String TERMINAL_IPADDRESS = "terminal_ipaddress";
	public final static String TERMINAL_GLOCATION_ID = "glocation_id";
	public final static String TERMINAL_ORGANIZATION_ID = "organization_id";
	public final static String TERMINAL_NLOCATION_ID = "nlocation_id";
	public final static String TERMINAL_KEY = "terminal_key";
	
	//terminal entries
	public final static String TERMINAL_ADDRESSTYPE_2 = "terminal_addresstype";
	/**
	 * This group of four, which starts with TERMINAL_ADDRESSTYPE_2 just above, adds a terminal_
	 * prefix to names that the TERMINAL_ constants hold bare. For example, "terminal_glocation_id"
	 * sits beside "glocation_id". No table name is declared with the group.
	 */
	public final static String TERMINAL_GLOCATION_ID_2 = "terminal_glocation_id";
	public final static String TERMINAL_NLOCATION_ID_2 = "terminal_nlocation_id";
	public final static String TERMINAL_ORGANIZATION_ID_2 = "terminal_organization_id";
	
	//terminal address entries
	public final static String TERMINALADDRESS = "TerminalAddress";
	/**
	 * These columns are mixed case and have no table prefix. TERMINALADDRESS_IPADDRESS therefore
	 * holds the same "IPAddress" as SWITCH_IPADDRESS, TCHD_IP_ADDRESS, SERVER_IPADDRESS and
	 * DEFAULTROUTER_IPADDRESS.
	 */
	public final static String TERMINALADDRESS_MACADDRESS = "MACAddress";
	public final static String TERMINALADDRESS_ADDRESSTYPE = "AddressType";
	public final static String TERMINALADDRESS_IPADDRESS = "IPAddress";
	public final static String TERMINALADDRESS_NETWORKADDRESS = "NetworkAddress";
	public final static String TERMINALADDRESS_SUBNETMASK = "SubnetMask";
	
	//disposal terminal entries
	public final static String DISPOSAL_TERMINAL = "DisposalTerminal";
	/**
	 * DisposalTerminal repeats the thirteen Terminal column values exactly, from "Terminal_UserID"
	 * through "terminal_key", so the shared names are equal strings. It adds three of its own: the
	 * last-found date, the disposal date and "TerminalAddresses".
	 */
	public final static String DISPOSAL_TERMINAL_USER_ID = "Terminal_UserID";
	public final static String DISPOSAL_TERMINAL_MAC_ADDRESS = "Terminal_MACAddress";
	public final static String DISPOSAL_TERMINAL_NAME = "Terminal_Name";
	public final static String DISPOSAL_TERMINAL_DESCRIPTION = "Terminal_Description";
	public final static String DISPOSAL_TERMINAL_ALLOCATION = "Address_Allocation";
	public final static String DISPOSAL_TERMINAL_ENTRY_DATE = "Terminal_AddDate";
	public final static String DISPOSAL_TERMINAL_MODIFY_DATE = "Terminal_ModifyDate";
	public final static String DISPOSAL_TERMINAL_LAST_FOUND_DATE = "Terminal_LastFoundDate";
	public final static String DISPOSAL_TERMINAL_DISPOSAL_DATE = "Terminal_DisposalDate";
	public final static String DISPOSAL_TERMINAL_ADDRESSTYPE = "addresstype";
	public final static String DISPOSAL_TERMINAL_IPADDRESS = "terminal_ipaddress";
	public final static String DISPOSAL_TERMINAL_GLOCATION_ID = "glocation_id";
	public final static String DISPOSAL_TERMINAL_ORGANIZATION_ID = "organization_id";
	public final static String DISPOSAL_TERMINAL_NLOCATION_ID = "nlocation_id";
	public final static String DISPOSAL_TERMINAL_KEY = "terminal_key";
	public final static String DISPOSAL_TERMINAL_TERMINAL_ADDRESSES = "TerminalAddresses";
	
	//user information
	public final static String USER = "Users";
	/**
	 * Every sequence name here joins its table name, its id column and "_seq". Here "Users" plus
	 * "User_ID" gives "Users_user_id_seq", and "Switch" plus "Switch_ID" gives
	 * "switch_switch_id_seq". The same holds for Server with "ID", which gives "server_id_seq".
	 * This one is the only sequence that keeps an upper-case letter.
	 */
	public final static String USERS_USER_ID_SEQ = "Users_user_id_seq";
	public final static String USER_ID= "User_ID";
	public final static String USER_PASSWORD = "User_Password";
	public final static String USER_TYPE = "User_Type";
	public final static String USER_IDENTIFICATION = "Identification";
	public final static String USER_NAME = "User_Name";
	public final static String USER_KANA = "User_Kana";
	public final static String USER_MAIL_ADDRESS = "User_Email";
	public final static String USER_ORGANIZATION = "User_Organization";
	public final static String USER_ADDRESS = "User_Address";
	public final static String USER_TELEPHONE_NO = "User_Phone";
	public final static String USER_INFO = "User_Info";
	public final static String USER_ADDDATE = "User_AddDate";
	public final static String USER_MODIFIEDDATE = "User_ModifyDate";
	public final static String USER_DELETEDDATE = "User_DeleteDate";
	/**
	 * USER_ORGANIZATION ("User_Organization") and USER_ORGANIZATION_ID ("organization_id") are
	 * different columns. The latter equals ORGANIZATION_ID, the id column of the organization
	 * table.
	 */
	public final static String USER_ORGANIZATION_ID = "organization_id";
	
	//user options
	public final static String USEROPTIONS = "UserOptions";
	/**
	 * USEROPTIONS_ID is the bare "ID", the same string as SERVER_ID. USEROPTIONS_USERID equals
	 * USER_ID ("User_ID"), the id column of Users.
	 */
	public final static String USEROPTIONS_ID = "ID";
	public final static String USEROPTIONS_USERID = "User_ID";
	public final static String USEROPTIONS_ATTRIBUTE = "Attribute";
	public final static String USEROPTIONS_ALIAS = "Alias";
	public final static String USEROPTIONS_OP = "Op";
	public final static String USEROPTIONS_VALUE = "Value";
	
	//switches
	public final static String SWITCH = "Switch";
	public final static String SWITCH_SWITCH_ID_SEQ = "switch_switch_id_seq";
	public final static String SWITCH_ID = "Switch_ID";
	public final static String SWITCH_NAME = "Switchname";
	/**
	 * "Addresstype" differs only in case from TERMINAL_ADDRESSTYPE ("addresstype") and
	 * TERMINALADDRESS_ADDRESSTYPE ("AddressType"). String.equals treats the three as different
	 * strings.
	 */
	public final static String SWITCH_ADDRESS_TYPE = "Addresstype";
	public final static String SWITCH_IPADDRESS = "IPAddress";
	public final static String SWITCH_PRODUCT_NAME = "Productname";
	public final static String SWITCH_SERIALNO = "Serialnumber";
	public final static String SWITCH_PARTNO = "Partnumber";
	public final static String SWITCH_OSVERSION = "OSversion";
	public final static String SWITCH_SYSCONTACT = "Syscontact";
	public final static String SWITCH_SYSLOCATION = "Syslocation";
	public final static String SWITCH_DESCRIPTION = "Description";
	public final static String SWITCH_TYPE = "Switchtype";
	public final static String SWITCH_STATUS = "Switchstatus";
	public final static String SWITCH_ADDDATE = "Switch_Adddate";
	public final static String SWITCH_MODIFYDATE = "Switch_Modifydate";
	public final static String SWITCH_DELETEDATE = "Switch_Deletedate";
	public final static String SWITCH_AUTHPROTOCOL = "Authprotocol";
	public final static String SWITCH_AUTHINFO1 = "Authinfo1";
	public final static String SWITCH_AUTHINFO2 = "Authinfo2";
	public final static String SWITCH_AUTHINFO3 = "Authinfo3";
	public final static String SWITCH_AUTHINFO4 = "Authinfo4";
	public final static String SWITCH_AUTHINFO5 = "Authinfo5";
	public final static String SWITCH_AUTHINFO6 = "Authinfo6";
	public final static String SWITCH_GLOCATION_ID = "Glocation_ID";
	/**
	 * SWITCH_GLOCATION_ID and SWITCH_GLOCATIONID differ only by an underscore but hold different
	 * values, "Glocation_ID" and "SwitchGloc_ID". SWITCH_GLOC_NAME holds a third value,
	 * "SwitchGLocationID", so choose among them by value.
	 */
	public final static String SWITCH_GLOCATIONID = "SwitchGloc_ID";
	public final static String SWITCH_ORGANIZATION_ID = "Organization_ID";
	public final static String SWITCH_GLOC_NAME = "SwitchGLocationID";
	
	//terminalconnection
	public final static String TERMINALCONNECTIONHISTORYDATA = "TerminalConnectionHistoryDB";
	/**
	 * The history table's columns are mixed case and carry the TCHD_ prefix. Their lower-case
	 * counterparts in the CurrentTCHD group below mostly match them once case is ignored.
	 */
	public final static String TCHD_MAC_ADDRESS = "MACAddress";
	public final static String TCHD_IP_ADDRESS_TYPE = "AddressType";
	public final static String TCHD_IP_ADDRESS = "IPAddress";
	public final static String TCHD_ASSIGNED_IP_ADDRESS = "AssignedIPAddress";
	public final static String TCHD_NETWORK_ADDRESS = "NetworkAddress";
	public final static String TCHD_SUBNET_MASK = "SubnetMask";
	public final static String TCHD_CONNECTION_STATUS = "ConnectionStatus";
	public final static String TCHD_TERMINAL_STATUS = "TerminalStatus";
	public final static String TCHD_SOURCE_ID = "SourceID";
	public final static String TCHD_SOURCE_TYPE = "SourceType";
	public final static String TCHD_SOURCE_INTERFACE = "SourceInterface";
	public final static String TCHD_SOURCE_ADDRESS = "SourceAddress";
	public final static String TCHD_SOURCE_NAME = "SourceName";
	public final static String TCHD_CONNECTED_TIME = "ConnectedTime";
	public final static String TCHD_UPDATED_TIME = "UpdateTime";
	public final static String TCHD_RELEASED_TIME = "ReleasedTime";
	/**
	 * TCHD_USER_ID holds the same "User_ID" as USER_ID and USEROPTIONS_USERID.
	 */
	public final static String TCHD_USER_ID = "User_ID";
	public final static String TCHD_MANAGER_ID = "ManagerID";
	public final static String TCHD_VLANID = "VlanID";
	public final static String TCHD_GLOCATION_ID = "GLocation_ID";
	public final static String TCHD_NLOCATION_ID = "NLocation_ID";
	
	//Log
	public final static String LOGDB = "LogDB";
	/**
	 * LOG_DATA_SOURCE_ID ("SourceID") equals TCHD_SOURCE_ID, and LOG_SERVICE_TYPE ("ServiceType")
	 * equals SERVICE_TYPE, so these strings alone do not say which table is meant.
	 */
	public final static String LOG_LOGID = "LogID";
	public final static String LOG_TIMESTAMP = "TimeStamp";
	public final static String LOG_DATA_SOURCE_ID = "SourceID";
	public final static String LOG_DATA_SOURCE_ADDRESS = "SourceAddress";
	public final static String LOG_SERVICE_TYPE = "ServiceType";
	public final static String LOG_LOG_RECORD = "LogRecord";
	
	//management servers
	public final static String SERVER = "Server";
	/**
	 * Server's id column is the bare "ID". Other groups name a server through "Server_ID", as
	 * SERVICE_SERVER_ID and NETWORK_SERVER_ID do.
	 */
	public final static String SERVER_ID_SEQ = "server_id_seq";
	public final static String SERVER_ID = "ID";
	public final static String SERVER_NAME = "Name";
	public final static String SERVER_IPADDRESS = "IPAddress";
	public final static String SERVER_DESCRIPTION = "Description";
	public final static String SERVER_GLOCATION_ID = "GLocation_ID";
	public final static String SERVER_ORGANIZATION_ID = "Organization_ID";
	public final static String SERVER_TIMEZONE = "TimeZone";
	public final static String SERVER_ENTRYDATE = "EntryDate";
	public final static String SERVER_DELETEDATE = "DeleteDate";
	
	//application servers
	public final static String SERVICE_APPLICATION_TYPE = "AppType";
	/**
	 * This group declares no table name. SERVICE_APPLICATION_TYPE and APPLICATION_TYPE in the
	 * services group both hold "AppType", so either name gives the same column string.
	 */
	public final static String SERVICE_LOG_FILE_PATH = "LogFilePath";
	public final static String SERVICE_INTERFACE = "Interface";
	
	//services
	public final static String SERVICE = "Service";
	public final static String SERVICE_SERVICE_ID_SEQ = "service_service_id_seq";
	public final static String SERVICE_ID = "Service_ID";
	public final static String SERVICE_SERVER_ID = "Server_ID";
	public final static String SERVICE_SWITCH_ID = "Switch_ID";
	public final static String SERVICE_MANAGER_ID = "Manager_ID";
	public final static String SERVICE_TYPE = "ServiceType";
	public final static String APPLICATION_TYPE = "AppType";
	public final static String SERVICE_NETWORK_ID = "Network_ID";
	public final static String SERVICE_NLOCATION_ID = "NLocation_ID";
	public final static String SERVICE_GLOCATION_ID = "GLocation_ID";
	/**
	 * "SwiMon/KenMon" contains a slash, so unlike the other values in this group it does not have
	 * the form of a plain identifier.
	 */
	public final static String SWIMON_KENMON = "SwiMon/KenMon";
	
	//network servers relations
	public final static String NETWORK_SERVER_RELATION = "NetworkServerRelation";
	/**
	 * The relation table has only two columns. Their values equal NETWORK_ID ("Network_ID") and
	 * SERVICE_SERVER_ID ("Server_ID").
	 */
	public final static String NETWORK_NETWORK_ID = "Network_ID";
	public final static String NETWORK_SERVER_ID = "Server_ID";
	
	//networks
	public final static String NETWORK = "Network";
	public final static String NETWORK_NETWORK_ID_SEQ = "network_network_id_seq";
	public final static String NETWORK_ID = "Network_ID";
	public final static String NETWORK_NAME = "NetworkName";
	public final static String NETWORK_ADDRESS = "NetworkAddress";
	public final static String NETWORK_SUBNET_MASK = "SubnetMask";
	/**
	 * The other Network columns are mixed case, but this value is lower case. It equals
	 * CURRENT_TCHD_NETWORKADDRESSTYPE.
	 */
	public final static String NETWORK_ADDRESS_TYPE = "networkaddresstype";
	
	//default routers
	public final static String DEFAULT_ROUTER = "DefaultRouter";
	/**
	 * This DefaultRouter group uses lower-case column names, while the separate DEFAULTRouter
	 * group below uses "Network_ID" and "IPAddress". SUBNET_MASK carries no table prefix and holds
	 * the same "SubnetMask" as several other groups.
	 */
	public final static String DEFAULT_NETWORK_ID = "network_id";
	public final static String DEFAULT_ADDRESSTYPE = "addresstype";
	public final static String DEFAULT_IPADDRESS = "ipaddress";
	public final static String SUBNET_MASK = "SubnetMask";
	/**
	 * DEFAULT_GATEWAY holds the same "ipaddress" as DEFAULT_IPADDRESS, so SQL built with either
	 * name refers to one column.
	 */
	public final static String DEFAULT_GATEWAY = "ipaddress";
	
	//organization
	public final static String ORGANIZATION = "organization";
	/**
	 * organization, nlocation and glocation share one shape: an id, "display_name", "path", and
	 * add and delete dates prefixed with the table name. "display_name" and "path" are the same
	 * strings in all three, so a join across them must qualify these columns by table.
	 */
	public final static String ORGANIZATION_ORGANIZATION_ID_SEQ = "organization_organization_id_seq";
	public final static String ORGANIZATION_ID = "organization_id";
	public final static String ORGANIZATION_DISPLAY_NAME = "display_name";
	public final static String ORGANIZATION_PATH = "path";
	public final static String ORGANIZATION_ADDDATE = "organization_adddate";
	public final static String ORGANIZATION_DELETEDATE = "organization_deletedate";
	
	//locations
	public final static String LOCATION = "Location";
	/**
	 * The Location group declares only the table and "Port_ID". LOCATION_PORT_ID equals
	 * CURLOC_PORT_ID and differs only in case from PORT_ID ("port_id").
	 */
	public final static String LOCATION_PORT_ID = "Port_ID";
	
	//n_location locations
	public final static String N_LOCATION = "nlocation";
	public final static String NLOCATION_NLOCATION_ID_SEQ = "nlocation_nlocation_id_seq";
	public final static String N_LOCATION_ID = "nlocation_id";
	public final static String N_LOCATION_DISPLAY_NAME = "display_name";
	public final static String N_LOCATION_PATH = "path";
	public final static String N_LOCATION_ADDDATE = "nlocation_adddate";
	public final static String N_LOCATION_DELETEDATE = "nlocation_deletedate";
	
	//g_location locations
	public final static String G_LOCATION = "glocation";
	public final static String GLOCATION_GLOCATION_ID_SEQ = "glocation_glocation_id_seq";
	public final static String G_LOCATION_ID = "glocation_id";
	public final static String G_LOCATION_PATH = "path";
	public final static String G_LOCATION_DISPLAY_NAME = "display_name";
	public final static String G_LOCATION_ADDDATE = "glocation_adddate";
	public final static String G_LOCATION_DELETEDATE = "glocation_deletedate";
	
	//views
	public final static String VIEW_G_LOCATION_RELATION = "view_glocation_relation";
	/**
	 * There is one relation view name each for glocation, nlocation and organization. No column
	 * names are declared for these views.
	 */
	public final static String VIEW_N_LOCATION_RELATION = "view_nlocation_relation";
	public final static String VIEW_ORGANIZATION_RELATION = "view_organization_relation";
	
	//DEFAULTRouter
	public final static String DEFAULTROUTER = "DEFAULTRouter";
	/**
	 * "DEFAULTRouter" and DEFAULT_ROUTER's "DefaultRouter" differ only in case. Whether they reach
	 * the same table depends on how the SQL built from them treats case.
	 */
	public final static String DEFAULTROUTER_NETWORK_ID = "Network_ID";
	public final static String DEFAULTROUTER_IPADDRESS = "IPAddress";

	//port
	public final static String PORT = "Port";
	/**
	 * Port's names are all lower case. PORT_SWITCH_ID ("switch_id") differs from SWITCH_ID
	 * ("Switch_ID") only in case. Its "vlan_id" is a third spelling beside TCHD_VLANID ("VlanID")
	 * and CURRENT_TCHD_VLANID ("vlanid").
	 */
	public final static String PORT_PORT_ID_SEQ = "port_port_id_seq";
	public final static String PORT_ID = "port_id";
	public final static String PORT_NAME = "portname";
	public final static String PORT_NUMBER = "portnumber";
	public final static String PORT_VLAN_ID = "vlan_id";
	public final static String PORT_MEDIATYPE = "mediatype";
	public final static String PORT_SECURITYTYPE = "portsecuritytype";
	public final static String PORT_STATUS = "portstatus";
	public final static String PORT_ADDDATE = "port_adddate";
	public final static String PORT_MODIFYDATE = "port_modifydate";
	public final static String PORT_NETWORK_ID = "network_id";
	public final static String PORT_SWITCH_ID = "switch_id";
	public final static String PORT_GLOCATION_ID = "glocation_id";
	public final static String PORT_NLOCATION_ID = "nlocation_id";
	public final static String PORT_ORGANIZATION_ID = "organization_id";

	//current terminal connection history
	public final static String CURRENT_TCHD = "CurrentTCHD";
	/**
	 * Ignoring case, nineteen of these twenty-two columns equal TCHD_ values: "macaddress", for
	 * example, matches "MACAddress". The exceptions are ReleasedTime, which exists only in the
	 * history group, and "networkaddresstype" and "sourceaddresstype", which exist only here.
	 */
	public final static String CURRENT_TCHD_MACADDRESS = "macaddress";
	public final static String CURRENT_TCHD_ADDRESSTYPE = "addresstype";
	public final static String CURRENT_TCHD_IPADDRESS = "ipaddress";
	public final static String CURRENT_TCHD_ASSIGNEDIPADDRESS = "assignedipaddress";
	public final static String CURRENT_TCHD_NETWORKADDRESSTYPE = "networkaddresstype";
	public final static String CURRENT_TCHD_NETWORKADDRESS = "networkaddress";
	public final static String CURRENT_TCHD_SUBNETMASK = "subnetmask";
	public final static String CURRENT_TCHD_CONNECTIONSTATUS = "connectionstatus";
	public final static String CURRENT_TCHD_TERMINALSTATUS = "terminalstatus";
	public final static String CURRENT_TCHD_SOURCEID = "sourceid";
	public final static String CURRENT_TCHD_SOURCETYPE = "sourcetype";
	public final static String CURRENT_TCHD_VLANID = "vlanid";
	public final static String CURRENT_TCHD_SOURCEADDRESSTYPE = "sourceaddresstype";
	public final static String CURRENT_TCHD_SOURCEADDRESS = "sourceaddress";
	public final static String CURRENT_TCHD_SOURCENAME = "sourcename";
	public final static String CURRENT_TCHD_SOURCEINTERFACE = "sourceinterface";
	public final static String CURRENT_TCHD_CONNECTEDTIME = "connectedtime";
	public final static String CURRENT_TCHD_UPDATETIME = "updatetime";
	public final static String CURRENT_TCHD_USER_ID = "user_id";
	public final static String CURRENT_TCHD_MANAGERID = "managerid";
	public final static String CURRENT_TCHD_GLOCATION_ID = "glocation_id";
	public final static String CURRENT_TCHD_NLOCATION_ID = "nlocation_id";
	
	//CurrentLocation
	public final static String CURRENTLOCATION = "CurrentLocation";
	/**
	 * CURRENT_GLOCATION_ID ("currentglocation_id") is a column apart from CURLOC_GLOCATION_ID
	 * ("glocation_id"), and its constant lacks the CURLOC_ prefix.
	 */
	public final static String CURLOC_MACADDRESS = "MACAddress";
	public final static String CURLOC_PORT_ID = "Port_ID";
	public final static String CURLOC_GLOCATION_ID = "glocation_id";
	public final static String CURRENT_GLOCATION_ID = "currentglocation_id";
	
	//PermittedLocations
	public final static String PERMITTEDLOCATIONS = "PermittedLocations";
	/**
	 * PERLOC_GLOCATION_ID is mixed case ("GLocation_ID"), while CURLOC_GLOCATION_ID is lower case
	 * ("glocation_id").
	 */
	public final static String PERLOC_MACADDRESS = "MACAddress";
	public final static String PERLOC_GLOCATION_ID = "GLocation_ID";
	
	//VLAN view
	public final static String VIEW_USER_AUTHINFO = "View_User_AuthInfo"; 
	/**
	 * The view's user columns end in "_View", so "User_ID_View", "Identification_View" and
	 * "User_Name_View" are distinct strings from Users' "User_ID", "Identification" and
	 * "User_Name".
	 */
	public final static String VIEW_USER_AUTH_USER_ID = "User_ID_View";
	public final static String VIEW_USER_AUTH_IDENTIFICATION = "Identification_View";
	public final static String VIEW_USER_AUTH_USERNAME = "User_Name_View";
	public final static String VIEW_USER_AUTH_ACCOUNT = "Account";
	public final static String VIEW_USER_AUTH_VLANID = "VLAN_ID";
	public final static String VIEW_USER_AUTH_QUA_SET_CNT = "Quarantine_Setting_Count";
	
	//Sensor Auxiliary Information
	public final static String SENSORAUXINFO_TABLE = "sensorauxinfo";
	/**
	 * Only this group's table constant ends in _TABLE. Its column values are lower case up to
	 * "interface" and mixed case from "VersionNumber" on.
	 */
	public final static String SENSORAUXINFO_MACADDRESS = "macaddress";
	public final static String SENSORAUXINFO_BROADCASTADDRESS = "broadcastaddress";
	public final static String SENSORAUXINFO_MODELNUMBER = "modelnumber";
	public final static String SENSORAUXINFO_IPADDRESS = "ipaddress";
	public final static String SENSORAUXINFO_ADDRESSTYPE = "addresstype";
	public final static String SENSORAUXINFO_INTERFACE = "interface";
	public final static String SENSORAUXINFO_VERSION = "VersionNumber";
	public final static String SENSORAUXINFO_BUILDID = "BuildID";
	public final static String SENSORAUXINFO_MANAGER_ADDRESS_TYPE = "ManagerAddressType";
	public final static String SENSORAUXINFO_MANAGER_ADDRESS = "ManagerAddress";
	public final static String SENSORAUXINFO_MANAGER_PORT = "ManagerPort";
	public final static String SENSORAUXINFO_NOTIFICATION_IVAL = "NotificationInterval";
	public final static String SENSORAUXINFO_POISONING_RESTRICTION = "PoisoningRestriction";
	public final static String SENSORAUXINFO_POISONING_ORDER = "PoisoningOrder";
	public final static String SENSORAUXINFO_ACTIVE_DETECTION = "ActiveDetection";
	/**
	 * The constant is spelled SENSORAUXINFO_RETRIVED_DATE while its value is "RetrievedDate". Code
	 * must refer to the constant by its name exactly as spelled.
	 */
	public final static String SENSORAUXINFO_RETRIVED_DATE = "RetrievedDate";
	public final static String SENSORAUXINFO_PATCHED_DATE = "PatchedDate";
}
