package rcms.common.db.preparedstatement.type;

/**
* A clas to contain a double
*/
public class DBDouble extends DBType {

    /**
    * The double value to be loaded into the database
    */
    private Double dbDouble = null;

    /**
    * Constructor
    *
    * @param newDouble is the double to be loaded into the database
    */
    public DBDouble(double newDouble) {
        // Boxed from a primitive, so the value is never null after construction. setDouble accepts
        // null, after which getDouble returns null.
        dbDouble = newDouble;
    }

    /**
    * @return Returns the value, which should be saved in the database.
    */
    public Double getDouble() {
        return dbDouble;
    }

    /**
    * Sets the value for the database.
    *
    * @param dbDouble The specified value for the database.
    */
    public void setDouble(Double dbDouble) {
        this.dbDouble = dbDouble;
    }
}
