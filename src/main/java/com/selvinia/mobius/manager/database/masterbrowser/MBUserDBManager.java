/*
 * Builds SQL text in StringBuffers and runs it on connections from DBConnectionPoolManager to read
 * users and their terminals: counts, paged lists, searches by user fields, searches by terminal
 * fields and searches by MAC lists. The list methods turn each joined row of Terminal, Users and
 * View_User_AuthInfo into one Terminal and one User. When the terminal rows don't fill the
 * requested size, they go on to add users that have no terminal, paging first by
 * Terminal_MACAddress and then by User_ID. Protected and private helpers return whole queries or
 * WHERE fragments that the public methods wrap, and two of them return text starting at the column
 * list, so callers must prepend SELECT. Every public method takes its own connection and closes it
 * in a finally block, so nothing is kept between calls; pool and SQL failures are rethrown as
 * DBAccessException.
 */
package com.selvinia.mobius.manager.database.masterbrowser;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.mobius.location.NGOLocation;
import com.selvinia.mobius.manager.database.DBAccessException;
import com.selvinia.mobius.manager.database.DBManagerConstants;
import com.selvinia.mobius.manager.database.DataManager;
import com.selvinia.mobius.userterminal.Terminal;
import com.selvinia.mobius.userterminal.TerminalList;
import com.selvinia.mobius.userterminal.User;
import com.selvinia.mobius.userterminal.UserList;
import com.selvinia.mobius.userterminal.UserTerminalList;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * used by the MB to get the users and terminal data from the database
 */
public abstract class MBUserDBManager implements DBManagerConstants
{
    /**
     * gets the total users count associated with the supplied locations
     *
     * @param location
     *            the supplied locations (ie the user belongs to which
     *            locations)
     * @return total users count
     * @throws DBAccessException
     *             propagates than SQL errors
     */
    public int getUserListCount(NGOLocation[] location) throws DBAccessException
    {
        // Declared outside the try so the finally block can close it; it stays null when the pool
        // throws, which is why the close is guarded.
        DBConnection dbConnection = null;

        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT COUNT(");
            sb.append("User_ID");
            sb.append(") FROM ");
            sb.append("Users");
            
            sb.append(" WHERE ");
            // The organization filter is added only when the array is non-empty and its first
            // element has an ID above zero. Only that first ID is tested, so an array starting
            // with 0 counts users of every organization. With IDs 3 and 7 the text becomes
            // "organization_id in (3 , 7 ) AND User_DeleteDate IS NULL".
            if ((location != null && location.length > 0) && (location[0].getID()>0))
            {
                sb.append("organization_id");
                sb.append(" in (");
                for (int i = 0; i < location.length; i++)
                {
                    if (i != 0) sb.append(" , ");
                    sb.append(location[i].getID());
                }
                sb.append(" )");
                sb.append(" AND ");
            }
            // Always appended, so the WHERE opened above is complete whether or not the
            // organization list was added, and deleted users are never counted.
            sb.append("User_DeleteDate");
            sb.append(" IS NULL");

            String sql = sb.toString();
            Logger.MANAGER.fine("Counting User list User sql " + sql);
            // The connection is taken only after the SQL text is ready. Both pool failures are
            // wrapped in DBAccessException, and because they are thrown inside the outer try, the
            // finally still runs, with a null connection.
            try
            {
                dbConnection = DBConnectionPoolManager.getInstance()
                        .getConnection();
            } catch (DBConnectionNotPooledException e)
            {
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e)
            {
                throw new DBAccessException(e);
            }
            // -1 is returned when the query yields no rows. The loop keeps the value from the last
            // row, which for the single COUNT row is the count itself; map.get(0) reads the first
            // column by position. Non-numeric text there raises NumberFormatException, which the
            // SQLException handler does not catch.
            int total = -1;
            OrderedMap rs[] = dbConnection.select(sql);
            for (int i = 0; i < rs.length; i++)
            {
                OrderedMap map = rs[i];
                total = Integer.parseInt(map.get(0));
            }
            return total;
        } catch (SQLException exp)
        {
            Logger.MANAGER.warning("SQLException: getUserList"
                    + exp.getMessage());
            throw new DBAccessException(exp);
        }finally
        {
           // Runs on the normal return as well as on every exception, so a connection that was
           // obtained is always closed before the method leaves.
           if(dbConnection!=null) dbConnection.close();
        }
    }

