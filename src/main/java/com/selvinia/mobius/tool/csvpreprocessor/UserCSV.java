package com.selvinia.mobius.tool.csvpreprocessor;

import com.selvinia.framework.utils.CSVParser;
import com.selvinia.mobius.userterminal.User;
import com.selvinia.mobius.utils.logger.Logger;

import java.io.File;

/**
 * Writes one CSV row per distinct name and organization pair. IDs start at 1.
 */
public class UserCSV extends CSVFileCreation {

	// 最後に発行したユーザID
	private long maxUserID;

	/**
	 * CSVファイルの作成。
	 *
	 * @param csvFile ファイル名
	 * @param title タイトル
	 */
    @Override
    protected void createCSVFiles(File csvFile, String title) {
    	this.file = csvFile;
    	this.title = title;

    	createCSVFilesForIntegerID();
    }

	/**
	 * ユーザ確認。<br>
	 * 未登録であれば、新規登録する。<br>
	 * メモリ上のマップに登録する。<br>
	 *
	 * @param user ユーザのデータ
	 * @return ユーザID
	 */
    protected long validateUser(User user) {

    	long userID;

    	String userName = user.getName();
    	long userOrgID = user.getOrganizationID();
    	// The name is joined to the organization ID with a separator. For example, "abc" and 12 give
    	// "abc:12".
    	String userKey = userName + ":" + userOrgID;

    	Long  userIDLong = mapIntegerID.get(userKey);
    	// A stored negative ID counts as unregistered, so a new ID is issued and replaces it.
    	if (userIDLong == null || userIDLong < 0L) {
	    	userID = ++maxUserID;
	    	user.setUserID(userID);
	    	user.setOrganizationID(userOrgID);
	    	// Register in the map before writing, so a repeat of the same key returns this ID.
	    	mapIntegerID.put(userKey, userID);
		    out.println(getUserCSV(user));
    	} else {
    		// A known user returns its stored ID and writes no row.
    		userID = userIDLong.longValue();
    	}
    	// This is logged on every call, including for known users.
    	Logger.EVENT.fine("New User record was created. ID=" + userID
    			+ " / UserName=" + userName);

    	return userID;
    }

	/**
	 * ユーザのCSV形式文字列を取得する。<br>
	 *
	 * @param user ユーザのデータ
	 * @return String ユーザのCSV形式文字列
	 */
	private String getUserCSV(User user) {

        StringBuffer sb = new StringBuffer();
        sb.append(user.getUserID()); // UserID
        sb.append(",");
        sb.append(CSVParser.convert(user.getIdentification())); // Identification
        sb.append(",");
        sb.append(CSVParser.convert(user.getName())); // UserName
        sb.append(",");
        sb.append(CSVParser.convert(user.getKana())); // UserKana
        sb.append(",");
        sb.append(CSVParser.convert(user.getMailAddress())); // UserMail
        sb.append(",");
        sb.append(CSVParser.convert(user.getAddress())); // UserAddress
        sb.append(",");
        sb.append(CSVParser.convert(user.getTelNumber())); // UserTelNo
        sb.append(",");
        sb.append(CSVParser.convert(user.getInfo())); // UserInfo
        sb.append(",");
        sb.append(user.getOrganizationID()); // OrganizationID

        return sb.toString();
	}

	/**
	 * 出力ファイルが未オープンかどうかを返す。
	 *
	 * @return 未オープンならtrue
	 */
	public boolean openFile() {

        if (out == null) {
        	return true;
        }

		return false;
	}

	/**
	 * ユーザマップ破棄。
	 *
	 */
	protected void discardUserMap() {
		// マップを空にする
		mapIntegerID.clear();
	}
}
