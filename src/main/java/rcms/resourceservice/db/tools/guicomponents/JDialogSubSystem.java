/*
 * A modal Swing dialog that collects the name, qualified resource type and role of a subsystem,
 * plus an optional configuration file, property list and attribute list gathered through child
 * dialogs, and builds a new SubsystemResource from them when OK is pressed. Every constructor lays
 * out the components with initGUI, optionally pre-fills them from an existing resource, and then
 * calls setVisible(true); because the dialog is modal, the constructor returns only after OK,
 * Cancel or the window close hides it. The caller then reads the outcome with getSubsystem, which
 * stays null unless OK completed. The button handlers share state through the dir, configFile,
 * properties and attributes fields, which the OK handler copies into the new resource.
 */
package rcms.resourceservice.db.tools.guicomponents;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.DirectoryException;
import rcms.resourceservice.db.resource.ResourceException;
import rcms.resourceservice.db.resource.config.ConfigAttribute;
import rcms.resourceservice.db.resource.config.ConfigProperty;
import rcms.resourceservice.db.resource.fm.SubsystemResource;

/**
 * This class display the Dialog box if the user want to add a subsystem.
 * 
 */
public class JDialogSubSystem extends JDialog {

    private static final long serialVersionUID = 1L;

    private JPanel jPanelInfos;

    private JButton jButtonCancel;

    private JPanel jPanelButtons2;

    private JButton jButtonAddAttributes;

    private JButton jButtonAddProperties;

    private JButton jButtonAddConfigFile;

    private JPanel jPanelButtons1;

    private JTextField jTextFieldName;

    private JLabel jLabelName;

    private JLabel jLabelLegend;

    private JTextField jTextFieldRole;

    private JLabel jLabelRole;

    private JTextField jTextFieldQualifiedResourceType;

    private JLabel jLabelQualifiedResourceType;

    private JButton jButtonOK;

    /**
     * Owner passed to the child dialogs; it stays null when one of the frameless constructors is
     * used.
     */
    private JFrame parentFrame;

    /**
     * Result read through getSubsystem. It is assigned only in the OK handler: a fresh instance on
     * success, null on any failure. The resource passed to an edit constructor is never stored
     * here.
     */
    private SubsystemResource subsystemResource;

    /**
     * Directory carried over from the edited resource. It is null in add mode, in which case the
     * OK handler attaches a temporary directory instead.
     */
    private Directory dir;

    /**
     * The configuration file, properties and attributes below start null in add mode. The child
     * dialogs replace them, and OK copies each into the new resource only when it is non-null.
     */
    private String configFile;

    private List<ConfigProperty> properties;

    private List<ConfigAttribute> attributes;

    /**
     * Create a dialog box without a Subsystem (to create a subsystem).
     */
    public JDialogSubSystem() {
        super();
        // Modality must be set before setVisible(true), so that the call below blocks until the
        // dialog is hidden and the caller can read getSubsystem as soon as the constructor
        // returns.
        this.setModal(true);
        this.initGUI();
        this.setTitle("Add a SubSystem");
        this.setLocationRelativeTo(null);
        this.setVisible(true);
    }

    /**
     * Create a dialog box without a Subsystem (to create a subsystem).
     * 
     * @param frame
     *            the parent
     */
    public JDialogSubSystem(final JFrame frame) {
        super(frame);
        this.parentFrame = frame;
        this.setModal(true);
        this.initGUI();
        this.setTitle("Add a SubSystem");
        this.setLocationRelativeTo(this.parentFrame);
        this.setVisible(true);
    }

