/*
 * Converts three kinds of input CSV files (user-terminal, switch-port and sensor-interface rows)
 * into ten per-entity CSV files for database import. main builds one CSVImportPreprocessor whose
 * constructor does all the work: it creates the output files with their header lines, opens a
 * database connection and hands it to the writers, then reads the input files in a fixed order.
 * Each record is tokenized and checked for mandatory columns, then split into location,
 * organization, network, user, terminal, switch, port, sensor and interface objects. The ID
 * returned by each writer's validate call is stamped on the objects built after it, and the static
 * flags report failures to main.
 */
package com.selvinia.mobius.tool.csvip2.csvpreprocessortool;

import com.selvinia.db.pool.DBConnection;
import com.selvinia.framework.utils.CSVParser;
import com.selvinia.mobius.location.GLocation;
import com.selvinia.mobius.location.NLocation;
import com.selvinia.mobius.location.Organization;
import com.selvinia.mobius.manager.database.DBAccessException;
import com.selvinia.mobius.network.Network;
import com.selvinia.mobius.service.Sensor;
import com.selvinia.mobius.switches.Port;
import com.selvinia.mobius.switches.Switch;
import com.selvinia.mobius.userterminal.Terminal;
import com.selvinia.mobius.userterminal.User;
import com.selvinia.mobius.utils.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;

/**
 * Extends CreateDBConnection to get the dbConnection field that createDBConnection fills; the
 * constructor passes that field on to the writers.
 */
public class CSVImportPreprocessor extends CreateDBConnection {
	
	/**
	 * Organization ID of the terminal on the current user-terminal row; processUserTerminal
	 * overwrites it for every row.
	 */
	private long terminalOrgID =0l;

	/**
	 * Organization ID of the user on the current row, resolved from columns 7 and 8 before the
	 * terminal's organization.
	 */
	private long userOrgID =0l;
	/**
	 * Writers for the ten output CSV files: the constructor creates them with their header lines,
	 * the process methods feed them, and closeAll closes them.
	 */
	private GLocationCSV gloc ;
	private NLocationCSV nloc ;
	private OrganizationCSV org;
	private UserCSV usercsv ;
	private TerminalCSV terminalcsv;
	private SwitchCSV switchcsv ;
	private PortCSV portcsv ;
	private NetworkCSV networkCSV ;
	private SensorCSV sensorCSV ;
	private InterfaceCSV interfaceCSV ;
	/**
	 * Relative directory used when no data directory argument is given; getDataDir creates it if
	 * needed.
	 */
	private String outputDIR = "KobanCSVforImport";
	/**
	 * Type codes passed to processFile, getDefaultFile and readCSVData to choose the default input
	 * file name and the row handler.
	 */
	private final static byte USERTERMINAL = 0;
	private final static byte SENSORINTERFACE = 1;
	private final static byte SWITCHPORT = 2;
	/**
	 * Java charset name that auto-detects among Japanese encodings when decoding each input file.
	 */
	private static final String READ_JAPANESE_ENCODING = "JISAutoDetect";

	/**
	 * Terminal address-allocation values; any allocation column other than Static, ignoring case,
	 * becomes Dynamic.
	 */
	static final String DYNAMIC = "Dynamic";
	static final String STATIC = "Static";
	
	/**
	 * Static so that main can read them after the constructor returns: fatalError marks a setup or
	 * whole-file failure, error marks rejected rows, and main reports fatalError first.
	 */
	public static boolean fatalError = false;
	public static boolean error = false;
	
