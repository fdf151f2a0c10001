package rcms.resourceservice.db.tools.parser.editor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.DirectoryException;
import rcms.resourceservice.db.Group;
import rcms.resourceservice.db.GroupException;
import rcms.resourceservice.db.resource.config.ConfigProperty;
import rcms.resourceservice.db.tools.guicomponents.JDialogProperties;
import rcms.resourceservice.db.tools.guicomponents.JPanelControlStructure;
import rcms.resourceservice.db.tools.parser.DuckParser;

/**
 * Graphical editor of a xml parser file: the control structure of the configuration (JPanelControlStructure, which
 * starts from an empty tree), its path and its configuration properties.
 */
public class JPanelGraphicalEditor extends JPanel {
    private static final long serialVersionUID = 1L;

    private JPanelControlStructure jPanelControlStructure;

    private JLabel jLabelPath;

    private JTextField jTextFieldPath;

    private JButton jButtonConfigProperties;

    /** The configuration properties */
    private List<ConfigProperty> configProperties = new ArrayList<ConfigProperty>();

    /** The user of the displayed configuration, null for a new one */
    private String configurationUser = null;

    /** The user written in a new configuration */
    private String user = System.getProperty("user.name");

    /** logger */
    private static Logger logger = Logger.getRootLogger();

    /**
     * Constructor: an empty editor
     */
    public JPanelGraphicalEditor() {
        initGUI();
    }

