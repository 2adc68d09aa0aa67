package com.selvinia.mobius.manager.database;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.mobius.csvimport.CSVDataList;
import com.selvinia.mobius.csvimport.CSVDataObject;
import com.selvinia.mobius.location.Organization;
import com.selvinia.mobius.switches.Port;
import com.selvinia.mobius.userterminal.PermittedTerminal;
import com.selvinia.mobius.userterminal.User;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.Iterator;

/*
 * Writes CSV import lists of organizations, ports, permitted locations and users to the
 * database. Each entry's flag selects delete ('D'), skip ('I'), modify ('M') or insert (any other).
 */
public  class CSVImportDBManager implements DBManagerConstants {

    protected DBConnection dbConnection = null;

    public void registerOrganization(CSVDataList orgList) throws DBAccessException {

        Logger.MANAGER.info("Execute Importing Organization " + "SIZE=" + orgList.size() + " KEY=" + orgList.getTag());

        String sql = null;
        int result = 0;
        StringBuffer sb = null;

        for (Iterator iter = orgList.iterator(); iter.hasNext();) {
            CSVDataObject csvData = (CSVDataObject) iter.next();
            Organization org = (Organization) csvData.getValue();
            char flag = csvData.getFlag();
            switch (flag) {
                case 'I':
                    break;
                case 'D':
                    sb = new StringBuffer();
                    sb.append("UPDATE ");
                    sb.append("organization");
                    sb.append(" SET ");
                    sb.append("organization_deletedate");
                    sb.append("='");
                    sb.append(DateUtils.getSystemDate());
                    sb.append("'");
                    sb.append(" WHERE ");
                    if (orgList.getTag().equalsIgnoreCase("OrgID")) {
                        sb.append("organization_id");
                        sb.append(" = '");
                        sb.append(org.getID());
                        sb.append("'");
                    } else if (orgList
                            .getTag().equalsIgnoreCase("DisplayName")) {
                        sb.append("display_name");
                        sb.append(" = '");
                        sb.append(org.getDisplayName());
                        sb.append("'");
                    } else if (orgList.getTag().equalsIgnoreCase("Path")) {
                        sb.append("path");
                        sb.append(" = '");
                        sb.append(org.getPath());
                        sb.append("'");
                    }
                    sql = sb.toString();
                    try {
                        result = dbConnection.execute(sql);
                    } catch (SQLException e) {
                        Logger.MANAGER.warning("Failed to update Organization. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    if (result < 1) {
                        Logger.MANAGER.warning("Failed to update Organization. RETURN=" + result + " SQL=" + sql);
                        csvData.setError(3);
                        throw new DBAccessException(csvData, "Failed to update Organization. RETURN=" + result);
                    }
                    break;
                case 'M':
                    sql = getOrgModifySql(org, orgList.getTag());
                    try {
                        result = dbConnection.execute(sql);
                    } catch (SQLException e) {
                        Logger.MANAGER.warning("Failed to update Organization. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    if (result < 1) {
                        Logger.MANAGER.warning("Failed to update NLocation. RETURN=" + result + " SQL=" + sql);
                        csvData.setError(3);
                        throw new DBAccessException(csvData, "Failed to update NLocation. RETURN=" + result);
                    }
                    break;
                default:
                    sb = new StringBuffer();
                    sb.append("SELECT * FROM ");
                    sb.append("organization");
                    sb.append(" WHERE ");
                    sb.append("path");
                    sb.append(" LIKE '");
                    sb.append(org.getPath());
                    sb.append("'");
                    sql = sb.toString();
                    try {
                        OrderedMap[] map = dbConnection.select(sql);
                        if (map.length > 0) {
                            Logger.MANAGER.warning("Organization [" + org.getPath() + "] already exist in db.");
                            csvData.setError(2);
                            throw new DBAccessException(csvData,
                                    "Organization [" + org.getPath() + "] already exist in db.");
                        }
                    } catch (SQLException e) {
                        Logger.MANAGER.warning("Failed to select Organization. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    sql = getRegisterOrgSql(org);
                    try {
                        result = dbConnection.execute(sql);
                    } catch (SQLException e) {
                        Logger.MANAGER.warning("Failed to insert Organization. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    if (result < 1) {
                        Logger.MANAGER.warning("Failed to insert Organization. RETURN=" + result + " SQL=" + sql);
                        csvData.setError(3);
                        throw new DBAccessException(csvData, "Failed to insert Organization. RETURN=" + result);
                    }
            }
        }
    }

    public void registerPort(CSVDataList portlist) throws DBAccessException {
        Logger.MANAGER.info("Execute Importing Port " + "SIZE=" + portlist.size() + " KEY=Default");
        String sql = null;
        int result = 0;
        StringBuffer sb = null;
        for (Iterator iter = portlist.iterator(); iter.hasNext();) {
            CSVDataObject csvData = (CSVDataObject) iter.next();
            Port port = (Port) csvData.getValue();
            char flag = csvData.getFlag();
            switch (flag) {
                case 'I':
                    break;
                case 'D':
                    sb = new StringBuffer();
                    sb.append("DELETE FROM ");
                    sb.append("Service");
                    sb.append(" WHERE ");
                    sb.append("Switch_ID");
                    sb.append(" = ");
                    sb.append(port.getSwitch_id());
                    sb.append(" AND ");
                    sb.append("LogFilePath");
                    sb.append("='");
                    sb.append(port.getPort_id());
                    sb.append("'");
                    sql = sb.toString();
                    try {
                        result = dbConnection.execute(sql);
                    } catch (SQLException e) {
                        Logger.MANAGER.warning("Failed to delete Service. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    sql = "delete from Port where port_id = " + port.getPort_id();
                    try {
                        result = dbConnection.execute(sql);
                    } catch (SQLException e) {
                        Logger.MANAGER.warning("Failed to delete Port. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    if (result < 1) {
                        Logger.MANAGER.warning("Failed to delete Port. RETURN=" + result + " SQL=" + sql);
                        csvData.setError(1);
                        throw new DBAccessException(csvData, "Failed to update Port. RETURN=" + result);
                    }
                    break;
                case 'M':
                    sql = getSQLToUpdatePort(port);
                    try {
                        result = dbConnection.execute(sql);
                    } catch (SQLException e) {
                        Logger.MANAGER.warning("Failed to update Port. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    if (result < 1) {
                        Logger.MANAGER.warning("Failed to update Port. RETURN=" + result + " SQL=" + sql);
                        csvData.setError(3);
                        throw new DBAccessException(csvData, "Failed to update Port. RETURN=" + result);
                    }
                    break;
                default:
                    sb = new StringBuffer();
                    sb.append("SELECT * FROM ");
                    sb.append("Port");
                    sb.append(" WHERE ");
                    sb.append("switch_id");
                    sb.append(" = ");
                    sb.append(port.getSwitch_id());
                    sb.append(" AND ");
                    sb.append("portnumber");
                    sb.append("=");
                    sb.append(port.getPortNumber());
                    sql = sb.toString();
                    try {
                        OrderedMap[] map = dbConnection.select(sql);
                        if (map.length > 0) {
                            Logger.MANAGER.warning("Port [SWITCH:" + port.getSwitch_id() + "/PORT_NO:"
                                    + port.getPortNumber() + "] already exist in db.");
                            csvData.setError(2);
                            throw new DBAccessException(csvData,
                                    "Port [SWITCH:" + port.getSwitch_id() + "/PORT_NO:" + port.getPortNumber()
                                            + "] already exist in db.");
                        }
                    } catch (SQLException e) {
                        Logger.MANAGER.warning("Failed to select Port. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    sql = getRegisterPortSql(port);
                    try {
                        result = dbConnection.execute(sql);
                    } catch (SQLException e) {
                        Logger.MANAGER.warning("Failed to insert Port. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    if (result < 1) {
                        Logger.MANAGER.warning("Failed to insert Port. RETURN=" + result + " SQL=" + sql);
                        csvData.setError(3);
                        throw new DBAccessException(csvData, "Failed to insert Port. RETURN=" + result);
                    }
            }
        }
    }

    public void registerPermittedLocations(CSVDataList permterm) throws DBAccessException {
        Logger.MANAGER.info("Execute Importing PermittedLocation " + "SIZE=" + permterm.size() + " KEY=Nothing");
        String sql = null;
        int result = 0;
        StringBuffer sb = null;
        for (Iterator iter = permterm.iterator(); iter.hasNext();) {
            CSVDataObject csvData = (CSVDataObject) iter.next();
            PermittedTerminal pt = (PermittedTerminal) csvData.getValue();
            char flag = csvData.getFlag();
            switch (flag) {
                case 'I':
                    break;
                case 'D':

                    sb = new StringBuffer();
                    sb.append(" DELETE FROM ");
                    sb.append("PermittedLocations");
                    sb.append(" WHERE ");
                    sb.append("GLocation_ID");
                    sb.append("=");
                    sb.append(pt.getGLocationID());
                    sb.append(" AND ");
                    sb.append("MACAddress");
                    sb.append("=");
                    sb.append(" '" + pt.getMacAddress() + "'");
                    sql = sb.toString();
                    try {
                        result = dbConnection.execute(sql);
                    } catch (SQLException e) {
                        Logger.MANAGER.warning(
                                "Failed to delete PermittedLocation. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    if (result < 1) {
                        Logger.MANAGER.warning("Failed to delete PermittedLocation. RETURN=" + result + " SQL=" + sql);
                        csvData.setError(1);
                        throw new DBAccessException(csvData,
                                "Failed to update PermittedLocation. RETURN=" + result);
                    }
                    break;
                case 'M':
                    sb = new StringBuffer();
                    sb.append(" UPDATE   ");
                    sb.append("PermittedLocations");
                    sb.append(" SET ");
                    sb.append("MACAddress= '" + pt.getMacAddress() + "', ");
                    sb.append("GLocation_ID= '" + pt.getGLocationID() + "'");
                    sb.append(" WHERE ");
                    sb.append("GLocation_ID");
                    sb.append("=");
                    sb.append("'" + pt.getGLocationID() + "'");
                    sb.append(" AND ");
                    sb.append("MACAddress");
                    sb.append("=");
                    sb.append("'" + pt.getMacAddress() + "'");

                    sql = sb.toString();
                    try {
                        result = dbConnection.execute(sql);
                    } catch (SQLException e) {
                        Logger.MANAGER.warning(
                                "Failed to update PermittedLocation. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    if (result < 1) {
                        Logger.MANAGER.warning("Failed to update PermittedLocation. RETURN=" + result + " SQL=" + sql);
                        csvData.setError(3);
                        throw new DBAccessException(csvData,
                                "Failed to update PermittedLocation. RETURN=" + result);
                    }
                    break;
                default:
                    sb = new StringBuffer();
                    sb.append(" SELECT ");
                    sb.append(" * ");
                    sb.append(" FROM ");
                    sb.append("PermittedLocations");
                    sb.append(" WHERE ");
                    sb.append("GLocation_ID");
                    sb.append("=");
                    sb.append(pt.getGLocationID());
                    sb.append(" AND ");
                    sb.append("MACAddress");
                    sb.append("=");
                    sb.append(" '" + pt.getMacAddress() + "'");
                    sql = sb.toString();
                    try {
                        OrderedMap[] map = dbConnection.select(sql);
                        if (map.length > 0) {
                            Logger.MANAGER.warning("PermittedTerminal [GLocationID:" + pt.getGLocationID()
                                    + "/MACAddress:" + pt.getMacAddress() + "] already exist in db.");
                            csvData.setError(2);
                            throw new DBAccessException(csvData,
                                    "PermittedTerminal [GLocationID:" + pt.getGLocationID() + "/MACAddress:"
                                            + pt.getMacAddress() + "] already exist in db.");
                        }
                    } catch (SQLException e) {
                        Logger.MANAGER.warning(
                                "Failed to select PermittedTerminal. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    sb = new StringBuffer();
                    sb.append(" INSERT  ");
                    sb.append(" INTO ");
                    sb.append("PermittedLocations");
                    sb.append(" VALUES( ");
                    sb.append("'" + pt.getMacAddress() + "',");
                    sb.append("'" + pt.getGLocationID() + "')");
                    sql = sb.toString();
                    try {
                        result = dbConnection.execute(sql);
                    } catch (SQLException e) {
                        Logger.MANAGER.warning(
                                "Failed to insert PermittedTerminal. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    if (result < 1) {
                        Logger.MANAGER.warning("Failed to insert PermittedTerminal. RETURN=" + result + " SQL=" + sql);
                        csvData.setError(3);
                        throw new DBAccessException(csvData,
                                "Failed to insert PermittedTerminal. RETURN=" + result);
                    }
            }
        }
    }

    public void registerUsers(CSVDataList userList) throws DBAccessException {
        Logger.MANAGER.info("Execute Importing User " + "SIZE=" + userList.size() + " KEY=" + userList.getTag());
        String sql = null;
        int result = 0;
        StringBuffer sb = null;
        for (Iterator iter = userList.iterator(); iter.hasNext();) {
            CSVDataObject csvData = (CSVDataObject) iter.next();
            User user = (User) csvData.getValue();
            char flag = csvData.getFlag();
            switch (flag) {
                case 'I':
                    break;
                case 'D':
                    // A user that still has terminals is not deleted
                    sql = getSQLToGetTerminal(user, userList.getTag());
                    try {
                        OrderedMap[] map = dbConnection.select(sql);
                        if (map.length > 0) {
                            Logger.MANAGER.warning("Related Terminal exists in db.");
                            csvData.setError(2);
                            throw new DBAccessException(csvData, "Related Terminal exists in db.");
                        }
                    } catch (SQLException e) {
                        Logger.MANAGER.warning("Failed to select Terminal. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    sb = new StringBuffer();
                    sb.append("UPDATE ");
                    sb.append("Users");
                    sb.append(" SET ");
                    sb.append("User_DeleteDate");
                    sb.append("='");
                    sb.append(DateUtils.getSystemDate());
                    sb.append("'");
                    sb.append("WHERE ");
                    if (userList.getTag().equalsIgnoreCase("ID")) {
                        sb.append("User_ID");
                        sb.append(" = '");
                        sb.append(user.getUserID());
                    } else if (userList.getTag().equalsIgnoreCase("UserID")) {
                        sb.append("Identification");
                        sb.append(" = '");
                        sb.append(user.getIdentification());
                    } else if (userList.getTag().equalsIgnoreCase("UserName")) {
                        sb.append("User_Name");
                        sb.append(" = '");
                        sb.append(user.getName());
                    } else if (userList.getTag().equalsIgnoreCase("MailAddress")) {
                        sb.append("User_Email");
                        sb.append(" = '");
                        sb.append(user.getMailAddress());
                    }
                    sb.append("'");
                    sql = sb.toString();
                    try {
                        result = dbConnection.execute(sql);
                    } catch (SQLException e) {
                        Logger.MANAGER.warning("Failed to delete User. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    if (result < 1) {
                        Logger.MANAGER.warning("Failed to delete User. RETURN=" + result + " SQL=" + sql);
                        csvData.setError(1);
                        throw new DBAccessException(csvData, "Failed to update User. RETURN=" + result);
                    }
                    break;
                case 'M':
                    sql = getUserModifySql(user, userList.getTag());
                    try {
                        result = dbConnection.execute(sql);
                    } catch (SQLException e) {
                        Logger.MANAGER.warning("Failed to update User. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    if (result < 1) {
                        Logger.MANAGER.warning("Failed to update User. RETURN=" + result + " SQL=" + sql);
                        csvData.setError(3);
                        throw new DBAccessException(csvData, "Failed to update User. RETURN=" + result);
                    }
                    break;
                default:
                    sql = getRegisterUserSql(user);
                    try {
                        result = dbConnection.execute(sql);
                    } catch (SQLException e) {
                        Logger.MANAGER.warning("Failed to insert PermittedTerminal. ERROR=" + e.getMessage() + " SQL=" + sql);
                        csvData.setError(3);
                        csvData.setErrorMessage(e.getLocalizedMessage());
                        throw new DBAccessException(csvData, e);
                    }
                    if (result < 1) {
                        Logger.MANAGER.warning("Failed to insert PermittedTerminal. RETURN=" + result + " SQL=" + sql);
                        csvData.setError(3);
                        throw new DBAccessException(csvData, "Failed to insert PermittedTerminal. RETURN=" + result);
                    }
            }
        }
    }

}
