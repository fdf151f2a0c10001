package rcms.common.db.preparedstatement.type;

import java.sql.Time;

/**
* <p/>
* This class represents a java.sql.Time object. It contains one
* attribute of type java.sql.Time.
*
*/
public class DBTime extends DBType {

    /**
    * The time to be loaded into the database.
    */
    private Time time = null;

    /**
    * Constructor
    *
    * @param newTime The time to be loaded into the database.
    */
    public DBTime(Time newTime) {
        // Time is mutable and stored by reference, not copied, so later changes made by the caller
        // show through getTime. Null is accepted.
        time = newTime;
    }

    /**
    * Returns the value, which ia to be saved in the database.
    *
    * @return Specified time object by Type Time.
    */
    public Time getTime() {
        return time;
    }

    /**
    * Sets the value for the database.
    *
    * @param time The specified time object.
    */
    public void setTime(Time time) {
        this.time = time;
    }

}
