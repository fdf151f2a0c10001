package rcms.resourceservice.db.tools.parser;

/**
 * Exception thrown when a DUCK configuration file can not be read, validated or stored.
 * It always carries a message.
 */
public class DuckException extends Exception {

    /**
     * default serial version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param msg the message of the exception
     */
    public DuckException(String msg) {
        super(msg);
    }

    /**
     * @param msg the message of the exception
     * @param cause the cause of the exception
     */
    public DuckException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
