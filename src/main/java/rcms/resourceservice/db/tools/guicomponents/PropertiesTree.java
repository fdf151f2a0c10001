package rcms.resourceservice.db.tools.guicomponents;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import rcms.resourceservice.db.resource.config.ConfigProperty;

/**
 * GUI component to display a list of properties in a tree 
 * structure.
 *
 */
public class PropertiesTree extends JTree {
	
	
	private static final long serialVersionUID = -7454389323097068129L;
	private DefaultTreeModel treeModel;
	private DefaultMutableTreeNode rootNode = null;
	
	/**
	 * Default Constructor.
	 */
	public PropertiesTree(){	
		// A null root gives a model with nothing to display until displayProperties sets a real
		// root.
		treeModel = new DefaultTreeModel(rootNode);
		setModel(treeModel);
		
		/* set the renderer to have no icons */
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		// Passing null for all three icons removes the leaf, open-folder and closed-folder icons,
		// so only the node text is drawn.
		Icon noIcon = null;
		renderer.setLeafIcon(noIcon);
		renderer.setClosedIcon(noIcon);
		renderer.setOpenIcon(noIcon);
		setCellRenderer(renderer);
		
	}
	
	/**
	 * This method is used to display a tree structure of the properties of a resource.
	 * @param properties List of properties to display.
	 */
	public void displayProperties(List properties){
				
		// A null list leaves the current tree unchanged. An empty list shows only the root label.
		if (properties!=null){
			rootNode = new DefaultMutableTreeNode("Properties :");
			treeModel = new DefaultTreeModel(rootNode);
			setModel(treeModel);
				
			/* add all properties to the tree */
			for (int i=0; i<properties.size(); i++){
					
				// Every element must be a ConfigProperty, or the cast throws ClassCastException.
				ConfigProperty property = (ConfigProperty)properties.get(i);
				addPropertyToTree(rootNode, property);
				
			}
			
			// Row 0 is the root. Adding nodes scrolls toward the last one added, so this brings
			// the view back to the top.
			scrollPathToVisible(getPathForRow(0));
		
		}
		
	}
	
	/**
	 * Clears the tree component.
	 */
	public void clear() {
	    // Unlike deleteTree, this keeps a root node with empty text instead of no root.
	    rootNode = new DefaultMutableTreeNode("");
        treeModel = new DefaultTreeModel(rootNode);
        setModel(treeModel);
	}
	
	
	/**
	 * Adds a ConfigProperty and all its children to the tree.
	 * @param parent Parent node.
	 * @param property Configuration property.
	 */
	private void addPropertyToTree(DefaultMutableTreeNode parent, ConfigProperty property){
		/* add the property to the tree */
		DefaultMutableTreeNode childNode = addObjectToTree(treeModel, parent, property, true);

		/* add all children */
		for (int j=0; j<property.getNumChildrenProperties(); j++){
			ConfigProperty childProperty = property.getChildrenPropertiesAt(j);
			// The recursion depth equals the nesting depth of the properties.
			addPropertyToTree(childNode, childProperty);
		}	
	}
	
	/**
	 * Adds a child to the given parent node.
	 * @param treeModel The tree model.
	 * @param parent Parent node.
	 * @param child Child to add.
	 * @param shouldBeVisible Whether the child should be visible in the GUI or not.
	 * @return Added node.
	 */
	private DefaultMutableTreeNode addObjectToTree(
		DefaultTreeModel treeModel,
		DefaultMutableTreeNode parent,
		Object child,
		boolean shouldBeVisible) {

		DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
		// Each child is appended after its existing siblings, so the tree keeps the list order.
		// Inserting through the model fires the events that refresh the display.
		treeModel.insertNodeInto(childNode, parent, parent.getChildCount());

		/* Make sure the user can see the new path */
		if (shouldBeVisible) {
			// scrollPathToVisible also expands every ancestor of the new node. Since each node is
			// scrolled to, the finished tree is fully expanded.
			scrollPathToVisible(new TreePath(childNode.getPath()));
		}
		return childNode;
	}
	
	
	/**
	 * Deletes this tree of the GUI.
	 */
	public void deleteTree() {

	    rootNode = null;
		treeModel = new DefaultTreeModel(rootNode);
		setModel(treeModel);
	}
	
}
