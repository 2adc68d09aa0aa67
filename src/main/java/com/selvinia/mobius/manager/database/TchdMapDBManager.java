/*
 * Builds SQL for terminal connection history searches over two tables, TerminalConnectionHistoryDB
 * for history rows and CurrentTCHD for live rows, runs it on pooled connections, and turns the
 * rows into TerminalConnectionHistoryData objects. The private getTCHDs drives time, period and
 * current searches. It first counts matching MACs in both tables and returns an empty status for
 * zero. When the count is above the caller's limit it returns the matching sensors instead of
 * rows. Otherwise it fetches rows and fills each with user, terminal, location, ARP and NetBIOS
 * details. Results come back as Object arrays headed by a TCHDMAP_DB_ status code. Most condition
 * builders come in pairs differing only in the table prefix, and each public method opens its own
 * connection and closes it in a finally block.
 */
package com.selvinia.mobius.manager.database;

import com.cysol.nbstat.shared.NetBIOSInfo;
import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.mobius.location.GLocation;
import com.selvinia.mobius.location.NGOLocation;
import com.selvinia.mobius.location.NLocation;
import com.selvinia.mobius.location.Organization;
import com.selvinia.mobius.manager.ARPStatusManager;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.manager.cpam.CurrentTCHD;
import com.selvinia.mobius.manager.nbtstat.NetBIOSCacheManager;
import com.selvinia.mobius.network.Network;
import com.selvinia.mobius.service.Sensor;
import com.selvinia.mobius.tchd.PastTCHD;
import com.selvinia.mobius.tchd.TCHDSearchConstraints;
import com.selvinia.mobius.tchd.TCHDTerminalStatus;
import com.selvinia.mobius.tchd.TerminalConnectionHistoryData;
import com.selvinia.mobius.userterminal.User;
import com.selvinia.mobius.utils.logger.Logger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Declares no instance fields, so calls share only the database, the pool and static state such as
 * KOBANManager.ID and KOBANManager.CurrentTerminals.
 */
public abstract class TchdMapDBManager implements DBManagerConstants {
    /**
     * Status codes placed in element 0 of the Object arrays; getTerminalHistory and
     * updateTCHDForURTerminal return the negative ones through the same int that otherwise carries
     * a count, so callers separate failures from results by sign.
     */
    public static final int
            TCHDMAP_DB_SUCCESS = 1,
            TCHDMAP_DB_EMPTY = 0,
            TCHDMAP_DB_FAIL = -1,
            TCHDMAP_DB_NOTPOOL = -2,
            TCHDMAP_DB_EXCEED_LIMIT = -3;
    /**
     * getTCHDs and getTerminalHistory send every type other than TIME_SEARCH and PERIOD_SEARCH
     * down the current-only branch; 4 is the value passed for that branch.
     */
    public static final int CURRENT_SEARCH = 4;
    /**
     * Private, so outside code reaches these searches through getSpecifiedTimeTCHDs and
     * getPeriodTCHDs, or must pass the raw values 2 and 3 to getTerminalHistory.
     */
    private static final int
            TIME_SEARCH = 2,
            PERIOD_SEARCH = 3;

    /**
     * getTCHDs(int,TCHDSearchConstraints) searches tchds according to the
     * search type and the search constraints given. <br/>
     *
     * @return TCHDMAP_DB_SUCCESS with the list of tchds and the map of user IDs <br/>
     * TCHDMAP_DB_EMPTY if no tchd rows match <br/>
     * TCHDMAP_DB_EXCEED_LIMIT if the number of tchd records exceeds the limit; the
     * following objects must be cast accordingly in the return array:
     * the 2nd object is an Integer defining number of records
     * found; the 3rd object is an array of Sensor according to
     * the locations of the search constraints<br/>
     * TCHDMAP_DB_FAIL if db access fails.<br/>
     * TCHDMAP_DB_NOTPOOL if the db connection is not pooled.<br/>
     */
    private Object[] getTCHDs(int type, TCHDSearchConstraints tsc) {
        String sql = null;
        DBConnection dbConnection = null;
        // -1 means no count query has produced a number yet; the merge below adds to a
        // non-negative count and assigns otherwise, and a future period sets 0 on purpose to reach
        // the empty return.
        int count = -1;
        try {
            // A single connection serves the count, source-ID and row queries of this call and is
            // released in the finally block on every return path.
            dbConnection = DBConnectionPoolManager.getInstance()
                    .getConnection();
            OrderedMap[] historymaps = null;
            OrderedMap[] currentmaps = null;
            // Time search counts MACs active at the instant: history rows connected at or before
            // it and not released by then, plus current rows connected by it. MAC and IP filters
            // are applied to both counts.
            if (type == TIME_SEARCH) {
                sql = getSpecificTCHDCountSQL(tsc.getTime(), tsc
                        .getSourceIDs(), tsc.getLocations(), tsc
                        .getNetworks(), tsc.getMacs(), tsc.getIps());
                historymaps = dbConnection.select(sql);
                sql = getCurrentSpecificTCHDCountSQL(tsc
                        .getTime(), tsc.getSourceIDs(), tsc
                        .getLocations(), tsc.getNetworks(), tsc
                        .getMacs(), tsc.getIps());
                currentmaps = dbConnection.select(sql);
            } else if (type == PERIOD_SEARCH) {
                // The period start is converted to epoch milliseconds; a start later than now
                // skips both queries, so count becomes 0 and the method returns TCHDMAP_DB_EMPTY
                // without reading either table.
                long start = DateUtils.getTimeInMilliSeconds(tsc
                        .getStartTime());
                if (System.currentTimeMillis() > start) {
                    sql = getPeriodTCHDCountSQL(tsc.getStartTime(), tsc
                            .getEndTime(), tsc.getSourceIDs(), tsc
                            .getLocations(), tsc.getNetworks(), tsc
                            .getMacs(), tsc.getIps());
                    historymaps = dbConnection.select(sql);
                    sql = getCurrentPeriodTCHDCountSQL(tsc
                            .getStartTime(), tsc.getEndTime(), tsc
                            .getSourceIDs(), tsc.getLocations(), tsc
                            .getNetworks(), tsc.getMacs(), tsc
                            .getIps());
                    currentmaps = dbConnection.select(sql);
                } else {
                    count = 0;
                }
            } else {
                // The current-only count uses source IDs, locations and networks; any MACs or IPs
                // in the constraints are not applied here or to the current-only row query below.
                sql = getCurrentTCHDCountSQL(tsc.getSourceIDs(), tsc
                        .getLocations(), tsc.getNetworks());
                currentmaps = dbConnection.select(sql);
                historymaps = null;
            }
            // Each count query yields one row whose column 0 is the COUNT. Example: history 3 and
            // current 2 give count 5; because the two tables are counted separately, a MAC present
            // in both contributes twice.
            if (historymaps != null && historymaps.length == 1)
                count = Integer.parseInt(historymaps[0].get(0));
            // If a count query returns other than exactly one row its result is ignored, and a
            // count still at -1 passes both checks below, so the row queries run.
            if (currentmaps != null && currentmaps.length == 1) {
                if (count >= 0)
                    count = count
                            + Integer.parseInt(currentmaps[0].get(0));
                else
                    count = Integer.parseInt(currentmaps[0].get(0));
            }
            // A limit of 0 or less disables the limit check.
            int limit = tsc.getLimit();
            if (count == 0) {
                Logger.MANAGER.info("The number of TCHD rows is 0");
                // The empty result carries null in place of the list, with no user map element.
                return new Object[]{TCHDMAP_DB_EMPTY, null};
            }
            // Example: limit 100 and count 150 take this branch. A caller then receives sensors to
            // narrow the search rather than any rows.
            if (limit > 0 && count > limit) {
                Logger.MANAGER
                        .info("The number of TCHD rows exceeds the specified limit: "
                                + limit);
                // The source-ID queries reuse the time window, locations and networks but drop the
                // source ID, MAC and IP filters, so they list every source in the window.
                switch (type) {
                    case TIME_SEARCH:
                        sql = getSpecifiedTimeSourceIDsSQL(tsc.getTime(),
                                tsc.getLocations(), tsc.getNetworks());
                        historymaps = dbConnection.select(sql);
                        sql = getCurrentSpecifiedTimeSourceIDsSQL(tsc
                                .getTime(), tsc.getLocations(), tsc
                                .getNetworks());
                        currentmaps = dbConnection.select(sql);
                        break;
                    case PERIOD_SEARCH:
                        sql = getPeriodTimeSourceIDsSQL(
                                tsc.getStartTime(), tsc.getEndTime(),
                                tsc.getLocations(), tsc.getNetworks());
                        historymaps = dbConnection.select(sql);
                        sql = getCurrentPeriodTimeSourceIDsSQL(tsc
                                .getStartTime(), tsc.getEndTime(), tsc
                                .getLocations(), tsc.getNetworks());
                        currentmaps = dbConnection.select(sql);
                        break;
                    default:
                        sql = getCurrentSourceIDsSQL(tsc.getLocations(), tsc
                                .getNetworks());
                        currentmaps = dbConnection.select(sql);
                        historymaps = null;
                        break;
                }
                ArrayList<OrderedMap> mapList = new ArrayList<OrderedMap>();
                if (currentmaps != null) {
                    for (int i = 0; i < currentmaps.length; i++) {
                        mapList.add(currentmaps[i]);
                    }
                }
                if (historymaps != null) {
                    for (int i = 0; i < historymaps.length; i++) {
                        mapList.add(historymaps[i]);
                    }
                }
                ArrayList<Sensor> sensorList = new ArrayList<Sensor>();
                Sensor[] sensors = KOBANManager.sensorManager.getSensors();
                NGOLocation[] locations = tsc.getLocations();
                // No location constraint, or a single location with ID 0, selects every sensor the
                // sensor manager knows.
                if (locations == null || locations.length == 0
                        || (locations.length == 1 && locations[0].getID() == 0)) {
                    Collections.addAll(sensorList, sensors);
                } else {
                    // A sensor is kept when its G, N or organization location ID equals the ID of
                    // a constraint location of that same subtype; the contains check keeps each
                    // sensor once. Example: locations G5 and N7 and a sensor with G 5 and N 7 is
                    // added on G5 and skipped on N7.
                    for (Sensor sensor : sensors) {
                        for (NGOLocation location : locations) {
                            if (location instanceof GLocation) {
                                if (location.getID() == sensor.getGLocationID()
                                        && !sensorList.contains(sensor)) {
                                    sensorList.add(sensor);
                                }
                            } else if (location instanceof NLocation) {
                                if (location.getID() == sensor.getNLocationID()
                                        && !sensorList.contains(sensor)) {
                                    sensorList.add(sensor);
                                }
                            } else if (location instanceof Organization) {
                                if (location.getID() == sensor
                                        .getOrganizationID()
                                        && !sensorList.contains(sensor)) {
                                    sensorList.add(sensor);
                                }
                            }
                        }
                    }
                }
                // Exceed-limit arrays have three elements: status, the count boxed as Integer, and
                // a Sensor array that may be empty when no sensor matches.
                return new Object[]{TCHDMAP_DB_EXCEED_LIMIT, count,
                        sensorList.toArray(new Sensor[sensorList.size()])};
            }
            // Row queries mirror the count queries, except that MAC and IP filters are applied
            // only when the constraints ask for matched rows only.
            switch (type) {
                case TIME_SEARCH:
                    sql = getSpecifiedTimeSql(tsc.getTime(), tsc.getSourceIDs(), tsc.getLocations(), tsc
                            .getNetworks(), tsc.getMacs(), tsc.getIps(), tsc.isMatchedOnly());
                    historymaps = dbConnection.select(sql);
                    sql = getCurrentSpecifiedTimeSql(tsc.getTime(), tsc.getSourceIDs(), tsc
                            .getLocations(), tsc.getNetworks(), tsc.getMacs(), tsc.getIps(), tsc.isMatchedOnly());
                    currentmaps = dbConnection.select(sql);
                    break;
                case PERIOD_SEARCH:
                    sql = getPeriodTypeSql(tsc.getStartTime(), tsc.getEndTime(), tsc.getSourceIDs(),
                            tsc.getLocations(), tsc.getNetworks(), tsc.getMacs(), tsc.getIps(), tsc.isMatchedOnly());
                    historymaps = dbConnection.select(sql);
                    sql = getCurrentPeriodTypeSql(tsc.getStartTime(), tsc.getEndTime(), tsc
                            .getSourceIDs(), tsc.getLocations(), tsc.getNetworks(),
                            tsc.getMacs(), tsc.getIps(), tsc.isMatchedOnly());
                    currentmaps = dbConnection.select(sql);
                    break;
                default:
                    sql = getCurrentTimeSql(tsc.getSourceIDs(), tsc.getLocations(), tsc
                            .getNetworks());
                    currentmaps = dbConnection.select(sql);
                    historymaps = null;
                    break;
            }
            // Raw map collecting each distinct user ID as both key and value;
            // setTerminalConnectionHistoryData adds to it for every row that has a non-zero
            // User_ID.
            HashMap userIDMap = new HashMap();
            // Current rows are placed before history rows, each block keeping the ORDER BY of its
            // own query.
            ArrayList<OrderedMap> mapList = new ArrayList<OrderedMap>();
            if (currentmaps != null) {
                for (int i = 0; i < currentmaps.length; i++) {
                    mapList.add(currentmaps[i]);
                }
            }
            if (historymaps != null) {
                for (int i = 0; i < historymaps.length; i++) {
                    mapList.add(historymaps[i]);
                }
            }
            ArrayList<TerminalConnectionHistoryData> searchList =
                    new ArrayList<TerminalConnectionHistoryData>();
            Set<String> switchServiceIDs = new HashSet<String>();
            // A null row is skipped after its TerminalConnectionHistoryData has been created, so
            // that object is simply discarded.
            for (OrderedMap rs : mapList) {
                TerminalConnectionHistoryData tchd = new TerminalConnectionHistoryData();
                if (rs == null)
                    continue;
                setTerminalConnectionHistoryData(tchd, userIDMap, rs);
                // Switch-type source IDs go into a set so the switch type lookup below receives
                // each ID once.
                if ("switch".equals(tchd.getDataSourceType())) {
                    switchServiceIDs.add(tchd.getDataSourceID());
                }
                synchronized (searchList) {
                    searchList.add(tchd);
                }
            }
            // A DBAccessException from the switch lookup turns the whole search into
            // TCHDMAP_DB_FAIL and drops the rows already built; the connection is still closed by
            // the finally block.
            if (switchServiceIDs.size() > 0) {
                Map<String, String> typeMap = null;
                try {
                    typeMap = DataManager.getSwitchDBManager()
                            .getSwitchTypeWithService(
                                    switchServiceIDs
                                            .toArray(new String[switchServiceIDs
                                                    .size()]));
                } catch (DBAccessException e) {
                    return new Object[]{TCHDMAP_DB_FAIL, null};
                }
                // Every switch-sourced row takes the type mapped to its source ID; an ID missing
                // from the map yields null from Map.get and is stored as null.
                if (typeMap != null) {
                    for (TerminalConnectionHistoryData tchd : searchList) {
                        if ("switch".equals(tchd.getDataSourceType())) {
                            tchd.setDataSourceAttribute(typeMap.get(tchd
                                    .getDataSourceID()));
                        }
                    }
                }
            }
            Logger.MANAGER.info("No of records retrieved = "
                    + searchList.size());
            // Success arrays have three elements: status, the list of
            // TerminalConnectionHistoryData, and the user ID map.
            return new Object[]{TCHDMAP_DB_SUCCESS, searchList, userIDMap};
        } catch (DBConnectionNotPooledException e) {
            Logger.MANAGER.warning("DB Connection not pooled: "
                    + e.getLocalizedMessage());
            Logger.EXCEPTION.log(Level.WARNING, "DB Connection not pooled: ",
                    e);
            return new Object[]{TCHDMAP_DB_NOTPOOL, null};
        } catch (DBConnectionFailedException e) {
            Logger.MANAGER.warning("DB Connection failed: "
                    + e.getLocalizedMessage());
            Logger.EXCEPTION.log(Level.WARNING, "DB Connection failed: ", e);
            return new Object[]{TCHDMAP_DB_FAIL, null};
        } catch (SQLException e) {
            Logger.MANAGER
                    .warning("SQL exception: " + e.getLocalizedMessage());
            Logger.EXCEPTION.log(Level.WARNING, "SQL exception: ", e);
            return new Object[]{TCHDMAP_DB_FAIL, null};
        } finally {
            if (dbConnection != null)
                dbConnection.close();
        }
    }

