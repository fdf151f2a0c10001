package rcms.resourceservice.db.xdaq.config;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Pattern;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import rcms.resourceservice.db.Group;
import rcms.resourceservice.db.resource.Resource;
import rcms.resourceservice.db.resource.ResourceException;
import rcms.resourceservice.db.resource.config.ConfigAttribute;
import rcms.resourceservice.db.resource.config.ConfigConnection;
import rcms.resourceservice.db.resource.config.ConfigEndPoint;
import rcms.resourceservice.db.resource.config.ConfigException;
import rcms.resourceservice.db.resource.config.ConfigProperty;
import rcms.resourceservice.db.resource.service.VirtualResource;
import rcms.resourceservice.db.resource.xdaq.XdaqApplicationResource;
import rcms.resourceservice.db.resource.xdaq.XdaqExecutiveResource;
import rcms.util.logger.RCMSLogger;

/**
 * A generator of the XDAQ configuration file for the resources of a qualified group.
 */
public class XdaqConfigurationGenerator {
	
	/**
	 * Holds reference to the configuration parsed from the DB.
	 */
	private Group configuration = null;
	
	/** 
	 * Holds a list off all executives in the current configuration.
	 */	
	private List<XdaqExecutiveResource> executives = null;
	/**
	 * Xdaq Element of the XDAQ namespace
	 */
	private static Namespace nsXc = Namespace.getNamespace("xc", "http://xdaq.web.cern.ch/xdaq/xsd/2004/XMLConfiguration-30");
	/**
	 * Xdaq Elemnt of XDAQ security policy namespace
	 */
	private static Namespace nsPol=Namespace.getNamespace("pol","http://xdaq.web.cern.ch/xdaq/xsd/2013/XDAQPolicy-10");

	/**
	 * XML schema instance namespace
	 */
	private static Namespace nsXsi = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
	/**
	 * SOAP encoding namespace
	 */
	private static Namespace nsSoapenc = Namespace.getNamespace("soapenc", "http://schemas.xmlsoap.org/soap/encoding/");
	/**
	 * I2O configuration namespace
	 */
	private static Namespace nsI2O = Namespace.getNamespace("i2o","http://xdaq.web.cern.ch/xdaq/xsd/2004/I2OConfiguration-30");
	/**
	 * Namespace of the application properties currently being generated
	 */
	private static Namespace nsProperties = null;


	/**
	 * RCMSLogger instance for this class.
	 */
	static RCMSLogger logger = new RCMSLogger(XdaqConfigurationGenerator.class);
	
	/**
	 * A string delimiting two application instances.
	 * Note that this string must appear in no class name.
	 */
	private static final String _instanceDelimiter="#";
	
	/**
	 * The map from application classname and instance number to I2O Protocol Entry.
	 */
	private Map<String, Element> _i2oProtocolMap = null;
	
	/**
	 * Map containing the set of connections for each resource.
	 */
	private Map<Resource, List<ConfigConnection> > _connectionMap = null;
	
	/**
	 * The timers hold nanoseconds and are summed over every call, with no reset. t_checki20 is set
	 * once, by the constructor.
	 */
	long t_i2o=0;
	public long getTimeI2OConnections() { return t_i2o; }
	long t_exec=0;
	public long getTimeExecutive() { return t_exec; }
	long t_xml2string=0;
	long t_ex4ex, t_ex4ex_scan, t_ex4ex_gen, t_root, t_doc, t_checki20;
	
	/**
	 * Qualified resource type used to detect XDAQ service applications.
	 */
	private static final String CST_XDAQ_SERVICE_APPLICATION_TYPE
		= "rcms.fm.resource.qualifiedresource.XdaqServiceApplication";
	
	public long getTimeXML2String() { return t_xml2string; }
	public long getTimeExForEx() { return t_ex4ex; }
	public long getTimeExForExScan() { return t_ex4ex_scan; }
	public long getTimeExForExGen() { return t_ex4ex_gen; }
	public long getTimeCreateRootDoc() { return t_root; }
	public long getTimeNewDoc() { return t_doc; }
	public long getTimeCheckI20() { return t_checki20; }
		
	/**
	 * Creates a new <code>XdaqConfigurationGenerator</code> object.
	 * 
	 * @param configuration the configuration representing the qualified group.
	 * @throws XdaqConfigurationGeneratorException if error occurs.
	 */
	public XdaqConfigurationGenerator(Group configuration) throws XdaqConfigurationGeneratorException {
		this.configuration = configuration;	

		// Fetch list of executives from configuration.
		executives = getXdaqExecutiveResources(configuration);	
		
		// set parent executive for configured XDAQ applications
		for (XdaqExecutiveResource xdaqExecutiveResource : executives) {
			for (XdaqApplicationResource xdaqApplicationResource : xdaqExecutiveResource.getApplications()) {
				// isServiceApplication treats any application without a parent as a service
				// application, and combineUnicasts reads the source's parent. So every application
				// listed under an executive gets that executive as parent before anything else
				// runs.
				if (xdaqApplicationResource.getXdaqExecutiveResourceParent() != xdaqExecutiveResource)
					xdaqApplicationResource.setXdaqExecutiveResourceParent(xdaqExecutiveResource);
			}
		}	

		// Adjust I2O port numbers.
		long t0 = System.nanoTime();
		// Port numbers are rewritten in place on the shared endpoint objects, so this runs before
		// any XML is built; every later Endpoint element then shows the adjusted port.
		fastResolveI2OPortNumbers();
		long t1 = System.nanoTime();
		this.t_checki20 = (t1-t0);

		// Generate in-memory map for I2O Protocol map
		makeI2oProtocolMap();
				
		// Create connection map.
		makeConnectionMap();
	}

		
	/**
	 * Create a map containing all connections (XDAQ and others) for each resource,
	 * keyed by the source resource of the connection.
	 */
	private void makeConnectionMap() {
		// Connections are keyed by source resource, in configuration order. Lookups depend on the
		// resources' equals and hashCode.
		_connectionMap = new HashMap<Resource, List<ConfigConnection> >();
		List<ConfigConnection> connectionList = null; 
		
		for (ConfigConnection connection : configuration.getConfigConnections() ) {
			connectionList = _connectionMap.get(connection.getSourceResource());
			if (connectionList==null) {
				connectionList = new ArrayList<ConfigConnection>();
				_connectionMap.put(connection.getSourceResource(), connectionList);
			}
			connectionList.add(connection); 
		}
	}

	
	/**
	 * Returns a string representing the whole configuration.
	 * An XDAQ configuration normally contains the configuration of all XDAQ executives.
	 * This method returns the representation of all the proxies/plugins for the entire
	 * XDAQ configuration.
	 * 
	 * @return a string reprensenting a proxy/plugin for all the configuration.
	 * @throws XdaqConfigurationGeneratorException if error occurs.
	 */
	public String getXmlAllConfiguration() throws XdaqConfigurationGeneratorException {
		if(configuration == null) {
			final String msg = "Problem in getXmlAllConfiguration : the Group is null";
			logger.error(msg);
			throw new XdaqConfigurationGeneratorException(msg);
		}

		Element root = new Element("Partition", nsXc);
		root.addNamespaceDeclaration(nsXsi);
		root.addNamespaceDeclaration(nsSoapenc);
		Document document = new Document(root);	
		
		// The full file lists the protocol first, then all executives, then service application
		// contexts, then virtual resources with their properties.
		addI2oProtocolForAllConfiguration(root);
		addExecutivesForAllConfiguration(root);
		addExecutivesForServiceApplications(root);
		// False means the virtual resources are written with their properties.
		boolean light=false;
		addVirtualResources(root, configuration.getVirtualResources(),light);
		
		return XMLtoString(document);
	}
	
	/**
	 * Returns a string representing an executive and its applications.
	 * An XDAQ configuration normally contains the configuration of all XDAQ executives.
	 * This method returns the representation of all the proxies/plugins for all the
	 * XDAQ and non-XDAQ applications launched by the given executive.
	 * 
	 * @return a string reprensenting a proxy/plugin for all the configuration.
	 * @throws XdaqConfigurationGeneratorException if error occurs.
	 */
	public String getXmlForExecutive(XdaqExecutiveResource xdaqExecutiveResource)
													throws XdaqConfigurationGeneratorException {
		long t0 = System.nanoTime();
		
		if(configuration == null) {
			final String msg = "Problem in getXmlAllConfiguration : the Group is null";
			logger.error(msg);
			throw new XdaqConfigurationGeneratorException(msg);
		}

		Element root = new Element("Partition", nsXc);
		root.addNamespaceDeclaration(nsXsi);
		root.addNamespaceDeclaration(nsSoapenc);
		long t1 = System.nanoTime();
		t_root += (t1-t0);

		Document document = new Document(root);
		long t2 = System.nanoTime();
		t_doc += (t2-t1);

		// The output order is protocol, this executive in full, then the light contexts of what it
		// connects to.
		addI2oProtocolForExecutive(root, xdaqExecutiveResource);
		long t3 = System.nanoTime();
		t_i2o += (t3-t2);

		addExecutive(root, xdaqExecutiveResource);
		long t4 = System.nanoTime();
		t_ex4ex += (t4-t3);
		
		try {
			fastAddExecutivesForExecutive(root, xdaqExecutiveResource);
		} catch (XdaqConfigurationGeneratorException e) {
			final String msg = "Problem in getXmlForExecutive ";
			logger.error(msg, e);
			throw new XdaqConfigurationGeneratorException(msg, e);
		}
		long t5 = System.nanoTime();
		t_exec += (t5-t4);

		final String xml = XMLtoString(document);
		long t6 = System.nanoTime();
		t_xml2string += (t6-t5);

		return xml;
	}
	
