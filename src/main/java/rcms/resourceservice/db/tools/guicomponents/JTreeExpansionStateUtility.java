package rcms.resourceservice.db.tools.guicomponents;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Saves and restores which nodes of a JTree are expanded. The paths are kept
 * as strings, so that they can be restored on a tree rebuilt with new nodes.
 */
public class JTreeExpansionStateUtility {

	/**
	 * Returns the expanded paths below (and including) the given root.
	 *
	 * @param tree The tree.
	 * @param root The root path, may be null (then nothing is expanded).
	 * @return The expanded paths as strings, never null.
	 */
	public static Collection<String> getExpandedPaths(JTree tree, TreePath root) {
		Collection<String> paths = new ArrayList<String>();
		if (root != null) {
			Enumeration<TreePath> expanded = tree.getExpandedDescendants(root);
			while (expanded != null && expanded.hasMoreElements()) {
				paths.add(expanded.nextElement().toString());
			}
		}
		return paths;
	}

	/**
	 * Expands every row of the tree whose path is one of the given paths.
	 *
	 * @param tree The tree.
	 * @param paths Paths returned by getExpandedPaths.
	 */
	public static void setExpandedPaths(JTree tree, Collection<String> paths) {
		// rows below an expanded row are visited after it, so nested paths are expanded too
		for (int row = 0; row < tree.getRowCount(); row++) {
			TreePath path = tree.getPathForRow(row);
			if (path != null && paths.contains(path.toString())) {
				tree.expandRow(row);
			}
		}
	}
}
