/*
 * Integration tests that drive the alarm, notice and ApMan event managers against the running
 * manager database and check what their searches, summaries and deletions return. The three static
 * manager fields are filled once, after ManagerDatabase.start, and shared by every test. Rows go
 * in through the managers, or through raw INSERTs when a row must belong to another manager ID or
 * be written in bulk. cleanUp deletes every row whose address starts with NET; it runs before all
 * tests as well as after, so leftovers of an interrupted run can't change the counts. Most tests
 * use a type number of their own, so their searches don't meet rows written by the others.
 */
package com.selvinia.mobius.manager.database;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvinia.apman.policy.ApmanEvent;
import com.selvinia.framework.notification.WarningNotice;
import com.selvinia.genericmsg.serverui.GenericSearchCondition;
import com.selvinia.genericmsg.shared.GenericMessage;
import com.selvinia.mobius.alarm.AlarmSearchValue;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.notice.NoticeSearchValue;
import com.selvinia.mobius.service.Sensor;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.DisabledIfSystemProperty;

/**
 * Alarms, notices and ApMan events are inserted, searched by time and type, summarized and
 * deleted through DataManager's managers, always within this manager's ID. Rows written here have
 * addresses in 10.144.9.0/24; those with a given time are dated 1999-04-03 or 04, which no other test uses.
 */
class AlarmNoticeDBManagerTest {

	/**
	 * Prefix of every address written here; cleanUp matches it with LIKE NET%, and '.' is not a
	 * LIKE wildcard.
	 */
	static final String NET = "10.144.9.";
	static final String DAY = "1999-04-04 ";
	static final String EARLIER = "1999-04-03 ";
	/**
	 * Manager_ID written by raw inserts to stand for another manager; the tests expect the
	 * managers to neither find nor delete these rows, so it must differ from KOBANManager.ID.
	 */
	static final int OTHER = 9;

	static AlarmDBManager alarms;
	static NoticeDBManager notices;
	static ApManEventDBManager events;

	@BeforeAll
	static void start() throws Exception {
		// The database must be started before DataManager hands out the managers below.
		ManagerDatabase.start();
		alarms = DataManager.getAlarmDBManager();
		notices = DataManager.getNoticeDBManager();
		events = DataManager.getApManEventDBManager();
		// Clears rows left by an earlier run that stopped before its @AfterAll.
		cleanUp();
	}

	@AfterAll
	static void cleanUp() throws Exception {
		ManagerDatabase.execute("DELETE FROM Alarm WHERE IPAddress LIKE '" + NET + "%'");
		ManagerDatabase.execute("DELETE FROM notice WHERE ipaddress LIKE '" + NET + "%'");
		ManagerDatabase.execute("DELETE FROM apmaneventtable WHERE monitoraddress LIKE '" + NET + "%'");
	}

	/**
	 * Runs the INSERT before " RETURNING " and reads back the highest value of the named column in
	 * the table, which is the INSERT's third word. For "INSERT INTO Alarm (...) VALUES (...)
	 * RETURNING Alarm_ID" it runs the insert, then "SELECT max(Alarm_ID) FROM Alarm". The input
	 * must have exactly this shape.
	 */
	static int id(String insertReturningID) throws Exception {
		// the driver of the MySQL dialect takes no rows from an INSERT
		String[] insert = insertReturningID.split(" RETURNING ");
		ManagerDatabase.execute(insert[0]);
		return count("SELECT max(" + insert[1] + ") FROM " + insert[0].split(" ")[2]);
	}

	/**
	 * Parses the first column of the first row as an int; also used for plain column values such
	 * as result_type, not only for counts.
	 */
	static int count(String sql) throws Exception {
		return Integer.parseInt(ManagerDatabase.select(sql)[0].get(0));
	}

