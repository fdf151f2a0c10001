package rcms.resourceservice.db.resource.xdaq;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.resource.Resource;
import rcms.resourceservice.db.resource.ResourceException;
import rcms.resourceservice.db.resource.config.ConfigAttribute;
import rcms.resourceservice.db.resource.config.ConfigEndPoint;
import rcms.resourceservice.db.resource.config.ConfigException;
import rcms.resourceservice.db.resource.config.ConfigProperty;
import rcms.util.logger.RCMSLogger;

/**
 * Class representing an XDAQ executive: the process which runs XDAQ applications, reachable through its end points.
 */
public class XdaqExecutiveResource extends Resource
{
	private static final long serialVersionUID = 1L;
	private static RCMSLogger logger = new RCMSLogger(XdaqExecutiveResource.class);

	/**
	 * The applications run by this executive
	 */
	private List<XdaqApplicationResource> applications = new ArrayList<XdaqApplicationResource>();

	/**
	 * The end points of this executive
	 */
	private List<ConfigEndPoint> configEndpoints = new ArrayList<ConfigEndPoint>();

	/**
	 * The instance number of this executive
	 */
	private Integer instance = 0;

	/**
	 * The URL the executive logs to
	 */
	private String logURL = "";

	/**
	 * The log level
	 */
	private String logLevel = "";

	/**
	 * The path to the executable
	 */
	private String pathToExecutive = "";

	/**
	 * The unix user running the executive
	 */
	private String unixUser = "";

	/**
	 * The environment of the executive
	 */
	private String environmentString = "";

	/**
	 * The custom log file path
	 */
	private String customLogFilePath = "";

	/**
	 * The XDAQ security policy (an XML fragment) or ""
	 */
	private String policy = "";

	/**
	 * Constructs an empty XdaqExecutiveResource; its fields are set through the setters.
	 */
	public XdaqExecutiveResource()
	{
		super();
	}

	/**
	 * Constructs a XdaqExecutiveResource from the given parameters.
	 * Throws a ResourceException if the directory is not valid, the name is null or empty,
	 * the URI is null or the qualifiedResourceType is null or empty.
	 * A null config file or role is set to "".
	 * 
	 * @param directory the directory of this resource
	 * @param name the name of this Resource
	 * @param uri the URI of the resource
	 * @param qualifiedResourceType the qualified resource type of this resource
	 * @param configFile the configFile the resource is associated
	 * @param role the role of this Resource
	 * 
	 * @throws ResourceException
	 */
	public XdaqExecutiveResource(Directory directory, String name, URI uri,
			String qualifiedResourceType, String configFile, String role) throws ResourceException
	{
		if (uri == null)
		{
			String msg = "Problems in XdaqExecutiveResource : The URI is null ";
			logger.error(msg);
			throw new ResourceException(msg);
		}
		setDirectory(directory);
		setName(name);
		setURI(uri);
		setQualifiedResourceType(qualifiedResourceType);
		setConfigFile(configFile);
		setRole(role);
	}

	/**
	 * Constructor which copies the given XdaqExecutiveResource, its properties, attributes and end points into a new
	 * object. The applications are not copied: they belong to the group, the copy starts without any.
	 * 
	 * @param resource the XdaqExecutiveResource to copy
	 * 
	 * @throws ResourceException if the resource to copy is null or not valid
	 */
	public XdaqExecutiveResource(XdaqExecutiveResource resource) throws ResourceException
	{
		this(checkCopy(resource).getDirectory(), resource.getName(), resource.getURI(),
				resource.getQualifiedResourceType(), resource.getConfigFile(), resource.getRole());
		this.id = resource.getId();
		setInstance(resource.getInstance());
		setLogURL(resource.getLogURL());
		setLogLevel(resource.getLogLevel());
		setPathToExecutive(resource.getPathToExecutive());
		setUnixUser(resource.getUnixUser());
		setEnvironmentString(resource.getEnvironmentString());
		setCustomLogFilePath(resource.getCustomLogFilePath());
		setPolicy(resource.getPolicy());
		for (ConfigEndPoint endPoint : resource.getConfigEndpoints())
		{
			try
			{
				this.configEndpoints.add(new ConfigEndPoint(endPoint));
			}
			catch (ConfigException e)
			{
				String msg = "Problems in XdaqExecutiveResource : Can not copy the end points ";
				logger.error(msg, e);
				throw new ResourceException(msg, e);
			}
		}
		try
		{
			this.properties = ConfigProperty.copyProperties(resource.getProperties());
			this.attributes = ConfigAttribute.copyAttributes(resource.getAttributes());
		}
		catch (ConfigException e)
		{
			String msg = "Problems in XdaqExecutiveResource : Can not copy the properties or attributes ";
			logger.error(msg, e);
			throw new ResourceException(msg, e);
		}
	}

	/**
	 * Returns the given resource if not null, else logs and throws.
	 */
	private static XdaqExecutiveResource checkCopy(XdaqExecutiveResource resource) throws ResourceException
	{
		if (resource == null)
		{
			String msg = "Problems in XdaqExecutiveResource : The XdaqExecutiveResource to copy is null ";
			logger.error(msg);
			throw new ResourceException(msg);
		}
		return resource;
	}

