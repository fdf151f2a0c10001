package rcms.common.db.preparedstatement.type;

/**
* <p/>
* Base class of the values that are bound to the parameters of a prepared statement.
*/
public abstract class DBType {
}
