/*
 * Applies one uploaded CSV batch of user and terminal changes to the database as a single
 * transaction. csvUpload takes a pooled connection, turns auto-commit off, runs registerProcess
 * (insert each user unless an identical active row exists, then insert that user's terminals) and
 * then deleteProcess (remove listed terminals, then soft-delete listed users and remove their
 * terminals), commits, and passes every touched MAC address to the supervisor for synchronisation.
 * The helpers share the instance fields csvData, dbConnection, relatedMacs and statusCode, which
 * csvUpload resets at the start of each synchronized call. A helper that fails sets statusCode to
 * a specific result code and throws, which makes csvUpload roll back and return that code.
 */
package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.userterminal.Terminal;
import com.selvinia.mobius.userterminal.TerminalList;
import com.selvinia.mobius.userterminal.User;
import com.selvinia.mobius.userterminal.UserList;
import com.selvinia.mobius.userterminal.UserTermCSVData;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

/**
 * CSVファイルアップロードに用いるDBM<BR>
 * 
 * 1) DB接続<BR>
 * 2) トランザクションを開始<BR>
 * 3) 端末データ、ユーザデータを追加、削除<BR>
 * 4) 処理成功したらコミット、エラーが起こったらロールバック
 *
 */

public abstract class CSVUploadDBManager implements DBManagerConstants {
    /**
     * Batch being applied by the current csvUpload call; registerProcess and deleteProcess read
     * it.
     */
    private UserTermCSVData csvData;
    /**
     * Connection for the current call, taken from the pool and closed in csvUpload; every SQL
     * helper uses it, so they only work while csvUpload is running.
     */
    protected DBConnection dbConnection;
    /**
     * MAC addresses of terminals inserted, deleted or owned by deleted users during the current
     * call; after a commit they are sent to the supervisor as a String array, so only Strings may
     * be added.
     */
    protected Set relatedMacs;
    /**
     * Result code that csvUpload returns; it starts as the general failure code, a helper
     * overwrites it with a more specific code just before it throws, and it becomes the success
     * code only after commit and synchronisation.
     */
    private String statusCode = "koban.csv.E0910090";

    /**
     * The set is created once here and then cleared at the start of each upload rather than
     * replaced.
     */
    public CSVUploadDBManager() {
        relatedMacs = new HashSet<>();
    }

    /**
     * CSVファイルの内容をDBに反映させる<BR>
     * @param data CSVファイルデータ
     * @return 結果コード
     */
    public synchronized String csvUpload(UserTermCSVData data) {
        // Synchronized because all per-upload state lives in instance fields; resetting statusCode
        // and relatedMacs keeps a previous call's result and MACs out of this one.
        this.csvData = data;
        statusCode = "koban.csv.E0910090";
        relatedMacs.clear();

        try {
            // If the pool cannot hand out a connection, one of two database codes is returned at
            // once, before any transaction state is touched.
            dbConnection=DBConnectionPoolManager.getInstance().getConnection();
        } catch (DBConnectionNotPooledException e) {
            Logger.MANAGER.info("DBPool Exception");
            Logger.EXCEPTION.log(Level.WARNING, "The DBPool Exception is" + e);
            return "koban.database.E0900016";
        } catch (DBConnectionFailedException e) {
            Logger.MANAGER.info("DBPool Exception");
            Logger.EXCEPTION.log(Level.WARNING, "The DBPool Exception is" + e);
            return "koban.database.E0900015";
        }

        // AutoCommit modeをfalseへ
        try {
            // All inserts and deletes of the batch share one transaction, so a failure in any step
            // can roll back the whole upload.
            dbConnection.setAutoCommit(false);
            Logger.MANAGER.info("Set autoCommit mode to false.");
        } catch (SQLException se) {
            // If switching fails, auto-commit is forced back on, the connection is closed and a
            // connection-failure code is returned; the finally block below is not reached on this
            // path.
            try {
              dbConnection.setAutoCommit(true);
              Logger.MANAGER.info("Set autoCommit mode to true.");
            } catch (SQLException sEx) {
                Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is" + sEx);
            }
            Logger.MANAGER.info("The Sql Exception");
            Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is" + se);
            dbConnection.close();
            return "koban.database.E0900015";
        }

        try {
            // Registration runs before deletion; each throws on its first failure, which leaves
            // the remaining rows unprocessed and the transaction to be rolled back.
            registerProcess();
            deleteProcess();
            // Commit
            dbConnection.commit();
            // The supervisor is told about changes only after the commit succeeds and only when at
            // least one MAC was collected; for example, a batch that only adds users without
            // terminals skips the call.
            if(relatedMacs.size()>0)
                KOBANManager.supervisor.synchronizeTerminalData((String[])relatedMacs.toArray(new String[relatedMacs.size()]));
            Logger.MANAGER.info("Successed some inserts so commited.");
            // Reached only when every step above finished without an exception.
            statusCode = "koban.csv.S0210090";
        } catch(SQLException se) {
            // On an SQL failure statusCode keeps the code set by the failing helper, or the
            // initial one; only a rollback is attempted, and a failed rollback is just logged.
            Logger.MANAGER.info("SqlException is thrown So rollback() is called.");
            Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is" + se);
            try {
                dbConnection.rollback();
            } catch (SQLException sEx) {
                Logger.EXCEPTION.log(Level.WARNING, "failed rollback." + sEx);
            }
        } catch(ExecuteErrorException e) {
            try {
                Logger.MANAGER.info("SqlException is thrown So rollback() is called.");
                dbConnection.rollback();
            } catch (SQLException sEx) {
                Logger.EXCEPTION.log(Level.WARNING, "failed rollback." + sEx);
            }
        } catch (DBAccessException e) {
            try {
                Logger.MANAGER.info("Failed to synchronize. So rollback() is called. "
                            + "ERROR=" + e.getMessage());
                dbConnection.rollback();
            } catch (SQLException se) {
                Logger.EXCEPTION.log(Level.WARNING, "Failed rollback." + se);
            }
        } finally {
            // Every path that got past the auto-commit setup restores auto-commit and closes the
            // connection here, whether it committed, rolled back or threw.
            if(dbConnection != null) {
                try {
                    dbConnection.setAutoCommit(true);
                    Logger.MANAGER.info("Set autoCommit mode to true.");
                } catch(SQLException e) {
                    Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is" + e);
                }
                dbConnection.close();
            }
        }
        return statusCode;
    }

