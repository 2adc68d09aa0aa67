package com.selvinia.mobius.manager.database;

import com.selvinia.framework.notification.EventType;
import com.selvinia.framework.notification.WarningNotice;
import com.selvinia.framework.utils.DateUtils;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.manager.cpam.MIM;
import com.selvinia.mobius.service.Sensor;
import com.selvinia.mobius.tchd.TerminalConnectionHistoryData;
import com.selvinia.mobius.utils.logger.Logger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;

/**
 * Builds a TerminalConnectionHistoryData record from each MIM and reconciles it with stored
 * records that share its MAC or IP address. Each mismatch case sets a terminal status from
 * warning1 to warning5 and hands a WarningNotice with its own data type to the manager's informers.
 */
public class TerminalConnectionHistoryDataManager {

	// Data access objects
	private UserDBManager udb = DataManager.getUserDBManager();

	private TchdDBManager tchdDBManager = DataManager.getTchdDBManager();

	// Access related data
	private static final String DHCP = "dhcp";
	private static final String ARP = "arp";
	private static final String SWITCH = "switch";

	// Status related data
	private static final String NORMAL = "normal";
	private static final String ASSIGNED = "assigned";
	private static final String RELEASED = "released";
	private static final String ACTIVE = "active";

	/**
	 * Returns false only when the data source type is not dhcp, arp or switch; every other path
	 * returns true, even when nothing is stored. The MIM's MAC address, status and data source
	 * type must be non-null, since they are dereferenced below.
	 */
	public boolean createTerminalConnectionHistoryData(MIM mim,
			TCHDData tchdData) {
		logTCHDDataDetails(tchdData);
		logMIMDetails(mim);

		String assignedIPAddress = null;
		String terminalStatus = null;
		long userID = 0;
		String macAddress = mim.getMACAddress();

		try {
			userID = udb.getTCHDUser(mim.getMACAddress());
		} catch (DBAccessException exp) {
			Logger.MANAGER.warning("Failed to get user ID, " + exp.getMessage());
			Logger.EXCEPTION.log(Level.WARNING, "Failed to get user ID", exp);
		}
		Logger.MANAGER.fine("Found user id of " + macAddress + ". id is " + userID);
		// userID stays 0 when the lookup throws, so a failed lookup is handled the same as an
		// unregistered terminal and gives "warning1".
		if (userID <= 0) {
			Logger.MANAGER.warning("Informes warning notice because terminal is not registered. mac is " + macAddress);

			WarningNotice notice = new WarningNotice();
			notice.setEventType(EventType.DETECTED);
			if(mim.getAddressType() != 0)
				notice.setSourceIPAddress(mim.getIPAddress());
			notice.setDataType(4);
			notice.setTimeStamp(formatTime(mim.getTimeStamp()));
			notice.setProperty("MACADDRESS", mim.getMACAddress());
			inform(notice);

			terminalStatus = "warning1";
		}

		// Only dhcp records carry an assigned IP; arp and switch records store null. Later, a MAC
		// match whose stored assigned IP is null goes to the warning4 branch instead of warning3.
		// dhcp and arp match in any letter case, switch only in lower case.
		if (isDhcpDataSourceType(mim.getDataSourceType())) {
			assignedIPAddress = mim.getIPAddress();
			Logger.MANAGER.info("assigned IP Address = " + assignedIPAddress);
		} else if (isArpDataSourceType(mim.getDataSourceType())
				|| SWITCH.equals(mim.getDataSourceType())) {
			assignedIPAddress = null;
		} else {
			Logger.MANAGER.warning("Invalid SourceType/Invalid data "
					+ mim.getDataSourceType() + " " + mim.getMACAddress() + " "
					+ mim.getIPAddress());
			return false;
		}

		TerminalConnectionHistoryData tchd = setTerminalConnectionHistoryData(
				mim, userID, tchdData.getSubnetMask(), tchdData
						.getNetworkAddress(), assignedIPAddress, terminalStatus);

		return tchdProcess(mim, tchd);
	}

