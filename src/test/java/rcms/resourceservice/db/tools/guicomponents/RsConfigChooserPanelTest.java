/*
 * Drives an RsConfigChooserPanel, shown in a frame, against a fresh user of the test database by
 * clicking its buttons and tree rows and answering its dialogs. It then checks both the tree and
 * what the connector itself reports. setUp registers a display listener that releases one
 * semaphore permit per redisplay and a selection listener that records clicks; the helpers wait on
 * that semaphore, on the hidden progress bar and on the re-enabled Refresh button, so each step
 * sees the finished tree. Property-change and table-model listeners record any change fired off
 * the event dispatch thread, and tearDown fails the test if one was seen.
 */
package rcms.resourceservice.db.tools.guicomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static rcms.resourceservice.db.tools.guicomponents.ChooserTestSupport.*;

import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import rcms.common.db.DBConnectorException;
import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.RSConnectorIF;
import rcms.resourceservice.db.TestDatabase;

/**
 * The jobs of RsConfigChooserPanel, HistoryFrame and CopyFrame on a MariaDB RS3, driven through the panel's buttons,
 * tree clicks and dialogs.
 */
public class RsConfigChooserPanelTest {

	/**
	 * The Delete confirmation dialogs are found by the look and feel's default option-pane title,
	 * not by a fixed text.
	 */
	private static final String CONFIRM = UIManager.getString("OptionPane.titleText");

	private RSConnectorIF rs;
	private String user;
	private String home;
	private RsConfigChooserPanel panel;
	private RsConfigChooserTree tree;
	private JFrame frame;
	/**
	 * Starts with no permits, and each display event adds one. act drains it first, so a permit
	 * left by an earlier redisplay cannot satisfy the wait.
	 */
	private final Semaphore displays = new Semaphore(0);
	/**
	 * Entries read "one:<full path>" or "double:<full path>", in the order the listener was
	 * called.
	 */
	private final List<String> clicks = new ArrayList<String>();
	/** What was changed outside the event thread. */
	private final List<Object> offEdt = new Vector<Object>();
	/**
	 * Attached to the tree, the Refresh button and the history progress bar; it stores only the
	 * property name of each off-thread change.
	 */
	private final PropertyChangeListener edtCheck = e -> {
		if (!SwingUtilities.isEventDispatchThread())
			offEdt.add(e.getPropertyName());
	};

	@Before
	public void setUp() throws Exception {
		// Each test gets its own connection and a new user made with the prefix "chooser".
		rs = TestDatabase.connect();
		user = TestDatabase.newUser("chooser");
		// Folder paths end with a slash throughout, so the home is "/<user>/".
		home = "/" + user + "/";
		// The panel is built on the event thread; edt returns the value the lambda produced.
		panel = edt(() -> new RsConfigChooserPanel());
		panel.setRsConnector(rs);
		panel.addRsConfigChooserDisplayListener(e -> displays.release());
		panel.addRsConfigChooserSelectionListener(new RsConfigChooserSelectionListener() {
			public void configSelectedOneClick(EventObject e) {
				// The selected directory is read when the event arrives, so the entry shows what
				// the panel selected at that click.
				clicks.add("one:" + panel.getSelectedDirectory().getFullPath());
			}

			public void configSelectedDoubleClick(EventObject e) {
				clicks.add("double:" + panel.getSelectedDirectory().getFullPath());
			}
		});
		frame = show(panel);
		// Assumes the panel holds one RsConfigChooserTree, the first one found.
		tree = find(panel, RsConfigChooserTree.class);
		tree.addPropertyChangeListener(edtCheck);
		button(panel, "Refresh").addPropertyChangeListener(edtCheck);
	}

	@After
	public void tearDown() throws Exception {
		// Windows and connection are closed before the off-thread check, so a failure there still
		// leaves nothing open.
		disposeWindows();
		rs.closeConnection();
		assertEquals(List.of(), offEdt);
	}

	private void display() throws Exception {
		edt(() -> {
			// With no home yet, this creates it, as the first test checks.
			panel.displayConfigChooser(user);
			return null;
		});
	}

