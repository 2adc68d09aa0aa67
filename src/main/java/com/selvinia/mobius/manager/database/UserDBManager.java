/*
 * Reads and writes user and terminal records by building SQL text for tables such as Users,
 * UserOptions, Terminal, PermittedLocations and CurrentLocation, running it, and mapping each
 * result row into User or Terminal objects. Most public methods borrow their own connection from
 * the DBConnectionPoolManager singleton and close it in a finally block, while registerUser and
 * modifyUser can instead run on a connection the caller passes in and then leave it open. A user's
 * login account is stored as a UserOptions row whose Attribute is the ACCOUNT constant, and
 * isAccountUsed is checked before such a row is written so an account value held by another
 * undeleted user is refused with -2. Users are soft-deleted by stamping User_DeleteDate, and many
 * of the queries filter on User_DeleteDate IS NULL. deleteUserById runs its deletes as one
 * transaction and, only after the commit, passes the removed terminals to deleteOwner, which
 * records them in the history files.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.framework.utils.ListUtils;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.manager.cpam.CurrentTCHD;
import com.selvinia.mobius.manager.cpam.CurrentTerminals;
import com.selvinia.mobius.manager.routines.RegisterTerminalWriter;
import com.selvinia.mobius.userterminal.Terminal;
import com.selvinia.mobius.userterminal.TerminalList;
import com.selvinia.mobius.userterminal.User;
import com.selvinia.mobius.userterminal.UserList;
import com.selvinia.mobius.userterminal.UserStatusList;
import com.selvinia.mobius.userterminal.UserTerminalList;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

/**
 * Manages the process in the DataBase relate to the User information like
 * retrieving data from the database about the users,modifying the data
 * registering users
 * 
 */

public abstract class UserDBManager implements DBManagerConstants{
	/**
	 * TerminalStatus value that getUpdateQuery looks for when choosing which connection-history
	 * rows to reassign to a user.
	 */
	private final String WARNING = "warning";
	/**
	 * TerminalStatus value that getUpdateQuery writes into those rows once they are given a user
	 * id.
	 */
	private final String ASSIGNED ="assigned";
	/**
	 * Attribute name under which a user's account is kept in UserOptions; getUserAccountInsertSql,
	 * isAccountUsed and modifyUser all depend on this same value, so changing it affects every one
	 * of them together.
	 */
	private final String ACCOUNT = "ACCOUNT";