	/**
	 * Returns a string representing a proxy/plugin for each executive.
	 * An XDAQ configuration normally contains the configuration of all XDAQ executives.
	 * This method returns the representation of one proxy/plugin per executive. 
	 * 
	 * @return a string reprensenting a proxy/plugin for each executive.
	 * @throws XdaqConfigurationGeneratorException if error occurs.
	 */
	public Hashtable<String, String>getXmlForEachExecutive() throws XdaqConfigurationGeneratorException {
		// Keyed by host name. Two executives on one host leave only the file of the later one, and
		// a null host name is rejected by Hashtable.
		Hashtable<String, String> hashtable = new Hashtable<String, String>();

	    // With no configuration this returns null, not an empty table, while the other generators
	    // throw.
	    if(configuration == null) return null;

	 // for each XDAQ executive
		for (int i = 0; i < executives.size(); i++) {
		      Element root = new Element("Partition", nsXc);
		      root.addNamespaceDeclaration(nsXsi);
		      root.addNamespaceDeclaration(nsSoapenc);
		      Document document = new Document(root);		

		      XdaqExecutiveResource executive = executives.get(i);
		      
		      // add I2O protocol
		      addI2oProtocolForExecutive(root, executive);
		      
		      // add executive with it's applications
		      addExecutive(root, executive);
		      
		      // add all the executives which this executive needs to connect to.
		      try {
			      	fastAddExecutivesForExecutive(root, executive);
		      } catch (XdaqConfigurationGeneratorException e) {
		    	  	final String msg = "Problem in getXmlForEachExecutive ";
		    	  	logger.error(msg, e);
		    	  	throw new XdaqConfigurationGeneratorException(msg, e);
		      }
		      
		      // add the entry to the Hashtable
		      hashtable.put(executive.getHostName(), XMLtoString(document));
		}
	    
		return hashtable;
	}

	/**
	 * Returns the number of executives of the current configuration.
	 * 
	 * @return the number of executives of the current configuration.
	 */
	public int getNumExecutives() {
		return executives.size();
	}

	/**
	 * Returns all the executives of the current configuration.
	 * 
	 * @return Executives of the configuration.
	 */
	public List<XdaqExecutiveResource> getExecutives() {
		return executives;
	}

	/**
	 * Returns the executive of the current configuration at the pointed position.
	 * 
	 * @return executive at the pointed position.
	 */
	public XdaqExecutiveResource getExecutiveAt(int index) {
		return executives.get(index);
	}
	
	
	/**
	 * Recursiverly retrieve all the executives of the given configuration.
	 * 
	 * @param group the configuration Group.
	 * @return all the executives.
	 */
	private List<XdaqExecutiveResource> getXdaqExecutiveResources(Group group) {
		// Direct child executives come before those in child groups, depth first. This order fixes
		// TID assignment and the indices of getExecutiveAt.
		List<XdaqExecutiveResource> allExecutives = new ArrayList<XdaqExecutiveResource>();
		
		// fetch the executives as children resources
		List<Resource> childrenResource = group.getChildrenResources();
		for (int i = 0; i < childrenResource.size(); i++) {			
			Resource resource = childrenResource.get(i);
			
			if(resource instanceof XdaqExecutiveResource) {
				allExecutives.add((XdaqExecutiveResource)resource);
			}
		}
		
		// fetch the executives as children groups
		List<Group> childrenGroups = group.getChildrenGroups();
		for (int i = 0; i < childrenGroups.size(); i++) {
			Group childGroup = childrenGroups.get(i);
			allExecutives.addAll(getXdaqExecutiveResources(childGroup));
		}
		
		return allExecutives;
	}

