package rcms.common.db.preparedstatement.type;

/**
* <p/>
* This class represents a Boolean object. It contains one
* attribute of type Boolean.
*/
public class DBBoolean extends DBType {

    /**
    * The boolean to be loaded into the database.
    */
    private Boolean flag;

    /**
    * Constructor
    *
    * @param boolFlag The boolean to be loaded into the database.
    */
    public DBBoolean(boolean boolFlag) {
        // The primitive argument is autoboxed, so a new instance never holds null. Only
        // setBoolean(null) can make getBoolean return null.
        flag = boolFlag;
    }

    /**
    * Returns the value, which ia to be saved in the database.
    *
    * @return Specified value.
    */
    public Boolean getBoolean() {
        return flag;
    }

    /**
    * Sets the value for the database.
    *
    * @param flag The specified value
    */
    public void setBoolean(Boolean flag) {
        this.flag = flag;
    }
}
