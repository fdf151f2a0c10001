/*
 * Drives the resource-service viewer panel end to end against a test database loaded with the
 * project's example configuration, by simulated tree clicks, button clicks and dialog answers.
 * Each test starts from setUp, which stores the example as version 1 for a fresh user, shows the
 * panel in a frame and lists that user's configurations. Tests then open the configuration in the
 * chooser, edit or save it, and check both the panel's widgets and what the connector reads back
 * from the database. The design frame is reached through two of its private fields, read by
 * reflection.
 */
package rcms.resourceservice.db.tools.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static rcms.resourceservice.db.tools.guicomponents.ChooserTestSupport.*;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.function.UnaryOperator;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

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
import rcms.resourceservice.db.resource.xdaq.XdaqExecutiveResource;
import rcms.resourceservice.db.tools.guicomponents.ControlStructureTree;
import rcms.resourceservice.db.tools.guicomponents.GroupPanel;
import rcms.resourceservice.db.tools.guicomponents.ResourcePanel;
import rcms.resourceservice.db.tools.guicomponents.RsConfigChooserTree;
import rcms.resourceservice.db.tools.manager.ConfigurationDesignFrame;
import rcms.resourceservice.db.tools.parser.DuckParser;
import rcms.resourceservice.db.xdaq.config.XdaqConfigurationGenerator;

/**
 * The jobs of the RS3 viewer (RsViewerPanel, GroupPanel, ConfigurationDesignFrame) on a MariaDB RS3, driven through
 * the panel's tree clicks, buttons and dialogs, on the example DUCK configuration of the project.
 */
public class RsViewerPanelTest {

    /**
     * The look and feel's own text for the Cancel button, so a dialog can be answered by pressing
     * the button that carries this label.
     */
    private static final String CANCEL = UIManager.getString("OptionPane.cancelButtonText");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private RSConnectorIF rs;
    private String user;
    private String path;
    private RsViewerPanel viewer;
    private GroupPanel groupPanel;

    /** Stores the example as a new full version of the user's configuration examples/evb. */
    private void storeExample(String comment) throws Exception {
        DuckParser duckParser = new DuckParser(rs);
        duckParser.setUser(user);
        duckParser.parseFileAndPopulateRS3("examples/example.xml", comment);
    }

    @Before
    public void setUp() throws Exception {
        // A fresh user per test keeps each test's configuration path apart from those of earlier
        // runs, so every test starts at version 1.
        rs = TestDatabase.connect();
        user = TestDatabase.newUser("viewer");
        path = "/" + user + "/examples/evb";
        storeExample("first");
        // The panel is built inside edt and is only configured after the frame is shown; all of
        // this panel work is done through edt.
        viewer = edt(() -> new RsViewerPanel());
        JFrame frame = show(viewer);
        edt(() -> {
            frame.setSize(1000, 900);
            viewer.setRsConnector(rs);
            viewer.displayConfigurations(user);
            return null;
        });
        // The GroupPanel is looked up once and kept for the whole test; waitDisplayed and the
        // delete helper rely on this same instance.
        groupPanel = find(viewer, GroupPanel.class);
    }

    @After
    public void tearDown() throws Exception {
        // Windows are disposed before the connection is closed, so no open dialog is left for the
        // next test.
        disposeWindows();
        rs.closeConnection();
    }

    /** Double-clicks the configuration in the chooser and waits for the version to be displayed. */
    private void open(int version) throws Exception {
        // One single click followed by a double click on the configuration's row; the double click
        // is what loads the chosen version.
        RsConfigChooserTree tree = find(viewer, RsConfigChooserTree.class);
        TreePath treePath = path(tree, path);
        mouse(tree, treePath, MouseEvent.BUTTON1, 1);
        mouse(tree, treePath, MouseEvent.BUTTON1, 2);
        waitDisplayed(version);
    }

    /** Waits until the viewer displays that version of the configuration. */
    private void waitDisplayed(int version) throws Exception {
        // The group alone is not enough: the version number must match, and the Revert button must
        // also be enabled before the helper returns.
        waitFor(() -> groupPanel.getGroup() != null && groupPanel.getGroup().getDirectory().getVersion() == version
                && button(viewer, "Revert").isEnabled());
    }

