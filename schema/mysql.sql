-- MySQL (MariaDB) schema of the network-access manager: the same tables, views and function as
-- schema/postgresql.sql, for DB_TYPE=MySQL in config/db.properties.
--
-- The code writes table names in mixed case (e.g. DefaultRouter and defaultrouter), so the server
-- must fold them: lower_case_table_names = 1 under [mariadbd] before the first start. Load it into
-- an empty database that the user in config/db.properties may use:
--   mariadb -h 127.0.0.1 -u mobius -p mobius < schema/mysql.sql
--
-- Text columns are varchar(255), long free text is text; timestamps are datetime. Tables whose rows
-- the code inserts without an ID number them by AUTO_INCREMENT.

-- Locations: geographical (glocation), network (nlocation) and organization trees.
CREATE TABLE glocation (
	glocation_id bigint AUTO_INCREMENT PRIMARY KEY,
	display_name varchar(255),
	path varchar(255),
	glocation_adddate datetime,
	glocation_deletedate datetime
);

CREATE TABLE nlocation (
	nlocation_id bigint AUTO_INCREMENT PRIMARY KEY,
	display_name varchar(255),
	path varchar(255),
	nlocation_adddate datetime,
	nlocation_deletedate datetime
);

CREATE TABLE organization (
	organization_id bigint AUTO_INCREMENT PRIMARY KEY,
	display_name varchar(255),
	path varchar(255),
	organization_adddate datetime,
	organization_deletedate datetime
);

-- ID 1 of each tree stands for "no location" in the code (the CSV preprocessors, for one).
INSERT INTO glocation (glocation_id, display_name, path) VALUES (1, '', '');
INSERT INTO nlocation (nlocation_id, display_name, path) VALUES (1, '', '');
INSERT INTO organization (organization_id, display_name, path) VALUES (1, '', '');

-- Users. An organization ID of 0 is left out on insert; the readers take 1 then.
CREATE TABLE Users (
	User_ID bigint AUTO_INCREMENT PRIMARY KEY,
	User_Password varchar(255),
	User_Type varchar(255),
	Identification varchar(255),
	User_Name varchar(255),
	User_Kana varchar(255),
	User_Email varchar(255),
	User_Organization varchar(255),
	User_Address varchar(255),
	User_Phone varchar(255),
	User_Info text,
	User_AddDate datetime,
	User_ModifyDate datetime,
	User_DeleteDate datetime,
	organization_id bigint DEFAULT 1
);

-- Attribute/value options of a user; the code writes the login account as Attribute 'ACCOUNT'.
CREATE TABLE UserOptions (
	ID bigint AUTO_INCREMENT PRIMARY KEY,
	User_ID bigint,
	Attribute varchar(255),
	Op varchar(255),
	Value varchar(255)
);

-- One row per user with the authentication options: the account (option ACCOUNT), the current
-- VLAN (option VLAN_ID) and the number of quarantine settings (options QUARANTINE).
CREATE VIEW View_User_AuthInfo AS
SELECT Users.User_ID AS User_ID_View,
	Users.Identification AS Identification_View,
	Users.User_Name AS User_Name_View,
	max(CASE WHEN UserOptions.Attribute = 'ACCOUNT' THEN UserOptions.Value END) AS Account,
	max(CASE WHEN UserOptions.Attribute = 'VLAN_ID' THEN UserOptions.Value END) AS VLAN_ID,
	count(CASE WHEN UserOptions.Attribute = 'QUARANTINE' THEN UserOptions.ID END) AS Quarantine_Setting_Count
FROM Users LEFT JOIN UserOptions ON UserOptions.User_ID = Users.User_ID
GROUP BY Users.User_ID;

-- The stored form of a password (UserDBManager.getEncryptedPassword), as in PostgreSQL. The
-- PASSWORD that UserDBManager.updatePassword calls is MariaDB's own function: a stored function
-- can't take its name, so the password it stores is MariaDB's digest (see README).
CREATE FUNCTION User_Password(password varchar(255)) RETURNS varchar(255) DETERMINISTIC
	RETURN md5(password);

