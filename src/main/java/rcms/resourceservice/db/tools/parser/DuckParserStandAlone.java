package rcms.resourceservice.db.tools.parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.SimpleLayout;

import rcms.common.db.DBConnectorException;
import rcms.common.db.DBConnectorOracle;
import rcms.resourceservice.db.RSConnectorIF;
import rcms.resourceservice.db.RSConnectorMySQL;
import rcms.resourceservice.db.RSConnectorOracle;

/**
 *
 * DuckParserStandAlone.java
 *
 * DuckParserStandAlone class is a stand alone java application which
 * reads the xml configuration file and inserts the configuration
 *  according to this file to the Resource Service ( RS ) database.
 *
 * Usage : DuckParserStandAlone  <PARSER.xml> <DATABASE_HOST_NAME> <DATABASE_PORT> <DATABASE_NAME>
 *                                         <USER_NAME> <PASSSWORD> <TYPE> [<LOGGER_CONFIGURATION_FILE>] [-c comment]
 *         DuckParserStandAlone <PARSER.xml> [-c comment]
 */
public class DuckParserStandAlone {

    /**
     * log4j logger
     */
    private static Logger logger = Logger.getRootLogger();

    /**
     * database
     */
    private String database = null;

    /**
     * host name of the database
     */
    private String hostname = null;

    /**
     * port
     */
    private String port = null;

    /**
     * type of the db ( can be oracle, mysql )
     */
    private String type = null;

    /**
     * the user name when connecting to the db
     */
    private String user = null;

    /**
     * the password when connecting to the db
     */
    private String password = null;

    /**
     * the comment of the parsing process
     */
    private String comment = null;

    /**
     * the configuration file of the parser ( logger configuration )
     */
    private String loggerConfigFile = null;

    /**
     * the name of the xml configuration file
     */
    private String xmlFile = null;




    /**
     * Looked up first on the class path relative to this package, then in the working directory,
     * then through a file dialog.
     */
    private static String DUCK_PROPERTIES_FILE = "DUCK.properties";
    private String connectionPropertiesFile = DUCK_PROPERTIES_FILE;
    private static String RS3_DB_HOSTNAME = "rs3Db.hostname";
    private static String RS3_DB_PORT = "rs3Db.port";
    private static String RS3_DB_NAME = "rs3Db.name";
    private static String RS3_DB_SID = "rs3Db.sid";
    private static String RS3_DB_LOGIN_NAME = "rs3Db.loginName";
    private static String RS3_DB_PASSWORD = "rs3Db.password";
    private static String RS3_DB_TYPE = "rs3Db.type";
    private static String LOGGERCONF = "loggerConf";

    /**
     * the main function of the parser, handles the parameters
     * and instantiates the configuration parser
     *
     */
    public static void main(String[] args) {
        System.out.println("*********************");
        System.out.println("*    DUCK Parser    *");
        System.out.println("*  Version for RS3  *");
        System.out.println("*********************");
        // configure log4j
        ConsoleAppender simple = new ConsoleAppender(new SimpleLayout());
        // Only INFO and above reach the console until the configuration is replaced below.
        simple.setThreshold(Level.INFO);
        BasicConfigurator.configure(simple);
        // launch parser
        new DuckParserStandAlone(args);
    }


