package rcms.resourceservice.db.tools.guicomponents;

import java.net.URI;

import javax.swing.JTextField;

import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.resource.Resource;
import rcms.resourceservice.db.resource.xdaq.XdaqExecutiveResource;

/**
 * This class display the Dialog box to add or edit a Xdaq Executive. An edited executive keeps its
 * policy, applications and end points.
 */
public class JDialogXdaqExecutive extends JDialogResource {

    private static final long serialVersionUID = 1L;

    private XdaqExecutiveResource xdaqExecutive;

    private JTextField jTextFieldURI;

    private JTextField jTextFieldInstance;

    private JTextField jTextFieldLogURL;

    private JTextField jTextFieldLogLevel;

    private JTextField jTextFieldPathToExecutive;

    private JTextField jTextFieldUnixUser;

    private JTextField jTextFieldEnvironmentString;

    private JTextField jTextFieldCustomLogFilePath;

    /**
     * Create a dialog box to add a Xdaq Executive.
     */
    public JDialogXdaqExecutive() {
        this(null, true);
    }

    /**
     * Create a dialog box to edit a Xdaq Executive.
     * 
     * @param xdaqExecutive
     *            the executive (not modified)
     * @param fullEdition
     *            false: only the configuration file and the properties can be changed
     */
    public JDialogXdaqExecutive(final XdaqExecutiveResource xdaqExecutive, final boolean fullEdition) {
        super(xdaqExecutive, "rcms.fm.resource.qualifiedresource.XdaqExecutive", fullEdition);
        this.xdaqExecutive = xdaqExecutive;
        final boolean add = xdaqExecutive == null;
        this.jTextFieldURI = this.addField("URI", add ? null : xdaqExecutive.getURI(), true);
        this.jTextFieldInstance = this.addField("Instance", add ? "0" : xdaqExecutive.getInstance(), true);
        this.jTextFieldLogURL = this.addField("Log URL", add ? null : xdaqExecutive.getLogURL(), false);
        this.jTextFieldLogLevel = this.addField("Log Level", add ? null : xdaqExecutive.getLogLevel(), false);
        this.jTextFieldPathToExecutive = this.addField("Path To Executive", add ? null
                : xdaqExecutive.getPathToExecutive(), false);
        this.jTextFieldUnixUser = this.addField("Unix User", add ? null : xdaqExecutive.getUnixUser(), false);
        this.jTextFieldEnvironmentString = this.addField("Environment String", add ? null
                : xdaqExecutive.getEnvironmentString(), false);
        this.jTextFieldCustomLogFilePath = this.addField("Custom Log File Path", add ? null
                : xdaqExecutive.getCustomLogFilePath(), false);
        this.showDialog("Xdaq Executive");
    }

    /**
     * {@inheritDoc}
     */
    protected Resource createResource(final Directory directory) throws Exception {
        final XdaqExecutiveResource resource = new XdaqExecutiveResource(directory, this.jTextFieldName.getText(),
                new URI(this.jTextFieldURI.getText()), this.jTextFieldQualifiedResourceType.getText(), "",
                this.jTextFieldRole.getText());
        resource.setInstance(Integer.valueOf(this.jTextFieldInstance.getText()));
        resource.setLogURL(this.jTextFieldLogURL.getText());
        resource.setLogLevel(this.jTextFieldLogLevel.getText());
        resource.setPathToExecutive(this.jTextFieldPathToExecutive.getText());
        resource.setUnixUser(this.jTextFieldUnixUser.getText());
        resource.setEnvironmentString(this.jTextFieldEnvironmentString.getText());
        resource.setCustomLogFilePath(this.jTextFieldCustomLogFilePath.getText());
        if (this.xdaqExecutive != null) {
            resource.setPolicy(this.xdaqExecutive.getPolicy());
            resource.setApplications(this.xdaqExecutive.getApplications());
            resource.setConfigEndpoints(this.xdaqExecutive.getConfigEndpoints());
        }
        return resource;
    }

    /**
     * Get the XdaqExecutiveResource or null is CANCEL or X-out.
     * 
     * @return a new XdaqExecutiveResource or null
     */
    public XdaqExecutiveResource getXdaqExecutive() {
        return (XdaqExecutiveResource) this.getNewResource();
    }
}