	/**
	 * Current time shifted by offset milliseconds, in the format the managers store; ±120000 gives
	 * a window of two minutes each side.
	 */
	static String now(long offset) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + offset));
	}

	// ---- alarms

	static WarningNotice alarm(int type, String time, String ip) {
		WarningNotice alarm = new WarningNotice();
		alarm.setDataType(type);
		// A time longer than 8 characters is taken as a full timestamp: "10:00:00" becomes DAY +
		// "10:00:00", while EARLIER + "10:00:00" (19 characters) stays as it is.
		alarm.setTimeStamp(time.length() > 8 ? time : DAY + time);
		alarm.setSourceIPAddress(ip);
		// A real MAC value is needed: insertAlarm refuses the placeholder "MACADDRESS" (see
		// alarmWithoutMacAddressIsRefused), and the mac search below matches this value.
		alarm.setProperty("MACADDRESS", "00:44:09:00:00:01");
		return alarm;
	}

	/**
	 * The three IDs come back on the read alarm as SOURCE_ID, GLOCATION_ID and NLOCATION_ID.
	 */
	static Sensor source(long serviceID, long glocation, long nlocation) {
		Sensor sensor = new Sensor(Sensor.SERVICE_TYPE_PACKET_MON, Sensor.APPLICATION_TYPE_SENSOR);
		sensor.setServiceID(serviceID);
		sensor.setGLocationID(glocation);
		sensor.setNLocationID(nlocation);
		return sensor;
	}

	/**
	 * One type over the whole of DAY, both bounds inclusive.
	 */
	static AlarmSearchValue day(int type) {
		AlarmSearchValue condition = new AlarmSearchValue();
		condition.setTypes(new int[] {type});
		condition.setStartTime(DAY + "00:00:00");
		condition.setEndTime(DAY + "23:59:59");
		return condition;
	}

	static String[] addresses(WarningNotice[] found) {
		// Sorted so the assertions don't depend on row order; as strings, NET + "2" sorts before
		// NET + "200".
		return Arrays.stream(found).map(WarningNotice::getSourceIPAddress).sorted().toArray(String[]::new);
	}

	@Test
	void insertsSearchesSummarizesAndDeletesAlarm() throws Exception {
		// Index 2 of the summary is the alarm count; reading it first lets the check hold whatever
		// other rows exist.
		int before = Integer.parseInt(alarms.getSummaryData()[2]);
		WarningNotice alarm = alarm(41, "10:00:00", NET + "1");
		// A quote and a backslash check that insert and read keep the text as written.
		alarm.setProperty("msg", "O'Brien \\ lab");
		alarms.insertAlarm(alarm, source(4410, 4411, 4412));

		String[] summary = alarms.getSummaryData();
		assertEquals(before + 1, Integer.parseInt(summary[2]));
		// Index 0 holds a timestamp no later than the new alarm's, so the comparison holds with
		// older rows present.
		assertTrue(summary[0].compareTo(DAY + "10:00:00") <= 0);

		WarningNotice[] found = alarms.getAlarm(day(41));
		assertEquals(1, found.length);
		WarningNotice read = found[0];
		assertEquals(41, read.getDataType());
		assertEquals(DAY + "10:00:00", read.getTimeStamp());
		assertEquals(NET + "1", read.getSourceIPAddress());
		assertEquals("00:44:09:00:00:01", read.getProperty("MACADDRESS"));
		assertEquals("O'Brien \\ lab", read.getProperty("msg"));
		assertEquals("4410", read.getProperty("SOURCE_ID"));
		assertEquals("4411", read.getProperty("GLOCATION_ID"));
		assertEquals("4412", read.getProperty("NLOCATION_ID"));
		assertEquals(KOBANManager.address, read.getProperty("MANAGER"));

		// The ID to delete comes from the ALARM_ID property of the read alarm; the call returns
		// how many rows went.
		assertEquals(1, alarms.deleteAlarms(new int[] {Integer.parseInt(read.getProperty("ALARM_ID"))}));
		assertEquals(0, alarms.getAlarm(day(41)).length);
	}

	/** Search rules: this manager only, times inclusive, locations of either kind, sources, escaping. */
	@Test
	void alarmSearchFollowsItsConditions() throws Exception {
		alarms.insertAlarm(alarm(42, "10:00:00", NET + "1"), source(4420, 4421, 4422));
		alarms.insertAlarm(alarm(42, "11:00:00", NET + "2"), source(4430, 4431, 4432));
		alarms.insertAlarm(alarm(42, "12:00:00", NET + "200"), null);
		// Same type and day as the rows above, but another manager's, so none of the searches
		// below may return NET + "3".
		ManagerDatabase.execute("INSERT INTO Alarm (Alarm_Type, Timestamp, IPAddress, Manager_ID)"
				+ " VALUES (42, '" + DAY + "11:00:00', '" + NET + "3', " + OTHER + ")");

		assertArrayEquals(new String[] {NET + "1", NET + "2", NET + "200"}, addresses(alarms.getAlarm(day(42))));
		AlarmSearchValue condition = day(42);
		condition.setStartTime(DAY + "11:00:00");
		condition.setEndTime(DAY + "12:00:00");
		// Both bounds are inclusive: the 11:00 and 12:00 alarms are found, the 10:00 one is not.
		assertArrayEquals(new String[] {NET + "2", NET + "200"}, addresses(alarms.getAlarm(condition)));

		condition = day(42);
		condition.setLocationIDs(new String[] {"4422"});
		// Type 0 matches the network location: 4422 is the NLocation ID of the first alarm's
		// source.
		condition.setLocationType(0);
		assertArrayEquals(new String[] {NET + "1"}, addresses(alarms.getAlarm(condition)));
		condition.setLocationIDs(new String[] {"4431"});
		// Type 1 matches the geographic location: 4431 is the GLocation ID of the second alarm's
		// source.
		condition.setLocationType(1);
		assertArrayEquals(new String[] {NET + "2"}, addresses(alarms.getAlarm(condition)));

		condition = day(42);
		condition.setSourceIDs(new String[] {"4420", "4430"});
		assertArrayEquals(new String[] {NET + "1", NET + "2"}, addresses(alarms.getAlarm(condition)));

		condition = day(42);
		// A value shaped to change the WHERE clause finds nothing, so it is compared as text.
		condition.setMacAddress("x' OR ''='");
		assertEquals(0, alarms.getAlarm(condition).length);
		// '_' works as a LIKE wildcard for the last digit, so all three alarms of this manager
		// match.
		condition.setMacAddress("00:44:09:00:00:0_");
		assertEquals(3, alarms.getAlarm(condition).length);
	}

	@Test
	@DisabledIfSystemProperty(named = "mobius.db", matches = ".*mysql.*", disabledReason = "inet in MySQLAlarmDBManager (README)")
	void alarmSearchByNetwork() throws Exception {
		alarms.insertAlarm(alarm(47, "10:00:00", NET + "1"), null);
		alarms.insertAlarm(alarm(47, "12:00:00", NET + "200"), null);
		AlarmSearchValue condition = day(47);
		// A /25 covers NET + "0" to NET + "127": NET + "1" lies inside, NET + "200" outside;
		// setNetInclude(false) inverts the match.
		condition.setNetworkAddress(NET + "0/25");
		condition.setNetInclude(true);
		assertArrayEquals(new String[] {NET + "1"}, addresses(alarms.getAlarm(condition)));
		condition.setNetInclude(false);
		assertArrayEquals(new String[] {NET + "200"}, addresses(alarms.getAlarm(condition)));
	}

	/**
	 * Deleting by time removes this manager's alarms up to that time; other managers' alarms stay.
	 * These alarms are dated the day before the others of this class.
	 */
	@Test
	void alarmDeletionStaysWithinThisManager() throws Exception {
		alarms.insertAlarm(alarm(43, EARLIER + "10:00:00", NET + "1"), null);
		alarms.insertAlarm(alarm(43, EARLIER + "11:00:00", NET + "1"), null);
		alarms.insertAlarm(alarm(43, EARLIER + "12:00:00", NET + "1"), null);
		// Another manager's alarm dated 10:00, its ID read back so its deletion can be tried.
		int other = id("INSERT INTO Alarm (Alarm_Type, Timestamp, IPAddress, Manager_ID)"
				+ " VALUES (43, '" + EARLIER + "10:00:00', '" + NET + "3', " + OTHER + ") RETURNING Alarm_ID");

		// Deleting by ID skips another manager's row and reports 0.
		assertEquals(0, alarms.deleteAlarms(new int[] {other}));
		// Removes this manager's 10:00 and 11:00 alarms, the bound included; the 12:00 one stays.
		assertEquals(2, alarms.deleteAlarms(EARLIER + "11:00:00"));
		// No times set, so the search is not limited to DAY and reaches the EARLIER rows.
		AlarmSearchValue condition = new AlarmSearchValue();
		condition.setTypes(new int[] {43});
		assertEquals(EARLIER + "12:00:00", alarms.getAlarm(condition)[0].getTimeStamp());
		// The 12:00 alarm and the other manager's 10:00 alarm remain.
		assertEquals(2, count("SELECT count(*) FROM Alarm WHERE Alarm_Type = 43"));
	}

	/** The generic search matches addresses by pattern and stops at its limit, telling so. */
	@Test
	@DisabledIfSystemProperty(named = "mobius.db", matches = ".*mysql.*", disabledReason = "MySQLAlarmDBManager compares the address with = (README)")
	void genericAlarmSearchStopsAtItsLimit() throws Exception {
		alarms.insertAlarm(alarm(44, "10:00:00", NET + "11"), null);
		alarms.insertAlarm(alarm(44, "11:00:00", NET + "12"), null);
		alarms.insertAlarm(alarm(44, "12:00:00", NET + "21"), null);
		GenericSearchCondition condition = new GenericSearchCondition();
		condition.setStartTime(DAY + "00:00:00");
		condition.setEndTime(DAY + "23:59:59");
		// A list of types with a space after the comma, which the search still splits.
		condition.put("KOBAN_ALARM", "44, 45");
		// NET + "1_" matches .11 and .12 but not .21.
		condition.put("KOBAN_ALARM_IP", NET + "1_");

		assertArrayEquals(new String[] {NET + "11", NET + "12"}, addresses(alarms.getAlarm(condition)));
		// searchOvered is a field set by each search, so it is read right after the call it
		// belongs to.
		assertFalse(alarms.searchOvered);
		condition.setLimitation(1);
		assertArrayEquals(new String[] {NET + "11"}, addresses(alarms.getAlarm(condition)));
		assertTrue(alarms.searchOvered);
	}

	/** The generic search reads the location type as the AlarmSearchValue search does: 0 network, 1 geographic. */
	@Test
	void genericAlarmSearchByLocationType() throws Exception {
		alarms.insertAlarm(alarm(48, "10:00:00", NET + "1"), source(4480, 4481, 4482));
		// The second source swaps the location IDs: 4482 is its GLocation, while for the first
		// alarm it is the NLocation.
		alarms.insertAlarm(alarm(48, "11:00:00", NET + "2"), source(4480, 4482, 4481));
		GenericSearchCondition condition = new GenericSearchCondition();
		condition.put("KOBAN_ALARM", "48");
		condition.put("KOBAN_ALARM_SRC_LOCATION", "4482");
		condition.put("KOBAN_ALARM_SRC_LOCATION_TYPE", "0");
		assertArrayEquals(new String[] {NET + "1"}, addresses(alarms.getAlarm(condition)));
		condition.put("KOBAN_ALARM_SRC_LOCATION_TYPE", "1");
		assertArrayEquals(new String[] {NET + "2"}, addresses(alarms.getAlarm(condition)));
	}

	/** A search whose types are not set (the beans start with none) finds every type. */
	@Test
	void searchesWithoutTypesFindEveryType() throws Exception {
		alarms.insertAlarm(alarm(56, "21:00:00", NET + "5"), null);
		// A notice of this manager at the same instant, written raw to test the notice search the
		// same way.
		ManagerDatabase.execute("INSERT INTO notice (notice_type, timestamp, ipaddress, manager_id)"
				+ " VALUES (56, '" + DAY + "21:00:00', '" + NET + "5', " + KOBANManager.ID + ")");
		AlarmSearchValue alarm = new AlarmSearchValue();
		alarm.setStartTime(DAY + "21:00:00");
		// Start equal to end still finds the row, since both bounds are inclusive.
		alarm.setEndTime(DAY + "21:00:00");
		assertEquals(1, alarms.getAlarm(alarm).length);
		NoticeSearchValue notice = new NoticeSearchValue();
		notice.setStartTime(DAY + "21:00:00");
		notice.setEndTime(DAY + "21:00:00");
		assertEquals(1, notices.getAlarm(notice).length);
	}

	/** More matching rows than a page of 100: the searches page through them and return. */
	@Test
	void searchesPageThroughMoreThanAPage() throws Exception {
		// 150 copies of one row tuple, joined into a single multi-row VALUES list; both tables
		// take the columns in the same order, so the same list serves both.
		String rows = String.join(", ", Collections.nCopies(150, "(57, '" + DAY + "22:00:00', '" + NET + "6', " + KOBANManager.ID + ")"));
		ManagerDatabase.execute("INSERT INTO Alarm (Alarm_Type, Timestamp, IPAddress, Manager_ID) VALUES " + rows);
		ManagerDatabase.execute("INSERT INTO notice (notice_type, timestamp, ipaddress, manager_id) VALUES " + rows);
		NoticeSearchValue notice = new NoticeSearchValue();
		notice.setTypes(new int[] {57});
		// Preemptive timeout so a paging loop that never ends fails the test instead of hanging
		// it.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			// With the default page of 100 the search reads 100, then 50, and stops at the page
			// that is not full.
			assertEquals(150, alarms.getAlarm(day(57)).length);
			assertEquals(150, notices.getAlarm(notice).length);
			// pages smaller than 100 rows: the searches read on while a page is full
			AlarmSearchValue alarm = day(57);
			// With pages of 40 the search reads 40, 40, 40 and 30; only the last short page ends
			// the loop, and all 150 come back.
			alarm.setLimit(40);
			notice.setLimit(40);
			assertEquals(150, alarms.getAlarm(alarm).length);
			assertEquals(150, notices.getAlarm(notice).length);
		});
	}

	@Test
	void alarmWithoutMacAddressIsRefused() {
		WarningNotice alarm = alarm(46, "10:00:00", NET + "1");
		// The placeholder value as MAC makes the insert fail.
		alarm.setProperty("MACADDRESS", "MACADDRESS");
		assertThrows(DBAccessException.class, () -> alarms.insertAlarm(alarm, null));
	}

	// ---- notices

	static GenericMessage notice(String type, String result) {
		// The address is the notice's source IP and the text comes back through getMessage; the
		// quote and backslash check escaping.
		GenericMessage notice = new GenericMessage(NET + "1", "t4 O'Brien \\ lab");
		notice.setBodyAttribute("NOTICE_TYPE", type);
		notice.setBodyAttribute("KOBAN_NOTIFY_RESULT", result);
		return notice;
	}

	static GenericSearchCondition lastMinutes(String types) {
		GenericSearchCondition condition = new GenericSearchCondition();
		// insertNotice gives the notice a time of its own, as none is set here, so the search
		// window is built around the current time.
		condition.setStartTime(now(-120000));
		condition.setEndTime(now(120000));
		condition.put("KOBAN_NOTIFY", types);
		return condition;
	}

	static String[] results(WarningNotice[] found) {
		// Sorted by result name: POLICY_ACTION_RESULT_SUCCESS, SENSOR_CONNECT_ERROR,
		// SENSOR_PROCESS_STARTED.
		return Arrays.stream(found).map(n -> n.getProperty("KOBAN_NOTIFY_RESULT")).sorted().toArray(String[]::new);
	}

	@Test
	void insertsSearchesSummarizesAndDeletesNotice() throws Exception {
		// Index 2 of the notice summary is the notice count.
		int before = Integer.parseInt(notices.getSummaryData()[2]);
		notices.insertNotice(notice("51", "SENSOR_CONNECT_ERROR"));
		assertEquals(before + 1, Integer.parseInt(notices.getSummaryData()[2]));

		NoticeSearchValue condition = new NoticeSearchValue();
		condition.setTypes(new int[] {51});
		condition.setStartTime(now(-120000));
		condition.setEndTime(now(120000));
		WarningNotice[] found = notices.getAlarm(condition);
		assertEquals(1, found.length);
		WarningNotice read = found[0];
		assertEquals(51, read.getDataType());
		assertEquals(NET + "1", read.getSourceIPAddress());
		assertEquals("t4 O'Brien \\ lab", read.getMessage());
		assertEquals("SENSOR_CONNECT_ERROR", read.getProperty("KOBAN_NOTIFY_RESULT"));
		assertEquals(KOBANManager.address, read.getProperty("MANAGER"));
		// The insert stores a result_type code worked out from the KOBAN_NOTIFY_RESULT name; for
		// this name it is -22.
		assertEquals(-22, count("SELECT result_type FROM notice WHERE notice_id = " + read.getProperty("NOTICE_ID")));

		assertEquals(1, notices.deleteAlarms(new int[] {Integer.parseInt(read.getProperty("NOTICE_ID"))}));
		assertEquals(0, notices.getAlarm(condition).length);
	}

	/** The generic search keeps failures (-1), successes (1) or all (0) and stops at its limit. */
	@Test
	void genericNoticeSearchFiltersByResult() throws Exception {
		notices.insertNotice(notice("52", "SENSOR_CONNECT_ERROR"));
		notices.insertNotice(notice("52", "SENSOR_PROCESS_STARTED"));
		notices.insertNotice(notice("53", "POLICY_ACTION_RESULT_SUCCESS"));

		GenericSearchCondition condition = lastMinutes("52,53");
		String failed = "SENSOR_CONNECT_ERROR";
		String started = "SENSOR_PROCESS_STARTED";
		String success = "POLICY_ACTION_RESULT_SUCCESS";
		// With no selection variable set, all three results of types 52 and 53 come back.
		assertArrayEquals(new String[] {success, failed, started}, results(notices.getAlarm(condition)));
		condition.setSelectionVariable(-1);
		// -1 keeps only the connect error.
		assertArrayEquals(new String[] {failed}, results(notices.getAlarm(condition)));
		condition.setSelectionVariable(1);
		// 1 keeps the two other results.
		assertArrayEquals(new String[] {success, started}, results(notices.getAlarm(condition)));
		condition = lastMinutes("53");
		assertEquals(1, notices.getAlarm(condition).length);
		condition.setSelectionVariable(0);
		condition.put("KOBAN_NOTIFY", "52, 53");
		condition.setLimitation(2);
		// Three rows match types 52 and 53 but the limit returns 2 and sets searchOvered.
		assertEquals(2, notices.getAlarm(condition).length);
		assertTrue(notices.searchOvered);
	}

	/** Deleting by time removes this manager's notices up to that time; the search bounds are inclusive. */
	@Test
	void noticeTimesAndManager() throws Exception {
		// The column order is ipaddress, timestamp, notice_type, manager_id, so each entry closes
		// the timestamp's quote; two rows are this manager's (10:00, 11:00), one is another
		// manager's at 10:00.
		for (String row : new String[] {"10:00:00', 54, " + KOBANManager.ID, "11:00:00', 54, " + KOBANManager.ID,
				"10:00:00', 54, " + OTHER}) {
			ManagerDatabase.execute("INSERT INTO notice (ipaddress, timestamp, notice_type, manager_id)"
					+ " VALUES ('" + NET + "2', '" + DAY + row + ")");
		}
		NoticeSearchValue condition = new NoticeSearchValue();
		condition.setTypes(new int[] {54});
		condition.setStartTime(DAY + "10:00:00");
		condition.setEndTime(DAY + "10:00:00");
		// Start and end both 10:00 find only this manager's 10:00 notice.
		assertEquals(1, notices.getAlarm(condition).length);

		// Only this manager's 10:00 row is at or before the bound; the other manager's 10:00 row
		// is not touched.
		assertEquals(1, notices.deleteAlarms(DAY + "10:00:00"));
		condition.setEndTime(DAY + "11:00:00");
		assertEquals(DAY + "11:00:00", notices.getAlarm(condition)[0].getTimeStamp());
		// This manager's 11:00 notice and the other manager's 10:00 notice remain.
		assertEquals(2, count("SELECT count(*) FROM notice WHERE notice_type = 54"));
	}

	/**
	 * A notice without NOTICE_TYPE is written with the text 'null' as its type, which the integer
	 * column of PostgreSQL refuses: the insert fails with DBAccessException.
	 */
	@Test
	void noticeWithoutTypeIsNotStored() throws Exception {
		GenericMessage notice = new GenericMessage(NET + "3", "t4 no type");
		assertThrows(DBAccessException.class, () -> notices.insertNotice(notice));
		// No row was left behind by the failed insert.
		assertEquals(0, count("SELECT count(*) FROM notice WHERE ipaddress = '" + NET + "3'"));
	}

	// ---- ApMan events

	static ApmanEvent event(int alertType, String time, String status) {
		ApmanEvent event = new ApmanEvent();
		event.setTimeStamp(DAY + time);
		event.setMonitorAddressType(1);
		// All events share this monitor address, which eventDay filters on.
		event.setMonitorAddress(NET + "30");
		event.setMonitorInterface("eth0");
		event.setAlertType(alertType);
		event.setTargetAddressType(1);
		event.setTargetAddress(NET + "31");
		event.setStatusType(status);
		event.setRuleNAme("t4 O'Brien \\ rule");
		event.setImpact(3);
		event.setRuleContent("ping " + NET + "31");
		return event;
	}

	static GenericSearchCondition eventDay(String alertTypes) {
		GenericSearchCondition condition = new GenericSearchCondition();
		condition.setStartTime(DAY + "00:00:00");
		condition.setEndTime(DAY + "23:59:59");
		condition.put("MONITOR_ADDRESS", NET + "30");
		// Null leaves the alert types out of the condition.
		if (alertTypes != null) {
			condition.put("ALERT_TYPES", alertTypes);
		}
		return condition;
	}

	@Test
	void addsSearchesSummarizesAndDeletesApManEvent() throws Exception {
		// Index 2 of the ApMan summary is the event count.
		int before = Integer.parseInt(events.getApManSummaryData()[2]);
		assertEquals(1, events.addLog(event(3, "10:00:00", "OCCURED")));
		assertEquals(before + 1, Integer.parseInt(events.getApManSummaryData()[2]));

		ApmanEvent[] found = events.getApManEvents(eventDay("3"));
		assertEquals(1, found.length);
		ApmanEvent read = found[0];
		assertEquals(DAY + "10:00:00", read.getTimeStamp());
		assertEquals(NET + "30", read.getMonitorAddress());
		assertEquals(NET + "31", read.getTargetAddress());
		assertEquals(3, read.getAlertType());
		assertEquals("OCCURED", read.getStatusType());
		assertEquals("t4 O'Brien \\ rule", read.getRuleNAme());
		assertEquals(3, read.getImpact());

		int id = Integer.parseInt(read.getApmanEventID());
		assertEquals(1, events.deleteEvent(new int[] {id}));
		// Deleting an ID that is gone throws NoExistTargetException rather than returning 0.
		assertThrows(NoExistTargetException.class, () -> events.deleteEvent(new int[] {id}));
	}

	/**
	 * WebMon events (type 6) are searched, summarized and deleted apart from the others; status,
	 * times and the manager ID filter too.
	 */
	@Test
	void apManEventRules() throws Exception {
		// The WebMon count before the inserts; only the type 6 event below should raise it.
		int webMon = Integer.parseInt(events.getWebMonAlarmSummaryData()[2]);
		events.addLog(event(1, "10:00:00", "OCCURED"));
		events.addLog(event(2, "11:00:00", "CLEARED"));
		events.addLog(event(6, "10:00:00", "OCCURED"));
		ManagerDatabase.execute("INSERT INTO apmaneventtable (timestamp, managerid, monitoraddress, alerttype, statustype, impact)"
				+ " VALUES ('" + DAY + "10:00:00', " + OTHER + ", '" + NET + "30', 1, 1, 0)");
		assertEquals(webMon + 1, Integer.parseInt(events.getWebMonAlarmSummaryData()[2]));

		// Only the type 1 and type 2 events: without ALERT_TYPES the type 6 event is left out, and
		// so is the other manager's row.
		assertEquals(2, events.getApManEvents(eventDay(null)).length);
		// Naming type 6 finds the WebMon event.
		assertEquals(1, events.getApManEvents(eventDay("6")).length);
		assertEquals(2, events.getApManEvents(eventDay("1,6")).length);
		GenericSearchCondition condition = eventDay(null);
		condition.put("STATUS", "CLEARED");
		// Only the CLEARED event matches, and its alert type is 2.
		assertEquals(2, events.getApManEvents(condition)[0].getAlertType());
		condition = eventDay(null);
		condition.put("MONITOR_ADDRESS", "x' OR ''='");
		assertEquals(0, events.getApManEvents(condition).length);
		condition.setLimitation(1);
		condition.put("MONITOR_ADDRESS", NET + "3_");
		// NET + "3_" matches monitor .30 (and .32 if apManEventSearchByTargetNetwork ran first);
		// the limit of 1 cuts the result and sets searchOvered.
		assertEquals(1, events.getApManEvents(condition).length);
		assertTrue(events.searchOvered);

		// Up to 10:30 this removes this manager's type 1 event only; the type 6 event and the
		// other manager's row stay.
		assertEquals(1, events.deleteApManEvent(DAY + "10:30:00"));
		// The WebMon deletion takes the type 6 event at 10:00; a second call finds nothing and
		// throws.
		assertEquals(1, events.deleteWebMonAlarm(DAY + "10:30:00"));
		assertThrows(NoExistTargetException.class, () -> events.deleteWebMonAlarm(DAY + "10:30:00"));
		// The type 2 event at 11:00 and the other manager's row remain on monitor .30.
		assertEquals(2, count("SELECT count(*) FROM apmaneventtable WHERE monitoraddress = '" + NET + "30'"));
	}

	/** Events of another monitor, later in the day, so that the rules above don't meet them. */
	@Test
	@DisabledIfSystemProperty(named = "mobius.db", matches = ".*mysql.*", disabledReason = "inet in MySQLApManEventDBManager (README)")
	void apManEventSearchByTargetNetwork() throws Exception {
		ApmanEvent event = event(1, "20:00:00", "OCCURED");
		event.setMonitorAddress(NET + "32");
		events.addLog(event);
		GenericSearchCondition condition = eventDay(null);
		condition.put("MONITOR_ADDRESS", NET + "32");
		// The target .31 lies in this /24, so excluding the network finds nothing and including it
		// finds the event.
		condition.put("TARGET_NETWORK_ADDRESS", NET + "0/24");
		condition.put("TARGET_ISINCLUDE", "false");
		assertEquals(0, events.getApManEvents(condition).length);
		condition.put("TARGET_ISINCLUDE", "true");
		assertEquals(1, events.getApManEvents(condition).length);
	}
}
