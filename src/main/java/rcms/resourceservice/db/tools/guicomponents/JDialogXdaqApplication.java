package rcms.resourceservice.db.tools.guicomponents;

import java.net.URI;

import javax.swing.JTextField;

import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.resource.Resource;
import rcms.resourceservice.db.resource.xdaq.XdaqApplicationResource;

/**
 * This class display the Dialog box to add or edit a Xdaq Application. An edited application keeps
 * its TID, the URI of its Function Manager and its executive.
 */
public class JDialogXdaqApplication extends JDialogResource {

    private static final long serialVersionUID = 1L;

    private XdaqApplicationResource xdaqApplication;

    private JTextField jTextFieldURI;

    private JTextField jTextFieldClassName;

    private JTextField jTextFieldModulePath;

    private JTextField jTextFieldXdaqPath;

    private JTextField jTextFieldInstance;

    /**
     * Create a dialog box to add a Xdaq Application.
     */
    public JDialogXdaqApplication() {
        this(null, true);
    }

    /**
     * Create a dialog box to edit a Xdaq Application.
     * 
     * @param xdaqApplication
     *            the application (not modified)
     * @param fullEdition
     *            false: only the configuration file and the properties can be changed
     */
    public JDialogXdaqApplication(final XdaqApplicationResource xdaqApplication, final boolean fullEdition) {
        super(xdaqApplication, "rcms.fm.resource.qualifiedresource.XdaqApplication", fullEdition);
        this.xdaqApplication = xdaqApplication;
        final boolean add = xdaqApplication == null;
        this.jTextFieldURI = this.addField("URI", add ? null : xdaqApplication.getURI(), true);
        this.jTextFieldClassName = this.addField("Class Name", add ? null : xdaqApplication.getClassName(), true);
        this.jTextFieldModulePath = this.addField("Module Path", add ? null : xdaqApplication.getModulePath(), false);
        this.jTextFieldXdaqPath = this.addField("Xdaq Path", add ? null : xdaqApplication.getXdaqPath(), false);
        this.jTextFieldInstance = this.addField("Instance", add ? "0" : xdaqApplication.getInstance(), true);
        this.showDialog("Xdaq Application");
    }

    /**
     * {@inheritDoc}
     */
    protected Resource createResource(final Directory directory) throws Exception {
        final XdaqApplicationResource resource = new XdaqApplicationResource(directory, this.jTextFieldName.getText(),
                new URI(this.jTextFieldURI.getText()), this.jTextFieldQualifiedResourceType.getText(), "",
                this.jTextFieldRole.getText());
        resource.setClassName(this.jTextFieldClassName.getText());
        resource.setModulePath(this.jTextFieldModulePath.getText());
        resource.setXdaqPath(this.jTextFieldXdaqPath.getText());
        resource.setInstance(Integer.valueOf(this.jTextFieldInstance.getText()));
        if (this.xdaqApplication != null) {
            resource.setTID(this.xdaqApplication.getTID());
            resource.setParentFMURI(this.xdaqApplication.getParentFMURI());
            resource.setXdaqExecutiveResourceParent(this.xdaqApplication.getXdaqExecutiveResourceParent());
        }
        return resource;
    }

    /**
     * Get the XdaqApplicationResource or null is CANCEL or X-out.
     * 
     * @return a new XdaqApplicationResource or null
     */
    public XdaqApplicationResource getXdaqApplication() {
        return (XdaqApplicationResource) this.getNewResource();
    }
}
