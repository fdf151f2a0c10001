package rcms.resourceservice.db.tools.guicomponents;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import rcms.resourceservice.db.Group;
import rcms.resourceservice.db.resource.Resource;
import rcms.resourceservice.db.resource.config.ConfigProperty;

/**
 * Panel displaying a configuration: its control structure (editable through
 * the JPanelControlStructure), the details of the selected resource and the
 * configuration properties.
 */
public class GroupPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private JPanelControlStructure jPanelControlStructure;

    private ResourcePanel resourcePanel;

    private JButton jButtonConfigProperties;

    /** The configuration properties of the displayed group. */
    private List<ConfigProperty> configProperties;

    /** True while a group is displayed. */
    private boolean groupDisplayed = false;

    /** Shows the selected resource again when the tree is edited. */
    private final TreeModelListener treeModelListener = new TreeModelListener() {
        public void treeNodesChanged(final TreeModelEvent e) {
            GroupPanel.this.displaySelectedResource();
        }

        public void treeNodesInserted(final TreeModelEvent e) {
            GroupPanel.this.displaySelectedResource();
        }

        public void treeNodesRemoved(final TreeModelEvent e) {
            GroupPanel.this.displaySelectedResource();
        }

        public void treeStructureChanged(final TreeModelEvent e) {
            GroupPanel.this.displaySelectedResource();
        }
    };

    /**
     * Constructor: an empty, disabled panel.
     */
    public GroupPanel() {
        super();
        this.initGUI();
    }

    /**
     * This method initialises the GUI.
     */
    private void initGUI() {
        try {
            final GridBagLayout thisLayout = new GridBagLayout();
            thisLayout.rowWeights = new double[] { 0.1, 0.0 };
            thisLayout.rowHeights = new int[] { 7, 7 };
            thisLayout.columnWeights = new double[] { 0.1, 0.0 };
            thisLayout.columnWidths = new int[] { 7, 7 };
            this.setLayout(thisLayout);
            {
                this.jPanelControlStructure = new JPanelControlStructure();
                this.add(this.jPanelControlStructure, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                this.jPanelControlStructure.getControlStructureTree().addTreeSelectionListener(new TreeSelectionListener() {
                    public void valueChanged(final TreeSelectionEvent evt) {
                        GroupPanel.this.displaySelectedResource();
                    }
                });
            }
            {
                this.resourcePanel = new ResourcePanel();
                this.add(this.resourcePanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
            }
            {
                this.jButtonConfigProperties = new JButton();
                this.add(this.jButtonConfigProperties, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                        GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
                this.jButtonConfigProperties.setText("Configuration properties");
                this.jButtonConfigProperties.setToolTipText("View and edit the properties of this configuration");
                this.jButtonConfigProperties.addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent evt) {
                        GroupPanel.this.jButtonConfigPropertiesActionPerformed(evt);
                    }
                });
            }
            this.setEnabled(false);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Display a configuration. XDAQ resources can be added only to a full
     * configuration.
     * 
     * @param group
     *            the configuration
     * @param configProperties
     *            its configuration properties
     */
    public void displayGroup(final Group group, final List<ConfigProperty> configProperties) {
        this.deleteGroupPanel();
        this.configProperties = configProperties;
        this.jPanelControlStructure.setEnabledAddXdaqResource(group.getDirectory() != null
                && group.getDirectory().isLinkedToFullConfiguration());
        this.jPanelControlStructure.setGroup(group);
        this.groupDisplayed = true;
        final ControlStructureTree tree = this.jPanelControlStructure.getControlStructureTree();
        tree.getTreeModel().removeTreeModelListener(this.treeModelListener);
        tree.getTreeModel().addTreeModelListener(this.treeModelListener);
        this.jPanelControlStructure.setEnabled(this.isEnabled());
        this.jButtonConfigProperties.setEnabled(this.isEnabled());
        tree.setSelectionRow(0);
        this.displaySelectedResource();
    }

    /**
     * Remove the displayed configuration.
     */
    public void deleteGroupPanel() {
        this.groupDisplayed = false;
        this.configProperties = null;
        this.jPanelControlStructure.cleanAndDisable();
        this.resourcePanel.deleteResourcePanel();
        this.jButtonConfigProperties.setEnabled(false);
    }

    /**
     * Return the displayed configuration, with the edits made to it.
     * 
     * @return the group, null if none is displayed
     */
    public Group getGroup() {
        return this.groupDisplayed ? this.jPanelControlStructure.getGroup() : null;
    }

    /**
     * Return the configuration properties of the displayed configuration.
     * 
     * @return the configuration properties, null if none is displayed
     */
    public List<ConfigProperty> getConfigProperties() {
        return this.configProperties;
    }

    /**
     * Enable / disable the edition of the displayed configuration.
     * 
     * @param enabled
     *            true to enable
     */
    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        this.jPanelControlStructure.setEnabled(enabled);
        this.jButtonConfigProperties.setEnabled(enabled && this.groupDisplayed);
        this.displaySelectedResource();
    }

    /**
     * Show the details of the resource selected in the tree.
     */
    private void displaySelectedResource() {
        final Resource resource = this.jPanelControlStructure.getControlStructureTree().getSelectedResource();
        if (this.groupDisplayed && resource != null) {
            this.resourcePanel.displayResource(resource);
            this.resourcePanel.setEnabled(this.isEnabled());
        } else {
            this.resourcePanel.deleteResourcePanel();
        }
    }

    /**
     * Configuration properties: edit them in a JDialogProperties, kept on OK.
     * 
     * @param evt
     *            the event
     */
    private void jButtonConfigPropertiesActionPerformed(final ActionEvent evt) {
        final JDialogProperties jDialogProperties = new JDialogProperties(this.configProperties, true);
        if (jDialogProperties.getProperties() != null) {
            this.configProperties = jDialogProperties.getProperties();
        }
    }
}
