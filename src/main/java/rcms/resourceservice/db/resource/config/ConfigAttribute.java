package rcms.resourceservice.db.resource.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rcms.util.logger.RCMSLogger;

/**
 * A name/value pair written verbatim as an extra XML attribute of a resource or an end point.
 */
public class ConfigAttribute implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The name of this attribute
	 */
	private String name = "";

	/**
	 * The value of this attribute
	 */
	private String value = "";

	private static RCMSLogger logger = new RCMSLogger(ConfigAttribute.class);

	/**
	 * Constructs a ConfigAttribute.
	 * Throws a ConfigException if the name is null or empty. A null value is set to "".
	 * 
	 * @param name the name of the attribute
	 * @param value the value of the attribute
	 * 
	 * @throws ConfigException
	 */
	public ConfigAttribute(String name, String value) throws ConfigException
	{
		setName(name);
		setValue(value);
	}

	/**
	 * Constructor which copies the given ConfigAttribute into a new object.
	 * 
	 * @param configAttribute the attribute to copy
	 * 
	 * @throws ConfigException if the attribute to copy is null or not valid
	 */
	public ConfigAttribute(ConfigAttribute configAttribute) throws ConfigException
	{
		if (configAttribute == null)
		{
			String msg = "Problems in ConfigAttribute : The ConfigAttribute to copy is null ";
			logger.error(msg);
			throw new ConfigException(msg);
		}
		setName(configAttribute.getName());
		setValue(configAttribute.getValue());
	}

	/**
	 * Copies the given list of attributes into a new list of new attributes.
	 * 
	 * @param attributes the list of attributes to copy
	 * @return the new list
	 * 
	 * @throws ConfigException if the list is null or holds an invalid attribute
	 */
	public static List<ConfigAttribute> copyAttributes(List<ConfigAttribute> attributes) throws ConfigException
	{
		if (attributes == null)
		{
			String msg = "Problems in copyAttributes : The List of attributes is null ";
			logger.error(msg);
			throw new ConfigException(msg);
		}
		List<ConfigAttribute> copy = new ArrayList<ConfigAttribute>();
		for (ConfigAttribute attribute : attributes)
		{
			copy.add(new ConfigAttribute(attribute));
		}
		return copy;
	}

	/**
	 * @return Returns the name of this attribute.
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * @param name Sets the name of this attribute.
	 * 
	 * @throws ConfigException if the name is null or empty
	 */
	public void setName(String name) throws ConfigException
	{
		if ((name != null) && (!name.equals("")))
		{
			this.name = name;
		}
		else
		{
			String msg = "Problem in setName : the name is null or empty ";
			logger.error(msg);
			throw new ConfigException(msg);
		}
	}

	/**
	 * @return Returns the value of this attribute.
	 */
	public String getValue()
	{
		return this.value;
	}

	/**
	 * @param value Sets the value of this attribute (null is set to "").
	 */
	public void setValue(String value)
	{
		this.value = (value != null) ? value : "";
	}

	/**
	 * @return name=value
	 */
	@Override
	public String toString()
	{
		return name + "=" + value;
	}
}
