/*
 * Reads and changes terminal records, moves terminals into a disposal table and back, and keeps
 * two history files under data/history in step with those changes. Most readers fold each MAC's
 * TerminalAddress rows into one comma-separated address string that starts with the Terminal row's
 * own address. registerTerminal and modifyTerminal split such a string again, storing the first
 * entry in the row and inserting the rest as address rows. Disposal runs from getTerminals by MAC
 * through moveToDisposeAndDeleteTerminal to deleteTerminals and writeDeleteTerminals. Undo runs
 * through getDisposedTerminal, registerTerminal or overwriteUndoTerminal, writeTerminal and
 * deleteDisposedTerminal, and outcomes come back mostly as small integer statuses.
 */
package com.selvinia.mobius.manager.database;

import com.cysol.nbstat.shared.NetBIOSInfo;
import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.framework.utils.NetUtils;
import com.selvinia.mobius.location.NLocation;
import com.selvinia.mobius.manager.routines.RegisterTerminalWriter;
import com.selvinia.mobius.tchd.TerminalConnectionHistoryData;
import com.selvinia.mobius.terminalcleanup.DisposalTerminal;
import com.selvinia.mobius.terminalcleanup.DisposalTerminalList;
import com.selvinia.mobius.terminalcleanup.DisposalUserTerminalList;
import com.selvinia.mobius.userterminal.Terminal;
import com.selvinia.mobius.userterminal.TerminalList;
import com.selvinia.mobius.userterminal.TerminalStatusList;
import com.selvinia.mobius.userterminal.User;
import com.selvinia.mobius.userterminal.UserList;
import com.selvinia.mobius.userterminal.UserStatusList;
import com.selvinia.mobius.userterminal.UserTerminalList;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * Database access for terminals, their extra addresses in TerminalAddress and disposed terminals
 * in DisposalTerminal. Each public method takes its own connection from DBConnectionPoolManager
 * and closes it in finally; registerTerminals instead uses the connection its caller passes. SQL
 * is built as text, with string values escaped before they are embedded.
 */
public abstract class TerminalDBManager implements DBManagerConstants {

    /**
     * Returns the terminals of the given user whose MAC address matches the given pattern,
     * together with their additional IP addresses.
     * 
     * @param uid
     * @param macAdd
     * @return List of terminals with status.
     * @throws DBAccessException
     */

