/*
 * Builds a Swing panel that lets a user browse stored configurations in a chooser, load one into
 * an editing panel, and write it back to the resource database as a new full or light version, or
 * export it to an XML file. A double-click or Revert starts a worker thread that fetches the group
 * and its properties through the connector. The save buttons first run a confirmation and comment
 * dialog, then start a worker that stores the configuration and re-reads it. Both workers route
 * their Swing updates through onEventThread, share the progress bar, cancel button and info labels
 * with the panel, and stop early once the cancel button sets their done flag. setRsConnector must
 * be called before the tree model or display methods, which skip their work while no connector is
 * set.
 */
package rcms.resourceservice.db.tools.viewer;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.EventObject;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultTreeModel;

import org.apache.log4j.Logger;

import rcms.common.db.DBConnectorException;
import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.DirectoryException;
import rcms.resourceservice.db.Group;
import rcms.resourceservice.db.GroupException;
import rcms.resourceservice.db.RSConnectorIF;
import rcms.resourceservice.db.resource.config.ConfigProperty;
import rcms.resourceservice.db.resource.xdaq.XdaqExecutiveResource;
import rcms.resourceservice.db.tools.guicomponents.GroupPanel;
import rcms.resourceservice.db.tools.guicomponents.RsConfigChooserDisplayListener;
import rcms.resourceservice.db.tools.guicomponents.RsConfigChooserPanel;
import rcms.resourceservice.db.tools.guicomponents.RsConfigChooserSelectionListener;
import rcms.resourceservice.db.tools.manager.ConfigurationDesignFrame;
import rcms.resourceservice.db.tools.parser.DuckParser;
import rcms.resourceservice.db.xdaq.config.XdaqConfigurationGenerator;
import rcms.resourceservice.db.xdaq.config.XdaqConfigurationGeneratorException;

/**
 * This panel displays the configurations in the database and lets the user
 * view, save and export them.
 */
public class RsViewerPanel extends JPanel {

    /** The serial version UID. */
    private static final long serialVersionUID = 1L;

    /* GUI variables definitions */
    private RsConfigChooserPanel rsConfigChooserPanel;
    /**
     * Shows the retrieved group with its config properties. It stays disabled and empty until a
     * retrieval succeeds, and both worker threads clear and refill it.
     */
    private GroupPanel groupPanel;
    /**
     * First info line: the retrieval time after a load, or the save time after a save. It is
     * cleared whenever the selection or display is reset.
     */
    private JLabel jLabelInfos1;
    /**
     * Second info line. It is filled only after a save, with the time taken to re-read the stored
     * configuration.
     */
    private JLabel jLabelInfos2;
    /**
     * Hidden while idle. The workers make it visible and indeterminate for the length of their
     * database calls, in the same cell as the info labels.
     */
    private JProgressBar jProgressBar;
    private JPanel jPanelProgressBar;
    private JButton jButtonSaveAsFull;
    private JButton jButtonShowDesign;
    private JPanel jPanelConfigurationDetails;
    private JButton jButtonRevert;
    private JPanel jPanelButtons;
    private JButton jButtonCancel;
    /**
     * Stays null until setRsConnector is called. The tree model, display, save and retrieval paths
     * all go through this connector.
     */
    private RSConnectorIF rsConnector = null;
    /**
     * Set only by displayConfigurations when a non-empty user is given, and passed on to the
     * chooser.
     */
    private String user;
    private JButton jButtonSaveToFile;
    private JSeparator jSeparatorButton;
    private JButton jButtonSaveAsLight;
    /* GUI variables declarations ends */

    /** Listeners for the events of this class. */
    protected EventListenerList configChangedListenerList;

    /** The common logger */
    private static Logger logger = Logger.getRootLogger();

    /** The task for retrieving a configuration */
    ThreadRetrieveConfiguration threadRetrieveConfiguration = null;

    /** The task for saving a configuration */
    ThreadSaveConfiguration threadSaveConfiguration = null;

    /**
     * Constructor
     */
    public RsViewerPanel() {
        // The listener list is created before the GUI, so it already exists when a chooser event
        // reaches fireConfigChanged.
        configChangedListenerList = new EventListenerList();
        initGUI();
    }

