/*
 * Exercises the master browser managers against rows that setUp inserts through ManagerDatabase.
 * These are two glocations, one nlocation, two organizations, four active users and one with a
 * delete date under o1, two terminals of userA, a network with two default routers, and two
 * switches registered through SwitchPortDBManager. The ids these inserts produce are kept in
 * static fields, and the tests pass them as location filters, owners and paging keys, so setUp
 * must run before any test. tearDown deletes child rows before their parents, matching rows by
 * their t6 prefix or the network id. The switch and detected-terminal tests add rows of their own,
 * which that cleanup or their own finally blocks remove.
 */
package com.selvinia.mobius.manager.database.masterbrowser;

import static org.junit.jupiter.api.Assertions.*;

import com.selvinia.db.OrderedMap;
import com.selvinia.mobius.location.GLocation;
import com.selvinia.mobius.location.NGOLocation;
import com.selvinia.mobius.location.Organization;
import com.selvinia.mobius.manager.KOBANManager;
import com.selvinia.mobius.manager.database.ManagerDatabase;
import com.selvinia.mobius.switches.Port;
import com.selvinia.mobius.switches.PortList;
import com.selvinia.mobius.switches.Switch;
import com.selvinia.mobius.switches.SwitchList;
import com.selvinia.mobius.switches.SwitchPortList;
import com.selvinia.mobius.tchd.TerminalConnectionHistoryData;
import com.selvinia.mobius.userterminal.Terminal;
import com.selvinia.mobius.userterminal.User;
import com.selvinia.mobius.userterminal.UserTerminalList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The master browser's lists and searches of users, terminals, switches, ports and
 * detected terminals, on rows of this test's own (names and MACs start with t6).
 */
class MasterBrowserTest {

	/**
	 * Ids read back after each insert in setUp; they stay fixed for every test.
	 */
	static long g1, g2, n1, o1, o2, userA, userB, userC, userD, network;
	/**
	 * Registration replaces the placeholder ids of these objects with the stored ones, which tests
	 * read back through getSwitch_id and getPort_id.
	 */
	static Switch sw1, sw2;
	static Port p1, p2;

	@BeforeAll
	static void setUp() throws Exception {
		ManagerDatabase.start();
		g1 = id("INSERT INTO glocation (display_name, path) VALUES ('t6-g1', '\\t6-g1') RETURNING glocation_id");
		g2 = id("INSERT INTO glocation (display_name, path) VALUES ('t6-g2', '\\t6-g2') RETURNING glocation_id");
		n1 = id("INSERT INTO nlocation (display_name, path) VALUES ('t6-n1', '\\t6-n1') RETURNING nlocation_id");
		o1 = id("INSERT INTO organization (display_name, path) VALUES ('t6-o1', '\\t6-o1') RETURNING organization_id");
		o2 = id("INSERT INTO organization (display_name, path) VALUES ('t6-o2', '\\t6-o2') RETURNING organization_id");
		userA = user("t6-alice", "t6-id-a", "alice@t6.example", null);
		userB = user("t6-bob", "t6-id-b", "bob@t6.example", null);
		userC = user("t6-carol", "t6-id-c", "carol@t6.example", null);
		userD = user("t6-dave", "t6-id-d", "dave@t6.example", null);
		// The user with a delete date is left out of every user count and list below, which is why
		// the counts stop at 4.
		user("t6-gone", "t6-id-g", "gone@t6.example", "2020-01-01 00:00:00");
		// Gives userA an account, a VLAN and a quarantine flag, read back as getAccount,
		// getCurrent_vlanID and isEnableQuarantine.
		ManagerDatabase.execute("INSERT INTO UserOptions (User_ID, Attribute, Value) VALUES (" + userA + ", 'ACCOUNT', 't6acct'), ("
				+ userA + ", 'VLAN_ID', '66'), (" + userA + ", 'QUARANTINE', '1')");
		terminal(userA, "t6-00-01", "t6-pc-a1", "t6 desk", "10.66.0.1", g1);
		terminal(userA, "t6-00-02", "t6-pc-a2", "t6 lab", "10.66.0.2", g2);
		// A second address for t6-00-02; terminal lists join it after the terminal's own IP, and
		// the IP search finds the terminal through it.
		ManagerDatabase.execute("INSERT INTO TerminalAddress (MACAddress, AddressType, IPAddress) VALUES ('t6-00-02', 1, '10.66.1.2')");
		network = id("INSERT INTO Network (NetworkName, NetworkAddress, SubnetMask) VALUES ('t6-net', '10.66.0.0', '255.255.0.0') RETURNING Network_ID");
		// Two routers on one network, so a port on it reports both, comma-joined.
		ManagerDatabase.execute("INSERT INTO DefaultRouter (network_id, ipaddress) VALUES (" + network + ", '10.66.0.254'), (" + network + ", '10.66.0.253')");

		// A switch with two ports (one on the network), monitored by KenMon, and one without ports.
		sw1 = newSwitch(-1, "t6-sw1", "10.66.200.1", Switch.KENMON_TYPE);
		// sw2 gets no ports and no service type, which the no-port and service-type checks rely
		// on.
		sw2 = newSwitch(-2, "t6-sw2", "10.66.200.2", Switch.NOT_TYPE);
		// Each port repeats its switch's negative placeholder id, which pairs it with that switch
		// inside one registration, so p1 and p2 both belong to sw1. p1 is on the network at g1 and
		// n1; p2 has no network and sits at g2 and nlocation 1.
		p1 = newPort(-1, "t6-p1", 1, network, g1, n1);
		p2 = newPort(-1, "t6-p2", 2, 0, g2, 1);
		register(new Switch[] {sw1, sw2}, p1, p2);
	}

