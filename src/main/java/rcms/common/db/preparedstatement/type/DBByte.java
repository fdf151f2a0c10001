package rcms.common.db.preparedstatement.type;

/**
* <p/>
* This class represents a java.sql.Types.TINYINT object.
* It contains one attribute of type byte(tinyint).
*
*/
public class DBByte extends DBType {

    /**
    * The tinyint to be loaded into the database.
    */
    private Byte dbByte = null;

    /**
    * Constructor
    *
    * @param newByte The java.sql.Types.TINYINT object to be loaded
    *                into the database.
    */

    public DBByte(byte newByte) {
        // Autoboxing the primitive argument means the value is non-null after construction.
        // setByte takes a Byte, so it is the only way to store null.
        dbByte = newByte;
    }

    /**
    * Returns the value, which ia to be saved in the database.
    *
    * @return Specified value.
    */
    public Byte getByte() {
        return dbByte;
    }

    /**
    * Sets the value for the database.
    *
    * @param dbByte So the specified value
    */
    public void setByte(Byte dbByte) {
        this.dbByte = dbByte;
    }
}
