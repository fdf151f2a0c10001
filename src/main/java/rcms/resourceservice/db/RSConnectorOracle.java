package rcms.resourceservice.db;

import rcms.common.db.DBConnector;
import rcms.common.db.DBConnectorException;
import rcms.common.db.DBConnectorOracle;

/**
* <p/>
* The Resource Service database on Oracle (schema rs3-oracle.sql), through the ojdbc driver.
* The constructor only opens the connection.
*/
public class RSConnectorOracle extends RSConnector {

    /**
    * Opens the connection.
    *
    * @param url      The JDBC URL, see {@link DBConnectorOracle#makeDbURL(String, String, String)}
    * @param user     The database user
    * @param password The password of the database user
    * @throws DBConnectorException If the connection can not be opened
    */
    public RSConnectorOracle(String url, String user, String password)
            throws DBConnectorException {
        super(new DBConnector(url, user, password));
    }
}
