package rcms.resourceservice.db.xdaq.config;

import rcms.resourceservice.db.resource.Resource;
import rcms.resourceservice.db.resource.config.ConfigConnection;
import rcms.resourceservice.db.resource.config.ConfigEndPoint;
import rcms.resourceservice.db.resource.config.ConfigException;

/**
 * An I2O connection between two XDAQ applications, through an end point of each executive.
 * The end points are the very objects held by the executives.
 */
public class XdaqConfigConnection extends ConfigConnection
{
	private static final long serialVersionUID = 1L;

	/**
	 * The end point of the source executive
	 */
	private ConfigEndPoint sourceEndPoint = null;

	/**
	 * The end point of the destination executive
	 */
	private ConfigEndPoint destinationEndPoint = null;

	/**
	 * Constructs an XDAQ connection. Throws a ConfigException if a parameter is null.
	 * 
	 * @param sourceResource the source application
	 * @param sourceEndPoint the end point of the source executive
	 * @param destinationResource the destination application
	 * @param destinationEndPoint the end point of the destination executive
	 * 
	 * @throws ConfigException
	 */
	public XdaqConfigConnection(Resource sourceResource, ConfigEndPoint sourceEndPoint,
			Resource destinationResource, ConfigEndPoint destinationEndPoint) throws ConfigException
	{
		super(sourceResource, destinationResource);
		this.sourceEndPoint = check(sourceEndPoint, "source end point");
		this.destinationEndPoint = check(destinationEndPoint, "destination end point");
	}

	/**
	 * @return Returns the end point of the source executive.
	 */
	public ConfigEndPoint getSourceEndPoint()
	{
		return this.sourceEndPoint;
	}

	/**
	 * @return Returns the end point of the destination executive.
	 */
	public ConfigEndPoint getDestinationEndPoint()
	{
		return this.destinationEndPoint;
	}
}