	/**
	 * This method processes the TerminalConnection History: It fetches the
	 * corresponding TCHDs from the database and passes them, together with
	 * the new TCHD, to updateToTerminalList().
	 * 
	 * @param mim
	 *            : MIM
	 * @param tchd
	 *            : TerminalConnectionHistoryData
	 * @return boolean status
	 */
	private synchronized boolean tchdProcess(MIM mim,
			TerminalConnectionHistoryData tchd) {

		Object[] resultTerminal = { null, new Integer( -4) };

		resultTerminal = tchdDBManager.getCorespondingTCHDs(mim
				.getMACAddress(), mim.getIPAddress());
		LinkedList terminalList = (LinkedList) resultTerminal[0];
		int resultStatus = ((Integer) resultTerminal[1]).intValue();

		// Log the reason if the TerminalList details could not be retrieved.
		if (terminalList == null) {
			// Codes other than -2, -3 and -4 are not logged; the null list is still handed on, and
			// updateToTerminalList then drops the record.
			if (resultStatus == -2) {
				// DBPool Error
				Logger.MANAGER.info("DB Connections not Pooled Exception");
			} else if (resultStatus == -3) {
				// Database Down
				Logger.MANAGER.info("Database Down");
			} else if (resultStatus == -4) {
				// TerminalList could not be locked and accessed
				Logger.MANAGER.info("Terminal List not locked");
			}

		}

		updateToTerminalList(tchd, terminalList, mim);
		return true;
	}

	private void logTCHDDataDetails(TCHDData tchdData) {
		Logger.MANAGER.fine("NetworkAddress ="
				+ tchdData.getNetworkAddress());
		Logger.MANAGER.fine("SubnetMask ="
				+ tchdData.getSubnetMask());
	}

	private void logMIMDetails(MIM mim) {
		Logger.MANAGER.fine("TimeStamp = " + mim.getTimeStamp());
		Logger.MANAGER.fine("MACAddress = " + mim.getMACAddress());
		Logger.MANAGER.fine("IPAddress = " + mim.getIPAddress());
		Logger.MANAGER.fine("Status = " + mim.getStatus());
		Logger.MANAGER.fine("DataSourceAddress = " + mim.getDataSourceAddress());
		Logger.MANAGER.fine("DataSourceInterface = "
				+ mim.getDataSourceInterface());
		Logger.MANAGER.fine("DataSource Type = " + mim.getDataSourceType());
	}

	private TerminalConnectionHistoryData setTerminalConnectionHistoryData(
			MIM mim, long userID, String subnetMask, String networkAddress,
			String assignedIPAddress, String terminalStatus) {
		if (terminalStatus == null){
			terminalStatus = NORMAL;
		}

		TerminalConnectionHistoryData tchd = new TerminalConnectionHistoryData();
		tchd.setMACAddress(mim.getMACAddress());
		tchd.setIPAddress(mim.getIPAddress());
		tchd.setAssignedIPAddress(assignedIPAddress);
		tchd.setNetworkAddress(networkAddress);
		tchd.setSubnetMask(subnetMask);
		tchd.setConnectionStatus(mim.getStatus());
		tchd.setTerminalStatus(terminalStatus);
		tchd.setDataSourceType(mim.getDataSourceType());
		tchd.setDataSourceAddress(mim.getDataSourceAddress());
		tchd.setDataSourceInterface(mim.getDataSourceInterface());
		tchd.setUpdatedTime(mim.getTimeStamp());
		// Connected time is set only for assigned or active status, in any letter case, while
		// released at line 167 must match exactly. For any other status the connected time stays
		// null until registerTCHD fills in the current time.
		if (mim.getStatus().equalsIgnoreCase(ASSIGNED) || mim.getStatus().equalsIgnoreCase(ACTIVE))
			tchd.setConnectedTime(mim.getTimeStamp());
		tchd.setUpdatedTime(DateUtils.getSystemTime());

		if (mim.getStatus().equals(RELEASED))
			tchd.setReleasedTime(mim.getTimeStamp());
		else
			tchd.setReleasedTime(null);

		tchd.setUserID(userID);

		return tchd;
	}

	private boolean isDhcpDataSourceType(String serverType) {

		boolean isDHCP = false;
		// serverType must be non-null, or equalsIgnoreCase throws NullPointerException.
		if (serverType.equalsIgnoreCase(DHCP)) {
			Logger.MANAGER.finest("The server type of this MIM is dhcp");
			isDHCP = true;
		}

		return isDHCP;

	}

	private boolean isArpDataSourceType(String serverType) {
		boolean isARP = false;
		if (serverType.equalsIgnoreCase(ARP)) {
			Logger.MANAGER.finest("The Server type is arp");
			isARP = true;
		}

		return isARP;

	}

