/*
 * Shows a Group's control structure as a Swing tree and lets the user build and edit it. The first
 * Function Manager added becomes both the tree root and the root Group, and each later resource
 * goes under a selected Function Manager node. Every change is applied to the Group model (child
 * resources, child Groups, executive application lists, config connections) and then to the tree
 * model, which keeps the two in step. The search helpers getGroupFromResource,
 * getGroupBelongingToFM and getXdaqExecutiveFromXdaqApplication walk the Group hierarchy and match
 * resources by hashCode. The selection listener sets which buttons are enabled, Copy and Paste
 * share the copiedResource field, a double-click opens an edit dialog, and a right-click shows a
 * read-only summary popup.
 */
package rcms.resourceservice.db.tools.guicomponents;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

import rcms.resourceservice.db.Group;
import rcms.resourceservice.db.GroupException;
import rcms.resourceservice.db.resource.GenericResource;
import rcms.resourceservice.db.resource.Resource;
import rcms.resourceservice.db.resource.ResourceException;
import rcms.resourceservice.db.resource.config.ConfigConnection;
import rcms.resourceservice.db.resource.config.ConfigException;
import rcms.resourceservice.db.resource.fm.FunctionManagerResource;
import rcms.resourceservice.db.resource.fm.SubsystemResource;
import rcms.resourceservice.db.resource.service.JobControlResource;
import rcms.resourceservice.db.resource.xdaq.XdaqApplicationResource;
import rcms.resourceservice.db.resource.xdaq.XdaqExecutiveResource;
import rcms.resourceservice.db.xdaq.config.XdaqConfigurationGenerator;
import rcms.resourceservice.db.xdaq.config.XdaqConfigurationGeneratorException;

/**
 * 
 * Panel display control structure tree of a Group
 * allow to edit this tree
 * 
 *
 */
public class JPanelControlStructure extends JPanel{

	private static final long serialVersionUID = 1L;
	private JScrollPane jScrollPane;
	/**
	 * Tree view of the structure. Its model holds DefaultMutableTreeNode objects whose user
	 * objects are the same Resource instances stored in group, so every edit must update both.
	 */
	private ControlStructureTree controlStructureTree;
	private JPanel jPanelAddResource;
	private JButton jButtonAddXdaqApplication;
	private JButton jButtonAddGenericResource;
	private JPanel jPanelButton;
	private JScrollPane jScrollPaneButton;
	private JButton jButtonDelete;
	private JPanel jPanelManageResource;
	private JButton jButtonPaste;
	private JButton jButtonCopy;
	private JButton jButtonAddSubSystem;
	private JButton jButtonAddJobControl;
	private JButton jButtonAddXdaqExecutive;
	private JButton jButtonAddFunctionManager;
	/**
	 * Resource built by Copy through a copy constructor and inserted by Paste. Null means there is
	 * nothing to paste; clean, cleanAndDisable, a failed copy and a refused Xdaq copy set it back
	 * to null.
	 */
	private Resource copiedResource;
	/**
	 * Root Group mirrored by the tree; its own resource is the Function Manager in the root node.
	 * It is null until setGroup is called or a root Function Manager is added, and it is set back
	 * to null when the root node is deleted.
	 */
	private Group group;
	/**
	 * When true, a right-click on a node shows no summary popup; see
	 * controlStructureTreeMouseReleased.
	 */
	private boolean noSummary = false;
	
	/**
	 * Errors from Group and config calls are logged to the root logger and also shown to the user
	 * in a dialog.
	 */
	private static Logger logger = Logger.getRootLogger();
	
	/**
	 * display edit buttons for Xdaq resource 
	 */
	private boolean enabledAddXdaqResource = true;

