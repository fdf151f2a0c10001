package rcms.resourceservice.db.tools.guicomponents;

import java.net.URI;

import javax.swing.JTextField;

import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.resource.GenericResource;
import rcms.resourceservice.db.resource.Resource;

/**
 * This class display the Dialog box to add or edit a Generic Resource.
 */
public class JDialogGenericResource extends JDialogResource {

    private static final long serialVersionUID = 1L;

    private JTextField jTextFieldURI;

    /**
     * Create a dialog box to add a Generic Resource.
     */
    public JDialogGenericResource() {
        this(null);
    }

    /**
     * Create a dialog box to edit a Generic Resource.
     * 
     * @param genericResource
     *            the resource (not modified)
     */
    public JDialogGenericResource(final GenericResource genericResource) {
        super(genericResource, "", true);
        this.jTextFieldURI = this.addField("URI", genericResource == null ? null : genericResource.getURI(), true);
        this.showDialog("Generic Resource");
    }

    /**
     * {@inheritDoc}
     */
    protected Resource createResource(final Directory directory) throws Exception {
        return new GenericResource(directory, this.jTextFieldName.getText(), new URI(this.jTextFieldURI.getText()),
                this.jTextFieldQualifiedResourceType.getText(), "", this.jTextFieldRole.getText());
    }

    /**
     * Get the GenericResource or null is CANCEL or X-out.
     * 
     * @return a new GenericResource or null
     */
    public GenericResource getGenericResource() {
        return (GenericResource) this.getNewResource();
    }
}