    /**
     * 追加処理を行う <BR>
     * @throws SQLException SQL例外
     * @throws ExecuteErrorException 実行エラー（DBの整合性が取れていない）
     */
    private void registerProcess() throws SQLException, ExecuteErrorException{
        // Nothing is registered when the batch has no users; terminals are inserted only as
        // children of a registered user entry.
        UserList users = csvData.getRegisteredUsers();
        if(users.size()<1)
            return;

        Iterator UserIte = users.iterator();
        while(UserIte.hasNext()) {
            User user = (User)UserIte.next();
            // Terminals listed for this user; the list may be null, and then no terminal is
            // inserted for the user.
            TerminalList terms = csvData.getRegisteredTerminal(user);
            long userID = -1;
            try {
                // Lookup failures are rethrown unchanged, so statusCode stays as it was.
                userID = selectUser(user);
            } catch(SQLException e) {
                throw e;
            } catch(ExecuteErrorException ee) {
                throw ee;
            }

            // selectUser returns -1 when no active row matches every field, so an identical
            // existing user is reused instead of inserted again; for example, a match with User_ID
            // 12 gives its terminals ID 12.
            if(userID < 1) {
                    userID = insertUser(user);
            }

            if(terms == null)
                continue;

            Iterator termIte = terms.iterator();
            while(termIte.hasNext()) {
                Terminal term = (Terminal)termIte.next();
                // The owner's ID is set on the terminal before its INSERT is built, because
                // getRegisterTermSql reads the ID from the terminal.
                term.setUserID(userID);
                insertTerminal(term);
                relatedMacs.add(term.getMACAddress());
            }
        }
    }