	/** Presses the panel's button, answers its input dialog (if any) and waits for the tree to be displayed again. */
	private void act(String buttonText, String dialogTitle, String input, String answerButton) throws Exception {
		// Removes permits from earlier redisplays, so only the redisplay caused by this button
		// counts.
		displays.drainPermits();
		click(button(panel, buttonText));
		if (dialogTitle != null)
			answer(dialogTitle, input, answerButton);
		// Waits up to 20 seconds, and the failure message names the button.
		assertTrue(buttonText + " did not redisplay the tree", displays.tryAcquire(20, TimeUnit.SECONDS));
		// The display event can come before the background work ends, so the test also waits for
		// the panel to look idle.
		waitIdle();
	}

	private void waitIdle() throws Exception {
		waitFor(() -> !find(panel, JProgressBar.class).isVisible() && button(panel, "Refresh").isEnabled());
	}

	private void select(String fullPath) throws Exception {
		// A single left click on the row of that full path.
		mouse(tree, path(tree, fullPath), MouseEvent.BUTTON1, 1);
	}

	private Directory dir(String fullPath) throws Exception {
		Directory d = new Directory();
		d.setUser(user);
		d.setFullPath(fullPath);
		// Strips a trailing slash, then everything up to the last slash: "/u/f2/" gives "f2", and
		// "/u/f2/cfgCopy" gives "cfgCopy".
		d.setName(fullPath.replaceAll("/$", "").replaceAll(".*/", ""));
		return d;
	}

	/**
	 * Reads the home's children from the connector, not from the tree, so a duplicate folder would
	 * count as 2.
	 */
	private int childrenNamed(String name) throws Exception {
		int n = 0;
		for (Directory d : rs.lsDirectory(rs.getHomeDirectory(user)))
			if (d.getName().equals(name))
				n++;
		return n;
	}

	@Test
	public void refreshShowsTheHomeMadeOnFirstUseAndKeepsExpandedFolders() throws Exception {
		assertNull(rs.getHomeDirectory(user));
		display();
		assertNotNull(rs.getHomeDirectory(user));
		assertEquals(home, panel.getSelectedDirectory().getFullPath());
		// an empty folder is a leaf, the home too
		assertTrue(edt(() -> tree.getModel().isLeaf(tree.getModel().getRoot())));

		// store writes a configuration at that path with the given top resource name and comment;
		// folder a appears with it.
		store(rs, user, home + "a/cfg", "fm1", "first");
		act("Refresh", null, null, null);
		TreePath a = path(tree, home + "a/");
		assertNotNull(a);
		assertNotNull(path(tree, home + "a/cfg"));
		// Only a is expanded, so after the next refresh the test can tell kept expansion (a) from
		// new folders (b).
		edt(() -> {
			tree.expandPath(a);
			return null;
		});

		store(rs, user, home + "b/cfg2", "fm2", "second");
		act("Refresh", null, null, null);
		assertNotNull(path(tree, home + "b/cfg2"));
		// Both paths are looked up again after the refresh, and expansion is checked on the new
		// ones.
		TreePath a2 = path(tree, home + "a/"), b = path(tree, home + "b/");
		assertTrue(edt(() -> tree.isExpanded(a2)));
		assertFalse(edt(() -> tree.isExpanded(b)));
	}

	@Test
	public void newFolderRenameCopyPasteAndDelete() throws Exception {
		store(rs, user, home + "a/cfg", "fm1", "first");
		display();

		// The new folder goes under the selected node, here the home.
		select(home);
		act("New Folder", "New Folder", "f1", OK);
		assertNotNull(path(tree, home + "f1/"));
		assertEquals(1, childrenNamed("f1"));

		select(home + "f1/");
		act("Rename", "Rename", "f2", OK);
		assertNull(path(tree, home + "f1/"));
		assertNotNull(path(tree, home + "f2/"));

		select(home + "a/cfg");
		// Copy opens no dialog and causes no redisplay, so a plain click is enough.
		click(button(panel, "Copy"));
		select(home + "f2/");
		// Cancel in the name dialog: nothing is pasted, the copy is kept
		click(button(panel, "Paste"));
		answer("Paste", null, UIManager.getString("OptionPane.cancelButtonText"));
		// Any paste thread still running after the cancel is joined for up to 10 seconds, so the
		// next paste does not race it.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof RsConfigChooserPanel.ThreadPaste) {
				t.join(10000);
				assertFalse(t.isAlive());
			}
		act("Paste", "Paste", "cfgCopy", OK);
		assertNotNull(path(tree, home + "f2/cfgCopy"));
		// The copy keeps the source's top resource name, fm1.
		assertEquals("fm1", rs.retrieveFullConfiguration(rs.getDirectory(user, home + "f2/cfgCopy")).getThisResource().getName());

