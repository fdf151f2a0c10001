package rcms.resourceservice.db.xdaq.config;

/**
 * Exception thrown when a problem occurs while generating an XDAQ configuration.
 */
public class XdaqConfigurationGeneratorException extends Exception {

	/**
	 * default serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param msg the message of the exception
	 */
	public XdaqConfigurationGeneratorException(String msg) {
		super(msg);
	}

	/**
	 * @param msg the message of the exception
	 * @param cause the cause of the exception
	 */
	public XdaqConfigurationGeneratorException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
