package rcms.common.db.preparedstatement.type;

/**
* <p/>
* This class represents a java.sql.Types.FLOAT
* object. It contains one attribute of type Float.
*/
public class DBFloat extends DBType {

    /**
    * The float to be loaded into the database.
    */
    private Float dbFloat = null;

    /**
    * Constructor
    *
    * @param newFloat The float to be loaded into the database.
    */
    public DBFloat(float newFloat) {
        dbFloat = newFloat;
    }

    /**
    * Returns the value, which ia to be saved in the database.
    *
    * @return Specified value.
    */
    public Float getFloat() {
        return dbFloat;
    }

    /**
    * Sets the value for the database.
    *
    * @param dbfloat The specified value.
    */
    public void setFloat(Float dbfloat) {
        // The parameter is dbfloat with a lower-case f, distinct from the field dbFloat, so this
        // writes the field without needing this.
        dbFloat = dbfloat;
    }

}
