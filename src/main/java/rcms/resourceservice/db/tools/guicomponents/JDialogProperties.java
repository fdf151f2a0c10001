/*
 * Shows a modal Swing dialog in which a list of ConfigProperty objects, possibly nested, is viewed
 * and edited through a PropertiesTree and the buttons beneath it. Each constructor builds the
 * layout with initGUI, may copy the caller's list into the properties field, and then calls
 * setVisible(true), which blocks until OK, Cancel or closing the window hides the dialog. The add,
 * delete and modify handlers find their target through the selected tree node's user object,
 * change the working list in place, and then rebuild the tree from that list. Afterwards the
 * caller reads getProperties, which yields the edited list after OK and null after Cancel or
 * closing.
 */
package rcms.resourceservice.db.tools.guicomponents;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Logger;

import rcms.resourceservice.db.resource.config.ConfigException;
import rcms.resourceservice.db.resource.config.ConfigProperty;

/**
 * This is dialog window that contains tree component with the properties and buttons
 */
public class JDialogProperties extends JDialog {

    private static final long serialVersionUID = 1L;
    private JScrollPane jScrollPane;
    private PropertiesTree propertiesTree;
    private JPanel jPanelButtons1;
    private JButton jButtonCancel;
    private JPanel jPanelButtons2;
    private JButton jButtonModifyProperty;
    private JButton jButtonOK;
    private JButton jButtonDelete;
    private JButton jButtonAddProperty;
    /**
     * Owner passed on to each JDialogProperty opened from here; stays null when a constructor
     * without a frame is used.
     */
    private JFrame frame;
    /**
     * Working list that the tree shows and the handlers edit. It is null when no list was given or
     * copying failed, and Cancel resets it to null.
     */
    private List<ConfigProperty> properties;
    /**
     * Root logger, used only to report a failed copy in the constructors.
     */
    private static Logger logger = Logger.getRootLogger();

