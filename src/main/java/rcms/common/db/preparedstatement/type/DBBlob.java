package rcms.common.db.preparedstatement.type;

import java.sql.Blob;

/**
* <p/>
* This class represents a Blob object. It contains one
* attribute Blob.
*
*/
public class DBBlob extends DBType {

    /**
    * The blob to be loaded into the database.
    */
    private Blob blob = null;

    /**
    * Constructor
    *
    * @param newBlob The blob to be loaded into the database.
    */
    public DBBlob(Blob newBlob) {
        // Stores the caller's Blob reference without a copy. Null is accepted, and the value can
        // be replaced later through setBlob.
        blob = newBlob;
    }

    /**
    * Returns the value, which ia to be saved in the database.
    *
    * @return Specified blob object by type Blob.
    */
    public Blob getBlob() {
        return blob;
    }

    /**
    * Sets the value for the database.
    *
    * @param blob The specified blob object.
    */
    public void setBlob(Blob blob) {
        this.blob = blob;
    }

}
