package rcms.resourceservice.db.resource.config;

/**
 * Exception thrown when a problem occurs with a configuration property, attribute, end point or connection.
 */
public class ConfigException extends Exception {

	/**
	 * default serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param msg the message of the exception
	 */
	public ConfigException(String msg) {
		super(msg);
	}

	/**
	 * @param msg the message of the exception
	 * @param cause the cause of the exception
	 */
	public ConfigException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