    /**
     * Deletes the listed terminals, then soft-deletes the listed users along with their terminals,
     * checking each item and throwing on the first problem so that csvUpload rolls back.
     */
    private void deleteProcess() throws SQLException, ExecuteErrorException {
        // まず端末削除処理
        // 現在接続中かどうかチェックする
        // 次に端末削除処理
        // 次にユーザデータ削除処理、同時にユーザIDから端末を削除
        // 現在接続中かどうかチェックする
        TerminalList termList = csvData.getDeletedTerminal();

        // Builds a comma-separated list of quoted, escaped MACs for the IN clauses; for example,
        // terminals aa and bb give 'aa','bb'.
        StringBuffer macStr = new StringBuffer();
        Iterator termIte = termList.iterator();
        while(termIte.hasNext()) {
            Terminal term = (Terminal)termIte.next();
            // checkInCurrentLocation returns false when the MAC has a CurrentLocation row; any
            // such terminal aborts the deletion before a single row is removed.
            if(!checkInCurrentLocation(term.getMACAddress())) {
                statusCode = "koban.csv.E0910092";
                throw new ExecuteErrorException();
            }
            relatedMacs.add(term.getMACAddress());
            macStr.append("'" + DataManager.escapeSpecials(term.getMACAddress()) + "'");
            if(termIte.hasNext())
                macStr.append(",");
        }

        // Skipped for an empty deleted-terminal list, whose MAC list would be empty.
        if(termList.size() > 0) {
            StringBuffer sb = new StringBuffer();
            // Permitted locations of the listed MACs are removed before the terminals themselves.
            sb.append("Delete From PermittedLocations Where ");
            sb.append("MACAddress In (" + macStr.toString() + ")");

            try {
                dbConnection.execute(sb.toString());
            } catch (SQLException e) {
                statusCode = "koban.csv.E0910091";
                throw e;
            }

            sb = new StringBuffer();
            sb.append("Delete From Terminal Where ");
            sb.append("Terminal_MACAddress In (" + macStr.toString() + ")");
            try {
                int result = dbConnection.execute(sb.toString());
                // Every listed terminal must have been removed: with three terminals listed and
                // two rows reported deleted, the batch fails.
                if(result < termList.size()) {
                    statusCode = "koban.csv.E0910091";
                    throw new ExecuteErrorException();
                }
            } catch(SQLException e) {
                statusCode = "koban.csv.E0910091";
                throw e;
            }
        }

        UserList userList = csvData.getDeletedUsers();

        Iterator userIte = userList.iterator();
        while(userIte.hasNext()) {
            User user = (User)userIte.next();
            // selectUser signals that no active user matches with -1, which aborts the batch.
            long userID = 0;
            try {
                userID = selectUser(user);
                if(userID<0) {
                    statusCode = "koban.csv.E0910091";
                    throw new ExecuteErrorException();
                }
            } catch(ExecuteErrorException ee) {
                statusCode = "koban.csv.E0910091";
                throw ee;
            } catch (SQLException e) {
                statusCode = "koban.csv.E0910091";
                throw e;
            }

            // ユーザIDをチェック
            if(!checkInCurrentLocation(userID)) {
                statusCode = "koban.csv.E0910092";
                throw new ExecuteErrorException();
            }

            // deleteUser sets no result code of its own, so its failures return whatever code was
            // set last.
            deleteUser(user);
            try {
                // The user's terminals and their permitted locations are removed after the user
                // row has been marked deleted.
                deleteTermPLocation(userID);
            } catch(SQLException e) {
                statusCode = "koban.csv.E0910091";
                throw e;
            }
        }
    }

    /**
     * Inserts the user and returns its new ID, read within the same transaction as the largest
     * User_ID in Users after the insert.
     */
    private long insertUser(User user) throws SQLException, ExecuteErrorException {
        String sql = getRegisterUserSql(user);
        int result;
        try {
            result = dbConnection.execute(sql);
        } catch(SQLException e) {
            statusCode = "koban.csv.E0910090";
            throw e;
        }

        // An insert that reports zero affected rows counts as a failure.
        if(result < 1) {
            statusCode = "koban.csv.E0910090";
            throw new ExecuteErrorException();
        }

        return getLatestUserIDEntered();
    }

    /**
     * Looks up an active user whose fields all match; it returns the User_ID of the first row, or
     * -1 when no row matches.
     */
    private long selectUser(User user) throws SQLException, ExecuteErrorException {
        String query;
        query = getSelectUserSql(user);

        OrderedMap[] maps;
        try {
            maps = dbConnection.select(query);
        } catch(SQLException e) {
            throw e;
        }

        long userID = -1;
        if(maps != null && maps.length > 0) {
            String id = maps[0].get("User_ID");
            // A User_ID value that is missing or not a number ends the lookup with
            // ExecuteErrorException.
            try {
                userID = Long.parseLong(id);
            } catch(NumberFormatException e) {
                Logger.MANAGER.warning("Failed to get userID to Users");
                throw new ExecuteErrorException("Failed to get maxID to Users");
            }
        }

        return userID;
    }