	/**
	 * This method updates the new TCHD details added by MIM to the current
	 * TerminalConnection History List.
	 * 
	 * @param tchd :
	 *            TerminalConnectionHistoryData from the MIM
	 * @param terminalList
	 *            : List of current TerminalConnectionHistoryData
	 * @param mim :
	 *            MIM details of the TCHD Manager
	 * @return: Always returns null.
	 */
	public LinkedList updateToTerminalList(TerminalConnectionHistoryData tchd,
			LinkedList terminalList, MIM mim) {

		boolean isMacPresent = false;
		boolean isIPPresent = false;
		TerminalConnectionHistoryData oldTchd = null;

		// With no list nothing is written, so this MIM's record is lost.
		if (terminalList == null) {
			// An error has occurred while retrieving the list.
			Logger.MANAGER.info("The Terminal list is null.");
			return null;
		}

		// After the new record is registered for an empty list, both flags stay false, so control
		// reaches the final "neither matched" branch and returns null.
		if (terminalList.size() != 0) {
			// The list is not empty. It should be compared with this list.

			Iterator itrTerminals = terminalList.iterator();

			while (itrTerminals.hasNext()) {

				TerminalConnectionHistoryData tmpTchd = (TerminalConnectionHistoryData) itrTerminals
						.next();

				// The first MAC match ends the scan, and the IP flag then reflects only that
				// record. An IP-only match keeps scanning, so a later MAC match replaces it. Among
				// several IP-only matches, the last one becomes oldTchd.
				if (tmpTchd.getMACAddress().equals(mim.getMACAddress())) {
					isMacPresent = true;
					oldTchd = tmpTchd;
					if (tmpTchd.getIPAddress().equals(mim.getIPAddress())) {
						isIPPresent = true;
					} else {
						isIPPresent = false;
					}

					break;
				} else if (tmpTchd.getIPAddress().equals(mim.getIPAddress())) {
					isIPPresent = true;
					oldTchd = tmpTchd;
				}
			}

		} else {
			// The list is empty
			Logger.MANAGER.fine("Case 1: The same MAC Address or IP Address does not Exists.");

			//Case 1:
			tchd.setUpdatedTime(null);
			if (tchd.getConnectionStatus().equals(RELEASED)) {
				// Handle the case where there is only a released information
				// like MIM releases only

				// Let the connected time be releasedTime -1 min
				long connectedTimeLong = DateUtils
						.getTimeInMilliSeconds(tchd.getReleasedTime());
				// With no earlier record, connected time is backdated one minute from the release,
				// e.g. released at 10:05:00 gives connected 10:04:00. The record is registered
				// first, then updated with the current time as updated time.
				connectedTimeLong = connectedTimeLong - 60000; // Time in Milli
				// Seconds
				tchd.setConnectedTime(DateUtils
						.getTimeFromMillsForDB(connectedTimeLong));
				registerTCHD(tchd);

				tchd.setUpdatedTime(DateUtils
						.getTimeFromMillsForDB(System.currentTimeMillis()));
				updateTCHD(tchd);

			} else {
				registerTCHD(tchd);
			}

		}

		if (!isMacPresent || !isIPPresent) {
			if (isMacPresent) {
				// A null assigned IP means the stored record came from an arp or switch source.
				if (oldTchd.getAssignedIPAddress() == null) {
					Logger.MANAGER.fine("Exceptional Case1: Only MACAddress Exsits.");

					WarningNotice notice = new WarningNotice(EventType.DETECTED,
							mim.getIPAddress());
					notice
							.setDataType(7);
					notice.setTimeStamp(formatTime(mim.getTimeStamp()));
					notice.setProperty("MACADDRESS", mim.getMACAddress());
					notice.setProperty("OLD_IPADDRESS", oldTchd
							.getIPAddress());
					Logger.MANAGER.warning("Informes warning notice because mac address already exists. mac:" + mim.getMACAddress());
					inform(notice);

					// Every record in the list is marked released, including IP-only matches,
					// before the new record is registered as a separate row.
					updateReleaseTime(terminalList, tchd);
					tchd.setTerminalStatus("warning4");
					registerTCHD(tchd);

				} else {
					Logger.MANAGER.fine("Exceptional case 4: Assigned IP Address and IP Address are Different.");
					//Dynamic IP Address is different from assigned Address.
					//The old tchd is updated with the new information.
		
					tchd.setTerminalStatus("warning3");
					// The new connected time moves into updated time, and the original connected
					// time is kept, so the stored row keeps its first connection moment.
					tchd.setUpdatedTime(tchd.getConnectedTime());
					tchd.setConnectedTime(oldTchd.getConnectedTime());
		
					WarningNotice notice = new WarningNotice(EventType.DETECTED,
							mim.getIPAddress());
					notice
							.setDataType(6);
					notice.setTimeStamp(formatTime(mim.getTimeStamp()));
					notice.setProperty("MACADDRESS", mim.getMACAddress());
					notice.setProperty("ASSIGNED_IPADDRESS", oldTchd
							.getAssignedIPAddress());
					Logger.MANAGER.warning("Informes warning notice because assigned IP and actual IP Address are Different. " + mim.getIPAddress());
					inform(notice);
		
					if (oldTchd.getConnectionStatus().equals(RELEASED)) {
						tchd.setReleasedTime(tchd.getUpdatedTime());
					}
					// oldTchd is rewritten in place, not registered anew; its row is found by its
					// previous IP.
					this.updateTerminalConnectionHistoryData(oldTchd, tchd);
				}
								

			} else if (isIPPresent) {
				// exception case 3
				Logger.MANAGER.fine("Exception Case 3: Only IPAddress Exist.");

				WarningNotice notice = new WarningNotice(EventType.DETECTED,
						mim.getIPAddress());
				notice.setDataType(5);
				notice.setTimeStamp(formatTime(mim.getTimeStamp()));
				notice.setProperty("MACADDRESS", mim.getMACAddress());
				notice.setProperty("OLD_MACADDRESS", oldTchd.getMACAddress());
				Logger.MANAGER.warning("Informes warning notice because IP already exists. " + mim.getIPAddress());
				inform(notice);

				tchd.setTerminalStatus("warning2");
				tchd.setUpdatedTime(null);
				registerTCHD(tchd);

			} else {
				// Neither MAC nor IP matched; nothing to do
				return null;
			}

		} else {
			// MAC and IP address both match

			//check with the user id
			if (oldTchd.getUserID() == tchd.getUserID()) {
				Logger.MANAGER.fine("Case 2: Same MacAddress and "
						+ "IP address exists and UserId is");

				//Check the updation time and the last updation time.
				//If the new connected time is older, no need to update the database.

				if ((tchd.getConnectedTime() != null)
						&& (oldTchd.getConnectedTime() != null))
					if (tchd.getConnectedTime().compareTo(
							oldTchd.getConnectedTime()) < 0) {
						// mean update time is less than connected time
						// Just not handle it. as of now return null
						Logger.MANAGER.info("The updated time is less than " + "Connected Time.");
						return null;
					}

				//Keep the original connected time and terminal status
				tchd.setConnectedTime(oldTchd.getConnectedTime());
				// The stored terminal status is carried over, so an earlier warning status
				// survives a matching update.
				tchd.setTerminalStatus(oldTchd.getTerminalStatus());

				tchd.setUpdatedTime(DateUtils
						.getTimeFromMillsForDB(System.currentTimeMillis()));
				//Check for AssignedIP Address information
				if (tchd.getDataSourceType().equalsIgnoreCase("dhcp"))
					tchd.setAssignedIPAddress(tchd.getIPAddress());

				if (oldTchd.getConnectionStatus().equals(RELEASED)) {
					tchd.setReleasedTime(oldTchd.getReleasedTime());
				}
				
				if (tchd.getConnectionStatus().equals(RELEASED)) {
					WarningNotice notice = new WarningNotice(EventType.DETECTED,mim.getIPAddress());
					notice
							.setDataType(-1);
					notice.setTimeStamp(formatTime(mim.getTimeStamp()));
					notice.setProperty("MACADDRESS", mim.getMACAddress());
				}				

				updateTCHD(tchd);

				return null;
			} else {
				//Case 5:
				Logger.MANAGER.info("Exceptional case2: Same MacAddress and "
						+ "IP address exists and UserId is different.");

				// A change from no owner (userID <= 0) to a registered owner counts as a first
				// assignment: no notice is prepared and the status is NORMAL. Any other change of
				// owner gives warning5.
				if (oldTchd.getUserID() <= 0 && tchd.getUserID() > 0)
					Logger.MANAGER.info("The mac,IP Exists and userID is "
							+ "Different, a new owner was assigned newly.");
				else {
					Logger.MANAGER.warning("Informes warning notice because Same mac and user is different.");
					WarningNotice notice = new WarningNotice(EventType.DETECTED,
							mim.getIPAddress());
					notice
							.setDataType(8);
					notice.setTimeStamp(formatTime(mim.getTimeStamp()));
					notice.setProperty("MACADDRESS", mim.getMACAddress());
					inform(notice);
				}

				// The old rows are released before the new row is registered under the new owner.
				updateReleaseTime(terminalList, tchd);

				//Terminal Status Normal
				if (oldTchd.getUserID() <= 0 && tchd.getUserID() > 0)
					tchd.setTerminalStatus(NORMAL);
				else
					tchd.setTerminalStatus("warning5");

				registerTCHD(tchd);
			}
		}
		return null;
	}

