/*
 * Drives DuckParserPanel, shown in a visible JFrame, through its buttons and dialogs as a user
 * would. Buttons are clicked later on the event thread, since what they open may be modal; the
 * test thread polls for each dialog with waitFor and answers it on the event thread with answer,
 * choose or ok. Any uncaught exception, on any thread, is collected in errors by the default
 * handler; this ends waitFor early and fails tearDown. answered keeps every dialog already
 * handled, so consecutive answers with the same title find consecutive dialogs. The tests cover
 * building and saving a new file, opening and saving the example, Parse without a database, the
 * XML editor, an invalid file, prompts on unsaved changes, and Parse in the RsManager.
 */
package rcms.resourceservice.db.tools.parser.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static rcms.resourceservice.db.tools.guicomponents.ChooserTestSupport.all;
import static rcms.resourceservice.db.tools.guicomponents.ChooserTestSupport.button;
import static rcms.resourceservice.db.tools.guicomponents.ChooserTestSupport.path;
import static rcms.resourceservice.db.tools.guicomponents.ChooserTestSupport.waitWindow;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.Group;
import rcms.resourceservice.db.RSConnectorIF;
import rcms.resourceservice.db.TestDatabase;
import rcms.resourceservice.db.resource.Resource;
import rcms.resourceservice.db.tools.guicomponents.RsConfigChooserTree;
import rcms.resourceservice.db.tools.manager.RsManager;
import rcms.resourceservice.db.tools.parser.DuckParser;

/**
 * The jobs of the DUCK editor, driven through DuckParserPanel's buttons as a user would; dialogs and file
 * choosers are answered when they show.
 */
public class DuckParserPanelTest {

    /**
     * Button texts come from the look and feel, so matching them works in whatever language it
     * uses.
     */
    static final String YES = UIManager.getString("OptionPane.yesButtonText");
    static final String NO = UIManager.getString("OptionPane.noButtonText");
    static final String CANCEL = UIManager.getString("OptionPane.cancelButtonText");
    static final String OK = UIManager.getString("OptionPane.okButtonText");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DuckParserPanel panel;
    private JFrame frame;
    private JTree tree;
    private String user;
    /**
     * Static because the default uncaught exception handler is process wide; synchronized because
     * the event thread and other threads add to it while the test thread reads it.
     */
    private static final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
    /**
     * Dialogs already answered, compared by identity.
     */
    private final Set<Window> answered = Collections.newSetFromMap(new IdentityHashMap<Window, Boolean>());

    @Before
    public void setUp() throws Exception {
        errors.clear();
        // Routes exceptions of the event thread and of any other thread into errors.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
        user = TestDatabase.newUser("editor");
        // The panel is built on the event thread; tree is the first JTree inside the panel.
        SwingUtilities.invokeAndWait(() -> {
            panel = new DuckParserPanel();
            panel.setUser(user);
            frame = new JFrame();
            frame.getContentPane().add(panel);
            frame.pack();
            frame.setVisible(true);
            tree = all(panel, JTree.class).get(0);
        });
    }

