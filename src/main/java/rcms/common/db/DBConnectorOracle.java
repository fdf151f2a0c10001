package rcms.common.db;

/**
* <p/>
* JDBC connection to an Oracle database (driver ojdbc).
*/
public class DBConnectorOracle extends DBConnector {

    /**
    * Opens the connection.
    *
    * @param url      The JDBC URL, see {@link #makeDbURL(String, String, String)}
    * @param user     The database user
    * @param password The password of the database user
    * @throws DBConnectorException If the connection can not be opened
    */
    public DBConnectorOracle(String url, String user, String password)
            throws DBConnectorException {
        super(url, user, password);
    }

    /**
    * Builds the URL of the thin driver.
    *
    * @param host The host of the database server
    * @param port The port of the listener
    * @param sid  The SID of the database
    * @return "jdbc:oracle:thin:@host:port:sid"
    */
    public static String makeDbURL(String host, String port, String sid) {
        return "jdbc:oracle:thin:@" + host + ":" + port + ":" + sid;
    }
}
