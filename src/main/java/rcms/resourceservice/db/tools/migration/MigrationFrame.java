/*
 * Runs a Swing window that copies one configuration from a DuckCad database into a Resource
 * Service database. The constructor sets up console logging, builds the widgets, then reads
 * connection defaults from migration.dat into the two connection panels. Pressing Connect opens
 * both databases through MigrationUtilities, which holds the two connectors that every handler
 * reads. Only after a successful connect do the config choosers and the Export button become
 * usable. Export starts a worker thread running this object's run method, which calls
 * fillResourceService and posts progress back to the event thread, while Disconnect closes both
 * connectors and returns the window to its starting state.
 */
package rcms.resourceservice.db.tools.migration;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.SimpleLayout;

import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.RSConnectorIF;
import rcms.resourceservice.db.tools.guicomponents.DBConnectionPanel;
import rcms.resourceservice.db.tools.guicomponents.DuckCadConfigChooserTree;
import rcms.resourceservice.db.tools.guicomponents.RsConfigChooserPanel;

/**
 * The frame is its own Runnable, the body of the export thread, and its own listener for
 * selections in the DuckCad configuration tree.
 */
public class MigrationFrame extends javax.swing.JFrame implements Runnable, TreeSelectionListener {

	private static final long serialVersionUID = -4465732727733731665L;
	private JButton jButtonDbConnection;
	private JScrollPane jScrollPaneDuckCadDbConfigChooser;
	private JButton jButtonDuckCadConfigRefresh;
	private JLabel jLabelRsConfigName;
	private JButton jButtonDbDisconnection;
	private JPanel jPanelRsConfigChooser;
	private JPanel jPanelDuckCadDbConfigChooser;
	private DBConnectionPanel dBDuckCadConnectionPanel;
	private JPanel jPanelInfoDuckCad;
	private DuckCadConfigChooserTree duckCadConfigChooserTree;
	private JPanel jPanelDuckCadConfigButton;
	private JTextField jTextFieldRsConfigName;
	private JComboBox jComboBoxRsType;
	private JButton jButtonExport;
	private JProgressBar jProgressBar1;
	private JPanel jPanelButton;
	private JPanel jPanelInfoRS;
	private JTextField jTextFieldDuckCadConfigSelection;
	private JLabel jLabelDuckCadConfigSelection;
	private DBConnectionPanel dBRSConnectionPanel;
	private RsConfigChooserPanel rsConfigChooserPanel;
	/**
	 * Created in the constructor and shared by every handler as the holder of both database
	 * connectors; the export guard and the connect and disconnect handlers all read it.
	 */
	private MigrationUtilities migrationUtilities = null;
	/**
	 * Non-null while an export runs; Export refuses to start another until run posts the task that
	 * sets it back to null.
	 */
	private Thread threadExportation = null;
	/**
	 * The root logger, so the console appender set up in the constructor and any LOGGERCONF file
	 * both govern its output.
	 */
	private static Logger logger = Logger.getRootLogger();
	/**
	 * Set only by a LOGGERCONF line in migration.dat and applied in the constructor after the file
	 * is read.
	 */
	private String loggerConfigFile = null;     

	/**
	* Main Method
	*/
	public static void main(String[] args) {
		MigrationFrame migrationFrame = new MigrationFrame();
		migrationFrame.setVisible(true);
	}

	public MigrationFrame() {
		// The INFO threshold hides the debug line that parseLine writes for each keyword, unless a
		// LOGGERCONF file configures logging otherwise.
		ConsoleAppender simple = new ConsoleAppender( new SimpleLayout() );
		simple.setThreshold(Level.INFO);
		BasicConfigurator.configure(simple);
		// initGUI must run before initConfig, because parseLine writes into the connection panels
		// and the combo box that initGUI creates; reversing the order would hit null fields.
		initGUI();
		migrationUtilities = new MigrationUtilities();
		initConfig();
		if(loggerConfigFile != null) {
			// The logging file name is only known once initConfig has parsed migration.dat;
			// Class.getResource resolves it relative to this class's package unless it starts with
			// a slash.
			PropertyConfigurator.configure(MigrationFrame.class.getResource(loggerConfigFile));	
		}
	}

