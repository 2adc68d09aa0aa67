/*
 * Registers network terminals and the users they belong to in the database, and keeps a cached
 * terminal-status record, its CurrentTCHD row and a history file in step. Auto-registration takes
 * MAC addresses, creates a numbered default user for each one, inserts the terminal row and
 * updates the cached record. The user-name prefix is read from a config file at construction and
 * is then suffixed with the next free number that getIndex finds. Methods that borrow a pooled
 * connection close it before returning, while helpers handed a connection leave commit, rollback
 * and closing to their caller. registerOneTimeMultipleTerminal, registerSingleTerminal and
 * registerMultipleTerminal report results as codes, whereas the two-argument updateTCHD,
 * registerTerminalWithUser and isExistTerminal throw DBAccessException.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.manager.cpam.CurrentTCHD;
import com.selvinia.mobius.manager.routines.RegisterTerminalWriter;
import com.selvinia.mobius.tchd.TCHDTerminalStatus;
import com.selvinia.mobius.tchd.UnRegisteredTerminal;
import com.selvinia.mobius.userterminal.Terminal;
import com.selvinia.mobius.userterminal.User;
import com.selvinia.mobius.utils.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * Subclasses must supply getOverlayQuery; every other method is concrete and builds its SQL as
 * literal strings run through DBConnection.
 */
public abstract class UnRegisteredTerminalDBManager implements DBManagerConstants{
	
	

	/**
	 * Fallback prefix used whenever the config file is missing, unreadable, empty, all comments,
	 * blank or too long.
	 */
	private static final String DEFAULT_USER_NAME = "User";
	/**
	 * Both labels are passed as the type to registerTerminal: AUTO_USER_CHANGE makes the history
	 * row take the terminal's own entry date, and any other value takes the current time.
	 */
	private String AUTO_USER_CHANGE="Auto User Change";
    private String AUTO__TERMINAL_REGISTER="Auto Terminal Register";
	/**
	 * Prefix for auto-created user names. getIndex matches existing names against it, so after a
	 * change, numbering continues from whatever names already carry the new prefix.
	 */
	private String defaultUserName ;
	
	/**
	 * Sets the fallback first so the field is never null, even if reading the file throws.
	 */
	public UnRegisteredTerminalDBManager() {
		defaultUserName = DEFAULT_USER_NAME;
		readDefaultUserName();
	}
	
