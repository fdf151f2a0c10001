/*
 * Tests the control structure editor by pressing its buttons and sending mouse events to its tree
 * on the Swing event thread, while a helper thread answers the modal dialogs those actions open.
 * Each test either builds the model through the add buttons or installs a ready Group (root
 * function manager, a child function manager with its own child group, extra resources) with
 * setGroup. It then queues dialog answers with answer and calls run, which returns once the action
 * has finished and the answers have been given. The assertions compare the Group's lists with the
 * tree's nodes and check which objects were replaced or kept.
 */
package rcms.resourceservice.db.tools.guicomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.Group;
import rcms.resourceservice.db.resource.GenericResource;
import rcms.resourceservice.db.resource.Resource;
import rcms.resourceservice.db.resource.config.ConfigAttribute;
import rcms.resourceservice.db.resource.config.ConfigConnection;
import rcms.resourceservice.db.resource.config.ConfigEndPoint;
import rcms.resourceservice.db.resource.config.ConfigProperty;
import rcms.resourceservice.db.resource.config.ConfigSoapConnection;
import rcms.resourceservice.db.resource.fm.FunctionManagerResource;
import rcms.resourceservice.db.resource.fm.SubsystemResource;
import rcms.resourceservice.db.resource.service.JobControlResource;
import rcms.resourceservice.db.resource.xdaq.XdaqApplicationResource;
import rcms.resourceservice.db.resource.xdaq.XdaqExecutiveResource;
import rcms.resourceservice.db.xdaq.config.XdaqConfigConnection;

/**
 * The jobs of the control structure editor, driven through JPanelControlStructure's buttons and mouse
 * listener; the dialogs it opens are answered as a user would.
 */
public class JPanelControlStructureTest {

	/**
	 * Created on the event thread in setUp and disposed in tearDown, so each test gets a fresh
	 * panel, frame and tree.
	 */
	private JPanelControlStructure panel;
	private JFrame frame;
	private ControlStructureTree tree;
	/**
	 * Shared by every resource the tests build; one test changes its light-configuration flag
	 * halfway through.
	 */
	private Directory dir;