    /**
     * Create a dialog box with a Subsystem to be eddited.
     * 
     * @param subsystemResource
     *            the subsystem
     */
    public JDialogSubSystem(final SubsystemResource subsystemResource) {
        super();
        this.setModal(true);
        this.initGUI();
        // initGUI must run first because it creates the text fields written here; the pre-fill
        // also overwrites the default qualified resource type that initGUI puts in. A null
        // resource leaves an empty edit dialog that behaves like add mode.
        if (subsystemResource != null) {
            // Keeping the edited resource's directory lets OK attach it unchanged instead of
            // building a temporary one.
            this.dir = subsystemResource.getDirectory();
            this.configFile = subsystemResource.getConfigFile();
            this.properties = subsystemResource.getProperties();
            this.attributes = subsystemResource.getAttributes();
            this.jTextFieldName.setText(subsystemResource.getName());
            // Moving the caret to 0 shows the start of a value that is longer than the field,
            // instead of its end.
            this.jTextFieldName.setCaretPosition(0);
            this.jTextFieldQualifiedResourceType.setText(subsystemResource.getQualifiedResourceType());
            this.jTextFieldQualifiedResourceType.setCaretPosition(0);
            this.jTextFieldRole.setText(subsystemResource.getRole());
            this.jTextFieldRole.setCaretPosition(0);
        }
        this.setTitle("Edit a SubsystemResource");
        this.setLocationRelativeTo(null);
        // Blocks here until OK, Cancel or the close button hides the dialog.
        this.setVisible(true);
    }

    /**
     * Create a dialog box with a Subsystem to be eddited.
     * 
     * @param frame
     *            the parent
     * @param subsystemResource
     *            the subsystem
     */
    public JDialogSubSystem(final JFrame frame, final SubsystemResource subsystemResource) {
        // Same sequence as the frameless edit constructor, but centred on the given frame, which
        // is also kept as the owner of the child dialogs.
        super(frame);
        this.parentFrame = frame;
        this.setModal(true);
        this.initGUI();
        if (subsystemResource != null) {
            this.dir = subsystemResource.getDirectory();
            this.configFile = subsystemResource.getConfigFile();
            this.properties = subsystemResource.getProperties();
            this.attributes = subsystemResource.getAttributes();
            this.jTextFieldName.setText(subsystemResource.getName());
            this.jTextFieldName.setCaretPosition(0);
            this.jTextFieldQualifiedResourceType.setText(subsystemResource.getQualifiedResourceType());
            this.jTextFieldQualifiedResourceType.setCaretPosition(0);
            this.jTextFieldRole.setText(subsystemResource.getRole());
            this.jTextFieldRole.setCaretPosition(0);
        }
        this.setTitle("Edit a SubsystemResource");
        this.setLocationRelativeTo(frame);
        this.setVisible(true);
    }

