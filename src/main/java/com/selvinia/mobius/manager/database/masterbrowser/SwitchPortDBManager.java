/*
 * Stores network switches and their ports in the database, and later updates, soft-deletes and
 * checks them, all by building SQL text and running it on a pooled DBConnection. Registration runs
 * inside one transaction: each switch row is inserted, its new ID is read back as the table's
 * MAX(Switch_ID), the matching ports are inserted under that ID, and a KenMon Service row is added
 * when the switch's service type asks for one. modifySwitch and deleteSwitch follow the same
 * pattern. They switch auto-commit off, run a series of statements, and either commit or roll
 * back. They restore auto-commit before the connection is closed in a finally block. Failures come
 * back either as a DBAccessException or as a message-key string that callers compare against.
 */
package com.selvinia.mobius.manager.database.masterbrowser;

import com.selvinia.db.OrderedMap;
import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.manager.database.DBAccessException;
import com.selvinia.mobius.manager.database.DBManagerConstants;
import com.selvinia.mobius.manager.database.DataManager;
import com.selvinia.mobius.switches.Port;
import com.selvinia.mobius.switches.PortList;
import com.selvinia.mobius.switches.Switch;
import com.selvinia.mobius.switches.SwitchList;
import com.selvinia.mobius.switches.SwitchPortList;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

public class SwitchPortDBManager implements DBManagerConstants {

	/**
	 * Runs the whole registration as one transaction. Auto-commit goes off, the overload below
	 * inserts everything, and commit runs only if no exception escaped. On any SQLException or
	 * DBAccessException the work is rolled back and the exception is rethrown. The inner finally
	 * turns auto-commit back on before the outer finally closes the connection, so the connection
	 * always leaves in auto-commit mode. SQLExceptions are wrapped in DBAccessException on the way
	 * out.
	 */
	public void registerSwitchPort(SwitchPortList swportList) throws DBAccessException {
		DBConnection dbConnection = null;
		try {
			// Both pool failures are logged and rethrown as DBAccessException, so no statement
			// runs when no connection can be obtained.
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			Logger.SWITCH.info("DBPool Exception");
			Logger.EXCEPTION.log(Level.WARNING, "The DBPool Exception is" + e);
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			Logger.SWITCH.info("DBPool Exception");
			Logger.EXCEPTION.log(Level.WARNING, "The DBPool Exception is" + e);
			throw new DBAccessException(e);
		}
		try {
			try {
				dbConnection.setAutoCommitModeOff();
				registerSwitchPort(dbConnection, swportList);
				dbConnection.commit();
	
			} catch (SQLException e) {
				Logger.SWITCH.warning("Failed to register switch, so calls rollback. ERROR=" + e.getMessage());
				Logger.EXCEPTION.log(Level.WARNING, "While registering switch .", e);
				// Rollback comes before the rethrow so that switches inserted earlier in the loop
				// are undone along with the one that failed.
				dbConnection.rollback();
				throw e;
			} catch (DBAccessException e) {
				Logger.SWITCH.warning("Failed to register switch, so calls rollback. ERROR=" + e.getMessage());
				dbConnection.rollback();
				throw e;
			} finally {
				try {
					dbConnection.setAutoCommitModeOn();
				} catch (SQLException e) {
					Logger.SWITCH.warning("Failed to set AutoCommit mode. ERROR=" + e.getMessage());
					Logger.EXCEPTION.log(Level.WARNING, "While setting AutoCommit mode.", e);
				}
			}
		} catch (SQLException e) {
			Logger.SWITCH.warning("Failed to insert switch. ERROR=" + e.getMessage());
			Logger.EXCEPTION.log(Level.WARNING, "While inserting switch.", e);
			throw new DBAccessException(e);
		} finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
	}

	/**
	 * Does the per-switch inserts on a connection the caller supplies and does no commit or
	 * rollback itself. The public overload turns auto-commit off first, so a throw from here can
	 * undo earlier rows. For each switch it inserts the row, reads back the new ID, inserts that
	 * switch's ports and, when needed, a KenMon service. A NumberFormatException from reading the
	 * ID is wrapped as DBAccessException like SQL errors.
	 */
	public void registerSwitchPort(DBConnection dbConnection, SwitchPortList swportList) throws DBAccessException {
		SwitchList swList = swportList.getSwitchList();
		PortList portList = swportList.getPortList();
		
		try {
			Iterator iter = swList.iterator();
			
			while (iter.hasNext()) {
				Switch sw = (Switch)iter.next();
				String sql = getRegisterSwitchSql(sw);
				Logger.SWITCH.info(" Switch Register Query : "+sql);
				int result = dbConnection.execute(sql);
				
				// A zero row count from the insert is treated as failure and aborts the loop with
				// an exception, which makes the caller roll back.
				if (result < 1) {
					Logger.SWITCH
							.warning("Faile to insert switch because return value is "
									+ result);
					throw new DBAccessException(
							"Failed to insert switch because return value is "
									+ result);
				}
				// The new switch's ID is taken as the largest Switch_ID in the table, read on the
				// same connection inside the still-open transaction.
				String sqlMAX = getMaxSwitchID();
				Logger.SWITCH
						.info("Query for getting maximum SwitchID : " + sqlMAX);
				OrderedMap[] resultMap = dbConnection.select(sqlMAX);
				long switchID = Long.parseLong(resultMap[0].get("Switch_ID"));
				// getPortList overwrites sw's ID with switchID before the service step. For that
				// reason sw.getSwitch_id() in the next call already returns the newly assigned ID.
				boolean status = getPortList(dbConnection, sw, portList, switchID);
				if (sw.getServiceType() == Switch.KENMON_TYPE || sw.getServiceType() == Switch.BOTH_TYPE)
				registerSericeForSwitch(dbConnection,  sw.getSwitch_id());
				
				// The port result is checked only after the service insert. A port failure still
				// aborts the whole batch through the exception and the caller's rollback.
				if (!status) {
					Logger.SWITCH.warning("Failed to insert switch as :" + sw.getIPAddress());
					throw new DBAccessException("Failed to insert switch as "
							+ sw.getIPAddress());
				}
			}
		} catch (SQLException e) {
			Logger.SWITCH.warning("The Sql Exception");
			Logger.EXCEPTION.log(Level.WARNING,
					"The Sql Exception is", e);
			throw new DBAccessException(e);
		}
		catch ( NumberFormatException e ) {
			Logger.SWITCH.warning("Could not parse SwitchID to Integer");
			Logger.EXCEPTION.log( Level.WARNING, "Could not parse SwitchID to Integer: ", e );
			throw new DBAccessException( e );
		}
	}
	