	/**
	 * @return Returns the live list of the applications of this executive.
	 */
	public List<XdaqApplicationResource> getApplications()
	{
		return this.applications;
	}

	/**
	 * @param applications Sets the list of the applications of this executive.
	 * 
	 * @throws ResourceException if the list is null
	 */
	public void setApplications(List<XdaqApplicationResource> applications) throws ResourceException
	{
		this.applications = notNull(applications, "setApplications : the List of applications");
	}

	/**
	 * Adds the given application at the end of the applications; does not set the parent of the application.
	 * 
	 * @param application the application to add
	 * 
	 * @throws ResourceException if the application is null
	 */
	public void addApplication(XdaqApplicationResource application) throws ResourceException
	{
		this.applications.add(notNull(application, "addApplication : the application"));
	}

	/**
	 * @return Returns the number of applications.
	 */
	public int getNumApplications()
	{
		return this.applications.size();
	}

	/**
	 * @return the application at the given index or null if the index is outside the range.
	 */
	public XdaqApplicationResource getApplicationAt(int index)
	{
		return ((index >= 0) && (index < this.applications.size())) ? this.applications.get(index) : null;
	}

	/**
	 * @return Returns the live list of the end points of this executive (never null).
	 */
	public List<ConfigEndPoint> getConfigEndpoints()
	{
		return this.configEndpoints;
	}

	/**
	 * @param configEndpoints Sets the list of the end points of this executive.
	 * 
	 * @throws ResourceException if the list is null
	 */
	public void setConfigEndpoints(List<ConfigEndPoint> configEndpoints) throws ResourceException
	{
		this.configEndpoints = notNull(configEndpoints, "setConfigEndpoints : the List of end points");
	}

	/**
	 * @return Returns the number of end points.
	 */
	public int getNumEndPoints()
	{
		return this.configEndpoints.size();
	}

	/**
	 * Returns the given object if not null, else logs and throws.
	 */
	private static <T> T notNull(T object, String what) throws ResourceException
	{
		if (object == null)
		{
			String msg = "Problem in " + what + " is null ";
			logger.error(msg);
			throw new ResourceException(msg);
		}
		return object;
	}

	/**
	 * @return Returns the instance number (never null).
	 */
	public Integer getInstance()
	{
		return this.instance;
	}

	/**
	 * @param instance Sets the instance number.
	 * 
	 * @throws ResourceException if the instance is null
	 */
	public void setInstance(Integer instance) throws ResourceException
	{
		this.instance = notNull(instance, "setInstance : the instance");
	}

	/**
	 * @return Returns the URL the executive logs to.
	 */
	public String getLogURL()
	{
		return this.logURL;
	}

	/**
	 * @param logURL Sets the URL the executive logs to (null is set to "").
	 */
	public void setLogURL(String logURL)
	{
		this.logURL = (logURL != null) ? logURL : "";
	}

	/**
	 * @return Returns the log level.
	 */
	public String getLogLevel()
	{
		return this.logLevel;
	}

	/**
	 * @param logLevel Sets the log level (null is set to "").
	 */
	public void setLogLevel(String logLevel)
	{
		this.logLevel = (logLevel != null) ? logLevel : "";
	}

	/**
	 * @return Returns the path to the executable.
	 */
	public String getPathToExecutive()
	{
		return this.pathToExecutive;
	}

	/**
	 * @param pathToExecutive Sets the path to the executable (null is set to "").
	 */
	public void setPathToExecutive(String pathToExecutive)
	{
		this.pathToExecutive = (pathToExecutive != null) ? pathToExecutive : "";
	}

	/**
	 * @return Returns the unix user running the executive.
	 */
	public String getUnixUser()
	{
		return this.unixUser;
	}

	/**
	 * @param unixUser Sets the unix user running the executive (null is set to "").
	 */
	public void setUnixUser(String unixUser)
	{
		this.unixUser = (unixUser != null) ? unixUser : "";
	}

	/**
	 * @return Returns the environment of the executive.
	 */
	public String getEnvironmentString()
	{
		return this.environmentString;
	}

	/**
	 * @param environmentString Sets the environment of the executive (null is set to "").
	 */
	public void setEnvironmentString(String environmentString)
	{
		this.environmentString = (environmentString != null) ? environmentString : "";
	}

	/**
	 * @return Returns the custom log file path.
	 */
	public String getCustomLogFilePath()
	{
		return this.customLogFilePath;
	}

	/**
	 * @param customLogFilePath Sets the custom log file path (null is set to "").
	 */
	public void setCustomLogFilePath(String customLogFilePath)
	{
		this.customLogFilePath = (customLogFilePath != null) ? customLogFilePath : "";
	}

	/**
	 * @return Returns the XDAQ security policy (an XML fragment) or "".
	 */
	public String getPolicy()
	{
		return this.policy;
	}

	/**
	 * @param policy Sets the XDAQ security policy (an XML fragment) or "" (null is set to "").
	 */
	public void setPolicy(String policy)
	{
		this.policy = (policy != null) ? policy : "";
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "XdaqExecutiveResource" + " : " + this.getName();
	}
}