    /**
     * The main constructor of the Parser. Reads the arguments (or the
     * connection properties file), then parses the xml file and populates
     * the resource service database.
     *
     * @param args the command line arguments
     */
    public DuckParserStandAlone(String[] args) {

        // check the number of the arguments : only those of the usage are accepted
        if (args.length >= 0) {
            System.out.println("Args : " + args.length);
            // Accepted counts are 1 (xml), 3 (xml -c comment), 7 (xml plus six connection values),
            // 8 (adds logger file), 9 (adds -c comment) and 10 (adds logger file and -c comment).
            if ( (args.length != 1) && (args.length != 3) &&
                 (args.length != 7) && (args.length != 8) &&
                 (args.length != 9) && (args.length != 10)) {
                System.out.println("\nInvalid number of arguments, arguments are : parser_xml_file [hostname port database user password database_type [logger]] [-c comment]");
                System.out.println("\nParsing failed.");
                System.exit( -1);
            }
        }

        // 1 arguments
        if (args.length == 1) {
            // parser_xml_file
            this.xmlFile = args[0];
        }

        // 3 arguments
        if (args.length == 3) {
            // parse_xml_file
            this.xmlFile = args[0];
            // -c
            if (args[1].equals("-c")) {
                // -c comment
                comment = args[2];
            } else {
                System.out.println("\nInvalid option " + args[1]);
                System.out.println("\nParsing failed.");
                System.exit( -1);
            }
        }

        // 7-8 arguments
        if ( (args.length >= 7) && (args.length < 9)) {

            // parse_xml_file hostname port database user password type (logger)
            this.xmlFile = args[0];
            this.hostname = args[1];
            this.port = args[2];
            this.database = args[3];
            this.user = args[4];
            this.password = args[5];
            // Case is normalised here, and the type is compared in lower case later, so "Oracle",
            // "ORACLE" and "oracle" all work.
            this.type = args[6].toUpperCase();

            // if 8 arguments
            if (args.length == 8) {
                loggerConfigFile = args[7];
            }
        }

        // 9 or more arguments
        if (args.length >= 9) {


            // parse_xml_file hostname port database user password type (logger) -c comment
            this.xmlFile = args[0];
            this.hostname = args[1];
            this.port = args[2];
            this.database = args[3];
            this.user = args[4];
            this.password = args[5];
            this.type = args[6].toUpperCase();

            // 9 arguments - this is the only options with 9 arguments
            if (args.length == 9) {

                // -c
                if (args[7].equals("-c")) {
                    // -c comment
                    comment = args[8];
                } else {
                    System.out.println("\nInvalid option " + args[7]);
                    System.out.println("\nParsing failed.");
                    System.exit( -1);
                }
            }

            // 10 arguments
            if (args.length == 10) {
                // logger
                loggerConfigFile = args[7];
                // -c
                if (args[8].equals("-c")) {
                    // -c comment
                    comment = args[9];
                } else {
                    System.out.println("\nInvalid option " + args[8]);
                    System.out.println("\nParsing failed.");
                    System.exit( -1);
                }
            }
        }

        // Only the 1 and 3 argument forms reach this point without connection values, so the
        // properties file supplies all of them, including the logger configuration file.
        if(args.length<4) this.loadConnectionProperties(connectionPropertiesFile);
        // check
        if (this.user == null ||
            this.password == null ||
            this.hostname == null ||
            this.port == null ||
            this.type == null ||
            this.database == null) {
            // The password is masked; a null password is still shown as null so that the missing
            // value can be seen.
            System.err.println("DUCK error: unsufficient configuration. DB_HOSTNAME: "+this.hostname+", DB_PORT: "+
            this.port+", DB_NAME: "+this.database+", DB_USER: "+this.user+", DB_PASSWORD: "+(this.password == null ? null : "****")+", DB_TYPE: "+
            this.type);
            System.exit(-1);
        }
        System.out.println("\nUsing parameters: ");
        System.out.println("Xml file  : " + this.xmlFile);
        System.out.println("Hostname  : " + this.hostname);
        System.out.println("Port      : " + this.port);
        System.out.println("Database  : " + this.database);
        System.out.println("User      : " + this.user);
        System.out.println("Password  : ****");
        System.out.println("Type      : " + this.type);
        System.out.println("Logger    : " + this.loggerConfigFile);

        // An empty comment is treated like no comment and is not printed.
        if ( (comment != null) && !comment.equals(""))
            System.out.println("Comment   : " + this.comment);

        System.out.println("\nContinueing...\n");

        // configure logger
        if (this.loggerConfigFile == null) {
            // use default configuration
            BasicConfigurator.resetConfiguration();
            // The reset removes the console appender added in main; without it every message would
            // be printed twice.
            ConsoleAppender simple = new ConsoleAppender(new SimpleLayout());
            simple.setThreshold(Level.INFO);
            BasicConfigurator.configure(simple);
        } else {
            // configure from logger configuration file
            PropertyConfigurator.configure(this.loggerConfigFile);
        }
        RSConnectorIF connector = null;

        try {
            String resourceServiceDbURL = "";
            if (type.toLowerCase().equals("oracle")) {
                resourceServiceDbURL = DBConnectorOracle.makeDbURL(hostname, port, database);
                connector =
                        new RSConnectorOracle(resourceServiceDbURL,
                                              this.user,
                                              this.password);
            }
            else if (type.toLowerCase().equals("mysql")) {
                resourceServiceDbURL = "jdbc:mysql://" + hostname + ":" + port + "/" + database;
                connector = new RSConnectorMySQL(resourceServiceDbURL, this.user, this.password);
            }
            else {
                // An unknown type leaves the connector null, so the check below ends the run.
                logger.error("Problem in DuckParserStandAlone : " +
                             "The type of the database is not defined ");
            }
        } catch (Exception e) {
            // report the error
            logger.error("Problem in DuckParserStandAlone : " +
                         "Can not connect to the resource service database ",
                         e);
        }
        // Reached with a null connector after an unknown type or a failed connection; both end the
        // run with exit code -1.
        if (connector == null) {
            System.out.println("\nParsing failed.");
            System.exit( -1);
        }

        DuckParser duck = new DuckParser(connector);
        try {
          // A null result counts as a failure, the same as a DuckException, but neither one
          // changes the exit code.
          if(duck.parseFileAndPopulateRS3(this.xmlFile, this.comment)!=null){
        	System.out.println("\nParsing done successfully.");
          } else {
        	System.out.println("\nParsing failed.");
          }
        } catch (DuckException e) {
          	System.out.println("\nParsing failed : "+e.getMessage());
        }

        if (connector != null) {
            try {
            		connector.closeConnection();
            	} catch (DBConnectorException e) {
            	// ignore errors when closing the connection
            }
        }
    }

