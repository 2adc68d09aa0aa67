/*
 * Exercises the network manager and the network-server relation manager against a live database
 * started once through ManagerDatabase. Each test registers its own networks and servers, calls
 * the managers, and checks the results both through the managers' read methods and through raw
 * SELECTs. All rows carry name prefixes so the after-all cleanup can find them with LIKE patterns.
 * The helpers find a network in a NetworkList, look for a network-server pair in a relation list,
 * and insert a server row and read back its generated ID.
 */
package com.selvinia.mobius.manager.database;

import static org.junit.jupiter.api.Assertions.*;

import com.selvinia.db.OrderedMap;
import com.selvinia.mobius.network.Network;
import com.selvinia.mobius.network.NetworkList;
import com.selvinia.mobius.networkserver.NetworkServerRelation;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Networks and network-server relations, through the managers DataManager hands out.
 * Rows of this class are named t2... and use addresses 10.202.5.x.
 */
class NetworkDBManagerTest {

	private static final String MASK = "255.255.255.0";

	/**
	 * Runs once for the class; ManagerDatabase.start returns at once when the pool is already up,
	 * so several test classes in one run share one pool.
	 */
	@BeforeAll
	static void start() throws Exception {
		ManagerDatabase.start();
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// Relations are matched both by network name and by server name; relations, routers, ports
		// and services are removed before the servers and networks they point at.
		ManagerDatabase.execute("DELETE FROM NetworkServerRelation WHERE Network_ID IN (SELECT Network_ID FROM Network WHERE NetworkName LIKE 't2 %')"
				+ " OR Server_ID IN (SELECT ID FROM Server WHERE Name LIKE 't2n%')");
		ManagerDatabase.execute("DELETE FROM DefaultRouter WHERE ipaddress LIKE '10.202.5.%'");
		ManagerDatabase.execute("DELETE FROM Port WHERE portname LIKE 't2n%'");
		ManagerDatabase.execute("DELETE FROM Service WHERE Interface LIKE 't2n%'");
		ManagerDatabase.execute("DELETE FROM Server WHERE Name LIKE 't2n%'");
		ManagerDatabase.execute("DELETE FROM Network WHERE NetworkName LIKE 't2 %'");
	}

	@Test
	void registersListsModifiesAndDeletesANetwork() throws Exception {
		NetworkDBManager manager = DataManager.getNetworkDBManager();
		// The two gateway addresses become DefaultRouter rows of the new network, and a positive
		// return is the new Network_ID.
		long id = manager.registerNetwork("t2 office", "10.202.5.0", MASK, new String[] {"10.202.5.1", "10.202.5.2"});
		assertTrue(id > 0);

		Network read = manager.getNetwork((int) id);
		assertEquals("t2 office", read.getNetworkName());
		assertEquals("10.202.5.0", read.getNetworkAddress());
		assertEquals(MASK, read.getSubnetMask());
		// getNetworkID returns the ID as a String, so the expected value is converted with
		// String.valueOf.
		assertEquals(String.valueOf(id), manager.getNetworkID("t2 office", "10.202.5.0"));
		// getNetworkList returns an Object array whose first element is a List of Network, while
		// getNetworkList1 returns a NetworkList whose entries also carry the gateways.
		assertTrue(((List<?>) manager.getNetworkList()[0]).stream().anyMatch(n -> ((Network) n).getNetworkId() == id));
		assertArrayEquals(new String[] {"10.202.5.1", "10.202.5.2"}, find(manager.getNetworkList1().getNetworkList(), id).getDefaultGateWay());

		// The null gateway argument is replaced on the next line; modifyNetwork takes an Object
		// array of the new Network and the ID, and the test expects 1.
		Network changed = new Network(id, "t2 lab", "10.202.5.128", "255.255.255.128", null);
		changed.setDefaultGateWay(new String[] {"10.202.5.129"});
		assertEquals(1, manager.modifyNetwork(new Object[] {changed, id}));
		Network listed = find(manager.getNetworkList1().getNetworkList(), id);
		assertEquals("t2 lab", listed.getNetworkName());
		assertEquals("10.202.5.128", listed.getNetworkAddress());
		assertEquals("255.255.255.128", listed.getSubnetMask());
		assertArrayEquals(new String[] {"10.202.5.129"}, listed.getDefaultGateWay());

		// deleteNetwork returns two lists: result[0] holds the names of refused networks and
		// result[1] the Network objects that were deleted.
		Object[] result = manager.deleteNetwork(new Network[] {changed});
		assertEquals(List.of(), result[0]);
		assertEquals(List.of(changed), result[1]);
		assertNull(manager.getNetwork((int) id));
		// Deleting the network removes its gateway rows as well.
		assertEquals(0, ManagerDatabase.select("SELECT * FROM DefaultRouter WHERE network_id = " + id).length);
	}

