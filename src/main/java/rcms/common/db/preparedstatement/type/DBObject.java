package rcms.common.db.preparedstatement.type;

/**
* <p/>
* This class represents a Object-representatation
* of Java.lang.Object. It contains one
* attribute of type java.lang.Object.
*
*/
public class DBObject extends DBType {

    /**
    * The object to be loaded into the database.
    */
    private Object object = null;

    /**
    * Constructor
    *
    * @param newObject The object to be loaded into the database.
    */
    public DBObject(Object newObject) {
        // Any object, or null, is stored by reference. Nothing here restricts its type, so how it
        // is written is left to the code that reads it.
        object = newObject;
    }

    /**
    * Returns the value, which ia to be saved in the database.
    *
    * @return Specified vlue.
    */
    public Object getObject() {
        return object;
    }

    /**
    * Sets the value for the database.
    *
    * @param object The specified object.
    */
    public void setObject(Object object) {
        this.object = object;
    }

}