    /**
     * This method initialises the GUI.
     */
    private void initGUI() {
        try {
            final GridBagLayout thisLayout =
                    new GridBagLayout();
            // Only row 10, which holds the OK/Cancel panel, has a non-zero weight, so it takes all
            // extra height and that panel, anchored SOUTH, sits at the bottom. The information
            // panel sits in row 4, the legend in row 5 and the option buttons in row 8; the
            // remaining rows are spacers.
            thisLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1, 0.0, 0.0 };
            thisLayout.rowHeights = new int[] { -15, 7, -2, 7, 178, 23, 7, 7, 69, 7, 20, 7, 7 };
            thisLayout.columnWeights = new double[] { 0.0, 0.0, 0.0 };
            // Column 1, at 474 pixels, holds every component; columns 0 and 2 are 7-pixel side
            // margins.
            thisLayout.columnWidths = new int[] { 7, 474, 7 };
            this.getContentPane().setLayout(thisLayout);
            // Closing the window disposes the dialog, which also ends the blocking setVisible
            // call. subsystemResource is left null, so the caller sees the same result as Cancel.
            this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            this.setAlwaysOnTop(true);
            {
                this.jPanelInfos = new JPanel();
                final GridBagLayout jPanelInfosLayout =
                        new GridBagLayout();
                jPanelInfosLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
                jPanelInfosLayout.rowHeights = new int[] { -1, 7, 11, 7, 23, 7 };
                // Only column 2, the text-field column, has weight, so the fields stretch
                // horizontally while the labels in the 150-pixel column 1 stay right-aligned, with
                // a 5-pixel gap before each field.
                jPanelInfosLayout.columnWeights = new double[] { 0.0, 0.0, 0.1, 0.0 };
                jPanelInfosLayout.columnWidths = new int[] { 7, 150, 7, 7 };
                this.jPanelInfos.setLayout(jPanelInfosLayout);
                // Weight 1.0 with BOTH fill lets the information panel take the full width of
                // column 1.
                this.getContentPane().add(
                        this.jPanelInfos,
                        new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                this.jPanelInfos.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
                {
                    this.jTextFieldQualifiedResourceType = new JTextField();
                    this.jPanelInfos.add(this.jTextFieldQualifiedResourceType, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    // Default type for add mode; the edit constructors replace it with the
                    // resource's own value.
                    this.jTextFieldQualifiedResourceType.setText("rcms.fm.resource.qualifiedresource.Subsystem");
                }
                {
                    this.jTextFieldRole = new JTextField();
                    this.jPanelInfos.add(this.jTextFieldRole, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                }
                {
                    this.jLabelQualifiedResourceType = new JLabel();
                    this.jPanelInfos.add(this.jLabelQualifiedResourceType, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                    this.jLabelQualifiedResourceType.setText("* Qualified Resource Type :");
                }
                {
                    this.jLabelRole = new JLabel();
                    this.jPanelInfos.add(this.jLabelRole, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                            GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                    this.jLabelRole.setText("* Role :");
                }
                {
                    this.jLabelName = new JLabel();
                    this.jPanelInfos.add(this.jLabelName, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                            GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                    this.jLabelName.setText("* Name :");
                }
                {
                    this.jTextFieldName = new JTextField();
                    this.jPanelInfos.add(this.jTextFieldName, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                }
            }
            {
                this.jPanelButtons1 = new JPanel();
                final GridBagLayout jPanelButtonsLayout =
                        new GridBagLayout();
                // The three buttons sit in rows 1, 3 and 5, which carry weight, separated by the
                // fixed 7-pixel rows. The weighted outer columns 0 and 2 centre the 108-pixel
                // button column.
                jPanelButtonsLayout.rowWeights = new double[] { 0.0, 0.1, 0.0, 0.1, 0.0, 0.1, 0.0 };
                jPanelButtonsLayout.rowHeights = new int[] { 7, 7, 7, 7, 7, 7, 7 };
                jPanelButtonsLayout.columnWeights = new double[] { 0.1, 0.0, 0.1 };
                jPanelButtonsLayout.columnWidths = new int[] { 7, 108, 7 };
                this.jPanelButtons1.setLayout(jPanelButtonsLayout);
                this.getContentPane().add(
                        this.jPanelButtons1,
                        new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                new Insets(0, 0, 0, 0), 0, 0));
                this.jPanelButtons1.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
                {
                    this.jButtonAddConfigFile = new JButton();
                    this.jPanelButtons1.add(this.jButtonAddConfigFile, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    this.jButtonAddConfigFile.setText("Configuration File");
                    // Each listener forwards to a private handler that opens a child dialog and
                    // updates one of the shared fields.
                    this.jButtonAddConfigFile.addActionListener(new ActionListener() {
                        public void actionPerformed(final ActionEvent evt) {
                            JDialogSubSystem.this.jButtonAddConfigFileActionPerformed(evt);
                        }
                    });
                }
                {
                    this.jButtonAddProperties = new JButton();
                    this.jPanelButtons1.add(this.jButtonAddProperties, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    this.jButtonAddProperties.setText("Properties");
                    this.jButtonAddProperties.addActionListener(new ActionListener() {
                        public void actionPerformed(final ActionEvent evt) {
                            JDialogSubSystem.this.jButtonAddPropertiesActionPerformed(evt);
                        }
                    });
                }
                {
                    this.jButtonAddAttributes = new JButton();
                    this.jPanelButtons1.add(this.jButtonAddAttributes, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    this.jButtonAddAttributes.setText("Attributes");
                    this.jButtonAddAttributes.addActionListener(new ActionListener() {
                        public void actionPerformed(final ActionEvent evt) {
                            JDialogSubSystem.this.jButtonAddAttributesActionPerformed(evt);
                        }
                    });
                }
            }
            {
                this.jPanelButtons2 = new JPanel();
                final GridBagLayout jPanelButtons2Layout =
                        new GridBagLayout();
                // One row holding two cells: OK in column 0 and Cancel in column 1, each with
                // 10-pixel insets on every side.
                jPanelButtons2Layout.rowWeights = new double[] { 0.1 };
                jPanelButtons2Layout.rowHeights = new int[] { 7 };
                jPanelButtons2Layout.columnWeights = new double[] { 0.0, 0.1 };
                jPanelButtons2Layout.columnWidths = new int[] { 87, 7 };
                this.jPanelButtons2.setLayout(jPanelButtons2Layout);
                this.getContentPane().add(
                        this.jPanelButtons2,
                        new GridBagConstraints(1, 10, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.NONE,
                                new Insets(0, 0, 0, 0), 0, 0));
                this.jPanelButtons2.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
                {
                    this.jButtonOK = new JButton();
                    this.jPanelButtons2.add(this.jButtonOK, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
                    this.jButtonOK.setText("OK");
                    this.jButtonOK.addActionListener(new ActionListener() {
                        public void actionPerformed(final ActionEvent evt) {
                            JDialogSubSystem.this.jButtonOKActionPerformed(evt);
                        }
                    });
                }
                {
                    this.jButtonCancel = new JButton();
                    this.jPanelButtons2.add(this.jButtonCancel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
                    this.jButtonCancel.setText("Cancel");
                    this.jButtonCancel.addActionListener(new ActionListener() {
                        public void actionPerformed(final ActionEvent evt) {
                            JDialogSubSystem.this.jButtonCancelActionPerformed(evt);
                        }
                    });
                }
            }
            {
                this.jLabelLegend = new JLabel();
                this.getContentPane().add(
                        this.jLabelLegend,
                        new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                new Insets(0, 0, 0, 0), 0, 0));
                this.jLabelLegend.setText("(All fields marked by * are required)");
            }
            // pack computes preferred sizes, but the setSize call right after replaces the result
            // with a fixed 533 by 410 window.
            this.pack();
            this.setSize(533, 410);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When user push OK.
     * 
     * @param evt
     *            ActionEvent
     */
    private void jButtonOKActionPerformed(final ActionEvent evt) {
        // The check compares against the empty string only, so whitespace-only input passes. On
        // failure the dialog stays open and the result is cleared, so the user can correct the
        // fields and press OK again.
        if (this.jTextFieldName.getText().equals("") || this.jTextFieldQualifiedResourceType.getText().equals("")
                || this.jTextFieldRole.getText().equals("")) {
            JOptionPane.showMessageDialog(this, "A requested information is missing", "Error", JOptionPane.ERROR_MESSAGE);
            this.subsystemResource = null;
            return;
        }
        // A new resource is built on every OK, even in edit mode; the object given to an edit
        // constructor is not modified.
        this.subsystemResource = new SubsystemResource();
        try {
            this.subsystemResource.setName(this.jTextFieldName.getText());
            this.subsystemResource.setQualifiedResourceType(this.jTextFieldQualifiedResourceType.getText());
            this.subsystemResource.setRole(this.jTextFieldRole.getText());
            this.subsystemResource.setURI(new URI("http", null, "host", 999, "/" + this.subsystemResource.getRole(), null, null));
            if (this.dir != null) {
                this.subsystemResource.setDirectory(this.dir);
            } else {

                // Add mode has no directory, so a temporary one with placeholder user and full
                // path is built. Each of the three steps reports its own failure, clears the
                // result and returns, leaving the dialog open.
                final Directory tempDir = new Directory();
                try {
                    tempDir.setUser("tempUser");
                } catch (DirectoryException e) {
                    MessageBoxUtility.displayMessageBox(this, "Can not create a tempory directory" + e, "Error", JOptionPane.ERROR_MESSAGE,
                            null);
                    this.subsystemResource = null;
                    return;
                }
                try {
                    tempDir.setFullPath("tempFullPath");
                } catch (DirectoryException e) {
                    MessageBoxUtility.displayMessageBox(this, "Can not create a tempory directory" + e, "Error", JOptionPane.ERROR_MESSAGE,
                            null);
                    this.subsystemResource = null;
                    return;
                }
                try {
                    this.subsystemResource.setDirectory(tempDir);
                } catch (ResourceException e) {
                    MessageBoxUtility.displayMessageBox(this, "Can not create a tempory directory : " + e, "Error",
                            JOptionPane.ERROR_MESSAGE, null);
                    this.subsystemResource = null;
                    return;
                }
            }
            // Optional parts are set only when a child dialog, or the edited resource, supplied
            // them; otherwise the new resource keeps its own defaults.
            if (this.configFile != null) {
                this.subsystemResource.setConfigFile(this.configFile);
            }
            if (this.properties != null) {
                this.subsystemResource.setProperties(this.properties);
            }
            if (this.attributes != null) {
                this.subsystemResource.setAttributes(this.attributes);
            }
        } catch (ResourceException e) {
            MessageBoxUtility.displayMessageBox(this, "Can not create this Subsystem : something is wrong :\n" + e, "Error",
                    JOptionPane.ERROR_MESSAGE, null);
            this.subsystemResource = null;
            return;
        } catch (URISyntaxException e) {
            MessageBoxUtility.displayMessageBox(this, "Can not create this Subsystem : URI is wrong (contact the developers) :\n" + e,
                    "Error", JOptionPane.ERROR_MESSAGE, null);
            this.subsystemResource = null;
            return;
        }
        // Hiding the modal dialog ends the blocking setVisible call in the constructor; the caller
        // then picks up the new resource through getSubsystem.
        this.setVisible(false);
        return;
    }

    /**
     * Get the SubsystemResource or null is CANCEL or X-out.
     * 
     * @return the SubsystemResource or null is CANCEL or X-out.
     */
    public SubsystemResource getSubsystem() {
        // Non-null only when the most recent OK passed validation and every setter succeeded;
        // after Cancel or the close button the value is null.
        return this.subsystemResource;
    }

    /**
     * When user push Add a Configuration file.
     * 
     * @param evt
     *            ActionEvent
     */
    private void jButtonAddConfigFileActionPerformed(final ActionEvent evt) {
        // The current file is passed as the initial value and read back as soon as the child
        // dialog's constructor returns. A null result keeps the previous choice, so closing the
        // file dialog does not erase an existing file.
        final JDialogFile fileDialog = new JDialogFile(this.parentFrame, "Add a Configuration file", this.configFile, "");
        if (fileDialog.getFile() != null) {
            this.configFile = fileDialog.getFile();
        }
    }

    /**
     * When user push Add Properties.
     * 
     * @param evt
     *            ActionEvent
     */
    private void jButtonAddPropertiesActionPerformed(final ActionEvent evt) {
        JDialogProperties propertiesDialog;
        // An existing list is handed to the child dialog (with the flag set to true) so it can be
        // edited; otherwise the dialog starts with nothing. A null result keeps the previous list,
        // so dismissing the child dialog changes nothing.
        if (this.properties != null) {
            propertiesDialog = new JDialogProperties(this.parentFrame, this.properties, true);
        } else {
            propertiesDialog = new JDialogProperties(this.parentFrame);
        }

        if (propertiesDialog.getProperties() != null) {
            this.properties = propertiesDialog.getProperties();
        }
    }

    /**
     * When user push Add Attributes.
     * 
     * @param evt
     *            ActionEvent
     */
    private void jButtonAddAttributesActionPerformed(final ActionEvent evt) {
        JDialogAttributes attributesDialog;
        // Same pattern as the properties handler: an existing list is handed over for editing, and
        // a null result from the child dialog leaves the current attributes untouched.
        if (this.attributes != null) {
            attributesDialog = new JDialogAttributes(this.parentFrame, this.attributes, true);
        } else {
            attributesDialog = new JDialogAttributes(this.parentFrame);
        }

        if (attributesDialog.getAttributes() != null) {
            this.attributes = attributesDialog.getAttributes();
        }
    }

    /**
     * When user push Cancel.
     * 
     * @param evt
     *            ActionEvent
     */
    private void jButtonCancelActionPerformed(final ActionEvent evt) {
        // Only hides the dialog and ends the blocking constructor call. subsystemResource is still
        // null here, because a successful OK would already have hidden the dialog.
        this.setVisible(false);
    }

}
