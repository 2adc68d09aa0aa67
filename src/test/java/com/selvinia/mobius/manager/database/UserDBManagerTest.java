/*
 * Drives UserDBManager against the live database. Registration returns the new ID and also sets it
 * on the User, passwords are stored as MD5 digests, and names are searched with '*' as the
 * wildcard while % and _ match as plain characters. An account belongs to at most one live user,
 * and a user with a terminal in CurrentLocation cannot be deleted. Names and MACs carry the prefix
 * P for cleanUp.
 */
package com.selvinia.mobius.manager.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvinia.db.DPLogger;
import com.selvinia.mobius.userterminal.Terminal;
import com.selvinia.mobius.userterminal.User;
import com.selvinia.mobius.userterminal.UserTerminalList;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.DisabledIfSystemProperty;

/**
 * Users are registered, searched, modified and deleted through DataManager's managers.
 */
class UserDBManagerTest {

	/** Prefix of every user name and MAC address this class writes. */
	static final String P = "t1u" + Long.toString(System.currentTimeMillis() % 100000000L, 36);

	static UserDBManager users;

	@BeforeAll
	static void start() throws Exception {
		ManagerDatabase.start();
		users = DataManager.getUserDBManager();
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// UserOptions rows are found through the Users table, so they have to be deleted before
		// the users themselves.
		ManagerDatabase.execute("DELETE FROM UserOptions WHERE User_ID IN (SELECT User_ID FROM Users WHERE User_Name LIKE '" + P + "%')");
		ManagerDatabase.execute("DELETE FROM Users WHERE User_Name LIKE '" + P + "%'");
		for (String table : new String[] {"Terminal WHERE Terminal_MACAddress", "DisposalTerminal WHERE Terminal_MACAddress",
				"PermittedLocations WHERE MACAddress", "CurrentLocation WHERE MACAddress"}) {
			ManagerDatabase.execute("DELETE FROM " + table + " LIKE '" + P + "%'");
		}
	}

	/**
	 * Every text field is filled and most reuse name, so each user's fields differ; account is
	 * passed as given and may be null.
	 */
	static User user(String name, String account) {
		User user = new User();
		user.setName(P + name);
		user.setKana("kana " + name);
		user.setIdentification("id-" + name);
		user.setMailAddress(name + "@example.com");
		user.setAddress("Street 1");
		user.setTelNumber("0123");
		user.setInfo("info");
		user.setEntryDate("2024-01-02 03:04:05");
		user.setModifyDate("2024-01-02 03:04:05");
		user.setAccount(account);
		return user;
	}

	static Terminal terminal(long userID, String mac) {
		Terminal terminal = new Terminal();
		terminal.setUserID(userID);
		terminal.setMACAddress(mac);
		return terminal;
	}