	@AfterAll
	static void tearDown() throws Exception {
		// Ports and services go before their switches, UserOptions before Users and DefaultRouter
		// before Network, since these rows refer to their parents; 't6-%' also catches the switch
		// renamed to t6-sw3b.
		ManagerDatabase.execute("DELETE FROM Port WHERE switch_id IN (SELECT Switch_ID FROM Switch WHERE Switchname LIKE 't6-%')");
		ManagerDatabase.execute("DELETE FROM Service WHERE Switch_ID IN (SELECT Switch_ID FROM Switch WHERE Switchname LIKE 't6-%')");
		ManagerDatabase.execute("DELETE FROM Switch WHERE Switchname LIKE 't6-%'");
		ManagerDatabase.execute("DELETE FROM CurrentTCHD WHERE MACAddress LIKE 't6-%'");
		ManagerDatabase.execute("DELETE FROM TerminalAddress WHERE MACAddress LIKE 't6-%'");
		ManagerDatabase.execute("DELETE FROM Terminal WHERE Terminal_MACAddress LIKE 't6-%'");
		ManagerDatabase.execute("DELETE FROM UserOptions WHERE User_ID IN (SELECT User_ID FROM Users WHERE User_Name LIKE 't6-%')");
		ManagerDatabase.execute("DELETE FROM Users WHERE User_Name LIKE 't6-%'");
		// DefaultRouter rows carry no name, so they are matched by the network id.
		ManagerDatabase.execute("DELETE FROM DefaultRouter WHERE network_id = " + network);
		ManagerDatabase.execute("DELETE FROM Network WHERE NetworkName = 't6-net'");
		ManagerDatabase.execute("DELETE FROM glocation WHERE display_name LIKE 't6-%'");
		ManagerDatabase.execute("DELETE FROM nlocation WHERE display_name LIKE 't6-%'");
		ManagerDatabase.execute("DELETE FROM organization WHERE display_name LIKE 't6-%'");
	}

	@Test
	void userListPagesTerminalsThenUsersWithoutTerminals() throws Exception {
		MBUserDBManager users = MasterBrowserDataManager.getMBUserDBManager();
		NGOLocation[] org = {organization(o1)};
		// Four users, A to D, because the fifth user of o1 has a delete date; the terminal count
		// is userA's two terminals.
		assertEquals(4, users.getUserListCount(org));
		assertEquals(2, users.getTerminalDataListCount(org));

		// First page: the terminals with their users, then users without terminals up to the limit.
		UserTerminalList page = users.getUserList(org, "", 0, 3);
		assertEquals(List.of("t6-00-01", "t6-00-02"), macs(page));
		assertEquals(List.of(userA, userA, userB), userIDs(page));
		User alice = page.getUserList().get(0);
		assertEquals("t6acct", alice.getAccount());
		assertEquals("66", alice.getCurrent_vlanID());
		assertTrue(alice.isEnableQuarantine());
		assertFalse(page.getUserList().get(2).isEnableQuarantine());

		// Next page after the last user; a limit the terminals fill adds no users without terminals.
		assertEquals(List.of(userC, userD), userIDs(users.getUserList(org, "t6-00-02", userB, 3)));
		// With limit 2 the terminals use up every place, so no user without a terminal is added;
		// with limit 1 only the first terminal is returned.
		assertEquals(List.of(userA, userA), userIDs(users.getUserList(org, "", 0, 2)));
		assertEquals(List.of("t6-00-01"), macs(users.getUserList(org, "", 0, 1)));
	}

