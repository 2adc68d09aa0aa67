-- PostgreSQL schema of the network-access manager: the tables, views and functions that the
-- database managers and the two CSV preprocessors use.
--
-- Load it into an empty database owned by the user in config/db.properties:
--   psql -v ON_ERROR_STOP=1 -h 127.0.0.1 -U mobius mobius -f schema/postgresql.sql
--
-- The code writes dates as quoted strings ("yyyy-MM-dd HH:mm:ss" or "yyyy/MM/dd HH:mm:ss"), which
-- timestamp columns accept; the two exceptions are explained at their tables. Tables whose rows
-- the code inserts without an ID, or whose maximum ID it reads, number their IDs from a sequence
-- named <table>_<id column>_seq, which the CSV import moves past the imported IDs.

-- Locations: geographical (glocation), network (nlocation) and organization trees.
CREATE TABLE glocation (
	glocation_id bigserial PRIMARY KEY,
	display_name varchar,
	path varchar,
	glocation_adddate timestamp,
	glocation_deletedate timestamp
);

CREATE TABLE nlocation (
	nlocation_id bigserial PRIMARY KEY,
	display_name varchar,
	path varchar,
	nlocation_adddate timestamp,
	nlocation_deletedate timestamp
);

CREATE TABLE organization (
	organization_id bigserial PRIMARY KEY,
	display_name varchar,
	path varchar,
	organization_adddate timestamp,
	organization_deletedate timestamp
);

-- ID 1 of each tree stands for "no location" in the code (the CSV preprocessors, for one).
INSERT INTO glocation (glocation_id, display_name, path) VALUES (1, '', '');
INSERT INTO nlocation (nlocation_id, display_name, path) VALUES (1, '', '');
INSERT INTO organization (organization_id, display_name, path) VALUES (1, '', '');
ALTER SEQUENCE glocation_glocation_id_seq RESTART WITH 2;
ALTER SEQUENCE nlocation_nlocation_id_seq RESTART WITH 2;
ALTER SEQUENCE organization_organization_id_seq RESTART WITH 2;

-- Users. An organization ID of 0 is left out on insert; the readers take 1 then.
CREATE TABLE Users (
	User_ID bigserial PRIMARY KEY,
	User_Password varchar,
	User_Type varchar,
	Identification varchar,
	User_Name varchar,
	User_Kana varchar,
	User_Email varchar,
	User_Organization varchar,
	User_Address varchar,
	User_Phone varchar,
	User_Info varchar,
	User_AddDate timestamp,
	User_ModifyDate timestamp,
	User_DeleteDate timestamp,
	organization_id bigint DEFAULT 1
);

-- Attribute/value options of a user; the code writes the login account as Attribute 'ACCOUNT'.
CREATE TABLE UserOptions (
	ID bigserial PRIMARY KEY,
	User_ID bigint,
	Attribute varchar,
	Op varchar,
	Value varchar
);

-- One row per user with the authentication options: the account (option ACCOUNT), the current
-- VLAN (option VLAN_ID) and the number of quarantine settings (options QUARANTINE).
CREATE VIEW View_User_AuthInfo AS
SELECT Users.User_ID AS User_ID_View,
	Users.Identification AS Identification_View,
	Users.User_Name AS User_Name_View,
	max(UserOptions.Value) FILTER (WHERE UserOptions.Attribute = 'ACCOUNT') AS Account,
	max(UserOptions.Value) FILTER (WHERE UserOptions.Attribute = 'VLAN_ID') AS VLAN_ID,
	count(UserOptions.ID) FILTER (WHERE UserOptions.Attribute = 'QUARANTINE') AS Quarantine_Setting_Count
FROM Users LEFT JOIN UserOptions ON UserOptions.User_ID = Users.User_ID
GROUP BY Users.User_ID;

-- The stored form of a password (UserDBManager.getEncryptedPassword); PASSWORD is the same
-- function under the name UserDBManager.updatePassword calls.
CREATE FUNCTION User_Password(varchar) RETURNS varchar
	AS 'SELECT md5($1)::varchar' LANGUAGE sql IMMUTABLE;

