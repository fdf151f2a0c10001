package rcms.resourceservice.db;

import rcms.common.db.DBConnector;
import rcms.common.db.DBConnectorException;

/**
* <p/>
* The Resource Service database on MySQL or MariaDB (schema rs3-mysql.sql), through the
* mysql-connector-j driver. The constructor only opens the connection.
*/
public class RSConnectorMySQL extends RSConnector {

    /**
    * Opens the connection.
    *
    * @param url      The JDBC URL, "jdbc:mysql://host:port/database"
    * @param user     The database user
    * @param password The password of the database user
    * @throws DBConnectorException If the connection can not be opened
    */
    public RSConnectorMySQL(String url, String user, String password)
            throws DBConnectorException {
        super(new DBConnector(url, user, password));
    }
}