	/**
	 * Lowercase hex MD5 of the UTF-8 bytes. BigInteger drops leading zero digits, and %032x pads
	 * them back, so a digest starting with a zero byte still gives 32 characters.
	 */
	static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, digest));
	}

	/**
	 * Reads the column directly, bypassing the manager; the value is null after deleteUserAccount.
	 */
	static String storedPassword(long userID) throws Exception {
		return ManagerDatabase.select("SELECT User_Password FROM Users WHERE User_ID = " + userID)[0].get("User_Password");
	}

	@Test
	void registersSearchesModifiesAndDeletesUser() throws Exception {
		User user = user("O'Neil \\ Ltd", P + "acct1");
		// The digest from getEncryptedPassword is stored unchanged, so the stored value equals
		// md5("secret").
		user.setPassword(users.getEncryptedPassword("secret"));
		long id = users.registerUser(user);
		assertTrue(id > 0);
		assertEquals(id, user.getUserID());
		assertEquals(md5("secret"), storedPassword(id));

		User read = users.getUserDetails(id);
		assertEquals(P + "O'Neil \\ Ltd", read.getName());
		assertEquals("id-O'Neil \\ Ltd", read.getIdentification());
		assertEquals(P + "acct1", read.getAccount());

		// search by a name prefix ending in the '*' wildcard
		LinkedList found = users.searchUser(0, P + "O'Neil *", "", "", "", "Street", "", null);
		assertEquals(1, found.size());
		User hit = (User) found.get(0);
		assertEquals(id, hit.getUserID());
		assertEquals("kana O'Neil \\ Ltd", hit.getKana());
		assertEquals("Street 1", hit.getAddress());
		assertEquals("0123", hit.getTelNumber());

		// the owner of a terminal is found by its MAC
		assertEquals(1, users.registerTerminal(terminal(id, P + ":01")));
		User[] owners = DataManager.getObtainUserDBManager().getUsersFromMACAddress(P + ":01");
		assertEquals(1, owners.length);
		assertEquals(id, owners[0].getUserID());
		// getTCHDUser also resolves the MAC to its owner ID.
		assertEquals(id, users.getTCHDUser(P + ":01"));

		user.setAddress("Other 'Road' \\2");
		user.setOrganization("Org");
		// modifyUser returns 1 and rewrites the quoted, backslashed address, and sets the
		// organization too.
		assertEquals(1, users.modifyUser(user));
		assertEquals("Other 'Road' \\2", users.getUserDetails(id).getAddress());
		assertEquals("Org", users.getUserDetails(id).getOrganization());

		// Deleting with the MAC removes the user, the terminal and the UserOptions rows. Lookups
		// then return null rather than an empty result.
		assertEquals(1, users.deleteUser(id, P + ":01"));
		assertNull(users.getUserDetails(id));
		assertNull(users.searchUser(0, P + "O'Neil", "", "", "", "", "", null));
		assertEquals(0, ManagerDatabase.select("SELECT * FROM Terminal WHERE Terminal_MACAddress = '" + P + ":01'").length);
		assertEquals(0, ManagerDatabase.select("SELECT * FROM UserOptions WHERE User_ID = " + id).length);
	}

	@Test
	@DisabledIfSystemProperty(named = "mobius.db", matches = ".*mysql.*", disabledReason = "PASSWORD() is MariaDB's own digest (README)")
	void updatedPasswordIsStoredAsItsDigest() throws Exception {
		long id = users.registerUser(user("pw", null));
		// Every DB_QUERY record is captured into queries. The old level is saved so the finally
		// block can restore it and later tests log as before.
		ByteArrayOutputStream queries = new ByteArrayOutputStream();
		StreamHandler log = new StreamHandler(queries, new SimpleFormatter());
		Level level = DPLogger.DB_QUERY.getLevel();
		DPLogger.DB_QUERY.setLevel(Level.ALL);
		DPLogger.DB_QUERY.addHandler(log);
		try {
			// The ID goes in as a string, and the new password has a quote and a backslash; the
			// stored value must equal both md5 and getEncryptedPassword.
			assertTrue(users.updatePassword(String.valueOf(id), "n'ew\\pw"));
			assertEquals(md5("n'ew\\pw"), storedPassword(id));
			assertEquals(storedPassword(id), users.getEncryptedPassword("n'ew\\pw"));
		} finally {
			DPLogger.DB_QUERY.removeHandler(log);
			DPLogger.DB_QUERY.setLevel(level);
		}
		// StreamHandler buffers its output, so it is flushed before the captured text is read.
		log.flush();
		// the plain text goes to the database as a parameter, so the query log does not hold it
		assertFalse(queries.toString().contains("ew\\pw"), queries.toString());
	}

	@Test
	void accountBelongsToOneLiveUser() throws Exception {
		User first = user("acct-first", P + "shared");
		long firstID = users.registerUser(first);
		assertTrue(firstID > 0);

		User second = user("acct-second", P + "shared");
		// -2: a second live user may not register with the same account, and no row is written for
		// it.
		assertEquals(-2, users.registerUser(second));
		assertEquals(0, ManagerDatabase.select("SELECT * FROM Users WHERE User_Name = '" + P + "acct-second'").length);

		// keeping one's own account is no clash; taking another user's is
		assertEquals(1, users.modifyUser(first));
		second.setAccount(null);
		long secondID = users.registerUser(second);
		// Without an account the second user registers, and gets an ID higher than the first.
		assertTrue(secondID > firstID);
		second.setAccount(P + "shared");
		assertEquals(-2, users.modifyUser(second));

		// once the account is deleted it is free again, and a second delete finds nothing
		first.setPassword("x");
		assertEquals(1, users.modifyUser(first));
		// deleteUserAccount returns 1 and clears both the password and the account. The repeat
		// call returns 0 even though the User object names the account again.
		assertEquals(1, users.deleteUserAccount(first));
		assertNull(storedPassword(firstID));
		assertNull(users.getUserDetails(firstID).getAccount());
		first.setAccount(P + "shared");
		assertEquals(0, users.deleteUserAccount(first));
		// With the account now free, the second user can take it.
		assertEquals(1, users.modifyUser(second));
		assertEquals(P + "shared", users.getUserDetails(secondID).getAccount());
	}

	@Test
	void modifiedAccountReplacesTheOldOne() throws Exception {
		User user = user("acct-old", P + "old");
		long id = users.registerUser(user);
		user.setAccount(P + "new");
		assertEquals(1, users.modifyUser(user));
		assertEquals(P + "new", users.getUserDetails(id).getAccount());
		// Once replaced, the old account is free again, so a new user may register with it.
		assertTrue(users.registerUser(user("acct-taker", P + "old")) > id);
	}

	@Test
	void deletingWhatDoesNotExistChangesNothing() throws Exception {
		long id = users.registerUser(user("keep", null));
		// An ID 1000 beyond the largest is taken as belonging to no user.
		long unknown = users.getMaxUserID() + 1000;

		// Each miss returns 0: an unknown ID, a known ID with an unregistered MAC, and an unknown
		// ID with an empty MAC list.
		assertEquals(0, users.deleteUser(unknown, null));
		assertEquals(0, users.deleteUser(id, P + ":none"));
		assertEquals(0, users.deleteUserById(unknown, new ArrayList<String>()));
		User ghost = user("ghost", null);
		ghost.setUserID(unknown);
		// -1 for an unknown ID, and the existing user's name stays unchanged.
		assertEquals(-1, users.modifyUser(ghost));
		assertEquals(P + "keep", users.getUserDetails(id).getName());

		assertEquals(1, users.deleteUser(id, null));
		// a user is deleted once: the delete date is not overwritten
		assertEquals(0, users.deleteUser(id, null));
		// deleteUserById on a user already deleted also returns 0, here with a null MAC list.
		assertEquals(0, users.deleteUserById(id, null));
	}

	@Test
	void userWithCurrentTerminalIsKeptUntilTheTerminalLeaves() throws Exception {
		long id = users.registerUser(user("owner", P + "owner"));
		for (String mac : new String[] {P + ":a'1", P + ":a2"}) {
			assertEquals(1, users.registerTerminal(terminal(id, mac)));
			// The quote in the MAC is doubled to form the SQL literal.
			ManagerDatabase.execute("INSERT INTO PermittedLocations VALUES ('" + mac.replace("'", "''") + "', 1)");
		}
		// -3: the MAC is already registered.
		assertEquals(-3, users.registerTerminal(terminal(id, P + ":a'1")));
		// A disposal row owned by the user, which must vanish with the user at the end.
		ManagerDatabase.execute("INSERT INTO DisposalTerminal (Terminal_UserID, Terminal_MACAddress, addresstype) VALUES (" + id + ", '" + P + ":a3', 1)");
		ManagerDatabase.execute("INSERT INTO CurrentLocation VALUES ('" + P + ":a2', 1, 1)");

		// -4 while a2 is in CurrentLocation.
		assertEquals(-4, users.deleteUser(id, P + ":a2"));
		List<String> macs = new ArrayList<String>();
		// -1, with the blocking MAC added to macs; the user and both permissions remain.
		assertEquals(-1, users.deleteUserById(id, macs));
		assertEquals(List.of(P + ":a2"), macs);
		assertEquals(2, ManagerDatabase.select("SELECT * FROM PermittedLocations WHERE MACAddress LIKE '" + P + ":a%'").length);
		assertNotNull(users.getUserDetails(id));

		ManagerDatabase.execute("DELETE FROM CurrentLocation WHERE MACAddress = '" + P + ":a2'");
		// After a2 leaves CurrentLocation the delete succeeds. macs, already holding a2 from the
		// failed call, ends with two entries.
		assertEquals(1, users.deleteUserById(id, macs));
		assertEquals(2, macs.size());
		assertNull(users.getUserDetails(id));
		for (String table : new String[] {"PermittedLocations WHERE MACAddress", "Terminal WHERE Terminal_MACAddress",
				"DisposalTerminal WHERE Terminal_MACAddress"}) {
			assertEquals(0, ManagerDatabase.select("SELECT * FROM " + table + " LIKE '" + P + ":a%'").length, table);
		}
	}

	@Test
	void searchesMatchLikeCharactersLiterally() throws Exception {
		User percent = user("50%_off'\\", null);
		percent.setOrganization("Dept 10%");
		long percentID = users.registerUser(percent);
		// The organization is written through modifyUser after registration.
		users.modifyUser(percent);
		users.registerUser(user("50x1off", null));

		// P + "50%_" finds only the literal name and not "50x1off", which it would also match if %
		// and _ acted as LIKE wildcards.
		LinkedList found = users.searchUser(0, P + "50%_", "", "", "", "", "", null);
		assertEquals(1, found.size());
		assertEquals(percentID, ((User) found.get(0)).getUserID());
		assertEquals(P + "50%_off'\\", ((User) found.get(0)).getName());
		// '*' is the wildcard here, so "50*off" matches both names.
		assertEquals(2, users.searchUser(0, P + "50*off", "", "", "", "", "", null).size());
		// The fifth argument matches the organization "Dept 10%" by the part "10%", narrowing the
		// two name matches to one.
		found = users.searchUser(0, P + "50", "", "", "10%", "", "", null);
		assertEquals(1, found.size());

		User wanted = new User();
		wanted.setIdentification("");
		wanted.setName(P + "50%_off'\\");
		wanted.setKana("");
		wanted.setMailAddress("");
		wanted.setOrganization("");
		wanted.setAddress("");
		wanted.setTelNumber("");
		wanted.setInfo("");
		// The name is the only field set; every other field is an empty string, and only the
		// literal name matches.
		UserTerminalList list = users.getWantedUserList(wanted);
		assertEquals(1, list.getUserList().size());
		assertEquals(percentID, list.getUserList().get(0).getUserID());
	}
}
