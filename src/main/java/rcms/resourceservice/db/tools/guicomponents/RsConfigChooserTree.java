package rcms.resourceservice.db.tools.guicomponents;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import rcms.common.db.DBConnectorException;
import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.RSConnectorIF;

/**
 * GUI component to display the Resource Service configurations in a tree 
 * structure.
 *
 */
public class RsConfigChooserTree extends JTree 
{
	private static final long serialVersionUID = 5933765278009374012L;
	private DefaultTreeModel treeModel;
	private DefaultMutableTreeNode rootNode = null;	

	/**
	 * Default Constructor.
	 */
	public RsConfigChooserTree() {

		treeModel = new DefaultTreeModel(rootNode);
		setModel(treeModel);
		
		setCellRenderer(new ConfigChooserRenderer());
	}

	/**
	 * Displays the Resource Service Config tree structure.	
	 * @param rsConnector RSConnectorIF instance
	 * @param owner users home directory owner
	 */
	public void displayConfigChooserTree(RSConnectorIF rsConnector, String owner) {
		
		// A null connector, or a null or empty owner, does nothing and leaves the current tree as
		// it is.
		if((rsConnector!=null)&&(owner!=null)&&(!owner.equals(""))){
		
			try{
				// The tree is hidden while it is rebuilt. If no home directory is obtained, or the
				// lookup throws, it stays hidden.
				this.setVisible(false);
				Directory homeDirectory = rsConnector.getHomeDirectory(owner);
				
				if(homeDirectory == null) {
					// A missing home directory is created on first use for this owner.
					homeDirectory = rsConnector.addHomeDirectory(owner);
				}
				
				if(homeDirectory!=null){
					rootNode = new DefaultMutableTreeNode(homeDirectory);
					treeModel = new DefaultTreeModel(rootNode);
					// With asksAllowsChildren off, a node counts as a leaf when it has no
					// children. A directory without subdirectories is therefore drawn as a leaf.
					treeModel.setAsksAllowsChildren(false);
					addDirectoryToRsTree(rsConnector, homeDirectory, treeModel, rootNode);

					// The model is installed only after it is fully built, so the tree sees one
					// complete model.
					setModel(treeModel);
					// Row 0 is the home directory.
					setSelectionRow(0);
					scrollPathToVisible(this.getSelectionPath());
					this.setVisible(true);
				}
			} catch(DBConnectorException e){
				JOptionPane.showMessageDialog(
					this,
					"Can not retrieve the home directory of the configurations",
					"Error",
					JOptionPane.ERROR_MESSAGE);
			}	
		}
	}
	
	/**
	 * Recursively adds all subdirectories of a directory to the tree.
	 * @param rsConnector RSConnectorIF instance
	 * @param directory Directory whose subdirectories are added.
	 * @param treeModel The tree model.
	 * @param node Node of the directory.
	 */
	private void addDirectoryToRsTree(RSConnectorIF rsConnector, Directory directory, DefaultTreeModel treeModel, DefaultMutableTreeNode node) {
		try{
			Directory[] directories = rsConnector.lsDirectory(directory);	
			for(int i=0;i<directories.length;i++){
				DefaultMutableTreeNode childNode = addObjectToTree(treeModel, node, directories[i]);
				treeModel.setAsksAllowsChildren(false);
				addDirectoryToRsTree(rsConnector, directories[i], treeModel, childNode);	
			}
		}catch(DBConnectorException e){
			// A failure here shows one dialog and leaves only this directory's branch incomplete.
			// The caller's loop carries on with the next sibling, so several failures give several
			// dialogs.
			JOptionPane.showMessageDialog(
				this,
				"Could not get the hierachie of the configurations",
				"Error",
				JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Adds a child to the given parent node.
	 * @param treeModel The tree model.
	 * @param parent Parent node.
	 * @param child Child to add.
	 * @return Added node.
	 */
	private DefaultMutableTreeNode addObjectToTree(
		DefaultTreeModel treeModel,
		DefaultMutableTreeNode parent,
		Object child) {

		DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
		treeModel.insertNodeInto(childNode, parent, parent.getChildCount());

		return childNode;
	}
	
	/**
	 * @return selected Directory
	 */
	public Directory getSelectedDirectory() 
	{
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)
			this.getLastSelectedPathComponent();
		
		if (selectedNode != null) {
			// Only Directory objects are inserted as user objects, so the cast holds for nodes
			// built by this class.
			return (Directory) selectedNode.getUserObject();
		} 
		return null;
	}
	
	public Directory[] getSelectedDirectories()
	{
		// With nothing selected the count is 0, so the loop never touches treePath, which is then
		// null.
		Directory[] directories = new Directory[this.getSelectionCount()];
		TreePath[] treePath = this.getSelectionPaths();
		
		for(int i=0; i<directories.length;i++){
			DefaultMutableTreeNode selectedNode = 
				(DefaultMutableTreeNode)(treePath[i].getLastPathComponent());
			directories[i]= (Directory) selectedNode.getUserObject();
		}
		return directories;	
	}
	
	/**
	 * Deletes this tree of the GUI.
	 */
	public void deleteTree() {

		rootNode = null;
		treeModel = new DefaultTreeModel(rootNode);
		setModel(treeModel);
	}
	
	public void replaceSelectedDirectory(Directory dir){
		DefaultMutableTreeNode selectedNode =
			(DefaultMutableTreeNode)this.getLastSelectedPathComponent();
				
		if (selectedNode != null) {
			selectedNode.setUserObject(dir);
		}
	}
 }