	/**
	 * The argument order matches main: output directory, then the user-terminal, sensor-interface
	 * and switch-port input files; null means the default for each.
	 */
	private CSVImportPreprocessor(String dataDir, String userTerminal,
			String sensorInf, String switchPort) {
		
		gloc = new GLocationCSV();
		nloc = new NLocationCSV();
		org= new OrganizationCSV();
		usercsv = new UserCSV();
		terminalcsv = new TerminalCSV();
		switchcsv = new SwitchCSV();
		portcsv = new PortCSV();
		networkCSV = new NetworkCSV();
		sensorCSV = new SensorCSV();
		interfaceCSV = new InterfaceCSV();
		
		/* Write CSV files for Import in DataBase */
		File dataDIR = getDataDir(dataDir);
		// Without an output directory nothing is created, and main then reports the fatal error.
		if (dataDIR == null) {
			fatalError = true;
			return;
		}
		String fileName = dataDIR.getAbsolutePath() + "/";
		Logger.EVENT.fine("### CSV file creation was started. ###");
		
		// The header lines passed here begin with #, the same marker readCSVData skips on input.
		gloc.createCSVFiles(new File(fileName + "GLocation.csv"),
				"#GLocID,DisplayName,Path,Flags\n");
		nloc.createCSVFiles(new File(fileName + "NLocation.csv"),
				"#NLocID,DisplayName,Path,Flags\n");

		org.createCSVFiles(new File(fileName + "Organization.csv"),
				"#OrgID,DisplayName,Path,Flags\n");

		usercsv.createCSVFiles(new File(fileName + "User.csv"),
				"#ID,UserID,UserName,Kana,MailAddress,Address,TelephoneNo,Memo,OrgID,Flags\n");

		terminalcsv.createCSVFiles(new File(fileName + "Terminal.csv"),
				"#MACAddress,TerminalName,TerminalDescription,AddressAllocation,AllocatedIP,UserID,OrgID,GLocID,NLocID,Flags\n");

		switchcsv.createCSVFiles(new File(fileName + "Switch.csv"),
				"#SwitchID,SwitchName,SwitchAddress,SwitchDescription,ProductName,SerialNo,PartNo,OSVersion,SysContact,SwitchStatus,OrgID,GLocID,Flags\n");

		portcsv.createCSVFiles(new File(fileName + "Port.csv"),
				"#PortID,PortNo,PortName,Vlan_ID,MediaType,PortSecurity,PortStatus,NetworkID,SwitchID,GLocID,NLocID,Flags\n");

		networkCSV.createCSVFiles(new File(fileName + "Network.csv"),
				"#NetworkID,NetworkName,NetworkAddress,SubnetMask,DefaultGateway,Flags\n");

		sensorCSV.createCSVFiles(new File(fileName + "Sensor.csv"),
				"#SensorID,SensorName,SensorAddress,SensorDescription,OrgID,GLocID,Flags\n");

		interfaceCSV.createCSVFiles(new File(fileName + "Interface.csv"),
				"#InterfaceID,ServiceType,AppType,Parameter,Interface,SensorID,SwitchID,NetworkID,NLocID,Flags\n");
		
		Logger.EVENT.fine("### CSV file creation was completed. ###\n");
		
		/** Set DB Connection */
		try {
			// A connection failure ends the process with status 0 before any input is read, so
			// main never prints its summary message.
			this.createDBConnection();
		} catch (DBAccessException e) {
			Logger.EVENT.warning("[FATAL ERROR]DBConnection can not be created. Please check database connection setting." + e.toString());
			System.out.println("--== DBConnection can not be created. Please check database connection setting. ==--");
			System.exit(0);
		}
		
		// dbConnection is the inherited field that createDBConnection has just filled.
		setDBConnection(dbConnection);
		
		// Input is processed only when every openFile call returns false; the && chain stops
		// calling openFile at the first true result.
		if(!networkCSV.openFile() && !usercsv.openFile() && !portcsv.openFile() 
				&& !terminalcsv.openFile() && !sensorCSV.openFile() && !interfaceCSV.openFile()
				&& !gloc.openFile() && !nloc.openFile() && !org.openFile() && !switchcsv.openFile()){
			// Files run in the fixed order user-terminal, switch-port, sensor-interface, and each
			// later file is read only if the one before returned true. The numbers are the minimum
			// header column counts: 14, 15 and 16.
			byte type = USERTERMINAL;
			if(processFile(userTerminal, type, 14)) {
				type = SWITCHPORT;
				if(processFile(switchPort, type, 15)) {
					type = SENSORINTERFACE;
					processFile(sensorInf, type, 16);
				}
			}
		}
		
		// Runs whether or not any input was processed, so every writer is closed.
		closeAll();
	}

	/**
	 * Hands the single shared connection to the writers; this happens before any row is processed,
	 * because processing starts only after this call.
	 */
	private void setDBConnection(DBConnection connection) {	
		gloc.setDBConnection(connection);
		nloc.setDBConnection(connection);
		org.setDBConnection(connection);
		networkCSV.setDBConnection(connection);
		interfaceCSV.setDBConnection(connection);
		usercsv.setDBConnection(connection);
		sensorCSV.setDBConnection(connection);
		switchcsv.setDBConnection(connection);
		portcsv.setDBConnection(connection);
		
	}
	

