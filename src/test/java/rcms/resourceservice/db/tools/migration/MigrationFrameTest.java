package rcms.resourceservice.db.tools.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static rcms.resourceservice.db.tools.guicomponents.ChooserTestSupport.*;


import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.RSConnectorIF;
import rcms.resourceservice.db.TestDatabase;
import rcms.resourceservice.db.tools.guicomponents.DBConnectionPanel;
import rcms.resourceservice.db.tools.guicomponents.DuckCadConfigChooserTree;
import rcms.resourceservice.db.tools.guicomponents.RsConfigChooserTree;

/**
 * MigrationFrame as a user runs it (settings from the migration.dat in the test class path): a wrong RS3 password is reported,
 * then connect, export a DuckCAD configuration into an RS3 folder, disconnect. The RS3 user is the database
 * login, so the test works in a folder of its own under that user's home.
 */
public class MigrationFrameTest {

	private RSConnectorIF rs;
	private Directory folder;

	@After
	public void tearDown() throws Exception {
		// Windows are closed first, even when the test stopped part way; the folder is removed
		// before the connection that removes it is closed.
		disposeWindows();
		if (rs != null) {
			// folder stays null when the test failed before makeDirectory returned, and then
			// nothing is removed.
			if (folder != null)
				rs.removeDirectory(folder);
			rs.closeConnection();
		}
	}

	/** Fills a connection panel with the test server's settings, password apart. */
	private static void settings(DBConnectionPanel panel, String url) {
		String db = url.substring(url.lastIndexOf('/') + 1);
		panel.setDbHostname(TestDatabase.HOST);
		panel.setDbPort(TestDatabase.PORT);
		panel.setDbName(db);
		panel.setDbLoginName(TestDatabase.USER);
	}

	@Test
	public void connectExportDisconnect() throws Exception {
		rs = TestDatabase.connect();
		String login = TestDatabase.USER;
		// The test folder is made under the login's home, so the home is created when the login
		// has none yet.
		if (rs.getHomeDirectory(login) == null)
			rs.addHomeDirectory(login);
		folder = new Directory();
		folder.setUser(login);
		folder.setName(TestDatabase.newUser("migration"));
		// A folder's full path ends in "/", so the stored configuration's path is this path with
		// "evb" appended.
		folder.setFullPath("/" + login + "/" + folder.getName() + "/");
		folder = rs.makeDirectory(folder);

		// The frame is built and shown on the event dispatch thread, as Swing requires.
		MigrationFrame frame = edt(() -> {
			MigrationFrame f = new MigrationFrame();
			f.setVisible(true);
			return f;
		});
		// migration.dat was read, its last line (no newline) too: RS3 on MySQL; the RS3 panel comes first in the frame, then the DuckCAD one
		assertEquals("MySQL", find(frame, JComboBox.class).getSelectedItem());
		DBConnectionPanel rsPanel = all(frame, DBConnectionPanel.class).get(0);
		DBConnectionPanel duckCadPanel = all(frame, DBConnectionPanel.class).get(1);
		assertEquals("rs3test", rsPanel.getDbLoginName());
		edt(() -> {
			settings(rsPanel, TestDatabase.url());
			settings(duckCadPanel, MigrationUtilitiesTest.duckCadUrl());
			duckCadPanel.setDbPassword(TestDatabase.PASSWORD);
			rsPanel.setDbPassword("wrong" + TestDatabase.PASSWORD);
			return null;
		});

		// a wrong RS3 password: the failed connection is reported, nothing connects
		SwingUtilities.invokeLater(() -> button(frame, "Connect to the databases").doClick());
		assertTrue(answer("Error", null, OK).contains("Can not connect to the database " + TestDatabase.DB));
		assertTrue(edt(() -> button(frame, "Connect to the databases").isVisible()));

		// connect: both trees fill
		edt(() -> {
			rsPanel.setDbPassword(TestDatabase.PASSWORD);
			return null;
		});
		click(button(frame, "Connect to the databases"));
		assertTrue(edt(() -> button(frame, "Disconnect").isVisible()));
		DuckCadConfigChooserTree duckCadTree = find(frame, DuckCadConfigChooserTree.class);
		RsConfigChooserTree rsTree = find(frame, RsConfigChooserTree.class);
		TreePath evb = path(duckCadTree, "/examples/evb");
		TreePath target = path(rsTree, folder.getFullPath());
		assertNotNull(evb);
		assertNotNull(target);

		// export without a DuckCAD selection: reported as failed
		AbstractButton export = button(frame, "Export an DuckCAD configuration to RS3");
		edt(() -> {
			duckCadTree.clearSelection();
			rsTree.setSelectionPath(target);
			return null;
		});
		// Queued for the same reason: the failure is reported in a modal dialog.
		SwingUtilities.invokeLater(() -> export.doClick());
		assertEquals("Can't fill the Resource Service DB", answer("Error", null, OK));
		assertTrue(edt(() -> all(frame, JProgressBar.class).stream().anyMatch(p -> "Failed.".equals(p.getString()))));

		// export, clicked twice while it runs: select the DuckCAD configuration and the RS3 folder; the name proposed is the DuckCAD one
		edt(() -> {
			duckCadTree.setSelectionPath(evb);
			rsTree.setSelectionPath(target);
			// Both clicks run in one task on the event dispatch thread, so the second comes while
			// the first export is still under way.
			export.doClick();
			export.doClick();
			return null;
		});
		waitFor(() -> all(frame, JProgressBar.class).stream().anyMatch(p -> "Done.".equals(p.getString())));
		Directory stored = rs.getDirectory(login, folder.getFullPath() + "evb");
		assertEquals("EvbFM", rs.retrieveFullConfiguration(stored).getThisResource().getName());
		// The RS3 tree shows the new configuration some time after the export; this waits up to
		// 100 × 100 ms = 10 s.
		for (int i = 0; i < 100 && path(rsTree, stored.getFullPath()) == null; i++)
			Thread.sleep(100);
		assertNotNull(path(rsTree, stored.getFullPath()));
		// the second click started no second export
		for (int i = 0; i < 20 && rs.getVersionsForDirectory(stored).size() == 1; i++)
			Thread.sleep(100);
		assertEquals(1, rs.getVersionsForDirectory(stored).size());

		// disconnect: the DuckCAD tree empties, Connect is offered again and works again
		click(button(frame, "Disconnect"));
		assertTrue(edt(() -> button(frame, "Connect to the databases").isVisible()));
		assertNull(duckCadTree.getModel().getRoot());
		click(button(frame, "Connect to the databases"));
		assertNotNull(path(duckCadTree, "/examples/evb"));
		click(button(frame, "Disconnect"));
	}
}
