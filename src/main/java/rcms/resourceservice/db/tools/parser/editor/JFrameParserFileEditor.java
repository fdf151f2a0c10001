package rcms.resourceservice.db.tools.parser.editor;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.EventListenerList;

/**
 * Frame to edit the text of a xml parser file. "Apply" notifies the ParserFileEditorListeners, which read the text
 * with getXml().
 */
public class JFrameParserFileEditor extends JFrame {
    private static final long serialVersionUID = 1L;

    private JTextArea jTextAreaXml;

    private JButton jButtonApply;

    private JButton jButtonClose;

    /** Listeners notified when the text is applied */
    protected EventListenerList listenerList = new EventListenerList();

    /**
     * Constructor for a new (empty) xml parser file
     */
    public JFrameParserFileEditor() {
        this("");
    }

    /**
     * Constructor
     * 
     * @param xml the text to edit
     */
    public JFrameParserFileEditor(String xml) {
        super("XML Editor");
        initGUI();
        jTextAreaXml.setText(xml);
        jTextAreaXml.setCaretPosition(0);
    }

    /**
     * Initialize the graphical user interface of the frame
     */
    private void initGUI() {
        GridBagLayout thisLayout = new GridBagLayout();
        thisLayout.rowWeights = new double[] { 0.1, 0.0 };
        thisLayout.columnWeights = new double[] { 0.1, 0.0, 0.0 };
        getContentPane().setLayout(thisLayout);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        {
            jTextAreaXml = new JTextArea();
            jTextAreaXml.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
            getContentPane().add(new JScrollPane(jTextAreaXml), new GridBagConstraints(0, 0, 3, 1, 1.0,
                    1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        }
        {
            jButtonApply = new JButton("Apply");
            jButtonApply.setToolTipText("Save the text and show it in the graphical editor");
            getContentPane().add(jButtonApply, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
            jButtonApply.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    fireXmlParserEdited();
                }
            });
        }
        {
            jButtonClose = new JButton("Close");
            getContentPane().add(jButtonClose, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
            jButtonClose.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    dispose();
                }
            });
        }
        setSize(800, 600);
        setLocationRelativeTo(null);
    }

    /**
     * Get the edited text
     * 
     * @return the xml text
     */
    public String getXml() {
        return jTextAreaXml.getText();
    }

    /**
     * Add a listener notified when the text is applied
     * 
     * @param l the listener
     */
    public void addParserFileEditorListener(ParserFileEditorListener l) {
        listenerList.add(ParserFileEditorListener.class, l);
    }

    /**
     * Notify the listeners that the text is applied
     */
    protected void fireXmlParserEdited() {
        EventListener[] listeners = listenerList.getListeners(ParserFileEditorListener.class);
        EventObject event = new EventObject(this);
        for (int i = listeners.length - 1; i >= 0; i--) {
            ((ParserFileEditorListener) listeners[i]).xmlParserEdited(event);
        }
    }
}