		select(home + "f2/");
		act("Delete", CONFIRM, null, YES);
		assertNull(path(tree, home + "f2/"));
		assertEquals(0, childrenNamed("f2"));
		// Deleting the folder also removed the configuration inside it.
		assertFalse(rs.directoryExist(dir(home + "f2/cfgCopy"), false));
		assertNotNull(path(tree, home + "a/cfg"));

		// Delete with nothing selected deletes nothing
		edt(() -> {
			tree.clearSelection();
			return null;
		});
		// act still waits for a redisplay, even though nothing is deleted.
		act("Delete", CONFIRM, null, YES);
		assertNotNull(path(tree, home + "a/cfg"));
	}

	@Test
	public void newFolderWithAnExistingNameGivesTheErrorAndCreatesNothing() throws Exception {
		store(rs, user, home + "a/cfg", "fm1", "first");
		display();
		select(home);
		// Not act: an Error dialog follows instead of a redisplay.
		click(button(panel, "New Folder"));
		answer("New Folder", "a", OK);
		// answer returns the message text of the dialog it closed.
		String message = answer("Error", null, OK);
		assertTrue(message, message.contains("already exists with the same name"));
		waitIdle();
		// The existing folder and its configuration are untouched.
		assertEquals(1, childrenNamed("a"));
		assertNotNull(rs.getDirectory(user, home + "a/cfg"));
	}

	@Test
	public void oneAndDoubleClickReachTheListenersAndShowThePath() throws Exception {
		store(rs, user, home + "cfg", "fm1", "first");
		display();
		TreePath cfg = path(tree, home + "cfg");
		mouse(tree, cfg, MouseEvent.BUTTON1, 1);
		// A single click also puts the full path into the panel's text field.
		assertEquals(home + "cfg", edt(() -> find(panel, JTextField.class).getText()));
		mouse(tree, cfg, MouseEvent.BUTTON1, 2);
		// Exactly two entries: the click with count 2 reached only the double-click callback.
		assertEquals(List.of("one:" + home + "cfg", "double:" + home + "cfg"), clicks);
	}

	@Test
	public void historyManagerShowsVersionsCopiesOneAndDeletesTheLaterOnes() throws Exception {
		// Three stores to one path give versions 1 to 3.
		for (int v = 1; v <= 3; v++)
			store(rs, user, home + "cfg", "fm" + v, "comment " + v);
		display();

		HistoryFrame history = openHistory(tree, path(tree, home + "cfg"));
		JTable table = find(history, JTable.class);
		TableModel model = table.getModel();
		// The history table's events count as off-thread changes too, and tearDown checks them.
		model.addTableModelListener(e -> {
			if (!SwingUtilities.isEventDispatchThread())
				offEdt.add(e);
		});
		find(history, JProgressBar.class).addPropertyChangeListener(edtCheck);
		assertEquals(3, model.getRowCount());
		for (int row = 0; row < 3; row++) {
			// Rows run from oldest to newest: column 1 holds the version as text, 3 is non-empty,
			// 4 is the comment, and 0 is ticked only on the newest row.
			assertEquals(String.valueOf(row + 1), model.getValueAt(row, 1));
			assertFalse(String.valueOf(model.getValueAt(row, 3)).isEmpty());
			assertEquals("comment " + (row + 1), model.getValueAt(row, 4));
			assertEquals(row == 2, model.getValueAt(row, 0));
		}

		// tick version 1: the panel's selection becomes that version
		clicks.clear();
		edt(() -> {
			table.setValueAt(Boolean.TRUE, 0, 0);
			return null;
		});
		// Ticking row 0 unticks row 2, selects version 1 in the panel and fires one single-click
		// event.
		assertEquals(1, panel.getSelectedDirectory().getVersion());
		assertEquals(Boolean.FALSE, model.getValueAt(2, 0));
		assertEquals(List.of("one:" + home + "cfg"), clicks);

		// Copy to ... the home under a new name
		displays.drainPermits();
		click(button(history, "Copy to ..."));
		CopyFrame copy = waitWindow(CopyFrame.class, f -> true);
		edt(() -> {
			// Row 0 of the CopyFrame's own tree is the target folder.
			find(copy, RsConfigChooserTree.class).setSelectionRow(0);
			find(copy, JTextField.class).setText("cfgV1");
			button(copy, "Copy").doClick();
			return null;
		});
		assertTrue(displays.tryAcquire(20, TimeUnit.SECONDS));
		assertNotNull(path(tree, home + "cfgV1"));
		List<Directory> copied = rs.getVersionsForDirectory(rs.getDirectory(user, home + "cfgV1"));
		// Only the ticked version is copied, with its resource fm1.
		assertEquals(1, copied.size());
		assertEquals("fm1", rs.retrieveFullConfiguration(copied.get(0)).getThisResource().getName());

		// delete the versions after version 1
		AbstractButton delete = button(history, "Delete all after the selected version");
		click(delete);
		String message = answer(CONFIRM, null, YES);
		// The confirmation names the version kept.
		assertTrue(message, message.contains("version 1"));
		// The table reloads in the background, so the test polls until it shows one row.
		waitFor(() -> model.getRowCount() == 1);
		List<Directory> left = rs.getVersionsForDirectory(rs.getDirectory(user, home + "cfg"));
		assertEquals(1, left.size());
		assertEquals(1, left.get(0).getVersion());
	}

	@Test
	public void historyManagerShowsWhatIsLeftWhenReadingOrDeletingVersionsFails() throws Exception {
		// Four versions, so a failure on version 4 leaves versions on both sides of it.
		for (int v = 1; v <= 4; v++)
			store(rs, user, home + "cfg", "fm" + v, "comment " + v);
		// the connector fails this method for version 4 with this result or exception
		Object[] fail = { "", null };
		// A proxy connector: a call to the method named in fail[0] whose first argument is version
		// 4 returns fail[1], or throws it when it is an exception. Any other call goes to the real
		// connector, and the cause of an InvocationTargetException is rethrown so the panel sees
		// the connector's own exception.
		panel.setRsConnector((RSConnectorIF) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { RSConnectorIF.class }, (p, m, a) -> {
			if (m.getName().equals(fail[0]) && ((Directory) a[0]).getVersion() == 4) {
				if (fail[1] instanceof Exception)
					throw (Exception) fail[1];
				return fail[1];
			}
			try {
				return m.invoke(rs, a);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}));
		display();

		fail[0] = "getVersionsForDirectory";
		fail[1] = new DBConnectorException("down");
		// The Error dialog shows while openHistory is still waiting for the frame, so it is
		// answered from another thread. Exceptions there are ignored.
		new Thread(() -> {
			try {
				answer("Error", null, OK);
			} catch (Exception e) {
			}
		}).start();
		HistoryFrame empty = openHistory(tree, path(tree, home + "cfg"));
		// With the version list failing, the frame opens with no rows.
		assertEquals(0, find(empty, JTable.class).getRowCount());
		edt(() -> {
			empty.dispose();
			return null;
		});

		// delete after version 2 (version 4 gives false), then after version 1 (version 4 throws)
		fail[0] = "removeDirectory";
		HistoryFrame history = openHistory(tree, path(tree, home + "cfg"));
		TableModel model = find(history, JTable.class).getModel();
		// Row 1 (version 2) is ticked first, and removing version 4 returns false; then row 0
		// (version 1) is ticked, and removing version 4 throws.
		for (int row = 1; row >= 0; row--) {
			fail[1] = row == 1 ? Boolean.FALSE : new DBConnectorException("down");
			// A final copy of row for the lambda.
			int selected = row;
			edt(() -> {
				model.setValueAt(Boolean.TRUE, selected, 0);
				return null;
			});
			click(button(history, "Delete all after the selected version"));
			answer(CONFIRM, null, YES);
			answer("Error", null, OK);
			// Each round, the table must match the database's versions, compared as
			// space-separated lists such as "1 2 4 ".
			waitFor(() -> {
				String shown = "", left = "";
				for (int i = 0; i < model.getRowCount(); i++)
					shown += model.getValueAt(i, 1) + " ";
				for (Directory d : rs.getVersionsForDirectory(rs.getDirectory(user, home + "cfg")))
					left += d.getVersion() + " ";
				return shown.equals(left);
			});
		}
		// Version 4, which every delete failed on, is still listed, in the second row.
		assertEquals("4", model.getValueAt(1, 1));
	}
}
