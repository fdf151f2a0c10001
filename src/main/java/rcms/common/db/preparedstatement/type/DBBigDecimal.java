package rcms.common.db.preparedstatement.type;

import java.math.BigDecimal;

/**
* <p/>
* This class represents a java.math.BigDecimal object. It contains one
* attribute of type java.math.BigDecimal.
*/
public class DBBigDecimal extends DBType {

    /**
    * The BigDecimal value to be loaded into the database.
    */
    private BigDecimal bigDecimal = null;

    /**
    * Constructor
    *
    * @param newBigDecimal The java.sql.Types.DECIMAL object to be loaded
    *                      into the database.
    */
    public DBBigDecimal(BigDecimal newBigDecimal) {
        // Null is accepted and stored. BigDecimal is immutable, so keeping the caller's instance
        // without a copy cannot let later changes leak in.
        bigDecimal = newBigDecimal;
    }

    /**
    * Returns the value, which ia to be saved in the database.
    *
    * @return Specified value.
    */

    public BigDecimal getBigDecimal() {
        return bigDecimal;
    }

    /**
    * Sets the value for the database.
    *
    * @param bigDecimal The specified value.
    */
    public void setBigDecimal(BigDecimal bigDecimal) {
        this.bigDecimal = bigDecimal;
    }

}
