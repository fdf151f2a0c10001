package rcms.resourceservice.db.resource.service;

import java.net.URI;

import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.resource.Resource;
import rcms.resourceservice.db.resource.ResourceException;
import rcms.util.logger.RCMSLogger;

/**
 * Class representing a resource outside the configuration that connections point to; its name is its XDAQ class.
 */
public class VirtualResource extends Resource
{
	private static final long serialVersionUID = 1L;
	private static RCMSLogger logger = new RCMSLogger(VirtualResource.class);

	/**
	 * The instance number of this virtual resource
	 */
	private Integer instance = 0;

	/**
	 * Constructs an empty VirtualResource; its fields are set through the setters.
	 */
	public VirtualResource()
	{
		super();
	}

	/**
	 * Constructs a VirtualResource from the given parameters.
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
	public VirtualResource(Directory directory, String name, URI uri,
			String qualifiedResourceType, String configFile, String role) throws ResourceException
	{
		if (uri == null)
		{
			String msg = "Problems in VirtualResource : The URI is null ";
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

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "VirtualResource" + " : " + this.getName();
	}
}
