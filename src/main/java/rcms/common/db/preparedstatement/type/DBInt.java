package rcms.common.db.preparedstatement.type;

/**
* <p/>
* This class represents a java.sql.Types.INT object.
* It contains one attribute of type int.
*/
public class DBInt extends DBType {

    /**
    * The int value to be loaded into the database.
    */
    private int dbInt;

    /**
    * Constructor
    *
    * @param newInt The java.sql.Types.INT object to be loaded
    *               into the database.
    */
    public DBInt(int newInt) {
        // Unlike the boxed wrappers in this package, the field is a primitive int, so a DBInt can
        // never hold null.
        dbInt = newInt;
    }

    /**
    * Returns the value, which ia to be saved in the database.
    *
    * @return Specified value.
    */
    public int getInt() {
        return dbInt;
    }

    /**
    * Sets the value for the database.
    *
    * @param dbInt The specified value.
    */
    public void setInt(int dbInt) {
        this.dbInt = dbInt;
    }

}