	@Test
	void userAndTerminalSearches() throws Exception {
		MBUserDBManager users = MasterBrowserDataManager.getMBUserDBManager();
		NGOLocation[] org = {organization(o1)};
		User condition = condition("t6-", "");
		// The name prefix t6- matches the same four users as the plain list, and the search list
		// keeps the terminals-then-users layout.
		assertEquals(4, users.getUserSearchCount(condition, org));
		UserTerminalList found = users.getUserSearchList(condition, org, "", 0, 10);
		assertEquals(List.of("t6-00-01", "t6-00-02"), macs(found));
		assertEquals(List.of(userA, userA, userB, userC, userD), userIDs(found));
		assertEquals("t6acct", found.getUserList().get(0).getAccount());

		// Each condition narrows the search: a mail address part, a name prefix.
		User carol = condition("", "carol@");
		assertEquals(1, users.getUserSearchCount(carol, org));
		assertEquals(List.of(userC), userIDs(users.getUserSearchList(carol, org, "", 0, 10)));
		assertEquals(0, users.getUserSearchCount(condition("t6-x", ""), org));

		// Terminal conditions find the users owning a matching terminal, with all their terminals.
		Terminal byName = new Terminal();
		byName.setTerminalName("t6-pc-a1");
		// getMatchedMacs returns the MACs of matching terminals; the count and list then cover
		// every terminal of their owners, here both of userA's.
		assertEquals(List.of("t6-00-01"), users.getMatchedMacs(byName));
		assertEquals(2, users.getUserTerminalSearchCount(byName));
		UserTerminalList owners = users.getUserTerminalSearchList(byName);
		assertEquals(List.of("t6-00-01", "t6-00-02"), macs(owners));
		assertEquals(List.of(userA, userA), userIDs(owners));
		Terminal none = new Terminal();
		none.setMACAddress("t6-ff-ff");
		// No matching terminal yields null, not an empty list.
		assertNull(users.getMatchedMacs(none));

		String[] matched = {"t6-00-02"};
		// Starting from t6-00-02, the count and list also take in userA's other terminal; the list
		// order isn't asserted, so it is sorted first. A null MAC array counts 0.
		assertEquals(2, users.getMacSearchCount(matched, org, ""));
		List<String> byMac = macs(users.getMacSearchList(matched, org, "", 10));
		Collections.sort(byMac);
		assertEquals(List.of("t6-00-01", "t6-00-02"), byMac);
		assertEquals(0, users.getMacSearchCount(null, org, ""));

		String[] account = null;
		// Rows start after the given id, and other rows may follow, so the loop picks userA's row
		// by the id in column 0; column 1 holds the name and column 3 the account.
		for (String[] row : users.getUserAccountList(userA - 1, 0)) {
			if (row[0].equals(String.valueOf(userA))) account = row;
		}
		assertEquals("t6-alice", account[1]);
		assertEquals("t6acct", account[3]);
	}

	@Test
	void terminalListJoinsAddressesAndFiltersByLocationType() throws Exception {
		MBTerminalDBManager terminals = MasterBrowserDataManager.getMBTerminalDBManager();
		NGOLocation[] org = {organization(o1)};
		// Filtering by organization finds both terminals; filtering by g2 finds t6-00-02 alone.
		assertEquals(2, terminals.getTerminalDataListCount(org));
		assertEquals(1, terminals.getTerminalDataListCount(new NGOLocation[] {glocation(g2)}));

		UserTerminalList list = terminals.getUserTerminalData(org, "", 10);
		assertEquals(List.of("t6-00-01", "t6-00-02"), macs(list));
		// The second terminal's IP is its own address followed by its TerminalAddress row, joined
		// by a comma.
		assertEquals("10.66.0.2,10.66.1.2", list.getTerminalList().get(1).getIpAddress());
		assertEquals("Static", list.getTerminalList().get(1).getTerminalAllocation());
		// Unlike getUserList, the owner appears once although both terminals are userA's.
		assertEquals(List.of(userA), userIDs(list));
		assertEquals("t6acct", list.getUserList().get(0).getAccount());
		// Paging after t6-00-01 leaves t6-00-02, and limit 1 keeps the first terminal.
		assertEquals(List.of("t6-00-02"), macs(terminals.getUserTerminalData(org, "t6-00-01", 10)));
		assertEquals(List.of("t6-00-01"), macs(terminals.getUserTerminalData(org, "", 1)));

		// Search: MAC prefix, name and description prefixes, and an IP of the terminal or of its
		// further addresses.
		Terminal condition = new Terminal();
		condition.setMACAddress("t6-00");
		condition.setTerminalName("t6-pc");
		condition.setTerminalDescription("t6 ");
		// All three prefixes match both terminals under o1; under g1 only t6-00-01 is left.
		assertEquals(2, terminals.getTerminalSearchCount(org, condition));
		assertEquals(1, terminals.getTerminalSearchCount(new NGOLocation[] {glocation(g1)}, condition));
		condition.setIpAddress("10.66.1.2");
		UserTerminalList found = terminals.getTerminalSearchList(org, condition, "", 10);
		assertEquals(List.of("t6-00-02"), macs(found));
		assertEquals(List.of(userA), userIDs(found));
	}

