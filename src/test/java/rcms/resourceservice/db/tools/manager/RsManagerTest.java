/*
 * Starts RsManager through its main method with properties files written to a temporary folder. It
 * then drives the File menu, the history of connection files, the logging console and the embedded
 * viewer, and checks titles, menu items and dialogs. user.home points at the temporary folder
 * during each test and is restored afterwards, so the history file the manager writes can be read
 * back there. Configurations go into a new folder under the database login's home, which tearDown
 * removes if it exists. The last test starts both chooser panels' mains with the same file.
 */
package rcms.resourceservice.db.tools.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static rcms.resourceservice.db.tools.guicomponents.ChooserTestSupport.*;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rcms.resourceservice.db.RSConnectorIF;
import rcms.resourceservice.db.TestDatabase;
import rcms.resourceservice.db.tools.globalconfigurationmap.GCMConfigChooserPanel;
import rcms.resourceservice.db.tools.guicomponents.GroupPanel;
import rcms.resourceservice.db.tools.guicomponents.RsConfigChooserPanel;
import rcms.resourceservice.db.tools.guicomponents.RsConfigChooserTree;

/**
 * The RS Manager started as a user starts it (main with a connection properties file) against MariaDB: the viewer
 * in it, switching connections through File, the history of connection files, the logging console.
 */
public class RsManagerTest {

    /**
     * A new folder per test, deleted by JUnit afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String userHome;
    private RSConnectorIF rs;
    private String folder;
    private RsManager manager;

    @Before
    public void setUp() throws Exception {
        // the history file goes to the home directory
        userHome = System.getProperty("user.home");
        // Set before any manager starts; the history test reads ".rsManagerHistory" back from this
        // folder.
        System.setProperty("user.home", tmp.getRoot().getPath());
        rs = TestDatabase.connect();
        // the RS3 user of the manager is the login; its test configurations go to a folder of their own
        folder = "/" + TestDatabase.USER + "/" + TestDatabase.newUser("rsmanager") + "/";
    }

    @After
    public void tearDown() throws Exception {
        disposeWindows();
        // Removed only if a test created it, since getDirectory returns null when it is absent.
        if (rs.getDirectory(TestDatabase.USER, folder) != null)
            rs.removeDirectory(rs.getDirectory(TestDatabase.USER, folder));
        rs.closeConnection();
        // Restored last, after the connection is closed.
        System.setProperty("user.home", userHome);
    }

    /** Writes a DUCK.properties file for the test database. */
    private File properties(String name, String host, String password) throws Exception {
        // Writes six keys; host and password are parameters, so one server can be reached under
        // another host text or with a wrong password.
        File file = tmp.newFile(name);
        FileWriter writer = new FileWriter(file);
        writer.write("rs3Db.hostname=" + host + "\nrs3Db.port=" + TestDatabase.PORT + "\nrs3Db.name=" + TestDatabase.DB
                + "\nrs3Db.loginName=" + TestDatabase.USER + "\nrs3Db.password=" + password + "\nrs3Db.type=mysql\n");
        writer.close();
        return file;
    }

    /** Starts the manager as a user does, with that connection properties file. */
    private void start(File file) throws Exception {
        // main returns before the window shows, so waitWindow polls for the first RsManager frame.
        RsManager.main(new String[] { file.getPath() });
        manager = waitWindow(RsManager.class, m -> true);
    }

    /** The item of the File menu with that text. */
    private JMenuItem menuItem(String text) {
        // Searches File (menu 0) only; returns null when no item has that text, so callers then
        // fail with a NullPointerException.
        for (Component c : manager.getJMenuBar().getMenu(0).getMenuComponents())
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
                return (JMenuItem) c;
        return null;
    }

    @Test
    public void startsWithThePropertiesFileAndTheViewerOpensTheLoginsConfigurations() throws Exception {
        store(rs, TestDatabase.USER, folder + "evb", "TopFM", "first");
        start(properties("DUCK.properties", TestDatabase.HOST, TestDatabase.PASSWORD));
        // The title ends with "<login> @ <url>".
        assertTrue(manager.getTitle(), manager.getTitle().endsWith(TestDatabase.USER + " @ " + TestDatabase.url()));

        RsConfigChooserTree tree = find(manager, RsConfigChooserTree.class);
        TreePath path = path(tree, folder + "evb");
        mouse(tree, path, MouseEvent.BUTTON1, 1);
        // The double click loads the configuration into the GroupPanel in the background, hence
        // the wait for a group.
        mouse(tree, path, MouseEvent.BUTTON1, 2);
        GroupPanel groupPanel = find(manager, GroupPanel.class);
        waitFor(() -> groupPanel.getGroup() != null);
        assertEquals("TopFM", groupPanel.getGroup().getThisResource().getName());
    }

