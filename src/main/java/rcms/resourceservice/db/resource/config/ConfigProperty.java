package rcms.resourceservice.db.resource.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rcms.util.logger.RCMSLogger;

/**
 * A typed property of a resource. The type is "array", "structure" or the name of an
 * XSD simple type without prefix ("string", "unsignedInt", "boolean"...). Properties
 * of type array or structure hold children properties.
 */
public class ConfigProperty implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The name of this property
	 */
	private String name = "";

	/**
	 * The type of this property
	 */
	private String type = "";

	/**
	 * The value of this property
	 */
	private String value = "";

	/**
	 * The children properties of this property
	 */
	private List<ConfigProperty> childrenProperties = new ArrayList<ConfigProperty>();

	private static RCMSLogger logger = new RCMSLogger(ConfigProperty.class);

	/**
	 * Constructs a ConfigProperty.
	 * Throws a ConfigException if the name or the type is null or empty.
	 * A null value is set to "".
	 * 
	 * @param name the name of the property
	 * @param type the type of the property
	 * @param value the value of the property
	 * 
	 * @throws ConfigException
	 */
	public ConfigProperty(String name, String type, String value) throws ConfigException
	{
		if ((name == null) || name.equals(""))
		{
			String msg = "Problems in ConfigProperty : The name is null or empty ";
			logger.error(msg);
			throw new ConfigException(msg);
		}
		this.name = name;
		setType(type);
		setValue(value);
	}

	/**
	 * Constructor which copies the given ConfigProperty and all its children into a new object.
	 * 
	 * @param configProperty the property to copy
	 * 
	 * @throws ConfigException if the property to copy is null or not valid
	 */
	public ConfigProperty(ConfigProperty configProperty) throws ConfigException
	{
		if (configProperty == null)
		{
			String msg = "Problems in ConfigProperty : The ConfigProperty to copy is null ";
			logger.error(msg);
			throw new ConfigException(msg);
		}
		this.name = configProperty.getName();
		setType(configProperty.getType());
		setValue(configProperty.getValue());
		this.childrenProperties = copyProperties(configProperty.getChildrenProperties());
	}

	/**
	 * Copies deeply (children included) the given list of properties into a new list.
	 * 
	 * @param properties the list of properties to copy
	 * @return the new list
	 * 
	 * @throws ConfigException if the list is null or holds an invalid property
	 */
	public static List<ConfigProperty> copyProperties(List<ConfigProperty> properties) throws ConfigException
	{
		if (properties == null)
		{
			String msg = "Problems in copyProperties : The List of properties is null ";
			logger.error(msg);
			throw new ConfigException(msg);
		}
		List<ConfigProperty> copy = new ArrayList<ConfigProperty>();
		for (ConfigProperty property : properties)
		{
			copy.add(new ConfigProperty(property));
		}
		return copy;
	}

	/**
	 * @return Returns the name of this property.
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Sets the name of this property; a null or empty name is refused (logged, name unchanged).
	 * 
	 * @param name the name to set
	 */
	public void setName(String name)
	{
		if ((name != null) && (!name.equals("")))
		{
			this.name = name;
		}
		else
		{
			logger.error("Problem in setName : the name is null or empty, the name is not changed ");
		}
	}

	/**
	 * @return Returns the type of this property.
	 */
	public String getType()
	{
		return this.type;
	}

	/**
	 * @param type Sets the type of this property.
	 * 
	 * @throws ConfigException if the type is null or empty
	 */
	public void setType(String type) throws ConfigException
	{
		if ((type != null) && (!type.equals("")))
		{
			this.type = type;
		}
		else
		{
			String msg = "Problem in setType : the type is null or empty ";
			logger.error(msg);
			throw new ConfigException(msg);
		}
	}

	/**
	 * @return Returns the value of this property.
	 */
	public String getValue()
	{
		return this.value;
	}

	/**
	 * @param value Sets the value of this property (null is set to "").
	 */
	public void setValue(String value)
	{
		this.value = (value != null) ? value : "";
	}

	/**
	 * @return Returns the live list of the children properties.
	 */
	public List<ConfigProperty> getChildrenProperties()
	{
		return this.childrenProperties;
	}

	/**
	 * @return Returns the number of children properties.
	 */
	public int getNumChildrenProperties()
	{
		return this.childrenProperties.size();
	}

	/**
	 * @param index the index of the child property
	 * @return Returns the child property at the given index or null if the index is outside the range.
	 */
	public ConfigProperty getChildrenPropertiesAt(int index)
	{
		if ((index >= 0) && (index < this.childrenProperties.size()))
		{
			return this.childrenProperties.get(index);
		}
		return null;
	}

	/**
	 * @param property Adds the given property at the end of the children properties.
	 * 
	 * @throws ConfigException if the property is null
	 */
	public void addChildProperty(ConfigProperty property) throws ConfigException
	{
		if (property == null)
		{
			String msg = "Problem in addChildProperty : the property is null ";
			logger.error(msg);
			throw new ConfigException(msg);
		}
		this.childrenProperties.add(property);
	}

	/**
	 * @return the text of this property in a tree: name, type and, for simple types, value.
	 */
	@Override
	public String toString()
	{
		if (type.equals("array") || type.equals("structure"))
		{
			return name + " (" + type + ")";
		}
		return name + " (" + type + ") = " + value;
	}
}