	/**
	 * Create an in-memory map used to generate the I2O Protocol entries.
	 * XDAQ needs persistent, explicit TIDs for all applications.
	 * TIDs are automatically assigned to the applications under the following conditions:
	 * <ul>
	 * <li>there are no pre-assigned TIDs in the provided configuration.</li>
	 * </ul>
	 * @throws XdaqConfigurationGeneratorException if some applications have pre-assigned
	 *             TIDs and others do not.
	 */
	private void makeI2oProtocolMap() throws XdaqConfigurationGeneratorException {
		String className=null,instance=null;
		Element i2oTarget=null;	
		_i2oProtocolMap = new HashMap<String,Element>();
		
		// Count applications with pre-assigned TIDs.
		int nAppsAssignedTID = 0;
		int nAppsNoTID = 0;
		for (XdaqExecutiveResource xdaqExecutiveResource : executives) {
			for (XdaqApplicationResource xdaqApplicationResource : xdaqExecutiveResource.getApplications()) {
				if (xdaqApplicationResource.getTID()==null) nAppsNoTID++;
				else nAppsAssignedTID++; 
			}
		}
		
		// TIDs come either all from the configuration or all from the counter below. A mix of the
		// two is rejected.
		if (nAppsAssignedTID!=0 && nAppsNoTID!=0) {
			final String msg = "Problem in  makeI2oProtocolMap: " +
				"This configuration contains applications with pre-assigned TIDs (count = "
				+ nAppsAssignedTID + ") and applications without pre-assigned TIDs (count="
				+ nAppsNoTID + "). \n" 
				+ "Do not know how to assign TIDs in this case.";
			logger.error(msg);
			throw new XdaqConfigurationGeneratorException(msg);
		}
		
		// Look for pre-assigned TIDs.
		if (nAppsAssignedTID!=0) {  		
			logger.info("XdaqConfigurationGenerator: Using pre-assigned TIDs.");
	  		for (XdaqExecutiveResource xdaqExecutiveResource : executives) {
				for (XdaqApplicationResource xdaqApplicationResource : xdaqExecutiveResource.getApplications()) {
					// Unboxing is safe here because this branch runs only when no application has
					// a null TID. Applications with TID -1 get no target, so they are left out of
					// every protocol element.
					int tid=xdaqApplicationResource.getTID();
					if (tid==-1) continue;
					className = xdaqApplicationResource.getClassName();
					instance = xdaqApplicationResource.getInstance()+"";
                    i2oTarget = new Element("target",nsI2O);
                    i2oTarget.setAttribute("class", className);
                    i2oTarget.setAttribute("instance",instance);
                    i2oTarget.setAttribute("tid",tid+"");
                    // The key is class name, delimiter, instance. A second application with the
                    // same class and instance replaces the first entry. On this branch virtual
                    // resources get no entry.
                    _i2oProtocolMap.put(className+_instanceDelimiter+instance, i2oTarget);
				}
	  		}			
		} else { // Assign TIDs.
			logger.info("XdaqConfigurationGenerator: assigning TIDs.");

			// TIDs count up from 100 in executive order, then application order, then virtual
			// resources. Two executives with 3 and 2 applications take 100 to 104, and the first
			// virtual resource takes 105.
			int tid=100;
			for (XdaqExecutiveResource xdaqExecutiveResource : executives) {
				for (XdaqApplicationResource xdaqApplicationResource : xdaqExecutiveResource.getApplications()) {
					className = xdaqApplicationResource.getClassName();
					instance = xdaqApplicationResource.getInstance()+"";
					
					i2oTarget = new Element("target",nsI2O);
					i2oTarget.setAttribute("class", className);
					i2oTarget.setAttribute("instance",instance);
					i2oTarget.setAttribute("tid",tid+"");	
					_i2oProtocolMap.put(className+_instanceDelimiter+instance, i2oTarget);
					
					tid++;
				}
			}
	        // Also add entries for virtual resources.
	        for (VirtualResource virtualResource : configuration.getVirtualResources()) {
                className = virtualResource.getName();
                instance = virtualResource.getInstance()+"";
                i2oTarget = new Element("target", nsI2O);
                i2oTarget.setAttribute("class",className);
                i2oTarget.setAttribute("instance",instance);
                i2oTarget.setAttribute("tid",tid + "");
                _i2oProtocolMap.put(className+_instanceDelimiter+instance, i2oTarget);
                tid++;
	        }
	        logger.info("Maximum TID used: " + (tid -1));
		}
	}
	        
	        
	/**
	 * Adds the I2O Protocol entry to a pointed parentElement in case that an
	 * entire configuration is generated for proxy/plugin. 
	 * 
	 * @param parentElement the jdom Element to which the I2O needs to be added.
	 */
	private void addI2oProtocolForAllConfiguration(Element parentElement) {
	    Element i2oProtocol = new Element("protocol", nsI2O);
		// Targets come out in HashMap iteration order, not sorted as in
		// addI2oProtocolForExecutive.
		for (Element i2oTarget : _i2oProtocolMap.values()) {
			i2oProtocol.addContent((Element) i2oTarget.clone());
		}
		parentElement.addContent(i2oProtocol);
	}
	
			
	/**
	 * Adds the I2O Protocol entry to a pointed parentElement in case that only one
	 * executive is dealt with. (separate proxy/plugin) 
	 * 
	 * @param parentElement the jdom Element to which the I2O needs to be added.
	 * @param executive to which the I2O refers to.
	 */
	private void addI2oProtocolForExecutive(Element parentElement, XdaqExecutiveResource executive) {
	  
		// The set is ordered so that output is repeatable. It orders by class name, then by
		// numeric instance, so "A#2" comes before "A#10".
		Set<String> i2oTargets = new TreeSet<String>(
			new Comparator<String>() {
				/**
				 * Compares classes.  If they're the same, compares instance numbers.
				 */
				public int compare(String obj1, String obj2) {
					if ((obj1 == null)||(obj2 == null))
						return 0;
					String[] parts1=obj1.split(_instanceDelimiter);
					String[] parts2=obj2.split(_instanceDelimiter);
					// A key that does not split into exactly two parts falls back to plain string
					// order.
					if (parts1.length!=2 || parts2.length!=2) {
						return obj1.compareTo(obj2);
					}
				
					int result_str=parts1[0].compareTo(parts2[0]);
					if (result_str!=0) return(result_str);
					
					// If we get here, classnames are equal.
					// Compare instances.
					try {
						// Instances that are not numbers compare as equal, so the TreeSet keeps
						// only the first such key for a class.
						Integer i1=new Integer(parts1[1]);
						Integer i2=new Integer(parts2[1]);
						return i1.compareTo(i2);
					} catch (NumberFormatException e) { return 0; }
				}
			}
		);
		
		// Check all applications in this executive....
		for (XdaqApplicationResource sourceApplication : executive.getApplications() ) {
			// Add source application to the list of targets.
			if (_i2oProtocolMap.containsKey(sourceApplication.getClassName()+_instanceDelimiter+sourceApplication.getInstance()))
				i2oTargets.add(sourceApplication.getClassName()+_instanceDelimiter+sourceApplication.getInstance());

			// Check outgoing connections of this application have i2o?
			if (_connectionMap.get(sourceApplication)==null) continue;
			for (ConfigConnection configConnection : _connectionMap.get(sourceApplication) ) {
				// Only I2O connections add targets. Other connections from the same application
				// are ignored here.
				if (!(configConnection instanceof XdaqConfigConnection)) continue; // Not an I2O connection
				Resource destResource = configConnection.getDestinationResource();
				if (destResource instanceof XdaqApplicationResource) {
					XdaqApplicationResource xdaqDestApplicationResource = (XdaqApplicationResource)destResource;
					i2oTargets.add(xdaqDestApplicationResource.getClassName()+_instanceDelimiter+xdaqDestApplicationResource.getInstance());
				} else if (destResource instanceof VirtualResource) {
					VirtualResource destVirtualResource = (VirtualResource)destResource;
					i2oTargets.add(destVirtualResource.getName()+_instanceDelimiter+destVirtualResource.getInstance());					
				}
			}
		}
		
        Element i2oProtocol = new Element("protocol",nsI2O);
		for (String i2oTargetClassInstance : i2oTargets) {
		    // A key with no map entry, such as an application with TID -1 or a virtual resource
		    // when TIDs are pre-assigned, is logged and left out. It does not stop generation.
		    Element i2oTargetMapped = _i2oProtocolMap.get(i2oTargetClassInstance);
		    if (i2oTargetMapped==null) {
		        logger.error("Error rertieving I2O Target element for " + i2oTargetClassInstance + ";");
		        continue;
		    }
		    i2oProtocol.addContent((Element) i2oTargetMapped.clone());
		}
        parentElement.addContent(i2oProtocol);
	}
	
	
	/**
	 * Adds the all the executives to a pointed parentElement in case an entire
	 * configuration is generated for proxy/plugin. 
	 * 
	 * @param parentElement the jdom Element to which the executives are added.
	 * @throws XdaqConfigurationGeneratorException in case a problem occurs when
	 *             interpreting the configuration.
	 */
	private void addExecutivesForAllConfiguration(Element parentElement) throws XdaqConfigurationGeneratorException {
		// For each XDAQ executives
		for (XdaqExecutiveResource xdaqExecutiveResource : executives) {
			List<ConfigEndPoint> endPoints = xdaqExecutiveResource.getConfigEndpoints();
			List<XdaqApplicationResource> applications = xdaqExecutiveResource.getApplications();

			// add an ContextElement
			Element context = new Element("Context", nsXc);
			String url = "";
			if (xdaqExecutiveResource.getURL() != null) url = xdaqExecutiveResource.getURL().toString();
			context.setAttribute("url", url);
			
			if (xdaqExecutiveResource.getPolicy()!= null&&!xdaqExecutiveResource.getPolicy().equals("")) {
				SAXBuilder saxBuilder = new SAXBuilder();
				
				try {
					// The policy text is wrapped in a pol:policy root that declares the namespace.
					// A fragment with several top-level elements or pol-prefixed names then parses
					// as one document. Invalid policy XML stops the whole generation.
					Document doc = saxBuilder.build( new StringReader("<pol:policy xmlns:pol=\"http://xdaq.web.cern.ch/xdaq/xsd/2013/XDAQPolicy-10\" >"+xdaqExecutiveResource.getPolicy()+"</pol:policy>") );
					doc.getRootElement().getText();
					// A JDOM element may have only one parent, so the root is detached from its
					// temporary document before it is added.
					context.addContent(doc.getRootElement().detach());// detach removes the element from its parent document
				} catch (JDOMException | IOException e) {
					final String msg = "Problem in addExecutivesForAllConfiguration : the policy of the executive " + url + " is not valid XML";
					logger.error(msg, e);
					throw new XdaqConfigurationGeneratorException(msg, e);
				}
			}
			
			addEndPoints(context, endPoints);
			boolean strippedXML = false;
			addApplications(context, applications,strippedXML);

			addModules(context, applications);

			// add the context to the parentElement
			parentElement.addContent(context);		
		}
	}

	
	/**
	 * Checks weather the given XdaqApplicationResource represents a service application.
	 * 
	 * @param application the XdaqApplicationResource to check.
	 * @return <code>true</code> if the given XDAQ application represents a service application, <code>false</code> otherwise.
	 */
	private boolean isServiceApplication(XdaqApplicationResource application) {
		return (application.getXdaqExecutiveResourceParent() == null)
				&& (CST_XDAQ_SERVICE_APPLICATION_TYPE.equals(application.getQualifiedResourceType()));
	}
	
	/**
	 * Gets the executive of a service application, creating one if the application has no parent executive.
	 * 
	 * @param serviceApplication the XdaqApplicationResource of the service application.
	 * @return the executive of the service application serviceApplication.
	 * @throws XdaqConfigurationGeneratorException In case the given XdaqApplicationResource has no parent executive and is not of qualified type XdaqServiceApplication
	 */
	private XdaqExecutiveResource getServiceApplicationExecutive(XdaqApplicationResource serviceApplication) 
			throws XdaqConfigurationGeneratorException {
		XdaqExecutiveResource applicationContext;
		applicationContext = serviceApplication.getXdaqExecutiveResourceParent();
		if(applicationContext == null) {
			// The new executive exists only for this generation and is not added to the executive
			// list. It takes its URL from the application when one is set.
			if  (serviceApplication.getQualifiedResourceType().equals(CST_XDAQ_SERVICE_APPLICATION_TYPE)) {
				applicationContext = new XdaqExecutiveResource();
				try {
					applicationContext.addApplication(serviceApplication);
					if(serviceApplication.getURL() != null) {
						applicationContext.setURL(serviceApplication.getURL());    					
					}
				} catch (ResourceException e) {
					throw new XdaqConfigurationGeneratorException("Error creating executive for service application.", e);
				}
			} else {
				throw new XdaqConfigurationGeneratorException("Xdaq application without parent executive " 
						+ serviceApplication.toString() + " is not a service application."); 
			}
		}
		return applicationContext;
	}
	