CREATE FUNCTION PASSWORD(varchar) RETURNS varchar
	AS 'SELECT User_Password($1)' LANGUAGE sql IMMUTABLE;

-- Terminals, their further IP addresses, and disposed terminals. Inserts leave out location and
-- organization IDs of 0 (or 1, "no location") and, for terminals registered automatically, the
-- address type (1, dynamic, the Terminal default); the readers parse them as numbers.
CREATE TABLE Terminal (
	Terminal_UserID bigint,
	Terminal_MACAddress varchar,
	Terminal_Name varchar,
	Terminal_Description varchar,
	Address_Allocation varchar,
	Terminal_AddDate timestamp,
	Terminal_ModifyDate timestamp,
	addresstype integer DEFAULT 1,
	terminal_ipaddress varchar,
	glocation_id bigint DEFAULT 1,
	organization_id bigint DEFAULT 1,
	nlocation_id bigint DEFAULT 1,
	terminal_key varchar
);

CREATE TABLE TerminalAddress (
	MACAddress varchar,
	AddressType integer,
	IPAddress varchar,
	NetworkAddress varchar,
	SubnetMask varchar
);

-- Terminal_DisposalDate is a date: TerminalDBManager.deleteDisposedTerminal subtracts it from
-- the current date and compares the difference with a number of days.
CREATE TABLE DisposalTerminal (
	Terminal_UserID bigint,
	Terminal_MACAddress varchar,
	Terminal_Name varchar,
	Terminal_Description varchar,
	Address_Allocation varchar,
	Terminal_AddDate timestamp,
	Terminal_ModifyDate timestamp,
	Terminal_LastFoundDate timestamp,
	Terminal_DisposalDate date,
	addresstype integer,
	terminal_ipaddress varchar,
	glocation_id bigint DEFAULT 1,
	organization_id bigint DEFAULT 1,
	nlocation_id bigint DEFAULT 1,
	terminal_key varchar,
	TerminalAddresses varchar
);

-- Networks and their default routers.
CREATE TABLE Network (
	Network_ID bigserial PRIMARY KEY,
	NetworkName varchar,
	NetworkAddress varchar,
	SubnetMask varchar,
	networkaddresstype varchar
);

CREATE TABLE DefaultRouter (
	network_id bigint,
	ipaddress varchar
);

-- Switches and their ports. Switch_Modifydate is text: the master browser's switch modification
-- writes the quoted word null there when the switch was never modified.
CREATE TABLE Switch (
	Switch_ID bigserial PRIMARY KEY,
	Switchname varchar,
	Addresstype integer,
	IPAddress varchar,
	Productname varchar,
	Serialnumber varchar,
	Partnumber varchar,
	OSversion varchar,
	Syscontact varchar,
	Syslocation varchar,
	Description varchar,
	Switchtype varchar,
	Switchstatus varchar,
	Switch_Adddate timestamp,
	Switch_Modifydate varchar,
	Switch_Deletedate timestamp,
	Authprotocol varchar,
	Authinfo1 varchar,
	Authinfo2 varchar,
	Authinfo3 varchar,
	Authinfo4 varchar,
	Authinfo5 varchar,
	Authinfo6 varchar,
	Glocation_ID bigint,
	Organization_ID bigint
);

CREATE TABLE Port (
	port_id bigserial PRIMARY KEY,
	portname varchar,
	portnumber integer,
	vlan_id integer,
	mediatype varchar,
	portsecuritytype varchar,
	portstatus varchar,
	port_adddate timestamp,
	port_modifydate timestamp,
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
	MACAddress varchar,
	GLocation_ID bigint
);

CREATE TABLE CurrentLocation (
	MACAddress varchar,
	glocation_id bigint,
	Port_ID bigint
);

