-- SQL Server schema of the network-access manager: the same tables, views and functions as
-- schema/postgresql.sql, for DB_TYPE=MSSQLServer2005 in config/db.properties, and the function
-- isBelongTo that the mssql classes call.
--
-- The mssql classes call isBelongTo as <USER>.isBelongTo(...), USER being the one in
-- config/db.properties, so everything goes into the schema of that name: load this file as that
-- user, whose default schema it is, into a database with a case-insensitive collation (the code
-- writes table names in mixed case, e.g. DefaultRouter and defaultrouter); see README:
--   sqlcmd -C -b -S 127.0.0.1 -U mobius -P mobius -d mobius -i schema/mssql.sql
--
-- Text columns are nvarchar(255), long free text is nvarchar(max); timestamps are datetime, which
-- reads the code's "yyyy-MM-dd HH:mm:ss" and "yyyy/MM/dd HH:mm:ss" under the default language
-- (us_english). Tables whose rows the code inserts without an ID number them by IDENTITY; the CSV
-- import writes its own IDs between SET IDENTITY_INSERT ON and OFF. Each view and function is a
-- batch of its own (GO).

-- Locations: geographical (glocation), network (nlocation) and organization trees.
CREATE TABLE glocation (
	glocation_id bigint IDENTITY(1,1) PRIMARY KEY,
	display_name nvarchar(255),
	path nvarchar(255),
	glocation_adddate datetime,
	glocation_deletedate datetime
);

CREATE TABLE nlocation (
	nlocation_id bigint IDENTITY(1,1) PRIMARY KEY,
	display_name nvarchar(255),
	path nvarchar(255),
	nlocation_adddate datetime,
	nlocation_deletedate datetime
);

CREATE TABLE organization (
	organization_id bigint IDENTITY(1,1) PRIMARY KEY,
	display_name nvarchar(255),
	path nvarchar(255),
	organization_adddate datetime,
	organization_deletedate datetime
);

GO

-- ID 1 of each tree stands for "no location" in the code (the CSV preprocessors, for one).
SET IDENTITY_INSERT glocation ON;
INSERT INTO glocation (glocation_id, display_name, path) VALUES (1, '', '');
SET IDENTITY_INSERT glocation OFF;
SET IDENTITY_INSERT nlocation ON;
INSERT INTO nlocation (nlocation_id, display_name, path) VALUES (1, '', '');
SET IDENTITY_INSERT nlocation OFF;
SET IDENTITY_INSERT organization ON;
INSERT INTO organization (organization_id, display_name, path) VALUES (1, '', '');
SET IDENTITY_INSERT organization OFF;

-- Users. An organization ID of 0 is left out on insert; the readers take 1 then.
CREATE TABLE Users (
	User_ID bigint IDENTITY(1,1) PRIMARY KEY,
	User_Password nvarchar(255),
	User_Type nvarchar(255),
	Identification nvarchar(255),
	User_Name nvarchar(255),
	User_Kana nvarchar(255),
	User_Email nvarchar(255),
	User_Organization nvarchar(255),
	User_Address nvarchar(255),
	User_Phone nvarchar(255),
	User_Info nvarchar(max),
	User_AddDate datetime,
	User_ModifyDate datetime,
	User_DeleteDate datetime,
	organization_id bigint DEFAULT 1
);

-- Attribute/value options of a user; the code writes the login account as Attribute 'ACCOUNT'.
CREATE TABLE UserOptions (
	ID bigint IDENTITY(1,1) PRIMARY KEY,
	User_ID bigint,
	Attribute nvarchar(255),
	Op nvarchar(255),
	Value nvarchar(255)
);

GO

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
GROUP BY Users.User_ID, Users.Identification, Users.User_Name;
GO

-- The stored form of a password (UserDBManager.getEncryptedPassword), the md5 as in PostgreSQL;
-- PASSWORD is the same function under the name UserDBManager.updatePassword calls. The code calls
-- both without a schema, which SQL Server does not allow for its scalar functions (see README).
CREATE FUNCTION User_Password(@password varchar(255)) RETURNS varchar(255)
AS
BEGIN
	RETURN lower(CONVERT(varchar(32), HASHBYTES('MD5', @password), 2));