	/**
	 * This method updates the old TCHD with the details of the new TCHD and
	 * stores it in the database with the new IP address.
	 * 
	 * @param tchd
	 *            TerminalConnectionHistoryData to be modified.
	 * @param newTchd
	 *            New TerminalConnectionHistoryData holding the new details.
	 */
	private void updateTerminalConnectionHistoryData(
			TerminalConnectionHistoryData tchd,
			TerminalConnectionHistoryData newTchd) {

		//Need to Update the old tchd not create a new one

		tchd.setTerminalStatus(newTchd.getTerminalStatus());
		tchd.setDataSourceType(newTchd.getDataSourceType());
		tchd.setDataSourceAddress(newTchd.getDataSourceAddress());
		tchd.setDataSourceInterface(newTchd.getDataSourceInterface());
		tchd.setUpdatedTime(newTchd.getUpdatedTime());
		Sensor sensor = null;
		if (DHCP.equalsIgnoreCase(newTchd.getDataSourceType())
				|| ARP.equalsIgnoreCase(newTchd.getDataSourceType())) {
			Logger.MANAGER.finest("The sensor type of this MIM is dhcp. MAC="
					+ newTchd.getMACAddress() + " IP="
					+ newTchd.getIPAddress());
			sensor = KOBANManager.sensorManager.getADSensor(newTchd
					.getDataSourceAddress(), newTchd.getDataSourceInterface());
		} else if (SWITCH.equalsIgnoreCase(newTchd.getDataSourceType())) {
			sensor = KOBANManager.sensorManager
					.getSwitchSensorFromIfName(newTchd.getDataSourceAddress(),
							newTchd.getDataSourceInterface());
		}

		if (sensor != null) {
			tchd.setNetworkAddress(sensor.getNetworkAddress());
			tchd.setSubnetMask(sensor.getSubnet());
			tchd.setDataSourceID(sensor.getServiceID() + "");
		}

		// The old IP is captured before it is overwritten, because modifyTCHDForDifferentIP needs
		// it to locate the stored row.
		String oldIP = tchd.getIPAddress();

		//In this old TCHD is replaced by new TCHD. So IP address in TCHD is
		//changed as that of new TCHD
		tchd.setIPAddress(newTchd.getIPAddress());

		try {
			int result = tchdDBManager.modifyTCHDForDifferentIP(tchd, oldIP);
			if (result == 1) {
				// Successfully updated
				Logger.MANAGER.info("Successfully updated tchd of "
						+ tchd.getMACAddress() + " " + tchd.getIPAddress()
						+ " " + tchd.getAssignedIPAddress() + "  "
						+ tchd.getUserID());

			} else {
				if (result == -2) {
					// Data base Pool Manager Error
					Logger.MANAGER.info("Updation Failed due to DBPool Manager Error");

				} else if (result == -3) {
					// Unable to Connect to the Database
					Logger.MANAGER.info("Unable to Connect to Database");
				}

			}

		} catch (Exception e) {
			Logger.MANAGER.log(Level.WARNING, "Exception while updating", e);
		}
	}

