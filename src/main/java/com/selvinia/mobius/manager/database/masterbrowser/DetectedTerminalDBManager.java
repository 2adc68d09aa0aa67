/*
 * Reads the CurrentTCHD table, joined with Terminal, Users and View_User_AuthInfo, and turns its
 * rows into TerminalConnectionHistoryData objects or into row counts. Each public method chooses a
 * location column (GLocation_ID or NLocation_ID) or none, passes it to an SQL builder, and hands
 * the text to getTCHD, getTerminalConnectionHistoryData or getCount. Each of those three borrows a
 * pooled connection and closes it in finally. Listing and search SQL comes from abstract hooks
 * that subclasses implement; count SQL and the limit-free fragments are built here. Every query
 * built in this class is limited to rows whose ManagerID equals KOBANManager.ID, and createTCHD
 * with createUser maps each row.
 */
package com.selvinia.mobius.manager.database.masterbrowser;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.mobius.manager.ARPStatusManager;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.manager.database.DBAccessException;
import com.selvinia.mobius.tchd.TCHDTerminalStatus;
import com.selvinia.mobius.tchd.TerminalConnectionHistoryData;
import com.selvinia.mobius.userterminal.User;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.logging.Level;

/**
 * 検出端末のDB操作クラス
 *
 */
public abstract class DetectedTerminalDBManager {

    /**
     * Counts the manager's CurrentTCHD rows whose NLocation_ID is among the ids. A null array
     * drops the location filter; for example, {4,7} yields "SELECT COUNT(MACAddress) FROM
     * CurrentTCHD WHERE CurrentTCHD.NLocation_ID IN (4,7) AND ManagerID = " followed by
     * KOBANManager.ID.
     */
    public int getCountBaseN(long[] nlocationids) throws DBAccessException {

        String sql = getSQLToGetCount("CurrentTCHD.NLocation_ID", nlocationids);
        return getCount(sql);
    }

    // CurrentTCHDデータベースからGLocation_IDの指定されたCount数をゲットする
    public int getCountBaseG(long[] nlocationids) throws DBAccessException {

        // Despite the parameter name, the ids are matched against GLocation_ID here; otherwise
        // this is the same count as getCountBaseN.
        String sql = getSQLToGetCount("CurrentTCHD.GLocation_ID", nlocationids);
        return getCount(sql);
    }

    public int getSearchCountBaseG(long[] glocationids, String[] condition) throws DBAccessException {

        // Search counts only include rows with addresstype 1; condition[0] is the IP pattern and
        // condition[1] the MAC pattern, and getSQLToGetSearchCount uses at most one of them.
        String sql = getSQLToGetSearchCount("CurrentTCHD.GLocation_ID", glocationids, condition);
        return getCount(sql);
    }

    public int getSearchCountBaseN(long[] nlocationids, String[] condition) throws DBAccessException {

        // Same as getSearchCountBaseG, but matched on NLocation_ID.
        String sql = getSQLToGetSearchCount("CurrentTCHD.NLocation_ID", nlocationids, condition);
        return getCount(sql);
    }

    public int getSearchCountBaseOrg(String[] condition) throws DBAccessException {

        // Counts across every location of this manager; both patterns are prefix-matched and
        // OR-ed, see getSQLToGetSearchCountOrg.
        String sql = getSQLToGetSearchCountOrg(condition);
        return getCount(sql);
    }

    public TerminalConnectionHistoryData[] getTCHDBaseG(long[] ids, String lastmac, int limit) throws DBAccessException {

        // Fetches one page in GLocation scope: lastmac is the MAC of the last row already seen
        // (null for the first page) and limit caps the page size. The result is null, not an empty
        // array, when nothing matches.
        String sql = getSQLToGetTCHD("CurrentTCHD.GLocation_ID", ids, lastmac, limit);
        return getTCHD(sql);
    }

    public TerminalConnectionHistoryData[] getTCHDBaseN(long[] ids, String lastmac, int limit) throws DBAccessException {

        // NLocation counterpart of getTCHDBaseG, with the same paging and null-on-empty result.
        String sql = getSQLToGetTCHD("CurrentTCHD.NLocation_ID", ids, lastmac, limit);
        return getTCHD(sql);

    }

    public TerminalConnectionHistoryData[] getSearchTCHDBaseG(long[] ids, String lastmac, int limit, String[] condition) throws DBAccessException {

        // Paged search in GLocation scope; the subclass hook decides how the condition patterns
        // and limit are applied.
        String sql = getSQLToGetTCHDSearch("CurrentTCHD.GLocation_ID", ids, lastmac, limit, condition);
        return getTCHD(sql);
    }

    public TerminalConnectionHistoryData[] getSearchTCHDBaseN(long[] ids, String lastmac, int limit, String[] condition) throws DBAccessException {

        // Paged search in NLocation scope, otherwise identical to getSearchTCHDBaseG.
        String sql = getSQLToGetTCHDSearch("CurrentTCHD.NLocation_ID", ids, lastmac, limit, condition);
        return getTCHD(sql);
    }