-- Terminals, their further IP addresses, and disposed terminals. Inserts leave out location and
-- organization IDs of 0 (or 1, "no location") and, for terminals registered automatically, the
-- address type (1, dynamic, the Terminal default); the readers parse them as numbers.
CREATE TABLE Terminal (
	Terminal_UserID bigint,
	Terminal_MACAddress varchar(255),
	Terminal_Name varchar(255),
	Terminal_Description text,
	Address_Allocation varchar(255),
	Terminal_AddDate datetime,
	Terminal_ModifyDate datetime,
	addresstype integer DEFAULT 1,
	terminal_ipaddress varchar(255),
	glocation_id bigint DEFAULT 1,
	organization_id bigint DEFAULT 1,
	nlocation_id bigint DEFAULT 1,
	terminal_key varchar(255)
);

CREATE TABLE TerminalAddress (
	MACAddress varchar(255),
	AddressType integer,
	IPAddress varchar(255),
	NetworkAddress varchar(255),
	SubnetMask varchar(255)
);

CREATE TABLE DisposalTerminal (
	Terminal_UserID bigint,
	Terminal_MACAddress varchar(255),
	Terminal_Name varchar(255),
	Terminal_Description text,
	Address_Allocation varchar(255),
	Terminal_AddDate datetime,
	Terminal_ModifyDate datetime,
	Terminal_LastFoundDate datetime,
	Terminal_DisposalDate date,
	addresstype integer,
	terminal_ipaddress varchar(255),
	glocation_id bigint DEFAULT 1,
	organization_id bigint DEFAULT 1,
	nlocation_id bigint DEFAULT 1,
	terminal_key varchar(255),
	TerminalAddresses text
);

-- Networks and their default routers.
CREATE TABLE Network (
	Network_ID bigint AUTO_INCREMENT PRIMARY KEY,
	NetworkName varchar(255),
	NetworkAddress varchar(255),
	SubnetMask varchar(255),
	networkaddresstype varchar(255)
);

CREATE TABLE DefaultRouter (
	network_id bigint,
	ipaddress varchar(255)
);

-- Switches and their ports. Switch_Modifydate is text: the master browser's switch modification
-- writes the quoted word null there when the switch was never modified.
CREATE TABLE Switch (
	Switch_ID bigint AUTO_INCREMENT PRIMARY KEY,
	Switchname varchar(255),
	Addresstype integer,
	IPAddress varchar(255),
	Productname varchar(255),
	Serialnumber varchar(255),
	Partnumber varchar(255),
	OSversion varchar(255),
	Syscontact varchar(255),
	Syslocation varchar(255),
	Description text,
	Switchtype varchar(255),
	Switchstatus varchar(255),
	Switch_Adddate datetime,
	Switch_Modifydate varchar(255),
	Switch_Deletedate datetime,
	Authprotocol varchar(255),
	Authinfo1 varchar(255),
	Authinfo2 varchar(255),
	Authinfo3 varchar(255),
	Authinfo4 varchar(255),
	Authinfo5 varchar(255),
	Authinfo6 varchar(255),
	Glocation_ID bigint,
	Organization_ID bigint
);

CREATE TABLE Port (
	port_id bigint AUTO_INCREMENT PRIMARY KEY,
	portname varchar(255),
	portnumber integer,
	vlan_id integer,
	mediatype varchar(255),
	portsecuritytype varchar(255),
	portstatus varchar(255),
	port_adddate datetime,
	port_modifydate datetime,
	network_id bigint,
	switch_id bigint,
	glocation_id bigint,
	nlocation_id bigint
);

-- Ports with a location (master browser switch deletion check).
CREATE TABLE Location (
	Port_ID bigint
);

-- Permitted geographical locations of terminals, and the location each terminal is now
-- permitted at. Both are inserted without a column list, so the column order matters.
CREATE TABLE PermittedLocations (
	MACAddress varchar(255),
	GLocation_ID bigint
);

CREATE TABLE CurrentLocation (
	MACAddress varchar(255),
	glocation_id bigint,
	Port_ID bigint
);

