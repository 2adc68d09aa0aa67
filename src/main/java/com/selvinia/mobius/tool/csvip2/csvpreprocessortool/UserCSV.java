/*
 * Assigns integer ids to users keyed by organization and name and writes one CSV line per new
 * user. setDBConnection seeds the counter from the largest User_ID in the database. validateUser
 * reuses an id already in the inherited map, or takes the next one and writes the line.
 */
package com.selvinia.mobius.tool.csvip2.csvpreprocessortool;

import com.selvinia.db.pool.DBConnection;
import com.selvinia.framework.utils.CSVParser;
import com.selvinia.mobius.tool.csvip2.dbsetupforcsvpreprocessor.UserReader;
import com.selvinia.mobius.userterminal.User;
import com.selvinia.mobius.utils.logger.Logger;

import java.io.File;

public class UserCSV extends CSVFileCreation {

	/**
	 * Starts at 0, so without setDBConnection the first new user gets id 1. With a database
	 * maximum of 41, it gets 42.
	 */
	private long maxUserID;
	private UserReader userReader;
	
	public UserCSV(){}
	
	@Override
	public void createCSVFiles(File dir, String fileName){
		file = dir;
		title = fileName;
		createCSVFilesForIntegerID();
	}

	public long validateUser(User user) {
		String userName = user.getName();
		long userOrgID = user.getOrganizationID();
		// Name "abc" in organization 3 gives the key "3:abc".
		String userKey = userOrgID + ":" + userName;
		Long userID = mapIntegerID.get(userKey);
		
		// The same name in two organizations gets two ids and two lines.
		if(userID == null || userID < 0) {
			userID = ++maxUserID;
			user.setUserID(userID);
			user.setOrganizationID(userOrgID);
    		mapIntegerID.put(userKey, userID);
    		out.println(getUserCSV(user));
		}
		
		Logger.EVENT.fine("New User record was created. ID=" + 
				userID + " / UserName=" + userName); 
				
		return userID;
	}
	
	private String getUserCSV(User user){
		StringBuffer sb = new StringBuffer();
		sb.append(user.getUserID());
		sb.append(",");
		sb.append(CSVParser.convert(user.getIdentification()));
		sb.append(",");
		sb.append(CSVParser.convert(user.getName()));
		sb.append(",");
		sb.append(CSVParser.convert(user.getKana()));
		sb.append(",");
		sb.append(CSVParser.convert(user.getMailAddress()));
		sb.append(",");
		sb.append(CSVParser.convert(user.getAddress()));
		sb.append(",");
		sb.append(CSVParser.convert(user.getTelNumber()));
		sb.append(",");
		sb.append(CSVParser.convert(user.getInfo()));
		sb.append(",");
		sb.append(user.getOrganizationID());
		return sb.toString();
	}

	public boolean openFile() {
		if(out == null){
			return true;
		} else{
			return false;
		}
	}

	protected void discardUserMap() {
		mapIntegerID.clear();
	}

	public void setDBConnection(DBConnection dbConnection) {
		userReader = new UserReader(dbConnection);
		maxUserID = userReader.getID();
	}

	/**
	 * Needs setDBConnection first. It queries by name alone, ignoring organization and the map,
	 * and returns -1 when no undeleted user matches and -2 when several match or the query fails.
	 */
	public long validateUserForCSV3(User user) {
		return userReader.getID(user);
	}
}
