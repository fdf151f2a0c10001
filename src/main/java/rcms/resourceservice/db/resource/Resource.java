package rcms.resourceservice.db.resource;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.resource.config.ConfigAttribute;
import rcms.resourceservice.db.resource.config.ConfigProperty;
import rcms.util.logger.RCMSLogger;

/**
 * Base type for resources. Name and qualifiedResourceType may never be set to null or empty
 * through the setters. Role and configFile turn null into "". The property and attribute lists
 * start empty and are never null.
 */
public abstract class Resource implements Serializable
{
	/**
	 * The directory of this Resource
	 */
	protected Directory directory = null;
	
	/**
	 * The id of this Resource in the database
	 */
	protected int id = -1;
	
	/**
	 * The name of this Resource
	 */	
	protected String name = "";
	
	/**
	 * The URI of the Resource
	 */
	protected URI uri = null;
	
	/**
	 * The qualifiedResourceType of this Resource
	 */	
	protected String qualifiedResourceType = "";
	
	/**
	 * The configFile of this Resource
	 */
	protected String configFile = "";
	
	/**
	 * The role of this Resource
	 */
	protected String role = "";
	
	/**
	 * The list of the properties of this Resource
	 */
	protected List<ConfigProperty> properties = new ArrayList<ConfigProperty>();
	
	/**
	 * The list of the attributes of this Resource
	 */
	protected List<ConfigAttribute> attributes = new ArrayList<ConfigAttribute>();	
	
	private static RCMSLogger logger = new RCMSLogger(Resource.class);
	
	/**
	 * @return Returns the id.
	 */
	public int getId() 
	{
		return this.id;
	}

	/**
	 * @param id The id to set.
	 */
	public void setId(int id) 
	{
		this.id = id;
	}	
	
	/**
	 * @return Returns the name of this resource.
	 */
	public String getName() 
	{
		return this.name;
	}
	
	/**
	 * @param name Sets the name of this resource.
	 * 
	 * @throws ResourceException
	 */
	public void setName(String name) throws ResourceException 
	{
		if ((name != null) && (!name.equals("")))
		{
			this.name = name;
		}
		else
		{
			String msg = "Problem in setName : the name is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}
	}
	
	/**
	 * @return Returns the hostname of this resource or null if it cannot be found in the URI object.
	 */
	public String getHostName() 
	{
		String hostName = null;
		if (uri != null)
		{
			// The result is null when the URI has no server-based authority.
			hostName = uri.getHost();
		}
		return hostName;
	}

	/**
	 * @return Returns the port number this resource or -1 if it cannot be found in the URI object.
	 */
	public int getPortNumber() 
	{
		int portNumber = -1;
		if (uri != null)
		{
			// The result is -1 also when the URI has no explicit port.
			portNumber = uri.getPort();
		}
		return portNumber;
	}		

	/**
	 * @return Returns the role of this resource.
	 */
	public String getRole() 
	{
		return this.role;
	}

	/**
	 * @param role Sets the role of this resource.
	 */
	public void setRole(String role) 
	{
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
	 * @return Returns the Uniform Resource Identifier of the Resource.
	 */
	public URI getURI() 
	{
		return this.uri;
	}

	/**
	 * @param uri Sets the Uniform Resource Identifier of the Resource.
	 * @throws ResourceException
	 */
	public void setURI(URI uri) throws ResourceException 
	{
		// TODO do some error checks
		this.uri = uri;
	}
	
	/**
	 * The Uniform Resource Locator of the Resource
	 * @param url the URL of the Resource
	 * @throws ResourceException
	 */
	public void setURL(URL url) throws ResourceException 
	{
		//TODO is it really okay to simply set the URL? also add consistency checks
		// Initialize or override the URL with a new URI from the given URL
		if (url != null) {
			try {
				if (uri != null)
					uri = new URI(url.toString() + uri.getRawPath());
				else 
					uri = url.toURI();
			} catch (URISyntaxException e) {
				String msg = "Could not create new URI from URL.";
				logger.error(msg, e);
				throw new ResourceException(msg, e);
			}
		} else {
			String msg = "Could not set the URL because the given URL is null";
			logger.error(msg);
			throw new ResourceException(msg);
		}
	}	
	
	/**
	 * The Uniform Resource Locator of the Resource
	 * @return the URL of the Resource
	 */
	public URL getURL() 
	{
		URL url = null;
		if (uri != null) 
		{
			try
			{
				// Only scheme, host and port are used, so the URL returned has no path even when
				// the URI has one. A port of -1 means the URI had none. On MalformedURLException
				// null is returned and the failure is logged only at debug level.
				url = new URL(uri.getScheme(), uri.getHost(), uri.getPort(), "");
			}
			catch(MalformedURLException e)
			{
				String msg = "Could not retrieve URL from URI because the given URL is null";
				logger.debug(msg, e);
			}
		}
		return url;
	}
	
	/**
	 * The Uniform Resource Name of the Resource
	 * This method tries to guess and correct the path when the given URN 
	 * does not start with a '/' but still belongs to the Resource.
	 * 
	 * @param urn the URN to set
	 * @throws ResourceException
	 */
	public void setURN(URI urn) throws ResourceException 
	{
		// A URI must be set first, through the constructor, setURI or setURL.
		if (uri != null) 
		{
			try 
			{
				// try to auto-correct wrong path
				if ((urn != null) && !urn.toString().startsWith("/")) 
				{
					urn = new URI("/" + urn.toString());
				}
				
				uri = new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), 
						urn!=null?urn.getPath():null, null, null);
			} 
			catch (URISyntaxException ue) 
			{
				String msg = "Problem in setURN URN=" + urn + " with URI=" + uri;
				logger.error(msg, ue);
				throw new ResourceException(msg, ue);
			} 
		}
		else
		{
			String msg = "Problem in setURN : the URI of this Resource is null, "
				+ "the URI or the URL are been set before ";
			logger.error(msg);
			throw new ResourceException(msg);
		}	
	}
	