    @Test
    public void openedConnectionFilesSwitchTheConnectionAndAreListedInTheHistory() throws Exception {
        File first = properties("first.properties", TestDatabase.HOST, TestDatabase.PASSWORD);
        // Another host text for the same settings, so the title shows which file is in use.
        File second = properties("second.properties", "127.0.0.1", TestDatabase.PASSWORD);
        start(first);

        // The file chooser is modal, so the Open item is clicked later on the event thread instead
        // of blocking the test.
        SwingUtilities.invokeLater(() -> manager.getJMenuBar().getMenu(0).getItem(0).doClick());
        JDialog dialog = waitWindow(JDialog.class, d -> !all(d, JFileChooser.class).isEmpty());
        edt(() -> {
            JFileChooser chooser = find(dialog, JFileChooser.class);
            chooser.setSelectedFile(second);
            chooser.approveSelection();
            return null;
        });
        waitFor(() -> manager.getTitle().contains("127.0.0.1"));
        // The history is numbered newest first, so the file just opened becomes item 1.
        assertTrue(edt(() -> menuItem("1. second.properties").isVisible()));

        // choosing the first file in the history reconnects with it
        click(edt(() -> menuItem("2. first.properties")));
        waitFor(() -> manager.getTitle().contains("//" + TestDatabase.HOST + ":"));
        assertTrue(edt(() -> menuItem("1. first.properties").isVisible()));

        // a listed file that vanished is reported and dropped
        assertTrue(second.delete());
        SwingUtilities.invokeLater(() -> menuItem("2. second.properties").doClick());
        assertTrue(answer("Error loading properties", null, OK).contains("second.properties"));
        assertFalse(edt(() -> menuItem("2. second.properties").isVisible()));
        assertFalse(new String(Files.readAllBytes(new File(tmp.getRoot(), ".rsManagerHistory").toPath()))
                .contains("second"));

        // with the last one the history's separator goes too
        assertTrue(first.delete());
        SwingUtilities.invokeLater(() -> menuItem("1. first.properties").doClick());
        answer("Error loading properties", null, OK);
        // Menu component 1 is the history separator, hidden once no entries remain.
        assertFalse(edt(() -> manager.getJMenuBar().getMenu(0).getMenuComponent(1).isVisible()));
    }

    @Test
    public void theLoggingConsoleShowsTheLogAndClosesAlone() throws Exception {
        start(properties("DUCK.properties", TestDatabase.HOST, TestDatabase.PASSWORD));
        click(edt(() -> menuItem("Logging console")));
        // The console is the frame whose title contains "logging console".
        JFrame console = waitWindow(JFrame.class, f -> f.getTitle().contains("logging console"));
        JTable table = find(console, JTable.class);
        // Any cell containing "Connected to <url>" counts, wherever the log puts it.
        waitFor(() -> {
            for (int row = 0; row < table.getRowCount(); row++)
                for (int col = 0; col < table.getColumnCount(); col++)
                    if (String.valueOf(table.getValueAt(row, col)).contains("Connected to " + TestDatabase.url()))
                        return true;
            return false;
        });

        edt(() -> {
            // Closing the console through a window event leaves the manager showing.
            console.dispatchEvent(new WindowEvent(console, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        waitFor(() -> !console.isShowing());
        assertTrue(manager.isShowing());
    }

    @Test
    public void aWrongPasswordIsReportedAndTheConnectionKept() throws Exception {
        start(properties("DUCK.properties", TestDatabase.HOST, TestDatabase.PASSWORD));
        String title = manager.getTitle();
        File wrong = properties("wrong.properties", "127.0.0.1", TestDatabase.PASSWORD + "-wrong");
        // Called directly through invokeLater, since the Error dialog is modal; the unchanged
        // title shows the old connection was kept.
        SwingUtilities.invokeLater(() -> manager.loadProperties(wrong.getPath()));
        assertTrue(answer("Error", null, OK).contains("Can not connect"));
        assertEquals(title, manager.getTitle());
    }

    @Test
    public void theChooserMainsShowTheLoginsTreeThroughTheSameFile() throws Exception {
        store(rs, TestDatabase.USER, folder + "evb", "TopFM", "first");
        String file = properties("DUCK.properties", TestDatabase.HOST, TestDatabase.PASSWORD).getPath();
        // Both mains take the same file; each frame is found by the panel type it contains.
        RsConfigChooserPanel.main(new String[] { file });
        GCMConfigChooserPanel.main(new String[] { file });
        for (Class<? extends JPanel> type : List.of(RsConfigChooserPanel.class, GCMConfigChooserPanel.class)) {
            JFrame frame = waitWindow(JFrame.class, f -> !all(f, type).isEmpty());
            assertNotNull(path(find(frame, RsConfigChooserTree.class), folder + "evb"));
        }
    }
}
