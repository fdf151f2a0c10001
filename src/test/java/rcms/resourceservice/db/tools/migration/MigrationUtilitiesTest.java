/*
 * Tests MigrationUtilities with two connections: one to the DuckCAD database named by duckCadUrl,
 * and one to the RS3 test database. A separate RS3 connection checks results independently of the
 * utility's own. DuckCAD configurations are found by building a DuckCadConfigChooserTree over the
 * utility's DuckCAD connection and searching it by full path. The tests cover the version check,
 * exports into RS3 folders, and refusals when the source or target is unsuitable; tearDown asserts
 * that both utility connections close.
 */
package rcms.resourceservice.db.tools.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.Group;
import rcms.resourceservice.db.RSConnectorIF;
import rcms.resourceservice.db.RSConnectorMySQL;
import rcms.resourceservice.db.TestDatabase;
import rcms.resourceservice.db.resource.Resource;
import rcms.resourceservice.db.resource.config.ConfigProperty;
import rcms.resourceservice.db.tools.guicomponents.DuckCadConfigChooserTree;

/**
 * MigrationUtilities against MariaDB with the DuckCAD stand-in (stubs/duckcad.sql) loaded in the database
 * DUCKCAD_TEST_DB (default duckcad, same server and login as TestDatabase), as MigrationFrame joins them.
 */
public class MigrationUtilitiesTest {

	/** The JDBC URL of the DuckCAD stand-in database. */
	static String duckCadUrl() {
		// The system property wins, and the environment variable is its default.
		String db = System.getProperty("DUCKCAD_TEST_DB", System.getenv("DUCKCAD_TEST_DB"));
		return "jdbc:mysql://" + TestDatabase.HOST + ":" + TestDatabase.PORT + "/" + (db == null || db.isEmpty() ? "duckcad" : db);
	}

	private MigrationUtilities utilities;
	private RSConnectorIF rs;
	private String user;

	@Before
	public void setUp() throws Exception {
		utilities = new MigrationUtilities();
		// RSConnectorMySQL is used only to open a JDBC connection to the DuckCAD database.
		utilities.setDuckCadDbConnector(new RSConnectorMySQL(duckCadUrl(), TestDatabase.USER, TestDatabase.PASSWORD).getdbConnection());
		utilities.setRSConnector(TestDatabase.connect());
		// A second RS3 connection, so results are read outside the utility's own connection.
		rs = TestDatabase.connect();
		// The RS3 user's name starts with "migration"; its home is made by the tests that need it.
		user = TestDatabase.newUser("migration");
	}

	@After
	public void tearDown() throws Exception {
		// Both close methods report success as true.
		assertTrue(utilities.closeDuckCadDbConnection());
		assertTrue(utilities.closeResourceServiceDbConnection());
		rs.closeConnection();
	}

	/** The DuckCAD configuration of the tree, as MigrationFrame takes it from the selected node. */
	private Directory duckCad(String fullPath) {
		// The tree is built without being shown; a breadth-first walk over all its nodes finds the
		// directory whose full path matches.
		DuckCadConfigChooserTree tree = new DuckCadConfigChooserTree();
		tree.displayConfigChooserTree(utilities.getDuckCadDbConnector());
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		for (Enumeration<?> e = root.breadthFirstEnumeration(); e.hasMoreElements();) {
			Directory dir = (Directory) ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
			if (fullPath.equals(dir.getFullPath()))
				return dir;
		}
		throw new AssertionError("no " + fullPath + " in the DuckCAD tree");
	}

	@Test
	public void versionIsCheckedAndAnotherVersionRefused() throws Exception {
		assertTrue(utilities.checkDuckCadVersion());
		// another version, in a temporary table of this connection only that hides the stand-in's table
		Connection duckCad = utilities.getDuckCadDbConnector();
		try (Statement s = duckCad.createStatement()) {
			// The table exists only on this connection and hides the permanent version table
			// there; 1.12 is refused, 1.13 accepted.
			s.execute("CREATE TEMPORARY TABLE version (version VARCHAR(16))");
			s.execute("INSERT INTO version VALUES ('1.12')");
			assertFalse(utilities.checkDuckCadVersion());
			s.execute("DELETE FROM version");
			s.execute("INSERT INTO version VALUES ('1.13')");
			assertTrue(utilities.checkDuckCadVersion());
			s.execute("DROP TEMPORARY TABLE version");
		}
	}

	@Test
	public void exportStoresTheConfigurationWithItsResourcesAndProperties() throws Exception {
		Directory home = rs.addHomeDirectory(user);
		// The arguments are the DuckCAD source, the RS3 target folder, the new name and the
		// version comment.
		assertTrue(utilities.fillResourceService(duckCad("/examples/evb"), home, "evb", "from DuckCAD"));

		Directory stored = rs.getDirectory(user, "/" + user + "/evb");
		assertNotNull(stored);
		assertTrue(stored.isLinkedToFullConfiguration());
		assertEquals("from DuckCAD", stored.getVersionComment());
		Group group = rs.retrieveFullConfiguration(stored);
		assertEquals("EvbFM", group.getThisResource().getName());
		// Three child resources and one connection; the second child carries the property checked
		// next.
		assertEquals(3, group.getNumChildrenResources());
		assertEquals(1, group.getNumConfigConnections());
		Resource evm = group.getChildResourceAt(1);
		assertEquals("fakeLumiSectionDuration", evm.getPropertyAt(0).getName());
		assertEquals("20", evm.getPropertyAt(0).getValue());
		List<ConfigProperty> properties = rs.getConfigProperties(stored);
		// Exactly one configuration property is stored, holding the DuckCAD text.
		assertEquals(1, properties.size());
		assertEquals("An event builder", properties.get(0).getValue());

		// a second one, from a DuckCAD subfolder into an RS3 subfolder, under another name
		Directory folder = new Directory();
		folder.setUser(user);
		folder.setName("tracker");
		folder.setFullPath("/" + user + "/tracker/");
		folder = rs.makeDirectory(folder);
		// Another source, a target subfolder, a new name and an empty comment.
		assertTrue(utilities.fillResourceService(duckCad("/subsystems/tracker/local"), folder, "tib", ""));
		stored = rs.getDirectory(user, "/" + user + "/tracker/tib");
		assertEquals("TrackerFM", rs.retrieveFullConfiguration(stored).getThisResource().getName());
		assertEquals("pedestals", rs.getConfigProperties(stored).get(0).getValue());
	}

	@Test
	public void exportNeedsAConfigurationAndAFolder() throws Exception {
		Directory home = rs.addHomeDirectory(user);
		// the tree's root or a DuckCAD folder is selected: nothing to export
		assertFalse(utilities.fillResourceService(duckCad("/"), home, "x", ""));
		assertFalse(utilities.fillResourceService(duckCad("/examples/"), home, "x", ""));
		// an RS3 configuration is selected as target
		assertTrue(utilities.fillResourceService(duckCad("/examples/minimal"), home, "minimal", ""));
		Directory config = rs.getDirectory(user, "/" + user + "/minimal");
		// A configuration as target is refused; the home holds only "minimal", as the count of 1
		// shows.
		assertFalse(utilities.fillResourceService(duckCad("/examples/minimal"), config, "x", ""));
		assertEquals(1, rs.lsDirectory(home).length);
	}
}