	/**
	 * Adds a context for each service application connected to by the applications of the configuration.
	 * 
	 * @param parentElement the jdom Element to which the contexts are added.
	 * @throws XdaqConfigurationGeneratorException in case a problem occurs when
	 *             interpreting the configuration.
	 */
	private void addExecutivesForServiceApplications(Element parentElement) throws XdaqConfigurationGeneratorException {
		// Stores the executives for service applications.
		Map<String, XdaqExecutiveResource> serviceApplicationExecutives = new HashMap<String, XdaqExecutiveResource>();
		
		for (XdaqExecutiveResource xdaqExecutiveResource : executives) {

			// For each application in the executive
			for (XdaqApplicationResource xdaqApplicationResource : xdaqExecutiveResource.getApplications()) {
				List<ConfigConnection> connections = _connectionMap.get(xdaqApplicationResource);
				if (connections == null) continue;

				// For each of the application's connections...
				for (ConfigConnection configConnection : connections) {
					Resource destinationResource = configConnection.getDestinationResource();
					if(destinationResource instanceof XdaqApplicationResource) {
						XdaqApplicationResource xdaqApplication = ((XdaqApplicationResource)destinationResource);
						// ignore XDAQ application if not a service application
						if (!isServiceApplication(xdaqApplication)) continue;
						String xdaqApplicationUrl = "";
						if(xdaqApplication.getURL() !=null) {
							xdaqApplicationUrl = xdaqApplication.getURL().toString(); 
						}
						// Service applications are grouped by URL string, and those without a URL
						// share the key "". Each group becomes one context.
						XdaqExecutiveResource serviceApplicationExecutive = serviceApplicationExecutives.get(xdaqApplicationUrl);
						if(serviceApplicationExecutive == null) {
							serviceApplicationExecutive = getServiceApplicationExecutive(xdaqApplication);
							serviceApplicationExecutives.put(xdaqApplicationUrl, serviceApplicationExecutive);
						} else if (!serviceApplicationExecutive.getApplications().contains(xdaqApplication)) {
							try {
								serviceApplicationExecutive.addApplication(xdaqApplication);
							} catch (ResourceException e) {
								throw new XdaqConfigurationGeneratorException("Error adding service application to executive.", e);
							}
						}
					}
				}
			}
		}

		// add executives for each service application
		for (XdaqExecutiveResource applicationContext : serviceApplicationExecutives.values()) {
			// Service application contexts hold only applications: no endpoints, no modules, no
			// policy. Their order follows HashMap iteration.
			List<XdaqApplicationResource> applications = applicationContext.getApplications();
			Element context = new Element("Context", nsXc);
			String url = "";
			if (applicationContext.getURL() != null) url = applicationContext.getURL().toString();
			context.setAttribute("url", url);
			
			boolean strippedXML = false;
			addApplications(context, applications,strippedXML);
			
			parentElement.addContent(context);
		}
	}
	
	/**
	 * Adds the executives and virtual resources that the applications of the given executive connect to.
	 *     
	 * @param parentElement the jdom Element to which the executives information which are connecting to the main executive are added.
	 * @param xdaqExecutiveResource executive resource which cross applications are handled.
	 * @throws XdaqConfigurationGeneratorException in case a problem occurs when interpreting the configuration.
	 */	
	private void fastAddExecutivesForExecutive(Element parentElement, XdaqExecutiveResource xdaqExecutiveResource)
			throws XdaqConfigurationGeneratorException {
		long t0 = System.nanoTime();
		Map<XdaqExecutiveResource, Set<XdaqApplicationResource> > appMap = new HashMap<XdaqExecutiveResource, Set<XdaqApplicationResource> >();
		Map<String, Set<VirtualResource> > vrMap = new HashMap<String, Set<VirtualResource> >();
		Map<XdaqExecutiveResource, Set<ConfigEndPoint> > endpointMap = new HashMap<XdaqExecutiveResource, Set<ConfigEndPoint> >();
		// Stores executives for service applications, if required.
		Map<String, XdaqExecutiveResource> serviceApplicationExecutives = new HashMap<String, XdaqExecutiveResource>();

		// For each application that have an executive parent in the configuration
		for (XdaqApplicationResource application : xdaqExecutiveResource.getApplications()) {
			if (_connectionMap.get(application) == null)
				continue;

			// For each connection physical destination
			Set<XdaqApplicationResource> appSet = null;
			Set<ConfigEndPoint> endpointSet = null;
			for (ConfigConnection configConnection : _connectionMap.get(application)) {
				if (configConnection.getDestinationResource() instanceof XdaqApplicationResource) {
					XdaqApplicationResource destinationApplication = (XdaqApplicationResource) configConnection.getDestinationResource();
					XdaqExecutiveResource destinationExecutive = destinationApplication.getXdaqExecutiveResourceParent();

					// Check whether this is a service application without XDAQ executive.
					if (destinationExecutive == null) {
						// A destination with no parent that is a service application gets an
						// executive built for it. Destinations that share a URL string go into one
						// executive.
						if (isServiceApplication(destinationApplication)) {
							String xdaqApplicationUrl = "";
							if (destinationApplication.getURL() != null) {
								xdaqApplicationUrl = destinationApplication.getURL().toString();
							}
							XdaqExecutiveResource serviceApplicationExecutive = serviceApplicationExecutives.get(xdaqApplicationUrl);
							if (serviceApplicationExecutive == null) {
								serviceApplicationExecutive = getServiceApplicationExecutive(destinationApplication);
								serviceApplicationExecutives.put(xdaqApplicationUrl, serviceApplicationExecutive);
							} else {
								try {
									if (!serviceApplicationExecutive.getApplications().contains(destinationApplication)) {
										serviceApplicationExecutive.addApplication(destinationApplication);
									}
								} catch (ResourceException e) {
									throw new XdaqConfigurationGeneratorException("Error adding service application to executive.", e);
								}
							}
							destinationExecutive = serviceApplicationExecutive;
						}
					}

					// connect to a different executive?
					if (destinationExecutive == xdaqExecutiveResource)
						continue;

					// add the XdaqApplicationResource to the executive in the map
					appSet = appMap.get(destinationExecutive);
					// The executive being generated is skipped before this point, since its own
					// context already lists its applications in full.
					if (appSet == null) {
						appSet = new HashSet<XdaqApplicationResource>(1);
						appMap.put(destinationExecutive, appSet);
					}

					appSet.add(destinationApplication);

					// in this case, add together with the destination the
					// ConfigEndPoint
					if (configConnection instanceof XdaqConfigConnection) {
						// Endpoints are gathered only for I2O connections. A destination reached
						// only by other connection types is listed without endpoints.
						XdaqConfigConnection xdaqConfigConnection = (XdaqConfigConnection) configConnection;
						endpointSet = endpointMap.get(destinationExecutive);
						if (endpointSet == null) {
							endpointSet = new HashSet<ConfigEndPoint>(1);
							endpointMap.put(destinationExecutive, endpointSet);
						}
						endpointSet.add(xdaqConfigConnection.getDestinationEndPoint());
					}
				} else if (configConnection.getDestinationResource() instanceof VirtualResource) {
					VirtualResource virtualResource = (VirtualResource) configConnection.getDestinationResource();
					// Virtual resources that are XDAQ applications are grouped by URL, and all
					// others by URI. Each group becomes one context.
					String vrSortKey=virtualResource.getURI().toString();
					if (isVirtualResourceXdaqApplication(virtualResource)) {
						vrSortKey=virtualResource.getURL().toString();
					}
					Set<VirtualResource> vrSet = vrMap.get(vrSortKey);
					if (vrSet == null) {
						vrSet = new HashSet<VirtualResource>();
						vrMap.put(vrSortKey, vrSet);
					}
					vrSet.add(virtualResource);
				}
			}
		}
		long t1 = System.nanoTime();
		t_ex4ex_scan += (t1-t0);
		
		boolean light=true;
		// Virtual resource contexts come before executive contexts and carry no properties. Their
		// context order follows HashMap key order.
		addVirtualResources(parentElement, vrMap, light);
				
		// For each executive which needs to be added a context and its sub element
		Element contextElement = null;
		// Order map by hostname and port number in order to be reproducable.
		SortedSet<XdaqExecutiveResource> sortedExecutives =
			new TreeSet<XdaqExecutiveResource>(
				new Comparator<XdaqExecutiveResource>() {
					/**
					 * Orders executives by host name, then by port number.
					 */
					public int compare(XdaqExecutiveResource obj1, XdaqExecutiveResource obj2) {
						// On equal host and port this returns -1 rather than 0, so the TreeSet
						// keeps both executives instead of treating them as one.
						if ((obj1 == null) || (obj2 == null)) return -1;
						if (obj1.getHostName() == null) return -1;
						int nameCompare = obj1.getHostName().compareTo(obj2.getHostName());
						if (nameCompare != 0)
							return nameCompare;
						else
							return (obj1.getPortNumber() > obj2.getPortNumber()) ? 1 : -1;
					}
				});
		
		// Executive contexts follow host then port order, so repeated calls give the same file.
		sortedExecutives.addAll(appMap.keySet());
		for (XdaqExecutiveResource xdaqExecutiveResourceToAdd : sortedExecutives) {
			contextElement = null;

			{
				contextElement = new Element("Context", nsXc);
				String url = "";
				if (xdaqExecutiveResourceToAdd.getURL() != null) url = xdaqExecutiveResourceToAdd.getURL().toString();
				contextElement.setAttribute("url",url);
				
				// get the list of XdaqApplicationResource to add as a part of the connection
				addLightApplications(contextElement, appMap.get(xdaqExecutiveResourceToAdd));

				if (endpointMap.containsKey(xdaqExecutiveResourceToAdd)) {
					addEndPoints(contextElement, endpointMap.get(xdaqExecutiveResourceToAdd));
				}

				// add the contextElement to the parentElement
				parentElement.addContent(contextElement);
			}
		}
		long t2 = System.nanoTime();
		t_ex4ex_gen += (t2-t1);
	}
	
