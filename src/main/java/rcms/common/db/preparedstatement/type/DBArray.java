package rcms.common.db.preparedstatement.type;

import java.sql.Array;

/**
* <p/>
* This class represents an Array object. It contains one
* attribute, java.sql.Array.
*
*/
public class DBArray extends DBType {

    /**
    * The array to be loaded into the database.
    */
    private Array array = null;

    /**
    * Constructor
    *
    * @param newArray The array to be loaded into the database.
    */
    public DBArray(Array newArray) {
        // The reference is kept as given, not copied, so later changes made through the caller's
        // Array show here. Null is accepted and stored.
        array = newArray;
    }

    /**
    * Returns the value, which ia to be saved in the database.
    *
    * @return Specified array object by Type Array.
    */
    public Array getArray() {
        return array;
    }

    /**
    * Sets the value for the database.
    *
    * @param array The array object.
    */
    public void setArray(Array array) {
        this.array = array;
    }

}
