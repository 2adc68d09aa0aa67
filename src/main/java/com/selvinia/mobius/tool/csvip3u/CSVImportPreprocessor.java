package com.selvinia.mobius.tool.csvip3u;

import com.selvinia.db.pool.DBConnection;
import com.selvinia.framework.utils.CSVParser;
import com.selvinia.mobius.location.GLocation;
import com.selvinia.mobius.location.NLocation;
import com.selvinia.mobius.location.Organization;
import com.selvinia.mobius.manager.database.DBAccessException;
import com.selvinia.mobius.tool.csvip2.csvpreprocessortool.CreateDBConnection;
import com.selvinia.mobius.tool.csvip2.csvpreprocessortool.GLocationCSV;
import com.selvinia.mobius.tool.csvip2.csvpreprocessortool.NLocationCSV;
import com.selvinia.mobius.tool.csvip2.csvpreprocessortool.OrganizationCSV;
import com.selvinia.mobius.tool.csvip2.csvpreprocessortool.TerminalCSV;
import com.selvinia.mobius.tool.csvip2.csvpreprocessortool.UserCSV;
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
import java.util.logging.Level;

/************************************************************************************************
 * Class name: CSVImportPreprocessor
 *
 * Description: Converts a user terminal CSV file into the GLocation, NLocation,
 		Organization and Terminal CSV files used for import

 * Properties: 1. outputDIR - string
 *
 * Functions:			1. CSVImportPreprocessor Constructor
 2. processFile
 3. readCSVData
 4. getTokens
 5. processUserTerminal
 6. isValidLineForUserTerminalCSV
 7. isAnyFieldValueNull
 8. convertFromCSVFormat
 ************************************************************************************************/
public class CSVImportPreprocessor extends CreateDBConnection {
	// variables used for getting database connection and converting CSV files

	// Used to keep the OrgID value for terminal.
	private long terminalOrgID = 0;
	// Used to keep the OrgID value for user.
	private long userOrgID = 0;
	private GLocationCSV gloc;
	private NLocationCSV nloc;
	private OrganizationCSV org;
	private UserCSV usercsv;
	private TerminalCSV terminalcsv;


	// stores the output directory
	private String outputDIR = "KobanCSVforImport";
	// type of the user terminal CSV file
	private static final byte USERTERMINAL = 0;
	// Charset name for auto-detecting Japanese encodings.
	private static final String READ_JAPANESE_ENCODING = "JISAutoDetect";
	/**
	 * These exact strings are written as the terminal's address allocation.
	 */
	static final String DYNAMIC = "Dynamic";
	static final String STATIC = "Static";
	//used to identify the completion of CSV preprocessor with errors: fatalError for file or read
	//failures, error for lines that could not be converted.
	public static boolean fatalError = false;
	public static boolean error = false;