	@Test
	void registeredSwitchIsListedWithItsPorts() throws Exception {
		MBSwitchDBManager switches = MasterBrowserDataManager.getMBSwitchDBManager();
		NGOLocation[] org = {organization(o2)};
		// Registration replaced the placeholder ids, and p2 was stored after p1, so its id is
		// larger.
		assertTrue(sw1.getSwitch_id() > 0 && p1.getPort_id() > 0 && p2.getPort_id() > p1.getPort_id());
		assertEquals(2, switches.getSwitchListCount(org));
		// newSwitch placed both switches at g2, so the glocation filter finds both as well.
		assertEquals(2, switches.getSwitchListCount(new NGOLocation[] {glocation(g2)}));
		SwitchList all = switches.getSwitchList(org);
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < all.size(); i++) {
			names.add(all.get(i).getSwitchName() + " " + all.get(i).getIPAddress());
		}
		assertEquals(Set.of("t6-sw1 10.66.200.1", "t6-sw2 10.66.200.2"), names);
		assertEquals(Switch.KENMON_TYPE, switches.getServiceType(sw1.getSwitch_id()));
		// sw2 was registered with NOT_TYPE and reads back as 0; sw1's KenMon type survives the
		// round trip.
		assertEquals(0, switches.getServiceType(sw2.getSwitch_id()));

		// Ports in port_id order, each with its switch, network and default routers.
		SwitchPortList withPorts = switches.getSwitchPortList(org, 0, 10);
		// Only sw1 has ports, so the list holds p1 then p2 in port_id order.
		assertEquals(2, withPorts.getPortList().size());
		Port port = withPorts.getPortList().get(0);
		assertEquals(p1.getPort_id(), port.getPort_id());
		assertEquals("t6-p1", port.getPortName());
		// 10 is the VLAN newPort sets on every port.
		assertEquals(10, port.getVlan_id());
		assertEquals("t6-net", port.getNetworkName());
		assertEquals(g1, port.getGlocation_id());
		// The router order isn't fixed, so the joined text is split and compared as a set; p2 has
		// no network and so no routers, giving null.
		assertEquals(Set.of("10.66.0.254", "10.66.0.253"), Set.of(port.getdfRouter().split(",")));
		assertNull(withPorts.getPortList().get(1).getdfRouter());
		Switch owner = withPorts.getSwitchList().get(0);
		assertEquals(sw1.getSwitch_id(), owner.getSwitch_id());
		// The switch's location is its own g2, not its port's g1.
		assertEquals(g2, owner.getGLocationID());
		assertEquals("NOT_WIRELESS_LAN", owner.getSwitchType());

		// Paging by port_id and the limit; null once no port is left.
		assertEquals(1, switches.getSwitchPortList(org, 0, 1).getPortList().size());
		assertEquals(p2.getPort_id(), switches.getSwitchPortList(org, p1.getPort_id(), 1).getPortList().get(0).getPort_id());
		assertNull(switches.getSwitchPortList(org, p2.getPort_id(), 10));

		// Only sw2 has no ports; paging after its switch id returns an empty list, not null.
		SwitchList noPort = switches.getSwitchNoPort(org, 0, 10);
		assertEquals(1, noPort.size());
		assertEquals(sw2.getSwitch_id(), noPort.get(0).getSwitch_id());
		assertEquals(0, switches.getSwitchNoPort(org, sw2.getSwitch_id(), 10).size());