    private void insertTerminal(Terminal term) throws SQLException, ExecuteErrorException {
        String sql = getRegisterTermSql(term);

        int result;
        try {
            result = dbConnection.execute(sql);
        } catch(SQLException e) {
            statusCode = "koban.csv.E0910090";
            throw e;
        }
        if(result < 1) {
            statusCode = "koban.csv.E0910090";
            throw new ExecuteErrorException();
        }
    }

    /**
     * Soft delete: the row stays and gets User_DeleteDate set to the system date, which keeps it
     * out of later getSelectUserSql lookups.
     */
    private void deleteUser(User user) throws SQLException, ExecuteErrorException {
        long userID = selectUser(user);

        // The user is looked up again here, and the delete aborts when no active row matches.
        if(userID < 1) {
            throw new ExecuteErrorException();
        }

        StringBuffer sb = new StringBuffer();
        sb.append("Update Users Set User_DeleteDate = '");
        sb.append(DateUtils.getSystemDate());
        sb.append("' WHERE ");
        sb.append("User_ID=" + userID);

        int result = dbConnection.execute(sb.toString());
        if(result < 1)
            throw new ExecuteErrorException();
    }

    /**
     * Reads max(User_ID); an empty result or a value that is not a number is treated as a failure.
     */
    private long getLatestUserIDEntered() throws SQLException, ExecuteErrorException {
        String query;

        query = "select max(User_ID) AS User_ID from Users";

        OrderedMap[] maps = dbConnection.select(query);

        long userID = -1;
        if(maps != null && maps.length > 0) {
            String id = maps[0].get("User_ID");
            try {
                userID = Long.parseLong(id);
            } catch(NumberFormatException e) {
                Logger.MANAGER.warning("Failed to get maxID to Users");
                throw new ExecuteErrorException("Failed to get maxID to Users");
            }
        } else {
            Logger.MANAGER.warning("Failed to get maxID to Users");
            throw new ExecuteErrorException("Failed to get maxID to Users");
        }

        return userID;
    }

    /**
     * Removes all of a user's terminals and their permitted locations; the MAC list must be read
     * before the Terminal rows are deleted, because getMacStr selects from Terminal.
     */
    protected void deleteTermPLocation(long userID) throws SQLException {
        StringBuffer sb = null;

        // MACアドレスをまず全て取得
        String macStr = getMacStr(userID);

        // null means the user owns no terminals, so no PermittedLocations delete is issued.
        if(macStr != null) {
            sb = new StringBuffer();
            sb.append("Delete From PermittedLocations Where ");
            sb.append("MACAddress in ");
            sb.append(macStr);
            dbConnection.execute(sb.toString());
        }

        sb = new StringBuffer();
        sb.append("Delete From Terminal Where ");
        sb.append("Terminal_UserID=" + userID);
        dbConnection.execute(sb.toString());
    }

    /**
     * Returns the user's MACs as a parenthesised IN list such as ('aa','bb'), or null when the
     * user has none; it also adds each MAC to relatedMacs so the supervisor hears about them after
     * the commit.
     */
    private String getMacStr(long userID) throws SQLException {
        StringBuffer sb = new StringBuffer();
        sb.append("Select Terminal_MACAddress from ");
        sb.append("Terminal Where ");
        sb.append("Terminal_UserID=" + userID);

        OrderedMap[] map = dbConnection.select(sb.toString());

        if(map.length < 1)
            return null;

        StringBuffer macStr = new StringBuffer();
        macStr.append("(");
        String mac = null;
        for(int i=0; i<map.length; i++) {
            mac = map[i].get("Terminal_MACAddress");
            relatedMacs.add(mac);
            macStr.append("'" + DataManager.escapeSpecials(mac) + "'");
            if(i+1 < map.length)
                macStr.append(",");
        }
        macStr.append(")");

        return macStr.toString();
    }

    /**
     * Returns true when no CurrentLocation row has this MAC, meaning the terminal may be deleted,
     * and false when such a row exists.
     */
    private boolean checkInCurrentLocation(String macAddress) throws SQLException {
        //現在のユーザ・端末リストのカレントロケーションをまず取得
        StringBuffer sb = new StringBuffer();
        sb.append(" select MACAddress from ");
        sb.append("CurrentLocation");
        sb.append(" where ");
        sb.append("MACAddress");
        sb.append("='");
        sb.append(DataManager.escapeSpecials(macAddress) + "'");

        OrderedMap[] rs =
            dbConnection.select(sb.toString());

        if(rs.length > 0)
            return false;
        return true;
    }

