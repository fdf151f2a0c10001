package rcms.resourceservice.db.tools.guicomponents;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import rcms.resourceservice.db.Group;
import rcms.resourceservice.db.resource.Resource;
import rcms.resourceservice.db.resource.fm.FunctionManagerResource;

/**
 * GUI component displaying the control structure of a Group:
 * the Function Manager of the Group, the resources it controls
 * and, under each child Function Manager, the resources of its own Group.
 *
 */
public class ControlStructureTree extends JTree {

	private static final long serialVersionUID = 1L;
	private DefaultTreeModel treeModel;

	/**
	 * Default Constructor: an empty tree.
	 */
	public ControlStructureTree() {
		setTreeModel(new DefaultTreeModel(null));
	}

	/**
	 * @return the model of this tree (never null)
	 */
	public DefaultTreeModel getTreeModel() {
		return this.treeModel;
	}

	/**
	 * Sets the model of this tree.
	 * @param treeModel the model to display
	 */
	public void setTreeModel(DefaultTreeModel treeModel) {
		this.treeModel = treeModel;
		setModel(treeModel);
	}

	/**
	 * @return the Resource of the selected node or null
	 */
	public Resource getSelectedResource() {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) getLastSelectedPathComponent();
		if (node != null && node.getUserObject() instanceof Resource) {
			return (Resource) node.getUserObject();
		}
		return null;
	}

	/**
	 * Displays the control structure of the given Group (expanded).
	 * @param group the Group to display
	 */
	public void displayControlStructureTree(Group group) {
		setTreeModel(new DefaultTreeModel(createNode(group)));
		for (int i = 0; i < getRowCount(); i++) {
			expandRow(i);
		}
	}

	/**
	 * Builds the node of the Function Manager of this Group with the nodes of its children.
	 * @param group the Group
	 * @return the node
	 */
	private DefaultMutableTreeNode createNode(Group group) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(group.getThisResource());
		for (Resource resource : group.getChildrenResources()) {
			Group childGroup = null;
			if (resource instanceof FunctionManagerResource) {
				for (Group g : group.getChildrenGroups()) {
					if (g.getThisResource() == resource) {
						childGroup = g;
					}
				}
			}
			node.add(childGroup != null ? createNode(childGroup) : new DefaultMutableTreeNode(resource));
		}
		return node;
	}

	/**
	 * Deletes the content of this tree.
	 */
	public void deleteTree() {
		setTreeModel(new DefaultTreeModel(null));
	}
}