	/**
	 * The Uniform Resource Name of the Resource
	 * 
	 * @return the URI of the Resource which does not contain the host information
	 * 
	 */
	public URI getURN() 
	{
		URI urn = null;
		try {
			if ((uri != null) && (uri.getPath() != null) && (!uri.getPath().equals(""))) 
			{
				String urnStr = uri.getRawPath();
				// build the URN from the path string as it is in the URI (still
				// encoded); on a syntax error only a warning is logged and null is returned
				try {
					urn = new URI(urnStr);
				} catch (URISyntaxException e) {
					String msg = "Problem in getURN: could not retrieve the URN from this URI="
						+ uri + ", urn: " + urnStr;
					logger.warn(msg, e);
				}
			} else {
				String msg = "Problem in getURN: could not retrieve the path from this URI=" + uri;
				logger.warn(msg);
			}
		} catch (Exception e) {
			String msg = "General Problem in getURN. uri = " + uri;
			logger.error(msg, e);
		}
		
		return urn;
	}	
	
	/**
	 * @return Returns the configFile this Resource is associated.
	 */
	public String getConfigFile() 
	{
		return this.configFile;
	}
	
	/**
	 * @param configFile Sets the configFile of this resource.
	 */
	public void setConfigFile(String configFile) 
	{
		if (configFile != null)
		{
			this.configFile = configFile;
		}
		else
		{
			this.configFile = "";
		}
	}
	
	/**
	 * @return Returns the qualifiedResourceType of this resource.
	 */
	public String getQualifiedResourceType() 
	{
		return this.qualifiedResourceType;
	}	
	
