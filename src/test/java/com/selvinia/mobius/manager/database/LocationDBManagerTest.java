/*
 * Runs every location scenario against the geographic, network and organization managers through
 * one adapter type. Each Tree subclass forwards its calls to one manager and casts to that tree's
 * location class, while the shared helpers read the tree's table directly with SQL to check what
 * the manager wrote. Every test loops over all three trees and prefixes its paths with t2 plus the
 * table's first letter, so the trees never share a path and cleanup can delete by prefix.
 */
package com.selvinia.mobius.manager.database;

import static org.junit.jupiter.api.Assertions.*;

import com.selvinia.db.OrderedMap;
import com.selvinia.mobius.location.GLocation;
import com.selvinia.mobius.location.NGOLocation;
import com.selvinia.mobius.location.NLocation;
import com.selvinia.mobius.location.Organization;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The geographical, network and organization trees, through the three managers
 * DataManager hands out. Each scenario runs once per tree; paths of this class begin with t2.
 */
class LocationDBManagerTest {

	/** One location tree: its manager's calls, its table, and how a row of another table refers to it. */
	private abstract static class Tree {
		/**
		 * Table name, also the prefix of its id, adddate and deletedate columns.
		 */
		final String table;
		/** Results of deleteLocation and replaceDisplayName for an ID that does not exist. */
		final int deleteMissing, renameMissing;
		/** The modules getRelatedLocations names after referSql has run. */
		final String[] modules;

		Tree(String table, int deleteMissing, int renameMissing, String... modules) {
			this.table = table;
			this.deleteMissing = deleteMissing;
			this.renameMissing = renameMissing;
			this.modules = modules;
		}

		/**
		 * Each abstract call maps one to one onto the tree's manager; the casts in each subclass
		 * mean only that tree's location class can be passed.
		 */
		abstract NGOLocation create();
		abstract int register(NGOLocation loc) throws Exception;
		abstract int rename(NGOLocation loc) throws Exception;
		abstract int check(NGOLocation loc) throws Exception;
		abstract int move(NGOLocation src, NGOLocation dest, String parent) throws Exception;
		abstract int delete(List<NGOLocation> locs) throws Exception;
		abstract int modify(List<NGOLocation> locs) throws Exception;
		abstract List<?> existing(List<NGOLocation> locs) throws Exception;
		abstract List<?> get(long[] ids) throws Exception;
		abstract Map<Long, String[]> related(List<NGOLocation> locs) throws Exception;
		/**
		 * Highest location ID the manager reports; tests add to it to get an ID that no row has.
		 */
		abstract long maxID() throws Exception;
		/** Statements that make rows of other tables refer to location id. */
		abstract String[] referSql(long id);

		/**
		 * Builds an unsaved location addressed by path, as register, existing and move take it.
		 */
		NGOLocation loc(String path, String name) {
			NGOLocation loc = create();
			loc.setPath(path);
			loc.setDisplayName(name);
			return loc;
		}

		/**
		 * Builds a location carrying only an ID, as delete, rename, check and modify take it.
		 */
		NGOLocation loc(long id) {
			NGOLocation loc = create();
			loc.setID(id);
			return loc;
		}

		long id(String path) throws Exception {
			// The path is escaped for the SQL literal, and exactly one row must match, so callers
			// also use this as a check that a path exists once.
			OrderedMap[] rows = ManagerDatabase.select("SELECT " + table + "_id FROM " + table + " WHERE path = '" + DataManager.escapeSpecials(path) + "'");
			assertEquals(1, rows.length, path);
			return Long.parseLong(rows[0].get(0));
		}

		OrderedMap row(long id) throws Exception {
			// Reads the row straight from the table, bypassing the manager; indexing the first row
			// fails if the ID has no row.
			return ManagerDatabase.select("SELECT * FROM " + table + " WHERE " + table + "_id = " + id)[0];
		}
	}

	/** The three trees; built once the pool has started, as DataManager reads its dialect from the pool. */
	private static Tree[] trees;

	@BeforeAll
	static void start() throws Exception {
		ManagerDatabase.start();
		trees = new Tree[] {G(), N(), O()};
	}

