package rcms.resourceservice.db.resource;

import java.net.URI;
import java.net.URISyntaxException;

import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.resource.config.ConfigAttribute;
import rcms.resourceservice.db.resource.config.ConfigException;
import rcms.resourceservice.db.resource.config.ConfigProperty;
import rcms.util.logger.RCMSLogger;

/**
 * Concrete Resource. Every constructor except the no-argument one checks directory, name, URI and
 * qualified type in that order and throws ResourceException on the first bad value. A null
 * configFile or role becomes "".
 */
public class GenericResource extends Resource 
{
	private static final long serialVersionUID = 1L;
	private static RCMSLogger logger = new RCMSLogger(GenericResource.class);
	
	/**
	 * Leaves the Resource defaults, so directory and uri are null and id is -1. No validation
	 * runs.
	 */
	public GenericResource()
	{
		super();
	}


	/**
	 * Constructs a GenericResource from the given parameters.
	 * Throws a ResourceException if the given Directory is null or has a bad syntax.
	 * Throws a ResourceException if the given name is null or empty.
	 * Throws a ResourceException if the given URI is null.
	 * Throws a ResourceException if the given qualifiedResourceType is null or empty.
	 * In the case where the config file or the role is null, their values are set to "" by default.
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
	public GenericResource(Directory directory, String name, URI uri, 
			String qualifiedResourceType, String configFile, String role) throws ResourceException 
	{
		if (Directory.isValid(directory))
		{
			this.directory = directory;
		}
		else
		{
			String msg = "Problems in GenericResource : The directory object is null or has a bad syntax ";
			logger.error(msg);
			throw new ResourceException(msg);
		}	
		
		if ((name != null) && (!name.equals("")))
		{
			this.name = name;
		}
		else
		{
			String msg = "Problems in GenericResource : The name is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}		
		
		if (uri != null)
		{
			this.uri = uri;
		}
		else
		{
			String msg = "Problems in GenericResource : The URI is null ";
			logger.error(msg);
			throw new ResourceException(msg);
		}		

		if ((qualifiedResourceType != null) && (!qualifiedResourceType.equals("")))
		{
			this.qualifiedResourceType = qualifiedResourceType;
		}
		else
		{
			String msg = "Problems in GenericResource : The qualifiedResourceType is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}		
		
		if (configFile != null)
		{
			this.configFile = configFile;
		}
		else
		{
			this.configFile = "";
		}
		
		if (role != null)
		{
			this.role = role;
		}
		else
		{
			this.role = "";
		}
	}

	/**
	 * Constructs a GenericResource from the given parameters.
	 * Throws a ResourceException if the given Directory is null or has a bad syntax.
	 * Throws a ResourceException if the given name is null or empty.
	 * In the case where the config file or the role is null, their values are set to "" by default.
	 * Throws a ResourceException if in the creation of the uri object.
	 * 
	 * @param directory the directory of this resource
	 * @param name the name of this Resource
	 * @param uri the URI of the resource
	 * @param qualifiedResourceType the qualified resource type of this resource
	 * @param configFile the config file the resource is associated
	 * @param role the role of this Resource
	 * 
	 * @throws ResourceException
	 */
	public GenericResource(Directory directory, String name, String uri, 
			String qualifiedResourceType, String configFile, String role) throws ResourceException 
	{
		if (Directory.isValid(directory))
		{
			this.directory = directory;
		}
		else
		{
			String msg = "Problems in GenericResource : The directory object is null or has a bad syntax ";
			logger.error(msg);
			throw new ResourceException(msg);
		}	
		
		if ((name != null) && (!name.equals("")))
		{
			this.name = name;
		}
		else
		{
			String msg = "Problems in GenericResource : The name is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}	
		
		try
		{
			// The string is parsed as given, with no quoting, so it must already be a legal URI. A
			// null string is not checked here; java.net.URI rejects it with a
			// NullPointerException, which is not wrapped.
			this.uri = new URI(uri);
		}
		catch(URISyntaxException ue)
		{
			String msg = "Problems in GenericResource : Can not create the URI object ";
			logger.error(msg, ue);
			throw new ResourceException(msg, ue);
		}
		
		if ((qualifiedResourceType != null) && (!qualifiedResourceType.equals("")))
		{
			this.qualifiedResourceType = qualifiedResourceType;
		}
		else
		{
			String msg = "Problems in GenericResource : The qualifiedResourceType is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}	
		
		if (configFile != null)
		{
			this.configFile = configFile;
		}
		else
		{
			this.configFile = "";
		}
		
		if (role != null)
		{
			this.role = role;
		}
		else
		{
			this.role = "";
		}
	}	
	
	/**
	 * Constructs a GenericResource from the given parameters.
	 * Throws a ResourceException if the given Directory is null or has a bad syntax.
	 * Throws a ResourceException if the given name is null or empty.
	 * In the case where the config file or the role is null, their values are set to "" by default.
	 * Throws a ResourceException if in the creation of the uri object.
	 * 
	 * @param directory the directory of this resource
	 * @param name the name of this Resource
	 * @param url the URL of the Resource
	 * @param urn the URN of the Resource
	 * @param qualifiedResourceType the qualified resource type of this resource
	 * @param configFile the config file the resource is associated
	 * @param role the role of this Resource
	 * 
	 * @throws ResourceException
	 */
	public GenericResource(Directory directory, String name, String url, String urn,
			String qualifiedResourceType, String configFile, String role) throws ResourceException 
	{
		if (Directory.isValid(directory))
		{
			this.directory = directory;
		}
		else
		{
			String msg = "Problems in GenericResource : The directory object is null or has a bad syntax ";
			logger.error(msg);
			throw new ResourceException(msg);
		}	
		
		if ((name != null) && (!name.equals("")))
		{
			this.name = name;
		}
		else
		{
			String msg = "Problems in GenericResource : The name is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}
		
		if ((urn != null) && (!urn.startsWith("/")))
		{
			urn = "/" + urn;
		}	
		
		try
		{
			this.uri = new URI(urn != null ? url + urn : url);
		}
		catch(URISyntaxException ue)
		{
			String msg = "Problems in GenericResource : Can not create the URI object ";
			logger.error(msg, ue);
			throw new ResourceException(msg, ue);
		}
		
		if ((qualifiedResourceType != null) && (!qualifiedResourceType.equals("")))
		{
			this.qualifiedResourceType = qualifiedResourceType;
		}
		else
		{
			String msg = "Problems in GenericResource : The qualifiedResourceType is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}
		
		if (configFile != null)  // Can be null
		{
			this.configFile = configFile;
		}
		else
		{
			this.configFile = "";
		}
		
		if (role != null)
		{
			this.role = role;
		}
		else
		{
			this.role = "";
		}
	}

	/**
	 * Constructs a GenericResource from the given parameters.
	 * Throws a ResourceException if the given Directory is null or has a bad syntax.
	 * Throws a ResourceException if the given name is null or empty.
	 * Throws a ResourceException if in the creation of the uri object.
	 * In the case where the config file or the role is null, their values are set to "" by default.
	 * 
	 * @param directory the directory of this resource
	 * @param name the name of this Resource
	 * @param hostName the host name of the resource
	 * @param portNumber the port number of the resource
	 * @param urn the URN of the Resource
	 * @param qualifiedResourceType the qualified resource type of this resource
	 * @param configFile the config file the resource is associated
	 * @param role the role of this Resource
	 * 
	 * @throws ResourceException
	 */
	public GenericResource(Directory directory, String name, String hostName, String portNumber, String urn,
			String qualifiedResourceType, String configFile, String role) throws ResourceException 
	{
		if (Directory.isValid(directory))
		{
			this.directory = directory;
		}
		else
		{
			String msg = "Problems in GenericResource : The directory object is null or has a bad syntax ";
			logger.error(msg);
			throw new ResourceException(msg);
		}	
		
		if ((name != null) && (!name.equals("")))
		{
			this.name = name;
		}
		else
		{
			String msg = "Problems in GenericResource : The name is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}
		
		// The leading slash is required because the multi-argument URI constructor rejects a
		// relative path once a host is given. For example "rcms/svc" becomes "/rcms/svc".
		if ((urn != null) && (!urn.startsWith("/")))
		{
			urn = "/" + urn;
		}	
	
		try
		{
			this.uri = new URI("http", null, hostName, Integer.valueOf(portNumber).intValue(), urn, null, null);
		}
		catch(URISyntaxException | NumberFormatException ue)
		{
			String msg = "Problems in GenericResource : Can not create the URI object ";
			logger.error(msg, ue);
			throw new ResourceException(msg, ue);
		}
		
		if ((qualifiedResourceType != null) && (!qualifiedResourceType.equals("")))
		{
			this.qualifiedResourceType = qualifiedResourceType;
		}
		else
		{
			String msg = "Problems in GenericResource : The qualifiedResourceType is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}
		
		if (configFile != null)
		{
			this.configFile = configFile;
		}
		else
		{
			this.configFile = "";
		}
		
		if (role != null)
		{
			this.role = role;
		}
		else
		{
			this.role = "";
		}
	}
	
	/**
	 * Constructor which allows to copy the given GenericResource into a new object.
	 * 
	 * @param genericResource a GenericResource we want to copy
	 * 
	 * @throws ResourceException
	 */
	public GenericResource(GenericResource genericResource)  throws ResourceException 
	{
		if (genericResource != null)
		{
			// The id is carried over, so the copy refers to the same database entry as the source.
			this.id = genericResource.getId();
			
			// Each field of the source is checked again by the same rules as the other
			// constructors. A source built with the no-argument constructor therefore fails here.
			if (Directory.isValid(genericResource.getDirectory()))
			{
				this.directory = genericResource.getDirectory();
			}
			else
			{
				String msg = "Problems in GenericResource : The directory object is null or has a bad syntax ";
				logger.error(msg);
				throw new ResourceException(msg);
			}
			
			if ((genericResource.getName() != null ) && (!genericResource.getName().equals("")))
			{
				this.name = genericResource.getName();
			}
			else
			{
				String msg = "Problems in GenericResource : The name is null or empty ";
				logger.error(msg);
				throw new ResourceException(msg);
			}	
			
			if (genericResource.getURI() != null)
			{
				try
				{
					this.uri = new URI(genericResource.getURI().toString());
				}
				catch(URISyntaxException ue)
				{
					String msg = "Problems in GenericResource : Can not copy the URI object ";
					logger.error(msg, ue);
					throw new ResourceException(msg, ue);
				}				
			}
			else
			{
				String msg = "Problems in GenericResource : The URI of the GenericResource to copy is null ";
				logger.error(msg);
				throw new ResourceException(msg);
			}
			
			if ((genericResource.getQualifiedResourceType() != null) && (!genericResource.getQualifiedResourceType().equals("")))
			{
				this.qualifiedResourceType = genericResource.getQualifiedResourceType();
			}
			else
			{
				String msg = "Problems in GenericResource : The qualifiedResourceType is null or empty ";
				logger.error(msg);
				throw new ResourceException(msg);
			}	
			
			if (genericResource.getConfigFile() != null)
			{
				this.configFile = genericResource.getConfigFile();
			}
			else
			{
				this.configFile = "";
			}
			
			if (genericResource.getRole() != null)
			{
				this.role = genericResource.getRole();
			}
			else
			{
				this.role = "";
			}		
			
			// Unlike configFile and role, a null properties or attributes list is not defaulted
			// and makes the copy fail.
			if (genericResource.getProperties() != null)
			{
				try
				{
					// The list stored is the one returned by ConfigProperty.copyProperties, not
					// the source's list object. A ConfigException from the copy is wrapped.
					this.properties = ConfigProperty.copyProperties(genericResource.getProperties());
				}
				catch(ConfigException e)
				{
					String msg = "Problems in GenericResource ";
					logger.error(msg, e);
					throw new ResourceException(msg, e);
				}		
			}
			else
			{
				String msg = "Problems in GenericResource : The properties list is null ";
				logger.error(msg);
				throw new ResourceException(msg);
			}
			
			if (genericResource.getAttributes() != null)
			{
				try
				{
					this.attributes = ConfigAttribute.copyAttributes(genericResource.getAttributes());
				}
				catch(ConfigException e)
				{
					String msg = "Problems in GenericResource ";
					logger.error(msg, e);
					throw new ResourceException(msg, e);
				}
			}
			else
			{
				String msg = "Problems in GenericResource : The attributes list is null ";
				logger.error(msg);
				throw new ResourceException(msg);
			}
		}
		else
		{
			String msg = "Problems in GenericResource : The GenericResource to copy is null ";
			logger.error(msg);
			throw new ResourceException(msg);
		}
	}	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Only the name is shown, so resources with equal names print alike.
		return "GenericResource" + " : " + this.getName();
	}

}