END;
GO
CREATE FUNCTION PASSWORD(@password varchar(255)) RETURNS varchar(255)
AS
BEGIN
	RETURN lower(CONVERT(varchar(32), HASHBYTES('MD5', @password), 2));
END;
GO

-- Terminals, their further IP addresses, and disposed terminals. Inserts leave out location and
-- organization IDs of 0 (or 1, "no location") and, for terminals registered automatically, the
-- address type (1, dynamic, the Terminal default); the readers parse them as numbers.
CREATE TABLE Terminal (
	Terminal_UserID bigint,
	Terminal_MACAddress nvarchar(255),
	Terminal_Name nvarchar(255),
	Terminal_Description nvarchar(max),
	Address_Allocation nvarchar(255),
	Terminal_AddDate datetime,
	Terminal_ModifyDate datetime,
	addresstype int DEFAULT 1,
	terminal_ipaddress nvarchar(255),
	glocation_id bigint DEFAULT 1,
	organization_id bigint DEFAULT 1,
	nlocation_id bigint DEFAULT 1,
	terminal_key nvarchar(255)
);

CREATE TABLE TerminalAddress (
	MACAddress nvarchar(255),
	AddressType int,
	IPAddress nvarchar(255),
	NetworkAddress nvarchar(255),
	SubnetMask nvarchar(255)
);

-- Terminal_DisposalDate is a datetime: TerminalDBManager.deleteDisposedTerminal subtracts it from
-- the current date and compares the difference with a number of days, which SQL Server does for
-- datetime (not for date).
CREATE TABLE DisposalTerminal (
	Terminal_UserID bigint,
	Terminal_MACAddress nvarchar(255),
	Terminal_Name nvarchar(255),
	Terminal_Description nvarchar(max),
	Address_Allocation nvarchar(255),
	Terminal_AddDate datetime,
	Terminal_ModifyDate datetime,
	Terminal_LastFoundDate datetime,
	Terminal_DisposalDate datetime,
	addresstype int,
	terminal_ipaddress nvarchar(255),
	glocation_id bigint DEFAULT 1,
	organization_id bigint DEFAULT 1,
	nlocation_id bigint DEFAULT 1,
	terminal_key nvarchar(255),
	TerminalAddresses nvarchar(max)
);

-- Networks and their default routers.
CREATE TABLE Network (
	Network_ID bigint IDENTITY(1,1) PRIMARY KEY,
	NetworkName nvarchar(255),
	NetworkAddress nvarchar(255),
	SubnetMask nvarchar(255),
	networkaddresstype nvarchar(255)
);

CREATE TABLE DefaultRouter (
	network_id bigint,
	ipaddress nvarchar(255)
);

-- Switches and their ports. Switch_Modifydate is text: the master browser's switch modification
-- writes the quoted word null there when the switch was never modified.
CREATE TABLE Switch (
	Switch_ID bigint IDENTITY(1,1) PRIMARY KEY,
	Switchname nvarchar(255),
	Addresstype int,
	IPAddress nvarchar(255),
	Productname nvarchar(255),
	Serialnumber nvarchar(255),
	Partnumber nvarchar(255),
	OSversion nvarchar(255),
	Syscontact nvarchar(255),
	Syslocation nvarchar(255),
	Description nvarchar(max),
	Switchtype nvarchar(255),
	Switchstatus nvarchar(255),
	Switch_Adddate datetime,
	Switch_Modifydate nvarchar(255),
	Switch_Deletedate datetime,
	Authprotocol nvarchar(255),
	Authinfo1 nvarchar(255),
	Authinfo2 nvarchar(255),
	Authinfo3 nvarchar(255),
	Authinfo4 nvarchar(255),
	Authinfo5 nvarchar(255),
	Authinfo6 nvarchar(255),
	Glocation_ID bigint,
	Organization_ID bigint
);

CREATE TABLE Port (
	port_id bigint IDENTITY(1,1) PRIMARY KEY,
	portname nvarchar(255),
	portnumber int,
	vlan_id int,
	mediatype nvarchar(255),
	portsecuritytype nvarchar(255),
	portstatus nvarchar(255),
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
	MACAddress nvarchar(255),
	GLocation_ID bigint
);

CREATE TABLE CurrentLocation (
	MACAddress nvarchar(255),
	glocation_id bigint,
	Port_ID bigint
);