    /**
     * Initialize the graphical user interface of the panel
     */
    private void initGUI() {
        try {
            GridBagLayout thisLayout = new GridBagLayout();
            // Row 1 and column 1 are the only ones with weight, so the control structure takes the
            // extra height and the path field takes the extra width.
            thisLayout.rowWeights = new double[] { 0.0, 0.1 };
            thisLayout.rowHeights = new int[] { 7, 7 };
            thisLayout.columnWeights = new double[] { 0.0, 0.1, 0.0 };
            thisLayout.columnWidths = new int[] { 7, 7, 7 };
            this.setLayout(thisLayout);
            {
                jLabelPath = new JLabel("Configuration path :");
                this.add(jLabelPath, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
            }
            {
                jTextFieldPath = new JTextField();
                jTextFieldPath.setToolTipText("Path of the configuration in the user's RS3 home, e.g. folder/configuration");
                this.add(jTextFieldPath, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
            }
            {
                jButtonConfigProperties = new JButton("Configuration properties");
                jButtonConfigProperties.setToolTipText("View and edit the properties of this configuration");
                this.add(jButtonConfigProperties, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
                jButtonConfigProperties.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        jButtonConfigPropertiesActionPerformed(evt);
                    }
                });
            }
            {
                jPanelControlStructure = new JPanelControlStructure();
                this.add(jPanelControlStructure, new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            }
            // Called last because clean() uses jPanelControlStructure and jTextFieldPath. Called
            // any earlier, it would throw a NullPointerException, and the catch below would only
            // print it.
            clean();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Edit the configuration properties in a JDialogProperties, kept on OK
     * 
     * @param evt
     */
    private void jButtonConfigPropertiesActionPerformed(ActionEvent evt) {
        // A null result leaves the current list in place, so closing the dialog without OK changes
        // nothing.
        JDialogProperties jDialogProperties = new JDialogProperties(configProperties, true);
        if (jDialogProperties.getProperties() != null) {
            configProperties = jDialogProperties.getProperties();
        }
    }

    /**
     * Is the control structure empty (no root Function Manager) ?
     * 
     * @return true if empty
     */
    public boolean isEmpty() {
        // Empty when either the tree has no root or the panel has no group. Callers rely on
        // getGroup() being non-null once this returns false.
        return jPanelControlStructure.getControlStructureTree().getTreeModel().getRoot() == null
                || jPanelControlStructure.getGroup() == null;
    }

    /**
     * Empty the editor
     */
    public void clean() {
        jPanelControlStructure.clean();
        jTextFieldPath.setText("");
        configProperties = new ArrayList<ConfigProperty>();
        configurationUser = null;
    }

    /**
     * Set the user written in a new configuration
     * 
     * @param user the RS3 user
     */
    public void setUser(String user) {
        // Only used when the displayed configuration has no owner, which is the case after clean()
        // or for a group without a directory.
        this.user = user;
    }

    /**
     * Display a configuration in the editor
     * 
     * @param group the configuration
     * @param configProperties its configuration properties
     */
    public void setConfiguration(Group group, List<ConfigProperty> configProperties) {
        // Cleared first so that the path, owner and properties of the previous configuration do
        // not survive when the new group has no directory or configProperties is null.
        clean();
        jPanelControlStructure.setGroup(group);
        if (group.getDirectory() != null) {
            configurationUser = group.getDirectory().getUser();
            jTextFieldPath.setText(group.getDirectory().getFullPath());
        }
        if (configProperties != null) {
            // The given list is stored as it is, and the properties dialog later replaces it.
            this.configProperties = configProperties;
        }
    }

    /**
     * Get the xml parser file of the edited configuration. Warns and gives null when it is incomplete.
     * 
     * @return the xml parser file or null
     */
    public String getXmlParserFile() {
        if (isEmpty()) {
            JOptionPane.showMessageDialog(this, "The configuration is empty : add a Function Manager",
                    "Warning", JOptionPane.WARNING_MESSAGE);
            return null;
        }
        // The checks run from cheapest to costliest. Each one warns and returns null before the
        // group is touched or written.
        if (jTextFieldPath.getText().trim().equals("")) {
            JOptionPane.showMessageDialog(this, "Enter the configuration path", "Warning",
                    JOptionPane.WARNING_MESSAGE);
            return null;
        }
        // Rewrites the group's directory from the path field, so an edited path is applied before
        // the file is written.
        if (!setDirectory(jPanelControlStructure.getGroup())) {
            JOptionPane.showMessageDialog(this, "Can not use the configuration path " + jTextFieldPath.getText().trim()
                    + " (see the logging console)", "Warning", JOptionPane.WARNING_MESSAGE);
            return null;
        }
        String xml = DuckParser.getXmlParserFile(jPanelControlStructure.getGroup(), configProperties);
        if (xml == null) {
            JOptionPane.showMessageDialog(this, "Can not write this configuration (see the logging console)",
                    "Warning", JOptionPane.WARNING_MESSAGE);
        }
        return xml;
    }

    /**
     * Get the xml parser file of the edited configuration, without checking it is complete.
     * 
     * @return the xml parser file, null when the editor is empty
     */
    public String getXmlParserFileWithoutChecking() {
        if (isEmpty()) {
            return null;
        }
        Group group = jPanelControlStructure.getGroup();
        // The result is not checked. An empty or unusable path leaves the group's current
        // directory in place, and the file is still written.
        setDirectory(group);
        return DuckParser.getXmlParserFile(group, configProperties);
    }

    /**
     * Give the group a Directory: the configuration path, of the user of the configuration (a new one: of the user)
     * 
     * @param group
     * @return false if the directory can not be made of the path
     */
    private boolean setDirectory(Group group) {
        String path = jTextFieldPath.getText().trim();
        // An empty path keeps whatever directory the group already has and counts as success.
        if (path.equals("")) {
            return true;
        }
        try {
            Directory directory = new Directory();
            // A loaded configuration keeps its owner. A new one gets user, which defaults to the
            // system property user.name and can be changed by setUser.
            directory.setUser(configurationUser != null ? configurationUser : user);
            directory.setFullPath(path);
            // The name is the text after the last '/': "folder/configuration" gives
            // "configuration". With no '/', lastIndexOf gives -1, so the whole path is the name.
            directory.setName(path.substring(path.lastIndexOf('/') + 1));
            group.setDirectory(directory);
        } catch (DirectoryException e) {
            // Both failures are only logged here. The false result makes getXmlParserFile point
            // the user to the logging console.
            logger.error("Problem in setDirectory : can not make the directory " + path, e);
            return false;
        } catch (GroupException e) {
            logger.error("Problem in setDirectory : can not make the directory " + path, e);
            return false;
        }
        return true;
    }
}
