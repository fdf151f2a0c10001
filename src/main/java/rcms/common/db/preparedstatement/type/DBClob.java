package rcms.common.db.preparedstatement.type;

import java.sql.Clob;

/**
* <p/>
* This class represents a Clob object. It contains one
* attribute Clob.
*
*/
public class DBClob extends DBType {

    /**
    * The clob to be loaded into the database.
    */
    private Clob clob = null;

    /**
    * Constructor
    *
    * @param newClob The clob to be loaded into the database.
    */
    public DBClob(Clob newClob) {
        // The caller's Clob reference is stored as is. Null is accepted, and nothing here reads or
        // checks the Clob's content.
        clob = newClob;
    }

    /**
    * Returns the value, which ia to be saved in the database.
    *
    * @return Specified clob object of type Clob.
    */
    public Clob getClob() {
        return clob;
    }

    /**
    * Sets the value for the database.
    *
    * @param clob Thee specified clob object.
    */
    public void setClob(Clob clob) {
        this.clob = clob;
    }

}
