package rcms.resourceservice.db.tools.migration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import rcms.common.db.DBConnectorException;
import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.RSConnectorIF;
import rcms.resourceservice.db.tools.parser.DuckParser;

/**
 * Holds the connections of the migration tool (the DuckCAD source database and
 * the Resource Service destination) and copies a DuckCAD configuration into
 * the Resource Service.
 *
 */
public class MigrationUtilities {

	private static Logger logger = Logger.getRootLogger();
	private Connection duckCadDbConnector = null;
	private RSConnectorIF rsConnector = null;

	/**
	 * Default Constructor: no connection yet.
	 */
	public MigrationUtilities() {
	}

	/**
	 * @return the connection to the DuckCAD database, or null
	 */
	public Connection getDuckCadDbConnector() {
		return duckCadDbConnector;
	}

	/**
	 * @param duckCadDbConnector the connection to the DuckCAD database
	 */
	public void setDuckCadDbConnector(Connection duckCadDbConnector) {
		this.duckCadDbConnector = duckCadDbConnector;
	}

	/**
	 * @return the Resource Service connector, or null
	 */
	public RSConnectorIF getRSConnector() {
		return rsConnector;
	}

	/**
	 * @param rsConnector the Resource Service connector
	 */
	public void setRSConnector(RSConnectorIF rsConnector) {
		this.rsConnector = rsConnector;
	}

	/**
	 * Checks that the DuckCAD database has a schema version this tool reads.
	 * @return true for the versions 1.13 and 1.14
	 */
	public boolean checkDuckCadVersion() {
		if(duckCadDbConnector == null) {
			return false;
		}
		try {
			Statement statement = duckCadDbConnector.createStatement();
			try {
				ResultSet rs = statement.executeQuery("SELECT version FROM version");
				String version = rs.next() ? rs.getString(1) : null;
				logger.info("DuckCAD database version : " + version);
				return "1.13".equals(version) || "1.14".equals(version);
			} finally {
				statement.close();
			}
		} catch(SQLException e) {
			logger.error("Problem in checkDuckCadVersion : Can not read the DuckCAD version", e);
			return false;
		}
	}

	/**
	 * Closes the connection to the DuckCAD database.
	 * @return false if closing failed
	 */
	public boolean closeDuckCadDbConnection() {
		try {
			if(duckCadDbConnector != null) {
				duckCadDbConnector.close();
			}
			return true;
		} catch(SQLException e) {
			logger.error("Problem in closeDuckCadDbConnection : Can not close the DuckCAD connection", e);
			return false;
		} finally {
			duckCadDbConnector = null;
		}
	}

	/**
	 * Closes the connection to the Resource Service database.
	 * @return false if closing failed
	 */
	public boolean closeResourceServiceDbConnection() {
		try {
			if(rsConnector != null) {
				rsConnector.closeConnection();
			}
			return true;
		} catch(DBConnectorException e) {
			logger.error("Problem in closeResourceServiceDbConnection : Can not close the RS3 connection", e);
			return false;
		} finally {
			rsConnector = null;
		}
	}

	/**
	 * Copies a DuckCAD configuration into the Resource Service as a new
	 * configuration: its DUCK XML content is parsed by the DUCK parser and
	 * stored, with its configuration properties, in the target folder.
	 * @param duckCadConfig the DuckCAD configuration
	 * @param rsTargetFolder the Resource Service folder to store it in
	 * @param configName the name of the new configuration
	 * @param comment the version comment
	 * @return true if the configuration was stored
	 */
	public boolean fillResourceService(Directory duckCadConfig, Directory rsTargetFolder, String configName, String comment) {
		if(duckCadDbConnector == null || rsConnector == null || duckCadConfig == null || !duckCadConfig.isLinkedToConfiguration()
				|| rsTargetFolder == null || rsTargetFolder.isLinkedToConfiguration() || configName == null || configName.trim().equals("")) {
			logger.error("Problem in fillResourceService : a DuckCAD configuration, an RS3 folder and a name are needed");
			return false;
		}
		File file = null;
		try {
			String content = null;
			PreparedStatement statement = duckCadDbConnector.prepareStatement("SELECT content FROM directory WHERE id = ?");
			try {
				statement.setInt(1, duckCadConfig.getId());
				ResultSet rs = statement.executeQuery();
				if(rs.next()) {
					content = rs.getString(1);
				}
			} finally {
				statement.close();
			}
			if(content == null) {
				logger.error("Problem in fillResourceService : no content for the DuckCAD configuration " + duckCadConfig.getFullPath());
				return false;
			}
			// The configuration goes to the target folder, relative to the user's home.
			String user = rsTargetFolder.getUser();
			String folder = rsTargetFolder.getFullPath();
			String home = "/" + user + "/";
			String path = (folder.startsWith(home) ? folder.substring(home.length()) : "") + configName.trim();
			Document document = new SAXBuilder().build(new StringReader(content));
			document.getRootElement().setAttribute("user", user);
			document.getRootElement().setAttribute("path", path);
			file = File.createTempFile("duckcad", ".xml");
			OutputStream out = new FileOutputStream(file);
			try {
				new XMLOutputter().output(document, out);
			} finally {
				out.close();
			}
			DuckParser parser = new DuckParser(rsConnector);
			parser.setUser(user);
			return parser.parseFileAndPopulateRS3(file.getAbsolutePath(), comment) != null;
		} catch(Exception e) {
			logger.error("Problem in fillResourceService : Can not export the DuckCAD configuration " + duckCadConfig.getFullPath(), e);
			return false;
		} finally {
			if(file != null) {
				file.delete();
			}
		}
	}
}
