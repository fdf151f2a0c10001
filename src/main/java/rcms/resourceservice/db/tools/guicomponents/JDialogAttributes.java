package rcms.resourceservice.db.tools.guicomponents;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import rcms.resourceservice.db.resource.config.ConfigAttribute;
import rcms.resourceservice.db.resource.config.ConfigException;

/**
 * Dialog box to add, edit or delete the attributes (name = value) of a resource.
 * The attributes given are not modified: getAttributes() returns a new list after OK.
 */
public class JDialogAttributes extends JDialog {

    private static final long serialVersionUID = 1L;

    private JTable jTableAttributes;

    private DefaultTableModel tableModel;

    private List<ConfigAttribute> attributes;

    /**
     * Create a dialog box to add attributes.
     * 
     * @param frame
     *            the parent
     */
    public JDialogAttributes(final JFrame frame) {
        this(frame, new ArrayList<ConfigAttribute>(), true);
    }

    /**
     * Create a dialog box to view or edit attributes.
     * 
     * @param frame
     *            the parent
     * @param attributes
     *            the attributes shown
     * @param editable
     *            false: view only
     */
    public JDialogAttributes(final JFrame frame, final List<ConfigAttribute> attributes, final boolean editable) {
        super(frame);
        this.setModal(true);
        this.initGUI(editable);
        for (ConfigAttribute attribute : attributes) {
            this.tableModel.addRow(new Object[] { attribute.getName(), attribute.getValue() });
        }
        this.setTitle(editable ? "Add/Edit attributes" : "View attributes");
        this.setLocationRelativeTo(frame);
        this.setVisible(true);
    }

    /**
     * This method initialises the GUI.
     * 
     * @param editable
     *            false: the table and the buttons are disabled
     */
    private void initGUI(final boolean editable) {
        this.getContentPane().setLayout(new GridBagLayout());
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setAlwaysOnTop(true);
        this.tableModel = new DefaultTableModel(new Object[] { "Name", "Value" }, 0);
        this.jTableAttributes = new JTable(this.tableModel);
        this.jTableAttributes.setEnabled(editable);
        this.getContentPane().add(new JScrollPane(this.jTableAttributes), new GridBagConstraints(0, 0, 4, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        final String[] texts = { "Add", "Delete", "OK", "Cancel" };
        for (int i = 0; i < texts.length; i++) {
            final JButton button = new JButton(texts[i]);
            button.setEnabled(editable || i == 3);
            this.getContentPane().add(button, new GridBagConstraints(i, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.NONE, new Insets(0, 10, 10, 10), 0, 0));
            button.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent evt) {
                    JDialogAttributes.this.jButtonActionPerformed(button.getText());
                }
            });
        }
        this.setSize(450, 300);
    }

    /**
     * When user push a button.
     * 
     * @param button
     *            the text of the button
     */
    private void jButtonActionPerformed(final String button) {
        if (this.jTableAttributes.isEditing()) {
            this.jTableAttributes.getCellEditor().stopCellEditing();
        }
        if (button.equals("Add")) {
            this.tableModel.addRow(new Object[] { "", "" });
        } else if (button.equals("Delete")) {
            if (this.jTableAttributes.getSelectedRow() != -1) {
                this.tableModel.removeRow(this.jTableAttributes.getSelectedRow());
            }
        } else if (button.equals("OK")) {
            final List<ConfigAttribute> result = new ArrayList<ConfigAttribute>();
            for (int i = 0; i < this.tableModel.getRowCount(); i++) {
                try {
                    result.add(new ConfigAttribute((String) this.tableModel.getValueAt(i, 0),
                            (String) this.tableModel.getValueAt(i, 1)));
                } catch (ConfigException e) {
                    JOptionPane.showMessageDialog(this, "The name of an attribute is missing", "Error",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            this.attributes = result;
            this.setVisible(false);
        } else {
            this.setVisible(false);
        }
    }

    /**
     * Get the attributes or null is CANCEL or X-out.
     * 
     * @return a new list of attributes or null
     */
    public List<ConfigAttribute> getAttributes() {
        return this.attributes;
    }
}
