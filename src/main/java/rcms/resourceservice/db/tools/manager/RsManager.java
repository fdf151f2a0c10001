package rcms.resourceservice.db.tools.manager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.EventObject;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;
import org.apache.log4j.lf5.LF5Appender;
import org.apache.log4j.lf5.LogLevel;

import rcms.common.db.DBConnectorException;
import rcms.common.db.DBConnectorOracle;
import rcms.resourceservice.db.RSConnectorIF;
import rcms.resourceservice.db.RSConnectorMySQL;
import rcms.resourceservice.db.RSConnectorOracle;
import rcms.resourceservice.db.tools.manager.loggingconsole.RsManagerLogBrokerMonitor;
import rcms.resourceservice.db.tools.parser.DuckParserStandAlone;
import rcms.resourceservice.db.tools.parser.editor.DuckParserDoneListener;
import rcms.resourceservice.db.tools.parser.editor.DuckParserPanel;
import rcms.resourceservice.db.tools.viewer.RsViewerPanel;
import rcms.utilities.gui.filehistory.FileHistory;

/**
 * The Resource Service Manager: a frame hosting the RS3 tools in tabs (the
 * RS3 viewer, then the DUCK editor), connected to the RS3 database described by
 * a DUCK.properties file.
 * 
 * Usage : RsManager [DUCK.properties file]
 */
public class RsManager extends JFrame implements FileHistory.PropertyLoader {

    private static final long serialVersionUID = 1L;

    /** Number of connection properties files remembered. */
    private static final int HISTORY_LENGTH = 5;

    private static Logger logger = Logger.getRootLogger();

    private JTabbedPane jTabbedPane;
    private RsViewerPanel rsViewerPanel;
    private DuckParserPanel duckParserPanel;
    private JMenuBar jMenuBar;
    private JMenu jMenuFile;
    private JMenuItem jMenuItemOpen;
    private JMenuItem jMenuItemLoggingConsole;
    private FileHistory fileHistory;
    private RsManagerLogBrokerMonitor logBrokerMonitor;

    /** The connection to RS3 */
    private RSConnectorIF rsConnector = null;

    /** The RS3 user: the login name of the connection */
    private String user = null;

    /**
     * Start the Resource Service Manager.
     * 
     * @param args
     *            optional: the connection properties file; without it
     *            DUCK.properties is looked for as the DUCK parser does
     */
    public static void main(String[] args) {
        RsManager rsManager = new RsManager();
        rsManager.setVisible(true);
        rsManager.loadProperties(args.length > 0 ? args[0] : null);
    }

    /**
     * Constructor: the frame, its logging console and its file history.
     */
    public RsManager() {
        super("Resource Service Manager");
        logBrokerMonitor = new RsManagerLogBrokerMonitor(LogLevel.getLog4JLevels());
        logBrokerMonitor.setTitle("Resource Service Manager : logging console");
        logBrokerMonitor.getBaseFrame().setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        Logger.getRootLogger().addAppender(new LF5Appender(logBrokerMonitor));
        fileHistory = new FileHistory(new File(System.getProperty("user.home"), ".rsManagerHistory"), this,
                HISTORY_LENGTH);
        initGUI();
        fileHistory.loadConfigurationFileHistory();
    }

