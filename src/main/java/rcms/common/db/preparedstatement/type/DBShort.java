package rcms.common.db.preparedstatement.type;

/**
* <p/>
* This class represents a java.sql.Types.SMALLINT
* object. It contains one attribute of type short(smallint)
*
*/
public class DBShort extends DBType {

    /**
    * The smallint value to be loaded into the database.
    */
    private Short dbShort = null;

    /**
    * Constructor
    *
    * @param newShort The java.sql.Types.SMALLINT object to
    *                 be loaded into the database.
    */
    public DBShort(short newShort) {
        // The primitive argument is autoboxed, so a fresh instance never holds null. setShort
        // takes a Short and is the only path to a null value.
        dbShort = newShort;
    }

    /**
    * Returns the value, which ia to be saved in the database.
    *
    * @return Specified value.
    */
    public Short getShort() {
        return dbShort;
    }

    /**
    * Sets the value for the database.
    *
    * @param dbShort The specified value.
    */
    public void setShort(Short dbShort) {
        this.dbShort = dbShort;
    }

}