	/*****************************************************************************************
	 * Method name: CSVImportPreprocessor
	 *
	 * Description: This is the constructor for the CSVImportPreprocessor class

	 * Parameters:	1. dataDirCSVDir - string indicating the output data directory path
	 2. userTerminal - string indicating the user terminal CSV file path
	 *
	 * Return value: None
	 ******************************************************************************************/
	private CSVImportPreprocessor(String dataDirCSVDir, String userTerminal) {
		//initializes all the locations csv objects
		gloc = new GLocationCSV();
		nloc = new NLocationCSV();
		org = new OrganizationCSV();
		usercsv = new UserCSV();
		terminalcsv = new TerminalCSV();
		//gets the data directory, creating it if needed
		File dataDIR = getDataDir(dataDirCSVDir);

		//Stopping the process if the data directory is not available.
		if (dataDIR == null){
			// Returning here skips file creation, the database connection and closeAll. main then
			// reports the error from the static flag.
			fatalError = true;
			return;
		}
		// A "/" separator is appended so the output file names below can be concatenated directly.
		String fileName = dataDIR.getAbsolutePath() + "/";

		Logger.EVENT.fine("### CSV file creation was started. ###");

		// creating the output files
		gloc.createCSVFiles(new File(fileName + "GLocation.csv"), "#GLocID,DisplayName,Path,Flags\n");
		nloc.createCSVFiles(new File(fileName + "NLocation.csv"), "#NLocID,DisplayName,Path,Flags\n");
		org.createCSVFiles(new File(fileName + "Organization.csv"), "#OrgID,DisplayName,Path,Flags\n");
		terminalcsv.createCSVFiles(new File(fileName + "Terminal.csv"),
				"#MACAddress,TerminalName,TerminalDescription," +
						"AddressAllocation,AllocatedIP,UserID,OrgID,GLocID,NLocID,Flags\n");

		//Creating the database connetion
		try {
			createDBConnection();

		} catch (DBAccessException e) {
			Logger.EVENT.warning("[FATAL ERROR]DBConnection can not be created. Please check database connection setting."+e.toString());
			System.out.println("--== DBConnection can not be created. Please check database connection setting. ==--");
			// The output files already exist at this point. Exiting with status 0 leaves them
			// without data rows.
			System.exit(0);
		}
		// Only the location, organization and user helpers get the connection. terminalcsv is not
		// given one here.
		setDBConnection(dbConnection);
		//converting CSV files only if files can be opened
		if (!(terminalcsv.openFile()) && !(gloc.openFile()) && !(nloc.openFile()) && !(org.openFile())) {
			// process the user terminal csv file
			byte type = USERTERMINAL;
			// 14 is the minimum column count, checked against the first line of the file.
			processFile(userTerminal,type,14);//14 is the number of columns minimum required

		}
		//finished the process of converting files then closing all the  csv files
		closeAll();
	}


	/*****************************************************************************************
	 * Method name: setDBConnection
	 *
	 * Description: This is used to set the dbConnection for the GLocationCSV, NLocationCSV,
	 		OrganizationCSV and UserCSV classes

	 * Parameters:	1. dbConnection - object of the connection to the database
	 *
	 * Return value: None
	 ******************************************************************************************/
	private void setDBConnection(DBConnection dbConnection) {
		gloc.setDBConnection(dbConnection);
		nloc.setDBConnection(dbConnection);
		org.setDBConnection(dbConnection);
		usercsv.setDBConnection(dbConnection);
	}