	@Test
	void relatesNetworksToServers() throws Exception {
		NetworkServerDBManager relations = DataManager.getNetworkServerDBManager();
		long network = DataManager.getNetworkDBManager().registerNetwork("t2 watched", "10.202.5.16", MASK, new String[0]);
		long server = serverID("t2n host", "10.202.5.20");
		long other = serverID("t2n other", "10.202.5.21");
		// the server runs two services; its network is still listed once
		ManagerDatabase.execute("INSERT INTO Service (Server_ID, ServiceType, AppType, Interface) VALUES (" + server + ", 'a', 'x', 't2n0'), (" + server + ", 'b', 'x', 't2n1')");

		// On the relation manager, getNetworkID counts the servers a network is related to: 0
		// before registering, 1 after.
		assertEquals(0, relations.getNetworkID((int) network));
		assertEquals(1, relations.registerNetworkServer(network, server));
		assertEquals(1, relations.getNetworkID((int) network));
		assertTrue(hasRelation(relations.getNetworkServerListList(), network, server));
		// getNetworks follows the server's relations; the server's two services must not list the
		// network twice, so exactly one entry comes back.
		List<?> networks = (List<?>) DataManager.getNetworkDBManager().getNetworks((int) server)[0];
		assertEquals(1, networks.size());
		assertEquals("t2 watched", ((Network) networks.get(0)).getNetworkName());

		// modifyNetworkServer moves the network's relation to the other server instead of adding
		// one, which the next two assertions check.
		assertEquals(1, relations.modifyNetworkServer((int) network, (int) other));
		assertTrue(hasRelation(relations.getNetworkServerListList(), network, other));
		assertFalse(hasRelation(relations.getNetworkServerListList(), network, server));
		assertEquals(1, relations.deleteNetworkServerFromServerID(other));
		assertEquals(0, relations.getNetworkID((int) network));

		// Two fresh relations let deleteNetworkServer show that it removes every relation of the
		// network and returns their count, 2.
		relations.registerNetworkServer(network, server);
		relations.registerNetworkServer(network, other);
		assertEquals(2, relations.deleteNetworkServer((int) network));
		assertEquals(0, relations.getNetworkID((int) network));
	}

	@Test
	void refusesASecondNetworkWithTheSameNameAddressAndMask() throws Exception {
		NetworkDBManager manager = DataManager.getNetworkDBManager();
		long first = manager.registerNetwork("t2 dup", "10.202.5.32", MASK, new String[0]);
		long second = manager.registerNetwork("t2 dup2", "10.202.5.32", MASK, new String[] {"10.202.5.33"});
		// The second call uses a different name on the same address and mask and is accepted, so a
		// duplicate needs all three values to match.
		assertTrue(first > 0 && second > first);
		// Name, address and mask all equal the first network's, so registration is refused with
		// -3.
		assertEquals(-3, manager.registerNetwork("t2 dup", "10.202.5.32", MASK, new String[0]));

		Network taken = new Network(second, "t2 dup", "10.202.5.32", MASK, null);
		taken.setDefaultGateWay(new String[0]);
		// Renaming the second network onto the first one's name, address and mask is refused; its
		// stored name and its single router row stay.
		assertEquals(-3, manager.modifyNetwork(new Object[] {taken, second}));
		assertEquals("t2 dup2", manager.getNetwork((int) second).getNetworkName());
		assertEquals(1, ManagerDatabase.select("SELECT * FROM DefaultRouter WHERE network_id = " + second).length);

		// its own name, address and mask do not count as a duplicate
		Network same = new Network(first, "t2 dup", "10.202.5.32", MASK, null);
		same.setDefaultGateWay(new String[] {"10.202.5.34"});
		assertEquals(1, manager.modifyNetwork(new Object[] {same, first}));
	}