    public TerminalConnectionHistoryData[] getSearchTCHDBaseOrg(String lastmac, int limit, String[] condition) throws DBAccessException {

        // Paged search with no location filter, built by the organisation-wide hook.
        String sql = getSQLToGetTCHDSearchOrg(lastmac, limit, condition);
        return getTCHD(sql);
    }

    public TerminalConnectionHistoryData[] getAllTchds(String[] sIP, String[] sInf, int limit) throws DBAccessException {

        // Looks up rows reported by the given source addresses and interfaces; it logs under the
        // terminal logger but maps rows through createTCHD like the other fetches.
        String sql = getSQLToGetAllTchds(sIP, sInf, limit);
        return getTerminalConnectionHistoryData(sql);
    }

    /**
     * Hooks for subclasses that must return complete, runnable SQL including the row limit.
     * getTCHD executes the text exactly as returned. The concrete overloads below take the same
     * arguments minus limit.
     */
    protected abstract String getSQLToGetTCHD(String locationname, long[] ids, String lastmac, int limit);

    protected abstract String getSQLToGetTCHDSearch(String locationname, long[] ids, String lastmac, int limit, String[] condition);

    protected abstract String getSQLToGetTCHDSearchOrg(String lastmac, int limit, String[] condition);

    /**
     * 許容端末情報をデータベースから取得するのに用いるSQLを作成する。
     *
     * @param sIP String[]
     * @param sInf String[]
     * @param limit int
     * @return String
     */
    protected abstract String getSQLToGetAllTchds(String[] sIP, String[] sInf, int limit);

