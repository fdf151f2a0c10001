package rcms.resourceservice.db.tools.guicomponents;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.Group;
import rcms.resourceservice.db.RSConnectorIF;
import rcms.resourceservice.db.resource.fm.FunctionManagerResource;

/**
 * Drives the chooser panels as a user would: shows them in a frame, clicks buttons and tree rows, answers the
 * JOptionPane dialogs they open.
 */
public class ChooserTestSupport {

	/**
	 * These are the look and feel's own texts, so JOptionPane buttons are found whatever the
	 * locale.
	 */
	public static final String OK = UIManager.getString("OptionPane.okButtonText");
	public static final String YES = UIManager.getString("OptionPane.yesButtonText");

	/** Runs on the event thread and returns the result. */
	public static <T> T edt(Callable<T> c) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		// Exceptions from the callable are caught on the event thread and rethrown on the caller's
		// thread. invokeAndWait throws an Error when called from the event thread, so callers must
		// be on another thread.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(c.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		// Null for actions that return nothing.
		return result.get();
	}

	/** Disposes every window, on the event thread. */
	public static void disposeWindows() throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
			return null;
		});
	}

	/** Shows the panel in a frame. */
	public static JFrame show(JPanel panel) throws Exception {
		return edt(() -> {
			JFrame frame = new JFrame();
			frame.getContentPane().add(panel);
			frame.setSize(500, 500);
			frame.setVisible(true);
			return frame;
		});
	}

	/** All components of the type below the container (itself included). */
	public static <T> List<T> all(Component root, Class<T> type) {
		// Depth first, root before its children and children in their order. find() takes the
		// first in this order.
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Container)
			for (Component c : ((Container) root).getComponents())
				found.addAll(all(c, type));
		return found;
	}

	/** The first component of the type below the container. */
	public static <T> T find(Component root, Class<T> type) {
		// Throws IndexOutOfBoundsException when no component has the type.
		return all(root, type).get(0);
	}

	/** The button with the given text or tool tip. */
	public static AbstractButton button(Component root, String text) {
		// The first button whose text or tool tip matches wins.
		for (AbstractButton b : all(root, AbstractButton.class))
			if (text.equals(b.getText()) || text.equals(b.getToolTipText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	/** Clicks the button on the event thread. */
	public static void click(AbstractButton b) throws Exception {
		edt(() -> {
			b.doClick();
			return null;
		});
	}

	/** Waits (20 s at most) for a showing window that matches. */
	public static <T extends Window> T waitWindow(Class<T> type, Predicate<T> p) throws Exception {
		// 200 polls of 100 ms make the 20 s limit. Windows are read here, off the event thread.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing() && p.test(type.cast(w)))
					return type.cast(w);
			Thread.sleep(100);
		}
		throw new AssertionError("no window " + type.getSimpleName());
	}

	/** Waits (20 s at most) until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			// The condition is evaluated on the event thread.
			if (edt(condition))
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("condition not reached");
	}

	/**
	 * Waits for the JOptionPane dialog with that title, types the input (if not null) and presses the button.
	 *
	 * @return the message the dialog showed
	 */
	public static String answer(String title, String input, String buttonText) throws Exception {
		// Only dialogs that hold a JOptionPane count, so another window with the same title is
		// skipped.
		JDialog dialog = waitWindow(JDialog.class, d -> title.equals(d.getTitle()) && !all(d, JOptionPane.class).isEmpty());
		return edt(() -> {
			JOptionPane pane = find(dialog, JOptionPane.class);
			if (input != null)
				find(pane, JTextField.class).setText(input);
			button(pane, buttonText).doClick();
			// The message is read after the click and is still returned once the dialog has
			// closed.
			return String.valueOf(pane.getMessage());
		});
	}

	/** The tree path whose last node holds the directory with that full path, or null. */
	public static TreePath path(JTree tree, String fullPath) throws Exception {
		return edt(() -> {
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
			for (java.util.Enumeration<?> e = root.breadthFirstEnumeration(); e.hasMoreElements();) {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
				// Every node's user object must be a Directory, or the cast throws.
				if (fullPath.equals(((Directory) n.getUserObject()).getFullPath()))
					return new TreePath(n.getPath());
			}
			return null;
		});
	}

	/** Presses, releases and clicks the mouse on the row showing that path (button 1 or 3). */
	public static void mouse(JTree tree, TreePath path, int button, int count) throws Exception {
		edt(() -> {
			tree.makeVisible(path);
			Rectangle r = tree.getPathBounds(path);
			// Middle of the row: bounds x=20, width=60 give x=50.
			int x = r.x + r.width / 2, y = r.y + r.height / 2;
			int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
			long t = System.currentTimeMillis();
			// Only the press carries the button mask. Release and click carry 0, as after a real
			// release. The count goes into all three events, so 2 makes a double click.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, t, mask, x, y, count, false, button));
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, t, 0, x, y, count, false, button));
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, t, 0, x, y, count, false, button));
			return null;
		});
	}

	/** Selects the row with a left click, then opens the History Manager from the right-click menu. */
	public static HistoryFrame openHistory(JTree tree, TreePath path) throws Exception {
		// The left click selects the row first, so the right-click menu acts on this path.
		mouse(tree, path, MouseEvent.BUTTON1, 1);
		mouse(tree, path, MouseEvent.BUTTON3, 1);
		AbstractButton item = null;
		// The popup may lie inside the frame or in a window of its own. Searching every window
		// covers both, and the last showing match is kept.
		for (Window w : Window.getWindows())
			for (AbstractButton b : all(w, AbstractButton.class))
				if ("History Manager".equals(b.getText()) && b.isShowing())
					item = b;
		click(item);
		return waitWindow(HistoryFrame.class, f -> true);
	}

	/** Stores a small full configuration (one function manager named fmName) as a new version at user's path. */
	public static Directory store(RSConnectorIF rs, String user, String fullPath, String fmName, String comment) throws Exception {
		Directory dir = new Directory();
		dir.setUser(user);
		dir.setFullPath(fullPath);
		// The name is the last path segment: "/u/maps/gcm" gives "gcm".
		dir.setName(fullPath.substring(fullPath.lastIndexOf('/') + 1));
		FunctionManagerResource fm = new FunctionManagerResource(dir, fmName, "http://localhost:8080/urn:rcms-fm:fullpath=/" + fmName + ",group=g,owner=" + user,
				"rcms.fm.resource.qualifiedresource.FunctionManager", "", "");
		Group group = new Group();
		group.setThisResource(fm);
		group.setDirectory(dir);
		if (!rs.addFullConfiguration(group, comment))
			throw new AssertionError("could not store " + fullPath);
		// Returns the directory the group holds after the store.
		return group.getDirectory();
	}
}
