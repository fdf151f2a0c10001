package rcms.common.db.preparedstatement.type;

import java.sql.Date;

/**
* <p/>
* This class represents a java.sql.Types.DATE object.
* It contains one attribute of type java.sql.Date.
*/
public class DBDate extends DBType {

    /**
    * The date to be loaded into the database.
    */
    Date date = null;

    /**
    * Constructor
    *
    * @param newDate The java.sql.Types.DATE object to be loaded
    *                into the database
    */
    public DBDate(Date newDate) {
        // The field has package access, so other classes in this package can change it without
        // going through setDate. Null is accepted.
        date = newDate;
    }

    /**
    * Returns the value, which ia to be saved in the database.
    *
    * @return Specified value.
    */
    public Date getDate() {
        return date;
    }

    /**
    * Sets the value for the database.
    *
    * @param date The specified value.
    */
    public void setDate(Date date) {
        this.date = date;
    }

}