	@Test
	void deletesOnlyNetworksThatExistAndNothingRefersTo() throws Exception {
		NetworkDBManager manager = DataManager.getNetworkDBManager();
		long free = manager.registerNetwork("t2 free", "10.202.5.48", MASK, new String[] {"10.202.5.49"});
		long ported = manager.registerNetwork("t2 ported", "10.202.5.64", MASK, new String[0]);
		long served = manager.registerNetwork("t2 served", "10.202.5.80", MASK, new String[0]);
		// A Port row and a Service row refer to these two networks, so deleteNetwork must refuse
		// both.
		ManagerDatabase.execute("INSERT INTO Port (portname, portnumber, network_id, switch_id) VALUES ('t2n port', 1, " + ported + ", 0)");
		ManagerDatabase.execute("INSERT INTO Service (Server_ID, ServiceType, AppType, Interface, Network_ID) VALUES (0, 'c', 'x', 't2n2', " + served + ")");
		Network missing = new Network(free, "t2 free", "10.202.5.48", MASK, null);
		// The free network is deleted here, so in the next call this Network object names a row
		// that no longer exists.
		manager.deleteNetwork(new Network[] {missing});

		// All three are refused and named in result[0]: one is missing and two are still referred
		// to, and the referred ones stay stored.
		Object[] result = manager.deleteNetwork(new Network[] {missing, manager.getNetwork((int) ported), manager.getNetwork((int) served)});
		assertEquals(List.of("t2 free", "t2 ported", "t2 served"), result[0]);
		assertEquals(List.of(), result[1]);
		assertNotNull(manager.getNetwork((int) ported));
		assertNotNull(manager.getNetwork((int) served));

		NetworkServerDBManager relations = DataManager.getNetworkServerDBManager();
		// With the free network's row gone, each relation call given its ID reports 0.
		assertEquals(0, relations.deleteNetworkServer((int) free));
		assertEquals(0, relations.deleteNetworkServerFromServerID(free));
		assertEquals(0, relations.modifyNetworkServer((int) free, 1));
	}

	@Test
	void keepsQuotesBackslashesAndWildcardsInNetworkNames() throws Exception {
		NetworkDBManager manager = DataManager.getNetworkDBManager();
		// The name holds a quote, a backslash and the LIKE wildcards _ and %, so storing and exact
		// matching must keep all of them.
		String name = "t2 o'net_\\1%";
		long id = manager.registerNetwork(name, "10.202.5.96", MASK, new String[0]);
		assertEquals(name, manager.getNetwork((int) id).getNetworkName());
		assertEquals(String.valueOf(id), manager.getNetworkID(name, "10.202.5.96"));
		// '_' and '%' are no wildcards in the uniqueness check
		assertTrue(manager.registerNetwork("t2 o'netX\\1%", "10.202.5.96", MASK, new String[0]) > id);
		// Here x stands where the stored name has %; the registration succeeds, so % is matched
		// literally as well.
		assertTrue(manager.registerNetwork("t2 o'net_\\1x", "10.202.5.96", MASK, new String[0]) > id);

		Network changed = new Network(id, "t2 it's \\ here", "10.202.5.96", MASK, null);
		changed.setDefaultGateWay(new String[0]);
		assertEquals(1, manager.modifyNetwork(new Object[] {changed, id}));
		assertEquals("t2 it's \\ here", manager.getNetwork((int) id).getNetworkName());
	}

	/**
	 * Walks the list by index and fails the test when the ID is absent; fail is generic in its
	 * return type, so it can stand as the return value.
	 */
	private static Network find(NetworkList list, long id) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getNetworkId() == id) {
				return list.get(i);
			}
		}
		return fail("network " + id + " not listed");
	}

	/**
	 * True when any relation in the list pairs exactly this network and this server.
	 */
	private static boolean hasRelation(List<?> list, long network, long server) {
		return list.stream().map(r -> (NetworkServerRelation) r)
				.anyMatch(r -> r.getNetworkID() == network && r.getServerID() == server);
	}

	/**
	 * Inserts a Server row directly and reads its ID back by name, so every name passed in must be
	 * unique in the table.
	 */
	private static long serverID(String name, String ip) throws Exception {
		ManagerDatabase.execute("INSERT INTO Server (Name, IPAddress) VALUES ('" + name + "', '" + ip + "')");
		OrderedMap[] rows = ManagerDatabase.select("SELECT ID FROM Server WHERE Name = '" + name + "'");
		return Long.parseLong(rows[0].get("ID"));
	}
}