	/**
	 * Registers a KenMon service for the switch unless one already exists.
	 */
	protected void registerSericeForSwitch( DBConnection dbConnection, long switchID )
															throws DBAccessException
	{
		
		// This query checks for an existing KenMon row for the switch first, so that repeated
		// calls, as from modifySwitch, do not add a second service row.
		String sql = null;
		StringBuffer sb = new StringBuffer();
		sb.append( "SELECT * FROM " );
		sb.append( "Service" );
		sb.append( " WHERE " );
		sb.append( "AppType" );
		sb.append( "='" );
		sb.append( "KenMon" );
		sb.append( "' AND " );
		sb.append( "Switch_ID" );
		sb.append( "=" );
		sb.append( switchID );
		sql = sb.toString();
		OrderedMap[] maps = null;
		try {
			maps = dbConnection.select( sql );
			// Any matching row means the service already exists, and the method returns without
			// inserting.
			if( maps.length > 0 ) {
				return;
			}
		}
		catch( SQLException e ) {
			Logger.SWITCH.warning( "Failed to select Service ERROR=" + e.getMessage() + " SQL=" + sql );
			throw new DBAccessException( e );
		}
		sql = getSQLtoRegisterService( switchID );
		try {
			int result;
			result = dbConnection.execute( sql );
			// A row count of zero or less counts as failure and is thrown as DBAccessException, so
			// callers in a transaction can roll back.
			if( result <= 0 ) {
				Logger.SWITCH.warning( "Failed to insert Service as KenMon. SQL=" + sql );
				throw new DBAccessException( "Failed to insert service. " + result + " was returned" );
			}
			Logger.SWITCH.fine( "Inserted Service as KenMon SWID=" + switchID );
		}
		catch( SQLException e ) {
			Logger.SWITCH.warning( "Failed to insert Service as KenMon. ERROR=" + e.getMessage() + " SQL=" + sql );
			throw new DBAccessException( e );
		}
		
	}