	/**
	 * Returns true only when the header line has enough columns and the body was read. A missing
	 * file, a short header or a read error sets fatalError and returns false, which stops the
	 * later files in the constructor. For example, a user-terminal header with 13 columns fails
	 * the check against 14.
	 */
	private boolean processFile(String fileName, byte type, int columnCount) {
		
		// A null argument from main falls back to the fixed default name, resolved against the
		// working directory.
		if(fileName == null) 
			fileName = getDefaultFile(type);
		if(fileName == null) {
			Logger.EVENT.warning("Not valid file name for type[" + type + "]" + fileName);
		}
		
		Logger.EVENT.fine("###File : " + fileName + " reading was started.###");
		
		BufferedReader reader = null;
		File inputFileName = new File(fileName);
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(inputFileName), READ_JAPANESE_ENCODING));

			// The first line is the header, and only its column count is checked; readCSVData then
			// continues from the second line on the same reader.
			String line = reader.readLine();
			String[] headerTokens = (line == null) ? null : getTokens(line);
			int tokenCount = (headerTokens == null) ? 0 : headerTokens.length;
			if (tokenCount < columnCount) {
				Logger.EVENT
						.warning(tokenCount
								+ ", This File has Invalid Columns "
								+ inputFileName.getName());
				fatalError = true;
				return false;
			}
			
			readCSVData(reader, type);
			usercsv.discardUserMap();
			terminalcsv.discardTerminalMap();	
			Logger.EVENT.fine("###File : " + fileName
					+ " reading was completed.###\n");
			return true;
		} catch (FileNotFoundException e1) {
			Logger.EXCEPTION.log(Level.WARNING,
					"[FATAL ERROR]The File is Not Found"
							+ inputFileName.getName(), e1);
			Logger.EVENT.warning("[FATAL ERROR]The File is Not Found"
					+ inputFileName.getName());
			fatalError = true;
			return false;
		} catch (IOException e) {
			Logger.EVENT
					.warning("[FATAL ERROR]The File Reading is failed.The file name is:"
							+ inputFileName.getName());
			Logger.EXCEPTION.log(Level.WARNING, "[FATAL ERROR]"
					+ inputFileName.getName(), e);
			fatalError = true;
			return false;
		} finally {
			// The reader is closed on every path, including the early return for a short header.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Logger.EXCEPTION
							.log(Level.WARNING,
									"[FATAL ERROR]The File Reading is failed.The file name is : "
											+ inputFileName.getName(), e);
					fatalError = true;
				}
			}
		}
	}

	/**
	 * Maps each type code to its default input file name; any other code gives null.
	 */
	private String getDefaultFile(byte type) {
		switch (type){
			case USERTERMINAL:
				return "UserTerminal.csv";	
			case SENSORINTERFACE:
				return "SensorInterface.csv";	
			case SWITCHPORT:
				return "SwitchPort.csv";	
		}
		return null;
	}

	/**
	 * Returns the output directory, creating it and any missing parents when it is absent; null
	 * means the directory still does not exist after the mkdirs attempt.
	 */
	private File getDataDir(String dataDir) {
		// If dataDir is null then the default output directory is used
		if (dataDir == null) {
			dataDir = outputDIR;
		}
		File dataFile = new File(dataDir);
		if (!dataFile.exists()) {
			dataFile.mkdirs();
		}
		if (dataFile.exists()) {
			return dataFile;
		} else {
			Logger.EVENT.warning("[FATAL ERROR] The directory : " + dataDir.toString()
					+ " can not be created.");
			System.out.println("[FATAL ERROR] The directory : " + dataDir.toString()
					+ " can not be created.");
			return null;
		}
	}

	/**
	 * clean up and close all file writing tasks.
	 */
	private void closeAll() {
		gloc.close();
		nloc.close();
		org.close();
		usercsv.close();
		terminalcsv.close();
		switchcsv.close();
		networkCSV.close();
		portcsv.close();
		sensorCSV.close();
		interfaceCSV.close();
	}

	/**
	 * Arguments are positional: output directory, user-terminal file, sensor-interface file,
	 * switch-port file, and trailing ones may be omitted. For example, the two arguments out and
	 * ut.csv read ut.csv, the default SensorInterface.csv and SwitchPort.csv, and write into out.
	 * Arguments beyond the fourth are ignored.
	 */
	public static void main(String[] files) {
		System.out.println("--== Started CSV PreProcessor ==--");
		if(files != null && files.length > 3) 
			new CSVImportPreprocessor(files[0], files[1], files[2], files[3]);
		else if(files != null && files.length > 2) 
			new CSVImportPreprocessor(files[0], files[1], files[2], null);
		else if(files != null && files.length > 1) 
			new CSVImportPreprocessor(files[0], files[1], null, null);
		else if(files != null && files.length > 0) 
			new CSVImportPreprocessor(files[0], null, null, null);
		else
			new CSVImportPreprocessor(null, null, null, null);
		
		// The flags were set during construction; fatalError takes precedence over row-level
		// errors.
		if(fatalError)
			System.out.println("--== Some error occurred in converting CSV file. Please refer to the output log ('log/')==--");
		else if(error)
			System.out.println("--== Completed executing CSV PreProcessor. But some lines could not convert. Please refer to the output log ('log/')==--");
		else
			System.out.println("--== Completed executing CSV PreProcessor ==--");
	}

	/**
	 * Reassembles records that span several physical lines and hands each complete record to the
	 * handler for the type. A line with an odd count of double quotes flips the open state. While
	 * a record is open, lines are collected and joined with single spaces, and the record is
	 * dispatched on the line that closes it. An IOException stops reading and sets fatalError;
	 * rows already dispatched stay written.
	 */
	private void readCSVData(BufferedReader reader,byte type) {

		String line = null;
		String fullLine ;
		try {
			fullLine = "";
			boolean oppened = false;
			if(type == USERTERMINAL)
				Logger.EVENT.fine("###UserTerminal data converting was started.###");
			else if(type == SENSORINTERFACE)
				Logger.EVENT.fine("###SensorInterface data converting was started.###");
			else if(type == SWITCHPORT)
				Logger.EVENT.fine("###SwitchPort data converting was started.###");
			while ((line = reader.readLine()) != null) {
				// Comment lines are skipped before the quotes are counted, so a # line inside an
				// open quoted record is dropped rather than joined.
				if (line.startsWith("#"))
					continue;
				// Example: a,"b opens a record (one quote); the next line c",d closes it, and a,"b
				// c",d is dispatched.
				oppened = coutOpened(oppened, line);
				if (!oppened) {
					// CSV file format checking
					if (!fullLine.equals("")) {
						fullLine = fullLine + " " + line;
						if(type == USERTERMINAL)
							processUserTerminal(fullLine);
						else if(type == SENSORINTERFACE)
							processSensorInterface(fullLine);
						else if(type == SWITCHPORT)
							processSwitchPort(fullLine);
						fullLine = "";
						oppened = false;
					} else {
						// A line that is balanced on its own is dispatched as it stands.
						fullLine = line;
						if(type == USERTERMINAL)
							processUserTerminal(fullLine);
						else if(type == SENSORINTERFACE)
							processSensorInterface(fullLine);
						else if(type == SWITCHPORT)
							processSwitchPort(fullLine);
						fullLine = "";
						oppened = false;
					}
				} else {
					// Still inside quotes, so lines keep accumulating. If the file ends while a
					// record is open, the collected text is not dispatched.
					if (fullLine.equals(""))
						fullLine = line;
					else
						fullLine = fullLine + " " + line;
				}
			}
		} catch (IOException e) {
			Logger.EXCEPTION.log(Level.WARNING, "Error while parsing", e);
			Logger.EVENT.warning("Error while parsing" + e.getMessage());
			fatalError =true;
		}
		if(type == USERTERMINAL)
			Logger.EVENT.fine("###UserTerminal converting was completed.###");
		else if(type == SENSORINTERFACE)
			Logger.EVENT.fine("###SensorInterface converting was completed.###");
		else if(type == SWITCHPORT)
			Logger.EVENT.fine("###SwitchPort converting was completed.###");
			
	}

	/**
	 * Returns the open state after this line: unchanged for an even number of double-quote
	 * characters (zero included), flipped for an odd number. Escaped quotes written as "" count as
	 * two, so they leave the state alone.
	 */
	private boolean coutOpened(boolean oppened, String line) {
		int count = 0;
		for (int i = 0; i < line.length(); i++) {
			if (line.charAt(i) == '\"') {
				count++;
			}
		}
		if (count == 0 || count % 2 == 0) {
			return oppened;
		} else {
			return !oppened;
		}

	}

	/**
	 * Returns the parsed fields, or null when CSVParser throws InvalidParameterException.
	 * processFile counts a null header as zero columns, and the row handlers drop a null row
	 * without setting error.
	 */
	public String[] getTokens(String line) {
		Logger.EVENT.fine("Reading Line is" + line);
		try {
			return CSVParser.parse(line);
		} catch (InvalidParameterException exp) {
			return null;
		}
	}

	/**
	 * A row needs at least 14 fields, a non-blank user name (column 1) and MAC address (column 9),
	 * and a valid IP list in column 13. Locations and organizations are resolved first so their
	 * IDs can be set on the user and terminal. The user is validated before the terminal so that
	 * the terminal gets userID. Columns 14 to 19 are optional name and path pairs for the terminal
	 * organization, geographic location and network location.
	 */
	private void processUserTerminal(String line) {
		String[] items = getTokens(line);
		// Short or unparsable rows are dropped silently; error is not set.
		if (items == null || (items != null && items.length < 14))
			return;

		if (!isValidLineForUserTerminalCSV(items)) {
			Logger.EVENT
					.fine("[NOT FATAL ERROR]Mandatory items in the line is empty. Line : "
							+ line);
			error = true;
			return;
		}

		if (items.length > 13 && !isValidTerminalIPAddress(items[13])) {
			Logger.EVENT.warning("Error occurred at line : " + line);
			error = true;
			return;
		}

		GLocation gLocationObj = new GLocation();
		
		if (items.length > 16 && items[16] != null)
			gLocationObj.setDisplayName(items[16]);
		if (items.length > 17 && items[17] != null)
			gLocationObj
					.setPath(convertFromCSVFormat(items[17]));
		long gLocID = gloc.validateLocation(gLocationObj);

		Organization orgObj = new Organization();
		
		orgObj.setDisplayName(items[7]);
		orgObj.setPath(convertFromCSVFormat(items[8]));
		userOrgID = org.validateLocation(orgObj);

		// The user's Organization object is reused, so when columns 14 and 15 are absent it still
		// carries columns 7 and 8, and the terminal gets the user's organization.
		if (items.length > 14 && items[14] != null)
			orgObj.setDisplayName(items[14]);
		if (items.length > 15 && items[15] != null)
			orgObj
					.setPath(convertFromCSVFormat(items[15]));
		terminalOrgID = org.validateLocation(orgObj);

		NLocation nLocationObj = new NLocation();
		
		if (items.length > 18 && items[18] != null)
			nLocationObj.setDisplayName(items[18]);
		if (items.length > 19 && items[19] != null)
			nLocationObj.setPath(convertFromCSVFormat(items[19]));
		long nLocID = nloc.validateLocation(nLocationObj);

		User usr = new User();
		usr.setIdentification(items[0]);
		usr.setName(items[1]);
		usr.setKana(items[2]);
		usr.setMailAddress(items[3]);
		usr.setAddress(items[4]);
		usr.setTelNumber(items[5]);
		usr.setInfo(items[6]);
		usr.setOrganizationID(userOrgID);
		long userID = usercsv.validateUser(usr);

		Terminal terminal = new Terminal();

		terminal.setMACAddress(items[9]);
		terminal.setTerminalName(items[10]);
		terminal.setTerminalDescription(items[11]);

		// For example, Static or STATIC give Static; blank or any other text gives Dynamic.
		if (STATIC.equalsIgnoreCase(items[12]))
			terminal.setTerminalAllocation(STATIC);
		else
			terminal.setTerminalAllocation(DYNAMIC);
		// Column 13 may hold several comma-separated addresses, as checked by
		// isValidTerminalIPAddress.
		terminal.setIpAddress(items[13]);

		terminal.setOrganizationID(terminalOrgID);
		terminal.setNLocationID(nLocID);
		terminal.setUserID(userID);
		terminal.setGLocationID(gLocID);

		terminalcsv.validateTerminal(terminal);
	}

	/**
	 * Each row describes a switch (columns 0 to 12 and 28) and, optionally, one of its ports (13
	 * to 18), the port's network (19 to 22), the port locations (23 to 26) and a switch-monitor
	 * interface (27, 28). Only the switch name and address are mandatory. The switch is written
	 * before the port so the port can carry switchID, and the port is written before the interface
	 * so its ID becomes the interface parameter.
	 */
	private void processSwitchPort(String line) {
		String[] items =getTokens(line);
		// At least the two mandatory columns must be present for the validation below to index
		// them.
		if (items == null || (items != null && items.length < 2))
			return;
		/** Validation */
		if (!isValidLineForSwitchPortCSV(items)) {
			Logger.EVENT
					.fine("[NOT FATAL ERROR]Mandatory items in the following line is empty. Line : "
							+ line);
			error = true;
			return;
		}

		// These defaults apply when the optional columns are missing: ID 1 for the locations and
		// the organization, and -1 for no network, which leaves the port's network unset.
		long portgLocID = 1;
		long portnLocID = 1;
		long networkID = -1;
		long switchOrgID = 1;
		long switchgLocID = 1 ;
		GLocation glocation = new GLocation();
		
		if (items.length > 10 && items[10] != null)
		{
			// The switch location takes its display name from column 9 and its path from column
			// 10; it is resolved only when column 10 exists and is non-null.
			glocation.setDisplayName(items[9]);
			if (items[10] != null)
				glocation.setPath(convertFromCSVFormat(items[10]));
			switchgLocID = gloc.validateLocation(glocation);
		}
		
		// The port location reuses the same GLocation object, so a null column 23 or 24 keeps the
		// switch's value.
		if(items.length > 24)
		{
			if (items.length > 23 && items[23] != null)
				glocation.setDisplayName(items[23]);
			if (items.length > 24 && items[24] != null)
				glocation.setPath(convertFromCSVFormat(items[24]));
			portgLocID = gloc.validateLocation(glocation);
		}
		
		if (items.length > 12){
			Organization organization = new Organization();
			organization.setDisplayName(items[11]);
			organization.setPath(convertFromCSVFormat(items[12]));
			switchOrgID = org.validateLocation(organization);
		}
		if (items.length > 26) {
			NLocation nlocation = new NLocation();
			if (items.length > 25 && items[25] != null)
				nlocation.setDisplayName(items[25]);
			if (items.length > 26 && items[26] != null)
				nlocation.setPath(convertFromCSVFormat(items[26]));
			portnLocID = nloc.validateLocation(nlocation);
		}
		// A network is created only when its name, address and mask (columns 19 to 21) are all
		// non-blank; the gateway in column 22 may list several addresses.
		if (items.length > 21) {
			if (items[19] != null && items[19].trim().length() > 0
					&& items[20] != null && items[20].trim().length() > 0
					&& items[21] != null && items[21].trim().length() > 0) {
				
				Network network = new Network();
				network.setNetworkName(items[19]);
				network.setNetworkAddress(items[20]);
				network.setSubnetMask(items[21]);
				if (items.length > 22 && items[22] != null)
					network.setDefaultGateWay(parseRouter(items[22]));
				networkID = networkCSV.validateNetwork(network);
				
			}
		}
		Switch sw = new Switch();

		sw.setSwitchName(items[0]);
		sw.setIpAddress(items[1]);
		if (items.length > 2 && items[2] != null)
			sw.setDescription(items[2]);
		if (items.length > 3 && items[3] != null)
			sw.setProductName(items[3]);
		if (items.length > 4 && items[4] != null)
			sw.setSerialNo(items[4]);
		if (items.length > 5 && items[5] != null)
			sw.setPartNumber(items[5]);
		if (items.length > 6 && items[6] != null)
			sw.setOsVersion(items[6]);
		if (items.length > 7 && items[7] != null)
			sw.setSysContact(items[7]);
		if (items.length > 8 && items[8] != null
				&& items[8].equals("none"))
			sw.setSwitchStatus(items[8]);
		else
			sw.setSwitchStatus("none");

		sw.setGLocationID(switchgLocID);
		sw.setOrganizationID(switchOrgID);
		
		if (items.length > 28 && items[28] != null)
			sw.setSwitchType(items[28]);
		
		long switchID = switchcsv.validateSwitch(sw);

		// The port number must parse as an integer and the port name must be non-blank. Otherwise
		// the method returns with the switch already written and no port, and error is not set.
		if (items.length > 13) {
			Port port = new Port();

			if (items.length > 13 && items[13] != null) {
				try {
					port.setPortNumber(Integer.parseInt(items[13]));
					if (items.length > 14 && items[14] != null
							&& items[14].trim().length() > 0)
						port.setPortName(items[14]);
					else
						return;
				} catch (NumberFormatException exp) {
					return;
				}
				
				// A non-numeric VLAN is ignored, and the port is still written.
				if (items.length > 15 && items[15] != null)
					try {
						port.setVlan_id(Integer.parseInt(items[15]));
					} catch (NumberFormatException exp) {

					}
				if (items.length > 16 && items[16] != null)
					port.setMediaType(items[16]);

				if (items.length > 17 && items[17] != null
						&& items[17].equals("none"))
					port.setPortSecurityType(items[17]);
				else
					port.setPortSecurityType("none");
				if (items.length > 18 && items[18] != null
						&& items[18].equals("none"))
					port.setPortStatus(items[18]);
				else
					port.setPortStatus("none");

				port.setGlocation_id(portgLocID);
				port.setNlocation_id(portnLocID);
				port.setSwitch_id(switchID);
				if (networkID != -1)
					port.setNetwork_id(networkID);
				
				long port_id = portcsv
						.validatePort(port);
				
				// A Switch/SwiMon interface is added when columns 27 and 28 match, ignoring case,
				// and the port got an ID other than -1; column 28 also set the switch type above.
				if(items.length > 28 && items[27] != null && items[27].equalsIgnoreCase("Switch")
						&& items[28] != null && items[28].equalsIgnoreCase("SwiMon"))
				{
					Sensor sensor = new Sensor("Switch", "SwiMon");
					if(port_id != -1)
					{
						// The interface refers to its port through the port ID as text in param1
						// and the port name in param2.
						String port_ID_Str = Long.toString(port_id);
						sensor.setParam1(port_ID_Str);	
						sensor.setParam2(items[14]);
						sensor.setOwnerID(switchID);
						sensor.setNLocationID(portnLocID);
						sensor.setNetworkID(networkID);
						interfaceCSV.validateInterface(sensor);
					}
				}
			}
		}
	}

	/**
	 * A row needs at least 16 fields. Columns 0 to 2 hold host name, address and description; 3/4
	 * the geographic location; 5/6 the organization; 7/8 the service and application type; 9/10
	 * the parameters; 11/12 the network location; 13 to 15 the network name, address and mask; 16
	 * an optional gateway list. Columns 0, 1, 7, 8, 10, 13, 14 and 15 must be non-blank.
	 */
	private void processSensorInterface(String line) {
		String[] items =getTokens(line);
		if (items == null || (items != null && items.length < 16))
			return;

		if (!isValidLineForSensorInterfaceCSV(items)) {
			Logger.EVENT
					.fine("[NOT FATAL ERROR]Mandatory items in the following line is empty. Line : "
							+ line);
			error = true;
			return;
		}

		GLocation gLocationObj = new GLocation();
	
		gLocationObj.setDisplayName(items[3]);
		gLocationObj
				.setPath(convertFromCSVFormat(items[4]));

		long sensorGLocID = gloc.validateLocation(gLocationObj);

		Organization orgObj = new Organization();
		
		orgObj.setDisplayName(items[5]);
		orgObj.setPath(convertFromCSVFormat(items[6]));

		long sensorOrgID = org.validateLocation(orgObj);

		NLocation nLocationObj = new NLocation();
		
		nLocationObj.setDisplayName(items[11]);
		nLocationObj.setPath(convertFromCSVFormat(items[12]));

		long interfaceNLocID = nloc.validateLocation(nLocationObj);

		Network network = new Network();

		network.setNetworkName(items[13]);
		network.setNetworkAddress(items[14]);
		// The default gateway column is optional
		if (items.length > 16)
			network.setDefaultGateWay(parseRouter(items[16]));
		if (items.length > 15 && items[15] != null)
			network.setSubnetMask(items[15]);

		long networkID = networkCSV.validateNetwork(network);
		
		// Without a network ID the row is dropped before any sensor or interface is written, and
		// error is not set.
		if(networkID == -1)
		{
			return;
		}

		Sensor sensor = new Sensor(items[7], items[8]);

		sensor.setHostName(items[0]);
		sensor.setIPAddress(items[1]);
		sensor.setDescription(items[2]);
		sensor.setGLocationID(sensorGLocID);
		sensor.setOrganizationID(sensorOrgID);

		// The sensor is written first to get its ID. The same Sensor object is then filled with
		// the interface fields and that ID as owner, and passed to the interface writer.
		long serverID = sensorCSV.validateSensor(sensor);

		sensor.setParam1(items[9]);
		sensor.setParam2(items[10]);
		sensor.setNLocationID(interfaceNLocID);
		sensor.setNetworkID(networkID);
		
		sensor.setOwnerID(serverID);
		interfaceCSV.validateInterface(sensor);
	}

	/**
	 * This method parse the row of gateways and convert them in String array.
	 * 
	 * @param row
	 * @return String[]
	 */
	private String[] parseRouter(String row) {
		if (row == null || row.trim().length() < 1)
			return null;
		return row.split(",");
	}

	/**
	 * The switch name and switch address must be non-blank; processSwitchPort has already checked
	 * that there are at least two fields.
	 */
	private boolean isValidLineForSwitchPortCSV(String[] items) {
		if (isAnyFieldValueNull(items[0])
				|| isAnyFieldValueNull(items[1]))
			return false;
		return true;
	}

	/**
	 * Indexes up to 15 are in range because processSensorInterface rejects rows with fewer than 16
	 * fields first.
	 */
	private boolean isValidLineForSensorInterfaceCSV(String[] items) {
		if (isAnyFieldValueNull(items[0])
				|| isAnyFieldValueNull(items[1])
				|| isAnyFieldValueNull(items[7])
				|| isAnyFieldValueNull(items[8])
				|| isAnyFieldValueNull(items[10])
				|| isAnyFieldValueNull(items[13])
				|| isAnyFieldValueNull(items[14])
				|| isAnyFieldValueNull(items[15]))
			return false;
		return true;
	}

	/**
	 * The user name and MAC address must be non-blank.
	 */
	private boolean isValidLineForUserTerminalCSV(String[] items) {
		if (isAnyFieldValueNull(items[1])
				|| isAnyFieldValueNull(items[9]))
			return false;
		return true;
	}

	/**
	 * Validates a comma separated list of IPv4 addresses. Every octet must be
	 * within 0-255 (the first one at least 1) and no address may appear twice.
	 * An empty value is accepted.
	 * 
	 * @param : ipAddressStr
	 */
	private boolean isValidTerminalIPAddress(String ipAddressStr) {
		// Blank means no address and is accepted.
		if (ipAddressStr == null || ipAddressStr.trim().length() <= 0)
			return true;
		String ipArray[] = ipAddressStr.split(",");
		List checkedList = new ArrayList();
		int minVal;
		if (ipArray != null && ipArray.length > 0) {
			for (int i = 0; i < ipArray.length; i++) {
				// Tokens are collected into four slots, and a fifth token rejects the address at
				// once.
				StringTokenizer str = new StringTokenizer(ipArray[i], ".");
				String[] text = new String[4];
				int k = 0;
				while (str.hasMoreTokens()) {
					if (k >= text.length) {
						Logger.EVENT
								.warning("[NOT FATAL ERROR] IPAddress is not valid...");
						return false;
					}
					text[k] = str.nextToken();
					k++;
				}
				minVal = 1;
				for (int j = 0; j < text.length; j++) {
					String cellVal = text[j];
					int intCellVal = 0;

					// A missing, blank or non-numeric octet becomes -1, which fails the range
					// check below whatever the minimum is.
					if (cellVal == null || cellVal.trim().length() < 1)
						intCellVal = -1;

					if (cellVal != null && cellVal.trim().length() != 0)
						try {
							intCellVal = Integer.parseInt(cellVal);
						} catch (NumberFormatException exp) {
							intCellVal = -1;
						}
					// Only the first octet has a minimum of 1; the other octets allow 0.
					if (j != 0)
						minVal = 0;
					if (intCellVal > 255 || intCellVal < minVal) {
						Logger.EVENT
								.warning("[NOT FATAL ERROR] IPAddress is not valid...");
						return false;
					}
				}
				// Duplicates are found by comparing the raw text between commas.
				if (checkedList.contains(ipArray[i])) {
					Logger.EVENT.warning("[NOT FATAL ERROR] Same IPAddress is described.");
					return false;
				} else {
					checkedList.add(ipArray[i]);
				}
			}

		}
		return true;
	}

	/**
	 * Returns true when the value is null or blank.
	 */
	private boolean isAnyFieldValueNull(String value) {
		if (value != null && !value.trim().equals(""))
			return false;
		return true;
	}

	/**
	 * Escapes line feeds and carriage returns and collapses doubled
	 * backslashes.
	 */
	static String convertFromCSVFormat(String value) {
		// The patterns are regular expressions. A real line feed becomes backslash-n, a real
		// carriage return becomes backslash-r, and then each pair of backslashes becomes one. For
		// example, A, line feed, B becomes the four characters A, backslash, n, B.
		value = value.replaceAll("\\n", "\\\\n");
		value = value.replaceAll("\\r", "\\\\r");
		value = value.replaceAll("\\\\\\\\", "\\\\");
		return value;
	}
}
