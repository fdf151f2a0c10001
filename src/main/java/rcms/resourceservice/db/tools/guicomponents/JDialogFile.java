package rcms.resourceservice.db.tools.guicomponents;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Dialog box to edit the text of a configuration file.
 */
public class JDialogFile extends JDialog {

    private static final long serialVersionUID = 1L;

    private JTextArea jTextAreaFile;

    private String file;

    /**
     * Create a dialog box showing the given text.
     * 
     * @param frame
     *            the parent
     * @param title
     *            the title
     * @param text
     *            the text of the file (null: empty)
     * @param legend
     *            a line shown above the text (empty: none)
     */
    public JDialogFile(final JFrame frame, final String title, final String text, final String legend) {
        super(frame);
        this.setModal(true);
        this.initGUI(text, legend);
        this.setTitle(title);
        this.setLocationRelativeTo(frame);
        this.setVisible(true);
    }

    /**
     * This method initialises the GUI.
     * 
     * @param text
     *            the text of the file (null: empty)
     * @param legend
     *            a line shown above the text (empty: none)
     */
    private void initGUI(final String text, final String legend) {
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setAlwaysOnTop(true);
        this.getContentPane().setLayout(new GridBagLayout());
        this.getContentPane().add(new JLabel(legend), new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
        this.jTextAreaFile = new JTextArea(text);
        this.jTextAreaFile.setCaretPosition(0);
        this.getContentPane().add(new JScrollPane(this.jTextAreaFile), new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
        final JButton jButtonOK = new JButton("OK");
        this.getContentPane().add(jButtonOK, new GridBagConstraints(0, 2, 1, 1, 0.5, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(0, 10, 10, 10), 0, 0));
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                JDialogFile.this.file = JDialogFile.this.jTextAreaFile.getText();
                JDialogFile.this.setVisible(false);
            }
        });
        final JButton jButtonCancel = new JButton("Cancel");
        this.getContentPane().add(jButtonCancel, new GridBagConstraints(1, 2, 1, 1, 0.5, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 10, 10, 10), 0, 0));
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                JDialogFile.this.setVisible(false);
            }
        });
        this.setSize(600, 450);
    }

    /**
     * Get the text of the file or null is CANCEL or X-out.
     * 
     * @return the text or null
     */
    public String getFile() {
        return this.file;
    }
}
