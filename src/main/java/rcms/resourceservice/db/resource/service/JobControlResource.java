package rcms.resourceservice.db.resource.service;

import java.net.URI;

import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.resource.Resource;
import rcms.resourceservice.db.resource.ResourceException;
import rcms.resourceservice.db.resource.config.ConfigAttribute;
import rcms.resourceservice.db.resource.config.ConfigException;
import rcms.resourceservice.db.resource.config.ConfigProperty;
import rcms.util.logger.RCMSLogger;

/**
 * Class representing the JobControl service of a host, which starts the XDAQ executives.
 */
public class JobControlResource extends Resource
{
	private static final long serialVersionUID = 1L;
	private static RCMSLogger logger = new RCMSLogger(JobControlResource.class);

	/**
	 * Constructs an empty JobControlResource; its fields are set through the setters.
	 */
	public JobControlResource()
	{
		super();
	}

	/**
	 * Constructs a JobControlResource from the given parameters.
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
	public JobControlResource(Directory directory, String name, URI uri,
			String qualifiedResourceType, String configFile, String role) throws ResourceException
	{
		if (uri == null)
		{
			String msg = "Problems in JobControlResource : The URI is null ";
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
	 * Constructor which copies the given JobControlResource, its properties and attributes into a new object.
	 * 
	 * @param resource the JobControlResource to copy
	 * 
	 * @throws ResourceException if the resource to copy is null or not valid
	 */
	public JobControlResource(JobControlResource resource) throws ResourceException
	{
		this(notNull(resource).getDirectory(), resource.getName(), resource.getURI(),
				resource.getQualifiedResourceType(), resource.getConfigFile(), resource.getRole());
		this.id = resource.getId();
		try
		{
			this.properties = ConfigProperty.copyProperties(resource.getProperties());
			this.attributes = ConfigAttribute.copyAttributes(resource.getAttributes());
		}
		catch (ConfigException e)
		{
			String msg = "Problems in JobControlResource : Can not copy the properties or attributes ";
			logger.error(msg, e);
			throw new ResourceException(msg, e);
		}
	}

	/**
	 * Returns the given resource if not null, else logs and throws.
	 */
	private static JobControlResource notNull(JobControlResource resource) throws ResourceException
	{
		if (resource == null)
		{
			String msg = "Problems in JobControlResource : The JobControlResource to copy is null ";
			logger.error(msg);
			throw new ResourceException(msg);
		}
		return resource;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "JobControlResource" + " : " + this.getName();
	}
}
