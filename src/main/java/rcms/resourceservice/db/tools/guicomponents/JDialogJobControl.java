package rcms.resourceservice.db.tools.guicomponents;

import java.net.URI;

import javax.swing.JTextField;

import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.resource.Resource;
import rcms.resourceservice.db.resource.service.JobControlResource;

/**
 * This class display the Dialog box to add or edit a Job Control.
 */
public class JDialogJobControl extends JDialogResource {

    private static final long serialVersionUID = 1L;

    private JTextField jTextFieldURI;

    /**
     * Create a dialog box to add a Job Control.
     */
    public JDialogJobControl() {
        this(null);
    }

    /**
     * Create a dialog box to edit a Job Control.
     * 
     * @param jobControlResource
     *            the resource (not modified)
     */
    public JDialogJobControl(final JobControlResource jobControlResource) {
        super(jobControlResource, "rcms.fm.resource.qualifiedresource.JobControl", true);
        this.jTextFieldURI = this.addField("URI", jobControlResource == null ? null : jobControlResource.getURI(), true);
        this.showDialog("Job Control");
    }

    /**
     * {@inheritDoc}
     */
    protected Resource createResource(final Directory directory) throws Exception {
        return new JobControlResource(directory, this.jTextFieldName.getText(), new URI(this.jTextFieldURI.getText()),
                this.jTextFieldQualifiedResourceType.getText(), "", this.jTextFieldRole.getText());
    }

    /**
     * Get the JobControlResource or null is CANCEL or X-out.
     * 
     * @return a new JobControlResource or null
     */
    public JobControlResource getJobControl() {
        return (JobControlResource) this.getNewResource();
    }
}