	/**
	 * Adds the an executive to a pointed parentElement in case that only one
	 * executive is dealt with. (separate proxy/plugin) 
	 * 
	 * @param parentElement the jdom Element to which the executive needs to be added.
	 * @param executive to add.
	 * @throws XdaqConfigurationGeneratorException in case a problem occurs when
	 *             interpreting the configuration.
	 */
	private void addExecutive(Element parentElement, XdaqExecutiveResource xdaqExecutiveResource) throws XdaqConfigurationGeneratorException {
	    Element contextElement = null;

        List<ConfigEndPoint> endPoints = xdaqExecutiveResource.getConfigEndpoints();
        List<XdaqApplicationResource> applications = xdaqExecutiveResource.getApplications();

        // add an ContextElement
        contextElement = new Element("Context", nsXc);
        String url = "";
        if (xdaqExecutiveResource.getURL() != null) url = xdaqExecutiveResource.getURL().toString();
        contextElement.setAttribute("url", url);
        
        if (xdaqExecutiveResource.getPolicy()!= null&&!xdaqExecutiveResource.getPolicy().equals("")) {
			SAXBuilder saxBuilder = new SAXBuilder();
			
			try {
				// The same wrapping and detach as in addExecutivesForAllConfiguration. Null or
				// empty policy adds nothing.
				Document doc = saxBuilder.build( new StringReader("<pol:policy xmlns:pol=\"http://xdaq.web.cern.ch/xdaq/xsd/2013/XDAQPolicy-10\" >"+xdaqExecutiveResource.getPolicy()+"</pol:policy>") );
				doc.getRootElement().getText();
				contextElement.addContent(doc.getRootElement().detach());// detach removes the element from its parent document
			} catch (JDOMException | IOException e) {
				final String msg = "Problem in addExecutive : the policy of the executive " + url + " is not valid XML";
				logger.error(msg, e);
				throw new XdaqConfigurationGeneratorException(msg, e);
			}
		}

        addEndPoints(contextElement, endPoints);
        // Unicast combining then counts only the executives that appear in this stripped file.
        boolean strippedXML = true; // only this executive and the directly connected ones appear in the XML file
        addApplications(contextElement, applications,strippedXML);

        addModules(contextElement, applications);

        // add the context to the parentElement
        parentElement.addContent(contextElement);
	}
	

	/**
	 * Adds a virtual resources to a context.
	 * 
	 * @param parentElement element to which the virtual resources are added.
	 * @param virtualResources virtual resources.
	 */
	private void addVirtualResources(Element parentElement, List<VirtualResource> virtualResources, boolean light) {
		
		// add them
		for (int i = 0; i < virtualResources.size(); i++) {
			VirtualResource virtualResource = virtualResources.get(i);
			Element contextElement = null;
			
			{
				contextElement = new Element("Context", nsXc);
				String url = "";
				// A virtual resource with no URI gets an empty url. An XDAQ-application resource
				// uses its URL, but only when a URI is present.
				if (virtualResource.getURI() != null) {
					if(isVirtualResourceXdaqApplication(virtualResource)) {
						url = virtualResource.getURL().toString();						
					} else {
						url = virtualResource.getURI().toString();
					}
				}
				contextElement.setAttribute("url",url);
			
				// the attributes of the virtual resource: class name, id, instance number and network
				String name = virtualResource.getName();
				String instance = virtualResource.getInstance()+"";
				String network = "local";
				// Every virtual resource in the full file gets id 50 unless its URN carries a LID.
				// Each one sits in its own context.
				String id = "50";
				if(isVirtualResourceXdaqApplication(virtualResource)) {
					String lid = getLidOfVirtualXdaqApplication(virtualResource);
					if(lid != null) {
						id = lid;
					}
				}
				
				Element virtualResourceElement = new Element("Application", nsXc);
				virtualResourceElement.setAttribute("class", name);				
				virtualResourceElement.setAttribute("id", id);
				virtualResourceElement.setAttribute("instance", instance);
				virtualResourceElement.setAttribute("network", network);			
					
				// add the virtual resource attributes
				for (int j = 0; j < virtualResource.getNumAttributes(); j++) {
					ConfigAttribute attribute = virtualResource.getAttributeAt(j);
					// A configured attribute with the same name replaces the class, id, instance
					// or network value set above, since JDOM keeps one attribute per name.
					virtualResourceElement.setAttribute(attribute.getName(), attribute.getValue());
				}
				
				// add virtual resource properties
				if(!light) {
					List<ConfigProperty> properties = virtualResource.getProperties();				
					addProperties(virtualResourceElement, properties, name);
				}
				 
				// add the context to the parentElement
				contextElement.addContent(virtualResourceElement);
				parentElement.addContent(contextElement);
			}
		}
	}
	
	/**
	 * Adds a virtual resources to a context.
	 * This invoked from fastAddExecutivesForExecutive and the map
	 * is sorted by the context
	 * 
	 * @param parentElement element to which the virtual resources are added.
	 * @param vrMap virtual resources.
	 */
	private void addVirtualResources(Element parentElement, Map<String, Set<VirtualResource> > vrMap, boolean light) {
		for(String url : vrMap.keySet()) {
	    	Element contextElement = new Element("Context", nsXc);
	    	contextElement.setAttribute("url", url);
			// Inside one context, ids count up from 50 per resource: three resources get 50, 51
			// and 52. A LID taken from the URN replaces the number, but the counter still
			// advances. Set iteration order decides which resource gets which number.
			int lid=50;
			for(VirtualResource virtualResource : vrMap.get(url) ) {
				String name = virtualResource.getName();
				String instance = virtualResource.getInstance()+"";
				String network = "local";
				String id = ""+lid++;
				if(isVirtualResourceXdaqApplication(virtualResource)) {
					String vrLid = getLidOfVirtualXdaqApplication(virtualResource);
					if(vrLid != null) {
						id = vrLid;
					}
				}
			
				Element virtualResourceElement = new Element("Application", nsXc);
				virtualResourceElement.setAttribute("class", name);				
				virtualResourceElement.setAttribute("id", id);
				virtualResourceElement.setAttribute("instance", instance);
				virtualResourceElement.setAttribute("network", network);			
					
				// add the virtual resource attributes
				for (int j = 0; j < virtualResource.getNumAttributes(); j++) {
					ConfigAttribute attribute = virtualResource.getAttributeAt(j);
					virtualResourceElement.setAttribute(attribute.getName(), attribute.getValue());
				}
				
				// add virtual resource properties
				if(!light) {
					List<ConfigProperty> properties = virtualResource.getProperties();				
					addProperties(virtualResourceElement, properties, name);
				}
				 
				// add the application to the context
				contextElement.addContent(virtualResourceElement);
			}
			parentElement.addContent(contextElement);
		}
	}

	/**
	 * Adds the endpoints to the parentElement
	 * 
	 * @param parentElement the parent jdom Element to which the new element needs to be added.
	 * @param endPoints list with the endpoints to be added.
	 */
	private void addEndPoints(Element parentElement, Collection<ConfigEndPoint> endPoints) {
		for (Iterator iterator = endPoints.iterator(); iterator.hasNext();) {
			ConfigEndPoint endPoint = (ConfigEndPoint) iterator.next();
			String hostname = endPoint.getHostName();
			String logicalNetworkName = endPoint.getLogicalNetworkName();
			String portNumber = endPoint.getPortNumber();
			String protocol = endPoint.getProtocol();
			String service = endPoint.getService();
			
			// Endpoints on the SOAP network, in any letter case, are not written.
			if(!logicalNetworkName.toUpperCase().equals("SOAP")) {
				Element endPointElement = new Element("Endpoint", nsXc);
				endPointElement.setAttribute("hostname", hostname);
				endPointElement.setAttribute("network", logicalNetworkName);
				endPointElement.setAttribute("port", portNumber);
				endPointElement.setAttribute("protocol", protocol);
				endPointElement.setAttribute("service", service);
				
				// add the endpoint attributes
				for (int j = 0; j < endPoint.getNumAttributes(); j++) {
					ConfigAttribute attribute = endPoint.getAttributeAt(j);
					endPointElement.setAttribute(attribute.getName(), attribute.getValue());			
				}		
				
				parentElement.addContent(endPointElement);
			}
		}
	}
	