    /**
     * This method initializes the GUI components of this panel.
     */
    private void initGUI() {
        // Any exception while building the widgets is only printed, so a failure leaves the panel
        // partly built rather than stopping construction.
        try {
            {
                // The outer grid has one column and four rows: the chooser in row 0, the progress
                // area in row 1, an empty spacer row 2 and the details area in row 3. Only row 3
                // has a weight, so it alone takes extra vertical space.
                GridBagLayout thisLayout = new GridBagLayout();
                thisLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.1 };
                thisLayout.rowHeights = new int[] { 251, 39, 7, 20 };
                thisLayout.columnWeights = new double[] { 0.1 };
                thisLayout.columnWidths = new int[] { 7 };
                this.setLayout(thisLayout);
                this.setPreferredSize(new java.awt.Dimension(757, 741));
                this.setBorder(BorderFactory.createTitledBorder("RS3 Viewer :"));
            }
            {
                // A display event from the chooser is forwarded to this panel's own config-change
                // listeners.
                rsConfigChooserPanel = new RsConfigChooserPanel();
                rsConfigChooserPanel
                        .addRsConfigChooserDisplayListener(new RsConfigChooserDisplayListener() {
                            public void displayPerformed(EventObject evt) {
                                rsConfigChooserPanelDisplayPerformed(evt);
                            }
                        });
                // A gridy of -1 is GridBagConstraints.RELATIVE; as the first component added, the
                // chooser lands in row 0.
                this.add(rsConfigChooserPanel, new GridBagConstraints(0, -1, 1,
                        1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                rsConfigChooserPanel.setBorder(BorderFactory
                        .createTitledBorder("Configurations chooser :"));
                rsConfigChooserPanel.setMinimumSize(new java.awt.Dimension(356,
                        230));
                // One click only clears the current display, while a double click starts loading
                // the chosen configuration.
                rsConfigChooserPanel
                        .addRsConfigChooserSelectionListener(new RsConfigChooserSelectionListener() {
                            public void configSelectedDoubleClick(
                                    EventObject evt) {
                                rsConfigChooserPanelConfigSelectedDoubleClick(evt);
                            }

                            public void configSelectedOneClick(EventObject evt) {
                                rsConfigChooserPanelConfigSelectedOneClick(evt);
                            }
                        });
            }
            {
                // The details area holds the group panel in its first, fixed-height row and the
                // buttons in the weighted row below.
                jPanelConfigurationDetails = new JPanel();
                GridBagLayout jPanelConfigurationDetailsLayout = new GridBagLayout();
                jPanelConfigurationDetailsLayout.rowWeights = new double[] {
                        0.0, 0.1, 0.0 };
                jPanelConfigurationDetailsLayout.rowHeights = new int[] { 269,
                        7, 7 };
                jPanelConfigurationDetailsLayout.columnWeights = new double[] {
                        0.1 };
                jPanelConfigurationDetailsLayout.columnWidths = new int[] { 7 };
                jPanelConfigurationDetails
                        .setLayout(jPanelConfigurationDetailsLayout);
                this.add(jPanelConfigurationDetails,
                        new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
                                0, 0));
                jPanelConfigurationDetails.setBorder(BorderFactory
                        .createTitledBorder("Configuration details:"));
            }
            {
                // Disabled until a configuration has been loaded by a worker.
                groupPanel = new GroupPanel();
                jPanelConfigurationDetails.add(groupPanel,
                        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
                                0, 0));
                groupPanel.setEnabled(false);
                groupPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0,
                        0));
                groupPanel.setMinimumSize(new java.awt.Dimension(880, 350));
            }
            {
                // The button grid is three columns wide: the save and export buttons sit on the
                // left, Revert on the right, and the separators span all three columns.
                jPanelButtons = new JPanel();
                GridBagLayout jPanelButtonsLayout = new GridBagLayout();
                jPanelButtonsLayout.rowWeights = new double[] { 0.0, 0.0, 0.0,
                        0.1, 0.0, 0.0, 0.1, 0.0 };
                jPanelButtonsLayout.rowHeights = new int[] { 7, 22, 7, 7, 7, 7,
                        20, 7 };
                jPanelButtonsLayout.columnWeights = new double[] { 0.1, 0.1,
                        0.1 };
                jPanelButtonsLayout.columnWidths = new int[] { 7, 20, 7 };
                jPanelButtons.setLayout(jPanelButtonsLayout);
                jPanelConfigurationDetails.add(jPanelButtons,
                        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER,
                                GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
                                0, 0));
                jPanelButtons.setBorder(BorderFactory
                        .createEtchedBorder(EtchedBorder.LOWERED));
                {
                    // Starts disabled. The workers enable it only when the loaded configuration's
                    // directory is linked to a full configuration.
                    jButtonSaveAsFull = new JButton();
                    jButtonSaveAsFull.setEnabled(false);
                    jPanelButtons.add(jButtonSaveAsFull,
                            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.CENTER,
                                    GridBagConstraints.HORIZONTAL, new Insets(0,
                                            10, 0, 10), 0, 0));
                    jButtonSaveAsFull.setText("Save as A Full Configuration");
                    jButtonSaveAsFull
                            .setToolTipText("Save modifications as a Full Configuration in RS3");
                    // The false flag asks for a full save. For a light-linked directory, the
                    // worker stores the group as light regardless of this flag.
                    jButtonSaveAsFull.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            jButtonSaveConfigurationActionPerformed(evt, false);
                        }
                    });
                }
                {
                    // Spans rows 1 to 3 of column 2, so it sits beside both save buttons.
                    jButtonRevert = new JButton();
                    jButtonRevert.setEnabled(false);
                    jPanelButtons.add(jButtonRevert,
                            new GridBagConstraints(2, 1, 1, 3, 0.0, 0.0,
                                    GridBagConstraints.CENTER,
                                    GridBagConstraints.HORIZONTAL, new Insets(
                                            10, 10, 10, 10), 0, 0));
                    jButtonRevert.setText("Revert");
                    jButtonRevert
                            .setToolTipText("Revert this configuration from RS3");
                    jButtonRevert.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            jButtonRevertActionPerformed(evt);
                        }
                    });
                }
                {
                    // Enabled after any successful load, since the workers allow both full and
                    // light configurations to be stored as light.
                    jButtonSaveAsLight = new JButton();
                    jPanelButtons.add(jButtonSaveAsLight,
                            new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.CENTER,
                                    GridBagConstraints.HORIZONTAL, new Insets(0,
                                            10, 0, 10), 0, 0));
                    jButtonSaveAsLight.setText("Save as a Light Configuration");
                    jButtonSaveAsLight.setEnabled(false);
                    jButtonSaveAsLight.setSize(190, 18);
                    jButtonSaveAsLight
                            .setToolTipText("Save modifications as a Light Configuration in RS3");
                    // The true flag makes the worker generate per-executive XML from a full
                    // configuration and store the group as a light one.
                    jButtonSaveAsLight.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            jButtonSaveConfigurationActionPerformed(evt, true);
                        }
                    });
                }
                {
                    // Separates the database save buttons from the file export button.
                    jSeparatorButton = new JSeparator();
                    jPanelButtons.add(jSeparatorButton,
                            new GridBagConstraints(0, 5, 3, 1, 0.0, 0.0,
                                    GridBagConstraints.CENTER,
                                    GridBagConstraints.BOTH, new Insets(
                                            0, 10, 0, 10), 0, 0));
                }
                {
                    // Enabled together with the other actions after a successful load.
                    jButtonSaveToFile = new JButton();
                    jPanelButtons.add(jButtonSaveToFile,
                            new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.CENTER,
                                    GridBagConstraints.HORIZONTAL, new Insets(
                                            0, 10, 0, 10), 0, 0));
                    jButtonSaveToFile.setText("Save to a XML file");
                    jButtonSaveToFile
                            .setToolTipText("Save the configuration to a XML file (to be used with the Duck parser)");
                    jButtonSaveToFile.setEnabled(false);
                    jButtonSaveToFile.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            jButtonSaveToFileActionPerformed(evt);
                        }
                    });
                }
                {
                    jSeparatorButton = new JSeparator();
                    jPanelButtons.add(jSeparatorButton,
                            new GridBagConstraints(0, 7, 3, 1, 0.0, 0.0,
                                    GridBagConstraints.CENTER,
                                    GridBagConstraints.BOTH, new Insets(
                                            0, 10, 0, 10), 0, 0));
                }
                {
                    // Enabled by the workers after a successful load. It opens a separate design
                    // frame for the loaded group.
                    jButtonShowDesign = new JButton();
                    jButtonShowDesign.setEnabled(false);
                    jPanelButtons.add(jButtonShowDesign,
                            new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.CENTER,
                                    GridBagConstraints.HORIZONTAL, new Insets(
                                            0, 10, 0, 10), 0, 0));
                    jButtonShowDesign.setText("Show design");
                    jButtonShowDesign.setToolTipText("Show design");
                    jButtonShowDesign.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            jButtonShowDesignActionPerformed(evt);
                        }
                    });
                }
            }
            {
                // Row 1 of the outer grid: the labels and the progress bar share column 0, and the
                // cancel button sits in column 1.
                jPanelProgressBar = new JPanel();
                GridBagLayout jPanelProgressBarLayout = new GridBagLayout();
                jPanelProgressBarLayout.rowWeights = new double[] { 0.0, 0.1 };
                jPanelProgressBarLayout.rowHeights = new int[] { 20, 20 };
                jPanelProgressBarLayout.columnWeights = new double[] { 0.0, 0.1 };
                jPanelProgressBarLayout.columnWidths = new int[] { 531, 7 };
                jPanelProgressBar.setLayout(jPanelProgressBarLayout);
                this.add(jPanelProgressBar, new GridBagConstraints(0, 1, 1, 1,
                        0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                {
                    // Both labels share column 0 with the progress bar and carry the timing text
                    // while the bar is hidden.
                    jLabelInfos1 = new JLabel();
                    jLabelInfos2 = new JLabel();
                    jPanelProgressBar.add(jLabelInfos1, new GridBagConstraints(
                            0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 5, 0,
                                    0), 0, 0));
                    jPanelProgressBar.add(jLabelInfos2, new GridBagConstraints(
                            0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0,
                            0));
                    jLabelInfos1.setHorizontalAlignment(SwingConstants.LEFT);
                    jLabelInfos2.setHorizontalAlignment(SwingConstants.LEFT);
                }
                {
                    // Spans both label rows and is hidden until a worker starts. It only covers
                    // the labels during a database call, when the workers have already cleared
                    // them.
                    jProgressBar = new JProgressBar();
                    jPanelProgressBar.add(jProgressBar,
                            new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0,
                                    GridBagConstraints.CENTER,
                                    GridBagConstraints.BOTH, new Insets(7,
                                            20, 7, 20), 0, 0));
                    jProgressBar.setVisible(false);
                }
                {
                    // Visible only while a worker runs. Its handler cancels whichever workers are
                    // recorded in the two thread fields.
                    jButtonCancel = new JButton();
                    jButtonCancel.setVisible(false);
                    jPanelProgressBar.add(jButtonCancel,
                            new GridBagConstraints(1, 0, 1, 2, 0.0, 0.0,
                                    GridBagConstraints.CENTER,
                                    GridBagConstraints.VERTICAL, new Insets(7,
                                            0, 7, 0), 0, 0));
                    jButtonCancel.setText("Cancel");
                    jButtonCancel.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            jButtonCancelActionPerformed(evt);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before setConfigurationsTreeModel or displayConfigurations, because both skip
     * their work while the connector is null.
     */
    public void setRsConnector(RSConnectorIF rsConnector) {
        this.rsConnector = rsConnector;
    }

    /**
     * Set the default tree model for display.
     * 
     * @param defaultTreeModel
     */

    public void setConfigurationsTreeModel(DefaultTreeModel defaultTreeModel) {
        // Does nothing when either the model or the connector is null. Otherwise it hands the
        // connector to the chooser before the model.
        if (defaultTreeModel != null && rsConnector != null) {
            rsConfigChooserPanel.setRsConnector(rsConnector);
            rsConfigChooserPanel.setDefaultTreeModel(defaultTreeModel);
        }
    }

    /**
     * Retrieves the current default tree model.
     * 
     * @return Returns the configurations tree model.
     */
    public DefaultTreeModel getConfigurationsTreeModel() {
        // Reads the model straight from the chooser; this panel keeps no model of its own.
        return rsConfigChooserPanel.getDefaultTreeModel();
    }

    /**
     * Display the configurations.
     * 
     * @param user
     */
    public void displayConfigurations(String user) {
        // Needs a connector and a non-empty user. A null or empty user, or a missing connector,
        // clears the chooser instead of loading it.
        if (rsConnector != null && user != null && !user.equals("")) {
            this.user = user;
            rsConfigChooserPanel.setEnabled(true);
            rsConfigChooserPanel.setRsConnector(rsConnector);
            rsConfigChooserPanel.displayConfigChooser(this.user);
        } else {
            rsConfigChooserPanel.clean();
        }
    }

    /**
     * Event called when the configuration chooser has been displayed
     * 
     * @param evt
     */
    private void rsConfigChooserPanelDisplayPerformed(EventObject evt) {
        // Forwarded so that outside listeners learn the chooser has displayed its configurations.
        fireConfigChanged();
    }

    /**
     * Clean the panel
     */
    public void clean() {
        // Resets the chooser, disables the details panel and the save, revert and file-export
        // buttons, and empties the group panel and the first info line.
        rsConfigChooserPanel.clean();
        groupPanel.setEnabled(false);
        jButtonSaveAsFull.setEnabled(false);
        jButtonSaveAsLight.setEnabled(false);
        jButtonRevert.setEnabled(false);
        jButtonSaveToFile.setEnabled(false);
        groupPanel.deleteGroupPanel();
        jLabelInfos1.setText("");
    }

    /**
     * Add config change listener
     * 
     * @param listener
     */
    public void addRsViewerConfigChangeListener(
            RsViewerConfigChangeListener listener) {
        // Listeners are stored under the RsViewerConfigChangeListener class key, so removal must
        // pass the same key, as the method below does.
        configChangedListenerList.add(RsViewerConfigChangeListener.class,
                listener);
    }

    /**
     * Remove config change listener
     * 
     * @param listener
     */
    public void removeRsViewerConfigChangeListener(
            RsViewerConfigChangeListener listener) {
        configChangedListenerList.remove(RsViewerConfigChangeListener.class,
                listener);
    }

    /**
     * Event published when a config is changed
     */
    protected void fireConfigChanged() {
        // getListeners returns the listeners in the order they were added, and the loop walks
        // backwards, so the most recently added listener is notified first. All listeners share
        // one event object whose source is this panel.
        RsViewerConfigChangeListener[] listeners = configChangedListenerList
                .getListeners(RsViewerConfigChangeListener.class);
        EventObject event = new EventObject(this);
        for (int i = listeners.length - 1; i >= 0; i--)
            listeners[i].configChanged(event);
    }

    /**
     * Event called when one of the save buttons is performed
     * 
     * @param evt
     * @param isLight
     *            save the configuration as a light configuration
     */
    private void jButtonSaveConfigurationActionPerformed(ActionEvent evt,
            boolean isLight) {

        // When the group panel returns no group, the save is refused with an error dialog before
        // any database call.
        Group groupToSave = groupPanel.getGroup();
        if (groupToSave == null) {
            JOptionPane
                    .showMessageDialog(
                            this,
                            "Can not save as Full Configuration : the control structure is not defined",
                            "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The version of the directory being edited is compared with the newest stored version
        // before saving.
        Directory dirForGroupToSave = groupToSave.getDirectory();
        int selectedVersion = dirForGroupToSave.getVersion();

        // Need to verify the latest version for this group.
        Directory dirLatestVersion = null;

        try {
            // Re-reads the directory by user and full path. The version of the result is taken as
            // the latest one stored.
            dirLatestVersion = rsConnector.getDirectory(dirForGroupToSave
                    .getUser(), dirForGroupToSave.getFullPath());
        } catch (DBConnectorException e) {
            logger
                    .error("Error in RsViewerPanel::jButtonSaveConfigurationActionPerformed, could not retrive latest version for configuration.");
            JOptionPane.showMessageDialog(this,
                    "Can not retrieve the latest version for this configuration",
                    "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // A null result means the path was not found, so the save is abandoned.
        if (dirLatestVersion == null) {

            JOptionPane
                    .showMessageDialog(
                            this,
                            "Can not find the latest version for this configuration. Try reloading the database.",
                            "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // For example, editing version 3 while the database holds version 5 shows the overwrite
        // warning, and only OK continues. A matching version still asks for a plain confirmation.
        if (selectedVersion != dirLatestVersion.getVersion()) {
            // If not the latest version then show a warning.
            int dialogResult = JOptionPane
                    .showConfirmDialog(
                            null,
                            "Warning! There exists a newer version in the database.\nIf you continue saving newer values will be ignored.\nDo you want to save the modifications?",
                            "Warning", JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.WARNING_MESSAGE);
            if (dialogResult != JOptionPane.OK_OPTION) {
                return;
            }
        } else {
            // Continue if latest version.
            int dialogResult = JOptionPane.showConfirmDialog(this,
                    "Do you want to save the modifications ?",
                    "Save modification", JOptionPane.OK_CANCEL_OPTION);
            if (dialogResult != JOptionPane.OK_OPTION) {
                return;
            }
        }

        // A null comment means the input dialog was cancelled, so nothing is saved. An empty
        // comment is accepted.
        String comment = JOptionPane.showInputDialog(this,
                "Enter a comment for this version", "Comment",
                JOptionPane.INFORMATION_MESSAGE);
        if (comment == null) {
            return;
        }

        // The group and properties are read from the group panel again after the dialogs. The
        // worker is then started, so the database work runs off the event thread.
        threadSaveConfiguration = new ThreadSaveConfiguration(groupPanel
                .getGroup(), groupPanel.getConfigProperties(), comment, isLight);
        threadSaveConfiguration.start();
    }

    private void jButtonShowDesignActionPerformed(ActionEvent evt) {
        // Nothing happens when the group panel has no group. Otherwise each click opens a new
        // design frame.
        if (groupPanel.getGroup() != null) {
            ConfigurationDesignFrame cdf = new ConfigurationDesignFrame();
            cdf.displayConfiguration(groupPanel.getGroup());
            cdf.setVisible(true);
        }
    }

    private void jButtonRevertActionPerformed(ActionEvent evt) {
        // Reverting re-reads the currently selected directory from the database, replacing
        // whatever the group panel shows.
        Directory directorySelected = rsConfigChooserPanel
                .getSelectedDirectory();
        // Overwrites the thread field, so the cancel button reaches only the most recently started
        // retrieval.
        threadRetrieveConfiguration = new ThreadRetrieveConfiguration(
                directorySelected);
        threadRetrieveConfiguration.start();
    }

    private void jButtonCancelActionPerformed(ActionEvent evt) {
        // Cancelling only sets the worker's done flag. A database call already under way
        // continues, and the worker checks the flag afterwards to suppress its dialogs and
        // display.
        if (threadRetrieveConfiguration != null) {
            threadRetrieveConfiguration.cancel();
            threadRetrieveConfiguration = null;
        }
        if (threadSaveConfiguration != null) {
            threadSaveConfiguration.cancel();
            threadSaveConfiguration = null;
        }
        // The progress area and the chooser are restored right away, not when the worker finishes.
        jButtonCancel.setVisible(false);
        jProgressBar.setVisible(false);
        jProgressBar.setIndeterminate(false);
        jProgressBar.setStringPainted(false);
        rsConfigChooserPanel.setEnabled(true);
        // Clears the group panel, so a cancelled load or save leaves nothing displayed.
        groupPanel.deleteGroupPanel();
    }

    /**
     * Save the configuration in xml to be parsed by the Duck parser.
     * 
     * @param evt
     */
    private void jButtonSaveToFileActionPerformed(ActionEvent evt) {
        Group group = null;
        try {
            /**
             * Update the path to remove its first level, which is managed by
             * RS3 and not needed by the Duck parser.
             */
            group = new Group(groupPanel.getGroup());
            // The trimmed path is set on the group built just above, which is the one handed to
            // the parser.
            String path = group.getDirectory().getFullPath();
            // Drops everything up to and including the second slash. For "/top/a/b",
            // indexOf("/",1) is 4, so the path becomes "a/b". With no second slash, indexOf
            // returns -1 and substring(0) leaves the path unchanged.
            path = path.substring(path.indexOf("/", 1) + 1, path.length());
            group.getDirectory().setFullPath(path);
        } catch (GroupException e) {
            logger
                    .error(
                            "Problem in jButtonSaveToFileActionPerformed : Can not save the configuration in a file ",
                            e);
            JOptionPane.showMessageDialog(this, "Can not save the xml file ",
                    "Error", JOptionPane.ERROR_MESSAGE);
            return;
        } catch (DirectoryException e) {
            logger
                    .error(
                            "Problem in jButtonSaveToFileActionPerformed : Can not save the configuration in a file ",
                            e);
            JOptionPane.showMessageDialog(this, "Can not save the xml file ",
                    "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (group != null) {
            // A null XML string from the parser ends the action silently, without opening a file
            // chooser.
            String xml = DuckParser.getXmlParserFile(group, groupPanel
                    .getConfigProperties());
            String pathToXmlParserFile = null;
            if (xml != null) {
                JFileChooser chooser = new JFileChooser();
                // Only APPROVE_OPTION sets a path. Cancel or a chooser error leaves it null, so
                // nothing is written.
                int result = chooser.showSaveDialog(this);
                switch (result) {
                case JFileChooser.APPROVE_OPTION:
                    pathToXmlParserFile = chooser.getSelectedFile()
                            .getAbsolutePath();
                    chooser.setCurrentDirectory(chooser.getSelectedFile()
                            .getParentFile());
                    // The check is case-sensitive: "conf" becomes "conf.xml", and "conf.XML"
                    // becomes "conf.XML.xml".
                    if (pathToXmlParserFile != null
                            && !pathToXmlParserFile.endsWith(".xml")) {
                        pathToXmlParserFile += ".xml";
                    }
                    break;
                }
                if (pathToXmlParserFile != null) {
                    try {
                        File file = new File(pathToXmlParserFile);
                        // createNewFile returns false for an existing file without failing, and
                        // the FileWriter then truncates and overwrites that file. The inner
                        // finally closes the writer even when write throws.
                        file.createNewFile();
                        FileWriter fw = new FileWriter(file);
                        try {
                        fw.write(xml);
                        } finally {
                        fw.close();
                        }

                    } catch (IOException ioe) {
                        // A write failure is logged with the target path and reported in an error
                        // dialog.
                        logger
                                .error(
                                        "Problem in jButtonSaveToFileActionPerformed : Can not write the file : "
                                                + pathToXmlParserFile + " ",
                                        ioe);
                        JOptionPane.showMessageDialog(this,
                                "Can not save the xml file ", "Error",
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Event called when a config is selected in one click
     * 
     * @param evt
     */
    private void rsConfigChooserPanelConfigSelectedOneClick(EventObject evt) {
        // Disable buttons and config display panel
        groupPanel.setEnabled(false);
        // A single click only clears the display and disables the actions. Loading waits for a
        // double click or Revert.
        jButtonSaveAsFull.setEnabled(false);
        jButtonSaveAsLight.setEnabled(false);
        jButtonRevert.setEnabled(false);
        jButtonSaveToFile.setEnabled(false);
        jLabelInfos1.setText("");
        jLabelInfos2.setText("");
        // Empties the group panel, so nothing from the previous configuration stays displayed
        // under the new selection.
        groupPanel.deleteGroupPanel();
    }

    /**
     * Event called when a config is selected in two clicks
     * 
     * @param evt
     */
    private void rsConfigChooserPanelConfigSelectedDoubleClick(EventObject evt) {
        // The selection may be null or a directory without a configuration. The worker handles
        // both by clearing the display.
        Directory directorySelected = rsConfigChooserPanel
                .getSelectedDirectory();
        // Start the thread for retrieving the configuration
        threadRetrieveConfiguration = new ThreadRetrieveConfiguration(
                directorySelected);
        // Runs as a separate thread, so the database calls do not block the event thread.
        threadRetrieveConfiguration.start();
    }

    /**
     * Runs the Swing updates of a worker thread on the event thread and waits
     * for them, so that the work keeps its order.
     * 
     * @param updates
     *            the Swing updates
     */
    private static void onEventThread(Runnable updates) {
        // Must be called from a worker thread, because invokeAndWait throws an Error when called
        // on the event dispatch thread. Waiting keeps each update in order with the worker's later
        // steps.
        try {
            SwingUtilities.invokeAndWait(updates);
        } catch (InterruptedException e) {
            // On interruption the flag is restored and the method returns, so the worker continues
            // even though the updates may not have run.
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            // An exception thrown by the updates is rethrown on the worker as an unchecked
            // exception carrying the original cause. In the save worker it reaches the catch-all
            // handler.
            throw new RuntimeException(e.getCause());
        }
    }

    /**
     * Loads one directory's configuration in the background. It clears the display, shows the
     * progress bar and calls the connector. Then, on the event thread, it either shows the group
     * with its timing or resets the panel. It makes a single pass and can be cancelled through its
     * done flag, which only takes effect between steps.
     */
    public class ThreadRetrieveConfiguration extends Thread {
        /**
         * The directory chosen when the thread was created; it may be null.
         */
        private Directory directory;

        /** Task done. */
        protected volatile boolean done = false;

        public ThreadRetrieveConfiguration(Directory directory) {
            this.directory = directory;
        }

        /**
         * Ask to stop the task.
         */
        public void cancel() {
            // Written on the event thread and read by the worker, which is why the flag is
            // volatile. The thread itself is not interrupted.
            done = true;
        }

        @Override
        public void run() {
            // The body runs at most once, since done is set at its end. A cancel before the thread
            // runs skips the body entirely.
            while (!done) {
                // A null selection, or a directory not linked to any configuration, takes the else
                // branch, which only clears the display.
                if (directory != null && directory.isLinkedToConfiguration()) {
                    // Clears the previous display and disables the chooser, so no new selection
                    // can be made while this load runs.
                    onEventThread(() -> {
                    groupPanel.deleteGroupPanel();
                    groupPanel.setEnabled(false);
                    jButtonSaveAsFull.setEnabled(false);
                    jButtonSaveAsLight.setEnabled(false);
                    jButtonRevert.setEnabled(false);
                    jButtonSaveToFile.setEnabled(false);
                    rsConfigChooserPanel.setEnabled(false);
                    jLabelInfos1.setText("");
                    jLabelInfos2.setText("");
                    });
                    Group group = null;
                    List<ConfigProperty> configProperties = null;
                    onEventThread(() -> {
                    // Set the progress bar and button visible
                    jButtonCancel.setVisible(true);
                    jProgressBar.setVisible(true);
                    jProgressBar.setIndeterminate(true);
                    jProgressBar.setString("In progress...");
                    jProgressBar.setStringPainted(true);
                    });
                    // Stays 0 if retrieval fails. It is shown only when a group and its properties
                    // were retrieved.
                    long time = 0;
                    try {
                        onEventThread(() -> jProgressBar.setString("Retrieve configuration..."));
                        long retrieveStart = System.currentTimeMillis();
                        // A directory linked to neither kind leaves group null, which later
                        // selects the reset branch.
                        if (directory.isLinkedToFullConfiguration()) {
                            group = rsConnector
                                    .retrieveFullConfiguration(directory);
                        } else if (directory.isLinkedToLightConfiguration()) {
                            group = rsConnector
                                    .retrieveLightConfiguration(directory);
                        }
                        // The end time is taken before fetching the properties, so the displayed
                        // time covers only the group retrieval.
                        long retrieveEnd = System.currentTimeMillis();
                        configProperties = rsConnector
                                .getConfigProperties(directory);
                        time = retrieveEnd - retrieveStart;
                    } catch (DBConnectorException dbcEx) {
                        // After a cancel, a failing call is logged nowhere and not reported.
                        if (!done) {
                            logger.error(
                                    "Can not retrieve the Configuration selected ",
                                    dbcEx);
                            onEventThread(() -> JOptionPane.showMessageDialog(null,
                                    "Can not retrieve the Configuration selected",
                                    "Error", JOptionPane.ERROR_MESSAGE));
                        }
                    }
                    // Lambdas can only capture effectively final locals, so the results are copied
                    // into final variables before the last event-thread update.
                    final Group retrievedGroup = group;
                    final List<ConfigProperty> retrievedProperties = configProperties;
                    final long retrieveTime = time;
                    onEventThread(() -> {
                    // Hide the progress bar and cancel button
                    jButtonCancel.setVisible(false);
                    jProgressBar.setVisible(false);
                    jProgressBar.setIndeterminate(false);
                    jProgressBar.setStringPainted(false);
                    rsConfigChooserPanel.setEnabled(true);
                    // The group is shown only when both the group and its properties were
                    // retrieved and no cancel arrived. Otherwise everything is disabled and
                    // listeners are notified.
                    if (retrievedGroup != null && retrievedProperties != null && !done) {
                        // Display the group with informations retrieved
                        jLabelInfos1.setText("Time to retrieve this configuration : "
                                + retrieveTime + " ms");
                        groupPanel.setEnabled(true);
                        // A full configuration can be saved as full or light, a light one only as
                        // light, so Save as Full stays disabled for light ones.
                        if (retrievedGroup.getDirectory().isLinkedToFullConfiguration()) {
                            jButtonSaveAsFull.setEnabled(true);
                            jButtonSaveAsLight.setEnabled(true);
                        } else {
                            jButtonSaveAsFull.setEnabled(false);
                            jButtonSaveAsLight.setEnabled(true);
                        }
                        jButtonRevert.setEnabled(true);
                        jButtonSaveToFile.setEnabled(true);
                        jButtonShowDesign.setEnabled(true);
                        groupPanel.displayGroup(retrievedGroup, retrievedProperties);
                    } else {
                        // Listeners are notified, and the panel is reset as after a one-click
                        // selection.
                        fireConfigChanged();
                        groupPanel.setEnabled(false);
                        jButtonSaveAsFull.setEnabled(false);
                        jButtonSaveAsLight.setEnabled(false);
                        jButtonRevert.setEnabled(false);
                        jButtonSaveToFile.setEnabled(false);
                        jLabelInfos1.setText("");
                        groupPanel.deleteGroupPanel();
                    }
                    // Repeats the reset when cancelled, including a cancel that arrives after the
                    // check above.
                    if (done) {
                        fireConfigChanged();
                        groupPanel.setEnabled(false);
                        jButtonSaveAsFull.setEnabled(false);
                        jButtonSaveAsLight.setEnabled(false);
                        jButtonRevert.setEnabled(false);
                        jButtonSaveToFile.setEnabled(false);
                        jLabelInfos1.setText("");
                        groupPanel.deleteGroupPanel();
                    }
                    });
                } else {
                    // Only clears the display; the chooser was never disabled on this path.
                    onEventThread(() -> {
                    jLabelInfos1.setText("");
                    jLabelInfos2.setText("");
                    groupPanel.setEnabled(false);
                    groupPanel.deleteGroupPanel();
                    jButtonSaveAsFull.setEnabled(false);
                    jButtonSaveAsLight.setEnabled(false);
                    jButtonRevert.setEnabled(false);
                    jButtonSaveToFile.setEnabled(false);
                    });
                }
                // Ends the loop after its single pass.
                done = true;
            }
        }
    }

    /**
     * Stores an edited group as a new version in the background, optionally turning a full
     * configuration into a light one. It then re-reads the newest version of the selected
     * directory and displays it with the save and retrieval times. On failure or cancel it tries
     * to remove the directory it added, notifying listeners when the stored set changes.
     */
    public class ThreadSaveConfiguration extends Thread {

        /**
         * The group to store. Its directory decides whether it is saved as full or light.
         */
        private Group groupToSave = null;

        private List<ConfigProperty> configProperties;

        /**
         * The group re-read after saving. It is set on the worker and read inside the event-thread
         * update, and after a cancel it supplies the directory to remove.
         */
        private Group groupToRetrieve = null;

        private String comment;

        /** Task done. */
        protected volatile boolean done = false;

        /** Force the save to the light config type */
        private boolean forceToLight = false;

        /**
         * Ask to stop the task.
         */
        public void cancel() {
            // Sets the flag only. Steps already running finish, and later checks suppress dialogs
            // and trigger the cancel cleanup at the end of run.
            done = true;
        }

        /**
         * Constructor
         * 
         * @param group
         * @param configProperties
         * @param comment
         * @param forceToLight
         */
        public ThreadSaveConfiguration(Group group,
                List<ConfigProperty> configProperties, String comment,
                boolean forceToLight) {
            // The comment is passed to the connector's add call as the new version's comment.
            groupToSave = group;
            this.comment = comment;
            this.forceToLight = forceToLight;
            this.configProperties = configProperties;
        }

        @Override
        public void run() {
            // Declared outside the loop. The save time spans the add call and the property store;
            // the retrieve time spans the group and property fetch.
            long saveStart = 0;
            long saveEnd = 0;
            long timeSave = 0;
            long retrieveStart = 0;
            long retrieveEnd = 0;
            long timeRetrieve = 0;
            // As in the retrieval worker, the body runs at most once because done is set at its
            // end.
            while (!done) {
                // Disables the group panel and the chooser and shows the progress bar before any
                // database work starts.
                onEventThread(() -> {
                groupPanel.deleteGroupPanel();
                groupPanel.setEnabled(false);
                rsConfigChooserPanel.setEnabled(false);
                jLabelInfos1.setText("");
                jLabelInfos2.setText("");
                // Set the progress bar and button visible
                jButtonCancel.setVisible(true);
                jProgressBar.setVisible(true);
                jProgressBar.setIndeterminate(true);
                jProgressBar.setString("In progress...");
                jProgressBar.setStringPainted(true);
                });

                // Records whether the add call stored a version. The catch block uses it to decide
                // whether a half-finished save must be removed.
                boolean saved = false;
                // Save the configuration
                try {
                    saveStart = System.currentTimeMillis();
                    // A full-linked group goes to full or light storage depending on forceToLight,
                    // and a light-linked group is stored as light. Any other directory leaves
                    // saved false.
                    if (groupToSave.getDirectory().isLinkedToFullConfiguration()) {
                        onEventThread(() -> jProgressBar.setString("Saving..."));
                        if (forceToLight) {
                            XdaqConfigurationGenerator xdaqConfigurationGenerator = new XdaqConfigurationGenerator(
                                    groupToSave);
                            // Each executive of the full group gets generated XML attached as its
                            // config file before the group is stored as light.
                            for (int i = 0; i < xdaqConfigurationGenerator
                                    .getNumExecutives(); i++) {
                                XdaqExecutiveResource xdaqExecutiveResource = xdaqConfigurationGenerator
                                        .getExecutiveAt(i);

                                String xml = "";
                                try {
                                    xml = xdaqConfigurationGenerator
                                            .getXmlForExecutive(xdaqExecutiveResource);
                                } catch (XdaqConfigurationGeneratorException e) {
                                    logger
                                            .error(
                                                    "Can not build the Xdaq XML file for the Executive "
                                                            + xdaqExecutiveResource
                                                                    .toString(),
                                                    e);
                                    // Rethrowing aborts the whole save at the first executive that
                                    // fails, before the add call, so saved stays false.
                                    throw e;
                                }
                                xdaqExecutiveResource.setConfigFile(xml);
                            }

                            saved = rsConnector.addLightConfiguration(
                                    groupToSave, comment);
                        } else {
                            saved = rsConnector.addFullConfiguration(
                                    groupToSave, comment);
                        }
                    } else if (groupToSave.getDirectory()
                            .isLinkedToLightConfiguration()) {
                        onEventThread(() -> jProgressBar.setString("Saving..."));
                        saved = rsConnector.addLightConfiguration(groupToSave,
                                comment);
                    }
                    // Also reached when the directory is linked to neither kind, since no add call
                    // ran.
                    if (!saved) {

                        onEventThread(() -> JOptionPane.showMessageDialog(null,
                                "Can not save this configuration", "Error",
                                JOptionPane.ERROR_MESSAGE));
                        // Remove the directory because the configuration was
                        // not saved in the db
                        try {
                            // Listeners are notified only when the removal succeeded.
                            if (!rsConnector.removeDirectory(groupToSave
                                    .getDirectory())) {
                                logger
                                        .error("Can not remove the saving configuration canceled ");
                            } else {
                                fireConfigChanged();
                            }
                        } catch (DBConnectorException e1) {
                            logger.error(
                                    "Can not remove the saving configuration canceled ",
                                    e1);
                        }
                    } else {
                        // The properties are stored only after the group, under its directory. A
                        // failure here lands in the catch block with saved true, which removes the
                        // new version.
                        rsConnector.addConfigProperties(groupToSave
                                .getDirectory(), this.configProperties);
                        saveEnd = System.currentTimeMillis();
                        timeSave = saveEnd - saveStart;
                        // Called directly on this worker thread, not through onEventThread, so the
                        // listeners run off the event thread here.
                        fireConfigChanged();
                        Directory lastDir = null;
                        List<ConfigProperty> configProperties = null;
                        // Retrieve the directory selected with the latest
                        // version id
                        try {
                            // The selection is read again here. With no selection, lastDir stays
                            // null and an error dialog follows unless the save was cancelled.
                            if (rsConfigChooserPanel.getSelectedDirectory() != null) {
                                lastDir = rsConnector
                                        .getDirectory(
                                                rsConfigChooserPanel
                                                        .getSelectedDirectory()
                                                        .getUser(),
                                                rsConfigChooserPanel
                                                        .getSelectedDirectory()
                                                        .getFullPath());
                            }
                        } catch (DBConnectorException dbcEx) {
                            if (!done) {
                                onEventThread(() -> JOptionPane
                                        .showMessageDialog(
                                                null,
                                                "Can not retrieve the Configuration selected with the last version ",
                                                "Error",
                                                JOptionPane.ERROR_MESSAGE));
                            }
                        }
                        if (lastDir != null && !done) {
                            // Retrieve the configuration
                            final Directory replacingDir = lastDir;
                            // The chooser's selected entry is swapped for the newest version, so
                            // the selection now points at it.
                            onEventThread(() -> rsConfigChooserPanel
                                    .replaceSelectedDirectory(replacingDir));
                            // lastDir is non-null here, so only the configuration link is tested.
                            // An unlinked directory clears the display in the else branch.
                            if (lastDir != null
                                    && lastDir.isLinkedToConfiguration()) {
                                // Retrieve
                                try {
                                    onEventThread(() -> jProgressBar
                                            .setString("Retrieve configuration..."));
                                    retrieveStart = System.currentTimeMillis();
                                    if (lastDir.isLinkedToFullConfiguration()) {
                                        groupToRetrieve = rsConnector
                                                .retrieveFullConfiguration(lastDir);
                                    } else if (lastDir
                                            .isLinkedToLightConfiguration()) {
                                        groupToRetrieve = rsConnector
                                                .retrieveLightConfiguration(lastDir);
                                    }
                                    configProperties = rsConnector
                                            .getConfigProperties(lastDir);
                                    // Unlike the retrieval worker, the end time here is taken
                                    // after the properties fetch, so it covers both calls.
                                    retrieveEnd = System.currentTimeMillis();
                                    timeRetrieve = retrieveEnd - retrieveStart;
                                } catch (DBConnectorException dbcEx) {
                                    if (!done) {
                                        logger
                                                .error(
                                                        "Can not retrieve the Configuration selected ",
                                                        dbcEx);
                                        onEventThread(() -> JOptionPane
                                                .showMessageDialog(
                                                        null,
                                                        "Can not retrieve the Configuration selected",
                                                        "Error",
                                                        JOptionPane.ERROR_MESSAGE));
                                    }
                                }
                                // Final copies are made for the lambda. groupToRetrieve is a field
                                // and needs none.
                                final long savingTime = timeSave;
                                final long retrievingTime = timeRetrieve;
                                final List<ConfigProperty> retrievedProperties = configProperties;
                                onEventThread(() -> {
                                // Hide the progress bar and cancel button
                                jButtonCancel.setVisible(false);
                                jProgressBar.setVisible(false);
                                jProgressBar.setIndeterminate(false);
                                jProgressBar.setStringPainted(false);
                                rsConfigChooserPanel.setEnabled(true);
                                // The reloaded group is shown with both timings. Buttons follow
                                // the retrieval worker's rule: Save as Full only for full
                                // configurations.
                                if (groupToRetrieve != null && !done) {
                                    jLabelInfos1.setText("Time to save this configuration : "
                                            + savingTime + " ms");
                                    jLabelInfos2.setText("Time to retrieve this configuration : "
                                            + retrievingTime + " ms");
                                    groupPanel.setEnabled(true);
                                    if (groupToRetrieve.getDirectory()
                                            .isLinkedToFullConfiguration()) {
                                        jButtonSaveAsFull.setEnabled(true);
                                        jButtonSaveAsLight.setEnabled(true);
                                    } else {
                                        jButtonSaveAsFull.setEnabled(false);
                                        jButtonSaveAsLight.setEnabled(true);
                                    }
                                    jButtonSaveToFile.setEnabled(true);
                                    jButtonShowDesign.setEnabled(true);
                                    jButtonRevert.setEnabled(true);
                                    // Display the group with informations
                                    // retrieved
                                    groupPanel.displayGroup(groupToRetrieve,
                                            retrievedProperties);
                                } else {
                                    // Without a group, or after a cancel, everything is disabled
                                    // and the display is cleared.
                                    groupPanel.setEnabled(false);
                                    jButtonSaveAsFull.setEnabled(false);
                                    jButtonSaveAsLight.setEnabled(false);
                                    jButtonRevert.setEnabled(false);
                                    jButtonSaveToFile.setEnabled(false);
                                    jLabelInfos1.setText("");
                                    groupPanel.deleteGroupPanel();
                                }
                                });
                            } else {
                                // The newest directory exists but is not linked to a
                                // configuration, so the display is cleared.
                                onEventThread(() -> {
                                groupPanel.setEnabled(false);
                                groupPanel.deleteGroupPanel();
                                jButtonSaveAsFull.setEnabled(false);
                                jButtonSaveAsLight.setEnabled(false);
                                jButtonRevert.setEnabled(false);
                                jButtonSaveToFile.setEnabled(false);
                                jLabelInfos1.setText("");
                                });
                            }
                        } else if (!done) {
                            // Reached when no newest directory was obtained and the save was not
                            // cancelled.
                            onEventThread(() -> JOptionPane.showMessageDialog(null,
                                    "Can not retrieve the Configuration selected with the last version ",
                                    "Error", JOptionPane.ERROR_MESSAGE));
                        }
                    }
                } catch (Exception e) {
                    // Catches everything from the block, including the generator exception
                    // rethrown above and unchecked exceptions from onEventThread.
                    logger.error("Can not save this configuration", e);
                    if (!done) {
                        onEventThread(() -> JOptionPane.showMessageDialog(null,
                                "Can not save this configuration", "Error",
                                JOptionPane.ERROR_MESSAGE));
                    }
                    // Remove the new version, if stored, because the configuration
                    // was not all saved in the db
                    try {
                        // Removal is attempted only if a version was stored. Listeners are
                        // notified only after a successful removal.
                        if (saved && !rsConnector
                                .removeDirectory(groupToSave.getDirectory())) {
                            logger
                                    .error("Can not remove the saving configuration canceled ");
                        } else if (saved) {
                            fireConfigChanged();
                        }
                    } catch (DBConnectorException e1) {
                        logger
                                .error(
                                        "Can not remove the saving configuration canceled ",
                                        e1);
                    }
                }
                // Runs after both success and handled failure, hiding the progress area on every
                // path that reaches it.
                onEventThread(() -> {
                // Hide the progress bar and cancel button
                jButtonCancel.setVisible(false);
                jProgressBar.setVisible(false);
                jProgressBar.setIndeterminate(false);
                jProgressBar.setStringPainted(false);
                });
                // Without a cancel, the group panel and chooser are re-enabled. After a cancel,
                // the cancel handler has already restored the chooser.
                if (!done) {
                    onEventThread(() -> {
                    groupPanel.setEnabled(true);
                    rsConfigChooserPanel.setEnabled(true);
                    });
                } else {
                    // Saving was canceled: remove the retrieved directory
                    fireConfigChanged();
                    // After a cancel, the directory of the reloaded group is removed if one was
                    // retrieved; with no retrieved group nothing is removed.
                    if (groupToRetrieve != null
                            && groupToRetrieve.getDirectory() != null) {
                        try {
                            if (!rsConnector.removeDirectory(groupToRetrieve
                                    .getDirectory())) {
                                logger
                                        .error("Can not remove the saving configuration canceled ");
                            } else {
                                fireConfigChanged();
                            }
                        } catch (DBConnectorException e) {
                            logger
                                    .error(
                                            "Can not remove the saving configuration canceled ",
                                            e);
                        }
                    }
                }
                // Ends the loop after its single pass.
                done = true;
            }
        }
    }
}
