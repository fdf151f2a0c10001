/*
 * Builds a Swing panel that shows one user's configuration tree from a resource service connector,
 * with a refresh button, a progress bar that stays hidden until an action runs, and a read-only
 * field showing the selected path. Callers must supply a connector with setRsConnector and then
 * call displayConfigChooser with a user; until both are non-null, displayConfigChooser and refresh
 * do nothing. Tree clicks and history-frame events are passed on to registered selection and
 * display listeners. Folder creation, rename, paste and delete run as inner Thread subclasses that
 * prompt through dialogs, call the connector, then redisplay the tree; copy stores the selected
 * entry in a field that paste reads and clears.
 */
package rcms.resourceservice.db.tools.globalconfigurationmap;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

import rcms.common.db.DBConnectorException;
import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.DirectoryException;
import rcms.resourceservice.db.RSConnectorIF;
import rcms.resourceservice.db.tools.guicomponents.HistoryFrame;
import rcms.resourceservice.db.tools.guicomponents.JTreeExpansionStateUtility;
import rcms.resourceservice.db.tools.guicomponents.RsConfigChooserDisplayListener;
import rcms.resourceservice.db.tools.guicomponents.RsConfigChooserSelectionListener;
import rcms.resourceservice.db.tools.guicomponents.RsConfigChooserTree;
import rcms.resourceservice.db.tools.manager.RsManager;

/**
 * Panel that contains the RsConfigChooserTree, the button refresh,
 * the progress bar and the selection panel
 */
public class GCMConfigChooserPanel extends JPanel implements TreeSelectionListener {

	// Data
	private static final long serialVersionUID = 4680112286790569003L;
	/**
	 * User whose tree is shown; set by displayConfigChooser or taken from the root Directory in
	 * setDefaultTreeModel, and reused by refresh, the refresh button, history copies and delete.
	 */
	private String user = null;
	/**
	 * Set by copy() and read by ThreadPaste, which clears it after a paste attempt that throws no
	 * exception, so each copy serves one paste.
	 */
	private Directory directoryCopied = null;
	/**
	 * Null until setRsConnector is called; the display methods return early while it is null.
	 */
	private RSConnectorIF rsConnector;
	/**
	 * Selection and display listeners are kept in separate lists so each kind of event reaches
	 * only its own listeners.
	 */
	protected EventListenerList selectionListenerList = new EventListenerList();
	protected EventListenerList displayListenerList = new EventListenerList();
	private static Logger logger = Logger.getRootLogger();

	// Main GUI
	private JScrollPane jScrollPaneConfigChooser;
	private JProgressBar jProgressBar;
	private JPanel selectionPanel;
	private JLabel jLabelSelection;
	private JTextField jTextFieldSelection;
	private RsConfigChooserTree rsConfigChooserTree;
	private JButton jButtonRefresh;
	private HistoryFrame historyFrame;

	/**
	 * Main method: the user's configuration tree in the RS3 database of a connection properties
	 * file (args[0], else DUCK.properties as the RS Manager finds it)
	 */
	public static void main(String[] args) {
		// The frame is shown before login, so the panel appears empty while RsManager.login runs.
		JFrame frame = new JFrame();
		GCMConfigChooserPanel panel = new GCMConfigChooserPanel();
		frame.getContentPane().add(panel);
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
		// Passes args[0] when given, else null, to RsManager.login.
		RsManager.Login login = RsManager.login(args.length > 0 ? args[0] : null);
		// A null login leaves the panel empty; no tree is loaded.
		if (login != null) {
			panel.setRsConnector(login.rsConnector);
			panel.displayConfigChooser(login.user);
		}
	}