    /**
     * Returns true when none of the user's terminals appears in CurrentLocation; the query joins
     * Users to Terminal by user ID and Terminal to CurrentLocation by MAC.
     */
    private boolean checkInCurrentLocation(long userID) throws SQLException {
        //現在のユーザ・端末リストのカレントロケーションをまず取得
        StringBuffer sb = new StringBuffer();
        sb.append(" select MACAddress from ");
        sb.append("CurrentLocation,Users,Terminal");
        sb.append(" Where ");
        sb.append("Users.User_ID=Terminal.Terminal_UserID");
        sb.append(" And Terminal.Terminal_MACAddress=CurrentLocation.MACAddress");
        sb.append(" And Users.User_ID=" + userID);

        OrderedMap[] rs =
            dbConnection.select(sb.toString());

        if(rs.length > 0)
            return false;
        return true;
    }

    /**
     * Builds the Terminal INSERT; optional columns and their values are added under identical
     * non-blank tests in the same order, so the column list and the value list stay aligned.
     */
    private String getRegisterTermSql(Terminal terminal) {
        StringBuffer sb = new StringBuffer();
        sb.append("INSERT INTO ");
        sb.append("Terminal");
        sb.append(" ( ");
        sb.append("Terminal_UserID");
        sb.append(",Terminal_MACAddress");

        // For example, with a name and an allocation but a blank description, both lists get five
        // entries: user ID, MAC, name, allocation and add date.
        if(terminal.getTerminalName() != null && terminal.getTerminalName().trim().length() != 0) {
            sb.append(",Terminal_Name");
        }

        if(terminal.getTerminalDescription() != null && terminal.getTerminalDescription().trim().length() != 0) {
            sb.append(",Terminal_Description");
        }

        if(terminal.getTerminalAllocation() != null && terminal.getTerminalAllocation().trim().length() != 0) {
            sb.append(",Address_Allocation");
        }

        sb.append(",Terminal_AddDate");

        sb.append(") VALUES (");
        // The user ID is written as a quoted literal.
        sb.append(" '" + terminal.getUserID() + "'");
        sb.append(", '" + DataManager.escapeSpecials(terminal.getMACAddress()) + "' ");

        if(terminal.getTerminalName() != null && terminal.getTerminalName().trim().length() != 0) {
            sb.append(", '" + DataManager.escapeSpecials(terminal.getTerminalName()) + "' ");
        }

        if(terminal.getTerminalDescription() != null && terminal.getTerminalDescription().trim().length() != 0) {
            sb.append(", '" + DataManager.escapeSpecials(terminal.getTerminalDescription()) + "' ");
        }

        if(terminal.getTerminalAllocation() != null && terminal.getTerminalAllocation().trim().length() != 0) {
            sb.append(", '" + DataManager.escapeSpecials(terminal.getTerminalAllocation()) + "' ");
        }

        sb.append(", '" + DateUtils.getSystemDate() + "' ");

        sb.append(")");

        return sb.toString();
    }

