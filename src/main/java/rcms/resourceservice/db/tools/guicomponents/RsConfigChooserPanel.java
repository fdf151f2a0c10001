/*
 * A Swing panel that shows one user's tree of Directory entries, loaded through an RSConnectorIF,
 * and lets the user create, rename, copy, paste, delete and reload them. Each button handler
 * starts a worker thread. The thread asks for input with dialogs, disables the buttons and shows
 * the progress bar on the event thread, calls the connector, then posts a tree reload and turns
 * the buttons back on. The connector, the current user and the copied directory are fields shared
 * by all these threads. setRsConnector must be called before displayConfigChooser, because that
 * call records the user that later reloads use. Listeners registered on the panel hear one-click,
 * double-click and display events, and a right-click popup opens a version history frame for the
 * selected entry.
 */
package rcms.resourceservice.db.tools.guicomponents;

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
import rcms.resourceservice.db.tools.manager.RsManager;

/**
 * <p>Title: RsConfigChooserPanel class</p>
 * <p>Description: This is a graphical component which allows the selection of a
 * configuration (configuration tree). The role of a configuration tree is to
 * organize configurations in directories and allows to store different versions
 * of the same configurations. Using such component, users are able to copy, paste,
 * rename, delete configurations; create new directories etc.
 * </p>
 *
 */

public class RsConfigChooserPanel extends JPanel implements TreeSelectionListener {

    private static final long serialVersionUID = 4680112286790569003L;

    private JScrollPane jScrollPaneConfigChooser;
    /**
     * Hidden except while an operation runs. During an operation it is shown as indeterminate with
     * the text "In progress...", and it is hidden again when the buttons are re-enabled.
     */
    private JProgressBar jProgressBar;
	private JPanel selectionPanel;
	private JLabel jLabelSelection;
	/**
	 * Read-only field holding the full path of the last selected directory. valueChanged fills it
	 * and clean empties it.
	 */
	private JTextField jTextFieldSelection;

    /**
     * Holds the tree model. Every selected-directory lookup and every reload in this panel goes
     * through this component.
     */
    private RsConfigChooserTree rsConfigChooserTree;

    private JButton jButtonRefresh;
    private JButton jButtonDelete;
    private JButton jButtonPaste;
    private JButton jButtonCopy;
    private JButton jButtonRename;
    private JButton jButtonNewFolder;

    /**
     * Points at the most recently opened history frame. historyFrameNewVersionSelected reads the
     * chosen version from this field, so opening another frame replaces the one whose selection is
     * used.
     */
    private HistoryFrame historyFrame;

    //user
	private String user = null;
	//directory copied
	private Directory directoryCopied = null;
	//RS connector
    private  RSConnectorIF rsConnector;

	//Event listeners:
	// - selection
	// - display
	protected EventListenerList selectionListenerList = new EventListenerList();
	/**
	 * The selection events and the display events are kept in two separate lists, so each fire
	 * method only reaches listeners of its own interface type.
	 */
	protected EventListenerList displayListenerList = new EventListenerList();

    /**
     * Errors go to the root logger and are also shown to the user in dialogs.
     */
    private static Logger logger = Logger.getRootLogger();

    /**
    * Main method: the user's configuration tree in the RS3 database of a
    * connection properties file (args[0], else DUCK.properties as the RS Manager finds it)
    *
    */
    public static void main(String[] args) {
        // The frame is shown before login, so the empty panel is already visible while the login
        // runs.
        JFrame frame = new JFrame();
        RsConfigChooserPanel panel = new RsConfigChooserPanel();
        frame.getContentPane().add(panel);
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
        // When login returns null, neither the connector nor the user is set, and the panel stays
        // empty.
        RsManager.Login login = RsManager.login(args.length > 0 ? args[0] : null);
        if (login != null) {
            // The connector has to be set first, because displayConfigChooser does nothing while
            // the connector is null.
            panel.setRsConnector(login.rsConnector);
            panel.displayConfigChooser(login.user);
        }
    }

    /**
    * Constructor (default)
    *
    */
    public RsConfigChooserPanel() {
        super();
        // Every child component is created here. setEnabled, the worker threads and the listeners
        // all dereference these components, so this call must complete before any of them is used.
        initGUI();
    }

