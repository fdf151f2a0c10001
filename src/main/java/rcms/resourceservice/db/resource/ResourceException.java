package rcms.resourceservice.db.resource;

/**
 * Exception thrown when a problem occurs with a Resource.
 */
public class ResourceException extends Exception {

	/**
	 * default serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param msg the message of the exception
	 */
	public ResourceException(String msg) {
		super(msg);
	}

	/**
	 * @param msg the message of the exception
	 * @param cause the cause of the exception
	 */
	public ResourceException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
