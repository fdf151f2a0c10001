package rcms.common.db.preparedstatement.type;

/**
* <p/>
* This class represents a Object-representatation
* of Java.lang.Object. It contains one
* attribute of type java.lang.Object.
* It extends DBObject and additionally holds the target sql type.
*
*/
public class DBObjectTarget extends DBObject {

    /**
    * The target sql type of the object
    */
    private int targetSqlType;

    /**
    * Constructor
    *
    * @param newObject      The object to be loaded into the database.
    * @param targetSqlType  The target sql type of the object
    */
    public DBObjectTarget(Object newObject, int targetSqlType) {
        super(newObject);
        // Any int is stored unchecked. Nothing here tests that it is a known SQL type code or that
        // it fits the object held by the superclass.
        this.targetSqlType = targetSqlType;
    }

    /**
    * Returns the target sql type.
    *
    * @return The target sql type.
    */
    public int getTargetSqlType() {
        return targetSqlType;
    }

    /**
    * Sets the target sql type.
    *
    * @param targetSqlType The target sql type.
    */
    public void setTargetSqlType(int targetSqlType) {
        this.targetSqlType = targetSqlType;
    }
}