	/**
	 * Constructor
	 */
	public JPanelControlStructure() {
		super();
		// All components and listeners are built here, so the panel works before any Group is set.
		initGUI();
	}

	
	/**
	 * Init GUI
	 */
	private void initGUI() {
		try {
			// The outer grid has one row and three columns: column 0 holds the tree, column 1 is a
			// 7-pixel gap, and column 2 holds the scrolling button area.
			GridBagLayout thisLayout = new GridBagLayout();
			thisLayout.rowWeights = new double[] {0.1};
			thisLayout.rowHeights = new int[] {7};
			thisLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
			thisLayout.columnWidths = new int[] {611, 7, 20};
			this.setLayout(thisLayout);
			this.setPreferredSize(new java.awt.Dimension(833, 442));
			{
				// The tree sits in its own scroll pane, so a deep or wide structure scrolls
				// instead of pushing the buttons aside.
				jScrollPane = new JScrollPane();
				this.add(jScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				{
					controlStructureTree = new ControlStructureTree();
					// A toggle count of 3 stops a double-click from expanding or collapsing a
					// node. This leaves double-click free for controlStructureTreeMousePressed to
					// open the edit dialog.
					controlStructureTree.setToggleClickCount(3);
					jScrollPane.setViewportView(controlStructureTree);
					// Each selection change decides which add buttons are enabled.
					controlStructureTree.addTreeSelectionListener(new TreeSelectionListener() {
						public void valueChanged(TreeSelectionEvent evt) {
							controlStructureTreeValueChanged(evt);
						}
					});
					// A press handles double-click editing; a release handles the right-click
					// summary popup.
					controlStructureTree.addMouseListener(new MouseAdapter() {
						public void mouseReleased(MouseEvent evt) {
							controlStructureTreeMouseReleased(evt);
						}
						public void mousePressed(MouseEvent evt) {
							controlStructureTreeMousePressed(evt);
						}
					});
				}
			}
			{
				jScrollPaneButton = new JScrollPane();
				this.add(jScrollPaneButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				jScrollPaneButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
				// The minimum width keeps the button column readable when the panel is narrowed.
				jScrollPaneButton.setMinimumSize(new java.awt.Dimension(250, 22));
				{
					jPanelButton = new JPanel();
					GridBagLayout jPanelButtonLayout = new GridBagLayout();
					// Two rows: the add-resource box at the top and the manage box below it. Only
					// the second row has weight, so both boxes stay anchored to the top.
					jPanelButtonLayout.rowWeights = new double[] {0.0, 0.1};
					jPanelButtonLayout.rowHeights = new int[] {200, 7};
					jPanelButtonLayout.columnWeights = new double[] {0.1};
					jPanelButtonLayout.columnWidths = new int[] {7};
					jPanelButton.setLayout(jPanelButtonLayout);
					jScrollPaneButton.setViewportView(jPanelButton);
					{
						jPanelAddResource = new JPanel();
						jPanelButton.add(jPanelAddResource, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 10, 10), 0, 0));
						GridBagLayout jPanelAddResourceLayout = new GridBagLayout();
						// The buttons sit on even rows 0 to 10, and the odd rows are small spacers
						// between them.
						jPanelAddResourceLayout.rowWeights = new double[] {0.1, 0.0, 0.1, 0.0, 0.1, 0.0, 0.1, 0.0, 0.1, 0.0, 0.1, 0.0};
						jPanelAddResourceLayout.rowHeights = new int[] {7, 7, 7, 7, 7, 7, 7, 7, 20, 7, 20, 7};
						jPanelAddResourceLayout.columnWeights = new double[] {0.1};
						jPanelAddResourceLayout.columnWidths = new int[] {7};
						jPanelAddResource.setLayout(jPanelAddResourceLayout);
						jPanelAddResource.setBorder(BorderFactory.createTitledBorder(null, "Add resource :", TitledBorder.LEADING, TitledBorder.TOP));
						{
							// Only this add button starts enabled, because in an empty tree the
							// first resource must be a Function Manager, which becomes the root.
							jButtonAddFunctionManager = new JButton();
							jPanelAddResource.add(jButtonAddFunctionManager, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
							jButtonAddFunctionManager.setText("Function Manager");
							// Icons are loaded from the classpath through the class loader, with
							// one colour per resource kind.
							jButtonAddFunctionManager.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rcms/resourceservice/db/tools/guicomponents/data/resource_red.png")));
							jButtonAddFunctionManager.setHorizontalAlignment(SwingConstants.LEFT);
							jButtonAddFunctionManager.setHorizontalTextPosition(SwingConstants.RIGHT);
							jButtonAddFunctionManager.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent evt) {
									jButtonAddFunctionManagerActionPerformed(evt);
								}
							});
						}
						{
							jButtonAddXdaqApplication = new JButton();
							jPanelAddResource.add(jButtonAddXdaqApplication, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
							jButtonAddXdaqApplication.setText("Xdaq Application");
							jButtonAddXdaqApplication.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rcms/resourceservice/db/tools/guicomponents/data/resource_blue.png")));
							jButtonAddXdaqApplication.setHorizontalAlignment(SwingConstants.LEFT);
							jButtonAddXdaqApplication.setHorizontalTextPosition(SwingConstants.RIGHT);
							// Disabled until a Function Manager node exists and is selected;
							// controlStructureTreeValueChanged and setEnabled switch it on.
							jButtonAddXdaqApplication.setEnabled(false);
							jButtonAddXdaqApplication.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent evt) {
									jButtonAddXdaqApplicationActionPerformed(evt);
								}
							});
						}
						{
							jButtonAddXdaqExecutive = new JButton();
							jPanelAddResource.add(jButtonAddXdaqExecutive, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
							jButtonAddXdaqExecutive.setText("Xdaq Executive");
							jButtonAddXdaqExecutive.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rcms/resourceservice/db/tools/guicomponents/data/resource_yellow.png")));
							jButtonAddXdaqExecutive.setHorizontalAlignment(SwingConstants.LEFT);
							jButtonAddXdaqExecutive.setHorizontalTextPosition(SwingConstants.RIGHT);
							jButtonAddXdaqExecutive.setEnabled(false);
							jButtonAddXdaqExecutive.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent evt) {
									jButtonAddXdaqExecutiveActionPerformed(evt);
								}
							});
						}
						{
							jButtonAddJobControl = new JButton();
							jPanelAddResource.add(jButtonAddJobControl, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
							jButtonAddJobControl.setText("Job Control");
							jButtonAddJobControl.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rcms/resourceservice/db/tools/guicomponents/data/resource_green.png")));
							jButtonAddJobControl.setHorizontalAlignment(SwingConstants.LEFT);
							jButtonAddJobControl.setHorizontalTextPosition(SwingConstants.RIGHT);
							jButtonAddJobControl.setEnabled(false);
							jButtonAddJobControl.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent evt) {
									jButtonAddJobControlActionPerformed(evt);
								}
							});
						}
						{
							jButtonAddSubSystem = new JButton();
							jPanelAddResource.add(jButtonAddSubSystem, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
							jButtonAddSubSystem.setText("Sub System");
							jButtonAddSubSystem.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rcms/resourceservice/db/tools/guicomponents/data/resource_purple.png")));
							jButtonAddSubSystem.setHorizontalAlignment(SwingConstants.LEFT);
							jButtonAddSubSystem.setHorizontalTextPosition(SwingConstants.RIGHT);
							jButtonAddSubSystem.setEnabled(false);
							jButtonAddSubSystem.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent evt) {
									jButtonAddSubSystemActionPerformed(evt);
								}
							});
						}
						{
							jButtonAddGenericResource = new JButton();
							jPanelAddResource.add(jButtonAddGenericResource, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
							jButtonAddGenericResource.setText("Generic Resource");
							jButtonAddGenericResource.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rcms/resourceservice/db/tools/guicomponents/data/resource_gray.png")));
							jButtonAddGenericResource.setHorizontalAlignment(SwingConstants.LEFT);
							jButtonAddGenericResource.setHorizontalTextPosition(SwingConstants.RIGHT);
							jButtonAddGenericResource.setEnabled(false);
							jButtonAddGenericResource.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent evt) {
									jButtonAddGenericResourceActionPerformed(evt);
								}
							});
						}
					}
					{
						jPanelManageResource = new JPanel();
						jPanelButton.add(jPanelManageResource, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 10, 10, 10), 0, 0));
						GridBagLayout jPanelManageResourceLayout = new GridBagLayout();
						// Copy, Paste and Delete sit on rows 1, 3 and 5; the other rows are
						// spacers.
						jPanelManageResourceLayout.rowWeights = new double[] {0.0, 0.1, 0.0, 0.1, 0.0, 0.1, 0.0};
						jPanelManageResourceLayout.rowHeights = new int[] {7, 7, 7, 7, 7, 7, 7};
						jPanelManageResourceLayout.columnWeights = new double[] {0.1};
						jPanelManageResourceLayout.columnWidths = new int[] {7};
						jPanelManageResource.setLayout(jPanelManageResourceLayout);
						jPanelManageResource.setBorder(BorderFactory.createTitledBorder("Manage resource :"));
						{
							jButtonCopy = new JButton();
							jPanelManageResource.add(jButtonCopy, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 40, 0, 40), 0, 0));
							jButtonCopy.setText("Copy");
							jButtonCopy.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent evt) {
									jButtonCopyActionPerformed(evt);
								}
							});
						}
						{
							jButtonPaste = new JButton();
							jPanelManageResource.add(jButtonPaste, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 40, 0, 40), 0, 0));
							jButtonPaste.setText("Paste");
							// Paste starts disabled and is enabled only after Copy has produced a
							// resource.
							jButtonPaste.setEnabled(false);
							jButtonPaste.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent evt) {
									jButtonPasteActionPerformed(evt);
								}
							});
						}
						{
							jButtonDelete = new JButton();
							jPanelManageResource.add(jButtonDelete, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 40, 0, 40), 0, 0));
							jButtonDelete.setText("Delete");
							jButtonDelete.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent evt) {
									jButtonDeleteActionPerformed(evt);
								}
							});
						}
					}
				}
			}
		} catch (Exception e) {
			// A failure while building the GUI is only printed, so the panel may be left partly
			// built.
			e.printStackTrace();
		}
	}

	
	/**
	 * Add a Function Manager
	 */
	private void jButtonAddFunctionManagerActionPerformed(ActionEvent evt) {
		// In an empty tree the new Function Manager becomes the root of a fresh Group. Otherwise
		// it is placed below the selected Function Manager, both as a child resource of that
		// manager's Group and as the owner of a new child Group.
		FunctionManagerResource fm = null;
		// A null root means there is no structure yet, so this branch starts one and ignores the
		// selection.
		if (this.controlStructureTree.getTreeModel().getRoot() == null)
		{
			// root
			JDialogFunctionManager jDialogFunctionManager = new JDialogFunctionManager();
				// A null result from the dialog means nothing was entered, and nothing changes.
				fm = jDialogFunctionManager.getFunctionManager();
				if (fm != null)
				{
					// The new Group becomes the panel's root group, with the new manager as its
					// own resource.
					this.group = new Group();
					try {
						this.group.setThisResource(fm);
					} catch (GroupException e) {
						logger.error("Can not add this Function Manager to a new Group ",e);
						JOptionPane.showMessageDialog (this, "Can not add this Function Manager to a new Group ", "Error",  JOptionPane.ERROR_MESSAGE);
						return;
					}
					
					DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(fm);
					// A new tree model is installed instead of inserting a node, because there is
					// no root to insert under.
					this.controlStructureTree.setTreeModel(new DefaultTreeModel(rootNode));
					// Selecting row 0 selects the new root, so the next add goes under it.
					this.controlStructureTree.setSelectionRow(0);
					this.controlStructureTree.scrollPathToVisible(this.controlStructureTree.getSelectionPath());
					// Once a root exists, the child add buttons are switched on.
					this.jButtonAddGenericResource.setEnabled(true);
					this.jButtonAddJobControl.setEnabled(true);
					this.jButtonAddSubSystem.setEnabled(true);
					this.jButtonAddXdaqApplication.setEnabled(true);
					this.jButtonAddXdaqExecutive.setEnabled(true);
				}				
		}
		else
		{
			// this is a child of this node selected
			if (this.controlStructureTree.getSelectedResource() != null )
			{
				// Only a Function Manager can hold children here, because only a manager owns a
				// Group of its own.
				if (this.controlStructureTree.getSelectedResource() instanceof FunctionManagerResource)
				{
					DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) this.controlStructureTree.getLastSelectedPathComponent();
					if (selNode != null)	
					{
						JDialogFunctionManager jDialogFunctionManager = new JDialogFunctionManager();
						fm = jDialogFunctionManager.getFunctionManager();
						if (fm != null)
						{
							// Finds the Group whose own resource is the selected manager; the new
							// manager is listed as a child of that Group. If no Group matches,
							// nothing is added and no message is shown.
							Group group = getGroupBelongingToFM(this.group,(FunctionManagerResource)this.controlStructureTree.getSelectedResource());
							if (group != null)
							{
								// The child Group records the selected manager as its parent and
								// the new manager as its own resource. Delete and edit later find
								// this Group again through getGroupBelongingToFM.
								Group childGroup = new Group();
								childGroup.setParentResource((FunctionManagerResource)this.controlStructureTree.getSelectedResource());
								try {
									childGroup.setThisResource(fm);
								} catch (GroupException e) {
									logger.error("Problem in jButtonAddFunctionManagerActionPerformed " +
											" : Can not add this Function Manager to a new Group ",e);
									JOptionPane.showMessageDialog (this, "Can not add this Function Manager to a new Group ", "Error",  JOptionPane.ERROR_MESSAGE);
									return;
								}
								
								try {
									// The child Group and the new resource are both registered on
									// the parent Group. This pairing is what
									// jButtonDeleteActionPerformed undoes.
									group.addChildGroup(childGroup);
									group.addChildResource(fm);
								} catch (GroupException e) {
									logger.error("Problem in jButtonAddFunctionManagerActionPerformed : " +
											"Can not add a child Group or a child Resource to a new Group",e);
									JOptionPane.showMessageDialog (this, "Can not add this Function Manager to a new Group ", "Error",  JOptionPane.ERROR_MESSAGE);
									return;
								}

								final DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(fm);
								// The node is appended as the last child of the selected node.
								// insertNodeInto notifies the tree, so no reload is needed.
								this.controlStructureTree.getTreeModel().insertNodeInto(newNode,selNode, selNode.getChildCount());
								
								// The root-to-node path lets the new node be scrolled into view
								// and selected, which moves the selection onto the new manager.
								TreeNode[] nodes = this.controlStructureTree.getTreeModel().getPathToRoot(newNode);
								TreePath path = new TreePath(nodes);
								this.controlStructureTree.scrollPathToVisible(path);
								this.controlStructureTree.setSelectionPath(path);
							}
						}
					}				
				}
				else
				{
					JOptionPane.showMessageDialog (this, "The parent resource selected is not a Function Manager", "Error",  JOptionPane.ERROR_MESSAGE);
				}
			}
			else
			{
				JOptionPane.showMessageDialog (this, "No parent resource selected", "Error",  JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	
	/**
	 * Add Xdaq Application Resource
	 */
	private void jButtonAddXdaqApplicationActionPerformed(ActionEvent evt) {
		// Adds an Xdaq application under the selected Function Manager. The dialog builds the
		// resource, the manager's own Group takes it as a child resource, and a node is appended
		// to the selected tree node. Unlike a Function Manager, no child Group is created.
		if (this.controlStructureTree.getSelectedResource() != null )
		{
			if (this.controlStructureTree.getSelectedResource() instanceof FunctionManagerResource)
			{
				DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) this.controlStructureTree.getLastSelectedPathComponent();
				if (selNode != null)	
				{
					// A null result from the dialog means nothing to add, so the method ends
					// silently.
					JDialogXdaqApplication jDialogXdaqApplication = new JDialogXdaqApplication();
					XdaqApplicationResource xdaqApplicationResource = jDialogXdaqApplication.getXdaqApplication();
					if (xdaqApplicationResource != null)
					{
						// The manager's own Group receives the child. If no Group matches the
						// selected manager by hashCode, nothing is added and no message is shown.
						Group group = getGroupBelongingToFM(this.group,(FunctionManagerResource)this.controlStructureTree.getSelectedResource());
						if (group != null)
						{
							try {
								// The Group is updated before the tree, so a GroupException
								// returns before any node is inserted.
								group.addChildResource(xdaqApplicationResource);
							} catch (GroupException e) {
								logger.error("Problem in jButtonAddXdaqApplicationActionPerformed " +
												" : Can not add this XdaqApplication Resource to a new Group ",e);
								JOptionPane.showMessageDialog (this, "Can not add this XdaqApplication to a new Group ", "Error",  JOptionPane.ERROR_MESSAGE);
								return;
							}

							final DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(xdaqApplicationResource);
							// The new node becomes the last child of the selected manager, and its
							// path is then selected.
							this.controlStructureTree.getTreeModel().insertNodeInto(newNode,selNode, selNode.getChildCount());

							TreeNode[] nodes = this.controlStructureTree.getTreeModel().getPathToRoot(newNode);
							TreePath path = new TreePath(nodes);
							this.controlStructureTree.scrollPathToVisible(path);
							this.controlStructureTree.setSelectionPath(path);
						}
					}
				}				
			}
			else
			{
				JOptionPane.showMessageDialog (this, "The parent resource selected is not a Function Manager", "Error",  JOptionPane.ERROR_MESSAGE);
			}
		}
		else
		{
			JOptionPane.showMessageDialog (this, "No parent resource selected", "Error",  JOptionPane.ERROR_MESSAGE);
		}
	}
	
	
	/**
	 * Add Xdaq Executive Resource
	 */
	private void jButtonAddXdaqExecutiveActionPerformed(ActionEvent evt) {
		// Follows the same steps as the Xdaq application button, for an executive. It requires a
		// selected Function Manager, adds the dialog result to that manager's Group, and shows it
		// as the last child node.
		if (this.controlStructureTree.getSelectedResource() != null )
		{
			if (this.controlStructureTree.getSelectedResource() instanceof FunctionManagerResource)
			{
				DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) this.controlStructureTree.getLastSelectedPathComponent();
				if (selNode != null)	
				{
					JDialogXdaqExecutive jDialogXdaqExecutive = new JDialogXdaqExecutive();
					XdaqExecutiveResource xdaqExecutiveResource = jDialogXdaqExecutive.getXdaqExecutive();
					if (xdaqExecutiveResource != null)
					{
						// As with the other add buttons, a missing Group for the selected manager
						// leaves both the model and the tree untouched.
						Group group = getGroupBelongingToFM(this.group,(FunctionManagerResource)this.controlStructureTree.getSelectedResource());
						if (group != null)
						{
							try {
								group.addChildResource(xdaqExecutiveResource);
							} catch (GroupException e) {
								logger.error("Problem in jButtonAddXdaqExecutiveActionPerformed " +
												" : Can not add this XdaqExecutive Resource to a new Group ",e);
								JOptionPane.showMessageDialog (this, "Can not add this XdaqExecutive to a new Group ", "Error",  JOptionPane.ERROR_MESSAGE);
								return;
							}

							final DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(xdaqExecutiveResource);
							this.controlStructureTree.getTreeModel().insertNodeInto(newNode,selNode, selNode.getChildCount());

							TreeNode[] nodes = this.controlStructureTree.getTreeModel().getPathToRoot(newNode);
							TreePath path = new TreePath(nodes);
							this.controlStructureTree.scrollPathToVisible(path);
							this.controlStructureTree.setSelectionPath(path);
						}
					}
				}				
			}
			else
			{
				JOptionPane.showMessageDialog (this, "The parent resource selected is not a Function Manager", "Error",  JOptionPane.ERROR_MESSAGE);
			}
		}
		else
		{
			JOptionPane.showMessageDialog (this, "No parent resource selected", "Error",  JOptionPane.ERROR_MESSAGE);
		}
	}
	
	
	/**
	 * Add Job Control Resource
	 */
	private void jButtonAddJobControlActionPerformed(ActionEvent evt) {
		// Adds a job control resource under the selected Function Manager, through the same checks
		// and the same Group-then-tree order as the other child resources.
		if (this.controlStructureTree.getSelectedResource() != null )
		{
			if (this.controlStructureTree.getSelectedResource() instanceof FunctionManagerResource)
			{
				DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) this.controlStructureTree.getLastSelectedPathComponent();
				if (selNode != null)	
				{
					JDialogJobControl jDialogJobControl = new JDialogJobControl();
					JobControlResource jobControlResource = jDialogJobControl.getJobControl();
					if (jobControlResource != null)
					{
						// The job control becomes a plain child resource of the manager's Group;
						// no child Group is made.
						Group group = getGroupBelongingToFM(this.group,(FunctionManagerResource)this.controlStructureTree.getSelectedResource());
						if (group != null)
						{
							try {
								group.addChildResource(jobControlResource);
							} catch (GroupException e) {
								logger.error("Problem in jButtonAddJobControlActionPerformed " +
												" : Can not add this JobControl Resource to a new Group ",e);
								JOptionPane.showMessageDialog (this, "Can not add this JobControl to a new Group ", "Error",  JOptionPane.ERROR_MESSAGE);
								return;
							}

							final DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(jobControlResource);
							this.controlStructureTree.getTreeModel().insertNodeInto(newNode,selNode, selNode.getChildCount());

							TreeNode[] nodes = this.controlStructureTree.getTreeModel().getPathToRoot(newNode);
							TreePath path = new TreePath(nodes);
							this.controlStructureTree.scrollPathToVisible(path);
							this.controlStructureTree.setSelectionPath(path);
						}
					}
				}				
			}
			else
			{
				JOptionPane.showMessageDialog (this, "The parent resource selected is not a Function Manager", "Error",  JOptionPane.ERROR_MESSAGE);
			}
		}
		else
		{
			JOptionPane.showMessageDialog (this, "No parent resource selected", "Error",  JOptionPane.ERROR_MESSAGE);
		}
	}
	
	
	/**
	 * Add Sub System Resource
	 */
	private void jButtonAddSubSystemActionPerformed(ActionEvent evt) {
		// Adds a subsystem resource under the selected Function Manager. It is treated as a plain
		// child resource, not as a new Group.
		if (this.controlStructureTree.getSelectedResource() != null )
		{
			if (this.controlStructureTree.getSelectedResource() instanceof FunctionManagerResource)
			{
				DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) this.controlStructureTree.getLastSelectedPathComponent();
				if (selNode != null)	
				{
					JDialogSubSystem jDialogSubSystem = new JDialogSubSystem();
					SubsystemResource subsystemResource = jDialogSubSystem.getSubsystem();
					if (subsystemResource != null)
					{
						// If no Group is found, the subsystem is dropped without a message.
						Group group = getGroupBelongingToFM(this.group,(FunctionManagerResource)this.controlStructureTree.getSelectedResource());
						if (group != null)
						{
							try {
								group.addChildResource(subsystemResource);
							} catch (GroupException e) {
								logger.error("Problem in jButtonAddSubSystemActionPerformed " +
												" : Can not add this Subsystem Resource to a new Group ",e);
								JOptionPane.showMessageDialog (this, "Can not add this Subsystem to a new Group ", "Error",  JOptionPane.ERROR_MESSAGE);
								return;
							}

							final DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(subsystemResource);
							this.controlStructureTree.getTreeModel().insertNodeInto(newNode,selNode, selNode.getChildCount());

							TreeNode[] nodes = this.controlStructureTree.getTreeModel().getPathToRoot(newNode);
							TreePath path = new TreePath(nodes);
							this.controlStructureTree.scrollPathToVisible(path);
							this.controlStructureTree.setSelectionPath(path);
						}
					}
				}				
			}
			else
			{
				JOptionPane.showMessageDialog (this, "The parent resource selected is not a Function Manager", "Error",  JOptionPane.ERROR_MESSAGE);
			}
		}
		else
		{
			JOptionPane.showMessageDialog (this, "No parent resource selected", "Error",  JOptionPane.ERROR_MESSAGE);
		}
	}
	
	
	/**
	 * Add Generic Resource
	 */
	private void jButtonAddGenericResourceActionPerformed(ActionEvent evt) {
		// Adds a generic resource under the selected Function Manager with the same flow: type
		// check, dialog, Group update, then tree insert and select.
		if (this.controlStructureTree.getSelectedResource() != null )
		{
			if (this.controlStructureTree.getSelectedResource() instanceof FunctionManagerResource)
			{
				DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) this.controlStructureTree.getLastSelectedPathComponent();
				if (selNode != null)	
				{
					JDialogGenericResource jDialogGenericResource = new JDialogGenericResource();
					GenericResource genericResource = jDialogGenericResource.getGenericResource();
					if (genericResource != null)
					{
						Group group = getGroupBelongingToFM(this.group,(FunctionManagerResource)this.controlStructureTree.getSelectedResource());
						if (group != null)
						{
							try {
								// A GroupException returns before the tree is touched, so the view
								// does not show a resource the Group refused.
								group.addChildResource(genericResource);
							} catch (GroupException e) {
								logger.error("Problem in jButtonAddGenericResourceActionPerformed " +
												" : Can not add this Generic Resource to a new Group ",e);
								JOptionPane.showMessageDialog (this, "Can not add this Generic to a new Group ", "Error",  JOptionPane.ERROR_MESSAGE);
								return;
							}

							final DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(genericResource);
							this.controlStructureTree.getTreeModel().insertNodeInto(newNode,selNode, selNode.getChildCount());

							TreeNode[] nodes = this.controlStructureTree.getTreeModel().getPathToRoot(newNode);
							TreePath path = new TreePath(nodes);
							this.controlStructureTree.scrollPathToVisible(path);
							this.controlStructureTree.setSelectionPath(path);
						}
					}
				}				
			}
			else
			{
				JOptionPane.showMessageDialog (this, "The parent resource selected is not a Function Manager", "Error",  JOptionPane.ERROR_MESSAGE);
			}
		}
		else
		{
			JOptionPane.showMessageDialog (this, "No parent resource selected", "Error",  JOptionPane.ERROR_MESSAGE);
		}
	}
	
	
	/**
	 * Copy the selected resource
	 */
	private void jButtonCopyActionPerformed(ActionEvent evt) {
		// Each supported type is copied through its own copy constructor, so Paste inserts a new
		// object rather than the selected one. The selected resource itself is not changed.
		Resource selectedResource = this.controlStructureTree.getSelectedResource();
		if (selectedResource != null)
		{
			// The type checks run in this order. A selected resource that matches none of them
			// leaves copiedResource at its earlier value.
			if (selectedResource instanceof FunctionManagerResource)
			{
				try
				{
					this.copiedResource = new FunctionManagerResource((FunctionManagerResource)selectedResource);
				}  
				catch(ResourceException rEx)
				{
					this.copiedResource = null;
					MessageBoxUtility.displayMessageBox (this, "Can not copy this FunctionManager : " + rEx, "Error",  JOptionPane.ERROR_MESSAGE,null);
				}
			}
			else if (selectedResource instanceof XdaqApplicationResource)
			{
				// Xdaq applications may only be copied while Xdaq resources can be added;
				// otherwise any earlier copy is dropped.
				if (this.enabledAddXdaqResource)
				{
					try
					{
						this.copiedResource = new XdaqApplicationResource ((XdaqApplicationResource)selectedResource);
					}  
					catch(ResourceException e)
					{
						this.copiedResource = null;
						JOptionPane.showMessageDialog (this, "Can not copy this XdaqApplicationResource : " + e, "Error",  JOptionPane.ERROR_MESSAGE);
					}
				}
				else
				{
					this.copiedResource = null;
					JOptionPane.showMessageDialog (this, "Not allowed to copy this XdaqApplicationResource", "Error",  JOptionPane.ERROR_MESSAGE);
				}				
			}
			else if (selectedResource instanceof XdaqExecutiveResource)
			{
				// The same rule applies to executives: copying is refused and the earlier copy is
				// cleared unless enabledAddXdaqResource is set.
				if (this.enabledAddXdaqResource)
				{
					try
					{
						this.copiedResource = new XdaqExecutiveResource ((XdaqExecutiveResource)selectedResource);
					}  
					catch(ResourceException e)
					{
						this.copiedResource = null;
						MessageBoxUtility.displayMessageBox (this, "Can not copy this XdaqExecutiveResource : " + e, "Error",  JOptionPane.ERROR_MESSAGE,null);
					}
				}
				else
				{
					this.copiedResource = null;
					JOptionPane.showMessageDialog (this, "Not allowed to copy this XdaqExecutiveResource", "Error",  JOptionPane.ERROR_MESSAGE);
				}				
			}
			else if (selectedResource instanceof JobControlResource)
			{
				try
				{
					this.copiedResource = new JobControlResource ((JobControlResource)selectedResource);
				}  
				catch(ResourceException e)
				{
					this.copiedResource = null;
					MessageBoxUtility.displayMessageBox (this, "Can not copy this JobControlResource : " + e, "Error",  JOptionPane.ERROR_MESSAGE,null);
				}
			}
			else if (selectedResource instanceof SubsystemResource)
			{
				try
				{
					this.copiedResource = new SubsystemResource ((SubsystemResource)selectedResource);
				}  
				catch(ResourceException e)
				{
					this.copiedResource = null;
					MessageBoxUtility.displayMessageBox (this, "Can not copy this SubsystemResource : " + e, "Error",  JOptionPane.ERROR_MESSAGE,null);
				}
			}
			else if (selectedResource instanceof GenericResource)
			{
				try
				{
					this.copiedResource = new GenericResource ((GenericResource)selectedResource);
				}  
				catch(ResourceException e)
				{
					this.copiedResource = null;
					MessageBoxUtility.displayMessageBox (this, "Can not copy this GenericResource : " + e, "Error",  JOptionPane.ERROR_MESSAGE,null);
				}
			}
			
			// Paste is only switched on here, never off. A failed copy can therefore leave it
			// enabled with a null copiedResource, which Paste checks for itself.
			if (this.copiedResource != null)
			{
				this.jButtonPaste.setEnabled(true);
			}
		}
	}
	
	
	/**
	 * Paste copied resource
	 */
	private void jButtonPasteActionPerformed(ActionEvent evt) {
		// The paste target must be a selected Function Manager, as for the add buttons.
		if (this.controlStructureTree.getSelectedResource() != null )
		{
			if (this.controlStructureTree.getSelectedResource() instanceof FunctionManagerResource)
			{
				DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) this.controlStructureTree.getLastSelectedPathComponent();
				// Without a copied resource nothing happens, and the button state stays as it is.
				if (selNode != null && this.copiedResource != null)	
				{
					Group group = getGroupBelongingToFM(this.group,(FunctionManagerResource)this.controlStructureTree.getSelectedResource());
					if (group != null)
					{
						try
						{
							// The copy is first registered as a child resource of the target
							// manager's Group.
							group.addChildResource(this.copiedResource);
						} catch (GroupException e)
						{
							logger.error("Can not add this copied resource to its Group ",e);
							JOptionPane.showMessageDialog (this, "Can not add this copied resource to its Group ", "Error",  JOptionPane.ERROR_MESSAGE);
							return;
						}
						
						// A pasted Function Manager also needs its own child Group. This gives the
						// same pair of entries that the Function Manager add button creates.
						if (this.copiedResource instanceof FunctionManagerResource)
						{
							Group childGroup = new Group();
							childGroup.setParentResource((FunctionManagerResource)this.controlStructureTree.getSelectedResource());
							try
							{
								childGroup.setThisResource(this.copiedResource);
							} catch (GroupException e)
							{
								logger.error("Can not add this Function Manager to a new Group ",e);
								JOptionPane.showMessageDialog (this, "Can not add this Function Manager to a new Group ", "Error",  JOptionPane.ERROR_MESSAGE);
								return;
							}

							try
							{
								group.addChildGroup(childGroup);
							} catch (GroupException e)
							{
								logger.error("Can not add this child Group to a new Group ",e);
								JOptionPane.showMessageDialog (this, "Can not add this child Group to a new Group ", "Error",  JOptionPane.ERROR_MESSAGE);
								return;
							}
						}

						// The tree node holds the copied object itself, so the tree and the Group
						// refer to the same instance.
						final DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(this.copiedResource);
						this.controlStructureTree.getTreeModel().insertNodeInto(newNode,selNode, selNode.getChildCount());

						TreeNode[] nodes = this.controlStructureTree.getTreeModel().getPathToRoot(newNode);
						TreePath path = new TreePath(nodes);
						this.controlStructureTree.scrollPathToVisible(path);
						this.controlStructureTree.setSelectionPath(path);
					}
					else
					{
						// When the target Group cannot be found, the failure is only printed to
						// standard output.
						System.out.println("Can not paste !");
					}
					// Paste is disabled after each attempt on a selected manager, including when
					// the Group was not found.
					this.jButtonPaste.setEnabled(false);
				}				
			}
			else
			{
				JOptionPane.showMessageDialog (this, "The parent resource selected is not a Function Manager", "Error",  JOptionPane.ERROR_MESSAGE);
			}
		}
		else
		{
			JOptionPane.showMessageDialog (this, "No parent resource selected", "Error",  JOptionPane.ERROR_MESSAGE);
		}
	}
	
	
	/**
	 * Delete a resource
	 */
	private void jButtonDeleteActionPerformed(ActionEvent evt) {
		// Deleting the root clears the whole structure. Deleting any other node removes its
		// resource from the Group that lists it and, for a Function Manager, also detaches the
		// child Group that manager owns.
		DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) this.controlStructureTree.getLastSelectedPathComponent();		
		if (selNode != null)	
		{
			// Removing the root drops group and sets the model's root to null. The Function
			// Manager add button is enabled so a new root can be made.
			if (selNode.isRoot())
			{
				this.group = null;
				this.controlStructureTree.getTreeModel().setRoot(null);
				this.jButtonAddFunctionManager.setEnabled(true);
			}
			else
			{
				
				// not allowed to delete a XdaqApplication or a XdaqExecutive Resource when Xdaq resources can not be added
				if ((this.controlStructureTree.getSelectedResource() instanceof XdaqApplicationResource
						|| this.controlStructureTree.getSelectedResource() instanceof XdaqExecutiveResource)
						&& !this.enabledAddXdaqResource)
				{
						JOptionPane.showMessageDialog (this, "Not allowed to delete this Xdaq Resource", "Error",  JOptionPane.ERROR_MESSAGE);
						return;
				}
			
				// Finds the Group that lists the selected resource among its child resources. The
				// root manager is no Group's child, which is why the root is handled separately
				// above.
				Group group = getGroupFromResource(this.group,this.controlStructureTree.getSelectedResource());
				if (group != null)
				{
					// The resource is removed from the list that the Group returns for its
					// children.
					List childrenResources = group.getChildrenResources();
					childrenResources.remove(this.controlStructureTree.getSelectedResource());
					if (this.controlStructureTree.getSelectedResource() instanceof FunctionManagerResource)
					{
						// For a manager, the Group it owns is found and removed from the parent
						// Group's child-Group list, the second half of the pair made when the
						// manager was added.
						Group childGroup = getGroupBelongingToFM(this.group,(FunctionManagerResource)this.controlStructureTree.getSelectedResource());
						if (childGroup != null)
						{
							List childrenGroups = group.getChildrenGroups();
							childrenGroups.remove(childGroup);
							childGroup = null;
						}
					}

					// The tree node is removed only when the parent Group was found.
					// removeNodeFromParent also takes the node's descendants out of the view.
					this.controlStructureTree.getTreeModel().removeNodeFromParent(selNode);
				}
			}
		}
	}
	
	
	/**
	 * Edit Resources
	 * @param resource to edit
	 */
	private void editResource (Resource resource)
	{
		// Each branch opens that type's dialog on the existing resource. A non-null result is the
		// object that replaces the old one at the same index in its parent Group's child list, and
		// it then becomes the selected node's user object. For example, children [A, R, B] with R
		// at index 1 become [A, B] after the remove and [A, R2, B] after the add at index 1, which
		// keeps the order.
		if (resource != null)
		{
			if (resource instanceof FunctionManagerResource)
			{
				JDialogFunctionManager jDialogFunctionManager = new JDialogFunctionManager((FunctionManagerResource)resource);
				if (jDialogFunctionManager.getFunctionManager() != null)
				{
					// The root manager has no parent Group, so this step is skipped for it and
					// only its own Group is updated below.
					Group parentGroup = getGroupFromResource (this.group,resource);
					if (parentGroup != null)
					{
						List<Resource> childrenResources = parentGroup.getChildrenResources();
						int index = childrenResources.indexOf(resource);
						childrenResources.remove(resource);
						childrenResources.add(index,jDialogFunctionManager.getFunctionManager());
					}
					
					// The manager's own Group must also point at the new object, otherwise
					// getGroupBelongingToFM would still compare against the old one.
					Group group = getGroupBelongingToFM (this.group,(FunctionManagerResource)resource);
					if (group != null)
					{
						try
						{
							group.setThisResource(jDialogFunctionManager.getFunctionManager());
						}
						catch (GroupException e)
						{
							logger.error("Can not add this Function Manager to its Group ",e);
							JOptionPane.showMessageDialog (this, "Can not add this Function Manager to a new Group ", "Error",  JOptionPane.ERROR_MESSAGE);
							return;
						}
						// The node updated is the current selection. Its user object is swapped
						// and reload(selNode) redraws it with the new resource.
						final DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) this.controlStructureTree.getLastSelectedPathComponent();
						selNode.setUserObject(jDialogFunctionManager.getFunctionManager());

						this.controlStructureTree.getTreeModel().reload(selNode);
					}
				}
			}
			else if (resource instanceof XdaqApplicationResource)
			{
				// full edition only if linked to a full configuration or Xdaq resources can be added
				JDialogXdaqApplication jDialogXdaqApplication = null;
				// Full editing is allowed when the group's directory is linked to a full
				// configuration or Xdaq resources can be added; otherwise the dialog gets false.
				if (this.group.getDirectory().isLinkedToFullConfiguration() || this.enabledAddXdaqResource)
				{
					jDialogXdaqApplication = new JDialogXdaqApplication ((XdaqApplicationResource)resource,true);					
				}
				else
				{
					jDialogXdaqApplication = new JDialogXdaqApplication ((XdaqApplicationResource)resource,false);
				}
				if (jDialogXdaqApplication.getXdaqApplication() != null)
				{
					Group parentGroup = getGroupFromResource (this.group,resource);
					if (parentGroup != null)
					{
						List<Resource> childrenResources = parentGroup.getChildrenResources();
						int index = childrenResources.indexOf(resource);
						childrenResources.remove(resource);
						childrenResources.add(index,jDialogXdaqApplication.getXdaqApplication());

						// The application is also listed by its executive. The executive is found
						// through XdaqConfigurationGenerator over the root group, and the new
						// object replaces the old one at the same position there.
						XdaqExecutiveResource xdaqExecutive = getXdaqExecutiveFromXdaqApplication (this.group, (XdaqApplicationResource)resource);
						if (xdaqExecutive != null)
						{
							List<XdaqApplicationResource> xdaqApplicationResources = xdaqExecutive.getApplications();
							int indexApplication = xdaqApplicationResources.indexOf(resource);
							xdaqApplicationResources.remove(resource);
							xdaqApplicationResources.add(indexApplication, jDialogXdaqApplication.getXdaqApplication());
						}
						
						final DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) this.controlStructureTree.getLastSelectedPathComponent();
						selNode.setUserObject(jDialogXdaqApplication.getXdaqApplication());

						this.controlStructureTree.getTreeModel().reload(selNode);
					}
					
					// Config connections keep direct source and destination references, so each
					// one pointing at the old application, matched by hashCode, is repointed to
					// the new one. The first ConfigException shows a message and stops the loop.
					if (this.group.getNumConfigConnections() > 0)
					{
						for (int i = 0;i<this.group.getNumConfigConnections();i++)
						{
							ConfigConnection connection = this.group.getConfigConnectionAt(i);

							if (connection.getSourceResource().hashCode() == resource.hashCode())
							{
								try {
									connection.setSourceResource(jDialogXdaqApplication.getXdaqApplication());
								} catch (ConfigException e) {
									logger.error("Can not edit this XdaqApplicationResource ",e);
									JOptionPane.showMessageDialog (this, "Can not edit this XdaqApplicationResource ", "Error",  JOptionPane.ERROR_MESSAGE);
									return;
								}
							}
							if (connection.getDestinationResource().hashCode() == resource.hashCode())
							{
								try {
									connection.setDestinationResource(jDialogXdaqApplication.getXdaqApplication());
								} catch (ConfigException e) {
									logger.error("Can not edit this XdaqApplicationResource ",e);
									JOptionPane.showMessageDialog (this, "Can not edit this XdaqApplicationResource ", "Error",  JOptionPane.ERROR_MESSAGE);
									return;
								}
							}
						}
					}
				}
			}
			else if (resource instanceof XdaqExecutiveResource)
			{
				
				// full edition only if linked to a full configuration or Xdaq resources can be added
				JDialogXdaqExecutive jDialogXdaqExecutive = null;
				// The same full-or-limited rule as for applications decides how the executive
				// dialog opens.
				if (this.group.getDirectory().isLinkedToFullConfiguration()|| this.enabledAddXdaqResource)
				{
					jDialogXdaqExecutive = new JDialogXdaqExecutive ((XdaqExecutiveResource)resource,true);
				}
				else
				{
					jDialogXdaqExecutive = new JDialogXdaqExecutive ((XdaqExecutiveResource)resource,false);					
				}
				
				if (jDialogXdaqExecutive.getXdaqExecutive() != null)
				{
					// The applications and config endpoints belong to the old executive object, so
					// they are moved to the new one returned by the dialog.
					XdaqExecutiveResource xdaqExecutive = (XdaqExecutiveResource)resource;
					XdaqExecutiveResource newXdaqExecutive = jDialogXdaqExecutive.getXdaqExecutive();
					if (xdaqExecutive.getNumApplications() > 0)
					{
						try
						{
							// Each application that had an executive parent is repointed to the
							// new executive, so its back-reference matches the list it now sits
							// in.
							newXdaqExecutive.setApplications(xdaqExecutive.getApplications());
							for (XdaqApplicationResource res : newXdaqExecutive.getApplications())
							{
								if (res.getXdaqExecutiveResourceParent() != null)
								{
									res.setXdaqExecutiveResourceParent(newXdaqExecutive);
								}
							}
						}
						catch (ResourceException e)
						{
							logger.error("Can not edit this XdaqExecutiveResource ",e);
							JOptionPane.showMessageDialog (this, "Can not edit this XdaqExecutiveResource ", "Error",  JOptionPane.ERROR_MESSAGE);
							return;
						}							
					}
					// The executive is then swapped into its parent Group's child list and into
					// the selected tree node.
					Group parentGroup = getGroupFromResource (this.group,xdaqExecutive);
					if (parentGroup != null)
					{
						List<Resource> childrenResources = parentGroup.getChildrenResources();
						int index = childrenResources.indexOf(xdaqExecutive);
						childrenResources.remove(xdaqExecutive);
						childrenResources.add(index,newXdaqExecutive);
						
						final DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) this.controlStructureTree.getLastSelectedPathComponent();
						selNode.setUserObject(newXdaqExecutive);
						this.controlStructureTree.getTreeModel().reload(selNode);
					}

					// Config endpoints are carried over only when the old executive has any.
					if (xdaqExecutive.getNumEndPoints() > 0)
					{
						try
						{
							newXdaqExecutive.setConfigEndpoints(xdaqExecutive.getConfigEndpoints());
						}
						catch (ResourceException e)
						{
							logger.error("Can not edit this XdaqExecutiveResource ",e);
							JOptionPane.showMessageDialog (this, "Can not edit this XdaqExecutiveResource ", "Error",  JOptionPane.ERROR_MESSAGE);
							return;
						}							
					}
				
					// As for applications, every connection whose source or destination has the
					// old executive's hashCode is repointed to the new executive.
					if (this.group.getNumConfigConnections() > 0)
					{
						for (int i = 0;i<this.group.getNumConfigConnections();i++)
						{
							ConfigConnection connection = this.group.getConfigConnectionAt(i);
							if (connection.getSourceResource().hashCode() == resource.hashCode())
							{
								try {
									connection.setSourceResource(newXdaqExecutive);
								} catch (ConfigException e) {
									logger.error("Can not edit this XdaqExecutiveResource ",e);
									JOptionPane.showMessageDialog (this, "Can not edit this XdaqExecutiveResource ", "Error",  JOptionPane.ERROR_MESSAGE);
									return;
								}
							}
							if (connection.getDestinationResource().hashCode() == resource.hashCode())
							{
								try {
									connection.setDestinationResource(newXdaqExecutive);
								} catch (ConfigException e) {
									logger.error("Can not edit this XdaqExecutiveResource ",e);
									JOptionPane.showMessageDialog (this, "Can not edit this XdaqExecutiveResource ", "Error",  JOptionPane.ERROR_MESSAGE);
									return;
								}
							}
						}
					}
				}
			}
			else if (resource instanceof JobControlResource)
			{
				// Job control resources have no cross-references handled here, so only the parent
				// Group's list and the tree node are updated.
				JDialogJobControl jDialogJobControl = new JDialogJobControl ((JobControlResource)resource);
				if (jDialogJobControl.getJobControl() != null)
				{
					Group parentGroup = getGroupFromResource (this.group,resource);
					if (parentGroup != null)
					{
						List<Resource> childrenResources = parentGroup.getChildrenResources();
						int index = childrenResources.indexOf(resource);
						childrenResources.remove(resource);
						childrenResources.add(index,jDialogJobControl.getJobControl());

						final DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) this.controlStructureTree.getLastSelectedPathComponent();
						selNode.setUserObject(jDialogJobControl.getJobControl());
						this.controlStructureTree.getTreeModel().reload(selNode);
					}
				}
			}
			else if (resource instanceof GenericResource)
			{
				// Generic resources are replaced in the same way, in the parent Group list and in
				// the selected node.
				JDialogGenericResource jDialogGenericResource = new JDialogGenericResource ((GenericResource)resource);
				if (jDialogGenericResource.getGenericResource() != null)
				{
					Group parentGroup = getGroupFromResource (this.group,resource);
					if (parentGroup != null)
					{
						List<Resource> childrenResources = parentGroup.getChildrenResources();
						int index = childrenResources.indexOf(resource);
						childrenResources.remove(resource);
						childrenResources.add(index,jDialogGenericResource.getGenericResource());

						final DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) this.controlStructureTree.getLastSelectedPathComponent();
						selNode.setUserObject(jDialogGenericResource.getGenericResource());
						this.controlStructureTree.getTreeModel().reload(selNode);
					}
				}
			}
			else if (resource instanceof SubsystemResource)
			{
				// Subsystem resources are replaced the same way; if no parent Group lists the
				// resource, neither the model nor the tree changes.
				JDialogSubSystem jDialogSubSystem = new JDialogSubSystem ((SubsystemResource)resource);
				if (jDialogSubSystem.getSubsystem() != null)
				{
					Group parentGroup = getGroupFromResource (this.group,resource);
					if (parentGroup != null)
					{
						List<Resource> childrenResources = parentGroup.getChildrenResources();
						int index = childrenResources.indexOf(resource);
						childrenResources.remove(resource);
						childrenResources.add(index,jDialogSubSystem.getSubsystem());

						final DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) this.controlStructureTree.getLastSelectedPathComponent();
						selNode.setUserObject(jDialogSubSystem.getSubsystem());
						this.controlStructureTree.getTreeModel().reload(selNode);
					}
				}
			}
		}
	}
	
	/**
	 * Return the tree
	 */
	public ControlStructureTree getControlStructureTree() {
		// Callers get the panel's own tree component and can change its selection or model
		// directly.
		return this.controlStructureTree;
	}
	
	
	/**
	 * Clean the tree
	 */
	public void clean ()
	{
		// Resets to the empty state: no copied resource, only the Function Manager add button
		// enabled, and the tree emptied through deleteTree. The group field is left as it was.
		this.copiedResource = null;
		this.jButtonPaste.setEnabled(false);		
		this.jButtonAddFunctionManager.setEnabled(true);
		this.jButtonAddGenericResource.setEnabled(false);
		this.jButtonAddJobControl.setEnabled(false);
		this.jButtonAddSubSystem.setEnabled(false);
		this.jButtonAddXdaqApplication.setEnabled(false);
		this.jButtonAddXdaqExecutive.setEnabled(false);
		this.controlStructureTree.deleteTree();
	}
	

	/**
	 * Clean the current tree and disable
	 */
	public void cleanAndDisable ()
	{
		// Differs from clean only in also disabling the Function Manager add button, so nothing
		// can be added until setEnabled(true) is called.
		this.copiedResource = null;
		this.jButtonPaste.setEnabled(false);		
		this.jButtonAddFunctionManager.setEnabled(false);
		this.jButtonAddGenericResource.setEnabled(false);
		this.jButtonAddJobControl.setEnabled(false);
		this.jButtonAddSubSystem.setEnabled(false);
		this.jButtonAddXdaqApplication.setEnabled(false);
		this.jButtonAddXdaqExecutive.setEnabled(false);
		this.controlStructureTree.deleteTree();
	}
	

	/**
	 * Enabled buttons depends on selected resource
	 */
	private void controlStructureTreeValueChanged(TreeSelectionEvent evt) {
		// With no selection the buttons keep their current state. Selecting a Function Manager
		// turns on every add button, with the two Xdaq ones following enabledAddXdaqResource;
		// selecting any other resource turns all of them off, because children can only go under a
		// manager.
		if (this.controlStructureTree.getSelectedResource() != null)
		{
			if (this.controlStructureTree.getSelectedResource() instanceof FunctionManagerResource)
			{
				this.jButtonAddFunctionManager.setEnabled(true);
				this.jButtonAddGenericResource.setEnabled(true);
				this.jButtonAddJobControl.setEnabled(true);
				this.jButtonAddSubSystem.setEnabled(true);
				this.jButtonAddXdaqApplication.setEnabled(this.enabledAddXdaqResource);
				this.jButtonAddXdaqExecutive.setEnabled(this.enabledAddXdaqResource);
			}
			else
			{
				this.jButtonAddFunctionManager.setEnabled(false);
				this.jButtonAddGenericResource.setEnabled(false);
				this.jButtonAddJobControl.setEnabled(false);
				this.jButtonAddSubSystem.setEnabled(false);
				this.jButtonAddXdaqApplication.setEnabled(false);
				this.jButtonAddXdaqExecutive.setEnabled(false);
			}
		}
	}
	
	
	@Override
	/**
	 * Enable / disable the tree and the buttons
	 */
	public void setEnabled(boolean enabled) {
		// Passes the state to the tree and to each button instead of relying on the container's
		// flag.
		this.controlStructureTree.setEnabled(enabled);
		this.jButtonAddFunctionManager.setEnabled(enabled);
		
		// When enabling, the child add buttons follow the selected resource as in
		// controlStructureTreeValueChanged; with no selection they are left unchanged.
		Resource resource = this.controlStructureTree.getSelectedResource();
		if (enabled && resource != null)
		{
			if (resource instanceof FunctionManagerResource)
			{
				this.jButtonAddGenericResource.setEnabled(true);
				this.jButtonAddJobControl.setEnabled(true);
				this.jButtonAddSubSystem.setEnabled(true);
				this.jButtonAddXdaqApplication.setEnabled(this.enabledAddXdaqResource);
				this.jButtonAddXdaqExecutive.setEnabled(this.enabledAddXdaqResource);
			}
			else
			{
				this.jButtonAddGenericResource.setEnabled(false);
				this.jButtonAddJobControl.setEnabled(false);
				this.jButtonAddSubSystem.setEnabled(false);
				this.jButtonAddXdaqApplication.setEnabled(false);
				this.jButtonAddXdaqExecutive.setEnabled(false);
			}
		}
		
		if (enabled)
		{
			// Paste comes back only while a copied resource is still held.
			if (this.copiedResource != null)
				this.jButtonPaste.setEnabled(true);			
			else
				this.jButtonPaste.setEnabled(false);			
		}
		
		// Disabling turns off every child add button whatever is selected.
		if (!enabled)
		{
			this.jButtonAddGenericResource.setEnabled(false);
			this.jButtonAddJobControl.setEnabled(false);
			this.jButtonAddSubSystem.setEnabled(false);
			this.jButtonAddXdaqApplication.setEnabled(false);
			this.jButtonAddXdaqExecutive.setEnabled(false);
		}
				
		// Copy and Delete simply follow the enabled state, since they check the selection
		// themselves.
		this.jButtonCopy.setEnabled(enabled);
		this.jButtonDelete.setEnabled(enabled);
	}
	
	
	/**
	 * Return the child Group that belongs to this Function Manager
	 * @param group
	 * @param fm
	 * @return Group
	 */
	private Group getGroupBelongingToFM (Group group, FunctionManagerResource fm)
	{
		// Depth-first search for the Group whose own resource has the same hashCode as fm. The
		// given Group is checked first, then each child Group in order, and the first match is
		// returned. Example: root R has children G1 and G2, and fm is owned by G3 under G2; R
		// fails, G1's subtree fails, G2 fails, G3 matches and is returned. A null group or no
		// match gives null.
		Group result = null;
		if (group != null)
		{
			// if we found the group to which it belongs
			if (group.getThisResource().hashCode() == fm.hashCode())
			{
				result = group;
			}
			else
			{
				for (int i = 0;i<group.getNumChildrenGroups();i++)
				{					
					Group childGroup = getGroupBelongingToFM (group.getChildGroupAt(i),fm);
					if (childGroup != null)
					{
						result = childGroup;
						break;
					}
				}
			}			
		}		
		return result;
	}
	

	/**
	 * Return the XdaqExecutiveResource of this XdaqApplicationResource
	 * @param group
	 * @param xdaqApplication
	 * @return XdaqExecutiveResource
	 */
	private XdaqExecutiveResource getXdaqExecutiveFromXdaqApplication (Group group, XdaqApplicationResource xdaqApplication)
	{
		// Builds an XdaqConfigurationGenerator over the group and scans every executive's
		// applications for one whose hashCode equals that of xdaqApplication. The loops do not
		// stop at a match, so if two executives list it the later one is returned. A generator
		// exception gives null.
		XdaqExecutiveResource result = null;
		if (group != null)
		{
			XdaqConfigurationGenerator xdaqConfigurationGenerator =  null;
			try
			{
				xdaqConfigurationGenerator = new XdaqConfigurationGenerator (group);
			} catch (XdaqConfigurationGeneratorException e)
			{
				return null;
			}
			
			for (int i = 0;i<xdaqConfigurationGenerator.getNumExecutives();i++)
			{				
				XdaqExecutiveResource xdaqExecutiveResource = xdaqConfigurationGenerator.getExecutiveAt(i);
				
				for (int y = 0;y<xdaqExecutiveResource.getNumApplications();y++)
				{
					XdaqApplicationResource xdaqApplicationResource = xdaqExecutiveResource.getApplicationAt(y);
					
					if (xdaqApplicationResource.hashCode() == xdaqApplication.hashCode())
					{
						result = xdaqExecutiveResource;						
					}
				}				
			}			
		}
		
		return result;
	}
	
	
	/**
	 * Return the group which is associated with this resource
	 * @param group to find
	 * @param resource to find
	 * @return Group
	 */
	private Group getGroupFromResource (Group group, Resource resource)
	{
		// Returns the Group that lists resource among its direct child resources. The given Group
		// is checked before its child Groups are searched in order, and the first Group found in
		// that depth-first order wins. Matching is by hashCode; null means no Group lists it, as
		// for a root manager that is only a Group's own resource.
		Group result = null;
		if (group != null)
		{
			for (int i = 0;i<group.getNumChildrenResources();i++)
			{
				Resource childResource = group.getChildResourceAt(i);
				if (childResource.hashCode() == resource.hashCode())
				{
					result = group;
				}
			}
			
			if (result == null)
			{
				for (int i = 0;i<group.getNumChildrenGroups();i++)
				{					
					Group childGroup = getGroupFromResource (group.getChildGroupAt(i),resource);
					if (childGroup != null)
					{
						result = childGroup;
						break;
					}
				}				
			}
		}		
		
		return result;
	}
	

	/**
	 * Set the group associated to this panel
	 * @param group to see
	 */
	public void setGroup (Group group) 
	{
		// A null group is ignored, keeping the current group and tree.
		if (group != null)
		{
			this.group = group;
			// The tree is rebuilt from the Group; the button states are not changed here.
			this.controlStructureTree.displayControlStructureTree(group);
		}
	}
	

	/**
	 * Return the group associated to this panel
	 * @return Group
	 */
	public Group getGroup()
	{
		return this.group;
	}
	
	
	/**
	 * The group summary can not be displayed
	 * @param noSummaryValue true no summary
	 */
	public void setNoSummary(boolean noSummaryValue)
	{
		// Read on each right-button release, so a change applies to the next popup.
		this.noSummary = noSummaryValue;
	}
	
	
	/**
	 * Mouse release on the tree
	 * display the resource summary
	 */
	private void controlStructureTreeMouseReleased(MouseEvent evt) {
		// The popup appears only for a right-button release over the node that is already
		// selected, and only when summaries are allowed. Its items are disabled so they act as
		// read-only labels.
		if (!noSummary && SwingUtilities.isRightMouseButton(evt))
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.controlStructureTree.getLastSelectedPathComponent();
			if (node != null)	
			{
				TreePath selPath = this.controlStructureTree.getPathForLocation(evt.getX(), evt.getY());
				if (selPath != null)
				{
					DefaultMutableTreeNode nodeSelected = (DefaultMutableTreeNode) selPath.getLastPathComponent();
					if (nodeSelected.equals(node) && nodeSelected.getUserObject() instanceof Resource)
					{
						Resource resource = (Resource) nodeSelected.getUserObject();
						JPopupMenu popup = new JPopupMenu();
						JMenuItem menuItemResourceSummary = new JMenuItem ("Resource summary :");
						menuItemResourceSummary.setEnabled(false);						
						popup.add(menuItemResourceSummary);

						JMenuItem menuItemName = new JMenuItem ("Name = " + resource.getName());
						menuItemName.setEnabled(false);
						popup.add(menuItemName);
						
						// getURI().toString() would fail on null, so the URI line is left out when
						// there is no URI.
						if (resource.getURI() != null)
						{
							JMenuItem menuItemURI = new JMenuItem ("URI = " + resource.getURI().toString());
							menuItemURI.setEnabled(false);
							popup.add(menuItemURI);
						}

						JMenuItem menuItemQualifiedResourceType = new JMenuItem ("QualifiedResourceType = " + resource.getQualifiedResourceType());
						menuItemQualifiedResourceType.setEnabled(false);
						popup.add(menuItemQualifiedResourceType);
						
						// Type-specific lines follow the common name, URI and type lines. A job
						// control, subsystem or generic resource shows only the common lines.
						if (resource instanceof FunctionManagerResource)
						{
							FunctionManagerResource functionManagerResource = (FunctionManagerResource)resource;

							JMenuItem menuItemClassName = new JMenuItem ("ClassName = " + functionManagerResource.getClassName());
							menuItemClassName.setEnabled(false);
							popup.add(menuItemClassName);
							
							if (functionManagerResource.getSourceURL() != null)
							{
								JMenuItem menuItemSourceURL = new JMenuItem ("SourceURL = " + functionManagerResource.getSourceURL().toString());
								menuItemSourceURL.setEnabled(false);
								popup.add(menuItemSourceURL);
							}
						}
						
						if (resource instanceof XdaqApplicationResource)
						{
							XdaqApplicationResource xdaqApplicationResource = (XdaqApplicationResource)resource;

							JMenuItem menuItemClassName = new JMenuItem ("ClassName = " + xdaqApplicationResource.getClassName());
							menuItemClassName.setEnabled(false);
							popup.add(menuItemClassName);

							JMenuItem menuItemModulePath = new JMenuItem ("ModulePath = " + xdaqApplicationResource.getModulePath());
							menuItemModulePath.setEnabled(false);
							popup.add(menuItemModulePath);

							JMenuItem menuItemXdaqPath = new JMenuItem ("XdaqPath = " + xdaqApplicationResource.getXdaqPath());
							menuItemXdaqPath.setEnabled(false);
							popup.add(menuItemXdaqPath);
							
							JMenuItem menuInstance = new JMenuItem ("Instance = " + xdaqApplicationResource.getInstance());
							menuInstance.setEnabled(false);
							popup.add(menuInstance);
						}
						
						if (resource instanceof XdaqExecutiveResource)
						{
							XdaqExecutiveResource xdaqExecutiveResource = (XdaqExecutiveResource)resource;
							
							// The log URL line is likewise skipped when it is null.
							if (xdaqExecutiveResource.getLogURL() != null)
							{
								JMenuItem menuItemLogURL = new JMenuItem ("LogURL = " + xdaqExecutiveResource.getLogURL());
								menuItemLogURL.setEnabled(false);
								popup.add(menuItemLogURL);
							}
							
							JMenuItem menuItemLogLevel = new JMenuItem ("LogLevel = " + xdaqExecutiveResource.getLogLevel());
							menuItemLogLevel.setEnabled(false);
							popup.add(menuItemLogLevel);
							
							JMenuItem menuItemPathToExecutive = new JMenuItem ("PathToExecutive = " + xdaqExecutiveResource.getPathToExecutive());
							menuItemPathToExecutive.setEnabled(false);
							popup.add(menuItemPathToExecutive);
							
							JMenuItem menuUnixUser = new JMenuItem ("UnixUser = " + xdaqExecutiveResource.getUnixUser());
							menuUnixUser.setEnabled(false);
							popup.add(menuUnixUser);
						}
						
						// The popup opens at the pointer position in the tree's coordinates.
						popup.show(evt.getComponent(), evt.getX(), evt.getY());
					}
				}
			}
		}
	}
	

	/**
	 * On double click the resource is edited
	 */
	private void controlStructureTreeMousePressed(MouseEvent evt) {
		// A double press on a row that holds a Resource opens editResource. getRowForLocation
		// returns -1 when the pointer is not on a row.
		int selRow = this.controlStructureTree.getRowForLocation(evt.getX(), evt.getY());
		TreePath selPath = this.controlStructureTree.getPathForLocation(evt.getX(), evt.getY());

		if (selPath != null)
		{
			DefaultMutableTreeNode nodeSelected = (DefaultMutableTreeNode) selPath.getLastPathComponent();
			if(selRow != -1 && evt.getClickCount() == 2 && nodeSelected.getUserObject() instanceof Resource)
			{
				editResource ((Resource)nodeSelected.getUserObject());
			}
		}
	}


	/**
	 * Allow or not to add Xdaq resources
	 * @param enabled true to allow
	 */
	public void setEnabledAddXdaqResource(boolean enabled) {
		// Takes effect at the next selection change or setEnabled call, and at the next copy,
		// delete or edit; the buttons are not updated now.
		this.enabledAddXdaqResource = enabled;
	}

}