	/**
	 * @param qualifiedResourceType Sets the qualifiedResourceType of this resource.
	 * 
	 * @throws ResourceException
	 */
	public void setQualifiedResourceType(String qualifiedResourceType) throws ResourceException 
	{
		if ((qualifiedResourceType != null) && (!qualifiedResourceType.equals("")))
		{
			this.qualifiedResourceType = qualifiedResourceType;
		}
		else
		{
			String msg = "Problem in setQualifiedResourceType : the qualifiedResourceType is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}
	}	
	
	/**
	 * Sets the given list of properties at the end of this Resource.
	 * 
	 * @param properties the list of properties to add
	 * 
	 * @throws ResourceException
	 */
	public void addProperties(List<ConfigProperty> properties) throws ResourceException 
	{
		if (properties != null) 
		{
			this.properties.addAll(properties);
		}
		else
		{
			String msg = "Problem in addProperties : the List of properties is null ";
			logger.error(msg);
			throw new ResourceException(msg);
		}
	}	
	
	/**
	 * Adds the given list of properties at the given index of the list of properties of this Resource.
	 * 
	 * @param index the index where the properties would be added
	 * @param properties the list of properties to add
	 * 
	 * @throws ResourceException
	 */
	public void addProperties(int index, List<ConfigProperty> properties) throws ResourceException 
	{
		// An index equal to size() appends at the end. Other out-of-range indexes are reported as
		// ResourceException rather than IndexOutOfBoundsException.
		if ( (index>=0) && (index <= this.properties.size()) && (properties != null) )
		{
			this.properties.addAll(index, properties);
		}
		else
		{
			String msg = "Problem in addProperties : the index is wrong or "
				+ "the List of properties is null ";
			logger.error(msg);
			throw new ResourceException(msg);
		}	
	}	
	
	/**
	 * @param property Sets the given property at the end of the list of property.
	 * 
	 * @throws ResourceException
	 */
	public void addProperty(ConfigProperty property) throws ResourceException 
	{
		if (property != null)
		{
			properties.add(property);
		}
		else
		{
			String msg = "Problem in addProperty : the property is null ";
			logger.error(msg);
			throw new ResourceException(msg);
		}
	}

	/**
	 * @param index Sets the property at given index of the list of property.
	 * 
	 * @throws ResourceException
	 */
	public void addProperty(int index, ConfigProperty property) throws ResourceException 
	{
		if ((index >= 0 ) && (index <= properties.size()) && (property != null))
		{
			properties.add(index, property);
		}
		else
		{
			String msg = "Problem in addProperty : the index is wrong or the property is null";
			logger.error(msg);
			throw new ResourceException(msg);
		}
	}	
	
	/**
	 * @return Returns the properties list.
	 */
	public List<ConfigProperty> getProperties() 
	{
		// The live list is returned, so callers' changes alter this Resource.
		return this.properties;
	}
	
	/**
	 * @param index the index of the property we want
	 * @return Returns the property at the given index or null if the index is outside the range.
	 */
	public ConfigProperty getPropertyAt(int index) 
	{
		ConfigProperty configProperty = null;
		// An out-of-range index yields null instead of an exception.
		if ((index >=0 ) && (index <properties.size() ))
		{
			configProperty = properties.get(index);
		}
		return configProperty;
	}

	/**
	 * @param properties Sets the properties.
	 */
	public void setProperties(List<ConfigProperty> properties) throws ResourceException 
	{
		if (properties != null)
		{
			// The given list itself is stored, so later changes by the caller show through here.
			this.properties = properties;
		}
		else
		{
			String msg = "Problem in setProperties : the List of properties is null ";
			logger.error(msg);
			throw new ResourceException(msg);
		}
	}
	
	/**
	 * @return Returns the number of Properties in this Resource.
	 */
	public int getNumProperties()
	{
		return properties.size();
	}	
	
	/**
	 * Sets the given list of attributes at the end of this Resource.
	 * 
	 * @param attributes the list of attributes to add
	 * 
	 * @throws ResourceException
	 */
	public void addAttributes(List<ConfigAttribute> attributes) throws ResourceException 
	{
		if (attributes != null) 
		{
			this.attributes.addAll(attributes);
		}
		else
		{
			String msg = "Problem in addAttributes : the List of attributes is null ";
			logger.error(msg);
			throw new ResourceException(msg);
		}
	}

	/**
	 * Adds the given list of attributes at the given index of the list of attributes of this Resource.
	 * 
	 * @param index the index where the attributes would be added
	 * @param attributes the list of attributes to add
	 * 
	 * @throws ResourceException
	 */
	public void addAttributes(int index, List<ConfigAttribute> attributes) throws ResourceException 
	{
		if ( (index >=0) && (index <= this.attributes.size()) && (attributes != null) )
		{
			this.attributes.addAll(index, attributes);
		}
		else
		{
			String msg = "Problem in addAttributes : the index is wrong or "
				+ "the List of attributes is null ";
			logger.error(msg);
			throw new ResourceException(msg);
		}	
	}	
	
	/**
	 * @param attribute Sets the attribute at the end of the List of attributes.
	 * 
	 * @throws ResourceException
	 */
	public void addAttribute(ConfigAttribute attribute) throws ResourceException 
	{
		if (attribute != null)
		{
			attributes.add(attribute);
		}
		else
		{
			String msg = "Problem in addAttribute : the attribute is null ";
			logger.error(msg);
			throw new ResourceException(msg);
		}
	}

	/**
	 * @param index Sets the attribute at given index of the List of attributes.
	 * 
	 * @throws ResourceException
	 */
	public void addAttribute(int index, ConfigAttribute attribute) throws ResourceException 
	{
		if ( (index >= 0 ) && (index <= attributes.size()) && (attribute != null) )
		{
			attributes.add(index, attribute);
		}
		else
		{
			String msg = "Problem in addAttribute : the index is wrong or the attribute is null ";
			logger.error(msg);
			throw new ResourceException(msg);
		}
	}		
	
	/**
	 * @return the attribute at the given index or null if the index is outside the range.
	 */
	public ConfigAttribute getAttributeAt(int index) 
	{
		ConfigAttribute configAttribute = null;
		if ((index >=0) && (index < attributes.size()))
		{
			configAttribute = attributes.get(index);
		}
		return configAttribute;
	}
	

	/**
	 * @return Returns the attributes list.
	 */
	public List<ConfigAttribute> getAttributes() 
	{
		return this.attributes;
	}

	/**
	 * @param attributes Sets the attributes list.
	 */
	public void setAttributes(List<ConfigAttribute> attributes) throws ResourceException 
	{
		if (attributes != null)
		{
			this.attributes = attributes;
		}
		else
		{
			String msg = "Problem in setAttributes : the List of attributes is null ";
			logger.error(msg);
			throw new ResourceException(msg);
		}
	}	

	/**
	 * @return Returns the number of Attributes in this Resource.
	 */
	public int getNumAttributes()
	{
		return attributes.size();
	}	

	public Directory getDirectory()
	{
		return directory;
	}

	/**
	 * Sets the directory of this Resource.
	 * 
	 * @param directory the directory to set
	 */
	public void setDirectory(Directory directory) throws ResourceException
	{
		// Validity is judged by Directory.isValid, the same rule every constructor uses.
		if (Directory.isValid(directory))
		{
			this.directory = directory;
		}
		else
		{
			String msg = "Problem in setDirectory : the directory is null or empty (id has to be " +
				"set or the full path and user have to be set) ";
			logger.error(msg);
			throw new ResourceException(msg);
		}
		
	}
}