    /**
     * gets the total terminals count associated with the supplied locations
     *
     * @param location
     *            the supplied locations (ie the user of the terminal belongs to
     *            which locations)
     * @return total terminals count
     * @throws DBAccessException
     *             propagates any SQL errors
     */
    public int getTerminalDataListCount (NGOLocation[] location) throws DBAccessException
    {
        DBConnection dbConnection=null;
        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append("Select count(*) from ");
            sb.append("Terminal");
            // Without a usable location list, the query is a plain count of every Terminal row,
            // including terminals whose user is deleted or absent. With one, only terminals owned
            // by non-deleted users of those organizations are counted.
            if ((location != null && location.length > 0) && (location[0].getID()>0))
            {
                sb.append(" Where ");
                sb.append("Terminal_UserID");
                sb.append(" IN (");
                sb.append("SELECT ");
                sb.append("User_ID");
                sb.append(" FROM ");
                sb.append("Users");
                sb.append(" WHERE ");

                // This repeats the outer test, so inside the block the organization list is always
                // added before the delete condition.
                if ((location != null && location.length > 0) && (location[0].getID()>0))
                {
                    sb.append("organization_id");
                    sb.append(" in (");
                    for (int i = 0; i < location.length; i++)
                    {
                        if (i != 0) sb.append(" , ");
                        sb.append(location[i].getID());
                    }
                    sb.append(" )");
                    sb.append(" AND ");
                }
                sb.append("User_DeleteDate");
                sb.append(" IS NULL");
                // Closes the IN subquery. For location ID 4 the full text is "Select count(*) from
                // Terminal Where Terminal_UserID IN (SELECT User_ID FROM Users WHERE
                // organization_id in (4 ) AND User_DeleteDate IS NULL )".
                sb.append(" )");
            }
            String sql = sb.toString();
            Logger.MANAGER.fine("Counting Terminal list Terminal sql " + sql);
            try
            {
                dbConnection=DBConnectionPoolManager.getInstance().getConnection();
            }catch (DBConnectionNotPooledException e)
            {
                throw new DBAccessException(e);
            }catch (DBConnectionFailedException e)
            {
                throw new DBAccessException(e);
            }
            // Same result rule as the user count: -1 for no rows, otherwise the first column of
            // the last row parsed as an int.
            int total = -1;
            OrderedMap rs[] = dbConnection.select(sql);
            for (int i = 0; i < rs.length; i++)
            {
                OrderedMap map = rs[i];
                total = Integer.parseInt(map.get(0));
            }
            return total;
        }
        catch (SQLException exp)
        {
            // Failures of this count are logged to the TERMINAL logger, while the other methods
            // use MANAGER.
            Logger.TERMINAL.warning("get Count of Terminal Data ERROR="
                    + exp.getMessage());
            throw new DBAccessException(exp);
        }finally{
            if(dbConnection!=null) dbConnection.close();
        }
   }

    /**
     * gets the user accounts (maps the user names to there ids)
     *
     * @param lastUserID
     *            the last User ID after which the user names have to be fetched
     * @param limit
     *            not used
     * @return user accounts
     * @throws DBAccessException
     *             propagates any SQL exceptions
     */
    public List<String[]> getUserAccountList( long lastUserID, int limit) throws DBAccessException   
    {
        // Each entry is a six-element array holding user ID, user name, e-mail, ACCOUNT option
        // value, user type and password, in that order. Users are read after lastUserID in User_ID
        // order, so a caller pages by passing the last ID it received.
        List<String[]> accountList=new ArrayList<String[]>();
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ");
        sb.append("Users");
        sb.append(" WHERE ");
        sb.append("User_ID");
        sb.append(" > "); 
        sb.append(lastUserID);
        sb.append(" AND ");
        sb.append("User_DeleteDate");
        sb.append(" IS NULL ORDER BY ");
        sb.append("User_ID");
        String userSQL = sb.toString();
        
        // The ACCOUNT options are read with the same lower bound on User_ID but without a delete
        // filter. They are matched to users in memory rather than by a join.
        sb = new StringBuffer();
        sb.append("SELECT * FROM ");
        sb.append("UserOptions");
        sb.append(" WHERE ");
        sb.append("Attribute");
        sb.append(" = 'ACCOUNT'");
        sb.append(" AND ");
        sb.append("User_ID");
        sb.append(" > ");
        sb.append( lastUserID);
        sb.append(" ORDER BY ");
        sb.append("User_ID");
        String accountSQL  = sb.toString();
        
        DBConnection dbCon = null;
        try
        {
            // Here the pool exceptions are caught by this try's own handlers instead of a nested
            // try; the finally closes the connection whatever happens.
            dbCon = DBConnectionPoolManager.getInstance().getConnection();
            OrderedMap[] usersMaps = dbCon.select(userSQL);
            // With no users, the option query is skipped and the empty list is returned; the
            // finally block still closes the connection.
            if(usersMaps.length < 1) return accountList;
            OrderedMap[] accountMaps = dbCon.select(accountSQL);
            for(OrderedMap userMap : usersMaps)
            {
               String[] uac = new String[6];
               uac[0] = userMap.get("User_ID");
               uac[1] = userMap.get("User_Name");
               
               // A null or whitespace-only e-mail becomes the empty string; otherwise the value is
               // kept as read, without trimming. Type and password below follow the same rule.
               if (userMap.get("User_Email") != null
                       && userMap.get("User_Email").trim().length() > 0)
               {
                   uac[2] = userMap.get("User_Email");
               } else uac[2] = "";
               
               // Preset to the empty string so a user with no ACCOUNT option still gets a non-null
               // value in this slot.
               uac[3]="";
               if (userMap.get("User_Type") != null
                       && userMap.get("User_Type").trim().length() > 0)
               {
                   uac[4] = userMap.get("User_Type");
               } else uac[4] = "";
               
               if (userMap.get("User_Password") != null
                       && userMap.get("User_Password").trim().length() > 0)
               {
                   uac[5] = userMap.get("User_Password");
               } else uac[5] = "";
               
               // Each user scans all option rows, so the work grows as users times options. The
               // first row whose User_ID text equals the user's ID wins and any later duplicate is
               // ignored. The match is a string comparison, so the two IDs must be identical
               // strings.
               for(OrderedMap actMap : accountMaps)
               {
                   if(uac[0].equals(actMap.get("User_ID")))
                    {
                        uac[3] = actMap.get("Value");
                        break;
                    }
               }
               accountList.add(uac);
            }
        }catch (DBConnectionNotPooledException e)
        {
            throw new DBAccessException(e);
        }catch (DBConnectionFailedException e)
        {
            throw new DBAccessException(e);
        }catch (SQLException exp)
        {
            Logger.MANAGER.warning("SQLException: get User account list"+ exp.getMessage());
            throw new DBAccessException(exp);
        }finally{
            if(dbCon!=null) dbCon.close();
        }
        return accountList;
    }

    /**
     * generates the query that will be used to fetch the user details ont the
     * basis of the supplied location
     *
     * @param location
     *            the locations on the basis of the user details has to be fetched
     * @param lastMacAddress
     *            the last MAC ID
     * @param limt
     *            not used
     * @return the query 
     */
    protected String getSQLToGetUserList( NGOLocation[] location,
            String lastMacAddress, int limt)
    {
        // The LEFT JOIN to Users keeps terminals that have no matching user row, with null user
        // columns. The second LEFT JOIN adds the account, VLAN and quarantine-count columns from
        // View_User_AuthInfo. Rows come in Terminal_MACAddress order after lastMacAddress, so a
        // caller pages by passing the last MAC of the previous page. A null lastMacAddress is
        // appended as the text null inside the quotes.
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
        sb.append("Terminal");
        sb.append(" LEFT JOIN ");
        sb.append("Users");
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
        sb.append("Terminal_MACAddress");
        sb.append(" > '");
        sb.append(escapeLiteral(lastMacAddress));
        sb.append("'");
        // The organization test is on Users.organization_id, so terminals without a user row drop
        // out whenever a location list applies. No User_DeleteDate condition is added in this
        // query.
        if ((location != null && location.length > 0) && (location[0].getID()>0))
        {
            sb.append(" AND ");
            sb.append("Users");
            sb.append(".");
            sb.append("organization_id");
            sb.append(" IN (");
            for (int i = 0; i < location.length; i++)
            {
                if (i != 0) sb.append(" , ");
                sb.append(location[i].getID());
            }
            sb.append(")");
        }
        sb.append(" ORDER BY ");
        sb.append("Terminal_MACAddress");
        return sb.toString();
    }
    
    /**
     * fetches and sets the values of the user and terminal data
     *
     * @param location
     *            the supplied locations (ie the user of the terminal belongs to
     *            which locations)
     * @param lastMacAddress
     *            the last mac address after which the terminals have to be
     *            fetched
     * @param lastUserID
     *            the last user ID after which the users without terminals
     *            have to be fetched
     * @param limt
     *            the maximum limit of records that would be feteched
     * @return the users and terminals
     * @throws DBAccessException
     *             propagates any SQL errors
     */
    public UserTerminalList getUserList(NGOLocation[] location, String lastMacAddress, long lastUserID, int limt) throws DBAccessException
    {
        // The two lists grow together in the terminal phase, one Terminal and one User per row, so
        // a user with several terminals appears once per terminal. The users-without-terminal
        // phase adds only to userDetails.
        UserList userDetails = new UserList();
        TerminalList terminalList=new TerminalList();
        DBConnection dbConnection=null;
        try
        {
            // Taken before the outer try, so a pool failure throws straight out and the finally
            // with its close is never reached.
            dbConnection=DBConnectionPoolManager.getInstance().getConnection();
        }catch (DBConnectionNotPooledException e)
        {
            throw new DBAccessException(e);
        }catch (DBConnectionFailedException e)
        {
            throw new DBAccessException(e);
        }
        
        try
        {
            // A lastUserID below 1 means terminal paging is still under way, so the terminal query
            // runs. Once the caller passes a positive ID, only users without terminals above that
            // ID are read. For example, 0 reads terminals and then terminal-less users, while 57
            // reads only terminal-less users with IDs above 57.
            if(lastUserID < 1)
            {
                String sql = getSQLToGetUserList(location,lastMacAddress,limt);
                Logger.MANAGER.fine("Getting User list User sql " + sql);
                OrderedMap rs[] = dbConnection.select(sql);
                for (int i=0;i<rs.length;i++)
                {
        
                    OrderedMap map = rs[i];
                    Terminal tmObj = new Terminal();
                    // Long.parseLong throws NumberFormatException on a null or non-numeric value.
                    // The SQLException handler does not catch it, so one bad user ID, glocation_id
                    // or nlocation_id fails the whole call.
                    tmObj.setUserID(Long.parseLong(map.get("Terminal_UserID")));
                    tmObj.setTerminalName(map.get("Terminal_Name"));
                    tmObj.setIpAddress(map.get("terminal_ipaddress"));
    
                    // Any value other than Static in any letter case, including null, is stored as
                    // Dynamic; "STATIC" becomes Static and "dhcp" becomes Dynamic.
                    if("Static".equalsIgnoreCase(map.get("Address_Allocation")))
                    {
                        tmObj.setTerminalAllocation("Static");
                    }else
                        tmObj.setTerminalAllocation("Dynamic");
    
                    tmObj.setMACAddress(map.get("Terminal_MACAddress"));
                    tmObj.setTerminalDescription(map.get("Terminal_Description"));
                    tmObj.setGLocationID(Long.parseLong(map.get("glocation_id")));
                    tmObj.setNLocationID(Long.parseLong(map.get("nlocation_id")));
                    tmObj.setOrganizationID(Long.parseLong(map.get("organization_id")));
                    
                    tmObj.setEntryDate(map.get("Terminal_AddDate"));
                    tmObj.setModifyDate(map.get("Terminal_ModifyDate"));
                 	 
                    terminalList.add(tmObj);

                    // The User is built from the Users and view columns of the same joined row.
                    // When the terminal had no user row, User_ID is null and parsing it throws.
                    User user = new User();
                    user.setUserID(Long.parseLong(map.get("User_ID")));
                    user.setName(map.get("User_Name"));
                    user.setIdentification(map.get("Identification"));
                    user.setKana(map.get("User_Kana"));
                    user.setOrganization(map.get("User_Organization"));
                    
                    try
                    {
                        user.setOrganizationID(Long.parseLong(map.get("organization_id")));
                    }catch(NumberFormatException e)
                    {
                        user.setOrganizationID(1);
                    }
                    user.setAddress(map.get("User_Address"));
                    user.setInfo(map.get("User_Info"));
                    user.setTelNumber(map.get("User_Phone"));
                    user.setMailAddress(map.get("User_Email"));
                    user.setTelNumber(map.get("User_Phone"));
                    user.setEntryDate(map.get("User_AddDate"));
                    user.setModifyDate(map.get("User_ModifyDate"));
                    user.setDeletedDate(map.get("User_DeleteDate"));
                    user.setOrganizationID(Long.parseLong(map.get("organization_id")));
                    user.setPassword(map.get("User_Password"));
                    user.setAccount(map.get("Account"));
                    user.setCurrent_vlanID(map.get("VLAN_ID"));
                    // The quarantine flag is true only for a count above zero. A 0, a negative
                    // number, a null column (parseInt throws on null) or non-numeric text all give
                    // false. For example "2" enables it, and a missing view row disables it.
                    try
                    {
                        int setCount=Integer.parseInt(map.get("Quarantine_Setting_Count"));
                        if(setCount > 0 )
                        {
                            user.setEnableQuarantine(true);
                        }else
                        {
                            user.setEnableQuarantine(false);
                        }
                    }catch(NumberFormatException e1)
                    {
                        user.setEnableQuarantine(false);
                    }
                    userDetails.add(user);
                }
            }
            
            // A full page from the terminal phase returns at once and skips the second query. With
            // limt 50, fifty terminal rows return here; with thirty, the method continues and
            // newLimit is 20. A limt of 0 or less always returns here, even with no rows.
            if (terminalList.size() >= limt)
            {
                return (new UserTerminalList(userDetails, terminalList, 0));
            }
            
            int newLimit = limt - terminalList.size();
            // The builder returns text that starts at the column list, so SELECT must be put in
            // front here; its bare result is not a complete statement.
            String sql = "SELECT " + getQueryForUsersWithoutTerminals( location,lastUserID, newLimit);
            Logger.MANAGER.fine("Getting User list 2nd User sql " + sql);
            OrderedMap rs[] = dbConnection.select(sql);
            // These rows come from the users-without-terminals query, so only a User is built for
            // each. They follow any terminal-phase users in the same list.
            for (int i=0;i<rs.length;i++)
            {
                OrderedMap map = rs[i];
                User user = new User();
                user.setUserID(Long.parseLong(map.get("User_ID")));
                user.setName(map.get("User_Name"));
                user.setIdentification(map.get("Identification"));
                user.setKana(map.get("User_Kana"));
                user.setOrganization(map.get("User_Organization"));
                
                try
                {
                    // A null or non-numeric organization_id falls back to organization 1 instead
                    // of failing the page; the repeat of this block further down uses the same
                    // fallback.
                    user.setOrganizationID(Long.parseLong(map.get("organization_id")));
                }catch(NumberFormatException e)
                {
                    user.setOrganizationID(1);
                }
                user.setAddress(map.get("User_Address"));
                user.setInfo(map.get("User_Info"));
                user.setTelNumber(map.get("User_Phone"));
                user.setMailAddress(map.get("User_Email"));
                user.setTelNumber(map.get("User_Phone"));
                user.setEntryDate(map.get("User_AddDate"));
                user.setModifyDate(map.get("User_ModifyDate"));
                user.setDeletedDate(map.get("User_DeleteDate"));
                try
                {
                    user.setOrganizationID(Long.parseLong(map.get("organization_id")));
                }catch(NumberFormatException e)
                {
                    user.setOrganizationID(1);
                }
                user.setPassword(map.get("User_Password"));
                user.setAccount(map.get("Account"));
                user.setCurrent_vlanID(map.get("VLAN_ID"));
                try
                {
                    int setCount=Integer.parseInt(map.get("Quarantine_Setting_Count"));
                    if(setCount > 0 )
                    {
                        user.setEnableQuarantine(true);
                    }else
                    {
                        user.setEnableQuarantine(false);
                    }
                }catch(NumberFormatException e1)
                {
                    user.setEnableQuarantine(false);
                }
                userDetails.add(user);
            }
            
            // Reached after the second phase whether or not it found rows, so a page can hold
            // fewer entries than limt.
            return (new UserTerminalList(userDetails, terminalList, 0));
        }
        catch (SQLException exp)
        {
            exp.printStackTrace();
            Logger.MANAGER.warning("SQLException: getUserList"+ exp.getMessage());
            throw new DBAccessException(exp);
        }finally
        {
            if(dbConnection!=null)dbConnection.close();
        }
    }

    /**
     * Gets the Users List who don't have any Terminal associated with them
     */
    protected String getQueryForUsersWithoutTerminals(NGOLocation[] location, long lastUserID, int newLimit)
    {
        // Users are left-joined to Terminal and kept only where the joined MAC is null, which
        // selects users with no terminal row. The View_User_AuthInfo join supplies Account,
        // VLAN_ID and Quarantine_Setting_Count for the caller. With lastUserID 120 and location ID
        // 2, the WHERE keeps users above ID 120 that have no MAC, are not deleted and have
        // organization_id IN (2).
        StringBuffer sB = new StringBuffer();
        sB.append("*");
        sB.append(" FROM ");
        sB.append("Users");
        sB.append(" LEFT JOIN ");
        sB.append("Terminal");
        sB.append(" ON ");
        sB.append("Users");
        sB.append(".");
        sB.append("User_ID");
        sB.append(" = ");
        sB.append("Terminal");
        sB.append(".");
        sB.append("Terminal_UserID");

        sB.append(" LEFT JOIN ");
        sB.append("View_User_AuthInfo");
        sB.append(" ON ");
        sB.append("Users");
        sB.append(".");
        sB.append("User_ID");
        sB.append(" = ");
        sB.append("View_User_AuthInfo");
        sB.append(".");
        sB.append("User_ID_View");

        sB.append(" WHERE ");
        sB.append("Users");
        sB.append(".");
        sB.append("User_ID");
        sB.append(" > ");
        sB.append(lastUserID);
        sB.append(" AND ");
        sB.append("Terminal");
        sB.append(".");
        sB.append("Terminal_MACAddress");
        sB.append(" IS NULL ");
        sB.append(" AND ");
        sB.append("Users");
        sB.append(".");
        sB.append("User_DeleteDate");
        sB.append(" IS NULL ");

        // Same location rule as elsewhere: the IN list is added only when the array is non-empty
        // and its first ID is above zero.
        if ((location != null && location.length > 0) && (location[0].getID()>0))
        {	
            sB.append(" AND "); 
            sB.append("Users");
            sB.append(".");
            sB.append("organization_id");
            sB.append(" IN (");
            for (int i = 0; i < location.length; i++)
            {
                if (i != 0) sB.append(" , ");
                sB.append(location[i].getID());
            }
            sB.append(")");
        }
        // Ordering by User_ID lets the caller resume after the last ID it received by passing it
        // back as lastUserID.
        sB.append(" ORDER BY ");
        sB.append("Users");
        sB.append(".");
        sB.append("User_ID");
        return sB.toString();
    }

    /**
     * gets the total users count associated with the supplied locations and usser
     *
     * @param location
     *            the supplied locations (ie the user belongs to which
     *            locations)
     * @return total users count
     * @throws DBAccessException
     *             propagates than SQL errors
     */
    public int getUserSearchCount(User user, NGOLocation[] location) throws DBAccessException
    {
        // Each of the seven text fields of user adds one condition. A blank field adds a clause
        // that accepts any value, NULL included, while a filled field adds a LIKE pattern.
        // Identification, name and kana are prefix matches; e-mail, organization, address, phone
        // and info match anywhere in the column. Every getter must return non-null text, because
        // trim() on null throws NullPointerException.
        DBConnection dbConnection=null;

        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT COUNT(");
            sb.append("User_ID");
            sb.append(") FROM ");
            sb.append("Users");
            sb.append(" WHERE ");
            sb.append("User_DeleteDate");
            sb.append(" IS NULL ");

            if ((location != null && location.length > 0) && (location[0].getID()>0))
            {
                sb.append(" AND ");
                sb.append("organization_id");
                sb.append(" IN (");
                for (int i = 0; i < location.length; i++)
                {
                    if (i != 0) sb.append(" , ");
                    sb.append(location[i].getID());
                }
                sb.append(" )");
            }

            // LIKE '%' alone leaves out rows where the column is NULL, so the IS NULL alternative
            // keeps them and a blank field filters nothing.
            if (user.getIdentification().trim().length() == 0)
            {
                sb.append(" AND ( ");
                sb.append("Identification");
                sb.append(" Like '%'");
                sb.append(" OR ");
                sb.append("Identification");
                sb.append(" is NULL ");
                sb.append(" ) ");
            } else
            {
                sb.append(" AND ");
                // The value is quoted with escapeLiteral, so Identification AB'1 gives
                // "Identification Like 'AB''1%'", a prefix match.
                sb.append("Identification Like '" + escapeLiteral(user.getIdentification())
                        + "%'");
            }

            if (user.getName().trim().length() == 0)
            {
                sb.append(" AND  ( ");
                sb.append("User_Name");
                sb.append(" Like '%'");
                sb.append(" OR ");
                sb.append("User_Name");
                sb.append(" is NULL ");
                sb.append(" ) ");
            } else
            {
                // The blank test uses the trimmed text, but the pattern uses the value as given,
                // so " Tan" searches for names beginning with a space. The value goes through
                // DataManager.escapeSpecialsForLike before the closing % is added.
                sb.append(" AND User_Name like '");
                sb.append(DataManager.escapeSpecialsForLike(user.getName()));
                sb.append("%'");
            }

            if (user.getKana().trim().length() == 0)
            {
                sb.append(" AND (");
                sb.append("User_Kana");
                sb.append(" Like '%'");
                sb.append(" OR ");
                sb.append("User_Kana");
                sb.append(" is NULL )");
            } else
            {
                sb.append(" AND User_Kana Like '"
                        + DataManager.escapeSpecialsForLike(user.getKana()) + "%'");
            }

            if (user.getMailAddress().trim().length() == 0)
            {
                sb.append(" AND (");
                sb.append("User_Email");
                sb.append(" Like '%'");
                sb.append(" OR ");
                sb.append("User_Email");
                sb.append(" is NULL )");
            } else
            {
                // The value is wrapped in % on both sides, so ex.org matches any e-mail that
                // contains that text.
                sb.append(" AND User_Email like '%" + escapeLiteral(user.getMailAddress())
                        + "%'");
            }

            if (user.getOrganization().trim().length() == 0)
            {
                sb.append(" AND (");
                sb.append("User_Organization");
                sb.append(" Like '%'");
                sb.append(" OR ");
                sb.append("User_Organization");
                sb.append(" is NULL )");
            } else
            {
                sb
                        .append(" AND User_Organization Like '%"
                                + DataManager.escapeSpecialsForLike(user.getOrganization()) + "%'");
            }

            if (user.getAddress().trim().length() == 0)
            {
                sb.append(" AND (");
                sb.append("User_Address");
                sb.append(" Like '%'");
                sb.append(" OR ");
                sb.append("User_Address");
                sb.append(" is NULL )");
            } else
            {
                sb.append(" AND User_Address Like '%"
                        + DataManager.escapeSpecialsForLike(user.getAddress()) + "%'");
            }

            if (user.getTelNumber().trim().length() == 0)
            {
                sb.append(" AND (");
                sb.append("User_Phone");
                sb.append(" Like '%'");
                sb.append(" OR ");
                sb.append("User_Phone");
                sb.append(" is NULL )");
            } else
            {
                sb.append(" AND User_Phone Like '%" + escapeLiteral(user.getTelNumber())
                        + "%'");
            }

            if (user.getInfo().trim().length() == 0)
            {
                sb.append(" AND (");
                sb.append("User_Info");
                sb.append(" Like '%'");
                sb.append(" OR ");
                sb.append("User_Info");
                sb.append(" is NULL )");
            } else
            {
                sb.append(" AND User_Info Like '%"
                        + DataManager.escapeSpecialsForLike(user.getInfo()) + "%'");
            }

            String sql = sb.toString();
            Logger.MANAGER.fine("Count of User Search " + sql);
            try
            {
                dbConnection=DBConnectionPoolManager.getInstance()
                        .getConnection();
            } catch (DBConnectionNotPooledException e)
            {
                throw new DBAccessException(e);
            } catch (DBConnectionFailedException e)
            {
                throw new DBAccessException(e);
            }
            // Same reading as the other counts: -1 for no rows, otherwise the first column parsed
            // as an int.
            int total = -1;
            OrderedMap rs[] = dbConnection.select(sql);
            for (int i = 0; i < rs.length; i++)
            {
                OrderedMap map = rs[i];
                total = Integer.parseInt(map.get(0));
            }
            return total;
        } catch (SQLException exp)
        {
            Logger.MANAGER.warning("SQLException: getUserList"
                    + exp.getMessage());
            throw new DBAccessException(exp);
        }finally
        {
            if(dbConnection!=null) dbConnection.close();
        }
    }

    /**
     * generates the query that will be used to fetch the user details ont the
     * basis of the supplied locations and user
     *
     * @param user
     *            the user holding the search conditions
     * @param location
     *            the locations on the basis of the user details has to be fetched
     * @param lastMac
     *            the last MAC ID
     * @param limt
     *            not used
     * @return the query 
     */
    protected String getSQLToGetUserSearchList(User user, NGOLocation[] location, String lastMac, int limt)
    {
        // Selects every column of the view rather than three named ones, and joins the view on
        // Terminal_UserID, which equals Users.User_ID whenever the user row exists. Rows whose
        // user is deleted are excluded by the User_DeleteDate test. Rows come in MAC order after
        // lastMac, as in the unfiltered list query.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT ");
        sb.append("Terminal");
        sb.append(".* , ");
        sb.append("Users");
        sb.append(".*, ");
        
        sb.append("View_User_AuthInfo");
        sb.append(".*");

        sb.append(" FROM ");
        sb.append("Terminal");
        sb.append(" LEFT JOIN ");
        sb.append("Users");
        sb.append(" ON ");
        sb.append("Terminal_UserID");
        sb.append("=");
        sb.append("Users");
        sb.append(".");
        sb.append("User_ID");

        sb.append(" LEFT JOIN ");
        sb.append("View_User_AuthInfo");
        sb.append(" ON ");
        sb.append("Terminal_UserID");
        sb.append("=");
        sb.append("View_User_AuthInfo");
        sb.append(".");
        sb.append("User_ID_View");

        sb.append(" WHERE ");
        sb.append("Terminal");
        sb.append(".");
        sb.append("Terminal_MACAddress");
        sb.append(" > '");
        sb.append(escapeLiteral(lastMac));
        sb.append("' AND ");
        sb.append("Users");
        sb.append(".");
        sb.append("User_DeleteDate");
        sb.append(" IS NULL ");

        if ((location != null && location.length > 0) && (location[0].getID()>0))
        {
            sb.append(" AND ");
            sb.append("Users");
            sb.append(".");
            sb.append("organization_id");
            sb.append(" IN (");
            for (int i = 0; i < location.length; i++)
            {
                if (i != 0) sb.append(" , ");
                sb.append(location[i].getID());
            }
            sb.append(")");
        }

        // AND is written here, before the identification test, which itself starts without one, so
        // that test must stay the first field condition; each later test opens with its own AND.
        sb.append(" AND ");
        if (user.getIdentification().trim().length() == 0)
        {
            sb.append(" ( ");
            sb.append("Identification");
            sb.append(" Like '%'");
            sb.append(" OR ");
            sb.append("Identification");
            sb.append(" is NULL ");
            sb.append(" ) ");
        } else
        {
            sb.append("Identification Like '" + escapeLiteral(user.getIdentification())
                    + "%'");
        }

        if (user.getName().trim().length() == 0)
        {
            sb.append(" AND  ( ");
            sb.append("User_Name");
            sb.append(" Like '%'");
            sb.append(" OR ");
            sb.append("User_Name");
            sb.append(" is NULL ");
            sb.append(" ) ");
        } else
        {
            sb.append(" AND User_Name like '");
            sb.append(DataManager.escapeSpecialsForLike(user.getName()));
            sb.append("%'");
        }

        if (user.getKana().trim().length() == 0)
        {
            sb.append(" AND (");
            sb.append("User_Kana");
            sb.append(" Like '%'");
            sb.append(" OR ");
            sb.append("User_Kana");
            sb.append(" is NULL )");
        } else
        {
            sb.append(" AND User_Kana Like '"
                    + DataManager.escapeSpecialsForLike(user.getKana()) + "%'");
        }

        if (user.getMailAddress().trim().length() == 0)
        {
            sb.append(" AND (");
            sb.append("User_Email");
            sb.append(" Like '%'");
            sb.append(" OR ");
            sb.append("User_Email");
            sb.append(" is NULL )");
        } else
        {
            sb.append(" AND User_Email like '%" + escapeLiteral(user.getMailAddress()) + "%'");
        }

        if (user.getOrganization().trim().length() == 0)
        {
            sb.append(" AND (");
            sb.append("User_Organization");
            sb.append(" Like '%'");
            sb.append(" OR ");
            sb.append("User_Organization");
            sb.append(" is NULL )");
        } else
        {
            sb.append(" AND User_Organization Like '%"
                    + DataManager.escapeSpecialsForLike(user.getOrganization()) + "%'");
        }

        if (user.getAddress().trim().length() == 0)
        {
            sb.append(" AND (");
            sb.append("User_Address");
            sb.append(" Like '%'");
            sb.append(" OR ");
            sb.append("User_Address");
            sb.append(" is NULL )");
        } else
        {
            sb.append(" AND User_Address Like '%"
                    + DataManager.escapeSpecialsForLike(user.getAddress()) + "%'");
        }

        if (user.getTelNumber().trim().length() == 0)
        {
            sb.append(" AND (");
            sb.append("User_Phone");
            sb.append(" Like '%'");
            sb.append(" OR ");
            sb.append("User_Phone");
            sb.append(" is NULL )");
        } else
        {
            sb.append(" AND User_Phone Like '%" + escapeLiteral(user.getTelNumber()) + "%'");
        }

        if (user.getInfo().trim().length() == 0)
        {
            sb.append(" AND (");
            sb.append("User_Info");
            sb.append(" Like '%'");
            sb.append(" OR ");
            sb.append("User_Info");
            sb.append(" is NULL )");
        } else
        {
            sb.append(" AND User_Info Like '%"
                    + DataManager.escapeSpecialsForLike(user.getInfo()) + "%'");
        }

        sb.append(" ORDER BY ");
        sb.append("Terminal_MACAddress");
        return sb.toString();
    }

    
    /**
     * fetches and sets the values of the user and terminal data matching the
     * supplied user
     *
     * @param user
     *            the user holding the search conditions
     * @param location
     *            the supplied locations (ie the user of the terminal belongs to
     *            which locations)
     * @param lastMac
     *            the last mac address after which the terminals have to be
     *            fetched
     * @param lastUserID
     *            the last user ID after which the users without terminals
     *            have to be fetched
     * @param limt
     *            the maximum limit of records that would be feteched
     * @return the users and terminals
     * @throws DBAccessException
     *             propagates any SQL errors
     */
    public UserTerminalList getUserSearchList(User user,NGOLocation[] location, String lastMac, long lastUserID, int limt) throws DBAccessException
    {	
        // Same two-phase flow as getUserList, with both queries narrowed by the fields of user:
        // terminal rows first while lastUserID is below 1, then users without terminals above
        // lastUserID.
        UserList userDetails = new UserList();
        TerminalList terminalList=new TerminalList();
        DBConnection dbConnection=null;
        try
        {
            // Taken before the outer try, so a pool failure is thrown without reaching the
            // finally; once held, the connection is closed there on every path.
            dbConnection=DBConnectionPoolManager.getInstance().getConnection();
        }catch (DBConnectionNotPooledException e)
        {
            throw new DBAccessException(e);
        }catch (DBConnectionFailedException e)
        {
            throw new DBAccessException(e);
        }
        
    	try
        {
            // As in getUserList, a lastUserID of 1 or more skips the terminal search entirely and
            // only the second query runs.
            if(lastUserID < 1)
            {
            	String sql = getSQLToGetUserSearchList(user, location, lastMac, limt);
                Logger.MANAGER.fine("Getting 1st User Search sql " + sql);
                OrderedMap rs[] = dbConnection.select(sql);
                for (int i=0;i<rs.length;i++)
                {
        	        OrderedMap map = rs[i];
        	        Terminal tmObj = new Terminal();
        	
    	            // Parse failures here, from null or non-numeric IDs, surface as
    	            // NumberFormatException and are not turned into DBAccessException.
    	            tmObj.setUserID(Long.parseLong(map.get("Terminal_UserID")));
    	            tmObj.setTerminalName(map.get("Terminal_Name"));
    	            tmObj.setIpAddress(map.get("terminal_ipaddress"));
    	
    	            if ("Static".equalsIgnoreCase(map.get("Address_Allocation")))
    	            {
    	                tmObj.setTerminalAllocation("Static");
    	            } else
    	                tmObj.setTerminalAllocation("Dynamic");
    	
    	            tmObj.setMACAddress(map.get("Terminal_MACAddress"));
    	            tmObj.setTerminalDescription(map.get("Terminal_Description"));
    	            tmObj.setGLocationID(Long.parseLong(map.get("glocation_id")));
    	            tmObj.setNLocationID(Long.parseLong(map.get("nlocation_id")));
    	            tmObj.setOrganizationID(Long.parseLong(map.get("organization_id")));
    
    	            terminalList.add(tmObj);
    	            
    	            User userObj = new User();
    	            userObj.setUserID(Long.parseLong(map.get("User_ID")));
    	            userObj.setName(map.get("User_Name"));
    	            userObj.setIdentification(map.get("Identification"));
    	            userObj.setKana(map.get("User_Kana"));
    	            userObj.setOrganization(map.get("User_Organization"));
    	            try
    	            {
    	                userObj.setOrganizationID(Long.parseLong(map.get("organization_id")));
    	            }catch(NumberFormatException e)
    	            {
    	            	userObj.setOrganizationID(1);
    	            }
    	            userObj.setAddress(map.get("User_Address"));
    	            userObj.setInfo(map.get("User_Info"));
    	            userObj.setTelNumber(map.get("User_Phone"));
    	            userObj.setMailAddress(map.get("User_Email"));
    	            userObj.setEntryDate(map.get("User_AddDate"));
    	            userObj.setModifyDate(map.get("User_ModifyDate"));
    	            userObj.setDeletedDate(map.get("User_DeleteDate"));
    	            userObj.setOrganizationID(Long.parseLong(map.get("organization_id")));
    	            userObj.setPassword(map.get("User_Password"));
    	            userObj.setAccount(map.get("Account"));
    	            userObj.setCurrent_vlanID(map.get("VLAN_ID"));
    	            try
    	            {
    	                int setCount=Integer.parseInt(map.get("Quarantine_Setting_Count"));
    	                if(setCount > 0 )
    	                {
    	                    userObj.setEnableQuarantine(true);
    	                }else
    	                {
    	                    userObj.setEnableQuarantine(false);
    	                }
    	            }catch(NumberFormatException e1)
    	            {
    	                userObj.setEnableQuarantine(false);
    	            }
    	            userDetails.add(userObj);
                }
            }
        
            // The page-full test compares only the number of terminal rows with limt; the users
            // built alongside them are not counted separately.
            if (terminalList.size() >= limt)
            {
                return (new UserTerminalList(userDetails, terminalList,0));
            }
            
        
            int newLimit = limt-terminalList.size();
            // SELECT is put in front because the builder's text starts with the column list.
            String sql = "SELECT " + searchForUsersWithoutTerminals(user, location, lastUserID, newLimit);
            Logger.MANAGER.fine("Getting User Search 2nd User sql " + sql);
            OrderedMap rs[] = dbConnection.select(sql);
            for (int i=0;i<rs.length;i++)
            {
                OrderedMap map = rs[i];
                User userObj = new User();
                userObj.setUserID(Long.parseLong(map.get("User_ID")));
                userObj.setName(map.get("User_Name"));
                userObj.setIdentification(map.get("Identification"));
                userObj.setKana(map.get("User_Kana"));
                userObj.setOrganization(map.get("User_Organization"));
                try
                {
                    userObj.setOrganizationID(Long.parseLong(map.get("organization_id")));
                }catch(NumberFormatException e)
                {
                    userObj.setOrganizationID(1);
                }
                userObj.setAddress(map.get("User_Address"));
                userObj.setInfo(map.get("User_Info"));
                userObj.setTelNumber(map.get("User_Phone"));
                userObj.setMailAddress(map.get("User_Email"));
                userObj.setEntryDate(map.get("User_AddDate"));
                userObj.setModifyDate(map.get("User_ModifyDate"));
                userObj.setDeletedDate(map.get("User_DeleteDate"));
                try
                {
                    userObj.setOrganizationID(Long.parseLong(map.get("organization_id")));
                }catch(NumberFormatException e)
                {
                    userObj.setOrganizationID(1);
                }
                userObj.setPassword(map.get("User_Password"));
                userObj.setAccount(map.get("Account"));
                userObj.setCurrent_vlanID(map.get("VLAN_ID"));
                try
                {
                    int setCount=Integer.parseInt(map.get("Quarantine_Setting_Count"));
                    if(setCount > 0 )
                    {
                        userObj.setEnableQuarantine(true);
                    }else
                    {
                        userObj.setEnableQuarantine(false);
                    }
                }catch(NumberFormatException e1)
                {
                    userObj.setEnableQuarantine(false);
                }
                userDetails.add(userObj);
            }
            return (new UserTerminalList(userDetails, terminalList,0));
        }
        catch (SQLException exp)
        {
            Logger.MANAGER.warning("SQLException: getUserList"+ exp.getMessage());
            throw new DBAccessException(exp);
        }finally
        {
            if(dbConnection!=null) dbConnection.close();
        }
    }

    /**
     * Gets the Users List who don't have any Terminal associated with
     * them
     */
    protected String searchForUsersWithoutTerminals(User user, NGOLocation[] location, long lastUserID,int newLimit)
    {
        // Combines the users-without-terminals anti-join with the same seven field conditions as
        // the search list. The text starts with * and needs SELECT in front. Results are ordered
        // by Users.User_ID so the caller can continue after the last ID.
        StringBuffer sB = new StringBuffer();
        sB.append("*");
        sB.append(" FROM ");
        sB.append("Users");
        sB.append(" LEFT JOIN ");
        sB.append("Terminal");
        sB.append(" ON ");
        sB.append("Users");
        sB.append(".");
        sB.append("User_ID");
        sB.append("=");
        sB.append("Terminal");
        sB.append(".");
        sB.append("Terminal_UserID");

        sB.append(" LEFT JOIN ");
        sB.append("View_User_AuthInfo");
        sB.append(" ON ");
        sB.append("Users");
        sB.append(".");
        sB.append("User_ID");
        sB.append("=");
        sB.append("View_User_AuthInfo");
        sB.append(".");
        sB.append("User_ID_View");

        sB.append(" WHERE ");
        sB.append("Users");
        sB.append(".");
        sB.append("User_ID");
        sB.append(" > ");
        sB.append(lastUserID);
        sB.append(" AND ");
        sB.append("Terminal");
        sB.append(".");
        sB.append("Terminal_MACAddress");
        sB.append(" IS NULL AND ");
        sB.append("Users");
        sB.append(".");
        sB.append("User_DeleteDate");
        sB.append(" IS NULL ");

        if ((location != null && location.length > 0) && (location[0].getID()>0))
        {
            sB.append(" AND ");
            sB.append("Users");
            sB.append(".");
            sB.append("organization_id");
            sB.append(" IN (");
            for (int i = 0; i < location.length; i++)
            {
                if (i != 0) sB.append(" , ");
                sB.append(location[i].getID());
            }
            sB.append(")");
        }
        // As in the terminal search, this AND joins the identification test, which must stay first
        // among the field conditions.
        sB.append(" AND ");
        if (user.getIdentification().trim().length() == 0)
        {
            sB.append(" ( ");
            sB.append("Identification");
            sB.append(" Like '%'");
            sB.append(" OR ");
            sB.append("Identification");
            sB.append(" is NULL ");
            sB.append(" ) ");
        } else
        {
            sB.append("Identification Like '" + escapeLiteral(user.getIdentification())
                    + "%'");
        }

        if (user.getName().trim().length() == 0)
        {
            sB.append(" AND  ( ");
            sB.append("User_Name");
            sB.append(" Like '%'");
            sB.append(" OR ");
            sB.append("User_Name");
            sB.append(" is NULL ");
            sB.append(" ) ");
        } else
        {
            sB.append(" AND User_Name like '");
            sB.append(DataManager.escapeSpecialsForLike(user.getName()));
            sB.append("%'");
        }

        if (user.getKana().trim().length() == 0)
        {
            sB.append(" AND (");
            sB.append("User_Kana");
            sB.append(" Like '%'");
            sB.append(" OR ");
            sB.append("User_Kana");
            sB.append(" is NULL )");
        } else
        {
            sB.append(" AND User_Kana Like '"
                    + DataManager.escapeSpecialsForLike(user.getKana()) + "%'");
        }

        if (user.getMailAddress().trim().length() == 0)
        {
            sB.append(" AND (");
            sB.append("User_Email");
            sB.append(" Like '%'");
            sB.append(" OR ");
            sB.append("User_Email");
            sB.append(" is NULL )");
        } else
        {
            sB.append(" AND User_Email like '%" + escapeLiteral(user.getMailAddress()) + "%'");
        }

        if (user.getOrganization().trim().length() == 0)
        {
            sB.append(" AND (");
            sB.append("User_Organization");
            sB.append(" Like '%'");
            sB.append(" OR ");
            sB.append("User_Organization");
            sB.append(" is NULL )");
        } else
        {
            sB.append(" AND User_Organization Like '%"
                    + DataManager.escapeSpecialsForLike(user.getOrganization()) + "%'");
        }

        if (user.getAddress().trim().length() == 0)
        {
            sB.append(" AND (");
            sB.append("User_Address");
            sB.append(" Like '%'");
            sB.append(" OR ");
            sB.append("User_Address");
            sB.append(" is NULL )");
        } else
        {
            sB.append(" AND User_Address Like '%"
                    + DataManager.escapeSpecialsForLike(user.getAddress()) + "%'");
        }

        if (user.getTelNumber().trim().length() == 0)
        {
            sB.append(" AND (");
            sB.append("User_Phone");
            sB.append(" Like '%'");
            sB.append(" OR ");
            sB.append("User_Phone");
            sB.append(" is NULL )");
        } else
        {
            sB.append(" AND User_Phone Like '%" + escapeLiteral(user.getTelNumber()) + "%'");
        }

        if (user.getInfo().trim().length() == 0)
        {
            sB.append(" AND (");
            sB.append("User_Info");
            sB.append(" Like '%'");
            sB.append(" OR ");
            sB.append("User_Info");
            sB.append(" is NULL )");
        } else
        {
            sB.append(" AND User_Info Like '%"
                    + DataManager.escapeSpecialsForLike(user.getInfo()) + "%'");
        }

        sB.append(" ORDER BY ");
        sB.append("Users");
        sB.append(".");
        sB.append("User_ID");

        return sB.toString();
    }

    /**
     * creates a sql for the count of the terminals matching the given terminal
     *
     * @param term
     *            the terminal that holds the search conditions
     * @return the query
     */
    private String getSQLToSearchTerminalCount( Terminal term)
    {
        // COUNT(Terminal_MACAddress) counts rows with a non-null MAC over the same joined body
        // that getUserTerminalSearchList reads.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT COUNT(");
        sb.append("Terminal_MACAddress");
        sb.append(") ");
        sb.append(getSQLBodyToSearchTerminal(term));
        return (sb.toString());
    }

    /**
     * gets the SQL condition to search the terminals according to the given
     * MAC,name or its description
     */
    private String getSQLToSearchCondition( Terminal term)
    {
        // isWHERE records whether WHERE has been written, so the first non-empty criterion opens
        // the clause and each later one is joined with AND. With no criteria the result is the
        // empty string, and the subquery that uses it selects every terminal owner. For example, a
        // blank MAC and the name pc give " WHERE Terminal_Name LIKE 'pc%'".
        StringBuffer sb = new StringBuffer();
        boolean isWHERE=false;
        // The MAC is tested after trimming but is matched with LIKE and no added %, so it matches
        // whole values unless the text itself contains wildcards.
        if (term.getMACAddress() != null && term.getMACAddress().trim().length() > 0)
        {
            sb.append(" WHERE "); 
            isWHERE=true;
            sb.append("Terminal_MACAddress");
            sb.append(" LIKE '");
            sb.append(escapeLiteral(term.getMACAddress()));
            sb.append("'");
        }
        // Name and description are tested by length only, so a whitespace-only value still adds a
        // condition; both are prefix matches.
        if (term.getTerminalName() != null && term.getTerminalName().length() > 0)
        {
            if(isWHERE) sb.append(" AND "); else {sb.append(" WHERE ");  isWHERE=true;}
            sb.append("Terminal_Name");
            sb.append(" LIKE '");
            sb.append(escapeLiteral(term.getTerminalName()));
            sb.append("%'");
        }
        if (term.getTerminalDescription() != null && term.getTerminalDescription().length() > 0)
        {
            if(isWHERE) sb.append(" AND "); else {sb.append(" WHERE ");  isWHERE=true;}
            sb.append("Terminal_Description");
            sb.append(" LIKE '");
            sb.append(DataManager.escapeSpecialsForLike(term.getTerminalDescription()));
            sb.append("%'");
        }
        return sb.toString();
    }

    /**
     * doubles quotes and backslashes so that the value stays inside a
     * quoted SQL string literal
     */
    private static String escapeLiteral(String value)
    {
        // A null input returns null. For example, O'Neil becomes O''Neil and a\b becomes a\\b.
        if (value == null) return null;
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Builds the FROM and WHERE part shared by the terminal count and the terminal search list.
     * The IN subquery finds owners of matching terminals, and the outer query returns every
     * terminal of those owners, not only the matching ones. If user 9 owns terminals A and B and
     * only A matches, both are returned. Terminals with a null Terminal_UserID never pass the IN
     * test.
     */
    private String getSQLBodyToSearchTerminal(Terminal term)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(" FROM ");
        sb.append("Terminal");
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
        sb.append("Terminal");
        sb.append(".");
        sb.append("Terminal_UserID");
        sb.append(" IN ");
        sb.append("(SELECT ");
        sb.append("Terminal_UserID");
        sb.append(" FROM ");
        sb.append("Terminal");
        sb.append(getSQLToSearchCondition(term));
        sb.append(")");

        return (sb.toString());
    }

    /**
     * gets the total count of the terminals that match the given terminal name or
     * its MAC address or its description
     *
     * @param terminal
     *            the terminal that holds the MAC address or its description
     * @return total count
     * @throws DBAccessException
     *             propagates any SQL errors
     */
    public int getUserTerminalSearchCount (Terminal terminal) throws DBAccessException 
    {
        DBConnection dbConnection = null;
        // The SQL is built before the connection is taken, so the handler can include it in the
        // warning log.
        String sql = getSQLToSearchTerminalCount(terminal);
        try
        {
            try
            {
                dbConnection=DBConnectionPoolManager.getInstance().getConnection();
            }catch (DBConnectionNotPooledException e)
            {
                throw new DBAccessException(e);
            }catch (DBConnectionFailedException e)
            {
                throw new DBAccessException(e);
            }
            int total = -1;
            OrderedMap rs[] = dbConnection.select(sql);
            // COUNT yields one row, which is read directly; its first column is parsed as the
            // total.
            total = Integer.parseInt(rs[0].get(0));
            return total;

        } catch (SQLException exp)
        {
            Logger.MANAGER.warning("Failed to select terminal count .SQL=" + sql + " ERROR=" + exp.getMessage());
            throw new DBAccessException(exp);
        }finally
        {
            if(dbConnection!=null)dbConnection.close();
        }
    }

    /**
     * gets all the mac addresses that match the given terminal name or its MAC
     * address or its description
     *
     * @param term
     *            the terminal that holds the MAC address or its description
     * @return mac addresses, or null if none match
     * @throws DBAccessException
     *             propagates any SQL errors
     */
    public List<String>  getMatchedMacs(Terminal term) throws DBAccessException
    {
        // The connection is taken before the try that holds the finally, so a pool failure throws
        // before any close is needed.
        DBConnection dbConnection = null;
        try
        {
            dbConnection=DBConnectionPoolManager.getInstance().getConnection();
        }catch (DBConnectionNotPooledException e)
        {
            throw new DBAccessException(e);
        }catch (DBConnectionFailedException e)
        {
            throw new DBAccessException(e);
        }

        StringBuffer sb=new StringBuffer();
        sb.append("SELECT ");
        sb.append("Terminal_MACAddress");
        sb.append(" FROM ");
        sb.append("Terminal");
        // Only the condition from getSQLToSearchCondition is applied, without the owner subquery,
        // so just the MACs of matching terminals are returned. With no criteria, every MAC in
        // Terminal is returned.
        sb.append(getSQLToSearchCondition(term));
        
        String sql=sb.toString();
        try
        {
            OrderedMap rs[] = dbConnection.select(sql);
            // No match returns null, not an empty list, so callers must check for null before
            // using the result.
            if(rs.length < 1) return null;
            List<String> macs = new ArrayList<String>(rs.length);
            
            for(int i=0; i < rs.length; i++)
            {
                OrderedMap map = rs[i];
                macs.add(map.get("Terminal_MACAddress"));
            }
            return macs;

        } catch (SQLException exp)
        {
            Logger.MANAGER.warning("SQLException: getUserList"+ exp.getMessage());
            throw new DBAccessException(exp);
        }finally
        {
            if(dbConnection!=null)dbConnection.close();
        }
    }

    /**
     * fetches and set values to the user and terminal data
     *
     * @param terminal
     *            the terminal that holds the MAC address or its description
     * @return the users and terminals
     * @throws DBAccessException
     *             propagates any SQL errors
     */
    public UserTerminalList getUserTerminalSearchList(Terminal terminal) throws DBAccessException 
    {
        // Reads every terminal owned by a user who has at least one matching terminal, in MAC
        // order and without paging. It builds one Terminal and one User per row, as the paged
        // lists do.
        UserList userDetails = new UserList();
        TerminalList terminalList=new TerminalList();
        DBConnection dbConnection=null;
        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT ");
            sb.append("Terminal");
            sb.append(".* , ");
            sb.append("Users");
            sb.append(".* ,");

            sb.append("View_User_AuthInfo");
            sb.append(".* ");

            sb.append(getSQLBodyToSearchTerminal(terminal));

            sb.append(" ORDER BY ");
            sb.append("Terminal_MACAddress");
            String sql = sb.toString();
            Logger.MANAGER.fine("Query to get User Data " + sql);      

            try
            { 
                // Taken inside the outer try after the SQL is complete, so the finally closes it
                // on every path once it is held.
                dbConnection=DBConnectionPoolManager.getInstance().getConnection();
            }catch (DBConnectionNotPooledException e)
            {
                throw new DBAccessException(e);
            }catch (DBConnectionFailedException e)
            {
                throw new DBAccessException(e);
            }
            OrderedMap rs[] = dbConnection.select(sql);
            for (int i=0;i<rs.length;i++)
            {
                OrderedMap map = rs[i];
                Terminal tmObj = new Terminal();

                tmObj.setUserID(Long.parseLong(map.get("Terminal_UserID")));
                tmObj.setTerminalName(map.get("Terminal_Name"));
                tmObj.setIpAddress(map.get("terminal_ipaddress"));

                if("Static".equalsIgnoreCase(map.get("Address_Allocation")))
                {
                    tmObj.setTerminalAllocation("Static");
                }else
                    tmObj.setTerminalAllocation("Dynamic");

                tmObj.setMACAddress(map.get("Terminal_MACAddress"));
                tmObj.setTerminalDescription(map.get("Terminal_Description"));
                // parseInt throws NumberFormatException on a null or non-numeric addresstype, and
                // that exception is not caught here.
                tmObj.setAddressType(Integer.parseInt(map.get("addresstype")));
                tmObj.setTerminalKey(map.get("terminal_key"));
                tmObj.setGLocationID(Long.parseLong(map.get("glocation_id")));
                tmObj.setNLocationID(Long.parseLong(map.get("nlocation_id")));
                tmObj.setOrganizationID(Long.parseLong(map.get("organization_id")));
                tmObj.setEntryDate(map.get("Terminal_AddDate"));
                tmObj.setModifyDate(map.get("Terminal_ModifyDate"));
             terminalList.add(tmObj);

             User user = new User();
             user.setUserID(Long.parseLong(map.get("User_ID")));
             user.setName(map.get("User_Name"));
             user.setIdentification(map.get("Identification"));
             user.setKana(map.get("User_Kana"));
             user.setOrganization(map.get("User_Organization"));
             try
             {
                 // A null or non-numeric organization_id for the user falls back to organization 1
                 // at this point.
                 user.setOrganizationID(Long.parseLong(map.get("organization_id")));
             }catch(NumberFormatException e)
             {
                 user.setOrganizationID(1);
             }

             user.setAddress(map.get("User_Address"));
             user.setInfo(map.get("User_Info"));
             user.setTelNumber(map.get("User_Phone"));
             user.setMailAddress(map.get("User_Email"));
             user.setEntryDate(map.get("User_AddDate"));
             user.setModifyDate(map.get("User_ModifyDate"));
             user.setDeletedDate(map.get("User_DeleteDate"));
             user.setOrganizationID(Long.parseLong(map.get("organization_id")));
             user.setPassword(map.get("User_Password"));
             user.setAccount(map.get("Account"));
             user.setCurrent_vlanID(map.get("VLAN_ID"));
             try
             {
                 int setCount=Integer.parseInt(map.get("Quarantine_Setting_Count"));
                 if(setCount > 0 )
                 {
                     user.setEnableQuarantine(true);
                 }else
                 {
                     user.setEnableQuarantine(false);
                 }
             }catch(NumberFormatException e1)
             {
                 user.setEnableQuarantine(false);
             }
             userDetails.add(user);
           }
           // All matching rows are returned in one list; the third constructor argument is 0, as
           // in every list method here.
           return (new UserTerminalList(userDetails, terminalList,0));
       }
       catch (SQLException exp)
       {
           Logger.MANAGER.warning("SQLException: getUserTerminalList"+exp.getMessage());
           throw new DBAccessException(exp);
       }finally
       {
           if(dbConnection!=null)dbConnection.close();
       }
   }


    /**
     * gets the total count of the users that match terminals MAC addresses
     *
     * @param macs
     *            matched MAC addresses 
     * @param location
     *            not used
     * @return total count
     * @throws DBAccessException
     *             propagates any SQL errors
     */
    public int getMacSearchCount(String macs[], NGOLocation[] location, String lastMac) throws DBAccessException
    {
        // Counts every terminal owned by users who own one of the given MACs, so the count
        // includes those owners' other terminals. Each MAC is quoted and escaped; for macs aa and
        // bb the tail reads "Terminal_MACAddress in ('aa', 'bb'))", where the second parenthesis
        // closes the subquery.
        DBConnection dbConnection = null;
        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT COUNT(*) FROM ");
            sb.append("Terminal");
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
            sb.append("Terminal");
            sb.append(".");
            sb.append("Terminal_UserID");
            sb.append(" in (");
            sb.append("SELECT ");
            sb.append("Terminal_UserID");
            sb.append(" FROM ");
            sb.append("Terminal");
            sb.append(" WHERE ");
            sb.append("Terminal_MACAddress");

            // A null array gives "Terminal_MACAddress = '' )", which matches only empty MAC
            // values. An empty array gives " in (''))", with the same effect.
            if (macs != null)
            {
                sb.append(" in ('");
                for (int i = 0; i < macs.length; i++)
                {
                    sb.append(escapeLiteral(macs[i]));
                    if (i + 1 != macs.length) sb.append("', '");
                }
                sb.append("'))");
            } else
            {
                sb.append(" = ");
                sb.append("''");
                sb.append(" )");
            }

            String sql = sb.toString();
            Logger.MANAGER.fine("Count of Mac Search Query" + sql);
            try
            { 
                dbConnection=DBConnectionPoolManager.getInstance().getConnection();
            }catch (DBConnectionNotPooledException e)
            {
                throw new DBAccessException(e);
            }catch (DBConnectionFailedException e)
            {
                throw new DBAccessException(e);
            }
            int total = -1;
            OrderedMap rs[] = dbConnection.select(sql);
            // -1 is returned only if the COUNT query produces no row.
            if (rs.length<1) return total;
            total=Integer.parseInt(rs[0].get(0));
            return total;
        } catch (SQLException exp)
        {
            Logger.MANAGER.warning("SQLException: getUserList"+ exp.getMessage());
            throw new DBAccessException(exp);
        }finally
        {
            if(dbConnection!=null) dbConnection.close();
        }
    }


    /**
     * gets the user details  of all the terminals for all the matched MAC address
     *
     * @param macs
     *            matched MAC addresses 
     * @param location
     *            not used
     * @return the users and terminals
     * @throws DBAccessException
     *             propagates any SQL errors
     */
    public UserTerminalList getMacSearchList(String macs[],NGOLocation[] location, String lastMacAddress, int limit) throws DBAccessException
    {
        // Uses the same owner subquery as getMacSearchCount, with the Users and view joins added,
        // so the list and that count cover the same terminals. The statement has no ORDER BY, so
        // row order is whatever the database returns.
        UserList userDetails = new UserList();
        TerminalList terminalList = new TerminalList();
        DBConnection dbConnection = null;
        try
        {

            StringBuffer sb = new StringBuffer();
            sb.append("SELECT * FROM ");
            sb.append("Terminal");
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
            sb.append("Terminal");
            sb.append(".");
            sb.append("Terminal_UserID");
            sb.append(" in (");
            sb.append("SELECT ");
            sb.append("Terminal_UserID");
            sb.append(" FROM ");
            sb.append("Terminal");
            sb.append(" WHERE ");
            sb.append("Terminal_MACAddress");
            if (macs != null)
            {
                sb.append(" in ('");
                for (int i = 0; i < macs.length; i++)
                {
                    sb.append(escapeLiteral(macs[i]));
                    if (i + 1 != macs.length) sb.append("', '");
                }
                sb.append("'))");
            } else
            {
                sb.append(" = ");
                sb.append("''");
                sb.append(" )");
            }

            String sql = sb.toString();
            Logger.MANAGER.fine("Query to get Mac Search Data " + sql);
            try
            { 
                dbConnection=DBConnectionPoolManager.getInstance().getConnection();
            }catch (DBConnectionNotPooledException e)
            {
                throw new DBAccessException(e);
            }catch (DBConnectionFailedException e)
            {
                throw new DBAccessException(e);
            }
            OrderedMap rs[] = dbConnection.select(sql);
            // Each row yields one Terminal and one User, exactly as in getUserTerminalSearchList,
            // including the addresstype and terminal_key columns and the same parse rules.
            for (int i=0;i<rs.length;i++)
            {
                OrderedMap map = rs[i];
                Terminal tmObj = new Terminal();

                tmObj.setUserID(Long.parseLong(map.get("Terminal_UserID")));
                tmObj.setTerminalName(map.get("Terminal_Name"));
                tmObj.setIpAddress(map.get("terminal_ipaddress"));

                if("Static".equalsIgnoreCase(map.get("Address_Allocation")))
                {
                    tmObj.setTerminalAllocation("Static");
                }else
                    tmObj.setTerminalAllocation("Dynamic");

                tmObj.setMACAddress(map.get("Terminal_MACAddress"));
                tmObj.setTerminalDescription(map.get("Terminal_Description"));
                tmObj.setAddressType(Integer.parseInt(map.get("addresstype")));
                tmObj.setTerminalKey(map.get("terminal_key"));
                tmObj.setGLocationID(Long.parseLong(map.get("glocation_id")));
                tmObj.setNLocationID(Long.parseLong(map.get("nlocation_id")));
                tmObj.setOrganizationID(Long.parseLong(map.get("organization_id")));
                tmObj.setEntryDate(map.get("Terminal_AddDate"));
                tmObj.setModifyDate(map.get("Terminal_ModifyDate"));
             	 
                terminalList.add(tmObj);

                User user = new User();
                user.setUserID(Long.parseLong(map.get("User_ID")));
                user.setName(map.get("User_Name"));
                user.setIdentification(map.get("Identification"));
                user.setKana(map.get("User_Kana"));
                user.setOrganization(map.get("User_Organization"));
                try
                {
                    user.setOrganizationID(Long.parseLong(map.get("organization_id")));
                }catch(NumberFormatException e)
                {
                    user.setOrganizationID(1);
                }

                user.setAddress(map.get("User_Address"));
                user.setInfo(map.get("User_Info"));
                user.setTelNumber(map.get("User_Phone"));
                user.setMailAddress(map.get("User_Email"));
                user.setEntryDate(map.get("User_AddDate"));
                user.setModifyDate(map.get("User_ModifyDate"));
                user.setDeletedDate(map.get("User_DeleteDate"));
                user.setOrganizationID(Long.parseLong(map.get("organization_id")));
                user.setPassword(map.get("User_Password"));
                user.setAccount(map.get("Account"));
                user.setCurrent_vlanID(map.get("VLAN_ID"));
                try
                {
                    int setCount=Integer.parseInt(map.get("Quarantine_Setting_Count"));
                    if(setCount > 0 )
                    {
                        user.setEnableQuarantine(true);
                    }else
                    {
                        user.setEnableQuarantine(false);
                    }
                }catch(NumberFormatException e1)
                {
                    user.setEnableQuarantine(false);
                }
                userDetails.add(user);
            }
            return (new UserTerminalList(userDetails, terminalList,0));
        } catch (SQLException exp)
        {
            Logger.MANAGER.warning("SQLException: getUserTerminalList"+ exp.getMessage());
            throw new DBAccessException(exp);
        }finally
        {
            if(dbConnection!=null) dbConnection.close();
        }
    }
}