	private static Tree G() {
		// Missing IDs give -3 for both delete and rename; referSql adds a Server and a Switch row,
		// and the expected modules are SENSOR and SWITCH, in that order.
		return new Tree("glocation", -3, -3, "SENSOR", "SWITCH") {
			GLocationDBManager m = DataManager.getObtainGLocationDBManager();
			NGOLocation create() { return new GLocation(); }
			int register(NGOLocation loc) throws Exception { return m.registerGLocation((GLocation) loc); }
			int rename(NGOLocation loc) throws Exception { return m.replaceDisplayName((GLocation) loc); }
			int check(NGOLocation loc) throws Exception { return m.checkLocation((GLocation) loc); }
			int move(NGOLocation src, NGOLocation dest, String parent) throws Exception { return m.moveGLocation(src, dest, parent); }
			int delete(List<NGOLocation> locs) throws Exception { return m.deleteLocation(locs); }
			int modify(List<NGOLocation> locs) throws Exception { return m.modifyLocation(locs); }
			List<?> existing(List<NGOLocation> locs) throws Exception { return m.existingLocationfFor(locs); }
			List<?> get(long[] ids) throws Exception { return m.getLocations(ids); }
			Map<Long, String[]> related(List<NGOLocation> locs) throws Exception { return m.getRelatedLocations(locs); }
			long maxID() throws Exception { return m.getMaxLocId(); }
			String[] referSql(long id) {
				return new String[] {"INSERT INTO Server (Name, IPAddress, GLocation_ID) VALUES ('t2l', '10.202.6.1', " + id + ")",
						"INSERT INTO Switch (Switchname, Glocation_ID) VALUES ('t2l', " + id + ")"};
			}
		};
	}

	private static Tree N() {
		// Only a Port row refers to a network location, and the expected module is PORT.
		return new Tree("nlocation", -3, -3, "PORT") {
			NLocationDBManager m = DataManager.getObtainNLocationDBManager();
			NGOLocation create() { return new NLocation(); }
			int register(NGOLocation loc) throws Exception { return m.registerNLocation((NLocation) loc); }
			int rename(NGOLocation loc) throws Exception { return m.replaceDisplayName((NLocation) loc); }
			int check(NGOLocation loc) throws Exception { return m.checkLocation((NLocation) loc); }
			int move(NGOLocation src, NGOLocation dest, String parent) throws Exception { return m.moveNLocation(src, dest, parent); }
			int delete(List<NGOLocation> locs) throws Exception { return m.deleteLocation(locs); }
			int modify(List<NGOLocation> locs) throws Exception { return m.modifyLocation(locs); }
			List<?> existing(List<NGOLocation> locs) throws Exception { return m.existingLocationfFor(locs); }
			List<?> get(long[] ids) throws Exception { return m.getLocations(ids); }
			Map<Long, String[]> related(List<NGOLocation> locs) throws Exception { return m.getRelatedLocations(locs); }
			long maxID() throws Exception { return m.getMaxLocId(); }
			String[] referSql(long id) {
				return new String[] {"INSERT INTO Port (portname, portnumber, switch_id, nlocation_id) VALUES ('t2l', 1, 0, " + id + ")"};
			}
		};
	}

	private static Tree O() {
		// Unlike the other two trees, deleting a missing organization returns 0 and renaming one
		// returns -2.
		return new Tree("organization", 0, -2, "SWITCH") {
			OrganizationDBManager m = DataManager.getObtainOrganizationDBManager();
			NGOLocation create() { return new Organization(); }
			int register(NGOLocation loc) throws Exception { return m.registerOrganization((Organization) loc); }
			int rename(NGOLocation loc) throws Exception { return m.replaceDisplayName((Organization) loc); }
			int check(NGOLocation loc) throws Exception { return m.checkLocation((Organization) loc); }
			int move(NGOLocation src, NGOLocation dest, String parent) throws Exception { return m.moveOrganization(src, dest, parent); }
			int delete(List<NGOLocation> locs) throws Exception { return m.deleteLocation(locs); }
			int modify(List<NGOLocation> locs) throws Exception { return m.modifyLocation(locs); }
			List<?> existing(List<NGOLocation> locs) throws Exception { return m.existingLocationfFor(locs); }
			List<?> get(long[] ids) throws Exception { return m.getLocations(ids); }
			Map<Long, String[]> related(List<NGOLocation> locs) throws Exception { return m.getRelatedLocations(locs); }
			long maxID() throws Exception { return m.getMaxLocId(); }
			String[] referSql(long id) {
				return new String[] {"INSERT INTO Switch (Switchname, Organization_ID) VALUES ('t2l', " + id + ")"};
			}
		};
	}

	@AfterAll
	static void cleanUp() throws Exception {
		for (Tree tree : trees) {
			// Paths keep their t2 prefix after moves, since moves only put them under other t2
			// paths, so one LIKE per table removes everything the tests registered.
			ManagerDatabase.execute("DELETE FROM " + tree.table + " WHERE path LIKE 't2%'");
		}
		// The referring rows all share the name t2l, at most one per tree for each table.
		ManagerDatabase.execute("DELETE FROM Server WHERE Name = 't2l'");
		ManagerDatabase.execute("DELETE FROM Switch WHERE Switchname = 't2l'");
		ManagerDatabase.execute("DELETE FROM Port WHERE portname = 't2l'");
	}