    /**
     * This method copies all the values from the row to the
     * TerminalConnectionHistoryData.
     */
    private void setTerminalConnectionHistoryData(
            TerminalConnectionHistoryData tchd, OrderedMap rs) {
        // Copies the row's columns into the tchd without joined user, location, ARP or NetBIOS
        // data; getSpecifiedTime uses this form directly and the three-argument overload builds on
        // it.
        String formattedDate = formatDate(rs.get("ConnectedTime"));
        tchd.setMACAddress(rs.get("MACAddress"));
        tchd.setIPAddress(rs.get("IPAddress"));

        // AddressType must hold an integer; Integer.parseInt throws NumberFormatException for a
        // null or non-numeric value, and nothing here catches it.
        tchd.setIpAddressType(Integer.parseInt(rs
                .get("AddressType")));

        tchd.setAssignedIPAddress(rs.get("AssignedIPAddress"));

        tchd.setNetworkAddress(rs.get("NetworkAddress"));

        tchd.setSubnetMask(rs.get("SubnetMask"));

        tchd.setConnectionStatus(rs.get("ConnectionStatus"));
        tchd.setTerminalStatus(rs.get("TerminalStatus"));

        tchd.setDataSourceID(rs.get("SourceID"));
        tchd.setDataSourceType(rs.get("SourceType"));
        tchd.setDataSourceAddress(rs.get("SourceAddress"));
        tchd.setDataSourceInterface(rs.get("SourceInterface"));
        tchd.setDataSourceName(rs.get("SourceName"));

        // Connected, updated and released times pass through formatDate, which drops fractional
        // seconds and returns null for a null column.
        tchd.setConnectedTime(formattedDate);
        tchd.setUpdatedTime(formatDate(rs.get("UpdateTime")));
        tchd.setReleasedTime(formatDate(rs.get("ReleasedTime")));

        // VlanID is parsed only when present, so a row without it leaves the tchd's own default in
        // place.
        if (rs.get("VlanID") != null) {
            tchd.setVlanID(Integer.parseInt(rs
                    .get("VlanID")));
        }

    }

    /**
     * This method copies all the values from the row to the
     * TerminalConnectionHistoryData and calculates and sets the location, user,
     * terminal, ARP poisoning and NetBIOS values.
     */
    private void setTerminalConnectionHistoryData(
            TerminalConnectionHistoryData tchd, HashMap userIDMap, OrderedMap rs) {
        // call another overloaded method and separate the task
        setTerminalConnectionHistoryData(tchd, rs);

        // Non-numeric location text is ignored, leaving the tchd's previous GLocation ID
        // unchanged.
        try {
            tchd.setGLocationID(Long.parseLong(rs
                    .get("GLocation_ID").trim()));
        } catch (NumberFormatException ex) {
        }

        // Same rule as the GLocation ID: a NumberFormatException leaves the NLocation ID as it
        // was.
        try {
            tchd.setNLocationID(Long.parseLong(rs
                    .get("NLocation_ID").trim()));
        } catch (NumberFormatException exc) {
        }

        User user;
        String val = rs.get("User_ID");
        // A null or zero User_ID means the terminal has no user: the ID is set to 0 and a null
        // User is attached. A non-numeric value throws here.
        if (val == null || Long.parseLong(val) == 0) {
            tchd.setUserID(0);
            user = null;
        } else {
            tchd.setUserID(Long.parseLong(val));
            // The User is built from the columns joined from the Users table by the row queries.
            user = new User();
            user.setUserID(Long.parseLong(rs.get("User_ID")));
            user.setName(rs.get("User_Name"));
            user.setIdentification(rs.get("Identification"));
            user.setKana(rs.get("User_Kana"));
            user.setOrganization(rs.get("User_Organization"));
            // When organization_id is not numeric, the user's organization ID falls back to 1.
            try {
                user.setOrganizationID(Long.parseLong(rs
                        .get("organization_id")));
            } catch (NumberFormatException numEx) {
                user.setOrganizationID(1);
            }
            user.setAddress(rs.get("User_Address"));
            user.setInfo(rs.get("User_Info"));
            user.setTelNumber(rs.get("User_Phone"));
            user.setMailAddress(rs.get("User_Email"));
            user.setTelNumber(rs.get("User_Phone"));
            user.setEntryDate(rs.get("User_AddDate"));
            user.setModifyDate(rs.get("User_ModifyDate"));
            try {
                user.setOrganizationID(Long.parseLong(rs.get("organization_id")));
            } catch (NumberFormatException numEx) {
                user.setOrganizationID(1);
            }
            // Each user ID goes into the shared map as both key and value; getSQLToGetTCHDSearch
            // passes null, so nothing is collected there.
            Long userID = new Long(user.getUserID());
            if (userIDMap != null) {
                userIDMap.put(userID, userID);
            }
        }

        tchd.setUser(user);

        tchd.setTerminalName(rs.get("Terminal_Name"));
        tchd.setTerminalDescr(rs.get("Terminal_Description"));
        tchd.setTerminalAllocation(rs.get("Address_Allocation"));
        // Terminal location IDs default to 1 when the column is null, as for a row whose MAC has
        // no match in the Terminal left join; non-numeric text leaves the value unchanged.
        String glocid = rs.get("terminal_glocation_id");
        if (glocid == null) {
            tchd.setTermGLocationID(1);
        } else {

            try {
                tchd.setTermGLocationID(Long.parseLong(rs
                        .get("terminal_glocation_id").trim()));
            } catch (NumberFormatException ex) {
            }

        }

        // NLocation counterpart of the terminal location rule above: null gives 1, unparseable
        // text is ignored.
        String nlocid = rs.get("terminal_nlocation_id");
        if (nlocid == null) {
            tchd.setTermNLocationID(1);
        } else {

            try {
                tchd.setTermNLocationID(Long.parseLong(rs
                        .get("terminal_nlocation_id").trim()));
            } catch (NumberFormatException ex) {
            }

        }

        // Organization counterpart of the same rule: null gives 1, unparseable text is ignored.
        String olocid = rs.get("terminal_organization_id");
        if (olocid == null) {
            tchd.setTermOLocationID(1);
        } else {

            try {
                tchd.setTermOLocationID(Long.parseLong(rs
                        .get("terminal_organization_id").trim()));
            } catch (NumberFormatException ex) {
            }

        }


        // ARP poisoning is checked only for rows whose AddressType is non-zero, the same test
        // getMacIPSQL uses to decide that a row carries an IP.
        if (0 != tchd.getIpAddressType()) {
            ARPStatusManager arpStatusMan = ARPStatusManager.getInstance();
            boolean isPoisoned = arpStatusMan.isPoisonedTerminal(tchd
                    .getMACAddress(), tchd.getIPAddress(), tchd
                    .getDataSourceAddress(), tchd.getDataSourceInterface());
            // The poisoning bit 0x8000 is ORed onto the integer form of the current status bits,
            // so existing bits are kept. Example: status 0x0002 becomes 0x8002.
            if (true == isPoisoned) {
                // mark the terminal status with the ARP poisoning bit
                int status = TCHDTerminalStatus.bitStringToInt(tchd
                        .getTerminalStatusBit())
                        | 0x8000;
                tchd.setTerminalStatus(status);
            }
        }

        /* NetBIOS */
        String ipAddress = tchd.getIPAddress();
        if (ipAddress != null) {
            NetBIOSInfo nbtInfo = null;
            try {
                nbtInfo = NetBIOSCacheManager.getInstance().getData(
                        tchd.getMACAddress(), ipAddress);
            } catch (IOException e) {
                Logger.EXCEPTION.warning(e.getLocalizedMessage() + e);
            } catch (ClassNotFoundException e) {
                Logger.EXCEPTION.warning(e.getLocalizedMessage() + e);
            }
            if (nbtInfo != null) {
                tchd.setNetBIOSName(nbtInfo.getNetBIOSName());
                tchd.setServiceType(nbtInfo.getServiceType());
                tchd.setGroupName(nbtInfo.getGroupName());
            } else {
                tchd.setNetBIOSName("");
                tchd.setServiceType("");
                tchd.setGroupName("");
            }
        } else {
            tchd.setNetBIOSName("");
            tchd.setServiceType("");
            tchd.setGroupName("");
        }
    }