-- Servers (sensors' hosts), their services (interfaces, switch monitors) and the networks a
-- server watches (inserted without a column list).
CREATE TABLE Server (
	ID bigserial PRIMARY KEY,
	Name varchar,
	IPAddress varchar,
	Description varchar,
	TimeZone varchar,
	EntryDate timestamp,
	DeleteDate timestamp,
	GLocation_ID bigint DEFAULT 1,
	Organization_ID bigint DEFAULT 1
);

-- Sensor registration leaves out location IDs of 0 or less; the sensor view's readers parse them,
-- so they default to 1, "no location", as the Server's do.
CREATE TABLE Service (
	Service_ID bigserial PRIMARY KEY,
	Server_ID bigint,
	Switch_ID bigint,
	Manager_ID integer,
	ServiceType varchar,
	AppType varchar,
	LogFilePath varchar,
	Interface varchar,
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
	CAST(NULL AS bigint) AS Port_GLocation_ID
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
LEFT JOIN Port ON Service.AppType = 'SwiMon' AND CAST(Port.port_id AS varchar) = Service.LogFilePath
WHERE Switch.Switch_Deletedate IS NULL;

-- Auxiliary information a sensor reports per interface; its dates are kept as the sensor sends them.
CREATE TABLE sensorauxinfo (
	ipaddress varchar,
	interface varchar,
	macaddress varchar,
	broadcastaddress varchar,
	modelnumber varchar,
	VersionNumber varchar,
	BuildID varchar,
	ManagerAddress varchar,
	ManagerPort integer,
	NotificationInterval integer,
	PoisoningRestriction integer,
	PoisoningOrder integer,
	ActiveDetection integer,
	RetrievedDate varchar,
	PatchedDate varchar
);

-- Alarms, notices, ApMan events. An alarm without a sensor leaves out NLocation_ID and
-- GLocation_ID, which the search reads back as properties that can't be null: they default to 0.
CREATE TABLE Alarm (
	Alarm_ID serial PRIMARY KEY,
	Alarm_Type integer,
	Timestamp timestamp,
	MACAddress varchar,
	IPAddress varchar,
	Source_ID bigint,
	Manager_ID integer,
	NLocation_ID bigint DEFAULT 0,
	GLocation_ID bigint DEFAULT 0,
	Properties varchar
);

CREATE TABLE notice (
	notice_id serial PRIMARY KEY,
	timestamp timestamp,
	notice_type integer,
	result_type integer,
	ipaddress varchar,
	manager_id integer,
	message varchar,
	properties varchar
);

CREATE TABLE apmaneventtable (
	event_id serial PRIMARY KEY,
	timestamp timestamp,
	managerid integer,
	monitoraddresstype integer,
	monitoraddress varchar,
	monitorinterface varchar,
	alerttype integer,
	targetipaddresstype integer,
	targetipaddress varchar,
	statustype integer,
	rulename varchar,
	impact integer,
	rulecontent varchar
);

-- Terminal connection history. The code leaves out AddressType, GLocation_ID and NLocation_ID
-- (history) and SourceID (current) on some inserts and reads them back as numbers: they default to 0.
CREATE TABLE TerminalConnectionHistoryDB (
	MACAddress varchar,
	AddressType integer DEFAULT 0,
	IPAddress varchar,
	AssignedIPAddress varchar,
	NetworkAddress varchar,
	SubnetMask varchar,
	ConnectionStatus varchar,
	TerminalStatus varchar,
	SourceID bigint,
	SourceType varchar,
	SourceInterface varchar,
	SourceAddress varchar,
	SourceName varchar,
	VlanID integer,
	ConnectedTime timestamp,
	UpdateTime timestamp,
	ReleasedTime timestamp,
	User_ID bigint,
	ManagerID integer,
	GLocation_ID bigint DEFAULT 0,
	NLocation_ID bigint DEFAULT 0
);

CREATE TABLE CurrentTCHD (
	MACAddress varchar,
	AddressType integer,
	IPAddress varchar,
	AssignedIPAddress varchar,
	NetworkAddress varchar,
	SubnetMask varchar,
	ConnectionStatus varchar,
	TerminalStatus varchar,
	SourceID bigint DEFAULT 0,
	SourceType varchar,
	SourceInterface varchar,
	SourceAddress varchar,
	SourceName varchar,
	VlanID integer,
	ConnectedTime timestamp,
	UpdateTime timestamp,
	User_ID bigint,
	ManagerID integer,
	GLocation_ID bigint,
	NLocation_ID bigint
);

-- Schema version (VersionDBManager returns the first row's values)
CREATE TABLE Version (
	Version varchar
);
