package rcms.resourceservice.db.resource.config;

import rcms.resourceservice.db.resource.Resource;

/**
 * A SOAP connection between two resources.
 */
public class ConfigSoapConnection extends ConfigConnection
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a SOAP connection. Throws a ConfigException if a resource is null.
	 * 
	 * @param sourceResource the source resource
	 * @param destinationResource the destination resource
	 * 
	 * @throws ConfigException
	 */
	public ConfigSoapConnection(Resource sourceResource, Resource destinationResource) throws ConfigException
	{
		super(sourceResource, destinationResource);
	}
}