	/**
	 * Adds the applications to the parentElement
	 * 
	 * @param parentElement the parent jdom Element to which the new element needs to be added.
	 * @param applications list with the applications to be added.
	 * @throws XdaqConfigurationGeneratorException in case a problem occurs when
	 *             interpreting the configuration.
	 */
	private void addApplications(Element parentElement,
			List<XdaqApplicationResource> applications, boolean strippedXML) throws XdaqConfigurationGeneratorException {
		
		Element applicationElement = null;
		
		for (int i = 0; i < applications.size(); i++) {
			XdaqApplicationResource application = applications.get(i);			
			
			String name = application.getClassName();
			String instance = application.getInstance()+"";
			String network = "local";
			String id = application.getLid();
			List<ConfigProperty> properties = application.getProperties();
			
			applicationElement = new Element("Application", nsXc);
			applicationElement.setAttribute("class", name);				
			applicationElement.setAttribute("id", id);
			applicationElement.setAttribute("instance", instance);
			applicationElement.setAttribute("network", network);

			// add the attributes of the current application
			for (int j = 0; j < application.getNumAttributes(); j++) {
				ConfigAttribute attribute = application.getAttributeAt(j);
				// Configured attributes are applied last, so they can replace the standard
				// attributes set above.
				applicationElement.setAttribute(attribute.getName(), attribute.getValue());
			}

			// add children properties
			addProperties(applicationElement, properties, name);

			// add unicasts
			addUnicasts(applicationElement, application,strippedXML);
			
			// add the application to its parent
			parentElement.addContent(applicationElement);
		}
	}
	
	/**
	 * Adds the applications to the parentElement, without properties and unicasts.
	 * 
	 * @param parentElement the parent jdom Element to which the new element needs to be added.
	 * @param applications list with the applications to be added.
	 */
	private void addLightApplications(
			Element parentElement,
			Collection<XdaqApplicationResource> applications) {

		Element applicationElement = null;
		List<Element> applicationsElements = new ArrayList<Element>();

		for (Iterator iter = applications.iterator(); iter.hasNext();) {
			XdaqApplicationResource application = (XdaqApplicationResource) iter
					.next();

			String name = application.getClassName();
			String instance = application.getInstance() + "";
			String network = "local";
			String id = application.getLid();

			applicationElement = new Element("Application", nsXc);
			applicationElement.setAttribute("class", name);
			applicationElement.setAttribute("id", id);
			applicationElement.setAttribute("instance", instance);
			applicationElement.setAttribute("network", network);

			// add the attributes of the current application
			for (int j = 0; j < application.getNumAttributes(); j++) {
				ConfigAttribute attribute = application.getAttributeAt(j);
				applicationElement.setAttribute(attribute.getName(), attribute.getValue());
			}

			// add the application to its parent
			applicationsElements.add(applicationElement);
		}
		
		// Light contexts carry no properties, unicasts or modules, only the application elements.
		parentElement.addContent(applicationsElements);
		
		
	}

	/**
	 * Add the properties to the parent element (pointed at by parentElement).
	 * properties are keeping the type no matter the depth
	 * properties of type array and structure are holding other children
	 * 
	 * @param parentElement the parent jdom Element to which the new element needs to be added.
	 * @param properties list with the properties to be added.
	 * @param applicationName name of the parent application to which the parentElement belongs to.
	 */
	private void addProperties(Element parentElement,
			List<ConfigProperty> properties, String applicationName) {

		if (properties.size() > 0) {
			// The namespace is kept in a static field that the child-property helpers read. They
			// must therefore run inside this call, which sets it for the current application.
			nsProperties = Namespace.getNamespace("urn:xdaq-application:" + applicationName);
			
			Element propertiesElement = new Element("properties", nsProperties);
			propertiesElement.setAttribute("type", "soapenc:Struct", nsXsi);

			// add each property and it's children if any
			for (int i = 0; i < properties.size(); i++) {
				ConfigProperty property = properties.get(i);

				// get property info
				String name = property.getName();
				String type = property.getType();
				String value = property.getValue();
				List<ConfigProperty> childrenProperties = property.getChildrenProperties();

				Element propertyElement = new Element(name, nsProperties);

				// check if the property is of type array
				if (type.equals("array")) {
					int nbChildrenProperties = property.getNumChildrenProperties();

					propertyElement.addNamespaceDeclaration(nsSoapenc);
					// The declared size is the number of children, so a 3-element array gets
					// "xsd:ur-type[3]".
					propertyElement.setAttribute("arrayType", "xsd:ur-type["
							+ nbChildrenProperties + "]", nsSoapenc);
					propertyElement.setAttribute("type", "soapenc:Array", nsXsi);

					// add the properties in the array
					addArrayChildrenProperties(propertyElement,	childrenProperties);

					// add the array to the properties element
					propertiesElement.addContent(propertyElement);
				}

				// check if it's a structure type
				if (type.equals("structure")) {
					propertyElement.addNamespaceDeclaration(nsSoapenc);
					propertyElement.setAttribute("type", "soapenc:Struct", nsXsi);

					// add the children properties recursively
					addChildrenProperties(propertyElement, childrenProperties);

					propertiesElement.addContent(propertyElement);
				}

				// Any type other than array or structure is written as "xsd:" plus the type, with
				// the value as text.
				if ((!(type.equals("array")))&& (!(type.equals("structure")))) {
					// set the type of the property
					propertyElement.setAttribute("type", "xsd:" + type, nsXsi);

					// set the value of the property by adding 
					// as the content of the property element -> to the prop name
					propertyElement.setText(value);

					// add the children 
					addChildrenProperties(propertyElement, childrenProperties);

					propertiesElement.addContent(propertyElement);
				}
			}
			
			parentElement.addContent(propertiesElement);
		}
	}

	/**
	 * Add the properties to the parent element (pointed at by parentElement).
	 * properties are keeping the type no matter the depth properties of type
	 * array and structure are holding other children
	 * 
	 * @param parentElement the parent jdom Element to which the new element
	 *            needs to be added.
	 * @param childrenProperties list with the properties to be added.
	 */
	private void addArrayChildrenProperties(Element parentElement,
					List<ConfigProperty> childrenProperties) {

		// add each children property of an array type
		for (int i = 0; i < childrenProperties.size(); i++) {
			ConfigProperty property = childrenProperties.get(i);

			// get property info; array items are named "item"
			String type = property.getType();
			String value = property.getValue();
			List<ConfigProperty> grandChildrenProperties = property.getChildrenProperties();

			// Array items ignore the child's name. They are always "item", with a position from
			// its index, so the third item gets "[2]".
			Element propertyElement = new Element("item", nsProperties);
			propertyElement.setAttribute("position", "["+i+"]", nsSoapenc);
		
			// check if the property is of type array
			if (type.equals("array")) {
				int nbChildrenProperties = property.getNumChildrenProperties();

				propertyElement.addNamespaceDeclaration(nsSoapenc);
				propertyElement.setAttribute("arrayType", "xsd:ur-type["+ nbChildrenProperties + "]", nsSoapenc);
				propertyElement.setAttribute("type", "soapenc:Array", nsXsi);

				// add the properties in the array
				addArrayChildrenProperties(propertyElement,	grandChildrenProperties);
			}

			// check if it's a structure type
			if (type.equals("structure")) {
				propertyElement.addNamespaceDeclaration(nsSoapenc);
				propertyElement
						.setAttribute("type", "soapenc:Struct", nsXsi);

				// add the children properties recursively
				addChildrenProperties(propertyElement, grandChildrenProperties);

			}

			if ((!(type.equals("array"))) && (!(type.equals("structure")))) {
				// set the type of the property
				propertyElement.setAttribute("type", "xsd:" + type, nsXsi);

				// set the value of the property by adding as the content of
				// the property element -> to the prop name
				propertyElement.setText(value);

				// add the children
				addChildrenProperties(propertyElement, grandChildrenProperties);
			}
			parentElement.addContent(propertyElement);
		}
	}
	
	  /**
	   * Add the properties to the parent element (pointed at by parentElement).
	   * Element can be one of the following types: basic type 
	   * 						 array 
	   * 						 structure
	   * 
	   * @param parentElement the parent jdom Element to which the new element needs to be added.
	   * @param childrenProperties list with the properties to be added.
	   */
	  private void addChildrenProperties(Element parentElement, List<ConfigProperty> childrenProperties) {

		  // add each child property
	      for (int i = 0; i < childrenProperties.size(); i++){
	    	  	ConfigProperty property = childrenProperties.get(i);

	    	  	// get property info
	    	  	String name = property.getName();
	    	  	String type = property.getType();
	    	  	String value = property.getValue();
	    	  	List<ConfigProperty> grandChildrenProperties = property.getChildrenProperties();

	    	  	Element propertyElement = new Element(name, nsProperties);
	    	  	
	    	  	// check if the property is of type array
	    	  	if (type.equals("array")) {	   
	    	  		int nbChildrenProperties = property.getNumChildrenProperties();
	    	  	
    	  			propertyElement.addNamespaceDeclaration(nsSoapenc);
    	  			propertyElement.setAttribute("arrayType", 
    	  									"xsd:ur-type[" + nbChildrenProperties + "]", nsSoapenc);			  	
	    	  		propertyElement.setAttribute("type","soapenc:Array",nsXsi);
	    	  			 
	    	  		// add the properties in the array
	    	  		addArrayChildrenProperties(propertyElement, grandChildrenProperties);
	    	  	}
	      
	    	  	// check if it's a structure type
	    	  	if (type.equals("structure")) {
	    	  		propertyElement.addNamespaceDeclaration(nsSoapenc);
	    	  		propertyElement.setAttribute("type","soapenc:Struct",nsXsi);
	    	  		
	    	  		// add the children properties recursively
	    	  		addChildrenProperties(propertyElement, grandChildrenProperties);
	    	  	}
	    	  	
	    	  	if ((!(type.equals("array")))&&(!(type.equals("structure")))) {
	    	  		// set the type of the property
	    	  		propertyElement.setAttribute("type", "xsd:" + type, nsXsi);	    	  		
	    	  		
	    	  		// set the value of the property by adding as the content of the property element -> to the prop name
	    	  		propertyElement.setText(value);
	    	  		
	    	  		// add the children
	    	  		addChildrenProperties(propertyElement, grandChildrenProperties);	    	  		
	    	  	}
	    	  	
	    	  	parentElement.addContent(propertyElement);
	      }
	  }

