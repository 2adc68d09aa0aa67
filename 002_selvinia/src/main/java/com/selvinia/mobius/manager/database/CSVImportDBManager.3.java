package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.mobius.csvimport.CSVDataList;
import com.selvinia.mobius.csvimport.CSVDataObject;
import com.selvinia.mobius.userterminal.User;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.Iterator;

/**
 * Database data manager class. Manager of the CSV Data source
 * handles the registering, modification, deletion, and inquery.
 * <P>
 */
public class CSVImportDBManager implements DBManagerConstants{
	/**
	 * Must be set before registerUserAccountInfo runs; it is dereferenced for every row whose flag
	 * is not 'I'. An empty list issues no statement.
	 */
	protected DBConnection dbConnection = null;	
	
	/**
	 * Registers the UserOption data.
	 * @param userAccountList target data to be registered.
	 * @exception DBAccessException a data access error occured.
	 */
	public void registerUserAccountInfo(CSVDataList userAccountList)
		throws DBAccessException {
		
		Logger.MANAGER.info("Execute Importing UserOption SIZE=" 
		+ userAccountList.size() + " KEY=" + userAccountList.getTag());
		
		// Holds the last statement built, so each failure log shows the statement that failed.
		String sql = null;

		int result = 0;
		
		Iterator iter = userAccountList.iterator();
		
		while(iter.hasNext()){
			CSVDataObject csvData = (CSVDataObject)iter.next();
			
			// The add and 'M' paths read indexes 0, 3, 4 and 5, so those rows need at least six
			// elements. The 'D' path reads only index 0.
			String[] user = (String[])csvData.getValue();

			char flag = csvData.getFlag();
			
			StringBuffer sb = null;
			
			OrderedMap[] maps = null;
			
			switch(flag){
			// Any flag not listed below, including an unexpected one, takes this add path. All
			// checks run before the first write, so a row rejected by a check writes nothing.
			default:
				// Data duplicate check
				boolean isExistsUserType = true;
				
				// check user account table
				sb = new StringBuffer();
				sb.append("SELECT * FROM ");
				sb.append("Users");
				sb.append(" WHERE ");
				sb.append("User_ID");
				sb.append(" = ");
				sb.append("'");
				sb.append(escapeSQLLiteral(user[0]));
				sb.append("'");
				sb.append(" AND ");
				sb.append("User_DeleteDate");
				sb.append(" IS NULL");
				
				sql = sb.toString();
				
				try{
					maps = dbConnection.select(sql);
				}catch(SQLException e){
					Logger.MANAGER.warning(
						"Failed to add User account. ERROR=" + e.getMessage()
						+ " SQL=" + sql
					);

					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					
					throw new DBAccessException(csvData, e);
				}
				
				// Error 5 means there is no user row with a null User_DeleteDate for this ID.
				if(maps.length < 1){
					Logger.MANAGER.warning(
						"Failed to add User account. RETURN=" + 
						" SQL=" + sql
					);

					csvData.setError(5);
										
					throw new DBAccessException(csvData,
					"Failed to add User account because the user data does not exist.");
				}

				// A null or blank User_Type lets the add path set the type later. An existing type
				// is never overwritten here.
				if(	maps[0].get("User_Type") == null || 
					(((String)maps[0].get("User_Type")).trim()).length() < 1){
					isExistsUserType = false;
				}
				
				// An account value counts as given only when it is non-null and not all
				// whitespace; blank values skip the checks and the insert below.
				if(user[3] != null && user[3].trim().length() > 0){
					// check user option table
					sb = new StringBuffer();
					sb.append("SELECT * FROM ");
					sb.append("UserOptions");
					sb.append(" WHERE ");
					sb.append("User_ID");
					sb.append(" = ");
					sb.append("'");
					sb.append(escapeSQLLiteral(user[0]));
					sb.append("'");
					sb.append(" AND ");
					sb.append("Attribute");
					sb.append(" = ");
					sb.append("'");
					sb.append("ACCOUNT");
					sb.append("'");
					
					sql = sb.toString();
					
					try{
						maps = dbConnection.select(sql);
					}catch(SQLException e){
						Logger.MANAGER.warning(
							"Failed to add User account. ERROR=" + e.getMessage()
							+ " SQL=" + sql
						);

						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						
						throw new DBAccessException(csvData, e);
					}
					
					// Error 6 means this user already has an ACCOUNT option.
					if(maps.length > 0){
						Logger.MANAGER.warning(
							"Failed to add User account. RETURN=" + 
							" SQL=" + sql
						);

						csvData.setError(6);
						
						throw new DBAccessException(csvData,
						"Failed to add User account because the user account already registered.");
					}
					
					// check another user account duplicate
					sb = new StringBuffer();
					sb.append("SELECT * FROM ");
					sb.append("UserOptions");
					sb.append(" WHERE ");
					sb.append("Attribute");
					sb.append(" = ");
					sb.append("'");
					sb.append("ACCOUNT");
					sb.append("'");
					sb.append(" AND ");
					sb.append("Value");
					sb.append(" = ");
					sb.append("'");
					// Because the check above passed, this user has no ACCOUNT row, so any match
					// belongs to another user and gives error 7.
					sb.append(escapeSQLLiteral(user[3]));
					sb.append("'");
					
					sql = sb.toString();
					
					try{
						maps = dbConnection.select(sql);

						if(maps.length > 0){
							Logger.MANAGER.warning(
								"Failed to add User account because of account duplicate. RETURN=" + 
								" SQL=" + sql
							);

							csvData.setError(7);
							
							throw new DBAccessException(csvData,
							"Failed to add User account because account duplicate.");
						}
					}catch(SQLException e){
						Logger.MANAGER.warning(
							"Failed to add User option. ERROR=" + e.getMessage()
							+ " SQL=" + sql
						);

						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						
						throw new DBAccessException(csvData, e);
					}
				}
				
				// A password is accepted only if the stored one is still null. A user with a
				// password, or with no live row, gets error 8.
				if(user[5] != null && user[5].trim().length() > 0){
					sb = new StringBuffer();
					sb.append("SELECT * FROM ");
					sb.append("Users");
					sb.append(" WHERE ");
					sb.append("User_ID");
					sb.append(" = ");
					sb.append("'");
					sb.append(escapeSQLLiteral(user[0]));
					sb.append("'");
					sb.append(" AND ");
					sb.append("User_Password");
					sb.append(" IS NULL");
					sb.append(" AND ");
					sb.append("User_DeleteDate");
					sb.append(" IS NULL");
					
					sql = sb.toString();
					
					try{
						maps = dbConnection.select(sql);
					}catch(SQLException e){
						Logger.MANAGER.warning(
							"Failed to add User account. ERROR=" + e.getMessage()
							+ " SQL=" + sql
						);

						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						
						throw new DBAccessException(csvData, e);
					}

					
					if(maps.length < 1){
						Logger.MANAGER.warning(
							"Failed to add User account. RETURN=" + 
							" SQL=" + sql
						);

						csvData.setError(8);
											
						throw new DBAccessException(csvData,
						"Failed to add User account because the user password already registered.");
					}
				}
				
				// Inserts user option
				if(user[3] != null && user[3].trim().length() > 0){
					sb = new StringBuffer();
					sb.append("INSERT INTO ");
					sb.append("UserOptions");
					sb.append(" (User_ID, Attribute, Op, Value) VALUES (");
					sb.append("'");
					sb.append(escapeSQLLiteral(user[0]));
					sb.append("'");
					sb.append(", ");
					sb.append("'");
					sb.append("ACCOUNT");
					sb.append("'");
					sb.append(", ");
					sb.append("'");
					sb.append("==");
					sb.append("'");
					sb.append(", ");
					sb.append("'");
					sb.append(escapeSQLLiteral(user[3]));
					sb.append("'");
					sb.append(")");
					
					sql = sb.toString();
					
					try{
						result = dbConnection.execute(sql);
					}catch(SQLException e){
						Logger.MANAGER.warning(
							"Failed to insert UserOption. ERROR=" + e.getMessage()
							+ " SQL=" + sql
						);

						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						
						throw new DBAccessException(csvData, e);
					}
					
					if(result < 1){
						Logger.MANAGER.warning(
							"Failed to insert UserOption. RETURN=" + result  
							+ " SQL=" + sql
						);

						csvData.setError(3);
											
						throw new DBAccessException(csvData,
						"Failed to insert UserOption. RETURN=" + result);
					}
				}
				
				if(user[5] != null && user[5].trim().length() > 0){
					// Update user table
					sb = new StringBuffer();
					sb.append("UPDATE ");
					sb.append("Users");
					sb.append(" SET ");
					
					sb.append("User_Password");
					sb.append(" = ");
					sb.append("'");
					sb.append(escapeSQLLiteral(user[5]));
					sb.append("'");
					
					// Only "A" or "U", in either case, passes this test, so user[4] is one of a,
					// A, u, U when appended.
					if(!isExistsUserType && 
						("A".equalsIgnoreCase(user[4]) 
						|| "U".equalsIgnoreCase(user[4])))
					{
						sb.append(", ");
						sb.append("User_Type");
						sb.append(" = ");
						sb.append("'");
						sb.append(user[4]);
						sb.append("'");
					}
					
					sb.append(" WHERE ");
					sb.append("User_ID");
					sb.append(" = ");
					sb.append("'");
					sb.append(escapeSQLLiteral(user[0]));
					sb.append("'");
					sb.append(" AND ");
					sb.append("User_DeleteDate");
					sb.append(" IS NULL");
					
					sql = sb.toString();
					
					try{
						result = dbConnection.execute(sql);
					}catch(SQLException e){
						Logger.MANAGER.warning(
							"Failed to insert udpate user table while adding user account. ERROR=" 
							+ e.getMessage() + " SQL=" + sql
						);

						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						
						throw new DBAccessException(csvData, e);
					}
					
					// Zero rows updated is treated as failure with error 3, like an SQL error.
					if(result < 1){
						Logger.MANAGER.warning(
							"Failed to insert udpate user table while adding user account. RETURN=" 
							+ result + " SQL=" + sql
						);

						csvData.setError(3);
											
						throw new DBAccessException(csvData,
						"Failed to insert UserOption. RETURN=" + result);
					}
				}else{
					// Only user type updates.
					if(!isExistsUserType && 
						("A".equalsIgnoreCase(user[4]) 
						|| "U".equalsIgnoreCase(user[4])))
					{
						sb = new StringBuffer();
						sb.append("UPDATE ");
						sb.append("Users");
						sb.append(" SET ");

						sb.append("User_Type");
						sb.append(" = ");
						sb.append("'");
						sb.append(user[4]);
						sb.append("'");
							
						sb.append(" WHERE ");
						sb.append("User_ID");
						sb.append(" = ");
						sb.append("'");
						sb.append(escapeSQLLiteral(user[0]));
						sb.append("'");
						sb.append(" AND ");
						sb.append("User_DeleteDate");
						sb.append(" IS NULL");
						
						sql = sb.toString();
						try{
							result = dbConnection.execute(sql);
						}catch(SQLException e){
							Logger.MANAGER.warning(
								"Failed to insert udpate user table while adding user account. ERROR=" 
								+ e.getMessage() + " SQL=" + sql
							);

							csvData.setError(3);
							csvData.setErrorMessage(e.getLocalizedMessage());
							
							throw new DBAccessException(csvData, e);
						}
						
						if(result < 1){
							Logger.MANAGER.warning(
								"Failed to insert udpate user table while adding user account. RETURN=" 
								+ result + " SQL=" + sql
							);

							csvData.setError(3);
												
							throw new DBAccessException(csvData,
							"Failed to insert UserOption. RETURN=" + result);
						}
					}
				}
			break;
			// Requires a live user row; otherwise error 5.
			case 'D':
				// check the user exists
				sb = new StringBuffer();
				sb.append("SELECT * FROM ");
				sb.append("Users");
				sb.append(" WHERE ");
				sb.append("User_ID");
				sb.append(" = ");
				sb.append("'");
				sb.append(escapeSQLLiteral(user[0]));
				sb.append("'");
				sb.append(" AND ");
				sb.append("User_DeleteDate");
				sb.append(" IS NULL");
				
				sql = sb.toString();
				
				try{
					maps = dbConnection.select(sql);
				}catch(SQLException e){
					Logger.MANAGER.warning(
						"Failed to delete user option. ERROR=" + e.getMessage()
						+ " SQL=" + sql
					);

					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					
					throw new DBAccessException(csvData, e);
				}
				
				if(maps.length < 1){
					Logger.MANAGER.warning(
						"Failed to add User account. RETURN=" + 
						" SQL=" + sql
					);

					csvData.setError(5);
					
					
					throw new DBAccessException(csvData,
					"Failed to delete User account because the user data does not exist.");
				}
				
				// Delete user Options
				sb = new StringBuffer();
				// The result is not checked, so a user with no options passes.
				sb.append("DELETE FROM ");
				sb.append("UserOptions");
				sb.append(" WHERE ");
				sb.append("User_ID");
				sb.append(" = ");
				sb.append("'");
				sb.append(escapeSQLLiteral(user[0]));
				sb.append("'");
				
				sql = sb.toString();
				
				try{
					result = dbConnection.execute(sql);
				}catch(SQLException e){
					Logger.MANAGER.warning(
						"Failed to delete user option. ERROR=" + e.getMessage()
						+ " SQL=" + sql
					);

					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());

					throw new DBAccessException(csvData, e);
				}

				// Clear the user password; the user table row itself is not deleted.
				sb = new StringBuffer();
				sb.append("UPDATE ");
				sb.append("Users");
				sb.append(" SET ");
				sb.append("User_Password");
				sb.append(" = ");
				sb.append("NULL");
				sb.append(" WHERE ");
				sb.append("User_ID");
				sb.append(" = ");
				sb.append("'");
				sb.append(escapeSQLLiteral(user[0]));
				sb.append("'");
				sb.append(" AND ");
				sb.append("User_DeleteDate");
				sb.append(" IS NULL");
				
				sql = sb.toString();
				
				try{
					result = dbConnection.execute(sql);
				}catch(SQLException e){
					Logger.MANAGER.warning(
						"Failed to delete user account. ERROR=" + e.getMessage()
						+ " SQL=" + sql
					);

					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());

					throw new DBAccessException(csvData, e);
				}
			break;
			// Such rows cause no database access and no error.
			case 'I':
				// rows with this flag are skipped here
			break;
	 		case 'M':
				// Becomes true only when an account value is given and this user already has an
				// ACCOUNT row. It chooses between UPDATE and INSERT below.
				boolean accountIsExists = false;
					
				// check the user exists
				sb = new StringBuffer();
				sb.append("SELECT * FROM ");
				sb.append("Users");
				sb.append(" WHERE ");
				sb.append("User_ID");
				sb.append(" = ");
				sb.append("'");
				sb.append(escapeSQLLiteral(user[0]));
				sb.append("'");
				sb.append(" AND ");
				sb.append("User_DeleteDate");
				sb.append(" IS NULL");
				
				sql = sb.toString();
				
				try{
					maps = dbConnection.select(sql);
				}catch(SQLException e){
					Logger.MANAGER.warning(
						"Failed to modify User account. ERROR=" + e.getMessage()
						+ " SQL=" + sql
					);

					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					
					throw new DBAccessException(csvData, e);
				}
				if(maps.length < 1){
					Logger.MANAGER.warning(
						"Failed to modify User account. RETURN=" + 
						" SQL=" + sql
					);

					csvData.setError(5);
										
					throw new DBAccessException(csvData,
					"Failed to modify User account because the user data does not exist.");
				}
				
				//check acccount if provided
				if(user[3] != null && user[3].trim().length() > 0){
					// check user option table
					//check another user account exists
					sb = new StringBuffer();
					sb.append("SELECT * FROM ");
					sb.append("UserOptions");
					sb.append(" WHERE ");
					sb.append("Attribute");
					sb.append(" = ");
					sb.append("'");
					sb.append("ACCOUNT");
					sb.append("'");
					sb.append(" AND ");
					sb.append("Value");
					sb.append(" = ");
					sb.append("'");
					sb.append(escapeSQLLiteral(user[3]));
					sb.append("'");
					
					sql = sb.toString();
					
					try{
						maps = dbConnection.select(sql);
					}catch(SQLException e){
						Logger.MANAGER.warning(
							"Failed to modify User account. ERROR=" + e.getMessage()
							+ " SQL=" + sql
						);

						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						
						throw new DBAccessException(csvData, e);
					}
					
					if(maps.length > 0){
						// Error 7 is set only when the value belongs to a different user ID; the
						// same user may keep the same value.
						if(!maps[0].get("User_ID").equals(user[0])){
							Logger.MANAGER.warning(
								"Failed to modify User account. RETURN=" + 
								" SQL=" + sql
							);

							csvData.setError(7);
							
							throw new DBAccessException(csvData,
							"Failed to add User account because the user account already registered.");
						}
					}
					
					// check if user account exists
					sb = new StringBuffer();
					sb.append("SELECT * FROM ");
					sb.append("UserOptions");
					sb.append(" WHERE ");
					sb.append("User_ID");
					sb.append(" = ");
					sb.append("'");
					sb.append(escapeSQLLiteral(user[0]));
					sb.append("'");
					sb.append(" AND ");
					sb.append("Attribute");
					sb.append(" = ");
					sb.append("'");
					sb.append("ACCOUNT");
					sb.append("'");
					
					sql = sb.toString();
					
					try{
						maps = dbConnection.select(sql);
					}catch(SQLException e){
						Logger.MANAGER.warning(
							"Failed to modify User account. ERROR=" + e.getMessage()
							+ " SQL=" + sql
						);

						csvData.setError(3);
						csvData.setErrorMessage(e.getLocalizedMessage());
						
						throw new DBAccessException(csvData, e);
					}
					
					if(maps.length > 0){
						accountIsExists = true;
					}
				}
				
				// modification user table first
				sb = new StringBuffer();
				// Unlike the add path, this always writes the password, and it writes the type
				// whenever A or U is given, even over an existing one.
				sb.append("UPDATE ");
				sb.append("Users");
				sb.append(" SET ");
				sb.append("User_Password");
				sb.append(" = ");
				sb.append("'");
				sb.append(escapeSQLLiteral(user[5]));
				sb.append("'");
				
				if("A".equalsIgnoreCase(user[4]) 
				|| "U".equalsIgnoreCase(user[4])){
					sb.append(", ");
					sb.append("User_Type");
					sb.append(" = ");
					sb.append("'");
					sb.append(user[4]);
					sb.append("'");
				}
				
				sb.append(" WHERE ");
				sb.append("User_ID");
				sb.append(" = ");
				sb.append("'");
				sb.append(escapeSQLLiteral(user[0]));
				sb.append("'");
				sb.append(" AND ");
				sb.append("User_DeleteDate");
				sb.append(" IS NULL");
				
				sql = sb.toString();
				
				try{
					result = dbConnection.execute(sql);
				}catch(SQLException e){
					Logger.MANAGER.warning(
						"Failed to modify User account. ERROR=" + e.getMessage()
						+ " SQL=" + sql
					);

					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					
					throw new DBAccessException(csvData, e);
				}
				
				// Zero rows here means the user row was gone or deleted after the check above;
				// error 5 is set as for a missing user.
				if(result < 1){
					Logger.MANAGER.warning(
						"Failed to modify User account. RETURN=" + 
						" SQL=" + sql
					);

					csvData.setError(5);
										
					throw new DBAccessException(csvData,
					"Failed to modify User account because the user data does not exist.");
				}
								
				//modify user options
				sb = new StringBuffer();
				
				if(accountIsExists){
					sb.append("UPDATE ");
					sb.append("UserOptions");
					sb.append(" SET ");
					sb.append("Value");//attribute value
					sb.append(" = ");
					sb.append("'");
					sb.append(escapeSQLLiteral(user[3]));
					sb.append("'");
					sb.append(" WHERE ");
					sb.append("User_ID");
					sb.append(" = ");
					sb.append("'");
					sb.append(escapeSQLLiteral(user[0]));
					sb.append("'");
					sb.append(" AND ");
					sb.append("Attribute");
					sb.append(" = ");
					sb.append("'");
					sb.append("ACCOUNT");
					sb.append("'");
				}else{
					sb.append("INSERT INTO ");
					sb.append("UserOptions");
					sb.append(" (User_ID, Attribute, Op, Value) VALUES (");
					sb.append("'");
					sb.append(escapeSQLLiteral(user[0]));
					sb.append("'");
					sb.append(", ");
					sb.append("'");
					sb.append("ACCOUNT");
					sb.append("'");
					sb.append(", ");
					sb.append("'");
					sb.append("==");
					sb.append("'");
					sb.append(", ");
					sb.append("'");
					sb.append(escapeSQLLiteral(user[3]));
					sb.append("'");
					sb.append(")");					
				}
				
				sql = sb.toString();
				
				try{
					result = dbConnection.execute(sql);
				}catch(SQLException e){
					Logger.MANAGER.warning(
						"Failed to modify User account. ERROR=" + e.getMessage()
						+ " SQL=" + sql
					);

					csvData.setError(3);
					csvData.setErrorMessage(e.getLocalizedMessage());
					
					throw new DBAccessException(csvData, e);
				}
				
				// This failure sets error 1, unlike the other paths.
				if(result < 1){
					Logger.MANAGER.warning(
						"Failed to modify User account. RETURN=" + 
						" SQL=" + sql
					);

					csvData.setError(1);
										
					throw new DBAccessException(csvData,
					"Failed to modify User account because the user data does not exist.");
				}
			break;
			}
		}
	}
	
	/**
	 * Doubles single quotes so the value can be placed inside a quoted SQL literal.
	 * A null value is returned as is.
	 */
	private static String escapeSQLLiteral(String value){
		if(value == null){
			return null;
		}
		StringBuffer escaped = new StringBuffer(value.length());
		for(int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			if(c == '\''){
				escaped.append('\'');
			}
			escaped.append(c);
		}
		return escaped.toString();
	}
	
	/**
	 * The key is compared without regard to case. "ID" compares Terminal_UserID with the user ID
	 * directly and uses no join. The other keys join Users on Terminal_UserID = User_ID and match
	 * a single column. A null key throws NullPointerException.
	 */
	private String getSQLToGetTerminal(User user, String key){
		StringBuffer sb = new StringBuffer();
		
		sb.append("SELECT * FROM ");
		sb.append("Terminal");
		
		if(key.equalsIgnoreCase("ID")){
			sb.append(" WHERE ");
			sb.append("Terminal_UserID");
			sb.append("=");
			// The ID is appended without quotes.
			sb.append(user.getUserID());
			
			return sb.toString();
		}

		sb.append(" LEFT JOIN ");
		sb.append("Users");
		sb.append(" ON ");
		sb.append("Terminal");
		sb.append(".");
		sb.append("Terminal_UserID");
		sb.append("=");
		sb.append("Users");
		sb.append(".");
		sb.append("User_ID");
		
		sb.append(" WHERE ");
		
		if(key.equalsIgnoreCase("UserID")){
			// The value is appended as returned by User, with no escaping.
			sb.append("Identification");
			sb.append(" = ");
			sb.append("'");
			sb.append(user.getIdentification());
		}else if(key.equalsIgnoreCase("UserName")){
			sb.append("User_Name");
			sb.append(" = ");
			sb.append("'");
			sb.append(user.getName());
		}else if(key.equalsIgnoreCase("MailAddress")){
			sb.append("User_Email");
			sb.append(" = ");
			sb.append("'");
			sb.append(user.getMailAddress());
		}

		return sb.toString();
	}
}