	/*****************************************************************************************
	 * Method name: processFile
	 *
	 * Description: This is used to filter the files and call a routine to read the contents of
	 		the files line by line. A filename can be sent as the second argument.

	 * Parameters:	1. fileName - file name of the CSV file
	 2. type - type of the CSV file
	 3. i - minimum number of columns required
	 *
	 * Return value: boolean specifying if the file found
	 ******************************************************************************************/
	private boolean processFile(String fileName, byte type, int i) {
		if (fileName == null) {
			// Only USERTERMINAL has a default, "UserTerminal.csv", resolved against the working
			// directory.
			fileName = getDefaultFile(type);
		}
		if (fileName == null) {
			Logger.EVENT.warning("Not valid file name for type[" + type + "]" + fileName);
		}
		BufferedReader reader = null;
		File inputFileName = new File(fileName);
		try {
			Logger.EVENT.fine("###File : " + fileName + " reading was started.###");
			//gets an input stream to be used for reading the csv contents
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(inputFileName), READ_JAPANESE_ENCODING));
			//gets the tokens of the first line
			String firstLine = reader.readLine();
			String[] firstTokens = (firstLine == null) ? null : getTokens(firstLine);
			int tokenCount = (firstTokens == null) ? 0 : firstTokens.length;
			// The first line is read only to count columns against the minimum. It is never
			// converted, even when it does not start with #.
			if (tokenCount < i) {
				Logger.EVENT.warning(tokenCount + ", This File has Invalid Columns "+ inputFileName.getName());
				fatalError = true;
				return false;
			}
			// Reading the CSV contents
			readCSVData(reader, type);
			return true;
		}catch (FileNotFoundException e1) {
			Logger.EXCEPTION.log(Level.WARNING,"[FATAL ERROR]The File is Not Found"+inputFileName.getName(),e1);
			Logger.EVENT.warning("[FATAL ERROR]The File is Not Found"+inputFileName.getName());
			fatalError = true;
			return false;
		}catch (IOException e) {
			Logger.EVENT.warning("[FATAL ERROR]The File Reading is failed.The file name is:"+inputFileName.getName());
			Logger.EXCEPTION.log(Level.WARNING,"[FATAL ERROR]The File Reading is failed.The file name is:"+inputFileName.getName(),e);
			fatalError = true;
			return false;
		}finally{
			if(reader!=null){
				try {
					reader.close();
				} catch (IOException e) {
					Logger.EXCEPTION.log(Level.WARNING,"[FATAL ERROR]The File Reading is failed.The file name is : "+inputFileName.getName(),e);
				}
			}
		}
	}

	/*****************************************************************************************
	 * Method name: getDefaultFile
	 *
	 * Description: This is used to retrieve the default file name corresponding to the
	 		type of CSV file.

	 * Parameters:	1. type - type of the CSV file

	 *
	 * Return value: string - default name of the file
	 ******************************************************************************************/
	private String getDefaultFile(byte type) {
		switch (type) {
			case USERTERMINAL:
				return "UserTerminal.csv";
		}
		return null;
	}


	/*****************************************************************************************
	 * Method name: getDataDir
	 *
	 * Description: This is used to get the output directory, creating it if it does not exist
	 * Parameters:	1. arg - name of the data directory
	 *
	 * Return value: file object pointing to the data directory, or null if it cannot be created
	 ******************************************************************************************/
	private File getDataDir(String arg) {
		if (arg == null) {
			// Without an argument the output goes to KobanCSVforImport under the working
			// directory.
			arg = outputDIR;
		}
		//creating output directory if does not exist
		File dataFile = new File(arg);
		if (!dataFile.exists()) {
			dataFile.mkdirs();
		}

		// This checks existence again instead of the mkdirs result, so a directory that exists by
		// any means is accepted.
		if (!dataFile.exists()) {
			Logger.EVENT.warning("[FATAL ERROR] The directory : " + arg.toString() + " can not be created.");
			System.out.println("[FATAL ERROR] The directory : " + arg.toString() + " can not be created.");
			return null;
		}
		return dataFile;
	}

	/*****************************************************************************************
	 * Method name: closeAll
	 *
	 * Description: This is used to close all the input and output stream files
	 ******************************************************************************************/
	private void closeAll() {
		gloc.close();
		nloc.close();
		org.close();
		usercsv.close();
		terminalcsv.close();
	}

	/*****************************************************************************************
	 * Method name: main
	 *
	 * Description: This is the main() method of this class.
		Options can be sent from the command line.

	 * Parameters:	1. output data directory path
	 2. user terminal CSV file path
	 *
	 ******************************************************************************************/
	public static void main(String[] arg) {

		System.out.println("--== Started CSV PreProcessor ==--");
		// arg[0] is the output directory and arg[1] the input file. Missing arguments fall back to
		// the defaults, and extra arguments are ignored.
		if (arg != null && arg.length > 1)
			new CSVImportPreprocessor(arg[0], arg[1]);
		else if(arg != null && arg.length > 0)
			new CSVImportPreprocessor(arg[0], null);
		else
			new CSVImportPreprocessor(null, null);

		if(fatalError)
			System.out.println("--== Some error occurred in converting CSV file. Please refer to the output log ('log/')==--");
		else if(error)
			System.out.println("--== Completed executing CSV PreProcessor. But some lines could not convert. Please refer to the output log ('log/')==--");
		else
			System.out.println("--== Completed executing CSV PreProcessor ==--");

	}

	// ===================================================================================
	//     FUNCTIONS USED FOR THE CONVERSION PURPOSE
	// ===================================================================================
	/*****************************************************************************************
	 * Method name: readCSVData
	 *
	 *Description: This is used to read the CSV line, fetch the tokens and call the
		appropriate conversion method based on the type of CSV file

	 * Parameters:	1. reader - input stream reader object for CSV file
	 2. type - type of CSV file

	 *
	 * Return value: None
	 ******************************************************************************************/

	private void readCSVData(BufferedReader reader, byte type) {

		String line = null;
		try {
			//A CSV row may span several lines; those lines are joined with a space.
			String fullLine = "";
			boolean oppened = false;
			if (type == USERTERMINAL) {
				Logger.EVENT.fine("###UserTerminal data converting was started.###");
			}
			// Rows are processed only once their quotes balance. A row still open when the file
			// ends is never passed to processUserTerminal.
			while ((line = reader.readLine()) != null) {
				//Ignores commented lines
				if (line.startsWith("#")) {
					continue;
				}
				// Quote parity decides whether the row continues. For example, a,"b has one quote
				// and opens the row, and c",d has one quote and closes it. The row is processed as
				// a,"b c",d, so a line break inside a quoted value turns into a space.
				oppened = coutOpened(oppened, line);
				//if a CSV "row" is complete in a single line
				if (!oppened) {
					//prepares the line for processing
					if (!fullLine.equals("")) {
						fullLine += (" " + line);
						if (type == USERTERMINAL) {
							processUserTerminal(fullLine);
						}
						fullLine = "";
						oppened = false;
						continue;
					}
					fullLine = line;
				} else {//CSV row continued in the next line
					if (fullLine.equals("")) {
						fullLine = line;
						continue;
					} else {
						fullLine += (" " + line);
						continue;
					}
				}
				//identifies the type of CSV file and calls the appropriate conversion method
				if (type == USERTERMINAL) {
					processUserTerminal(fullLine);
				}
				fullLine = "";
				oppened = false;
			}
		} catch (IOException e) {
			// The fatal error flag is set here. Rows converted before the read failure stay
			// in the output files.
			fatalError = true;
			Logger.EXCEPTION.log(Level.WARNING, "Error while parsing", e);
			Logger.EVENT.warning("[ERROR]Error while parsing" + e.getMessage());
		}
		if (type == USERTERMINAL) {
			Logger.EVENT.fine("###UserTerminal converting was completed.###");
		}
	}

	/*****************************************************************************************
	 * Method name: coutOpened
	 * <p/>
	 * Description: This is used to track whether a quoted value is still open at the end
	 of the line, so that a CSV row continuing on the next line can be detected.

	 * Parameters:	1. oppened - whether a quoted value was open before this line
	 2. line - line
	 *
	 * Return value: whether a quoted value is open after this line
	 ******************************************************************************************/
	private boolean coutOpened(boolean oppened, String line) {
		int count = 0;
		for (int i = 0; i < line.length(); i++) {
			if (line.charAt(i) == '"') {
				count++;
			}
		}

		//even the double quote count means that the expression gets ended.
		if (count == 0 || count % 2 == 0) {
			return oppened;
		}
		return !oppened;
	}

	/*****************************************************************************************
	 * Method name: getTokens
	 *
	 * Description: This is used to get the tokens by splitting the csv line into an array
	 containing values of columns.

	 * Parameters:	1. a_strLine - CSV line to be split into tokens
	 *
	 * Return value: tokens - string array of tokens in each CSV line, or null if it cannot be parsed
	 ******************************************************************************************/
	public String[] getTokens(String a_strLine) {
		String reading = a_strLine;
		Logger.EVENT.fine("Reading Line is" + reading);
		try {
			return CSVParser.parse(a_strLine);
		} catch (InvalidParameterException exp) {
			// A null result is treated by processUserTerminal as too few columns, which ends the
			// run.
			return null;
		}
	}

	/*****************************************************************************************
	 * Method name: processUserTerminal
	 *
	 * Description: This is used to convert the line into a user terminal type and then
		print it out to the corresponding file

	 * Parameters:	1. a_strLine - CSV line
	 *
	 * Notes: Set Organization Name,Path and OrganizationId for User
	 ******************************************************************************************/
	private void processUserTerminal(String a_strLine) {

		//token is splited
		String[] nTokens = getTokens(a_strLine);

		// A row that cannot be parsed or has fewer than 14 columns ends the whole run. So does a
		// blank user name. System.exit(0) stops the JVM with status 0, so closeAll and the summary
		// in main do not run.
		if (nTokens != null && !(nTokens == null || nTokens.length < 14)) {
			if (nTokens[1] == null || nTokens[1].trim().length() < 1) {
				Logger.EVENT.warning("[FATAL ERROR]Program is stopped because of empty user name. Line : " + a_strLine.toString());
				System.out.println("--==Program is stopped because of empty user name.==--");
				System.out.println(a_strLine);
				System.exit(0);
			}
		} else {
			Logger.EVENT.warning("[FATAL ERROR]Program is stopped because of too few columns. Line : " + a_strLine.toString());
			System.out.println("--==Program is stopped because of too few columns.==--");
			System.out.println(a_strLine);
			System.exit(0);
		}

		//calls function during verification of the line
		if (isValidLineForUserTerminalCSV(nTokens)) {
			//gets G location ID from the DisplayName or from the G location Path
			GLocation nGLocation = new GLocation();
			// Columns 14 to 19 are optional, so each index is checked against the token count. If
			// both columns are missing, the location is validated with neither a display name nor
			// a path set.
			if (nTokens.length > 16 && nTokens[16] != null) {
				nGLocation.setDisplayName(nTokens[16]);
			}

			if (nTokens.length > 17 && nTokens[17] != null) {
				nGLocation.setPath(convertFromCSVFormat(nTokens[17]));
			}

			long lGLocationId = gloc.validateLocation(nGLocation);

			//gets organization ID from the DisplayName or from the Organization Path
			Organization nUserOrganization = new Organization();
			// Columns 7 and 8 are the user organization's display name and path. They are read
			// without a length check because at least 14 columns were confirmed above.
			nUserOrganization.setDisplayName(nTokens[7]);
			nUserOrganization.setPath(convertFromCSVFormat(nTokens[8]));
			userOrgID = org.validateLocation(nUserOrganization);

			//the terminal organization keeps the user organization values unless given
			if (nTokens.length > 14 && nTokens[14] != null) {
				nUserOrganization.setDisplayName(nTokens[14]);
			}
			if (nTokens.length > 15 && nTokens[15] != null) {
				nUserOrganization.setPath(convertFromCSVFormat(nTokens[15]));
			}

			// The terminal organization reuses the user organization object. When column 14 or 15
			// is absent it keeps the user's display name or path. userOrgID is taken before these
			// setters run, so the two validations must stay in this order.
			terminalOrgID = org.validateLocation(nUserOrganization);


			//gets N location ID from the DisplayName or from the N location Path
			NLocation nNLocation = new NLocation();
			if (nTokens.length > 18 && nTokens[18] != null) {
				nNLocation.setDisplayName(nTokens[18]);
			}
			if (nTokens.length > 19 && nTokens[19] != null) {
				nNLocation.setPath(convertFromCSVFormat(nTokens[19]));
			}
			long lNLocationId = nloc.validateLocation(nNLocation);

			User nUser = new User();
			// Columns 0 to 6 fill the user. Only column 1 was checked for blankness.
			nUser.setIdentification(nTokens[0]);
			nUser.setName(nTokens[1]);
			nUser.setKana(nTokens[2]);
			nUser.setMailAddress(nTokens[3]);
			nUser.setAddress(nTokens[4]);
			nUser.setTelNumber(nTokens[5]);
			nUser.setInfo(nTokens[6]);
			nUser.setOrganizationID(userOrgID);
			long lUserId = usercsv.validateUserForCSV3(nUser);

			//checking for Username Uniquness
			if (lUserId == -1) {
				Logger.EVENT.warning("[FATAL ERROR]UserName : '" + nUser.getName() + "' was not found in database.");
				System.out.println("--==The Program is Stopped (UserName : '" + nUser.getName() + "' was not found in database.)==--");
				System.exit(0);
			} else if (lUserId == -2) {
				Logger.EVENT.warning("[FATAL ERROR]UserName : '" + nUser.getName() + "', Two or more same user names exist in database.");
				System.out.println("--==The Program is Stopped ('UserName : '" + nUser.getName() + "', Two or more same user names exist in database.')==--");
				System.exit(0);
			}
			Terminal nTerminal = new Terminal();
			nTerminal.setMACAddress(nTokens[9]);
			nTerminal.setTerminalName(nTokens[10]);
			nTerminal.setTerminalDescription(nTokens[11]);
			// Any value other than "Static", compared ignoring case, is written as Dynamic. That
			// includes an empty or null column.
			if (STATIC.equalsIgnoreCase(nTokens[12])) {
				nTerminal.setTerminalAllocation(STATIC);
			} else {
				nTerminal.setTerminalAllocation(DYNAMIC);
			}
			nTerminal.setIpAddress(nTokens[13]);
			nTerminal.setOrganizationID(terminalOrgID);
			nTerminal.setNLocationID(lNLocationId);
			nTerminal.setUserID(lUserId);
			nTerminal.setGLocationID(lGLocationId);
			terminalcsv.validateTerminal(nTerminal);

		} else {
			Logger.EVENT.warning("[ERROR]Mandatory items in the line is empty. Line : " + a_strLine);
			error = true;
		}
	}

	/*****************************************************************************************
	 * Method name: isValidLineForUserTerminalCSV
	 *
	 * Description: This is used to verify if the mandatory fields exist for the user
	 terminal CSV file

	 * Parameters:	1. line - CSV line to check for mandatory fields
	 *
	 * Return value: boolean indicating if the line is valid or not
	 ******************************************************************************************/
	private boolean isValidLineForUserTerminalCSV(String[] line) {
		// UserName and Terminal MAC address are mandatory
		if (isAnyFieldValueNull(line[1]) || isAnyFieldValueNull(line[9])) {
			return false;
		}
		return true;
	}

	/*****************************************************************************************
	 * Method name: isAnyFieldValueNull
	 *
	 * Description: This is used to check if a field value is null or blank

	 * Parameters:	1. value - value to be checked
	 *
	 * Return value: true if the value is null or blank
	 ******************************************************************************************/
	private boolean isAnyFieldValueNull(String value) {

		// Whitespace-only values count as blank because of trim.
		if (value == null || (value != null && value.trim().equals(""))) {
			return true;
		}

		return false;
	}

	/*****************************************************************************************
	 * Method name: convertFromCSVFormat
	 *
	 * Description: This is used to replace line feed and carriage return characters with
		the escape sequences \n and \r, and to collapse doubled backslashes into one.

	 * Parameters:	value - string containing the value to be converted

	 *
	 * Return value: String - converted value
	 ******************************************************************************************/
	static String convertFromCSVFormat(String value) {
		// Real line feeds become the two characters backslash and n, carriage returns become
		// backslash and r, and each doubled backslash collapses to one. For example, "a<LF>b"
		// becomes a\nb and c:\\dir becomes c:\dir. The newline steps run first, so the backslash
		// they add is never collapsed by the last step.
		value = value.replaceAll("\\n", "\\\\n");
		value = value.replaceAll("\\r", "\\\\r");
		value = value.replaceAll("\\\\\\\\", "\\\\");
		return value;
	}
}
