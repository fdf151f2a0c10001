package rcms.resourceservice.db;

/**
 * Exception thrown when a problem occurs with a Directory.
 */
public class DirectoryException extends Exception {

	/**
	 * default serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param msg the message of the exception
	 */
	public DirectoryException(String msg) {
		super(msg);
	}

	/**
	 * @param msg the message of the exception
	 * @param cause the cause of the exception
	 */
	public DirectoryException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