	/**
	 * Only builds the widgets; no data is loaded until a connector and a user are supplied.
	 */
	public GCMConfigChooserPanel() {
		super();
		initGUI();
	}
	private void initGUI() {
		try {
			// Fixed grid of 8 rows and 2 columns: the tree's scroll pane spans rows 0 to 5 of
			// column 0, the progress bar sits in row 5 and the refresh button in row 6 of column
			// 1, and the selection panel is in row 6 of column 0.
			GridBagLayout thisLayout = new GridBagLayout();
			thisLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1, 0.0};
			thisLayout.rowHeights = new int[] {14, 6, 18, 17, 22, 15, 20, 7};
			thisLayout.columnWeights = new double[] {0.0, 0.1};
			thisLayout.columnWidths = new int[] {253, 7};
			this.setLayout(thisLayout);
			this.setPreferredSize(new Dimension(356, 247));
			this.setMinimumSize(new Dimension(356, 204));
			{
				jScrollPaneConfigChooser = new JScrollPane();
				// Weights of 2.0 let the scroll pane take most of any extra space when the panel
				// grows.
				this.add(jScrollPaneConfigChooser, new GridBagConstraints(0, 0, 1, 6, 2.0, 2.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
				{
					rsConfigChooserTree = new RsConfigChooserTree();
					// The panel listens to its own tree so valueChanged can keep the selection
					// field in step.
					rsConfigChooserTree.addTreeSelectionListener(this);
					// Clicks are turned into selection events; releases may open the context menu.
					rsConfigChooserTree.addMouseListener(new MouseAdapter() {
						public void mouseClicked(MouseEvent evt) {
							rsConfigChooserTreeMouseClicked(evt);
						}

						public void mouseReleased(MouseEvent e) {
							rsConfigChooserTreeMouseReleased(e);
						}
					});
					jScrollPaneConfigChooser.setViewportView(rsConfigChooserTree);
				}
			}
			{
				jButtonRefresh = new JButton();
				jButtonRefresh.setContentAreaFilled(false);
				this.add(jButtonRefresh, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
				// The icon is loaded from the classpath; if construction fails here or later, the
				// catch below leaves any component not yet created as null.
				jButtonRefresh.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rcms/resourceservice/db/tools/guicomponents/data/refresh.png")));
				jButtonRefresh.setBorder(new SoftBevelBorder(BevelBorder.RAISED, null, null, null, null));
				jButtonRefresh.setToolTipText("Refresh");
				jButtonRefresh.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						jButtonRefreshActionPerformed(evt);
					}
				});
			}
			{
				selectionPanel = new JPanel();
				GridBagLayout selectionLayout = new GridBagLayout();
				selectionLayout.columnWeights = new double[] {0.0, 0.1};
				selectionPanel.setLayout(selectionLayout);
				this.add(selectionPanel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
				{
					jLabelSelection = new JLabel("Selection:");
					selectionPanel.add(jLabelSelection, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					jTextFieldSelection = new JTextField();
					// Read-only, borderless and transparent so the field reads like a label but
					// its text can still be selected.
					jTextFieldSelection.setEditable(false);
					jTextFieldSelection.setOpaque(false);
					jTextFieldSelection.setBorder(null);
					selectionPanel.add(jTextFieldSelection, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
				}
			}
			{
				jProgressBar = new JProgressBar();
				// Shown only while a refresh or an edit action is running.
				jProgressBar.setVisible(false);
				this.add(jProgressBar, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
			}
		} catch (Exception e) {
			// Construction errors are only printed; the panel is still returned to the caller.
			e.printStackTrace();
		}
	}

	/**
	 * Must be called before displayConfigChooser or refresh, which both return at once while no
	 * connector is set.
	 */
	public void setRsConnector(RSConnectorIF rsConnector) {
		this.rsConnector = rsConnector;
	}

	/**
	 * Set the DefaultTreeModel of the JTree
	 *
	 * @param defaultTreeModel
	 *            DefaultTreeModel of the parent config chooser
	 */
	public void setDefaultTreeModel(DefaultTreeModel defaultTreeModel) {
		// A null model keeps the tree's current model, yet row 0 is still selected below.
		if (defaultTreeModel != null)
			rsConfigChooserTree.setModel(defaultTreeModel);

		// The root node's user object is cast to Directory, so its owner becomes the user used by
		// later refreshes.
		DefaultMutableTreeNode rootNode = defaultTreeModel != null ? (DefaultMutableTreeNode) defaultTreeModel.getRoot() : null;
		if ( rootNode != null ) {
			Directory directory = (Directory) rootNode.getUserObject();
			user = directory.getUser();
		}
		// Selects the first row, normally the root, and scrolls to it; with an empty tree there is
		// no selection path to scroll to.
		rsConfigChooserTree.setSelectionRow(0);
		rsConfigChooserTree.scrollPathToVisible(rsConfigChooserTree.getSelectionPath());
	}

	/**
	 *
	 * @return the DefaultTreeModel of the RsConfigChooser
	 */
	public DefaultTreeModel getDefaultTreeModel() {
		// The cast fails if the tree was given a model of a different class.
		return ((DefaultTreeModel) rsConfigChooserTree.getModel());
	}

	/**
	 * @param user the user to set
	 */
	public void displayConfigChooser(String user) {

		// Both a connector and a user are required; otherwise the call changes nothing and fires
		// no event.
		if (rsConnector == null || user == null)
			return;

		this.user = user;
		// Expansion state is read from the path of row 0 before the tree is rebuilt and applied
		// again afterwards, so folders the user had opened are reopened.
		Collection<String> expandedPaths = JTreeExpansionStateUtility.getExpandedPaths(rsConfigChooserTree, rsConfigChooserTree.getPathForRow(0));
		rsConfigChooserTree.displayConfigChooserTree(rsConnector, user);
		JTreeExpansionStateUtility.setExpandedPaths(rsConfigChooserTree, expandedPaths);
		// Display listeners are notified here and after a history copy, but not from refresh().
		fireDisplayPerformed();
	}

	/**
	 * Refresh the tree
	 * Re-do the same display
	 */
	public void refresh() {

		// Same rebuild as displayConfigChooser but with the stored user and without notifying
		// display listeners.
		if (rsConnector == null || user == null)
			return;

		Collection<String> expandedPaths = JTreeExpansionStateUtility.getExpandedPaths(rsConfigChooserTree, rsConfigChooserTree.getPathForRow(0));
		rsConfigChooserTree.displayConfigChooserTree(rsConnector, user);
		JTreeExpansionStateUtility.setExpandedPaths(rsConfigChooserTree, expandedPaths);
	}

	/**
	 * Clean the tree
	 */
	public void clean() {
		// User and connector are kept, so a later refresh draws the tree again.
		rsConfigChooserTree.deleteTree();
		jTextFieldSelection.setText("");
	}

	/**
	 * @return The single selected Directory
	 */
	public Directory getSelectedDirectory() {
		// Delegates to the tree; the result may be null when nothing is selected.
		return rsConfigChooserTree.getSelectedDirectory();
	}

	/**
	 * @return all the selected Directories and/or Configurations
	 */
	public Directory[] getSelectedDirectories() {
		// Returns every selected entry; ThreadDelete uses its length to choose the confirmation
		// text.
		return rsConfigChooserTree.getSelectedDirectories();
	}

	/**
	 * Replace the selected Directory
	 */
	public void replaceSelectedDirectory(Directory dir) {
		rsConfigChooserTree.replaceSelectedDirectory(dir);
	}
	/*******************************************************************************
	 * >>>>>>>>>> GUI Action
	 ******************************************************************************/

	private void jButtonRefreshActionPerformed(ActionEvent evt) {
		// Refresh
		ThreadRefresh threadRefresh = new ThreadRefresh();
		// The refresh is started from a new thread on each click.
		threadRefresh.start();
	}
	/**
	 * run() posts three tasks to the event dispatch thread; invokeLater runs them in posting
	 * order, so the bar is shown, the tree is redisplayed, and then the bar is hidden again.
	 */
	public class ThreadRefresh extends Thread {
		public void run() {
			SwingUtilities.invokeLater(() -> {
			jButtonRefresh.setEnabled(false);
			jProgressBar.setVisible(true);
			jProgressBar.setIndeterminate(true);
			jProgressBar.setString("In progress...");
			jProgressBar.setStringPainted(true);
			});
			// The user field is read when the task runs, not when the button was pressed.
			SwingUtilities.invokeLater(() -> displayConfigChooser(user));
			SwingUtilities.invokeLater(() -> {
			jButtonRefresh.setEnabled(true);
			jProgressBar.setVisible(false);
			jProgressBar.setIndeterminate(false);
			});
		}
	}

	/*******************************************************************************
	 * >>>>>>>>>> Event
	 ******************************************************************************/

	/********************************************************************
	 * RsConfigChooserSelectionListener
	 *******************************************************************/
	public void valueChanged(TreeSelectionEvent e) {

		// The text is only replaced when something is selected; clearing the selection leaves the
		// old path shown.
		Directory dirSelected = rsConfigChooserTree.getSelectedDirectory();
		if (dirSelected != null)
			jTextFieldSelection.setText(dirSelected.getFullPath());
	}

	public void addRsConfigChooserSelectionListener(RsConfigChooserSelectionListener l) {
		// Listeners receive an EventObject whose source is this panel and must query the panel for
		// the selection.
		selectionListenerList.add(RsConfigChooserSelectionListener.class, l);
	}

	public void removeRsConfigChooserSelectionListener(RsConfigChooserSelectionListener l) {
		selectionListenerList.remove(RsConfigChooserSelectionListener.class, l);
	}

	protected void fireConfigSelectedOneClick() {
		// Listeners are called from the last element of the returned array to the first.
		RsConfigChooserSelectionListener[] listeners = selectionListenerList.getListeners(RsConfigChooserSelectionListener.class);
		EventObject event = new EventObject(this);
		for (int i = listeners.length - 1; i >= 0; i--) {
			listeners[i].configSelectedOneClick(event);
		}
	}

	protected void fireConfigSelectedDoubleClick() {
		// Same reverse-order dispatch as the one-click event, calling configSelectedDoubleClick
		// instead.
		RsConfigChooserSelectionListener[] listeners = selectionListenerList.getListeners(RsConfigChooserSelectionListener.class);
		EventObject event = new EventObject(this);
		for (int i = listeners.length - 1; i >= 0; i--) {
			listeners[i].configSelectedDoubleClick(event);
		}
	}

	/********************************************************************
	 * RsConfigChooserDisplayListener
	 *******************************************************************/
	/**
	 * Add a RsConfigChooserDisplayListener
	 *
	 * @param l the RsConfigChooserDisplayListener
	 */
	public void addRsConfigChooserDisplayListener(RsConfigChooserDisplayListener l) {
		displayListenerList.add(RsConfigChooserDisplayListener.class, l);
	}

	/**
	 * Remove a RsConfigChooserDisplayListener
	 *
	 * @param l the RsConfigChooserDisplayListener
	 */
	public void removeRsConfigChooserDisplayListener(RsConfigChooserDisplayListener l) {
		displayListenerList.remove(RsConfigChooserDisplayListener.class, l);
	}

	/**
	 * Fire a display event
	 */
	protected void fireDisplayPerformed() {
		// Called by displayConfigChooser and after a history copy, once the tree has been rebuilt.
		RsConfigChooserDisplayListener[] listeners = displayListenerList.getListeners(RsConfigChooserDisplayListener.class);
		EventObject event = new EventObject(this);
		for (int i = listeners.length - 1; i >= 0; i--) {
			listeners[i].displayPerformed(event);
		}
	}

	/**
	 * Redefine the setEnabled
	 */
	public void setEnabled(boolean b) {
		// super.setEnabled is not called, so this panel's own enabled flag keeps its value; the
		// progress bar is left as it is.
		selectionPanel.setEnabled(b);
		jLabelSelection.setEnabled(b);
		jTextFieldSelection.setEnabled(b);
		rsConfigChooserTree.setEnabled(b);
		jButtonRefresh.setEnabled(b);
	}

	public void rsConfigChooserTreeMouseReleased(MouseEvent e) {

		// The menu opens only on a right-button release over a row whose node equals the tree's
		// last selected node.
		if (SwingUtilities.isRightMouseButton(e)) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) rsConfigChooserTree.getLastSelectedPathComponent();
			if (node != null) {
				TreePath selPath = rsConfigChooserTree.getPathForLocation(e.getX(), e.getY());

				if (selPath != null) {
					DefaultMutableTreeNode nodeSelected = (DefaultMutableTreeNode) selPath.getLastPathComponent();
					if (nodeSelected.equals(node)) {

						// Create a Popup menu
						JPopupMenu popup = new JPopupMenu();
						// Disabled, checked item that only shows the version of the selected
						// directory.
						JCheckBoxMenuItem menuItemVersion = new JCheckBoxMenuItem("Version " + rsConfigChooserTree.getSelectedDirectory().getVersion());
						menuItemVersion.setSelected(true);
						menuItemVersion.setEnabled(false);
						popup.add(menuItemVersion);
						JMenuItem menuItemHistoryManager = new JMenuItem("History Manager");
						menuItemHistoryManager.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								menuItemHistoryManagerActionPerformed(evt);
							}
						});
						popup.add(menuItemHistoryManager);
						// Show the popup menu
						popup.show(e.getComponent(), e.getX(), e.getY());
					}
				}
			}
		}
	}

	/**
	 * Each call opens a new HistoryFrame and replaces the field, so version events are read from
	 * the most recently opened frame.
	 */
	public void menuItemHistoryManagerActionPerformed(ActionEvent evt) {
		Directory dirSelected = rsConfigChooserTree.getSelectedDirectory();
		historyFrame = new HistoryFrame(rsConnector, dirSelected);
		// Choosing a version swaps it into the tree; copying a version rebuilds the tree.
		historyFrame.addHistoryFrameVersionSelectedListener(new HistoryFrame.HistoryFrameVersionSelectedListener() {
			public void newVersionSelected(EventObject evt) {
				historyFrameNewVersionSelected(evt);
			}
		});
		historyFrame.addHistoryFrameVersionCopiedListener(new HistoryFrame.HistoryFrameVersionCopiedListener() {
			public void versionCopied(EventObject evt) {
				historyFrameNewVersionCopied(evt);
			}
		});
		historyFrame.setVisible(true);
	}

	/**
	 * Reads the directory from the historyFrame field, which holds the most recently opened frame.
	 */
	private void historyFrameNewVersionSelected(EventObject evt) {
		// Replace the selected directory with the version chosen in the history frame
		rsConfigChooserTree.replaceSelectedDirectory(historyFrame.getDirectorySelected());
		// Notify the selection listeners
		fireConfigSelectedOneClick();
	}

	private void historyFrameNewVersionCopied(EventObject evt) {
		// Display the config chooser into the config chooser tree
		rsConfigChooserTree.displayConfigChooserTree(rsConnector, user);
		fireDisplayPerformed();
	}

	private void rsConfigChooserTreeMouseClicked(MouseEvent evt) {
		// AWT reports a double-click as a click with count 1 followed by one with count 2, so
		// listeners get the one-click event before the double-click event.
		if (evt.getClickCount() == 1) {
			fireConfigSelectedOneClick();
		}
		if (evt.getClickCount() == 2) {
			fireConfigSelectedDoubleClick();
		}
	}

	/****************************************/
	/** Contextual menu ...
	 *****************************************/
	/**
	 * Create a Thread to create a new Folder
	 */
	public void newFolder() {
		// Runs on its own thread; the dialogs inside it block that thread, not the caller.
		ThreadNewFolder threadNewFolder = new ThreadNewFolder();
		threadNewFolder.start();
	}

	public class ThreadNewFolder extends Thread {
		public void run() {

			// A cancelled dialog returns null; the controls are then only reset below.
			String newDirectoryName = JOptionPane.showInputDialog(null, "Enter the new Folder", "New Folder", JOptionPane.PLAIN_MESSAGE);
			if (newDirectoryName != null) {
				jButtonRefresh.setEnabled(false);
				jProgressBar.setVisible(true);
				jProgressBar.setIndeterminate(true);
				jProgressBar.setString("In progress...");
				jProgressBar.setStringPainted(true);

				try {
					Directory parentDirectory = rsConfigChooserTree.getSelectedDirectory();
					if ( parentDirectory != null ) {
						Directory newDirectory = new Directory();
						// No separator is inserted, so a parent path "/conf/" and name "new" give
						// "/conf/new"; the parent's full path is expected to end with one.
						newDirectory.setFullPath(parentDirectory.getFullPath() + newDirectoryName);
						newDirectory.setUser(parentDirectory.getUser());
						newDirectory.setName(newDirectoryName);
						newDirectory.setParent(parentDirectory);

						// Existing entries are reported as errors and nothing is created.
						if (rsConnector.directoryExist(newDirectory, false) ) {
							logger.error("Can not create a new folder : a other directory already exists with the same name ");
							JOptionPane.showMessageDialog(null, "Can not create a new folder : a other directory already exists with the same name ", "Error", JOptionPane.ERROR_MESSAGE);
						}
						else {
							// The connector signals failure by returning null.
							if ( rsConnector.makeDirectory(newDirectory) == null ) {
								logger.error("Can not create a new folder ");
								JOptionPane.showMessageDialog(null, "Can not create a new folder ", "Error", JOptionPane.ERROR_MESSAGE);
							}
							else {
								// Redisplays for the parent's user, which also becomes the stored
								// user.
								displayConfigChooser(newDirectory.getUser());
							}
						}
					}
					else {
						logger.error("Can not create a new folder : the parent directory is null");
						JOptionPane.showMessageDialog(null, "Can not create a new folder : the parent directory is null", "Error", JOptionPane.ERROR_MESSAGE);
					}
				} catch (DBConnectorException e) {
					logger.error("Can not create a new folder", e);
					JOptionPane.showMessageDialog(null, "Can not create a new folder", "Error", JOptionPane.ERROR_MESSAGE);
				} catch (DirectoryException e) {
					logger.error("Can not create a new folder", e);
					JOptionPane.showMessageDialog(null, "Can not create a new folder", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
			// Reached whether the user cancelled, the action failed, or it worked, so the button
			// and bar always end in their idle state.
			jButtonRefresh.setEnabled(true);
			jProgressBar.setVisible(false);
			jProgressBar.setIndeterminate(false);
		}
	}

	/**
	 * Create a Thread to rename a Directory or a Configuration
	 */
	public class ThreadRename extends Thread {
		public void run() {
			// Rename applies to the entry selected when the dialog closes; cancelling skips
			// straight to resetting the controls.
			String newDirectoryName = JOptionPane.showInputDialog(null, "Enter the new Name", "Rename", JOptionPane.PLAIN_MESSAGE);
			if (newDirectoryName != null) {
				jButtonRefresh.setEnabled(false);
				jProgressBar.setVisible(true);
				jProgressBar.setIndeterminate(true);
				jProgressBar.setString("In progress...");
				jProgressBar.setStringPainted(true);

				// The main part of the action
				try {
					Directory directory = rsConfigChooserTree.getSelectedDirectory();
					if ( directory != null ) {
						// A false result is reported with wording chosen by whether the entry is
						// linked to a configuration.
						if (!rsConnector.renameDirectory(newDirectoryName, directory) ) {
							if (directory.isLinkedToConfiguration()) {
								logger.error("Can not rename this configuration");
								JOptionPane.showMessageDialog(null, "Can not rename this configuration", "Error", JOptionPane.ERROR_MESSAGE);
							} else {
								logger.error("Can not rename this directory");
								JOptionPane.showMessageDialog(null, "Can not rename this directory", "Error", JOptionPane.ERROR_MESSAGE);
							}
						}

						// Refresh the tree to display the new name
						displayConfigChooser(directory.getUser());
					}
					else {
						logger.error("Can not rename this directory or configuration : it is null");
						JOptionPane.showMessageDialog(null, "Can not rename this directory or configuration : it is null", "Error", JOptionPane.ERROR_MESSAGE);
					}
				} catch (DBConnectorException e) {
					logger.error("Can not rename this directory or configuration", e);
					JOptionPane.showMessageDialog(null, "Can not rename this directory or configuration", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
			jButtonRefresh.setEnabled(true);
			jProgressBar.setVisible(false);
			jProgressBar.setIndeterminate(false);
		}
	}

	/**
	 * Keep the selected Directory or Configuration for a ThreadPaste
	 */
	public void copy() {
		// Stores a reference to the current selection, possibly null; paste does nothing while it
		// is null.
		directoryCopied = rsConfigChooserTree.getSelectedDirectory();
	}

	/**
	 * Create a Thread to paste a Directory or a Configuration
	 */
	public class ThreadPaste extends Thread {
		public void run() {
			// The current selection is the target; the copied entry is pasted inside it.
			Directory parentDirectory = rsConfigChooserTree.getSelectedDirectory();
			if ( directoryCopied != null && parentDirectory != null) {
				// Suggested name is "CopyOf" joined directly to the copied name, so "run" gives
				// "CopyOfrun".
				String newRSName = (String) JOptionPane.showInputDialog(null, "New Name to paste", "Paste", JOptionPane.PLAIN_MESSAGE, null, null,
						"CopyOf" +directoryCopied.getName() );
				// Cancelling returns before the button or bar is touched.
				if (newRSName == null)
					return;
				jButtonRefresh.setEnabled(false);
				jProgressBar.setVisible(true);
				jProgressBar.setIndeterminate(true);
				jProgressBar.setString("In progress...");
				jProgressBar.setStringPainted(true);

				// The main part of the action
				try {
					// A false result is only reported; the tree is redisplayed in both cases.
					if ( ! rsConnector.copyDirectory(directoryCopied, parentDirectory, newRSName) ){
						if (directoryCopied.isLinkedToConfiguration()) {
							logger.error("Can not paste this configuration");
							JOptionPane.showMessageDialog(null, "Can not paste this configuration", "Error", JOptionPane.ERROR_MESSAGE);
						} else {
							logger.error("Can not paste this directory");
							JOptionPane.showMessageDialog(null, "Can not paste this directory", "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
					// Cleared even when copyDirectory returned false.
					directoryCopied = null;
					displayConfigChooser(parentDirectory.getUser());
				} catch (DBConnectorException e) {
					logger.error("Can not paste this directory or configuration", e);
					JOptionPane.showMessageDialog(null, "Can not paste this directory or configuration", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
			jButtonRefresh.setEnabled(true);
			jProgressBar.setVisible(false);
			jProgressBar.setIndeterminate(false);
		}
	}

	/**
	 * Create a Thread to delete a Directory or a Configuration
	 */
	public class ThreadDelete extends Thread {
		public void run() {

			// Starts at -1 so nothing is deleted unless the user answers yes; with one selected
			// entry whose directory is null, the value stays -1.
			int result = -1;
			// If only one RS is selected
			if ( getSelectedDirectories().length == 1 ) {
				Directory dir = getSelectedDirectory();
				if ( dir != null ) {
					if (dir.isLinkedToConfiguration()) {
						result = JOptionPane.showConfirmDialog(null, "Are you sure you want to delete the configuration " + dir.getName());
					} else {
						result = JOptionPane.showConfirmDialog(null, "Are you sure you want to delete the directory " + dir.getName());
					}
				}
			// Otherwise confirm the deletion of the whole selection
			} else {
				// Also used when nothing is selected; a yes then loops over an empty array and
				// only redisplays.
				result = JOptionPane.showConfirmDialog(null, "Are you sure you want to delete the selected directories ");
			}
			// Only YES_OPTION proceeds; no, cancel or closing the dialog skips to the reset below.
			if (result == JOptionPane.YES_OPTION) {
				jButtonRefresh.setEnabled(false);
				jProgressBar.setVisible(true);
				jProgressBar.setIndeterminate(true);
				jProgressBar.setString("In progress...");
				jProgressBar.setStringPainted(true);
				// Hide the tree during the deletion
				rsConfigChooserTree.setVisible(false);

				// The main part of the action
				for ( Directory directory : getSelectedDirectories() ) {
					// Each selected entry is handled on its own; a connector exception for one
					// shows a message and the loop moves on to the next.
					try {
						// Remove all the versions of a Directory
						List<Directory> directories = rsConnector.getVersionsForDirectory(directory);
						// Every version returned for the entry is removed one by one, and each
						// failure shows its own message.
						for ( Directory dir : directories ) {
							if (! rsConnector.removeDirectory(dir) ) {
								if ( dir.isLinkedToConfiguration() ) {
									JOptionPane.showMessageDialog(null, "Can not remove this configuration", "Error", JOptionPane.ERROR_MESSAGE);
								} else {
									JOptionPane.showMessageDialog(null, "Can not remove this directory and its content", "Error", JOptionPane.ERROR_MESSAGE);
								}
							}
						}
					} catch (DBConnectorException e) {
						if ( directory.isLinkedToConfiguration() ) {
							logger.error("Can not remove this configuration", e);
							JOptionPane.showMessageDialog(null, "Can not remove this configuration", "Error", JOptionPane.ERROR_MESSAGE);
						} else {
							logger.error("Can not remove this configuration", e);
							JOptionPane.showMessageDialog(null, "Can not remove this directory and its content", "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
				// Redisplays with the stored user once all entries have been processed.
				displayConfigChooser(user);
			}
			jButtonRefresh.setEnabled(true);
			jProgressBar.setVisible(false);
			jProgressBar.setIndeterminate(false);
			// Makes the tree visible again whether or not anything was deleted.
			rsConfigChooserTree.setVisible(true);
		}
	}
}