    /**
     * Returns the past tchd of the terminal specified by the mac address.
     *
     * @param mac
     * @return pastTchd of the mac address, or null if the db access fails
     */
    private PastTCHD getPastTCHD(String mac) {
        // Delegates to the tchd database manager and turns its DBAccessException into a logged
        // warning and a null result.
        TchdDBManager tchdDB = DataManager.getTchdDBManager();
        try {
            return tchdDB.getPastTCHD(mac);
        } catch (DBAccessException e) {
            Logger.MANAGER
                    .warning("DBAccessException Occured while getting PastTCHD data of "
                            + mac);
            Logger.EXCEPTION.log(Level.WARNING, "The Exception is ", e);
            return null;
        }
    }

    /**
     * This method searches all tchds that are currently in operation <br/>
     * Parameters: TCHDSearchConstraints
     *
     * @return Object[] as follows: <br/>
     * int status: consists the status of the search stored in the
     * first element of the array. Can have values : <br/>
     * TCHDMAP_DB_SUCCESS: indicates success <br/>
     * TCHDMAP_DB_EMPTY: indicates no tchd rows <br/>
     * TCHDMAP_DB_FAIL: indicates database issues <br/>
     * TCHDMAP_DB_NOTPOOL: indicates db connection not pooled <br/>
     * TCHDMAP_DB_EXCEED_LIMIT: indicates tchd rows exceed specified
     * limit <br/>
     * ArrayList<TerminalConnectionHistoryData> result: consists of an ArrayList of
     * TerminalConnectionHistoryData, stored in the second element of the array [1]. <br/>
     * NOTE: If TCHDMAP_DB_EXCEED_LIMIT returned, the first object is
     * the status, the second object represents the number of tchd
     * rows found, and the third object returned is an array of
     * Sensor corresponding to the locations specified in
     * TCHDSearchConstraints parameters
     */
    public Object[] getCurrentTimeTCHDs(TCHDSearchConstraints tsc) {
        // Current-only search through getTCHDs; the constraints' time fields are not read on this
        // path.
        return getTCHDs(CURRENT_SEARCH, tsc);
    }

    /**
     * getSourceIDConditionSQL
     * gives the sourceID condition sql that is needed to be included within the sql query to search data
     * according to sourceID
     */
    private String getSourceIDConditionSQL(String[] sourceIDs) {
        // Builds " AND TerminalConnectionHistoryDB.SourceID IN (...)" from the non-null entries,
        // unquoted. Example: {"3", null, "5"} gives " AND TerminalConnectionHistoryDB.SourceID IN
        // (3, 5)". An empty or all-null array returns "", so callers append nothing. The array
        // itself must not be null.
        StringBuffer sb = new StringBuffer();
        boolean allNull = true;
        sb.append(" AND ");
        sb.append("TerminalConnectionHistoryDB.");
        sb.append("SourceID IN (");
        for (int i = 0; i < sourceIDs.length; i++) {
            if (sourceIDs[i] != null) {
                if (!allNull)
                    sb.append(", ");
                allNull = false;
                sb.append(sourceIDs[i]);
            }
        }
        if (allNull)
            return "";
        return sb.toString() + ")";
    }

    /**
     * getCurrentSourceIDConditionSql
     * gives the sourceID condition that is needed to be included in the sql query to search data according
     * SourceID
     */
    private String getCurrentSourceIDConditionSql(String[] sourceIDs) {
        // Same construction as getSourceIDConditionSQL with the CurrentTCHD prefix, including the
        // empty string for an empty or all-null array.
        StringBuffer sb = new StringBuffer();
        boolean allNull = true;
        sb.append(" AND ");
        sb.append("CurrentTCHD.");
        sb.append("SourceID IN (");
        for (int i = 0; i < sourceIDs.length; i++) {
            if (sourceIDs[i] != null) {
                if (!allNull)
                    sb.append(", ");
                allNull = false;
                sb.append(sourceIDs[i]);
            }
        }
        if (allNull)
            return "";
        return sb.toString() + ")";
    }

    /**
     * getLocationIDConditionSQL (NGOLocation[] locations)
     * forms the condition for sql query depending upon the location
     */
    private String getLocationIDConditionSQL(NGOLocation[] locations) {
        // Collects GLocation and NLocation IDs into separate IN lists and skips negative IDs. An
        // ID of 0 means all for its subtype and suppresses that subtype's clause even if other IDs
        // are listed. Organization locations add nothing here.
        if (locations == null || locations.length == 0)
            return "";
        StringBuffer gsb = null;
        StringBuffer nsb = null;
        boolean gall = false;
        boolean nall = false;
        for (int i = 0; i < locations.length; i++) {
            if (locations[i].getID() < 0) {
                continue;
            }

            if (locations[i] instanceof GLocation) {
                if (locations[i].getID() == 0) {
                    gall = true;
                } else {
                    if (gsb == null) {
                        gsb = new StringBuffer();
                        gsb.append(locations[i].getID());
                    } else {
                        gsb.append("," + locations[i].getID());
                    }
                }
            } else if (locations[i] instanceof NLocation) {
                if (locations[i].getID() == 0) {
                    nall = true;
                } else {
                    if (nsb == null) {
                        nsb = new StringBuffer();
                        nsb.append(locations[i].getID());
                    } else {
                        nsb.append("," + locations[i].getID());
                    }
                }
            }
        }
        StringBuffer sb = new StringBuffer();
        // Example: G4, G9, N0, N2 give " AND TerminalConnectionHistoryDB.GLocation_ID IN (4,9)"
        // with no NLocation clause, because N0 set nall.
        if (gsb != null && gsb.length() > 0 && !gall) {
            sb.append(" AND ");
            sb.append("TerminalConnectionHistoryDB.");
            sb.append("GLocation_ID IN ");
            sb.append("(" + gsb.toString() + ")");
        }
        if (nsb != null && nsb.length() > 0 && !nall) {
            sb.append(" AND ");
            sb.append("TerminalConnectionHistoryDB.");
            sb.append("NLocation_ID IN ");
            sb.append("(" + nsb.toString() + ")");
        }

        return sb.toString();
    }

    /**
     * getNetworkConditionSql(Network[] networks)
     * forms the condition that is to be added to sql query to search data based on network
     */
    private String getNetworkConditionSql(Network[] networks) {
        // Each network becomes a pair of address and mask equality tests; pairs are joined with OR
        // and wrapped in one AND group. Example: two networks give " AND ((...A...) OR
        // (...B...))". A null or empty array returns "".
        if (networks == null || networks.length == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < networks.length; i++) {
            if (sb.length() != 0) {
                sb.append(" OR ");
            }
            sb.append("(");
            sb.append("TerminalConnectionHistoryDB.");
            sb.append("NetworkAddress = '");
            sb.append(networks[i].getNetworkAddress() + "' ");
            sb.append(" AND ");
            sb.append("TerminalConnectionHistoryDB.");
            sb.append("SubnetMask = '");
            sb.append(networks[i].getSubnetMask() + "')");
        }
        return " AND (" + sb.toString() + ")";
    }

    /*
     * It takes conditions as sourceIDs, locations and networks
     * returns the sql counting the distinct terminals of the current tchd
     */
    private String getCurrentTCHDCountSQL(String[] sourceIDs,
                                          NGOLocation[] locations, Network[] networks) {
        // Counts distinct MACs in the current table for this manager with no time condition,
        // optionally narrowed by source IDs, locations and networks.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT COUNT(DISTINCT ");
        sb.append("MACAddress");
        sb.append(") FROM ");
        sb.append("CurrentTCHD");
        sb.append(" WHERE ");
        sb.append("ManagerID = " + KOBANManager.ID);
        if (sourceIDs != null && sourceIDs.length != 0) {
            sb.append(getCurrentSourceIDConditionSql(sourceIDs));
        }
        if (locations != null && locations.length != 0) {
            sb.append(getCurrentLocationIDConditionSql(locations));
        }
        if (networks != null && networks.length != 0) {
            sb.append(getCurrentNetworkConditionSql(networks));
        }
        return sb.toString();
    }