	/**
	 * This method registers the tchd to the database.
	 * 
	 * @param tchd
	 *            TerminalConnectionHistoryData to be added.
	 */
	private void registerTCHD(TerminalConnectionHistoryData tchd) {
		//Set the connected time when it is missing
		try {
			// A missing connected time defaults to the current system time at registration.
			if (tchd.getConnectedTime() == null)
				tchd.setConnectedTime(DateUtils
						.getTimeFromMillsForDB(System.currentTimeMillis()));
			int result = tchdDBManager.registerTCHD(tchd);

			if (result < 0) {
				if (result == -2) {
					// DB Connection not Pooled
					Logger.MANAGER.info("DBConnectionNotPooledException");
				} else {
					Logger.MANAGER.info("Unable to Connect ot Database");
				}
			}

		} catch (Exception e) {
			Logger.MANAGER.log(Level.WARNING, "Exception while registering", e);
		}

		Logger.MANAGER.info("Successfully registered tchd of "
				+ tchd.getMACAddress() + " " + tchd.getIPAddress() + " "
				+ tchd.getUserID());
	}

	/**
	 * This method is being used to update the tchd in the database.
	 * 
	 * @param tchd
	 */
	private void updateTCHD(TerminalConnectionHistoryData tchd) {

		try {
			int result = tchdDBManager.modifyTCHD(tchd);
			if (result == 1) {
				Logger.MANAGER.info("Successfully updated tchd of "
						+ tchd.getMACAddress() + " " + tchd.getIPAddress()
						+ " " + tchd.getUserID());
			} else {
				if (result == -2) {
					// DB Pool manager Error
					Logger.MANAGER.info("Updation Failed due to DBPool Manager Error");

				} else if (result == -3) {
					// Database Unavailable
					Logger.MANAGER.info("Unable to Connect to Database");
				}
			}

		} catch (Exception e) {
			Logger.MANAGER.log(Level.WARNING, "Exception while updating", e);
		}
	}