	  /**
	   * Adds the unicast elements to the parent element.
	   * 
	   * @param parentElement the element to which we want to add the unicasts
	   * @param application represents the application to which we add the unicasts
	   * @throws XdaqConfigurationGeneratorException in case the application count of a
	   *             destination class is not found.
	   */
	  private void addUnicasts(Element parentElement, XdaqApplicationResource application, boolean strippedXML)
		  throws XdaqConfigurationGeneratorException {
	      // Only an I2O connection to an XDAQ application gives a unicast. Connections to virtual
	      // resources never produce a Unicast element.
	      List<XdaqConfigUnicast> unicasts = new ArrayList<XdaqConfigUnicast>();
	      
	      // For each connections as source
	      if (!_connectionMap.containsKey(application)) return;
			for(ConfigConnection configConnection: _connectionMap.get(application)) {
				// only a connection to an XDAQ application gives a unicast (as in getAppCountsInXMLFile)
				if(configConnection instanceof XdaqConfigConnection
						&& configConnection.getDestinationResource() instanceof XdaqApplicationResource) {
					XdaqConfigConnection xdaqConfigConnection = (XdaqConfigConnection)configConnection;
					
					XdaqApplicationResource xdaqDestApplicationResource = (XdaqApplicationResource)xdaqConfigConnection.getDestinationResource();
					XdaqConfigUnicast xdaqConfigUnicast = new XdaqConfigUnicast(
							xdaqDestApplicationResource.getClassName()
							,xdaqDestApplicationResource.getInstance()
							,xdaqConfigConnection.getDestinationEndPoint().getLogicalNetworkName());
					
					unicasts.add(xdaqConfigUnicast);
				}
			}
			
			List<XdaqConfigUnicast> combinedUnicasts = combineUnicasts(application, strippedXML, unicasts);

			for(XdaqConfigUnicast unicast : combinedUnicasts) {
				String destinationApplicationName = unicast.getDestinationApplicationName();
				Integer destinationApplicationInstance = unicast.getDestinationApplicationInstance();
				String logicalNetworkName = unicast.getLogicalNetworkName(); 
				
				// SOAP unicasts are dropped only after combining, so they still take part in the
				// instance count comparison.
				if(!logicalNetworkName.toUpperCase().equals("SOAP")) {
					Element unicastElement = new Element("Unicast", nsXc);
					unicastElement.setAttribute("class", destinationApplicationName);
					// The instance attribute is written only for per-instance unicasts. A combined
					// unicast names the class alone.
					if(destinationApplicationInstance != null) {
						unicastElement.setAttribute("instance", destinationApplicationInstance.toString());
					}
					unicastElement.setAttribute("network", logicalNetworkName);
					parentElement.addContent(unicastElement);
				}
			}
		}

	  /**
	   * Add the modules to the parent element (pointed at by parentElement). 
	   * 
	   * @param parentElement the parent jdom Element to which the new element needs to be added.
	   * @param applications list with the applications whose modules are added.
	   */
	  private void addModules(Element parentElement, List<XdaqApplicationResource>  applications) {  		
		  Vector<String> modulesPaths = new Vector<String>();
		  
		  // XdaqApplication could contain several modulesPaths separated by a space
		  for(int i = 0; i < applications.size(); i++) {
			  XdaqApplicationResource application =  applications.get(i);
			  
			  String bigModulePath = application.getModulePath(); 
			  // Paths are split on single spaces. Double spaces leave empty tokens, which are
			  // dropped when the elements are written.
			  Pattern p = Pattern.compile(" ");
			  String[] attributesSplited = p.split(bigModulePath);
			  
			  for(int j = 0; j < attributesSplited.length; j++ ) {
				  String modulePath = attributesSplited[j].toString().trim();
				  // Relative tokens longer than one character get the XDAQ path prefixed.
				  // "lib/x.so" with XDAQ path "/opt/xdaq" becomes "/opt/xdaq/lib/x.so".
				  if(modulePath.length() > 1) {
					  if (!modulePath.substring(0,1).equals("/")) {
						  // if modulPath is not an absolute path, must be concatenated with the root path
						  // obtained from the xdaq path
						  String xdaqPath = application.getXdaqPath();
						  modulePath = xdaqPath + "/" + modulePath;
					  }
				  }
				  modulesPaths.add(modulePath);
			  }
		  }
			  			  
		  // take out duplicates
		  for(int i = 0; i < modulesPaths.size(); i++) {
			  for(int j = i+1; j < modulesPaths.size(); j++) {
				  // Repeated removal at j handles runs of equal paths, because each removal shifts
				  // the next path into j. The first occurrence and the original order are kept.
				  while(i < modulesPaths.size() && j < modulesPaths.size() && modulesPaths.elementAt(i).equals(modulesPaths.elementAt(j)))
					  modulesPaths.removeElementAt(j);	  
			  }
		  }
		
		  // add the paths to the module element and add this to the parentElement
		  for(int i = 0; i < modulesPaths.size(); i++) {
			  String modulePath = modulesPaths.elementAt(i).toString();
			  if(!modulePath.trim().equals("")) {
				  Element moduleElement = new Element("Module", nsXc);
				  moduleElement.setText(modulePath);
				  parentElement.addContent(moduleElement);				  
			  }
		  }

	  }   
	
	  /**
	   * Counts the applications of each class that appear in the generated XML file.
	   * 
	   * @param sourceExecutive the executive for which the XML file is generated
	   * @param strippedXML whether a stripped XML file is being generated.
	   * @return Map of class names vs number of applications of that class 
	   * in the generated XML file.
	   */
	  private Map<String, Integer> getAppCountsInXMLFile(XdaqExecutiveResource sourceExecutive,
			  	boolean strippedXML) {
		  Set<XdaqExecutiveResource> executivesInXMLFile = new HashSet<XdaqExecutiveResource>();
		  // A stripped file holds this executive plus every executive reached directly over an I2O
		  // connection to a parented application. The counts must cover exactly those executives,
		  // or whole-class unicasts would be wrong.
		  if(strippedXML) {
			  // Add my own executive
			  executivesInXMLFile.add(sourceExecutive);
			  
			  // Add directly connected executives
			  for(XdaqApplicationResource sameExecApp : sourceExecutive.getApplications()) {
				  if(_connectionMap.get(sameExecApp) == null) continue;
				  for(ConfigConnection conn : _connectionMap.get(sameExecApp)) {
					  if(!(conn instanceof XdaqConfigConnection)) continue;
					  if(!(conn.getDestinationResource() instanceof XdaqApplicationResource)) continue;
					  XdaqApplicationResource destinationApplication = (XdaqApplicationResource) conn.getDestinationResource();
					  XdaqExecutiveResource destinationExecutive = destinationApplication.getXdaqExecutiveResourceParent();
					  if (destinationExecutive != null) executivesInXMLFile.add(destinationExecutive);					  
				  }
			  }
		  } else {
			  // Add all executives
			  executivesInXMLFile.addAll(executives);
		  }

		  Map<String, Integer> appCountsInXMLFile = new HashMap<String, Integer>();
		  for(XdaqExecutiveResource ex : executivesInXMLFile) {
			  for(XdaqApplicationResource app : ex.getApplications()) {
				  // Counts are per class over all applications of the counted executives. Two
				  // executives with 2 and 1 instances of a class give a count of 3.
				  Integer appCount = 1;
				  if(appCountsInXMLFile.containsKey(app.getClassName())) {
					  appCount = new Integer(appCountsInXMLFile.get(app.getClassName()).intValue()+1);
				  }
				  appCountsInXMLFile.put(app.getClassName(), appCount);
			  }
		  }
		  return appCountsInXMLFile;
	  }
	  
