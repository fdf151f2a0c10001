/*
 * A Swing panel for creating, opening, editing and saving an XML parser file, and then parsing
 * that file to fill RS3 through DuckParser. Toolbar buttons lead to action handlers that share the
 * mutable field pathToXmlParserFile. Null there means the editor content has no file yet, and each
 * handler uses it to choose between asking for a location and writing straight to that path.
 * Before a parse, an open or a New, the handlers re-parse the file on disk, rebuild its XML and
 * compare it with the editor's XML to find unsaved edits. Loading and parsing run on background
 * threads that send progress-bar changes to the event thread, and a finished parse notifies the
 * registered DuckParserDoneListener objects.
 */
package rcms.resourceservice.db.tools.parser.editor;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.EventListenerList;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

import rcms.resourceservice.db.Group;
import rcms.resourceservice.db.RSConnectorIF;
import rcms.resourceservice.db.resource.config.ConfigProperty;
import rcms.resourceservice.db.tools.guicomponents.MessageBoxUtility;
import rcms.resourceservice.db.tools.parser.DuckException;
import rcms.resourceservice.db.tools.parser.DuckParser;

/**
 * This class is a panel to parse xml file.
 * 
 */
public class DuckParserPanel extends JPanel implements Runnable {
    /**
     * Fixed serial version for the Serializable contract that JPanel brings in.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Starts a parse through jButtonParseActionPerformed; it sits in column 9 of the button bar.
     */
    private JButton jButtonParse;

    /**
     * Hidden at startup and made visible only while a load or parse runs, or to show the Done or
     * Failed result of a parse; the open, save and save-as handlers hide it again.
     */
    private JProgressBar jProgressBar;

    /**
     * Opens a JFrameParserFileEditor on the current content; it sits in column 11 of the button
     * bar.
     */
    private JButton jButtonXmlEditor;

    /**
     * Bottom rule of the button bar, in row 2 of jPanelButtons.
     */
    private JSeparator jSeparator2;

    /**
     * Always asks for a new location, even when pathToXmlParserFile is already set.
     */
    private JButton jButtonSaveAsXmlParserFile;

    /**
     * Holds the configuration being edited; its XML text is what gets saved and what gets compared
     * with the file on disk.
     */
    private JPanelGraphicalEditor jPanelGraphicalEditor;

    /**
     * Top rule of the button bar, in row 0 of jPanelButtons.
     */
    private JSeparator jSeparator1;

    /**
     * Row 2 of the panel: the label and the read-only path field.
     */
    private JPanel jPanelPathToXml;

    /**
     * Row 0 of the panel: the toolbar with six icon buttons between two separators.
     */
    private JPanel jPanelButtons;

    /**
     * Resets the editor and path after offering to save unsaved content.
     */
    private JButton jButtonNew;

    /**
     * Read-only; every successful save or load writes the current path here, and a reset clears
     * it.
     */
    private JTextField jTextFieldPathToXml;

    /**
     * Fixed label in column 0 of the path row, which is 116 pixels wide.
     */
    private JLabel jLabelPathToXml;

    /**
     * Writes to the current path, or asks for one first when no path is set yet.
     */
    private JButton jButtonSaveXmlParserFile;

    /**
     * Offers to save unsaved edits, then loads a chosen file on a ThreadLoadFile.
     */
    private JButton jButtonOpenXmlParserFile;

    /** Component to parse a xml file */
    private DuckParser duckParser;

    /** Frame to edit a xml parser file */
    JFrameParserFileEditor jFrameParserFileEditor = null;

    /** Path to the xml parser file */
    private String pathToXmlParserFile = null;

    /** Thread to fill RS */
    private Thread threadParsing = null;

    /** Resource Service connector */
    private RSConnectorIF rsConnector = null;

    /** File chooser for xml parser files */
    JFileChooser chooser = null;

    /** Listeners notified when the parsing is done */
    protected EventListenerList parserDoneListenerList = new EventListenerList();

    /** logger */
    private static Logger logger = Logger.getRootLogger();

    /**
     * Constructor
     */
    public DuckParserPanel() {
        // The components are built first and the parser is created afterwards, so code in initGUI
        // that used duckParser would find it null.
        initGUI();
        duckParser = new DuckParser();
    }

