package rcms.util.logger;

import org.apache.log4j.Logger;

/**
 * Logger of the RCMS classes: a thin wrapper around the log4j Logger of the given class.
 */
public class RCMSLogger {

	/**
	 * the log4j logger messages are handed on to.
	 */
	private final Logger logger;

	/**
	 * Constructs the logger of the given class.
	 *
	 * @param clazz the class that logs
	 */
	public RCMSLogger(Class<?> clazz) {
		logger = Logger.getLogger(clazz);
	}

	/**
	 * @param msg the debug message
	 */
	public void debug(String msg) {
		logger.debug(msg);
	}

	/**
	 * @param msg the debug message
	 * @param t the cause
	 */
	public void debug(String msg, Throwable t) {
		logger.debug(msg, t);
	}

	/**
	 * @param msg the info message
	 */
	public void info(String msg) {
		logger.info(msg);
	}

	/**
	 * @param msg the info message
	 * @param t the cause
	 */
	public void info(String msg, Throwable t) {
		logger.info(msg, t);
	}

	/**
	 * @param msg the warning message
	 */
	public void warn(String msg) {
		logger.warn(msg);
	}

	/**
	 * @param msg the warning message
	 * @param t the cause
	 */
	public void warn(String msg, Throwable t) {
		logger.warn(msg, t);
	}

	/**
	 * @param msg the error message
	 */
	public void error(String msg) {
		logger.error(msg);
	}

	/**
	 * @param msg the error message
	 * @param t the cause
	 */
	public void error(String msg, Throwable t) {
		logger.error(msg, t);
	}
}
