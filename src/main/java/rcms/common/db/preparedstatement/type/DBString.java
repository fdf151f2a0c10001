package rcms.common.db.preparedstatement.type;

/**
* <p/>
* This class represents a string object. It contains
* one attribute of type string.
*/
public class DBString extends DBType {

    /**
    * The string value to be loaded into the database.
    */
    String string = "";

    /**
    * Constructor
    *
    * @param newString The string value to be loaded into the
    *                  database.
    */
    public DBString(String newString) {
        // This overwrites the empty-string default, so passing null leaves the field null, not
        // empty. The field has package access and can also be set directly.
        string = newString;
    }

    /**
    * Returns the value, which ia to be saved in the database.
    *
    * @return Specified value.
    */
    public String getString() {
        return string;
    }

    /**
    * Sets the value for the database.
    *
    * @param string The specified value.
    */
    public void setString(String string) {
        this.string = string;
    }

}
