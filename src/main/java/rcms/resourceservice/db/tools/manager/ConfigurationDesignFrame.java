/*
 * Draws a resource configuration Group as a zoomable diagram of hosts, XDAQ executives, their
 * applications and virtual resources, with optional arrows for the configuration connections, and
 * lets the user toggle or edit the drawn resources. displayConfiguration stores the group, assigns
 * colors per network and per function manager, and rebuilds the two side tables. The first paint
 * then walks the group tree to fill the host map and the resource-to-group map. Any paint request
 * restarts a 50 ms timer, and its single firing lays out and draws the hosts in unscaled units
 * under a scale transform, recording each drawn box for mouse hit tests and arrow anchors. Clicks
 * scale those recorded boxes by the current factor, while table edits and zoom changes trigger a
 * fresh paint.
 */
package rcms.resourceservice.db.tools.manager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import rcms.resourceservice.db.Group;
import rcms.resourceservice.db.resource.Resource;
import rcms.resourceservice.db.resource.ResourceException;
import rcms.resourceservice.db.resource.config.ConfigConnection;
import rcms.resourceservice.db.resource.config.ConfigException;
import rcms.resourceservice.db.resource.config.ConfigSoapConnection;
import rcms.resourceservice.db.resource.fm.FunctionManagerResource;
import rcms.resourceservice.db.resource.service.VirtualResource;
import rcms.resourceservice.db.resource.xdaq.XdaqApplicationResource;
import rcms.resourceservice.db.resource.xdaq.XdaqExecutiveResource;
import rcms.resourceservice.db.tools.guicomponents.JDialogFunctionManager;
import rcms.resourceservice.db.tools.guicomponents.JDialogXdaqApplication;
import rcms.resourceservice.db.tools.guicomponents.JDialogXdaqExecutive;
import rcms.resourceservice.db.xdaq.config.XdaqConfigConnection;
import rcms.resourceservice.db.xdaq.config.XdaqConfigurationGenerator;
import rcms.resourceservice.db.xdaq.config.XdaqConfigurationGeneratorException;

/**
 * Holds the drawing state shared by the inner panel, the mouse handler and the Host boxes: scale,
 * recorded shapes, colors, disabled resources and the host map. It also listens to its own table
 * models, so ticking a network row repaints the diagram.
 */
public class ConfigurationDesignFrame extends javax.swing.JFrame implements TableModelListener {

	private static final long serialVersionUID = -2041185720379774991L;

	/**
	 * Opens an empty frame; until displayConfiguration is called the group stays null and the
	 * panel draws nothing but its background.
	 */
	public static void main(String[] args) {

		ConfigurationDesignFrame inst = new ConfigurationDesignFrame();
		inst.setVisible(true);
	}

	/**
	 * Root of the displayed configuration, set by displayConfiguration; while it is null
	 * paintConfiguration returns without drawing.
	 */
	private Group group = null;
	/**
	 * Whether connection arrows are drawn; set from the checkbox through setPaintConnection.
	 */
	private boolean paintConnection = false;
	/**
	 * Factor from layout units to screen pixels, applied as a transform both when drawing and when
	 * hit-testing clicks; zoom buttons and the wheel multiply or divide it by the typed step,
	 * never letting it fall below 1.0e-5.
	 */
	private double scale = 0.1;
	/**
	 * Palette handed out in order as each new logical network name is met; once all its entries
	 * are used, further networks get a random color.
	 */
	private static Color[] connectionsColors = { new Color(17, 40, 146), new Color(166, 4, 36),
			new Color(133, 200, 11), new Color(232, 162, 33), new Color(58, 121, 1), new Color(227, 40, 113),
			new Color(223, 198, 161), new Color(221, 98, 34), new Color(82, 7, 239), new Color(48, 18, 226),
			new Color(247, 24, 65), new Color(247, 169, 153), new Color(104, 227, 119), new Color(92, 171, 248),
			new Color(57, 95, 129), new Color(200, 62, 115), new Color(179, 76, 130), new Color(234, 175, 75),
			new Color(193, 98, 135), new Color(74, 62, 50), new Color(33, 138, 4), new Color(195, 241, 10),
			new Color(232, 200, 13), new Color(69, 62, 48), new Color(142, 31, 191), new Color(188, 137, 232),
			new Color(62, 0, 100), new Color(83, 38, 53), new Color(203, 67, 30), new Color(156, 225, 246),
			new Color(225, 87, 58), new Color(154, 253, 104), new Color(160, 40, 71), new Color(127, 23, 149),
			new Color(58, 148, 50), new Color(151, 123, 91), new Color(52, 254, 110), new Color(173, 118, 147),
			new Color(139, 9, 142), new Color(107, 255, 153), new Color(130, 11, 100), new Color(88, 197, 192),
			new Color(147, 5, 81), new Color(184, 246, 95), new Color(165, 218, 59), new Color(114, 211, 48),
			new Color(194, 187, 93), new Color(231, 213, 158), new Color(45, 44, 79), new Color(164, 143, 15) };

	/**
	 * Palette for function managers, indexed by how many URIs or resources already have a color;
	 * past its end colors are random.
	 */
	private static Color[] fmColors = { new Color(165, 218, 59), new Color(200, 11, 148), new Color(29, 187, 93),
			new Color(145, 213, 158), new Color(245, 44, 79), new Color(67, 143, 15), Color.red, Color.green,
			Color.blue, Color.yellow, Color.cyan, Color.orange, Color.magenta, new Color(147, 45, 81),
			new Color(184, 246, 95), new Color(160, 40, 171), new Color(27, 23, 149), new Color(58, 148, 50),
			new Color(151, 245, 91), new Color(52, 254, 110), new Color(173, 118, 147), new Color(139, 59, 142),
			Color.pink, new Color(107, 255, 153), new Color(130, 71, 100), new Color(88, 197, 192) };

	/**
	 * Maps each drawn box, in unscaled layout coordinates, to the resource it shows; filled while
	 * painting and scanned on mouse release after scaling each box.
	 */
	private Hashtable<Shape, Resource> hashtableCoordinateResources = new Hashtable<Shape, Resource>();
	/**
	 * Top-left corner, in layout units, of each drawn application or virtual resource box; arrows
	 * are anchored at these points, so they exist only after a host pass has painted.
	 */
	private Hashtable<Resource, Point> hashtableApplications = new Hashtable<Resource, Point>();
	/**
	 * Network name to arrow color; the key SOAP maps to black, other keys are logical network
	 * names of destination end points.
	 */
	private Hashtable<String, Color> hashtableConnectionsColors = new Hashtable<String, Color>();
	/**
	 * Function manager colors keyed by URI, used for applications that carry a parent FM URI.
	 */
	private Hashtable<URI, Color> hashtableFMColors = new Hashtable<URI, Color>();
	/**
	 * Function manager colors keyed by the resource itself, used when no URI is available.
	 */
	private Hashtable<Resource, Color> hashtableFMColorsResource = new Hashtable<Resource, Color>();
	/**
	 * Owning group of each executive, application, virtual resource and function manager, filled
	 * by getHosts during the first paint.
	 */
	private HashMap<Resource, Group> resourceGroup = new HashMap<Resource, Group>();

	/**
	 * Returns null for resources that getHosts has not registered.
	 */
	private Group getResourceGroup(Resource resource) {

		return resourceGroup.get(resource);
	}

	/**
	 * Resources toggled off by a left click: they are drawn in the darker application-box green
	 * and any connection touching them is skipped.
	 */
	private LinkedList<Resource> disabledApplications = new LinkedList<Resource>();
	/**
	 * Every group of the tree, in the order getFmColorsFromGroups visits them; each becomes one
	 * function manager table row.
	 */
	private LinkedList<Group> groups = new LinkedList<Group>();
	private JTable jTableNetwork;
	private JTable jTableFunctionManagers;
	private JScrollPane jScrollPaneNetwork;
	private JScrollPane jScrollPaneFunctionManagers;
	private JTextField jTextFieldScalingStep;
	/**
	 * Host name to Host box, built lazily on the first paint from the whole group tree;
	 * right-click edits swap resources inside these boxes.
	 */
	private HashMap<String, Host> hosts;

	/**
	 * Arrow shapes in layout units, built on the first paint with connections enabled and reused
	 * afterwards, so later passes only filter and clip them.
	 */
	private List<ConnectionShapeInfo> connectionShapes = null;

	/**
	 * Layout extent of the last host pass plus 25 units of padding, in unscaled units;
	 * updatePreferedSize scales it into the panel's preferred size.
	 */
	private Point preferedSize;

	private JScrollPane jScrollPane;
	private ConfigurationDesignPanel configurationDesignPanel;
	private JCheckBox jCheckBoxPaintConnections;
	private JButton jButtonZoomIn;
	private JButton jButtonZoomOut;
	/**
	 * Row rank of an executive role: hosts are sorted by it, and a change of rank starts a new row
	 * of hosts.
	 */
	private Map<String, Integer> compareMap = new HashMap<String, Integer>();

	/**
	 * Rank of the previous host's first executive role during a layout pass, or null when unknown;
	 * reset at the start of each paintHosts.
	 */
	Integer oldRole = null;

	/**
	 * Largest width and height seen in the current row of hosts; a new row moves down by this
	 * height plus HOST_SPACING.
	 */
	Point maxXY = new Point();

	public ConfigurationDesignFrame() {

		super();

		// EVM and RU share rank 5, so hosts of both roles sort together and stay in one row.
		compareMap.put("RCMS", 0);
		compareMap.put("GTPe", 1);
		compareMap.put("EFEDCrate", 2);
		compareMap.put("FRLCrate", 3);
		compareMap.put("FMMCrate", 4);
		compareMap.put("EVM", 5);
		compareMap.put("RU", 5);
		compareMap.put("BU", 6);
		compareMap.put("FU", 7);

		// Runs after compareMap is filled; the tables are created here with empty models and
		// replaced by displayConfiguration.
		initGUI();
	}

	/**
	 * Visible part of the scrolled panel in panel pixel coordinates, used to skip arrows that lie
	 * outside the view.
	 */
	private Rectangle getJScrollPaneVisibleArea(JScrollPane jScrollPane) {

		return new Rectangle(jScrollPane.getViewport().getViewPosition(), jScrollPane.getViewport().getSize());
	}

