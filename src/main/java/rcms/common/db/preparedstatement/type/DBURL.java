package rcms.common.db.preparedstatement.type;

import java.net.URL;

/**
* <p/>
* This class represents a url object. It contains one
* attribute of type java.net.URL.
*
*/
public class DBURL extends DBType {

    /**
    * The url to be loaded into the database.
    */
    private URL url = null;

    /**
    * Constructor
    *
    * @param newURL The url to be loaded into the database.
    */
    public DBURL(URL newURL) {
        // The URL reference is stored without a copy or any check. Null is accepted, and getUrl
        // returns exactly what was passed.
        url = newURL;
    }

    /**
    * Returns the value, which ia to be saved in the database.
    *
    * @return Specified url object by Type URL.
    */
    public URL getUrl() {
        return url;
    }

    /**
    * Sets the value for the database.
    *
    * @param url The specified url object.
    */
    public void setUrl(URL url) {
        this.url = url;
    }

}