    /**
     * Builds the Users INSERT the same way: identification and name are always included, other
     * columns only when non-blank, and the add date comes last.
     */
    private String getRegisterUserSql(User user) {
        StringBuffer sb = new StringBuffer();
        sb.append("INSERT INTO ");
        sb.append("Users");
        sb.append(" ( ");
        sb.append("Identification");

        sb.append(",User_Name");

        if(user.getPassword() != null && user.getPassword().trim().length() != 0) {
            sb.append(",User_Password");
        }

        if(user.getTypeString() != null && user.getTypeString().trim().length() != 0) {
            sb.append(",User_Type");
        }

        if(user.getKana() != null && user.getKana().trim().length() != 0) {
            sb.append(",User_Kana");
        }

        if(user.getMailAddress() != null && user.getMailAddress().trim().length() != 0) {
            sb.append(",User_Email");
        }

        if(user.getOrganization() != null && user.getOrganization().trim().length() != 0) {
            sb.append(",User_Organization");
        }

        if(user.getAddress() != null && user.getAddress().trim().length() != 0) {
            sb.append(",User_Address");
        }

        if(user.getTelNumber() != null && user.getTelNumber().trim().length() != 0) {
            sb.append(",User_Phone");
        }

        if(user.getInfo() != null && user.getInfo().trim().length() != 0) {
            sb.append(",User_Info");
        }

        sb.append(",User_AddDate");
        sb.append(" ) VALUES ( ");

        sb.append("  '" + DataManager.escapeSpecials(user.getIdentification()) + "' ");

        sb.append(",'" + DataManager.escapeSpecials(user.getName()) + "' ");

        if(user.getPassword() != null && user.getPassword().trim().length() != 0) {
            sb.append(", '" + DataManager.escapeSpecials(user.getPassword()) + "'");
        }

        if(user.getTypeString() != null && user.getTypeString().trim().length() != 0) {
            sb.append(", '" + DataManager.escapeSpecials(user.getTypeString()) + "' ");
        }

        if(user.getKana() != null && user.getKana().trim().length() != 0) {
            sb.append(", '" + DataManager.escapeSpecials(user.getKana()) + "' ");
        }

        if(user.getMailAddress() != null && user.getMailAddress().trim().length() != 0) {
            sb.append(", '" + DataManager.escapeSpecials(user.getMailAddress()) + "' ");
        }

        if(user.getOrganization() != null && user.getOrganization().trim().length() != 0) {
            sb.append(", '" + DataManager.escapeSpecials(user.getOrganization()) + "' ");
        }

        if(user.getAddress() != null && user.getAddress().trim().length() != 0) {
            sb.append(", '" + DataManager.escapeSpecials(user.getAddress()) + "' ");
        }

        if(user.getTelNumber() != null && user.getTelNumber().trim().length() != 0) {
            sb.append(", '" + DataManager.escapeSpecials(user.getTelNumber()) + "' ");
        }

        if(user.getInfo() != null && user.getInfo().trim().length() != 0) {
            sb.append(", '" + DataManager.escapeSpecials(user.getInfo()) + "' ");
        }

        sb.append(",'" + DateUtils.getSystemDate() + "' )");

        return sb.toString();
    }

    /**
     * Builds the lookup used both for reuse during registration and for deletion; a blank field is
     * matched with is null rather than an empty string, and only rows without User_DeleteDate
     * qualify.
     */
    private String getSelectUserSql(User user) {
        StringBuffer sb = new StringBuffer();
        sb.append("Select User_ID from Users Where ");
        sb.append("Identification");
        if(user.getIdentification() != null && user.getIdentification().trim().length() != 0)
            sb.append("='" + DataManager.escapeSpecials(user.getIdentification()) + "' ");
        else
            sb.append(" is null ");

        sb.append(" And User_Name='" + DataManager.escapeSpecials(user.getName()) + "' ");

        sb.append("And User_Password");
        if(user.getPassword() != null && user.getPassword().trim().length() != 0)
            sb.append("='" + DataManager.escapeSpecials(user.getPassword()) + "' ");
        else
            sb.append(" is null ");

        sb.append("And User_Kana");
        if(user.getKana() != null && user.getKana().trim().length() != 0)
            sb.append("='" + DataManager.escapeSpecials(user.getKana()) + "' ");
        else
            sb.append(" is null ");

        sb.append("And User_Email");
        if(user.getMailAddress() != null && user.getMailAddress().trim().length() != 0)
            sb.append("='" + DataManager.escapeSpecials(user.getMailAddress()) + "' ");
        else
            sb.append(" is null ");

        // Organization, address and info take their condition from
        // DataManager.getConditionForText; the user type is not part of the match.
        sb.append("And User_Organization");
        sb.append(DataManager.getConditionForText(DataManager.escapeSpecials(user.getOrganization())));

        sb.append("And User_Address");
        sb.append(DataManager.getConditionForText(DataManager.escapeSpecials(user.getAddress())));

        sb.append("And User_Phone");
        if(user.getTelNumber() != null && user.getTelNumber().trim().length() != 0)
            sb.append("='" + DataManager.escapeSpecials(user.getTelNumber()) + "' ");
        else
            sb.append(" is null ");

        sb.append("And User_Info");
        sb.append(DataManager.getConditionForText(DataManager.escapeSpecials(user.getInfo())));

        sb.append("And User_DeleteDate is null");

        return sb.toString();
    }

    /**
     * Thrown for logical failures inside csvUpload; the constructor without arguments sets the
     * message InsertError.
     */
    protected class ExecuteErrorException extends Exception {
        ExecuteErrorException() {
            super("InsertError");
        }
        ExecuteErrorException(String message) {
            super(message);
        }
    }
}
