package rcms.resourceservice.db.tools.guicomponents;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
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
import rcms.resourceservice.db.resource.Resource;
import rcms.resourceservice.db.resource.config.ConfigAttribute;
import rcms.resourceservice.db.resource.config.ConfigProperty;

/**
 * Common part of the dialog boxes adding or editing a resource, built like JDialogSubSystem:
 * the fields of the resource, the Configuration File / Properties / Attributes buttons, OK and Cancel.
 * After OK the dialog holds a NEW resource, after Cancel or closing null. In edit mode the id,
 * directory, configuration file, properties and attributes of the edited resource are kept.
 */
abstract class JDialogResource extends JDialog {

    private static final long serialVersionUID = 1L;

    /** the panel of the fields */
    private JPanel jPanelInfos;

    /** the fields which may not be empty */
    private List<JTextField> requiredFields = new ArrayList<JTextField>();

    /** false: the fields and the attributes can not be changed */
    private boolean fullEdition;

    /** the edited resource or null */
    private Resource editedResource;

    /** the new resource, null until OK */
    private Resource newResource;

    private String configFile;

    private List<ConfigProperty> properties;

    private List<ConfigAttribute> attributes;

    /** Field of the name */
    protected JTextField jTextFieldName;

    /** Field of the qualified resource type */
    protected JTextField jTextFieldQualifiedResourceType;

    /** Field of the role */
    protected JTextField jTextFieldRole;

    /**
     * Builds the dialog with the name, qualified resource type and role fields; the subclass adds its
     * own fields, then calls showDialog.
     * 
     * @param resource
     *            the resource to edit, null to create one
     * @param qualifiedResourceType
     *            the qualified resource type proposed for a new resource
     * @param fullEdition
     *            false: the fields and the attributes are read-only
     */
    protected JDialogResource(final Resource resource, final String qualifiedResourceType, final boolean fullEdition) {
        super();
        this.setModal(true);
        this.editedResource = resource;
        this.fullEdition = fullEdition;
        this.initGUI();
        if (resource != null) {
            this.configFile = resource.getConfigFile();
            this.properties = resource.getProperties();
            this.attributes = resource.getAttributes();
        }
        this.jTextFieldName = this.addField("Name", resource == null ? "" : resource.getName(), true);
        this.jTextFieldQualifiedResourceType = this.addField("Qualified Resource Type",
                resource == null ? qualifiedResourceType : resource.getQualifiedResourceType(), true);
        this.jTextFieldRole = this.addField("Role", resource == null ? "" : resource.getRole(), false);
    }

    /**
     * This method initialises the GUI.
     */
    private void initGUI() {
        this.getContentPane().setLayout(new GridBagLayout());
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setAlwaysOnTop(true);
        this.jPanelInfos = new JPanel(new GridBagLayout());
        this.jPanelInfos.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        this.getContentPane().add(this.jPanelInfos, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
        this.getContentPane().add(new JLabel("(All fields marked by * are required)"), new GridBagConstraints(0, 1, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
        final String[][] buttons = { { "Configuration File", "Properties", "Attributes" }, { "OK", "Cancel" } };
        for (int row = 0; row < buttons.length; row++) {
            final JPanel jPanelButtons = new JPanel(new GridBagLayout());
            jPanelButtons.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            this.getContentPane().add(jPanelButtons, new GridBagConstraints(0, 2 + row, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
            for (int i = 0; i < buttons[row].length; i++) {
                final JButton button = new JButton(buttons[row][i]);
                jPanelButtons.add(button, new GridBagConstraints(i, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent evt) {
                        JDialogResource.this.jButtonActionPerformed(button.getText());
                    }
                });
            }
        }
    }

    /**
     * Adds a labelled field, read-only if the dialog is not in full edition.
     * 
     * @param label
     *            the label
     * @param value
     *            the value shown (null: empty)
     * @param required
     *            true: OK refuses an empty field
     * @return the field
     */
    protected JTextField addField(final String label, final Object value, final boolean required) {
        final int row = this.jPanelInfos.getComponentCount() / 2;
        this.jPanelInfos.add(new JLabel((required ? "* " : "") + label + " :"), new GridBagConstraints(0, row, 1, 1, 0.0,
                0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
        final JTextField field = new JTextField(value == null ? "" : value.toString(), 40);
        field.setCaretPosition(0);
        field.setEditable(this.fullEdition);
        this.jPanelInfos.add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 10), 0, 0));
        if (required) {
            this.requiredFields.add(field);
        }
        return field;
    }

    /**
     * Shows the modal dialog; returns when it is closed.
     * 
     * @param what
     *            the kind of resource, for the title
     */
    protected void showDialog(final String what) {
        this.setTitle((this.editedResource == null ? "Add a " : "Edit a ") + what);
        this.pack();
        this.setLocationRelativeTo(null);
        this.setVisible(true);
    }

    /**
     * Creates the new resource from the fields.
     * 
     * @param directory
     *            the directory of the new resource
     * @return the new resource
     * @throws Exception
     *             if a field has a bad syntax
     */
    protected abstract Resource createResource(Directory directory) throws Exception;

    /**
     * @return the new resource after OK, null after Cancel or closing
     */
    protected Resource getNewResource() {
        return this.newResource;
    }

    /**
     * When user push a button.
     * 
     * @param button
     *            the text of the button
     */
    private void jButtonActionPerformed(final String button) {
        if (button.equals("Configuration File")) {
            final JDialogFile fileDialog = new JDialogFile(null, "Add a Configuration file", this.configFile, "");
            if (fileDialog.getFile() != null) {
                this.configFile = fileDialog.getFile();
            }
        } else if (button.equals("Properties")) {
            final JDialogProperties propertiesDialog = this.properties != null
                    ? new JDialogProperties(null, this.properties, true) : new JDialogProperties((JFrame) null);
            if (propertiesDialog.getProperties() != null) {
                this.properties = propertiesDialog.getProperties();
            }
        } else if (button.equals("Attributes")) {
            final JDialogAttributes attributesDialog = this.attributes != null
                    ? new JDialogAttributes(null, this.attributes, this.fullEdition) : new JDialogAttributes(null);
            if (attributesDialog.getAttributes() != null) {
                this.attributes = attributesDialog.getAttributes();
            }
        } else if (button.equals("OK")) {
            this.jButtonOKActionPerformed();
        } else {
            this.setVisible(false);
        }
    }

    /**
     * When user push OK: the new resource is created, or the user is told what is wrong.
     */
    private void jButtonOKActionPerformed() {
        for (JTextField field : this.requiredFields) {
            if (field.getText().equals("")) {
                JOptionPane.showMessageDialog(this, "A requested information is missing", "Error",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        try {
            Directory dir = this.editedResource != null ? this.editedResource.getDirectory() : null;
            if (!Directory.isValid(dir)) {
                dir = new Directory();
                dir.setUser("tempUser");
                dir.setFullPath("tempFullPath");
            }
            final Resource resource = this.createResource(dir);
            resource.setDirectory(dir);
            if (this.editedResource != null) {
                resource.setId(this.editedResource.getId());
            }
            resource.setConfigFile(this.configFile);
            if (this.properties != null) {
                resource.setProperties(this.properties);
            }
            if (this.attributes != null) {
                resource.setAttributes(this.attributes);
            }
            this.newResource = resource;
        } catch (Exception e) {
            MessageBoxUtility.displayMessageBox(this, "Can not create this resource : something is wrong :\n" + e, "Error",
                    JOptionPane.ERROR_MESSAGE, null);
            return;
        }
        this.setVisible(false);
    }
}
