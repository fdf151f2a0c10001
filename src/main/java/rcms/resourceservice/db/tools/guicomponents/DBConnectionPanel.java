package rcms.resourceservice.db.tools.guicomponents;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import rcms.common.db.DBConnectorOracle;
import rcms.resourceservice.db.RSConnectorIF;
import rcms.resourceservice.db.RSConnectorMySQL;
import rcms.resourceservice.db.RSConnectorOracle;

/**
 * GUI component holding the connection details of a database (host, port,
 * database name, login, password) and opening a Resource Service connector
 * on it, Oracle or MySQL.
 *
 */
public class DBConnectionPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getRootLogger();
	private JTextField jTextFieldHostname;
	private JTextField jTextFieldPort;
	private JTextField jTextFieldName;
	private JTextField jTextFieldLoginName;
	private JPasswordField jPasswordField;
	private boolean oracle = false;

	/**
	 * Default Constructor: empty fields, MySQL type.
	 */
	public DBConnectionPanel() {
		initGUI();
	}

	private void initGUI() {
		setLayout(new GridBagLayout());
		String[] labels = {"Hostname :", "Port :", "Database :", "Login :", "Password :"};
		jTextFieldHostname = new JTextField(15);
		jTextFieldPort = new JTextField(15);
		jTextFieldName = new JTextField(15);
		jTextFieldLoginName = new JTextField(15);
		jPasswordField = new JPasswordField(15);
		JTextField[] fields = {jTextFieldHostname, jTextFieldPort, jTextFieldName, jTextFieldLoginName, jPasswordField};
		for(int i=0; i<fields.length; i++) {
			JLabel label = new JLabel(labels[i]);
			label.setHorizontalAlignment(JLabel.RIGHT);
			add(label, new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			add(fields[i], new GridBagConstraints(1, i, 1, 1, 0.1, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		}
	}

	/**
	 * @param hostname the host name of the database server
	 */
	public void setDbHostname(String hostname) {
		jTextFieldHostname.setText(hostname);
	}

	/**
	 * @param port the port of the database server
	 */
	public void setDbPort(String port) {
		jTextFieldPort.setText(port);
	}

	/**
	 * @param name the database name (the SID for Oracle)
	 */
	public void setDbName(String name) {
		jTextFieldName.setText(name);
	}

	/**
	 * @param loginName the login name
	 */
	public void setDbLoginName(String loginName) {
		jTextFieldLoginName.setText(loginName);
	}

	/**
	 * @return the login name
	 */
	public String getDbLoginName() {
		return jTextFieldLoginName.getText();
	}

	/**
	 * @param password the password
	 */
	public void setDbPassword(String password) {
		jPasswordField.setText(password);
	}

	/**
	 * The next connection is opened on a MySQL database.
	 */
	public void setMysqlType() {
		oracle = false;
	}

	/**
	 * The next connection is opened on an Oracle database.
	 */
	public void setOracleType() {
		oracle = true;
	}

	/**
	 * Enables or disables the panel and its fields.
	 * @param enabled true to enable
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		jTextFieldHostname.setEnabled(enabled);
		jTextFieldPort.setEnabled(enabled);
		jTextFieldName.setEnabled(enabled);
		jTextFieldLoginName.setEnabled(enabled);
		jPasswordField.setEnabled(enabled);
	}

	/**
	 * Opens a connector on the database of the fields.
	 * @return the connector, or null after an error box if it can not connect
	 */
	public RSConnectorIF createRsConnection() {
		String hostname = jTextFieldHostname.getText().trim();
		String port = jTextFieldPort.getText().trim();
		String name = jTextFieldName.getText().trim();
		String password = new String(jPasswordField.getPassword());
		try {
			if(oracle) {
				return new RSConnectorOracle(DBConnectorOracle.makeDbURL(hostname, port, name), getDbLoginName(), password);
			}
			return new RSConnectorMySQL("jdbc:mysql://" + hostname + ":" + port + "/" + name, getDbLoginName(), password);
		} catch(Exception e) {
			logger.error("Problem in createRsConnection : Can not connect to the database " + name + " on " + hostname + ":" + port, e);
			JOptionPane.showMessageDialog(this, "Can not connect to the database " + name + " on " + hostname + ":" + port + " :\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}
}