    /**
     * 許容端末情報をデータベースから取得するのに用いるSQLを作成する。
     *
     * @param sIP String[]
     * @param sInf String[]
     * @return String
     */
    protected String getSQLToGetAllTchds(String[] sIP, String[] sInf) {

        // Builds a complete SELECT. Terminal, Users and View_User_AuthInfo are LEFT JOINed, so
        // CurrentTCHD rows with no matching terminal or user still come back, with those columns
        // null.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".*, ");
        sb.append("Terminal"); // テーブルの指定
        sb.append(".");
        sb.append("Terminal_Name");
        sb.append(",");
        sb.append("Terminal"); // テーブルの指定
        sb.append(".");
        sb.append("Terminal_Description");
        sb.append(",");
        sb.append("Terminal"); // テーブルの指定
        sb.append(".");
        sb.append("Address_Allocation");
        sb.append(",");
        sb.append("Users"); // テーブルの指定
        sb.append(".*, ");
        sb.append("View_User_AuthInfo"); // Userビューの指定
        sb.append(".*");
        sb.append("FROM ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(" LEFT JOIN ");
        sb.append("Terminal"); // テーブルの指定
        sb.append(" ON ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".");
        sb.append("macaddress");
        sb.append("=");
        sb.append("Terminal"); // テーブルの指定
        sb.append(".");
        sb.append("Terminal_MACAddress");
        sb.append(" LEFT JOIN ");
        sb.append("Users"); // テーブルの指定
        sb.append(" ON ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".");
        sb.append("User_ID");
        sb.append("=");
        sb.append("Users"); // テーブルの指定
        sb.append(".");
        sb.append("User_ID");
        sb.append(" LEFT JOIN ");
        sb.append("View_User_AuthInfo"); // Userビューの指定
        sb.append(" ON ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".");
        sb.append("User_ID");
        sb.append("=");
        sb.append("View_User_AuthInfo"); // Userビューの指定
        sb.append(".");
        sb.append("User_ID_View");
        sb.append(" WHERE ");
        sb.append("sourceaddress");
        sb.append(" IN (");
        for (int i = 0; i < sIP.length; i++) {
            sb.append("'");
            sb.append(escapeLiteral(sIP[i]));
            sb.append("'");
            if (i + 1 < sIP.length) {
                sb.append(",");
            }
        }
        sb.append(")");
        sb.append(" AND ");
        sb.append("sourceinterface");
        sb.append(" IN (");
        for (int i = 0; i < sInf.length; i++) {
            sb.append("'");
            sb.append(escapeLiteral(sInf[i]));
            sb.append("'");
            if (i + 1 < sInf.length) {
                sb.append(",");
            }
        }
        sb.append(")");
        sb.append(" AND ");
        sb.append("managerid"); // テーブルのカラムの指定
        sb.append(" = ");
        // The manager id is appended unquoted as the last filter, so only rows owned by this
        // manager are returned.
        sb.append(KOBANManager.ID);
        return sb.toString();
    }

    /**
     * 指定されたSQL文から端末を検索する処理を行う
     *
     * @param sql String
     * @return TerminalConnectionHistoryData[]
     */
    private TerminalConnectionHistoryData[] getTerminalConnectionHistoryData(String sql) throws DBAccessException {

        // The connection is fetched in its own try so that pool failures become DBAccessException
        // before any SQL runs; the finally below then only closes a connection that was actually
        // obtained.
        DBConnection dbcon = null;
        try {
            dbcon = DBConnectionPoolManager.getInstance().getConnection();
        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }
        try {
            // The select yields one OrderedMap per result row, and createTCHD reads it by column
            // name.
            OrderedMap[] maps = dbcon.select(sql);
            Logger.TERMINAL.info(maps.length + " permitted terminal were found.");

            // With zero rows this returns null instead of an empty array, so callers must check
            // for null.
            if (maps.length < 1) {
                return null;
            }
            TerminalConnectionHistoryData[] terminals = new TerminalConnectionHistoryData[maps.length];
            for (int i = 0; i < maps.length; i++) {
                terminals[i] = createTCHD(maps[i]);
            }
            return terminals;

        } catch (SQLException e) {
            Logger.TERMINAL.warning("Failed selecting permitted terminal. SQL=" + sql + " ERROR=" + e.getMessage());
            Logger.EXCEPTION.log(Level.WARNING, "While selecting permitted terminal.", e);

            throw new DBAccessException("Failure selecting permitted terminal. ERROR=" + e.getMessage(), e, sql);
        } finally {
            // Closing in finally gives the connection back on every path: normal return, the
            // empty-result return, a thrown SQLException, and runtime exceptions raised while
            // mapping rows.
            if (dbcon != null) {
                dbcon.close();
            }
        }
    }

    private TerminalConnectionHistoryData createDT(OrderedMap rs) {
        TerminalConnectionHistoryData tchd = new TerminalConnectionHistoryData();
        tchd.setMACAddress(rs.get("MACAddress"));
        tchd.setTerminalName(rs.get("Terminal_Name"));
        tchd.setTerminalDescr(rs.get("Terminal_Description"));
        tchd.setIPAddress(rs.get("IPAddress"));
        tchd.setAssignedIPAddress(rs.get("AssignedIPAddress"));
        tchd.setNetworkAddress(rs.get("NetworkAddress"));
        tchd.setSubnetMask(rs.get("SubnetMask"));
        tchd.setConnectionStatus(rs.get("ConnectionStatus"));
        tchd.setTerminalStatus(rs.get("TerminalStatus"));
        tchd.setDataSourceID(rs.get("SourceID"));
        tchd.setDataSourceType(rs.get("SourceType"));
        tchd.setDataSourceAddress(rs.get("SourceAddress"));
        tchd.setDataSourceInterface(rs.get("SourceInterface"));
        tchd.setConnectedTime(formatDate(rs.get("ConnectedTime")));
        tchd.setUpdatedTime(formatDate(rs.get("UpdateTime")));
        tchd.setReleasedTime(formatDate(rs.get("ReleasedTime")));

        String val = rs.get("User_ID");
        try {
            tchd.setIpAddressType(Integer.parseInt(rs.get("AddressType")));
        } catch (NumberFormatException ex2) {
        }
        if (val == null || Long.parseLong(val) == 0) {
            tchd.setUserID(0);
            val = "0";
        } else {
            tchd.setUserID(Long.parseLong(val));
            User user = createUser(rs);
            tchd.setUser(user);
        }
        return tchd;
    }

    // SQL文の作成
    protected String getSQLToGetTCHD(String locationname, long[] ids, String lastmac) {

        // The returned text begins at the column list rather than with SELECT. It selects all
        // CurrentTCHD columns plus Terminal columns, applies the ManagerID filter, an optional
        // location IN list and an optional MAC cursor, and ends with ORDER BY MACAddress.
        StringBuffer sb = new StringBuffer();
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".*, ");
        sb.append("Terminal"); // テーブルの指定
        sb.append(".");
        sb.append("Terminal_Name");
        sb.append(",");
        sb.append("Terminal"); // テーブルの指定
        sb.append(".");
        sb.append("Terminal_Description");
        sb.append(",");
        sb.append("Terminal"); // テーブルの指定
        sb.append(".");
        sb.append("terminal_ipaddress");
        sb.append(" , ");
        sb.append("Terminal"); // テーブルの指定
        sb.append(".");
        sb.append("Address_Allocation");
        sb.append(" , ");
        sb.append("Terminal"); // テーブルの指定
        sb.append(".");
        // The Terminal columns are aliased with a terminal_ prefix so they do not clash with the
        // same-named CurrentTCHD.* columns; createTCHD reads them as terminal_addresstype-style
        // keys such as terminal_glocation_id.
        sb.append("addresstype");
        sb.append(" as ");
        sb.append("terminal_addresstype"); // テーブルの列名の指定
        sb.append(" , ");
        sb.append("Terminal"); // テーブルの指定
        sb.append(".");
        sb.append("glocation_id");
        sb.append(" as ");
        sb.append("terminal_glocation_id");
        sb.append(" , ");
        sb.append("Terminal"); // テーブルの指定
        sb.append(".");
        sb.append("nlocation_id");
        sb.append(" as ");
        sb.append("terminal_nlocation_id");
        sb.append(" , ");
        sb.append("Terminal"); // テーブルの指定
        sb.append(".");
        sb.append("organization_id");
        sb.append(" as ");
        sb.append("terminal_organization_id");
        sb.append(",");
        sb.append("Users"); // テーブルの指定
        sb.append(".*, ");
        sb.append("View_User_AuthInfo"); // Userビューの指定
        sb.append(".*");
        sb.append("FROM ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(" LEFT JOIN ");
        sb.append("Terminal"); // テーブルの指定
        sb.append(" ON ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".");
        sb.append("macaddress"); // テーブルのカラムの指定
        sb.append("=");
        sb.append("Terminal"); // テーブルの指定
        sb.append(".");
        sb.append("Terminal_MACAddress");
        sb.append(" LEFT JOIN ");
        sb.append("Users"); // テーブルの指定
        sb.append(" ON ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".");
        sb.append("User_ID");
        sb.append("=");
        sb.append("Users"); // テーブルの指定
        sb.append(".");
        sb.append("User_ID");
        sb.append(" LEFT JOIN ");
        sb.append("View_User_AuthInfo"); // Userビューの指定
        sb.append(" ON ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".");
        sb.append("User_ID");
        sb.append("=");
        sb.append("View_User_AuthInfo"); // Userビューの指定
        sb.append(".");
        sb.append("User_ID_View");
        // ManagerID is the first WHERE condition, so each optional clause added after it can
        // simply begin with AND.
        sb.append(" WHERE ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".");
        sb.append("ManagerID");
        sb.append("=");
        sb.append(KOBANManager.ID);

        // --- 引き数が指定された場合に追加する
        if (ids != null) {
            sb.append(" AND ");
            sb.append(locationname);
            sb.append(" IN (");
            for (int i = 0; i < ids.length; i++) {
                sb.append(ids[i]);
                if (i + 1 < ids.length) {
                    sb.append(",");
                }
            }
            sb.append(")");
        }
        // Keyset paging: together with ORDER BY MACAddress, the condition MACAddress > lastmac
        // returns only rows after the previous page's last MAC. lastmac is escaped, so a value
        // containing a quote such as a'b is sent as 'a''b'.
        if (lastmac != null) {
            sb.append(" AND ");
            sb.append("CurrentTCHD"); // テーブルの指定
            sb.append(".");
            sb.append("MACAddress");
            sb.append(" > '");
            sb.append(escapeLiteral(lastmac));
            sb.append("'");
        }

        // This ordering must match the lastmac comparison; without it, consecutive pages could
        // skip or repeat rows.
        sb.append(" ORDER BY ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".");
        sb.append("MACAddress"); // テーブルのカラムの指定

        return sb.toString();
    }

    // SQL文の作成
    protected String getSQLToGetTCHDSearch(String locationname, long[] ids, String lastmac, String[] condition) {

        // Same joins, manager filter and paging as getSQLToGetTCHD, but from Terminal it selects
        // only Terminal_Name and Address_Allocation, without the aliased terminal_ location
        // columns, and it appends a mandatory text condition.
        StringBuffer sb = new StringBuffer();
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".*, ");
        sb.append("Terminal"); // テーブルの指定
        sb.append(".");
        sb.append("Terminal_Name");
        sb.append(",");
        sb.append("Terminal"); // テーブルの指定
        sb.append(".");
        sb.append("Address_Allocation");
        sb.append(",");
        sb.append("Users"); // テーブルの指定
        sb.append(".*, ");
        sb.append("View_User_AuthInfo"); // Userビューの指定
        sb.append(".*");
        sb.append("FROM ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(" LEFT JOIN ");
        sb.append("Terminal"); // テーブルの指定
        sb.append(" ON ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".");
        sb.append("macaddress"); // テーブルのカラムの指定
        sb.append("=");
        sb.append("Terminal"); // テーブルの指定
        sb.append(".");
        sb.append("Terminal_MACAddress");
        sb.append(" LEFT JOIN ");
        sb.append("Users"); // テーブルの指定
        sb.append(" ON ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".");
        sb.append("User_ID");
        sb.append("=");
        sb.append("Users"); // テーブルの指定
        sb.append(".");
        sb.append("User_ID");
        sb.append(" LEFT JOIN ");
        sb.append("View_User_AuthInfo"); // Userビューの指定
        sb.append(" ON ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".");
        sb.append("User_ID");
        sb.append("=");
        sb.append("View_User_AuthInfo"); // Userビューの指定
        sb.append(".");
        sb.append("User_ID_View");
        sb.append(" WHERE ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".");
        sb.append("ManagerID");
        sb.append("=");
        sb.append(KOBANManager.ID);

        // --- 引き数が指定された場合に追加する
        if (ids != null) {
            sb.append(" AND ");
            sb.append(locationname);
            sb.append(" IN (");
            for (int i = 0; i < ids.length; i++) {
                sb.append(ids[i]);
                if (i + 1 < ids.length) {
                    sb.append(",");
                }
            }
            sb.append(")");
        }
        if (lastmac != null) {
            sb.append(" AND ");
            sb.append("CurrentTCHD"); // テーブルの指定
            sb.append(".");
            sb.append("MACAddress");
            sb.append(" > '");
            sb.append(escapeLiteral(lastmac));
            sb.append("'");
        }

        // condition must hold at least two elements, used verbatim as LIKE patterns with no
        // wildcard added. Because AND binds tighter than OR, {"10.%","00:1A%"} means (IP matches
        // '10.%' with addresstype 1) or (MAC matches '00:1A%'), inside the outer parentheses.
        sb.append(" AND (");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".");
        sb.append("IPAddress");
        sb.append(" LIKE '");
        sb.append(escapeLiteral(condition[0]));
        sb.append("' AND (");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".");
        sb.append("addresstype");
        sb.append(" = 1)");
        sb.append(" OR ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".");
        sb.append("macaddress"); // テーブルのカラムの指定
        sb.append(" LIKE '");
        sb.append(escapeLiteral(condition[1]));
        sb.append("' )");

        sb.append(" ORDER BY ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".");
        sb.append("MACAddress"); // テーブルのカラムの指定

        return sb.toString();
    }

    // SQL文の作成
    protected String getSQLToGetTCHDSearchOrg(String lastmac, String[] condition) {

        // Organisation-wide variant: no location filter, and every row must have addresstype 1.
        // The ManagerID filter and MAC cursor work as in getSQLToGetTCHD.
        StringBuffer sb = new StringBuffer();
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".*, ");
        sb.append("Terminal"); // テーブルの指定
        sb.append(".");
        sb.append("Terminal_Name");
        sb.append(",");
        sb.append("Users"); // テーブルの指定
        sb.append(".*, ");
        sb.append("View_User_AuthInfo"); // Userビューの指定
        sb.append(".*");
        sb.append("FROM ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(" LEFT JOIN ");
        sb.append("Terminal"); // テーブルの指定
        sb.append(" ON ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".");
        sb.append("macaddress"); // テーブルのカラムの指定
        sb.append("=");
        sb.append("Terminal"); // テーブルの指定
        sb.append(".");
        sb.append("Terminal_MACAddress");
        sb.append(" LEFT JOIN ");
        sb.append("Users"); // テーブルの指定
        sb.append(" ON ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".");
        sb.append("User_ID");
        sb.append("=");
        sb.append("Users"); // テーブルの指定
        sb.append(".");
        sb.append("User_ID");
        sb.append(" LEFT JOIN ");
        sb.append("View_User_AuthInfo"); // Userビューの指定
        sb.append(" ON ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".");
        sb.append("User_ID");
        sb.append("=");
        sb.append("View_User_AuthInfo"); // Userビューの指定
        sb.append(".");
        sb.append("User_ID_View");
        sb.append(" WHERE ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".");
        sb.append("ManagerID");
        sb.append("=");
        sb.append(KOBANManager.ID);
        sb.append(" AND ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".");
        sb.append("addresstype");
        sb.append(" = 1");

        if (lastmac != null) {
            sb.append(" AND ");
            sb.append("CurrentTCHD"); // テーブルの指定
            sb.append(".");
            sb.append("MACAddress");
            sb.append(" > '");
            sb.append(escapeLiteral(lastmac));
            sb.append("'");
        }

        // A % is appended to each pattern to make a prefix match: {"192.168","00:1a"} gives
        // IPAddress LIKE '192.168%' OR macaddress LIKE '00:1a%'. An empty element becomes '%',
        // which matches any non-null value and so widens the OR to all such rows.
        sb.append(" AND (");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".");
        sb.append("IPAddress");
        sb.append(" LIKE '");
        sb.append(escapeLiteral(condition[0]));
        sb.append("%' OR ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".");
        sb.append("macaddress"); // テーブルのカラムの指定
        sb.append(" LIKE '");
        sb.append(escapeLiteral(condition[1]));
        sb.append("%' )");

        sb.append(" ORDER BY ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".");
        sb.append("MACAddress"); // テーブルのカラムの指定

        return sb.toString();

    }

    // SQL文の作成
    protected String getSQLToGetCount(String locationname, long[] ids) {

        // Count query with no joins. For example, ids {3,5} gives "... WHERE <locationname> IN
        // (3,5) AND ManagerID = <id>", and null ids give "... WHERE ManagerID = <id>".
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT COUNT(");
        sb.append("MACAddress"); // テーブルのカラムの指定
        sb.append(") FROM ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(" WHERE ");
        if (ids != null) {
            sb.append(locationname);
            sb.append(" IN (");
            for (int i = 0; i < ids.length; i++) {
                sb.append(ids[i]);
                if (i + 1 < ids.length) {
                    sb.append(",");
                }
            }
            // The trailing AND follows the IN list, so the ManagerID clause closes the WHERE
            // whether or not ids were given.
            sb.append(") AND ");
        }
        sb.append("ManagerID"); // テーブルのカラムの指定
        sb.append(" = ");
        sb.append(KOBANManager.ID);
        return sb.toString();
    }

    // SQL文の作成
    protected String getSQLToGetSearchCount(String locationname, long[] ids, String[] condition) {

        StringBuffer sb = new StringBuffer();
        sb.append("SELECT COUNT(");
        sb.append("MACAddress"); // テーブルのカラムの指定
        sb.append(") FROM ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(" WHERE ");
        if (ids != null) {
            sb.append(locationname);
            sb.append(" IN (");
            for (int i = 0; i < ids.length; i++) {
                sb.append(ids[i]);
                if (i + 1 < ids.length) {
                    sb.append(",");
                }
            }
            sb.append(")");
            sb.append(" AND ");
        }
        // Picks at most one text filter, and the IP pattern wins. {"10.%","00:11%"} filters on
        // IPAddress only, {"","00:11%"} filters on MACAddress, and {null,""} adds no text filter.
        // condition[1] is only read when condition[0] is null or empty.
        if (condition[0] == null || "".equals(condition[0])) {
            if (condition[1] != null && !"".equals(condition[1])) {
                sb.append("MACAddress"); // テーブルのカラムの指定
                sb.append(" LIKE '");
                sb.append(escapeLiteral(condition[1]));
                sb.append("'");
                sb.append(" AND ");
            }
        } else {
            sb.append("IPAddress"); // テーブルのカラムの指定
            sb.append(" LIKE '");
            sb.append(escapeLiteral(condition[0]));
            sb.append("' ");
            sb.append(" AND ");
        }

        // The addresstype 1 restriction applies to every search count, including when no text
        // filter was added.
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".");
        sb.append("addresstype"); // テーブルのカラムの指定
        sb.append(" = 1");
        sb.append(" AND ");
        sb.append("ManagerID"); // テーブルのカラムの指定
        sb.append(" = ");
        sb.append(KOBANManager.ID);
        return sb.toString();
    }

    // SQL文の作成
    protected String getSQLToGetSearchCountOrg(String[] condition) {

        StringBuffer sb = new StringBuffer();
        sb.append("SELECT COUNT(");
        sb.append("MACAddress"); // テーブルのカラムの指定
        sb.append(") FROM ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(" WHERE ");
        // The OR of the two prefix patterns is parenthesised so that the addresstype and ManagerID
        // conditions apply to both sides; the % suffix makes them prefix matches as in
        // getSQLToGetTCHDSearchOrg.
        sb.append(" (");
        sb.append("IPAddress"); // テーブルのカラムの指定
        sb.append(" LIKE '");
        sb.append(escapeLiteral(condition[0]));
        sb.append("%' OR ");
        sb.append("MACAddress"); // テーブルのカラムの指定
        sb.append(" LIKE '");
        sb.append(escapeLiteral(condition[1]));
        sb.append("%')");
        sb.append(" AND ");
        sb.append("CurrentTCHD"); // テーブルの指定
        sb.append(".");
        sb.append("addresstype"); // テーブルのカラムの指定
        sb.append(" = 1");
        sb.append(" AND ");
        sb.append("ManagerID"); // テーブルのカラムの指定
        sb.append(" = ");
        sb.append(KOBANManager.ID);
        return sb.toString();
    }

    /**
     * 指定されたSQL文からTCHD情報を取得する処理を行う
     *
     * @param sql String
     * @return TerminalConnectionHistoryData[]
     * @throws DBAccessException
     */
    private TerminalConnectionHistoryData[] getTCHD(String sql) throws DBAccessException {

        // Runs the given listing SQL with the same connection, empty-result and error handling as
        // getTerminalConnectionHistoryData, but logs under the TCHD logger.
        DBConnection dbcon = null;
        try {
            dbcon = DBConnectionPoolManager.getInstance().getConnection();
        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }
        try {
            // Only SQLException is caught below; a NumberFormatException thrown by createTCHD
            // passes through unwrapped, and the finally still closes the connection.
            OrderedMap[] maps = dbcon.select(sql);
            Logger.TCHD.info(maps.length + " tchd were found.");

            if (maps.length < 1) {
                return null;
            }
            TerminalConnectionHistoryData[] tchds = new TerminalConnectionHistoryData[maps.length];
            for (int i = 0; i < maps.length; i++) {
                tchds[i] = createTCHD(maps[i]);
            }
            return tchds;

        } catch (SQLException e) {
            Logger.TCHD.warning("Failed selecting tchds. SQL=" + sql + " ERROR=" + e.getMessage());
            Logger.EXCEPTION.log(Level.WARNING, "While selecting tchds.", e);

            throw new DBAccessException("Failure selecting tchds. ERROR=" + e.getMessage(), e, sql);
        } finally {
            if (dbcon != null) {
                dbcon.close();
            }
        }
    }

    /**
     * Runs a single-value COUNT query and returns the number. Pool failures, SQL errors, an empty
     * result and a non-numeric value all surface as DBAccessException.
     */
    private int getCount(String sql) throws DBAccessException {

        DBConnection dbcon = null;
        try {
            dbcon = DBConnectionPoolManager.getInstance().getConnection();
        } catch (DBConnectionNotPooledException e) {
            throw new DBAccessException(e);
        } catch (DBConnectionFailedException e) {
            throw new DBAccessException(e);
        }
        // countStr is kept outside the query block so parsing happens after the finally has
        // already returned the connection.
        String countStr = null;
        try {
            OrderedMap[] maps = dbcon.select(sql);
            // A COUNT query should return one row, so getting no row is treated as an error rather
            // than as zero.
            if (maps.length < 1) {
                Logger.TCHD.warning("Nothing record was returned from SQL=" + sql);
                throw new DBAccessException("Nothing record was returned from SQL=" + sql, sql);
            }
            // The value is read by position, so the database's name for the COUNT column does not
            // matter.
            countStr = maps[0].get(0);

        } catch (SQLException e) {
            Logger.TCHD.warning("Failed to get count of tchd. SQL=" + sql + " ERROR=" + e.getMessage());
            Logger.EXCEPTION.log(Level.WARNING, "While getting count of tchd.", e);

            throw new DBAccessException("Failed to get count of tchd. ERROR=" + e.getMessage(), e, sql);

        } finally {
            if (dbcon != null) {
                dbcon.close();
            }
        }
        try {
            // A null or non-numeric value makes Integer.parseInt throw NumberFormatException,
            // which is rethrown as DBAccessException carrying both the value and the SQL.
            return Integer.parseInt(countStr);
        } catch (NumberFormatException e) {
            Logger.TCHD.warning("Unable to get count port since of Invalid count was returned. VALUE=" + countStr);
            throw new DBAccessException("Unable to get count of tchd since of Invalid count was returned. VALUE=" + countStr
                    + " SQL=" + sql);
        }
    }

    /**
     * Maps one joined row. AddressType, GLocation_ID and NLocation_ID are parsed without a catch,
     * so a null or non-numeric value in any of them throws NumberFormatException to the caller.
     */
    private TerminalConnectionHistoryData createTCHD(OrderedMap rs) {
        TerminalConnectionHistoryData tchd = new TerminalConnectionHistoryData();
        tchd.setMACAddress(rs.get("MACAddress"));
        tchd.setIpAddressType(Integer.parseInt(rs.get("AddressType")));
        tchd.setIPAddress(rs.get("IPAddress"));
        tchd.setAssignedIPAddress(rs.get("AssignedIPAddress"));
        tchd.setTerminalAllocation(rs.get("Address_Allocation"));
        tchd.setNetworkAddress(rs.get("NetworkAddress"));
        tchd.setSubnetMask(rs.get("SubnetMask"));
        tchd.setConnectionStatus(rs.get("ConnectionStatus"));
        tchd.setTerminalStatus(rs.get("TerminalStatus"));
        tchd.setDataSourceID(rs.get("SourceID"));
        tchd.setDataSourceType(rs.get("SourceType"));
        tchd.setDataSourceAddress(rs.get("SourceAddress"));
        tchd.setDataSourceName(rs.get("SourceName"));
        tchd.setDataSourceInterface(rs.get("SourceInterface"));
        tchd.setConnectedTime(formatDate(rs.get("ConnectedTime")));
        tchd.setUpdatedTime(formatDate(rs.get("UpdateTime")));
        tchd.setGLocationID(Long.parseLong(
                rs.get("GLocation_ID")));
        tchd.setNLocationID(Long.parseLong(
                rs.get("NLocation_ID")));

        // VlanID is optional: a null value leaves the object's VLAN id as it was constructed.
        if (rs.get("VlanID") != null) {
            tchd.setVlanID(Integer.parseInt(
                    rs.get("VlanID")));
        }

        // Term側の端末情報とロケーション
        tchd.setTerminalName(rs.get("Terminal_Name"));
        tchd.setTerminalDescr(rs.get("Terminal_Description"));
        tchd.setTerminalAllocation(rs.get("Address_Allocation"));

        // Terminal-side location ids fall back to 1 when the column is null. Non-numeric text is
        // ignored and leaves the field untouched, and padded text such as " 12 " is trimmed to 12.
        String glocid = rs.get("terminal_glocation_id");
        if (glocid == null) {
            tchd.setTermGLocationID(1);
        } else {
            try {
                tchd.setTermGLocationID(Long.parseLong(
                        rs.get("terminal_glocation_id").trim()));
            } catch (NumberFormatException ex3) {
            }
        }

        String nlocid = rs.get("terminal_nlocation_id");
        if (nlocid == null) {
            tchd.setTermNLocationID(1);
        } else {
            try {
                tchd.setTermNLocationID(Long.parseLong(
                        rs.get("terminal_nlocation_id").trim()));
            } catch (NumberFormatException ex4) {
            }
        }

        String olocid = rs.get("terminal_organization_id");
        if (olocid == null) {
            tchd.setTermOLocationID(1);
        } else {
            try {
                tchd.setTermOLocationID(Long.parseLong(
                        rs.get("terminal_organization_id").trim()));
            } catch (NumberFormatException ex5) {
            }
        }

        // A null or "0" User_ID attaches no user and leaves userID unset. Any other text is parsed
        // and a User is built from the same row, so a value like "00" parses to 0 yet still gets a
        // User.
        String val = rs.get("User_ID");
        if (val == null || val.equals("0")) {
        } else {
            tchd.setUserID(
                    Long.parseLong(rs.get("User_ID")));
            // Userを作成する
            tchd.setUser(createUser(rs));
        }
        // POISON端末であるかどうかを確認して，ステータスを更新する
        if (0 != tchd.getIpAddressType()) {
            ARPStatusManager arpStatusMan = ARPStatusManager.getInstance();
            boolean isPoisoned = arpStatusMan.isPoisonedTerminal(
                    tchd.getMACAddress(), tchd.getIPAddress(),
                    tchd.getDataSourceAddress(), tchd.getDataSourceInterface());
            if (isPoisoned) {
                // The current status is rebuilt from its bit string and the 0x8000 bit is OR-ed
                // in; for example 0x0003 becomes 0x8003. OR-ing is idempotent, so a status that
                // already has the bit is unchanged.
                int status = TCHDTerminalStatus.bitStringToInt(tchd.getTerminalStatusBit());
                status = status | 0x8000;
                tchd.setTerminalStatus(status);
            }
        }
        return tchd;
    }

    /**
     * Builds a User from the user and view columns of the joined row. Numeric fields that are null
     * or non-numeric (Long.parseLong throws NumberFormatException for both) are skipped and left
     * at their constructed values.
     */
    private User createUser(OrderedMap rs) {
        User user = new User();
        try {
            user.setUserID(Long.parseLong(rs.get("User_ID")));
        } catch (NumberFormatException ex) {
        }
        user.setName(rs.get("User_Name"));
        user.setIdentification(rs.get("Identification"));
        user.setKana(rs.get("User_Kana"));
        try {
            user.setOrganizationID(Long.parseLong(rs.get("organization_id")));
        } catch (NumberFormatException ex) {
        }

        user.setPassword(rs.get("User_Password"));
        user.setAccount(rs.get("Account"));

        // viewから取得する値
        user.setCurrent_vlanID(rs.get("VLAN_ID"));
        try {
            // "2" enables quarantine and "0" or "-1" disables it; a null or non-numeric value also
            // disables it through the catch below.
            int setCount = Integer.parseInt(rs.get("Quarantine_Setting_Count"));

            // 0以下のときFalse，正の値であったらTrueにあたる
            if (setCount > 0) {
                user.setEnableQuarantine(true);
            } else {
                user.setEnableQuarantine(false);
            }
        } catch (NumberFormatException ex) {
            // 数値でなければfalse
            user.setEnableQuarantine(false);
        }
        user.setAddress(rs.get("User_Address"));
        user.setInfo(rs.get("User_Info"));
        user.setTelNumber(rs.get("User_Phone"));
        user.setMailAddress(rs.get("User_Email"));
        user.setTelNumber(rs.get("User_Phone"));
        user.setEntryDate(rs.get("User_AddDate"));
        user.setModifyDate(rs.get("User_ModifyDate"));

        return user;
    }

    /**
     * データベースから取得した日付情報のミリ秒部分を削除する。
     *
     * @param date 日付(文字列型)
     * @return ミリ秒の部分を削除した日付
     */
    private String formatDate(String date) {

        // Splits on colons and cuts the fraction off the third piece, so a value ending in
        // 10:20:30.123 comes back ending in 10:20:30. A null input, or one whose third piece has
        // no dot, is returned unchanged.
        String mydate = null;
        String[] ipt = null;
        if (date != null) {
            ipt = date.split("[:]");
        }
        if (ipt != null) {
            String[] l = ipt[2].split("[.]");
            if (l.length > 1) {
                ipt[2] = l[0];
                mydate = ipt[0] + ":" + ipt[1] + ":" + ipt[2];
                return mydate;
            }
        }
        return date;
    }

    /**
     * SQLの文字列リテラルに埋め込む値の単一引用符を二重化する。
     *
     * @param value 値
     * @return 引用符を二重化した値
     */
    private static String escapeLiteral(String value) {
        // Only single quotes are doubled, for example O'Brien becomes O''Brien. LIKE wildcards
        // such as % and _ in the input keep their meaning, and null passes through unchanged.
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }
}