    /**
     * Constructor for central position of the dialog on the screen
     */
    public JDialogProperties() {
        // Modal is set before the setVisible(true) at the end, so the constructor returns only
        // once the dialog is hidden again and getProperties can then be read.
        setModal(true);
        initGUI();
        setTitle("Add properties");
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * Constructor for central position of the dialog on the JFrame frame
     * 
     * @param frame
     *            JFrame
     */
    public JDialogProperties(JFrame frame) {
        super(frame);
        this.frame = frame;
        setModal(true);
        initGUI();
        setTitle("Add properties");
        setLocationRelativeTo(frame);
        setVisible(true);
    }

    /**
     * Constructor for central position of the dialog on the screen
     * 
     * @param properties
     *            Properties List
     * @param editable
     *            boolean editable
     */
    public JDialogProperties(List<ConfigProperty> properties, boolean editable) {
        try {
            // Edits go to the list returned by copyProperties, not to the argument. If the copy
            // throws, the error is only logged and properties stays null, so a later Add starts a
            // new list.
            this.properties = ConfigProperty.copyProperties(properties);
        } catch (ConfigException e) {
            logger.error("Problem in JDialogProperties ", e);
        }
        setModal(true);
        initGUI();

        // View mode disables every button except Cancel, so the only ways out are Cancel or
        // closing the window, and both make getProperties return null.
        if (editable) {
            setTitle("Add/Edit properties");
        } else {
            setTitle("View properties");
            jButtonAddProperty.setEnabled(false);
            jButtonDelete.setEnabled(false);
            jButtonModifyProperty.setEnabled(false);
            jButtonOK.setEnabled(false);
        }
        // Must run after initGUI, which is what creates propertiesTree.
        propertiesTree.displayProperties(this.properties);

        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * Constructor with central position of the dialog on the JFrame frame
     * 
     * @param frame
     *            JFrame
     * @param properties
     *            Configuration Properties
     * @param editable
     *            boolean editable
     */
    public JDialogProperties(JFrame frame, List<ConfigProperty> properties, boolean editable) {
        // super(frame) makes the frame the dialog's owner; the same frame is also kept as owner
        // for the child dialogs.
        super(frame);
        this.frame = frame;
        try {
            this.properties = ConfigProperty.copyProperties(properties);
        } catch (ConfigException e) {
            logger.error("Problem in JDialogProperties ", e);
        }
        setModal(true);
        initGUI();

        if (editable) {
            setTitle("Add/Edit properties");
        } else {
            setTitle("View properties");
            jButtonAddProperty.setEnabled(false);
            jButtonDelete.setEnabled(false);
            jButtonModifyProperty.setEnabled(false);
            jButtonOK.setEnabled(false);
        }

        propertiesTree.displayProperties(this.properties);

        setLocationRelativeTo(frame);
        setVisible(true);
    }

    private void initGUI() {
        try {

            // Seven rows by three columns. Rows 0, 2, 4 and 6 and the outer columns are 7-pixel
            // spacers, the tree sits in row 1, and the two button panels sit in rows 3 and 5.
            // Extra height is split 10 : 0.1 : 0.1, so of 100 spare pixels about 98 go to the tree
            // row.
            GridBagLayout thisLayout = new GridBagLayout();
            thisLayout.rowWeights = new double[] { 0.0, 10.0, 0.0, 0.1, 0.0, 0.1, 0.0 };
            thisLayout.rowHeights = new int[] { 7, 198, 7, 7, 7, 20, 7 };
            thisLayout.columnWeights = new double[] { 0.0, 0.1, 0.0 };
            thisLayout.columnWidths = new int[] { 7, 7, 7 };
            getContentPane().setLayout(thisLayout);
            setAlwaysOnTop(true);
            // Closing from the title bar runs the Cancel path, so it also discards the edits. The
            // null event is harmless because that handler never reads it.
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent evt) {
                    jButtonCancelActionPerformed(null);
                }
            });
            {
                jScrollPane = new JScrollPane();
                // Weightx 1.0 with BOTH fill lets the scroll pane widen with the dialog, while its
                // vertical growth comes from the layout's row weight of 10.0.
                getContentPane().add(jScrollPane, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                {
                    propertiesTree = new PropertiesTree();
                    jScrollPane.setViewportView(propertiesTree);
                }
            }
            {
                // Holds the three editing buttons in columns 0 to 2 of the panel's middle row;
                // these are the buttons disabled in view mode.
                jPanelButtons1 = new JPanel();
                GridBagLayout jPanelBuutonsLayout = new GridBagLayout();
                jPanelBuutonsLayout.rowWeights = new double[] { 0.1, 0.1, 0.1 };
                jPanelBuutonsLayout.rowHeights = new int[] { 7, 7, 7 };
                jPanelBuutonsLayout.columnWeights = new double[] { 0.0, 0.0, 0.1 };
                jPanelBuutonsLayout.columnWidths = new int[] { 124, 138, 20 };
                jPanelButtons1.setLayout(jPanelBuutonsLayout);
                getContentPane().add(jPanelButtons1, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                jPanelButtons1.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
                {
                    jButtonAddProperty = new JButton();
                    jPanelButtons1.add(jButtonAddProperty, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0,
                            0));
                    jButtonAddProperty.setText("Add Property");
                    jButtonAddProperty.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            jButtonAddPropertyActionPerformed(evt);
                        }
                    });
                }
                {
                    jButtonDelete = new JButton();
                    jPanelButtons1.add(jButtonDelete, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
                    jButtonDelete.setText("Delete");
                    jButtonDelete.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            jButtonDeleteActionPerformed(evt);
                        }
                    });
                }
                {
                    jButtonModifyProperty = new JButton();
                    jPanelButtons1.add(jButtonModifyProperty, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0,
                            0));
                    jButtonModifyProperty.setText("Modify");
                    jButtonModifyProperty.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            jButtonModifyPropertyActionPerformed(evt);
                        }
                    });
                }
            }
            {
                // OK and Cancel share a separate panel below the editing buttons.
                jPanelButtons2 = new JPanel();
                GridBagLayout jPanelButtons2Layout = new GridBagLayout();
                jPanelButtons2Layout.rowWeights = new double[] { 0.1 };
                jPanelButtons2Layout.rowHeights = new int[] { 7 };
                jPanelButtons2Layout.columnWeights = new double[] { 0.0, 0.1 };
                jPanelButtons2Layout.columnWidths = new int[] { 88, 7 };
                jPanelButtons2.setLayout(jPanelButtons2Layout);
                getContentPane().add(jPanelButtons2, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                jPanelButtons2.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
                {
                    jButtonOK = new JButton();
                    jPanelButtons2.add(jButtonOK, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
                    jButtonOK.setText("OK");
                    jButtonOK.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            jButtonOKActionPerformed(evt);
                        }
                    });
                }
                {
                    jButtonCancel = new JButton();
                    jPanelButtons2.add(jButtonCancel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0,
                            0));
                    jButtonCancel.setText("Cancel");
                    jButtonCancel.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            jButtonCancelActionPerformed(evt);
                        }
                    });
                }
            }
            // setLocationRelativeTo in the constructors runs after this call, so the dialog is
            // centred using this 750 by 450 size.
            setSize(750, 450);

        } catch (Exception e) {
            // Any failure while building is only printed. The constructor then carries on, and
            // fields such as the buttons may still be null.
            e.printStackTrace();
        }
    }

    /**
     * Adds a property returned by a JDialogProperty. With the root selected it goes into the
     * top-level list, and with a property node selected it becomes that property's child. With
     * nothing selected nothing is added, and a null result from the child dialog also adds
     * nothing.
     */
    private void jButtonAddPropertyActionPerformed(ActionEvent evt) {
        if (properties != null) {
            DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) propertiesTree.getLastSelectedPathComponent();
            if (selNode != null) {
                if (selNode.isRoot()) {
                    JDialogProperty propertyDialog = new JDialogProperty(frame);
                    ConfigProperty newConfigProperty = propertyDialog.getConfigProperty();
                    if (newConfigProperty != null) {
                        properties.add(newConfigProperty);
                    }
                } else {
                    // The cast requires every non-root node to hold a ConfigProperty as its user
                    // object.
                    ConfigProperty configProperty = (ConfigProperty) selNode.getUserObject();
                    JDialogProperty propertyDialog = new JDialogProperty(frame);
                    ConfigProperty newConfigProperty = propertyDialog.getConfigProperty();
                    if (newConfigProperty != null) {
                        try {
                            configProperty.addChildProperty(newConfigProperty);
                        } catch (ConfigException e) {
                            // A ConfigException from addChildProperty is shown to the user in a
                            // message box rather than passed to the caller.
                            JOptionPane.showMessageDialog(this, "The property has a bad syntax", "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        } else {
            // With no list yet, there is no selection to check: a new list is started and the
            // property becomes its first element.
            properties = new ArrayList<ConfigProperty>();
            JDialogProperty propertyDialog = new JDialogProperty(frame);
            ConfigProperty newConfigProperty = propertyDialog.getConfigProperty();
            if (newConfigProperty != null) {
                properties.add(newConfigProperty);
            }
        }
        // The tree is rebuilt from the list after every add, even when nothing was added, and the
        // first row is then selected again.
        propertiesTree.displayProperties(properties);
        propertiesTree.setSelectionRow(0);
    }

    /**
     * Removes the selected property from the list that holds it: the top-level list when its
     * parent is the root, otherwise the parent property's children. With the root selected, the
     * tree is only rebuilt.
     */
    private void jButtonDeleteActionPerformed(ActionEvent evt) {
        if (properties != null) {
            DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) propertiesTree.getLastSelectedPathComponent();
            if (selNode != null) {
                if (!selNode.isRoot()) {
                    ConfigProperty configProperty = (ConfigProperty) selNode.getUserObject();
                    DefaultMutableTreeNode selParentNode = (DefaultMutableTreeNode) selNode.getParent();
                    if (selParentNode.isRoot()) {
                        // List.remove compares by equals and drops only the first match, so of two
                        // equal properties only the earlier one is removed.
                        properties.remove(configProperty);
                    } else {
                        ConfigProperty configParentProperty = (ConfigProperty) selParentNode.getUserObject();
                        configParentProperty.getChildrenProperties().remove(configProperty);
                    }
                }
                (propertiesTree).displayProperties(properties);
                propertiesTree.setSelectionRow(0);
            }
        }
    }

    /**
     * Only hides the dialog. The properties list keeps the edits, and the blocked setVisible(true)
     * in the constructor returns.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {
        setVisible(false);
    }

    /**
     * Opens JDialogProperty preloaded with the selected property and copies name, type and value
     * back onto that same object, so the list entry is changed in place rather than replaced.
     */
    private void jButtonModifyPropertyActionPerformed(ActionEvent evt) {
        if (properties != null) {
            DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) propertiesTree.getLastSelectedPathComponent();
            if ((selNode != null) && !selNode.isRoot()) {
                ConfigProperty configProperty = (ConfigProperty) selNode.getUserObject();
                JDialogProperty propertyDialog = new JDialogProperty(frame, configProperty);
                if (propertyDialog.getConfigProperty() != null) {
                    // The name is set before the type is checked and the value after it, so when
                    // the type is rejected the new name and value are still applied.
                    configProperty.setName(propertyDialog.getConfigProperty().getName());
                    try {
                        configProperty.setType(propertyDialog.getConfigProperty().getType());
                    } catch (ConfigException e) {
                        JOptionPane.showMessageDialog(this, "The type bad syntax", "Error", JOptionPane.ERROR_MESSAGE);
                    }
                    configProperty.setValue(propertyDialog.getConfigProperty().getValue());
                    propertiesTree.displayProperties(properties);
                    // The tree is rebuilt only when the child dialog returned a property, so a
                    // cancelled edit leaves both the tree and its selection as they were.
                    propertiesTree.setSelectionRow(0);
                }
            }
        }
    }

    /**
     * Getter for properties
     * 
     * @return List of properties
     */
    public List<ConfigProperty> getProperties() {
        // Returns null after Cancel, after closing the window, and always in view mode; otherwise
        // it returns the list object the dialog edited itself, not another copy.
        return properties;
    }

    private void jButtonCancelActionPerformed(ActionEvent evt) {
        // A null list is how the caller tells Cancel apart from OK.
        properties = null;
        setVisible(false);
    }
}