    /**
     * Lists the distinct current-table source IDs for the current-only exceed-limit case, without
     * a source ID filter.
     */
    private String getCurrentSourceIDsSQL(NGOLocation[] locations,
                                          Network[] networks) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT DISTINCT ");
        sb.append("SourceID");
        sb.append(" FROM ");
        sb.append("CurrentTCHD");
        sb.append(" WHERE ");
        sb.append("ManagerID = " + KOBANManager.ID);
        if (locations != null && locations.length != 0) {
            sb.append(getCurrentLocationIDConditionSql(locations));
        }
        if (networks != null && networks.length != 0) {
            sb.append(getCurrentNetworkConditionSql(networks));
        }
        return sb.toString();

    }

    /*
     * Gets the current tchd for the given source id, location and network
     */
    private String getCurrentTimeSql(String[] sourceIDs,
                                     NGOLocation[] locations, Network[] networks) {
        // Current-only row query: the joined select plus the manager, source, location and network
        // conditions, ordered by MAC, connection status, IP, user and terminal name.
        StringBuffer sb = new StringBuffer(getCurrentTCHDsql());

        sb.append(" WHERE ");
        sb.append("CurrentTCHD.");
        sb.append("ManagerID = " + KOBANManager.ID);
        if (sourceIDs != null && sourceIDs.length != 0) {
            sb.append(getCurrentSourceIDConditionSql(sourceIDs));
        }
        if (locations != null && locations.length != 0) {
            sb.append(getCurrentLocationIDConditionSql(locations));
        }
        if (networks != null && networks.length != 0) {
            sb.append(getCurrentNetworkConditionSql(networks));
        }
        sb.append(" order by ");
        sb.append("CurrentTCHD.");
        sb.append("MACAddress");
        sb.append(",");
        sb.append("CurrentTCHD.");
        sb.append("ConnectionStatus");
        sb.append(" , ");
        sb.append("CurrentTCHD.");
        sb.append("IPAddress");
        sb.append(" , ");
        sb.append("CurrentTCHD.");
        sb.append("User_ID");
        sb.append(" , ");
        sb.append("Terminal_Name");

        return sb.toString();
    }

    /**
     * Same rules as getLocationIDConditionSQL: negatives skipped, 0 suppresses a subtype's clause,
     * other subtypes ignored. The prefix here is CurrentTCHD.
     */
    private String getCurrentLocationIDConditionSql(
            NGOLocation[] locations) {

        if (locations == null || locations.length == 0)
            return "";

        StringBuffer gsb = null;
        StringBuffer nsb = null;
        boolean gall = false;
        boolean nall = false;
        for (int i = 0; i < locations.length; i++) {
            if (locations[i].getID() < 0) {
                continue;
            }

            if (locations[i] instanceof GLocation) {
                if (locations[i].getID() == 0) {
                    gall = true;
                } else {
                    if (gsb == null) {
                        gsb = new StringBuffer();
                        gsb.append(locations[i].getID());
                    } else {
                        gsb.append("," + locations[i].getID());
                    }
                }
            } else if (locations[i] instanceof NLocation) {
                if (locations[i].getID() == 0) {
                    nall = true;
                } else {
                    if (nsb == null) {
                        nsb = new StringBuffer();
                        nsb.append(locations[i].getID());
                    } else {
                        nsb.append("," + locations[i].getID());
                    }
                }
            }
        }
        StringBuffer sb = new StringBuffer();
        if (gsb != null && gsb.length() > 0 && !gall) {
            sb.append(" AND ");
            sb.append("CurrentTCHD.");
            sb.append("GLocation_ID IN ");
            sb.append("(" + gsb.toString() + ")");
        }
        if (nsb != null && nsb.length() > 0 && !nall) {
            sb.append(" AND ");
            sb.append("CurrentTCHD.");
            sb.append("NLocation_ID IN ");
            sb.append("(" + nsb.toString() + ")");
        }
        return sb.toString();
    }

    /**
     * Gives condition based on network
     */
    private String getCurrentNetworkConditionSql(Network[] networks) {
        // Same OR-of-pairs construction as getNetworkConditionSql, prefixed with CurrentTCHD.
        if (networks == null || networks.length == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < networks.length; i++) {
            if (sb.length() != 0) {
                sb.append(" OR ");
            }
            sb.append("(");
            sb.append("CurrentTCHD.");
            sb.append("NetworkAddress = '");
            sb.append(networks[i].getNetworkAddress() + "' ");
            sb.append(" AND ");
            sb.append("CurrentTCHD.");
            sb.append("SubnetMask = '");
            sb.append(networks[i].getSubnetMask() + "')");
        }
        return " AND (" + sb.toString() + ")";
    }

    /*
     * Gets the TCHD with the specified time
     */
    public Object[] getSpecifiedTimeTCHDs(TCHDSearchConstraints tsc) {
        // Time search through getTCHDs; the constraints' time field supplies the instant.
        return getTCHDs(TIME_SEARCH, tsc);
    }

    /*
     * It returns the sql counting the distinct terminals of history tchd where the connectedTime
     * is not after the given time and the releasedTime is after the given time or not set.
     */
    private String getSpecificTCHDCountSQL(String time,
                                           String[] sourceIDs, NGOLocation[] locations,
                                           Network[] networks, String[] macs, String[] ips) {
        // History rows count at instant T when ConnectedTime <= T and ReleasedTime is after T or
        // null. Times are compared as quoted literals, so the format of T must match what the
        // column comparison expects.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT COUNT(DISTINCT ");
        sb.append("MACAddress");
        sb.append(") FROM ");
        sb.append("TerminalConnectionHistoryDB");
        sb.append(" WHERE ");
        sb.append("ManagerID = "
                + KOBANManager.ID);
        sb.append(" AND ");
        sb.append("ConnectedTime"
                + " <= '" + time + "'");
        sb.append(" AND (");
        sb.append("ReleasedTime" + " > '"
                + time + "'");
        sb.append(" OR ");
        sb.append("ReleasedTime"
                + " IS NULL)");
        // An empty source ID array passes this null check; getSourceIDConditionSQL then returns
        // "", so it adds no condition.
        if (null != sourceIDs) {
            sb.append(getSourceIDConditionSQL(sourceIDs));
        }
        if (null != locations)
            sb.append(getLocationIDConditionSQL(locations));
        if (null != networks)
            sb.append(getNetworkConditionSql(networks));

        // MAC and IP filters are applied to the count unconditionally, unlike the row queries,
        // which apply them only for matched-only searches.
        String condition = getMacIPSQL(
                "TerminalConnectionHistoryDB", macs, ips);
        if (condition.length() > 0)
            sb.append(" AND (" + condition + ")");
        return sb.toString();
    }

    /*
     * It takes conditions as sourceIDs, locations and networks
     * returns the sql counting the distinct terminals of the current tchd connected by the given time
     */
    private String getCurrentSpecificTCHDCountSQL(String time,
                                                  String[] sourceIDs, NGOLocation[] locations,
                                                  Network[] networks, String[] macs, String[] ips) {
        // Current rows count at instant T when ConnectedTime <= T; no ReleasedTime test is applied
        // to this table.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT COUNT(DISTINCT ");
        sb.append("MACAddress");
        sb.append(") FROM ");
        sb.append("CurrentTCHD");
        sb.append(" WHERE ");
        sb.append("ManagerID = " + KOBANManager.ID);
        sb.append(" AND ");
        sb.append("ConnectedTime" + " <= '" + time + "'");

        if (null != sourceIDs) {
            sb.append(getCurrentSourceIDConditionSql(sourceIDs));
        }
        if (null != locations)
            sb.append(getCurrentLocationIDConditionSql(locations));
        if (null != networks)
            sb.append(getCurrentNetworkConditionSql(networks));

        String condition = getMacIPSQL("CurrentTCHD", macs, ips);
        if (condition.length() > 0)
            sb.append(" AND (" + condition + ")");

        return sb.toString();
    }

    /*
     * Gets the distinct networks of the current tchd connected by the given time.
     */
    public Network[] getCurrentTimeNetwork(String time, String[] macs,
                                           String[] ips) {
        // Returns the distinct network/mask pairs of current rows connected by the given time. The
        // MAC/IP filter is always applied, and the result is null when the database cannot be
        // reached or the query fails.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT DISTINCT NetworkAddress, SubnetMask");
        sb.append(" FROM CurrentTCHD");
        sb.append(" WHERE ");
        sb.append("ManagerID = " + KOBANManager.ID);
        sb.append(" AND ");
        sb.append("ConnectedTime" + " <= '" + time + "'");

        String condition = getMacIPSQL("CurrentTCHD", macs, ips);
        if (condition.length() > 0)
            sb.append(" AND (" + condition + ")");

        return getNetworks(sb.toString());
    }

    /*
     * Gets the distinct networks of the current tchd for the period search.
     */
    public Network[] getCurrentPeriodNetwork(String startTime,
                                             String endTime, String[] macs, String[] ips) {
        // The quoted start <= end comparison only tests the two literals, so a reversed period
        // makes the whole WHERE false and returns no networks. Current rows need only
        // ConnectedTime <= end.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT DISTINCT NetworkAddress, SubnetMask");
        sb.append(" FROM CurrentTCHD");
        sb.append(" WHERE ");
        sb.append("ManagerID = " + KOBANManager.ID);
        sb.append(" AND (");
        sb.append("'" + startTime + "' <= '" + endTime + "'");
        sb.append(" AND ");
        sb.append("ConnectedTime" + " <= '" + endTime
                + "')");

        String condition = getMacIPSQL("CurrentTCHD", macs, ips);
        if (condition.length() > 0)
            sb.append(" AND (" + condition + ")");
        return getNetworks(sb.toString());
    }

    /*
     * Gets the distinct networks of the history tchd for the time search.
     */
    public Network[] getHistoryTimeNetwork(String time, String[] macs,
                                           String[] ips) {
        // History counterpart of getCurrentTimeNetwork, using the same active-at-instant test as
        // the time search counts.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT DISTINCT NetworkAddress, SubnetMask");
        sb.append(" FROM TerminalConnectionHistoryDB");
        sb.append(" WHERE ");
        sb.append("ManagerID = "
                + KOBANManager.ID);
        sb.append(" AND ");
        sb.append("ConnectedTime"
                + " <= '" + time + "'");
        sb.append(" AND (");
        sb.append("ReleasedTime" + " > '"
                + time + "'");
        sb.append(" OR ");
        sb.append("ReleasedTime"
                + " IS NULL)");

        String condition = getMacIPSQL(
                "TerminalConnectionHistoryDB", macs, ips);
        if (condition.length() > 0)
            sb.append(" AND (" + condition + ")");
        return getNetworks(sb.toString());
    }

    /*
     * Gets the distinct networks of the history tchd for the period search.
     */
    public Network[] getHistoryPeriodNetwork(String startTime,
                                             String endTime, String[] macs, String[] ips) {
        // History rows overlap the period when they are still open and connected before the end,
        // or when they are closed with ConnectedTime <= ReleasedTime, connected before the end and
        // released after the start.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT DISTINCT NetworkAddress, SubnetMask");
        sb.append(" FROM TerminalConnectionHistoryDB");
        sb.append(" WHERE ");
        sb.append("ManagerID = "
                + KOBANManager.ID);
        sb.append(" AND ");
        sb.append("(");
        sb.append("(");
        sb.append("ConnectedTime"
                + " < '" + endTime + "' AND ");
        sb.append("ReleasedTime"
                + " IS NULL ");
        sb.append(")");
        sb.append(" OR (");
        // Example for a period from S to E: a row connected before S and released after S matches,
        // and a row released before S does not. The end bound is strict here but inclusive for
        // current rows.
        sb.append("ConnectedTime"
                + " <= ");
        sb.append("ReleasedTime");
        sb.append(" AND ");
        sb.append("ConnectedTime"
                + " < '" + endTime);
        sb.append("' AND '");
        sb.append(startTime + "' < ");
        sb.append("ReleasedTime");
        sb.append(")");
        sb.append(")");

        String condition = getMacIPSQL(
                "TerminalConnectionHistoryDB", macs, ips);

        if (condition.length() > 0)
            sb.append(" AND (" + condition + ")");

        return getNetworks(sb.toString());
    }

    /**
     * Runs a network query on its own connection. It returns null on pool or SQL failure and an
     * array, possibly empty, otherwise.
     */
    private Network[] getNetworks(String sql) {
        DBConnection dbConnection = null;
        try {
            dbConnection = DBConnectionPoolManager.getInstance()
                    .getConnection();
            OrderedMap[] maps = dbConnection.select(sql);
            // To remove duplicate entries, the networks are kept in a HashMap
            // keyed by network address and subnet mask.
            HashMap<String, Network> netmap = new HashMap<String, Network>();
            for (int i = 0; i < maps.length; i++) {
                String net = maps[i].get("NetworkAddress");
                String sub = maps[i].get("SubnetMask");
                // The key joins address and mask with "/", so rows sharing both collapse into one
                // Network whose first constructor argument is that key. The order of the returned
                // array follows HashMap iteration and is not defined.
                if (!netmap.containsKey(net + "/" + sub)) {
                    netmap.put(net + "/" + sub, new Network(net + "/"
                            + sub, net, sub));
                }
            }
            return netmap.values()
                    .toArray(new Network[netmap.size()]);
        } catch (DBConnectionNotPooledException e) {
            Logger.MANAGER.warning("DB Connection not pooled: "
                    + e.getLocalizedMessage());
            Logger.EXCEPTION.log(Level.WARNING, "DB Connection not pooled: ",
                    e);
            return null;
        } catch (DBConnectionFailedException e) {
            Logger.MANAGER.warning("DB Connection failed: "
                    + e.getLocalizedMessage());
            Logger.EXCEPTION.log(Level.WARNING, "DB Connection failed: ", e);
            return null;
        } catch (SQLException e) {
            Logger.MANAGER
                    .warning("SQL exception: " + e.getLocalizedMessage());
            Logger.EXCEPTION.log(Level.WARNING, "SQL exception: ", e);
            return null;
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * This method forms and returns condition sql for mac address and ip
     * addresses
     */

    private String getMacIPSQL(String table, String[] macs, String[] ips) {
        // One MAC is matched with LIKE and several with an exact IN list, after
        // DataManager.escapeSpecials. IPs work the same way and also require AddressType != 0. The
        // MAC and IP parts are joined with OR, so a row matching either is kept. An empty result
        // means no usable values.
        StringBuffer sb = new StringBuffer();
        if (null != macs) {
            // A one-element array whose entry is null adds nothing; an empty array goes to the
            // list branch, finds no entries and also adds nothing.
            if (1 == macs.length) {
                if (null != macs[0]) {
                    sb.append("(" + table + "." + "MACAddress"
                            + " LIKE '" + DataManager.escapeSpecials(macs[0]) + "')");
                }
            } else {
                StringBuffer macSB = new StringBuffer();
                for (int i = 0; i < macs.length; i++) {
                    if (null != macs[i]) {
                        if (macSB.length() != 0) {
                            macSB.append(",");
                        }
                        macSB.append("'" + DataManager.escapeSpecials(macs[i])
                                + "'");
                    }
                }
                if (macSB.length() > 0) {
                    sb.append(table + "." + "MACAddress" + " IN ");
                    sb.append("(" + macSB.toString() + ")");
                }
            }
        }
        if (null != ips) {
            if (1 == ips.length) {
                if (null != ips[0]) {
                    // Example: macs {"m1"} and ips {"i1","i2"} give "(T.MACAddress LIKE 'm1') OR
                    // (T.AddressType != 0  AND T.IPAddress IN ('i1','i2'))", where T is the table
                    // argument. Callers wrap the whole result in " AND (...)".
                    if (sb.length() > 0)
                        sb.append(" OR ");
                    sb.append("(" + table + "." + "AddressType"
                            + " != 0 ");
                    sb.append(" AND ");
                    sb.append(table + "." + "IPAddress" + " LIKE '"
                            + DataManager.escapeSpecials(ips[0]) + "')");
                }
            } else {
                StringBuffer ipSB = new StringBuffer();
                for (int i = 0; i < ips.length; i++) {
                    if (null != ips[i]) {
                        if (ipSB.length() != 0) {
                            ipSB.append(",");
                        }
                        ipSB.append("'" + DataManager.escapeSpecials(ips[i])
                                + "'");
                    }
                }
                if (ipSB.length() > 0) {
                    if (sb.length() > 0)
                        sb.append(" OR ");
                    sb.append("(" + table + "." + "AddressType"
                            + " != 0 ");
                    sb.append(" AND ");
                    sb.append(table + "." + "IPAddress" + " IN ");
                    sb.append("(" + ipSB.toString() + "))");
                }
            }
        }
        return sb.toString();
    }

    /**
     * in the getSpecifiedTimeSourceIDsSQL, sourceID condition is
     * left out to get all the sourceIDs
     */

    private String getSpecifiedTimeSourceIDsSQL(String time,
                                                NGOLocation[] locations, Network[] networks) {
        // Lists history source IDs active at the instant, within the given locations and networks.
        // The location clause is added only for a non-empty array; the network helper handles an
        // empty array itself.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT DISTINCT ");
        sb.append("SourceID");
        sb.append(" FROM ");
        sb.append("TerminalConnectionHistoryDB");
        sb.append(" WHERE ");
        sb.append("ManagerID = "
                + KOBANManager.ID);
        sb.append(" AND ");
        sb.append("ConnectedTime"
                + " <= '" + time + "'");
        sb.append(" AND (");
        sb.append("ReleasedTime" + " > '"
                + time + "'");
        sb.append(" OR ");
        sb.append("ReleasedTime"
                + " IS NULL)");
        if (null != locations && locations.length != 0)
            sb.append(getLocationIDConditionSQL(locations));
        if (null != networks)
            sb.append(getNetworkConditionSql(networks));
        return sb.toString();
    }

    /**
     * Current-table counterpart for the time exceed-limit case, requiring only ConnectedTime <=
     * time.
     */
    private String getCurrentSpecifiedTimeSourceIDsSQL(String time,
                                                       NGOLocation[] locations, Network[] networks) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT DISTINCT ");
        sb.append("SourceID");
        sb.append(" FROM ");
        sb.append("CurrentTCHD");
        sb.append(" WHERE ");
        sb.append("ManagerID = " + KOBANManager.ID);
        sb.append(" AND ");
        sb.append("ConnectedTime" + " <= '" + time + "'");
        if (null != locations && locations.length != 0)
            sb.append(getCurrentLocationIDConditionSql(locations));
        if (null != networks)
            sb.append(getCurrentNetworkConditionSql(networks));
        return sb.toString();
    }

    /**
     * Returns fully built history rows active at an instant, optionally filtered by IP and MAC.
     * Pool failures are wrapped in DBAccessException before any SQL is built.
     */
    public TerminalConnectionHistoryData[] getSpecifiedTime(String time,
                                                            String[] condition) throws DBAccessException {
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
        sb.append("TerminalConnectionHistoryDB");
        sb.append(" WHERE ");
        sb.append("ManagerID = "
                + KOBANManager.ID);
        sb.append(" AND ");
        sb.append("ConnectedTime"
                + " <= '" + time + "'");
        // No IS NULL alternative is added here, so only rows with a recorded release after the
        // instant match, unlike the search queries above.
        sb.append(" AND ");
        sb.append("ReleasedTime" + " > '"
                + time + "' ");

        String ip = null;
        String mac = null;
        // condition[0] is an IP, which also requires AddressType 1, and condition[1] is a MAC.
        // Either entry may be null to skip it. Both are compared for equality, not with LIKE.
        if (null != condition && 0 < condition.length) {
            if (null != condition[0]) {
                sb.append(" AND ");
                sb.append("AddressType");
                // ip address type 1 indicates that "IP Address is assigned to
                // the mac address."
                sb.append("=1 AND ");
                sb.append("IPAddress");
                sb.append(" ='");
                sb.append(condition[0]);
                sb.append("'");
                ip = condition[0];
            }
            if (1 < condition.length && null != condition[1]) {
                sb.append(" AND ");
                sb.append("MACAddress");
                sb.append(" ='");
                sb.append(condition[1]);
                sb.append("'");
                mac = condition[1];
            }
        }
        // Newest connection first, so element 0 of the result is the latest connection at that
        // instant.
        sb.append(" ORDER BY ");
        sb.append("ConnectedTime");
        sb.append(" DESC ");
        String sql = sb.toString();
        try {
            OrderedMap[] maps = dbcon.select(sql);
            // No matching rows returns null rather than an empty array, so callers must check for
            // null.
            if (null == maps || maps.length < 1) {
                Logger.TCHD.info("No found matched tchd to [TIME=" + time
                        + " IP=" + ip + " MAC=" + mac);
                return null;
            }
            Logger.TCHD.info(maps.length
                    + " tchds were found to [TIME=" + time + " IP="
                    + ip + " MAC=" + mac);

            TerminalConnectionHistoryData[] tchds = new TerminalConnectionHistoryData[maps.length];

            for (int i = 0; i < maps.length; i++) {
                tchds[i] = new TerminalConnectionHistoryData();
                // Uses the plain overload, so these rows carry no user, location, ARP or NetBIOS
                // details.
                setTerminalConnectionHistoryData(tchds[i], maps[i]);

            }

            return tchds;

        } catch (SQLException e) {
            Logger.MANAGER.warning("Failure selecting tchd. SQL=" + sql);
            Logger.EXCEPTION.log(Level.WARNING, "While selecting Tchd.", e);
            // An SQL failure is logged and rethrown with the SQL text attached; the finally block
            // still closes the connection.
            throw new DBAccessException("Failure selecting tchd.", e, sql);
        } finally {
            dbcon.close();
        }
    }

    /**
     * getSpecifiedTimeSql(String time, String[] sourceIDs,
     * NGOLocation[] locations, Network[] networks)
     * this sql is used to get the history tchd at the specified time
     */
    private String getSpecifiedTimeSql(String time, String[] sourceIDs,
                                       NGOLocation[] locations, Network[] networks, String[] macs,
                                       String[] ips, boolean matchedOnly) {
        // History row query at an instant, joined to Users and Terminal. matchedOnly decides
        // whether the MAC/IP filter narrows the rows.
        StringBuffer sb = new StringBuffer(getHistoryTCHDsql());
        sb.append(" WHERE ");
        sb.append("TerminalConnectionHistoryDB.");
        sb.append("ManagerID = "
                + KOBANManager.ID);
        sb.append(" AND ");
        sb.append("TerminalConnectionHistoryDB.");
        sb.append("ConnectedTime"
                + " <= '" + time + "'");
        sb.append(" AND (");
        sb.append("TerminalConnectionHistoryDB.");
        sb.append("ReleasedTime" + " > '"
                + time + "'");
        sb.append(" OR ");
        sb.append("TerminalConnectionHistoryDB.");
        sb.append("ReleasedTime" + " IS NULL) ");
        if (null != sourceIDs) {
            sb.append(getSourceIDConditionSQL(sourceIDs));
        }
        if (null != locations)
            sb.append(getLocationIDConditionSQL(locations));
        if (null != networks)
            sb.append(getNetworkConditionSql(networks));

        if (matchedOnly) {
            String condition = getMacIPSQL(
                    "TerminalConnectionHistoryDB", macs, ips);
            if (condition.length() > 0)
                sb.append(" AND (" + condition + ")");
        }
        // Rows are sorted by MAC, then ReleasedTime descending, so each MAC's most recently
        // released row comes first; where null ReleasedTime rows fall depends on the database.
        sb.append(" order by ");
        sb.append("TerminalConnectionHistoryDB.");
        sb.append("MACAddress");
        sb.append(" , ");
        sb.append("TerminalConnectionHistoryDB.");
        sb.append("ReleasedTime"
                + " DESC");
        sb.append(", ");
        sb.append("TerminalConnectionHistoryDB.");
        sb.append("ConnectionStatus");
        sb.append(" , ");
        sb.append("TerminalConnectionHistoryDB.");
        sb.append("IPAddress");
        sb.append(" , ");
        sb.append("TerminalConnectionHistoryDB.");
        sb.append("User_ID");
        Logger.MANAGER.fine("sql for processTimeSql= " + sb.toString());
        return sb.toString();
    }

    /**
     * getCurrentSpecifiedTimeSql(String time, String[] sourceIDs,
     * NGOLocation[] locations, Network[] networks)
     * this is quite similar to getSpecifiedTimeSql() but it is used to get
     * the CurrentTCHD table data
     */
    private String getCurrentSpecifiedTimeSql(String time,
                                              String[] sourceIDs, NGOLocation[] locations,
                                              Network[] networks, String[] macs, String[] ips,
                                              boolean matchedOnly) {
        // Current-table counterpart of getSpecifiedTimeSql. It requires only ConnectedTime <= time
        // and sorts by MAC, connection status, IP and user.
        StringBuffer sb = new StringBuffer(getCurrentTCHDsql());
        sb.append(" WHERE ");
        sb.append("CurrentTCHD.");
        sb.append("ManagerID = " + KOBANManager.ID);
        sb.append(" AND ");
        sb.append("CurrentTCHD.");
        sb.append("ConnectedTime" + " <= '" + time + "'");

        if (null != sourceIDs) {
            sb.append(getCurrentSourceIDConditionSql(sourceIDs));
        }
        if (null != locations)
            sb.append(getCurrentLocationIDConditionSql(locations));
        if (null != networks)
            sb.append(getCurrentNetworkConditionSql(networks));

        if (matchedOnly) {
            String condition = getMacIPSQL("CurrentTCHD", macs,
                    ips);
            if (condition.length() > 0)
                sb.append(" AND (" + condition + ")");
        }
        sb.append(" order by ");
        sb.append("CurrentTCHD.");
        sb.append("MACAddress");
        sb.append(" , ");
        sb.append("CurrentTCHD.");
        sb.append("ConnectionStatus");
        sb.append(" , ");
        sb.append("CurrentTCHD.");
        sb.append("IPAddress");
        sb.append(" , ");
        sb.append("CurrentTCHD.");
        sb.append("User_ID");
        Logger.MANAGER.fine("sql for processTimeSql= " + sb.toString());
        return sb.toString();
    }

    /**
     * getPeriodTCHDs()
     * this method handles the period search over both the history tchd
     * and the current tchd
     */
    public Object[] getPeriodTCHDs(TCHDSearchConstraints tsc) {
        // Period search through getTCHDs; a start time later than now gives TCHDMAP_DB_EMPTY.
        return getTCHDs(PERIOD_SEARCH, tsc);
    }

    /**
     * updateTCHDForURTerminal
     * Updates the tchd of an unregistered terminal when the unregistered
     * terminal is renamed
     *
     * @param macAddress
     * @param userID
     * @return number of updated rows, or a negative value on failure
     */
    public int updateTCHDForURTerminal(String macAddress, int userID) {
        // Pool failures return the negative status codes without logging. On success it returns
        // the number of updated history rows.
        String sql = getUpdateQuery(macAddress, userID);
        DBConnection dbConnection = null;
        try {
            dbConnection = DBConnectionPoolManager.getInstance()
                    .getConnection();
        } catch (DBConnectionNotPooledException e) {
            return TCHDMAP_DB_NOTPOOL;
        } catch (DBConnectionFailedException e) {
            return TCHDMAP_DB_FAIL;
        }
        try {
            int result = dbConnection.execute(sql);
            Logger.MANAGER
                    .info("Success to update the tchd for unregistered terminal. line is "
                            + result);
            // The in-memory current terminal for the same MAC is also given the new user, status 0
            // and the current update time. This runs even when the update changed no rows.
            String[] macs = KOBANManager.CurrentTerminals.getMacs();
            for (int j = 0; j < macs.length; j++) {
                if (macs[j].equals(macAddress)) {
                    CurrentTCHD ctchd = KOBANManager.CurrentTerminals
                            .get(macs[j]);
                    if (null != ctchd) {
                        ctchd.setUserID(userID);
                        ctchd
                                .setTerminalStatus(0);
                        ctchd.setUpdateTime(DateUtils
                                .getTimeFromMillsForDB(System
                                        .currentTimeMillis()));
                    }
                }
            }

            return result;
        } catch (SQLException e) {
            Logger.MANAGER
                    .info("Failed to update tchd for unregistered terminal.");
            Logger.EXCEPTION
                    .log(Level.WARNING,
                            "While tchd is updating for unregistered terminal, "
                                    + e);
            // An SQL failure returns TCHDMAP_DB_FAIL; the connection is still closed by the
            // finally block.
            return TCHDMAP_DB_FAIL;
        } finally {
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
    }

    /**
     * This method generates update query for the updation of tchd according to the
     * new name
     *
     * @param macAddress
     * @param userID
     * @return tchd updation query
     */
    private String getUpdateQuery(String macAddress, int userID) {
        // Builds an UPDATE of the history table only. For rows of this MAC whose TerminalStatus
        // starts with "warning" and whose ConnectionStatus is not "released", it sets the user ID
        // and a TerminalStatus of "normal". The MAC is quoted for an exact match.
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
        queryBuffer.append("normal");
        queryBuffer.append("' where ");
        queryBuffer.append("MACAddress");
        queryBuffer.append(" = '");
        queryBuffer.append(macAddress);
        queryBuffer.append("' and ");
        queryBuffer.append("TerminalStatus");
        queryBuffer.append(" like '");
        queryBuffer.append("warning");
        queryBuffer.append("%' and ");
        queryBuffer.append("ConnectionStatus");
        queryBuffer.append(" <> '");
        queryBuffer.append("released");
        queryBuffer.append("' ");
        return queryBuffer.toString();
    }


    /**
     * getPeriodTCHDCountSQL(String startTime, String endTime,
     * String[] sourceIDs, NGOLocation[] locations, Network[] networks)
     * this is the sql that counts the history tchd of the period;
     * a tchd matches if it was connected before endTime and is either not
     * released yet, or was released after startTime.
     * this will be called by common method getTCHDs()
     */
    private String getPeriodTCHDCountSQL(String startTime, String endTime,
                                         String[] sourceIDs, NGOLocation[] locations, Network[] networks,
                                         String[] macs, String[] ips) {
        // Counts distinct MACs over the period with the same overlap rule as the history network
        // query. Example for a period from S to E: an open row connected at or after E is
        // excluded.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT COUNT(DISTINCT ");
        sb.append("MACAddress");
        sb.append(") FROM ");
        sb.append("TerminalConnectionHistoryDB");
        sb.append(" WHERE ");
        sb.append("ManagerID = "
                + KOBANManager.ID);
        sb.append(" AND ");
        sb.append("(");
        // connected before endTime and not released
        sb.append("(");
        sb.append("ConnectedTime"
                + " < '" + endTime + "' AND ");
        sb.append("ReleasedTime"
                + " IS NULL ");
        sb.append(")");
        sb.append(" OR (");
        // connected before endTime and released after startTime
        sb.append("ConnectedTime"
                + " <= ");
        sb.append("ReleasedTime");
        sb.append(" AND ");
        sb.append("ConnectedTime"
                + " < '" + endTime);
        sb.append("' AND '");
        sb.append(startTime + "' < ");
        sb.append("ReleasedTime");
        sb.append(")");
        sb.append(")");
        // Each optional filter appends only when its array is non-null; the helpers return "" for
        // arrays with no usable entries.
        if (null != sourceIDs) {
            sb.append(getSourceIDConditionSQL(sourceIDs));
        }
        if (null != locations)
            sb.append(getLocationIDConditionSQL(locations));

        if (null != networks)
            sb.append(getNetworkConditionSql(networks));
        String condition = getMacIPSQL(
                "TerminalConnectionHistoryDB", macs, ips);
        if (condition.length() > 0)
            sb.append(" AND (" + condition + ")");
        return sb.toString();
    }

    /**
     * Current-table period count: the start <= end literal test and ConnectedTime <= end, plus the
     * optional filters.
     */
    private String getCurrentPeriodTCHDCountSQL(String startTime,
                                                String endTime, String[] sourceIDs,
                                                NGOLocation[] locations, Network[] networks, String[] macs,
                                                String[] ips) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT COUNT(DISTINCT ");
        sb.append("MACAddress");
        sb.append(") FROM ");
        sb.append("CurrentTCHD");
        sb.append(" WHERE ");
        sb.append("ManagerID = " + KOBANManager.ID);
        sb.append(" AND (");
        sb.append("'" + startTime + "' <= '" + endTime + "'");
        sb.append(" AND ");
        sb.append("ConnectedTime" + " <= '" + endTime
                + "')");

        if (null != sourceIDs) {
            sb.append(getCurrentSourceIDConditionSql(sourceIDs));
        }
        if (null != locations)
            sb.append(getCurrentLocationIDConditionSql(locations));
        if (null != networks)
            sb.append(getCurrentNetworkConditionSql(networks));

        String condition = getMacIPSQL("CurrentTCHD", macs, ips);
        if (condition.length() > 0)
            sb.append(" AND (" + condition + ")");

        return sb.toString();
    }

    /**
     * getPeriodTimeSourceIDsSQL(String startTime, String endTime,
     * NGOLocation[] locations, Network[] networks)
     * gets all the source IDs within the given period and
     * the given parameters if any
     */
    private String getPeriodTimeSourceIDsSQL(String startTime,
                                             String endTime, NGOLocation[] locations, Network[] networks) {
        // Lists history source IDs overlapping the period without a source ID filter, used when
        // the period search exceeds its limit.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT DISTINCT ");
        sb.append("SourceID");
        sb.append(" FROM ");
        sb.append("TerminalConnectionHistoryDB");
        sb.append(" WHERE ");
        sb.append("ManagerID = "
                + KOBANManager.ID);
        sb.append(" AND ");
        sb.append("(");
        sb.append("(");
        sb.append("ConnectedTime"
                + " < '" + endTime + "' AND ");
        sb.append("ReleasedTime"
                + " IS NULL ");
        sb.append(")");
        sb.append(" OR (");
        sb.append("ConnectedTime"
                + " <= ");
        sb.append("ReleasedTime");
        sb.append(" AND ");
        sb.append("ConnectedTime"
                + " < '" + endTime);
        sb.append("' AND '");
        sb.append(startTime + "' < ");
        sb.append("ReleasedTime");
        sb.append(")");
        sb.append(")");
        if (null != locations && locations.length != 0)
            sb.append(getLocationIDConditionSQL(locations));
        if (null != networks)
            sb.append(getNetworkConditionSql(networks));
        return sb.toString();
    }

    /**
     * Current-table counterpart for the period exceed-limit case; a reversed period returns no
     * source IDs.
     */
    private String getCurrentPeriodTimeSourceIDsSQL(String startTime,
                                                    String endTime, NGOLocation[] locations, Network[] networks) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT DISTINCT ");
        sb.append("SourceID");
        sb.append(" FROM ");
        sb.append("CurrentTCHD");
        sb.append(" WHERE ");
        sb.append("ManagerID = " + KOBANManager.ID);
        sb.append(" AND (");
        sb.append("'" + startTime + "' <= '" + endTime + "'");
        sb.append(" AND ");
        sb.append("ConnectedTime" + " <= '" + endTime
                + "')");
        if (null != locations && locations.length != 0)
            sb.append(getCurrentLocationIDConditionSql(locations));
        if (null != networks)
            sb.append(getCurrentNetworkConditionSql(networks));
        return sb.toString();
    }

    /**
     * getPeriodTypeSql(String startTime, String endTime, String[] sourceIDs,
     * NGOLocation[] locations, Network[] networks)
     * this is the sql that fetches the history tchd of the period;
     * a tchd matches if it was connected before endTime and is either not
     * released yet, or was released after startTime.
     * this will be called by common method getTCHDs()
     */
    private String getPeriodTypeSql(String startTime, String endTime,
                                    String[] sourceIDs, NGOLocation[] locations, Network[] networks,
                                    String[] macs, String[] ips, boolean matchedOnly) {
        // Row version of the period overlap query over the joined history select. MAC/IP filters
        // apply only for matched-only searches.
        StringBuffer sb = new StringBuffer(getHistoryTCHDsql());
        sb.append(" WHERE ");
        sb.append("TerminalConnectionHistoryDB.");
        sb.append("ManagerID = "
                + KOBANManager.ID);
        sb.append(" AND ( ");
        sb.append("(");
        sb.append("TerminalConnectionHistoryDB.");
        sb.append("ConnectedTime"
                + " < '" + endTime + "' AND ");
        sb.append("TerminalConnectionHistoryDB.");
        sb.append("ReleasedTime"
                + " IS NULL ");
        sb.append(") ");
        sb.append(" OR (");
        sb.append("TerminalConnectionHistoryDB.");
        sb.append("ConnectedTime"
                + " <= ");
        sb.append("TerminalConnectionHistoryDB.");
        sb.append("ReleasedTime");
        sb.append(" AND ");
        sb.append("TerminalConnectionHistoryDB.");
        sb.append("ConnectedTime"
                + " < '" + endTime);
        sb.append("' AND '");
        sb.append(startTime + "' < ");
        sb.append("TerminalConnectionHistoryDB"
                + "."
                + "ReleasedTime");
        sb.append(")");
        sb.append(" )");
        if (null != sourceIDs) {
            sb.append(getSourceIDConditionSQL(sourceIDs));
        }
        if (null != locations)
            sb.append(getLocationIDConditionSQL(locations));
        if (null != networks)
            sb.append(getNetworkConditionSql(networks));
        if (matchedOnly) {
            String condition = getMacIPSQL(
                    "TerminalConnectionHistoryDB", macs, ips);
            if (condition.length() > 0)
                sb.append(" AND (" + condition + ")");
        }
        // Same ordering as the history time query: MAC, then ReleasedTime descending, connection
        // status, IP and user.
        sb.append(" order by ");
        sb.append("TerminalConnectionHistoryDB.");
        sb.append("MACAddress");
        sb.append(" , ");
        sb.append("TerminalConnectionHistoryDB.");
        sb.append("ReleasedTime"
                + " DESC");
        sb.append(", ");
        sb.append("TerminalConnectionHistoryDB.");
        sb.append("ConnectionStatus");
        sb.append(" , ");
        sb.append("TerminalConnectionHistoryDB.");
        sb.append("IPAddress");
        sb.append(" , ");
        sb.append("TerminalConnectionHistoryDB.");
        sb.append("User_ID");
        return sb.toString();
    }

    /**
     * Current-table period row query: the start <= end literal test and ConnectedTime <= end, with
     * the same optional filters and ordering as the current time query.
     */
    private String getCurrentPeriodTypeSql(String startTime, String endTime,
                                           String[] sourceIDs, NGOLocation[] locations, Network[] networks,
                                           String[] macs, String[] ips, boolean matchedOnly) {
        StringBuffer sb = new StringBuffer(getCurrentTCHDsql());
        sb.append(" WHERE ");
        sb.append("CurrentTCHD.");
        sb.append("ManagerID = " + KOBANManager.ID);
        sb.append(" AND (");
        sb.append("'" + startTime + "' <= '" + endTime + "'");
        sb.append(" AND ");
        sb.append("CurrentTCHD.");
        sb.append("ConnectedTime" + " <= '" + endTime
                + "')");
        if (null != sourceIDs) {
            sb.append(getCurrentSourceIDConditionSql(sourceIDs));
        }
        if (null != locations)
            sb.append(getCurrentLocationIDConditionSql(locations));
        if (null != networks)
            sb.append(getCurrentNetworkConditionSql(networks));
        if (matchedOnly) {
            String condition = getMacIPSQL("CurrentTCHD", macs,
                    ips);
            if (condition.length() > 0)
                sb.append(" AND (" + condition + ")");
        }
        sb.append(" order by ");
        sb.append("CurrentTCHD.");
        sb.append("MACAddress");
        sb.append(" , ");
        sb.append("CurrentTCHD.");
        sb.append("ConnectionStatus");
        sb.append(" , ");
        sb.append("CurrentTCHD.");
        sb.append("IPAddress");
        sb.append(" , ");
        sb.append("CurrentTCHD.");
        sb.append("User_ID");
        return sb.toString();
    }

    /**
     * Select head for history rows: every history and Users column plus terminal name and
     * description. The left joins keep rows with no matching user or terminal, leaving the joined
     * columns null, which setTerminalConnectionHistoryData reads as no user.
     */
    private String getHistoryTCHDsql() {
        StringBuffer sb = new StringBuffer();
        sb.append(" SELECT ");
        sb.append("TerminalConnectionHistoryDB.* , ");
        sb.append("Users");
        sb.append(".*");
        sb.append(" , ");
        sb.append("Terminal_Name");
        sb.append(" , ");
        sb.append("Terminal_Description");
        sb.append(" from ");
        sb.append("TerminalConnectionHistoryDB");
        sb.append(" left join ");
        sb.append("Users");
        sb.append(" on ");
        sb.append("TerminalConnectionHistoryDB.");
        sb.append("User_ID");
        sb.append(" = ");
        sb.append("Users.");
        sb.append("User_ID");
        sb.append(" left join ");
        sb.append("Terminal");
        sb.append(" on ");
        sb.append("TerminalConnectionHistoryDB.");
        sb.append("MACAddress");
        sb.append(" = ");
        sb.append("Terminal.");
        sb.append("Terminal_MACAddress");
        return sb.toString();
    }

    /**
     * Select head for current rows: named Users columns, and Terminal location and address columns
     * aliased with a terminal_ prefix. setTerminalConnectionHistoryData reads those aliases for
     * the terminal location IDs.
     */
    private String getCurrentTCHDsql() {
        StringBuffer sb = new StringBuffer();
        sb.append(" Select ");
        sb.append("CurrentTCHD.* , ");
        sb.append("User_Name");
        sb.append(" , ");
        sb.append("Identification");
        sb.append(" , ");
        sb.append("User_Kana");
        sb.append(" , ");
        sb.append("User_Organization");
        sb.append(" , ");
        sb.append("User_Address");
        sb.append(" , ");
        sb.append("User_Info");
        sb.append(" , ");
        sb.append("User_Phone");
        sb.append(" , ");
        sb.append("User_Email");
        sb.append(" , ");
        sb.append("User_Phone");
        sb.append(" , ");
        sb.append("User_AddDate");
        sb.append(" , ");
        sb.append("User_ModifyDate");
        sb.append(" , ");
        sb.append("Users" + "." + "organization_id");
        sb.append(" , ");

        sb.append("Terminal_Name");
        sb.append(" , ");

        sb.append("Terminal_Description");
        sb.append(" , ");

        sb.append("Terminal" + "." + "terminal_ipaddress");
        sb.append(" , ");
        sb.append("Terminal" + "." + "Address_Allocation");
        sb.append(" , ");
        sb.append("Terminal" + "." + "addresstype" +
                " as " + "terminal_addresstype");
        sb.append(" , ");

        sb.append("Terminal" + "." + "glocation_id"
                + " as " + "terminal_glocation_id");
        sb.append(" , ");
        sb.append("Terminal" + "." + "nlocation_id"
                + " as " + "terminal_nlocation_id");
        sb.append(" , ");
        sb.append("Terminal" + "." + "organization_id"
                + " as " + "terminal_organization_id");
        sb.append(" from ");
        sb.append("CurrentTCHD");


        sb.append(" left join ");
        sb.append("Users");
        sb.append(" on ");
        sb.append("CurrentTCHD.");
        sb.append("User_ID");
        sb.append(" = ");
        sb.append("Users.");
        sb.append("User_ID");

        sb.append(" left join ");
        sb.append("Terminal");
        sb.append(" on ");
        sb.append("CurrentTCHD.");
        sb.append("macaddress");
        sb.append(" = ");
        sb.append("Terminal.");
        sb.append("Terminal_MACAddress");


        return sb.toString();
    }


    /**
     * Counts rows for a search type using the same table and time rules as getTCHDs, but with
     * COUNT(MACAddress) instead of a distinct count. It returns the summed count, or a negative
     * status on failure. Example: 4 history rows and 1 current row give 5.
     */
    public int getTerminalHistory(int searchType, TCHDSearchConstraints tsc) {
        String sql = null;
        DBConnection dbConnection = null;
        // Starting at 0, a future period start or a count query without exactly one row leaves 0
        // rather than a marker value.
        int count = 0;
        try {
            dbConnection = DBConnectionPoolManager.getInstance()
                    .getConnection();
            OrderedMap[] historymaps = null;
            OrderedMap[] currentmaps = null;
            if (searchType == TIME_SEARCH) {
                // The helpers take ips before macs, and tsc.getIps() and tsc.getMacs() are passed
                // in that order.
                sql = getSpecificTerminalCountSQL(tsc.getTime(), tsc
                        .getSourceIDs(), tsc.getLocations(), tsc
                        .getNetworks(), tsc.getIps(), tsc.getMacs());
                historymaps = dbConnection.select(sql);
                sql = getCurrentSpecificTerminalCountSQL(tsc
                        .getTime(), tsc.getSourceIDs(), tsc
                        .getLocations(), tsc.getNetworks(), tsc
                        .getIps(), tsc.getMacs());
                currentmaps = dbConnection.select(sql);
            } else if (searchType == PERIOD_SEARCH) {
                long start = DateUtils.getTimeInMilliSeconds(tsc
                        .getStartTime());
                if (System.currentTimeMillis() > start) {
                    sql = getPeriodTerminalCountSQL(tsc.getStartTime(),
                            tsc.getEndTime(), tsc.getSourceIDs(), tsc
                            .getLocations(), tsc.getNetworks(), tsc
                            .getIps(), tsc.getMacs());
                    historymaps = dbConnection.select(sql);
                    sql = getCurrentPeriodTerminalCountSQL(tsc
                            .getStartTime(), tsc.getEndTime(), tsc
                            .getSourceIDs(), tsc.getLocations(), tsc
                            .getNetworks(), tsc.getIps(), tsc
                            .getMacs());
                    currentmaps = dbConnection.select(sql);
                } else {
                    count = 0;
                }
            } else {
                sql = getCurrentTerminalCountSQL(tsc.getSourceIDs(), tsc
                        .getLocations(), tsc.getNetworks());
                currentmaps = dbConnection.select(sql);
                historymaps = null;
            }
            if (historymaps != null && historymaps.length == 1)
                count = Integer.parseInt(historymaps[0].get(0));
            if (currentmaps != null && currentmaps.length == 1) {
                if (count >= 0)
                    count = count
                            + Integer.parseInt(currentmaps[0].get(0));
                else
                    count = Integer.parseInt(currentmaps[0].get(0));
            }
            return count;
        } catch (DBConnectionNotPooledException e) {
            Logger.MANAGER.warning("DB Connection not pooled: "
                    + e.getLocalizedMessage());
            Logger.EXCEPTION.log(Level.WARNING, "DB Connection not pooled: ",
                    e);
            return TCHDMAP_DB_NOTPOOL;
        } catch (DBConnectionFailedException e) {
            Logger.MANAGER.warning("DB Connection failed: "
                    + e.getLocalizedMessage());
            Logger.EXCEPTION.log(Level.WARNING, "DB Connection failed: ", e);
            return TCHDMAP_DB_FAIL;
        } catch (SQLException e) {
            Logger.MANAGER
                    .warning("SQL exception: " + e.getLocalizedMessage());
            Logger.EXCEPTION.log(Level.WARNING, "SQL exception: ", e);
            return TCHDMAP_DB_FAIL;
        } finally {
            if (dbConnection != null)
                dbConnection.close();
        }
    }

    private String getSpecificTerminalCountSQL(String time,
                                               String[] sourceIDs, NGOLocation[] locations, Network[] networks,
                                               String[] ips, String[] macs) {
        // Counts every history row active at the instant, so two rows for one MAC count twice,
        // unlike getSpecificTCHDCountSQL.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT COUNT(");
        sb.append("MACAddress");
        sb.append(") FROM ");
        sb.append("TerminalConnectionHistoryDB");
        sb.append(" WHERE ");
        sb.append("ManagerID = "
                + KOBANManager.ID);
        sb.append(" AND ");
        sb.append("ConnectedTime"
                + " <= '" + time + "'");
        sb.append(" AND (");
        sb.append("ReleasedTime" + " > '"
                + time + "'");
        sb.append(" OR ");
        sb.append("ReleasedTime"
                + " IS NULL)");

        if (null != sourceIDs) {
            sb.append(getSourceIDConditionSQL(sourceIDs));
        }
        if (null != locations)
            sb.append(getLocationIDConditionSQL(locations));
        if (null != networks)
            sb.append(getNetworkConditionSql(networks));
        String condition = getMacIPSQL(
                "TerminalConnectionHistoryDB", macs, ips);
        if (condition.length() > 0)
            sb.append(" AND (" + condition + ")");
        return sb.toString();
    }

    private String getCurrentSpecificTerminalCountSQL(String time,
                                                      String[] sourceIDs, NGOLocation[] locations,
                                                      Network[] networks, String[] ips, String[] macs) {
        // Current-table row count at the instant, with the same optional filters as the distinct
        // version.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT COUNT(");
        sb.append("MACAddress");
        sb.append(") FROM ");
        sb.append("CurrentTCHD");
        sb.append(" WHERE ");
        sb.append("ManagerID = " + KOBANManager.ID);
        sb.append(" AND ");
        sb.append("ConnectedTime" + " <= '" + time + "'");

        if (null != sourceIDs) {
            sb.append(getCurrentSourceIDConditionSql(sourceIDs));
        }
        if (null != locations)
            sb.append(getCurrentLocationIDConditionSql(locations));
        if (null != networks)
            sb.append(getCurrentNetworkConditionSql(networks));

        String condition = getMacIPSQL("CurrentTCHD", macs, ips);
        if (condition.length() > 0)
            sb.append(" AND (" + condition + ")");

        return sb.toString();
    }

    private String getPeriodTerminalCountSQL(String startTime,
                                             String endTime, String[] sourceIDs, NGOLocation[] locations,
                                             Network[] networks, String[] ips, String[] macs) {
        // Non-distinct history count for the period, using the same overlap rule as
        // getPeriodTCHDCountSQL.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT COUNT(");
        sb.append("MACAddress");
        sb.append(") FROM ");
        sb.append("TerminalConnectionHistoryDB");
        sb.append(" WHERE ");
        sb.append("ManagerID = "
                + KOBANManager.ID);
        sb.append(" AND ");
        sb.append("(");
        // connected before endTime and not released
        sb.append("(");
        sb.append("ConnectedTime"
                + " < '" + endTime + "' AND ");
        sb.append("ReleasedTime"
                + " IS NULL ");
        sb.append(")");
        sb.append(" OR (");
        // connected before endTime and released after startTime
        sb.append("ConnectedTime"
                + " <= ");
        sb.append("ReleasedTime");
        sb.append(" AND ");
        sb.append("ConnectedTime"
                + " < '" + endTime);
        sb.append("' AND '");
        sb.append(startTime + "' < ");
        sb.append("ReleasedTime");
        sb.append(")");
        sb.append(")");
        if (null != sourceIDs) {
            sb.append(getSourceIDConditionSQL(sourceIDs));
        }
        if (null != locations)
            sb.append(getLocationIDConditionSQL(locations));
        if (null != networks)
            sb.append(getNetworkConditionSql(networks));
        String condition = getMacIPSQL(
                "TerminalConnectionHistoryDB", macs, ips);
        if (condition.length() > 0)
            sb.append(" AND (" + condition + ")");
        return sb.toString();
    }

    private String getCurrentPeriodTerminalCountSQL(String startTime,
                                                    String endTime, String[] sourceIDs,
                                                    NGOLocation[] locations, Network[] networks, String[] ips,
                                                    String[] macs) {
        // Non-distinct current-table period count; a reversed period makes it 0.
        StringBuffer sb = new StringBuffer();

        sb.append("SELECT COUNT(");
        sb.append("MACAddress");
        sb.append(") FROM ");
        sb.append("CurrentTCHD");
        sb.append(" WHERE ");
        sb.append("ManagerID = " + KOBANManager.ID);
        sb.append(" AND (");
        sb.append("'" + startTime + "' <= '" + endTime + "'");
        sb.append(" AND ");
        sb.append("ConnectedTime" + " <= '" + endTime
                + "')");

        if (null != sourceIDs) {
            sb.append(getCurrentSourceIDConditionSql(sourceIDs));
        }
        if (null != locations)
            sb.append(getCurrentLocationIDConditionSql(locations));
        if (null != networks)
            sb.append(getCurrentNetworkConditionSql(networks));

        String condition = getMacIPSQL("CurrentTCHD", macs, ips);
        if (condition.length() > 0)
            sb.append(" AND (" + condition + ")");

        return sb.toString();
    }

    private String getCurrentTerminalCountSQL(String[] sourceIDs,
                                              NGOLocation[] locations, Network[] networks) {
        // Non-distinct count of this manager's current rows, optionally narrowed by source,
        // location and network.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT COUNT(");
        sb.append("MACAddress");
        sb.append(") FROM ");
        sb.append("CurrentTCHD");
        sb.append(" WHERE ");
        sb.append("ManagerID = " + KOBANManager.ID);
        if (sourceIDs != null && sourceIDs.length != 0) {
            sb.append(getCurrentSourceIDConditionSql(sourceIDs));
        }
        if (locations != null && locations.length != 0) {
            sb.append(getCurrentLocationIDConditionSql(locations));
        }
        if (networks != null && networks.length != 0) {
            sb.append(getCurrentNetworkConditionSql(networks));
        }
        return sb.toString();
    }

    /*
     * It builds the SQL to get the current tchd details having the conditions
     * given, runs it and returns the following Objects:
     * 1. Integer stating the status of the search
     * 2. ArrayList of the TerminalConnectionHistoryData
     * 3. null
     * It returns null when no tchd is found.
     */
    public Object[] getSQLToGetTCHDSearch(String locationname, int[] ids,
                                          String lastmac, String[] ipCondition,
                                          String[] macCondition) {
        // Selects current rows joined to Terminal and Users for this manager. The caller's
        // locationname is inserted as the column compared against the ids list.
        StringBuffer sb = new StringBuffer("Select ");
        String sql = null;
        sb.append("CurrentTCHD" + ".");
        sb.append("*" + ", ");
        sb.append("Terminal" + ".");
        sb.append("Terminal_Name" + ",");
        sb.append("Users" + ".");
        sb.append("*" + " ");
        sb.append("FROM ");
        sb.append("CurrentTCHD");
        sb.append(" LEFT JOIN ");
        sb.append("Terminal");
        sb.append(" ON ");
        sb.append("CurrentTCHD" + ".");
        sb.append("macaddress");
        sb.append("=");
        sb.append("Terminal" + ".");
        sb.append("Terminal_MACAddress");
        sb.append(" LEFT JOIN ");
        sb.append("Users");
        sb.append(" ON ");
        sb.append("CurrentTCHD" + ".");
        sb.append("User_ID");
        sb.append("=");
        sb.append("Users" + ".");
        sb.append("User_ID");
        sb.append(" WHERE ");
        sb.append("CurrentTCHD" + ".");
        sb.append("ManagerID" + "=" + KOBANManager.ID);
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
        // lastmac restricts results to MACs sorting after it; together with the ORDER BY on MAC,
        // this lets a caller continue from the last MAC it received.
        if (lastmac != null) {
            sb.append(" AND ");
            sb.append("CurrentTCHD" + ".");
            sb.append("MACAddress");
            sb.append(" > '");
            sb.append(DataManager.escapeSpecials(lastmac));
            sb.append("'");
        }

        // IP patterns are ORed LIKE matches and also require addresstype 1; MAC patterns are ORed
        // LIKE matches, ANDed with the IP group when both are given.
        if (ipCondition != null && ipCondition.length > 0) {
            sb.append(" AND (");
            for (int i = 0; i < ipCondition.length; i++) {
                if (i != 0)
                    sb.append(" OR ");
                sb.append("CurrentTCHD" + ".");
                sb.append("IPAddress");
                sb.append(" LIKE '");
                sb.append(DataManager.escapeSpecials(ipCondition[i]));
                sb.append("'");
            }
            sb.append(")");
            sb.append(" AND ");
            sb.append("CurrentTCHD" + ".");
            sb.append("addresstype");
            sb.append(" = 1");
        }
        if (macCondition != null && macCondition.length > 0) {
            sb.append(" AND (");
            for (int i = 0; i < macCondition.length; i++) {
                if (i != 0)
                    sb.append(" OR ");
                sb.append("CurrentTCHD" + ".");
                sb.append("macaddress");
                sb.append(" LIKE '");
                sb.append(DataManager.escapeSpecials(macCondition[i]));
                sb.append("' ");
            }
            sb.append(")");
        }
        sb.append(" ORDER BY ");
        sb.append("CurrentTCHD" + ".");
        sb.append("MACAddress");
        sql = sb.toString();
        DBConnection dbcon = null;
        try {
            dbcon = DBConnectionPoolManager.getInstance().getConnection();
        } catch (DBConnectionNotPooledException e) {
            // Both pool failures give TCHDMAP_DB_FAIL; this method has no TCHDMAP_DB_NOTPOOL
            // result.
            return new Object[]{TCHDMAP_DB_FAIL, null};
        } catch (DBConnectionFailedException e) {
            return new Object[]{TCHDMAP_DB_FAIL, null};
        }
        try {
            OrderedMap[] maps = dbcon.select(sql);
            Logger.TCHD.info(maps.length + " tchd were found.");
            // No matching rows returns null, not a TCHDMAP_DB_EMPTY array, so callers must check
            // for null before indexing.
            if (maps.length < 1) {
                return null;
            }


            ArrayList<OrderedMap> mapList = new ArrayList<OrderedMap>();
            if (maps != null) {
                for (int i = 0; i < maps.length; i++) {
                    mapList.add(maps[i]);
                }
            }
            ArrayList<TerminalConnectionHistoryData> searchList =
                    new ArrayList<TerminalConnectionHistoryData>();
            for (OrderedMap rs : mapList) {
                TerminalConnectionHistoryData tchd = new TerminalConnectionHistoryData();
                if (rs == null)
                    continue;
                // Passing a null map makes the builder skip user ID collection, which is why the
                // third element of the result is null.
                setTerminalConnectionHistoryData(tchd, null, rs);
                synchronized (searchList) {
                    searchList.add(tchd);
                }
            }
            // The success status is the literal 4, the value of CURRENT_SEARCH, rather than
            // TCHDMAP_DB_SUCCESS.
            return new Object[]{4, searchList, null};
        } catch (SQLException e) {
            Logger.TCHD.warning("Failed selecting tchds. SQL=" + sql
                    + " ERROR=" + e.getMessage());
            Logger.EXCEPTION.log(Level.WARNING, "While selecting tchds.", e);
            return new Object[]{TCHDMAP_DB_FAIL, null};
        } finally {
            if (dbcon != null) {
                dbcon.close();
            }
        }
    }


    /*
     * Drops the fractional seconds from a db time stamp.
     */
    private String formatDate(String date) {
        // Drops fractional seconds by splitting on ':' and cutting the third piece at '.'.
        // Example: "D 10:20:30.123" becomes "D 10:20:30". Input without a fraction, or null, is
        // returned unchanged. A non-null value needs at least two colons, or reading ipt[2] throws
        // ArrayIndexOutOfBoundsException.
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
}