	/** Queued answers: a dialog title and what to do with that dialog. */
	private final List<Object[]> answers = new ArrayList<Object[]>();
	/**
	 * Written by the answerer thread and by tasks on the event thread, hence synchronized; run
	 * rethrows only the first entry.
	 */
	private final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());

	@Before
	public void setUp() throws Exception {
		dir = new Directory();
		dir.setUser("user");
		dir.setFullPath("/user/cfg");
		// invokeAndWait, not invokeLater, so the fields are assigned before any test method reads
		// them.
		SwingUtilities.invokeAndWait(() -> {
			panel = new JPanelControlStructure();
			tree = panel.getControlStructureTree();
			frame = new JFrame();
			frame.getContentPane().add(panel);
			frame.pack();
			frame.setVisible(true);
		});
	}

	@After
	public void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	// ---------------------------------------------------------------- driving the GUI

	/** Queues the answer to the next dialog with this title. */
	private void answer(String title, Consumer<Window> action) {
		// Stored as an untyped pair that run casts back; the order of answer calls must match the
		// order in which the dialogs appear, nested dialogs included.
		answers.add(new Object[] { title, action });
	}

	/**
	 * Runs the action on the event thread while a helper thread gives the queued answers, in order, to
	 * the dialogs as they show. Fails if a dialog is left open or an answer is not used.
	 */
	@SuppressWarnings("unchecked")
	private void run(Runnable action) throws Exception {
		// Dialogs already given an answer; one stays showing until its queued answer runs, and
		// without this set the next step with the same title could match it again.
		final Set<Window> handled = Collections.newSetFromMap(new IdentityHashMap<Window, Boolean>());
		// Snapshot and clear, so answers queued for this run are never carried into the next one.
		final List<Object[]> steps = new ArrayList<Object[]>(answers);
		answers.clear();
		Thread answerer = new Thread(() -> {
			for (Object[] step : steps) {
				Window w = null;
				// Polls up to 200 times with 50 ms pauses, so each dialog gets about 10 s to
				// appear.
				for (int i = 0; i < 200 && w == null; i++) {
					w = showing((String) step[0], handled);
					// Runs after every poll, the successful one included, so each found dialog
					// costs an extra 50 ms.
					sleep(50);
				}
				if (w == null) {
					errors.add(new AssertionError("No dialog titled " + step[0]));
					// Later steps are dropped; the action is then usually blocked in an unanswered
					// modal dialog, and the 20 s wait in run reports it.
					return;
				}
				// Marked before the answer runs, because invokeLater only queues it and the dialog
				// is still showing meanwhile.
				handled.add(w);
				final Window dialog = w;
				// invokeLater keeps this thread free: an answer such as clicking Properties opens
				// a nested modal dialog and does not return until later steps close it, so waiting
				// for it here would deadlock.
				SwingUtilities.invokeLater(() -> {
					try {
						((Consumer<Window>) step[1]).accept(dialog);
					} catch (Throwable t) {
						// Assertion failures inside an answer are collected instead of being
						// thrown on the event thread, where the test would never see them.
						errors.add(t);
					}
				});
			}
		});
		answerer.start();
		CountDownLatch done = new CountDownLatch(1);
		// The action runs on the event thread, and modal dialogs block inside it, so the test
		// thread waits on the latch rather than on invokeAndWait.
		SwingUtilities.invokeLater(() -> {
			try {
				action.run();
			} catch (Throwable t) {
				errors.add(t);
			} finally {
				// Counted down even when the action throws, so the await below does not wait the
				// full 20 s.
				done.countDown();
			}
		});
		// False means the action is still blocked, typically in a dialog nobody answered.
		boolean finished = done.await(20, TimeUnit.SECONDS);
		// Bounded, since the answerer may still be polling for a dialog that will never appear.
		answerer.join(10000);
		if (!finished) {
			List<String> open = new ArrayList<String>();
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					open.add(((JDialog) w).getTitle());
					// Disposing a modal dialog ends its nested event loop, which lets the blocked
					// action return.
					SwingUtilities.invokeLater(() -> w.dispose());
				}
			}
			// Gives the action up to 10 s to unwind before the test fails with the titles still
			// open and any collected errors.
			done.await(10, TimeUnit.SECONDS);
			fail("Dialogs left open: " + open + " " + errors);
		}
		// Empty task that flushes the event queue, so answers posted with invokeLater and the
		// events they caused are done before errors and the model are checked.
		SwingUtilities.invokeAndWait(() -> { });
		if (!errors.isEmpty()) {
			// Only the first error becomes the cause; later ones are usually consequences of it.
			throw new AssertionError(errors.get(0));
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Wrapped unchecked because the answerer's Runnable cannot throw InterruptedException.
			throw new RuntimeException(e);
		}
	}

	/** The showing dialog with this title not yet handled, or null. */
	private static Window showing(String title, Set<Window> handled) {
		for (Window w : Window.getWindows()) {
			// The handled check skips a dialog that was answered but has not closed yet.
			if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()) && !handled.contains(w)) {
				return w;
			}
		}
		return null;
	}

	/** All components of the type below the container. */
	private static <T> List<T> all(Component root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Container) {
			for (Component c : ((Container) root).getComponents()) {
				found.addAll(all(c, type));
			}
		}
		return found;
	}

	/** Clicks the button with this text. */
	private static void click(Component root, String text) {
		for (AbstractButton b : all(root, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				assertTrue(text + " enabled", b.isEnabled());
				b.doClick();
				return;
			}
		}
		fail("No button " + text);
	}

	/** The field on the row of the label "* label :" or "label :". */
	private static Component field(Component root, String label) {
		for (JLabel l : all(root, JLabel.class)) {
			// Removes "* " so labels of mandatory fields match too: "* Name :" becomes "Name :",
			// which equals "Name" plus " :".
			if (l.getText() != null && l.getText().replace("* ", "").equals(label + " :")) {
				Container parent = l.getParent();
				// Requires the label's parent to use GridBagLayout; any other layout fails this
				// cast with ClassCastException.
				GridBagLayout layout = (GridBagLayout) parent.getLayout();
				for (Component c : parent.getComponents()) {
					// The field is the first text field or combo box, in component order, with the
					// same gridy as the label.
					if ((c instanceof JTextField || c instanceof JComboBox)
							&& layout.getConstraints(c).gridy == layout.getConstraints(l).gridy) {
						return c;
					}
				}
			}
		}
		throw new AssertionError("No field " + label);
	}

	/** Fills the fields: label, value, label, value... */
	private static void fill(Component root, String... labelsAndValues) {
		// Reads the arguments as label/value pairs; an odd count fails with an index error on the
		// last label.
		for (int i = 0; i < labelsAndValues.length; i += 2) {
			Component c = field(root, labelsAndValues[i]);
			// Writes into the editor of an editable combo box, so the value need not be one of its
			// items.
			if (c instanceof JComboBox) {
				((JComboBox<?>) c).getEditor().setItem(labelsAndValues[i + 1]);
			} else {
				((JTextField) c).setText(labelsAndValues[i + 1]);
			}
		}
	}

	/** Fills the fields and clicks OK. */
	private static Consumer<Window> ok(String... labelsAndValues) {
		// The returned consumer runs later on the event thread when run reaches its step.
		return w -> {
			fill(w, labelsAndValues);
			click(w, "OK");
		};
	}

	/** Selects the tree node of this object, or whose user object's text starts with this text. */
	private static void select(JTree tree, Object target) {
		Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			Object o = node.getUserObject();
			// Resources match by identity; a String matches by prefix of the node's text, so "s ("
			// finds the node shown as "s (structure)". Breadth-first order means the shallowest
			// match wins.
			if (o == target || target instanceof String && String.valueOf(o).startsWith((String) target)) {
				tree.setSelectionPath(new TreePath(node.getPath()));
				return;
			}
		}
		fail("No node " + target);
	}

	/** Double-clicks the node of this resource, as JPanelControlStructure's mouse listener receives it. */
	private void doubleClick(Resource resource) {
		select(tree, resource);
		// Bounds of the row just selected; the press lands 2 px inside its top-left corner.
		Rectangle r = tree.getPathBounds(tree.getSelectionPath());
		// Only one MOUSE_PRESSED with click count 2 is sent, with no release or click event, so
		// the editor is opened from the press itself.
		tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, r.x + 2,
				r.y + 2, 2, false, MouseEvent.BUTTON1));
	}

	/** The resources of the child nodes of the node of this resource. */
	private List<Object> childrenInTree(Resource resource) {
		List<Object> result = new ArrayList<Object>();
		select(tree, resource);
		// Reads children from the tree model rather than the Group, so tests can compare the two.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		for (int i = 0; i < node.getChildCount(); i++) {
			result.add(((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject());
		}
		return result;
	}

	// ---------------------------------------------------------------- model

	private FunctionManagerResource fm(String name) throws Exception {
		return new FunctionManagerResource(dir, name, "fmhost", "8080", "rcms.fm.resource.qualifiedresource.FunctionManager",
				"", "", "http://fmhost/fm.jar", "rcms.fm.Fm", "");
	}

	/** A Group: root FM controlling a child FM (with its own group) and the given resources. */
	private Group group(FunctionManagerResource root, FunctionManagerResource child, Resource... resources)
			throws Exception {
		Group group = new Group();
		group.setThisResource(root);
		group.addChildResource(child);
		Group childGroup = new Group();
		childGroup.setParentResource(root);
		childGroup.setThisResource(child);
		group.addChildGroup(childGroup);
		for (Resource r : resources) {
			group.addChildResource(r);
		}
		return group;
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void addEachResourceKindUnderTheSelectedFunctionManager() throws Exception {
		// With an empty tree the first function manager becomes the Group's own resource and the
		// tree's root node.
		answer("Add a Function Manager", ok("Name", "root", "Host Name", "h", "Port", "1000", "Source URL",
				"http://h/fm.jar", "Class Name", "rcms.Fm"));
		run(() -> click(panel, "Function Manager"));
		FunctionManagerResource root = (FunctionManagerResource) panel.getGroup().getThisResource();
		assertEquals("root", root.getName());
		assertSame(root, ((DefaultMutableTreeNode) tree.getModel().getRoot()).getUserObject());

		// Each row holds the button text, the dialog title, then label/value pairs for ok; kind[3]
		// is always the name, since index 2 is "Name".
		String[][] kinds = { { "Function Manager", "Add a Function Manager", "Name", "child", "Host Name", "h", "Port",
				"1001", "Source URL", "http://h/fm.jar", "Class Name", "rcms.Fm" },
				{ "Xdaq Executive", "Add a Xdaq Executive", "Name", "exe", "URI",
						"http://h:40000/urn:xdaq-application:lid=0", "Log Level", "WARN" },
				{ "Xdaq Application", "Add a Xdaq Application", "Name", "evm", "URI",
						"http://h:40000/urn:xdaq-application:lid=50", "Class Name", "evb::EVM", "Instance", "2" },
				{ "Job Control", "Add a Job Control", "Name", "jc", "URI", "http://h:9999/urn:xdaq-application:lid=10" },
				{ "Sub System", "Add a SubSystem", "Name", "sub", "Role", "daq" },
				{ "Generic Resource", "Add a Generic Resource", "Name", "gen", "URI", "http://h:1/x",
						"Qualified Resource Type", "my.Type" } };
		for (String[] kind : kinds) {
			answer(kind[1], ok(java.util.Arrays.copyOfRange(kind, 2, kind.length)));
			run(() -> {
				// Row 0 is the root, so every kind is added under it, in the same order as the
				// types array below.
				tree.setSelectionRow(0);
				click(panel, kind[0]);
			});
		}
		Group group = panel.getGroup();
		List<Resource> children = group.getChildrenResources();
		assertEquals(children, childrenInTree(root));
		Class<?>[] types = { FunctionManagerResource.class, XdaqExecutiveResource.class, XdaqApplicationResource.class,
				JobControlResource.class, SubsystemResource.class, GenericResource.class };
		for (int i = 0; i < types.length; i++) {
			assertSame(types[i], children.get(i).getClass());
			assertEquals(kinds[i][3], children.get(i).getName());
		}
		XdaqApplicationResource evm = (XdaqApplicationResource) children.get(2);
		assertEquals("evb::EVM", evm.getClassName());
		assertEquals(Integer.valueOf(2), evm.getInstance());
		// The lid is taken from the URI: "...lid=50" gives "50".
		assertEquals("50", evm.getLid());
		assertEquals("WARN", ((XdaqExecutiveResource) children.get(1)).getLogLevel());
		assertEquals("my.Type", children.get(5).getQualifiedResourceType());
		assertTrue(Directory.isValid(children.get(3).getDirectory()));

		// the child FM owns a child group, and what is added under it goes there
		Group childGroup = group.getChildGroupAt(0);
		assertSame(children.get(0), childGroup.getThisResource());
		assertSame(root, childGroup.getParentResource());
		answer("Add a Job Control", ok("Name", "jc2", "URI", "http://h:9999/urn:xdaq-application:lid=11"));
		run(() -> {
			// Selected by its node text, which begins with the class name and the resource name.
			select(tree, "FunctionManagerResource : child");
			click(panel, "Job Control");
		});
		assertEquals("jc2", childGroup.getChildResourceAt(0).getName());
		assertEquals(childGroup.getChildrenResources(), childrenInTree(children.get(0)));
		// Still 6 because jc2 went into the child group, not the root group.
		assertEquals(6, group.getNumChildrenResources());
	}

	@Test
	public void copyPasteAndDeleteAFunctionManagerWithItsGroup() throws Exception {
		FunctionManagerResource root = fm("root");
		FunctionManagerResource child = fm("child");
		Group group = group(root, child);
		JobControlResource jc = new JobControlResource(dir, "jc", new URI("http://h:9999/urn:xdaq-application:lid=10"),
				"rcms.fm.resource.qualifiedresource.JobControl", "", "");
		group.getChildGroupAt(0).addChildResource(jc);
		// setGroup builds the tree from an existing model instead of the add dialogs.
		panel.setGroup(group);
		assertEquals(Collections.singletonList(jc), childrenInTree(child));
		run(() -> {
			select(tree, child);
			click(panel, "Copy");
			tree.setSelectionRow(0);
			// Pasting under the root appends a new object at index 1 together with a new child
			// group at index 1.
			click(panel, "Paste");
		});
		assertEquals(2, group.getNumChildrenResources());
		Resource copy = group.getChildResourceAt(1);
		assertNotSame(child, copy);
		assertEquals("child", copy.getName());
		assertSame(copy, group.getChildGroupAt(1).getThisResource());
		assertEquals(group.getChildrenResources(), childrenInTree(root));

		// Deleting the copy removes its resource and its child group, leaving the original child
		// at index 0.
		run(() -> {
			select(tree, copy);
			click(panel, "Delete");
		});
		assertEquals(Collections.singletonList(child), group.getChildrenResources());
		assertEquals(1, group.getNumChildrenGroups());
		assertSame(child, group.getChildGroupAt(0).getThisResource());
		assertEquals(group.getChildrenResources(), childrenInTree(root));

		// Deleting the root clears the whole model: no group and no tree root.
		run(() -> {
			tree.setSelectionRow(0);
			click(panel, "Delete");
		});
		assertNull(panel.getGroup());
		assertNull(tree.getModel().getRoot());
	}

	@Test
	public void doubleClickEditsAnExecutiveWhichKeepsItsApplicationsEndpointsAndConnections() throws Exception {
		XdaqExecutiveResource exe = new XdaqExecutiveResource(dir, "exe", new URI(
				"http://h:40000/urn:xdaq-application:lid=0"), "rcms.fm.resource.qualifiedresource.XdaqExecutive", "",
				"");
		// Id, config file, property, application, endpoint and connections are set so the test can
		// check each survives the edit.
		exe.setId(7);
		exe.setConfigFile("<xc:Partition/>");
		exe.addProperty(new ConfigProperty("p", "string", "v"));
		XdaqApplicationResource app = new XdaqApplicationResource(dir, "app", new URI(
				"http://h:40000/urn:xdaq-application:lid=50"), "rcms.fm.resource.qualifiedresource.XdaqApplication", "",
				"");
		app.setClassName("evb::EVM");
		exe.addApplication(app);
		app.setXdaqExecutiveResourceParent(exe);
		ConfigEndPoint endPoint = new ConfigEndPoint("h", "41000", "atcp", "i2o", "tcp1");
		exe.getConfigEndpoints().add(endPoint);
		FunctionManagerResource root = fm("root");
		// Child order: child function manager at 0, exe at 1, app at 2; the getChildResourceAt
		// indexes below rely on it.
		Group group = group(root, fm("child"), exe, app);
		ConfigConnection soap = new ConfigSoapConnection(root, exe);
		group.addConfigConnection(soap);
		group.addConfigConnection(new XdaqConfigConnection(app, endPoint, app, endPoint));
		panel.setGroup(group);

		answer("Edit a Xdaq Executive", w -> {
			assertEquals("exe", ((JTextField) field(w, "Name")).getText());
			assertEquals("http://h:40000/urn:xdaq-application:lid=0", ((JTextField) field(w, "URI")).getText());
			ok("Name", "exe2", "Unix User", "daq").accept(w);
		});
		// The edit puts a new object at the same index and points the application's parent and the
		// SOAP connection at it.
		run(() -> doubleClick(exe));

		XdaqExecutiveResource edited = (XdaqExecutiveResource) group.getChildResourceAt(1);
		assertNotSame(exe, edited);
		assertEquals("exe2", edited.getName());
		assertEquals("daq", edited.getUnixUser());
		assertEquals(exe.getURI(), edited.getURI());
		assertSame(edited, ((DefaultMutableTreeNode) tree.getLastSelectedPathComponent()).getUserObject());
		assertEquals(7, edited.getId());
		assertEquals("<xc:Partition/>", edited.getConfigFile());
		assertEquals(exe.getProperties(), edited.getProperties());
		assertEquals(Collections.singletonList(app), edited.getApplications());
		assertSame(edited, app.getXdaqExecutiveResourceParent());
		assertEquals(Collections.singletonList(endPoint), edited.getConfigEndpoints());
		assertSame(edited, soap.getDestinationResource());

		// an application of a light configuration: its XDAQ fields are read-only, its executive is kept
		dir.setLinkedToLightConfiguration(true);
		panel.setEnabledAddXdaqResource(false);
		answer("Edit a Xdaq Application", w -> {
			assertFalse(((JTextField) field(w, "Class Name")).isEditable());
			click(w, "OK");
		});
		run(() -> doubleClick(app));
		XdaqApplicationResource editedApp = (XdaqApplicationResource) group.getChildResourceAt(2);
		assertNotSame(app, editedApp);
		assertEquals("evb::EVM", editedApp.getClassName());
		assertSame(edited, editedApp.getXdaqExecutiveResourceParent());
		assertEquals(Collections.singletonList(editedApp), edited.getApplications());
		// The connection at index 1 had app as its source; after the edit its source is the new
		// application.
		assertSame(editedApp, group.getConfigConnectionAt(1).getSourceResource());
	}

	@Test
	public void propertiesAddChildModifyDeleteAndCancel() throws Exception {
		GenericResource gen = new GenericResource(dir, "gen", new URI("http://h:1/x"), "my.Type", "", "");
		gen.addProperty(new ConfigProperty("p1", "string", "a"));
		gen.addProperty(new ConfigProperty("p2", "string", "z"));
		Group group = group(fm("root"), fm("child"), gen);
		panel.setGroup(group);

		// The first Properties click commits its changes; the second reopens the editor and
		// cancels, so only the first session's changes remain.
		answer("Edit a Generic Resource", w -> {
			click(w, "Properties");
			click(w, "Properties");
			click(w, "OK");
		});
		answer("Add/Edit properties", w -> {
			JTree properties = all(w, JTree.class).get(0);
			properties.setSelectionRow(0);
			click(w, "Add Property");
			// With the new structure s selected, Add Property creates child c under it; the third
			// add is cancelled and adds nothing.
			select(properties, "s (");
			click(w, "Add Property");
			select(properties, "s (");
			click(w, "Add Property");
			select(properties, "p1");
			click(w, "Modify");
			select(properties, "p2");
			click(w, "Delete");
			click(w, "OK");
		});
		answer("Add a property", ok("Name", "s", "Type", "structure"));
		answer("Add a property", ok("Name", "c", "Type", "string", "Value", "x"));
		answer("Add a property", w -> click(w, "Cancel"));
		answer("Edit a property", w -> {
			assertEquals("a", ((JTextField) field(w, "Value")).getText());
			ok("Value", "b").accept(w);
		});
		answer("Add/Edit properties", w -> {
			JTree properties = all(w, JTree.class).get(0);
			select(properties, "p1");
			click(w, "Delete");
			click(w, "Cancel");
		});
		run(() -> doubleClick(gen));

		List<ConfigProperty> result = group.getChildResourceAt(1).getProperties();
		assertEquals("[p1 (string) = b, s (structure)]", result.toString());
		assertEquals("[c (string) = x]", result.get(1).getChildrenProperties().toString());
		// The original resource keeps its properties: the edit works on a copy put in its place.
		assertEquals("[p1 (string) = a, p2 (string) = z]", gen.getProperties().toString());
	}

	@Test
	public void subSystemWithASpaceInItsRoleAndPropertiesClosedByTheWindowControl() throws Exception {
		Group group = group(fm("root"), fm("child"));
		panel.setGroup(group);
		answer("Add a SubSystem", w -> {
			fill(w, "Name", "sub", "Role", "my role");
			click(w, "Properties");
			click(w, "OK");
		});
		answer("Add properties", w -> {
			click(w, "Add Property");
			// Closing the properties window with the window control, after adding p, discards p,
			// as the empty property list below shows.
			w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
		});
		answer("Add a property", ok("Name", "p", "Value", "v"));
		run(() -> {
			tree.setSelectionRow(0);
			click(panel, "Sub System");
		});
		SubsystemResource sub = (SubsystemResource) group.getChildResourceAt(1);
		assertEquals("my role", sub.getRole());
		// The role is used as the URI path, space included: "my role" gives the path "/my role".
		assertEquals("/my role", sub.getURI().getPath());
		assertTrue(sub.getProperties().isEmpty());
	}

	@Test
	public void attributesAndConfigurationFile() throws Exception {
		JobControlResource jc = new JobControlResource(dir, "jc", new URI("http://h:9999/urn:xdaq-application:lid=10"),
				"rcms.fm.resource.qualifiedresource.JobControl", "old", "");
		jc.addAttribute(new ConfigAttribute("a", "1"));
		Group group = group(fm("root"), fm("child"), jc);
		panel.setGroup(group);

		answer("Edit a Job Control", w -> {
			click(w, "Attributes");
			click(w, "Configuration File");
			click(w, "OK");
		});
		answer("Add/Edit attributes", w -> {
			JTable table = all(w, JTable.class).get(0);
			click(w, "Add");
			// Row 0 holds the existing attribute a, so row 1 is the one Add created.
			table.setValueAt("b", 1, 0);
			table.setValueAt("2", 1, 1);
			click(w, "OK");
		});
		answer("Add a Configuration file", w -> {
			JTextArea text = all(w, JTextArea.class).get(0);
			assertEquals("old", text.getText());
			text.setText("<xml/>");
			click(w, "OK");
		});
		run(() -> doubleClick(jc));

		Resource edited = group.getChildResourceAt(1);
		assertEquals("[a=1, b=2]", edited.getAttributes().toString());
		assertEquals("<xml/>", edited.getConfigFile());
		// The original job control keeps its attribute and config file; only the replacement has
		// the changes.
		assertEquals("[a=1]", jc.getAttributes().toString());
		assertEquals("old", jc.getConfigFile());
	}

	@Test
	public void okWithAnEmptyNameRefusesAndSaysSo() throws Exception {
		// The OptionPane's button text comes from the look-and-feel defaults, while the form's own
		// button is the literal "OK".
		String ok = UIManager.getString("OptionPane.okButtonText");
		Map<String, String> message = new java.util.HashMap<String, String>();
		answer("Add a Function Manager", w -> {
			click(w, "OK");
			// This click blocks until the queued Error answer runs; afterwards the form is still
			// showing, so it is left with Cancel.
			assertTrue(w.isShowing());
			click(w, "Cancel");
		});
		answer("Error", w -> {
			message.put("text", String.valueOf(all(w, JOptionPane.class).get(0).getMessage()));
			click(w, ok);
		});
		run(() -> click(panel, "Function Manager"));
		assertEquals("A requested information is missing", message.get("text"));
		assertNull(panel.getGroup());
		assertNull(tree.getModel().getRoot());
		// The tree model object remains after the root is cleared.
		assertNotNull(tree.getTreeModel());
	}
}
