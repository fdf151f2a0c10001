/*
 * Shows one resource at a time: displayResource writes the fields common to every resource, plus
 * extra fields for some subtypes, into a read-only text area and sets a header label. Three
 * buttons each open a new frame for that same resource, showing its configuration file, its
 * property tree or its attribute list. The resource passed to displayResource is kept in a field
 * that the button handlers read later, and the label text is reused to build each frame's title.
 * The constructor leaves the panel disabled, displayResource enables it, and deleteResourcePanel
 * clears and disables it again.
 */
package rcms.resourceservice.db.tools.guicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.border.LineBorder;

import rcms.resourceservice.db.resource.GenericResource;
import rcms.resourceservice.db.resource.Resource;
import rcms.resourceservice.db.resource.config.ConfigAttribute;
import rcms.resourceservice.db.resource.fm.FunctionManagerResource;
import rcms.resourceservice.db.resource.fm.SubsystemResource;
import rcms.resourceservice.db.resource.service.JobControlResource;
import rcms.resourceservice.db.resource.xdaq.XdaqApplicationResource;
import rcms.resourceservice.db.resource.xdaq.XdaqExecutiveResource;

/**
 * GUI component to display a resource.
 *
 */
public class ResourcePanel extends JPanel {
	
	
	private static final long serialVersionUID = 2959556370280751774L;
	private JScrollPane jScrollPaneResourceInfo;
	private JLabel jLabelResourceName;
	private JTextArea jTextAreaResourceInfo;
	
	private JButton jButtonOpenAttributes;
	private JButton jButtonOpenProperties;
	private JButton jButtonOpenConfigFile;
	
	/**
	 * Set by displayResource and read by all three button handlers, which dereference it; the
	 * buttons start disabled, so a handler can only run once a resource has been displayed.
	 * deleteResourcePanel does not reset it.
	 */
	private Resource currentResource = null;
	
	
	/** 
	 * Default Constructor.
	 * Automatically initializes the GUI.
	 */
	public ResourcePanel() {
		// initGUI must run before setEnabled, because the overridden setEnabled dereferences the
		// components that initGUI creates.
		initGUI();
		setEnabled(false);
	}
	