    private void loadConnectionProperties(
            String connectionPropertiesFile) {

        // first check if the connection properties file has been set
        if (connectionPropertiesFile != null){
            // A name without a leading slash is resolved relative to this class's package.
            InputStream connectionPropertiesInputStream = this.getClass().getResourceAsStream(
                    connectionPropertiesFile);

            // check if connection properties file was found in the class path
            if (connectionPropertiesInputStream == null) {
                try {
                    // not found in classpath,try for a regular file
                    connectionPropertiesInputStream = new FileInputStream(
                            connectionPropertiesFile);
                }
                catch (FileNotFoundException e1) {
                    // not found as a regular file
                    java.awt.Frame parent = new java.awt.Frame();
                    // Opens a modal dialog, so this fallback needs a display; it blocks until a
                    // file is chosen or the dialog is cancelled.
                    java.awt.FileDialog fd = new java.awt.FileDialog(
                            parent,
                            "Please choose a connection properties file:",
                            java.awt.FileDialog.LOAD);
                    fd.setVisible(true);
                    String selectedItem = fd.getDirectory() + File.separator +
                            fd.getFile();
                    parent.dispose();

                    // check if an input file was selected
                    if (fd.getFile() == null) {
                        System.err.println("No connection properties file selected. Exiting.");
                        System.exit( -1);
                    }
                    else {
                        System.out.println("Selected: " + selectedItem);
                        try {
                            connectionPropertiesInputStream = new FileInputStream(
                                    selectedItem);
                        }
                        catch (FileNotFoundException e2) {
                            System.err.println("No connection properties file found. Exiting.");
                            System.exit( -1);
                        }
                    }
                }
            }

            // set as properties
            Properties rsManagerProperties = new Properties();
            try {
                rsManagerProperties.load(connectionPropertiesInputStream);
            }
            catch (IOException e) {
                logger.error("Can not load the connection properties file : " +
                             connectionPropertiesFile);
                // Returning leaves the connection fields null, so the constructor's completeness
                // check ends the run.
                return;
            }
            finally {
                try {
                    // The stream is never null here, because every branch that fails to open it
                    // calls System.exit.
                    connectionPropertiesInputStream.close();
                } catch (IOException e) {
                    // ignore errors when closing the file
                }
            }

            if (rsManagerProperties != null) {
                // set the connection properties
                this.hostname = rsManagerProperties.getProperty(
                        RS3_DB_HOSTNAME);
                this.user = rsManagerProperties.getProperty(
                        RS3_DB_LOGIN_NAME);
                // The name is preferred; the sid is used only when no name is given.
                String name=rsManagerProperties.getProperty(RS3_DB_NAME);
                String sid=rsManagerProperties.getProperty(RS3_DB_SID);
                if (name!=null) this.database=name; else this.database=sid;
                this.password =
                        rsManagerProperties.getProperty(RS3_DB_PASSWORD);
                this.port = rsManagerProperties.getProperty(RS3_DB_PORT);
                String dbType = rsManagerProperties.getProperty(RS3_DB_TYPE);
                // Upper-cased to match the command line form.
                this.type = dbType != null ? dbType.toUpperCase() : null;
                // The logger file from the properties replaces any value given before.
                this.loggerConfigFile = rsManagerProperties.getProperty(LOGGERCONF);
            }
        }

    }
}
