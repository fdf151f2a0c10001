package rcms.resourceservice.db.tools.guicomponents;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

import rcms.common.db.DBConnectorException;
import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.RSConnectorIF;

/**
 * This class creates a frame to copy one version of a configuration under a
 * new name into a folder of the same user.
 */
public class CopyFrame extends JFrame
{
	private static final long serialVersionUID = 1L;

	private JPanel jPanelCopy;
	private JLabel jLabelSource;
	private JScrollPane jScrollPaneTree;
	private RsConfigChooserTree rsConfigChooserTree;
	private JLabel jLabelName;
	private JTextField jTextFieldName;
	private JButton jButtonCopy;
	private JButton jButtonCancel;

	protected EventListenerList versionCopiedListenerList = new EventListenerList();

	/** the version to copy */
	private Directory directory;

	private RSConnectorIF rsConnector;

	private static Logger logger = Logger.getRootLogger();

	/**
	 * Creates the frame to copy the given version.
	 *
	 * @param rsConnector The connector to the Resource Service.
	 * @param directory The version (of a configuration) to copy.
	 */
	public CopyFrame(RSConnectorIF rsConnector, Directory directory) {
		this.rsConnector = rsConnector;
		this.directory = directory;
		initGUI();
	}

	/**
	 * Builds the frame: the source, the tree of the user's folders, the new name and the buttons.
	 */
	private void initGUI() {
		setTitle("Copy to ...");
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		jPanelCopy = new JPanel();
		GridBagLayout jPanelCopyLayout = new GridBagLayout();
		jPanelCopyLayout.rowWeights = new double[] {0.0, 0.1, 0.0, 0.0};
		jPanelCopyLayout.columnWeights = new double[] {0.0, 0.1, 0.0};
		jPanelCopy.setLayout(jPanelCopyLayout);
		getContentPane().add(jPanelCopy);

		jLabelSource = new JLabel("Copy version " + directory.getVersion() + " of " + directory.getFullPath() + " into the selected folder:");
		jPanelCopy.add(jLabelSource, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 3, 10), 0, 0));

		jScrollPaneTree = new JScrollPane();
		rsConfigChooserTree = new RsConfigChooserTree();
		rsConfigChooserTree.displayConfigChooserTree(rsConnector, directory.getUser());
		jScrollPaneTree.setViewportView(rsConfigChooserTree);
		jPanelCopy.add(jScrollPaneTree, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 10, 3, 10), 0, 0));

		jLabelName = new JLabel("New name:");
		jPanelCopy.add(jLabelName, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 10, 3, 5), 0, 0));
		jTextFieldName = new JTextField("CopyOf" + directory.getName());
		jPanelCopy.add(jTextFieldName, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 3, 10), 0, 0));

		jButtonCopy = new JButton("Copy");
		jPanelCopy.add(jButtonCopy, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 10, 5), 0, 0));
		jButtonCopy.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jButtonCopyActionPerformed(evt);
			}
		});

		jButtonCancel = new JButton("Cancel");
		jPanelCopy.add(jButtonCancel, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 5, 10, 10), 0, 0));
		jButtonCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				dispose();
			}
		});

		setSize(450, 450);
	}

	/**
	 * This method is executed when the "Copy" button is pressed: copies the
	 * version into the selected folder under the new name.
	 *
	 * @param evt Describes an ActionEvent.
	 */
	private void jButtonCopyActionPerformed(ActionEvent evt)
	{
		Directory target = rsConfigChooserTree.getSelectedDirectory();
		String newName = jTextFieldName.getText().trim();
		if (target == null || target.isLinkedToConfiguration()) {
			JOptionPane.showMessageDialog(this, "Please select the folder to copy into", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (newName.equals("")) {
			JOptionPane.showMessageDialog(this, "Please enter the new name", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		try {
			if (rsConnector.copyDirectory(directory, target, newName)) {
				fireVersionCopied();
				dispose();
			} else {
				logger.error("Can not copy this version to " + target.getFullPath() + newName);
				JOptionPane.showMessageDialog(this, "Can not copy this version", "Error", JOptionPane.ERROR_MESSAGE);
			}
		} catch (DBConnectorException e) {
			logger.error("Can not copy this version", e);
			JOptionPane.showMessageDialog(this, "Can not copy this version", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Adds a <code>CopyFrameVersionCopiedListener</code> to the CopyFrame.
	 *
	 * @param l the <code>CopyFrameVersionCopiedListener</code> to be added
	 */
	public void addCopyFrameVersionCopiedListener(CopyFrameVersionCopiedListener l) {
		versionCopiedListenerList.add(CopyFrameVersionCopiedListener.class, l);
	}

	/**
	 * Notify the <code>CopyFrameVersionCopiedListener</code>.
	 */
	protected void fireVersionCopied() {
		// Guaranteed to return a non-null array
		CopyFrameVersionCopiedListener[] listeners = versionCopiedListenerList.getListeners(CopyFrameVersionCopiedListener.class);
		EventObject event = new EventObject(this);
		for (int i = listeners.length-1; i>=0; i-=1) {
			listeners[i].versionCopied(event);
		}
	}

	/**
	 * The interface to implement in order to be told
	 * that a version has been copied.
	 */
	public interface CopyFrameVersionCopiedListener extends EventListener{
		/**
		 * Notify that a version has been copied.
		 *
		 * @param e Describes an EventObject.
		 */
		void versionCopied(EventObject e);
	}
}