	  /**
	   * If all applications of a certain class are connected to by some application,
	   * we only list the class, not the instances.
	   * @param sourceApplication the application for which to list unicasts in the
	   * XML file.
	   * @param strippedXML whether a stripped XML file is being generated.
	   * @param unicasts List of XdaqConfigUnicast instances of connections to some
	   * other application.
	   * @return The same list with some unicasts combined.
	   * @throws XdaqConfigurationGeneratorException if the application count of a class is not found.
	   */
	  private List<XdaqConfigUnicast> combineUnicasts(XdaqApplicationResource sourceApplication,
			  													boolean strippedXML,
															  	List<XdaqConfigUnicast> unicasts) 
		  	throws XdaqConfigurationGeneratorException {
		  
		  // Map each destination class and network to the set of instances connected to.
		  Map<String, Set<Integer> > unicastMap = new HashMap<String,  Set<Integer> >();
		  for(XdaqConfigUnicast uc : unicasts) {
			  String key = uc.getDestinationApplicationName() + "#" + uc.getLogicalNetworkName();
			  if(unicastMap.containsKey(key)) {
				  unicastMap.get(key).add(uc.getDestinationApplicationInstance());
			  } else {
				  // The TreeSet lists instances in ascending order and folds repeated connections
				  // to the same instance into one.
				  Set<Integer> instNumbers = new TreeSet<Integer>();
				  instNumbers.add(uc.getDestinationApplicationInstance());
				  unicastMap.put(key, instNumbers);
			  }
		  }
		  
		  // list of combined unicasts
		  List<XdaqConfigUnicast> combinedUnicasts = new ArrayList<XdaqConfigUnicast>();

		  // counts of number of applications of each class deployed in the resulting XML file
		  Map<String, Integer> appCountsInXMLFile=getAppCountsInXMLFile(sourceApplication.getXdaqExecutiveResourceParent(),strippedXML);		  
		  // The executive of the source is used only for a stripped file. With strippedXML false,
		  // a service application whose parent is null can still be combined.
		  for(String key : unicastMap.keySet()) {
			  // Class and network names must not contain "#", and the network name must not be
			  // empty. Otherwise the split does not give back both parts.
			  String[] parts= key.split("#");
			  String className=parts[0];
			  String networkName=parts[1];
			  // Thrown when no counted executive holds an application of the destination class.
			  // Applications without a parent executive are never counted.
			  if (!appCountsInXMLFile.containsKey(className)) {
				  throw new XdaqConfigurationGeneratorException("Error in combineUnicasts: "
						  + "application count for class '" + className + "' not found.");
			  }
			  // All instances of the class in the XML file are connected to: list the class only.
			  if(unicastMap.get(key).size() == appCountsInXMLFile.get(className).intValue()) {
				  // A null instance means the unicast covers the whole class. For a class with 3
				  // instances in the file, connections to all 3 on one network become one
				  // class-only Unicast. Connections to only 2 of them become two entries.
				  combinedUnicasts.add(new XdaqConfigUnicast(className, null, networkName));
			  } else {
				  // Not all instances are connected to: need to list them explicitly in the XML file.
				  for(Integer instnr : unicastMap.get(key)) {
					  combinedUnicasts.add(new XdaqConfigUnicast(className, instnr, networkName) );
				  }
			  }
		  }		  
		  
		  return combinedUnicasts;
	  }
	  
	/**
	 * Helper method that returns an XML string from a JDOM document.
	 * 
	 * @param document the document to transform.
	 * @return a String representing the JDOM document.
	 */
	private String XMLtoString(Document document) {
		// Pretty format indents the output, so the string differs from a compact rendering of the
		// same document.
		XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());
		return out.outputString(document);
	}
	
	/**
	 * fastResolveI2OPortNumbers re-assigns port numbers such that each I2O endpoint
	 * on a host gets a unique port number.
	 */
	private void fastResolveI2OPortNumbers() {
		int nchange=0;
	
		// Do nothing if no executives defined.
		if (executives==null) return;
		
		// List to hold I2O endpoints, indexed by hostname.
		Map<String, List<ConfigEndPoint> > endPointsOfHost
			= new HashMap<String, List<ConfigEndPoint> >();
		
		// Endpoints are pooled per host name across all executives, so two executives on one host
		// can clash. List order follows the executive order, and that decides which endpoint gets
		// bumped.
		for (XdaqExecutiveResource xdaqExecutiveResource : executives) {
			if (xdaqExecutiveResource.getConfigEndpoints().size()==0) continue; // skip if no endpoints -> no check
			List<ConfigEndPoint> endPointList = endPointsOfHost.get(xdaqExecutiveResource.getHostName());
			if (endPointList==null) {
				endPointList = new ArrayList<ConfigEndPoint>(1);
				endPointsOfHost.put(xdaqExecutiveResource.getHostName(), endPointList);
			}
			endPointList.addAll(xdaqExecutiveResource.getConfigEndpoints());
		}
		 
		// n^2 search through list to fix port numbers.
		for (List<ConfigEndPoint> endPointList : endPointsOfHost.values()) {
		    if (endPointList.size()<2) continue;
			for (int j=1; j<endPointList.size(); j++) {
				for (int i=0; i<j; i++) {
					// Two endpoints clash only if both the logical network name and the port
					// string are equal. SOAP endpoints take part in this check too, even though
					// addEndPoints leaves them out of the XML.
					if (endPointList.get(i).getLogicalNetworkName().equals(endPointList.get(j).getLogicalNetworkName())
					    && endPointList.get(i).getPortNumber().equals(endPointList.get(j).getPortNumber())) {
						// same network and port on one host: bump the port of the later endpoint,
						// then check it again against all the earlier ones
					    try {
	                        // Ports are kept as strings: parse, add one, store back. Setting i to
	                        // -1 restarts the inner scan at 0, so the new port is checked against
	                        // every earlier endpoint. For three "tcp" endpoints on one host, all
	                        // on port 1972, the result is 1972, 1973 and 1974, and the
	                        // first-listed one keeps its port.
	                        endPointList.get(j).setPortNumber(new Integer(endPointList.get(j).getPortNumber()).intValue()+1 + "");  
	                        nchange++;
	                        i = -1;
					    } catch (NumberFormatException e) {
					        // A non-numeric port is only logged. The endpoint keeps its port, i is
					        // not reset, and the scan goes on.
					        logger.error("Problems in fastResolveI2OPortNumbers ",e);
	                    } catch (ConfigException e) {
	                        logger.error("Problems in fastResolveI2OPortNumbers ",e);
                        }
					}
				}
			}
		}
		logger.debug("Adjusted " + nchange + " Endpoints.");		  
	}
	

    /**
     * Check whether the given virtual resource represents an 
     * XDAQ application.
     * 
     * @param vr the virtual resource
     * @return true if this virtual resource represents an XDAQ application
     */
	private boolean isVirtualResourceXdaqApplication(VirtualResource vr) {
		final URI urn=vr.getURN();
		// The URN must begin with the leading slash for a match.
		return (urn!=null) && urn.toString().startsWith("/urn:xdaq-application");
	}

	/**
	 * Get the LID of a virtual resource that represents an XDAQ application.
	 * @param vr the virtual resource.
	 * @return the LID or null if no LID exists (i.e. if the given virtual
	 * resource is not an XDAQ application but some other service tool). 
	 */
	private String getLidOfVirtualXdaqApplication(VirtualResource vr) {
		URI urn=vr.getURN();
		if (urn==null) return null;
		String urnString=urn.toString();
		// A URN "/urn:xdaq-application:lid=30" splits into three parts. The third, "lid=30",
		// yields "30", and any later parts are ignored.
		String[] urnParts=urnString.split(":");
		if (urnParts.length < 3) return null;
		String urnLidPart=urnParts[2];
		String[] lidParts=urnLidPart.split("=");
		if (lidParts.length>=2 && lidParts[0].equals("lid")) {
			return lidParts[1];
		}
		return null;
	}

	/**
	 * Class for holding some relevant information about an XDAQ unicast
	 * connection.
	 */
	private class XdaqConfigUnicast {
	    /**
	     * A null destination instance stands for all instances of the destination class.
	     */
	    private String destinationApplicationName="";
	    private Integer destinationApplicationInstance = null;
	    private String logicalNetworkName="";
	    
	    public XdaqConfigUnicast(String destinationApplicationName,
	            Integer destinationApplicationInstance, 
	            String logicalNetworkName) {
	        this.destinationApplicationName = destinationApplicationName;
	        this.destinationApplicationInstance = destinationApplicationInstance;
	        this.logicalNetworkName = logicalNetworkName;
	    }
	   
	    /**
	     * @param destinationApplicationName the destinationApplicationName to set
	     */
	    public void setDestinationApplicationName(String destinationApplicationName) {
	        this.destinationApplicationName = destinationApplicationName;
	    }
	    /**
	     * @return the destinationApplicationName
	     */
	    public String getDestinationApplicationName() {
	        return destinationApplicationName;
	    }
	    /**
	     * @param destinationApplicationInstance the destinationApplicationInstance to set
	     */
	    public void setDestinationApplicationInstance(
	            Integer destinationApplicationInstance) {
	        this.destinationApplicationInstance = destinationApplicationInstance;
	    }
	    /**
	     * @return the destinationApplicationInstance
	     */
	    public Integer getDestinationApplicationInstance() {
	        return destinationApplicationInstance;
	    }
	    /**
	     * @param logicalNetworkName the logicalNetworkName to set
	     */
	    public void setLogicalNetworkName(String logicalNetworkName) {
	        this.logicalNetworkName = logicalNetworkName;
	    }
	    /**
	     * @return the logicalNetworkName
	     */
	    public String getLogicalNetworkName() {
	        return logicalNetworkName;
	    }
	}
}
