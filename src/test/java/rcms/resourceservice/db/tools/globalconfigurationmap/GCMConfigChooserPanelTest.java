/*
 * Swing tests of GCMConfigChooserPanel over the live test database. The first test stores two
 * versions of a configuration and presses Refresh. It waits on a semaphore fed by the display
 * listener, then checks the selection events from single and double clicks, the text field, and
 * the History Manager table, where ticking an older row selects that version. The second test
 * copies a configuration and runs a paste twice, cancelled and then confirmed, and expects the
 * copy in the database.
 */
package rcms.resourceservice.db.tools.globalconfigurationmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static rcms.resourceservice.db.tools.guicomponents.ChooserTestSupport.*;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

import rcms.resourceservice.db.RSConnectorIF;
import rcms.resourceservice.db.TestDatabase;
import rcms.resourceservice.db.tools.guicomponents.HistoryFrame;
import rcms.resourceservice.db.tools.guicomponents.RsConfigChooserSelectionListener;
import rcms.resourceservice.db.tools.guicomponents.RsConfigChooserTree;

/**
 * GCMConfigChooserPanel on a MariaDB RS3: Refresh, clicks and the History Manager.
 */
public class GCMConfigChooserPanelTest {

	/**
	 * Kept in a field so tearDown can close it even when a test fails partway through. The null
	 * check covers a failure before connect returns.
	 */
	private RSConnectorIF rs;

	@After
	public void tearDown() throws Exception {
		disposeWindows();
		if (rs != null)
			rs.closeConnection();
	}

	@Test
	public void refreshClicksAndHistoryManager() throws Exception {
		rs = TestDatabase.connect();
		String user = TestDatabase.newUser("gcm");
		String cfg = "/" + user + "/maps/gcm";
		GCMConfigChooserPanel panel = edt(() -> new GCMConfigChooserPanel());
		Semaphore displays = new Semaphore(0);
		List<String> clicks = new ArrayList<String>();
		panel.setRsConnector(rs);
		// Each display event releases one permit, so the test can wait for a refresh to finish.
		panel.addRsConfigChooserDisplayListener(e -> displays.release());
		panel.addRsConfigChooserSelectionListener(new RsConfigChooserSelectionListener() {
			public void configSelectedOneClick(EventObject e) {
				// The selected directory is read when the event arrives, so the version recorded
				// is the one selected at that click.
				clicks.add("one:" + panel.getSelectedDirectory().getVersion());
			}

			public void configSelectedDoubleClick(EventObject e) {
				clicks.add("double:" + panel.getSelectedDirectory().getVersion());
			}
		});
		show(panel);
		RsConfigChooserTree tree = find(panel, RsConfigChooserTree.class);
		edt(() -> {
			panel.displayConfigChooser(user);
			return null;
		});

		store(rs, user, cfg, "fm1", "first");
		store(rs, user, cfg, "fm2", "second");
		// Drops permits from earlier displays, so tryAcquire waits for the display caused by
		// Refresh.
		displays.drainPermits();
		click(button(panel, "Refresh"));
		assertTrue(displays.tryAcquire(20, TimeUnit.SECONDS));
		TreePath path = path(tree, cfg);

		mouse(tree, path, MouseEvent.BUTTON1, 1);
		mouse(tree, path, MouseEvent.BUTTON1, 2);
		// Both clicks select the latest stored version, 2.
		assertEquals(List.of("one:2", "double:2"), clicks);
		assertEquals(cfg, edt(() -> find(panel, JTextField.class).getText()));

		HistoryFrame history = openHistory(tree, path);
		TableModel model = find(history, JTable.class).getModel();
		assertEquals(2, model.getRowCount());
		// Row 1 is version 2, whose comment is "second". Its tick in column 0 marks the current
		// selection.
		assertEquals("second", model.getValueAt(1, 4));
		assertEquals(Boolean.TRUE, model.getValueAt(1, 0));
		clicks.clear();
		edt(() -> {
			// Ticking row 0 fires a single-click selection of version 1.
			model.setValueAt(Boolean.TRUE, 0, 0);
			return null;
		});
		assertEquals(List.of("one:1"), clicks);
		assertEquals(1, panel.getSelectedDirectory().getVersion());
	}

	@Test
	public void copyAndPaste() throws Exception {
		rs = TestDatabase.connect();
		String user = TestDatabase.newUser("gcmcopy");
		store(rs, user, "/" + user + "/cfg", "fm", "c");
		GCMConfigChooserPanel panel = edt(() -> new GCMConfigChooserPanel());
		panel.setRsConnector(rs);
		show(panel);
		RsConfigChooserTree tree = find(panel, RsConfigChooserTree.class);
		edt(() -> {
			panel.displayConfigChooser(user);
			return null;
		});
		TreePath cfg = path(tree, "/" + user + "/cfg");
		edt(() -> {
			tree.setSelectionPath(cfg);
			panel.copy();
			tree.setSelectionRow(0);
			return null;
		});
		// a cancelled paste ends there, without an error to answer, and keeps the copy for the next paste
		for (String button : new String[] {UIManager.getString("OptionPane.cancelButtonText"), OK}) {
			Thread paste = panel.new ThreadPaste();
			paste.start();
			answer("Paste", null, button);
			// The join is bounded, so a paste thread that hangs fails the assertion instead of
			// blocking the test.
			paste.join(20000);
			assertFalse(paste.isAlive());
		}
		assertNotNull(rs.getDirectory(user, "/" + user + "/CopyOfcfg"));
	}
}