    /**
     * This method initializes the GUI.
     */
    private void initGUI() {
        try {
            GridBagLayout thisLayout = new GridBagLayout();
            thisLayout.rowWeights = new double[] { 0.1 };
            thisLayout.rowHeights = new int[] { 7 };
            thisLayout.columnWeights = new double[] { 0.1 };
            thisLayout.columnWidths = new int[] { 7 };
            getContentPane().setLayout(thisLayout);
            setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            {
                jMenuBar = new JMenuBar();
                setJMenuBar(jMenuBar);
                jMenuFile = new JMenu("File");
                jMenuBar.add(jMenuFile);
                {
                    jMenuItemOpen = new JMenuItem("Open connection properties...");
                    jMenuFile.add(jMenuItemOpen);
                    jMenuItemOpen.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            jMenuItemOpenActionPerformed(evt);
                        }
                    });
                }
                jMenuFile.add(fileHistory.getSeparator());
                for (JMenuItem menuItem : fileHistory.getMenuItems()) {
                    jMenuFile.add(menuItem);
                }
                jMenuFile.addSeparator();
                {
                    jMenuItemLoggingConsole = new JMenuItem("Logging console");
                    jMenuFile.add(jMenuItemLoggingConsole);
                    jMenuItemLoggingConsole.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            logBrokerMonitor.show();
                        }
                    });
                }
            }
            {
                jTabbedPane = new JTabbedPane();
                getContentPane().add(jTabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                rsViewerPanel = new RsViewerPanel();
                jTabbedPane.addTab("RS3 Viewer", rsViewerPanel);
                duckParserPanel = new DuckParserPanel();
                jTabbedPane.addTab("DUCK", duckParserPanel);
                // a configuration stored by the DUCK editor shows in the viewer
                duckParserPanel.addDuckParserDoneListener(new DuckParserDoneListener() {
                    public void parserDone(EventObject evt) {
                        rsViewerPanel.displayConfigurations(user);
                    }
                });
            }
            pack();
            setSize(1024, 900);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * File -> Open connection properties: choose a DUCK.properties file and
     * reconnect.
     */
    private void jMenuItemOpenActionPerformed(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Open connection properties");
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            loadProperties(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Connect to the RS3 database described by a connection properties file,
     * show its configurations and list the file in the history (the
     * FileHistory calls it for the file chosen there). On failure the current
     * connection is kept.
     * 
     * @param fileToOpen
     *            the connection properties file, null for DUCK.properties
     *            found as the DUCK parser finds it
     */
    public void loadProperties(String fileToOpen) {
        Login login = login(fileToOpen);
        if (login == null) {
            return;
        }
        closeConnection();
        rsConnector = login.rsConnector;
        user = login.user;
        rsViewerPanel.clean();
        rsViewerPanel.setRsConnector(rsConnector);
        rsViewerPanel.displayConfigurations(user);
        duckParserPanel.setRsConnector(rsConnector);
        duckParserPanel.setUser(user);
        setTitle("Resource Service Manager : " + user + " @ " + login.url);
        logger.info("Connected to " + login.url + " as " + user);
        if (fileToOpen != null) {
            fileHistory.addToFrontOfConfigurationFileHistory(new File(fileToOpen).getAbsolutePath());
        }
    }

    /**
     * Close the current connection, if any.
     */
    private void closeConnection() {
        if (rsConnector != null) {
            try {
                rsConnector.closeConnection();
            } catch (DBConnectorException e) {
                logger.warn("Can not close the connection to RS3", e);
            }
            rsConnector = null;
        }
    }

    /**
     * An open RS3 connection and its RS3 user: the login name of the
     * connection.
     */
    public static class Login {
        /** The connection */
        public final RSConnectorIF rsConnector;
        /** The RS3 user */
        public final String user;
        /** The JDBC URL */
        public final String url;

        private Login(RSConnectorIF rsConnector, String user, String url) {
            this.rsConnector = rsConnector;
            this.user = user;
            this.url = url;
        }
    }

    /**
     * Open the RS3 connection a connection properties file (rs3Db.* keys, as
     * DUCK.properties) describes; failures are reported to the user.
     * 
     * @param propertiesFile
     *            the file; null for DUCK.properties found as the DUCK parser
     *            finds it: in the class path, in the working directory, or
     *            else chosen by the user
     * @return the connection and its user, null on failure
     */
    public static Login login(String propertiesFile) {
        String source = propertiesFile;
        Properties properties = new Properties();
        try {
            InputStream in = null;
            if (propertiesFile == null) {
                source = "DUCK.properties";
                in = DuckParserStandAlone.class.getResourceAsStream(source);
                if (in == null && !new File(source).exists()) {
                    JFileChooser chooser = new JFileChooser();
                    chooser.setDialogTitle("Please choose a connection properties file:");
                    if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
                        return null;
                    }
                    source = chooser.getSelectedFile().getPath();
                }
            }
            if (in == null) {
                in = new FileInputStream(source);
            }
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            logger.error("Can not load the connection properties file : " + source, e);
            JOptionPane.showMessageDialog(null, "Can not load the connection properties file : " + source,
                    "Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        String type = String.valueOf(properties.getProperty("rs3Db.type"));
        String hostname = properties.getProperty("rs3Db.hostname");
        String port = properties.getProperty("rs3Db.port");
        String database = properties.getProperty("rs3Db.name", properties.getProperty("rs3Db.sid"));
        String user = properties.getProperty("rs3Db.loginName");
        String password = properties.getProperty("rs3Db.password");
        String url = type.equalsIgnoreCase("oracle") ? DBConnectorOracle.makeDbURL(hostname, port, database)
                : "jdbc:mysql://" + hostname + ":" + port + "/" + database;
        try {
            if (type.equalsIgnoreCase("oracle")) {
                return new Login(new RSConnectorOracle(url, user, password), user, url);
            } else if (type.equalsIgnoreCase("mysql")) {
                return new Login(new RSConnectorMySQL(url, user, password), user, url);
            }
            throw new DBConnectorException("The type of the database is not defined : " + type);
        } catch (DBConnectorException e) {
            logger.error("Can not connect to the resource service database " + url + " as " + user, e);
            JOptionPane.showMessageDialog(null, "Can not connect to the resource service database " + url + " as "
                    + user + " :\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }
}
