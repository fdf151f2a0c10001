package rcms.resourceservice.db.tools.guicomponents;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import rcms.resourceservice.db.Directory;

/**
 * Renderer of the configuration chooser tree: folders are drawn as folders
 * (even when empty), configurations as leaves, light configurations in italic.
 */
public class ConfigChooserRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Configures the renderer for the given node.
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		Object userObject = (value instanceof DefaultMutableTreeNode) ? ((DefaultMutableTreeNode) value).getUserObject() : null;
		boolean configuration = false;
		boolean light = false;
		if (userObject instanceof Directory) {
			Directory directory = (Directory) userObject;
			configuration = directory.isLinkedToConfiguration();
			light = directory.isLinkedToLightConfiguration() && !directory.isLinkedToFullConfiguration();
		}
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if (configuration) {
			setIcon(getLeafIcon());
			setFont(tree.getFont().deriveFont(light ? Font.ITALIC : Font.PLAIN));
		} else {
			setIcon(expanded ? getOpenIcon() : getClosedIcon());
			setFont(tree.getFont());
		}
		return this;
	}
}