	/**
	 * Reads the first non-comment line of ./config/manager/autoUserReg.conf, relative to the
	 * working directory, as the user-name prefix. Lines starting with # are skipped, so a file
	 * holding "# prefix" then "Guest" sets defaultUserName to "Guest". A blank line, or one longer
	 * than 244 characters, falls back to "User". The blank test trims the line, but the stored
	 * value is untrimmed, so trailing spaces become part of the prefix.
	 */
	public void readDefaultUserName() {
		File fileAutoUserReg = new File("./config/manager/autoUserReg.conf");

		if (fileAutoUserReg.exists() && fileAutoUserReg.canRead()) {
			BufferedReader fis = null;
			try {
				fis = new BufferedReader(new FileReader(fileAutoUserReg));
				String tmpUserName = fis.readLine();

				// An empty file yields null on the first read.
				if( tmpUserName == null ) {		
					defaultUserName = DEFAULT_USER_NAME;
					Logger.MANAGER
							.warning("Auto user registration name is read, but the specified name is invalid.\n"
									+ "So auto user registration process will use default user name. "
									+ "Default user name = "
									+ DEFAULT_USER_NAME);
					return;
				}

				// skip comment lines
				while ((tmpUserName != null) && (tmpUserName.startsWith("#"))) {
					tmpUserName = fis.readLine();
				} 
				
				// Reached when every line in the file is a comment.
				if( tmpUserName == null ) {			
					defaultUserName = DEFAULT_USER_NAME;
					return;
				}
				
				byte[] strByte;
				String decodedUserName = "";
				
				// check if the last String is blank
				if (tmpUserName.trim().length() < 1) {
					defaultUserName = DEFAULT_USER_NAME;
					Logger.MANAGER.warning("Auto user registration name is read, but the specified name is invalid.\n"
							+ "So auto user registration process will use default user name. "
							+ "Default user name = "
							+ DEFAULT_USER_NAME);
					return;
				} else if (tmpUserName.length() > 244) {
					defaultUserName = DEFAULT_USER_NAME;					
					Logger.MANAGER
							.warning("Auto user registration name is read, but the specified name length over 245. Length = "
									+ tmpUserName.length() + ", So this name will not be used.");
					return;
				}
				
				// Re-encodes the line with the platform default charset, then decodes it with the
				// JDK's JISAutoDetect charset; the result becomes the prefix.
				strByte = tmpUserName.getBytes();
				decodedUserName = new String(strByte, "JISAutoDetect");
				
				Logger.MANAGER.fine("Auto user registration name is found from \"./config/manager/autoUserReg.conf" + 
						"\"." + "\n" + " So auto user registration process will use the user name = \""
								+ decodedUserName +"\".");
				defaultUserName = decodedUserName;
			} catch (FileNotFoundException e) {
				Logger.MANAGER.warning("Could not open file: ./config/manager/autoUserReg.conf: "
					+ e.getLocalizedMessage());
				Logger.MANAGER.log(Level.WARNING, "Could not open file: ./config/manager/autoUserReg.conf", e);
			} catch (IOException e) {
				Logger.MANAGER.warning("IOError while reading file: ./config/manager/autoUserReg.conf: "
					+ e.getLocalizedMessage());
				Logger.MANAGER.log(Level.WARNING, "IOError while reading file: ./config/manager/autoUserReg.conf", e);
			} catch (Exception e) {
				Logger.MANAGER.warning("Exception occurred while reading file: ./config/manager/autoUserReg.conf: " 
						+ e.getLocalizedMessage());
				Logger.MANAGER.log(Level.WARNING, "Exception while reading file: ./config/manager/autoUserReg.conf", e);
			} finally {
				// Close errors are swallowed so they cannot replace the outcome already reached
				// above.
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {}
				}
			}
		} else {
			defaultUserName = DEFAULT_USER_NAME;
		}
	}
	
	/**
	 * Auto-registers each MAC string in list, creating one default user per new terminal, and
	 * returns {code, UnRegisteredTerminal[]}. Codes: "-2" or "-1" with a null array when no
	 * connection is available; "-1" when manual commit cannot be enabled; "1" if at least one
	 * terminal committed; "-5" if none committed and one failed, or whenever a SQLException
	 * escapes the loop; "2" otherwise, e.g. every address already registered or an empty list.
	 * Each terminal is committed or rolled back on its own, so earlier successes survive later
	 * failures.
	 */
	public Object registerOneTimeMultipleTerminal(Collection list) {

		int index = 0;
		boolean failed=false;
		boolean success=false;
		DBConnection dbConnection = null;
		// Sized to list.size(); slots stay null for entries the loop never reached, for example
		// after an exception.
		UnRegisteredTerminal[] uTerminals = new UnRegisteredTerminal[list.size()];

		try {
			dbConnection = DBConnectionPoolManager.getInstance()
					.getConnection();
		} catch (DBConnectionNotPooledException e) {
			Logger.MANAGER.info("DBPool Exception");
			Logger.EXCEPTION.log(Level.WARNING,
					"The DBPool Exception is" + e);
			return new Object[] { "-2",null};
		} catch (DBConnectionFailedException e) {
			Logger.MANAGER.info("DBPool Exception");
			Logger.EXCEPTION.log(Level.WARNING,
					"The DBPool Exception is" + e);
			return new Object[] { "-1" ,null};
		}

		// Manual commit lets each terminal's user insert, terminal insert and TCHD update be
		// committed or rolled back together.
		try {

			dbConnection.setAutoCommit(false);
			Logger.MANAGER.info("Set autoCommit mode to false.");

		} catch (SQLException e1) {
			// Restores auto-commit before closing, so the connection goes back to the pool in the
			// same mode as on the normal path.
			try {
				dbConnection.setAutoCommit(true);
				Logger.MANAGER.info("Set autoCommit mode to true.");
			} catch (SQLException e2) {
				Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is" + e2);
			}

			Logger.MANAGER.info("The Sql Exception");
			Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is" + e1);			
			dbConnection.close();
			return new Object[] { "-1" ,null};
		}

		try {
			Iterator itrList = list.iterator();
			for (int i = 0; i < list.size() && itrList.hasNext(); i++) {
				// index holds the last number handed out, and 0 means it must be re-read from the
				// Users table. Example: if User3 and User12 exist, getIndex gives 12, the first
				// new user is User13 and the next is User14.
				if (index < 1) {
					index = getIndex(dbConnection);
				}
				index++;
				uTerminals[i] = register((String)itrList.next(), index, dbConnection);
				if ("SUCCESS".equals(uTerminals[i].getStatus())) {
					Logger.MANAGER.info("Calls commit method.");
					try {
						dbConnection.commit();
						success=true;
					} catch (SQLException e) {						
						Logger.MANAGER.info("Calls rollback method.");						
						uTerminals[i].setStatus("FAILED");												
						failed=true;
						// The rolled-back user insert frees its number, so index is cleared and
						// the next address re-reads the highest number from the table.
						index=0;
						dbConnection.rollback();
					}					
				} else if (uTerminals[i].getStatus().equals("DUPLICATE")) {					
					index--;
				} else {					
					// Covers FAILED: the partial user insert is rolled back and, as with a failed
					// commit, numbering is re-read for the next address.
					Logger.MANAGER.info("Calls rollback method.");					
					failed=true;
					index=0;
					dbConnection.rollback();
				}
			}
			
			// success is checked first, so any committed terminal yields "1" even if others
			// failed.
			if(success){
				return new Object[] { "1", uTerminals };				
			} else if(failed){
				return new Object[] { "-5", uTerminals };				
			} else {
				return new Object[] { "2", uTerminals };				
			}							

		} catch (SQLException exp) {
			Logger.EXCEPTION.warning("The Exception is" + exp);
			try {
				dbConnection.rollback();
			} catch (SQLException e2) {
				Logger.EXCEPTION.warning("rollback is failed. SQLException is thrown.");
			}			
			return new Object[] { "-5", uTerminals };
		}

		finally {
			// Runs after the returns inside the try as well, so every path through the loop
			// restores auto-commit and closes the connection.
			if (dbConnection != null) {
				try {
					dbConnection.setAutoCommit(true);
					Logger.MANAGER.info("Set autoCommit mode to true.");
				} catch (SQLException e) {
					Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is"
							+ e);
				}
				dbConnection.close();
			}
		}
	}
	
	/**
	 * Inserts a fully described Terminal and points its cached TCHD record at the terminal's user.
	 * Returns -2 or -1 when no connection is available, -3 if the MAC already exists, the insert
	 * count itself when it is below 1, 0 on SQLException, and otherwise the insert count. A
	 * missing TCHD record is only logged and does not change the result.
	 */
	public int registerSingleTerminal(Terminal terminal) {
		DBConnection dbConnection = null;
		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			Logger.MANAGER.warning(e.getLocalizedMessage());
			Logger.EXCEPTION.log(Level.WARNING, "The DBPool Exception is", e);
			return -2;
		} catch (DBConnectionFailedException e) {
			Logger.MANAGER.warning(e.getLocalizedMessage());
			Logger.EXCEPTION.log(Level.WARNING, "The DBPool Exception is", e);
			return -1;
		}
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT * FROM ");
			sb.append("Terminal");
			sb.append(" WHERE ");
			sb.append("Terminal_MACAddress");
			sb.append(" LIKE '");
			// The MAC is trimmed for this lookup, but getRegistQuery inserts it as given.
			sb.append(DataManager.escapeSpecials(terminal.getMACAddress().trim()));
			sb.append("'");
			String sql = sb.toString();
			OrderedMap[] maps = dbConnection.select(sql);
			if (maps != null && maps.length > 0) {
				return -3;
			}
			int registerTerminalResult = insertTerminal(terminal, dbConnection);
			if (registerTerminalResult < 1) {
				return registerTerminalResult;
			}
			
			int updateResult = updateTCHD(terminal.getMACAddress(), terminal.getUserID(), dbConnection);
			Logger.MANAGER.info(updateResult + " row was updated in TCHD. MAC="+terminal.getMACAddress()+" USERID="+terminal.getUserID());
			return registerTerminalResult;
		} catch (SQLException exp) {
			Logger.MANAGER.warning("Failed to insert or update. MAC="+terminal.getMACAddress()+" UserID="+terminal.getUserID()+" ERROR="+exp.getLocalizedMessage());
			Logger.EXCEPTION.log(Level.WARNING, "The Exception is", exp);
			return 0;
		} finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}
	
	/**
	 * Batch form of registerSingleTerminal. One IN query rejects the whole array with -4 if any
	 * MAC already exists; then each terminal is inserted and its TCHD record updated, in order.
	 * Returns -2 or -1 for connection failures, the first insert result below 1 as soon as one
	 * occurs, -3 on SQLException, and otherwise the sum of insert counts, e.g. 3 for three
	 * single-row inserts. This method issues no rollback, so rows inserted before a failing one
	 * stay.
	 */
	public int registerMultipleTerminal(Terminal[] terminal) {		
		
		DBConnection dbConnection = null;
		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			Logger.MANAGER.warning(e.getLocalizedMessage());
			Logger.EXCEPTION.log(Level.WARNING, "The DBPool Exception is", e);
			return -2;
		} catch (DBConnectionFailedException e) {
			Logger.MANAGER.warning(e.getLocalizedMessage());
			Logger.EXCEPTION.log(Level.WARNING, "The DBPool Exception is", e);			
			return -1;
		}
				
		// Tracks the terminal being processed so the SQLException log can name it; it stays a
		// blank Terminal if the failure happens in the IN query.
		Terminal term = new Terminal();
		try {		
			StringBuffer sb = new StringBuffer();
			sb.append("Select * from ");
			sb.append("Terminal");
			sb.append(" where ");
			sb.append("Terminal_MACAddress");
			sb.append(" in (");
			// Builds a list such as ('aa','bb','cc'), with commas only between items.
			for(int i=0; i < terminal.length; i++) {
				sb.append("'"+DataManager.escapeSpecials(terminal[i].getMACAddress())+"'");				
				if((i+1) != terminal.length) {
					sb.append(",");
				}
			}
			sb.append(");");
	
			String sql = sb.toString();
			OrderedMap[] maps = dbConnection.select(sql);
			if (maps != null && maps.length > 0) {						
				return -4;
			}else{
				int registerTerminalResult = 0;
				for(int i=0; i < terminal.length; i++){
					term = terminal[i];
					int insertResult = insertTerminal(terminal[i], dbConnection);
					if (insertResult < 1) {
						return insertResult;
					}
					registerTerminalResult += insertResult;
					
					int updateResult = updateTCHD(terminal[i].getMACAddress(), terminal[i].getUserID(), dbConnection);
					Logger.MANAGER.info(updateResult + " row was updated in TCHD. MAC="+terminal[i].getMACAddress()+" USERID="+terminal[i].getUserID());
				}
				return registerTerminalResult;			
			}
		} catch (SQLException exp) {
			Logger.MANAGER.warning("Failed to insert or update. MAC="+term.getMACAddress()+" UserID="+term.getUserID()+" ERROR="+exp.getLocalizedMessage());
			Logger.EXCEPTION.log(Level.WARNING, "The Exception is", exp);
			return -3;
		} finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}
	
	/**
	 * Registers one MAC on the caller's connection without committing. Returns an
	 * UnRegisteredTerminal with status DUPLICATE if the MAC exists; FAILED if the user or terminal
	 * insert fails or SQL throws; otherwise SUCCESS with the created User attached. The caller
	 * chooses commit or rollback from that status and supplies the number used in the user name.
	 */
	private UnRegisteredTerminal register(String macAddress, int index, DBConnection dbConnection) {

		UnRegisteredTerminal uTerminal = new UnRegisteredTerminal(macAddress);

		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM ");
		sb.append("Terminal");
		sb.append(" WHERE ");
		sb.append("Terminal_MACAddress");
		sb.append(" LIKE '");
		sb.append(DataManager.escapeSpecials(macAddress.trim()));
		sb.append("'");
		String sql = sb.toString();
		OrderedMap[] maps;		
		try {
			maps = dbConnection.select(sql);
			if (maps != null && maps.length > 0) {
				uTerminal.setStatus("DUPLICATE");
				return uTerminal;
			}
		
			User user = createDefaultUser(index);
			// insertUser returns -3 when no generated key comes back, which the check below treats
			// as a failure.
			long registerUserID = insertUser(user, dbConnection);
			user.setUserID(registerUserID);

			if (registerUserID < 1) {
				Logger.MANAGER.warning("User Registration failed.");
				uTerminal.setStatus("FAILED");
				return uTerminal;
			}

			Terminal terminal = createTerminal(registerUserID, macAddress);
			int registerTerminalResult = insertTerminal(terminal, dbConnection);
			// The history entry goes to a file outside the database transaction, so the caller's
			// later commit or rollback does not affect it.
			if (registerTerminalResult == 1) {              
				registerTerminal(terminal,AUTO_USER_CHANGE);
				
			}
			if (registerTerminalResult < 1) {
				Logger.MANAGER.warning("Terminal Registration failed.");
				uTerminal.setStatus("FAILED");
				return uTerminal;
			}
			
			// A missing TCHD record is only logged; the registration still counts as SUCCESS.
			int updateTCHDResult = updateTCHD(macAddress, registerUserID, dbConnection);
			if (updateTCHDResult < 1) {
				Logger.MANAGER.warning("TCHD doesn't exist in DB. MAC="+macAddress+" USERID="+registerUserID);
			}
			uTerminal.setStatus("SUCCESS");
			uTerminal.setUser(user);
			
			Logger.MANAGER.info("Registration successed");	

		} catch (SQLException e) {
			Logger.MANAGER.warning("Registration failed.");			
			Logger.EXCEPTION.warning(e.getLocalizedMessage());			
			uTerminal.setStatus("FAILED");			
		}
		return uTerminal;
	}

	private User createDefaultUser(int index) {
		User user = new User();
		user.setEntryDate(DateUtils.getSystemDate());
		// The name is the prefix plus the number with no separator, e.g. "User" and 13 give
		// "User13".
		user.setName(defaultUserName + index);
		return user;
	}

	private Terminal createTerminal(long userID, String macAddress) {
		Terminal terminal = new Terminal();
		terminal.setUserID(userID);
		terminal.setMACAddress(macAddress);
		terminal.setEntryDate(DateUtils.getSystemDate());
		return terminal;
	}


	/**
	 * Returns the highest N among existing names of the form prefix+N, or 0 if none parse. The SQL
	 * excludes names starting with prefix+"0". With prefix User, the names User3, User12, UserX
	 * and User05 give 12: UserX fails to parse and User05 is filtered out. The ORDER BY does not
	 * affect the result, because every row is scanned.
	 */
	private int getIndex(DBConnection dbConnection) throws SQLException {

		int max = 0, index = 0;
		String query = "SELECT User_Name FROM Users WHERE User_Name LIKE '"+defaultUserName+"%' AND User_Name NOT LIKE '"+defaultUserName+"0%' "
                        +"ORDER BY User_ID DESC";
		Logger.MANAGER.info(query);
		OrderedMap[] maps = dbConnection.select(query);
		for(int i=0; i < maps.length; i++){
			OrderedMap rs = maps[i];
			String tmp = rs.get("User_Name");
			// Strips the prefix; a name equal to the prefix leaves "", which fails to parse and is
			// skipped.
			tmp = tmp.substring(defaultUserName.length());
			try {
				index = Integer.parseInt(tmp);
			} catch (NumberFormatException e) {
				continue;
			}
			if (index > max) {
				max = index;
			}
		}
		return max;
	}

	private long insertUser(User user, DBConnection dbConnection) throws SQLException {

		// Stays -3 when the driver returns no key, which callers treat as a failed insert.
		long maxID = -3;
		String sql = getRegistQuery(user);		
		Logger.MANAGER.info(sql);	
		// The ID is the key the insert itself generated, not the highest one, which may be
		// another registration's.
		PreparedStatement ps = dbConnection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		try {
			ps.executeUpdate();
			ResultSet keys = ps.getGeneratedKeys();
			if(keys.next()){
				maxID = keys.getLong(1);
			}
		} finally {
			ps.close();
		}
		return maxID;
	}

	private int insertTerminal(Terminal terminal, DBConnection dbConnection) throws SQLException {
		String sql = getRegistQuery(terminal);
		Logger.MANAGER.info("The Insert Query for Terminal is" + sql);
		
		
		// Returns DBConnection.execute's count, which callers compare against 1 to decide whether
		// the insert worked.
		return dbConnection.execute(sql);

		
	}


	
	/**
	 * Standalone form that borrows and closes its own connection. Throws DBAccessException for
	 * pool or SQL errors and NoExistTargetException when nothing was updated. That includes a MAC
	 * absent from the cache, because the three-argument form returns 0 in that case.
	 */
	public void updateTCHD(String macAddress, long userID) throws DBAccessException, NoExistTargetException {
		DBConnection dbcon = null;
		try {
			dbcon = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			throw new DBAccessException(e);
		}
		
		int result = 0;
		try {
			result = updateTCHD(macAddress, userID, dbcon);
		} catch (SQLException e) {
			throw new DBAccessException(e);
		} finally {
			if (dbcon != null) {
				dbcon.close();
			}
		}
		if (result < 1) {
			throw new NoExistTargetException("TCHD ["+macAddress+"] doesn't exist in db.");
		}
	}
	
	/**
	 * Points the cached record for macAddress at userID, recomputes its status bits and writes
	 * both to CurrentTCHD. Returns 0 without touching the database when the MAC is not cached,
	 * otherwise the update count. The cache changes before the SQL runs; on SQLException the
	 * previous user ID and status are put back and the exception is rethrown, so cache and table
	 * stay aligned.
	 */
	public int updateTCHD(String macAddress, long userID, DBConnection dbConnection) throws SQLException {
		CurrentTCHD tchd = KOBANManager.CurrentTerminals.get(macAddress);
		if (tchd == null) {
			Logger.MANAGER.warning("TCHD ["+macAddress+"] doesn't exist in cache.");
			return 0;
		}
		long previousUserID = tchd.getUserID();
		int previousStatus = tchd.getTerminalStatus();
		tchd.setUserID(userID);
		
		// WARNING の端末の場合 PENDINGフラグを立てる
		int status = 0;
		// Bit 0x10 is always cleared. Bit 8 is cleared first and set again only if it was set and
		// the remaining value is not 0, 1, 2 or 4. Examples: 0x1A becomes 0x02, 0x0B stays 0x0B
		// because the remainder is 3, and 0x08 becomes 0.
		int pending = tchd.getTerminalStatus() & 8;
		
		if(pending != 0){
			status = tchd.getTerminalStatus() & ~8;
			status &= ~0x10;
		}
		else{
			status = tchd.getTerminalStatus() & ~0x10;
		}
		
		if((status != 0) &&
		   (status != 1) &&
		   (status != 2) &&
		   (status != 4) &&
		   (pending != 0)) {
			status |= 8;
		}
		
		tchd.setTerminalStatus(status);
		String updateSql = getUpdateQuery(tchd);
		try {
			return dbConnection.execute(updateSql);
		} catch (SQLException e) {
			Logger.MANAGER.warning("Failed to update TCHD ["+macAddress+"]. SQL="+updateSql);
			Logger.EXCEPTION.log(Level.WARNING, "While updating TCHD ["+macAddress+"].");
			tchd.setUserID(previousUserID);
			tchd.setTerminalStatus(previousStatus);
			throw e;
		}
	}
	
	/**
	 * Writes the cached record as it stands; unlike the MAC form, it changes nothing in the cache
	 * and restores nothing on failure.
	 */
	public int updateTCHD(CurrentTCHD tchd, DBConnection dbConnection) throws SQLException {
		String updateSql = getUpdateQuery(tchd);
		return dbConnection.execute(updateSql);
	}
	
	/**
	 * Sets the user and resets TerminalStatus to intToBitString(0), but only on rows whose status
	 * text starts with warning or equals normal; rows in any other state are left unchanged.
	 */
	private String getUpdateQuery(String macAddress, int userID) {
		StringBuffer queryBuffer = new StringBuffer();
		queryBuffer.append(" UPDATE ");
		queryBuffer.append("CurrentTCHD");
		queryBuffer.append(" SET ");
		queryBuffer.append("User_ID");
		queryBuffer.append(" = ");
		queryBuffer.append(userID);
		queryBuffer.append(" , ");
		queryBuffer.append("TerminalStatus");
		queryBuffer.append(" = '");
		queryBuffer.append(TCHDTerminalStatus.intToBitString(0));
		queryBuffer.append("' WHERE ");
		queryBuffer.append("MACAddress");
		queryBuffer.append(" = '");
		queryBuffer.append(DataManager.escapeSpecials(macAddress));
		queryBuffer.append("' AND (");
		queryBuffer.append("TerminalStatus");
		queryBuffer.append(" like '");
		queryBuffer.append("warning");
		queryBuffer.append("%' ");//like句の場合、"%"を付加しないとdbと不一致
		queryBuffer.append(" OR ");
		queryBuffer.append("TerminalStatus");
		queryBuffer.append(" = '");
		queryBuffer.append("normal");
		queryBuffer.append("') ");		
		return queryBuffer.toString();
	}

	/**
	 * Builds an unconditional update of one CurrentTCHD row keyed by MAC, taking the user ID and
	 * the bit-string status from the cached record.
	 */
	private String getUpdateQuery(CurrentTCHD tchd) {
			StringBuffer queryBuffer = new StringBuffer();
			queryBuffer.append(" UPDATE ");
			queryBuffer.append("CurrentTCHD");
			queryBuffer.append(" SET ");
			queryBuffer.append("User_ID");
			queryBuffer.append(" = ");
			queryBuffer.append(tchd.getUserID());
			queryBuffer.append(" , ");
			queryBuffer.append("TerminalStatus");
			queryBuffer.append(" = '");
			queryBuffer.append(tchd.getTerminalBitStatus());
			queryBuffer.append("' WHERE ");
			queryBuffer.append("MACAddress");
			queryBuffer.append(" = '");
			queryBuffer.append(DataManager.escapeSpecials(tchd.getMacAddr()));
			queryBuffer.append("'");
			return queryBuffer.toString();
	}
	
	protected abstract String getOverlayQuery(String userID,int flag);



	private String getRegistQuery(User user) {
		
		// Column order here must match the value order; the generated User_ID is read back by
		// insertUser, not written here.
		String query= "INSERT INTO Users ( User_Name, User_Type, User_AddDate ) VALUES ( '" + user.getName() + "' , '"
				+ user.getTypeString() + "' , '" + user.getEntryDate() + "')";
		
		
		return query;
	}
	
	/**
	 * Inserts terminal in one transaction, first creating a default user numbered one above
	 * getIndex when its user ID is 0. On success the transaction is committed and a history row of
	 * type AUTO__TERMINAL_REGISTER, timestamped now, is appended. Any SQL failure or an insert
	 * count below 1 rolls back both inserts and surfaces as DBAccessException.
	 */
	public void registerTerminalWithUser(Terminal terminal) throws DBAccessException {
		
		DBConnection dbcon = null;
		try {
			dbcon = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			throw new DBAccessException(e);
		}

		try {
		// The inner try owns the transaction: it rolls back on either exception and always
		// restores auto-commit. The outer try turns SQLExceptions, including those from rollback
		// or setAutoCommit, into DBAccessException and closes the connection.
		try {
			dbcon.setAutoCommit(false);
			if (terminal.getUserID() == 0) {
				int index = getIndex(dbcon);
				index++;
				User user = createDefaultUser(index);
				long registerUserID = insertUser(user, dbcon);
				terminal.setUserID(registerUserID);
			}
			String sql = getRegistQuery(terminal);
			int result = dbcon.execute(sql);
			if (result < 1) {
				Logger.MANAGER.warning("Failed to insert terminal. RS="+result+" SQL="+sql);
				throw new DBAccessException("Failed to insert terminal. result="+result, sql);
			}			
			dbcon.commit();
			registerTerminal(terminal, AUTO__TERMINAL_REGISTER);
									
		} catch (SQLException e) {
			dbcon.rollback();
			throw e;
		} catch (DBAccessException e) {
			dbcon.rollback();
			throw e;
		} finally {
			dbcon.setAutoCommit(true);
		}
		
		} catch (SQLException e) {
			Logger.MANAGER.warning("Failed to register terminal with user.");
			Logger.EXCEPTION.log(Level.WARNING, "Failed to register terminal with user", e);
			throw new DBAccessException("Failed to register terminal with user.", e);
		} finally {
			if (dbcon != null) {
				dbcon.close();
			}
		}

	}

	/**
	 * Matches the MAC exactly with =, whereas the register methods test it with LIKE.
	 */
	public boolean isExistTerminal(String mac) throws DBAccessException {
		
		DBConnection dbcon = null;
		try {
			dbcon = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			throw new DBAccessException(e);
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM ");
		sb.append("Terminal");
		sb.append(" WHERE ");
		sb.append("Terminal_MACAddress");
		sb.append(" = '");
		sb.append(DataManager.escapeSpecials(mac));
		sb.append("'");
		String sql = sb.toString();
		
		try {
			OrderedMap[] maps = dbcon.select(sql);
			return maps.length > 0;
		} catch (SQLException e) {
			Logger.MANAGER.warning("Failure select terminal. SQL="+sql);
			Logger.EXCEPTION.log(Level.WARNING, "While selecting terminal", e);
			throw new DBAccessException("Failure select terminal as "+mac, e);
		} finally {
			if (dbcon != null) {
				dbcon.close();
			}
		}
	}
	
	/**
	 * Builds the column list and the value list under the same ten conditions in the same order,
	 * so each value lines up with its column; alreadySet only decides whether a comma is needed. A
	 * field is included when it is non-blank, or, for the two location IDs and the organization
	 * ID, when it is above 1. A terminal with only user ID 7 and MAC aa gives columns
	 * (Terminal_UserID, Terminal_MACAddress) and values ('7', 'aa').
	 */
	private String getRegistQuery(Terminal terminal) {

		int alreadySet = 0;
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append("Terminal");
		sb.append(" ( ");
		
		if (terminal.getUserID() != 0) {
			sb.append("Terminal_UserID");		
			alreadySet = 1;
		}
		if (terminal.getMACAddress() != null && terminal.getMACAddress().trim().length() != 0) {
			if(alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("Terminal_MACAddress");		
			alreadySet = 1;
		}		
		if (terminal.getTerminalName() != null && terminal.getTerminalName().trim().length() != 0) {
			if(alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("Terminal_Name");		
			alreadySet = 1;
		}
		if (terminal.getTerminalDescription() != null && terminal.getTerminalDescription().trim().length() != 0) {
			if(alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("Terminal_Description");	
			alreadySet = 1;
		}
		if (terminal.getTerminalAllocation() != null && terminal.getTerminalAllocation().trim().length() != 0) {
			if(alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("Address_Allocation");	
			alreadySet = 1;
		}
		if (terminal.getEntryDate() != null && terminal.getEntryDate().trim().length() != 0) {
			if(alreadySet == 1) {
				sb.append(" , ");
			}			
			sb.append("Terminal_AddDate");	
			alreadySet = 1;
		}
		if (terminal.getNLocationID() > 1) {
			if(alreadySet == 1) {
				sb.append(" , ");
			}			
			sb.append("nlocation_id");	
			alreadySet = 1;
		}
		if (terminal.getGLocationID() > 1) {
			if(alreadySet == 1) {
				sb.append(" , ");
			}			
			sb.append("glocation_id");	
			alreadySet = 1;
		}
		if (terminal.getOrganizationID() > 1) {
			if(alreadySet == 1) {
				sb.append(" , ");
			}			
			sb.append("organization_id");	
			alreadySet = 1;
		}
		if (terminal.getIpAddress() != null && terminal.getIpAddress().trim().length() != 0) {
			if(alreadySet == 1) {
				sb.append(" , ");
			}			
			sb.append("terminal_ipaddress");	
			alreadySet = 1;
		}		
		sb.append(") VALUES (");
		
		alreadySet = 0;
		if (terminal.getUserID() != 0) {
			sb.append(" '" + terminal.getUserID() + "'");
			alreadySet = 1;
		}
		if (terminal.getMACAddress() != null && terminal.getMACAddress().trim().length() != 0) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("  '" + DataManager.escapeSpecials(terminal.getMACAddress()) + "' ");
			alreadySet = 1;
		}
		if (terminal.getTerminalName() != null && terminal.getTerminalName().trim().length() != 0) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("  '" + DataManager.escapeSpecials(terminal.getTerminalName()) + "' ");
			alreadySet = 1;
		}
		if (terminal.getTerminalDescription() != null && terminal.getTerminalDescription().trim().length() != 0) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("  '" + DataManager.escapeSpecials(terminal.getTerminalDescription()) + "' ");
			alreadySet = 1;
		}
		if (terminal.getTerminalAllocation() != null && terminal.getTerminalAllocation().trim().length() != 0) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("  '" + terminal.getTerminalAllocation() + "' ");
			alreadySet = 1;
		}
		if (terminal.getEntryDate() != null && terminal.getEntryDate().trim().length() != 0) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			// The value is the system date at build time; getEntryDate only decides whether the
			// column is present.
			sb.append("  '" + DateUtils.getSystemDate() + "' ");
			alreadySet = 1;
		}
		if (terminal.getNLocationID() > 1) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append(" '" + terminal.getNLocationID() + "' ");
			alreadySet = 1;
		}
		if (terminal.getGLocationID() > 1) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append(" '" + terminal.getGLocationID() + "' ");
			alreadySet = 1;
		}
		if (terminal.getOrganizationID() > 1) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append(" '" + terminal.getOrganizationID() + "' ");
			alreadySet = 1;
		}
		if (terminal.getIpAddress() != null && terminal.getIpAddress().trim().length() != 0) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			
			String [] ipArray = terminal.getIpAddress().split(",");
			sb.append(" '" + DataManager.escapeSpecials(ipArray[0]) + "' ");
						
			if(ipArray.length > 1) {
				try {
					registerMultipleIP(terminal);
				} catch (DBAccessException e) {
					Logger.MANAGER.fine("DB Access exception in multiple IP Registration "+e);
				}
			}					
			alreadySet = 1;
		}
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * Inserts every non-blank address after the first into TerminalAddress, borrowing and closing
	 * one pooled connection per address. An SQL error on one address is logged and the loop
	 * continues; pool errors abort the loop as DBAccessException.
	 */
	private void registerMultipleIP(Terminal terminal) throws DBAccessException {

		DBConnection dbConnection = null;
		if (terminal.getIpAddress() != null && terminal.getIpAddress().trim().length() > 0) {
			String [] ipArray = terminal.getIpAddress().split(",");
			
			if(ipArray.length > 1) {
				for(int i=1; i < ipArray.length; i++)  {
					if(ipArray[i] != null && ipArray[i].trim().length() >= 1){
						String sql = getTerminalIPRegisterSQL(terminal.getMACAddress(), terminal.getAddressType(), ipArray[i]);
						Logger.MANAGER.fine("Sql = "+sql);
						try {
							dbConnection = DBConnectionPoolManager.getInstance().getConnection();
							Logger.MANAGER.fine("dbConnection is up = "+dbConnection.isClosed());
							dbConnection.execute(sql);
						} catch (SQLException exp) {
							Logger.MANAGER.fine("sql exception in multiple IP Registration "+exp);						
						} catch (DBConnectionNotPooledException e) {
							throw new DBAccessException(e);
						} catch (DBConnectionFailedException e) {
							throw new DBAccessException(e);
						} finally {
							if (dbConnection != null) {
								dbConnection.close();
							}
						}
					}
				}
			}
		} else {
			Logger.MANAGER.fine("IP Adress is null ");
		}
	}
	
	private String getTerminalIPRegisterSQL(String macAddress, int addressType  , String ipAddress) {
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append("TerminalAddress");
		sb.append(" ( ");		
		sb.append("MACAddress");		
        sb.append(" , ");		
        sb.append("AddressType");		
        sb.append(" , ");		
        sb.append("IPAddress");        	
		sb.append(") VALUES (");		

		// The MAC is lower-cased here, while the Terminal insert stores it as given; the address
		// type is written as a quoted number.
		sb.append("  '" + DataManager.escapeSpecials(macAddress.toLowerCase()) + "' ");		
		sb.append(" , ");		
		sb.append("  '" + addressType + "' ");
		sb.append(" , ");
		sb.append("  '" + DataManager.escapeSpecials(ipAddress) + "' ");
		sb.append(")");
		
		return sb.toString();		
	}

	/**
	 * Appends one five-field row (date, user ID, MAC, name, description) to the history kept
	 * through RegisterTerminalWriter at data/history/terminalreg. It reads all existing rows, adds
	 * this one and writes the whole list back. The date is the terminal's own entry date for
	 * AUTO_USER_CHANGE, and otherwise the current time formatted yyyy/MM/dd HH:mm:ss.
	 */
	public void registerTerminal(Terminal terminal, String type){
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String DATA_REG="data/history/terminalreg";
		RegisterTerminalWriter writer= new RegisterTerminalWriter(DATA_REG);
		Date today = new Date();
	    String[] regTerminal = new String[5]; 
		List terminals1=writer.ReadFile();
	    
	    if(type.equals(AUTO_USER_CHANGE))
	    	regTerminal[0]=terminal.getEntryDate();
	    else
	    	regTerminal[0]=sdf.format(today);
	    
	    regTerminal[1]=Long.toString(terminal.getUserID());
	    regTerminal[2]=terminal.getMACAddress();
	    regTerminal[3]=terminal.getTerminalName();
	    regTerminal[4]=terminal.getTerminalDescription();
	
		terminals1.add(regTerminal);
		writer.writeToFile(terminals1);
	}
}