	@Test
	void registersRenamesMovesRelatesAndDeletesLocations() throws Exception {
		for (Tree t : trees) {
			// p is t2g, t2n or t2o, keeping each tree's paths apart.
			String p = "t2" + t.table.charAt(0);
			assertEquals(1, t.register(t.loc(p + "A", "A")));
			assertEquals(1, t.register(t.loc(p + "B", "B")));
			// The Java literal holds a single backslash, the path separator, so C sits below B.
			assertEquals(1, t.register(t.loc(p + "B\\c", "C")));
			long a = t.id(p + "A"), b = t.id(p + "B"), c = t.id(p + "B\\c");
			assertEquals("B", t.row(b).get("display_name"));
			assertNotNull(t.row(b).get(t.table + "_adddate"));
			// maxID need only reach c; rows from other tests or earlier data may have higher IDs.
			assertTrue(t.maxID() >= c);
			assertEquals(1, t.check(t.loc(a)));
			// get with null returns all locations, and the first is expected to have ID 1.
			assertEquals(1L, ((NGOLocation) t.get(null).get(0)).getID(), t.table);
			List<?> two = t.get(new long[] {a, b});
			assertEquals(2, two.size());
			// existing matches by path alone, with the display name left null.
			assertEquals(List.of(p + "A"), t.existing(List.of(t.loc(p + "A", null))).stream().map(l -> ((NGOLocation) l).getPath()).toList());

			NGOLocation renamed = t.loc(a);
			renamed.setDisplayName("A2");
			assertEquals(1, t.rename(renamed));
			assertEquals("A2", t.row(a).get("display_name"));
			NGOLocation repathed = t.loc(a);
			repathed.setPath(p + "A2");
			// modify looks the row up by ID and replaces its path.
			assertEquals(1, t.modify(List.of(repathed)));
			assertEquals(p + "A2", t.row(a).get("path"));

			// a top-level location moves under another one with everything below it
			assertEquals(1, t.move(t.loc(p + "B", null), t.loc(p + "A2", null), null));
			// The new path is the destination path, a backslash and the moved path: for the
			// geographic tree t2gA2\t2gB, with the child following as t2gA2\t2gB\c.
			assertEquals(p + "A2\\" + p + "B", t.row(b).get("path"));
			assertEquals(p + "A2\\" + p + "B\\c", t.row(c).get("path"));

			// With nothing referring to b yet, getRelatedLocations returns null rather than an
			// empty map.
			assertNull(t.related(List.of(t.loc(b))));
			for (String sql : t.referSql(b)) {
				ManagerDatabase.execute(sql);
			}
			Map<Long, String[]> related = t.related(List.of(t.loc(a), t.loc(b)));
			// a is asked for too but is absent from the keys, as no row refers to it.
			assertEquals(List.of(b), List.copyOf(related.keySet()));
			assertArrayEquals(t.modules, related.get(b), t.table);

			// a is now b's parent, yet only the listed locations get a delete date and b stays
			// active; deleted rows also stay in the table.
			assertEquals(1, t.delete(List.of(t.loc(a), t.loc(c))));
			assertNotNull(t.row(a).get(t.table + "_deletedate"));
			assertNotNull(t.row(c).get(t.table + "_deletedate"));
			assertNull(t.row(b).get(t.table + "_deletedate"));
		}
	}

	@Test
	void movesALocationWithoutTheSiblingItsPathBegins() throws Exception {
		for (Tree t : trees) {
			String p = "t2" + t.table.charAt(0);
			// Osaka2 begins with the text Osaka but is a sibling, not a child.
			for (String path : new String[] {"Japan", "Osaka", "Osaka\\ku", "Osaka2"}) {
				assertEquals(1, t.register(t.loc(p + path, path)));
			}
			long ku = t.id(p + "Osaka\\ku"), osaka2 = t.id(p + "Osaka2");
			// Moving Osaka must carry Osaka\ku with it and leave Osaka2, whose path merely shares
			// the prefix.
			assertEquals(1, t.move(t.loc(p + "Osaka", null), t.loc(p + "Japan", null), null));
			// Only the single-row assertion inside id matters here: the moved path must now exist
			// exactly once.
			t.id(p + "Japan\\" + p + "Osaka");
			assertEquals(p + "Japan\\" + p + "Osaka\\ku", t.row(ku).get("path"));
			assertEquals(p + "Osaka2", t.row(osaka2).get("path"), t.table);
		}
	}