    /**
    * Init GUI
    *
    */
    private void initGUI() {
        try {
            // The layout has 8 rows and 2 columns. Column 0 holds the tree (rows 0–5) and the
            // selection panel (row 6). Column 1 holds five buttons, then the progress bar in row 5
            // and refresh in row 6. The arrays set minimum sizes and base weights, and each
            // component's own constraint weights add to them.
            GridBagLayout thisLayout = new GridBagLayout();
            thisLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1, 0.0};
            thisLayout.rowHeights = new int[] {14, 6, 18, 17, 22, 15, 20, 7};
            thisLayout.columnWeights = new double[] {0.0, 0.1};
            thisLayout.columnWidths = new int[] {253, 7};
            setLayout(thisLayout);
            // Both sizes have the same width of 356, so only the height can shrink: from 247
            // preferred down to 204 minimum.
            this.setPreferredSize(new java.awt.Dimension(356, 247));
            this.setMinimumSize(new java.awt.Dimension(356, 204));
            //**************************************************
            //tree          (0,0)-(0,5) RsTreeChooser
            //**************************************************
            {
                jScrollPaneConfigChooser = new JScrollPane();
                // The constraint gridheight of 6 makes the scroll pane span rows 0–5 beside the
                // button column. Its weights of 2.0 let it take most of the extra space.
                this.add(
                		jScrollPaneConfigChooser,
                		new GridBagConstraints(0, 0, 1, 6, 2.0, 2.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

                rsConfigChooserTree = new RsConfigChooserTree();
                // The panel listens to its own tree so that valueChanged can copy the selected
                // path into the selection field.
                rsConfigChooserTree.addTreeSelectionListener(this);
                // Clicks drive the one-click and double-click events. Mouse release drives the
                // right-click popup.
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
            //**************************************************
            //New Folder button     (1,0)-(1,0)
            //**************************************************
            {
                jButtonNewFolder = new JButton();
                this.add(
                		jButtonNewFolder,
                		new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
                jButtonNewFolder.setText("New Folder");

                jButtonNewFolder.addActionListener(new ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						jButtonNewFolderActionPerformed(evt);
                    }
				});
            }
            //**************************************************
            //Rename button     (1,1)-(1,1)
            //**************************************************
            {
                jButtonRename = new JButton();
                this.add(
                		jButtonRename,
                		new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
                jButtonRename.setText("Rename");

                jButtonRename.addActionListener(new ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						jButtonRenameActionPerformed(evt);
                    }
				});
            }
            //**************************************************
            //Copy button     (1,2)-(1,2)
            //**************************************************
            {
                jButtonCopy = new JButton();
                this.add(
                		jButtonCopy,
                		new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
                jButtonCopy.setText("Copy");

                jButtonCopy.addActionListener(new ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						jButtonCopyActionPerformed(evt);
                    }
				});
            }
            //**************************************************
            //Paste button     (1,3)-(1,3)
            //**************************************************
            {
                jButtonPaste = new JButton();
                this.add(
                		jButtonPaste,
                		new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
                jButtonPaste.setText("Paste");
                // Paste starts disabled and is only enabled after Copy has stored a directory.
                jButtonPaste.setEnabled(false);

                jButtonPaste.addActionListener(new ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						jButtonPasteActionPerformed(evt);
                    }
				});
            }
            //**************************************************
            //Delete button     (1,4)-(1,4)
            //**************************************************
            {
                jButtonDelete = new JButton();
                this.add(
                		jButtonDelete,
                		new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
                jButtonDelete.setText("Delete");

                jButtonDelete.addActionListener(new ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						jButtonDeleteActionPerformed(evt);
                    }
				});
            }
            //**************************************************
            //Refresh button     (1,6)
            //**************************************************
            {
                jButtonRefresh = new JButton();
                // The refresh button shows only an icon: no filled background and a raised bevel
                // border, with its meaning carried by the tooltip.
                jButtonRefresh.setContentAreaFilled(false);
                this.add(
                		jButtonRefresh,
                		new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
                // The icon is loaded from the classpath through the class loader. If the resource
                // is absent, the exception is caught below, and every component built after this
                // step stays null.
                jButtonRefresh.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rcms/resourceservice/db/tools/guicomponents/data/refresh.png")));
                jButtonRefresh.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
                jButtonRefresh.setToolTipText("Refresh");
                jButtonRefresh.addActionListener(new ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						jButtonRefreshActionPerformed(evt);
                    }
				});
            }
			//**************************************************
			//Selection panel     (0,6)
			//***********************************************
			{
				// The inner grid keeps the "Selection:" label at its natural width. The column
				// weight of 0.1 lets the path field take the remaining width.
				selectionPanel = new JPanel ();
				GridBagLayout selectionLayout = new GridBagLayout();
	            selectionLayout.columnWeights = new double[] {0.0, 0.1};
	            selectionPanel.setLayout(selectionLayout);

	            jLabelSelection = new JLabel("Selection:");
				jTextFieldSelection = new JTextField ();
				// With no editing, no opacity and no border, the field looks like a label, but its
				// text can still be selected and copied.
				jTextFieldSelection.setEditable(false);
				jTextFieldSelection.setOpaque(false);
				jTextFieldSelection.setBorder(null);

	            selectionPanel.add(jLabelSelection, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	            selectionPanel.add(jTextFieldSelection, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
	            this.add(selectionPanel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
			}
            //**************************************************
            //Progress bar     (1,5)-(1,5)
            //**************************************************
            {
            	// Hidden until a worker thread shows it for the length of an operation.
            	jProgressBar = new JProgressBar();
                jProgressBar.setVisible(false);

                this.add(
                		jProgressBar,
                		new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
            }
        } catch(Exception e) {
            // A failure while building the GUI is only printed. Components not yet created at that
            // point remain null.
            e.printStackTrace();
        }
    }

    //==================================================================================
    //Main methods
    //==================================================================================
    /**
     * Set rs connector
     *
     * @param rsConnector
     */
	public void setRsConnector(RSConnectorIF rsConnector) {
		// displayConfigChooser and refresh do nothing while this is null. The worker threads call
		// the connector directly.
		this.rsConnector = rsConnector;
	}

    /**
     * Set default tree model
     *
     * @param defaultTreeModel
     */
	public void setDefaultTreeModel(DefaultTreeModel defaultTreeModel) {
		//set model
		if (defaultTreeModel != null)
			this.rsConfigChooserTree.setModel(defaultTreeModel);
		//set user
		DefaultMutableTreeNode rootNode = defaultTreeModel != null ? (DefaultMutableTreeNode)defaultTreeModel.getRoot() : null;
		// The user comes from the Directory on the root node, so later refreshes and thread
		// reloads use this model's user. If the model is null, the old model and user are kept,
		// but row 0 is still selected below.
		if (rootNode != null) {
			// The root node's user object must be a Directory, or this cast fails.
			Directory directory = (Directory)rootNode.getUserObject();
			 user = directory.getUser();
		}
		//select the first node
		this.rsConfigChooserTree.setSelectionRow(0);
		// Scrolls to the row just selected so the root is visible.
		this.rsConfigChooserTree.scrollPathToVisible(this.rsConfigChooserTree.getSelectionPath());
	}

	/**
     * Get default tree model
     *
     * @return
     */
	public DefaultTreeModel getDefaultTreeModel(){
		// The model must be a DefaultTreeModel for this cast to succeed.
		return (DefaultTreeModel)this.rsConfigChooserTree.getModel();
	}

    /**
     * Display the entire configuration tree
     *
     * @param user
     */
	//get the entire tree
	public void displayConfigChooser(String user) {
		// If the connector or the user is null, nothing happens and no display event fires.
		// Otherwise, the expanded paths below row 0 are saved before the reload and restored after
		// it, so reloading does not collapse what the user had opened. Display listeners are then
		// notified.
		if ((this.rsConnector != null) && (user != null)) {
			//set user
			this.user = user;
			//get expanded paths for this user
			Collection<String> expandedPaths = JTreeExpansionStateUtility.getExpandedPaths(this.rsConfigChooserTree, this.rsConfigChooserTree.getPathForRow(0));
			//display tree
			this.rsConfigChooserTree.displayConfigChooserTree(this.rsConnector, user);
			//reset expanded paths
			JTreeExpansionStateUtility.setExpandedPaths(this.rsConfigChooserTree, expandedPaths);
			//fire the event
			this.fireDisplayPerformed();
		}
	}

    /**
     * Refresh the configuration tree
     *
     */
	//get the entire tree
	public void refresh() {
		// Same reload as displayConfigChooser but with the stored user, and unlike that method it
		// fires no display event.
		if ((this.rsConnector != null) && (this.user != null)) {
			//get expanded paths for this user
			Collection<String> expandedPaths = JTreeExpansionStateUtility.getExpandedPaths(this.rsConfigChooserTree, this.rsConfigChooserTree.getPathForRow(0));
			//display tree
			this.rsConfigChooserTree.displayConfigChooserTree(this.rsConnector, this.user);
			//reset expanded paths
			JTreeExpansionStateUtility.setExpandedPaths(this.rsConfigChooserTree, expandedPaths);
		}
	}

	/**
     * Clean configuration tree
     *
     */
	public void clean(){
		//delete tree
		this.rsConfigChooserTree.deleteTree();
		//delete selection
		this.jTextFieldSelection.setText("");
	}

    /**
     * Get selected directory
     *
     * @return
     */
	public Directory getSelectedDirectory(){
		// Delegates to the tree. Callers in this panel treat null as "nothing selected".
		return this.rsConfigChooserTree.getSelectedDirectory();
	}

    /**
     * Get multiple selected directory
     *
     * @return
     */
	public Directory[] getSelectedDirectories(){
		// ThreadDelete uses the length of this array to choose between the single-entry and the
		// multi-entry confirmation.
		return this.rsConfigChooserTree.getSelectedDirectories();
	}

	/**
     * Replace the selected directory by another
     *
     * @param dir
     */
	public void replaceSelectedDirectory(Directory dir){
		// Used when a version chosen in the history frame takes the place of the selected node.
		this.rsConfigChooserTree.replaceSelectedDirectory(dir);
	}

    /**
    * Classical threads
    *
    */
    public class ThreadRefresh extends Thread{
        /**
         * The entire body is posted as a single task on the event thread: disable, show progress,
         * reload, re-enable and hide. These steps therefore run in that order with no other event
         * handled between them.
         */
        public void run(){
        	SwingUtilities.invokeLater(() -> {
        	//set buttons disable
        	jButtonRefresh.setEnabled(false);
        	// All six buttons are disabled so that no second operation can start during the
        	// reload.
        	jButtonDelete.setEnabled(false);
        	jButtonPaste.setEnabled(false);
        	jButtonCopy.setEnabled(false);
        	jButtonRename.setEnabled(false);
        	jButtonNewFolder.setEnabled(false);

        	//display the progress bar
        	jProgressBar.setVisible(true);
        	//set indeterminate progress bar
        	jProgressBar.setIndeterminate(true);
            //string painted
            jProgressBar.setString("In progress...");
            // Makes the "In progress..." text appear on the bar.
            jProgressBar.setStringPainted(true);

        	//display the configuration tree
        	displayConfigChooser(user);

        	//set buttons enable
        	jButtonRefresh.setEnabled(true);
        	jButtonDelete.setEnabled(true);
        	// Paste is re-enabled only while a copied directory is pending. This keeps the button
        	// in step with directoryCopied.
        	if (directoryCopied != null)
        		jButtonPaste.setEnabled(true);
        	jButtonCopy.setEnabled(true);
        	jButtonRename.setEnabled(true);
        	jButtonNewFolder.setEnabled(true);

        	//hide the progress bar
        	jProgressBar.setVisible(false);
        	//reset indeterminate progress bar
        	jProgressBar.setIndeterminate(false);
        	});
        }
    }
    /**
     * The dialog and the connector calls run on this worker thread. Only changes to the widgets
     * are posted to the event thread.
     */
    public class ThreadNewFolder extends Thread{
        public void run(){
        	// Cancel returns null, which skips all the work. An empty name is not null and goes on
        	// to the connector.
        	String newDirectoryName = JOptionPane.showInputDialog(null, "Enter the new Folder", "New Folder", JOptionPane.PLAIN_MESSAGE);

        	if (newDirectoryName != null) {
        		// Only posted here. The connector calls below may start before the event thread
        		// has applied these changes.
        		SwingUtilities.invokeLater(() -> {
        		//set buttons disable
	        	jButtonRefresh.setEnabled(false);
	        	jButtonDelete.setEnabled(false);
	        	jButtonPaste.setEnabled(false);
	        	jButtonCopy.setEnabled(false);
	        	jButtonRename.setEnabled(false);
	        	jButtonNewFolder.setEnabled(false);

	        	//display the progress bar
	        	jProgressBar.setVisible(true);
	        	//set indeterminate progress bar
	        	jProgressBar.setIndeterminate(true);
	            //string painted
	            jProgressBar.setString("In progress...");
	            jProgressBar.setStringPainted(true);
	            });

	            try {
	            	//get the parent directory
	            	Directory parentDirectory = rsConfigChooserTree.getSelectedDirectory();
	            	// The selected entry becomes the parent. With no selection, an error is shown
	            	// and nothing is created.
	            	if (parentDirectory != null) {
	            		//create a new directory
	                    Directory newDirectory = new Directory();
	                    // The full path is the parent's full path with the name appended directly.
	                    // For example, a parent of "/u/" and a name of "tests" give "/u/tests".
	                    newDirectory.setFullPath(parentDirectory.getFullPath() + newDirectoryName);
	                    newDirectory.setUser(parentDirectory.getUser());
	                    newDirectory.setName(newDirectoryName);
	                    // The new directory belongs to the same user as its parent.
	                    newDirectory.setParent(parentDirectory);

	            		// Existence is checked before creating. A null result from makeDirectory
	            		// counts as failure. Only success posts a reload, which also fires the
	            		// display event.
	            		if (rsConnector.directoryExist(newDirectory, false)) {
		                    logger.error("Can not create a new folder : a other directory already exists with the same name ");
	    		        	JOptionPane.showMessageDialog(null, "Can not create a new folder : a other directory already exists with the same name ", "Error", JOptionPane.ERROR_MESSAGE);
		        		} else if (rsConnector.makeDirectory(newDirectory) == null) {
	    		        	//error message
		                    logger.error("Can not create a new folder ");
		                    JOptionPane.showMessageDialog(null, "Can not create a new folder ", "Error", JOptionPane.ERROR_MESSAGE);
	                	} else {
		    	        	//display newly created directory
		    	        	SwingUtilities.invokeLater(() -> displayConfigChooser(newDirectory.getUser()));
	            		}
	        		} else {
	        			//error message
	                    logger.error("Can not create a new folder : the parent directory is null");
	                    JOptionPane.showMessageDialog(null, "Can not create a new folder : the parent directory is null", "Error", JOptionPane.ERROR_MESSAGE);
	        		}
        		} catch (DBConnectorException e) {
    	        	//error message
                    logger.error("Can not create a new folder", e);
                    // Both connector and directory exceptions give the same log entry and the same
                    // dialog.
                    JOptionPane.showMessageDialog(null, "Can not create a new folder", "Error", JOptionPane.ERROR_MESSAGE);
				} catch (DirectoryException e) {
    	        	//error message
                    logger.error("Can not create a new folder", e);
                    JOptionPane.showMessageDialog(null, "Can not create a new folder", "Error", JOptionPane.ERROR_MESSAGE);
				}
        	}
        	// This block runs on every path through the thread, including cancel, so the buttons
        	// always come back enabled.
        	SwingUtilities.invokeLater(() -> {
        	//set buttons enable
        	jButtonRefresh.setEnabled(true);
        	jButtonDelete.setEnabled(true);
        	if (directoryCopied != null)
        		jButtonPaste.setEnabled(true);
        	jButtonCopy.setEnabled(true);
        	jButtonRename.setEnabled(true);
        	jButtonNewFolder.setEnabled(true);

        	//hide the progress bar
        	jProgressBar.setVisible(false);
        	//reset indeterminate progress bar
        	jProgressBar.setIndeterminate(false);
        	});
        }
    }
    /**
     * Follows the same pattern as ThreadNewFolder: a prompt on the worker thread, widget changes
     * posted to the event thread, and the connector call here.
     */
    public class ThreadRename extends Thread{
        public void run(){
        	// Cancel (null) skips the rename but still re-enables the buttons at the end.
        	String newDirectoryName = JOptionPane.showInputDialog(null, "Enter the new Name", "Rename", JOptionPane.PLAIN_MESSAGE);
        	if (newDirectoryName != null) {
        		SwingUtilities.invokeLater(() -> {
        		//set buttons disable
	        	jButtonRefresh.setEnabled(false);
	        	jButtonDelete.setEnabled(false);
	        	jButtonPaste.setEnabled(false);
	        	jButtonCopy.setEnabled(false);
	        	jButtonRename.setEnabled(false);
	        	jButtonNewFolder.setEnabled(false);

	        	//display the progress bar
	        	jProgressBar.setVisible(true);
	        	//set indeterminate progress bar
	        	jProgressBar.setIndeterminate(true);
	            //string painted
	            jProgressBar.setString("In progress...");
	            jProgressBar.setStringPainted(true);
	            });

	            try {
	            	//get the directory to rename
	            	Directory directory = rsConfigChooserTree.getSelectedDirectory();
	            	// When renameDirectory returns false, the error text depends on whether the
	            	// entry is linked to a configuration. In either case the tree is reloaded
	            	// afterwards.
	            	if (directory != null) {
	            		//rename
	            		if (!rsConnector.renameDirectory(newDirectoryName, directory)) {
	            			if (directory.isLinkedToConfiguration()) {
		    		        	//error message
			                    logger.error("Can not rename this configuration");
			                    JOptionPane.showMessageDialog(null, "Can not rename this configuration", "Error", JOptionPane.ERROR_MESSAGE);
	    		        	} else{
		    		        	//error message
			                    logger.error("Can not rename this directory");
			                    JOptionPane.showMessageDialog(null, "Can not rename this directory", "Error", JOptionPane.ERROR_MESSAGE);
	                    	}
		        		}
	            		//display all configuration
		            	SwingUtilities.invokeLater(() -> displayConfigChooser(directory.getUser()));
	        		} else {
	        			//error message
	                    logger.error("Can not rename this directory or configuration : it is null");
	                    JOptionPane.showMessageDialog(null, "Can not rename this directory or configuration : it is null", "Error", JOptionPane.ERROR_MESSAGE);
	        		}
        		} catch (DBConnectorException e) {
    	        	//error message
                    logger.error("Can not rename this directory or configuration", e);
                    // A connector exception skips the reload and only reports the error.
                    JOptionPane.showMessageDialog(null, "Can not rename this directory or configuration", "Error", JOptionPane.ERROR_MESSAGE);
				}
        	}
        	SwingUtilities.invokeLater(() -> {
        	//set buttons enable
        	jButtonRefresh.setEnabled(true);
        	jButtonDelete.setEnabled(true);
        	if (directoryCopied != null)
        		jButtonPaste.setEnabled(true);
        	jButtonCopy.setEnabled(true);
        	jButtonRename.setEnabled(true);
        	jButtonNewFolder.setEnabled(true);

        	//hide the progress bar
        	jProgressBar.setVisible(false);
        	//reset indeterminate progress bar
        	jProgressBar.setIndeterminate(false);
        	});
        }
    }
    /**
     * Reads the shared directoryCopied field set by the Copy button on the event thread. The
     * currently selected directory is the paste target.
     */
    public class ThreadPaste extends Thread{
        public void run(){
	    	//get target directory
	    	Directory parentDirectory = rsConfigChooserTree.getSelectedDirectory();

        	// If nothing was copied or nothing is selected, no dialog appears and only the final
        	// re-enable block runs.
        	if (directoryCopied != null && parentDirectory != null) {
        		// The suggested name is "CopyOf" followed by the copied name, so copying "run"
        		// proposes "CopyOfrun". Cancel returns before anything is disabled, so skipping
        		// the re-enable block leaves nothing disabled.
        		String newRSName = (String)JOptionPane.showInputDialog(
                        null,
                        "New Name to paste",
                        "Paste",
                        JOptionPane.PLAIN_MESSAGE,
                        null,
                        null,
                        "CopyOf" + directoryCopied.getName());
        		//Cancel: nothing to paste
        		if (newRSName == null)
        			return;
        		SwingUtilities.invokeLater(() -> {
        		//set buttons disable
	    		jButtonRefresh.setEnabled(false);
	        	jButtonDelete.setEnabled(false);
	        	jButtonPaste.setEnabled(false);
	        	jButtonCopy.setEnabled(false);
	        	jButtonRename.setEnabled(false);
	        	jButtonNewFolder.setEnabled(false);

	        	//display the progress bar
	        	jProgressBar.setVisible(true);
	        	//set indeterminate progress bar
	        	jProgressBar.setIndeterminate(true);
	            //string painted
	            jProgressBar.setString("In progress...");
	            jProgressBar.setStringPainted(true);
	            });

	            try {
					// Copies the stored directory under the selected parent using the entered
					// name. A false result only produces an error dialog.
					if (!rsConnector.copyDirectory(directoryCopied, parentDirectory, newRSName)) {
	    				if (directoryCopied.isLinkedToConfiguration()) {
		    		        	//error message
			                    logger.error("Can not paste this configuration");
			                    JOptionPane.showMessageDialog(null, "Can not paste this configuration", "Error", JOptionPane.ERROR_MESSAGE);
	    		        	} else{
		    		        	//error message
			                    logger.error("Can not paste this directory");
			                    JOptionPane.showMessageDialog(null, "Can not paste this directory", "Error", JOptionPane.ERROR_MESSAGE);
	                    	}
					}

	            	//reset directory copied
	            	directoryCopied = null;
	            	// Reached whether copyDirectory succeeded or returned false, so
	            	// directoryCopied is cleared and Copy is active again after one attempt. An
	            	// exception skips the clearing, and the final block then re-enables Paste
	            	// because directoryCopied is still set.
	            	SwingUtilities.invokeLater(() -> {
	            	jButtonCopy.setEnabled(true);
	            	jButtonPaste.setEnabled(false);
	            	});

	            	//display the contain of the directoy in which paste has been done
	            	SwingUtilities.invokeLater(() -> displayConfigChooser(parentDirectory.getUser()));
				} catch (DBConnectorException e) {
    	        	//error message
                    logger.error("Can not paste this directory or configuration", e);
                    JOptionPane.showMessageDialog(null, "Can not paste this directory or configuration", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
        	// Runs after both success and error. It restores the buttons and hides the progress
        	// bar.
        	SwingUtilities.invokeLater(() -> {
        	//set buttons enable
        	jButtonRefresh.setEnabled(true);
        	jButtonDelete.setEnabled(true);
    		if (directoryCopied != null)
    			jButtonPaste.setEnabled(true);
        	jButtonCopy.setEnabled(true);
        	jButtonRename.setEnabled(true);
        	jButtonNewFolder.setEnabled(true);

        	//hide the progress bar
        	jProgressBar.setVisible(false);
        	//reset indeterminate progress bar
        	jProgressBar.setIndeterminate(false);
        	});
        }
    }
    /**
     * result starts at -1, which is not YES_OPTION, so any path that never shows a confirmation
     * deletes nothing.
     */
    public class ThreadDelete extends Thread{
        public void run(){
        	// Only the YES_OPTION result from the confirmation dialogs leads to deletion. No and
        	// Cancel fall through to re-enabling.
        	int result = -1;

    		// Exactly one selected entry uses the detailed single-entry prompt. Any other count
    		// uses the generic multi-entry prompt.
    		if (getSelectedDirectories().length == 1) {
				Directory dir = getSelectedDirectory();
        		//Verify if directory is a root directory of a user
    			if (dir != null) {
    				// A user's root has the path "/" + user + "/", so for user "u" that is "/u/".
    				// It is refused, and the return skips re-enabling, which is fine because
    				// nothing has been disabled yet.
    				if (dir.getFullPath().equals("/" + dir.getUser() + "/")) {
            			JOptionPane.showMessageDialog(
        		        		null,
        		        		"Removal of the root directory of a user is not supported.",
        		        		"Error",
        		        		JOptionPane.ERROR_MESSAGE);
            			return;
    				}

        	        // A configuration gets a plain confirmation. A folder's prompt warns that its
        	        // contents will be removed as well.
        	        if (dir.isLinkedToConfiguration()) {
        	        	result = JOptionPane.showConfirmDialog(null, "Are you sure you want to delete the configuration " + dir.getName() + "\nFullpath: " + dir.getFullPath());
        			} else {
        				result = JOptionPane.showConfirmDialog(null, "Are you sure you want to delete the directory " + dir.getName() + "\nFullpath: " + dir.getFullPath() + "\n\nWarning: all contents of the directory will be removed.");
        			}
        		}
			} else {
        		//Verify if one of the directories selected is a root directory of a user
				for (Directory dir: getSelectedDirectories()) {
					// A single root anywhere in the selection aborts the whole delete before any
					// confirmation is shown.
					if (dir.getFullPath().equals("/" + dir.getUser() + "/")) {
		    			JOptionPane.showMessageDialog(
				        		null,
				        		"Selection contains the root directory of the user.\nRemoval of the root directory of a user is not supported.",
				        		"Error",
				        		JOptionPane.ERROR_MESSAGE);
		    			return;
		    		}
				}

				result = JOptionPane.showConfirmDialog(null, "Are you sure you want to delete the selected directories and/or configurations? ");
			}

        	if (result == JOptionPane.YES_OPTION) {
        		// The tree is hidden while the entries are being removed and is shown again in the
        		// final block.
        		SwingUtilities.invokeLater(() -> {
        		//set buttons disable
        		jButtonRefresh.setEnabled(false);
            	jButtonDelete.setEnabled(false);
            	jButtonPaste.setEnabled(false);
            	jButtonCopy.setEnabled(false);
            	jButtonRename.setEnabled(false);
            	jButtonNewFolder.setEnabled(false);

            	//display the progress bar
            	jProgressBar.setVisible(true);
            	//set indeterminate progress bar
            	jProgressBar.setIndeterminate(true);
                //string painted
                jProgressBar.setString("In progress...");
                jProgressBar.setStringPainted(true);

                //set tree invisible
                rsConfigChooserTree.setVisible(false);
                });

                // The selection is read again here, after the dialogs have closed, so the
                // selection at this moment is what gets deleted.
                for (Directory directory : getSelectedDirectories()) {
    				try {
    					// Every version of each selected entry is removed separately. A false
    					// result shows a dialog and moves on to the next version. An exception
    					// skips the remaining versions of that entry and continues with the next
    					// selected entry.
    					List<Directory> directories = rsConnector.getVersionsForDirectory(directory);
    					for (Directory dir: directories) {
    						if (!rsConnector.removeDirectory(dir)) {
								if (dir.isLinkedToConfiguration())
		    						JOptionPane.showMessageDialog(null, "Can not remove this configuration", "Error", JOptionPane.ERROR_MESSAGE);
								else
		    						JOptionPane.showMessageDialog(null, "Can not remove this directory and its content", "Error", JOptionPane.ERROR_MESSAGE);
							}
    					}
    				} catch (DBConnectorException e) {
    					// The dialog text is chosen by whether the selected entry is linked to a
    					// configuration.
    					if (directory.isLinkedToConfiguration()) {
		    	        	//error message
			                logger.error("Can not remove this configuration", e);
	    					JOptionPane.showMessageDialog(null, "Can not remove this configuration", "Error", JOptionPane.ERROR_MESSAGE);
	    				} else {
		    	        	//error message
			                logger.error("Can not remove this configuration", e);
	    					JOptionPane.showMessageDialog(null, "Can not remove this directory and its content", "Error", JOptionPane.ERROR_MESSAGE);
	    				}
    				}
                }

            	//display configuration
            	SwingUtilities.invokeLater(() -> displayConfigChooser(user));
        	}
        	// Always reached unless a root check returned early. It re-enables the buttons and
        	// makes the tree visible again.
        	SwingUtilities.invokeLater(() -> {
        	//set buttons enable
        	jButtonRefresh.setEnabled(true);
        	jButtonDelete.setEnabled(true);
    		if (directoryCopied != null)
    			jButtonPaste.setEnabled(true);
        	jButtonCopy.setEnabled(true);
        	jButtonRename.setEnabled(true);
        	jButtonNewFolder.setEnabled(true);

        	//hide the progress bar
        	jProgressBar.setVisible(false);
        	//reset indeterminate progress bar
        	jProgressBar.setIndeterminate(false);

            //set tree visible
            rsConfigChooserTree.setVisible(true);
            });
        }
    }

    //==================================================================================
    //Different actions due to user
    //==================================================================================
    /**
     * Execute action associated with refresh button
     *
     * @param evt
     */
	private void jButtonRefreshActionPerformed(ActionEvent evt) {
		//execute refresh
		new ThreadRefresh().start();
	}

	/**
     * Execute action associated with delete button
     *
     * @param evt
     */
	private void jButtonDeleteActionPerformed(ActionEvent evt) {
		//remove the selected directory or the list of multiple selected directories
		new ThreadDelete().start();
	}

    /**
     * Execute action associated with copy button
     *
     * @param evt
     */
	private void jButtonCopyActionPerformed(ActionEvent evt) {
		// Stores whatever getSelectedDirectory returns, which can be null. In that case
		// ThreadPaste does nothing. Copy stays disabled until a paste attempt clears the stored
		// directory.
		directoryCopied = rsConfigChooserTree.getSelectedDirectory();
		jButtonCopy.setEnabled(false);
		jButtonPaste.setEnabled(true);
	}

    /**
     * Execute action associated with paste button
     *
     * @param evt
     */
	private void jButtonPasteActionPerformed(ActionEvent evt) {
	    //paste the directory or configuration previously copied
	    new ThreadPaste().start();
	}

    /**
     * Execute action associated with rename button
     *
     * @param evt
     */
	private void jButtonRenameActionPerformed(ActionEvent evt) {
	    // Runs on its own thread so the prompt and the connector call do not block the event
	    // thread.
	    new ThreadRename().start();
	}

    /**
     * Execute action associated with new folder button
     *
     * @param evt
     */
	private void jButtonNewFolderActionPerformed(ActionEvent evt) {
        // Same threading as the other handlers: the dialog and directory creation run on the new
        // thread.
        new ThreadNewFolder().start();
	}

    /**
     * TreeSelectionListener valuechanged
     *
     * @param e
     */
	public void valueChanged(TreeSelectionEvent e){
		// An empty selection leaves the previous path in the field.
		Directory dirSelected = rsConfigChooserTree.getSelectedDirectory();
       	if (dirSelected != null) {
            //display full path
       		jTextFieldSelection.setText(dirSelected.getFullPath());
        }
	}

	//==================================================================================
    //Add listeners
    //==================================================================================
    /**
    * Add listener RsConfigChooserListener
    *
    * @param l RsConfigChooserListener
    */
    public void addRsConfigChooserSelectionListener(RsConfigChooserSelectionListener l) {
    	// Listeners are stored under their interface class, which is also the key the fire methods
    	// use to retrieve them.
    	selectionListenerList.add(RsConfigChooserSelectionListener.class, l);
    }
    /**
    * Remove listener RsConfigChooserListener
    *
    * @param l RsConfigChooserListener
    */
    public void removeRsConfigChooserSelectionListener(RsConfigChooserSelectionListener l) {
    	selectionListenerList.remove(RsConfigChooserSelectionListener.class, l);
    }
    /**
    * Fire ConfigSelected (one click)
    *
    */
    protected void fireConfigSelectedOneClick() {
        // Guaranteed to return a non-null array
        RsConfigChooserSelectionListener[] listeners = selectionListenerList.getListeners(RsConfigChooserSelectionListener.class);
        // The panel is the event source. Listeners are called in reverse order, so the most
        // recently added one is notified first.
        EventObject event = new EventObject(this);

        // Notifiy all listeners of the message event.
        for (int i = listeners.length-1; i>=0; i--)
            listeners[i].configSelectedOneClick(event);
    }

    /**
     * The double-click counterpart of fireConfigSelectedOneClick, sent to the same selection
     * listeners.
     */
    protected void fireConfigSelectedDoubleClick() {
        // Guaranteed to return a non-null array
        RsConfigChooserSelectionListener[] listeners = selectionListenerList.getListeners(RsConfigChooserSelectionListener.class);
        EventObject event = new EventObject(this);

        // Notifiy all listeners of the message event.
        for (int i = listeners.length-1; i>=0; i--)
            listeners[i].configSelectedDoubleClick(event);
    }

    //==================================================================================
    //Add listeners
    //==================================================================================
    /**
    * Add listener RsConfigChooserDisplayListener
    *
    * @param l RsConfigChooserDisplayListener
    */
    public void addRsConfigChooserDisplayListener(RsConfigChooserDisplayListener l) {
    	displayListenerList.add(RsConfigChooserDisplayListener.class, l);
    }
    /**
    * Remove listener RsConfigChooserDisplayListener
    *
    * @param l RsConfigChooserDisplayListener
    */
    public void removeRsConfigChooserDisplayListener(RsConfigChooserDisplayListener l) {
    	displayListenerList.remove(RsConfigChooserDisplayListener.class, l);
    }

    /**
     * Fired after displayConfigChooser reloads the tree and after a version is copied in the
     * history frame.
     */
    protected void fireDisplayPerformed() {
        // Guaranteed to return a non-null array
        RsConfigChooserDisplayListener[] listeners = displayListenerList.getListeners(RsConfigChooserDisplayListener.class);
        EventObject event = new EventObject(this);

        // Notifiy all listeners of the message event.
        for (int i = listeners.length-1; i>=0; i--)
            listeners[i].displayPerformed(event);
    }

    //==================================================================================
    //Display
    //==================================================================================
    /**
     *  Set enable
     *
     *  @param b
     */
	public void setEnabled(boolean b)
	{
		//selection panel
	    this.selectionPanel.setEnabled(b);
	    // Enables or disables the label, the field, the tree and five buttons together. Paste is
	    // only forced off when disabling, and when enabling it keeps whatever state it already
	    // had.
	    this.jLabelSelection.setEnabled(b);
	    this.jTextFieldSelection.setEnabled(b);

	    //tree
	    this.rsConfigChooserTree.setEnabled(b);

	    //buttons
	    this.jButtonRefresh.setEnabled(b);
	    this.jButtonDelete.setEnabled(b);
	    this.jButtonCopy.setEnabled(b);
	    this.jButtonRename.setEnabled(b);
	    this.jButtonNewFolder.setEnabled(b);

	    //update jButtonpaste state
	    //due to the potential previously copied directory
	    if (!b)
	    	this.jButtonPaste.setEnabled(b);
	}

    //==================================================================================
    //JTree mouse released
    //==================================================================================
    public void rsConfigChooserTreeMouseReleased(MouseEvent e) {
        //Menu item on tree node (right click)
        if (SwingUtilities.isRightMouseButton(e)) {
            // The popup appears only when the right button is released over the node that is
            // already selected. With no selection, or over empty space or another node, nothing is
            // shown.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.rsConfigChooserTree.getLastSelectedPathComponent();
            if (node == null)
            	return;

            TreePath selPath = this.rsConfigChooserTree.getPathForLocation(e.getX(), e.getY());
            if (selPath == null)
                return;

            DefaultMutableTreeNode nodeSelected = (DefaultMutableTreeNode) selPath.getLastPathComponent();

            if (nodeSelected.equals(node))
            {
                JPopupMenu popup = new JPopupMenu();

                // A checked, disabled item that simply displays the version number of the selected
                // directory.
                JCheckBoxMenuItem menuItemVersion = new JCheckBoxMenuItem("Version " + rsConfigChooserTree.getSelectedDirectory().getVersion());
                menuItemVersion.setSelected(true);
                menuItemVersion.setEnabled(false);
                popup.add(menuItemVersion);

                JMenuItem menuItemHistoryManager = new JMenuItem("History Manager");
                menuItemHistoryManager.addActionListener(new ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						menuItemHistoryManagerActionPerformed(evt);
                    }
				});

                popup.add(menuItemHistoryManager);

                // Shown at the mouse position, relative to the component that received the event.
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    public void menuItemHistoryManagerActionPerformed(ActionEvent evt) {
		Directory dirSelected = rsConfigChooserTree.getSelectedDirectory();
    	// A new history frame is created for the selected directory each time. It replaces the
    	// field's previous frame, so the callbacks below read from this one.
    	historyFrame = new HistoryFrame(rsConnector, dirSelected);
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

    private void historyFrameNewVersionSelected(EventObject evt) {
    	// The chosen version takes the place of the selected node, and selection listeners are
    	// told as though it had been clicked once.
    	rsConfigChooserTree.replaceSelectedDirectory(historyFrame.getDirectorySelected());
        fireConfigSelectedOneClick();
    }

	private void historyFrameNewVersionCopied(EventObject evt) {
		// Reloads the whole tree for the stored user without saving and restoring expansion state,
		// then notifies display listeners.
		rsConfigChooserTree.displayConfigChooserTree(rsConnector, this.user);
        fireDisplayPerformed();
    }

	private void rsConfigChooserTreeMouseClicked(MouseEvent evt) {
        // AWT delivers a count of 1 before a count of 2, so a double-click sends the one-click
        // event first and then the double-click event.
        if (evt.getClickCount() == 1) {
            fireConfigSelectedOneClick();
        }
        if (evt.getClickCount() == 2) {
            fireConfigSelectedDoubleClick();
        }
    }
}