	private void initGUI() {
		try {
			GridBagLayout thisLayout = new GridBagLayout();
			// The content pane has three rows: the DuckCad source panel in row 0, the button and
			// progress strip in row 1, and the RS destination panel in row 2.
			thisLayout.rowWeights = new double[] {0.0, 0.1, 0.1};
			thisLayout.rowHeights = new int[] {189, 7, 7};
			thisLayout.columnWeights = new double[] {0.1, 0.1, 0.0};
			thisLayout.columnWidths = new int[] {7, 7, 178};
			getContentPane().setLayout(thisLayout);
			setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
			setTitle("Resource Service Migration");
			setResizable(false);
			{
				jPanelInfoRS = new JPanel();
				jPanelInfoRS.setEnabled(false);
				GridBagLayout jPanelInfoRSLayout = new GridBagLayout();
				jPanelInfoRSLayout.rowWeights = new double[] {0.0, 0.0, 0.1, 0.1};
				jPanelInfoRSLayout.rowHeights = new int[] {45, 9, 20, 7};
				jPanelInfoRSLayout.columnWeights = new double[] {0.0, 0.1};
				jPanelInfoRSLayout.columnWidths = new int[] {350, 7};
				jPanelInfoRS.setLayout(jPanelInfoRSLayout);
				jPanelInfoRS.setBorder(BorderFactory.createTitledBorder(null, "Destination : RS3 database connection details (Oracle/MySQL) :", TitledBorder.LEADING, TitledBorder.TOP));
				getContentPane().add(jPanelInfoRS, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
				{
					// These two strings are the exact values compared by the connect handler, the
					// combo listener and parseLine, so renaming one means changing all of those
					// comparisons.
					ComboBoxModel jComboBoxRsTypeModel = 
							new DefaultComboBoxModel(
									new String[] { "Oracle", "MySQL" });
					jComboBoxRsType = new JComboBox();
					jPanelInfoRS.add(jComboBoxRsType, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					jComboBoxRsType.setModel(jComboBoxRsTypeModel);
					// The listener sets the RS port on every selection, including the selections
					// that parseLine makes through setSelectedItem.
					jComboBoxRsType.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							jComboBoxRsTypeActionPerformed(evt);
						}
					});
				}
				{
					jPanelRsConfigChooser = new JPanel();
					jPanelInfoRS.add(jPanelRsConfigChooser, new GridBagConstraints(1, 0, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					GridBagLayout jPanelRsConfigChooserLayout = new GridBagLayout();
					jPanelRsConfigChooserLayout.rowWeights = new double[] {0.1, 0.0};
					jPanelRsConfigChooserLayout.rowHeights = new int[] {7, 7};
					jPanelRsConfigChooserLayout.columnWeights = new double[] {0.0, 0.1};
					jPanelRsConfigChooserLayout.columnWidths = new int[] {185, 7};
					jPanelRsConfigChooser.setLayout(jPanelRsConfigChooserLayout);
					jPanelRsConfigChooser.setBorder(BorderFactory.createTitledBorder(null, "RS configuration chooser :", TitledBorder.LEADING, TitledBorder.TOP));
					{
						// Starts disabled; setRsConfigChooserEnabled turns it on after a
						// successful connect.
						rsConfigChooserPanel = new RsConfigChooserPanel();
						rsConfigChooserPanel.setEnabled(false);
						jPanelRsConfigChooser.add(rsConfigChooserPanel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					}
					{
						jTextFieldRsConfigName = new JTextField();
						jPanelRsConfigChooser.add(jTextFieldRsConfigName, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						jTextFieldRsConfigName.setEnabled(false);
					}
					{
						jLabelRsConfigName = new JLabel();
						jPanelRsConfigChooser.add(jLabelRsConfigName, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabelRsConfigName.setText("Configuration name to add :");
						jLabelRsConfigName.setEnabled(false);
						jLabelRsConfigName.setHorizontalAlignment(JLabel.RIGHT);
					}
				}
				{
					dBRSConnectionPanel = new DBConnectionPanel();
					jPanelInfoRS.add(dBRSConnectionPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				}
			}
			{
				jPanelButton = new JPanel();
				GridBagLayout jPanelButtonLayout = new GridBagLayout();
				jPanelButtonLayout.rowWeights = new double[] {0.0, 0.0, 0.0};
				jPanelButtonLayout.rowHeights = new int[] {12, 34, 7};
				jPanelButtonLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
				jPanelButtonLayout.columnWidths = new int[] {315, 264, 294, 7};
				jPanelButton.setLayout(jPanelButtonLayout);
				getContentPane().add(jPanelButton, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				{
					// Hidden until Export starts a run; disconnect hides it again.
					jProgressBar1 = new JProgressBar();
					jPanelButton.add(jProgressBar1, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 10, 0), 0, 0));
					jProgressBar1.setVisible(false);
				}
				{
					jButtonExport = new JButton();
					// Export stays disabled until Connect succeeds and the DuckCad version check
					// passes.
					jButtonExport.setEnabled(false);
					jPanelButton.add(jButtonExport, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					jButtonExport.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rcms/resourceservice/db/tools/migration/data/arrow.png")));
					jButtonExport.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					jButtonExport.setToolTipText("Export an DuckCAD configuration to RS3");
					jButtonExport.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							jButtonExportActionPerformed(evt);
						}
					});
				}
				{
					// Connect and Disconnect share cell (0,1) of the button strip; the handlers
					// keep exactly one of them visible.
					jButtonDbConnection = new JButton();
					jPanelButton.add(jButtonDbConnection, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					jButtonDbConnection.setToolTipText("Connect to the databases");
					jButtonDbConnection.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rcms/resourceservice/db/tools/migration/data/connection.png")));
					jButtonDbConnection.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					jButtonDbConnection.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							jButtonDbConnectionActionPerformed(evt);
						}
					});
				}
				{
					jButtonDbDisconnection = new JButton();
					jPanelButton.add(jButtonDbDisconnection, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					jButtonDbDisconnection.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rcms/resourceservice/db/tools/migration/data/closeConnection.png")));
					jButtonDbDisconnection.setToolTipText("Disconnect");
					jButtonDbDisconnection.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					jButtonDbDisconnection.setVisible(false);
					jButtonDbDisconnection.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							jButtonDbDisconnectionActionPerformed(evt);
						}
					});
				}
			}
			{
				jPanelInfoDuckCad = new JPanel();
				GridBagLayout jPanelInfoDuckCadLayout = new GridBagLayout();
				jPanelInfoDuckCadLayout.rowWeights = new double[] {0.1};
				jPanelInfoDuckCadLayout.rowHeights = new int[] {7};
				jPanelInfoDuckCadLayout.columnWeights = new double[] {0.0, 0.1};
				jPanelInfoDuckCadLayout.columnWidths = new int[] {352, 7};
				jPanelInfoDuckCad.setLayout(jPanelInfoDuckCadLayout);
				getContentPane().add(jPanelInfoDuckCad, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
				jPanelInfoDuckCad.setBorder(BorderFactory.createTitledBorder("Source : DuckCAD database connection details (MySQL) :"));
				{
					jPanelDuckCadDbConfigChooser = new JPanel();
					jPanelInfoDuckCad.add(jPanelDuckCadDbConfigChooser, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					GridBagLayout jPanelDuckCadDbConfigChooserLayout = new GridBagLayout();
					jPanelDuckCadDbConfigChooserLayout.rowWeights = new double[] {0.0, 0.1};
					jPanelDuckCadDbConfigChooserLayout.rowHeights = new int[] {154, 7};
					jPanelDuckCadDbConfigChooserLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
					jPanelDuckCadDbConfigChooserLayout.columnWidths = new int[] {83, 247, 0, 52, 20};
					jPanelDuckCadDbConfigChooser.setLayout(jPanelDuckCadDbConfigChooserLayout);
					jPanelDuckCadDbConfigChooser.setOpaque(false);
					jPanelDuckCadDbConfigChooser.setBorder(BorderFactory.createTitledBorder("DuckCad configuration chooser :"));
					{
						jScrollPaneDuckCadDbConfigChooser = new JScrollPane();
						jPanelDuckCadDbConfigChooser.add(jScrollPaneDuckCadDbConfigChooser, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						{
							duckCadConfigChooserTree = new DuckCadConfigChooserTree();	
							// Selecting a node fires valueChanged, which fills the selection field
							// and the suggested RS configuration name.
							duckCadConfigChooserTree.addTreeSelectionListener(this);
							jScrollPaneDuckCadDbConfigChooser.setViewportView(duckCadConfigChooserTree);
						}
					}
					{
						jTextFieldDuckCadConfigSelection = new JTextField();
						jTextFieldDuckCadConfigSelection.setEnabled(false);
						jPanelDuckCadDbConfigChooser.add(jTextFieldDuckCadConfigSelection, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						jTextFieldDuckCadConfigSelection.setOpaque(false);
						jTextFieldDuckCadConfigSelection.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					}
					{
						jLabelDuckCadConfigSelection = new JLabel();
						jLabelDuckCadConfigSelection.setEnabled(false);
						jPanelDuckCadDbConfigChooser.add(jLabelDuckCadConfigSelection, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabelDuckCadConfigSelection.setText("Selection :");
					}
					{
						jPanelDuckCadConfigButton = new JPanel();
						GridBagLayout jPanelDuckCadConfigButtonLayout = new GridBagLayout();
						jPanelDuckCadConfigButtonLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
						jPanelDuckCadConfigButtonLayout.rowHeights = new int[] {7, 7, 7, 7};
						jPanelDuckCadConfigButtonLayout.columnWeights = new double[] {0.1};
						jPanelDuckCadConfigButtonLayout.columnWidths = new int[] {7};
						jPanelDuckCadConfigButton.setLayout(jPanelDuckCadConfigButtonLayout);
						jPanelDuckCadDbConfigChooser.add(jPanelDuckCadConfigButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						{
							jButtonDuckCadConfigRefresh = new JButton();
							jPanelDuckCadConfigButton.add(jButtonDuckCadConfigRefresh, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
							jButtonDuckCadConfigRefresh.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rcms/resourceservice/db/tools/guicomponents/data/refresh.png")));
							jButtonDuckCadConfigRefresh.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
							jButtonDuckCadConfigRefresh.setToolTipText("Refresh");
							// Refresh reads the DuckCad connector, so it stays disabled until a
							// connection exists.
							jButtonDuckCadConfigRefresh.setEnabled(false);
							jButtonDuckCadConfigRefresh.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent evt) {
									jButtonDuckCadConfigRefreshActionPerformed(evt);
								}
							});
						}
					}
				}
				{
					dBDuckCadConnectionPanel = new DBConnectionPanel();
					// Default port for the DuckCad panel; a DUCKCAD_DB_PORT line in migration.dat
					// replaces it, since initConfig runs after this.
					dBDuckCadConnectionPanel.setDbPort("3306");
					jPanelInfoDuckCad.add(dBDuckCadConnectionPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
				}
			}
			// The fixed size set after pack wins, and with resizing turned off the window always
			// keeps 800 by 668.
			pack();
			this.setSize(800, 668);
		} catch (Exception e) {
			// A failure while building widgets is only printed, so the constructor carries on with
			// whatever parts were created.
			e.printStackTrace();
		}
	}

	private void jButtonExportActionPerformed(ActionEvent evt) {
		// Allows one export at a time and only when both connectors are set; threadExportation
		// goes back to null only through the last task posted by run.
		if(threadExportation == null && migrationUtilities.getDuckCadDbConnector() != null && migrationUtilities.getRSConnector() != null) {
			jProgressBar1.setVisible(true);
			jProgressBar1.setIndeterminate(true);
			jProgressBar1.setString("In progress...");
			jProgressBar1.setStringPainted(true);
			// The export runs this object's run method off the event thread, so the window stays
			// responsive while the progress bar spins.
			threadExportation = new Thread(this);
			threadExportation.start();	
		}
	}

	private void jButtonDbConnectionActionPerformed(ActionEvent evt) {
		// DuckCad 
		dBDuckCadConnectionPanel.setMysqlType();
		RSConnectorIF dbDuckCadConnector = dBDuckCadConnectionPanel.createRsConnection();
		if(dbDuckCadConnector != null) {
			// The stored value is the underlying connection from getdbConnection; when creation
			// returns null the setter is skipped and the previous value stays.
			migrationUtilities.setDuckCadDbConnector(dbDuckCadConnector.getdbConnection());
		}
		// Resource Service 
		if(jComboBoxRsType.getSelectedItem().equals("MySQL")) {
			dBRSConnectionPanel.setMysqlType();
		}
		if(jComboBoxRsType.getSelectedItem().equals("Oracle")) {
			dBRSConnectionPanel.setOracleType();
		}
		// Stored even when creation returns null, which keeps the check below and the Export guard
		// false.
		migrationUtilities.setRSConnector(dBRSConnectionPanel.createRsConnection());

		if(migrationUtilities.getDuckCadDbConnector() != null && migrationUtilities.getRSConnector() != null) {
			// The window switches to its connected state only when both connectors exist and the
			// version check passes; otherwise it shows an error dialog and nothing else changes.
			if(migrationUtilities.checkDuckCadVersion()) {
				setDuckCadConfigChooserEnabled(true);
				setRsConfigChooserEnabled(true);
				duckCadConfigChooserTree.displayConfigChooserTree(migrationUtilities.getDuckCadDbConnector());
				// The connector has to be set before displayConfigChooser, which lists the RS
				// configurations for the login name typed in the RS panel.
				rsConfigChooserPanel.setRsConnector(migrationUtilities.getRSConnector());
				rsConfigChooserPanel.displayConfigChooser(dBRSConnectionPanel.getDbLoginName());
				jButtonExport.setEnabled(true);
				jButtonDbConnection.setVisible(false);
				jButtonDbDisconnection.setVisible(true);
				rsConfigChooserPanel.setEnabled(true);
				// Connection fields are locked while connected, so what is shown matches the open
				// connections.
				setPaneRsConnectionDetailsEnabled(false);
				dBDuckCadConnectionPanel.setEnabled(false);
			} else {
				JOptionPane.showMessageDialog(this, "The version of the duckcad database is not compatible with this migrator tool (only the version 1.13 & 1.14 are compatible)", "Error", JOptionPane.ERROR_MESSAGE); 
			}
		}
	}

	private void jButtonDbDisconnectionActionPerformed(ActionEvent evt) {
		// Both closes are attempted even if the first fails, and each failure gets its own dialog.
		if(!migrationUtilities.closeDuckCadDbConnection()) {
			JOptionPane.showMessageDialog(this, "Can not close the DuckCad DB connection", "Error", JOptionPane.ERROR_MESSAGE);
		}
		if(!migrationUtilities.closeResourceServiceDbConnection()) {
			JOptionPane.showMessageDialog(this, "Can not close the Resource Service DB connection", "Error", JOptionPane.ERROR_MESSAGE);
		}  
		// The UI resets only when both getters now return null; if either connector remains, the
		// window stays in its connected state.
		if(migrationUtilities.getDuckCadDbConnector() == null && migrationUtilities.getRSConnector() == null) {
			jButtonDbConnection.setVisible(true);
			jButtonDbDisconnection.setVisible(false);
			jButtonExport.setEnabled(false);
			jProgressBar1.setVisible(false);
			rsConfigChooserPanel.setEnabled(true);
			setPaneRsConnectionDetailsEnabled(true);
			dBDuckCadConnectionPanel.setEnabled(true);
			setDuckCadConfigChooserEnabled(false);
			rsConfigChooserPanel.setEnabled(false);
			// Clearing both choosers keeps stale configurations from showing after a reconnect to
			// other databases.
			duckCadConfigChooserTree.deleteTree();
			rsConfigChooserPanel.clean();
		}
	}

	private void jButtonDuckCadConfigRefreshActionPerformed(ActionEvent evt) {
		// Rebuilds the tree from the current DuckCad connection, so new DuckCad configurations
		// appear without reconnecting.
		duckCadConfigChooserTree.displayConfigChooserTree(migrationUtilities.getDuckCadDbConnector());
	}

	private void jComboBoxRsTypeActionPerformed(ActionEvent evt) {
		@SuppressWarnings("rawtypes")
		JComboBox cb = (JComboBox)evt.getSource();
		String databaseType = (String) cb.getSelectedItem();
		// Only these two exact strings change the port: "10121" for Oracle and "3306" for MySQL;
		// the port field can still be edited afterwards.
		if(databaseType.equals("Oracle")) {
			dBRSConnectionPanel.setDbPort("10121");
		}
		if(databaseType.equals("MySQL")) {
			dBRSConnectionPanel.setDbPort("3306");
		}
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		// For a selection root > A > B the field shows "/A/B" and the name field shows "B"; with
		// nothing selected both helpers return null.
		jTextFieldDuckCadConfigSelection.setText(getFullPathSelected(duckCadConfigChooserTree, false));
		jTextFieldRsConfigName.setText(getNameSelected(duckCadConfigChooserTree, false));	
	}

	@Override
	public void run() {
		// run executes on the worker thread, so every Swing change here is posted to the event
		// thread with invokeLater.
		SwingUtilities.invokeLater(() -> jProgressBar1.setString("Fill the new resource service database"));
		DefaultMutableTreeNode duckCadNode = (DefaultMutableTreeNode) duckCadConfigChooserTree.getLastSelectedPathComponent();
		// The selected node's user object is cast to Directory; when no node is selected, null is
		// passed on to fillResourceService.
		Directory duckCadDirectory = duckCadNode == null ? null : (Directory) duckCadNode.getUserObject();

		Directory rsDirectory = rsConfigChooserPanel.getSelectedDirectory();
		// The new configuration name comes from the RS name text field, which tree selection fills
		// and the user may edit; the last argument is always an empty string.
		if(migrationUtilities.fillResourceService(duckCadDirectory, rsDirectory, jTextFieldRsConfigName.getText() ,"")) {
			// Update rs config tree 
			SwingUtilities.invokeLater(() -> rsConfigChooserPanel.displayConfigChooser(dBRSConnectionPanel.getDbLoginName()));
			SwingUtilities.invokeLater(() -> {
			jProgressBar1.setIndeterminate(false);
			jProgressBar1.setString("Done.");
			jProgressBar1.setStringPainted(true);
			jProgressBar1.setMaximum(100);
			jProgressBar1.setValue(100);
			});
		} else {
			SwingUtilities.invokeLater(() -> {
			jProgressBar1.setIndeterminate(false);
			jProgressBar1.setString("Failed.");
			jProgressBar1.setStringPainted(true);
			jProgressBar1.setMaximum(100);
			jProgressBar1.setValue(0);
			// The error dialog is shown inside the posted task, on the event thread.
			JOptionPane.showMessageDialog(this, "Can't fill the Resource Service DB", "Error", JOptionPane.ERROR_MESSAGE);
			});
		}
		// On the event thread, where Export reads it: a second export starts only when this one is over
		SwingUtilities.invokeLater(() -> {
		threadExportation.interrupt();
		threadExportation = null;
		});
	}

	private String getFullPathSelected(JTree jTree, boolean withRootNode) {
		// Returns null rather than an empty string when nothing is selected; valueChanged passes
		// that straight to setText.
		if(jTree.getSelectionPath() == null) {
			return null;
		}
		Object[] paths = jTree.getSelectionPath().getPath();
		String fullPath = "";
		if(withRootNode) {
			for(int i=0; i<paths.length; i++){
				fullPath += "/" + paths[i].toString();
			}	
		} else {
			// Starting at index 1 drops the root: for R > A > B the result is "/A/B", and with
			// only the root selected it is "".
			for(int i=1; i<paths.length; i++){
				fullPath += "/" + paths[i].toString();
			}
		}
		return fullPath;
	}

	private String getNameSelected(JTree jTree, boolean withRootNode) {
		if(jTree.getSelectionPath() == null) {
			return null;
		}
		String name = "";
		if(withRootNode) {
			// With the root included this is just the last node's text, so selecting the root
			// alone gives the root's name.
			name = jTree.getSelectionPath().getLastPathComponent().toString();	
		} else {
			Object[] paths = jTree.getSelectionPath().getPath();
			// Without the root, selecting only the root gives "" because the path has length 1.
			if(paths.length > 1) {
				name = paths[paths.length-1].toString();
			}
		}
		return name;
	}

	/**
	 * The refresh button, selection field and label change together; the tree itself is not
	 * touched.
	 */
	private void setDuckCadConfigChooserEnabled(boolean b) {
		jButtonDuckCadConfigRefresh.setEnabled(b);
		jTextFieldDuckCadConfigSelection.setEnabled(b);
		jLabelDuckCadConfigSelection.setEnabled(b);	
	}

	private void setRsConfigChooserEnabled(boolean b) {
		rsConfigChooserPanel.setEnabled(b);
		jLabelRsConfigName.setEnabled(b);
		jTextFieldRsConfigName.setEnabled(b);
	}

	/**
	 * The RS type and connection fields are locked together, so the type cannot change under an
	 * open RS connection.
	 */
	private void setPaneRsConnectionDetailsEnabled(boolean b) {
		jComboBoxRsType.setEnabled(b);
		dBRSConnectionPanel.setEnabled(b);
	}

	private void initConfig() 
	{	
		// Class.getResourceAsStream resolves the bare name against this class's package, so a
		// migration.dat packaged beside the class is found first.
		InputStream localConfigIn = getClass().getResourceAsStream("migration.dat");

		// configuration file not inside jar 
		if (localConfigIn == null)
		{
			try {
				// Next fallback is migration.dat in the working directory.
				localConfigIn = new FileInputStream("migration.dat");
			} catch (FileNotFoundException e1) {
				// As a last resort the user picks the file; cancelling leaves getFile null and
				// ends the program with status -1.
				Frame parent = new Frame();
				FileDialog fd = new FileDialog (parent, "Please choose a configuration file:", FileDialog.LOAD);
				fd.setVisible(true);
				String selectedItem = fd.getDirectory() + File.separator + fd.getFile();
				if (fd.getFile() == null){
					System.err.println("No configuration file selected. Exiting."); 
					System.exit(-1);
				}
				else {
					System.out.println("Selected: " + selectedItem);
					try {
						localConfigIn = new FileInputStream(selectedItem);
					} catch (FileNotFoundException e2) {
						// Here the program does not exit: the stream stays null, parsing is
						// skipped and the panels keep their built-in defaults.
						System.err.println("No configuration file found. Exiting.");
					}
				}
			}

		}
		if (localConfigIn != null) 
		{
			// try-with-resources closes the stream whichever way reading ends.
			try (InputStream configIn = localConfigIn) {
				char data[] = new char[1];
				String line = "";
				int i;
				// The stream is read one byte at a time and each byte becomes one char; byte 10
				// ends a line, and a carriage return before it stays in the line until trim in
				// parseLine removes it.
				while ( (i = configIn.read() ) != -1) 
				{
					data[0] = (char) i;
					if (i == 10)
					{
						parseLine(line);
						line = "";
					}
					else
					{
						line += String.copyValueOf(data);

					}
				}
				// Parses the last line even when the file does not end with a newline; an empty
				// remainder is ignored by parseLine.
				parseLine(line);
			}
			catch (FileNotFoundException e) {
				System.err.println("initConfig error: can not find global or local configuration file. Provide a local migration.dat configuration file or command line arguments.");
				System.exit(-1);
			}
			catch (IOException e) {
				System.err.println("initConfig error: I/O error on local configuration file migration.dat .");
				System.exit(-1);
			}
		}
	}

	// Each line is "KEYWORD value"; lines starting with '#' and blank lines are skipped.
	private void parseLine (String line)
	{
		line = line.trim();
		// The appended space ensures indexOf(" ") always finds a separator: "RS3_DB_PORT 3306"
		// becomes keyword "RS3_DB_PORT" and value "3306", while "LOGGERCONF" alone gives an empty
		// value.
		line += " ";
		// A comment must have '#' as its first non-blank character; only a space separates keyword
		// from value, so a tab-separated line ends up as an unknown keyword.
		if (line.indexOf("#") == 0 || line.equals(" "))
			return;
		String keyWord = line.substring(0,line.indexOf(" ")).trim();
		// The value is everything after the first space, trimmed, so it may contain inner spaces.
		line = line.substring(line.indexOf(" "),line.length()).trim();
		logger.debug("parseLine: " + keyWord);

		if (keyWord.equals("DUCKCAD_DB_HOSTNAME"))
			dBDuckCadConnectionPanel.setDbHostname(line);
		else if (keyWord.equals("DUCKCAD_DB_PORT"))
			dBDuckCadConnectionPanel.setDbPort(line); 
		else if (keyWord.equals("DUCKCAD_DB_NAME"))
			dBDuckCadConnectionPanel.setDbName(line);
		else if (keyWord.equals("DUCKCAD_DB_USER"))
			dBDuckCadConnectionPanel.setDbLoginName(line);
		else if (keyWord.equals("DUCKCAD_DB_PASSWORD"))
			dBDuckCadConnectionPanel.setDbPassword(line);
		else if (keyWord.equals("RS3_DB_HOSTNAME"))
			dBRSConnectionPanel.setDbHostname(line);
		else if (keyWord.equals("RS3_DB_PORT"))
			dBRSConnectionPanel.setDbPort(line);
		else if (keyWord.equals("RS3_DB_NAME"))
			dBRSConnectionPanel.setDbName(line);
		else if (keyWord.equals("RS3_DB_USER"))
			dBRSConnectionPanel.setDbLoginName(line);
		else if (keyWord.equals("RS3_DB_PASSWORD"))
			dBRSConnectionPanel.setDbPassword(line);
		else if (keyWord.equals("RS3_DB_TYPE"))
		{
			// Only the exact uppercase values are accepted and anything else is ignored without a
			// warning; setSelectedItem fires the combo listener, which resets the RS port, so an
			// RS3_DB_PORT line must come after RS3_DB_TYPE to take effect.
			if (line.equals("ORACLE"))
				jComboBoxRsType.setSelectedItem("Oracle");
			else if(line.equals("MYSQL"))
				jComboBoxRsType.setSelectedItem("MySQL");
		}else if (keyWord.equals("LOGGERCONF"))
			loggerConfigFile = line;
		else
		{
			// An unknown keyword is logged and skipped; the rest of the file is still processed.
			logger.warn("Parser: No correct keyword found : "+keyWord);
		}

	}	

}