	@Test
	void refusesAnActivePathTwiceAndRevivesADeletedOne() throws Exception {
		for (Tree t : trees) {
			String p = "t2" + t.table.charAt(0);
			assertEquals(1, t.register(t.loc(p + "D", "D")));
			long d = t.id(p + "D");
			// -4 means the active path is already taken, whatever the display name, and the same
			// holds for a child path.
			assertEquals(-4, t.register(t.loc(p + "D", "other")));
			assertEquals(1, t.register(t.loc(p + "D\\e", "e")));
			assertEquals(-4, t.register(t.loc(p + "D\\e", "e")), t.table);
			assertEquals(1, t.delete(List.of(t.loc(d))));

			// Registering a deleted path again reuses its row: the ID stays, the display name and
			// add date come from the new location, and the delete date is cleared.
			NGOLocation again = t.loc(p + "D", "D2");
			again.setAddDate("2024-01-02 03:04:05");
			assertEquals(1, t.register(again), t.table);
			OrderedMap row = t.row(t.id(p + "D"));
			assertEquals(String.valueOf(d), row.get(t.table + "_id"));
			assertEquals("D2", row.get("display_name"));
			assertEquals("2024-01-02 03:04:05", row.get(t.table + "_adddate"));
			assertNull(row.get(t.table + "_deletedate"));

			// matching the new path as a LIKE pattern does not make another path a duplicate
			assertEquals(1, t.register(t.loc(p + "Ex", "E")));
			// Read as LIKE patterns, _x would match the Ex just registered and % would match every
			// path of the tree; each must still register as a new path.
			assertEquals(1, t.register(t.loc(p + "_x", "E")), t.table);
			assertEquals(1, t.register(t.loc(p + "%", "E")), t.table);
			// The single-row check shows _x was stored and matched literally.
			t.id(p + "_x");
		}
	}

	@Test
	void answersForLocationsThatDoNotExist() throws Exception {
		for (Tree t : trees) {
			String p = "t2" + t.table.charAt(0);
			// Adding 1000 to the highest ID gives one no row has, for example 1057 when the
			// maximum is 57.
			long missing = t.maxID() + 1000;
			NGOLocation unknown = t.loc(p + "M", "M");
			unknown.setID(missing);
			// Registering with an ID that does not exist fails with -3 and, as the next query
			// checks, inserts nothing for the path.
			assertEquals(-3, t.register(unknown));
			assertEquals(0, ManagerDatabase.select("SELECT * FROM " + t.table + " WHERE path = '" + p + "M'").length);
			assertEquals(t.deleteMissing, t.delete(List.of(t.loc(missing))));
			// The result is the same whether one or two missing IDs are listed.
			assertEquals(t.deleteMissing, t.delete(List.of(t.loc(missing), t.loc(missing + 1))));
			NGOLocation renamed = t.loc(missing);
			renamed.setDisplayName("M");
			assertEquals(t.renameMissing, t.rename(renamed));
			assertEquals(-3, t.check(t.loc(missing)));
			NGOLocation repathed = t.loc(missing);
			repathed.setPath(p + "M");
			assertEquals(-3, t.modify(List.of(repathed)));
			// Lookups by a missing ID or an unregistered path return null rather than an empty
			// list.
			assertNull(t.get(new long[] {missing}));
			assertNull(t.existing(List.of(t.loc(p + "M", null))));
		}
	}

	@Test
	void keepsQuotesAndBackslashesInNamesAndPaths() throws Exception {
		for (Tree t : trees) {
			String p = "t2" + t.table.charAt(0);
			// The path starts with a space and holds a quote and a backslash; the display name
			// holds a quote and a backslash as well.
			assertEquals(1, t.register(t.loc(p + " o'k\\x", "it's \\ here")));
			long q = t.id(p + " o'k\\x");
			assertEquals("it's \\ here", t.row(q).get("display_name"));

			NGOLocation renamed = t.loc(q);
			// The Java literal is two backslashes in a row, which must be stored as two and not
			// collapsed to one.
			renamed.setDisplayName("that's \\\\ all");
			assertEquals(1, t.rename(renamed));
			assertEquals("that's \\\\ all", t.row(q).get("display_name"));

			assertEquals(1, t.register(t.loc(p + " q'm", "m")));
			long m = t.id(p + " q'm");
			// existing has to match the quoted path and return that location's ID.
			assertEquals(List.of(m), t.existing(List.of(t.loc(p + " q'm", null))).stream().map(l -> ((NGOLocation) l).getID()).toList());
			NGOLocation repathed = t.loc(m);
			repathed.setPath(p + " r'm");
			assertEquals(1, t.modify(List.of(repathed)));
			// The move has to match both quoted paths, and for the geographic tree it yields t2g
			// o'k\x\t2g r'm.
			assertEquals(1, t.move(t.loc(p + " r'm", null), t.loc(p + " o'k\\x", null), null));
			assertEquals(p + " o'k\\x\\" + p + " r'm", t.row(m).get("path"));
		}
	}
}