	/**
	 * Builds the INSERT for the KenMon service row. It stores the switch ID, KOBANManager.ID as
	 * Manager_ID, and the fixed texts 'Switch' for ServiceType and 'KenMon' for AppType. For
	 * switch 57 the VALUES part reads "(57, <manager id>, 'Switch', 'KenMon' )".
	 */
	private String getSQLtoRegisterService( long switchID )
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "INSERT INTO " );
		sb.append( "Service" );
		sb.append( " ( " );
		sb.append( "Switch_ID" );
		sb.append( ", " );
		sb.append( "Manager_ID" );
		sb.append( ", " );
		sb.append( "ServiceType" );
		sb.append( ", " );
		sb.append( "AppType" );
		sb.append( " ) " );
		sb.append( " VALUES (" );
		sb.append( switchID );
		sb.append( ", " );
		sb.append( KOBANManager.ID );
		sb.append( ", " );
		sb.append( "'Switch'" );
		sb.append( ", " );
		sb.append( "'KenMon'" );
		sb.append( " ) " );
		
		return sb.toString();
	}

	/**
	 * Builds the switch INSERT in two passes over the same conditions: first the column list, then
	 * the VALUES list. The two lists stay aligned only while every test in the first pass is
	 * repeated in the second in the same order. Example: a switch with only a name and IP gives
	 * columns "Addresstype, Switchname, IPAddress , Switch_Adddate,Glocation_ID,Organization_ID"
	 * and values "(type, 'name', 'ip', 'date', g, o)".
	 */
	private String getRegisterSwitchSql(Switch sw) {
		StringBuffer sb = new StringBuffer();

		sb.append("INSERT INTO ");
		sb.append("Switch");
		sb.append(" ( ");
		sb.append("Addresstype");
		
		// Plain text fields are written only when non-null and non-blank after trimming. A blank
		// value leaves the column out of the statement, so the database default applies.
		if (sw.getSwitchName() != null && sw.getSwitchName().trim().length() > 0 ) {
			sb.append(", ");
			sb.append("Switchname");
		}

		if (sw.getIPAddress() != null && sw.getIPAddress().trim().length() > 0) {
			sb.append(", ");
			sb.append("IPAddress");
		}

		if (sw.getProductName() != null
				&& sw.getProductName().trim().length() > 0) {
			sb.append(", ");
			sb.append("Productname");
		}

		if (sw.getSerialNo() != null && sw.getSerialNo().trim().length() != 0) {
			sb.append(" , Serialnumber");
		}

		if (sw.getPartNumber() != null
				&& sw.getPartNumber().trim().length() != 0) {
			sb.append(" , Partnumber");
		}

		if (sw.getOsVersion() != null && sw.getOsVersion().trim().length() != 0) {
			sb.append(" , OSversion");
		}

		if (sw.getSysContact() != null
				&& sw.getSysContact().trim().length() != 0) {
			sb.append(" , Syscontact");
		}

		if (sw.getSysLocation() != null
				&& sw.getSysLocation().trim().length() != 0) {
			sb.append(" , Syslocation");
		}

		if (sw.getDescription() != null
				&& sw.getDescription().trim().length() != 0) {
			sb.append(" , Description");
		}

		if (sw.getSwitchType() != null
				&& sw.getSwitchType().trim().length() != 0) {
			sb.append(" , Switchtype");
		}

		if (sw.getSwitchStatus() != null && sw.getSwitchStatus().trim().length() > 0 ) {
			sb.append(" , Switchstatus");
		}

		// Switch_Adddate is always listed. The value pass supplies either the switch's own add
		// date or the current system date.
		sb.append(" , Switch_Adddate");
		
		// The date and authentication fields below are tested only for null, unlike the text
		// fields above. An empty string here is still written as ''.
		if (sw.getSwitch_ModifyDate() != null) {
			sb.append(" , Switch_Modifydate");
		}
		
		if (sw.getSwitch_DeleteDate() != null) {
			sb.append(" , Switch_Deletedate");
		}
		
		if (sw.getAuthProtocall() != null) {
			sb.append(" , Authprotocol");
		}
		
		if (sw.getAuthInfo1() != null) {
			sb.append(" , Authinfo1");
		}
		
		if (sw.getAuthInfo2() != null) {
			sb.append(" , Authinfo2");
		}
		
		if (sw.getAuthInfo3() != null) {
			sb.append(" , Authinfo3");
		}
		
		if (sw.getAuthInfo4() != null) {
			sb.append(" , Authinfo4");
		}
		
		if (sw.getAuthInfo5() != null) {
			sb.append(" , Authinfo5");
		}
		
		if (sw.getAuthInfo6() != null) {
			sb.append(" , Authinfo6");
		}
		// Glocation_ID and Organization_ID are always included and are written unquoted in the
		// VALUES list.
		sb.append(",Glocation_ID");
		sb.append(",Organization_ID");
		
		sb.append(" ) ");
		sb.append(" VALUES (");
		// Address type opens the VALUES list unquoted and with no leading comma, matching
		// Addresstype as the first column.
		sb.append( sw.getAddressType() );
		
		// Text values are wrapped in single quotes after passing through
		// DataManager.escapeSpecials.
		if (sw.getSwitchName() != null && sw.getSwitchName().trim().length() > 0 ) {
			sb.append( ", '");
			sb.append( DataManager.escapeSpecials( sw.getSwitchName() ));
			sb.append("'");
		}
		if (sw.getIPAddress() != null && sw.getIPAddress().trim().length() > 0) {
			sb.append( ", '");
			sb.append( DataManager.escapeSpecials( sw.getIPAddress() ));
			sb.append("'");
		}
		if (sw.getProductName() != null
				&& sw.getProductName().trim().length() > 0) {
			sb.append( ", '");
			sb.append( DataManager.escapeSpecials( sw.getProductName() ) );
			sb.append("'");
		}
		if (sw.getSerialNo() != null && sw.getSerialNo().trim().length() != 0) {
			sb.append( ", '");
			sb.append( DataManager.escapeSpecials( sw.getSerialNo() ));
			sb.append("'");
		}
		if (sw.getPartNumber() != null
				&& sw.getPartNumber().trim().length() != 0) {
			sb.append( ", '");
			sb.append( DataManager.escapeSpecials( sw.getPartNumber() ));
			sb.append("'");
		}
		if (sw.getOsVersion() != null && sw.getOsVersion().trim().length() != 0) {
			sb.append( ", '");
			sb.append( DataManager.escapeSpecials( sw.getOsVersion() ));
			sb.append("'");
		}
		if (sw.getSysContact() != null
				&& sw.getSysContact().trim().length() != 0) {
			sb.append( ", '");
			sb.append( DataManager.escapeSpecials( sw.getSysContact() ));
			sb.append("'");
		}
		if (sw.getSysLocation() != null
				&& sw.getSysLocation().trim().length() != 0) {
			sb.append( ", '");
			sb.append( DataManager.escapeSpecials( sw.getSysLocation() ));
			sb.append("'");
		}
		if (sw.getDescription() != null
				&& sw.getDescription().trim().length() != 0) {
			sb.append( ", '");
			sb.append( DataManager.escapeSpecials( sw.getDescription()));
			sb.append("'");
		}
		if (sw.getSwitchType() != null
				&& sw.getSwitchType().trim().length() != 0) {
			sb.append( ", '");
			sb.append( DataManager.escapeSpecials( sw.getSwitchType() ));
			sb.append("'");
		}
		if (sw.getSwitchStatus() != null && sw.getSwitchStatus().trim().length() > 0 ) {
			sb.append( ", '");
			sb.append( DataManager.escapeSpecials( sw.getSwitchStatus() ));
			sb.append("'");
		}
		// The add date falls back to DateUtils.getSystemDate() when the switch has none or only
		// blanks, so Switch_Adddate always gets a value.
		sb.append( ", '");
		if( sw.getSwitch_AddDate() != null && sw.getSwitch_AddDate().trim().length() != 0 ) {
			sb.append( DataManager.escapeSpecials( sw.getSwitch_AddDate() ) );
			sb.append("'");
		}
		else {
			//current date
			sb.append( DateUtils.getSystemDate());
			sb.append("'");
		}
		if (sw.getSwitch_ModifyDate() != null) {
			sb.append( ", '");
			sb.append( DataManager.escapeSpecials( sw.getSwitch_ModifyDate() ) );
			sb.append("'");
		}
		if (sw.getSwitch_DeleteDate() != null) {
			sb.append( ", '");
			sb.append( DataManager.escapeSpecials( sw.getSwitch_DeleteDate() ) );
			sb.append("'");
		}
		if (sw.getAuthProtocall() != null) {
			sb.append( ", '");
			sb.append( DataManager.escapeSpecials( sw.getAuthProtocall() ));
			sb.append("'");
		}
		if (sw.getAuthInfo1() != null) {
			sb.append( ", '");
			sb.append( DataManager.escapeSpecials( sw.getAuthInfo1() ));
			sb.append("'");
		}
		if (sw.getAuthInfo2() != null) {
			sb.append( ", '");
			sb.append( DataManager.escapeSpecials( sw.getAuthInfo2()));
			sb.append("'");
		}
		if (sw.getAuthInfo3() != null) {
			sb.append( ", '");
			sb.append( DataManager.escapeSpecials(sw.getAuthInfo3()));
			sb.append("'");
		}
		if (sw.getAuthInfo4() != null) {
			sb.append( ", '");
			sb.append( String.valueOf( DataManager.escapeSpecials( sw.getAuthInfo4() ) ));
			sb.append("'");
		}
		if (sw.getAuthInfo5() != null) {
			sb.append( ", '");
			sb.append( DataManager.escapeSpecials(sw.getAuthInfo5()));
			sb.append("'");
		}
		if (sw.getAuthInfo6() != null) {
			sb.append( ", '");
			sb.append( String.valueOf( DataManager.escapeSpecials(sw.getAuthInfo6() )));
			sb.append("'");
		}
		sb.append( ", ");
		sb.append( sw.getGLocationID( ));
		sb.append( ", ");
		sb.append( sw.getOrganizationID());
		sb.append( ")" );
		return sb.toString();
	}

	/**
	 * Produces "SELECT MAX(Switch_ID) AS Switch_ID FROM Switch". The alias lets the caller read
	 * the result under the key "Switch_ID".
	 */
	private String getMaxSwitchID() {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT MAX(");
		sb.append("Switch_ID");
		sb.append(") AS ");
		sb.append("Switch_ID");
		sb.append(" FROM ");
		sb.append("Switch");
		return sb.toString();
	}

	/**
	 * The same MAX pattern for the Port table, aliased as "port_id" to match the key the callers
	 * read.
	 */
	private String getMaxPortID() {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT MAX(");
		sb.append("port_id");
		sb.append(") AS ");
		sb.append("port_id");
		sb.append(" FROM ");
		sb.append("Port");
		return sb.toString();
	}

	/**
	 * Assigns the switch its new database ID and inserts the ports that belonged to it in the
	 * input list. The old ID is saved first because ports still refer to the switch by that value.
	 * Example: a switch listed with ID 3 and stored as 57 takes every active port whose switch_id
	 * is 3, re-points it to 57, and inserts it. A null port list still updates the switch ID and
	 * returns true.
	 */
	private boolean getPortList(DBConnection dbConnection, Switch sw, PortList portList,
			long switchID) throws SQLException{

		long oldSwitchID = sw.getSwitch_id();
		sw.setSwitch_id(switchID);
		if (portList == null) {
			return true;
		}
		Iterator iter = portList.iterator();
		while (iter.hasNext()) {
			Port port = (Port) iter.next();
			// Inactive ports (status false) and ports of other switches in the same batch are
			// skipped.
			if( port.getStatus()) {
				long portSwitchID = port.getSwitch_id();
				if( portSwitchID == oldSwitchID) {
					port.setSwitch_id( switchID );
					String sql = getSQLToRegisterPort(port);
					Logger.SWITCH.info("Port Registering Query :" + sql);
					int result = dbConnection.execute(sql);
					// After a successful insert the port's new ID is read back as MAX(port_id) and
					// stored on the Port object, so callers see the database ID.
					if (result >= 1) {
						String sqlMAX = getMaxPortID();
						Logger.SWITCH.info("Query for getting Maximum PortID :"
								+ sqlMAX);
						OrderedMap[] resultMap = dbConnection.select(sqlMAX);
						long portID = Long.parseLong(resultMap[0].get("port_id"));
						port.setPort_id(portID);
					}
					// Returns false at the first failed insert without undoing earlier ports. The
					// caller turns this into an exception that rolls the transaction back.
					if (result < 1) {
						Logger.SWITCH.warning("Insert into Port Failed, returned value is :" + result);
						return false;
					}
				}
			}
		}// while
		return true;
	}
	
	/**
	 * Builds the Port INSERT with a column list and a value list, guarded by identical conditions.
	 * portname, portnumber, port_adddate and switch_id are always present. Numeric IDs are
	 * included only when greater than zero. Example: vlan 0, network 5, glocation 0 gives "...,
	 * port_adddate , network_id , switch_id ) VALUES ( 'p1', '1', 'date', '5', '57')".
	 */
	private String getSQLToRegisterPort(Port portObj) {
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append("Port");
		sb.append(" ( ");
		sb.append("portname");
		sb.append(", ");
		sb.append("portnumber");
		if (portObj.getVlan_id() > 0) {
			sb.append(", vlan_id");
		}
		if (portObj.getMediaType() != null
				&& portObj.getMediaType().trim().length() > 0) {
			sb.append(", mediatype");
		}
		if (portObj.getPortSecurityType() != null
				&& portObj.getPortSecurityType().trim().length() > 0) {
			sb.append(", portsecuritytype");
		}
		if (portObj.getPortStatus() != null
				&& portObj.getPortStatus().trim().length() >0 ) {
			sb.append(", portstatus");
		}
		sb.append(", port_adddate");
		// network_id and switch_id values are written inside quotes, while vlan_id, glocation_id
		// and nlocation_id are written bare.
		if( portObj.getNetwork_id() > 0L ) {
			sb.append(" , network_id" );
		}
		sb.append( " , switch_id" );
		if( portObj.getGlocation_id() > 0L ) { 
			sb.append(" , glocation_id" );
		}
		if( portObj.getNlocation_id() > 0L ) {
			sb.append(" , nlocation_id" );
		}
		sb.append(" ) VALUES ( ");
		sb.append(" '" + DataManager.escapeSpecials(portObj.getPortName()) +"'");
		sb.append(", '" + portObj.getPortNumber() +"'");
		if (portObj.getVlan_id() > 0) {
			sb.append(", " + portObj.getVlan_id());
		}
		if (portObj.getMediaType() != null
				&& portObj.getMediaType().trim().length() > 0) {
			sb.append(", '" + DataManager.escapeSpecials(portObj.getMediaType()) +"'");
		}
		if (portObj.getPortSecurityType() != null
				&& portObj.getPortSecurityType().trim().length() >0 ) {
			sb.append(", '" + DataManager.escapeSpecials( portObj.getPortSecurityType()) +"'");
		}
		if (portObj.getPortStatus() != null
				&& portObj.getPortStatus().trim().length() >0 ) {
			sb.append(", '" +  DataManager.escapeSpecials( portObj.getPortStatus()) +"'");
		}
		// The add date is always the current system date, trimmed. Any add date already on the
		// Port object is not used here.
		sb.append(", '" + DateUtils.getSystemDate().trim() + "'");
		if( portObj.getNetwork_id() > 0L ) {
			sb.append(", '" +  portObj.getNetwork_id() + "'");
		}
		sb.append(", '" + portObj.getSwitch_id() + "'");
		if( portObj.getGlocation_id() > 0L ) { 
			sb.append(", " +  portObj.getGlocation_id());
		}
		if( portObj.getNlocation_id() > 0L ) {
			sb.append(", " +  portObj.getNlocation_id());
		}
		sb.append(")");
		return sb.toString();
	}
	/**
	 * Applies an edit to one switch in a single transaction. The steps are: an optional
	 * duplicate-name check, the switch UPDATE, deletion of removed ports and their SwiMon
	 * services, insertion or update of edited ports, and adding or removing the KenMon service.
	 * Every early return rolls back and restores auto-commit before returning its message key.
	 * Success commits and returns "koban.switchlist.S0210003". SQLExceptions roll back and are
	 * thrown as DBAccessException, and the connection is closed in finally on all paths.
	 */
	public String modifySwitch(Switch switchObj, PortList delPortList, PortList modPortList, boolean checkRequired)
												throws DBAccessException {
		
		DBConnection dbConnection = null;
		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			Logger.SWITCH.info("DBPool Exception");
			Logger.EXCEPTION.log(Level.WARNING, "The DBPool Exception is",e);
			throw new DBAccessException(e);
		}
		catch (DBConnectionFailedException e) {
			Logger.SWITCH.info("DBConnection Failed" );
			Logger.EXCEPTION.log(Level.WARNING, "DBConnection Failed", e);
			throw new DBAccessException(e);
		}
		
		// If auto-commit cannot be turned off, the connection is closed here directly, because the
		// finally below is not yet in effect.
		try {
			dbConnection.setAutoCommitModeOff();
		}
		catch (SQLException e) {
			Logger.SWITCH.warning("Failed to modify switch, so calls rollback. ERROR=" + e.getMessage());
			dbConnection.close();
			Logger.EXCEPTION.log(Level.WARNING, "While registering switch .", e);
			throw new DBAccessException(e);
		}
		try {
			
			// When checkRequired is set, any non-deleted switch already using this name stops the
			// edit. The name is compared only against rows whose Switch_Deletedate is null, so
			// soft-deleted switches do not count.
			if (checkRequired) {
				StringBuffer tmp = new StringBuffer();
				tmp.append("select  ");
				
				tmp.append("Switchname");
				tmp.append(" from ");
				tmp.append("Switch");
				tmp.append(" where ");
				tmp.append("Switchname");
				String switchName = switchObj.getSwitchName();
				tmp.append(" = " + "'" + (switchName != null ? DataManager.escapeSpecials(switchName) : null) + "'");
				tmp.append(" and Switch_Deletedate IS NULL");
				OrderedMap[] resultMap = dbConnection.select(tmp
						.toString());
				
				if (resultMap.length > 0) {
					Logger.SWITCH.info("Duplicate Switch Name Found");
					dbConnection.rollback();
					dbConnection.setAutoCommitModeOn();
					return "koban.switchlist.E0910023";
				}
			}
			
			String sql = getModifySwitchSql(switchObj);
			Logger.SWITCH.fine("Switch Modify Query " + sql);
			
			Logger.SWITCH.fine("Modifying Switch " + switchObj.getSwitch_id() );
			int result = dbConnection.execute(sql);
			
			// A zero row count means no switch has this Switch_ID, and the method returns
			// "koban.switchlist.E0910013" after rolling back.
			if (result < 1) {
				Logger.SWITCH.warning("Switch Doesnot Exists " + sql);
				dbConnection.rollback();
				dbConnection.setAutoCommitModeOn();
				return "koban.switchlist.E0910013";
			}
		
				if (delPortList != null) {
					if (delPortList.size() > 0) {
						
						// Only ports with a positive port_id are kept. If none remain, no DELETE
						// is built, which avoids an empty IN list.
						Long[] delPort = getRemovePorts(delPortList);
						if( delPort.length > 0 ) {
							String removePorts = getRemovePortSQL(delPort);
							Logger.SWITCH.fine("Switch Modify : Port Delete Query " + removePorts);
							int rmPorts = dbConnection.execute(removePorts);
							// When ports were removed, SwiMon services whose LogFilePath holds one
							// of those port IDs are looked up first. The DELETE runs only when
							// matches exist, because a zero count from that DELETE is treated as
							// an error.
							if (rmPorts >= 1) {
								Logger.SWITCH.fine("Switch Modify: Port deleting successful");
								//Search for related service
								String searchServicePort = getSearchServiceSQL(delPort);
								OrderedMap[] serviceCount = dbConnection.select(searchServicePort);
								if( serviceCount.length > 0 ) {
									//remove service
									String removeService = getRemoveServiceSQL(delPort);
									Logger.SWITCH.fine("Switch Modify : Service Delete Query " + removeService);
									int deletedService = dbConnection.execute(removeService);
									if( deletedService < 1 ) {
										Logger.SWITCH.warning(
										"Switch Modify: Port deleting error " + removePorts);
										dbConnection.rollback();
										dbConnection.setAutoCommitModeOn();
										return "koban.switchlist.E0910033";
									}
									Logger.SWITCH.fine("Switch Modify: Port deleting successful");
								}
							}
							// Deleting no rows is treated as failure, even when some of the listed
							// ports were already gone.
							if (rmPorts < 1) {
								Logger.SWITCH.warning(
								"Switch Modify: Port deleting error " + removePorts);
								dbConnection.rollback();
								dbConnection.setAutoCommitModeOn();
								return "koban.switchlist.E0910033";
							}
						}	
					}
				}
				
				if (modPortList != null) {
					if (modPortList.size() > 0) {
						Iterator modIter = modPortList.iterator();
						
						while (modIter.hasNext()) {
							Port newPort = (Port)modIter.next();
							// A port_id below 1 marks a port that is not yet stored. It is filled
							// from the switch: switch ID, name, IP and add date, with location IDs
							// below 1 defaulted to 1. It is then inserted and given the
							// MAX(port_id) value as its new ID.
							if( newPort.getPort_id() < 1 ) {
								//Port registration
								newPort.setSwitch_id( switchObj.getSwitch_id()  );
								newPort.setSwitchName( switchObj.getSwitchName() );
								newPort.setIpAddress( switchObj.getIPAddress());
								newPort.setPort_AddDate( DateUtils.getSystemDate() );
								if( newPort.getGlocation_id() < 1 ) {
									newPort.setGlocation_id( 1L );
								}
								if( newPort.getNlocation_id() < 1 ) {
									newPort.setNlocation_id( 1L );
								}
									
								String regPortSql = getSQLToRegisterPort( newPort );
								Logger.SWITCH.info("Switch Modify : Port Registering Query :" + regPortSql);
								int regPort = dbConnection.execute(regPortSql);
								if (regPort >= 1) {
									Logger.SWITCH.fine("Switch Modify : Port Registering successful");
									String sqlMAXPort = getMaxPortID();
									Logger.SWITCH.info("Switch Modify : Query for getting Maximum PortID :" + sqlMAXPort);
									OrderedMap[] resultMap = dbConnection.select(sqlMAXPort);
									long newPortID = Long.parseLong(resultMap[0].get("port_id"));
									Logger.SWITCH.info("Switch Modify : Port Registering successful : setting new Port_ID :" + newPortID);
									newPort.setPort_id(newPortID);
								}
								if (regPort < 1) {
									Logger.SWITCH.warning(
									"Switch Modify : Port Registering Failed");
									dbConnection.rollback();
									dbConnection.setAutoCommitModeOn();
									return "koban.switchlist.E0910033";
								}
							}
							else if( newPort.getPort_id() > 0L ) {
								newPort.setPort_ModifyDate( DateUtils.getSystemDate() );
								String modPortSql = modifyPort( newPort );
								Logger.SWITCH.fine("Switch Modify : Port Modify Query  " + modPortSql);
								Logger.SWITCH.fine("Switch Modify : Modifying Port : " + newPort.getPort_id() );
								int modPort = dbConnection.execute(modPortSql);
								
								if (modPort < 1) {
									Logger.SWITCH.warning("Port Doesnot Exists " + modPortSql);
									dbConnection.rollback();
									dbConnection.setAutoCommitModeOn();
									return "koban.switchlist.E0910033";
								}
								
								if (modPort >= 1) {
									Logger.SWITCH.fine("Port Modify successful ");
								}
							}
						}

					}
				}
				
				String checkService = getSearchService( switchObj );
				Logger.MANAGER.fine( "Checking Service Tabel  query " + checkService );
				// For KENMON_TYPE or BOTH_TYPE the KenMon service is added if missing. For any
				// other type, this switch's KenMon service row is deleted. The DELETE's row count
				// is ignored, since the switch may never have had that service.
				if (switchObj.getServiceType() == Switch.KENMON_TYPE || switchObj.getServiceType() == Switch.BOTH_TYPE){
					try {
						registerSericeForSwitch( dbConnection,  switchObj.getSwitch_id() );
					}
					catch( DBAccessException e ) {
						dbConnection.rollback();
						dbConnection.setAutoCommitModeOn();
						return "koban.switchlist.E0910033";
						}
						
					}
				else {
					//remove Service for Switch_ID
					StringBuffer sb = new StringBuffer();
					
					sb.append( "DELETE FROM " );
					sb.append( "Service" );
					sb.append( " WHERE " );
					sb.append( "Switch_ID" );
					sb.append( "=" );
					sb.append( switchObj.getSwitch_id() );
					sb.append( " AND " );
					sb.append( "AppType" );
					sb.append( "='" );
					sb.append( "KenMon" );
					sb.append( "'" );
					
					sql = sb.toString();
					dbConnection.execute(sql);
					
				}
				
					// Commit happens only after every step above succeeded. Auto-commit is then
					// restored so the connection is closed in its normal mode.
					dbConnection.commit();
					dbConnection.setAutoCommitModeOn();
		} catch (SQLException e) {
			Logger.SWITCH.warning("Failed to modify switch. ERROR=" + e.getMessage());
				// Rollback and restoring auto-commit are attempted together. If either fails, that
				// is only logged, so the original SQLException is still the one thrown.
				try {
					dbConnection.rollback();
					dbConnection.setAutoCommitModeOn();
				}
				catch (SQLException e1) {
					Logger.SWITCH.warning("Failed to rollback ERROR=" + e1.getMessage());
					Logger.EXCEPTION.log(Level.WARNING, "While rollback is calling.", e1);
				}
			throw new DBAccessException(e);
		} 
		finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
		Logger.SWITCH.fine("Switch Modify Success. Response code is : koban.switchlist.S0210003" );
		return "koban.switchlist.S0210003";
	}
	
	/**
	 * Builds an UPDATE that rewrites every editable port column, so blank fields reset to defaults
	 * rather than keeping old values. vlan_id becomes 0, mediatype NULL, portsecuritytype 'none',
	 * network_id NULL, and both location IDs 1. Example: a port with only media type "copper" set
	 * gives "vlan_id = 0, mediatype= 'copper', portsecuritytype=  'none' , network_id =  NULL ,
	 * glocation_id = 1, nlocation_id = 1 WHERE port_id = n".
	 */
	private String modifyPort(Port newPort) {
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("Port");
		sb.append(" SET ");
		sb.append("vlan_id");
		sb.append(" = ");
		if( newPort.getVlan_id() > 0 ) {
			sb.append(  " " + newPort.getVlan_id() );
		}
		else{
			sb.append( "0" );
		}
		sb.append(", ");
		sb.append( "mediatype" );
		sb.append( "= " );
		if( newPort.getMediaType() != null 
				&& newPort.getMediaType().trim().length() > 0  ) {
			sb.append( "'" );
			sb.append( DataManager.escapeSpecials( newPort.getMediaType()));
			sb.append( "'");
		}
		else {
			sb.append( " NULL" );
		}
		
		sb.append(", ");
		sb.append( "portsecuritytype" );
		sb.append( "= ");
		if( newPort.getPortSecurityType() != null &&
			newPort.getPortSecurityType().trim().length() > 0 ) {
			
			sb.append( "'" );
			sb.append( DataManager.escapeSpecials( newPort.getPortSecurityType() ));
			sb.append( "'" );
			
		}
		else {
			sb.append( " 'none' ");
		}
		// port_modifydate is set only when the Port carries a modify date. Otherwise the stored
		// value is left as it was.
		if( newPort.getPort_ModifyDate() != null ) {
			
			sb.append(", ");
			sb.append( "port_modifydate" );
			sb.append( "= ");
			sb.append( "'" );
			sb.append( DataManager.escapeSpecials( newPort.getPort_ModifyDate() ));
			sb.append( "'");
		}
		sb.append(", ");
		sb.append( "network_id" );
		sb.append( " = ");
		if( newPort.getNetwork_id() > 0L ) {
			sb.append( newPort.getNetwork_id() );
		}
		else {
			sb.append( " NULL ");
		}
		sb.append( ", ");
		sb.append( "glocation_id" );
		sb.append( " = " );
		if( newPort.getGlocation_id() > 0L ) {
			sb.append( newPort.getGlocation_id() );
		}
		else {
			sb.append( 1 );
		}
		sb.append( ", ");
		sb.append( "nlocation_id" );
		sb.append( " = " );
		if( newPort.getNlocation_id() > 0L ) {
			sb.append( newPort.getNlocation_id() );
		}
		else {
			sb.append( 1 );
		}
		sb.append(" WHERE port_id = " + newPort.getPort_id());
		
		return sb.toString();
		
	}

	/**
	 * Joins the IDs into an IN list, putting the separator before every element except the first.
	 * Example: {12, 15} gives "DELETE FROM Port WHERE port_id IN ( 12 , 15 )". The caller passes
	 * at least one ID.
	 */
	private String getRemovePortSQL(Long[] delPort) {
		StringBuffer sb = new StringBuffer();
		sb.append( "DELETE FROM " );
		sb.append( "Port" );
		sb.append( " WHERE " );
		sb.append( "port_id" );
		sb.append( " IN ( " );
		for( int i = 0; i < delPort.length; i++ ) {
			if( i != 0 ) {
				sb.append( " , " );
			}
			sb.append( delPort[i] );
		}
		sb.append( " )" );
				
	return sb.toString();
		
	}

	/**
	 * Finds SwiMon services tied to the given ports. Those rows hold the port ID as text in
	 * LogFilePath, so each ID is quoted. Example: {12, 15} gives "... LogFilePath IN ( '12' , '15'
	 * )".
	 */
	private String getSearchServiceSQL(Long[] delPort) {
		StringBuffer sb = new StringBuffer();
		sb.append( "SELECT * FROM " );
		sb.append( "Service" );
		sb.append( " WHERE " );
		sb.append( "AppType" );
		sb.append( "='" );
		sb.append( "SwiMon" );
		sb.append( "' AND " );
		sb.append( "LogFilePath" );
		sb.append( " IN ( " );
		for( int i = 0; i < delPort.length; i++ ) {
			if( i != 0 ) {
				sb.append( " , " );
			}
			sb.append( "'" );
			sb.append( delPort[i] );
			sb.append( "'" );
		}
		sb.append( " )" );
			
		
		return sb.toString();
	}

	/**
	 * Uses the same SwiMon and LogFilePath match as getSearchServiceSQL, so it deletes exactly the
	 * rows that search found.
	 */
	private String getRemoveServiceSQL(Long[] delPort) {

	
		StringBuffer sb = new StringBuffer();
		sb.append( "DELETE FROM " );
		sb.append( "Service" );
		sb.append( " WHERE " );
		sb.append( "AppType" );
		sb.append( "='" );
		sb.append( "SwiMon" );
		sb.append( "' AND " );
		sb.append( "LogFilePath" );
		sb.append( " IN ( " );
		for( int i = 0; i < delPort.length; i++ ) {
			if( i != 0 ) {
				sb.append( " , " );
			}
			sb.append( "'" );
			sb.append( delPort[i] );
			sb.append( "'" );
		}
		sb.append( " )" );
		
		return sb.toString();
	}
	
	

	/**
	 * Collects the IDs of ports already stored (port_id > 0) and skips ports that were never
	 * saved. The result can be an empty array, and modifySwitch checks for that.
	 */
	private Long[] getRemovePorts(PortList delPortList) {

		ArrayList<Long> list = new ArrayList<Long>();
		
		Iterator iter = delPortList.iterator();
		while( iter.hasNext() ) {
			Port port = (Port)iter.next();
			if( port.getPort_id() > 0L ) {
				list.add( port.getPort_id() );
			}
		}
		list.trimToSize();
		return list.toArray( new Long[ list.size() ] );
	}

	/**
	 * Selects every Service row for the switch, whatever its AppType.
	 */
	private String getSearchService(Switch switchObj) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM ");
		sb.append( "Service");
		sb.append(" WHERE " );
		sb.append( "Switch_ID" );
		sb.append( " = ");
		sb.append( switchObj.getSwitch_id() );
		
		return sb.toString();
	}

	/**
	 * Builds an UPDATE that sets every editable switch column. Switchname and IPAddress are always
	 * written. Other text fields that are null or blank become SQL null, so clearing a field in
	 * the edit clears it in the table. Address type and add date are not part of the update.
	 */
	private String getModifySwitchSql(Switch switchObj) {
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("Switch");
		sb.append(" set ");
		sb.append("Switchname"+ "= " + "'"+ DataManager.escapeSpecials(switchObj.getSwitchName())+ "', ");
		sb.append("IPAddress" +" = "+ "'"+ DataManager.escapeSpecials(switchObj.getIPAddress())+ "',");
	
		if (switchObj.getProductName() != null
				&& switchObj.getProductName().trim().length() != 0) {
			sb.append("Productname"+ "= " + "'"+ DataManager.escapeSpecials(switchObj.getProductName())+ "', ");
		}else sb.append("Productname"+ "=null, ");
		if (switchObj.getSerialNo() != null
				&& switchObj.getSerialNo().trim().length() != 0) {
			sb.append("Serialnumber"+ "= " + "'"+ DataManager.escapeSpecials(switchObj.getSerialNo())+ "', ");
		}else sb.append("Serialnumber"+ "=null, ");
		if (switchObj.getPartNumber() != null
				&& switchObj.getPartNumber().trim().length() != 0) {
			sb.append("Partnumber"+ "= " + "'"+ DataManager.escapeSpecials(switchObj.getPartNumber())+ "', ");
		}else sb.append("Partnumber"+ "=null, ");
		if (switchObj.getOsVersion() != null
				&& switchObj.getOsVersion().trim().length() != 0) {
			sb.append("OSversion"+ " = " + "'"+ DataManager.escapeSpecials(switchObj.getOsVersion())+ "', ");
		} else sb.append("OSversion"+ "=null, ");
		if (switchObj.getSysContact() != null
				&& switchObj.getSysContact().trim().length() != 0) {
			sb.append("Syscontact"+ "= " + "'"+ DataManager.escapeSpecials(switchObj.getSysContact())+ "', ");
		}
		else sb.append("Syscontact"+ "=null, ");
		if (switchObj.getSysLocation() != null
				&& switchObj.getSysLocation().trim().length() != 0) {
			sb.append("Syslocation"+ " = " + "'"+ DataManager.escapeSpecials(switchObj.getSysLocation())+ "', ");
		}
		else sb.append("Syslocation"+ "=null, ");
		if (switchObj.getDescription() != null
				&& switchObj.getDescription().trim().length() != 0) {
			sb.append("Description"+ " = " + "'"+ DataManager.escapeSpecials(switchObj.getDescription())+ "', ");
		}else sb.append("Description"+ "=null, ");
		if (switchObj.getSwitchType() != null
				&& switchObj.getSwitchType().trim().length() != 0) {
			sb.append("Switchtype"+ " = " + "'"+ DataManager.escapeSpecials(switchObj.getSwitchType())+ "', ");
		}else sb.append("Switchtype"+ "=null, ");
		
		
		// The modify date is always part of the SET list. When the switch has one, it is written
		// as an escaped quoted value.
		sb.append("Switch_Modifydate"+ "= " + "'"+ (switchObj.getSwitch_ModifyDate() != null ? DataManager.escapeSpecials(switchObj.getSwitch_ModifyDate()) : null) + "' , ");

		// Authprotocol is never set to null: a missing protocol is stored as an empty string ''.
		// The Authinfo fields become null when blank.
		if (switchObj.getAuthProtocall() != null) {
		sb.append("Authprotocol"+ "= " + "'"+ DataManager.escapeSpecials(switchObj.getAuthProtocall())+ "'");
		}else sb.append("Authprotocol"+ "= " + "''");
		
		if (switchObj.getAuthInfo1() != null
				&& switchObj.getAuthInfo1().trim().length() != 0) {
			sb.append(", "+"Authinfo1"+ "= " + "'"+ DataManager.escapeSpecials(switchObj.getAuthInfo1())+ "'");
		}else sb.append(", " + "Authinfo1"+ "=null");
		if (switchObj.getAuthInfo2() != null
				&& switchObj.getAuthInfo2().trim().length() != 0) {
			sb.append(", "+"Authinfo2"+ "= " + "'"+ DataManager.escapeSpecials(switchObj.getAuthInfo2())+ "'");
		}else sb.append("," + "Authinfo2"+ "=null");
		if (switchObj.getAuthInfo3() != null
				&& switchObj.getAuthInfo3().trim().length() != 0) {
			sb.append(", "+"Authinfo3"+ "= " + "'"+ DataManager.escapeSpecials(switchObj.getAuthInfo3())+ "'");
		}else sb.append(", " + "Authinfo3"+ "=null");
		if (switchObj.getAuthInfo4() != null
				&& switchObj.getAuthInfo4().trim().length() != 0) {
			sb.append(", "+"Authinfo4"+ "= " + "'"+ String.valueOf(DataManager.escapeSpecials(switchObj.getAuthInfo4()))+ "'");
		}else sb.append(", "+"Authinfo4"+ "=null");
		if (switchObj.getAuthInfo5() != null
				&& switchObj.getAuthInfo5().trim().length() != 0) {
			sb.append(", "+"Authinfo5"+ "= " + "'"+ DataManager.escapeSpecials(switchObj.getAuthInfo5())+ "'");
		}else sb.append(", "+"Authinfo5"+ "=null");
		if (switchObj.getAuthInfo6() != null
				&& switchObj.getAuthInfo6().trim().length() != 0) {
			sb.append(", "+"Authinfo6"+ "= " + "'"+ String.valueOf(DataManager.escapeSpecials(switchObj.getAuthInfo6()))+ "', ");
		}else sb.append(", "+"Authinfo6"+ "=null ,");
		// Both location and organization IDs are written in quotes here, unlike in the INSERT
		// built by getRegisterSwitchSql.
		sb.append("Glocation_ID"+ "= " + "'"+ switchObj.getGLocationID( )+ "' , ");
		sb.append("Organization_ID"+ "= " + "'"+ switchObj.getOrganizationID( )+ "'  ");
		sb.append("where " + "Switch_ID" +  " = " + switchObj.getSwitch_id());
		return sb.toString();
	}
	
	/**
	 * Deletes the ports and services of the given switches and marks the switches as deleted.
	 * Refuses when any of their ports is still referenced by a location.
	 */
	public String deleteSwitch(Switch[] swit) throws DBAccessException  {
		
		DBConnection dbConnection = null;
		
		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			Logger.SWITCH.info("DBPool Exception");
			Logger.EXCEPTION.log(Level.WARNING, "The DBPool Exception is",e);
			throw new DBAccessException(e);
		}
		catch (DBConnectionFailedException e) {
			Logger.SWITCH.info("DBConnectionFailed Exception" );
			Logger.EXCEPTION.log(Level.WARNING, "DBConnectionFailed Exception", e);
			throw new DBAccessException(e);
		}
		
		// The COUNT(*) from getFromLocation is read as text from column 0 of the first row. Any
		// value other than "0" means a location still refers to one of the ports. In that case the
		// method returns "koban.switchlist.E0910024" before auto-commit is turned off.
		String query = getFromLocation(swit);
		try {
			OrderedMap[] resultMap = dbConnection.select(query);
			if (resultMap.length > 0) {
				if (!"0".equals(resultMap[0].get(0))) {
					return "koban.switchlist.E0910024";
				}
			}
		// Ports are removed first, then services, then the switches are soft-deleted. All three
		// share one transaction, opened just before the first DELETE.
		StringBuffer sb = new StringBuffer();
		
		//Remove Ports
		sb.append("DELETE FROM ");
		sb.append( "Port");
		sb.append(" WHERE ");
		sb.append("switch_id");
		sb.append(	" IN (");
		for(  int i = 0 ; i < swit.length; i++ ) {
			if( i != 0 ) {
				sb.append(",");
			}
			sb.append( swit[i].getSwitch_id() );
		}
		sb.append( " )" );
		String portDel = sb.toString();
		Logger.SWITCH.info("Switch Deletion : Port Delete Query : " + portDel);
		// Auto-commit is switched off only here, after the reference check. That earlier select
		// and its early return need no rollback.
		dbConnection.setAutoCommitModeOff();
		// The row counts of the Port and Service DELETEs are not checked, because a switch with no
		// ports or services is still valid to delete.
		dbConnection.execute(portDel);
		
		//Remove Services
		StringBuffer sB = new StringBuffer();
		sB.append("DELETE FROM ");
		sB.append( "Service");
		sB.append(" WHERE ");
		sB.append("Switch_ID");
		sB.append(	" IN (");
		for( int i = 0 ; i < swit.length; i++ ) {
			if( i != 0 ) {
				sB.append(",");
			}
			sB.append( swit[i].getSwitch_id() );
		}
		sB.append( " )" );
		String serviceDel = sB.toString();
		Logger.SWITCH.info("Switch Deletion : Service Delete Query : " + serviceDel);
		dbConnection.execute(serviceDel);
		
		// Switches are not removed from the table. Their Switch_Deletedate is set to the current
		// date, and the name and duplicate checks elsewhere skip such rows through
		// "Switch_Deletedate IS NULL".
		StringBuffer sbr = new StringBuffer();
		sbr.append("UPDATE ");
		sbr.append( "Switch" );
		sbr.append( " SET " );
		sbr.append( "Switch_Deletedate" );		
		sbr.append( "= '" );
		sbr.append(DateUtils.getSystemDate( ));
		sbr.append("' WHERE ");
		sbr.append( "Switch_ID" );
		sbr.append(	" IN (");
		for( int i = 0 ; i < swit.length; i++ ) {
			if( i != 0 ) {
				sbr.append(",");
			}
			sbr.append( swit[i].getSwitch_id() );
		}
		sbr.append( " )" );
		String switchDel = sbr.toString();
		Logger.SWITCH.info("Switch Deletion : Switch Delete Query : " + switchDel);
		int result = dbConnection.execute(switchDel);
			
			// The transaction is rolled back only when the UPDATE touches no switch at all. If
			// some listed IDs match and others do not, the result still counts as success.
			if (result < 1) {
				dbConnection.rollback();
				dbConnection.setAutoCommitModeOn();
				return "koban.switchlist.E0910014";
			}
			dbConnection.commit();
			dbConnection.setAutoCommitModeOn();
			
		} catch (SQLException e) {
			Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is ", e);
			try {
				dbConnection.rollback();
				dbConnection.setAutoCommitModeOn();
			}
			catch (SQLException e1) {
				Logger.EXCEPTION.log(Level.WARNING, "While rollback is calling.", e1);
			}
			throw new DBAccessException(e);
		}
		finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
		Logger.SWITCH.fine("Switch Deletion Success. Response code : koban.switchlist.S0210004" );
		return "koban.switchlist.S0210004";
	}
	
	/**
	 * Counts how many Switch, Port and Location combinations link the given switches to a location
	 * through their ports. Example: switch IDs 4 and 9 end the query with "Switch.Switch_ID IN
	 * (4,9 )", and a count of 0 means none of their ports is in use.
	 */
	private String getFromLocation(Switch[] sw) {
		StringBuffer sb = new StringBuffer();
		sb.append("select COUNT(*) from ");
		sb.append( "Switch");
		sb.append(",");
		sb.append( "Port");
		sb.append(",");
		sb.append( "Location");
		sb.append(" where ");
		
		sb.append( "Switch");
		sb.append(".");
		sb.append("Switch_ID");
		sb.append("=");
		sb.append( "Port");
		sb.append(".");
		sb.append( "Switch_ID" );
		sb.append(" and ");
		
		sb.append( "Location");
		sb.append( ".");
		sb.append( "Port_ID");
		sb.append(" = ");
		sb.append( "Port");
		sb.append( ".");
		sb.append( "port_id");
		sb.append(" and ");
		
		
		sb.append( "Switch");
		sb.append(".");
		sb.append("Switch_ID");
		sb.append(	" IN (");
		for( int i = 0 ; i < sw.length; i++ ) {
			if( i != 0 ) {
				sb.append(",");
			}
			sb.append( sw[i].getSwitch_id() );
		}
		sb.append( " )" );
		
		return sb.toString();
	}
	
	/**
	 * Returns the Port_ID of every row in CurrentLocation as a primitive array, so duplicates in
	 * that table stay duplicated here. An empty table gives a zero-length array. The connection is
	 * closed before the array is built.
	 */
	public long[] getCurrentPermittedPortIDs() throws DBAccessException {

		DBConnection dbConnection = null;
		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			Logger.SWITCH.info("DBPool Exception" );
			Logger.EXCEPTION.log(Level.WARNING, "The DBPool Exception is",e);
			throw new DBAccessException(e);
		}
		catch (DBConnectionFailedException e) {
			Logger.SWITCH.info("DBConnectionFailed Exception" );
			Logger.EXCEPTION.log(Level.WARNING, "DBConnectionFailed Exception", e);
			throw new DBAccessException(e);
		}
		
		StringBuffer sb = new StringBuffer();

		sb.append("SELECT ");
		sb.append( "Port_ID" );
		sb.append(" FROM ");
		sb.append("CurrentLocation");
		String query = sb.toString();
		
		ArrayList<Long> idList = new ArrayList<Long>();
		
		try {
			OrderedMap[] resultMap = dbConnection.select(query);
			if (resultMap.length > 0) {
				for (int i = 0; i < resultMap.length; i++) {
					String str = resultMap[i].get("Port_ID");
					try {
						// Values are trimmed before parsing. A value that still fails to parse is
						// skipped, so the array can be shorter than the number of rows.
						long id = Long.parseLong(str.trim());
						idList.add(id);
					} catch (NumberFormatException e) {
					}
				}
			}
		} 
		catch (SQLException e) {
			Logger.EXCEPTION.log(Level.WARNING, "The Sql Exception is ", e);
			throw new DBAccessException(e);
		}
		finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
		// The boxed list is copied element by element into a long[], because ArrayList.toArray
		// cannot produce a primitive array.
		long[] portIDs = new long[ idList.size() ];
		for( int i = 0; i < idList.size(); i++ ) {
			portIDs[i] = idList.get(i);
		}
		return portIDs;
	}

	/**
	 * Checks whether a non-deleted switch already has both this name and this IP address. A match
	 * returns "koban.switchlist.E0910043", and no match returns an empty string. The outer try
	 * exists so the finally closes the connection on every path, including the early return.
	 */
	public String chkForDupSwt( Switch swt ) throws DBAccessException
	{
		DBConnection dbConnection = null;
		try {
			try {
				dbConnection = DBConnectionPoolManager.getInstance().getConnection();
			}
			catch( DBConnectionNotPooledException e ) {
				throw new DBAccessException( e );
			}
			catch( DBConnectionFailedException e ) {
				throw new DBAccessException( e );
			}
			
			StringBuffer sb = new StringBuffer();
			
			// Name and IP must both match the same row. A switch with the same name but a
			// different IP is not reported here; only modifySwitch's name check catches that case.
			sb.append( "SELECT * FROM " )
			.append( "Switch" ).append( " WHERE " )
			.append( "Switchname" )
			.append( " = '" ).append( swt.getSwitchName() != null ? DataManager.escapeSpecials( swt.getSwitchName() ) : null )
			.append( "' AND " ).append( "IPAddress" )
			.append( " = '" ).append( swt.getIPAddress() != null ? DataManager.escapeSpecials( swt.getIPAddress() ) : null )
			.append( "' AND " )
			.append( "Switch_Deletedate" )
			.append( " IS NULL" );
			
			String dupSwitch = sb.toString();
			Logger.SWITCH.info( " Switch Register : Checking Duplicate Switch Query " + dupSwitch );
			try {
				OrderedMap[] rs = dbConnection.select( dupSwitch );
				if (rs.length > 0) {
					return "koban.switchlist.E0910043";
				}
			}
			catch( SQLException e ) {
				Logger.SWITCH.warning( "Failed to execute query, error="
										+ e.getMessage() + " SQL=" + dupSwitch
									 );
				throw new DBAccessException( e );
			}
		}
		finally {
			if (dbConnection != null) {
				dbConnection.close();
			}
		}
		// An empty string means no duplicate was found. Only the error path returns a message key.
		return "";
	}

}