	/**
	 * Get details about the user like name,kana,organisation,address etc. for
	 * the given user id. The details are extracted from the Users table.
	 * 
	 * @param userid
	 *            User ID of the user.
	 * 
	 * @return User details of the given user.
	 * 
	 * @throws DBAccessException
	 */
	public User getUserDetails(long userid) throws DBAccessException {
		// Looks up one live user by id, joined to the auth view so account, VLAN and quarantine
		// data come back in the same row.
		Logger.MANAGER.finer("Getting user details for " + userid);
		DBConnection dbConnection = null;
		
		// The LEFT JOIN keeps a user who has no row in View_User_AuthInfo; for such a user the
		// Account, VLAN_ID and Quarantine_Setting_Count values are missing rather than the user
		// being dropped.
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append("Users.*, ");
		sb.append("View_User_AuthInfo.*");
		sb.append(" FROM ");
		sb.append("Users");
		sb.append(" LEFT JOIN ");
		sb.append("View_User_AuthInfo");
		sb.append(" ON ");
		sb.append("Users");
		sb.append(".");
		sb.append("User_ID");
		sb.append(" = ");
		sb.append("View_User_AuthInfo");
		sb.append(".");
		sb.append("User_ID_View");
		sb.append(" WHERE ");
		sb.append("User_ID");
		sb.append(" = ");
		// The id is a long, so it is appended unquoted; for example userid 42 ends the query with
		// WHERE User_ID = 42 AND User_DeleteDate IS NULL.
		sb.append(userid);
		sb.append(" AND ");
		sb.append("User_DeleteDate");
		sb.append(" IS NULL");
		Logger.MANAGER.fine(sb.toString());
		// The outer try exists so that the finally block below closes the connection on every
		// exit, including the early null return and the rethrown pool exceptions.
		try {
			try {
				dbConnection = DBConnectionPoolManager.getInstance()
						.getConnection();
			} catch (DBConnectionNotPooledException e) {
				Logger.MANAGER
						.info("DBConnectionNotPooled Exception while While UserSelection : "
								+ e);
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				Logger.MANAGER
						.info("DBConnectionFailed Exception while UserSelection : "
								+ e);
				throw new DBAccessException(e);
			}
			// Each row comes back as an OrderedMap; its values are read by column name as strings
			// and parsed where a number is needed.
			OrderedMap[] maps = dbConnection.select(sb.toString());
			// Zero rows, for an unknown or soft-deleted id, returns null; more than one row, which
			// the LEFT JOIN produces if the view holds several rows for the id, also returns null
			// instead of picking one.
			if(maps.length != 1) {
				return null;
			}
			OrderedMap rs = maps[0];
			User user = new User();
			user.setUserID(Long.parseLong(rs.get("User_ID")));
			user.setIdentification(rs.get("Identification"));
			user.setName(rs.get("User_Name"));
			user.setKana(rs.get("User_Kana"));
			user.setOrganization(rs.get("User_Organization"));
			// A missing or non-numeric organization_id falls back to 1 rather than failing the
			// whole lookup; Long.parseLong throws NumberFormatException for a null string too, so
			// both cases land in the catch.
			try{
				user.setOrganizationID(Long.parseLong(rs.get("organization_id")));
			}catch(NumberFormatException e){
				user.setOrganizationID(1);
			}
			user.setAddress(rs.get("User_Address"));
			user.setInfo(rs.get("User_Info"));
			user.setTelNumber(rs.get("User_Phone"));
			user.setMailAddress(rs.get("User_Email"));
			user.setTelNumber(rs.get("User_Phone"));
			user.setEntryDate(rs.get("User_AddDate"));
			user.setModifyDate(rs.get("User_ModifyDate"));
			user.setAccount(rs.get("Account"));
			user.setCurrent_vlanID(rs.get("VLAN_ID"));
			// Quarantine is enabled only when the view's count is positive; for example "3" gives
			// true and "0" gives false, while a missing or non-numeric count is caught and also
			// gives false.
			try{
				int setCount = Integer.parseInt(rs.get("Quarantine_Setting_Count"));
				if(setCount > 0) {
					user.setEnableQuarantine(true);
				} else {
					user.setEnableQuarantine(false);
				}
			}catch(NumberFormatException e){
				user.setEnableQuarantine(false);
			}

			return user;
		} catch (SQLException exp) {
			// SQL failures are logged twice, at FINE with the stack trace and as a short warning,
			// then wrapped in DBAccessException for the caller.
			Logger.MANAGER.log(Level.FINE,
					"User Dertails could not be extarcted", exp);
			Logger.MANAGER.warning("User Dertails could not be extarcted");
			throw new DBAccessException(exp);
		} finally {
			// The null check covers the case where getting the connection itself threw, so there
			// is nothing to close.
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}

	/**
	 * Get the given password in encrypted format from the database.
	 * 
	 * @param password
	 *            Password of the user
	 * 
	 * @return Encrypted password of the user.
	 * 
	 * @throws DBAccessException
	 */
	public String getEncryptedPassword(String password) throws DBAccessException {

		Logger.MANAGER.finest("Getting Encrypted Password");
		// The value is computed by the database's User_Password function from the plain text,
		// given as a parameter. The result is the first column of the first row.
		String sqlstr = "select User_Password(?)";
		// Overwritten by the selectFirst result on success; every failure path throws instead, so
		// a failed call never returns this initial empty string.
		String epassword = "";
		DBConnection dbConnection = null;
		try {
			try {
				dbConnection = DBConnectionPoolManager.getInstance()
						.getConnection();
				Logger.MANAGER.fine("dbConnection is up = "
						+ dbConnection.isClosed());
			} catch (DBConnectionNotPooledException e) {
				Logger.MANAGER
						.info("DBConnectionNotPooled Exception while While UserSelection : "
								+ e);
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				Logger.MANAGER
						.info("DBConnectionFailed Exception while UserSelection : "
								+ e);
				throw new DBAccessException(e);
			}

			// selectFirst binds the Object array to the placeholders in order, so the plain text
			// fills the single ? and the first column of the first row is returned.
			epassword = dbConnection.selectFirst(sqlstr, new Object[] {password});
		} catch (SQLException exp) {
			Logger.MANAGER.warning("Error occured while Getting Encrypted Password");
			Logger.MANAGER.log(Level.WARNING, "Error occured while Getting Encrypted Password", exp);
			throw new DBAccessException(exp);
		} finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
		return epassword;
	}

	/**
	 * Update the password for the user in the User table. The format is
	 * encrypted.
	 * 
	 * @param userid
	 *            User Id of the user.
	 * @param newpassword
	 *            new password for the user.
	 * 
	 * @return true, if password is updated successfully otherwise false.
	 * 
	 * @throws DBAccessException
	 */
	public boolean updatePassword(String userid, String newpassword)
			throws DBAccessException {

		Logger.MANAGER.finest("Updating Password");

		// The stored value is computed by the database's PASSWORD function on the server. The
		// plain text is given as a parameter, not as part of the SQL statement.
		String sqlstr = "update Users set User_Password = PASSWORD(?)";
		// The user id is escaped by DataManager.escapeSpecials and quoted as a string literal,
		// while the new password is the only value bound through the prepared statement.
		sqlstr += "where User_ID = '" + DataManager.escapeSpecials(userid) + "'  ";
		DBConnection dbConnection = null;
		try {
			try {
				dbConnection = DBConnectionPoolManager.getInstance()
						.getConnection();
				Logger.MANAGER.fine("dbConnection is up = "
						+ dbConnection.isClosed());
			} catch (DBConnectionNotPooledException e) {
				Logger.MANAGER
						.info("DBConnectionNotPooled Exception while While updating password : "
								+ e);
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				Logger.MANAGER
						.info("DBConnectionFailed Exception while updating password : "
								+ e);
				throw new DBAccessException(e);
			}
			
			// The statement gets its own try/finally so it is closed even when setString or
			// executeUpdate throws, before the outer finally returns the connection.
			PreparedStatement ps = dbConnection.prepareStatement(sqlstr);
			try {
				ps.setString(1, newpassword);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} catch (SQLException exp) {
			Logger.MANAGER.warning("Exception occured while Updating Password");
			throw new DBAccessException(exp);
		} finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
		// The result does not reflect how many rows were updated; every failure is reported by
		// throwing DBAccessException.
		return true;
	}

	/**
	 * Register the user in the User table. User Registration is done when a new
	 * appicant enters his details like name,date of birth,kana..etc. in the
	 * userregistration window.
	 * 
	 * @param dbCon
	 *            database connection.
	 * @param user
	 *            details about the user that needs to be registered.
	 * 
	 * @return User ID of the user.
	 * 
	 * @throws DBAccessException
	 */
	public long registerUser(DBConnection dbCon, User user) throws DBAccessException {
		// Also acts as an ownership flag: it stays true only when this method borrows the
		// connection itself, and only then does the finally block close it.
		boolean isAutoCommit = true;
		// Holds -3 until the insert succeeds and the new id replaces it; the early returns of -2
		// and -3 below do not use this variable.
		long maxID = -3;
		DBConnection dbConnection = null;
		try {

			// With a caller-supplied connection the registration runs inside the caller's
			// transaction context, and the caller remains responsible for committing and closing
			// it.
			if (dbCon != null) {
				dbConnection = dbCon;
				isAutoCommit = false;
			} else {
				try {
					dbConnection = DBConnectionPoolManager.getInstance()
							.getConnection();
				} catch (DBConnectionNotPooledException e) {
					throw new DBAccessException(e);
				} catch (DBConnectionFailedException e) {
					throw new DBAccessException(e);
				}
			}
			
			//check account
			if(user.getAccount() != null && 
				user.getAccount().length() > 0){
				// The account check runs before the insert so a taken account leaves Users
				// untouched and returns -2; isAccountUsed skips only rows carrying the id
				// currently held by the User object, which for a new user is whatever value it
				// holds before one is assigned below.
				if(isAccountUsed(dbConnection, user.getUserID(), user.getAccount()) == true) {
					return -2;	/* Return -2: input account is set to another user*/
				}
			}
			
			// The INSERT names only the fields that are non-blank on the User, so blank fields
			// take whatever the table gives an omitted column.
			String sql = getRegisterUserSql(user);
			Logger.MANAGER.fine("Registering user query: " + sql);
			dbConnection.execute(sql);
			// The new row's id is read back as MAX(User_ID) from Users right after the insert, on
			// the same connection, through getLatestUserIDEntered.
			OrderedMap[] maps = dbConnection
					.select(getLatestUserIDEntered());
			if (maps == null || maps.length < 1) {
				Logger.MANAGER.warning("User could not be register with query :"
						+ sql);
			}
			// get(0) reads the single MAX column; the id is stored on the passed User so the
			// account row below and the caller both see it.
			maxID = Long.parseLong(maps[0].get(0));
			user.setUserID(maxID);

			// check account
			if(user.getAccount() != null && 
				user.getAccount().length() > 0){
				// The account row is written only after the id is known, because
				// getUserAccountInsertSql puts user.getUserID() into the UserOptions row.
				sql = getUserAccountInsertSql(user);
				int count = dbConnection.execute(sql);
				// An insert count of zero returns -3; the Users row inserted above is not removed
				// by this method.
				if (count == 0) {
					return -3; /*Return -3 if error*/
				}
			}
		} catch (SQLException exp) {
			Logger.MANAGER.warning("Exception occured while Registering user" +
					exp.getMessage());
			Logger.EXCEPTION.log(Level.WARNING,	"Exception occured while Registering user", exp);
			throw new DBAccessException(exp);
		} finally {
			// A connection supplied by the caller is never closed here; only a borrowed one is.
			if (dbConnection != null && isAutoCommit)
				dbConnection.close();
		}
		return maxID;
	}

	/**
	 * Builds one UserOptions row of the form (User_ID, 'ACCOUNT', '==', account); for example user
	 * 42 with account "abc" gives VALUES ('42', 'ACCOUNT', '==', 'abc'). The user's id must
	 * already be set, and the account is passed through DataManager.escapeSpecials.
	 */
	private String getUserAccountInsertSql(User user) {
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append("UserOptions");
		sb.append(" (");
		sb.append("User_ID");
		sb.append(", ");
		sb.append("Attribute");
		sb.append(", ");
		sb.append("Op");
		sb.append(", ");
		sb.append("Value");
		sb.append(") VALUES ('");
		sb.append(user.getUserID());
		sb.append("', '");
		sb.append(ACCOUNT);
		sb.append("', '");
		sb.append("==");
		sb.append("', '");
		sb.append(DataManager.escapeSpecials(user.getAccount()));
		sb.append("')");
		return sb.toString();
	}
	
	/**
	 * Counts ACCOUNT rows in UserOptions with the given value that belong to a different user
	 * whose Users row is not soft-deleted; excluding userID lets a user keep the same account when
	 * modified. Options of soft-deleted users are ignored by the join condition.
	 */
	private boolean isAccountUsed(DBConnection dbConn, 
			long userID, String account) throws SQLException {
		
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT COUNT(*) FROM ");
		sb.append("UserOptions");
		sb.append(",");
		sb.append("Users");
		sb.append(" WHERE ");
		sb.append("Users");
		sb.append(".");
		sb.append("User_ID");
		sb.append(" = ");
		sb.append("UserOptions");
		sb.append(".");
		sb.append("User_ID");
		sb.append(" AND ");
		sb.append("Users");
		sb.append(".");
		sb.append("User_DeleteDate");
		sb.append(" IS NULL AND ");
		sb.append("UserOptions");
		sb.append(".");
		sb.append("User_ID");
		sb.append(" <> ");
		sb.append(userID);
		sb.append(" AND ");
		sb.append("UserOptions");
		sb.append(".");
		sb.append("Attribute");
		sb.append(" = '");
		sb.append(ACCOUNT);
		sb.append("' AND ");
		sb.append("UserOptions");
		sb.append(".");
		sb.append("Value");
		sb.append(" = '");
		sb.append(DataManager.dbUtils.escapeSpecials(account));
		sb.append("'");
		OrderedMap[] maps = dbConn.select(sb.toString());
		if(maps.length == 1) {
			// COUNT(*) yields one row whose value is compared as text: "0" means the account is
			// free, anything else, such as "1", means taken; a result with other than one row is
			// treated as free.
			return !"0".equals(maps[0].get(0));
		}
		return false;
	}

	/**
	 * Register the user in the database.
	 * 
	 * @param user
	 *            details about the user that needs to be registered.
	 * 
	 * @return User ID of the user.
	 * 
	 * @throws DBAccessException
	 */
	public long registerUser(User user) throws DBAccessException {
		// Passing null makes the two-argument overload borrow its own connection and close it when
		// done.
		return registerUser(null, user);
	}

	/**
	 * Register the set of users passed as parameter in the database.
	 * 
	 * @param userList
	 *            list containing the users that need to be registed into the
	 *            User table.
	 * 
	 * @return UserStatusList status of the operation.
	 * 
	 * @throws DBAccessException
	 */
	public UserStatusList registerUsers(UserList userList)
			throws DBAccessException {

		DBConnection dbConnection = null;

		try {
			dbConnection = DBConnectionPoolManager.getInstance()
					.getConnection();
		} catch (DBConnectionNotPooledException e) {
			Logger.MANAGER.info("DBPool Exception");
			Logger.EXCEPTION.log(Level.WARNING, "The DBPool Exception is" + e);
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			Logger.MANAGER.info("DBPool Exception");
			Logger.EXCEPTION.log(Level.WARNING, "The DBPool Exception is" + e);
			throw new DBAccessException(e);
		}
		try {
			// Auto-commit is switched off so all inserts commit or roll back together; if
			// switching fails the connection is closed right here, because the try/finally that
			// normally closes it has not started yet.
			dbConnection.setAutoCommit(false);
		} catch (SQLException e1) {
			dbConnection.close();
			Logger.MANAGER.info("The Sql Exception");
			Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is" + e1);
			throw new DBAccessException(e1);
		}

		try {
			
			// For each user the INSERT runs, then MAX(User_ID) is read on the same connection to
			// learn that user's new id before the next insert.
			Iterator iter = userList.iterator();
			while (iter.hasNext()) {
				User user = (User) iter.next();
				String sql = getRegisterUserSql(user);
				Logger.MANAGER.info("The Insert Query for Users is " + sql.toString());
				dbConnection.execute(sql);
				OrderedMap[] maps = dbConnection
						.select(getLatestUserIDEntered());
				// An empty read-back rolls back every insert made so far in the batch and returns
				// status -1 with no user list.
				if (maps == null || maps.length < 1) {
					Logger.MANAGER.warning("Squery failed :" + sql.toString());
					dbConnection.rollback();
					return new UserStatusList(null, -1);
				}
				// The id is written into the same User object held by userList, so the list
				// returned at the end carries the new ids.
				user.setUserID(Long.parseLong(maps[0].get(0)));
			}
			// Commit happens once, only after every user in the list has been inserted and given
			// an id.
			dbConnection.commit();
		} catch (SQLException e2) {
			Logger.MANAGER.info("The Sql Exception");
			Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is" + e2);
			// On an SQL error the batch is rolled back; if the rollback itself fails, that
			// exception is wrapped and thrown instead of the original one.
			try {
				dbConnection.rollback();
			} catch (SQLException e3) {
				Logger.MANAGER.info("The Sql Exception");
				Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is" + e3);
				throw new DBAccessException(e3);
			}
			throw new DBAccessException(e2);
		} finally {
			// Auto-commit is turned back on before the connection is closed, on success, on the
			// early -1 return and after a rollback; if that fails the connection is still closed
			// and a DBAccessException replaces any pending result.
			if (dbConnection != null) {
				try {
					dbConnection.setAutoCommitModeOn();
				} catch (SQLException e3) {
					Logger.MANAGER.info("The Sql Exception");
					Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is"
							+ e3);
					dbConnection.close();
					throw new DBAccessException(e3);
				}
				dbConnection.close();
			}
		}

		// Status 0 with the original list, whose users now hold their assigned ids.
		return new UserStatusList(userList, 0);
	}

	/**
	 * Update the user information in the User table.
	 * 
	 * @param dbCon
	 *            database connection.
	 * @param user
	 *            user details to be modified.
	 * 
	 * @return int status of the operation.
	 * 
	 * @throws DBAccessException
	 */
	public int modifyUser(DBConnection dbCon, User user) throws DBAccessException {
		// The id on the passed User selects the row to update and is also the id excluded from the
		// account check.
		long intUserId = user.getUserID();
		boolean isAutoCommit = true;
		DBConnection dbConnection = null;
		// Same ownership rule as registerUser: a supplied connection is used as is and left open,
		// a borrowed one is closed in the finally block.
		if (dbCon != null) {
			dbConnection = dbCon;
			isAutoCommit = false;
		} else {
			try {
				dbConnection = DBConnectionPoolManager.getInstance()
						.getConnection();
			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}
		}
		// Existence check: this select has no User_DeleteDate filter, so a soft-deleted user still
		// counts as found.
		StringBuffer sb = new StringBuffer();
		sb.append(" select * from ");
		sb.append("Users");
		sb.append(" where ");
		sb.append("User_ID = " + intUserId);

		Logger.MANAGER.info("The Query is " + sb.toString());
		try {
			//checkAccount
			if(user.getAccount() != null && 
					user.getAccount().length() > 0) {
				// Runs before any write, so a taken account returns -2 with the Users row
				// unchanged.
				if(isAccountUsed(dbConnection, user.getUserID(), user.getAccount()) == true) {
					return -2;	/* return -2 if account used */
				}
			}
			
			// Only when the user row exists is the update run; otherwise -1 is returned and
			// nothing is written.
			OrderedMap[] maps = dbConnection.select(sb.toString());
			if (maps != null && maps.length > 0) {
				// getModifyUserSql rewrites every listed column, so any field left blank on the
				// User is stored as NULL.
				String sql = getModifyUserSql(user);
				long userID = user.getUserID();
				Logger.MANAGER.fine("Modifying User " + userID);
				Logger.MANAGER.fine("Modifying User sql " + sql);
				dbConnection.execute(sql);
				
				// account modify: the new account replaces the user's old one
				if(user.getAccount() != null && user.getAccount().length() > 0) {
					// The delete limits itself to this user's ACCOUNT rows, so other attributes
					// stay; when the account on the User is blank this block is skipped and
					// existing account rows remain as they were.
					PreparedStatement ps = dbConnection.prepareStatement("DELETE FROM UserOptions WHERE User_ID = ? AND Attribute = ?");
					try {
						ps.setLong(1, userID);
						ps.setString(2, ACCOUNT);
						ps.executeUpdate();
					} finally {
						ps.close();
					}
					sql = getUserAccountInsertSql(user);
					int count = dbConnection.execute(sql);
					// A zero insert count returns -3 after the Users update and the delete above
					// have already run.
					if (count == 0) {
						return -3; /* return -3 if error */
					}
				}
			} else {
				Logger.MANAGER.info("The User was not Found");
				// -1 means no Users row with this id was found.
				return -1;
			}
		} catch (SQLException exp) {
			Logger.MANAGER.fine("SQLException occured " + exp.getMessage());
			throw new DBAccessException(exp);
		}finally {
			// Only a connection this method borrowed is closed; a caller's connection stays open
			// for the caller's further work.
			if(dbConnection != null 
					&& isAutoCommit) {
				dbConnection.close();
			}
		}
		// 1 means the update ran, and the account was replaced if one was given.
		return 1;
	}
	
	/**
	 * Update the user information in the User table.
	 * 
	 * @param user
	 *            user details to be modified.
	 * 
	 * @return int status of the operation.
	 * 
	 * @throws DBAccessException
	 */
	public int modifyUser(User user) throws DBAccessException {
		// Passing null makes the two-argument overload borrow and close its own connection.
		return modifyUser(null, user);
	}

	/**
	 * Modifies multiple users details like phone,address,organization in
	 * the User table.
	 * 
	 * @param obj
	 *            containing the id's of the users and the detail to be modified
	 *            for these users.
	 * 
	 * @return List details about the results of the modification that occurred.
	 * 
	 * @throws DBAccessException
	 */
	public List modifyMultipleUsers(Object[] obj) throws DBAccessException {
		// Stays null only if an exception is thrown, which the caller never sees as a return
		// value; a successful run always yields a list.
		List successList = null;
		DBConnection dbConnection;
		try {
			dbConnection = DBConnectionPoolManager.getInstance()
					.getConnection();
		} catch (DBConnectionNotPooledException e) {
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			throw new DBAccessException(e);
		}
		// obj[0] is a List of user ids, obj[1] the new value and obj[2] the action name that picks
		// the column to set.
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("Users");
		sb.append(" SET ");
		// For example obj = [[3, 7], "0312345678", "MODIFY_TELEPHONE"] produces UPDATE Users SET
		// User_Phone='0312345678', User_ModifyDate='<current system time>' WHERE User_ID IN (3,7)
		// AND User_DeleteDate IS NULL; MODIFY_ORGANIZATION writes the value into organization_id
		// as quoted text.
		if (obj[2].equals("MODIFY_TELEPHONE")) {
			sb.append("User_Phone");
		} else if (obj[2].equals("MODIFY_ADDRESS")) {
			sb.append("User_Address");
		} else if (obj[2].equals("MODIFY_ORGANIZATION")) {
			sb.append("organization_id");
		}

		sb.append("='");
		sb.append(DataManager.escapeSpecials(String.valueOf(obj[1])));
		sb.append("', ");
		sb.append("User_ModifyDate");
		sb.append("='");
		sb.append(DateUtils.getSystemTime().trim());
		sb.append("'");
		sb.append(" WHERE ");
		sb.append("User_ID");
		sb.append(" IN (");

		// Each id is appended through its toString, unquoted and unescaped, separated by commas.
		List selectedList = (List) obj[0];
		for (int i = 0; i < selectedList.size(); i++) {
			if (i != 0) {
				sb.append(",");
			}
			sb.append(selectedList.get(i));
		}
		sb.append(")");
		sb.append(" AND ");
		sb.append("User_DeleteDate");
		sb.append(" IS NULL");

		// The follow-up select lists which of the requested ids belong to undeleted users; these
		// form the returned list, so an id with no live row is simply absent from it.
		StringBuffer selectSB = new StringBuffer();
		selectSB.append("SELECT ");
		selectSB.append("User_ID");
		selectSB.append(" FROM ");
		selectSB.append("Users");
		selectSB.append(" WHERE ");
		selectSB.append("User_ID");
		selectSB.append(" IN (");
		for (int i = 0; i < selectedList.size(); i++) {
			if (i != 0) {
				selectSB.append(",");
			}
			selectSB.append(selectedList.get(i));
		}

		selectSB.append(")");
		selectSB.append(" AND ");
		selectSB.append("User_DeleteDate");
		selectSB.append(" IS NULL");

		try {
			dbConnection.execute(sb.toString());
			OrderedMap map[] = dbConnection.select(selectSB
					.toString());
			// An empty result gives an empty list rather than null; each entry is the User_ID
			// string as read from the row.
			successList = new ArrayList();
			if (map != null) {
				for (int i = 0; i < map.length; i++) {
					successList.add(map[i].get("User_ID"));
				}
			}
		} catch (SQLException e) {
			Logger.EXCEPTION.warning("The Exception is" + e);
			throw new DBAccessException(e);
		} finally {
			if (dbConnection != null)
				dbConnection.close();
		}
		return successList;
	}

	/**
	 * Column names and values are built in two passes over the same conditions in the same order,
	 * so each value lines up with its column; alreadySet decides whether a separating comma is
	 * needed. A condition changed in one pass must be changed identically in the other.
	 */
	private String getRegisterUserSql(User user) {
		int alreadySet = 0;
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append("Users");
		sb.append(" ( ");
		// A field counts as present only when it is non-null and not blank after trimming; for
		// example a user with only name "Ann" and kana "an" yields INSERT INTO Users ( User_Name ,
		// User_Kana ) VALUES ( 'Ann' , 'an' ), give or take spacing.
		if ((user.getPassword() != null) && (user.getPassword().trim().length() != 0)) {
			sb.append("User_Password");
			alreadySet = 1;
		}
		if ((user.getTypeString() != null) && (user.getTypeString().trim().length() != 0)) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("User_Type");
			alreadySet = 1;
		}

		if ((user.getIdentification() != null) && (user.getIdentification().trim().length() != 0)) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("Identification");
			alreadySet = 1;
		}
		if ((user.getName() != null) && (user.getName().trim().length() != 0)) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("User_Name");
			alreadySet = 1;
		}
		if ((user.getKana() != null) && (user.getKana().trim().length() != 0)) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("User_Kana");
			alreadySet = 1;
		}
		if ((user.getMailAddress() != null) && (user.getMailAddress().trim().length() != 0)) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("User_Email");
			alreadySet = 1;
		}
		if ((user.getAddress() != null) && (user.getAddress().trim().length() != 0)) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("User_Address");
			alreadySet = 1;
		}
		if ((user.getTelNumber() != null) && (user.getTelNumber().trim().length() != 0)) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("User_Phone");
			alreadySet = 1;
		}
		if ((user.getInfo() != null) && (user.getInfo().trim().length() != 0)) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("User_Info");
			alreadySet = 1;
		}
		if ((user.getEntryDate() != null) && (user.getEntryDate().trim().length() != 0)) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("User_AddDate");
			alreadySet = 1;
		}
		if ((user.getModifyDate() != null) && (user.getModifyDate().trim().length() != 0)) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("User_ModifyDate");
			alreadySet = 1;
		}
		if ((user.getDeletedDate() != null) && (user.getDeletedDate().trim().length() != 0)) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("User_DeleteDate");
			alreadySet = 1;
		}
		// An organization id of 0 is treated as unset and the column is left out of the insert.
		if(user.getOrganizationID() != 0) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("organization_id");
			alreadySet = 1;
		}
		// Reset so the values pass starts without a leading comma.
		alreadySet = 0;
		sb.append(" ) ");
		sb.append(" VALUES (");
		if ((user.getPassword() != null) && (user.getPassword().trim().length() != 0)) {
			// Each value is escaped by DataManager.escapeSpecials and wrapped in single quotes;
			// fields omitted in the column pass are omitted here too.
			sb.append(" '" + DataManager.escapeSpecials(user.getPassword()) + "'");
			alreadySet = 1;
		}
		if ((user.getTypeString() != null) && (user.getTypeString().trim().length() != 0)) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("  '" + DataManager.escapeSpecials(user.getTypeString()) + "' ");
			alreadySet = 1;
		}

		if ((user.getIdentification() != null)
				&& (user.getIdentification().trim().length() != 0)) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("  '" + DataManager.escapeSpecials(user.getIdentification()) + "' ");
			alreadySet = 1;
		}

		if ((user.getName() != null) && (user.getName().trim().length() != 0)) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("  '" + DataManager.escapeSpecials(user.getName()) + "' ");
			alreadySet = 1;
		}
		if ((user.getKana() != null) && (user.getKana().trim().length() != 0)) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("  '" + DataManager.escapeSpecials(user.getKana()) + "' ");
			alreadySet = 1;
		}
		if ((user.getMailAddress() != null)
				&& (user.getMailAddress().trim().length() != 0)) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("  '" + DataManager.escapeSpecials(user.getMailAddress()) + "' ");
			alreadySet = 1;
		}
		if ((user.getAddress() != null)
				&& (user.getAddress().trim().length() != 0)) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("  '" + DataManager.escapeSpecials(user.getAddress()) + "' ");
			alreadySet = 1;
		}
		if ((user.getTelNumber() != null)
				&& (user.getTelNumber().trim().length() != 0)) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("  '" + DataManager.escapeSpecials(user.getTelNumber()) + "' ");
			alreadySet = 1;
		}
		if ((user.getInfo() != null) && (user.getInfo().trim().length() != 0)) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("  '" + DataManager.escapeSpecials(user.getInfo()) + "' ");
			alreadySet = 1;
		}
		if ((user.getEntryDate() != null)
				&& (user.getEntryDate().trim().length() != 0)) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("  '" + DataManager.escapeSpecials(user.getEntryDate()) + "' ");
			alreadySet = 1;
		}
		if ((user.getModifyDate() != null)
				&& (user.getModifyDate().trim().length() != 0)) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("  '" + DataManager.escapeSpecials(user.getModifyDate()) + "' ");
			alreadySet = 1;
		}
		if ((user.getDeletedDate() != null)
				&& (user.getDeletedDate().trim().length() != 0)) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			sb.append("  '" + DataManager.escapeSpecials(user.getDeletedDate()) + "' ");
			alreadySet = 1;
		}
		if(user.getOrganizationID() != 0) {
			if (alreadySet == 1) {
				sb.append(" , ");
			}
			// The organization id is written as quoted text, like the other values.
			sb.append(" '" + user.getOrganizationID() + "' ");
			alreadySet = 1;
		}
		sb.append(" )");
		return sb.toString();
	}

	/**
	 * Unlike the insert builder, this sets every listed column on each call: non-blank fields are
	 * escaped and quoted, blank or null ones become NULL. A caller must therefore pass a fully
	 * populated User, or the missing fields are cleared in the database.
	 */
	private String getModifyUserSql(User user) {
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("Users");
		sb.append(" SET ");
		if ((user.getPassword() != null)
				&& (user.getPassword().trim().length() != 0)) {
			sb.append("User_Password= '" + DataManager.escapeSpecials(user.getPassword()) + "', ");
		} else {
			// A blank password clears the stored password rather than keeping it.
			sb.append("User_Password = NULL , ");
		}

		if ((user.getTypeString() != null)
				&& (user.getTypeString().trim().length() != 0)) {
			sb.append("User_Type= '" + DataManager.escapeSpecials(user.getTypeString()) + "', ");
		} else {
			sb.append("User_Type = NULL , ");
		}

		if ((user.getIdentification() != null)
				&& (user.getIdentification().trim().length() != 0)) {
			sb.append("Identification= '"
					+ DataManager.escapeSpecials(user.getIdentification()) + "', ");
		} else {
			sb.append("Identification = NULL , ");
		}
		if ((user.getName() != null) && (user.getName().trim().length() != 0)) {
			sb.append("User_Name= '" + DataManager.escapeSpecials(user.getName()) + "', ");
		} else {
			sb.append("User_Name = NULL , ");
		}
		if ((user.getKana() != null) && (user.getKana().trim().length() != 0)) {
			sb.append("User_Kana= '" + DataManager.escapeSpecials(user.getKana()) + "', ");
		} else {
			sb.append("User_Kana = NULL , ");
		}
		if ((user.getMailAddress() != null)
				&& (user.getMailAddress().trim().length() != 0)) {
			sb.append("User_Email= '" + DataManager.escapeSpecials(user.getMailAddress()) + "', ");
		} else {
			sb.append("User_Email = NULL , ");
		}
		if ((user.getOrganization() != null)
				&& (user.getOrganization().trim().length() != 0)) {
			sb.append("User_Organization= '" + DataManager.escapeSpecials(user.getOrganization())
					+ "', ");
		} else {
			sb.append("User_Organization = NULL , ");
		}
		if ((user.getAddress() != null)
				&& (user.getAddress().trim().length() != 0)) {
			sb.append("User_Address= '" + DataManager.escapeSpecials(user.getAddress()) + "', ");
		} else {
			sb.append("User_Address = NULL , ");
		}

		if ((user.getTelNumber() != null)
				&& (user.getTelNumber().trim().length() != 0)) {
			sb.append("User_Phone = '" + DataManager.escapeSpecials(user.getTelNumber()) + "', ");
		} else {
			sb.append("User_Phone = NULL , ");
		}
		// organization_id is always written, even when it is 0, and is quoted as text.
		sb.append("organization_id");
		sb.append("= '");
		sb.append(user.getOrganizationID());
		sb.append("', ");
		if ((user.getInfo() != null) && (user.getInfo().trim().length() != 0)) {
			sb.append("User_Info= '" + DataManager.escapeSpecials(user.getInfo()) + "', ");
		} else {
			sb.append("User_Info = NULL , ");
		}
		if ((user.getModifyDate() != null)
				&& (user.getModifyDate().trim().length() != 0)) {
			sb.append("User_ModifyDate= '" + DataManager.escapeSpecials(user.getModifyDate())
					+ "' ");
		} else {
			sb.append("User_ModifyDate = NULL ");
		}
		// The entry and delete dates are not part of this update; for example id 42 ends the
		// statement with where User_ID = 42.
		sb.append(" where User_ID = " + user.getUserID());
		return sb.toString();
	}

	/**
	 * Deletes a particular user from the User table.
	 * 
	 * @param intUserID
	 *            User ID of the user.
	 * 
	 * @param macAddress
	 *            mac address of the user's terminal to delete, or null
	 * 
	 * @return int status of the operation: 0 if nothing was deleted, -4 if the
	 *         terminal is in CurrentLocation, otherwise the number of updated
	 *         user rows.
	 * 
	 * @throws DBAccessException
	 */
	public int deleteUser(long intUserID, String macAddress)
			throws DBAccessException {

		// Deletes one terminal, if a MAC is given, then soft-deletes the user; both steps use the
		// same borrowed connection.
		DBConnection dbConnection = null;
		try {
			try {
				dbConnection = DBConnectionPoolManager.getInstance()
						.getConnection();

			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}

			// -1 marks that no terminal delete has run; it only matters in the test below when a
			// MAC was given.
			int status = -1;
			// With a MAC, checkCurrentLocation must return 1 before the terminal is deleted; it
			// returns -4 when the MAC appears in CurrentLocation, and that value is passed
			// straight back. checkCurrentLocation borrows a second pooled connection while this
			// one is held.
			if (macAddress != null) {
				int result = checkCurrentLocation(macAddress);
				if (result != 1)
					return result;

				StringBuffer sb = new StringBuffer();
				sb.append("DELETE FROM ");
				sb.append("Terminal");
				sb.append(" WHERE ");
				sb.append("Terminal_MACAddress");
				sb.append(" = '");
				sb.append(DataManager.escapeSpecials(macAddress));
				sb.append("';");

				// status becomes the number of Terminal rows deleted for that MAC.
				status = dbConnection.execute(sb.toString());
			}
			// The user is soft-deleted when no MAC was given or when the terminal delete removed
			// at least one row; a MAC that matched no terminal returns 0 and leaves the user
			// untouched.
			if (status > 0 || macAddress == null) {
				StringBuffer sb = new StringBuffer();
				sb.append("DELETE FROM ");
				sb.append("UserOptions");
				sb.append(" WHERE ");
				sb.append("User_ID");
				sb.append(" = '");
				sb.append(intUserID);
				sb.append("'");
				Logger.MANAGER.fine("Delete UserOptions SQL = " + sb.toString());
				// All of the user's UserOptions rows, including the account, are removed before
				// the delete date is stamped.
				dbConnection.execute(sb.toString());
				sb = new StringBuffer();
				// The IS NULL guard means a repeated call updates no row, so a user already
				// deleted returns 0 and keeps the earlier date.
				sb.append("Update Users set User_DeleteDate = '");
				sb.append(DateUtils.getSystemDate());
				sb.append("' WHERE ");
				sb.append("User_ID='" + intUserID + "' and "
						+ "User_DeleteDate is null;");
				Logger.MANAGER.fine(" deleteUser sql = " + sb.toString());
				// Returns the number of Users rows stamped, 1 for a live user and 0 otherwise.
				return dbConnection.execute(sb.toString());
			} else {
				return 0;
			}
		} catch (SQLException exp) {
			Logger.EXCEPTION.warning("The Exception is" + exp);
			throw new DBAccessException(exp);
		} finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}

	/**
	 * Returns -4 if the MAC has any CurrentLocation row; otherwise removes the MAC's
	 * PermittedLocations rows and returns 1. It uses its own pooled connection, separate from the
	 * caller's.
	 */
	private int checkCurrentLocation(String macAddress)
			throws DBAccessException {
		DBConnection dbConnection = null;
		StringBuffer sb = new StringBuffer();
		sb.append(" Select * from ");
		sb.append("CurrentLocation");
		sb.append(" where ");
		sb.append("MACAddress");
		sb.append("='");
		sb.append(DataManager.escapeSpecials(macAddress) + "';");
		try {
			try {
				dbConnection = DBConnectionPoolManager.getInstance()
						.getConnection();
			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}
			// Any row at all counts; the contents of the row are not read.
			OrderedMap[] rs = dbConnection.select(sb.toString());
			if (rs.length > 0)
				return -4;

			// remove the mac address records from PermittedLocations table if
			// exists there.
			String query = " delete from PermittedLocations where MACAddress ='"
					+ DataManager.escapeSpecials(macAddress) + "';";
			// This removal happens before deleteUser deletes the terminal, and it is not undone if
			// deleteUser's later statements fail.
			dbConnection.execute(query);

		} catch (SQLException e) {
			Logger.EXCEPTION.warning("The Exception is" + e);
			throw new DBAccessException(e);
		} finally {
			if (dbConnection != null)
				dbConnection.close();
		}
		return 1;
	}

	/**
	 * Search a particular user based upon a set of parameters like user name
	 * ,kana,email,address,etc.
	 * 
	 * @param userid
	 *            User ID of the user.
	 * 
	 * @param username
	 *            name of the user.
	 * 
	 * @param userkana
	 *            kana of the user.
	 * 
	 * @param mailaddr
	 *            email of the user.
	 * 
	 * @param orgn
	 *            organization of the user.
	 * 
	 * @param addr
	 *            address of the user.
	 * 
	 * @param telno
	 *            phone of the user.
	 * 
	 * @param loggedUserID
	 *            rows whose identification is "a" or "A" are returned only if
	 *            their second column matches this value
	 * 
	 * @return LinkedList resultent set of the search operation, or null if
	 *         nothing was found.
	 * 
	 * @throws DBAccessException
	 */
	public LinkedList searchUser(int userid, String username, String userkana,
			String mailaddr, String orgn, String addr, String telno, String loggedUserID)
			throws DBAccessException {

		// getSqlString turns each non-empty parameter into a LIKE condition and always excludes
		// soft-deleted users; the ordering clause is appended afterwards.
		String sqlQuery = getSqlString(userid, username, userkana, mailaddr,
				orgn, addr, telno);
		sqlQuery += (" order by User_ID");
		Logger.MANAGER.fine("Getting  details for users based upon query"
				+ sqlQuery);
		// Every User built below gets type 0; the stored User_Type column is not read.
		int type = 0;
		LinkedList users = new LinkedList();
		DBConnection dbConnection = null;
		try {
			try {
				// DBConnectionFailedException is not caught here; it falls to the generic
				// Exception catch below, which also wraps it in DBAccessException.
				dbConnection = DBConnectionPoolManager.getInstance()
						.getConnection();
			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			}
			OrderedMap[] maps = dbConnection.select(sqlQuery);
			// Columns are read by name: the row map leaves out NULL columns, so positions shift.
			for (int i = 0; i < maps.length; i++) {
				OrderedMap rs = maps[i];
				// Rows whose Identification is "a" or "A" appear only when User_Password equals
				// loggedUserID; all other rows are always included. The continue skips the general
				// copy below.
				if("a".equals(rs.get("Identification")) || "A".equals(rs.get("Identification"))) {
					if(loggedUserID != null && loggedUserID.equals(rs.get("User_Password"))) {
						// The User constructor and the setters both receive the id and type, so
						// the object holds the same values whichever path sets them.
						User tmpUser = new User(Long.parseLong(rs.get("User_ID")),
								type);
						tmpUser.setUserID(Long.parseLong(rs.get("User_ID")));
						tmpUser.setPassword(rs.get("User_Password"));
						tmpUser.setType(type);
						tmpUser.setIdentification(rs.get("Identification"));
						tmpUser.setName(rs.get("User_Name"));
						tmpUser.setKana(rs.get("User_Kana"));
						tmpUser.setMailAddress(rs.get("User_Email"));
						tmpUser.setOrganization(rs.get("User_Organization"));
						tmpUser.setAddress(rs.get("User_Address"));
						tmpUser.setTelNumber(rs.get("User_Phone"));
						tmpUser.setInfo(rs.get("User_Info"));
						tmpUser.setEntryDate(rs.get("User_AddDate"));
						tmpUser.setModifyDate(rs.get("User_ModifyDate"));
						
						users.add(tmpUser);					
					}
					continue;
				}

				User tmpUser = new User(Long.parseLong(rs.get("User_ID")),
						type);
				tmpUser.setUserID(Long.parseLong(rs.get("User_ID")));
				tmpUser.setPassword(rs.get("User_Password"));
				tmpUser.setType(type);
				tmpUser.setIdentification(rs.get("Identification"));
				tmpUser.setName(rs.get("User_Name"));
				tmpUser.setKana(rs.get("User_Kana"));
				tmpUser.setMailAddress(rs.get("User_Email"));
				tmpUser.setOrganization(rs.get("User_Organization"));
				tmpUser.setAddress(rs.get("User_Address"));
				tmpUser.setTelNumber(rs.get("User_Phone"));
				tmpUser.setInfo(rs.get("User_Info"));
				tmpUser.setEntryDate(rs.get("User_AddDate"));
				tmpUser.setModifyDate(rs.get("User_ModifyDate"));

				users.add(tmpUser);
			}
		}catch (SQLException exp) {
			Logger.MANAGER.log(Level.WARNING, "Exception occured while Getting users detail", exp);
			throw new DBAccessException(exp);
		} catch (Exception exp) {
			// Any other exception, for example a NumberFormatException from an unparsable User_ID,
			// is logged and wrapped as well.
			Logger.MANAGER.log(Level.WARNING, "Exception occured while Getting users detail", exp);
			throw new DBAccessException(exp);
		}finally{
			if(dbConnection!=null){
				dbConnection.close();
			}
		}
		// An empty result is returned as null rather than an empty list, so callers must check for
		// null.
		if (users.size() > 0) {
			return users;
		}else {
			return null;
		}
	}

	/**
	 * Returns the text of a MAX(User_ID) query; registerUser and registerUsers run it right after
	 * an insert on the same connection to learn the new id, and clearUsers runs it only for its
	 * log check. The query is logged at info on every call.
	 */
	private String getLatestUserIDEntered() {
		StringBuffer sb = new StringBuffer();
		sb.append("select max(User_ID) from Users");
		Logger.MANAGER.info("Query on Manager- " + sb.toString());

		return sb.toString();
	}

	/**
	 * Adds one condition per non-empty parameter, starting with where for the first and and after
	 * that; whether a where exists is found by searching the built string for "where". Name, kana
	 * and email match as prefixes, organization, address and phone as substrings. Every string
	 * parameter must be non-null, since equals is called on each.
	 */
	private String getSqlString(int userid, String username, String userkana,
			String mailaddr, String orgn, String addr, String telno) {

		String sqlstr = "select * from Users";

		// a user id of 0 means no id condition
		if (userid != 0) {
			// The id is compared exactly, as a quoted value.
			sqlstr += " where User_ID = '" + userid + "'";
		}
		if (!username.equals("")) {
			// The value is escaped for LIKE first, then toLikeWildcard turns the user's * into %,
			// so a typed * acts as a wildcard.
			String tmp = DataManager.escapeSpecialsForLike(username);
			tmp = toLikeWildcard(tmp);
			// A lone "*" becomes empty here and adds no condition, so it matches every name.
			if (!tmp.equals("")) {
				if (sqlstr.indexOf("where") == -1) {
					// A pattern already ending in % is used as is; otherwise % is appended to make
					// a prefix match. Assuming escaping leaves plain letters unchanged, "Tan*a"
					// becomes "Tan%a%" and "Tan*" stays "Tan%".
					if (tmp.endsWith("%"))
						sqlstr += " where User_Name Like  '" + tmp + "'";
					else
						sqlstr += " where User_Name Like '" + tmp + "%'";
				} else {
					if (tmp.endsWith("%"))
						sqlstr += " and User_Name Like  '" + tmp + "'";
					else
						sqlstr += " and User_Name Like '" + tmp + "%'";
				}
			}

		}
		if (!userkana.equals("")) {
			String tmp = DataManager.escapeSpecialsForLike(userkana);
			tmp = toLikeWildcard(tmp);
			if (!tmp.equals("")) {
				if (sqlstr.indexOf("where") == -1) {
					if (tmp.endsWith("%"))
						sqlstr += " where User_Kana Like  '" + tmp + "'";
					else
						sqlstr += " where User_Kana Like '" + tmp + "%'";
				} else {
					if (tmp.endsWith("%"))
						sqlstr += " and User_Kana Like  '" + tmp + "'";
					else
						sqlstr += " and User_Kana Like '" + tmp + "%'";
				}
			}
		}
		if (!mailaddr.equals("")) {
			String tmp = DataManager.escapeSpecialsForLike(mailaddr);
			tmp = toLikeWildcard(tmp);
			if (!tmp.equals("")) {
				if (sqlstr.indexOf("where") == -1) {
					if (tmp.endsWith("%"))
						sqlstr += " where User_Email Like  '" + tmp + "'";
					else
						sqlstr += " where User_Email Like '" + tmp + "%'";
				} else {
					if (tmp.endsWith("%"))
						sqlstr += " and User_Email Like  '" + tmp + "'";
					else
						sqlstr += " and User_Email Like '" + tmp + "%'";
				}
			}
		}
		if (!orgn.equals("")) {
			String tmp = DataManager.escapeSpecialsForLike(orgn);
			tmp = toLikeWildcard(tmp);
			if (!tmp.equals("")) {
				// Organization, address and phone are wrapped in % on both sides when not already;
				// for example "Osaka" becomes "%Osaka%" and "*Osaka" becomes "%Osaka%".
				if (!tmp.startsWith("%"))
					tmp = "%" + tmp;
				if (!tmp.endsWith("%"))
					tmp = tmp + "%";
				if (sqlstr.indexOf("where") != -1)
					sqlstr += " and User_Organization Like '" + tmp + "'";
				else
					sqlstr += " where User_Organization Like '" + tmp + "'";
			}

		}

		if (!addr.equals("")) {
			String tmp = DataManager.escapeSpecialsForLike(addr);
			tmp = toLikeWildcard(tmp);
			if (!tmp.equals("")) {
				if (!tmp.startsWith("%"))
					tmp = "%" + tmp;
				if (!tmp.endsWith("%"))
					tmp = tmp + "%";
				if (sqlstr.indexOf("where") != -1)
					sqlstr += " and User_Address Like '" + tmp + "'";
				else
					sqlstr += " where User_Address Like '" + tmp + "'";
			}
		}
		if (!telno.equals("")) {
			String tmp = toLikeWildcard(DataManager.escapeSpecialsForLike(telno));
			if (!tmp.equals("")) {
				if (!tmp.startsWith("%"))
					tmp = "%" + tmp;
				if (!tmp.endsWith("%"))
					tmp = tmp + "%";
				if (sqlstr.indexOf("where") != -1)
					sqlstr += " and User_Phone Like '" + tmp + "'";
				else
					sqlstr += " where User_Phone Like '" + tmp + "'";
			}

		}

		// Deleted users are always excluded; with userid 0 and all strings empty the result is
		// select * from Users where User_DeleteDate is null.
		if (sqlstr.indexOf("where") != -1) {
			sqlstr += " and User_DeleteDate is null";
		}

		else {
			sqlstr += " where User_DeleteDate is null";
		}
		return sqlstr;
	}

	/**
	 * Maps the user-facing * wildcard to SQL %, except that a lone "*" returns "", which
	 * getSqlString treats as no condition; for example "a*b*" becomes "a%b%".
	 */
	private String toLikeWildcard(String s) {
		if (s.equals("*"))
			return "";
		else {
			s = s.replace('*', '%');
			return s;
		}

	}

	/**
	 * Get all the users from the User table.
	 * 
	 * @return UserStatusList list containing details about all the users in the
	 *         database.
	 * 
	 * @throws DBAccessException
	 */
	public UserStatusList getUserList() throws DBAccessException {
		UserList userDetails = new UserList();
		OrderedMap rs = null;
		DBConnection dbConnection = null;
		try {
			try {
				dbConnection = DBConnectionPoolManager.getInstance()
						.getConnection();
			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}
			// Same join as getUserDetails without the id condition, so every live user is
			// returned, with or without an auth view row.
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT ");
			sb.append("Users.*, ");
			sb.append("View_User_AuthInfo.*");
			sb.append(" FROM ");
			sb.append("Users");
			sb.append(" LEFT JOIN ");
			sb.append("View_User_AuthInfo");
			sb.append(" ON ");
			sb.append("Users");
			sb.append(".");
			sb.append("User_ID");
			sb.append(" = ");
			sb.append("View_User_AuthInfo");
			sb.append(".");
			sb.append("User_ID_View");
			sb.append(" WHERE ");
			sb.append("User_DeleteDate");
			sb.append(" IS NULL");

			Logger.MANAGER.fine("Getting User list User sql " + sb.toString());

			OrderedMap[] userMaps = dbConnection.select(sb.toString());

			for (int i = 0; i < userMaps.length; i++) {
				rs = userMaps[i];
				User user = new User();
				// Each row becomes one User, in the order the database returns them; no ordering
				// is requested.
				user.setUserID(Long.parseLong(rs.get("User_ID")));
				user.setName(rs.get("User_Name"));
				user.setIdentification(rs.get("Identification"));
				user.setKana(rs.get("User_Kana"));
				user.setOrganization(rs.get("User_Organization"));
				try{
					user.setOrganizationID(Long.parseLong(rs.get("organization_id")));
				}catch(NumberFormatException e){
					user.setOrganizationID(1);
				}
				user.setAddress(rs.get("User_Address"));
				user.setInfo(rs.get("User_Info"));
				user.setTelNumber(rs.get("User_Phone"));
				user.setMailAddress(rs.get("User_Email"));
				user.setEntryDate(rs.get("User_AddDate"));
				user.setModifyDate(rs.get("User_ModifyDate"));
				// Unlike getUserDetails, the stored password is copied into each User here.
				user.setPassword(rs.get("User_Password"));
				user.setAccount(rs.get("Account"));
				user.setCurrent_vlanID(rs.get("VLAN_ID"));
				try{
					int setCount = Integer.parseInt(rs.get("Quarantine_Setting_Count"));
					if(setCount > 0) {
						user.setEnableQuarantine(true);
					} else {
						user.setEnableQuarantine(false);
					}
				}catch(NumberFormatException e){
					user.setEnableQuarantine(false);
				}
				userDetails.add(user);
			}
			// Status 0 with the filled list; no live users gives an empty list, not null.
			return new UserStatusList(userDetails, 0);

		} catch (SQLException exp) {
			Logger.EXCEPTION.log(Level.WARNING, "Failed in getting users", exp);
			throw new DBAccessException(exp);
		} finally {
			if (dbConnection != null)
				dbConnection.close();
		}
	}

	/**
	 * 
	 * This method queries the db for the list of users for the Ids specified by
	 * the input.
	 * 
	 * @param userIDs
	 *            Specifies the User IDs for which the user details are to be
	 *            fetched
	 * 
	 * @throws DBAccessException
	 */

	public UserStatusList getUserListFromIDs(Long[] userIDs)
			throws DBAccessException {
		UserList userDetails = new UserList();
		OrderedMap rs = null;
		DBConnection dbConnection = null;
		// An empty array returns an empty list without touching the database, which also keeps the
		// IN list below from being empty.
		if (userIDs.length == 0) {
			return new UserStatusList(userDetails, 0);
		}
		try {
			try {
				dbConnection = DBConnectionPoolManager.getInstance()
						.getConnection();
			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}

			StringBuffer sb = new StringBuffer();
			sb.append("SELECT ");
			sb.append("Users.*, ");
			sb.append("View_User_AuthInfo.*");
			sb.append(" FROM ");
			sb.append("Users");
			sb.append(" LEFT JOIN ");
			sb.append("View_User_AuthInfo");
			sb.append(" ON ");
			sb.append("Users");
			sb.append(".");
			sb.append("User_ID");
			sb.append(" = ");
			sb.append("View_User_AuthInfo");
			sb.append(".");
			sb.append("User_ID_View");
			sb.append(" WHERE ");
			sb.append("User_ID");
			sb.append(" IN (");
			// Every id but the last is followed by a comma, then the last is appended alone; for
			// example {3, 7, 9} gives IN (3,7,9).
			for (int i = 0; i < userIDs.length - 1; i++) {
				sb.append(userIDs[i] + ",");
			}
			sb.append(userIDs[userIDs.length - 1]);
			sb.append(") AND ");
			sb.append("User_DeleteDate");
			sb.append(" IS NULL");

			String userSql = sb.toString();

			Logger.MANAGER
					.fine("Getting User list from the specified UserIDs, query is "
							+ userSql);

			OrderedMap[] maps = dbConnection.select(userSql);

			for (int i = 0; i < maps.length; i++) {
				rs = maps[i];
				User user = new User();
				user.setUserID(Long.parseLong(rs.get("User_ID")));
				user.setName(rs.get("User_Name"));
				user.setIdentification(rs.get("Identification"));
				user.setKana(rs.get("User_Kana"));
				user.setOrganization(rs.get("User_Organization"));
				try{
					user.setOrganizationID(Long.parseLong(rs.get("organization_id")));
				}catch(NumberFormatException e){
					user.setOrganizationID(1);
				}
				user.setAddress(rs.get("User_Address"));
				user.setInfo(rs.get("User_Info"));
				user.setTelNumber(rs.get("User_Phone"));
				user.setMailAddress(rs.get("User_Email"));
				user.setTelNumber(rs.get("User_Phone"));
				user.setEntryDate(rs.get("User_AddDate"));
				user.setModifyDate(rs.get("User_ModifyDate"));
				user.setPassword(rs.get("User_Password"));
				user.setAccount(rs.get("Account"));
				user.setCurrent_vlanID(rs.get("VLAN_ID"));
				try{
					int setCount = Integer.parseInt(rs.get("Quarantine_Setting_Count"));
					if(setCount > 0) {
						user.setEnableQuarantine(true);
					} else {
						user.setEnableQuarantine(false);
					}
				}catch(NumberFormatException e){
					user.setEnableQuarantine(false);
				}

				userDetails.add(user);
			}

			return new UserStatusList(userDetails, 0);

		} catch (SQLException exp) {
			Logger.MANAGER.warning("SQLException: getUserList" +
					exp.getMessage());
			throw new DBAccessException(exp);
		} finally {
			if (dbConnection != null)
				dbConnection.close();
		}
	}

	/**
	 * Get users from the User table with the given details like name,kana,email
	 * etc.
	 * 
	 * @return UserTerminalList list containing details about the users matching
	 *         the given details.
	 * 
	 * @throws DBAccessException
	 */
	public UserTerminalList getWantedUserList(User user)
			throws DBAccessException {
		OrderedMap rs = null;
		StringBuffer sb;

		DBConnection dbConnection = null;
		UserList userDetails = new UserList();
		TerminalList terminalDetails = new TerminalList();
		try {

			// Each field of the search user adds one AND condition; a blank field becomes (column
			// Like '%' OR column is NULL), because Like '%' alone would not match NULL.
			// Identification, name and kana match as prefixes, email, organization, address, phone
			// and info as substrings. Every getter used must return non-null, as trim is called on
			// each.
			sb = new StringBuffer();
			sb.append("SELECT ");
			sb.append("Users.*, ");
			sb.append("View_User_AuthInfo.*");
			sb.append(" FROM ");
			sb.append("Users");
			sb.append(" LEFT JOIN ");
			sb.append("View_User_AuthInfo");
			sb.append(" ON ");
			sb.append("Users");
			sb.append(".");
			sb.append("User_ID");
			sb.append(" = ");
			sb.append("View_User_AuthInfo");
			sb.append(".");
			sb.append("User_ID_View");
			sb.append(" where ");

			// The first condition has no leading AND because it follows the where directly.
			if (user.getIdentification().trim().length() == 0) {
				sb.append(" ( ");
				sb.append("Identification");
				sb.append(" Like '%'");
				sb.append(" OR ");
				sb.append("Identification");
				sb.append(" is NULL ");
				sb.append(" ) ");
			} else {
				sb.append("Identification Like '"
						+ DataManager.escapeSpecialsForLike(user.getIdentification()) + "%'");
			}

			if (user.getName().trim().length() == 0) {
				sb.append(" AND  ( ");
				sb.append("User_Name");
				sb.append(" Like '%'");
				sb.append(" OR ");
				sb.append("User_Name");
				sb.append(" is NULL ");
				sb.append(" ) ");
			} else {
				sb.append(" AND User_Name like '");
				sb.append(DataManager.escapeSpecialsForLike(user.getName()));
				sb.append("%'");
			}

			if (user.getKana().trim().length() == 0) {
				sb.append(" AND (");
				sb.append("User_Kana");
				sb.append(" Like '%'");
				sb.append(" OR ");
				sb.append("User_Kana");
				sb.append(" is NULL )");
			} else {
				sb.append(" AND User_Kana Like '"
						+ DataManager.escapeSpecialsForLike(user.getKana())
						+ "%'");
			}

			if (user.getMailAddress().trim().length() == 0) {
				sb.append(" AND (");
				sb.append("User_Email");
				sb.append(" Like '%'");
				sb.append(" OR ");
				sb.append("User_Email");
				sb.append(" is NULL )");
			} else {
				sb.append(" AND User_Email like '%"
						+ DataManager.escapeSpecialsForLike(user.getMailAddress()) + "%'");
			}

			if (user.getOrganization().trim().length() == 0) {
				sb.append(" AND (");
				sb.append("User_Organization");
				sb.append(" Like '%'");
				sb.append(" OR ");
				sb.append("User_Organization");
				sb.append(" is NULL )");
			} else {
				sb.append(" AND User_Organization Like '%"
						+ DataManager.escapeSpecialsForLike(user
								.getOrganization()) + "%'");
			}

			if (user.getAddress().trim().length() == 0) {
				sb.append(" AND (");
				sb.append("User_Address");
				sb.append(" Like '%'");
				sb.append(" OR ");
				sb.append("User_Address");
				sb.append(" is NULL )");
			} else {
				sb.append(" AND User_Address Like '%"
						+ DataManager.escapeSpecialsForLike(user.getAddress())
						+ "%'");
			}

			if (user.getTelNumber().trim().length() == 0) {
				sb.append(" AND (");
				sb.append("User_Phone");
				sb.append(" Like '%'");
				sb.append(" OR ");
				sb.append("User_Phone");
				sb.append(" is NULL )");
			} else {
				sb.append(" AND User_Phone Like '%"
						+ DataManager.escapeSpecialsForLike(user.getTelNumber()) + "%'");
			}

			if (user.getInfo().trim().length() == 0) {
				sb.append(" AND (");
				sb.append("User_Info");
				sb.append(" Like '%'");
				sb.append(" OR ");
				sb.append("User_Info");
				sb.append(" is NULL )");
			} else {
				sb.append(" AND User_Info Like '%"
						+ DataManager.escapeSpecialsForLike(user.getInfo())
						+ "%'");
			}

			// Soft-deleted users are excluded from both the user query and the terminal query
			// below.
			sb.append(" AND User_DeleteDate is  null");

			String sql = sb.toString();

			Logger.MANAGER.fine("Getting Wanted User list User sql " + sql);

			// The connection is borrowed only after the SQL is built, so a null field on the
			// search user fails before any connection is taken.
			try {
				dbConnection = DBConnectionPoolManager.getInstance()
						.getConnection();
			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}

			OrderedMap[] maps = dbConnection.select(sql);
			for (int i = 0; i < maps.length; i++) {
				rs = maps[i];
				User userTmp = new User();
				userTmp.setUserID(Long.parseLong(rs.get("User_ID")));
				userTmp.setName(rs.get("User_Name")); 
				userTmp.setIdentification(rs.get("Identification"));
				userTmp.setEntryDate(rs.get("User_AddDate"));
				userTmp.setInfo(rs.get("User_Info"));
				userTmp.setModifyDate(rs.get("User_ModifyDate"));
				userTmp.setDeletedDate(rs.get("User_DeleteDate"));
				userTmp.setKana(rs.get("User_Kana"));
				userTmp.setOrganization(rs.get("User_Organization"));
				userTmp.setMailAddress(rs.get("User_Email"));
				userTmp.setAddress(rs.get("User_Address"));
				userTmp.setTelNumber(rs.get("User_Phone"));
				userTmp.setPassword(rs.get("User_Password"));
				try{
					userTmp.setOrganizationID(Long.parseLong(rs.get("organization_id")));
				}catch(NumberFormatException e){
					userTmp.setOrganizationID(1);
				}
				
				userTmp.setAccount(rs.get("Account"));
				userTmp.setCurrent_vlanID(rs.get("VLAN_ID"));
				try{
					int setCount = Integer.parseInt(rs.get("Quarantine_Setting_Count"));
					if(setCount > 0) {
						userTmp.setEnableQuarantine(true);
					} else {
						userTmp.setEnableQuarantine(false);
					}
				}catch(NumberFormatException e){
					userTmp.setEnableQuarantine(false);
				}
				userDetails.add(userTmp);

			}

			// The terminal query joins Users to Terminal and repeats the same conditions, so it
			// returns the terminals of the matching users; users without terminals add nothing.
			// The two condition blocks must be kept identical for the lists to correspond.
			sb = new StringBuffer();
			sb.append(" Select Terminal.* from Users , Terminal");
			sb.append(" where ");

			sb.append("User_ID = Terminal_UserID");
			sb.append(" AND ");
			if (user.getIdentification().trim().length() == 0) {
				sb.append(" ( ");
				sb.append("Identification");
				sb.append(" Like '%'");
				sb.append(" OR ");
				sb.append("Identification");
				sb.append(" is NULL ");
				sb.append(" ) ");
			} else {
				sb.append("Identification Like '"
						+ DataManager.escapeSpecialsForLike(user.getIdentification()) + "%'");
			}

			if (user.getName().trim().length() == 0) {
				sb.append(" AND  ( ");
				sb.append("User_Name");
				sb.append(" Like '%'");
				sb.append(" OR ");
				sb.append("User_Name");
				sb.append(" is NULL ");
				sb.append(" ) ");
			} else {
				sb.append(" AND User_Name like '");
				sb.append(DataManager.escapeSpecialsForLike(user.getName()));
				sb.append("%'");
			}

			if (user.getKana().trim().length() == 0) {
				sb.append(" AND (");
				sb.append("User_Kana");
				sb.append(" Like '%'");
				sb.append(" OR ");
				sb.append("User_Kana");
				sb.append(" is NULL )");
			} else {
				sb.append(" AND User_Kana Like '"
						+ DataManager.escapeSpecialsForLike(user.getKana())
						+ "%'");
			}

			if (user.getMailAddress().trim().length() == 0) {
				sb.append(" AND (");
				sb.append("User_Email");
				sb.append(" Like '%'");
				sb.append(" OR ");
				sb.append("User_Email");
				sb.append(" is NULL )");
			} else {
				sb.append(" AND User_Email like '%"
						+ DataManager.escapeSpecialsForLike(user.getMailAddress()) + "%'");
			}

			if (user.getOrganization().trim().length() == 0) {
				sb.append(" AND (");
				sb.append("User_Organization");
				sb.append(" Like '%'");
				sb.append(" OR ");
				sb.append("User_Organization");
				sb.append(" is NULL )");
			} else {
				sb.append(" AND User_Organization Like '%"
						+ DataManager.escapeSpecialsForLike(user
								.getOrganization()) + "%'");
			}

			if (user.getAddress().trim().length() == 0) {
				sb.append(" AND (");
				sb.append("User_Address");
				sb.append(" Like '%'");
				sb.append(" OR ");
				sb.append("User_Address");
				sb.append(" is NULL )");
			} else {
				sb.append(" AND User_Address Like '%"
						+ DataManager.escapeSpecialsForLike(user.getAddress())
						+ "%'");
			}

			if (user.getTelNumber().trim().length() == 0) {
				sb.append(" AND (");
				sb.append("User_Phone");
				sb.append(" Like '%'");
				sb.append(" OR ");
				sb.append("User_Phone");
				sb.append(" is NULL )");
			} else {
				sb.append(" AND User_Phone Like '%"
						+ DataManager.escapeSpecialsForLike(user.getTelNumber()) + "%'");
			}

			if (user.getInfo().trim().length() == 0) {
				sb.append(" AND (");
				sb.append("User_Info");
				sb.append(" Like '%'");
				sb.append(" OR ");
				sb.append("User_Info");
				sb.append(" is NULL )");
			} else {
				sb.append(" AND User_Info Like '%"
						+ DataManager.escapeSpecialsForLike(user.getInfo())
						+ "%'");
			}

			sb.append(" AND User_DeleteDate is  null");

			sql = sb.toString();

			Logger.MANAGER.fine("Getting Wanted Terminal list Terminal sql "
					+ sql);

			maps = dbConnection.select(sql);
			for (int i = 0; i < maps.length; i++) {
				rs = maps[i];
				Terminal terminal = new Terminal();
				terminal.setMACAddress(rs.get("Terminal_MACAddress"));
				terminal.setUserID(Long.parseLong(rs.get("Terminal_UserID")));
				terminal.setTerminalName(rs.get("Terminal_Name"));
				terminal.setTerminalDescription(rs.get("Terminal_Description"));
				// The allocation is normalised: "Static" in any letter case becomes "Static",
				// anything else, including a missing value, becomes "Dynamic".
				if("Static".equalsIgnoreCase(rs.get("Address_Allocation"))){
					terminal.setTerminalAllocation("Static");
				}else{					
					terminal.setTerminalAllocation("Dynamic");
				}
				terminal.setEntryDate(rs.get("Terminal_AddDate"));
				terminal.setModifyDate(rs.get("Terminal_ModifyDate"));

				terminalDetails.add(terminal);
			}

			// Status 0 with the matching users and their terminals as two separate lists.
			return new UserTerminalList(userDetails, terminalDetails, 0);
		} catch (SQLException exp) {
			Logger.MANAGER.fine("SQLException occured" + exp.getMessage());
			throw new DBAccessException(exp);
		} finally {
			if (dbConnection != null)
				dbConnection.close();
		}
	}

	/**
	 * Get owner details of the given mac addreses.
	 * 
	 * @param macs
	 *            mac addresses of the terminals.
	 * 
	 * @return HashMap containing the mac address and user id.
	 * 
	 * @throws DBAccessException
	 */
	public HashMap getOwnerIDs(String[] macs) throws DBAccessException {
		// A null or empty array falls back to the no-argument version, which maps every terminal.
		if ((macs == null) || (macs.length < 1)) {
			return getOwnerIDs();
		}

		DBConnection dbConnection = null;
		StringBuffer sb = new StringBuffer();

		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			throw new DBAccessException(e);
		}

		sb.append(" Select ");
		sb.append("Terminal_MACAddress");
		sb.append(", Terminal_UserID");
		sb.append(" from ");
		sb.append("Terminal");
		sb.append(" where ");
		sb.append("Terminal_MACAddress");
		sb.append(" in (");
		// Each MAC is escaped and quoted, with commas between; for example {"aa", "bb"} gives in
		// ('aa','bb').
		for (int i = 0; i < macs.length; i++) {
			sb.append("'" + DataManager.escapeSpecials(macs[i]) + "'");
			if (i + 1 < macs.length) {
				sb.append(",");
			}
		}
		sb.append(")");

		try {

			OrderedMap[] maps = dbConnection.select(sb.toString());
			String macAddress, userID;
			// Maps each MAC string to its owner's id string; both keys and values are kept as the
			// text read from the row, and MACs not found in Terminal are simply absent.
			HashMap macIDMap = new HashMap();
			for (int i = 0; i < maps.length; i++) {
				macAddress = maps[i].get("Terminal_MACAddress");
				userID = maps[i].get("Terminal_UserID");
				macIDMap.put(macAddress, userID);
			}
			return macIDMap;
		} catch (SQLException e1) {
			throw new DBAccessException(e1);
		} finally {
			if (dbConnection != null)
				dbConnection.close();
		}
	}

	/**
	 * Get owner details of all terminals.
	 * 
	 * @return HashMap containing the mac address and user id.
	 * 
	 * @throws DBAccessException
	 */

	public HashMap getOwnerIDs() throws DBAccessException {
		// Same mapping as the array version but for every row in Terminal, with no filter on the
		// owner's delete date.
		DBConnection dbConnection = null;
		StringBuffer sb = new StringBuffer();

		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			throw new DBAccessException(e);
		}

		sb.append(" Select ");
		sb.append("Terminal_MACAddress");
		sb.append(", Terminal_UserID");
		sb.append(" from ");
		sb.append("Terminal");

		try {

			OrderedMap[] maps = dbConnection.select(sb.toString());
			String macAddress, userID;
			HashMap macIDMap = new HashMap();
			for (int i = 0; i < maps.length; i++) {
				macAddress = maps[i].get("Terminal_MACAddress");
				userID = maps[i].get("Terminal_UserID");
				macIDMap.put(macAddress, userID);
			}
			return macIDMap;
		} catch (SQLException e1) {
			throw new DBAccessException(e1);
		} finally {
			if (dbConnection != null)
				dbConnection.close();
		}
	}

	/**
	 * Get the user id of the owner of the terminal with the given mac address.
	 * 
	 * @param macAddress
	 *            mac address of the terminal.
	 * 
	 * @return long containing the User Id, or 0 if the terminal is unknown.
	 * 
	 * @throws DBAccessException
	 */
	public long getTCHDUser(String macAddress) throws DBAccessException {
		DBConnection dbConnection = null;
		StringBuffer sb = new StringBuffer();
		// Stays 0 when the MAC is not found, which is the value returned for an unknown terminal.
		long userID = 0;
		try {
			try {
				dbConnection = DBConnectionPoolManager.getInstance()
						.getConnection();
			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}

			sb.append(" Select ");
			sb.append("Terminal_UserID");
			sb.append(" from ");
			sb.append("Terminal");
			sb.append(" where ");
			sb.append("Terminal_MACAddress");
			sb.append(" = '");
			sb.append(DataManager.escapeSpecials(macAddress));
			sb.append("'");

			OrderedMap[] maps = dbConnection.select(sb.toString());
			// No Terminal row for the MAC returns 0 before the Users lookup is attempted.
			if (maps == null || maps.length <= 0)
				return 0;
			// Only the first row is used if several terminals share the MAC.
			userID = Long.parseLong(maps[0].get("Terminal_UserID"));

			sb = new StringBuffer();
			sb.append(" Select ");
			sb.append("User_ID");
			sb.append(" from ");
			sb.append("Users");
			sb.append(" where ");
			sb.append("User_ID");
			sb.append(" = ");
			sb.append(userID);

			// The Users lookup re-reads the same id when found; when no Users row exists the
			// Terminal's owner id is still returned, so a non-zero result does not show that a
			// Users row exists. No delete-date filter applies.
			maps = dbConnection.select(sb.toString());
			if (maps != null && maps.length > 0) {
				userID = Long.parseLong(maps[0].get("User_ID"));
			}
		} catch (SQLException se) {
			Logger.MANAGER.info("The SQLException");
			Logger.EXCEPTION.log(Level.WARNING, "The Exception is ", se);
			throw new DBAccessException(se);
		} finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
		return userID;
	}

	private int updateTCHD(String macAddress, int userID) throws DBAccessException {

		// Borrows its own connection for the single update and returns 1 whenever no exception is
		// thrown.
		DBConnection dbConnection = null;
		String sql = null;
		sql = getUpdateQuery(macAddress, userID);

		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			throw new DBAccessException(e);
		}

		try {
			Logger.MANAGER.finer(sql);
			dbConnection.execute(sql);
		} catch (SQLException sqle) {
			Logger.MANAGER.warning("Exception occured Updating tchd"
					+ sqle.getMessage());
			Logger.EXCEPTION.log(Level.WARNING, "Exception occured Updating tchd", sqle);
			throw new DBAccessException(sqle);
		} finally {
			if (dbConnection != null)
				dbConnection.close();
		}
		return 1;
	}

	/**
	 * Reassigns connection-history rows for a MAC that are still in the WARNING status, setting
	 * User_ID and TerminalStatus to ASSIGNED; the MAC is LIKE-escaped because it is compared with
	 * like. For example mac "aa" and user 5 give Update TerminalConnectionHistoryDB set User_ID =
	 * 5 , TerminalStatus = 'assigned' where MACAddress like 'aa' and TerminalStatus like
	 * 'warning'.
	 */
	private String getUpdateQuery(String macAddress, int userID) {
		StringBuffer queryBuffer = new StringBuffer();
		queryBuffer.append(" Update ");
		queryBuffer.append("TerminalConnectionHistoryDB");
		queryBuffer.append(" set ");
		queryBuffer.append("User_ID");
		queryBuffer.append(" = ");
		queryBuffer.append(userID);
		queryBuffer.append(" , ");
		queryBuffer.append("TerminalStatus");
		queryBuffer.append(" = '");
		queryBuffer.append(ASSIGNED);
		queryBuffer.append("' where ");
		queryBuffer.append("MACAddress");
		queryBuffer.append(" like '");
		queryBuffer.append(DataManager.escapeSpecialsForLike(macAddress));
		queryBuffer.append("' and ");
		queryBuffer.append("TerminalStatus");
		queryBuffer.append(" like '");
		queryBuffer.append(WARNING);
		queryBuffer.append("' ");
		return queryBuffer.toString();
	}

	/**
	 * Register the terminal in the Terminal table.
	 * 
	 * @param terminal
	 *            the terminal to register.
	 * 
	 * @return int status of the operation: 1 on success, -3 if the mac address
	 *         is already registered.
	 * 
	 * @throws DBAccessException
	 */
	public int registerTerminal(Terminal terminal) throws DBAccessException {

		DBConnection dbConnection = null;
		try {
			// Duplicate check: the MAC is LIKE-escaped and compared with Like, and any existing
			// row makes the method return -3 without inserting.
			String sql = " Select * from Terminal where Terminal_MACAddress Like '"
					+ DataManager.escapeSpecialsForLike(terminal.getMACAddress()) + "'";
			Logger.MANAGER.info("The Sql is" + sql);
			try {
				dbConnection = DBConnectionPoolManager.getInstance()
						.getConnection();
			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}
			OrderedMap[] maps = dbConnection.select(sql);
			// The same borrowed connection is used for the check and the insert; the finally block
			// closes it on every path.
			if (maps != null && maps.length > 0) {
				Logger.MANAGER.info("The MacAddress is already exits");
				Logger.EXCEPTION
						.log(Level.WARNING,
								"The Exception is : The MacAddress is already exits");
				return -3;
			}

			// getRegisterSql names only the terminal fields that are set; a successful insert
			// returns 1.
			sql = getRegisterSql(terminal);
			Logger.MANAGER.fine("Sql = " + sql);

			Logger.MANAGER.fine("dbConnection is up = "
					+ dbConnection.isClosed());
			dbConnection.execute(sql);
		} catch (SQLException exp) {
			Logger.EXCEPTION
					.log(Level.WARNING, "The Sql Exception is" + exp);
			throw new DBAccessException(exp);
		} finally {
			if (dbConnection != null)
				dbConnection.close();
		}
		return 1;
	}

	private String getRegisterSql(Terminal terminal) {
		// Same two-pass pattern as getRegisterUserSql: columns first, then values in the same
		// order, with alreadySet controlling the commas; both passes must test the same
		// conditions.
		int alreadySet = 0;
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append("Terminal");
		sb.append(" ( ");

		// A user id of 0 is treated as unset, so Terminal_UserID is left out of the insert.
		if (terminal.getUserID() != 0) {
			sb.append("Terminal_UserID");
			alreadySet = 1;
		}

		if ((terminal.getMACAddress() != null)
				&& (terminal.getMACAddress().trim().length() != 0)) {
			if (alreadySet == 1)
				sb.append(" , ");
			sb.append("Terminal_MACAddress");
			alreadySet = 1;
		}

		if ((terminal.getTerminalName() != null)
				&& (terminal.getTerminalName().trim().length() != 0)) {
			if (alreadySet == 1)
				sb.append(" , ");
			sb.append("Terminal_Name");
			alreadySet = 1;
		}
		
		if ((terminal.getTerminalDescription() != null)
				&& (terminal.getTerminalDescription().trim().length() != 0)) {
			if (alreadySet == 1)
				sb.append(" , ");
			sb.append("Terminal_Description");
			alreadySet = 1;
		}
		if ((terminal.getTerminalAllocation() != null)
				&& (terminal.getTerminalAllocation().trim().length() != 0)) {
			if (alreadySet == 1)
				sb.append(" , ");
			sb.append("Address_Allocation");
			alreadySet = 1;
		}
		if ((terminal.getEntryDate() != null)
				&& (terminal.getEntryDate().trim().length() != 0)) {
			if (alreadySet == 1)
				sb.append(" , ");
			sb.append("Terminal_AddDate");
			alreadySet = 1;
		}

		alreadySet = 0;
		sb.append(") VALUES (");

		if (terminal.getUserID() != 0) {
			sb.append(" '" + terminal.getUserID() + "'");
			alreadySet = 1;
		}

		if ((terminal.getMACAddress() != null)
				&& (terminal.getMACAddress().trim().length() != 0)) {
			if (alreadySet == 1)
				sb.append(" , ");
			sb.append("  '" + DataManager.escapeSpecials(terminal.getMACAddress()) + "' ");
			alreadySet = 1;
		}

		if ((terminal.getTerminalName() != null)
				&& (terminal.getTerminalName().trim().length() != 0)) {
			if (alreadySet == 1)
				sb.append(" , ");
			sb.append("  '" + DataManager.escapeSpecials(terminal.getTerminalName()) + "' ");
			alreadySet = 1;
		}
		
		if ((terminal.getTerminalDescription() != null)
				&& (terminal.getTerminalDescription().trim().length() != 0)) {
			if (alreadySet == 1)
				sb.append(" , ");
			sb.append("  '" + DataManager.escapeSpecials(terminal.getTerminalDescription()) + "' ");
			alreadySet = 1;
		}
		if ((terminal.getTerminalAllocation() != null)
				&& (terminal.getTerminalAllocation().trim().length() != 0)) {
			if (alreadySet == 1)
				sb.append(" , ");
			sb.append("  '" + DataManager.escapeSpecials(terminal.getTerminalAllocation()) + "' ");
			alreadySet = 1;
		}
		if ((terminal.getEntryDate() != null)
				&& (terminal.getEntryDate().trim().length() != 0)) {
			if (alreadySet == 1)
				sb.append(" , ");
			// The stored date is the current system date; the terminal's own entry date only
			// decides whether the column is included.
			sb.append("  '" + DateUtils.getSystemDate() + "' ");
			alreadySet = 1;
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Gets the Users from the mac addresses of their respective terminals.
	 * 
	 * @param macs
	 *            mac address of the terminals.
	 * 
	 * @return User[] containing the details of the users to which these
	 *         terminals belong.
	 * 
	 * @throws DBAccessException
	 */
	public User[] getUsersFromMacs(String[] macs) throws DBAccessException {
		OrderedMap rs = null;
		DBConnection dbConnection = null;

		try {

			dbConnection = DBConnectionPoolManager.getInstance()
					.getConnection();
			// The pool exceptions for this borrow are caught at the end of the method rather than
			// around the call.
			User[] users = null;
			HashMap macUserMap = new HashMap();
			// The query returns one row per matching user and terminal pair, carrying the
			// terminal's MAC beside the user columns.
			OrderedMap[] maps = dbConnection.select(getUsersFromMacsSQL(macs));
			for (int i = 0; i < maps.length; i++) {
				rs = maps[i];
				User user = new User();
				user.setUserID(Long.parseLong(rs.get("User_ID")));
				user.setName(rs.get("User_Name"));
				user.setIdentification(rs.get("Identification"));
				user.setKana(rs.get("User_Kana"));
				try{
					user.setOrganizationID(Long.parseLong(rs.get("organization_id")));
				}catch(NumberFormatException e){
					user.setOrganizationID(1);
				}
				user.setAddress(rs.get("User_Address"));
				user.setInfo(rs.get("User_Info"));
				user.setTelNumber(rs.get("User_Phone"));
				user.setMailAddress(rs.get("User_Email"));
				user.setTelNumber(rs.get("User_Phone"));
				user.setEntryDate(rs.get("User_AddDate"));
				user.setModifyDate(rs.get("User_ModifyDate"));
				user.setPassword(rs.get("User_Password"));
				// Account and VLAN are set before the count is parsed, so a missing or non-numeric
				// count keeps them and only leaves quarantine unset by this method.
				try {
					user.setAccount(rs.get("Account"));
					user.setCurrent_vlanID(rs.get("VLAN_ID"));
					int setCount = Integer.parseInt(rs.get("Quarantine_Setting_Count"));
					if(setCount > 0) {
						user.setEnableQuarantine(true);
					} else {
						user.setEnableQuarantine(false);
					}
				}catch(NumberFormatException e){
				}

				// Keyed by the MAC text as read from the database; a user owning several listed
				// MACs appears under each of them.
				String mac = rs.get("Terminal_MACAddress");
				macUserMap.put(mac, user);
			}

			// The result is aligned with the input: users[i] is the owner of macs[i], or null when
			// that MAC had no matching row. For example macs {"a", "b"} with only "a" registered
			// gives {owner of a, null}; the lookup needs the input string to equal the stored MAC
			// exactly.
			users = new User[macs.length];

			for (int i = 0; i < users.length; i++) {
				users[i] = (User) macUserMap.get(macs[i]);
			}
			return users;
		} catch (DBConnectionNotPooledException e) {
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			throw new DBAccessException(e);
		} catch (SQLException exp) {
			Logger.EXCEPTION
					.log(Level.WARNING, "The Sql Exception is" + exp);
			throw new DBAccessException(exp);
		}finally{
			if (dbConnection != null)
				dbConnection.close();
		}
	}

	protected String getUsersFromMacsSQL(String[] macs) {
		// Each MAC is escaped before being joined, quoted, into the IN list by ListUtils.join.
		ArrayList list = new ArrayList();
		for (int i = 0; i < macs.length; i++) {
			list.add(DataManager.escapeSpecials(macs[i]));
		}
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append("Users");
		sb.append(".*, ");
		sb.append("Terminal");
		sb.append(".");
		sb.append("Terminal_MACAddress");
		sb.append(", ");
		sb.append("View_User_AuthInfo");
		sb.append(".*");
		sb.append(" FROM ");
		sb.append("Users");
		sb.append(" LEFT JOIN ");
		sb.append("Terminal");
		sb.append(" ON ");
		sb.append("Users");
		sb.append(".");
		sb.append("User_ID");
		sb.append(" = ");
		sb.append("Terminal");
		sb.append(".");
		sb.append("Terminal_UserID");
		sb.append(" LEFT JOIN ");
		sb.append("View_User_AuthInfo");
		sb.append(" ON ");
		sb.append("Users");
		sb.append(".");
		sb.append("User_ID");
		sb.append(" = ");
		sb.append("View_User_AuthInfo");
		sb.append(".");
		sb.append("User_ID_View");
		// The WHERE on User_ID = Terminal_UserID drops users without a listed terminal, so the
		// Terminal LEFT JOIN behaves as an inner join; the auth view join still keeps users with
		// no view row. Soft-deleted users are not filtered out.
		sb.append(" WHERE ");
		sb.append("Users");
		sb.append(".");
		sb.append("User_ID");
		sb.append(" = ");
		sb.append("Terminal");
		sb.append(".");
		sb.append("Terminal_UserID");
		sb.append(" AND ");
		sb.append("Terminal_MACAddress");
		sb.append(" IN (");
		sb.append(ListUtils.join(list, ", ", "'", "'"));
		sb.append(")");

		return sb.toString();

	}

	/**
	 * Clear the User table of all data.
	 * 
	 * @return int status of the operation.
	 * 
	 * @throws DBAccessException
	 */
	public int clearUsers() throws DBAccessException {
		int maxID = -3;
		DBConnection dbConnection = null;
		try {

			// Deletes every Users row, with no condition; UserOptions and Terminal rows are not
			// touched by this method.
			String sql = "DELETE FROM Users";
			Logger.MANAGER.finer(sql);
			try {
				dbConnection = DBConnectionPoolManager.getInstance()
						.getConnection();
			} catch (DBConnectionNotPooledException e) {
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				throw new DBAccessException(e);
			}
			Logger.MANAGER.finer(sql);
			dbConnection.execute(sql);
			// The MAX(User_ID) select afterwards only feeds a log warning; the method returns 0
			// whenever no exception is thrown.
			OrderedMap[] maps = dbConnection
					.select(getLatestUserIDEntered());
			if (maps == null || maps.length < 1) {
				Logger.MANAGER.warning("User could not be register with query :"
						+ sql);
			}
		} catch (SQLException exp) {
			Logger.MANAGER.warning("Exception occured while Registering user" +
					exp.getMessage());
			Logger.EXCEPTION.log(Level.WARNING,
					"Exception occured while Registering user", exp);
			throw new DBAccessException(exp);
		} finally {
			if (dbConnection != null)
				dbConnection.close();
		}
		return 0;
	}

	/**
	 * Deletes the user with the given id together with the user's terminals.
	 * 
	 * @param userID
	 *            User ID of the user.
	 * @param macRecvList
	 *            receives the mac addresses of the user's terminals, or those
	 *            still in CurrentLocation when -1 is returned.
	 * 
	 * @return -1 if a terminal is still in CurrentLocation, otherwise the
	 *         number of deleted users.
	 * 
	 * @throws DBAccessException
	 */
	public int deleteUserById(long userID, List<String> macRecvList) throws DBAccessException {
		DBConnection dbConnection = null;
		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			throw new DBAccessException(e);
		}
		// Set only after a successful commit; the finally block uses it to decide whether the
		// history files are updated.
		boolean deleted = false;
		try {
			// All deletes below form one transaction, so a failure at any step rolls back the
			// whole set.
			dbConnection.setAutoCommitModeOff();
			// A caller's list is cleared and refilled so the caller learns the user's MACs; with
			// null, a local list is used and the caller sees none of them.
			if (macRecvList == null) {
				macRecvList = getMACAddrsFromUserID(dbConnection, userID);
			} else {
				macRecvList.clear();
				macRecvList.addAll(getMACAddrsFromUserID(dbConnection, userID));
			}
			// The terminal steps run only when the user owns at least one terminal.
			if (macRecvList.size() > 0) {
				// Each MAC is escaped before being joined into the quoted IN list shared by the
				// two queries below.
				List<String> escapedMacs = new ArrayList<>();
				for (String mac : macRecvList) {
					escapedMacs.add(DataManager.escapeSpecials(mac));
				}
				String macListStr = ListUtils.join(escapedMacs, ", ", "'", "'");
				// If any of the user's terminals has a CurrentLocation row, nothing is deleted:
				// the caller's list is replaced by those MACs and -1 is returned; no write has run
				// yet, and the finally block restores auto-commit and closes the connection.
				List<String> curPermitList = getCurrentPermittedTerminalCount(dbConnection, macListStr);
				if (curPermitList.size() > 0) {
					macRecvList.clear();
					macRecvList.addAll(curPermitList);
					return -1;
				}
				// Permitted locations, disposal records and terminals are removed before the user
				// row is stamped, all inside the same transaction.
				dbConnection.execute(getDeletePermittedLocationSQL(macListStr));
				dbConnection.execute(getDeleteDisposedTerminalSQL(userID));
				dbConnection.execute(getDeleteTerminalSQL(userID));
			}
			// All of the user's UserOptions rows, including the account, are removed.
			StringBuffer sb = new StringBuffer();
			sb.append("DELETE FROM ");
			sb.append("UserOptions");
			sb.append(" WHERE ");
			sb.append("User_ID");
			sb.append(" = '");
			sb.append(userID);
			sb.append("'");
			Logger.MANAGER.fine("Delete UserOptions SQL = " + sb.toString());
			dbConnection.execute(sb.toString());
			// Soft delete with the current system date; the count is 1 for a live user and 0 if
			// the user was already deleted.
			int delCount = dbConnection.execute(getDeleteUserSQL(userID, DateUtils.getSystemDate()));
			// Only after this commit is the deleted flag set, so deleteOwner never runs for a
			// rolled-back deletion.
			dbConnection.commit();
			deleted = true;
			return delCount;
		} catch (SQLException e) {
			// A rollback failure is only logged; the original SQL error is the one wrapped and
			// thrown.
			try {
				dbConnection.rollback();
			} catch (SQLException e2) {
				Logger.EXCEPTION.log(Level.WARNING, "Rollback failed", e2);
			}
			throw new DBAccessException(e);
		} finally {
			// Auto-commit is restored before the connection is closed; if that fails the
			// connection is still closed and a DBAccessException replaces the pending result.
			if (dbConnection != null) {
				try {
					dbConnection.setAutoCommitModeOn();
				} catch (SQLException e) {
					dbConnection.close();
					throw new DBAccessException(e);
				}
				dbConnection.close();
			}
			// Runs only after the deletion has been committed, so the history files receive just
			// the terminals that were deleted.
			if (deleted) {
				// userID is boxed to Long for deleteOwner; the list passed is the refreshed caller
				// list, or the local one when the caller gave null.
				deleteOwner(userID, macRecvList);
			}
		}
	}

	/**
	 * Collects the MAC of every Terminal row owned by the user, in the order returned; an empty
	 * list means the user owns no terminals.
	 */
	private List<String> getMACAddrsFromUserID(DBConnection dbConn, long userID) throws SQLException {
		OrderedMap[] maps = dbConn.select(getTerminalFromUserIDSQL(userID));
		List<String> macList = new ArrayList<>();
		for (int i = 0; i < maps.length; i++) {
			macList.add(maps[i].get("Terminal_MACAddress"));
		}
		return macList;
	}

	/**
	 * Protected so a subclass can supply different SQL for the same lookup.
	 */
	protected String getTerminalFromUserIDSQL(long userID) {
		return "SELECT Terminal_MACAddress FROM Terminal WHERE Terminal_UserID =  " + userID;
	}

	/**
	 * Returns the MACs, among those given, that have CurrentLocation rows rather than a count;
	 * macListStr must already be escaped, quoted and comma-separated.
	 */
	private List<String> getCurrentPermittedTerminalCount(DBConnection dbConn, String macListStr) throws SQLException {
		OrderedMap[] maps = dbConn.select(getCurrentPermittedTerminalCountSQL(macListStr));
		List<String> curPermitList = new ArrayList<>();
		for (int i = 0; i < maps.length; i++) {
			curPermitList.add(maps[i].get("MACAddress"));
		}
		return curPermitList;
	}

	/**
	 * Protected SQL builder; the argument is inserted verbatim into the IN list, so callers pass
	 * the prepared list string.
	 */
	protected String getCurrentPermittedTerminalCountSQL(String macListStr) {
		return "SELECT MACAddress FROM CurrentLocation WHERE MACAddress IN (" + macListStr + ")";
	}

	/**
	 * Uses the same prepared MAC list as the CurrentLocation check.
	 */
	protected String getDeletePermittedLocationSQL(String macListStr) {
		return "DELETE FROM PermittedLocations WHERE MACAddress IN (" + macListStr + ")";
	}

	/**
	 * Removes disposal records by owner id rather than by MAC.
	 */
	protected String getDeleteDisposedTerminalSQL(long userID) {
		return "DELETE FROM DisposalTerminal WHERE Terminal_UserID = " + userID;
	}

	protected String getDeleteTerminalSQL(long userID) {
		return "DELETE FROM Terminal WHERE Terminal_UserID = " + userID;
	}

	/**
	 * deleteDate is inserted as quoted text; the IS NULL guard keeps the date of an earlier
	 * deletion.
	 */
	protected String getDeleteUserSQL(long userID, String deleteDate) {
		return "UPDATE Users SET User_DeleteDate = '" + deleteDate + "' WHERE "
				+ "User_DeleteDate IS NULL AND User_ID = " + userID;
	}

	/**
	 * Deletes the account of the given user and clears the user's password.
	 * 
	 * @param user
	 *            the user whose account is deleted.
	 * 
	 * @return 1 on success, 0 if no account row was deleted, -1 if the user has
	 *         no account or the password could not be cleared.
	 * 
	 * @throws DBAccessException
	 */
	public int deleteUserAccount(User user) throws DBAccessException {
		DBConnection dbConnection = null;
		try {
			// A null user or blank account returns -1 before any connection is borrowed.
			if (user == null || user.getAccount() == null || user.getAccount().length() < 1) {
				return -1;
			}
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			// The option delete and the password clear run as one transaction.
			dbConnection.setAutoCommitModeOff();
			// Removes every UserOptions row of the user, not only the ACCOUNT attribute.
			String deleteAccountSQL = "DELETE FROM UserOptions WHERE User_ID = " + user.getUserID();
			Logger.MANAGER.fine("Delete user account query: " + deleteAccountSQL);
			int optDelResult = dbConnection.execute(deleteAccountSQL);
			// No option row deleted rolls back and returns 0, with the password left as it was.
			if (optDelResult < 1) {
				dbConnection.rollback();
				return 0;
			}
			Logger.MANAGER.fine("Delete user account is succeeded. User name : " + user.getName()
					+ ", User account : " + user.getAccount());
			String userPasswordDelSQL = "UPDATE Users SET User_Password = NULL WHERE User_ID = " + user.getUserID()
					+ " AND User_DeleteDate IS NULL";
			Logger.MANAGER.fine("Delete user's password query:" + userPasswordDelSQL);
			// The password is cleared only for a live user, because of the delete-date condition.
			int passwdDelResult = dbConnection.execute(userPasswordDelSQL);
			// With no live Users row, the option delete is still committed and -1 is returned, and
			// the in-memory User keeps its values.
			if (passwdDelResult < 1) {
				if (optDelResult > 0) {
					dbConnection.commit();
				}
				return -1;
			}
			// The in-memory user is cleared only after both statements succeed, just before the
			// commit, so the object matches the stored state.
			user.setAccount(null);
			user.setPassword(null);
			user.setEnableQuarantine(false);
			user.setCurrent_vlanID(null);
			user.setDefault_vlanID(null);
			dbConnection.commit();
			return 1;
		} catch (SQLException exp) {
			// The null check covers a failure before the connection was obtained.
			if (dbConnection != null) {
				try {
					dbConnection.rollback();
				} catch (SQLException e) {
					Logger.EXCEPTION.log(Level.WARNING, "Rollback failed", e);
				}
			}
			Logger.MANAGER.warning("Exception occured while Registering user" + exp.getMessage());
			Logger.EXCEPTION.log(Level.WARNING, "Exception occured while Registering user", exp);
			throw new DBAccessException(exp);
		} catch (DBConnectionFailedException e) {
			Logger.MANAGER.warning("Exception occured while Registering user" + e.getMessage());
			Logger.EXCEPTION.log(Level.WARNING, "Exception occured while Registering user", e);
			throw new DBAccessException(e);
		} catch (DBConnectionNotPooledException e) {
			Logger.MANAGER.warning("Exception occured while Registering user" + e.getMessage());
			Logger.EXCEPTION.log(Level.WARNING, "Exception occured while Registering user", e);
			throw new DBAccessException(e);
		} finally {
			if (dbConnection != null) {
				// A failure to restore auto-commit is ignored here, and the connection is closed
				// either way.
				try {
					dbConnection.setAutoCommitModeOn();
				} catch (SQLException e) {
				}
				dbConnection.close();
			}
		}
	}

	/**
	 * Get a mapping between all the Users and their Terminals.
	 * 
	 * @return UserTerminalList that contains the mapping between Users and
	 *         thier Terminals.
	 * 
	 * @throws DBAccessException
	 */
	public UserTerminalList getUserTerminalList() throws DBAccessException {

		UserList userDetails = new UserList();
		TerminalList terminalList = new TerminalList();

		DBConnection dbConnection = null;
		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			throw new DBAccessException(e);
		}

		try {

			// The query returns one row per user and terminal pair; a user without terminals
			// appears once with empty terminal columns.
			String sql = getSQLToGetUserList();

			Logger.MANAGER.fine("Getting User list User sql " + sql);

			// Rows arrive ordered by MAC, as set in getSQLToGetUserList.
			OrderedMap[] maps = dbConnection.select(sql);

			for (int i = 0; i < maps.length; i++) {
				OrderedMap rs = maps[i];
				Terminal tmObj = new Terminal();
				// A Terminal is built only for rows that carry a Terminal_UserID, so users without
				// terminals contribute a User only.
				if (rs.get("Terminal_UserID") != null) {
					tmObj.setUserID(Long.parseLong(rs.get("Terminal_UserID")));
					tmObj.setTerminalName(rs.get("Terminal_Name"));
					tmObj.setIpAddress(rs.get("terminal_ipaddress"));
					tmObj.setMACAddress(rs.get("Terminal_MACAddress"));
					// When the stored IP address is missing or empty, the address is taken from
					// the entry for this MAC in KOBANManager.CurrentTerminals, if that registry
					// and an entry exist.
					if (tmObj.getIpAddress() == null
							|| tmObj.getIpAddress().length() < 1) {
						CurrentTerminals currentTerminal = KOBANManager.CurrentTerminals;
						if (currentTerminal != null
								&& rs.get("Terminal_MACAddress") != null) {
							CurrentTCHD curTCHD = currentTerminal.get(rs
									.get("Terminal_MACAddress"));
							if (curTCHD != null)
								tmObj.setIpAddress(curTCHD.getIPAddr());
						}
					}
					// Same normalisation as in getWantedUserList: "Static" in any case stays
					// "Static", everything else becomes "Dynamic".
					if("Static".equalsIgnoreCase(rs.get("Address_Allocation"))){
						tmObj.setTerminalAllocation("Static");
					}else{					
						tmObj.setTerminalAllocation("Dynamic");
					}

					tmObj.setTerminalDescription(rs.get("Terminal_Description"));
					tmObj.setGLocationID(Long.parseLong(rs.get("glocation_id")));
					tmObj.setNLocationID(Long.parseLong(rs.get("nlocation_id")));
					tmObj.setOrganizationID(Long.parseLong(rs.get("organization_id")));

					terminalList.add(tmObj);
				}
				// A User is built from every row, including rows that also produced a Terminal.
				User user = new User();
				user.setUserID(Long.parseLong(rs.get("User_ID")));
				user.setName(rs.get("User_Name"));
				user.setIdentification(rs.get("Identification"));
				user.setKana(rs.get("User_Kana"));
				user.setOrganization(rs.get("User_Organization"));
				try{
					user.setOrganizationID(Long.parseLong(rs.get("organization_id")));
				}catch(NumberFormatException e){
					user.setOrganizationID(1);
				}
				user.setAddress(rs.get("User_Address"));
				user.setInfo(rs.get("User_Info"));
				user.setTelNumber(rs.get("User_Phone"));
				user.setMailAddress(rs.get("User_Email"));
				user.setTelNumber(rs.get("User_Phone"));
				user.setEntryDate(rs.get("User_AddDate"));
				user.setModifyDate(rs.get("User_ModifyDate"));
				user.setDeletedDate(rs.get("User_DeleteDate"));
				try{
					user.setOrganizationID(Long.parseLong(rs.get("organization_id")));
				}catch(NumberFormatException e){
					user.setOrganizationID(1);
				}
				user.setPassword(rs.get("User_Password"));
				user.setAccount(rs.get("Account"));
				user.setCurrent_vlanID(rs.get("VLAN_ID"));
				try{
					int setCount = Integer.parseInt(rs.get("Quarantine_Setting_Count"));
					if(setCount > 0) {
						user.setEnableQuarantine(true);
					} else {
						user.setEnableQuarantine(false);
					}
				}catch(NumberFormatException e){
					user.setEnableQuarantine(false);
				}

				// The contains check keeps a user with several terminals from being listed once
				// per terminal; it depends on how User defines equals.
				if (!userDetails.contains(user))
					userDetails.add(user);
			}
			return new UserTerminalList(userDetails, terminalList, 0);

		} catch (SQLException exp) {
			exp.printStackTrace();
			Logger.MANAGER.warning("SQLException: getUserList" + exp.getMessage());
			throw new DBAccessException(exp);
		} finally {
			if (dbConnection != null)
				dbConnection.close();
		}
	}

	protected String getSQLToGetUserList() {

		// Only three view columns are selected, which is enough for the account, VLAN and
		// quarantine fields read in getUserTerminalList.
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append("Terminal");
		sb.append(".* , ");
		sb.append("Users");
		sb.append(".*, ");
		sb.append("View_User_AuthInfo");
		sb.append(".");
		sb.append("Account");
		sb.append(", ");
		sb.append("View_User_AuthInfo");
		sb.append(".");
		sb.append("VLAN_ID");
		sb.append(", ");
		sb.append("View_User_AuthInfo");
		sb.append(".");
		sb.append("Quarantine_Setting_Count");
		sb.append(" FROM ");
		sb.append("Users");
		sb.append(" LEFT JOIN ");
		sb.append("Terminal");
		sb.append(" ON ");
		sb.append("Terminal_UserID");
		sb.append("=");
		sb.append("Users");
		sb.append(".");
		sb.append("User_ID");
		sb.append(" LEFT JOIN ");
		sb.append("View_User_AuthInfo");
		sb.append(" ON ");
		sb.append("Users");
		sb.append(".");
		sb.append("User_ID");
		sb.append("=");
		sb.append("View_User_AuthInfo");
		sb.append(".");
		sb.append("User_ID_View");
		sb.append(" WHERE ");
		sb.append("User_DeleteDate");
		sb.append(" IS NULL ");
		sb.append(" ORDER BY ");
		sb.append("Terminal_MACAddress");

		return sb.toString();
	}

	public long getMaxUserID() throws DBAccessException {
		// Returns MAX(User_ID) over all Users rows, soft-deleted ones included, since no
		// delete-date filter is applied.
		Logger.MANAGER.finer("Getting  Max user_id");
		DBConnection dbConnection = null;

		StringBuffer sb = new StringBuffer();
		sb.append("SELECT MAX(");
		sb.append("User_ID");
		sb.append(") FROM ");
		sb.append("Users");
		Logger.MANAGER.fine(sb.toString());

		try {
			try {
				dbConnection = DBConnectionPoolManager.getInstance()
						.getConnection();
			} catch (DBConnectionNotPooledException e) {
				Logger.MANAGER
						.info("DBConnectionNotPooled Exception while While UserSelection : "
								+ e);
				throw new DBAccessException(e);
			} catch (DBConnectionFailedException e) {
				Logger.MANAGER
						.info("DBConnectionFailed Exception while UserSelection : "
								+ e);
				throw new DBAccessException(e);
			}

			// Aggregate queries return a single row, so a count other than one returns -1.
			OrderedMap[] maps = dbConnection.select(sb.toString());
			long userID = -1;
			if(maps.length != 1) {
				return userID;
			}
			OrderedMap rs = maps[0];
			// A value that does not parse as a number, for example when the table is empty,
			// returns -1.
			try{
				userID = Long.parseLong(rs.get(0));
			}catch(NumberFormatException e){
				return -1;
			}


			return userID;
		} catch (SQLException exp) {
			Logger.MANAGER.log(Level.FINE,
					"User Dertails could not be extarcted", exp);
			Logger.MANAGER.warning("User Dertails could not be extarcted");
			throw new DBAccessException(exp);
		} finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}

	}

	public void deleteOwner(Long userId,List<String> macList){
		// Relative paths, resolved against the process working directory: the registration history
		// is read, and the deletion history is read and then written back.
		final String DATA_REG = "data/history/terminalreg";
		final String DATA_DEL = "data/history/terminaldel";
		// These first lists are replaced straight away by what ReadFile returns.
		List terminalsR = new ArrayList();
		List terminalsD = new ArrayList();
		RegisterTerminalWriter reader  = new RegisterTerminalWriter(DATA_REG);
		RegisterTerminalWriter writer = new RegisterTerminalWriter(DATA_DEL);
		terminalsR = reader.ReadFile();
		terminalsD = writer.ReadFile();

		// Deletion time written into each new record, formatted as year/month/day
		// hour:minute:second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		// macList must not be null; each MAC is looked up separately in the registration history.
		Iterator iter = macList.iterator();
		while (iter.hasNext()) {
			String macAddress = (String)iter.next();
			boolean userDelete = false;
			// The registration list is scanned from its end, so the last-written entry for the MAC
			// is the one copied; index 2 of each record holds the MAC.
			for(int k = terminalsR.size() - 1; k >= 0; k--){
				Date today =  new Date();
				String[] element = (String[])terminalsR.get(k);

				if(element[2].equals(macAddress)){

					// The new record has five slots: the current time at 0, the MAC at 2, and
					// fields 1, 3 and 4 copied from the registration entry when present, otherwise
					// null.
					String[] terminal1 = new String[5];

					terminal1[0]= sdf.format(today);
					if (element.length > 0) {
						terminal1[1] = element[1];
					} else {
						terminal1[1] = null;
					}
					terminal1[2] = element[2];
					if (element.length > 3) {
						terminal1[3] = element[3];
					} else {
						terminal1[3] = null;
					}

					if (element.length > 4) {
						terminal1[4] = element[4];
					} else {
						terminal1[4] = null;
					}


					// A MAC with no registration entry adds nothing to the deletion list.
					terminalsD.add(terminal1);
					userDelete = true;
				}
				// Stops after the first match, so one record is added per MAC even if the MAC was
				// registered several times.
				if(userDelete){
					break;
				}
			}

		}
		// The whole deletion list, existing entries plus the new ones, is passed to writeToFile in
		// one call after all MACs are processed.
		writer.writeToFile(terminalsD);

	}

}
