package rcms.resourceservice.db.resource.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rcms.util.logger.RCMSLogger;

/**
 * A network end point of an XDAQ executive (e.g. host, "41000", "atcp", "i2o", "tcp1").
 * End points on the logical network "SOAP" are not written to the XDAQ configuration.
 */
public class ConfigEndPoint implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The host name of this end point
	 */
	private String hostName = "";

	/**
	 * The port number of this end point
	 */
	private String portNumber = "";

	/**
	 * The protocol of this end point (e.g. "atcp")
	 */
	private String protocol = "";

	/**
	 * The service of this end point (e.g. "i2o")
	 */
	private String service = "";

	/**
	 * The logical network name of this end point (e.g. "tcp1")
	 */
	private String logicalNetworkName = "";

	/**
	 * The list of the attributes of this end point
	 */
	private List<ConfigAttribute> attributes = new ArrayList<ConfigAttribute>();

	private static RCMSLogger logger = new RCMSLogger(ConfigEndPoint.class);

	/**
	 * Constructs a ConfigEndPoint.
	 * Throws a ConfigException if a parameter is null or empty or if the port number is not a number.
	 * 
	 * @param hostName the host name
	 * @param portNumber the port number
	 * @param protocol the protocol
	 * @param service the service
	 * @param logicalNetworkName the logical network name
	 * 
	 * @throws ConfigException
	 */
	public ConfigEndPoint(String hostName, String portNumber, String protocol, String service,
			String logicalNetworkName) throws ConfigException
	{
		this.hostName = check(hostName, "hostName");
		setPortNumber(portNumber);
		this.protocol = check(protocol, "protocol");
		this.service = check(service, "service");
		this.logicalNetworkName = check(logicalNetworkName, "logicalNetworkName");
	}

	/**
	 * Constructor which copies the given ConfigEndPoint and its attributes into a new object.
	 * 
	 * @param endPoint the end point to copy
	 * 
	 * @throws ConfigException if the end point to copy is null or not valid
	 */
	public ConfigEndPoint(ConfigEndPoint endPoint) throws ConfigException
	{
		if (endPoint == null)
		{
			String msg = "Problems in ConfigEndPoint : The ConfigEndPoint to copy is null ";
			logger.error(msg);
			throw new ConfigException(msg);
		}
		this.hostName = check(endPoint.getHostName(), "hostName");
		setPortNumber(endPoint.getPortNumber());
		this.protocol = check(endPoint.getProtocol(), "protocol");
		this.service = check(endPoint.getService(), "service");
		this.logicalNetworkName = check(endPoint.getLogicalNetworkName(), "logicalNetworkName");
		this.attributes = ConfigAttribute.copyAttributes(endPoint.getAttributes());
	}

	/**
	 * Returns the given value if it is neither null nor empty, else logs and throws.
	 */
	private static String check(String value, String what) throws ConfigException
	{
		if ((value == null) || value.equals(""))
		{
			String msg = "Problems in ConfigEndPoint : The " + what + " is null or empty ";
			logger.error(msg);
			throw new ConfigException(msg);
		}
		return value;
	}

	/**
	 * @return Returns the host name.
	 */
	public String getHostName()
	{
		return this.hostName;
	}

	/**
	 * @return Returns the port number.
	 */
	public String getPortNumber()
	{
		return this.portNumber;
	}

	/**
	 * @param portNumber Sets the port number.
	 * 
	 * @throws ConfigException if the port number is null, empty or not a number
	 */
	public void setPortNumber(String portNumber) throws ConfigException
	{
		check(portNumber, "portNumber");
		try
		{
			Integer.parseInt(portNumber);
		}
		catch (NumberFormatException e)
		{
			String msg = "Problem in setPortNumber : the port number is not a number: " + portNumber;
			logger.error(msg, e);
			throw new ConfigException(msg, e);
		}
		this.portNumber = portNumber;
	}

	/**
	 * @return Returns the protocol.
	 */
	public String getProtocol()
	{
		return this.protocol;
	}

	/**
	 * @return Returns the service.
	 */
	public String getService()
	{
		return this.service;
	}

	/**
	 * @return Returns the logical network name.
	 */
	public String getLogicalNetworkName()
	{
		return this.logicalNetworkName;
	}

	/**
	 * @return Returns the live list of attributes.
	 */
	public List<ConfigAttribute> getAttributes()
	{
		return this.attributes;
	}

	/**
	 * @param attribute Adds the attribute at the end of the list of attributes.
	 * 
	 * @throws ConfigException if the attribute is null
	 */
	public void addAttribute(ConfigAttribute attribute) throws ConfigException
	{
		if (attribute == null)
		{
			String msg = "Problem in addAttribute : the attribute is null ";
			logger.error(msg);
			throw new ConfigException(msg);
		}
		this.attributes.add(attribute);
	}

	/**
	 * @return Returns the number of attributes.
	 */
	public int getNumAttributes()
	{
		return this.attributes.size();
	}

	/**
	 * @return the attribute at the given index or null if the index is outside the range.
	 */
	public ConfigAttribute getAttributeAt(int index)
	{
		if ((index >= 0) && (index < this.attributes.size()))
		{
			return this.attributes.get(index);
		}
		return null;
	}

	/**
	 * @return protocol://hostName:portNumber (service, logicalNetworkName)
	 */
	@Override
	public String toString()
	{
		return protocol + "://" + hostName + ":" + portNumber + " (" + service + ", " + logicalNetworkName + ")";
	}
}
