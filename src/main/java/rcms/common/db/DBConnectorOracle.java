package rcms.common.db;

/**
* <p/>
* The JDBC URL of an Oracle database (thin driver of ojdbc); the connection itself is a {@link DBConnector}.
*/
public class DBConnectorOracle {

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