	private void initGUI() {

		try {
			setTitle("Configuration Design");
			GridBagLayout thisLayout = new GridBagLayout();
			// Row 0 holds the diagram, row 2 the checkbox, zoom buttons and step field, and row 4
			// the two tables.
			thisLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.1 };
			thisLayout.rowHeights = new int[] { 529, 15, 14, 12, 20 };
			thisLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1, 0.0, 0.0, 0.0, 0.1 };
			thisLayout.columnWidths = new int[] { 7, 20, 20, 20, 52, 19, 7, 20 };
			getContentPane().setLayout(thisLayout);

			// Closing disposes this frame instead of exiting the JVM.
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

			configurationDesignPanel = new ConfigurationDesignPanel();

			// One handler serves press, drag, release and wheel events, because drag panning needs
			// the press offset it stores.
			MouseHandler mouseHandler = new MouseHandler();
			configurationDesignPanel.addMouseListener(mouseHandler);
			configurationDesignPanel.addMouseMotionListener(mouseHandler);
			configurationDesignPanel.addMouseWheelListener(mouseHandler);

			// The viewport of this scroll pane is panned by dragging and sized from the preferred
			// size the redraw timer sets.
			jScrollPane = new JScrollPane(configurationDesignPanel);
			getContentPane().add(jScrollPane, new GridBagConstraints(0, 0, 8, 1, 2.0, 2.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

			jCheckBoxPaintConnections = new JCheckBox();
			jCheckBoxPaintConnections.setSelected(false);
			getContentPane().add(jCheckBoxPaintConnections, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			jCheckBoxPaintConnections.setText("Paint the connections");
			jCheckBoxPaintConnections.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {

					jCheckBoxPaintConnectionsActionPerformed(evt);
				}
			});

			jButtonZoomOut = new JButton();
			getContentPane().add(jButtonZoomOut, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			jButtonZoomOut.setText("ZoomOut -");
			jButtonZoomOut.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {

					jButtonZoomOutActionPerformed(evt);
				}
			});
			jButtonZoomIn = new JButton();
			getContentPane().add(jButtonZoomIn, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			jButtonZoomIn.setText("Zoom In +");
			jButtonZoomIn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {

					jButtonZoomInActionPerformed(evt);
				}
			});

			jTextFieldScalingStep = new JTextField();
			getContentPane().add(jTextFieldScalingStep, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jTextFieldScalingStep.setText("0.8");

			jScrollPaneNetwork = new JScrollPane();
			getContentPane().add(jScrollPaneNetwork, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

			// Built from the current, still empty, color table; the narrow first two columns hold
			// the checkbox and the swatch.
			jTableNetwork = new JTable(getNetworkTableModel());
			TableColumn column = null;
			column = jTableNetwork.getColumnModel().getColumn(0);
			column.setPreferredWidth(1);
			column = jTableNetwork.getColumnModel().getColumn(1);
			column.setPreferredWidth(1);
			column = jTableNetwork.getColumnModel().getColumn(2);
			column.setPreferredWidth(150);
			// Color cells show as swatches because the model reports each column's class from its
			// first row's value.
			jTableNetwork.setDefaultRenderer(Color.class, new ColorRenderer(true));

			jScrollPaneNetwork.setViewportView(jTableNetwork);

			jScrollPaneFunctionManagers = new JScrollPane();
			getContentPane().add(jScrollPaneFunctionManagers, new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

			jTableFunctionManagers = new JTable(getFunctiomManagersTableModel());
			TableColumn column1 = null;
			column1 = jTableFunctionManagers.getColumnModel().getColumn(0);
			column1.setPreferredWidth(1);
			column1 = jTableFunctionManagers.getColumnModel().getColumn(1);
			column1.setPreferredWidth(150);
			jTableFunctionManagers.setDefaultRenderer(Color.class, new ColorRenderer(true));
			// Releasing the mouse on a function manager row opens its edit dialog and, if the
			// dialog returns a resource, copies every field into the group's own resource.
			jTableFunctionManagers.addMouseListener(new MouseListener() {
				public void mouseReleased(MouseEvent arg0) {

					// No row selected, for example after a click below the last row.
					if (jTableFunctionManagers.getSelectedRow() < 0) {
						return;
					}
					// Column 1 holds the FunctionManagerResource itself; its toString is what the
					// table shows.
					FunctionManagerResource resource = (FunctionManagerResource) jTableFunctionManagers.getValueAt(
							jTableFunctionManagers.getSelectedRow(), 1);
					System.out.println(resource.toString());
					JDialogFunctionManager jDialogFMResource = new JDialogFunctionManager(resource);
					// The map is filled by getHosts, so before the diagram's first paint this is
					// null and the edit is not applied.
					Group parentGroup = getResourceGroup(resource);
					FunctionManagerResource newFM = jDialogFMResource.getFunctionManager();
					// A null result from the dialog leaves the resource unchanged.
					if (parentGroup != null && newFM != null) {
						// Fields are copied onto the existing object rather than replacing it, so
						// the group and the table row keep referring to the same resource.
						FunctionManagerResource fm = (FunctionManagerResource) parentGroup.getThisResource();
						try {
							fm.setAttributes(newFM.getAttributes());
							fm.setConfigFile(newFM.getConfigFile());
							fm.setDirectory(newFM.getDirectory());
							fm.setId(newFM.getId());
							fm.setName(newFM.getName());
							fm.setProperties(newFM.getProperties());
							fm.setQualifiedResourceType(newFM.getQualifiedResourceType());
							fm.setRole(newFM.getRole());
							fm.setURI(newFM.getURI());
							fm.setURL(newFM.getURL());
							fm.setURN(newFM.getURN());
							fm.setClassName(newFM.getClassName());
							fm.setSourceURL(newFM.getSourceURL());
							fm.setUserXml(newFM.getUserXml());
						} catch (ResourceException e) {
							// A setter failure stops the copy part-way and shows an error; fields
							// already copied keep their new values.
							e.printStackTrace();
							JOptionPane.showMessageDialog(null, "Can not edit this FunctionManagerResource ", "Error",
									JOptionPane.ERROR_MESSAGE);
							return;
						}
						((FunctionManagersTableModel) jTableFunctionManagers.getModel()).fireTableCellUpdated(
								jTableFunctionManagers.getSelectedRow(), 1);
					}

				}

				public void mouseClicked(MouseEvent e) {

				}

				public void mouseEntered(MouseEvent e) {

				}

				public void mouseExited(MouseEvent e) {

				}

				public void mousePressed(MouseEvent e) {

				}

			});

			jScrollPaneFunctionManagers.setViewportView(jTableFunctionManagers);
			pack();
			// pack lays the frame out first; this fixed size then overrides the packed size.
			this.setSize(1024, 800);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True from the first drag event until the following release; while set, connections are not
	 * drawn and the release is not treated as a click.
	 */
	private boolean dragging = false;

	/**
	 * Pans the view by dragging, zooms with the wheel, and on a plain release toggles or edits the
	 * resource under the pointer.
	 */
	private class MouseHandler implements MouseListener, MouseMotionListener, MouseWheelListener {

		/**
		 * Pointer position at the last press, in panel coordinates; drag deltas are measured from
		 * it.
		 */
		private int lastOffsetX;
		private int lastOffsetY;

		public void mouseDragged(MouseEvent e) {

			// Determine how much the mouse moved since the
			// initial click
			int newX = e.getX() - lastOffsetX;
			int newY = e.getY() - lastOffsetY;

			// Move the area visible in the scroll pane
			// by the same amount
			JViewport viewPort = jScrollPane.getViewport();
			Point vpp = viewPort.getViewPosition();

			// Moving the view position opposite to the pointer makes the content follow the
			// pointer. Example: a press at x 100 and a drag event at x 130 give newX 30, so the
			// view position moves 30 pixels left.
			vpp.translate(-newX, -newY);
			configurationDesignPanel.scrollRectToVisible(new Rectangle(vpp, viewPort.getSize()));
			// mouse drag
			dragging = true;
		}

		/**
		 * Only unit scrolling zooms, and only for a single notch: one notch up zooms in, one notch
		 * down zooms out; larger rotations do nothing.
		 */
		public void mouseWheelMoved(MouseWheelEvent e) {

			if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
				if (e.getWheelRotation() == -1) {
					configurationDesignPanel.zoomIn(getScalingStep());
				}
				if (e.getWheelRotation() == 1) {
					configurationDesignPanel.zoomOut(getScalingStep());
				}
			}
		}

		public void mousePressed(MouseEvent e) {

			// Save the coordinates of the click
			lastOffsetX = e.getX();
			lastOffsetY = e.getY();
			System.out.println("click");
		}

		public void mouseClicked(MouseEvent e) {

		}

		public void mouseEntered(MouseEvent e) {

		}

		public void mouseExited(MouseEvent e) {

		}

		public void mouseMoved(MouseEvent e) {

		}

		public void mouseReleased(MouseEvent e) {

			// A release that ends a drag only clears the flag; any other release is handled as a
			// click.
			if (!dragging) {
				Point p = e.getPoint();
				boolean found = false;
				// Boxes are stored in layout units, so each is scaled by the current factor before
				// testing the pointer's pixel position. Example: at scale 0.1 an application box
				// at (300, 1000) of size 250 by 15 covers pixels 30 to 55 across and 100 to 101.5
				// down.
				AffineTransform tx = new AffineTransform();
				tx.scale(scale, scale);
				// This first pass acts only on applications and virtual resources; executive boxes
				// enclose their application boxes, so executives are left to the second pass and a
				// click on an application never reaches its executive.
				for (Shape shape : hashtableCoordinateResources.keySet()) {
					if (tx.createTransformedShape(shape).contains(p)) {
						Resource resource = hashtableCoordinateResources.get(shape);
						// Left click toggles the application's disabled state, right click opens
						// its editor; either way the search stops at the first hit.
						if (resource instanceof XdaqApplicationResource) {
							if (SwingUtilities.isLeftMouseButton(e)) {
								mouseClickLeftOnResource(resource);
							} else if (SwingUtilities.isRightMouseButton(e)) {
								found = true;
								System.out.println("Right click on application resource ...");
								mouseClickRightOnApplicationResource(resource);
							}
							break;
						} else if (resource instanceof VirtualResource) {
							// Only a left click acts on a virtual resource; other buttons keep
							// scanning.
							if (SwingUtilities.isLeftMouseButton(e)) {
								mouseClickLeftOnResource(resource);
								break;
							}
							System.out.println("Found Virtual Resource");
						}
					}
				}
				// A right click that hit no application is tried against executive boxes, opening
				// the editor for the first executive containing the point.
				if (SwingUtilities.isRightMouseButton(e) && !found) {
					for (Shape shape : hashtableCoordinateResources.keySet()) {
						Resource resource = hashtableCoordinateResources.get(shape);
						if (tx.createTransformedShape(shape).contains(p)) {
							if (resource instanceof XdaqExecutiveResource) {
								System.out.println("Right click on executive resource ...");
								mouseClickRightOnExecutiveResource(resource);
								break;
							}
						}
					}
				}
			} else {
				dragging = false;
			}
			// Requests a repaint through the overridden paint, which restarts the redraw timer.
			configurationDesignPanel.update(configurationDesignPanel.getGraphics());
		}

		/**
		 * Toggles membership in disabledApplications, so a second left click on the same resource
		 * enables it again.
		 */
		private void mouseClickLeftOnResource(Resource resource) {

			if (disabledApplications == null) {
				disabledApplications = new LinkedList<Resource>();
			}
			if (disabledApplications.contains(resource)) {
				disabledApplications.remove(resource);
			} else {
				disabledApplications.add(resource);
			}
		}

		/**
		 * Replaces the executive with the one the dialog returns, keeping it at the same position
		 * in its group and host; the old executive's applications are moved over when it has any.
		 */
		private void mouseClickRightOnExecutiveResource(Resource resource) {

			JDialogXdaqExecutive jDialogXdaqExecutive = new JDialogXdaqExecutive((XdaqExecutiveResource) resource, true);
			if (jDialogXdaqExecutive.getXdaqExecutive() != null) {
				XdaqExecutiveResource xdaqExecutive = (XdaqExecutiveResource) resource;
				XdaqExecutiveResource newXdaqExecutive = jDialogXdaqExecutive.getXdaqExecutive();
				if (xdaqExecutive.getNumApplications() > 0) {
					try {
						newXdaqExecutive.setApplications(xdaqExecutive.getApplications());
					} catch (ResourceException e1) {
						JOptionPane.showMessageDialog(null, "Can not edit this XdaqExecutiveResource ", "Error",
								JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				// Without a registered group the new executive is built but placed nowhere.
				Group parentGroup = getResourceGroup(xdaqExecutive);
				if (parentGroup != null) {
					List<Resource> childrenResources = parentGroup.getChildrenResources();
					// Reinserting at the old index keeps the group's children in their previous
					// order.
					int index = childrenResources.indexOf(xdaqExecutive);
					childrenResources.remove(xdaqExecutive);
					childrenResources.add(index, newXdaqExecutive);
					resourceGroup.put(newXdaqExecutive, parentGroup);
					// Both steps look up the host by the old executive's host name, so the
					// replacement is drawn in the same host box.
					hosts.get(xdaqExecutive.getHostName()).removeExecutive(xdaqExecutive);
					hosts.get(xdaqExecutive.getHostName()).addExecutive(newXdaqExecutive);
				}
			}
		}

		/**
		 * Swaps the edited application in everywhere the old object is referenced: the group's
		 * children, the owning-group map, the host's application list, the executive's application
		 * list and every connection endpoint.
		 */
		private void mouseClickRightOnApplicationResource(Resource resource) {

			JDialogXdaqApplication jDialogXdaqApplication = new JDialogXdaqApplication(
					(XdaqApplicationResource) resource, true);
			if (jDialogXdaqApplication.getXdaqApplication() != null) {
				Group parentGroup = getResourceGroup(resource);
				if (parentGroup != null) {
					List<Resource> childrenResources = parentGroup.getChildrenResources();
					int index = childrenResources.indexOf(resource);
					childrenResources.remove(resource);
					childrenResources.add(index, jDialogXdaqApplication.getXdaqApplication());
					resourceGroup.put(jDialogXdaqApplication.getXdaqApplication(),
							parentGroup);
					hosts.get(resource.getHostName()).removeApplication((XdaqApplicationResource) resource);
					hosts.get(resource.getHostName()).addApplication(
							jDialogXdaqApplication.getXdaqApplication());
					// The executive is searched in the whole displayed tree, not only in the
					// parent group.
					XdaqExecutiveResource xdaqExecutive = getXdaqExecutiveFromXdaqApplication(group,
							(XdaqApplicationResource) resource);
					if (xdaqExecutive != null) {
						List<XdaqApplicationResource> xdaqApplicationResources = xdaqExecutive.getApplications();
						int indexApplication = xdaqApplicationResources.indexOf(resource);
						xdaqApplicationResources.remove(resource);
						xdaqApplicationResources.add(indexApplication,
								jDialogXdaqApplication.getXdaqApplication());
					}
				}

				// find configConnections for this application and change it
				for (ConfigConnection connection : group.getConfigConnections()) {
					// Endpoints are matched by hash code rather than by reference; a failure on
					// either endpoint stops the update and leaves later connections unchanged.
					if (connection.getSourceResource().hashCode() == resource.hashCode()) {
						try {
							connection.setSourceResource((Resource) jDialogXdaqApplication.getXdaqApplication());
						} catch (ConfigException e1) {
							JOptionPane.showMessageDialog(null, "Can not edit this XdaqApplicationResource ", "Error",
									JOptionPane.ERROR_MESSAGE);
							return;
						}
					}
					if (connection.getDestinationResource().hashCode() == resource.hashCode()) {
						try {
							connection.setDestinationResource((Resource) jDialogXdaqApplication.getXdaqApplication());
						} catch (ConfigException e1) {
							JOptionPane.showMessageDialog(null, "Can not edit this XdaqApplicationResource ", "Error",
									JOptionPane.ERROR_MESSAGE);
							return;
						}
					}
				}
			}

		}

		/**
		 * Finds the executive listing the given application by building a configuration generator
		 * over the group and scanning its executives; applications are matched by hash code and,
		 * since the loop does not stop, the last match wins. Returns null for a null group or when
		 * the generator cannot be built, after showing an error.
		 */
		private XdaqExecutiveResource getXdaqExecutiveFromXdaqApplication(Group group,
				XdaqApplicationResource xdaqApplication) {

			XdaqExecutiveResource result = null;
			if (group != null) {
				XdaqConfigurationGenerator xdaqConfigurationGenerator = null;
				try {
					xdaqConfigurationGenerator = new XdaqConfigurationGenerator(group);
				} catch (XdaqConfigurationGeneratorException e) {
					JOptionPane.showMessageDialog(null, "Can not edit this XdaqApplicationResource ", "Error",
							JOptionPane.ERROR_MESSAGE);
					return result;
				}
				for (XdaqExecutiveResource xdaqExecutiveResource : xdaqConfigurationGenerator.getExecutives()) {
					for (XdaqApplicationResource xdaqApplicationResource : xdaqExecutiveResource.getApplications()) {
						if (xdaqApplicationResource.hashCode() == xdaqApplication.hashCode()) {
							result = xdaqExecutiveResource;
						}
					}
				}
			}
			return result;
		}
	}

	/**
	 * Stores the group, assigns colors to networks and function managers, and rebuilds both
	 * tables; the frame then listens to the new models so table edits repaint.
	 */
	public void displayConfiguration(Group group) {

		this.group = group;
		if (group != null) {
			// Counts networks colored in this call, so the first network new to this call takes
			// palette entry 0 and the 51st and later get random colors.
			int colorNumber = 0;
			for (ConfigConnection connection : group.getConfigConnections()) {
				// SOAP connections all share one black entry, whatever their end points.
				if (connection instanceof ConfigSoapConnection) {
					if (hashtableConnectionsColors.get("SOAP") == null) {
						hashtableConnectionsColors.put("SOAP", Color.black);
					}
				} else if (connection instanceof XdaqConfigConnection) {
					// Other XDAQ connections are grouped by the destination end point's logical
					// network name.
					XdaqConfigConnection xdaqConfigConnection = (XdaqConfigConnection) connection;
					if (hashtableConnectionsColors.get(xdaqConfigConnection.getDestinationEndPoint()
							.getLogicalNetworkName()) == null) {
						Color color = null;
						if (connectionsColors.length > colorNumber) {
							color = connectionsColors[colorNumber];
						} else {

							Random random = new Random();
							color = new Color(random.nextInt(256), random.nextInt(256), random.nextInt(256));
						}
						hashtableConnectionsColors.put(xdaqConfigConnection.getDestinationEndPoint()
								.getLogicalNetworkName(), color);
						colorNumber++;
					}
				}
			}

			// Pre-assigns function manager colors in tree order, so the colors match the table
			// rows, and fills the groups list.
			getFmColorsFromGroups(group);
		}
		// The new models replace the old ones, so the listener has to be added again each time.
		jTableNetwork.setModel(getNetworkTableModel());
		jTableNetwork.getModel().addTableModelListener(this);
		jTableFunctionManagers.setModel(getFunctiomManagersTableModel());
		jTableFunctionManagers.getModel().addTableModelListener(this);
	}

	/**
	 * Visits groups depth-first, parent before children; asking for a color is enough to assign
	 * one, so this visit order fixes which palette entry each function manager gets.
	 */
	private void getFmColorsFromGroups(Group group) {

		// function manager found
		configurationDesignPanel.getColor(group.getThisResource().getURI());
		configurationDesignPanel.getColorFromFM(group.getThisResource());
		groups.add(group);
		for (Group childGroup : group.getChildrenGroups()) {
			// recursive method
			getFmColorsFromGroups(childGroup);
		}
	}

	/**
	 * Ticking the box checks every network row and enables the table, unticking unchecks them all
	 * and disables it; each row change fires a table event that repaints.
	 */
	private void jCheckBoxPaintConnectionsActionPerformed(ActionEvent evt) {

		if (jCheckBoxPaintConnections.isSelected()) {
			selectAllNetwork();
			jTableNetwork.setEnabled(true);
		} else {
			unselectAllNetwork();
			jTableNetwork.setEnabled(false);
		}
		configurationDesignPanel.setPaintConnection(jCheckBoxPaintConnections.isSelected());
	}

	private void jButtonZoomOutActionPerformed(ActionEvent evt) {

		configurationDesignPanel.zoomOut(getScalingStep());
	}

	private void jButtonZoomInActionPerformed(ActionEvent evt) {

		configurationDesignPanel.zoomIn(getScalingStep());
	}

	/**
	 * The scaling step typed by the user, or null (after telling the user) if it is not a positive number.
	 */
	private Double getScalingStep() {

		try {
			Double step = Double.valueOf(jTextFieldScalingStep.getText());
			// Rejects zero, negatives, infinity and NaN, since NaN fails the greater-than test; a
			// step above 1 makes zoomIn shrink and zoomOut enlarge.
			if (step > 0 && !step.isInfinite()) {
				return step;
			}
		} catch (NumberFormatException e) {
			// not a number: told below
		}
		JOptionPane.showMessageDialog(null, "The scaling step must be a positive number: "
				+ jTextFieldScalingStep.getText(), "Error", JOptionPane.ERROR_MESSAGE);
		return null;
	}

	/**
	 * Any change in either table model, such as a network checkbox, redraws the diagram.
	 */
	@Override
	public void tableChanged(TableModelEvent e) {

		configurationDesignPanel.repaint();
	}

	/**
	 * Builds one row per visited group, colored by URI when the function manager has one and
	 * otherwise by the resource, the same two lookups paintApplication uses.
	 */
	private FunctionManagersTableModel getFunctiomManagersTableModel() {

		FunctionManagersTableModel functionManagersModel = new FunctionManagersTableModel();
		Color fmColor = null;
		for (Group val : groups) {
			if (val.getThisResource().getURI() != null) {
				fmColor = configurationDesignPanel.getColor(val.getThisResource().getURI());
			} else {
				fmColor = configurationDesignPanel.getColorFromFM(val.getThisResource());
			}
			// Each group's own resource is cast to FunctionManagerResource, as getHosts also does.
			functionManagersModel.addRow((FunctionManagerResource) val.getThisResource(), fmColor);
		}
		return functionManagersModel;
	}

	/**
	 * One row per known network, initially unchecked; Hashtable iteration order decides the row
	 * order.
	 */
	private NetworkTableModel getNetworkTableModel() {

		NetworkTableModel networkModel = new NetworkTableModel();
		for (Map.Entry<String, Color> entry : hashtableConnectionsColors.entrySet()) {
			networkModel.addRow(entry.getKey(), entry.getValue());
		}

		return networkModel;
	}

	/**
	 * Goes through setValueAt so each change fires an event and the diagram repaints.
	 */
	private void selectAllNetwork() {

		for (int i = 0; i < jTableNetwork.getModel().getRowCount(); i++) {
			jTableNetwork.getModel().setValueAt(true, i, 0);
		}
	}

	private void unselectAllNetwork() {

		for (int i = 0; i < jTableNetwork.getModel().getRowCount(); i++) {
			jTableNetwork.getModel().setValueAt(false, i, 0);
		}
	}

	/**
	 * Scrollable drawing surface: paint requests collapse into one timed redraw that lays out
	 * hosts and arrows under the current scale, then resizes the panel to the drawn extent.
	 */
	private class ConfigurationDesignPanel extends JPanel {

		private static final long serialVersionUID = -2036066810240747560L;
		/**
		 * Used only to place arrow anchors and their dots; Host lays out boxes with its own
		 * application width of 250.
		 */
		private final double APPLICATION_HEIGHT = 15;
		private final double APPLICATION_WIDTH = 230;
		/**
		 * Horizontal gap between neighbouring host boxes in a row, in layout units.
		 */
		private final int HOSTS_SPACING = 50;
		/**
		 * Diameter of the dot drawn at each arrow's source anchor; the arrow line also starts and
		 * ends two thirds of it away from the anchors.
		 */
		private final double CONNECTION_POINT_DIAMETER = 6;

		public ConfigurationDesignPanel() {

			super();
			// One-shot, so each restart pushes the redraw 50 ms later and a burst of paint
			// requests draws once.
			repaintTimer.setRepeats(false);
			this.setDoubleBuffered(true);
		}

		/**
		 * Swing timers fire on the event thread, so the redraw runs there. Painting fills
		 * preferedSize, which updatePreferedSize then scales, and revalidate lets the scroll pane
		 * pick up the new size.
		 */
		private Timer repaintTimer = new Timer(50, new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				doPaint();
				updatePreferedSize();
				revalidate();
			}
		});

		/**
		 * Draws outside Swing's paint cycle on a fresh Graphics from getGraphics, which is why it
		 * is disposed afterwards.
		 */
		private void doPaint() {

			Graphics g = getGraphics();
			try {
			// Erases the previous drawing, since the overridden paint does not.
			clear(g);
			Graphics2D g2d = (Graphics2D) g;
			AffineTransform tx = new AffineTransform();
			tx.scale(scale, scale);
			// Replaces the graphics transform with a pure scale, so every layout coordinate below
			// is in unscaled units. Example: at scale 0.1 a host at x 4600 lands at pixel 460.
			g2d.setTransform(tx);

			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);

			paintConfiguration(g2d);
			} finally {
				g.dispose();
			}
		}

		@Override
		public void paint(Graphics g) {

			// Drawing is deferred to the timer; nothing is drawn here and the passed Graphics is
			// not used.
			repaintTimer.restart();
		}

		/**
		 * Unscaled extent from the last host pass, or null before any pass.
		 */
		private Point getPaintedHostsDimensions() {

			return ConfigurationDesignFrame.this.preferedSize;
		}

		/**
		 * Sums host widths plus spacing and takes the tallest host, treating all hosts as one row.
		 */
		@Deprecated
		private Point getHostsDimensions() {

			if (hosts == null) {
				hosts = new HashMap<String, Host>();
				getHosts(group);
			}
			Point dimensions = new Point();
			for (Host h : hosts.values()) {
				if (dimensions.y < h.getHostBoxSize().y) {
					dimensions.y = h.getHostBoxSize().y;
				}
				dimensions.x += (h.getHostBoxSize().x + HOSTS_SPACING);
			}
			return dimensions;
		}

		/**
		 * Hosts are painted before arrows because painting them records the application positions
		 * the arrows are anchored to.
		 */
		private void paintConfiguration(Graphics2D g2d) {

			if (group == null) {
				return;
			}

			// Built once; later edits update this map in place instead of rebuilding it.
			if (hosts == null) {
				hosts = new HashMap<String, Host>();
				getHosts(group);
			}
			// paint rectangles hosts
			paintHosts(g2d, new Point());
			// paint connections
			if (paintConnection && !dragging) {
				// The first time, arrows are built and drawn without the network-table and
				// disabled checks; later passes draw the cached arrows with those checks.
				if (connectionShapes != null) {
					paintConnectionShapes(g2d);
				} else {
					getConnectionShapes(g2d);
				}
			}
		}

		/**
		 * Prints, for each resource host:port, the distinct end point ports used by XDAQ
		 * connections.
		 */
		@SuppressWarnings("unused")
		private void debugDataPorts() {

			HashMap<String, List<String>> test = new HashMap<String, List<String>>();
			for (ConfigConnection r : group.getConfigConnections()) {
				if (r instanceof XdaqConfigConnection) {
					// getting source
					List<String> list = test.get(r.getSourceResource().getHostName() + ":"
							+ r.getSourceResource().getPortNumber());
					if (list == null) {
						list = new LinkedList<String>();
						test.put(r.getSourceResource().getHostName() + ":" + r.getSourceResource().getPortNumber(),
								list);
					}
					if (!list.contains(((XdaqConfigConnection) r).getSourceEndPoint().getPortNumber())) {
						list.add(((XdaqConfigConnection) r).getSourceEndPoint().getPortNumber());
					}
					// getting destination
					list = test.get(r.getDestinationResource().getHostName() + ":"
							+ r.getDestinationResource().getPortNumber());
					if (list == null) {
						list = new LinkedList<String>();
						test.put(r.getDestinationResource().getHostName() + ":"
								+ r.getDestinationResource().getPortNumber(), list);
					}
					if (!list.contains(((XdaqConfigConnection) r).getDestinationEndPoint().getPortNumber())) {
						list.add(((XdaqConfigConnection) r).getDestinationEndPoint().getPortNumber());
					}

				}
			}

			for (Map.Entry<String, List<String>> e : test.entrySet()) {
				System.out.println(e.getKey() + " : " + e.getValue().toString());
			}
		}

		/**
		 * Lays hosts out left to right in rank order, with row wrapping decided inside
		 * Host.paintHost; the passed position is replaced, and the one position object is moved
		 * both here and inside paintHost.
		 */
		private void paintHosts(Graphics2D g2d, Point currentPosition) {

			// Row state shared with Host.paintHost is cleared so each pass starts at the first
			// row.
			oldRole = null;
			maxXY = new Point();

			currentPosition = new Point();
			Point oldSize = null;
			Point size = null;
			Point windowSize = new Point();
			Rectangle area = getJScrollPaneVisibleArea(jScrollPane);
			LinkedList<Host> hostList = new LinkedList<Host>(hosts.values());
			// Sorts by first executive's role rank, then by host name, so hosts of one role sit
			// next to each other and rows break only at rank changes.
			Collections.sort(hostList, new ComparatorHostByExecutiveRole());
			int maxXSize = 0;
			int maxYSize = 0;
			for (Host host : hostList) {
				// paintHost may move currentPosition to the start of a new row before drawing, so
				// extents are measured after the call.
				size = host.paintHost(g2d, currentPosition, area, oldSize);
				if (size != null) {
					// Extents include the spacing after the last host of a row. Example: a
					// 460-wide host drawn at x 0 gives maxXSize 510.
					maxXSize = Math.max(maxXSize, currentPosition.x + size.x + HOSTS_SPACING);
					maxYSize = Math.max(maxYSize, currentPosition.y + size.y);
					// Empty hosts return (0, 0) and take no space.
					if (!size.equals(new Point(0, 0))) {
						currentPosition.x += (size.x + HOSTS_SPACING);
						oldSize = new Point(size);
					}
				}
			}

			System.out.println("finished painting at : " + windowSize);
			windowSize.x = maxXSize;
			windowSize.y = maxYSize;

			// Padding of 25 layout units on the right and bottom.
			windowSize.x += 25;
			windowSize.y += 25;
			preferedSize = windowSize;
		}

		/**
		 * Roles not in compareMap rank 99, after every listed role.
		 */
		private Integer getCompareValue(String val) {

			Integer result = compareMap.get(val);
			if (result == null) {
				return 99;
			}
			return result;
		}

		private class ComparatorHostByExecutiveRole implements Comparator<Host> {

			/**
			 * Uses the rank only when both hosts have a first executive with a role and the ranks
			 * differ; otherwise hosts are ordered by name.
			 */
			public int compare(Host o1, Host o2) {

				if (o1 instanceof Host && o2 instanceof Host) {
					Integer result = null;
					if (o1.getExecutives() != null && o1.getExecutives().size() > 0
							&& o1.getExecutives().get(0).getRole() != null && o2.getExecutives() != null
							&& o2.getExecutives().size() > 0 && o2.getExecutives().get(0).getRole() != null) {
						result = getCompareValue(o1.getExecutives().get(0).getRole()).compareTo(
								getCompareValue(o2.getExecutives().get(0).getRole()));
					}
					if (result != null && result != 0) {
						return result;
					} else {
						return o1.getName().compareTo(o2.getName());
					}
				} else {
					throw new ClassCastException();
				}
			}
		}

		/**
		 * Prints each host with its applications and executives and the name of each owning
		 * group's resource; every printed resource must be in resourceGroup.
		 */
		@SuppressWarnings("unused")
		private void debugHosts(HashMap<String, Host> hosts) {

			for (Host host : hosts.values()) {
				System.out.println();
				System.out.println("Host: " + host.toString());
				if (host.getApplications() != null) {
					for (XdaqApplicationResource application : host.getApplications()) {
						System.out.println("--" + application + ":"
								+ getResourceGroup(application).getThisResource().getName());
					}
				}
				if (host.getExecutives() != null) {
					for (XdaqExecutiveResource executive : host.getExecutives()) {
						System.out.println("--" + executive + ":"
								+ getResourceGroup(executive).getThisResource().getName());
						for (XdaqApplicationResource application : executive.getApplications()) {
							System.out.println("----" + application);
						}
					}
				}
			}
		}

		/**
		 * Walks the group tree depth-first, placing every child executive, application and virtual
		 * resource into the Host named by its host name and recording its owning group; returns
		 * the shared hosts map.
		 */
		private HashMap<String, Host> getHosts(Group group) {

			for (Resource resource : group.getChildrenResources()) {
				Host host = hosts.get(resource.getHostName());
				if (host == null) {
					host = new Host(resource.getHostName());
				}
				// Resources of other types still create a Host entry; paintHost skips hosts
				// without executives or virtual resources.
				hosts.put(resource.getHostName(), host);
				if (resource instanceof XdaqExecutiveResource) {
					host.addExecutive((XdaqExecutiveResource) resource);
					resourceGroup.put((XdaqExecutiveResource) resource, group);
				}
				if (resource instanceof XdaqApplicationResource) {
					host.addApplication((XdaqApplicationResource) resource);
					resourceGroup.put((XdaqApplicationResource) resource, group);
				}
			}
			// The function manager maps to the group it heads, which is how the table's edit
			// handler finds it.
			resourceGroup.put((FunctionManagerResource) group.getThisResource(), group);

			for (VirtualResource virtual : group.getVirtualResources()) {
				Host host = hosts.get(virtual.getHostName());
				if (host == null) {
					host = new Host(virtual.getHostName());
				}
				hosts.put(virtual.getHostName(), host);
				host.addVirtual(virtual, group);
				resourceGroup.put(virtual, group);
			}

			for (Group childGroup : group.getChildrenGroups()) {
				// recursive method
				getHosts(childGroup);
			}

			return hosts;
		}

		/**
		 * Builds one arrow per connection whose two endpoints have both been drawn, colors it by
		 * network, then paints and caches it; connections with an undrawn endpoint get no shape.
		 */
		private void getConnectionShapes(Graphics2D g2d) {

			// find out connection color and paint it
			System.out.println("getting arrows");
			// Counts only networks still missing from the color table, so colors set by
			// displayConfiguration are kept.
			int colorNumber = 0;
			String network = "";
			connectionShapes = new ArrayList<ConnectionShapeInfo>();
			for (ConfigConnection connection : group.getConfigConnections()) {
				Color color = null;
				if (connection instanceof ConfigSoapConnection) {
					network = "SOAP";
					color = Color.black;
					if (hashtableConnectionsColors.get(network) == null) {
						hashtableConnectionsColors.put(network, color);
					}
				} else if (connection instanceof XdaqConfigConnection) {
					XdaqConfigConnection xdaqConfigConnection = (XdaqConfigConnection) connection;
					network = xdaqConfigConnection.getDestinationEndPoint().getLogicalNetworkName();
					color = hashtableConnectionsColors.get(network);
					if (color == null) {
						if (connectionsColors.length > colorNumber) {
							color = connectionsColors[colorNumber];
						} else {
							Random random = new Random();
							color = new Color(random.nextInt(256), random.nextInt(256), random.nextInt(256));
						}
						hashtableConnectionsColors.put(network, color);
						colorNumber++;
					}
				}
				// Positions are the top-left corners recorded by paintApplication and paintVirtual
				// in the host pass that just ran.
				Point source = hashtableApplications.get(connection.getSourceResource());
				Point destination = hashtableApplications.get(connection.getDestinationResource());
				if (source != null && destination != null) {
					Point sourceTemp = new Point(source);
					Point destinationTemp = new Point(destination);
					// Copies are adjusted so the recorded positions stay untouched.
					calculateCoordinates(sourceTemp, destinationTemp);
					Shape connectionShape = getArrow(sourceTemp, destinationTemp);
					// Dots are centred on the adjusted anchors.
					Shape sourceNode = new Ellipse2D.Double(sourceTemp.getX() - CONNECTION_POINT_DIAMETER / 2,
							sourceTemp.getY() - CONNECTION_POINT_DIAMETER / 2, CONNECTION_POINT_DIAMETER,
							CONNECTION_POINT_DIAMETER);
					Shape destinationNode = new Ellipse2D.Double(destinationTemp.getX() - CONNECTION_POINT_DIAMETER
							/ 2, destinationTemp.getY() - CONNECTION_POINT_DIAMETER / 2, CONNECTION_POINT_DIAMETER,
							CONNECTION_POINT_DIAMETER);
					ConnectionShapeInfo connectionShapeInfo = new ConnectionShapeInfo(connectionShape, color, network,
							sourceNode, destinationNode, connection);
					// Dashed pattern of 6 on and 6 off; paintArrow applies it only to the SOAP
					// network.
					BasicStroke soapStroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER,
							10.0f, new float[] { 6.0f, 6.0f }, 0.0f);

					paintArrow(g2d, connectionShapeInfo, soapStroke);
					connectionShapes.add(connectionShapeInfo);
				}
			}

		}

		/*
		 * This method modifies the source and destination coordinates to make an
		 * effect that applications borders are painted in paralell.
		 */
		private void calculateCoordinates(Point source, Point destination) {

			// The upper box is left from its bottom edge and the lower box entered at its top.
			// Example: source (100, 200) and destination (400, 350): the destination is lower, so
			// the source y becomes 215; with width 230 the source x becomes 157 and the
			// destination x 572. Equal y values leave both on the top edge.
			if (destination.getY() > source.getY()) {
				source.y += APPLICATION_HEIGHT;
			} else if (source.getY() > destination.getY()) {
				destination.y += APPLICATION_HEIGHT;
			}

			source.x += (int) (0.25 * APPLICATION_WIDTH);
			destination.x += (int) (0.75 * APPLICATION_WIDTH);

		}

		/**
		 * Redraws cached arrows whose network row is checked, whose endpoints are both enabled,
		 * and whose scaled bounds meet the visible area.
		 */
		private void paintConnectionShapes(Graphics2D g2d) {

			// check if window enabled, network enabled and paint

			BasicStroke soapStroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f,
					new float[] { 6.0f, 6.0f }, 0.0f);
			Rectangle area = getJScrollPaneVisibleArea(jScrollPane);
			AffineTransform tx = new AffineTransform();
			tx.scale(scale, scale);
			for (ConnectionShapeInfo connectionShapeInfo : connectionShapes) {
				Shape transformedShape = tx.createTransformedShape(connectionShapeInfo.getShape());
				// Scans every table row for each arrow, so the work grows with arrows times
				// networks.
				for (int i = 0; i < jTableNetwork.getModel().getRowCount(); i++) {
					if (jTableNetwork.getModel().getValueAt(i, 0).equals(true)
							&& jTableNetwork.getModel().getValueAt(i, 2).toString()
									.equals(connectionShapeInfo.getNetwork())) {
						if (!disabledApplications.contains(connectionShapeInfo.getConnection().getDestinationResource())
								&& !disabledApplications.contains(connectionShapeInfo.getConnection().getSourceResource())) {
							// Clipping uses the scaled bounds because the visible area is in panel
							// pixels.
							if (area.intersects(transformedShape.getBounds())) {
								paintArrow(g2d, connectionShapeInfo, soapStroke);
							}
						}
					}
				}
			}
		}

		/**
		 * The stroke is reset to a plain 1-unit line after drawing, so the dash does not carry
		 * over to the next arrow; only the source dot is filled.
		 */
		private void paintArrow(Graphics2D g2d, ConnectionShapeInfo connectionShapeInfo, BasicStroke soapStroke) {

			if (connectionShapeInfo.getNetwork().equals("SOAP")) {
				g2d.setStroke(soapStroke);
			}
			g2d.setPaint(connectionShapeInfo.getColor());
			g2d.draw(connectionShapeInfo.getShape());
			g2d.setStroke(new BasicStroke(1));
			g2d.setPaint(Color.black);
			g2d.fill(connectionShapeInfo.getSourceNode());
		}

		/**
		 * Returns the color stored for the URI or assigns the next unused palette entry, random
		 * past the end. A null URI is never stored, so it gets the current next entry every time.
		 * Example: with two URIs already colored, a third new URI gets fmColors[2].
		 */
		public Color getColor(URI uri) {

			Color color = null;
			if (uri != null) {
				color = hashtableFMColors.get(uri);
			}
			if (color == null) {
				if (fmColors.length > hashtableFMColors.keySet().size()) {
					color = fmColors[hashtableFMColors.keySet().size()];
				} else {
					Random random = new Random();
					color = new Color(random.nextInt(256), random.nextInt(256), random.nextInt(256));
				}
				if (uri != null) {
					hashtableFMColors.put(uri, color);
				}
			}
			return color;
		}

		/**
		 * Same scheme as getColor but keyed by the resource and counted by its own map.
		 */
		public Color getColorFromFM(Resource parent) {

			Color color = null;
			if (parent != null) {
				color = hashtableFMColorsResource.get(parent);
			}
			if (color == null) {
				if (fmColors.length > hashtableFMColorsResource.keySet().size()) {
					color = fmColors[hashtableFMColorsResource.keySet().size()];
				} else {
					Random random = new Random();
					color = new Color(random.nextInt(256), random.nextInt(256), random.nextInt(256));
				}
				if (parent != null) {
					hashtableFMColorsResource.put(parent, color);
				}
			}
			return color;
		}

		/**
		 * JPanel's paintComponent fills the opaque panel's background, wiping the previous
		 * drawing.
		 */
		protected void clear(Graphics g) {

			super.paintComponent(g);
		}

		public void display() {

			repaint();
		}

		/**
		 * Stores the flag on the frame and requests a redraw through paint.
		 */
		public void setPaintConnection(boolean b) {

			paintConnection = b;
			System.out.println("paintConnection = " + paintConnection);
			configurationDesignPanel.update(configurationDesignPanel.getGraphics());
		}

		/**
		 * Converts the unscaled extent to pixels in place on the shared point, truncating to int;
		 * paintHosts replaces that point on the next pass. Example: an extent of 4800 by 1200 at
		 * scale 0.1 becomes 480 by 120.
		 */
		public void updatePreferedSize() {

			Point dimensions = getPaintedHostsDimensions();

			if (dimensions == null) {
				return;
			}
			dimensions.x *= scale;
			dimensions.y *= scale;
			System.out.println("Prefered Size = " + dimensions.x + ":" + dimensions.y);
			Dimension currentDimension = getPreferredSize();
			// Only a changed size is set, avoiding needless layout work.
			if (currentDimension.getWidth() != dimensions.x || currentDimension.getHeight() != dimensions.y) {
				Dimension newPreferredSize = new Dimension(dimensions.x, dimensions.y);
				setPreferredSize(newPreferredSize);
			}
		}

		/**
		 * Multiplies the scale by the step: with the default step 0.8, scale 0.1 becomes 0.08. A
		 * null step, from an invalid field, leaves the scale unchanged.
		 */
		public void zoomOut(Double factor) {

			if (factor == null) {
				return;
			}
			scale = scale * factor;
			// The floor keeps the scale positive however many times the user zooms out.
			scale = Math.max(1.0e-5, scale);
			configurationDesignPanel.paint(configurationDesignPanel.getGraphics());
		}

		/**
		 * Divides the scale by the step: with 0.8, scale 0.1 becomes 0.125.
		 */
		public void zoomIn(Double factor) {

			if (factor == null) {
				return;
			}
			scale = scale / factor;
			scale = Math.max(1.0e-5, scale);
			configurationDesignPanel.paint(configurationDesignPanel.getGraphics());
		}

		/**
		 * Builds a line from just outside the source anchor to just short of the destination, with
		 * two 10-unit barbs at the destination end, 20 degrees either side of the reversed
		 * direction.
		 */
		private GeneralPath getArrow(Point source, Point destination) {

			double PHI = Math.toRadians(20);
			GeneralPath arrow = new GeneralPath();
			double dy = destination.getY() - source.getY();
			double dx = destination.getX() - source.getX();
			// Direction from source to destination; atan2 handles vertical lines and gives 0 for
			// coincident points.
			double theta = Math.atan2(dy, dx);
			// Both ends are pulled 4 units, two thirds of the 6-unit dot, toward each other along
			// the line.
			Point2D p0 = getPoint(source, theta);
			Point2D p1 = getPoint(destination, theta + Math.PI);
			// moving to p0
			arrow.moveTo((float) p0.getX(), (float) p0.getY());
			arrow.append(new Line2D.Double(p0, p1), false);
			
			// Turning by half a circle makes the barbs point back toward the source.
			theta += Math.PI;
			arrow.append(getLine(p1, theta - PHI), false);
			arrow.append(getLine(p1, theta + PHI), false);
			
			return arrow;
		}

	
		/**
		 * Point at two thirds of CONNECTION_POINT_DIAMETER from the node in direction theta.
		 */
		private Point2D getPoint(Point node, double theta) {

			Point2D.Double p = new Point2D.Double();
			p.x = node.getX() + CONNECTION_POINT_DIAMETER * 2 / 3 * Math.cos(theta);
			p.y = node.getY() + CONNECTION_POINT_DIAMETER * 2 / 3 * Math.sin(theta);
			return p;
		}

		/**
		 * Barb of fixed length 10 from p in direction theta.
		 */
		private Line2D getLine(Point2D p, double theta) {

			int BARB = 10;
			double x = p.getX() + BARB * Math.cos(theta);
			double y = p.getY() + BARB * Math.sin(theta);
			return new Line2D.Double(p.getX(), p.getY(), x, y);
		}
	}

	/**
	 * Everything needed to redraw and filter one arrow: its shape in layout units, color, network
	 * name, endpoint dots, and the connection whose endpoints are checked against
	 * disabledApplications.
	 */
	private class ConnectionShapeInfo {

		Color color = null;
		String network = "";
		Shape shape = null;
		Shape sourceNode = null;
		Shape destinationNode = null;
		ConfigConnection connection = null;

		public ConnectionShapeInfo(Shape shape, Color color, String network, Shape sourceNode, Shape destinationNode,
				ConfigConnection connection) {

			this.shape = shape;
			this.color = color;
			this.network = network;
			this.sourceNode = sourceNode;
			this.destinationNode = destinationNode;
			this.connection = connection;
		}

		public ConfigConnection getConnection() {

			return connection;
		}

		public Shape getShape() {

			return shape;
		}

		public Color getColor() {

			return color;
		}

		public String getNetwork() {

			return network;
		}

		public Shape getSourceNode() {

			return sourceNode;
		}

		public Shape getDestinationNode() {

			return destinationNode;
		}
	}

	/**
	 * Rows are [checked flag, color, network name]; only the flag is editable, and setValueAt
	 * fires an update so the listening frame repaints.
	 */
	private class NetworkTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;
		private String[] columnNames = { " ", "Color", "Network" };

		private Vector<Vector<Object>> data = new Vector<Vector<Object>>();

		@Override
		public int getColumnCount() {

			return columnNames.length;
		}

		@Override
		public int getRowCount() {

			return data.size();
		}

		@Override
		public String getColumnName(int col) {

			return columnNames[col];
		}

		/**
		 * Out-of-range rows or columns give null instead of throwing.
		 */
		@Override
		public Object getValueAt(int row, int col) {

			Vector vectorRow = null;
			if (row < data.size()) {
				vectorRow = (Vector) data.elementAt(row);
				if (col < vectorRow.size()) {
					return vectorRow.elementAt(col);
				} else {
					return null;
				}
			} else {
				return null;
			}
		}

		/**
		 * JTable uses this method to determine the default renderer/ editor for
		 * each cell.
		 */
		@Override
		public Class<?> getColumnClass(int c) {

			// Column classes are taken from the values in row 0: Boolean gives a checkbox editor
			// and Color the swatch renderer.
			return getValueAt(0, c).getClass();
		}

		@Override
		public boolean isCellEditable(int row, int col) {

			// only the selection column is editable
			if (col > 0) {
				return false;
			} else {
				return true;
			}
		}

		/**
		 * Out-of-range cells are ignored without firing an event.
		 */
		public void setValueAt(Object value, int row, int col) {

			Vector<Object> vectorRow = null;
			if (row < data.size()) {
				vectorRow = data.elementAt(row);
				if (col < vectorRow.size()) {
					vectorRow.setElementAt(value, col);
					fireTableCellUpdated(row, col);
				}
			}
		}

		/**
		 * New rows start unchecked, so no arrows show until a row or the Paint checkbox is ticked.
		 */
		public void addRow(String network, Color color) {

			Vector<Object> row = new Vector<Object>();
			row.add(false);
			row.add(color);
			row.add(network);
			data.add(row);
		}

		public void removeRow(int row) {

			data.remove(row);
		}
	}

	/**
	 * Rows are [color, function manager resource]; cells stay read-only through the inherited
	 * isCellEditable, and editing goes through the table's mouse listener instead.
	 */
	private class FunctionManagersTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;
		private String[] columnNames = { "Color", "Function Manager" };
		private Vector<Vector<Object>> data = new Vector<Vector<Object>>();

		@Override
		public int getColumnCount() {

			return columnNames.length;
		}

		@Override
		public int getRowCount() {

			return data.size();
		}

		@Override
		public String getColumnName(int col) {

			return columnNames[col];
		}

		@Override
		public Object getValueAt(int row, int col) {

			Vector vectorRow = null;
			if (row < data.size()) {
				vectorRow = (Vector) data.elementAt(row);
				if (col < vectorRow.size()) {
					return vectorRow.elementAt(col);
				} else {
					return null;
				}
			} else {
				return null;
			}
		}

		/**
		 * JTable uses this method to determine the default renderer/ editor for
		 * each cell.
		 */
		public Class<?> getColumnClass(int c) {

			return getValueAt(0, c).getClass();
		}

		@Override
		public void setValueAt(Object value, int row, int col) {

			Vector<Object> vectorRow = null;
			if (row < data.size()) {
				vectorRow = data.elementAt(row);
				if (col < vectorRow.size()) {
					vectorRow.setElementAt(value, col);
					fireTableCellUpdated(row, col);
				}
			}
		}

		public void addRow(FunctionManagerResource functionManagerResource, Color color) {

			Vector<Object> row = new Vector<Object>();
			row.add(color);
			row.add(functionManagerResource);
			data.add(row);
		}

		public void removeRow(int row) {

			data.remove(row);
		}
	}

	/**
	 * Renders a Color cell as a filled label with an RGB tooltip; when bordered, a matte border in
	 * the selection or table background color marks selection without hiding the swatch.
	 */
	private class ColorRenderer extends JLabel implements TableCellRenderer {

		private static final long serialVersionUID = -3238196538239798271L;
		private Border unselectedBorder = null;
		private Border selectedBorder = null;
		private boolean isBordered = true;

		public ColorRenderer(boolean isBordered) {

			this.isBordered = isBordered;
			setOpaque(true); // MUST do this for background to show up.
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object color, boolean isSelected,
				boolean hasFocus, int row, int column) {

			Color newColor = (Color) color;
			setBackground(newColor);
			if (isBordered) {
				if (isSelected) {
					if (selectedBorder == null) {
						// Borders are built once, from the first table that asks, and reused.
						selectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getSelectionBackground());
					}
					setBorder(selectedBorder);
				} else {
					if (unselectedBorder == null) {
						unselectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getBackground());
					}
					setBorder(unselectedBorder);
				}
			}

			setToolTipText("RGB value: " + newColor.getRed() + ", " + newColor.getGreen() + ", " + newColor.getBlue());
			return this;
		}
	}

	/**
	 * One host's box in the diagram: collects the executives, applications and virtual resources
	 * with that host name, computes and caches its box sizes in layout units, and paints itself at
	 * a position given by paintHosts.
	 */
	private class Host {

		private String name;
		/**
		 * Cached on first use; resources added later are not reflected in it.
		 */
		private Point hostBoxSize;
		private Point virtualsBoxSize;
		private Point executivesBoxSize;
		private LinkedList<XdaqExecutiveResource> executives;
		private LinkedList<XdaqApplicationResource> applications;
		private LinkedList<VirtualResource> virtuals;

		/**
		 * All sizes below are in unscaled layout units; the Graphics2D transform applies the zoom.
		 */
		private final int HOST_MARGIN = 30;
		private final int HOST_SPACING = 50;
		private final int EXECUTIVES_TOP_MARGIN = HOST_MARGIN;
		private final int EXECUTIVES_BOTOM_MARGIN = 10;
		private final int EXECUTIVES_SPACING = 20;
		private final int EXECUTIVE_TOP_MARGIN = 20;
		private final int EXECUTIVE_BOTOM_MARGIN = 10;
		private final int EXECUTIVE_SIDES_MARGIN = HOST_MARGIN;
		private final int APPLICATIONS_SPACING = 5;
		private final int APPLICATIONS_TOP_MARGIN = 10;
		private final int APPLICATIONS_BOTOM_MARGIN = 10;
		private final int APPLICATIONS_SIDES_MARGIN = 10;
		private final int APPLICATION_HEIGHT = 15;
		private final int APPLICATION_WIDTH = 250;
		private final int APPLICATION_SIDES_MARGIN = 10;

		public Host(String hostname) {

			this.name = hostname;
		}

		public void addVirtual(VirtualResource virtual, Group group) {

			if (virtuals == null) {
				virtuals = new LinkedList<VirtualResource>();
			}
			virtuals.add(virtual);
		}

		public void addExecutive(XdaqExecutiveResource executive) {

			if (executives == null) {
				executives = new LinkedList<XdaqExecutiveResource>();
			}
			executives.add(executive);
		}

		/**
		 * Removes by equals; does nothing when the list was never created.
		 */
		public void removeExecutive(XdaqExecutiveResource executive) {

			if (executives == null) {
				return;
			}
			executives.remove(executive);
		}

		public void addApplication(XdaqApplicationResource application) {

			if (applications == null) {
				applications = new LinkedList<XdaqApplicationResource>();
			}
			applications.add(application);
		}

		public void removeApplication(XdaqApplicationResource application) {

			if (applications == null) {
				return;
			}
			applications.remove(application);
		}

		public LinkedList<VirtualResource> getVirtual() {

			return virtuals;
		}

		public LinkedList<XdaqApplicationResource> getApplications() {

			return applications;
		}

		public LinkedList<XdaqExecutiveResource> getExecutives() {

			return executives;
		}

		/**
		 * Falls back to the first executive's host name when no name was given.
		 */
		public String toString() {

			if (name != null) {
				return name;
			} else if (executives != null) {
				return (executives.get(0).getHostName() == null) ? "null" : executives.get(0).getHostName();
			} else {
				return "null";
			}
		}

		public String getName() {

			return name;
		}

		public void setName(String name) {

			this.name = name;
		}

		/**
		 * Returns the drawn size, or (0, 0) for a host with neither executives nor virtual
		 * resources, which paintHosts then skips. It may first move currentPosition to the start
		 * of a new row.
		 */
		public Point paintHost(Graphics2D g2d, Point currentPosition, Rectangle area, Point oldSize) {

			if ((getExecutives() == null || getExecutives().size() == 0)
					&& (getVirtual() == null || getVirtual().size() == 0)) {
				return new Point(0, 0);
			}

			Point size = getHostBoxSize();

			// start a new row when the role changes
			if (oldRole != null
					&& (getVirtual() != null || (getExecutives() != null
							&& getExecutives().size() > 0 && getExecutives().get(0).getRole() != null && (compareMap
							.get(getExecutives().get(0).getRole()) == null || !compareMap.get(
							getExecutives().get(0).getRole()).equals(oldRole))))) {
				// A host with virtual resources, or whose first executive role is unlisted or
				// ranked differently from the previous host, wraps. Example: after an RU host
				// (rank 5) of 460 by 185 at y 0, a BU host (rank 6) moves to x 0, y 235.
				currentPosition.x = 0;
				// oldSize is null until a host has been drawn, so the first row never moves down.
				if (oldSize != null) {
					currentPosition.y += maxXY.y + HOST_SPACING;
				}
				// The new row's height starts from this host.
				maxXY = new Point(size);
			}
			if (size.x > maxXY.x) {
				maxXY.x = size.x;
			}
			if (size.y > maxXY.y) {
				maxXY.y = size.y;
			}
			// An unlisted role stores null here, so the next host is not wrapped because of this
			// one.
			if (getExecutives() != null && getExecutives().size() > 0 && getExecutives().get(0).getRole() != null) {
				oldRole = compareMap.get(getExecutives().get(0).getRole());
			}

			AffineTransform tx = new AffineTransform();
			tx.scale(scale, scale);

			// Hosts holding only virtual resources are drawn gray, all others green.
			if (applications == null && executives == null && virtuals != null) {
				g2d.setPaint(Color.GRAY);
			} else {
				g2d.setPaint(Color.GREEN);
			}

			Shape unit = new Rectangle2D.Double(currentPosition.x, currentPosition.y, size.x, size.y);

			g2d.fill(unit);
			g2d.setPaint(Color.black);
			g2d.drawString(toString(), currentPosition.x + 5, currentPosition.y + 12);
			g2d.draw(new Rectangle2D.Double(currentPosition.x, currentPosition.y, size.x, size.y));

			getTabInHost(currentPosition, 0, new Point());

			// Virtual resources sit to the right of the executives column, one HOST_SPACING
			// further over, matching the width getHostBoxSize reserves.
			int i = 0;
			Point executivesSize = paintExecutives(g2d, getTabInHost(currentPosition, i, new Point()));
			if (executivesSize.x > 0) {
				i++;
			}
			paintVirtuals(g2d, getTabInHost(currentPosition, i, executivesSize));

			return new Point(size);
		}

		/**
		 * Top-left of the i-th column inside a host: HOST_MARGIN in from the corner, shifted right
		 * by i spacings and by the width in point.x. Example: a host at (0, 0) with an executives
		 * column 350 wide puts the virtual column at x 430, y 30.
		 */
		private Point getTabInHost(Point currentPosition, int i, Point point) {

			Point position = new Point(currentPosition);

			position.y += HOST_MARGIN;
			position.x += HOST_MARGIN;
			position.x += HOST_SPACING * i;

			position.x += point.x;

			return position;
		}

		/**
		 * Draws the virtual resources column and stacks one box per virtual resource 5 units
		 * apart; returns the column size, or (0, 0) when there are none.
		 */
		private Point paintVirtuals(Graphics2D g2d, Point currentPosition) {

			Point appCurrentPosition = new Point(currentPosition);
			appCurrentPosition.x += APPLICATIONS_SIDES_MARGIN;

			if (virtuals == null) {
				return new Point(0, 0);
			}
			Point size = getVirtualsBoxSize();

			g2d.setPaint(new Color(0, 80, 0));

			Shape virtualsBox = new Rectangle2D.Double(currentPosition.x, currentPosition.y, size.x, size.y);

			g2d.fill(virtualsBox);
			g2d.setPaint(Color.black);
			// Labels sit just above their box.
			g2d.drawString("Virtual Resources", currentPosition.x + 2, currentPosition.y - 3);
			g2d.draw(virtualsBox);

			appCurrentPosition.y += APPLICATIONS_TOP_MARGIN;
			for (VirtualResource virtual : getVirtual()) {
				Point sizeApplication = paintVirtual(g2d, appCurrentPosition, virtual);
				appCurrentPosition.y += (sizeApplication.y + APPLICATIONS_SPACING);
			}

			return new Point(size);
		}

		/**
		 * Disabled virtual resources are drawn in the darker green; the box and its top-left
		 * corner are recorded for clicks and arrows.
		 */
		private Point paintVirtual(Graphics2D g2d, Point currentPosition, VirtualResource virtual) {

			Point appCurrentPosition = new Point(currentPosition);
			if (disabledApplications != null && disabledApplications.contains(virtual)) {
				g2d.setPaint(new Color(0, 160, 0));
			} else {
				g2d.setPaint(Color.GREEN);
			}

			Shape virtualBox = new Rectangle2D.Double(appCurrentPosition.x, appCurrentPosition.y, APPLICATION_WIDTH,
					APPLICATION_HEIGHT);
			g2d.fill(virtualBox);
			g2d.setPaint(Color.black);
			g2d.drawString(virtual.getInstance() + ":" + virtual.getName() + ":" + virtual.getPortNumber(),
					appCurrentPosition.x + 2, appCurrentPosition.y + APPLICATION_HEIGHT - 3);
			g2d.draw(virtualBox);

			hashtableCoordinateResources.put(virtualBox, virtual);
			hashtableApplications.put(virtual, appCurrentPosition);

			return new Point(APPLICATION_WIDTH, APPLICATION_HEIGHT);
		}

		/**
		 * Draws the executives column and stacks each executive below the previous one with 20
		 * units between; the host's own executive list is re-sorted in place on every paint.
		 */
		private Point paintExecutives(Graphics2D g2d, Point currentPosition) {

			Point executivesCurrentPosition = new Point(currentPosition);
			if (executives == null) {
				return new Point(0, 0);
			}
			Point size = getExecutivesBoxSize();

			g2d.setPaint(new Color(0, 200, 0));
			Shape executives = new Rectangle2D.Double(executivesCurrentPosition.x, executivesCurrentPosition.y,
					size.x, size.y);

			g2d.fill(executives);
			g2d.setPaint(Color.black);
			g2d.drawString("Executives", executivesCurrentPosition.x + 2, executivesCurrentPosition.y - 3);
			g2d.draw(executives);

			executivesCurrentPosition.y += EXECUTIVES_TOP_MARGIN;
			executivesCurrentPosition.x += EXECUTIVE_SIDES_MARGIN;
			LinkedList<XdaqExecutiveResource> executivesToPaint = getExecutives();
			// Fewer applications come first, then executives are ordered by the text of their
			// applications sorted by name; this comparator also sorts both application lists in
			// place.
			Collections.sort(executivesToPaint, new Comparator<XdaqExecutiveResource>() {

				public int compare(XdaqExecutiveResource o1, XdaqExecutiveResource o2) {

					if (o1 instanceof XdaqExecutiveResource && o2 instanceof XdaqExecutiveResource) {
						int result = new Integer(o1.getNumApplications())
								.compareTo(new Integer(o2.getNumApplications()));
						if (result != 0) {
							return result;
						}
						List<XdaqApplicationResource> applications1 = o1.getApplications();
						List<XdaqApplicationResource> applications2 = o2.getApplications();

						Collections.sort(applications1, new ComparatorApplicationName());
						Collections.sort(applications2, new ComparatorApplicationName());

						return applications1.toString().compareTo(applications2.toString());
					} else {
						throw new ClassCastException();
					}
				}
			});

			for (XdaqExecutiveResource executive : executivesToPaint) {
				Point sizeExecutive = paintExecutive(g2d, executivesCurrentPosition, executive);
				executivesCurrentPosition.y += (sizeExecutive.y + EXECUTIVES_SPACING);
			}
			return new Point(size);
		}

		/**
		 * Draws one executive box labelled name:port above its top edge, its applications inside,
		 * and records the box for right-click editing.
		 */
		private Point paintExecutive(Graphics2D g2d, Point currentPosition, XdaqExecutiveResource executive) {

			Point currentPositionExecutive = new Point(currentPosition);
			Point size = getExecutiveBoxSize(executive);

			g2d.setPaint(new Color(255, 69, 0));
			Shape executiveBox = new Rectangle2D.Double(currentPositionExecutive.x, currentPositionExecutive.y,
					size.x, size.y);
			g2d.fill(executiveBox);
			g2d.setPaint(Color.black);
			g2d.drawString(executive.getName() + ":" + executive.getPortNumber(), currentPositionExecutive.x + 2,
					currentPositionExecutive.y - 7);
			g2d.draw(executiveBox);

			currentPositionExecutive.y += EXECUTIVE_TOP_MARGIN;
			currentPositionExecutive.x += APPLICATION_SIDES_MARGIN;

			paintApplications(g2d, currentPositionExecutive, executive.getApplications());
			// Recorded after its applications; the click handler checks applications first
			// regardless of table order.
			hashtableCoordinateResources.put(executiveBox, executive);
			return new Point(size);
		}

		/**
		 * Sorts the executive's own application list by name, then stacks the boxes 5 units apart
		 * inside a darker-green box; returns (0, 0) for a null list.
		 */
		private Point paintApplications(Graphics2D g2d, Point currentPosition,
				List<XdaqApplicationResource> executableApplications) {

			Point appCurrentPosition = new Point(currentPosition);
			if (executableApplications == null) {
				return new Point(0, 0);
			}
			Point size = getApplicationsBoxSize(executableApplications);

			g2d.setPaint(new Color(0, 160, 0));
			Shape applications = new Rectangle2D.Double(appCurrentPosition.x, appCurrentPosition.y, size.x, size.y);

			g2d.fill(applications);
			g2d.setPaint(Color.black);
			g2d.drawString("Applications", appCurrentPosition.x + 2, appCurrentPosition.y - 3);
			g2d.draw(applications);

			appCurrentPosition.y += APPLICATIONS_TOP_MARGIN;
			appCurrentPosition.x += APPLICATIONS_SIDES_MARGIN;
			Collections.sort(executableApplications, new ComparatorApplicationName());
			for (XdaqApplicationResource application : executableApplications) {
				Point sizeApplication = paintApplication(g2d, appCurrentPosition, application);
				appCurrentPosition.y += (sizeApplication.y + APPLICATIONS_SPACING);
			}

			return new Point(size);
		}

		/**
		 * The fill color is the owning function manager's, by parent FM URI when set and otherwise
		 * through the owning group's resource; disabled applications use the box green, and
		 * applications with neither lookup are white.
		 */
		private Point paintApplication(Graphics2D g2d, Point currentPosition,
				XdaqApplicationResource xdaqApplicationResource) {

			Point appCurrentPosition = new Point(currentPosition);
			if (xdaqApplicationResource.getParentFMURI() != null) {
				Color fmColor = configurationDesignPanel
						.getColor(xdaqApplicationResource.getParentFMURI());
				if (disabledApplications != null && disabledApplications.contains(xdaqApplicationResource)) {
					g2d.setPaint(new Color(0, 160, 0));
				} else {
					g2d.setPaint(fmColor);
				}
			} else {
				// look for the group
				Group rGroup = getResourceGroup(xdaqApplicationResource);
				if (rGroup != null) {
					Color fmColor = configurationDesignPanel.getColorFromFM(rGroup.getThisResource());
					if (disabledApplications != null && disabledApplications.contains(xdaqApplicationResource)) {
						g2d.setPaint(new Color(0, 160, 0));
					} else {
						g2d.setPaint(fmColor);
					}
				} else {
					g2d.setPaint(new Color(255, 255, 255));
				}
			}

			Shape application = new Rectangle2D.Double(appCurrentPosition.x, appCurrentPosition.y, APPLICATION_WIDTH,
					APPLICATION_HEIGHT);
			g2d.fill(application);
			g2d.setPaint(Color.black);
			g2d.drawString(xdaqApplicationResource.getInstance() + ":" + xdaqApplicationResource.getClassName(),
					appCurrentPosition.x + 2, appCurrentPosition.y + APPLICATION_HEIGHT - 3);
			g2d.draw(application);

			// The recorded corner is the box's top-left in layout units, used by
			// getConnectionShapes as the arrow anchor.
			hashtableCoordinateResources.put(application, xdaqApplicationResource);
			hashtableApplications.put(xdaqApplicationResource, appCurrentPosition);

			return new Point(APPLICATION_WIDTH, APPLICATION_HEIGHT);
		}

		/**
		 * Executives column, plus HOST_SPACING whenever that column is non-empty, then the virtual
		 * column, then HOST_MARGIN on every side; the height is the taller column. Example: one
		 * executive with two applications gives a 350 by 125 column and a host of 460 by 185 with
		 * no virtual resources.
		 */
		private Point getHostBoxSize() {

			if (hostBoxSize == null) {
				hostBoxSize = getExecutivesBoxSize();
				if (hostBoxSize.x > 0) {
					hostBoxSize.x += HOST_SPACING;
				}
				Point sizeVirtual = getVirtualsBoxSize();
				hostBoxSize.x += sizeVirtual.x;
				if (sizeVirtual.y > hostBoxSize.y) {
					hostBoxSize.y = sizeVirtual.y;
				}
				hostBoxSize.x += 2 * HOST_MARGIN;
				hostBoxSize.y += 2 * HOST_MARGIN;

				return hostBoxSize;
			}
			return hostBoxSize;
		}

		/**
		 * Cached column size: executive heights summed with 20 units between, plus top and bottom
		 * margins; the width comes from the last executive visited. Example: one executive of 290
		 * by 85 gives 350 by 125.
		 */
		private Point getExecutivesBoxSize() {

			if (executivesBoxSize != null) {
				return executivesBoxSize;
			}
			if (executives == null) {
				executivesBoxSize = new Point(0, 0);
				return executivesBoxSize;
			}
			Point executivesBox = new Point(0, 0);
			Point executiveSize = new Point(0, 0);
			for (XdaqExecutiveResource executive : executives) {
				executiveSize = getExecutiveBoxSize(executive);
				executivesBox.y += (executiveSize.y + EXECUTIVES_SPACING);
			}
			// Removes the spacing counted after the last executive.
			executivesBox.y -= EXECUTIVES_SPACING;
			executivesBox.y += EXECUTIVES_TOP_MARGIN + EXECUTIVES_BOTOM_MARGIN;
			executivesBox.x = executiveSize.x + 2 * EXECUTIVE_SIDES_MARGIN;

			executivesBoxSize = executivesBox;
			return new Point(executivesBox);
		}

		/**
		 * Applications block plus 10 units on each side, 20 above and 10 below. Example: two
		 * applications give 290 by 85.
		 */
		private Point getExecutiveBoxSize(XdaqExecutiveResource executive) {

			if (executive == null) {
				return new Point(0, 0);
			}
			Point size = getApplicationsBoxSize(executive.getApplications());

			return new Point(2 * APPLICATION_SIDES_MARGIN + size.x, EXECUTIVE_TOP_MARGIN + EXECUTIVE_BOTOM_MARGIN
					+ size.y);
		}

		/**
		 * Width is fixed at 270; height holds n boxes of 15 with 5 between plus 20 of margins, so
		 * two applications give 55 and an empty list gives 15.
		 */
		private Point getApplicationsBoxSize(List<XdaqApplicationResource> applications) {

			int applicationsBoxX = APPLICATION_WIDTH + 2 * APPLICATIONS_SIDES_MARGIN;
			if (applications == null) {
				return new Point(0, 0);
			}
			int applicationsBoxY = (applications.size()) * APPLICATION_HEIGHT + (applications.size() - 1)
					* APPLICATIONS_SPACING + APPLICATIONS_TOP_MARGIN + APPLICATIONS_BOTOM_MARGIN;

			return new Point(applicationsBoxX, applicationsBoxY);
		}

		/**
		 * Same formula as the applications block, cached; (0, 0) when the host has no virtual
		 * resources.
		 */
		private Point getVirtualsBoxSize() {

			if (virtualsBoxSize != null) {
				return virtualsBoxSize;
			}

			int virtualsBoxX = APPLICATION_WIDTH + 2 * APPLICATIONS_SIDES_MARGIN;
			if (virtuals == null) {
				virtualsBoxSize = new Point(0, 0);
				return virtualsBoxSize;
			}
			int virtualsBoxY = (virtuals.size()) * APPLICATION_HEIGHT + (virtuals.size() - 1) * APPLICATIONS_SPACING
					+ APPLICATIONS_TOP_MARGIN + APPLICATIONS_BOTOM_MARGIN;
			virtualsBoxSize = new Point(virtualsBoxX, virtualsBoxY);
			return new Point(virtualsBoxX, virtualsBoxY);
		}

		/**
		 * Orders applications by name, for drawing order and for the executive comparator.
		 */
		private class ComparatorApplicationName implements Comparator<XdaqApplicationResource> {

			public int compare(XdaqApplicationResource o1, XdaqApplicationResource o2) {

				if (o1 instanceof XdaqApplicationResource && o2 instanceof XdaqApplicationResource) {
					return o1.getName().compareTo(o2.getName());
				} else {
					throw new ClassCastException();
				}
			}
		}
	}
}