-- Servers (sensors' hosts), their services (interfaces, switch monitors) and the networks a
-- server watches (inserted without a column list).
CREATE TABLE Server (
	ID bigint IDENTITY(1,1) PRIMARY KEY,
	Name nvarchar(255),
	IPAddress nvarchar(255),
	Description nvarchar(max),
	TimeZone nvarchar(255),
	EntryDate datetime,
	DeleteDate datetime,
	GLocation_ID bigint DEFAULT 1,
	Organization_ID bigint DEFAULT 1
);

-- Sensor registration leaves out location IDs of 0 or less; the sensor view's readers parse them,
-- so they default to 1, "no location", as the Server's do.
CREATE TABLE Service (
	Service_ID bigint IDENTITY(1,1) PRIMARY KEY,
	Server_ID bigint,
	Switch_ID bigint,
	Manager_ID int,
	ServiceType nvarchar(255),
	AppType nvarchar(255),
	LogFilePath nvarchar(255),
	Interface nvarchar(255),
	Network_ID bigint,
	NLocation_ID bigint DEFAULT 1,
	GLocation_ID bigint
);

CREATE TABLE NetworkServerRelation (
	Network_ID bigint,
	Server_ID bigint
);

GO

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
GO

CREATE VIEW view_nlocation_relation AS
SELECT nlocation.nlocation_id,
	(SELECT min(Service_ID) FROM Service WHERE Service.NLocation_ID = nlocation.nlocation_id) AS Service,
	(SELECT min(port_id) FROM Port WHERE Port.nlocation_id = nlocation.nlocation_id) AS Port,
	(SELECT min(Terminal_MACAddress) FROM Terminal WHERE Terminal.nlocation_id = nlocation.nlocation_id) AS Terminal
FROM nlocation;
GO

CREATE VIEW view_organization_relation AS
SELECT organization.organization_id,
	(SELECT min(ID) FROM Server WHERE Server.Organization_ID = organization.organization_id AND DeleteDate IS NULL) AS Server,
	(SELECT min(Switch_ID) FROM Switch WHERE Switch.Organization_ID = organization.organization_id AND Switch_Deletedate IS NULL) AS Switch,
	(SELECT min(User_ID) FROM Users WHERE Users.organization_id = organization.organization_id AND User_DeleteDate IS NULL) AS Users,
	(SELECT min(Terminal_MACAddress) FROM Terminal WHERE Terminal.organization_id = organization.organization_id) AS Terminal
FROM organization;
GO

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
LEFT JOIN Port ON Service.AppType = 'SwiMon' AND CAST(Port.port_id AS nvarchar(255)) = Service.LogFilePath
WHERE Switch.Switch_Deletedate IS NULL;
GO

-- Auxiliary information a sensor reports per interface; its dates are kept as the sensor sends them.
CREATE TABLE sensorauxinfo (
	ipaddress nvarchar(255),
	interface nvarchar(255),
	macaddress nvarchar(255),
	broadcastaddress nvarchar(255),
	modelnumber nvarchar(255),
	VersionNumber nvarchar(255),
	BuildID nvarchar(255),
	ManagerAddress nvarchar(255),
	ManagerPort int,
	NotificationInterval int,
	PoisoningRestriction int,
	PoisoningOrder int,
	ActiveDetection int,
	RetrievedDate nvarchar(255),
	PatchedDate nvarchar(255)
);

-- Alarms, notices, ApMan events. An alarm without a sensor leaves out NLocation_ID and
-- GLocation_ID, which the search reads back as properties that can't be null: they default to 0.
CREATE TABLE Alarm (
	Alarm_ID int IDENTITY(1,1) PRIMARY KEY,
	Alarm_Type int,
	Timestamp datetime,
	MACAddress nvarchar(255),
	IPAddress nvarchar(255),
	Source_ID bigint,
	Manager_ID int,
	NLocation_ID bigint DEFAULT 0,
	GLocation_ID bigint DEFAULT 0,
	Properties nvarchar(max)
);

CREATE TABLE notice (
	notice_id int IDENTITY(1,1) PRIMARY KEY,
	timestamp datetime,
	notice_type int,
	result_type int,
	ipaddress nvarchar(255),
	manager_id int,
	message nvarchar(max),
	properties nvarchar(max)
);

CREATE TABLE apmaneventtable (
	event_id int IDENTITY(1,1) PRIMARY KEY,
	timestamp datetime,
	managerid int,
	monitoraddresstype int,
	monitoraddress nvarchar(255),
	monitorinterface nvarchar(255),
	alerttype int,
	targetipaddresstype int,
	targetipaddress nvarchar(255),
	statustype int,
	rulename nvarchar(255),
	impact int,
	rulecontent nvarchar(max)
);

-- Terminal connection history. The code leaves out AddressType, GLocation_ID and NLocation_ID
-- (history) and SourceID (current) on some inserts and reads them back as numbers: they default to 0.
CREATE TABLE TerminalConnectionHistoryDB (
	MACAddress nvarchar(255),
	AddressType int DEFAULT 0,
	IPAddress nvarchar(255),
	AssignedIPAddress nvarchar(255),
	NetworkAddress nvarchar(255),
	SubnetMask nvarchar(255),
	ConnectionStatus nvarchar(255),
	TerminalStatus nvarchar(255),
	SourceID bigint,
	SourceType nvarchar(255),
	SourceInterface nvarchar(255),
	SourceAddress nvarchar(255),
	SourceName nvarchar(255),
	VlanID int,
	ConnectedTime datetime,
	UpdateTime datetime,
	ReleasedTime datetime,
	User_ID bigint,
	ManagerID int,
	GLocation_ID bigint DEFAULT 0,
	NLocation_ID bigint DEFAULT 0
);

CREATE TABLE CurrentTCHD (
	MACAddress nvarchar(255),
	AddressType int,
	IPAddress nvarchar(255),
	AssignedIPAddress nvarchar(255),
	NetworkAddress nvarchar(255),
	SubnetMask nvarchar(255),
	ConnectionStatus nvarchar(255),
	TerminalStatus nvarchar(255),
	SourceID bigint DEFAULT 0,
	SourceType nvarchar(255),
	SourceInterface nvarchar(255),
	SourceAddress nvarchar(255),
	SourceName nvarchar(255),
	VlanID int,
	ConnectedTime datetime,
	UpdateTime datetime,
	User_ID bigint,
	ManagerID int,
	GLocation_ID bigint,
	NLocation_ID bigint
);

-- Schema version (VersionDBManager returns the first row's values)
CREATE TABLE Version (
	Version nvarchar(255)
);

GO

-- The network test of the mssql classes (alarm, ApMan event and switch searches by network), which
-- they call as <USER>.isBelongTo(address, network) = 1 or = 0: 1 when the IPv4 address lies in the
-- network ('a.b.c.d/n', or 'a.b.c.d' for that one address), as PostgreSQL's inet(address) <<=
-- inet(network), 0 when it does not, null when either is not IPv4.
CREATE FUNCTION isBelongTo(@address nvarchar(255), @network nvarchar(255)) RETURNS int
AS
BEGIN
	DECLARE @slash int = CHARINDEX('/', @network);
	DECLARE @bits int = CASE WHEN @slash = 0 THEN 32 ELSE TRY_CAST(SUBSTRING(@network, @slash + 1, 3) AS int) END;
	DECLARE @net nvarchar(255) = CASE WHEN @slash = 0 THEN @network ELSE LEFT(@network, @slash - 1) END;
	IF @bits NOT BETWEEN 0 AND 32
		RETURN NULL;
	DECLARE @a bigint = TRY_CAST(PARSENAME(@address, 4) AS bigint) * 16777216 + TRY_CAST(PARSENAME(@address, 3) AS bigint) * 65536
		+ TRY_CAST(PARSENAME(@address, 2) AS bigint) * 256 + TRY_CAST(PARSENAME(@address, 1) AS bigint);
	DECLARE @n bigint = TRY_CAST(PARSENAME(@net, 4) AS bigint) * 16777216 + TRY_CAST(PARSENAME(@net, 3) AS bigint) * 65536
		+ TRY_CAST(PARSENAME(@net, 2) AS bigint) * 256 + TRY_CAST(PARSENAME(@net, 1) AS bigint);
	-- Both lie in one network when they agree in the first @bits bits.
	DECLARE @size bigint = POWER(CAST(2 AS bigint), 32 - @bits);
	RETURN CASE WHEN @a / @size = @n / @size THEN 1 WHEN @a / @size <> @n / @size THEN 0 END;
END;
GO
