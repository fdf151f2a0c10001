/*
 * A modal dialog that asks for a property's name, type and value, and builds a ConfigProperty from
 * them only when OK succeeds. The constructor builds the widgets, fills them from an existing
 * property if one is given, then shows the dialog. Because the dialog is modal, setVisible(true)
 * blocks until OK or Cancel hides it, so a caller reads getConfigProperty() as soon as the
 * constructor returns. The result stays null after Cancel or closing the window.
 */
package rcms.resourceservice.db.tools.guicomponents;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import rcms.resourceservice.db.resource.config.ConfigException;
import rcms.resourceservice.db.resource.config.ConfigProperty;

/**
 * Dialog box to add or edit one property (name, type, value).
 */
public class JDialogProperty extends JDialog {

    private static final long serialVersionUID = 1L;

    private JTextField jTextFieldName;

    private JComboBox<String> jComboBoxType;

    private JTextField jTextFieldValue;

    /**
     * Assigned only by a successful OK; null otherwise, which tells the caller that nothing was
     * entered.
     */
    private ConfigProperty configProperty;

    /**
     * Create a dialog box to add a property.
     * 
     * @param frame
     *            the parent
     */
    public JDialogProperty(final JFrame frame) {
        // With a null property the fields stay empty and the title reads "Add a property".
        this(frame, null);
    }

    /**
     * Create a dialog box to edit a property.
     * 
     * @param frame
     *            the parent
     * @param property
     *            the property shown (not modified)
     */
    public JDialogProperty(final JFrame frame, final ConfigProperty property) {
        super(frame);
        this.setModal(true);
        this.initGUI();
        // Runs after initGUI because initGUI is what creates the fields being filled.
        if (property != null) {
            this.jTextFieldName.setText(property.getName());
            // The combo box is editable, so a type missing from the list is still shown instead of
            // being ignored.
            this.jComboBoxType.setSelectedItem(property.getType());
            this.jTextFieldValue.setText(property.getValue());
        }
        this.setTitle(property == null ? "Add a property" : "Edit a property");
        this.setLocationRelativeTo(frame);
        // Blocks here until OK or Cancel hides the dialog, since it was made modal above.
        this.setVisible(true);
    }

    /**
     * This method initialises the GUI.
     */
    private void initGUI() {
        this.getContentPane().setLayout(new GridBagLayout());
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setAlwaysOnTop(true);
        this.jTextFieldName = new JTextField(30);
        this.jComboBoxType = new JComboBox<String>(new String[] { "string", "boolean", "int", "unsignedInt", "unsignedLong",
                "double", "float", "array", "structure" });
        // Editable so that any type name can be typed in; this is why OK reads the editor's item
        // rather than the selected item.
        this.jComboBoxType.setEditable(true);
        this.jTextFieldValue = new JTextField(30);
        // labels[i] and fields[i] share grid row i, so both arrays must keep the same length and
        // order.
        final String[] labels = { "* Name :", "* Type :", "Value :" };
        final java.awt.Component[] fields = { this.jTextFieldName, this.jComboBoxType, this.jTextFieldValue };
        for (int i = 0; i < labels.length; i++) {
            this.getContentPane().add(new JLabel(labels[i]), new GridBagConstraints(0, i, 1, 1, 0.0, 0.0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
            this.getContentPane().add(fields[i], new GridBagConstraints(1, i, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 10), 0, 0));
        }
        final JButton jButtonOK = new JButton("OK");
        this.getContentPane().add(jButtonOK, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                JDialogProperty.this.jButtonOKActionPerformed();
            }
        });
        final JButton jButtonCancel = new JButton("Cancel");
        this.getContentPane().add(jButtonCancel, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                // Hides the dialog without touching configProperty, so the caller gets null.
                JDialogProperty.this.setVisible(false);
            }
        });
        // Sizes the dialog to the preferred sizes of its widgets, including the 30-column text
        // fields.
        this.pack();
    }

    /**
     * When user push OK: the property is created, or the user is told what is missing.
     */
    private void jButtonOKActionPerformed() {
        try {
            // The editor's item includes text typed into the combo box that has not yet been
            // committed as the selection.
            this.configProperty = new ConfigProperty(this.jTextFieldName.getText(),
                    String.valueOf(this.jComboBoxType.getEditor().getItem()), this.jTextFieldValue.getText());
        } catch (ConfigException e) {
            // The dialog stays open and configProperty is left unchanged, so the user can correct
            // the fields and press OK again.
            JOptionPane.showMessageDialog(this, "A requested information is missing", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        this.setVisible(false);
    }

    /**
     * Get the ConfigProperty or null is CANCEL or X-out.
     * 
     * @return a new ConfigProperty or null
     */
    public ConfigProperty getConfigProperty() {
        return this.configProperty;
    }
}
