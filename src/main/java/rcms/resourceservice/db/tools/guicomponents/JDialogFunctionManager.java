package rcms.resourceservice.db.tools.guicomponents;

import javax.swing.JTextField;

import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.resource.Resource;
import rcms.resourceservice.db.resource.fm.FunctionManagerResource;

/**
 * This class display the Dialog box to add or edit a Function Manager.
 * Its URN is made from its directory and its name.
 */
public class JDialogFunctionManager extends JDialogResource {

    private static final long serialVersionUID = 1L;

    private JTextField jTextFieldHostName;

    private JTextField jTextFieldPort;

    private JTextField jTextFieldSourceURL;

    private JTextField jTextFieldClassName;

    private JTextField jTextFieldUserXml;

    /**
     * Create a dialog box to add a Function Manager.
     */
    public JDialogFunctionManager() {
        this(null);
    }

    /**
     * Create a dialog box to edit a Function Manager.
     * 
     * @param fm
     *            the Function Manager (not modified)
     */
    public JDialogFunctionManager(final FunctionManagerResource fm) {
        super(fm, "rcms.fm.resource.qualifiedresource.FunctionManager", true);
        this.jTextFieldHostName = this.addField("Host Name", fm == null ? null : fm.getHostName(), true);
        this.jTextFieldPort = this.addField("Port", fm == null ? null : fm.getPortNumber(), true);
        this.jTextFieldSourceURL = this.addField("Source URL", fm == null ? null : fm.getSourceURL(), true);
        this.jTextFieldClassName = this.addField("Class Name", fm == null ? null : fm.getClassName(), true);
        this.jTextFieldUserXml = this.addField("User Xml", fm == null ? null : fm.getUserXml(), false);
        this.showDialog("Function Manager");
    }

    /**
     * {@inheritDoc}
     */
    protected Resource createResource(final Directory directory) throws Exception {
        return new FunctionManagerResource(directory, this.jTextFieldName.getText(), this.jTextFieldHostName.getText(),
                this.jTextFieldPort.getText(), this.jTextFieldQualifiedResourceType.getText(), "",
                this.jTextFieldRole.getText(), this.jTextFieldSourceURL.getText(), this.jTextFieldClassName.getText(),
                this.jTextFieldUserXml.getText());
    }

    /**
     * Get the FunctionManagerResource or null is CANCEL or X-out.
     * 
     * @return a new FunctionManagerResource or null
     */
    public FunctionManagerResource getFunctionManager() {
        return (FunctionManagerResource) this.getNewResource();
    }
}
