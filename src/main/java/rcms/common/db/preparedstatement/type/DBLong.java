package rcms.common.db.preparedstatement.type;

/**
* <p/>
* This class represents a java.sql.Types.BIGINT object.
* It contains one attribute of type long.
*/
public class DBLong extends DBType {

    /**
    * The long value to be loaded into the database.
    */
    private Long dbLong = null;


    /**
    * Constructor
    *
    * @param newLong The java.sql.Types.BIGINT object to be loaded
    */

    public DBLong(long newLong) {
        // Autoboxed from the primitive, so the value is non-null after construction. Only
        // setLong(null) can store null.
        dbLong = newLong;
    }

    /**
    * Returns the value, which ia to be saved in the database.
    *
    * @return Specified value.
    */

    public Long getLong() {
        return dbLong;
    }

    /**
    * Sets the value for the database.
    *
    * @param dbLong The specified value.
    */
    public void setLong(Long dbLong) {
        this.dbLong = dbLong;
    }

}