    public TerminalStatusList getTerminals(long uid, String macAdd) throws DBAccessException {
        // Declared before the try so the finally block can reach it. It is still null if the pool
        // throws, and then there is nothing to close.
        DBConnection dbConnection = null;
        try {

            // The MAC is matched as a LIKE pattern. A blank pattern becomes "%", and a user ID of
            // -1 drops the owner filter.
            String sql = getSearchTerminalSql(uid, macAdd);
            Logger.MANAGER.fine("Sql = " + sql);
            try {
                // Taken only after the SQL text is built. Both pool exceptions are wrapped the
                // same way, so a caller handles one DBAccessException type whichever of the two
                // the pool raised.
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            } catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            }
            // Each element is one result row, and its columns are read by name with get, which
            // gives the column text. The whole result is in hand before the loop starts, so the
            // per-terminal address queries below can reuse this connection.
            OrderedMap[] maps = dbConnection.select(sql);

            TerminalList terminalList = new TerminalList();
            // One extra SELECT per terminal runs on the same connection, so a search that returns
            // N terminals issues N + 1 queries in total.
            for (int i = 0; i < maps.length; i++) {
                OrderedMap rs = maps[i];
                Terminal terminal = new Terminal();
                // Long.parseLong throws NumberFormatException on a null or non-numeric column.
                // That is not a SQLException, so it leaves the method without being wrapped in
                // DBAccessException.
                terminal.setUserID(Long.parseLong(rs.get("Terminal_UserID")));
                terminal.setTerminalName(rs.get("Terminal_Name"));
                // Any allocation other than "Static" in any letter case, null included, is read as
                // "Dynamic".
                if ("Static".equalsIgnoreCase(rs.get("Address_Allocation"))) {
                    terminal.setTerminalAllocation("Static");
                } else {
                    terminal.setTerminalAllocation("Dynamic");
                }
                // Set before the merge below, so the row's own address comes first in the combined
                // string and the TerminalAddress entries follow it.
                terminal.setIpAddress(rs.get("terminal_ipaddress"));
                terminal.setMACAddress(rs.get("Terminal_MACAddress"));
                terminal.setTerminalDescription(rs.get("Terminal_Description"));
                // These three IDs must be numeric text as well. A NULL or non-numeric value in any
                // of them stops the whole search in the same way as the user ID, and no partial
                // list is returned.
                terminal.setGLocationID(Long.parseLong(rs.get("glocation_id")));
                terminal.setNLocationID(Long.parseLong(rs.get("nlocation_id")));
                terminal.setOrganizationID(Long.parseLong(rs.get("organization_id")));
                // Both dates are kept as the column text with no parsing, so their format is
                // whatever the database returns for those columns.
                terminal.setModifyDate(rs.get("Terminal_ModifyDate"));
                terminal.setEntryDate(rs.get("Terminal_AddDate"));
                // Extra addresses live in TerminalAddress, keyed by MAC, which is compared here
                // with LIKE rather than =.
                StringBuffer sb = new StringBuffer();
                sb.append("SELECT ");
                sb.append("IPAddress");
                sb.append(" FROM ");
                sb.append("TerminalAddress");
                sb.append(" WHERE ");
                sb.append("MACAddress");
                sb.append(" LIKE '");
                // Uses the MAC as read from the row, not the search pattern, so the address lookup
                // follows the stored spelling of each terminal's MAC.
                sb.append(escape(terminal.getMACAddress()));
                sb.append("'");
                OrderedMap[] map = dbConnection.select(sb.toString());
                if (map != null || map.length > 0) {
                    StringBuffer ip = new StringBuffer();
                    if (terminal.getIpAddress() != null && terminal.getIpAddress().trim().length() > 0) {
                        ip.append(terminal.getIpAddress());
                    }
                    for (int j = 0; j < map.length; j++) {
                        // The test looks at the text built so far, not at the loop index, so a
                        // comma goes only between entries, even when the row address was blank and
                        // skipped.
                        if (ip.toString().trim().length() > 0)
                            ip.append(",");
                        // StringBuffer.append writes a null value as the text "null", so an
                        // address row whose IPAddress is NULL shows up as that word in the
                        // combined list.
                        ip.append(map[j].get("IPAddress"));
                    }
                    // With no address rows and a NULL row address, the address becomes the empty
                    // string rather than staying null, so callers see "" for a terminal with no
                    // addresses.
                    terminal.setIpAddress(ip.toString());
                }
                terminalList.add(terminal);
            }
            // Status 0 means the list was read; failures are thrown as DBAccessException rather
            // than returned as a status.
            return new TerminalStatusList(terminalList, 0);

        } catch (SQLException exp) {
            throw new DBAccessException(exp);
        } finally {
            // Runs on every exit from the try, including the normal return and each wrapped
            // exception, so the connection taken above is closed once.
            if (dbConnection != null) {
                dbConnection.close();
            }
        }

    }

    /**
     * Looks up terminals whose MAC equals one of the given values exactly, using IN rather than
     * LIKE. Unlike the pattern search, it also fills the terminal key and address type, which
     * getInsertDisposalSql copies into the disposal row.
     */
    public TerminalStatusList getTerminals(String[] macAdd) throws DBAccessException {
        DBConnection dbConnection = null;
        try {

            // Built before a connection is taken. Each MAC is escaped and quoted, and an empty
            // array produces the text "IN ()".
            String sql = getSearchTerminalSql(macAdd);
            Logger.MANAGER.fine("Sql = " + sql);
            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            } catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            }
            OrderedMap[] maps = dbConnection.select(sql);

            TerminalList terminalList = new TerminalList();
            for (int i = 0; i < maps.length; i++) {
                OrderedMap rs = maps[i];
                Terminal terminal = new Terminal();
                // Same row mapping as the pattern search, plus the terminal key and address type.
                // A row whose user, location, organization or address type column is not numeric
                // text stops the whole lookup.
                terminal.setUserID(Long.parseLong(rs.get("Terminal_UserID")));
                terminal.setTerminalName(rs.get("Terminal_Name"));
                if ("Static".equalsIgnoreCase(rs.get("Address_Allocation"))) {
                    terminal.setTerminalAllocation("Static");
                } else {
                    terminal.setTerminalAllocation("Dynamic");
                }
                terminal.setMACAddress(rs.get("Terminal_MACAddress"));
                terminal.setTerminalDescription(rs.get("Terminal_Description"));
                terminal.setGLocationID(Long.parseLong(rs.get("glocation_id")));
                terminal.setNLocationID(Long.parseLong(rs.get("nlocation_id")));
                terminal.setOrganizationID(Long.parseLong(rs.get("organization_id")));
                terminal.setTerminalKey(rs.get("terminal_key"));
                terminal.setEntryDate(rs.get("Terminal_AddDate"));
                terminal.setIpAddress(rs.get("terminal_ipaddress"));
                terminal.setModifyDate(rs.get("Terminal_ModifyDate"));
                // Integer.parseInt fails the same way on a null or non-numeric address type.
                terminal.setAddressType(Integer.parseInt(rs.get("addresstype")));
                StringBuffer sb = new StringBuffer();
                sb.append("SELECT ");
                sb.append("IPAddress");
                sb.append(" FROM ");
                sb.append("TerminalAddress");
                sb.append(" WHERE ");
                sb.append("MACAddress");
                sb.append(" LIKE '");
                sb.append(escape(terminal.getMACAddress()));
                sb.append("'");
                // The extra addresses are appended exactly as in the pattern search.
                // getInsertDisposalSql later takes the first entry of this string as the disposal
                // row's address and the remaining entries as its TerminalAddresses text.
                OrderedMap[] map = dbConnection.select(sb.toString());
                if (map != null || map.length > 0) {
                    StringBuffer ip = new StringBuffer();
                    if (terminal.getIpAddress() != null && terminal.getIpAddress().trim().length() > 0) {
                        ip.append(terminal.getIpAddress());
                    }
                    for (int j = 0; j < map.length; j++) {
                        if (ip.toString().trim().length() > 0)
                            ip.append(",");
                        ip.append(map[j].get("IPAddress"));
                    }
                    terminal.setIpAddress(ip.toString());
                }
                terminalList.add(terminal);
            }
            return new TerminalStatusList(terminalList, 0);

        } catch (SQLException exp) {
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }

    }

    /**
     * An empty pattern is widened to "%", so this returns every terminal of the user.
     */
    public TerminalStatusList getTerminals(long uid) throws DBAccessException {
        return getTerminals(uid, "");
    }

    /**
     * Passes -1 as the user ID, so terminals of every owner are matched against the text as a LIKE
     * pattern; blank text therefore returns the whole Terminal table.
     */
    public TerminalStatusList getTerminals(String macAddress) throws DBAccessException {
        return getTerminals(-1, macAddress);
    }

    /**
     * Returns the MACs of all terminals owned by any of the given users, in the order the database
     * returns them.
     */
    public String[] getMacAddresses(int[] userids) throws DBAccessException {

        // The IDs are ints appended as plain numbers, so no quoting is involved. For example {3,
        // 7} gives "Terminal_UserID in (3,7)", and an empty array gives the text "in ()".
        StringBuffer sb = new StringBuffer();

        sb.append("Select ");
        sb.append("Terminal_MACAddress");
        sb.append(" from ");
        sb.append("Terminal");
        sb.append(" Where ");
        sb.append("Terminal_UserID");
        sb.append(" in (");
        for (int i = 0; i < userids.length; i++) {
            sb.append(userids[i]);
            if (i + 1 < userids.length) {
                sb.append(",");
            }
        }
        sb.append(")");
        DBConnection dbConnection = null;
        try {
            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            } catch (DBConnectionNotPooledException e) {
                // The two pool failures log different warnings but are rethrown the same way, so
                // only the log tells them apart.
                Logger.MANAGER.warning("Unable to get the connection since timeout.");
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                Logger.MANAGER.warning("Unable to get the connection since db error.");
                throw new DBAccessException(e);
            }

            OrderedMap[] maps = dbConnection.select(sb.toString());
            // No match gives null, not an empty array.
            if (maps.length == 0)
                return null;
            // The array is sized to the row count and filled in row order, one entry per Terminal
            // row, so the MACs appear in whatever order the database returns them.
            String[] macs = new String[maps.length];
            for (int i = 0; i < maps.length; i++) {
                OrderedMap rs = maps[i];
                macs[i] = rs.get("Terminal_MACAddress");
            }
            return macs;
        } catch (SQLException exp) {
            // Logged on the manager log and, with the stack trace, on the exception log before
            // being wrapped; the finally below still closes the connection.
            Logger.MANAGER.info("Failed to get macaddresses by the userid.");
            Logger.EXCEPTION.log(Level.WARNING, "While selecting the macaddresses from terminalDB.", exp);
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * Builds an exact-match IN list in which each escaped MAC is quoted and a comma follows every
     * entry but the last.
     */
    private String getSearchTerminalSql(String[] macs) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ");
        sb.append("Terminal");
        sb.append(" WHERE ");
        sb.append("Terminal_MACAddress IN (");
        // For two MACs the loop writes 'first','second' with one comma between them. The comma
        // test is on the index, so the last entry never gets a trailing comma.
        for (int i = 0; i < macs.length; i++) {
            sb.append("'");
            sb.append(escape(macs[i]));
            sb.append("'");
            if (i != macs.length - 1) {
                sb.append(',');
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * A key that is blank after trimming becomes "%" and matches every MAC; a null key throws at
     * trim(). A uid of -1 drops the owner filter, and any other value, 0 included, is matched
     * exactly.
     */
    private String getSearchTerminalSql(long uid, String macKey) {
        String selectAll = "%";

        if (macKey.trim().length() == 0) {
            // The key is tested after trimming, so a key of only spaces is also replaced. The
            // replacement is then trimmed, escaped and quoted below like any other key.
            macKey = selectAll;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ");
        sb.append("Terminal");
        sb.append(" WHERE ");
        // The trimmed key is escaped and quoted, so a key with leading or trailing spaces is
        // matched as if the spaces were not there.
        sb.append("Terminal_MACAddress LIKE '" + escape(macKey.trim()) + "'");
        if (uid != -1) {
            // uid is a long and is written as an unquoted number; the value -1 never reaches this
            // line.
            sb.append(" AND Terminal_UserID = " + uid);
        }
        // Rows come back grouped by owner, then by MAC.
        sb.append(" order by Terminal_UserID , Terminal_MACAddress");
        return sb.toString();

    }

    /**
     * Removes the terminal info specified by user ID and MAC address.
     * 
     * @param userid
     * @param macAddress
     * @return 1 on success, otherwise a negative status.
     * @throws DBAccessException
     */

    public int deleteTerminal(long userid, String macAddress)
            throws DBAccessException {
        DBConnection dbConnection = null;
        try {
            // Auto-commit is switched off as soon as the connection is taken, so the address
            // delete and the Terminal delete below commit or roll back together.
            dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            dbConnection.setAutoCommitModeOff();
        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        } catch (SQLException e) {
            throw new DBAccessException(e);
        }
        try {
            // Refuses with -4 when the MAC appears in CurrentLocation. Otherwise that call deletes
            // the MAC's PermittedLocations rows on its own pooled connection, not inside the
            // transaction opened here.
            int result = checkInCurrentLocation(macAddress);
            // On refusal nothing has run on this connection yet; auto-commit is restored before
            // the finally block closes it.
            if (result != 1) {
                dbConnection.setAutoCommitModeOn();
                return result;
            }
            // Address rows are deleted first, in the same transaction as the Terminal delete, so a
            // failed delete below rolls both back.
            String sql = getTerminalIPTBLDeletionSQL(macAddress);
            Logger.MANAGER.fine("Sql = " + sql);
            Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());

            // The row count is ignored, because a terminal may have no address rows at all.
            dbConnection.execute(sql);
            StringBuffer sb = new StringBuffer();

            sb.append("DELETE FROM ");
            sb.append("Terminal");
            sb.append(" WHERE ");
            // Only this statement trims the MAC; the CurrentLocation check and the address delete
            // use it exactly as passed in.
            sb.append("Terminal_MACAddress='" + escape(macAddress.trim()) + "'");
            // userid is a long written as a plain number. The owner must match as well as the MAC,
            // so another user's terminal with this MAC is not removed and gives -3.
            sb.append(" And Terminal_UserID=" + userid);
            // Exactly one row must go. Any other count, such as 0 when the MAC is not registered
            // to this user, rolls back the address delete as well and returns -3.
            int status = dbConnection.execute(sb.toString());
            if (status == 1) {
                // Committed before auto-commit is switched back on, so both deletes become visible
                // together.
                dbConnection.commit();
                dbConnection.setAutoCommitModeOn();
                return 1;
            } else {
                dbConnection.rollback();
                dbConnection.setAutoCommitModeOn();
                return -3;

            }

        } catch (SQLException exp) {
            Logger.EXCEPTION.warning("The Exception is"
                    + exp);
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * Removes the terminal info list specified by MAC addresses.
     * 
     * @param macAddress
     *            list
     * @param macDisposedTime
     * @return Number of deleted terminals, or -1 on failure.
     * @throws DBAccessException
     */

    public int deleteTerminals(String[] macAddress, HashMap<String, String> macDisposedTime)
            throws DBAccessException {
        // An empty array returns -1 at once, the same value as a failed delete.
        if (macAddress.length < 1) {
            return -1;
        }
        // Taken outside the main try; the finally below restores auto-commit and closes this
        // connection on every exit from that try.
        DBConnection dbConnection = null;
        // Holds the MAC being processed. It is set only for terminals that pass the
        // CurrentLocation check.
        String deleteMAC = "";
        try {
            dbConnection = DBConnectionPoolManager.getInstance().getConnection();
        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }
        try {
            // From here each terminal's address delete and Terminal delete join one transaction
            // that covers the whole array.
            dbConnection.setAutoCommitModeOff();
            // Counts only the terminals actually deleted; skipped ones do not add to it.
            int deleteStatus = 0;
            // Collects the terminals read before deletion, in array order, for the history file
            // written after the commit.
            List<Terminal> terminalList = new ArrayList<Terminal>();

            // Example: for MACs {A, B, C} where B has a CurrentLocation row, A and C are deleted,
            // B is skipped, and the method returns 2.
            for (int i = 0; i < macAddress.length; i++) {

                // Terminals found in CurrentLocation are skipped and not counted, so the return
                // value can be smaller than the array length.
                int result = checkInCurrentLocation(macAddress[i]);
                if (result != 1) {
                    Logger.MANAGER.info("Terminal : "
                            + macAddress[i]
                            + " could not delete because of the terminal registered in current permitted.");
                    continue;
                }

                deleteMAC = macAddress[i];
                // Read before the delete, because the owner, name and description are needed
                // afterwards for the deletion history file.
                Terminal terminal = getTerminalFromMac(deleteMAC);
                // The terminal added here was read on a separate pooled connection, so it reflects
                // the committed row as it stood before this transaction's delete.
                terminalList.add(terminal);
                String sql = getTerminalIPTBLDeletionSQL(deleteMAC);
                Logger.MANAGER.fine("Sql = " + sql);
                Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
                // Address rows go first, with the row count ignored as in the single-terminal
                // delete.
                dbConnection.execute(sql);
                StringBuffer sb = new StringBuffer();

                sb.append("DELETE FROM ");
                sb.append("Terminal");
                sb.append(" WHERE ");
                sb.append("Terminal_MACAddress = '");
                sb.append(escape(deleteMAC));
                sb.append("'");
                // Exact, untrimmed match with no owner condition, so the terminal with this MAC is
                // removed whoever owns it.
                int status = dbConnection.execute(sb.toString());
                // A delete that hits other than one row rolls back every delete made so far in
                // this call and returns -1.
                if (status == 1) {
                    deleteStatus++;
                } else {
                    // The rollback undoes every address and Terminal delete made by this call so
                    // far. The PermittedLocations deletes that checkInCurrentLocation ran on other
                    // connections remain.
                    dbConnection.rollback();
                    return -1;
                }
            }
            // All address and Terminal deletes of the batch become visible at once here.
            dbConnection.commit();
            // The history file is written only after the commit, so a rolled-back batch leaves no
            // record. Terminals with no time in macDisposedTime are left out of the file.
            writeDeleteTerminals(terminalList, macDisposedTime);
            return deleteStatus;

        } catch (SQLException exp) {
            Logger.EXCEPTION.warning("The Exception is"
                    + exp);
            throw new DBAccessException(exp);
        } finally {
            try {
                // Runs on every exit, including the -1 return and the wrapped exception, so the
                // connection is closed with auto-commit back on. A failure to restore auto-commit
                // is only logged, so close still runs.
                dbConnection.setAutoCommitModeOn();
            } catch (SQLException e) {
                Logger.EXCEPTION.warning("The Exception is"
                        + e);
            }
            if (dbConnection != null) {
                dbConnection.close();
            }
        }

    }

    /**
     * Adds one record per deleted terminal to the deletion history file by reading the whole file,
     * appending to the list and writing it all back. Record layout: [0] disposal time with '-'
     * turned into '/', [1] user ID, [2] MAC, [3] name, [4] description. writeTerminal finds these
     * records by fields 0 and 2.
     */
    private void writeDeleteTerminals(List<Terminal> terminal, HashMap<String, String> macDisposedTime) {
        final String DATA_DEL = "data/history/terminaldel";
        RegisterTerminalWriter writer = new RegisterTerminalWriter(DATA_DEL);

        // The existing records are loaded first and the new ones are appended after them, so older
        // records keep their positions in the file.
        List<String[]> terminalList = writer.ReadFile();
        Iterator<Terminal> iter = terminal.iterator();
        while (iter.hasNext()) {
            // A new array for each terminal, because the list keeps a reference to each record it
            // holds.
            String[] terminalDisposed = new String[5];
            Terminal element = iter.next();
            // Keyed by the MAC as stored in Terminal, which is the same key getInsertDisposalSql
            // used when it recorded the disposal time.
            String dateAndTime = macDisposedTime.get(element.getMACAddress());
            if (dateAndTime == null)
                continue;
            // "yyyy-MM-dd HH:mm:ss" becomes "yyyy/MM/dd HH:mm:ss", the form that writeTerminal and
            // changeOwner compare against.
            terminalDisposed[0] = dateAndTime.replaceAll("-", "/");
            // Written as the decimal text of the owner ID.
            terminalDisposed[1] = String.valueOf(element.getUserID());
            terminalDisposed[2] = element.getMACAddress();
            terminalDisposed[3] = element.getTerminalName();
            terminalDisposed[4] = element.getTerminalDescription();
            terminalList.add(terminalDisposed);
        }
        // One write for the whole batch, after every new record has been appended.
        writer.writeToFile(terminalList);
    }

    /**
     * Moves the terminals specified by MAC address to the disposal table and removes them.
     * 
     * @param mac_releasedTime
     * @return The status of the disposal, or -1 if the terminals could not be read.
     * @throws DBAccessException
     */
    public int disposeTerminal(HashMap<String, String> mac_releasedTime)
            throws DBAccessException {

        // The map keys are the MACs to dispose; the values are the release times stored as
        // last-found dates. Only MACs found in Terminal are passed on.
        TerminalStatusList terminalStatusList = getTerminals(mac_releasedTime.keySet().toArray(
                new String[mac_releasedTime.keySet().size()]));
        // Tests the status that getTerminals placed in the list; only 0 leads on to the move.
        if (0 == terminalStatusList.getStatus()) {
            TerminalList terminalList = terminalStatusList.getTerminalList();
            // Example: for keys {A, B} where only A is in Terminal, only A gets a disposal row and
            // is deleted, so the result is 1. The map goes along so each disposal row gets its
            // MAC's release time.
            return moveToDisposeAndDeleteTerminal(terminalList, mac_releasedTime);
        }
        return -1;
    }

    /**
     * Both the MAC and the disposal date must match exactly, so the date string has to be in the
     * same form as the stored value.
     */
    public int deleteDisposedTerminal(String mac, String disposalDate)
            throws DBAccessException {
        DBConnection dbConnection = null;
        // The same WHERE clause is built twice, once for the existence check and once for the
        // delete, so both statements match the same rows.
        StringBuffer sb = new StringBuffer();

        sb.append("SELECT * FROM ");
        sb.append("DisposalTerminal");
        sb.append(" WHERE ");
        sb.append("Terminal_MACAddress");
        sb.append(" = '");
        sb.append(escape(mac));
        sb.append("' AND ");
        sb.append("Terminal_DisposalDate");
        sb.append(" = '");
        sb.append(escape(disposalDate));
        sb.append("'");

        try {
            dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            if (dbConnection != null) {
                dbConnection.isError();
            }

            // Checked before the delete so a missing record gives -2, kept apart from a delete
            // that removed other than one row.
            OrderedMap[] count = dbConnection.select(sb.toString());
            // -2 means no such disposal record exists.
            if (count == null || count.length < 1) {
                return -2;
            }
            sb = new StringBuffer();

            sb.append("DELETE FROM ");
            sb.append("DisposalTerminal");
            sb.append(" WHERE ");
            sb.append("Terminal_MACAddress");
            sb.append(" = '");
            sb.append(escape(mac));
            sb.append("' AND ");
            sb.append("Terminal_DisposalDate");
            sb.append(" = '");
            sb.append(escape(disposalDate));
            sb.append("'");
            // Runs in the connection's default commit mode, with no transaction set up by this
            // method.
            int status = dbConnection.execute(sb.toString());
            // No transaction is used. -3 reports any count other than one, and rows already
            // deleted stay deleted.
            if (status == 1) {
                return 1;
            } else {
                return -3;
            }

        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        } catch (SQLException exp) {
            Logger.EXCEPTION.warning("The Exception is"
                    + exp);
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }

    }

    /**
     * Removes every disposal record whose MAC matches any list entry with LIKE. A null or empty
     * list returns 0 without touching the database.
     */
    public int deleteDisposedTerminal(List macList) throws DBAccessException {
        if (macList == null || macList.size() < 1) {
            return 0;
        }
        DBConnection dbConnection = null;
        try {
            dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            if (dbConnection != null) {
                dbConnection.isError();
            }

            // For two entries the clause reads MAC LIKE 'first' OR MAC LIKE 'second'. It is the
            // only condition, so the ORs need no parentheses.
            StringBuffer sb = new StringBuffer();
            sb.append("DELETE FROM ");
            sb.append("DisposalTerminal");
            sb.append(" WHERE ");
            for (int i = 0; i < macList.size(); i++) {
                if (i != 0) {
                    sb.append(" OR ");
                }

                sb.append("Terminal_MACAddress");
                sb.append(" LIKE '");
                // Elements come from a raw List and are turned into text through String.valueOf
                // inside escape, so a non-String element is written as its toString text.
                sb.append(escape(macList.get(i)));
                sb.append("'");

            }

            int status = dbConnection.execute(sb.toString());
            // The count covers all listed MACs together, so 1 is returned only when exactly one
            // row was removed in total. Removing several rows reports -3 even though they are
            // gone.
            if (status == 1) {
                return 1;
            } else {
                return -3;
            }

        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        } catch (SQLException exp) {
            Logger.EXCEPTION.warning("The Exception is"
                    + exp);
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * Age is computed by the database as the system date literal minus Terminal_DisposalDate,
     * compared with days. This relies on that database's date subtraction giving something
     * comparable with a number of days. MACs in exceptionalMACs are kept whatever their age; null
     * or empty keeps nothing back.
     */
    public int deleteDisposedTerminal(int days, String[] exceptionalMACs) throws DBAccessException {
        DBConnection dbConnection = null;
        StringBuffer sb = new StringBuffer();

        sb.append("DELETE FROM ");
        sb.append("DisposalTerminal");
        sb.append(" WHERE (('");
        // The system date is taken once, when the SQL is built. Example: days 30 gives WHERE
        // (('<system date>' - Terminal_DisposalDate) >= 30).
        sb.append(getSystemDate() + "' - " + "Terminal_DisposalDate");
        sb.append(") >= ");
        sb.append(days + ")");

        if (exceptionalMACs != null && exceptionalMACs.length > 0) {
            sb.append(" AND Terminal_MACAddress");
            sb.append(" NOT IN(");
            for (int i = 0; i < exceptionalMACs.length; i++) {
                // Example: two exceptional MACs add AND Terminal_MACAddress NOT
                // IN('first','second'), with a comma only between entries.
                sb.append("'" + escape(exceptionalMACs[i]) + "'");
                if (i != exceptionalMACs.length - 1) {
                    sb.append(",");
                }
            }
            sb.append(")");
        }
        try {
            dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            if (dbConnection != null) {
                dbConnection.isError();
            }
        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }

        try {

            int status = dbConnection.execute(sb.toString());
            // Returns the execute result unchanged, with no status mapping.
            return status;

        } catch (SQLException exp) {
            Logger.EXCEPTION.warning("The Exception is"
                    + exp);
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }

    }

    /**
     * True only when a user row exists with no delete date; a user marked deleted counts as
     * missing.
     */
    public boolean checkOwnerIsExists(long userID) throws DBAccessException {
        DBConnection dbConnection = null;
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ");
        sb.append("Users");
        sb.append(" WHERE ");
        sb.append("User_ID");
        sb.append(" = ");
        // userID is a long written unquoted.
        sb.append(userID);
        sb.append(" AND ");
        sb.append("User_DeleteDate");
        sb.append(" IS NULL");

        try {
            dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            if (dbConnection != null) {
                dbConnection.isError();
            }

        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }
        try {
            OrderedMap[] resultMap = dbConnection.select(sb.toString());
            // Any matching row counts, so more than one match still returns true.
            if (resultMap.length > 0) {
                return true;
            }
            return false;
        } catch (SQLException exp) {
            Logger.EXCEPTION.warning("The Exception is"
                    + exp);
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * Restores one disposed terminal into Terminal. Returns 1 on success, -2 when the disposal
     * record is missing, -4 when the owner is missing or marked deleted, -3 when the MAC is
     * registered again and isOverWrite is false, and -5 when overwriting fails.
     */
    public int undoDisposedTerminal(String mac, String disposedDate, boolean isOverWrite) throws DBAccessException {
        // Exact match on both values, so disposedDate must be given in the form stored in the
        // disposal table.
        DisposalTerminalList terminalList = getDisposedTerminal(mac, disposedDate);
        if (terminalList == null || terminalList.size() < 1) {
            return -2;
        }
        // When several records share the MAC and disposal date, only the first one is restored.
        DisposalTerminal dispoTerm = terminalList.get(0);
        if (dispoTerm == null) {
            return -2;
        }

        // Checked here because registerTerminal accepts any Users row, including one with a delete
        // date.
        if (!checkOwnerIsExists(dispoTerm.getUserID())) {
            return -4;
        }
        // The new Terminal is filled field by field from the disposal record. The address type is
        // not copied, so the insert uses whatever value a new Terminal object holds for it.
        Terminal terminal = new Terminal();

        terminal.setEntryDate(dispoTerm.getEntryDate());
        terminal.setGLocationID(dispoTerm.getGLocationID());
        // This is the merged string from getDisposedTerminal, primary address first and sorted
        // extras after it. registerTerminal stores the first entry in the row and inserts the rest
        // as address rows.
        terminal.setIpAddress(dispoTerm.getIpAddress());
        terminal.setMACAddress(dispoTerm.getMACAddress());
        terminal.setModifyDate(dispoTerm.getModifyDate());
        terminal.setNLocationID(dispoTerm.getNLocationID());
        terminal.setOrganizationID(dispoTerm.getOrganizationID());
        // Normalized here because getDisposedTerminal returns the allocation as stored, while
        // Terminal rows are written as Static or Dynamic.
        if ("Static".equalsIgnoreCase(dispoTerm.getTerminalAllocation())) {
            terminal.setTerminalAllocation("Static");
        } else {
            terminal.setTerminalAllocation("Dynamic");
        }
        terminal.setTerminalDescription(dispoTerm.getTerminalDescription());
        // The key is copied so the restored row keeps the key it had before disposal.
        terminal.setTerminalKey(dispoTerm.getTerminalKey());
        terminal.setTerminalName(dispoTerm.getTerminalName());
        terminal.setUserID(dispoTerm.getUserID());

        // writeTerminal removes the deletion history record only after a fresh insert; the
        // overwrite path leaves it in the file.
        int regResult = registerTerminal(terminal);
        if (regResult == 1) {
            // Called with the caller's disposedDate rather than the record's, so the deletion
            // history record removed is the one whose time matches that text.
            writeTerminal(terminal, disposedDate);
        }
        // -3 means registerTerminal found the MAC already in Terminal; -4 means it found no Users
        // row for the owner.
        if (regResult == -3) {
            if (!isOverWrite) {
                Logger.MANAGER.warning("MACAddress(" + mac
                        + ") could not insert to terminal table because of the mac address was duplicated.");

                return -3;
            } else {
                // The MAC is passed as both the new and the old address, so overwriteUndoTerminal
                // updates the existing row in place. Its overlap and CurrentLocation checks run
                // only when the two differ, so they are skipped here.
                Object[] modifyObj = new Object[2];
                modifyObj[0] = terminal;
                modifyObj[1] = terminal.getMACAddress();
                int updateResult = overwriteUndoTerminal(modifyObj);
                // Any result other than 1 from the update, including -3 when the row vanished
                // between the two calls, is reported to the caller as -5.
                if (updateResult != 1) {
                    Logger.MANAGER.warning("MACAddress(" + mac
                            + ") could not update terminal table because of database error.");
                    return -5;
                }
            }
        } else if (regResult == -4) {
            Logger.MANAGER.warning("MACAddress(" + mac
                    + ") could not insert to terminal table because of the owner did not exist.");
            return -4;
        }
        // The disposal record is removed after either a new insert or an overwrite. Failure here
        // is only logged, and the undo still returns 1.
        int delResult = deleteDisposedTerminal(dispoTerm.getMACAddress(), dispoTerm.getDisposalDate());

        if (delResult != 1) {
            Logger.MANAGER.warning("MACAddress(" + mac
                    + ") could not delete from disposed terminal list because of the terminal did not exists.");
        }

        // Reached after either a fresh insert or a successful overwrite, whatever the disposal
        // delete returned.
        return 1;
    }

    /**
     * Returns -4 when the MAC has a row in CurrentLocation. Otherwise it deletes the MAC's
     * PermittedLocations rows and returns 1. That delete happens even when the caller later
     * refuses or rolls back, and it runs on a connection separate from the caller's.
     */
    private int checkInCurrentLocation(String macAddress)
            throws DBAccessException {
        DBConnection dbConnection = null;

        StringBuffer sb = new StringBuffer();
        sb.append(" select * from ");
        sb.append("CurrentLocation");
        sb.append(" where ");
        sb.append("MACAddress");
        sb.append("='");
        // The statement text ends with a semicolon, as does the delete below; both are passed to
        // the connection unchanged.
        sb.append(escape(macAddress) + "';");
        try {

            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            } catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            }

            // Any row at all for this MAC counts as being in CurrentLocation.
            OrderedMap[] rs = dbConnection.select(sb.toString());
            if (rs.length > 0) {
                return -4;
            }
            String query = " delete from PermittedLocations where MACAddress ='"
                    + escape(macAddress) + "';";
            // The row count is ignored, so a MAC with no PermittedLocations rows still returns 1.
            dbConnection.execute(query);
        } catch (SQLException e) {
            Logger.EXCEPTION.warning("The Exception is"
                    + e);
            throw new DBAccessException(e);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
        return 1;
    }

    /**
     * Removes all terminal info of specified user
     * 
     * @param uid
     * @return true if any terminal was removed.
     * @throws DBAccessException
     */
    public boolean deleteTerminals(int uid) throws DBAccessException {
        DBConnection dbConnection = null;
        try {
            dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            // Auto-commit off so the per-MAC address deletes and the Terminal delete below form
            // one transaction.
            dbConnection.setAutoCommitModeOff();
        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        } catch (SQLException e) {
            throw new DBAccessException(e);
        }
        try {
            // Removing the terminals' addresses from the terminal address table.
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT ");
            sb.append("Terminal_MACAddress");
            sb.append(" FROM ");
            sb.append("Terminal");
            sb.append(" WHERE ");
            sb.append("Terminal_UserID=" + uid);
            // The user's MACs are read inside the same transaction, before anything is deleted.
            OrderedMap[] macs = dbConnection.select(sb.toString());
            if (macs.length > 0) {
                for (int i = 0; i < macs.length; i++) {
                    // Each MAC's address rows are deleted with a separate statement, one per
                    // terminal.
                    String macAddress = macs[i].get("Terminal_MACAddress");
                    // Blank MACs are skipped, so no address delete is issued for them.
                    if (macAddress != null && macAddress.trim().length() > 0) {
                        String sql = getTerminalIPTBLDeletionSQL(macAddress);
                        Logger.MANAGER.fine("Sql = " + sql);
                        Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
                        dbConnection.execute(sql);
                    }
                }
            }
            sb = new StringBuffer();

            sb.append("DELETE FROM ");
            sb.append("Terminal");
            sb.append(" WHERE ");
            sb.append("Terminal_UserID=" + uid);
            // Example: a user with three terminals gives status 3, a commit and true. A user with
            // none gives 0, and the rollback has nothing to undo, since with no MACs no address
            // rows were deleted either.
            int status = dbConnection.execute(sb.toString());
            if (status > 0) {
                dbConnection.commit();
                dbConnection.setAutoCommitModeOn();

                return true;
            } else {
                Logger.MANAGER.info("The terminals that have userid as " + uid + " doesn't exist.");
                dbConnection.rollback();
                dbConnection.setAutoCommitModeOn();
                return false;

            }

        } catch (SQLException exp) {
            Logger.EXCEPTION.log(Level.WARNING,
                    "While the terminals are removing by the userid as " + uid, exp);
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * Adds the terminal info to Terminal Table.
     * 
     * @param terminal
     * @return 1 on success, -3 if the MAC address exists, -4 if the user does not exist.
     * @throws DBAccessException
     */
    public int registerTerminal(Terminal terminal) throws DBAccessException {
        DBConnection dbConnection = null;
        try {
            // The duplicate check uses LIKE, so it finds any existing row whose MAC matches the
            // new MAC taken as a pattern.
            String sql = " Select * from Terminal where Terminal_MACAddress Like '" + escape(terminal.getMACAddress()) + "'";
            Logger.MANAGER.info("The Sql is" + sql);

            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
                dbConnection.setAutoCommitModeOff();
            } catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            }
            /*
             * Check user is exists.
             */
            String user_query = " Select User_ID from Users where user_id = '" + terminal.getUserID() + "'";
            OrderedMap[] rs_user = dbConnection.select(user_query);
            // The owner check runs before the duplicate check, so an unknown owner gives -4 even
            // when the MAC is also already registered.
            if (rs_user.length > 0) {
                try {
                    // Runs on the same connection with auto-commit off, before any change is made.
                    OrderedMap[] rs = dbConnection.select(sql);
                    if (rs.length > 0) {
                        Logger.MANAGER.info("The MacAddress is already exits");
                        Logger.EXCEPTION.log(Level.WARNING,
                                "The Exception is : The MacAddress is already exits");
                        // No change has been made at this point. The inner finally restores
                        // auto-commit and the outer finally closes the connection.
                        return -3;
                    }
                    // Address rows left over for this MAC are cleared before the insert, inside
                    // the same transaction.
                    sql = getTerminalIPTBLDeletionSQL(terminal.getMACAddress());
                    Logger.MANAGER.fine("Sql = " + sql);
                    Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
                    dbConnection.execute(sql);
                    sql = getRegisterSql(terminal);
                    Logger.MANAGER.fine("Sql = " + sql);
                    Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
                    // The Terminal row is written with only the first comma entry of the address.
                    dbConnection.execute(sql);

                    if (terminal.getIpAddress() != null
                            && terminal.getIpAddress().trim().length() > 0) {
                        // Example: "a,b,c" stores a in the Terminal row through getRegisterSql and
                        // inserts b and c as TerminalAddress rows under this MAC and address type.
                        String[] ipArray = terminal.getIpAddress().split(",");

                        if (ipArray.length > 1) {
                            for (int i = 1; i < ipArray.length; i++) {
                                // Blank entries are skipped, so "a,,b" inserts only b as an
                                // address row.
                                if ((ipArray[i] != null)
                                        && ipArray[i].trim().length() >= 1) {
                                    sql = getTerminalIPRegisterSQL(
                                            terminal.getMACAddress(), terminal
                                                    .getAddressType(),
                                            ipArray[i]);
                                    Logger.MANAGER.fine("Sql = " + sql);
                                    Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
                                    dbConnection.execute(sql);
                                }
                            }
                        }
                    }

                    // The address clear, the Terminal row and every address row commit together.
                    dbConnection.commit();

                    return 1;
                } catch (SQLException exp) {
                    Logger.MANAGER
                            .info("Exception in Registration. So rollback is executed.");
                    Logger.EXCEPTION.log(Level.WARNING,
                            "The Exception is" + exp);
                    // Undoes the address clear, the insert and any address rows already inserted,
                    // before the exception is wrapped.
                    dbConnection.rollback();
                    throw new DBAccessException(exp);
                } finally {
                    // Restores auto-commit whether the block committed, returned -3 or threw.
                    dbConnection.setAutoCommitModeOn();
                }
            } else {
                Logger.MANAGER.info("The User does not exist");
                Logger.EXCEPTION.log(Level.WARNING,
                        "The Exception is : The User does not exist");
                // Nothing was changed on this path, so restoring auto-commit is all that is needed
                // before the connection is closed.
                dbConnection.setAutoCommitModeOn();
                return -4;
            }

        } catch (SQLException exp) {
            Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is"
                    + exp);
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * The MAC is stored lowercased here, while the Terminal row keeps it as given. The address
     * type goes in as a quoted literal.
     */
    private String getTerminalIPRegisterSQL(String macAddress,
            int addressType, String ipAddress) {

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

        // The MAC is lowercased before it is escaped; the Terminal row itself is written with the
        // MAC unchanged.
        sb.append("  '" + escape(macAddress.toLowerCase()) + "' ");
        sb.append(" , ");
        // The int is written inside quotes, as text.
        sb.append("  '" + addressType + "' ");
        sb.append(" , ");
        // The address is not trimmed, so an entry taken from "a, b" is stored with its leading
        // space.
        sb.append("  '" + DataManager.escapeSpecials(ipAddress)
                + "' ");

        sb.append(")");

        return sb.toString();

    }

    /**
     * Matches the MAC as given, with LIKE.
     */
    private String getTerminalIPTBLDeletionSQL(String macAddress) {
        StringBuffer sb = new StringBuffer();

        sb.append("DELETE FROM ");
        sb.append("TerminalAddress");
        sb.append(" WHERE ");
        sb.append("MACAddress");
        sb.append(" Like '");
        sb.append(escape(macAddress));
        sb.append("' ");

        return sb.toString();

    }

    /**
     * Returns the owner and MAC for each listed MAC found in Terminal, or null when none is
     * registered.
     */
    public TerminalConnectionHistoryData[] checkTerminal(String[] terminal)
            throws DBAccessException {
        DBConnection dbConnection = null;
        try {
            StringBuffer sb = new StringBuffer();
            // Only these two columns are fetched, which is all the history data needs.
            sb.append(" Select Terminal_MACAddress,terminal_userid from ");
            sb.append("Terminal");
            sb.append(" where ");
            sb.append("Terminal_MACAddress");
            sb.append(" in (");
            for (int i = 0; i < terminal.length; i++) {
                sb.append("'");
                sb.append(escape(terminal[i]));
                sb.append("'");
                if (i + 1 < terminal.length) {
                    sb.append(",");
                }
            }
            sb.append(")");
            Logger.MANAGER.info("The Sql is" + sb.toString());
            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            } catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            }
            OrderedMap[] rs = dbConnection.select(sb.toString());
            ArrayList<TerminalConnectionHistoryData> tchdList = new ArrayList<TerminalConnectionHistoryData>();
            // With no rows the method falls through to return null rather than an empty array.
            if (rs.length > 0) {
                for (int i = 0; i < rs.length; i++) {
                    TerminalConnectionHistoryData tchd = new TerminalConnectionHistoryData();
                    tchd.setMACAddress(rs[i].get("Terminal_MACAddress"));
                    tchd.setUserID(Long.parseLong(rs[i].get("Terminal_UserID")));
                    if (tchd != null) {
                        tchdList.add(tchd);
                    }
                }
                // One entry per Terminal row, in the order the database returns them.
                return tchdList
                        .toArray(new TerminalConnectionHistoryData[tchdList
                                .size()]);
            }
            Logger.MANAGER.fine("Sql = " + sb.toString());
            Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());

            return null;

        } catch (SQLException exp) {
            Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is"
                    + exp);
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * Returns the registered subset. When none match, the result is an empty array, never null.
     */
    public String[] checkTerminalIsExists(String[] mac) throws DBAccessException {
        DBConnection dbConnection = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT * FROM ");
            sb.append("Terminal");
            sb.append(" WHERE ");
            sb.append("Terminal_MACAddress");
            sb.append(" in (");
            for (int i = 0; i < mac.length; i++) {
                sb.append("'");
                sb.append(escape(mac[i]));
                sb.append("'");
                if (i + 1 < mac.length) {
                    sb.append(",");
                }
            }
            sb.append(")");
            Logger.MANAGER.info("The Sql is" + sb.toString());
            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            } catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            }
            OrderedMap[] rs = dbConnection.select(sb.toString());
            if (rs.length < 1) {
                return new String[0];
            }
            // The MACs come back as stored, in the order the database returns them.
            String[] existsMacs = new String[rs.length];
            for (int i = 0; i < rs.length; i++) {
                existsMacs[i] = rs[i].get("Terminal_MACAddress");
            }
            return existsMacs;

        } catch (SQLException exp) {
            Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is"
                    + exp);
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * Returns {registered set, unregistered set}. Both are sets, so a MAC given twice appears
     * once. A MAC counts as registered only when the string read back equals the input exactly.
     */
    public Object[] checkTerminalRegisteredUnregistered(String[] mac)
            throws DBAccessException {
        // Raw sets holding the MAC strings read from rows and passed in.
        Set existsMacs = new HashSet();
        Set notExistMacs = new HashSet();
        // A plain copy of the input in order, so each input entry, duplicates included, is tested
        // below.
        ArrayList allMacs = new ArrayList();
        for (int i = 0; i < mac.length; i++) {
            allMacs.add(mac[i]);
        }
        DBConnection dbConnection = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT * FROM ");
            sb.append("Terminal");
            sb.append(" WHERE ");
            sb.append("Terminal_MACAddress");
            sb.append(" in (");
            for (int i = 0; i < mac.length; i++) {
                sb.append("'");
                sb.append(escape(mac[i]));
                sb.append("'");
                if (i + 1 < mac.length) {
                    sb.append(",");
                }
            }
            sb.append(")");
            Logger.MANAGER.info("The Sql is" + sb.toString());
            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            } catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            }
            OrderedMap[] rs = dbConnection.select(sb.toString());
            for (int i = 0; i < rs.length; i++) {
                // The stored MAC text is added, and that is what the contains test below compares
                // with.
                existsMacs.add(rs[i].get("Terminal_MACAddress"));
            }
            for (int i = 0; i < allMacs.size(); i++) {
                // Example: input {A, B, A} with only A registered gives registered {A} and
                // unregistered {B}, because the sets drop the repeat.
                if (!existsMacs.contains(allMacs.get(i))) {
                    notExistMacs.add(allMacs.get(i));
                }
            }

            return new Object[] { existsMacs, notExistMacs };

        } catch (SQLException exp) {
            Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is"
                    + exp);
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * Inserts a disposal row for each terminal on this connection's transaction, then deletes them
     * all from Terminal through deleteTerminals, which uses its own connection and transaction.
     * Returns the number deleted, or: -4 when an owner is missing, -5 when a disposal insert
     * fails, -2 when fewer terminals were deleted than inserted, and 0 for an empty list.
     */
    private int moveToDisposeAndDeleteTerminal(TerminalList terminalList,
            HashMap mac_releasedTime) throws DBAccessException {
        DBConnection dbConnection = null;
        int i;
        if (terminalList != null && terminalList.size() >= 1) {
            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
                // Auto-commit off so the disposal inserts stay pending until the outcome of the
                // Terminal deletes is known.
                dbConnection.setAutoCommitModeOff();
                // The MACs whose disposal insert succeeded, in list order; these are the ones
                // handed to deleteTerminals.
                ArrayList<String> deleteTerminalsMAC = new ArrayList<String>();
                // Filled by getInsertDisposalSql with the disposal time written for each MAC;
                // deleteTerminals reads it to write the history file.
                HashMap<String, String> macDisposedTime = new HashMap<String, String>();
                // Keeps each insert's SQL by MAC so the insert can run again after a rollback with
                // the same disposal time.
                HashMap<String, String> disposalSql = new HashMap<String, String>();
                for (i = 0; i < terminalList.size(); i++) {
                    String sql;
                    Terminal terminal = terminalList.get(i);
                    sql = " Select * from DisposalTerminal where Terminal_MACAddress Like '"
                            + escape(terminal.getMACAddress()) + "'";
                    Logger.MANAGER.info("The Sql is" + sql);

                    /*
                     * Check user is exists.
                     */
                    String user_query = " Select User_ID from Users where user_id = '" + terminal.getUserID() + "'";
                    OrderedMap[] rs_user = dbConnection.select(user_query);
                    if (rs_user.length > 0) {
                        // Fills macDisposedTime, which deleteTerminals then uses to write the
                        // history file, so every insert must come before the deletion.
                        sql = getInsertDisposalSql(terminal,
                                mac_releasedTime, macDisposedTime);
                        Logger.MANAGER.fine("Sql = " + sql);
                        Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
                        // Only a count of exactly 1 counts as success.
                        int result = dbConnection.execute(sql);
                        if (result == 1) {
                            deleteTerminalsMAC.add(terminal.getMACAddress());
                            disposalSql.put(terminal.getMACAddress(), sql);
                        } else {
                            // Undoes the inserts already made for earlier terminals, so a failed
                            // insert leaves the disposal table unchanged.
                            dbConnection.rollback();
                            Logger.MANAGER
                                    .info("Insert terminal info to disposal table was failed.");
                            Logger.EXCEPTION
                                    .log(
                                            Level.WARNING,
                                            "The Exception is : Insert terminal info to disposal table was failed.");
                            return -5;
                        }
                    } else {
                        Logger.MANAGER.info("The User does not exist");
                        Logger.EXCEPTION.log(Level.WARNING,
                                "The Exception is : The User does not exist");
                        dbConnection.rollback();
                        // The same rollback applies when an owner is missing, so no disposal rows
                        // and no deletions remain.
                        return -4;
                    }
                }

                // Runs on its own connection and commits there, while the inserts on this
                // connection are still uncommitted.
                int result = deleteTerminals(deleteTerminalsMAC
                        .toArray(new String[deleteTerminalsMAC.size()]),
                        macDisposedTime);
                // A terminal that deleteTerminals skips because it is in CurrentLocation makes the
                // counts differ; the disposal inserts are then rolled back and made again for the
                // terminals that were deleted.
                if (result != deleteTerminalsMAC.size()) {
                    Logger.MANAGER
                            .info("The Terminal deletion failed in cleanup terminal");
                    Logger.EXCEPTION
                            .log(
                                    Level.WARNING,
                                    "The Exception is : The Terminal deletion failed in cleanup terminal");
                    // Drops every pending insert before redoing only the ones that match a real
                    // deletion.
                    dbConnection.rollback();
                    // Example: inserts for A, B and C are pending; deleteTerminals skips B and
                    // returns 2. After the rollback B is still in Terminal, so it is removed from
                    // the list, the inserts for A and C run again and are committed, and -2 is
                    // returned.
                    String[] remaining = checkTerminalIsExists(deleteTerminalsMAC
                            .toArray(new String[deleteTerminalsMAC.size()]));
                    for (int k = 0; k < remaining.length; k++) {
                        deleteTerminalsMAC.remove(remaining[k]);
                    }
                    for (int k = 0; k < deleteTerminalsMAC.size(); k++) {
                        // Re-runs the saved SQL text, so the disposal date matches the one already
                        // written to the history file.
                        dbConnection.execute(disposalSql.get(deleteTerminalsMAC.get(k)));
                    }
                    dbConnection.commit();
                    return -2;
                }
                // The disposal inserts are committed only for the terminals that were deleted.
                dbConnection.commit();
                // Equal to the number of terminals moved, which here equals the number of disposal
                // rows inserted.
                return result;
            } catch (SQLException exp) {
                Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is"
                        + exp);
                throw new DBAccessException(exp);
            } catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            } finally {
                if (dbConnection != null) {
                    try {
                        // Runs on every exit after a connection was taken. A failure to restore
                        // auto-commit is logged so close still runs.
                        dbConnection.setAutoCommitModeOn();
                    } catch (SQLException e) {
                        Logger.EXCEPTION.log(Level.WARNING,
                                "While set Auto commitMode.", e);
                    }
                    dbConnection.close();
                }
            }
        }
        // Reached for a null or empty list, with no connection taken.
        return 0;
    }

    /**
     * Builds the INSERT for one Terminal row. The column list and the VALUES list are filled by
     * two runs of the same tests in the same order, and a column is written only when its value
     * is. Any change to a test or to the order must be made in both halves, or values land in the
     * wrong columns.
     */
    private String getRegisterSql(Terminal terminal) {

        // Set to 1 once anything has been appended, so later parts know to put a comma before
        // their own text.
        int alreadySet = 0;
        StringBuffer sb = new StringBuffer();

        sb.append("INSERT INTO ");
        sb.append("Terminal");
        sb.append(" ( ");

        // A user ID of 0 counts as unset and the column is left out.
        if (terminal.getUserID() != 0) {
            sb.append("Terminal_UserID");
            alreadySet = 1;
        }
        if (terminal.getMACAddress() != null
                && terminal.getMACAddress().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("Terminal_MACAddress");
            alreadySet = 1;
        }
        if (terminal.getTerminalName() != null
                && terminal.getTerminalName().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("Terminal_Name");
            alreadySet = 1;
        }
        if (terminal.getTerminalDescription() != null
                && terminal.getTerminalDescription().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("Terminal_Description");
            alreadySet = 1;
        }

        if (terminal.getTerminalAllocation() != null
                && terminal.getTerminalAllocation().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("Address_Allocation");
            alreadySet = 1;
        }

        if (terminal.getEntryDate() != null
                && terminal.getEntryDate().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("Terminal_AddDate");
            alreadySet = 1;

        }
        // Zero is a valid address type here; only a negative value leaves the column out.
        if (terminal.getAddressType() >= 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("addresstype");
            alreadySet = 1;
        }

        if (terminal.getIpAddress() != null
                && terminal.getIpAddress().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("terminal_ipaddress");
            alreadySet = 1;
        }

        // IDs of 0 or below are left out of the INSERT.
        if (terminal.getGLocationID() > 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("glocation_id");
            alreadySet = 1;
        }
        if (terminal.getOrganizationID() > 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("organization_id");
            alreadySet = 1;
        }
        if (terminal.getNLocationID() > 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("nlocation_id");
            alreadySet = 1;
        }
        if (terminal.getTerminalKey() != null
                && terminal.getTerminalKey().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("terminal_key");
            alreadySet = 1;
        }

        // Example: user 5, MAC m, allocation Static, address type 0, address "a,b" and nothing
        // else set give the columns Terminal_UserID, Terminal_MACAddress, Address_Allocation,
        // addresstype, terminal_ipaddress and the values '5', 'm', 'Static', '0', 'a'. If no test
        // passes, both lists are empty.
        sb.append(") VALUES (");
        // Reset so the first value written gets no comma before it.
        alreadySet = 0;
        if (terminal.getUserID() != 0) {
            // The numeric user ID is written as quoted text, as are the other numbers below.
            sb.append(" '" + terminal.getUserID() + "'");
            alreadySet = 1;
        }
        if (terminal.getMACAddress() != null
                && terminal.getMACAddress().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("  '" + escape(terminal.getMACAddress()) + "' ");
            alreadySet = 1;
        }
        if (terminal.getTerminalName() != null
                && terminal.getTerminalName().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            // These fields were checked non-null above, so escapeSpecials is called on them
            // directly.
            sb.append("  '"
                    + DataManager.escapeSpecials(terminal.getTerminalName())
                    + "' ");
            alreadySet = 1;
        }
        if (terminal.getTerminalDescription() != null
                && terminal.getTerminalDescription().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb
                    .append("  '"
                            + DataManager.escapeSpecials(terminal
                                    .getTerminalDescription()) + "' ");
            alreadySet = 1;
        }
        if (terminal.getTerminalAllocation() != null
                && terminal.getTerminalAllocation().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("  '" + escape(terminal.getTerminalAllocation()) + "' ");
            alreadySet = 1;
        }

        if (terminal.getEntryDate() != null
                && terminal.getEntryDate().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            // The column is included only when the terminal carries an entry date, but the value
            // stored is the current system date, not that entry date.
            sb.append("  '" + DateUtils.getSystemDate() + "' ");
            alreadySet = 1;
        }
        if (terminal.getAddressType() >= 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("  '" + terminal.getAddressType() + "' ");
            alreadySet = 1;

        }

        if (terminal.getIpAddress() != null
                && terminal.getIpAddress().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            // Only the first comma entry goes in the row; registerTerminal inserts the rest as
            // address rows.
            String[] ipArray = terminal.getIpAddress().split(",");
            sb.append(" '" + DataManager.escapeSpecials(ipArray[0]) + "' ");
            alreadySet = 1;
        }

        if (terminal.getGLocationID() > 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("  '" + terminal.getGLocationID() + "' ");
            alreadySet = 1;
        }
        if (terminal.getOrganizationID() > 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("  '" + terminal.getOrganizationID() + "' ");
            alreadySet = 1;
        }
        if (terminal.getNLocationID() > 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("  '" + terminal.getNLocationID() + "' ");
            alreadySet = 1;
        }

        if (terminal.getTerminalKey() != null
                && terminal.getTerminalKey().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb
                    .append("  '"
                            + DataManager.escapeSpecials(terminal
                                    .getTerminalKey()) + "' ");

            alreadySet = 1;
        }
        sb.append(")");

        return sb.toString();

    }

    /**
     * Builds the INSERT for one DisposalTerminal row with the same two-half rule as
     * getRegisterSql: names and values must be tested in the same order under the same conditions.
     * As a side effect it records the disposal time it writes in macDisposedTime, under the
     * terminal's MAC.
     */
    private String getInsertDisposalSql(Terminal terminal,
            HashMap mac_releasedTime,
            HashMap<String, String> macDisposedTime) {
        int alreadySet = 0;
        StringBuffer sb = new StringBuffer();

        sb.append("INSERT INTO ");
        sb.append("DisposalTerminal");
        sb.append(" ( ");

        // The column order differs from getRegisterSql: the add date comes after the address, and
        // the key comes before the organization. The values half below follows this order.
        if (terminal.getUserID() != 0) {
            sb.append("Terminal_UserID");
            alreadySet = 1;
        }
        if (terminal.getMACAddress() != null
                && terminal.getMACAddress().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("Terminal_MACAddress");
            alreadySet = 1;
        }
        if (terminal.getTerminalName() != null
                && terminal.getTerminalName().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("Terminal_Name");
            alreadySet = 1;
        }
        if (terminal.getTerminalDescription() != null
                && terminal.getTerminalDescription().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("Terminal_Description");
            alreadySet = 1;
        }

        if (terminal.getTerminalAllocation() != null
                && terminal.getTerminalAllocation().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("Address_Allocation");
            alreadySet = 1;
        }

        if (terminal.getAddressType() >= 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("addresstype");
            alreadySet = 1;
        }

        if (terminal.getIpAddress() != null
                && terminal.getIpAddress().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("terminal_ipaddress");
            alreadySet = 1;
        }

        if (terminal.getEntryDate() != null
                && terminal.getEntryDate().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("Terminal_AddDate");
            alreadySet = 1;

        }

        // The modify date is carried into the disposal row; getRegisterSql has no modify-date
        // column.
        if (terminal.getModifyDate() != null
                && terminal.getModifyDate().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("Terminal_ModifyDate");
            alreadySet = 1;
        }

        // The last-found date is the release time the caller gave for this MAC; a terminal with no
        // entry in mac_releasedTime gets no value for this column.
        if (terminal.getMACAddress() != null
                && mac_releasedTime.get(terminal.getMACAddress()) != null) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("Terminal_LastFoundDate");
            alreadySet = 1;
        }

        if (alreadySet == 1) {
            sb.append(" , ");
        }
        // The disposal date is always written, so the comma before it depends only on whether an
        // earlier column was added.
        sb.append("Terminal_DisposalDate");
        alreadySet = 1;

        if (terminal.getGLocationID() > 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("glocation_id");
            alreadySet = 1;
        }
        if (terminal.getNLocationID() > 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("nlocation_id");
            alreadySet = 1;
        }

        if (terminal.getTerminalKey() != null
                && terminal.getTerminalKey().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("terminal_key");
            alreadySet = 1;
        }
        if (terminal.getOrganizationID() > 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("organization_id");
            alreadySet = 1;
        }
        // Addresses after the first go into the one comma-separated TerminalAddresses column, and
        // only when there is more than one address.
        if (terminal.getIpAddress() != null
                && terminal.getIpAddress().trim().length() != 0) {
            // The address is split once for the column list and once for the values. Both splits
            // see the same string, so they agree on whether TerminalAddresses is written.
            String[] ipArray = terminal.getIpAddress().split(",");
            if (ipArray != null && ipArray.length > 1) {
                if (alreadySet == 1) {
                    sb.append(" , ");
                }
                sb.append("TerminalAddresses");
                alreadySet = 1;
            }
        }

        sb.append(") VALUES (");
        alreadySet = 0;

        if (terminal.getUserID() != 0) {
            sb.append(" '" + terminal.getUserID() + "'");
            alreadySet = 1;
        }

        if (terminal.getMACAddress() != null
                && terminal.getMACAddress().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("  '" + escape(terminal.getMACAddress()) + "' ");
            alreadySet = 1;
        }
        if (terminal.getTerminalName() != null
                && terminal.getTerminalName().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }

            sb.append("  '"
                    + DataManager.escapeSpecials(terminal.getTerminalName())
                    + "' ");
            alreadySet = 1;
        }
        if (terminal.getTerminalDescription() != null
                && terminal.getTerminalDescription().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }

            sb
                    .append("  '"
                            + DataManager.escapeSpecials(terminal
                                    .getTerminalDescription()) + "' ");
            alreadySet = 1;
        }
        if (terminal.getTerminalAllocation() != null
                && terminal.getTerminalAllocation().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("  '" + escape(terminal.getTerminalAllocation()) + "' ");
            alreadySet = 1;
        }

        if (terminal.getAddressType() >= 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("  '" + terminal.getAddressType() + "' ");
            alreadySet = 1;
        }
        if (terminal.getIpAddress() != null
                && terminal.getIpAddress().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            String[] ipArray = terminal.getIpAddress().split(",");
            // The row's address is the first comma entry, as in getRegisterSql.
            sb.append(" '" + DataManager.escapeSpecials(ipArray[0]) + "' ");
            alreadySet = 1;
        }

        if (terminal.getEntryDate() != null
                && terminal.getEntryDate().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            // Unlike getRegisterSql, the entry and modify dates are copied from the terminal as
            // they are, so the disposal row keeps the original dates.
            sb.append("  '" + escape(terminal.getEntryDate()) + "' ");
            alreadySet = 1;
        }
        if (terminal.getModifyDate() != null
                && terminal.getModifyDate().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("  '" + escape(terminal.getModifyDate()) + "' ");
            alreadySet = 1;

        }

        if (terminal.getMACAddress() != null
                && mac_releasedTime.get(terminal.getMACAddress()) != null) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }

            // The release time is escaped and quoted as the caller gave it, with no reformatting.
            sb.append("  '" + escape(mac_releasedTime.get(terminal.getMACAddress()))
                    + "' ");
            alreadySet = 1;
        }

        // The comma here depends only on whether an earlier value was written, matching the column
        // half.
        if (alreadySet == 1) {
            sb.append(" , ");
        }

        // The same string goes into the row and into macDisposedTime, so the history record
        // written by writeDeleteTerminals carries the exact disposal time stored in the database.
        String disposedDate = getSystemDate();
        sb.append("  '" + disposedDate + "' ");
        alreadySet = 1;
        // A MAC that appears twice in the list replaces its earlier entry with the later time.
        macDisposedTime.put(terminal.getMACAddress(), disposedDate);

        if (terminal.getGLocationID() > 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("  '" + terminal.getGLocationID() + "' ");
            alreadySet = 1;
        }
        if (terminal.getNLocationID() > 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("  '" + terminal.getNLocationID() + "' ");
            alreadySet = 1;
        }

        if (terminal.getTerminalKey() != null
                && terminal.getTerminalKey().trim().length() != 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("  '"
                    + DataManager.escapeSpecials(terminal.getTerminalKey())
                    + "' ");
            alreadySet = 1;
        }
        if (terminal.getOrganizationID() > 0) {
            if (alreadySet == 1) {
                sb.append(" , ");
            }
            sb.append("  '" + terminal.getOrganizationID() + "' ");
            alreadySet = 1;
        }

        if (terminal.getIpAddress() != null
                && terminal.getIpAddress().trim().length() != 0) {
            String[] ipArray = terminal.getIpAddress().split(",");
            if (ipArray != null && ipArray.length > 1) {
                if (alreadySet == 1) {
                    sb.append(" , ");
                }
                StringBuffer ipSB = new StringBuffer();
                // Example: "a,b,c" gives 'a' as the row address and 'b,c' as TerminalAddresses,
                // while "a" alone writes no TerminalAddresses value.
                for (int i = 1; i < ipArray.length; i++) {
                    if (i != 1) {
                        ipSB.append(",");
                    }
                    ipSB.append(ipArray[i]);
                }

                // The extra addresses are joined first and then escaped as one string.
                sb.append(" '" + DataManager.escapeSpecials(ipSB.toString())
                        + "'");
                alreadySet = 1;
            }
        }

        sb.append(")");

        return sb.toString();
    }

    /**
     * Updates the details of terminal info to Terminal Table.
     * 
     * @param termAndMac
     *            the terminal and its old MAC address
     * @return 1 on success, otherwise a negative status.
     * @throws DBAccessException
     */
    public int modifyTerminal(Object[] termAndMac) throws DBAccessException {
        DBConnection dbConnection = null;
        // termAndMac must hold a Terminal at index 0 and a String at index 1. Other types fail
        // with ClassCastException before any connection is taken.
        Terminal terminal = (Terminal) termAndMac[0];
        String oldAddress = (String) termAndMac[1];
        int i;
        try {
            // The old row is found with LIKE, taking the old MAC as a pattern.
            String sql = "Select * from Terminal where Terminal_MACAddress Like '" + escape(oldAddress) + "'";
            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
                // Auto-commit is off for every statement below. The early returns restore it
                // themselves; the inner try's finally covers the rest.
                dbConnection.setAutoCommitModeOff();
            } catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                Logger.EXCEPTION.warning("DB connection failed");
                throw new DBAccessException(e);
            }

            OrderedMap[] rs = dbConnection.select(sql);
            if (rs.length == 0) {
                // Mac address does not exist.
                Logger.MANAGER.info("The Old record does not Exits");
                // Restored here by hand, because these returns come before the inner try whose
                // finally does it.
                dbConnection.setAutoCommitModeOn();
                return -3;
            }

            // The overlap and CurrentLocation checks apply only when the MAC changes; keeping the
            // same MAC skips both.
            if (!oldAddress.equals(terminal.getMACAddress())) {
                Logger.MANAGER.fine("MAC Address = " + terminal.getMACAddress());
                // Check whether the new MAC address overlaps an existing one.
                sql = " Select * from Terminal";
                sql = sql + " where Terminal_MACAddress Like '"
                        + escape(terminal.getMACAddress()) + "'";
                Logger.MANAGER.info("The over Lapping query is " + sql);
                // Finds any row that the new MAC matches as a pattern, on the same connection.
                rs = dbConnection.select(sql);
                if (rs != null && rs.length > 0) {
                    Logger.MANAGER.info("The MacAddress is OverLapping");
                    Logger.MANAGER.info("The MacAddress is OverLapping");
                    dbConnection.setAutoCommitModeOn();
                    // -5 means the new MAC is already registered; nothing has been changed yet.
                    return -5;
                }

                // -4 comes back when the old MAC has a CurrentLocation row, and the update is not
                // attempted.
                int result = checkInCurrentLocation(oldAddress);
                if (result != 1) {
                    dbConnection.setAutoCommitModeOn();
                    return result;
                }
            }
            try {
                // Address rows of both MACs are cleared, so the extra addresses are rebuilt only
                // under the new MAC, from the comma list after its first entry.
                sql = getTerminalIPTBLDeletionSQL(oldAddress);
                Logger.MANAGER.fine("Sql = " + sql);
                Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
                dbConnection.execute(sql);
                // Clears rows for the new MAC as well, so address rows already stored under that
                // MAC are removed before the new ones go in.
                sql = getTerminalIPTBLDeletionSQL(terminal.getMACAddress());
                Logger.MANAGER.fine("Sql = " + sql);
                Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
                dbConnection.execute(sql);

                sql = getModifySql(terminal, oldAddress);
                Logger.MANAGER.fine("Sql = " + sql);
                Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
                Logger.MANAGER.info("The Update Query is" + sql);
                // The UPDATE finds the row by exact match on the old MAC and writes every column,
                // the new MAC included.
                dbConnection.execute(sql);

                if (terminal.getIpAddress() != null
                        && terminal.getIpAddress().trim().length() > 0) {
                    // Example: "a,b" writes a to the row through getModifySql and inserts b as an
                    // address row under the new MAC.
                    String[] ipArray = terminal.getIpAddress().split(",");
                    if (ipArray.length > 1) {
                        for (int ipIndex = 1; ipIndex < ipArray.length; ipIndex++) {
                            if ((ipArray[ipIndex] != null)
                                    && ipArray[ipIndex].trim().length() >= 1) {
                                sql = getTerminalIPRegisterSQL(terminal
                                        .getMACAddress(), terminal
                                        .getAddressType(), ipArray[ipIndex]);
                                Logger.MANAGER.fine("Sql = " + sql);
                                Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
                                dbConnection.execute(sql);
                            }
                        }
                    }
                }
                // The address deletes, the update and the address inserts commit together.
                dbConnection.commit();
                // Set only after the commit. Every failure path above throws or returns, so the
                // method returns 1 whenever it gets this far.
                i = 1;
            } catch (SQLException exp) {
                Logger.MANAGER
                        .info("Exception in Updation. So rollback is executed.");
                Logger.EXCEPTION.log(Level.WARNING, "The Exception is"
                        + exp);
                // Rolls back all of them before the exception is wrapped.
                dbConnection.rollback();
                throw new DBAccessException(exp);
            } finally {
                // Restores auto-commit after the commit and after a failure alike.
                dbConnection.setAutoCommitModeOn();
            }

        } catch (SQLException exp) {
            Logger.MANAGER.info("Exception in Updation");
            Logger.EXCEPTION.log(Level.WARNING, "The Exception is"
                    + exp);
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }

        return i;
    }

    /**
     * Same steps and return values as modifyTerminal. The UPDATE comes from getModifySqlForUndo,
     * which also writes the user ID and matches the old MAC with LIKE.
     */
    public int overwriteUndoTerminal(Object[] termAndMac)
            throws DBAccessException {
        DBConnection dbConnection = null;
        Terminal terminal = (Terminal) termAndMac[0];
        String oldAddress = (String) termAndMac[1];
        int i;
        try {
            String sql = "Select * from Terminal where Terminal_MACAddress Like '" + escape(oldAddress) + "'";
            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
                dbConnection.setAutoCommitModeOff();
            } catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                Logger.EXCEPTION.warning("DB connection failed");
                throw new DBAccessException(e);
            }

            OrderedMap[] rs = dbConnection.select(sql);
            if (rs.length == 0) {
                // Mac address does not exist.
                Logger.MANAGER.info("The Old record does not Exits");
                dbConnection.setAutoCommitModeOn();
                return -3;
            }

            if (!oldAddress.equals(terminal.getMACAddress())) {
                Logger.MANAGER.fine("MAC Address = " + terminal.getMACAddress());
                // Check whether the new MAC address overlaps an existing one.
                sql = " Select * from Terminal";
                sql = sql + " where Terminal_MACAddress Like '"
                        + escape(terminal.getMACAddress()) + "'";
                Logger.MANAGER.info("The over Lapping query is " + sql);
                rs = dbConnection.select(sql);
                if (rs != null && rs.length > 0) {
                    Logger.MANAGER.info("The MacAddress is OverLapping");
                    Logger.MANAGER.info("The MacAddress is OverLapping");
                    dbConnection.setAutoCommitModeOn();
                    return -5;
                }

                int result = checkInCurrentLocation(oldAddress);
                if (result != 1) {
                    dbConnection.setAutoCommitModeOn();
                    return result;
                }
            }
            try {
                // When called from undoDisposedTerminal the old and new MAC are the same, so both
                // deletes clear the same address rows.
                sql = getTerminalIPTBLDeletionSQL(oldAddress);
                Logger.MANAGER.fine("Sql = " + sql);
                Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
                dbConnection.execute(sql);
                sql = getTerminalIPTBLDeletionSQL(terminal.getMACAddress());
                Logger.MANAGER.fine("Sql = " + sql);
                Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
                dbConnection.execute(sql);

                // Writes the user ID and every other field over the existing row, found with LIKE
                // on the old MAC.
                sql = getModifySqlForUndo(terminal, oldAddress);
                Logger.MANAGER.fine("Sql = " + sql);
                Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
                Logger.MANAGER.info("The Update Query is" + sql);
                dbConnection.execute(sql);

                if (terminal.getIpAddress() != null
                        && terminal.getIpAddress().trim().length() > 0) {
                    String[] ipArray = terminal.getIpAddress().split(",");
                    if (ipArray.length > 1) {
                        for (int ipIndex = 1; ipIndex < ipArray.length; ipIndex++) {
                            if ((ipArray[ipIndex] != null)
                                    && ipArray[ipIndex].trim().length() >= 1) {
                                sql = getTerminalIPRegisterSQL(terminal
                                        .getMACAddress(), terminal
                                        .getAddressType(), ipArray[ipIndex]);
                                Logger.MANAGER.fine("Sql = " + sql);
                                Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
                                dbConnection.execute(sql);
                            }
                        }
                    }
                }
                dbConnection.commit();
                i = 1;
            } catch (SQLException exp) {
                Logger.MANAGER
                        .info("Exception in Updation. So rollback is executed.");
                Logger.EXCEPTION.log(Level.WARNING, "The Exception is"
                        + exp);
                dbConnection.rollback();
                throw new DBAccessException(exp);
            } finally {
                dbConnection.setAutoCommitModeOn();
            }

        } catch (SQLException exp) {
            Logger.MANAGER.info("Exception in Updation");
            Logger.EXCEPTION.log(Level.WARNING, "The Exception is"
                    + exp);
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }

        return i;
    }

    /**
     * The caller owns the returned connection and must close it.
     */
    public DBConnection createDBConnection() throws DBAccessException {
        try {
            // Both pool failures are wrapped in DBAccessException as in the other methods; nothing
            // in this method closes the connection.
            return DBConnectionPoolManager.getInstance().getConnection();
        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }

    }

    /**
     * The new owner is the user ID of the first element, applied to every listed MAC. Returns
     * {status, list}: -2 for null or empty input, -6 when that user is missing or marked deleted,
     * and otherwise 1 with the MACs found in Terminal after the update.
     */
    public Object[] terminalOwnerUpdate(Terminal[] terminalArray) throws DBAccessException {
        DBConnection dbConnection = null;
        // Raw list of the MAC strings read back after the update.
        List successList = new ArrayList();
        if (terminalArray == null || terminalArray.length == 0) {
            // The status is autoboxed to an Integer in the returned array.
            return new Object[] { -2, null };
        }
        // Every element's MAC is used below, but only the first element's user ID.
        long newUserID = terminalArray[0].getUserID();
        try {
            dbConnection = DBConnectionPoolManager.getInstance().getConnection();
        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }

        try {
            StringBuffer sb = new StringBuffer();

            sb = new StringBuffer();
            sb.append("Select * from ");
            sb.append("Users");
            sb.append(" where ");
            sb.append("User_ID");
            sb.append(" = '");
            // The ID is compared as quoted text, and a user with a delete date does not match.
            sb.append(newUserID);
            sb.append("' and ");
            sb.append("User_DeleteDate");
            sb.append(" is null;");
            OrderedMap[] rs2 = dbConnection.select(sb.toString());
            // -6 returns before any update, so neither the table nor the history file changes.
            if (rs2.length == 0) {
                // User doesn't exist.
                Logger.MANAGER.info("The User who has new User ID does not Exists");
                return new Object[] { -6, null };
            }

            sb = new StringBuffer();
            sb.append("Update ");
            sb.append("Terminal");
            sb.append(" set ");
            sb.append("Terminal_UserID");
            sb.append(" = ");
            // Written unquoted here, unlike in the Users check above.
            sb.append(newUserID);
            sb.append(", ");
            sb.append("Terminal_ModifyDate");
            sb.append("='");
            // The modify date is the system date at the time the SQL is built.
            sb.append(DateUtils.getSystemDate());
            sb.append("' WHERE ");
            sb.append("Terminal_MACAddress");
            sb.append(" IN (");
            // Example: MACs A and B give IN ('A','B'); the comma test is on the index.
            for (int i = 0; i < terminalArray.length; i++) {
                sb.append("'" + escape(terminalArray[i].getMACAddress()) + "'");
                if (i + 1 != terminalArray.length) {
                    sb.append(",");
                }
            }
            sb.append(");");

            Logger.MANAGER.fine("Sql = " + sb.toString());
            Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
            Logger.MANAGER.info("The Update Query is" + sb.toString());
            // Runs in the connection's default commit mode; no rollback covers it.
            dbConnection.execute(sb.toString());

            sb = new StringBuffer();
            sb.append("Select ");
            sb.append("Terminal_MACAddress");
            sb.append(" from ");
            sb.append("Terminal");
            sb.append(" where ");
            sb.append("Terminal_MACAddress");
            sb.append(" in (");
            for (int i = 0; i < terminalArray.length; i++) {
                sb.append("'" + escape(terminalArray[i].getMACAddress()) + "'");
                if (i + 1 != terminalArray.length) {
                    sb.append(",");
                }
            }
            sb.append(");");
            // Lists the MACs that exist in Terminal, not the rows the update changed; unknown MACs
            // are absent.
            OrderedMap[] rs = dbConnection.select(sb.toString());
            if (rs != null) {
                for (int i = 0; i < rs.length; i++) {
                    successList.add(rs[i].get("Terminal_MACAddress"));
                }
            }

            // Rewrites the registration history with the new owner after the database update.
            changeOwner(terminalArray);

            return new Object[] { 1, successList };
        } catch (SQLException exp) {
            Logger.MANAGER.info("Exception in Updation");
            Logger.EXCEPTION.log(Level.WARNING, "The Exception is"
                    + exp);
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * Writes every column. A blank name, description or allocation becomes NULL, and location and
     * organization IDs are written even when 0. The row is found by exact match on the old MAC.
     */
    private String getModifySql(Terminal terminal, String oldAddress) {
        StringBuffer sb = new StringBuffer();

        sb.append("UPDATE ");
        sb.append("Terminal SET ");
        sb.append("Terminal_MACAddress");
        // The new MAC is written without a blank check, unlike getModifySqlForUndo, which sets it
        // to NULL when blank.
        sb.append("= '" + escape(terminal.getMACAddress()) + "', ");
        sb.append("Terminal_UserID");
        sb.append(" = ");
        // The owner is written as an unquoted number.
        sb.append(terminal.getUserID());
        sb.append(", ");
        sb.append("Terminal_ModifyDate");
        sb.append(" = ");
        // The modify date is the current system date, not the date carried on the terminal.
        sb.append(" '" + getSystemDate() + "' , ");

        if (terminal.getTerminalName() != null
                && terminal.getTerminalName().trim().length() != 0) {
            sb.append("Terminal_Name");
            sb.append("= '"
                    + DataManager.escapeSpecials(terminal.getTerminalName())
                    + "', ");
        } else {
            sb.append("Terminal_Name = NULL , ");
        }
        if (terminal.getTerminalDescription() != null
                && terminal.getTerminalDescription().trim().length() != 0) {
            sb.append("Terminal_Description");
            sb
                    .append("= '"
                            + DataManager.escapeSpecials(terminal
                                    .getTerminalDescription()) + "', ");
        } else {
            sb.append("Terminal_Description = NULL , ");
        }

        sb.append("glocation_id");
        sb.append("= '");
        // The location and organization IDs are written as quoted numbers, zero included.
        sb.append(terminal.getGLocationID());
        sb.append("', ");
        sb.append("nlocation_id");
        sb.append("= '");
        sb.append(terminal.getNLocationID());
        sb.append("', ");
        sb.append("organization_id");
        sb.append("= '");
        sb.append(terminal.getOrganizationID());
        sb.append("', ");

        sb.append("addresstype");
        sb.append("= '");
        // The address type is written as it is, including a negative value.
        sb.append(terminal.getAddressType());
        sb.append("', ");

        sb.append("terminal_ipaddress");
        sb.append(" = ");
        if (terminal.getIpAddress() != null
                && terminal.getIpAddress().trim().length() >= 1) {
            // A value made only of commas, such as ",,", passes the trim test but splits into an
            // empty array, so the address is set to NULL.
            String[] ipArray = terminal.getIpAddress().split(",");
            if (ipArray.length > 0) {
                sb.append("'");
                // Example: "a,b" stores 'a' here; modifyTerminal inserts the rest into
                // TerminalAddress.
                sb.append(escape(ipArray[0]));
                sb.append("'");
            } else {
                sb.append("NULL");
            }
            sb.append(", ");
        } else {
            sb.append("NULL, ");
        }

        if (terminal.getTerminalAllocation() != null
                && terminal.getTerminalAllocation().trim().length() != 0) {
            sb.append("Address_Allocation");
            // A blank allocation becomes NULL, which getTerminals and the other Terminal readers
            // map to Dynamic.
            sb.append("= '" + escape(terminal.getTerminalAllocation()) + "' ");
        } else {
            sb.append("Address_Allocation = NULL ");
        }
        sb.append(" WHERE ");
        sb.append("Terminal_MACAddress = ");
        // Exact match on the old MAC, not LIKE.
        sb.append(" '" + escape(oldAddress) + "'");

        return sb.toString();
    }

    /**
     * Same as getModifySql, except that the MAC itself is set to NULL when blank and the row is
     * found with LIKE on the old MAC.
     */
    private String getModifySqlForUndo(Terminal terminal, String oldAddress) {
        StringBuffer sb = new StringBuffer();

        sb.append("UPDATE ");
        sb.append("Terminal SET ");
        sb.append("Terminal_UserID");
        sb.append(" = ");
        // The user ID comes before the MAC here, the reverse of getModifySql's order; the columns
        // written are otherwise the same.
        sb.append(terminal.getUserID());
        sb.append(", ");
        if (terminal.getMACAddress() != null
                && terminal.getMACAddress().trim().length() != 0) {
            sb.append("Terminal_MACAddress");
            sb.append("= '" + escape(terminal.getMACAddress()) + "', ");
        } else {
            sb.append("Terminal_MACAddress = NULL , ");
        }

        sb.append("Terminal_ModifyDate");
        sb.append(" = ");
        sb.append(" '" + getSystemDate() + "' , ");

        if (terminal.getTerminalName() != null
                && terminal.getTerminalName().trim().length() != 0) {
            sb.append("Terminal_Name");
            sb.append("= '"
                    + DataManager.escapeSpecials(terminal.getTerminalName())
                    + "', ");
        } else {
            sb.append("Terminal_Name = NULL , ");
        }
        if (terminal.getTerminalDescription() != null
                && terminal.getTerminalDescription().trim().length() != 0) {
            sb.append("Terminal_Description");
            sb
                    .append("= '"
                            + DataManager.escapeSpecials(terminal
                                    .getTerminalDescription()) + "', ");
        } else {
            sb.append("Terminal_Description = NULL , ");
        }

        sb.append("glocation_id");
        sb.append("= '");
        sb.append(terminal.getGLocationID());
        sb.append("', ");
        sb.append("nlocation_id");
        sb.append("= '");
        sb.append(terminal.getNLocationID());
        sb.append("', ");
        sb.append("organization_id");
        sb.append("= '");
        sb.append(terminal.getOrganizationID());
        sb.append("', ");

        sb.append("addresstype");
        sb.append("= '");
        sb.append(terminal.getAddressType());
        sb.append("', ");

        sb.append("terminal_ipaddress");
        sb.append(" = ");
        if (terminal.getIpAddress() != null
                && terminal.getIpAddress().trim().length() >= 1) {
            String[] ipArray = terminal.getIpAddress().split(",");
            if (ipArray.length > 0) {
                sb.append("'");
                sb.append(escape(ipArray[0]));
                sb.append("'");
            } else {
                sb.append("NULL");
            }
            sb.append(", ");
        } else {
            sb.append("NULL, ");
        }

        if (terminal.getTerminalAllocation() != null
                && terminal.getTerminalAllocation().trim().length() != 0) {
            sb.append("Address_Allocation");
            sb.append("= '" + escape(terminal.getTerminalAllocation()) + "' ");
        } else {
            sb.append("Address_Allocation = NULL ");
        }
        sb.append(" WHERE ");
        sb.append("Terminal_MACAddress Like ");
        sb.append("'" + escape(oldAddress) + "'");

        return sb.toString();
    }

    /**
     * Used for the disposal date in getInsertDisposalSql, the modify date in both UPDATE builders
     * and the age test in deleteDisposedTerminal, so these all share DateUtils's system-date text.
     */
    public static String getSystemDate() {
        return DateUtils.getSystemDate();

    }

    /**
     * String.valueOf turns a null argument into the text "null", so a null value is written as the
     * quoted string 'null', never as SQL NULL. String values built into SQL in this class go
     * through here or through DataManager.escapeSpecials directly.
     */
    private static String escape(Object value) {
        return DataManager.escapeSpecials(String.valueOf(value));
    }

    /**
     * Selects users who own at least one matching terminal; DISTINCT keeps one row for a user with
     * several matches. Name and description match as substrings, and when left blank they match
     * any value, NULL included.
     */
    protected String getSearchQuery(Terminal terminal) {
        StringBuffer sb = new StringBuffer();
        // Joins on the owner ID, so only users with at least one terminal can appear.
        sb.append("Select distinct Users.* from Users , Terminal");
        sb.append(" where User_ID = Terminal_UserID");
        if (terminal.getMACAddress() != null
                && terminal.getMACAddress().trim().length() != 0) {
            // The MAC uses escape and LIKE with no added wildcards, while the name and description
            // use escapeSpecialsForLike inside '%...%'.
            sb.append(" AND Terminal_MACAddress Like '"
                    + escape(terminal.getMACAddress()) + "'");
        }
        if (terminal.getTerminalName() != null
                && terminal.getTerminalName().trim().length() != 0) {
            sb.append(" AND Terminal_Name Like '%");
            // A name of just "%" becomes '%%', which matches any non-null name.
            if (!terminal.getTerminalName().trim().equals("%")) {
                sb
                        .append(DataManager
                                .escapeSpecialsForLike(terminal
                                        .getTerminalName()));
            }
            sb.append("%'");
        } else {
            // LIKE '%' matches every non-null name and IS NULL matches the rest, so a blank name
            // adds no real filter.
            sb.append(" AND (");
            sb.append("Terminal_Name");
            sb.append(" Like '%'");
            sb.append(" OR ");
            sb.append("Terminal_Name");
            sb.append(" is NULL )");
        }
        if (terminal.getTerminalDescription() != null
                && terminal.getTerminalDescription().trim().length() != 0) {
            sb
                    .append(" AND Terminal_Description Like '%"
                            + DataManager
                                    .escapeSpecialsForLike(terminal
                                            .getTerminalDescription()) + "%'");
        } else {
            sb.append(" AND (");
            sb.append("Terminal_Description");
            sb.append(" Like '%'");
            sb.append(" OR ");
            sb.append("Terminal_Description");
            sb.append(" is NULL )");
        }
        return sb.toString();
    }

    /**
     * Returns status -2 when no pooled connection is available, -1 when the connection fails, and
     * 0 on success. Users and terminals come from two separate queries with the same filters, so
     * the two lists are not paired row by row.
     */
    public UserTerminalList getSearchTerminals(Terminal terminal)
            throws DBAccessException {
        DBConnection dbConnection = null;
        UserList userDetails = new UserList();
        TerminalList terminalList = new TerminalList();
        // The result is filled in two steps, users then terminals, and its status is set to 0 only
        // at the end.
        UserTerminalList result = new UserTerminalList();
        String sql = getSearchQuery(terminal);
        try {
            Logger.MANAGER.fine("Getting Wanted Terminal list User sql " + sql);
            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            } catch (DBConnectionNotPooledException e) {
                // Pool problems do not throw here: the status goes back to the caller with both
                // lists null.
                return new UserTerminalList(null, null, -2);
            } catch (DBConnectionFailedException e) {
                return new UserTerminalList(null, null, -1);

            }
            OrderedMap[] maps = dbConnection.select(sql);
            for (int i = 0; i < maps.length; i++) {
                OrderedMap rs = maps[i];
                User userTmp = new User();
                // The user ID must be numeric text, or the search stops with
                // NumberFormatException.
                userTmp.setUserID(Long.parseLong(rs.get("User_ID")));
                userTmp.setName(rs.get("User_Name"));
                userTmp.setIdentification(rs.get("Identification"));
                userTmp.setEntryDate(rs.get("User_AddDate"));
                userTmp.setInfo(rs.get("User_Info"));
                userTmp.setModifyDate(rs.get("User_ModifyDate"));
                userTmp.setDeletedDate(rs.get("User_DeleteDate"));
                userTmp.setKana(rs.get("User_Kana"));
                userTmp.setOrganization(rs.get("User_Organization"));

                // An organization ID that does not parse falls back to 1.
                try {
                    userTmp.setOrganizationID(Long.parseLong(rs.get("organization_id")));
                } catch (NumberFormatException e) {
                    userTmp.setOrganizationID(1L);
                }
                userTmp.setMailAddress(rs.get("User_Email"));
                userTmp.setTelNumber(rs.get("User_Phone"));
                userDetails.add(userTmp);
            }
            result.setUserList(userDetails);
            Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());

            StringBuffer sb = new StringBuffer();
            // Queried from Terminal alone, without the Users join, so a terminal whose owner has
            // no Users row is listed even though that owner is not in the user list.
            sb.append("Select  * from Terminal");
            if (terminal.getMACAddress() != null
                    && terminal.getMACAddress().trim().length() != 0) {
                // With a MAC the clause continues with AND; without one it starts with WHERE, so
                // the name condition always comes next.
                sb.append(" where Terminal_MACAddress Like '"
                        + escape(terminal.getMACAddress()) + "' AND ");
            } else {
                sb.append(" WHERE ");
            }
            // Unlike getSearchQuery, a name of "%" is not treated specially here.
            if (terminal.getTerminalName() != null
                    && terminal.getTerminalName().trim().length() != 0) {
                sb
                        .append("Terminal_Name Like '%"
                                + DataManager.escapeSpecialsForLike(terminal
                                        .getTerminalName()) + "%'");
            } else {
                sb.append("(");
                sb.append("Terminal_Name");
                sb.append(" Like '%'");
                sb.append(" OR ");
                sb.append("Terminal_Name");
                sb.append(" is NULL )");
            }

            if (terminal.getTerminalDescription() != null
                    && terminal.getTerminalDescription().trim().length() != 0) {
                sb.append(" AND Terminal_Description Like '%"
                        + DataManager.escapeSpecialsForLike(terminal
                                .getTerminalDescription()) + "%'");
            } else {
                sb.append(" AND (");
                sb.append("Terminal_Description");
                sb.append(" Like '%'");
                sb.append(" OR ");
                sb.append("Terminal_Description");
                sb.append(" is NULL )");
            }
            sql = sb.toString();
            Logger.MANAGER.fine("Getting Wanted Terminal list Terminal sql " + sql);
            OrderedMap[] map = dbConnection.select(sql);
            for (int i = 0; i < map.length; i++) {
                OrderedMap rs = map[i];
                // Only the owner, MAC, name, description and allocation are filled.
                Terminal terminalTmp = new Terminal();
                // Only these fields are read, so location, organization, address and dates stay
                // unset on each result.
                terminalTmp.setUserID(Long.parseLong(rs.get("Terminal_UserID")));
                terminalTmp.setMACAddress(rs.get("Terminal_MACAddress"));
                terminalTmp.setTerminalName(rs.get("Terminal_Name"));
                terminalTmp.setTerminalDescription(rs
                        .get("Terminal_Description"));
                if ("Static".equalsIgnoreCase(rs.get("Address_Allocation"))) {
                    terminalTmp.setTerminalAllocation("Static");
                } else {
                    terminalTmp.setTerminalAllocation("Dynamic");
                }
                terminalList.add(terminalTmp);
            }
            result.setTerminalList(terminalList);
            result.setStatus(0);
            return result;
        } catch (SQLException exp) {
            Logger.MANAGER.info("The Sql Exception");
            Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is"
                    + exp);
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * Uses the caller's connection and commits after each terminal. No duplicate or owner check is
     * made. Only the first address is stored; extra addresses for the MAC are cleared, not
     * inserted.
     */
    public int registerTerminals(LinkedList termList, DBConnection dbConnection)
            throws DBAccessException {
        // Raw list; each element is cast to Terminal, so any other element type fails with
        // ClassCastException.
        Iterator iter = termList.iterator();
        while (iter.hasNext()) {
            Terminal term = (Terminal) iter.next();
            try {
                // Clears address rows for the MAC before the insert.
                String sql = getTerminalIPTBLDeletionSQL(term.getMACAddress());
                Logger.MANAGER.info("The Insert Query for Terminal is" + sql);
                dbConnection.execute(sql);
                sql = getRegisterSql(term);
                Logger.MANAGER.info("The Insert Query for Terminal is" + sql);
                dbConnection.execute(sql);

            } catch (SQLException sqlExp) {
                Logger.MANAGER
                        .info("The Sql Exception in registerTerminals().");
                Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is"
                        + sqlExp);
                try {
                    // On an insert failure this terminal's pending statements are rolled back, the
                    // caller's connection is closed, and the original exception is wrapped.
                    // Terminals committed earlier stay in the table.
                    dbConnection.rollback();
                } catch (SQLException rollbackExp) {
                    Logger.MANAGER
                            .info("The Sql Exception in registerTerminals().");
                    Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is"
                            + rollbackExp);
                    throw new DBAccessException(rollbackExp);
                } finally {
                    if (dbConnection != null) {
                        dbConnection.close();
                    }
                }
                throw new DBAccessException(sqlExp);

            }
            // Records whether this terminal's commit went through, for the close decision below.
            boolean committed = false;
            try {
                dbConnection.commit();
                committed = true;
            } catch (SQLException sqlExp) {
                Logger.MANAGER
                        .info("The Sql Exception in registerTerminals().");
                Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is"
                        + sqlExp);
                throw new DBAccessException(sqlExp);
            } finally {
                // Closes the caller's connection after the last terminal's commit or when a commit
                // fails, so the caller cannot use it after this call. An empty list skips the loop
                // and leaves it open.
                if (dbConnection != null && (!committed || !iter.hasNext())) {
                    dbConnection.close();
                }
            }
        }

        // 1 means every terminal in the list was committed.
        return 1;
    }

    /**
     * Returns every terminal, with addresses merged as in getTerminals.
     */
    public TerminalStatusList getTerminalList() throws DBAccessException {
        DBConnection dbConnection = null;
        try {
            // No WHERE or ORDER BY, so rows come in the database's order.
            String sql = "select * from Terminal ";
            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            } catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            }
            OrderedMap[] maps = dbConnection.select(sql);

            TerminalList terminalList = new TerminalList();
            for (int i = 0; i < maps.length; i++) {
                OrderedMap rs = maps[i];
                Terminal terminal = new Terminal();
                // Dates, key and address type are not read here, unlike getTerminals.
                terminal.setUserID(Long.parseLong(rs.get("Terminal_UserID")));
                terminal.setTerminalName(rs.get("Terminal_Name"));
                if ("Static".equalsIgnoreCase(rs.get("Address_Allocation"))) {
                    terminal.setTerminalAllocation("Static");
                } else {
                    terminal.setTerminalAllocation("Dynamic");
                }
                terminal.setIpAddress(rs.get("terminal_ipaddress"));
                terminal.setMACAddress(rs.get("Terminal_MACAddress"));
                terminal.setTerminalDescription(rs.get("Terminal_Description"));
                terminal.setGLocationID(Long.parseLong(rs.get("glocation_id")));
                terminal.setNLocationID(Long.parseLong(rs.get("nlocation_id")));
                terminal
                        .setOrganizationID(Long.parseLong(rs.get("organization_id")));
                StringBuffer sb = new StringBuffer();
                sb.append("SELECT ");
                sb.append("IPAddress");
                sb.append(" FROM ");
                sb.append("TerminalAddress");
                sb.append(" WHERE ");
                sb.append("MACAddress");
                sb.append(" LIKE '");
                sb.append(escape(terminal.getMACAddress()));
                sb.append("'");
                OrderedMap[] map = dbConnection.select(sb.toString());
                // Addresses are merged as in getTerminals.
                if (map != null || map.length > 0) {
                    StringBuffer ip = new StringBuffer();
                    if (terminal.getIpAddress() != null && terminal.getIpAddress().trim().length() > 0) {
                        ip.append(terminal.getIpAddress());
                    }
                    for (int j = 0; j < map.length; j++) {
                        if (ip.toString().trim().length() > 0)
                            ip.append(",");
                        ip.append(map[j].get("IPAddress"));
                    }
                    terminal.setIpAddress(ip.toString());
                }
                terminalList.add(terminal);
            }
            return new TerminalStatusList(terminalList, 0);

        } catch (SQLException exp) {
            Logger.MANAGER.info("The Sql Exception");
            Logger.EXCEPTION.log(Level.WARNING, "The SQL Exception is"
                    + exp);
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }

    }

    /**
     * Exact MAC match, returning null when there is no row. Location and organization IDs are not
     * filled, but the entry date is, and dateFormat relies on it.
     */
    public Terminal getTerminalFromMac(String mac) throws DBAccessException {
        DBConnection dbConnection = null;
        try {
            // Exact match with =, while the address lookup below uses LIKE with the same argument.
            String sql = "select * from Terminal where Terminal_MACAddress = '" + escape(mac) + "'";

            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            } catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            }
            Logger.MANAGER.fine("Get Terminal Info :" + sql);
            OrderedMap[] maps = dbConnection.select(sql);
            if (maps == null || maps.length < 1 || (maps.length > 0 && maps[0] == null)) {
                return null;
            }
            // Only the first row is used if several match.
            OrderedMap rs = maps[0];
            Terminal terminal = new Terminal();
            terminal.setUserID(Long.parseLong(rs.get("Terminal_UserID")));
            terminal.setTerminalName(rs.get("Terminal_Name"));
            if ("Static".equalsIgnoreCase(rs.get("Address_Allocation"))) {
                terminal.setTerminalAllocation("Static");
            } else {
                terminal.setTerminalAllocation("Dynamic");
            }

            terminal.setMACAddress(rs.get("Terminal_MACAddress"));
            terminal.setTerminalDescription(rs.get("Terminal_Description"));
            terminal.setIpAddress(rs.get("terminal_ipaddress"));
            terminal.setEntryDate(rs.get("Terminal_AddDate"));
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT ");
            sb.append("IPAddress");
            sb.append(" FROM ");
            sb.append("TerminalAddress");
            sb.append(" WHERE ");
            sb.append("MACAddress");
            sb.append(" LIKE '");
            // The argument, not the stored MAC, is used for the address lookup.
            sb.append(escape(mac));
            sb.append("'");
            OrderedMap[] map = dbConnection.select(sb.toString());
            if (map != null || map.length > 0) {
                StringBuffer ip = new StringBuffer();
                if (terminal.getIpAddress() != null && terminal.getIpAddress().trim().length() > 0) {
                    ip.append(terminal.getIpAddress());
                }
                for (int j = 0; j < map.length; j++) {
                    if (ip.toString().trim().length() > 0)
                        ip.append(",");
                    ip.append(map[j].get("IPAddress"));
                }
                terminal.setIpAddress(ip.toString());
            }
            return terminal;

        } catch (SQLException exp) {
            Logger.MANAGER.info("The Sql Exception");
            Logger.EXCEPTION.log(Level.WARNING, "The SQL Exception is"
                    + exp);
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }

    }

    /**
     * Searches only the Terminal row's own address, not TerminalAddress, and returns the first
     * name found, or null.
     */
    public String getTerminalNameFromTerminalAddress(String ipAddress)
            throws DBAccessException {
        DBConnection dbConnection = null;
        try {
            // Exact match on the whole column text.
            String sql = "SELECT Terminal_Name FROM Terminal WHERE terminal_ipaddress = '" + escape(ipAddress) + "'";

            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            } catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            }
            Logger.MANAGER.fine("Get Terminal Info :" + sql);
            OrderedMap[] maps = dbConnection.select(sql);
            if (maps == null || maps.length < 1) {
                return null;
            }
            // Returns the first row's name, which is null when that row's name column is NULL.
            return maps[0].get("Terminal_Name");
        } catch (SQLException exp) {
            Logger.MANAGER.info("The Sql Exception");
            Logger.EXCEPTION.log(Level.WARNING, "The SQL Exception is"
                    + exp);
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * Exact name match, returning null rather than an empty array when none is found.
     */
    public Terminal[] getTerminalFromTerminalName(String name)
            throws DBAccessException {
        DBConnection dbConnection = null;
        try {
            // Exact match, so every terminal sharing the name comes back.
            String sql = "SELECT * FROM Terminal WHERE Terminal_Name = '" + escape(name) + "'";

            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            } catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            }
            Logger.MANAGER.fine("Get Terminal Info :" + sql);
            OrderedMap[] maps = dbConnection.select(sql);
            if (maps == null || maps.length < 1) {
                return null;
            }
            List<Terminal> terminalList = new ArrayList<Terminal>();
            for (OrderedMap rs : maps) {
                Terminal terminal = new Terminal();
                // Fields match getTerminalFromMac, without the entry date; locations, organization
                // and dates are not read.
                terminal.setUserID(Long.parseLong(rs.get("Terminal_UserID")));
                terminal.setTerminalName(rs.get("Terminal_Name"));
                if ("Static".equalsIgnoreCase(rs.get("Address_Allocation"))) {
                    terminal.setTerminalAllocation("Static");
                } else {
                    terminal.setTerminalAllocation("Dynamic");
                }

                terminal.setMACAddress(rs.get("Terminal_MACAddress"));
                terminal.setTerminalDescription(rs.get("Terminal_Description"));
                terminal.setIpAddress(rs.get("terminal_ipaddress"));
                StringBuffer sb = new StringBuffer();
                sb.append("SELECT ");
                sb.append("IPAddress");
                sb.append(" FROM ");
                sb.append("TerminalAddress");
                sb.append(" WHERE ");
                sb.append("MACAddress");
                sb.append(" LIKE '");
                // Each terminal's addresses are looked up by its stored MAC.
                sb.append(escape(terminal.getMACAddress()));
                sb.append("'");
                OrderedMap[] map = dbConnection.select(sb.toString());
                if (map != null || map.length > 0) {
                    StringBuffer ip = new StringBuffer();
                    if (terminal.getIpAddress() != null && terminal.getIpAddress().trim().length() > 0) {
                        ip.append(terminal.getIpAddress());
                    }
                    for (int j = 0; j < map.length; j++) {
                        if (ip.toString().trim().length() > 0)
                            ip.append(",");
                        ip.append(map[j].get("IPAddress"));
                    }
                    terminal.setIpAddress(ip.toString());
                }
                terminalList.add(terminal);
            }
            return terminalList.toArray(new Terminal[terminalList.size()]);
        } catch (SQLException exp) {
            Logger.MANAGER.info("The Sql Exception");
            Logger.EXCEPTION.log(Level.WARNING, "The SQL Exception is"
                    + exp);
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * Clears TerminalAddress and Terminal in one transaction. When Terminal had no rows it returns
     * false and rolls back, so the address delete is undone too.
     */
    public boolean deleteTerminals() throws DBAccessException {
        DBConnection dbConnection = null;
        try {
            dbConnection = DBConnectionPoolManager.getInstance().getConnection();
            dbConnection.setAutoCommitModeOff();
        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        } catch (SQLException e) {
            throw new DBAccessException(e);
        }
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("DELETE FROM ");
            // No WHERE clause, so every address row is removed.
            sb.append("TerminalAddress");

            dbConnection.execute(sb.toString());
            sb = new StringBuffer();

            sb.append("DELETE FROM ");
            sb.append("Terminal");

            int status = dbConnection.execute(sb.toString());
            // Example: with 10 terminal rows the status is 10 and both deletes commit. With none,
            // the rollback restores any address rows that had no terminal.
            if (status > 0) {
                dbConnection.commit();
                dbConnection.setAutoCommitModeOn();

                return true;
            } else {
                Logger.MANAGER.info("The terminals  doesn't exist.");
                dbConnection.rollback();
                dbConnection.setAutoCommitModeOn();
                return false;

            }

        } catch (SQLException exp) {
            Logger.EXCEPTION.log(Level.WARNING,
                    "While the terminals are removing", exp);
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }

    }

    /**
     * Allocation is returned as stored, not normalized to Static or Dynamic.
     */
    public DisposalTerminalList getDisposedTerminals() throws DBAccessException {
        DBConnection dbConnection = null;
        try {
            // No filter or ordering.
            String sql = "select * from DisposalTerminal";
            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
                if (dbConnection != null) {
                    dbConnection.isError();
                }
            } catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            }
            OrderedMap[] maps = dbConnection.select(sql);

            DisposalTerminalList terminalList = new DisposalTerminalList();
            for (int i = 0; i < maps.length; i++) {
                OrderedMap rs = maps[i];
                DisposalTerminal terminal = new DisposalTerminal();
                // The numeric columns must all parse, or the whole list fails.
                terminal.setUserID(Long.parseLong(rs.get("Terminal_UserID")));
                terminal.setTerminalName(rs.get("Terminal_Name"));
                terminal.setTerminalAllocation(rs
                        .get("Address_Allocation"));
                terminal.setMACAddress(rs.get("Terminal_MACAddress"));
                terminal.setTerminalDescription(rs.get("Terminal_Description"));
                terminal.setGLocationID(Long.parseLong(rs.get("glocation_id")));
                terminal.setNLocationID(Long.parseLong(rs.get("nlocation_id")));
                terminal.setOrganizationID(Long.parseLong(rs.get("organization_id")));
                // The address type is read here, as in getTerminals(String[]); a NULL stops the
                // whole list.
                terminal.setAddressType(Integer.parseInt(rs.get("addresstype")));
                // The address is rebuilt as the primary address followed by the TerminalAddresses
                // entries sorted by NetUtils.sortIP, so the extras can come back in a different
                // order than they were stored. When there is no primary address, none is set, even
                // if TerminalAddresses has entries.
                if (rs.get("terminal_ipaddress") != null) {
                    if ((rs.get("TerminalAddresses") == null)
                            || (rs.get("TerminalAddresses").trim().length() <= 0)) {
                        terminal.setIpAddress(rs.get("terminal_ipaddress"));
                    } else {
                        String[] addresses = rs.get(
                                "TerminalAddresses")
                                .split(",");
                        // sortIP reorders the array in place before it is joined.
                        NetUtils.sortIP(addresses);
                        StringBuffer addressSB = new StringBuffer();
                        // Example: primary a and TerminalAddresses "c,b" give "a," followed by c
                        // and b in the order sortIP leaves them.
                        addressSB.append(rs.get("terminal_ipaddress"));
                        for (int j = 0; j < addresses.length; j++) {
                            addressSB.append(",");
                            addressSB.append(addresses[j]);
                        }
                        terminal.setIpAddress(addressSB.toString());
                    }
                }
                terminal.setEntryDate(rs.get("Terminal_AddDate"));
                terminal.setModifyDate(rs.get("Terminal_ModifyDate"));
                terminal
                        .setLastFoundDate(rs.get("Terminal_LastFoundDate"));
                terminal.setDisposalDate(rs
                        .get("Terminal_DisposalDate"));
                terminal.setTerminalKey(rs.get("terminal_key"));
                terminalList.add(terminal);
            }

            return terminalList;

        } catch (SQLException exp) {
            Logger.MANAGER.info("The Sql Exception");
            Logger.EXCEPTION.log(Level.WARNING, "The SQL Exception is"
                    + exp);
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }

    }

    /**
     * Each owner ID is looked up once; contains(id) boxes the long, which compares equal to a
     * stored Long of the same value. The user list is set only when there is at least one disposed
     * terminal.
     */
    public DisposalUserTerminalList getDisposedUserTerminals()
            throws DBAccessException {

        DisposalUserTerminalList userTermList = new DisposalUserTerminalList();
        DisposalTerminalList termList = this.getDisposedTerminals();
        // The terminal list is set even when it is empty.
        userTermList.setTerminalList(termList);
        // Raw list holding boxed Long IDs.
        ArrayList userIDs = new ArrayList();
        if (termList != null && termList.size() > 0) {
            for (int i = 0; i < termList.size(); i++) {
                long id = termList.get(i).getUserID();
                if (!userIDs.contains(id)) {
                    userIDs.add(Long.valueOf(id));
                }
            }
            // get the users list.
            UserDBManager userDBMan = DataManager.getUserDBManager();
            // Each distinct owner appears once in the request.
            UserStatusList userStatusList = userDBMan.getUserListFromIDs((Long[]) userIDs
                    .toArray(new Long[userIDs.size()]));
            userTermList.setUserList(userStatusList.getUserList());
        }
        return userTermList;

    }

    /**
     * Exact match on MAC and disposal date; returns an empty list when none match.
     */
    public DisposalTerminalList getDisposedTerminal(String mac,
            String disposalDate) throws DBAccessException {
        DBConnection dbConnection = null;
        try {
            try {
                dbConnection = DBConnectionPoolManager.getInstance().getConnection();
                if (dbConnection != null) {
                    dbConnection.isError();
                }
            } catch (DBConnectionNotPooledException e) {
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e) {
                throw new DBAccessException(e);
            }
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT * FROM ");
            sb.append("DisposalTerminal");
            sb.append(" WHERE ");
            sb.append("Terminal_MACAddress");
            sb.append(" = '");
            sb.append(escape(mac));
            sb.append("' AND ");
            sb.append("Terminal_DisposalDate");
            sb.append(" = '");
            sb.append(escape(disposalDate));
            sb.append("'");

            OrderedMap[] maps = dbConnection.select(sb.toString());

            DisposalTerminalList terminalList = new DisposalTerminalList();
            // Same row mapping as getDisposedTerminals, including the address rebuild.
            for (int i = 0; i < maps.length; i++) {
                OrderedMap rs = maps[i];
                DisposalTerminal terminal = new DisposalTerminal();
                terminal.setUserID(Long.parseLong(rs.get("Terminal_UserID")));
                terminal.setTerminalName(rs.get("Terminal_Name"));
                terminal.setTerminalAllocation(rs
                        .get("Address_Allocation"));
                terminal.setMACAddress(rs.get("Terminal_MACAddress"));
                terminal.setTerminalDescription(rs.get("Terminal_Description"));
                terminal.setGLocationID(Long.parseLong(rs.get("glocation_id")));
                terminal.setNLocationID(Long.parseLong(rs.get("nlocation_id")));
                terminal.setOrganizationID(Long.parseLong(rs.get("organization_id")));
                terminal.setAddressType(Integer.parseInt(rs.get("addresstype")));
                if (rs.get("terminal_ipaddress") != null) {
                    if ((rs.get("TerminalAddresses") == null)
                            || (rs.get("TerminalAddresses").trim().length() <= 0)) {
                        terminal.setIpAddress(rs.get("terminal_ipaddress"));
                    } else {
                        String[] addresses = rs.get(
                                "TerminalAddresses")
                                .split(",");
                        NetUtils.sortIP(addresses);
                        StringBuffer addressSB = new StringBuffer();
                        addressSB.append(rs.get("terminal_ipaddress"));
                        for (int j = 0; j < addresses.length; j++) {
                            addressSB.append(",");
                            addressSB.append(addresses[j]);
                        }
                        terminal.setIpAddress(addressSB.toString());
                    }
                }
                terminal.setEntryDate(rs.get("Terminal_AddDate"));
                terminal.setModifyDate(rs.get("Terminal_ModifyDate"));
                terminal
                        .setLastFoundDate(rs.get("Terminal_LastFoundDate"));
                terminal.setDisposalDate(rs
                        .get("Terminal_DisposalDate"));
                terminal.setTerminalKey(rs.get("terminal_key"));
                terminalList.add(terminal);
            }

            return terminalList;

        } catch (SQLException exp) {
            Logger.MANAGER.info("The Sql Exception");
            Logger.EXCEPTION.log(Level.WARNING, "The SQL Exception is"
                    + exp);
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }

    }

    /**
     * The NetBIOS name replaces Terminal_Name. The modify date is not changed, and an unknown MAC
     * updates nothing.
     */
    public void upDateTerminalName(NetBIOSInfo nbtInfo) throws DBAccessException {
        DBConnection dbConnection = null;
        try {

            dbConnection = DBConnectionPoolManager.getInstance().getConnection();

        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }

        try {
            StringBuffer sb = new StringBuffer();
            sb.append("Update ");
            sb.append("Terminal");
            sb.append(" set ");
            sb.append("Terminal_Name");
            sb.append(" = '");
            // The name is escaped, and the MAC is matched exactly.
            sb.append(escape(nbtInfo.getNetBIOSName()));
            sb.append("' where ");
            sb.append("Terminal_MACAddress");
            sb.append("='");
            sb.append(escape(nbtInfo.getMacAddress()));
            sb.append("'");
            Logger.MANAGER.fine("Sql = " + sb.toString());
            Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
            Logger.MANAGER.info("The Update Query is" + sb.toString());
            // The row count is not read, so no status comes back.
            dbConnection.execute(sb.toString());

        } catch (SQLException exp) {
            Logger.MANAGER.info("Exception in Updation");
            Logger.EXCEPTION.log(Level.WARNING, "The Exception is"
                    + exp);
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * Maps the NetBIOS group name to an nlocation by path. When none matches, it creates one whose
     * display name and path are the group name, then reads it back to get its ID.
     */
    public void upDateTerminalNLocation(NetBIOSInfo nbtInfo) throws DBAccessException {
        DBConnection dbConnection = null;
        try {

            dbConnection = DBConnectionPoolManager.getInstance().getConnection();

        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }

        try {
            // Stays -1 when no nlocation is found, even after the insert.
            long nLocID = -1;
            // The group name is matched with LIKE against the path.
            String sql = "select * from nlocation where path LIKE '"
                    + escape(nbtInfo.getGroupName()) + "'";
            OrderedMap[] maps = dbConnection.select(sql);
            if (maps != null && maps.length > 0) {
                // The first matching row's ID is used.
                nLocID = Long.parseLong(maps[0].get("nlocation_id"));
            } else {
                NLocation nloc = new NLocation();
                nloc.setDisplayName(nbtInfo.getGroupName());
                nloc.setPath(nbtInfo.getGroupName());
                NLocationDBManager nlocDB = DataManager.getObtainNLocationDBManager();
                // The insert SQL comes from NLocationDBManager but runs on this connection, so the
                // read below sees the new row.
                sql = nlocDB.getRegisterNLocSql(nloc);
                dbConnection.execute(sql);

                String sql1 = "select * from nlocation where path LIKE '"
                        + escape(nbtInfo.getGroupName()) + "'";
                // Same query as above, run again after the insert.
                OrderedMap[] maps1 = dbConnection.select(sql1);
                if (maps1 != null && maps1.length > 0) {
                    nLocID = Long.parseLong(maps1[0].get("nlocation_id"));
                }
            }

            // The terminal is left unchanged when no ID could be found.
            if (nLocID > 0) {
                StringBuffer sb = new StringBuffer();
                sb.append("Update ");
                sb.append("Terminal");
                sb.append(" set ");
                sb.append("nlocation_id");
                sb.append(" = '");
                sb.append(nLocID);
                sb.append("' where ");
                sb.append("Terminal_MACAddress");
                sb.append("='");
                sb.append(escape(nbtInfo.getMacAddress()));
                sb.append("'");
                Logger.MANAGER.fine("Query to update the Terminal table(NLocation ID) = "
                        + sb.toString());
                Logger.MANAGER.fine("dbConnection is up = " + dbConnection.isClosed());
                Logger.MANAGER.info("The Update Query is" + sb.toString());
                dbConnection.execute(sb.toString());
            }
        } catch (SQLException exp) {
            Logger.MANAGER.info("Exception in Updation");
            Logger.EXCEPTION.log(Level.WARNING, "The Exception is"
                    + exp);
            throw new DBAccessException(exp);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * obj[0] is the list of MACs, obj[1] the new value and obj[2] the key naming which column to
     * set. Returns the listed MACs found in Terminal after the update, not those actually changed.
     */
    public List modifyMultipleTerminals(Object[] obj) throws DBAccessException {
        // Stays null only if the method throws.
        List successList = null;
        DBConnection dbConnection;
        try {
            dbConnection = DBConnectionPoolManager.getInstance().getConnection();
        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }
        StringBuffer sb = new StringBuffer();
        sb.append("UPDATE ");
        sb.append("Terminal");
        sb.append(" SET ");
        // obj[2] is compared with equals; any other key adds no column name before the value.
        if (obj[2].equals("MODIFY_GLOCATION")) {
            sb.append("glocation_id");
        } else if (obj[2].equals("MODIFY_NLOCATION")) {
            sb.append("nlocation_id");
        } else if (obj[2].equals("MODIFY_ORGANIZATION")) {
            sb.append("organization_id");
        } else if (obj[2].equals("CHANGE_ADDRESS_ALLOCATION_TYPE")) {
            sb.append("Address_Allocation");
        }
        sb.append("='");
        // The value is quoted even for the numeric ID columns.
        sb.append(escape(obj[1]));
        sb.append("', ");
        sb.append("Terminal_ModifyDate");
        sb.append("='");
        // This uses the system time, where the other updates use the system date.
        sb.append(DateUtils.getSystemTime().trim());
        sb.append("'");
        sb.append(" WHERE ");
        sb.append("Terminal_MACAddress");
        sb.append(" IN (");
        // obj[0] must be a List; its elements are written through escape.
        List selectedList = (List) obj[0];
        for (int i = 0; i < selectedList.size(); i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append("'" + escape(selectedList.get(i)) + "'");
        }
        sb.append(")");

        // The read-back uses the same IN list as the update.
        StringBuffer selectSB = new StringBuffer();
        selectSB.append("SELECT ");
        selectSB.append("Terminal_MACAddress");
        selectSB.append(" FROM ");
        selectSB.append("Terminal");
        selectSB.append(" WHERE ");
        selectSB.append("Terminal_MACAddress");
        selectSB.append(" IN (");
        for (int i = 0; i < selectedList.size(); i++) {
            if (i != 0) {
                selectSB.append(",");
            }
            selectSB.append("'" + escape(selectedList.get(i)) + "'");
        }
        selectSB.append(")");
        try {
            // The update and the read run on the same connection in its default commit mode.
            dbConnection.execute(sb.toString());
            OrderedMap[] map = dbConnection.select(selectSB.toString());
            successList = new ArrayList();
            if (map != null) {
                for (int i = 0; i < map.length; i++) {
                    successList.add(map[i].get("Terminal_MACAddress"));
                }
            }
        } catch (SQLException e) {
            Logger.EXCEPTION.warning("The Exception is" + e);
            throw new DBAccessException(e);
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }

        return successList;
    }

    /**
     * Rewrites the registration history file. For each terminal, the last record with its MAC gets
     * the new user ID and keeps its time, MAC, name and description, with a missing name or
     * description filled as "". A terminal with no record gets a new one dated from its entry
     * date, or none if no date can be found.
     */
    public void changeOwner(Terminal[] selTerminals) {
        final String DATA_REG = "data/history/terminalreg";
        Terminal[] terminalArray = selTerminals;
        // An empty array leaves the file untouched.
        if (selTerminals.length > 0) {
            RegisterTerminalWriter writer = new RegisterTerminalWriter(DATA_REG);

            List<String[]> terminals = writer.ReadFile();
            List<String[]> addList = new ArrayList<String[]>();
            List<String[]> removeList = new ArrayList<String[]>();
            // Example: records r1 for A and r2 for B, with A moved to user 9, end as r2 followed
            // by a copy of r1 that carries user 9.
            for (int i = 0; i < terminalArray.length; i++) {
                boolean existInFile = false;
                Terminal terminal = terminalArray[i];
                // Searching from the end finds the newest record for the MAC.
                for (int k = terminals.size() - 1; k >= 0; k--) {
                    String[] element = terminals.get(k);
                    // Field 2 holds the MAC.
                    if (element[2].equals(terminal.getMACAddress())) {
                        existInFile = true;
                        String[] terminal1 = new String[5];
                        // The record's time is kept.
                        terminal1[0] = element[0];
                        terminal1[1] = Long.toString(terminal.getUserID());
                        terminal1[2] = element[2];
                        // Shorter records are padded to five fields.
                        if (element.length > 3)
                            terminal1[3] = element[3];
                        else
                            terminal1[3] = "";
                        if (element.length > 4)
                            terminal1[4] = element[4];
                        else
                            terminal1[4] = "";
                        addList.add(terminal1);
                        removeList.add(element);
                        break;
                    }
                }

                if (!existInFile) {
                    String[] terminal1 = new String[5];
                    // With no record in the file, the time comes from dateFormat; if that gives
                    // null, this terminal gets no record.
                    String dateAndTime = dateFormat(terminal);
                    if (dateAndTime == null)
                        continue;
                    terminal1[0] = dateAndTime.replaceAll("-", "/");
                    terminal1[1] = String.valueOf(terminal.getUserID());
                    terminal1[2] = terminal.getMACAddress();
                    terminal1[3] = terminal.getTerminalName();
                    terminal1[4] = terminal.getTerminalDescription();
                    addList.add(terminal1);
                }
            }
            // Replaced records are appended at the end. removeAll compares arrays by identity, so
            // only the exact records found above are removed.
            terminals.addAll(addList);
            terminals.removeAll(removeList);
            writer.writeToFile(terminals);
        }
    }

    /**
     * Removes the first deletion history record that matches the MAC and disposal time. The file
     * is rewritten even when nothing matched.
     */
    public void writeTerminal(Terminal terminal, String disposedDate) {
        final String DATA_DEL = "data/history/terminaldel";
        // Holds the last record visited; it is removed only when remove is true, that is, when it
        // matched.
        String[] element = null;
        RegisterTerminalWriter writerD = new RegisterTerminalWriter(DATA_DEL);
        List<String[]> terminalsD = writerD.ReadFile();

        boolean remove = false;
        // The disposal date read back from the database can carry a ".0" fraction. It is cut and
        // '-' is turned into '/' to match the form writeDeleteTerminals wrote.
        if (disposedDate.endsWith(".0"))
            disposedDate = disposedDate.substring(0, disposedDate.length() - 2);
        // Example: "yyyy-MM-dd HH:mm:ss.0" becomes "yyyy/MM/dd HH:mm:ss".
        disposedDate = disposedDate.replaceAll("-", "/");
        Iterator<String[]> iter = terminalsD.iterator();
        while (iter.hasNext()) {
            element = iter.next();
            // The time is in field 0 and the MAC in field 2, as writeDeleteTerminals laid them
            // out.
            if (element[0].equals(disposedDate)
                    && element[2].equals(terminal.getMACAddress())) {
                remove = true;
                break;
            }
        }

        // List.remove compares with equals, which for arrays is identity, so only the matched
        // record is removed.
        if (remove)
            terminalsD.remove(element);
        writerD.writeToFile(terminalsD);

    }

    /**
     * Uses the entry date on the terminal, or reads it from the database when the terminal has
     * none. Returns null when neither has one; database errors are ignored. Everything after the
     * last '.' is cut, so "yyyy/MM/dd HH:mm:ss.123" gives "yyyy/MM/dd HH:mm:ss".
     */
    private String dateFormat(Terminal terminal) {
        String dateAndTime = terminal.getEntryDate();
        int index;
        // Only null triggers the lookup; an empty entry date is used as it is.
        if (dateAndTime == null) { // search entry date in database.
            try {
                Terminal t = getTerminalFromMac(terminal.getMACAddress());
                // A date read from the database has '-' turned into '/' here. A date already on
                // the terminal is returned unchanged, and changeOwner converts it.
                if (t != null && t.getEntryDate() != null)
                    dateAndTime = t.getEntryDate().replaceAll("-", "/");
            } catch (DBAccessException e) {
            }// just ignore.
            if (dateAndTime == null)
                return null;

        }
        // Removing millisecond from string.
        index = dateAndTime.lastIndexOf(".");
        // index > 0 leaves a string that starts with '.' as it is; with no '.' at all, index is -1
        // and nothing is cut.
        if (index > 0)
            dateAndTime = dateAndTime.substring(0, index);
        return dateAndTime;
    }
}