    /**
     * Initialize the graphical user interface of the panel
     */
    private void initGUI() {
        // The whole build sits in one try, so any exception is printed and the constructor still
        // returns, leaving only the components created before the failure.
        try {
            GridBagLayout thisLayout = new GridBagLayout();
            // Row 0 holds the button bar, row 2 the path row, row 4 the progress bar and row 6 the
            // graphical editor, and the odd rows are 7-pixel gaps. The editor asks for weighty
            // 1.0, which beats the 0.1 rows, so of extra height row 6 gets 1.0/1.2, about 83
            // percent, and rows 2 and 4 about 8 percent each.
            thisLayout.rowWeights = new double[] { 0.0, 0.0, 0.1, 0.0, 0.1, 0.0, 0.0, 0.0 };
            thisLayout.rowHeights = new int[] { 73, 7, 20, 7, 20, 7, 443, -1 };
            thisLayout.columnWeights = new double[] { 0.1 };
            thisLayout.columnWidths = new int[] { 20 };
            this.setLayout(thisLayout);
            // A parent layout reads the preferred size of 800 by 666; setSize only holds until
            // that parent lays the panel out.
            this.setPreferredSize(new Dimension(800, 666));
            this.setSize(800, 600);
            this
                    .setBorder(BorderFactory
                            .createTitledBorder("DUCK (DAQ Utility for Configuration Knowledge) : fill RS3 from a xml parser file"));
            // setEnabled on a container does not pass down to its children, so the buttons and the
            // editor still respond.
            this.setEnabled(false);
            {
                jProgressBar = new JProgressBar();
                this.add(jProgressBar, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 200,
                                0, 200), 0, 0));
                // Starts hidden and disabled; the load and parse threads later turn on visibility
                // and indeterminate mode, but not the enabled flag.
                jProgressBar.setEnabled(false);
                jProgressBar.setVisible(false);
            }
            {
                jPanelButtons = new JPanel();
                GridBagLayout jPanelButtonsLayout = new GridBagLayout();
                // Row 1 holds the buttons and rows 0 and 2 the separators; only row 1 takes extra
                // height.
                jPanelButtonsLayout.rowWeights = new double[] { 0.0, 0.1, 0.0 };
                jPanelButtonsLayout.rowHeights = new int[] { 7, 7, 7 };
                // Odd columns 1, 3, 5, 7, 9 and 11 hold New, Open, Save, Save as, Parse and XML
                // editor, with 7-pixel gap columns between them; columns 12 and 14 to 16 soak up
                // extra width, so the buttons stay packed to the left.
                jPanelButtonsLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                        0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1, 0.0, 0.1, 0.1, 0.1 };
                jPanelButtonsLayout.columnWidths = new int[] { 7, 45, 7, 44, 7, 46, 7, 47, 7, 54, 7,
                        64, 20, 7, 7, 7, 7 };
                jPanelButtons.setLayout(jPanelButtonsLayout);
                this.add(jPanelButtons, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0,
                                0, 0), 0, 0));
                {
                    jButtonOpenXmlParserFile = new JButton();
                    jPanelButtons.add(jButtonOpenXmlParserFile, new GridBagConstraints(3, 1, 1, 1,
                            0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                            new Insets(0, 0, 0, 0), 0, 0));
                    // The icon is loaded from the classpath; if the resource is missing,
                    // getResource returns null and the ImageIcon constructor throws, which the
                    // outer catch reports, and building stops there.
                    jButtonOpenXmlParserFile.setIcon(new ImageIcon(this.getClass().getClassLoader()
                            .getResource("rcms/resourceservice/db/tools/parser/data/open.png")));
                    // An empty border and no content fill make the button look like a bare icon;
                    // the hover handlers swap in a raised bevel while the mouse is over it.
                    jButtonOpenXmlParserFile.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                    jButtonOpenXmlParserFile.setContentAreaFilled(false);
                    jButtonOpenXmlParserFile.setToolTipText("Open a file ...");
                    // The mouse listener only handles the hover look; the click goes through the
                    // action listener below.
                    jButtonOpenXmlParserFile.addMouseListener(new MouseAdapter() {
                        public void mouseExited(MouseEvent evt) {
                            jButtonOpenXmlParserFileMouseExited(evt);
                        }

                        public void mouseEntered(MouseEvent evt) {
                            jButtonOpenXmlParserFileMouseEntered(evt);
                        }
                    });
                    jButtonOpenXmlParserFile.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            jButtonOpenXmlParserFileActionPerformed(evt);
                        }
                    });
                }
                {
                    // Column 1, so New is the leftmost button even though it is created after
                    // Open.
                    jButtonNew = new JButton();
                    jPanelButtons.add(jButtonNew, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0,
                                    0), 0, 0));
                    jButtonNew.setIcon(new ImageIcon(this.getClass().getClassLoader()
                            .getResource("rcms/resourceservice/db/tools/parser/data/new.png")));
                    jButtonNew.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                    jButtonNew.setContentAreaFilled(false);
                    jButtonNew.setToolTipText("New");
                    jButtonNew.addMouseListener(new MouseAdapter() {
                        public void mouseExited(MouseEvent evt) {
                            jButtonNewMouseExited(evt);
                        }

                        public void mouseEntered(MouseEvent evt) {
                            jButtonNewMouseEntered(evt);
                        }
                    });
                    jButtonNew.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            jButtonNewActionPerformed(evt);
                        }
                    });
                }
                {
                    // Column 5 of the button bar, between Open and Save as.
                    jButtonSaveXmlParserFile = new JButton();
                    jPanelButtons.add(jButtonSaveXmlParserFile, new GridBagConstraints(5, 1, 1, 1,
                            0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                            new Insets(0, 0, 0, 0), 0, 0));
                    jButtonSaveXmlParserFile.setIcon(new ImageIcon(this.getClass().getClassLoader()
                            .getResource("rcms/resourceservice/db/tools/parser/data/save.png")));
                    jButtonSaveXmlParserFile.setToolTipText("Save");
                    jButtonSaveXmlParserFile.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                    jButtonSaveXmlParserFile.setContentAreaFilled(false);
                    jButtonSaveXmlParserFile.addMouseListener(new MouseAdapter() {
                        public void mouseExited(MouseEvent evt) {
                            jButtonSaveXmlParserFileMouseExited(evt);
                        }

                        public void mouseEntered(MouseEvent evt) {
                            jButtonSaveXmlParserFileMouseEntered(evt);
                        }
                    });
                    jButtonSaveXmlParserFile.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            jButtonSaveXmlParserFileActionPerformed(evt);
                        }
                    });
                }
                {
                    // Column 7 of the button bar; its click goes to jButtonSaveAsActionPerformed.
                    jButtonSaveAsXmlParserFile = new JButton();
                    jPanelButtons.add(jButtonSaveAsXmlParserFile, new GridBagConstraints(7, 1, 1,
                            1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                            new Insets(0, 0, 0, 0), 0, 0));
                    jButtonSaveAsXmlParserFile.setIcon(new ImageIcon(this.getClass()
                            .getClassLoader().getResource(
                                    "rcms/resourceservice/db/tools/parser/data/saveAs.png")));
                    jButtonSaveAsXmlParserFile.setHorizontalTextPosition(SwingConstants.RIGHT);
                    jButtonSaveAsXmlParserFile.setBorder(BorderFactory.createEmptyBorder(0, 0, 0,
                            0));
                    jButtonSaveAsXmlParserFile.setContentAreaFilled(false);
                    jButtonSaveAsXmlParserFile.setToolTipText("Save as ...");
                    jButtonSaveAsXmlParserFile.addMouseListener(new MouseAdapter() {
                        public void mouseExited(MouseEvent evt) {
                            jButtonSaveAsXmlParserFileMouseExited(evt);
                        }

                        public void mouseEntered(MouseEvent evt) {
                            jButtonSaveAsXmlParserFileMouseEntered(evt);
                        }
                    });
                    jButtonSaveAsXmlParserFile.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            jButtonSaveAsActionPerformed(evt);
                        }
                    });
                }
                {
                    // Column 9 of the button bar; its click goes to jButtonParseActionPerformed.
                    jButtonParse = new JButton();
                    jPanelButtons.add(jButtonParse, new GridBagConstraints(9, 1, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
                            0, 0));
                    jButtonParse.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource(
                            "rcms/resourceservice/db/tools/parser/data/duck.png")));
                    jButtonParse.setToolTipText("Parse the XML file and fill RS3");
                    jButtonParse.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                    jButtonParse.setContentAreaFilled(false);
                    jButtonParse.addMouseListener(new MouseAdapter() {
                        public void mouseExited(MouseEvent evt) {
                            jButtonParseMouseExited(evt);
                        }

                        public void mouseEntered(MouseEvent evt) {
                            jButtonParseMouseEntered(evt);
                        }
                    });
                    jButtonParse.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            jButtonParseActionPerformed(evt);
                        }
                    });
                }
                {
                    jSeparator1 = new JSeparator();
                    // Spans 18 columns from column 0, so the rule stretches across the whole bar
                    // above the buttons.
                    jPanelButtons.add(jSeparator1, new GridBagConstraints(0, 0, 18, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,
                                    0, 0, 0), 0, 0));
                }
                {
                    jSeparator2 = new JSeparator();
                    // The same full-width span as jSeparator1, but in row 2 below the buttons.
                    jPanelButtons.add(jSeparator2, new GridBagConstraints(0, 2, 18, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,
                                    0, 0, 0), 0, 0));
                }
                {
                    jButtonXmlEditor = new JButton();
                    // Column 11, the last button slot in the bar.
                    jPanelButtons.add(jButtonXmlEditor, new GridBagConstraints(11, 1, 1, 1, 0.0,
                            0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,
                                    0, 0, 0), 0, 0));
                    jButtonXmlEditor.setIcon(new ImageIcon(this.getClass().getClassLoader()
                            .getResource("rcms/resourceservice/db/tools/parser/data/xml.png")));
                    jButtonXmlEditor.setContentAreaFilled(false);
                    jButtonXmlEditor.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                    jButtonXmlEditor.setToolTipText("XML Editor");
                    jButtonXmlEditor.addMouseListener(new MouseAdapter() {
                        public void mouseExited(MouseEvent evt) {
                            jButtonXmlEditorMouseExited(evt);
                        }

                        public void mouseEntered(MouseEvent evt) {
                            jButtonXmlEditorMouseEntered(evt);
                        }
                    });
                    jButtonXmlEditor.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            jButtonXmlEditorActionPerformed(evt);
                        }
                    });
                }
            }
            {
                jPanelPathToXml = new JPanel();
                GridBagLayout jPanelPathToXmlLayout = new GridBagLayout();
                // One row; the label column has no weight, and the extra width is split evenly
                // between columns 1 and 2.
                jPanelPathToXmlLayout.rowWeights = new double[] { 0.1 };
                jPanelPathToXmlLayout.rowHeights = new int[] { 7 };
                jPanelPathToXmlLayout.columnWeights = new double[] { 0.0, 0.1, 0.1 };
                jPanelPathToXmlLayout.columnWidths = new int[] { 116, 7, 20 };
                jPanelPathToXml.setLayout(jPanelPathToXmlLayout);
                this.add(jPanelPathToXml, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0,
                                0, 0), 0, 0));
                {
                    jTextFieldPathToXml = new JTextField();
                    // The field sits in column 1 with horizontal fill, so it takes half the extra
                    // width and column 2 stays empty.
                    jPanelPathToXml.add(jTextFieldPathToXml, new GridBagConstraints(1, 0, 1, 1,
                            0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                            new Insets(0, 0, 0, 0), 0, 0));
                    // The user cannot type a path; it changes only through file choosers, loads
                    // and resets.
                    jTextFieldPathToXml.setEditable(false);
                }
                {
                    jLabelPathToXml = new JLabel("Xml parser file :");
                    jPanelPathToXml.add(jLabelPathToXml, new GridBagConstraints(0, 0, 1, 1, 0.0,
                            0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,
                                    0, 0, 0), 0, 0));
                    jLabelPathToXml.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                }
            }
            {
                jPanelGraphicalEditor = new JPanelGraphicalEditor();
                // Weights of 1.0 in both directions give this row most of the extra space in the
                // panel.
                this.add(jPanelGraphicalEditor, new GridBagConstraints(0, 6, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0,
                                0, 0), 0, 0));
                jPanelGraphicalEditor.setBorder(BorderFactory.createTitledBorder(null,
                        "Graphical editor :", TitledBorder.LEADING,
                        TitledBorder.TOP));
            }
            // One chooser serves every open and save dialog; each approved choice sets its current
            // directory, so the next dialog starts where the last one ended.
            chooser = new JFileChooser();
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            // XmlFilter shows directories and names ending in xml.
            chooser.setFileFilter(new XmlFilter());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parse the xml parser file
     * 
     * @param evt
     */
    private void jButtonParseActionPerformed(ActionEvent evt) {
        // The parse reads the file from disk, not the editor, so it needs a saved path; with no
        // path it only shows a warning.
        if (pathToXmlParserFile != null) {
            // If the editor returns null XML, the method does nothing: no dialog and no parse.
            String xml = jPanelGraphicalEditor.getXmlParserFile();
            if (xml != null) {
                String value = null;
                try {
                    // Rebuilds the XML text from the file on disk by parsing its group and its
                    // config properties, each call reading the file again, so it can be compared
                    // with the editor text; a parse failure is reported and nothing is started.
                    value = DuckParser.getXmlParserFile(duckParser
                            .parseGroup(pathToXmlParserFile), duckParser.parseConfigProperties(pathToXmlParserFile));
                } catch (DuckException e) {
                    MessageBoxUtility.displayMessageBox(this, "Problem : \n" + e.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE, null);
                    return;
                }
                // Any difference between the editor text and the rebuilt file text counts as an
                // unsaved edit; for example, a property changed in the editor but not yet saved
                // makes the strings differ and brings up the dialog.
                if (!xml.contentEquals(value)) {
                    int result = JOptionPane.showConfirmDialog(this,
                            "Do you want to save the modifications ?", "Warning",
                            JOptionPane.YES_NO_CANCEL_OPTION);
                    // No parses the file as it is on disk, so the unsaved editor edits are not
                    // parsed and stay unsaved.
                    if (result == JOptionPane.NO_OPTION) {
                        // parse the xml file
                        threadParsing = new Thread(this);
                        threadParsing.start();
                    } else if (result == JOptionPane.YES_OPTION) {
                        // save the xml file
                        try {
                            // createNewFile returns false when the file already exists and that
                            // result is not checked; the FileWriter below truncates and overwrites
                            // in both cases.
                            File file = new File(pathToXmlParserFile);
                            file.createNewFile();
                            // try-with-resources closes the writer even if write throws; an
                            // IOException from opening, writing or closing reaches the catch
                            // below.
                            try (FileWriter fw = new FileWriter(file)) {
                                fw.write(xml);
                            }
                        } catch (IOException ioe) {
                            logger
                                    .error(
                                            "Problem in jButtonParseActionPerformed : Can not write the file : "
                                                    + pathToXmlParserFile + " ", ioe);
                            JOptionPane.showMessageDialog(this, "Can not save the Xml file",
                                    "Error", JOptionPane.ERROR_MESSAGE);
                            // A failed save ends here, so the parse does not start on a stale
                            // file.
                            return;
                        }
                        // parse the xml file
                        threadParsing = new Thread(this);
                        // The parse starts only after the file write has completed, so the parse
                        // thread reads the newly saved content.
                        threadParsing.start();
                    } else if (result == JOptionPane.CANCEL_OPTION) {
                        // cancel
                        return;
                    }
                } else {
                    // parse the xml file
                    threadParsing = new Thread(this);
                    // The editor matches the file, so the parse starts with no dialog.
                    threadParsing.start();
                }
            }
        } else {
            // Reached for content that has never been saved to a file, which also covers a new,
            // empty editor.
            JOptionPane.showMessageDialog(this, "Save the xml parser file before to parse it",
                    "Warning", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Run to parse the xml file.
     */
    @Override
    public void run() {
        // ask for a comment, cancelling aborts the parsing
        String comment = JOptionPane.showInputDialog(this,
                "Enter a comment for this version", "Comment", JOptionPane.INFORMATION_MESSAGE);
        // run executes on threadParsing, not on the event thread, which is why each progress-bar
        // change below goes through invokeLater. Null means the comment dialog was cancelled or
        // closed, and nothing is parsed; an empty string is not null and still goes on.
        if (comment != null) {
            // Indeterminate mode with a painted string shows a moving bar with a label for as long
            // as parseFileAndPopulateRS3 runs.
            SwingUtilities.invokeLater(() -> {
            jProgressBar.setVisible(true);
            jProgressBar.setIndeterminate(true);
            jProgressBar.setString("Parse the xml file and fill RS3 ...");
            jProgressBar.setStringPainted(true);
            });
            Group group = null;
            try {
                // The path is read when this line runs and the comment is passed on as typed; a
                // non-null returned group is the only sign of success used below.
                group = duckParser.parseFileAndPopulateRS3(pathToXmlParserFile,
                        comment);
            } catch (DuckException e) {
                // On an exception group stays null, so the else branch at the end queues the same
                // Failed state a second time, and the bar ends up the same.
                SwingUtilities.invokeLater(() -> {
                jProgressBar.setIndeterminate(false);
                jProgressBar.setString("Failed.");
                jProgressBar.setStringPainted(true);
                // Leaving indeterminate mode with a maximum of 100 and a value of 0 shows an empty
                // bar under the Failed label.
                jProgressBar.setMaximum(100);
                jProgressBar.setValue(0);
                });
                // formatString breaks the exception message into lines of 100 characters so the
                // message box does not become very wide.
                MessageBoxUtility.displayMessageBox(this, "Can not parse the xml file "
                        + pathToXmlParserFile + " : " + " \n" + formatString(e.getMessage()),
                        "Error", JOptionPane.ERROR_MESSAGE, null);
            }
            // A null group without an exception also ends as Failed, but with no message box.
            if (group != null) {
                SwingUtilities.invokeLater(() -> {
                jProgressBar.setIndeterminate(false);
                jProgressBar.setString("Done.");
                jProgressBar.setStringPainted(true);
                jProgressBar.setMaximum(100);
                // A value equal to the maximum shows a full bar under the Done label.
                jProgressBar.setValue(100);
                });

                // Listeners are called on this parsing thread, not on the event thread, after the
                // Done update has been queued.
                this.fireParserDone();
            } else {
                SwingUtilities.invokeLater(() -> {
                jProgressBar.setIndeterminate(false);
                jProgressBar.setString("Failed.");
                jProgressBar.setStringPainted(true);
                jProgressBar.setMaximum(100);
                jProgressBar.setValue(0);
                });
            }
        }
        // Interrupting the current thread only sets its interrupt flag; run returns straight
        // after, so the thread ends normally.
        Thread.currentThread().interrupt();
        threadParsing = null;
    }

    /**
     * Set the resource service connector
     * 
     * @param rsConnector
     */
    public void setRsConnector(RSConnectorIF rsConnector) {
        // The connector is kept for getRsConnector and also handed to the parser that performs the
        // parse.
        this.rsConnector = rsConnector;
        duckParser.setRSConnector(rsConnector);
    }

    /**
     * Get the resource service connector
     * 
     * @return RSConnectorIF
     */
    public RSConnectorIF getRsConnector() {
        return rsConnector;
    }

    /**
     * Open a file to display is content in the graphical editor
     * 
     * @param evt
     */
    private void jButtonOpenXmlParserFileActionPerformed(ActionEvent evt) {
        // Hides a Done or Failed bar left from an earlier parse before the user picks a file.
        jProgressBar.setVisible(false);
        // First case: the editor has content that has never been saved to a file, so the only way
        // to keep it is to ask for a location.
        if (pathToXmlParserFile == null && !jPanelGraphicalEditor.isEmpty()) {
            int result1 = JOptionPane.showConfirmDialog(this,
                    "Do you want to save the modifications ?", "Warning",
                    JOptionPane.YES_NO_CANCEL_OPTION);
            // No falls through to the open dialog and the unsaved content is replaced; Cancel
            // returns below and keeps everything.
            if (result1 == JOptionPane.YES_OPTION) {
                String xml = jPanelGraphicalEditor.getXmlParserFile();
                // If the editor returns null XML, no save is tried and the open dialog still
                // follows.
                if (xml != null) {
                    int result2 = chooser.showSaveDialog(this);
                    switch (result2) {
                    // choose where to save the current content
                    case JFileChooser.APPROVE_OPTION:
                        // The path is set as soon as a file is chosen, before anything is written.
                        pathToXmlParserFile = chooser.getSelectedFile().getAbsolutePath();
                        chooser.setCurrentDirectory(chooser.getSelectedFile().getParentFile());
                        if (pathToXmlParserFile != null) {
                            // The check is case-sensitive: "conf" becomes "conf.xml", while
                            // "CONF.XML" becomes "CONF.XML.xml".
                            if (!pathToXmlParserFile.endsWith(".xml")) {
                                pathToXmlParserFile += ".xml";
                            }
                        }
                        break;
                    // Cancelling the save dialog leaves the path null, so the write below is
                    // skipped and the open dialog still appears.
                    default:
                    }
                    // save the xml parser file
                    if (pathToXmlParserFile != null) {
                        try {
                            File file = new File(pathToXmlParserFile);
                            file.createNewFile();
                            try (FileWriter fw = new FileWriter(file)) {
                                fw.write(xml);
                            }
                        } catch (IOException ioe) {
                            logger
                                    .error(
                                            "Problem in jButtonOpenXmlParserFileActionPerformed : Can not write the file : "
                                                    + pathToXmlParserFile + " ", ioe);
                            JOptionPane.showMessageDialog(this, "Can not save the xml file ",
                                    "Error", JOptionPane.ERROR_MESSAGE);
                            // A failed write ends here without opening another file, but
                            // pathToXmlParserFile keeps the chosen name.
                            return;
                        }
                        // put the new path
                        jTextFieldPathToXml.setText(pathToXmlParserFile);
                        // Putting the caret at the end keeps the file-name end of a long path
                        // visible in a narrow field.
                        jTextFieldPathToXml.setCaretPosition(pathToXmlParserFile.length());
                    }
                }
            } else if (result1 == JOptionPane.CANCEL_OPTION) {
                return;
            }
        } else if (pathToXmlParserFile != null) {
            // Second case: there is a saved file, so unsaved edits are found by comparing the
            // editor text with the XML rebuilt from disk.
            String xml = jPanelGraphicalEditor.getXmlParserFile();
            if (xml != null) {
                String value = null;
                try {
                    // If the file on disk no longer parses, the error is shown and the open is
                    // abandoned.
                    value = DuckParser.getXmlParserFile(duckParser
                            .parseGroup(pathToXmlParserFile), duckParser.parseConfigProperties(pathToXmlParserFile));
                } catch (DuckException e) {
                    MessageBoxUtility.displayMessageBox(this, "Problem :  \n"
                            + formatString(e.getMessage()), "Error",
                            JOptionPane.ERROR_MESSAGE, null);
                    return;
                }
                // Equal text means nothing to save, and the flow goes straight to the open dialog.
                if (!xml.contentEquals(value)) {
                    int result = JOptionPane.showConfirmDialog(this,
                            "Do you want to save the modifications ?", "Warning",
                            JOptionPane.YES_NO_CANCEL_OPTION);
                    // No falls through to the open dialog and drops the edits; Cancel returns
                    // below.
                    if (result == JOptionPane.YES_OPTION) {
                        // save the xml file
                        try {
                            File file = new File(pathToXmlParserFile);
                            file.createNewFile();
                            try (FileWriter fw = new FileWriter(file)) {
                                fw.write(xml);
                            }
                        } catch (IOException ioe) {
                            logger
                                    .error(
                                            "Problem in jButtonOpenXmlParserFileActionPerformed : Can not write the file : "
                                                    + pathToXmlParserFile + " ", ioe);
                            JOptionPane.showMessageDialog(this, "Can not save the Xml file",
                                    "Error", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    } else if (result == JOptionPane.CANCEL_OPTION) {
                        // cancel
                        return;
                    }
                }
            }
        }

        // With both cases done, the open dialog decides what happens; cancelling it keeps the
        // current path and editor content.
        int result = chooser.showOpenDialog(this);
        switch (result) {
        // load the file and display the content in the graphical editor
        case JFileChooser.APPROVE_OPTION:
            // The new path is stored before the load thread starts, because ThreadLoadFile reads
            // the shared field rather than taking the path as a parameter.
            pathToXmlParserFile = chooser.getSelectedFile().getAbsolutePath();
            chooser.setCurrentDirectory(chooser.getSelectedFile().getParentFile());
            // Loading runs off the event thread; the thread posts its editor and progress-bar
            // changes back with invokeLater.
            new ThreadLoadFile(this).start();
            break;
        default:
        }
    }

    /**
     * Save as a file
     * 
     * @param evt
     */
    private void jButtonSaveAsActionPerformed(ActionEvent evt) {
        // Hides any leftover parse result before the save dialog.
        jProgressBar.setVisible(false);
        // If the editor returns null XML, no dialog is shown and nothing is written.
        String xml = jPanelGraphicalEditor.getXmlParserFile();
        if (xml != null) {
            // Unlike Save, a location is always asked for, and a cancelled dialog leaves the
            // current path as it was.
            int result = chooser.showSaveDialog(this);
            switch (result) {
            // save as
            case JFileChooser.APPROVE_OPTION:
                // The old path is replaced at once, so later saves and parses use the new file.
                pathToXmlParserFile = chooser.getSelectedFile().getAbsolutePath();
                chooser.setCurrentDirectory(chooser.getSelectedFile().getParentFile());
                if (pathToXmlParserFile != null) {
                    // The same case-sensitive rule as the other handlers: "base" becomes
                    // "base.xml".
                    if (!pathToXmlParserFile.endsWith(".xml")) {
                        pathToXmlParserFile += ".xml";
                    }
                    // save the file
                    try {
                        // Same write sequence as the other save paths: create if missing, then
                        // overwrite with the editor text.
                        File file = new File(pathToXmlParserFile);
                        file.createNewFile();
                        try (FileWriter fw = new FileWriter(file)) {
                            fw.write(xml);
                        }
                    } catch (IOException ioe) {
                        logger.error(
                                "Problem in jButtonSaveAsActionPerformed : Can not write the file : "
                                        + pathToXmlParserFile + " ", ioe);
                        JOptionPane.showMessageDialog(this, "Can not save the xml file ", "Error",
                                JOptionPane.ERROR_MESSAGE);
                        // On failure the field already holds the new path, while the text field
                        // still shows the old one.
                        return;
                    }
                    // put the new path
                    jTextFieldPathToXml.setText(pathToXmlParserFile);
                    // The caret is placed at the end of the path so its file name stays visible.
                    jTextFieldPathToXml.setCaretPosition(pathToXmlParserFile.length());
                }
                break;
            default:
            }
        }
    }

    /**
     * Save the file
     * 
     * @param evt
     */
    private void jButtonSaveXmlParserFileActionPerformed(ActionEvent evt) {
        // Hides any leftover parse result before saving.
        jProgressBar.setVisible(false);
        // If the editor returns null XML, nothing is asked and nothing is written.
        String xml = jPanelGraphicalEditor.getXmlParserFile();
        if (xml != null) {
            // A location is asked for only when the content has no file yet; otherwise the write
            // goes to the current path.
            if (pathToXmlParserFile == null) {
                int result = chooser.showSaveDialog(this);
                switch (result) {
                // save the file
                case JFileChooser.APPROVE_OPTION:
                    pathToXmlParserFile = chooser.getSelectedFile().getAbsolutePath();
                    chooser.setCurrentDirectory(chooser.getSelectedFile().getParentFile());
                    // Makes sure the chosen name ends in .xml before it is written.
                    if (pathToXmlParserFile != null) {
                        if (!pathToXmlParserFile.endsWith(".xml")) {
                            pathToXmlParserFile += ".xml";
                        }
                    }
                    break;
                default:
                }
            }
            // save the xml parser file
            if (pathToXmlParserFile != null) {
                // Reached with a path either set earlier or just chosen; a cancelled chooser
                // leaves it null, and then nothing happens.
                try {
                    File file = new File(pathToXmlParserFile);
                    file.createNewFile();
                    try (FileWriter fw = new FileWriter(file)) {
                        fw.write(xml);
                    }
                } catch (IOException ioe) {
                    logger
                            .error(
                                    "Problem in jButtonSaveXmlParserFileActionPerformed : Can not write the file : "
                                            + pathToXmlParserFile + " ", ioe);
                    JOptionPane.showMessageDialog(this, "Can not save the xml file ", "Error",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // put the new path
                jTextFieldPathToXml.setText(pathToXmlParserFile);
                // The caret is placed at the end of the path so its file name stays visible.
                jTextFieldPathToXml.setCaretPosition(pathToXmlParserFile.length());
            }
        }
    }

    /**
     * Class to filter file
     * 
     * 
     */
    public class XmlFilter extends FileFilter {

        /** Description */
        private String description = "xml file";

        /** Extension */
        private String extension = "xml";

        /**
         * get the description
         */
        public String getDescription() {
            // The label the file chooser shows for this filter.
            return description;
        }

        /**
         * Accept the file or not
         * 
         * @param file
         * @return true if accepted
         */
        public boolean accept(File file) {
            // Directories are always accepted so the user can move through folders in the chooser.
            if (file.isDirectory()) {
                return true;
            }
            // The name is lowercased, so "A.XML" passes; the suffix has no dot, so a name such as
            // "dataxml" passes too.
            String fileName = file.getName().toLowerCase();
            return fileName.endsWith(extension);
        }
    }

    /**
     * Create a new parser file
     */
    public void clean() {
        // Resets the path, editor and path field at once, with no save prompt, unlike the New
        // button.
        pathToXmlParserFile = null;
        jPanelGraphicalEditor.clean();
        jTextFieldPathToXml.setText("");
    }

    /**
     * Add a listener notified when the parsing is done
     */
    public void addDuckParserDoneListener(DuckParserDoneListener l) {
        // Listeners are stored under the DuckParserDoneListener class key, so getListeners in
        // fireParserDone returns only them.
        parserDoneListenerList.add(DuckParserDoneListener.class, l);
    }

    /**
     * Remove a listener notified when the parsing is done
     */
    public void removeDuckParserDoneListener(DuckParserDoneListener l) {
        // Removes a listener added under the same class key; removing one that was never added
        // changes nothing.
        parserDoneListenerList.remove(DuckParserDoneListener.class, l);
    }

    /**
     * Notify the listeners that the parsing is done
     */
    protected void fireParserDone() {
        // The listeners come back as a snapshot array, so a listener added or removed while the
        // loop runs does not change the current round.
        EventListener[] listeners = parserDoneListenerList
                .getListeners(DuckParserDoneListener.class);
        // One event, with this panel as its source, is shared by every listener.
        EventObject event = new EventObject(this);

        // The loop runs from the end of the array, so the listener added last is told first.
        for (int i = listeners.length - 1; i >= 0; i--) {
            ((DuckParserDoneListener) listeners[i]).parserDone(event);
        }
    }

    /**
     * Create a new parser file in the graphical editor
     * 
     * @param evt
     */
    private void jButtonNewActionPerformed(ActionEvent evt) {
        // The same first case as opening: the editor has content with no file, so a location must
        // be chosen to keep it.
        if (pathToXmlParserFile == null && !jPanelGraphicalEditor.isEmpty()) {
            int result1 = JOptionPane.showConfirmDialog(this,
                    "Do you want to save the modifications ?", "Warning",
                    JOptionPane.YES_NO_CANCEL_OPTION);
            // Yes saves and then resets; No resets without saving; Cancel returns below and keeps
            // the content.
            if (result1 == JOptionPane.YES_OPTION) {
                String xml = jPanelGraphicalEditor.getXmlParserFile();
                if (xml != null) {
                    // A cancelled save dialog leaves the path null, so the write is skipped and
                    // the reset still happens.
                    int result2 = chooser.showSaveDialog(this);
                    switch (result2) {
                    // choose where to save the current content
                    case JFileChooser.APPROVE_OPTION:
                        pathToXmlParserFile = chooser.getSelectedFile().getAbsolutePath();
                        chooser.setCurrentDirectory(chooser.getSelectedFile().getParentFile());
                        if (pathToXmlParserFile != null) {
                            if (!pathToXmlParserFile.endsWith(".xml")) {
                                // The same case-sensitive rule as the other handlers: a chosen
                                // "new" is saved as "new.xml".
                                pathToXmlParserFile += ".xml";
                            }
                        }
                        break;
                    default:
                    }
                    // save the xml parser file
                    if (pathToXmlParserFile != null) {
                        try {
                            File file = new File(pathToXmlParserFile);
                            file.createNewFile();
                            try (FileWriter fw = new FileWriter(file)) {
                                fw.write(xml);
                            }
                        } catch (IOException ioe) {
                            logger.error(
                                    "Problem in jButtonNewActionPerformed : Can not write the file : "
                                            + pathToXmlParserFile + " ", ioe);
                            JOptionPane.showMessageDialog(this, "Can not save the xml file ",
                                    "Error", JOptionPane.ERROR_MESSAGE);
                            // A failed write returns before the reset, so the editor content is
                            // kept.
                            return;
                        }
                        // put the new path
                        jTextFieldPathToXml.setText(pathToXmlParserFile);
                        // The caret is placed at the end of the path so its file name stays
                        // visible.
                        jTextFieldPathToXml.setCaretPosition(pathToXmlParserFile.length());
                    }
                }
            } else if (result1 == JOptionPane.CANCEL_OPTION) {
                return;
            }
        } else if (pathToXmlParserFile != null) {
            // check if a modification is done...
            String value = null;
            try {
                // Unlike the open handler, the file is parsed before the editor text is read; a
                // parse failure cancels New and keeps the editor.
                value = DuckParser.getXmlParserFile(duckParser
                        .parseGroup(pathToXmlParserFile), duckParser.parseConfigProperties(pathToXmlParserFile));
            } catch (DuckException e) {
                MessageBoxUtility.displayMessageBox(this, "Problem :  \n"
                        + formatString(e.getMessage()), "Error",
                        JOptionPane.ERROR_MESSAGE, null);
                return;
            }
            // The comparison text comes from getXmlParserFileWithoutChecking, while a Yes re-reads
            // it with getXmlParserFile, and a null from that second call cancels New.
            String xml = jPanelGraphicalEditor.getXmlParserFileWithoutChecking();
            // A null comparison text or equal text counts as nothing to save, and the flow goes
            // straight to the reset.
            if (xml != null && !xml.contentEquals(value)) {
                int result = JOptionPane.showConfirmDialog(this,
                        "Do you want to save the modifications ?", "Warning",
                        JOptionPane.YES_NO_CANCEL_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    // save the xml file
                    xml = jPanelGraphicalEditor.getXmlParserFile();
                    // Returning here keeps the path and the editor as they were.
                    if (xml == null) {
                        return;
                    }
                    try {
                        // Overwrites the current file with the editor text before the reset.
                        File file = new File(pathToXmlParserFile);
                        file.createNewFile();
                        try (FileWriter fw = new FileWriter(file)) {
                            fw.write(xml);
                        }
                    } catch (IOException ioe) {
                        logger
                                .error(
                                        "Problem in jButtonNewActionPerformed : Can not write the file : "
                                                + pathToXmlParserFile + " ", ioe);
                        JOptionPane.showMessageDialog(this, "Can not save the Xml file", "Error",
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                } else if (result == JOptionPane.CANCEL_OPTION) {
                    // cancel
                    return;
                }
            }
        }
        // Reached after a successful save, a No, or when there was nothing to save; the path is
        // cleared before the editor so the panel counts as having no file.
        pathToXmlParserFile = null;
        jTextFieldPathToXml.setText("");
        jPanelGraphicalEditor.clean();

    }

    /**
     * Display the content of the file in the xml editor frame
     * 
     * @param evt
     */
    private void jButtonXmlEditorActionPerformed(ActionEvent evt) {
        // An empty editor opens a blank frame; otherwise the frame starts with the editor's XML,
        // and a null XML opens nothing.
        if (jPanelGraphicalEditor.isEmpty()) {
            // Each click makes a new frame and replaces the field, so the save callback always
            // reads the frame opened last.
            jFrameParserFileEditor = new JFrameParserFileEditor();
            // When the frame reports an edit, jFrameParserFileEditorFileEdited saves its text and
            // reloads it into the graphical editor.
            jFrameParserFileEditor.addParserFileEditorListener(new ParserFileEditorListener() {
                public void xmlParserEdited(EventObject evt) {
                    jFrameParserFileEditorFileEdited();
                }
            });
            jFrameParserFileEditor.setVisible(true);
        } else {
            String xml = jPanelGraphicalEditor.getXmlParserFile();
            if (xml != null) {
                // The frame starts with the XML from getXmlParserFile, so its text matches what a
                // save would write.
                jFrameParserFileEditor = new JFrameParserFileEditor(xml);
                jFrameParserFileEditor.addParserFileEditorListener(new ParserFileEditorListener() {
                    public void xmlParserEdited(EventObject evt) {
                        jFrameParserFileEditorFileEdited();
                    }
                });
                jFrameParserFileEditor.setVisible(true);
            }
        }
    }

    /**
     * Action to do when the user save the parser file opened by JFrameParserFileEditor
     */
    private void jFrameParserFileEditorFileEdited() {
        // With no path yet, a location is asked for; cancelling leaves the path null and skips the
        // write.
        if (pathToXmlParserFile == null) {
            int result = chooser.showSaveDialog(this);
            switch (result) {
            // save as
            case JFileChooser.APPROVE_OPTION:
                pathToXmlParserFile = chooser.getSelectedFile().getAbsolutePath();
                chooser.setCurrentDirectory(chooser.getSelectedFile().getParentFile());
                if (pathToXmlParserFile != null) {
                    if (!pathToXmlParserFile.endsWith(".xml")) {
                        // Makes sure the chosen name ends in .xml before the frame text is
                        // written.
                        pathToXmlParserFile += ".xml";
                    }
                }
                break;
            default:
            }
        }
        // The text written comes from the editor frame, not the graphical editor, so it replaces
        // whatever the panel held.
        if (pathToXmlParserFile != null) {
            try {
                File file = new File(pathToXmlParserFile);
                file.createNewFile();
                try (FileWriter fw = new FileWriter(file)) {
                    // getXml is read from the frame opened most recently through
                    // jFrameParserFileEditor.
                    fw.write(jFrameParserFileEditor.getXml());
                }
            } catch (IOException ioe) {
                logger.error(
                        "Problem in jFrameParserFileEditorFileEdited : Can not write the file : "
                                + pathToXmlParserFile + " ", ioe);
                JOptionPane.showMessageDialog(this, "Can not save the xml file ", "Error",
                        JOptionPane.ERROR_MESSAGE);
                // A failed write returns before the reload, so the graphical editor keeps its
                // earlier content.
                return;
            }
            jTextFieldPathToXml.setText(pathToXmlParserFile);
            // The caret is placed at the end of the path so its file name stays visible.
            jTextFieldPathToXml.setCaretPosition(pathToXmlParserFile.length());
        }
        // The reload parses the file just written back into the graphical editor; if the path is
        // still null, the thread only hides the progress bar.
        new ThreadLoadFile(this).start();
    }

    /**
     * Thread to load the file in the graphical editor
     * 
     * 
     */
    public class ThreadLoadFile extends Thread {

        /**
         * Has the load xml file thread done ???
         */
        protected boolean done = false;

        /** Parent component of the error messages */
        private JPanel parent = null;

        /**
         * Constructor to initialize a ThreadLoadFile
         * 
         * @param parent
         */
        public ThreadLoadFile(JPanel parent) {
            // The parent is used only as the owner of the error message box.
            this.parent = parent;
        }

        /**
         * Load the xml parser file and display it in the graphical editor
         */
        public void run() {
            // The loop body runs once, because done is set to true at the end of the first pass.
            while (!done) {
                // A null path means there is nothing to load, and the pass only hides the progress
                // bar.
                if (pathToXmlParserFile != null) {
                    // Progress changes are queued to the event thread because this method runs on
                    // the loader thread.
                    SwingUtilities.invokeLater(() -> {
                    jProgressBar.setVisible(true);
                    jProgressBar.setIndeterminate(true);
                    jProgressBar.setString("Load the Xml file ...");
                    jProgressBar.setStringPainted(true);
                    });
                    Group group = null;
                    List<ConfigProperty> configProperties = null;
                    try {
                        // The file is read twice, once for the group and once for the properties;
                        // if either call fails, group may be set while the properties stay null.
                        group = duckParser.parseGroup(pathToXmlParserFile);
                        configProperties = duckParser.parseConfigProperties(pathToXmlParserFile);
                    } catch (DuckException e) {
                        // The path is cleared on this thread at once, while the reset of the field
                        // and editor is queued; the error box is shown from this thread.
                        pathToXmlParserFile = null;
                        SwingUtilities.invokeLater(() -> {
                        jTextFieldPathToXml.setText("");
                        jPanelGraphicalEditor.clean();
                        jProgressBar.setVisible(false);
                        jProgressBar.setIndeterminate(false);
                        });
                        MessageBoxUtility.displayMessageBox(parent,
                                "Can not open this xml parser file :\n It is not valid : \n "
                                        + formatString(e.getMessage()), "Error",
                                JOptionPane.ERROR_MESSAGE, null);
                    }
                    // shown on the event thread, like the progress bar
                    final Group loadedGroup = group;
                    // Final copies let the lambda capture the results, which stay null after a
                    // failure.
                    final List<ConfigProperty> loadedProperties = configProperties;
                    SwingUtilities.invokeLater(() -> {
                    // A null group, from an exception or a null return, takes the else branch,
                    // which repeats the reset already queued in the catch.
                    if (loadedGroup != null) {
                        jPanelGraphicalEditor.setConfiguration(loadedGroup, loadedProperties);
                        // pathToXmlParserFile is read when this task runs on the event thread, not
                        // when the file was parsed.
                        jTextFieldPathToXml.setText(pathToXmlParserFile);
                        jTextFieldPathToXml.setCaretPosition(pathToXmlParserFile.length());
                    } else {
                        pathToXmlParserFile = null;
                        jTextFieldPathToXml.setText("");
                        jPanelGraphicalEditor.clean();
                        jProgressBar.setVisible(false);
                        jProgressBar.setIndeterminate(false);
                    }
                    });
                }
                // invokeLater runs tasks in the order they were queued, so the bar is hidden only
                // after the editor update above.
                SwingUtilities.invokeLater(() -> {
                jProgressBar.setVisible(false);
                jProgressBar.setIndeterminate(false);
                });
                // Ends the loop after one pass whether loading worked or not.
                done = true;
            }
        }
    }

    /**
     * Split the string into lines of at most 100 characters
     * 
     * @param s
     * @return result
     */
    private String formatString(String s) {
        // Recurses on the part after the first 100 characters; for example, a 250-character
        // message gives 100, a newline, 100, a newline and 50, while one of exactly 100 is
        // returned as it is. s must not be null, because s.length() throws NullPointerException on
        // null.
        String result = "";
        if (s.length() > 100) {
            result = s.substring(0, 100);
            String end = s.substring(100);
            end = formatString(end);
            result = result + "\n" + end;
        } else {
            result = s;
        }
        return result;
    }

    /**
     * Each of the six hover pairs below puts in a raised soft bevel when the mouse enters and
     * restores the empty border when it leaves, giving the flat icon buttons a hover outline.
     */
    private void jButtonNewMouseEntered(MouseEvent evt) {
        jButtonNew.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED, null, null, null, null));
    }

    private void jButtonNewMouseExited(MouseEvent evt) {
        jButtonNew.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    }

    private void jButtonOpenXmlParserFileMouseEntered(MouseEvent evt) {
        jButtonOpenXmlParserFile.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED, null, null,
                null, null));
    }

    private void jButtonOpenXmlParserFileMouseExited(MouseEvent evt) {
        jButtonOpenXmlParserFile.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    }

    private void jButtonSaveXmlParserFileMouseEntered(MouseEvent evt) {
        jButtonSaveXmlParserFile.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED, null, null,
                null, null));
    }

    private void jButtonSaveXmlParserFileMouseExited(MouseEvent evt) {
        jButtonSaveXmlParserFile.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    }

    private void jButtonSaveAsXmlParserFileMouseEntered(MouseEvent evt) {
        jButtonSaveAsXmlParserFile.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED, null,
                null, null, null));
    }

    private void jButtonSaveAsXmlParserFileMouseExited(MouseEvent evt) {
        jButtonSaveAsXmlParserFile.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    }

    private void jButtonParseMouseEntered(MouseEvent evt) {
        jButtonParse.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED, null, null, null, null));
    }

    private void jButtonParseMouseExited(MouseEvent evt) {
        jButtonParse.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    }

    private void jButtonXmlEditorMouseEntered(MouseEvent evt) {
        jButtonXmlEditor.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED, null, null, null,
                null));
    }

    private void jButtonXmlEditorMouseExited(MouseEvent evt) {
        jButtonXmlEditor.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    }

    public void setUser(String user) {
        // The user name goes to both the parser and the graphical editor, so both work with the
        // same user.
        duckParser.setUser(user);
        jPanelGraphicalEditor.setUser(user);
    }
}