    @After
    public void tearDown() throws Exception {
        // closing a dialog may let its action go on to the next one
        for (int i = 0; i < 5; i++) {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            });
            Thread.sleep(100);
        }
        // The handler is reset before the assertion, so a failure here does not leave it installed
        // for later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertTrue(errors.toString(), errors.isEmpty());
    }

    // ---------------------------------------------------------------- driving the GUI

    /** Clicks a button later on the event thread (what it opens may be modal). */
    static void press(Component root, String name) {
        // invokeAndWait would block until a modal dialog opened by the click closes, leaving no
        // thread to answer it.
        SwingUtilities.invokeLater(() -> button(root, name).doClick());
    }

    /** The text field or combo box on the row of this label. */
    static JComponent input(Component root, String label) {
        for (JLabel l : all(root, JLabel.class)) {
            // Required fields carry a "* " mark before their label, which is removed so "Name"
            // matches "* Name :" as well as "Name :".
            if (l.getText() != null && l.getText().replace("* ", "").equals(label + " :")) {
                for (Component c : l.getParent().getComponents()) {
                    // A field counts as on the label's row when its vertical distance is below the
                    // label height plus 5 pixels; the first such component of the parent wins.
                    if ((c instanceof JTextField || c instanceof JComboBox) && Math.abs(c.getY() - l.getY()) < l.getHeight() + 5) {
                        return (JComponent) c;
                    }
                }
            }
        }
        // AssertionError ends the test, or lands in errors when this runs inside an answer.
        throw new AssertionError("No field " + label);
    }

    static JTextField field(Component root, String label) {
        return (JTextField) input(root, label);
    }

    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // Up to 400 polls 50 ms apart, about 20 seconds, stopping at once when any error is
        // recorded.
        for (int i = 0; i < 400 && errors.isEmpty(); i++) {
            // A one element array, since the lambda cannot assign a local variable.
            final boolean[] ok = new boolean[1];
            // The condition runs on the event thread, so it reads Swing state between events.
            SwingUtilities.invokeAndWait(() -> ok[0] = condition.getAsBoolean());
            if (ok[0]) {
                return;
            }
            Thread.sleep(50);
        }
        fail(errors.isEmpty() ? "Timed out waiting for " + what : "Failed while waiting for " + what + ": " + errors);
    }

    /** Waits for a dialog with this title (null: a file chooser) and runs the action on it on the event thread. */
    void answer(String title, Consumer<JDialog> action) throws Exception {
        final JDialog[] found = new JDialog[1];
        waitFor("dialog " + title, () -> {
            for (Window w : Window.getWindows()) {
                // A match is a showing, not yet answered dialog that holds a JFileChooser when
                // title is null, or has exactly this title otherwise.
                if (w instanceof JDialog && w.isShowing() && !answered.contains(w)
                        && (title == null ? !all(w, JFileChooser.class).isEmpty() : title.equals(((JDialog) w).getTitle()))) {
                    found[0] = (JDialog) w;
                    return true;
                }
            }
            return false;
        });
        // Marked before its action runs, so the next answer with the same title waits for a new
        // dialog even while this one still shows.
        answered.add(found[0]);
        // The action catches its own throwables, so a failed assertion inside it fails the test
        // through errors.
        SwingUtilities.invokeLater(() -> {
            try {
                action.accept(found[0]);
            } catch (Throwable t) {
                errors.add(t);
            }
        });
    }

    void answer(String title, String buttonText) throws Exception {
        answer(title, d -> button(d, buttonText).doClick());
    }

    /** Answers the next file chooser with this file. */
    void choose(File file) throws Exception {
        answer(null, d -> {
            JFileChooser chooser = all(d, JFileChooser.class).get(0);
            chooser.setSelectedFile(file);
            // Approving closes the chooser as the Approve button would, and the panel gets the
            // selected file.
            chooser.approveSelection();
        });
    }

    /** Fills the fields of a resource or property dialog, then OK. */
    static Consumer<JDialog> ok(String... labelsAndValues) {
        return d -> {
            for (int i = 0; i < labelsAndValues.length; i += 2) {
                JComponent c = input(d, labelsAndValues[i]);
                if (c instanceof JComboBox) {
                    ((JComboBox<?>) c).getEditor().setItem(labelsAndValues[i + 1]);
                } else {
                    ((JTextField) c).setText(labelsAndValues[i + 1]);
                }
            }
            button(d, "OK").doClick();
        };
    }

    String rootName() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        // The root is null when the tree is empty; otherwise its user object is the root Resource.
        return root == null ? null : ((Resource) root.getUserObject()).getName();
    }

    JTextField pathField() {
        return field(panel, "Configuration path");
    }

    /** Selects the root FM and adds a Job Control under it. */
    void addJobControl(String name) throws Exception {
        // Row 0 is the root function manager, which becomes the parent of the new Job Control.
        SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(0));
        press(panel, "Job Control");
        answer("Add a Job Control", ok("Name", name, "URI", "http://h:9999/urn:xdaq-application:lid=10"));
        // Done when the root has children and its last leaf names the new Job Control.
        waitFor("job control " + name, () -> ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildCount() > 0
                && ((DefaultMutableTreeNode) tree.getModel().getRoot()).getLastLeaf().toString().contains(name));
    }

    /** Opens a copy of the shipped example through the Open button. */
    File openExample() throws Exception {
        File copy = tmp.newFile("example.xml");
        // REPLACE_EXISTING is needed because newFile has already created the file, empty.
        Files.copy(new File("examples/example.xml").toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        press(panel, "Open a file ...");
        choose(copy);
        waitFor("the example shown", () -> "TopFM".equals(rootName()));
        return copy;
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void newConfigurationBuiltInTheGraphicalEditorIsSavedAsADuckFile() throws Exception {
        press(panel, "New");
        press(panel, "Function Manager");
        answer("Add a Function Manager", ok("Name", "root", "Host Name", "h", "Port", "1000", "Source URL",
                "http://h/fm.jar", "Class Name", "rcms.Fm"));
        waitFor("root FM", () -> "root".equals(rootName()));
        // incomplete: no path yet
        press(panel, "Save as ...");
        answer("Warning", OK);
        SwingUtilities.invokeAndWait(() -> pathField().setText("duck/new"));
        addJobControl("jc");
        press(panel, "Configuration properties");
        // Add Property opens a modal dialog from inside this action; the OK of the properties
        // dialog runs only after that dialog is answered on the next line.
        answer("Add/Edit properties", d -> {
            all(d, JTree.class).get(0).setSelectionRow(0);
            button(d, "Add Property").doClick();
            button(d, "OK").doClick();
        });
        answer("Add a property", ok("Name", "RUN_KEY", "Type", "string", "Value", "cosmics"));

        // The chosen name has no extension; the panel saves to new.xml, checked below.
        File file = new File(tmp.getRoot(), "new");
        press(panel, "Save as ...");
        choose(file);
        File saved = new File(tmp.getRoot(), "new.xml");
        waitFor("saved", () -> saved.exists());
        waitFor("path shown", () -> field(panel, "Xml parser file").getText().equals(saved.getAbsolutePath()));
        // The panel's user, given by setUser, is written as the user of the file.
        assertTrue(read(saved).contains("user=\"" + user + "\""));

        // what DuckParserStandAlone does with it
        RSConnectorIF rs = TestDatabase.connect();
        try {
            // The saved file stored as DuckParserStandAlone stores it, under the panel's user and
            // the path typed in.
            Group stored = new DuckParser(rs).parseFileAndPopulateRS3(saved.getAbsolutePath(), "made in the editor");
            assertNotNull(stored);
            Directory dir = rs.getDirectory(user, "/" + user + "/duck/new");
            assertNotNull(dir);
            Group group = rs.retrieveFullConfiguration(dir);
            assertEquals("root", group.getThisResource().getName());
            assertEquals("jc", group.getChildResourceAt(0).getName());
            assertEquals("[RUN_KEY (string) = cosmics]", rs.getConfigProperties(dir).toString());
        } finally {
            rs.closeConnection();
        }
    }

    @Test
    public void openTheExampleEditAndSave() throws Exception {
        File example = openExample();
        // The path field shows the path attribute of the opened file.
        assertEquals("examples/evb", pathField().getText());
        addJobControl("jc2");
        press(panel, "Save");
        // Saving is polled since it is not done on the test thread; a read failing during the
        // write counts as not yet saved.
        waitFor("saved", () -> {
            try {
                return read(example).contains("name=\"jc2\"");
            } catch (Exception e) {
                return false;
            }
        });
        Group group = new DuckParser().parseGroup(example.getAbsolutePath());
        assertEquals("jc2", group.getChildResourceAt(group.getNumChildrenResources() - 1).getName());
        assertEquals("examples/evb", group.getDirectory().getFullPath());
    }

    @Test
    public void parseTwiceThenAPathThatCanNotBeUsedKeepsTheFile() throws Exception {
        File example = openExample();
        String before = read(example);
        // Parse clicked twice (no database here: each says so)
        SwingUtilities.invokeLater(() -> {
            button(panel, "Parse the XML file and fill RS3").doClick();
            button(panel, "Parse the XML file and fill RS3").doClick();
        });
        answer("Comment", OK);
        answer("Comment", OK);
        answer("Error", OK);
        answer("Error", OK);

        addJobControl("jc3");
        // A path ending in a slash cannot be used: Save warns and the file is not written.
        SwingUtilities.invokeAndWait(() -> pathField().setText("examples/other/"));
        press(panel, "Save");
        answer("Warning", OK);
        // New, Yes to save, but no path
        SwingUtilities.invokeAndWait(() -> pathField().setText(""));
        press(panel, "New");
        answer("Warning", YES);
        answer("Warning", OK);
        // Waits until every answered dialog has closed before checking the file and the tree.
        waitFor("answered", () -> answered.stream().noneMatch(Window::isShowing));
        // Neither the parse attempts nor the refused saves changed the file.
        assertEquals(before, read(example));
        assertEquals("TopFM", rootName());
    }

    @Test
    public void xmlEditorTextAppliedShowsInTheGraphicalEditor() throws Exception {
        File example = openExample();
        press(panel, "XML Editor");
        final JFrameParserFileEditor[] editor = new JFrameParserFileEditor[1];
        // The XML editor opens as a separate window, found among all windows.
        waitFor("xml editor", () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JFrameParserFileEditor && w.isShowing()) {
                    editor[0] = (JFrameParserFileEditor) w;
                }
            }
            return editor[0] != null;
        });
        SwingUtilities.invokeAndWait(() -> {
            JTextArea text = all(editor[0], JTextArea.class).get(0);
            assertTrue(text.getText().contains("name=\"TopFM\""));
            text.setText(text.getText().replace("name=\"TopFM\"", "name=\"MainFM\""));
        });
        // Apply writes the edited text to the file and shows it in the graphical editor; both are
        // checked below.
        press(editor[0], "Apply");
        waitFor("edited configuration shown", () -> "MainFM".equals(rootName()));
        assertTrue(read(example).contains("name=\"MainFM\""));
    }

    @Test
    public void openingAFileBreakingTheSchemaSaysItIsNotValid() throws Exception {
        File bad = tmp.newFile("bad.xml");
        // Only a root element with user and path, which the schema refuses.
        Files.write(bad.toPath(), "<Configuration user=\"u\" path=\"p\"/>".getBytes(StandardCharsets.UTF_8));
        press(panel, "Open a file ...");
        choose(bad);
        answer("Error", d -> {
            assertTrue(all(d, JTextArea.class).get(0).getText().contains("It is not valid"));
            button(d, OK).doClick();
        });
        // After the error, the file field stays empty and the tree shows nothing.
        waitFor("nothing opened", () -> field(panel, "Xml parser file").getText().equals(""));
        assertNull(rootName());
    }

    @Test
    public void newOrOpenWithUnsavedChangesAsksFirst() throws Exception {
        press(panel, "Function Manager");
        answer("Add a Function Manager", ok("Name", "root", "Host Name", "h", "Port", "1000", "Source URL",
                "http://h/fm.jar", "Class Name", "rcms.Fm"));
        waitFor("root FM", () -> "root".equals(rootName()));
        press(panel, "New");
        // Cancel keeps the unsaved configuration; No empties the editor without saving.
        answer("Warning", CANCEL);
        waitFor("kept", () -> answered.stream().noneMatch(Window::isShowing));
        assertEquals("root", rootName());
        press(panel, "New");
        answer("Warning", NO);
        waitFor("emptied", () -> rootName() == null);

        // an opened file: unchanged, Open does not ask; edited, Open asks and Yes saves it first
        File example = openExample();
        // An unchanged file reopens without a warning; a new root object shows it has been read
        // again.
        final Object opened = tree.getModel().getRoot();
        press(panel, "Open a file ...");
        choose(example);
        waitFor("opened again", () -> tree.getModel().getRoot() != opened && "TopFM".equals(rootName()));
        final Object shown = tree.getModel().getRoot();
        // Editing the path field is an unsaved change, so the next Open asks first, and Yes saves
        // with the new path before the chooser opens.
        SwingUtilities.invokeAndWait(() -> pathField().setText("examples/other"));
        press(panel, "Open a file ...");
        answer("Warning", YES);
        choose(example);
        waitFor("saved and opened again", () -> tree.getModel().getRoot() != shown
                && "examples/other".equals(pathField().getText()));
        assertTrue(read(example).contains("path=\"examples/other\""));
        assertFalse(answered.stream().anyMatch(Window::isShowing));
    }

    @Test
    public void parseInTheRsManagerStoresANewVersionShownInTheViewer() throws Exception {
        String home = System.getProperty("user.home");
        // Restored in the finally block.
        System.setProperty("user.home", tmp.getRoot().getPath());
        // the manager's RS3 user is the login: the configuration goes to a folder of this test
        String folder = TestDatabase.newUser("duck");
        // The manager stores under its login, TestDatabase.USER, so the configuration goes into
        // the folder named by newUser, which is removed at the end.
        String fullPath = "/" + TestDatabase.USER + "/" + folder + "/evb";
        File properties = tmp.newFile("DUCK.properties");
        Files.write(properties.toPath(), ("rs3Db.hostname=" + TestDatabase.HOST + "\nrs3Db.port=" + TestDatabase.PORT
                + "\nrs3Db.name=" + TestDatabase.DB + "\nrs3Db.loginName=" + TestDatabase.USER + "\nrs3Db.password="
                + TestDatabase.PASSWORD + "\nrs3Db.type=mysql\n").getBytes(StandardCharsets.UTF_8));
        File file = tmp.newFile("evb.xml");
        // Only the path attribute changes, so the stored directory is folder/evb under the login's
        // home.
        Files.write(file.toPath(), read(new File("examples/example.xml")).replace("path=\"examples/evb\"",
                "path=\"" + folder + "/evb\"").getBytes(StandardCharsets.UTF_8));
        RSConnectorIF rs = TestDatabase.connect();
        try {
            // The properties file is passed to main; waitWindow then waits for an RsManager window
            // whose title contains "@".
            RsManager.main(new String[] { properties.getPath() });
            RsManager manager = waitWindow(RsManager.class, m -> m.getTitle().contains("@"));
            panel = all(manager, DuckParserPanel.class).get(0);
            tree = all(panel, JTree.class).get(0);
            RsConfigChooserTree viewerTree = all(manager, RsConfigChooserTree.class).get(0);
            // The configuration is not in the viewer before Parse.
            assertNull(path(viewerTree, fullPath));

            press(panel, "Open a file ...");
            choose(file);
            waitFor("opened", () -> "TopFM".equals(rootName()));
            press(panel, "Parse the XML file and fill RS3");
            answer("Comment", d -> {
                all(d, JTextField.class).get(0).setText("from the DUCK tab");
                button(d, OK).doClick();
            });
            // shown in the viewer without a Refresh
            for (int i = 0; i < 200 && path(viewerTree, fullPath) == null; i++) {
                Thread.sleep(100);
            }
            assertNotNull(path(viewerTree, fullPath));
            Directory stored = rs.getDirectory(TestDatabase.USER, fullPath);
            assertEquals(1, stored.getVersion());
            assertEquals("from the DUCK tab", stored.getVersionComment());
            assertEquals("TopFM", rs.retrieveFullConfiguration(stored).getThisResource().getName());
        } finally {
            System.setProperty("user.home", home);
            // Removes the test folder and what is stored under it, so the database keeps no data
            // of this test.
            Directory dir = rs.getDirectory(TestDatabase.USER, "/" + TestDatabase.USER + "/" + folder + "/");
            if (dir != null) {
                rs.removeDirectory(dir);
            }
            rs.closeConnection();
        }
    }
}
