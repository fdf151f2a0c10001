package rcms.common.db.preparedstatement.type;

import java.sql.Ref;

/**
* <p/>
* This class represents a Ref object. It contains one
* attribute, java.sql.Ref.
*
*/
public class DBRef extends DBType {

    /**
    * The ref to be loaded into the database.
    */
    private Ref ref = null;

    /**
    * Constructor
    *
    * @param newRef The ref to be loaded into the database.
    */
    public DBRef(Ref newRef) {
        // The caller's Ref is stored by reference, without a copy. Null is accepted and returned
        // unchanged by getRef.
        ref = newRef;
    }

    /**
    * Returns the value, which ia to be saved in the database.
    *
    * @return Specified ref-object by Type Ref.
    */
    public Ref getRef() {
        return ref;
    }

    /**
    * Sets the value for the database.
    *
    * @param ref The specified ref object.
    */
    public void setRef(Ref ref) {
        this.ref = ref;
    }

}