		// Search by name part, or by IP part when no name is given.
		assertEquals(2, switches.getSwitchSearchCount(new String[] {"t6-sw", null}, org));
		assertEquals(1, switches.getSwitchSearchCount(new String[] {"", "200.2"}, org));
		assertEquals(2, switches.getSearchedSwitchWithPort(new String[] {"t6-sw1", null}, org, 0, 10).getPortList().size());
		// sw2 has no ports, so the with-port search returns null, while the no-port search finds
		// it by IP; sw1 has ports and is absent there.
		assertNull(switches.getSearchedSwitchWithPort(new String[] {"t6-sw2", null}, org, 0, 10));
		assertEquals(sw2.getSwitch_id(), switches.getSearchedSwitchNoPort(new String[] {null, "200.2"}, org, 0, 10).get(0).getSwitch_id());
		assertEquals(0, switches.getSearchedSwitchNoPort(new String[] {"t6-sw1", null}, org, 0, 10).size());
	}

	@Test
	void registeredPortsCountAndPageByLocation() throws Exception {
		RegisteredPortDBManager ports = MasterBrowserDataManager.getRegPortDBManager();
		long[] org = {o2};
		// Counts per location column: o2 is the switches' organization and g2 their glocation, so
		// both ports count; g1 and n1 are p1's own locations.
		assertEquals(2, ports.getPortCountBaseO(org));
		assertEquals(2, ports.getPortCountBaseSwitchG(new long[] {g2}));
		assertEquals(1, ports.getPortCountBasePortG(new long[] {g1}));
		assertEquals(1, ports.getPortCountBaseN(new long[] {n1}));

		PortList list = ports.getPortListBaseO(org, 0, 10);
		assertEquals(2, list.size());
		Port port = list.get(0);
		assertEquals(p1.getPort_id(), port.getPort_id());
		assertEquals("t6-sw1", port.getSwitchName());
		assertEquals("10.66.200.1", port.getIpAddress());
		assertEquals("10.66.0.0", port.getNetworkAddress());
		// As in the switch list the routers are compared as a set; a port without routers gives an
		// empty string here, where MBSwitchDBManager gave null.
		assertEquals(Set.of("10.66.0.254", "10.66.0.253"), Set.of(port.getdfRouter().split(",")));
		assertEquals(n1, port.getNlocation_id());
		assertEquals("", list.get(1).getdfRouter());

		// Paging after lastid and the limit, per location column; null when nothing is left.
		assertEquals(p2.getPort_id(), ports.getPortListBaseO(org, p1.getPort_id(), 10).get(0).getPort_id());
		assertEquals(1, ports.getPortsBaseSwitchG(new long[] {g2}, 0, 1).size());
		assertEquals(p1.getPort_id(), ports.getPortListBaseN(new long[] {n1}, 0, 10).get(0).getPort_id());
		assertNull(ports.getPortsBasePortG(new long[] {g1}, p1.getPort_id(), 10));

		assertEquals("t6-p2", ports.getPortFromID(p2.getPort_id()).getPortName());
		// An unknown port id returns null.
		assertNull(ports.getPortFromID(-5));
	}

	@Test
	void switchIsModifiedAndDeleted() throws Exception {
		SwitchPortDBManager manager = MasterBrowserDataManager.getSwitchPortDBManager();
		// A third switch at g1 under o1 with two ports, stored by register; BOTH_TYPE creates the
		// KenMon service row checked just below.
		Switch sw = newSwitch(-3, "t6-sw3", "10.66.200.3", Switch.BOTH_TYPE);
		sw.setGLocationID(g1);
		sw.setOrganizationID(o1);
		Port kept = newPort(-3, "t6-q1", 1, 0, g2, 0);
		Port dropped = newPort(-3, "t6-q2", 2, 0, g2, 0);
		register(new Switch[] {sw}, kept, dropped);
		long id = sw.getSwitch_id();
		// A SwiMon service naming the dropped port's id in LogFilePath, so its removal together
		// with the port can be checked.
		ManagerDatabase.execute("INSERT INTO Service (Switch_ID, AppType, LogFilePath) VALUES (" + id + ", 'SwiMon', '" + dropped.getPort_id() + "')");
		assertEquals(1, ManagerDatabase.select("SELECT * FROM Service WHERE AppType = 'KenMon' AND Switch_ID = " + id).length);
		// The registered switch itself gets E0910043, while an unsaved switch with the same name
		// but another IP gets an empty string.
		assertEquals("koban.switchlist.E0910043", manager.chkForDupSwt(sw));
		assertEquals("", manager.chkForDupSwt(newSwitch(0, "t6-sw3", "10.66.200.9", 0)));

		// A new name already in use is refused; a switch that isn't there is reported.
		sw.setSwitchName("t6-sw1");
		// Renaming to sw1's name is refused with E0910023; a switch id not in the table gives
		// E0910013.
		assertEquals("koban.switchlist.E0910023", manager.modifySwitch(sw, null, null, true));
		assertEquals("koban.switchlist.E0910013", manager.modifySwitch(newSwitch(-9, "t6-none", "10.66.200.9", 0), null, null, false));

		// Rename, drop one port (and its SwiMon service), change the other, add a third, stop KenMon.
		sw.setSwitchName("t6-sw3b");
		sw.setServiceType(Switch.NOT_TYPE);
		PortList delete = new PortList();
		delete.add(dropped);
		kept.setVlan_id(20);
		// Id 0 marks a port not yet stored; after the update its new port_id is written back into
		// the object, as the check on rows[1] shows. It is built with glocation 0 and stored with
		// glocation_id 1.
		Port added = newPort(0, "t6-q3", 3, 0, 0, 0);
		PortList modify = new PortList();
		modify.add(kept);
		modify.add(added);
		// S0210003 reports success; the checks below confirm the rename, the VLAN change, the new
		// port and that the dropped port's row is gone.
		assertEquals("koban.switchlist.S0210003", manager.modifySwitch(sw, delete, modify, true));
		assertEquals("t6-sw3b", ManagerDatabase.select("SELECT Switchname FROM Switch WHERE Switch_ID = " + id)[0].get(0));
		OrderedMap[] rows = ManagerDatabase.select("SELECT * FROM Port WHERE switch_id = " + id + " ORDER BY port_id");
		assertEquals(2, rows.length);
		assertEquals("20", rows[0].get("vlan_id"));
		assertEquals("t6-q3", rows[1].get("portname"));
		assertEquals("1", rows[1].get("glocation_id"));
		assertEquals(added.getPort_id(), Long.parseLong(rows[1].get("port_id")));
		// Both services are gone: KenMon because the type is now NOT_TYPE, SwiMon with its port.
		assertEquals(0, ManagerDatabase.select("SELECT * FROM Service WHERE Switch_ID = " + id).length);

		// A CurrentLocation row on kept makes it a currently permitted port; finally removes it
		// even if the assertion fails, since tearDown doesn't touch this table.
		ManagerDatabase.execute("INSERT INTO CurrentLocation (MACAddress, glocation_id, Port_ID) VALUES ('t6-00-01', " + g1 + ", " + kept.getPort_id() + ")");
		try {
			long[] permitted = manager.getCurrentPermittedPortIDs();
			assertTrue(Arrays.stream(permitted).anyMatch(p -> p == kept.getPort_id()));
		} finally {
			ManagerDatabase.execute("DELETE FROM CurrentLocation WHERE MACAddress = 't6-00-01'");
		}

		// A port that a location refers to keeps the switch; then it is marked deleted, ports gone.
		ManagerDatabase.execute("INSERT INTO Location (Port_ID) VALUES (" + kept.getPort_id() + ")");
		try {
			assertEquals("koban.switchlist.E0910024", manager.deleteSwitch(new Switch[] {sw}));
		} finally {
			ManagerDatabase.execute("DELETE FROM Location WHERE Port_ID = " + kept.getPort_id());
		}
		// S0210004 removes the ports, and the switch no longer turns up in a search by its new
		// name, even with null organizations.
		assertEquals("koban.switchlist.S0210004", manager.deleteSwitch(new Switch[] {sw}));
		assertEquals(0, ManagerDatabase.select("SELECT * FROM Port WHERE switch_id = " + id).length);
		assertEquals(0, MasterBrowserDataManager.getMBSwitchDBManager().getSwitchSearchCount(new String[] {"t6-sw3b", null}, null));
	}

	@Test
	void detectedTerminalsOfThisManagerAreListedAndSearched() throws Exception {
		tchd("t6-00-01", 1, "10.66.0.1", "t6if", userA, g1, KOBANManager.ID);
		tchd("t6-00-09", 1, "10.66.0.9", "t6other", 0, g1, KOBANManager.ID);
		tchd("t6-00-0a", 2, "fe80::66", "t6if", 0, g2, KOBANManager.ID);
		tchd("t6-00-0b", 1, "10.66.0.11", "t6if", 0, g1, KOBANManager.ID + 1);
		DetectedTerminalDBManager detected = MasterBrowserDataManager.getDetectedTerminalDBManager();
		// At g1 these are t6-00-01 and t6-00-09; at n1 t6-00-0a joins them.
		assertEquals(2, detected.getCountBaseG(new long[] {g1}));
		assertEquals(3, detected.getCountBaseN(new long[] {n1}));

		TerminalConnectionHistoryData[] list = detected.getTCHDBaseG(new long[] {g1}, null, 10);
		assertEquals(2, list.length);
		assertEquals("t6-00-01", list[0].getMACAddress());
		assertEquals(userA, list[0].getUserID());
		// The stored time has milliseconds and comes back cut to whole seconds.
		assertEquals("2024-01-02 03:04:05", list[0].getConnectedTime());
		assertEquals(g1, list[0].getGLocationID());
		// A row stored with user 0 reports 0.
		assertEquals(0, list[1].getUserID());

		// Paging after the last MAC and the limit; null when nothing is left.
		assertEquals(List.of("t6-00-09", "t6-00-0a"), tchdMacs(detected.getTCHDBaseN(new long[] {n1}, "t6-00-01", 10)));
		assertEquals(List.of("t6-00-01"), tchdMacs(detected.getTCHDBaseN(new long[] {n1}, null, 1)));
		assertNull(detected.getTCHDBaseG(new long[] {g2}, "t6-00-0a", 10));

		// Searches: the IP pattern counts IPv4 rows only, the MAC pattern any row in the list.
		assertEquals(2, detected.getSearchCountBaseG(new long[] {g1}, new String[] {"10.66.0.%", null}));
		assertEquals(2, detected.getSearchCountBaseN(new long[] {n1}, new String[] {null, "t6-00-0_"}));
		// With exact values a row is listed when its IP or its MAC matches, here one row through
		// each.
		assertEquals(List.of("t6-00-09", "t6-00-0a"),
				tchdMacs(detected.getSearchTCHDBaseN(new long[] {n1}, null, 10, new String[] {"10.66.0.9", "t6-00-0a"})));
		assertEquals(List.of("t6-00-01"), tchdMacs(detected.getSearchTCHDBaseG(new long[] {g1}, null, 10, new String[] {"10.66.0.1", "none"})));
		String[] prefixes = {"10.66.0.", "t6-00-"};
		// Two rows count, and paging after t6-00-01 leaves t6-00-09; t6-00-0a, whose address is
		// IPv6, is not among them.
		assertEquals(2, detected.getSearchCountBaseOrg(prefixes));
		assertEquals(List.of("t6-00-09"), tchdMacs(detected.getSearchTCHDBaseOrg("t6-00-01", 10, prefixes)));

		// Rows are picked by source address and interface: t6-00-09 has another interface and
		// t6-00-0b another manager. The order isn't asserted, so the MACs are sorted. An unknown
		// address gives null.
		List<String> bySource = tchdMacs(detected.getAllTchds(new String[] {"10.66.9.9"}, new String[] {"t6if"}, 0));
		Collections.sort(bySource);
		assertEquals(List.of("t6-00-01", "t6-00-0a"), bySource);
		assertNull(detected.getAllTchds(new String[] {"10.66.9.8"}, new String[] {"t6if"}, 0));
	}

	/**
	 * A search condition with user id 0 and an empty identification; name and mail are the parts
	 * the tests vary.
	 */
	private static User condition(String name, String mail) {
		User user = new User(0);
		user.setIdentification("");
		user.setName(name);
		user.setMailAddress(mail);
		return user;
	}

	/**
	 * Flattens a result to its MACs in list order, so whole lists can be compared with List.of.
	 */
	private static List<String> macs(UserTerminalList list) {
		List<String> macs = new ArrayList<String>();
		for (int i = 0; i < list.getTerminalList().size(); i++) {
			macs.add(list.getTerminalList().get(i).getMACAddress());
		}
		return macs;
	}

	private static List<Long> userIDs(UserTerminalList list) {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < list.getUserList().size(); i++) {
			ids.add(list.getUserList().get(i).getUserID());
		}
		return ids;
	}

	private static List<String> tchdMacs(TerminalConnectionHistoryData[] list) {
		List<String> macs = new ArrayList<String>();
		for (TerminalConnectionHistoryData tchd : list) {
			macs.add(tchd.getMACAddress());
		}
		return macs;
	}

	private static void tchd(String mac, int addressType, String ip, String sourceInterface, long user, long glocation, int manager) throws Exception {
		ManagerDatabase.execute("INSERT INTO CurrentTCHD (MACAddress, AddressType, IPAddress, SourceAddress, SourceInterface, ConnectedTime, UpdateTime,"
				+ " User_ID, ManagerID, GLocation_ID, NLocation_ID) VALUES ('" + mac + "', " + addressType + ", '" + ip + "', '10.66.9.9', '"
				+ sourceInterface + "', '2024-01-02 03:04:05.678', '2024-01-02 03:04:06', " + user + ", " + manager + ", " + glocation + ", " + n1 + ")");
	}

	/**
	 * The switch is at g2 under o2 unless the caller changes them; a negative id is a placeholder
	 * that ports repeat to name their switch.
	 */
	private static Switch newSwitch(long id, String name, String ip, int serviceType) {
		Switch sw = new Switch();
		sw.setSwitch_id(id);
		sw.setSwitchName(name);
		sw.setIpAddress(ip);
		sw.setServiceType(serviceType);
		sw.setGLocationID(g2);
		sw.setOrganizationID(o2);
		return sw;
	}

	/**
	 * Every port gets VLAN 10 and status true; the network is set only for a positive id, so 0
	 * leaves the port without one.
	 */
	private static Port newPort(long switchID, String name, int number, long networkID, long glocation, long nlocation) {
		Port port = new Port();
		port.setSwitch_id(switchID);
		port.setPortName(name);
		port.setPortNumber(number);
		port.setVlan_id(10);
		if (networkID > 0) port.setNetwork_id(networkID);
		port.setGlocation_id(glocation);
		port.setNlocation_id(nlocation);
		port.setStatus(true);
		return port;
	}

	private static void register(Switch[] switches, Port... ports) throws Exception {
		SwitchList switchList = new SwitchList();
		for (Switch sw : switches) {
			switchList.add(sw);
		}
		PortList portList = new PortList();
		for (Port port : ports) {
			portList.add(port);
		}
		// One registerSwitchPort call stores switches and ports together, so ports can name their
		// switch by its placeholder id.
		MasterBrowserDataManager.getSwitchPortDBManager().registerSwitchPort(new SwitchPortList(switchList, portList));
	}

	private static long id(String sql) throws Exception {
		// INSERT ... RETURNING id: the driver of the MySQL dialect takes no rows from an INSERT
		String[] insert = sql.split(" RETURNING ");
		ManagerDatabase.execute(insert[0]);
		// For "INSERT INTO glocation (...)" the third word is glocation, so the new id is read as
		// max(glocation_id); that is the row just made only while ids rise and no other insert
		// comes in between.
		return Long.parseLong(ManagerDatabase.select("SELECT max(" + insert[1] + ") FROM " + insert[0].split(" ")[2])[0].get(0));
	}

	private static long user(String name, String identification, String mail, String deleted) throws Exception {
		// A null delete date becomes SQL NULL; every user goes under o1.
		return id("INSERT INTO Users (User_Name, Identification, User_Email, User_Kana, organization_id, User_AddDate, User_DeleteDate) VALUES ('"
				+ name + "', '" + identification + "', '" + mail + "', 'kana', " + o1 + ", '2024-01-02 03:04:05', "
				+ (deleted == null ? "NULL" : "'" + deleted + "'") + ") RETURNING User_ID");
	}

	private static void terminal(long user, String mac, String name, String description, String ip, long glocation) throws Exception {
		// terminal_key repeats the MAC; each terminal is Static with address type 1, at n1 under
		// o1.
		ManagerDatabase.execute("INSERT INTO Terminal (Terminal_UserID, Terminal_MACAddress, Terminal_Name, Terminal_Description, Address_Allocation,"
				+ " addresstype, terminal_ipaddress, glocation_id, nlocation_id, organization_id, terminal_key) VALUES (" + user + ", '" + mac
				+ "', '" + name + "', '" + description + "', 'Static', 1, '" + ip + "', " + glocation + ", " + n1 + ", " + o1 + ", '" + mac + "')");
	}

	private static Organization organization(long id) {
		Organization o = new Organization();
		o.setID(id);
		return o;
	}

	private static GLocation glocation(long id) {
		GLocation g = new GLocation();
		g.setID(id);
		return g;
	}
}
