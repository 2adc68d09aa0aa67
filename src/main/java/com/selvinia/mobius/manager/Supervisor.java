package com.selvinia.mobius.manager;

import com.selvinia.db.pool.DBConnection;
import com.selvinia.db.pool.DBConnectionFailedException;
import com.selvinia.db.pool.DBConnectionNotPooledException;
import com.selvinia.db.pool.DBConnectionPoolManager;
import com.selvinia.mobius.manager.cpam.CurrentTCHD;
import com.selvinia.mobius.manager.database.DBAccessException;
import com.selvinia.mobius.manager.database.DataManager;
import com.selvinia.mobius.tchd.TCHDTerminalStatus;
import com.selvinia.mobius.utils.logger.Logger;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.logging.Level;

/**
 * Keeps the cached current terminals in step with the terminal owners in the database.
 */
public class Supervisor {

	/** Terminal status bit of a connection whose terminal is not registered. */
	private static final int UNREGISTERED = 0x10;

	private static final String UPDATE_OWNER_SQL = "UPDATE CurrentTCHD SET User_ID = ?, TerminalStatus = ?"
			+ " WHERE MACAddress = ? AND ManagerID = ?";

	/**
	 * Gives each connected terminal of the MAC addresses the owner the Terminal table now holds,
	 * in the cache and in the CurrentTCHD table (NULL when it has none, as the other writers of
	 * that table expect). A terminal that gained an owner loses the unregistered status bit, and
	 * one that lost it gets the bit. MAC addresses that are not connected are skipped.
	 * @param macs MAC addresses whose terminals were registered or deleted
	 * @throws DBAccessException when the database cannot be read or written
	 */
	public void synchronizeTerminalData(String[] macs) throws DBAccessException {
		for (int i = 0; i < macs.length; i++) {
			CurrentTCHD cTchd = KOBANManager.CurrentTerminals.get(macs[i]);
			if (cTchd == null) {
				continue;
			}
			long userID = DataManager.getUserDBManager().getTCHDUser(macs[i]);
			if (userID == cTchd.getUserID()) {
				continue;
			}
			int status = (userID > 0) ? cTchd.getTerminalStatus() & ~UNREGISTERED
					: cTchd.getTerminalStatus() | UNREGISTERED;
			updateOwner(cTchd, userID, status);
			cTchd.setUserID(userID);
			cTchd.setTerminalStatus(status);
			Logger.SUPERVISOR.info("Owner of " + macs[i] + " was synchronized. USERID=" + userID);
		}
	}

	private void updateOwner(CurrentTCHD cTchd, long userID, int status) throws DBAccessException {
		DBConnection dbConnection = null;
		try {
			dbConnection = DBConnectionPoolManager.getInstance().getConnection();
		} catch (DBConnectionNotPooledException e) {
			throw new DBAccessException(e);
		} catch (DBConnectionFailedException e) {
			throw new DBAccessException(e);
		}
		try {
			PreparedStatement statement = dbConnection.prepareStatement(UPDATE_OWNER_SQL);
			try {
				if (userID > 0) {
					statement.setLong(1, userID);
				} else {
					statement.setNull(1, Types.INTEGER);
				}
				statement.setString(2, TCHDTerminalStatus.intToBitString(status));
				statement.setString(3, cTchd.getMacAddr());
				statement.setInt(4, KOBANManager.ID);
				statement.executeUpdate();
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			Logger.SUPERVISOR.warning("Failed to update the owner of " + cTchd.getMacAddr() + ". ERROR=" + e.getMessage());
			Logger.EXCEPTION.log(Level.WARNING, "While updating the owner of " + cTchd.getMacAddr(), e);
			throw new DBAccessException(e);
		} finally {
			dbConnection.close();
		}
	}
}
