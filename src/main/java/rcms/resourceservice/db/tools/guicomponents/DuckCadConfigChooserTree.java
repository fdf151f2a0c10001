package rcms.resourceservice.db.tools.guicomponents;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.apache.log4j.Logger;

import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.DirectoryException;

/**
 * GUI component to display the folders and configurations of a DuckCAD
 * database in a tree structure; each node holds a Directory (the DuckCAD id,
 * name and path; configurations are linked to a full configuration).
 *
 */
public class DuckCadConfigChooserTree extends JTree {

	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getRootLogger();

	/**
	 * Default Constructor: an empty tree.
	 */
	public DuckCadConfigChooserTree() {
		deleteTree();
	}

	/**
	 * Displays the folders and configurations of the DuckCAD database.
	 * @param duckCadConnection connection to the DuckCAD database
	 */
	public void displayConfigChooserTree(Connection duckCadConnection) {
		if(duckCadConnection == null) {
			return;
		}
		try {
			Directory root = new Directory();
			root.setName("DuckCAD");
			root.setFullPath("/");
			DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(root);
			PreparedStatement statement = duckCadConnection.prepareStatement(
					"SELECT id, name, content IS NOT NULL FROM directory WHERE parent_id <=> ? ORDER BY name");
			try {
				addChildren(statement, rootNode, root);
			} finally {
				statement.close();
			}
			DefaultTreeModel treeModel = new DefaultTreeModel(rootNode, true);
			setModel(treeModel);
			setSelectionRow(0);
		} catch(SQLException | DirectoryException e) {
			logger.error("Problem in displayConfigChooserTree : Can not read the DuckCAD configurations", e);
			JOptionPane.showMessageDialog(this, "Could not get the hierarchy of the DuckCAD configurations", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Recursively adds the folders and configurations under a folder.
	 */
	private void addChildren(PreparedStatement statement, DefaultMutableTreeNode node, Directory folder)
			throws SQLException, DirectoryException {
		if(folder.getId() < 0) {
			statement.setNull(1, Types.INTEGER);
		} else {
			statement.setInt(1, folder.getId());
		}
		ResultSet rs = statement.executeQuery();
		List<Directory> children = new ArrayList<Directory>();
		while(rs.next()) {
			Directory dir = new Directory();
			dir.setId(rs.getInt(1));
			dir.setName(rs.getString(2));
			dir.setLinkedToFullConfiguration(rs.getBoolean(3));
			dir.setFullPath(folder.getFullPath() + dir.getName() + (dir.isLinkedToConfiguration() ? "" : "/"));
			dir.setParent(folder);
			children.add(dir);
		}
		rs.close();
		for(Directory dir : children) {
			DefaultMutableTreeNode child = new DefaultMutableTreeNode(dir, !dir.isLinkedToConfiguration());
			node.add(child);
			if(!dir.isLinkedToConfiguration()) {
				addChildren(statement, child, dir);
			}
		}
	}

	/**
	 * Deletes this tree of the GUI.
	 */
	public void deleteTree() {
		setModel(new DefaultTreeModel(null));
	}
}