-- Servers (sensors' hosts), their services (interfaces, switch monitors) and the networks a
-- server watches (inserted without a column list).
CREATE TABLE Server (
	ID bigint AUTO_INCREMENT PRIMARY KEY,
	Name varchar(255),
	IPAddress varchar(255),
	Description text,
	TimeZone varchar(255),
	EntryDate datetime,
	DeleteDate datetime,
	GLocation_ID bigint DEFAULT 1,
	Organization_ID bigint DEFAULT 1
);

-- Sensor registration leaves out location IDs of 0 or less; the sensor view's readers parse them,
-- so they default to 1, "no location", as the Server's do.
CREATE TABLE Service (
	Service_ID bigint AUTO_INCREMENT PRIMARY KEY,
	Server_ID bigint,
	Switch_ID bigint,
	Manager_ID integer,
	ServiceType varchar(255),
	AppType varchar(255),
	LogFilePath varchar(255),
	Interface varchar(255),
	Network_ID bigint,
	NLocation_ID bigint DEFAULT 1,
	GLocation_ID bigint
);

CREATE TABLE NetworkServerRelation (
	Network_ID bigint,
	Server_ID bigint
);

-- For each location, which modules still refer to it: a column is not null when at least one
-- live row of that table uses the location.
CREATE VIEW view_glocation_relation AS
SELECT glocation.glocation_id,
	(SELECT min(ID) FROM Server WHERE Server.GLocation_ID = glocation.glocation_id AND DeleteDate IS NULL) AS Server,
	(SELECT min(Service_ID) FROM Service WHERE Service.GLocation_ID = glocation.glocation_id) AS Service,
	(SELECT min(Switch_ID) FROM Switch WHERE Switch.Glocation_ID = glocation.glocation_id AND Switch_Deletedate IS NULL) AS Switch,
	(SELECT min(port_id) FROM Port WHERE Port.glocation_id = glocation.glocation_id) AS Port,
	(SELECT min(Terminal_MACAddress) FROM Terminal WHERE Terminal.glocation_id = glocation.glocation_id) AS Terminal,
	(SELECT min(MACAddress) FROM PermittedLocations WHERE PermittedLocations.GLocation_ID = glocation.glocation_id) AS PermittedLocations
FROM glocation;

CREATE VIEW view_nlocation_relation AS
SELECT nlocation.nlocation_id,
	(SELECT min(Service_ID) FROM Service WHERE Service.NLocation_ID = nlocation.nlocation_id) AS Service,
	(SELECT min(port_id) FROM Port WHERE Port.nlocation_id = nlocation.nlocation_id) AS Port,
	(SELECT min(Terminal_MACAddress) FROM Terminal WHERE Terminal.nlocation_id = nlocation.nlocation_id) AS Terminal
FROM nlocation;

CREATE VIEW view_organization_relation AS
SELECT organization.organization_id,
	(SELECT min(ID) FROM Server WHERE Server.Organization_ID = organization.organization_id AND DeleteDate IS NULL) AS Server,
	(SELECT min(Switch_ID) FROM Switch WHERE Switch.Organization_ID = organization.organization_id AND Switch_Deletedate IS NULL) AS Switch,
	(SELECT min(User_ID) FROM Users WHERE Users.organization_id = organization.organization_id AND User_DeleteDate IS NULL) AS Users,
	(SELECT min(Terminal_MACAddress) FROM Terminal WHERE Terminal.organization_id = organization.organization_id) AS Terminal
FROM organization;

-- Sensors, alarms, notices, ApMan events, terminal connection history and the schema version.

-- Sensors: the sensor view over Service with its owner (a Server or a Switch) and its Network.
-- Param1 is Service.LogFilePath (a sensor's version, a SwiMon's port_id), Param2 is
-- Service.Interface, Owner_ID is Server.ID or Switch.Switch_ID.
CREATE VIEW view_Sensor AS
SELECT Service.Service_ID, Service.Manager_ID, Service.ServiceType, Service.AppType,
	Service.LogFilePath AS Param1, Service.Interface AS Param2,
	Service.Network_ID, Network.NetworkName, Network.NetworkAddress, Network.SubnetMask,
	Service.NLocation_ID, Server.ID AS Owner_ID, Server.IPAddress, Server.Name,
	Server.Description, Server.GLocation_ID, Server.Organization_ID,
	CAST(NULL AS SIGNED) AS Port_GLocation_ID
FROM Service
JOIN Server ON Service.Server_ID = Server.ID
LEFT JOIN Network ON Service.Network_ID = Network.Network_ID
WHERE Server.DeleteDate IS NULL
UNION ALL
SELECT Service.Service_ID, Service.Manager_ID, Service.ServiceType, Service.AppType,
	Service.LogFilePath, Service.Interface,
	Service.Network_ID, Network.NetworkName, Network.NetworkAddress, Network.SubnetMask,
	Service.NLocation_ID, Switch.Switch_ID, Switch.IPAddress, Switch.Switchname,
	Switch.Description, Switch.Glocation_ID, Switch.Organization_ID,
	Port.glocation_id
FROM Service
JOIN Switch ON Service.Switch_ID = Switch.Switch_ID
LEFT JOIN Network ON Service.Network_ID = Network.Network_ID
LEFT JOIN Port ON Service.AppType = 'SwiMon' AND CAST(Port.port_id AS CHAR) = Service.LogFilePath
WHERE Switch.Switch_Deletedate IS NULL;

-- Auxiliary information a sensor reports per interface; its dates are kept as the sensor sends them.
CREATE TABLE sensorauxinfo (
	ipaddress varchar(255),
	interface varchar(255),
	macaddress varchar(255),
	broadcastaddress varchar(255),
	modelnumber varchar(255),
	VersionNumber varchar(255),
	BuildID varchar(255),
	ManagerAddress varchar(255),
	ManagerPort integer,
	NotificationInterval integer,
	PoisoningRestriction integer,
	PoisoningOrder integer,
	ActiveDetection integer,
	RetrievedDate varchar(255),
	PatchedDate varchar(255)
);

-- Alarms, notices, ApMan events. An alarm without a sensor leaves out NLocation_ID and
-- GLocation_ID, which the search reads back as properties that can't be null: they default to 0.
CREATE TABLE Alarm (
	Alarm_ID integer AUTO_INCREMENT PRIMARY KEY,
	Alarm_Type integer,
	Timestamp datetime,
	MACAddress varchar(255),
	IPAddress varchar(255),
	Source_ID bigint,
	Manager_ID integer,
	NLocation_ID bigint DEFAULT 0,
	GLocation_ID bigint DEFAULT 0,
	Properties text
);

CREATE TABLE notice (
	notice_id integer AUTO_INCREMENT PRIMARY KEY,
	timestamp datetime,
	notice_type integer,
	result_type integer,
	ipaddress varchar(255),
	manager_id integer,
	message text,
	properties text
);

CREATE TABLE apmaneventtable (
	event_id integer AUTO_INCREMENT PRIMARY KEY,
	timestamp datetime,
	managerid integer,
	monitoraddresstype integer,
	monitoraddress varchar(255),
	monitorinterface varchar(255),
	alerttype integer,
	targetipaddresstype integer,
	targetipaddress varchar(255),
	statustype integer,
	rulename varchar(255),
	impact integer,
	rulecontent text
);

-- Terminal connection history. The code leaves out AddressType, GLocation_ID and NLocation_ID
-- (history) and SourceID (current) on some inserts and reads them back as numbers: they default to 0.
CREATE TABLE TerminalConnectionHistoryDB (
	MACAddress varchar(255),
	AddressType integer DEFAULT 0,
	IPAddress varchar(255),
	AssignedIPAddress varchar(255),
	NetworkAddress varchar(255),
	SubnetMask varchar(255),
	ConnectionStatus varchar(255),
	TerminalStatus varchar(255),
	SourceID bigint,
	SourceType varchar(255),
	SourceInterface varchar(255),
	SourceAddress varchar(255),
	SourceName varchar(255),
	VlanID integer,
	ConnectedTime datetime,
	UpdateTime datetime,
	ReleasedTime datetime,
	User_ID bigint,
	ManagerID integer,
	GLocation_ID bigint DEFAULT 0,
	NLocation_ID bigint DEFAULT 0
);

CREATE TABLE CurrentTCHD (
	MACAddress varchar(255),
	AddressType integer,
	IPAddress varchar(255),
	AssignedIPAddress varchar(255),
	NetworkAddress varchar(255),
	SubnetMask varchar(255),
	ConnectionStatus varchar(255),
	TerminalStatus varchar(255),
	SourceID bigint DEFAULT 0,
	SourceType varchar(255),
	SourceInterface varchar(255),
	SourceAddress varchar(255),
	SourceName varchar(255),
	VlanID integer,
	ConnectedTime datetime,
	UpdateTime datetime,
	User_ID bigint,
	ManagerID integer,
	GLocation_ID bigint,
	NLocation_ID bigint
);

-- Schema version (VersionDBManager returns the first row's values)
CREATE TABLE Version (
	Version varchar(255)
);
