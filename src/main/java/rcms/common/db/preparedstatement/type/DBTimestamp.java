package rcms.common.db.preparedstatement.type;

import java.sql.Timestamp;

/**
* <p/>
* This class represents a java.sql.Timestamp object. It contains one
* attribute of type java.sql.Timestamp.
*
*/
public class DBTimestamp extends DBType {

    /**
    * The timestamp to be loaded into the database.
    */
    private Timestamp timestamp = null;

    /**
    * Constructor
    *
    * @param newTimestamp The timestamp to be loaded into the database.
    */
    public DBTimestamp(Timestamp newTimestamp) {
        // Timestamp is mutable and stored by reference, not copied. A caller that changes its
        // Timestamp after construction changes this value too. Null is accepted.
        timestamp = newTimestamp;
    }


    /**
    * Returns the value, which ia to be saved in the database.
    *
    * @return Specified time object by Type Timestamp.
    */
    public Timestamp getTimestamp() {
        return timestamp;
    }

    /**
    * Sets the value for the database.
    *
    * @param timestamp The specified timestamp object.
    */
    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

}
