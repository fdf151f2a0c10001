package rcms.resourceservice.db.resource.config;

import java.io.Serializable;

import rcms.resourceservice.db.resource.Resource;
import rcms.util.logger.RCMSLogger;

/**
 * A connection from a source resource to a destination resource of a configuration.
 */
public abstract class ConfigConnection implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The source resource of this connection
	 */
	private Resource sourceResource = null;

	/**
	 * The destination resource of this connection
	 */
	private Resource destinationResource = null;

	private static RCMSLogger logger = new RCMSLogger(ConfigConnection.class);

	/**
	 * Constructs a connection. Throws a ConfigException if a resource is null.
	 * 
	 * @param sourceResource the source resource
	 * @param destinationResource the destination resource
	 * 
	 * @throws ConfigException
	 */
	protected ConfigConnection(Resource sourceResource, Resource destinationResource) throws ConfigException
	{
		setSourceResource(sourceResource);
		setDestinationResource(destinationResource);
	}

	/**
	 * @return Returns the source resource.
	 */
	public Resource getSourceResource()
	{
		return this.sourceResource;
	}

	/**
	 * @param sourceResource Sets the source resource.
	 * 
	 * @throws ConfigException if the resource is null
	 */
	public void setSourceResource(Resource sourceResource) throws ConfigException
	{
		this.sourceResource = check(sourceResource, "source");
	}

	/**
	 * @return Returns the destination resource.
	 */
	public Resource getDestinationResource()
	{
		return this.destinationResource;
	}

	/**
	 * @param destinationResource Sets the destination resource.
	 * 
	 * @throws ConfigException if the resource is null
	 */
	public void setDestinationResource(Resource destinationResource) throws ConfigException
	{
		this.destinationResource = check(destinationResource, "destination");
	}

	/**
	 * Returns the given object if it is not null, else logs and throws.
	 */
	protected static <T> T check(T object, String what) throws ConfigException
	{
		if (object == null)
		{
			String msg = "Problems in ConfigConnection : The " + what + " is null ";
			logger.error(msg);
			throw new ConfigException(msg);
		}
		return object;
	}
}