	/**
	 * This method marks every tchd of the old terminal list as released and
	 * updates it in the database.
	 * 
	 * @param terminalList
	 * @param newTchd
	 */
	private void updateReleaseTime(LinkedList terminalList, TerminalConnectionHistoryData newTchd) {
		String connectedTime = newTchd.getConnectedTime();
		Logger.MANAGER.info("connected time of new tchd =" + connectedTime);
		if (connectedTime == null) {
			Logger.MANAGER.warning(" connectedTime is <= 0 or null ");
			connectedTime = DateUtils.getTimeFromMillsForDB(System.currentTimeMillis());
		}

		if (terminalList == null)
			Logger.MANAGER.warning(" terminalList is null ");

		Iterator iterator = terminalList.iterator();
		while (iterator.hasNext()) {
			TerminalConnectionHistoryData tchd = (TerminalConnectionHistoryData) iterator
					.next();
			//Setting the release information
			// Let the release time be connectedTime -1 min
			long connectedTimeLong = 0;
			connectedTimeLong = DateUtils.getTimeInMilliSeconds(connectedTime);
			// Each old record is released one minute before the new connection, e.g. connected
			// 10:00:00 gives released 09:59:00. All records in the list get the same released and
			// updated times.
			long releasedTime = connectedTimeLong - 60000; // Time in milliseconds
			long systemTime = System.currentTimeMillis();
			tchd.setReleasedTime(DateUtils.getTimeFromMillsForDB(releasedTime));
			tchd.setUpdatedTime(DateUtils.getTimeFromMillsForDB(systemTime));
			tchd.setConnectionStatus(RELEASED);

			updateTCHD(tchd);
		}
	}

	/**
	 * Hands a warning notice on to the informers of the manager (mail and command), where the
	 * server start has created them. Its message, which the mail informer mails, names the data
	 * type, the time, the IP address and the properties the notice was built with.
	 */
	private void inform(WarningNotice notice) {
		String message = "Warning notice: data type " + notice.getDataType() + ", time " + notice.getTimeStamp() + ", IPADDRESS " + notice.getSourceIPAddress();
		String[] keys = notice.getPropKeyList();
		for (int i = 0; i < keys.length; i++)
			message += ", " + keys[i] + " " + notice.getProperty(keys[i]);
		notice.setMessage(message);
		if (KOBANManager.mailInformer != null) KOBANManager.mailInformer.notify(notice);
		if (KOBANManager.commandInvoker != null) KOBANManager.commandInvoker.notify(notice);
	}

	private String formatTime(String time) {
		if(time == null)
			time = "";
		// Drops fractional seconds for the notice, e.g. "12:30:45.123" becomes "12:30:45"; null
		// becomes an empty string.
		if(time.indexOf('.') > -1)
			time = time.substring(0, time.indexOf('.'));
		return time;
	}

	/**
	 * 
	 * @param macAddress
	 *            : MAC Address to get all the history details.
	 * @return : Object array containing the history details.
	 */
	public Object[] getHistoryDetails(String macAddress) {
		return tchdDBManager.detailHistory(macAddress);
	}
}
