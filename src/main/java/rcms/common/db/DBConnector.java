package rcms.common.db;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import rcms.common.db.preparedstatement.type.DBBlob;
import rcms.common.db.preparedstatement.type.DBInt;
import rcms.common.db.preparedstatement.type.DBString;
import rcms.common.db.preparedstatement.type.DBTimestamp;
import rcms.common.db.preparedstatement.type.DBType;

/**
* <p/>
* A JDBC connection and the plumbing around it: prepared statements whose parameters are
* given as {@link DBType} values, updates and transactions.
*/
public class DBConnector {

    /**
    * The JDBC connection
    */
    private final Connection connection;

    /**
    * Opens the connection; nothing else is checked.
    *
    * @param url      The JDBC URL
    * @param user     The database user
    * @param password The password of the database user
    * @throws DBConnectorException If the connection can not be opened
    */
    public DBConnector(String url, String user, String password)
            throws DBConnectorException {
        try {
            connection = DriverManager.getConnection(url, user, password);
        } catch (SQLException e) {
            throw new DBConnectorException("Can not connect to " + url + " as " + user + " : " + e.getMessage(), e);
        }
    }

    /**
    * Returns the JDBC connection.
    *
    * @return the connection
    */
    public Connection getConnection() {
        return connection;
    }

    /**
    * Prepares a statement and binds its parameters.
    *
    * @param sql    The SQL with one '?' per parameter
    * @param params The values of the parameters, in order
    * @return the statement, to be closed by the caller
    * @throws SQLException If the statement can not be prepared or a value is of an unsupported type
    */
    public PreparedStatement prepareStatement(String sql, DBType... params)
            throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                bind(statement, i + 1, params[i]);
            }
        } catch (SQLException e) {
            statement.close();
            throw e;
        }
        return statement;
    }

    /**
    * Executes an INSERT, UPDATE or DELETE.
    *
    * @param sql    The SQL with one '?' per parameter
    * @param params The values of the parameters, in order
    * @return the number of rows changed
    * @throws SQLException If the statement fails
    */
    public int executeUpdate(String sql, DBType... params)
            throws SQLException {
        try (PreparedStatement statement = prepareStatement(sql, params)) {
            return statement.executeUpdate();
        }
    }

    /**
    * Binds one value to a parameter of a statement.
    *
    * @param statement The statement
    * @param index     The parameter index, from 1
    * @param value     The value
    * @throws SQLException If the value can not be bound
    */
    private static void bind(PreparedStatement statement, int index, DBType value)
            throws SQLException {
        if (value instanceof DBString) {
            statement.setString(index, ((DBString) value).getString());
        } else if (value instanceof DBInt) {
            statement.setInt(index, ((DBInt) value).getInt());
        } else if (value instanceof DBTimestamp) {
            statement.setTimestamp(index, ((DBTimestamp) value).getTimestamp());
        } else if (value instanceof DBBlob) {
            // as a stream: the drivers do not all accept a Blob of another driver
            Blob blob = ((DBBlob) value).getBlob();
            if (blob == null) {
                statement.setNull(index, Types.BLOB);
            } else {
                statement.setBinaryStream(index, blob.getBinaryStream(), blob.length());
            }
        } else {
            throw new SQLException("Unsupported parameter type " +
                    (value == null ? "null" : value.getClass().getName()));
        }
    }

    /**
    * Runs the following statements in one transaction, until {@link #commit()} or {@link #rollback()}.
    *
    * @throws SQLException If the database refuses
    */
    public void beginTransaction()
            throws SQLException {
        connection.setAutoCommit(false);
    }

    /**
    * Commits the current transaction and goes back to auto-commit.
    *
    * @throws SQLException If the commit fails
    */
    public void commit()
            throws SQLException {
        connection.commit();
        connection.setAutoCommit(true);
    }

    /**
    * Rolls the current transaction back and goes back to auto-commit.
    *
    * @throws SQLException If the rollback fails
    */
    public void rollback()
            throws SQLException {
        connection.rollback();
        connection.setAutoCommit(true);
    }

    /**
    * Closes the connection.
    *
    * @throws DBConnectorException If the connection can not be closed
    */
    public void closeConnection()
            throws DBConnectorException {
        try {
            connection.close();
        } catch (SQLException e) {
            throw new DBConnectorException("Can not close the connection : " + e.getMessage(), e);
        }
    }
}