	/**
	 * This method initializes the GUI.
	 */
	private void initGUI() {
		try {
			GridBagLayout thisLayout = new GridBagLayout();
			// The grid has 7 rows and 7 columns: rows 0, 3 and 6 and the even columns are 7-pixel
			// spacers; the label sits in row 1, the scroll pane in row 2 and the buttons in row 4.
			thisLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
			thisLayout.rowHeights = new int[] {7, 23, 101, 7, 8, 0, 7};
			// Only the odd columns 1, 3 and 5, which hold the buttons, get a weight, so extra
			// width is shared among the buttons and not the spacers.
			thisLayout.columnWeights = new double[] {0.0, 0.1, 0.0, 0.1, 0.0, 0.1, 0.0};
			thisLayout.columnWidths = new int[] {7, 20, 7, 20, 7, 20, 7};
			this.setLayout(thisLayout);
			this.setPreferredSize(new Dimension(340, 220));
			this.setBorder(new LineBorder(new Color(0,0,0), 1, false));
			{
				jLabelResourceName = new JLabel("");
				// The label spans all 7 columns of row 1 and stretches across them.
				this.add(
				    jLabelResourceName, 
				    new GridBagConstraints(0, 1, 7, 1, 0.0, 0.0, 
				            GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
				            new Insets(0, 5, 0, 5), 0, 0));
			}
			{
				jScrollPaneResourceInfo = new JScrollPane();
				// The scroll pane is the only component with vertical weight, so it takes all
				// extra height when the panel grows.
				this.add(
				    jScrollPaneResourceInfo, 
				    new GridBagConstraints(0, 2, 8, 1, 1.0, 1.0, 
				        	GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
				        	new Insets(0, 5, 0, 5), 0, 0));
				{
					jTextAreaResourceInfo = new JTextArea();
					jScrollPaneResourceInfo.setViewportView(jTextAreaResourceInfo);
					jTextAreaResourceInfo.setEditable(false);
				}
			}
			{
				jButtonOpenConfigFile = new JButton();
				// The buttons each have weightx 1.0 and fill horizontally, so the three share the
				// row's width equally.
				this.add(
				    jButtonOpenConfigFile, 
				    new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, 
				        	GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
				        	new Insets(0, 0, 0, 0), 0, 0));
				jButtonOpenConfigFile.setText("Configuration file");
				jButtonOpenConfigFile.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						jButtonOpenConfigFileActionPerformed(evt);
					}
				});
			}
			{
				jButtonOpenProperties = new JButton();
				this.add(
				    jButtonOpenProperties,
				    new GridBagConstraints(3, 4, 1, 1, 1.0, 0.0, 
				            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
				            new Insets(0, 0, 0, 0), 0, 0));
				jButtonOpenProperties.setText("Properties");
				jButtonOpenProperties.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						jButtonOpenPropertiesActionPerformed(evt);
					}
				});
			}
			{
				jButtonOpenAttributes = new JButton();
				this.add(
				    jButtonOpenAttributes,
				    new GridBagConstraints(5, 4, 1, 1, 1.0, 0.0, 
				            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
				            new Insets(0, 0, 0, 0), 0, 0));
				jButtonOpenAttributes.setText("Attributes");
				jButtonOpenAttributes.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						jButtonOpenAttributesActionPerformed(evt);
					}
				});
			}
		} catch (Exception e) {
			// A failure while building is only printed; any component left null would make
			// setEnabled throw later.
			e.printStackTrace();
		}
	}

	/**
	 * Enables or disables the components of the panel.
	 * @param enabled Whether to enable the components.
	 */
	public void setEnabled(boolean enabled){
		
		jTextAreaResourceInfo.setEnabled(enabled);
		jLabelResourceName.setEnabled(enabled);
		jScrollPaneResourceInfo.setEnabled(enabled);
				
		jButtonOpenAttributes.setEnabled(enabled);
		jButtonOpenProperties.setEnabled(enabled);
		jButtonOpenConfigFile.setEnabled(enabled);
	}
	
	/**
	 * This method is used to display information about a resource.
	 * @param resource Resource to display.
	 */
	public void displayResource(Resource resource){
				
		// Stored so the button handlers later open frames for this resource.
		currentResource = resource;
						
		setEnabled(true);
		/* initialize some empty info */
		String info = "";
		// These lines run for every resource type; a null resource throws here, after
		// currentResource and the enabled state have already changed.
		info += "Id = "+ resource.getId() +"\n";
		info += "Name = "+ resource.getName() +"\n";
		info += "HostName = "+ resource.getHostName() +"\n";
		info += "SoapPort = "+ resource.getPortNumber() +"\n";
		info += "URN = "+ resource.getURN() +"\n";
		info += "URI = "+ resource.getURI() +"\n";
		info += "QualifiedResourceType = "+ resource.getQualifiedResourceType() +"\n";
		info += "Role = "+ resource.getRole() +"\n";
		
		// The instanceof checks are tried in order and the first match wins; a resource matching
		// none of them leaves the label and the text area showing their previous content.
		if (resource instanceof XdaqExecutiveResource){
				
			XdaqExecutiveResource xdaqExecutiveResource = (XdaqExecutiveResource)resource;
			info += "Instance = "+ xdaqExecutiveResource.getInstance() +"\n";
			info += "LogURL = "+ xdaqExecutiveResource.getLogURL() +"\n";
			info += "LogLevel = "+ xdaqExecutiveResource.getLogLevel() +"\n";
			info += "PathToExecutive = "+ xdaqExecutiveResource.getPathToExecutive() +"\n";
			info += "UnixUser = "+ xdaqExecutiveResource.getUnixUser() +"\n";
			info += "EnvironmentString = "+ xdaqExecutiveResource.getEnvironmentString() +"\n";
			info += "CustomLogFilePath = "+ xdaqExecutiveResource.getCustomLogFilePath() +"\n";
				
			jLabelResourceName.setText("Resource selected : "+ xdaqExecutiveResource.toString());
			jTextAreaResourceInfo.setText(info);
			// Moving the caret to 0 scrolls the text area back to the top after its text is
			// replaced.
			jTextAreaResourceInfo.setCaretPosition(0);
			
		} else if (resource instanceof XdaqApplicationResource){
				
			XdaqApplicationResource xdaqApplicationResource = (XdaqApplicationResource)resource;
				
			jLabelResourceName.setText("Resource selected : "+ xdaqApplicationResource.toString());
			info += "ModulePath = "+xdaqApplicationResource.getModulePath()+"\n";
			info += "XdaqPath = "+xdaqApplicationResource.getXdaqPath()+"\n";
			info += "Instance = "+xdaqApplicationResource.getInstance()+"\n";
			info += "QualifiedResourceType = "+xdaqApplicationResource.getQualifiedResourceType()+"\n";
			
			jTextAreaResourceInfo.setText(info);
			jTextAreaResourceInfo.setCaretPosition(0);
			
		} else if (resource instanceof FunctionManagerResource){
				
			FunctionManagerResource functionManagerResource = (FunctionManagerResource)resource;
			jLabelResourceName.setText("Resource selected : "+ functionManagerResource.toString());
			info += "SourceURL = "+functionManagerResource.getSourceURL()+"\n";
			info += "ClassName = "+functionManagerResource.getClassName()+"\n";
			info += "User Xml = "+functionManagerResource.getUserXml()+"\n";
			jTextAreaResourceInfo.setText(info);
			jTextAreaResourceInfo.setCaretPosition(0);
			
		} else if (resource instanceof SubsystemResource){
				
			// Subsystem, job control and generic resources add no fields of their own; they show
			// only the common lines.
			SubsystemResource subsystemResource = (SubsystemResource)resource;
			jLabelResourceName.setText("Resource selected : "+ subsystemResource.toString());
			jTextAreaResourceInfo.setText(info);
			jTextAreaResourceInfo.setCaretPosition(0);
			
		} else if (resource instanceof JobControlResource) {
		    
		    JobControlResource jobControlResource = (JobControlResource)resource;
		    jLabelResourceName.setText("Resource selected : "+ jobControlResource.toString());
		    jTextAreaResourceInfo.setText(info);
			jTextAreaResourceInfo.setCaretPosition(0);
		    
		} else if (resource instanceof GenericResource) {
		    
		    GenericResource genericResource = (GenericResource)resource;
		    jLabelResourceName.setText("Resource selected : "+ genericResource.toString());
		    jTextAreaResourceInfo.setText(info);
			jTextAreaResourceInfo.setCaretPosition(0);
		}
			
	}
	
	/**
	 * Clears what is shown and disables the panel, but currentResource keeps the last resource.
	 */
	public void deleteResourcePanel(){
	    
	    jTextAreaResourceInfo.setText("");
		jLabelResourceName.setText("");
		setEnabled(false);
	}

	/** 
	 * Action for configuration file button.
	 * Displays the configuration file in a frame.
	 * @param evt Event.
	 */
	private void jButtonOpenConfigFileActionPerformed(ActionEvent evt) {
		
		// The label already begins with "Resource selected : ", so the frame title reads e.g.
		// "Configuration file of Resource selected : X". Each click creates a new, separate frame.
		ConfigFileFrame configFileFrame = new ConfigFileFrame("Configuration file of "+jLabelResourceName.getText());
		configFileFrame.setConfigFile(currentResource.getConfigFile());
		configFileFrame.setVisible(true);
	}
	
	/** 
	 * Action for properties button.
	 * Displays the properties in a frame.
	 * @param evt Event.
	 */
	private void jButtonOpenPropertiesActionPerformed(ActionEvent evt) {
		
		PropertiesFrame propertiesFrame = new PropertiesFrame("Properties of "+jLabelResourceName.getText());
		propertiesFrame.setProperties(currentResource.getProperties());
		propertiesFrame.setVisible(true);
		
	}
	
	/** 
	 * Action for attributes button.
	 * Displays the attributes in a frame.
	 * @param evt Event.
	 */
	private void jButtonOpenAttributesActionPerformed(ActionEvent evt) {
						
		AttributesFrame attributesFrame = new AttributesFrame("Attributes of "+jLabelResourceName.getText());
		attributesFrame.setAttributes(currentResource.getAttributes());
		attributesFrame.setVisible(true);
		
	}
	
				
	/** 
	 * Configuration file frame
	 * Displays the configuration file of a resource.
	 *
	 */
	public class ConfigFileFrame extends JFrame {
		
		
		/**
		 * Frames for the configuration file, properties and attributes are inner classes, so each
		 * instance is tied to the ResourcePanel that created it.
		 */
		private static final long serialVersionUID = -7624325325358431733L;
		private JTextArea jTextAreaConfigFileFrame;
		private JScrollPane jScrollPaneConfigFileFrame;
		
		/**
		 * Default Constructor.
		 * Automatically initializes the GUI
		 * @param title Title of the frame.
		 */
		public ConfigFileFrame(String title){
			
			setTitle(title);
			// DISPOSE_ON_CLOSE releases only this frame when it is closed, leaving the rest of the
			// application running.
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			{
				jScrollPaneConfigFileFrame = new JScrollPane();
				getContentPane().add(jScrollPaneConfigFileFrame, BorderLayout.CENTER);
				{
					jTextAreaConfigFileFrame = new JTextArea();
					jTextAreaConfigFileFrame.setEditable(false);
					jScrollPaneConfigFileFrame.setViewportView(jTextAreaConfigFileFrame);
				}
			}
			
			// pack() lays out the components first; setSize then overrides the packed size. The
			// width is 10 pixels per title character, so a 40-character title gives a 400 by 500
			// frame.
			pack();
			setSize(title.length()*10, 500);
		}
						
		/**
		 * This method is used to set the configuration file string.
		 * @param configFile Configuration file.
		 */
		public void setConfigFile(String configFile) {
		    
			// Replaces the whole text, then moves the caret to 0 so the view starts at the first
			// line.
			jTextAreaConfigFileFrame.setText(configFile);		
			jTextAreaConfigFileFrame.setCaretPosition(0);
		}
		
			
	} // end of ConfigFileFrame class
	
			
	/** 
	 * Properties Frame
	 * Displays the properties of a resource.
	 *
	 */
	public class PropertiesFrame extends JFrame {
		
		
		private static final long serialVersionUID = -7624325325358431733L;
		private PropertiesTree propertiesTree;
		private JScrollPane jScrollPaneProperties;
		
		/**
		 * Default Constructor.
		 * Automatically initializes the GUI.
		 * @param title Title of the frame.
		 */
		public PropertiesFrame(String title){
			
			setTitle(title);
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			{
				jScrollPaneProperties = new JScrollPane();
				getContentPane().add(jScrollPaneProperties, BorderLayout.CENTER);
				{
					// PropertiesTree starts with a null root, so it shows nothing until
					// setProperties receives a non-null list.
					propertiesTree = new PropertiesTree();
					jScrollPaneProperties.setViewportView(propertiesTree);
						
				}
			}
			pack();
			setSize(title.length()*10, 500);
		}
		
		
		
		/**
		 * This method is used to set the properties of a resource.
		 * @param properties Properties to set.
		 */
		public void setProperties(List properties){
						
			// displayProperties ignores a null list, so the tree stays empty in that case.
			propertiesTree.displayProperties(properties);		
		}
		
			
	} // end of PropertiesFrame class
		
	/** 
	 * Attributes Frame
	 * Displays the attributes of a resource.
	 *
	 */
	public class AttributesFrame extends JFrame {
		
		
		private static final long serialVersionUID = -7624325325358431733L;
		private JList jListAttributes;
		private JScrollPane jScrollPaneAttributes;
		
		/**
		 * Default Constructor.
		 * Automatically initializes the GUI.
		 * @param title Title of the frame.
		 */
		public AttributesFrame(String title){
			
			setTitle(title);
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			{
				jScrollPaneAttributes = new JScrollPane();
				getContentPane().add(jScrollPaneAttributes, BorderLayout.CENTER);
				{
					jListAttributes = new JList();
					jScrollPaneAttributes.setViewportView(jListAttributes);
				}
			}

			pack();
			setSize(title.length()*10, 500);
		}
		
		
		
		/**
		 * This method is used to set the attributes of a resource.
		 * @param attributes Attributes to set.
		 */
		public void setAttributes(List attributes){
						
			// Each entry is built as "name = value"; every list element must be a ConfigAttribute
			// or the cast throws, and a null list throws at size().
			String[] listAttributes = new String[attributes.size()];
			for (int i=0; i<attributes.size();i++){
				ConfigAttribute attribute = (ConfigAttribute)attributes.get(i);
				listAttributes[i] = attribute.getName()+ " = "+attribute.getValue();
			}
			
			// DefaultComboBoxModel implements ListModel, so it can serve as the JList's model over
			// the array built above.
			ListModel jListAttributesModel = 
				new DefaultComboBoxModel(listAttributes);
			jListAttributes.setModel(jListAttributesModel);
		}
		
			
	} // end of AttributesFrame class
	
}
