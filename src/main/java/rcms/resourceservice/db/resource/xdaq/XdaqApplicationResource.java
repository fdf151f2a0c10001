package rcms.resourceservice.db.resource.xdaq;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.resource.Resource;
import rcms.resourceservice.db.resource.ResourceException;
import rcms.resourceservice.db.resource.config.ConfigAttribute;
import rcms.resourceservice.db.resource.config.ConfigException;
import rcms.resourceservice.db.resource.config.ConfigProperty;
import rcms.util.logger.RCMSLogger;

/**
 * Class representing an XDAQ application, run by an XDAQ executive (its parent); its URN holds
 * its local id: /urn:xdaq-application:lid=N. A service application has the qualified resource type
 * "rcms.fm.resource.qualifiedresource.XdaqServiceApplication" and no parent executive.
 */
public class XdaqApplicationResource extends Resource
{
	private static final long serialVersionUID = 1L;
	private static RCMSLogger logger = new RCMSLogger(XdaqApplicationResource.class);

	/**
	 * The local id in the URN
	 */
	private static final Pattern LID = Pattern.compile("lid=(\\d+)");

	/**
	 * The XDAQ class name of this application
	 */
	private String className = "";

	/**
	 * The instance number of this application
	 */
	private Integer instance = 0;

	/**
	 * The pre-assigned I2O TID of this application, null if none
	 */
	private Integer tid = null;

	/**
	 * The modules of this application, separated by spaces (relative ones are relative to the XDAQ path)
	 */
	private String modulePath = "";

	/**
	 * The XDAQ installation path
	 */
	private String xdaqPath = "";

	/**
	 * The URI of the function manager which controls this application
	 */
	private URI parentFMURI = null;

	/**
	 * The executive which runs this application
	 */
	private XdaqExecutiveResource xdaqExecutiveResourceParent = null;

	/**
	 * Constructs an empty XdaqApplicationResource; its fields are set through the setters.
	 */
	public XdaqApplicationResource()
	{
		super();
	}

	/**
	 * Constructs a XdaqApplicationResource from the given parameters.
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
	public XdaqApplicationResource(Directory directory, String name, URI uri,
			String qualifiedResourceType, String configFile, String role) throws ResourceException
	{
		if (uri == null)
		{
			String msg = "Problems in XdaqApplicationResource : The URI is null ";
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
	 * Constructor which copies the given XdaqApplicationResource, its properties and attributes into a new object.
	 * The copy has no parent executive.
	 * 
	 * @param resource the XdaqApplicationResource to copy
	 * 
	 * @throws ResourceException if the resource to copy is null or not valid
	 */
	public XdaqApplicationResource(XdaqApplicationResource resource) throws ResourceException
	{
		this(notNull(resource).getDirectory(), resource.getName(), resource.getURI(),
				resource.getQualifiedResourceType(), resource.getConfigFile(), resource.getRole());
		this.id = resource.getId();
		setClassName(resource.getClassName());
		setInstance(resource.getInstance());
		this.tid = resource.getTID();
		setModulePath(resource.getModulePath());
		setXdaqPath(resource.getXdaqPath());
		this.parentFMURI = resource.getParentFMURI();
		try
		{
			this.properties = ConfigProperty.copyProperties(resource.getProperties());
			this.attributes = ConfigAttribute.copyAttributes(resource.getAttributes());
		}
		catch (ConfigException e)
		{
			String msg = "Problems in XdaqApplicationResource : Can not copy the properties or attributes ";
			logger.error(msg, e);
			throw new ResourceException(msg, e);
		}
	}

	/**
	 * Returns the given resource if not null, else logs and throws.
	 */
	private static XdaqApplicationResource notNull(XdaqApplicationResource resource) throws ResourceException
	{
		if (resource == null)
		{
			String msg = "Problems in XdaqApplicationResource : The XdaqApplicationResource to copy is null ";
			logger.error(msg);
			throw new ResourceException(msg);
		}
		return resource;
	}

	/**
	 * @return Returns the XDAQ class name.
	 */
	public String getClassName()
	{
		return this.className;
	}

	/**
	 * @param className Sets the XDAQ class name.
	 * 
	 * @throws ResourceException if the class name is null or empty
	 */
	public void setClassName(String className) throws ResourceException
	{
		if ((className == null) || className.equals(""))
		{
			String msg = "Problem in setClassName : the className is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}
		this.className = className;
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
		if (instance == null)
		{
			String msg = "Problem in setInstance : the instance is null ";
			logger.error(msg);
			throw new ResourceException(msg);
		}
		this.instance = instance;
	}

	/**
	 * @return Returns the local id read from the URN (/urn:xdaq-application:lid=N), or "" if there is none.
	 */
	public String getLid()
	{
		Matcher matcher = LID.matcher(uri != null ? String.valueOf(uri.getPath()) : "");
		return matcher.find() ? matcher.group(1) : "";
	}

	/**
	 * @return Returns the pre-assigned TID, or null if none.
	 */
	public Integer getTID()
	{
		return this.tid;
	}

	/**
	 * @param tid Sets the pre-assigned TID (null for none).
	 */
	public void setTID(Integer tid)
	{
		this.tid = tid;
	}

	/**
	 * @return Returns the module paths, separated by spaces.
	 */
	public String getModulePath()
	{
		return this.modulePath;
	}

	/**
	 * @param modulePath Sets the module paths, separated by spaces (null is set to "").
	 */
	public void setModulePath(String modulePath)
	{
		this.modulePath = (modulePath != null) ? modulePath : "";
	}

	/**
	 * @return Returns the XDAQ installation path.
	 */
	public String getXdaqPath()
	{
		return this.xdaqPath;
	}

	/**
	 * @param xdaqPath Sets the XDAQ installation path (null is set to "").
	 */
	public void setXdaqPath(String xdaqPath)
	{
		this.xdaqPath = (xdaqPath != null) ? xdaqPath : "";
	}

	/**
	 * @return Returns the URI of the function manager which controls this application, or null.
	 */
	public URI getParentFMURI()
	{
		return this.parentFMURI;
	}

	/**
	 * @param parentFMURI Sets the URI of the function manager which controls this application.
	 */
	public void setParentFMURI(URI parentFMURI)
	{
		this.parentFMURI = parentFMURI;
	}

	/**
	 * @return Returns the executive which runs this application, or null.
	 */
	public XdaqExecutiveResource getXdaqExecutiveResourceParent()
	{
		return this.xdaqExecutiveResourceParent;
	}

	/**
	 * @param xdaqExecutiveResourceParent Sets the executive which runs this application.
	 */
	public void setXdaqExecutiveResourceParent(XdaqExecutiveResource xdaqExecutiveResourceParent)
	{
		this.xdaqExecutiveResourceParent = xdaqExecutiveResourceParent;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "XdaqApplicationResource" + " : " + this.getName();
	}
}