    /** The resources of the viewer's control structure tree, depth first, indented by level. */
    private List<String> tree() throws Exception {
        // The tree is read through edt because its model belongs to the Swing components.
        return edt(() -> names(find(viewer, ControlStructureTree.class)));
    }

    /** The resources of a control structure tree, depth first, indented by level (none while emptied). */
    private static List<String> names(ControlStructureTree tree) {
        List<String> names = new ArrayList<String>();
        // A null root gives an empty list rather than an exception, which lets
        // revertDropsTheUnsavedEdits poll while the tree is emptied and rebuilt.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getTreeModel().getRoot();
        for (Enumeration<?> e = root == null ? null : root.preorderEnumeration(); e != null && e.hasMoreElements();) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            Resource r = (Resource) node.getUserObject();
            names.add(" ".repeat(node.getLevel()) + r.getClass().getSimpleName() + ":" + r.getName());
        }
        return names;
    }

    /** Selects the tree row of the resource with that name and deletes it with the Delete button. */
    private void deleteFromTree(String name) throws Exception {
        ControlStructureTree tree = find(viewer, ControlStructureTree.class);
        edt(() -> {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getTreeModel().getRoot();
            // Every matching node is selected in turn, and setSelectionPath replaces the previous
            // selection, so with duplicate names the last match in preorder is the one deleted.
            for (Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements();) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                if (name.equals(((Resource) node.getUserObject()).getName()))
                    tree.setSelectionPath(new TreePath(node.getPath()));
            }
            return null;
        });
        click(button(groupPanel, "Delete"));
    }

    /** Clicks a save button and answers its confirmation and comment dialogs. */
    private void save(String buttonText, String comment) throws Exception {
        // The click is queued with invokeLater rather than run here, because the button opens
        // modal dialogs that would otherwise block the test thread; answer then replies to each
        // dialog in the order it appears.
        SwingUtilities.invokeLater(() -> button(viewer, buttonText).doClick());
        answer("Save modification", null, OK);
        answer("Comment", comment, OK);
    }

    @Test
    public void doubleClickOpensTheConfigurationWithItsDetailsAndProperties() throws Exception {
        open(1);
        // The expected tree is the example's structure: the TopFM root, its JobControl and EvbFM
        // children, and under EvbFM the executive and its two applications.
        assertEquals(List.of("FunctionManagerResource:TopFM", " JobControlResource:JobControl",
                " FunctionManagerResource:EvbFM", "  XdaqExecutiveResource:http://localhost:40000/urn:xdaq-application:lid=0",
                "  XdaqApplicationResource:evb::EVM", "  XdaqApplicationResource:evb::RU"), tree());
        assertTrue(edt(() -> find(find(viewer, ResourcePanel.class), JTextArea.class).getText()).contains("Name = TopFM"));
        assertEquals("An event builder example", groupPanel.getConfigProperties().get(0).getValue());
        assertTrue(edt(() -> button(viewer, "Xdaq Executive").isEnabled()));
        assertTrue(edt(() -> button(viewer, "Save as A Full Configuration").isEnabled()));
    }

    @Test
    public void saveAsFullStoresTheEditsAsANewVersionWithTheComment() throws Exception {
        open(1);
        // JobControl is the first child of TopFM, so after it is deleted EvbFM becomes child 0 and
        // is the only child left, as the checks below read.
        deleteFromTree("JobControl");
        save("Save as A Full Configuration", "no job control");
        // Saving moves the displayed configuration on to version 2, and the wait requires that
        // before the database is checked.
        waitDisplayed(2);

        Directory dir = rs.getDirectory(user, path);
        assertEquals("no job control", dir.getVersionComment());
        assertTrue(dir.isLinkedToFullConfiguration());
        assertEquals("EvbFM", rs.retrieveFullConfiguration(dir).getChildResourceAt(0).getName());
        assertEquals(1, rs.retrieveFullConfiguration(dir).getNumChildrenResources());
        assertEquals("An event builder example", rs.getConfigProperties(dir).get(0).getValue());
        assertFalse(tree().toString().contains("JobControl"));
    }

    @Test
    public void saveAsLightStoresTheGeneratedXdaqXmlAndStaysLight() throws Exception {
        // The expected XML is generated here, from the stored full configuration and before
        // anything is opened, so it can be compared with what the light save wrote for the same
        // executive.
        Group full = rs.retrieveFullConfiguration(rs.getDirectory(user, path));
        XdaqExecutiveResource exe = (XdaqExecutiveResource) full.getChildGroupAt(0).getChildResourceAt(0);
        String xml = new XdaqConfigurationGenerator(full).getXmlForExecutive(exe);
        open(1);
        save("Save as a Light Configuration", "light");
        waitDisplayed(2);

        Directory dir = rs.getDirectory(user, path);
        assertTrue(dir.isLinkedToLightConfiguration());
        Group light = rs.retrieveLightConfiguration(dir);
        // The light configuration's executive carries the generated partition as its config file,
        // matching the XML produced above.
        assertEquals(xml, light.getChildGroupAt(0).getChildResourceAt(0).getConfigFile());
        // a light configuration: only saved as light, no XDAQ resource added
        assertFalse(edt(() -> button(viewer, "Save as A Full Configuration").isEnabled()));
        assertTrue(edt(() -> button(viewer, "Save as a Light Configuration").isEnabled()));
        assertFalse(edt(() -> button(viewer, "Xdaq Executive").isEnabled()));
    }

    @Test
    public void revertDropsTheUnsavedEdits() throws Exception {
        open(1);
        deleteFromTree("JobControl");
        assertFalse(tree().toString().contains("JobControl"));
        // The edit was never saved, so Revert reloads the configuration and the database stays at
        // version 1.
        click(button(viewer, "Revert"));
        // The condition calls names directly, not tree(), so the wait simply goes on while the
        // tree is rebuilt.
        waitFor(() -> names(find(viewer, ControlStructureTree.class)).toString().contains("JobControl"));
        assertEquals(1, rs.getDirectory(user, path).getVersion());
    }

    @Test
    public void savingOverANewerVersionWarnsFirst() throws Exception {
        open(1);
        // Stores version 2 behind the viewer's back while the viewer still shows version 1, so the
        // next save finds a newer version.
        storeExample("second");
        SwingUtilities.invokeLater(() -> button(viewer, "Save as A Full Configuration").doClick());
        // Cancelling the warning leaves the database at the second stored version, with its
        // comment untouched.
        assertTrue(answer("Warning", null, CANCEL).contains("newer version"));
        assertEquals("second", rs.getDirectory(user, path).getVersionComment());

        SwingUtilities.invokeLater(() -> button(viewer, "Save as A Full Configuration").doClick());
        // Accepting the warning saves over the newer version, which gives version 3.
        answer("Warning", null, OK);
        answer("Comment", "over it", OK);
        waitDisplayed(3);
        assertEquals("over it", rs.getDirectory(user, path).getVersionComment());

        // a latest version that can not be looked up is reported
        rs.closeConnection();
        SwingUtilities.invokeLater(() -> button(viewer, "Save as A Full Configuration").doClick());
        assertTrue(answer("Error", null, OK).contains("latest version"));
    }

    @Test
    public void openingAndSavingChangeTheViewerOnlyOnTheEventThread() throws Exception {
        Set<String> offEventThread = new ConcurrentSkipListSet<String>();
        // Records the class of each component under the viewer that is marked for repaint from a
        // thread other than the event thread; the repaint itself still goes ahead.
        RepaintManager manager = new RepaintManager() {
            @Override
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                if (!SwingUtilities.isEventDispatchThread() && SwingUtilities.isDescendingFrom(c, viewer))
                    offEventThread.add(c.getClass().getSimpleName());
                super.addDirtyRegion(c, x, y, w, h);
            }
        };
        RepaintManager.setCurrentManager(manager);
        try {
            open(1);
            save("Save as A Full Configuration", "checked");
            waitDisplayed(2);
        } finally {
            // Passing null restores Swing's default repaint manager, even when the test fails, so
            // later tests are not checked by this one.
            RepaintManager.setCurrentManager(null);
        }
        // An empty set means every repaint of the viewer during opening and saving was requested
        // on the event thread.
        assertEquals(Set.of(), offEventThread);
    }

    /** Stores the example, changed by edit, as the configuration examples/name and shows it in the chooser. */
    private void storeVariant(String name, UnaryOperator<String> edit) throws Exception {
        File file = tmp.newFile(name + ".xml");
        // The example file is read, changed by edit, and its path examples/evb is replaced by
        // examples/name; so name "tid" is stored as /user/examples/tid at version 1.
        Files.write(file.toPath(), edit.apply(new String(Files.readAllBytes(new File("examples/example.xml").toPath()),
                StandardCharsets.UTF_8)).replace("examples/evb", "examples/" + name).getBytes(StandardCharsets.UTF_8));
        DuckParser duckParser = new DuckParser(rs);
        duckParser.setUser(user);
        duckParser.parseFileAndPopulateRS3(file.getPath(), "first");
        // The chooser is refreshed so that open can find the new path.
        edt(() -> {
            viewer.displayConfigurations(user);
            return null;
        });
    }

    @Test
    public void xdaqXmlThatCanNotBeGeneratedIsReportedAndTheStoredVersionKept() throws Exception {
        // an application with a TID beside one without; an I2O connection to an application in no executive
        storeVariant("tid", xml -> xml.replace("id=\"evm\"", "id=\"evm\" tid=\"20\""));
        // The orphan variant adds an I2O connection from evm to a bu application. The bu
        // application is then placed directly in the inner FunctionManager, outside any executive.
        storeVariant("orphan", xml -> xml.replace("<I2oConnection", "<I2oConnection source=\"evm\" "
                + "sourceEndPoint=\"tcp1\" destination=\"bu\" destinationEndPoint=\"tcp1\"/>\n<I2oConnection")
                .replace("    </FunctionManager>\n  </FunctionManager>", "<XdaqApplication id=\"bu\" "
                        + "className=\"evb::BU\" hostname=\"localhost\" port=\"40001\" qualifiedResourceType="
                        + "\"rcms.fm.resource.qualifiedresource.XdaqApplication\"/></FunctionManager></FunctionManager>"));
        for (String name : List.of("tid", "orphan")) {
            // The path field is changed, so open and the database checks below target this variant
            // rather than examples/evb.
            path = "/" + user + "/examples/" + name;
            open(1);
            if (name.equals("tid")) {
                // editing an application in the design
                ConfigurationDesignFrame design = showDesign();
                // Ten zoom steps enlarge the drawing before the right click, which rightClick then
                // aims by the current scale.
                for (int i = 0; i < 10; i++)
                    click(button(design, "Zoom In +"));
                // Index 1 of the first child group is the second resource under EvbFM, the first
                // application after the executive in the tree order shown above.
                rightClick(design, groupPanel.getGroup().getChildGroupAt(0).getChildResourceAt(1));
                // The edit dialog is the first JDialog that holds text fields; pressing OK is
                // reported as an error naming XdaqApplicationResource.
                click(button(waitWindow(JDialog.class, d -> !all(d, JTextField.class).isEmpty()), "OK"));
                assertTrue(answer("Error", null, OK).contains("XdaqApplicationResource"));
            }
            save("Save as a Light Configuration", "light");
            // The light save fails because the XDAQ XML of this variant can not be generated.
            assertTrue(answer("Error", null, OK).contains("Can not save"));
            // The wait on the progress bar lets the failed save finish before the database is
            // read.
            waitFor(() -> !find(viewer, JProgressBar.class).isVisible());
            Directory dir = rs.getDirectory(user, path);
            // Version 1, still linked to the full configuration, shows that the failed light save
            // stored nothing.
            assertEquals(1, dir.getVersion());
            assertTrue(dir.isLinkedToFullConfiguration());
        }
    }

    @Test
    public void saveToXmlWritesADuckFileTheParserStoresAgain() throws Exception {
        open(1);
        SwingUtilities.invokeLater(() -> button(viewer, "Save to a XML file").doClick());
        JDialog dialog = waitWindow(JDialog.class, d -> !all(d, JFileChooser.class).isEmpty());
        // The file is chosen without an extension, and the check below expects the viewer to write
        // evb.xml in the same folder.
        File file = new File(tmp.getRoot(), "evb");
        edt(() -> {
            JFileChooser chooser = find(dialog, JFileChooser.class);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
        File xml = new File(tmp.getRoot(), "evb.xml");
        // The file is written off the test thread, so the test waits until it has content.
        waitFor(() -> xml.length() > 0);
        assertTrue(new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8).contains("path=\"examples/evb\""));

        DuckParser duckParser = new DuckParser(rs);
        duckParser.setUser(user);
        duckParser.parseFileAndPopulateRS3(xml.getPath(), "again");
        Directory dir = rs.getDirectory(user, path);
        // Parsing the written file again stores version 2 at the same path, since the file keeps
        // path examples/evb.
        assertEquals(2, dir.getVersion());
        // The tree stored from the written file equals the tree the viewer shows, so the round
        // trip kept every resource and its place.
        assertEquals(tree(), treeOf(rs.retrieveFullConfiguration(dir)));
    }

    /** The tree() listing of a group. */
    private static List<String> treeOf(Group group) throws Exception {
        return edt(() -> {
            // A fresh, unshown tree gives the same indented listing for a group that is not in the
            // viewer.
            ControlStructureTree tree = new ControlStructureTree();
            tree.displayControlStructureTree(group);
            return names(tree);
        });
    }

    /** Clicks Show design and waits for the design to draw the executive and both applications. */
    @SuppressWarnings("unchecked")
    private ConfigurationDesignFrame showDesign() throws Exception {
        click(button(viewer, "Show design"));
        ConfigurationDesignFrame design = waitWindow(ConfigurationDesignFrame.class, f -> true);
        // The design's private map from each drawn shape to its resource is read by reflection,
        // since it is the only way to know what has been drawn.
        Field shapesField = ConfigurationDesignFrame.class.getDeclaredField("hashtableCoordinateResources");
        shapesField.setAccessible(true);
        Map<Shape, Resource> shapes = (Map<Shape, Resource>) shapesField.get(design);
        // Three shapes are the executive and its two applications; the map is drawn in as the
        // design renders, so its size is polled.
        waitFor(() -> shapes.size() == 3);
        return design;
    }

    /** Right-clicks the design inside the top left corner of the drawn resource. */
    private static void rightClick(ConfigurationDesignFrame design, Resource resource) throws Exception {
        Field shapesField = ConfigurationDesignFrame.class.getDeclaredField("hashtableCoordinateResources");
        Field scaleField = ConfigurationDesignFrame.class.getDeclaredField("scale");
        shapesField.setAccessible(true);
        scaleField.setAccessible(true);
        double scale = scaleField.getDouble(design);
        Rectangle r = edt(() -> {
            // Entries are matched by identity, so the resource must be the very object the design
            // drew, taken from groupPanel's group.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) shapesField.get(design)).entrySet())
                if (e.getValue() == resource)
                    return ((Shape) e.getKey()).getBounds();
            return null;
        });
        // The drawing canvas is the view of the scroll pane that is the content pane's first
        // component.
        JPanel canvas = (JPanel) ((javax.swing.JScrollPane) design.getContentPane().getComponent(0)).getViewport()
                .getView();
        // Shape bounds are in unscaled units, so the point 5 units inside the top left corner is
        // multiplied by scale; with bounds at (100, 200) and scale 0.1 the click lands at (10,
        // 20).
        int x = (int) ((r.x + 5) * scale), y = (int) ((r.y + 5) * scale);
        // Press and release are queued on the event thread and not waited for, because the popup
        // trigger opens a modal edit dialog; the release carries no button mask and both events
        // are flagged as popup triggers.
        SwingUtilities.invokeLater(() -> {
            long t = System.currentTimeMillis();
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON3_DOWN_MASK, x, y,
                    1, true, MouseEvent.BUTTON3));
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, t, 0, x, y, 1, true,
                    MouseEvent.BUTTON3));
        });
    }

    @Test
    public void showDesignDrawsTheHostsAndARightClickEditsTheExecutiveOfTheGroup() throws Exception {
        open(1);
        ConfigurationDesignFrame design = showDesign();
        Field scaleField = ConfigurationDesignFrame.class.getDeclaredField("scale");
        scaleField.setAccessible(true);

        // the function-manager and network tables
        List<JTable> tables = all(design, JTable.class);
        // The design's first table lists the function managers and the second the network rows;
        // the second row's second column holds the EvbFM resource.
        assertEquals(1, tables.get(0).getRowCount());
        assertEquals(2, tables.get(1).getRowCount());
        assertEquals("EvbFM", ((Resource) tables.get(1).getValueAt(1, 1)).getName());
        click(button(design, "Paint the connections"));
        // After Paint the connections, the first cell of the function-manager table reads true.
        assertEquals(true, tables.get(0).getValueAt(0, 0));

        click(button(design, "Zoom In +"));
        // One Zoom In from the starting scale gives 0.125, and Zoom Out brings it back to 0.1, so
        // the default step is symmetric.
        assertEquals(0.125, scaleField.getDouble(design), 1e-9);
        click(button(design, "ZoomOut -"));
        assertEquals(0.1, scaleField.getDouble(design), 1e-9);
        // a scaling step that is not a positive number is reported and keeps the scale
        JTextField step = find(design, JTextField.class);
        // Both a non-number and zero are rejected, each with an error dialog that names the
        // scaling step, and the scale stays at 0.1.
        for (String text : List.of("abc", "0")) {
            edt(() -> {
                step.setText(text);
                return null;
            });
            SwingUtilities.invokeLater(() -> button(design, "Zoom In +").doClick());
            assertTrue(answer("Error", null, OK).contains("scaling step"));
            assertEquals(0.1, scaleField.getDouble(design), 1e-9);
        }
        edt(() -> {
            // A step of 0.8 is set for the ten zoom-ins below; in the same event-thread run, a
            // right-button release is sent to the function-manager table while no row is selected.
            step.setText("0.8");
            // a release on the function-manager table with no row selected
            tables.get(1).dispatchEvent(new MouseEvent(tables.get(1), MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, true,
                    MouseEvent.BUTTON3));
            return null;
        });
        for (int i = 0; i < 10; i++)
            click(button(design, "Zoom In +"));

        // right click inside the executive, above its applications
        XdaqExecutiveResource exe = (XdaqExecutiveResource) groupPanel.getGroup().getChildGroupAt(0).getChildResourceAt(0);
        rightClick(design, exe);
        JDialog dialog = waitWindow(JDialog.class, d -> !all(d, JTextField.class).isEmpty());
        edt(() -> {
            // Only the field that holds "daq" is changed, and that field is the one read back as
            // the executive's Unix user.
            for (JTextField field : all(dialog, JTextField.class))
                if ("daq".equals(field.getText()))
                    field.setText("daq2");
            button(dialog, "OK").doClick();
            return null;
        });
        // Editing replaces the executive with a new object, so the wait polls until the group's
        // first resource is no longer the one that was clicked.
        waitFor(() -> groupPanel.getGroup().getChildGroupAt(0).getChildResourceAt(0) != exe);
        XdaqExecutiveResource edited = (XdaqExecutiveResource) groupPanel.getGroup().getChildGroupAt(0)
                .getChildResourceAt(0);
        assertNotSame(exe, edited);
        assertEquals("daq2", edited.getUnixUser());
        // The new executive keeps the same applications as the one it replaced.
        assertEquals(exe.getApplications(), edited.getApplications());
    }
}
