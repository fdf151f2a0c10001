package rcms.resourceservice.db;

import java.util.concurrent.atomic.AtomicInteger;

import rcms.common.db.DBConnectorException;

/**
 * The RS3 test database (MariaDB/MySQL). Settings RS3_TEST_HOST, RS3_TEST_PORT, RS3_TEST_DB, RS3_TEST_USER and
 * RS3_TEST_PASSWORD are read from the system properties, then the environment; defaults localhost, 3306, rs3test,
 * rs3test, rs3test. Each test works under its own user from {@link #newUser(String)}, so that runs never collide.
 */
public final class TestDatabase {

	public static final String HOST = setting("RS3_TEST_HOST", "localhost");
	public static final String PORT = setting("RS3_TEST_PORT", "3306");
	public static final String DB = setting("RS3_TEST_DB", "rs3test");
	public static final String USER = setting("RS3_TEST_USER", "rs3test");
	public static final String PASSWORD = setting("RS3_TEST_PASSWORD", "rs3test");

	private static final AtomicInteger COUNT = new AtomicInteger();
	/**
	 * Start time and process id, both in base 36. Together with COUNT this keeps names apart
	 * between calls of one run, and between processes that differ in pid or start millisecond.
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36)
			+ Long.toString(ProcessHandle.current().pid(), 36);

	private TestDatabase() {
	}

	private static String setting(String name, String defaultValue) {
		String value = System.getProperty(name);
		// An empty system property counts as unset and falls through to the environment. An empty
		// environment value falls through to the default.
		if (value == null || value.isEmpty()) {
			value = System.getenv(name);
		}
		return (value == null || value.isEmpty()) ? defaultValue : value;
	}

	/** @return the JDBC URL of the test database, as DuckParserStandAlone builds it */
	public static String url() {
		return "jdbc:mysql://" + HOST + ":" + PORT + "/" + DB;
	}

	/** @return a new connector to the test database */
	public static RSConnectorIF connect() throws DBConnectorException {
		return new RSConnectorMySQL(url(), USER, PASSWORD);
	}

	/** @return an RS3 user name no other call (in any run) gets */
	public static String newUser(String prefix) {
		// COUNT starts at 1, so prefix "gcm" on the third call gives "gcm" + RUN + "x3".
		return prefix + RUN + "x" + COUNT.incrementAndGet();
	}
}
