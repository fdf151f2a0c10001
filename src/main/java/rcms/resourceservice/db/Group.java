package rcms.resourceservice.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rcms.resourceservice.db.resource.Resource;
import rcms.resourceservice.db.resource.config.ConfigConnection;
import rcms.resourceservice.db.resource.service.VirtualResource;
import rcms.util.logger.RCMSLogger;

/**
 * A group of resources controlled by one function manager (thisResource). The children resources are
 * everything this function manager controls, child function managers included; each child function
 * manager owns one child group. The connections and virtual resources of a configuration are held by
 * its root group.
 */
public class Group implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The directory of this group (of the configuration)
	 */
	private Directory directory = null;

	/**
	 * The function manager owning this group
	 */
	private Resource thisResource = null;

	/**
	 * The function manager of the enclosing group
	 */
	private Resource parentResource = null;

	/**
	 * The resources controlled by thisResource
	 */
	private List<Resource> childrenResources = new ArrayList<Resource>();

	/**
	 * One group per child function manager
	 */
	private List<Group> childrenGroups = new ArrayList<Group>();

	/**
	 * The connections between the resources
	 */
	private List<ConfigConnection> configConnections = new ArrayList<ConfigConnection>();

	/**
	 * The resources outside the configuration that connections point to
	 */
	private List<VirtualResource> virtualResources = new ArrayList<VirtualResource>();

	private static RCMSLogger logger = new RCMSLogger(Group.class);

	/**
	 * Constructs an empty Group.
	 */
	public Group()
	{
	}

	/**
	 * Constructor which copies the given Group into a new object: the directory is copied deeply, the lists
	 * are new lists holding the same resources, groups and connections.
	 * 
	 * @param group the Group to copy
	 * 
	 * @throws GroupException if the group is null or its directory can not be copied
	 */
	public Group(Group group) throws GroupException
	{
		if (group == null)
		{
			String msg = "Problems in Group : The Group to copy is null ";
			logger.error(msg);
			throw new GroupException(msg);
		}
		if (group.getDirectory() != null)
		{
			try
			{
				this.directory = new Directory(group.getDirectory());
			}
			catch (DirectoryException e)
			{
				String msg = "Problems in Group : Can not copy the directory ";
				logger.error(msg, e);
				throw new GroupException(msg, e);
			}
		}
		this.thisResource = group.getThisResource();
		this.parentResource = group.getParentResource();
		this.childrenResources.addAll(group.getChildrenResources());
		this.childrenGroups.addAll(group.getChildrenGroups());
		this.configConnections.addAll(group.getConfigConnections());
		this.virtualResources.addAll(group.getVirtualResources());
	}

	/**
	 * @return Returns the directory of this group or, if it has none, the directory of thisResource (or null).
	 */
	public Directory getDirectory()
	{
		if ((this.directory == null) && (this.thisResource != null))
		{
			return this.thisResource.getDirectory();
		}
		return this.directory;
	}

	/**
	 * @param directory Sets the directory of this group.
	 * 
	 * @throws GroupException if the directory is not valid
	 */
	public void setDirectory(Directory directory) throws GroupException
	{
		if (!Directory.isValid(directory))
		{
			String msg = "Problem in setDirectory : the directory is null or not valid ";
			logger.error(msg);
			throw new GroupException(msg);
		}
		this.directory = directory;
	}

	/**
	 * @return Returns the function manager owning this group.
	 */
	public Resource getThisResource()
	{
		return this.thisResource;
	}

	/**
	 * @param thisResource Sets the function manager owning this group.
	 * 
	 * @throws GroupException if the resource is null
	 */
	public void setThisResource(Resource thisResource) throws GroupException
	{
		this.thisResource = notNull(thisResource, "setThisResource : the resource");
	}

	/**
	 * @return Returns the function manager of the enclosing group, or null for the root group.
	 */
	public Resource getParentResource()
	{
		return this.parentResource;
	}

	/**
	 * @param parentResource Sets the function manager of the enclosing group.
	 */
	public void setParentResource(Resource parentResource)
	{
		this.parentResource = parentResource;
	}

	/**
	 * @return Returns the live list of the children resources.
	 */
	public List<Resource> getChildrenResources()
	{
		return this.childrenResources;
	}

	/**
	 * @return Returns the number of children resources.
	 */
	public int getNumChildrenResources()
	{
		return this.childrenResources.size();
	}

	/**
	 * @return the child resource at the given index or null if the index is outside the range.
	 */
	public Resource getChildResourceAt(int index)
	{
		return ((index >= 0) && (index < this.childrenResources.size())) ? this.childrenResources.get(index) : null;
	}

	/**
	 * @param resource Adds the resource at the end of the children resources.
	 * 
	 * @throws GroupException if the resource is null
	 */
	public void addChildResource(Resource resource) throws GroupException
	{
		this.childrenResources.add(notNull(resource, "addChildResource : the resource"));
	}

	/**
	 * @return Returns the live list of the children groups.
	 */
	public List<Group> getChildrenGroups()
	{
		return this.childrenGroups;
	}

	/**
	 * @return Returns the number of children groups.
	 */
	public int getNumChildrenGroups()
	{
		return this.childrenGroups.size();
	}

	/**
	 * @return the child group at the given index or null if the index is outside the range.
	 */
	public Group getChildGroupAt(int index)
	{
		return ((index >= 0) && (index < this.childrenGroups.size())) ? this.childrenGroups.get(index) : null;
	}

	/**
	 * @param group Adds the group at the end of the children groups.
	 * 
	 * @throws GroupException if the group is null
	 */
	public void addChildGroup(Group group) throws GroupException
	{
		this.childrenGroups.add(notNull(group, "addChildGroup : the group"));
	}

	/**
	 * @return Returns the live list of the connections.
	 */
	public List<ConfigConnection> getConfigConnections()
	{
		return this.configConnections;
	}

	/**
	 * @return Returns the number of connections.
	 */
	public int getNumConfigConnections()
	{
		return this.configConnections.size();
	}

	/**
	 * @return the connection at the given index or null if the index is outside the range.
	 */
	public ConfigConnection getConfigConnectionAt(int index)
	{
		return ((index >= 0) && (index < this.configConnections.size())) ? this.configConnections.get(index) : null;
	}

	/**
	 * @param connection Adds the connection at the end of the connections.
	 * 
	 * @throws GroupException if the connection is null
	 */
	public void addConfigConnection(ConfigConnection connection) throws GroupException
	{
		this.configConnections.add(notNull(connection, "addConfigConnection : the connection"));
	}

	/**
	 * @return Returns the live list of the virtual resources (never null).
	 */
	public List<VirtualResource> getVirtualResources()
	{
		return this.virtualResources;
	}

	/**
	 * @param virtualResource Adds the virtual resource at the end of the virtual resources.
	 * 
	 * @throws GroupException if the virtual resource is null
	 */
	public void addVirtualResource(VirtualResource virtualResource) throws GroupException
	{
		this.virtualResources.add(notNull(virtualResource, "addVirtualResource : the virtual resource"));
	}

	/**
	 * Returns the given object if not null, else logs and throws.
	 */
	private static <T> T notNull(T object, String what) throws GroupException
	{
		if (object == null)
		{
			String msg = "Problem in " + what + " is null ";
			logger.error(msg);
			throw new GroupException(msg);
		}
		return object;
	}

	/**
	 * @return "Group : " and the name of thisResource
	 */
	@Override
	public String toString()
	{
		return "Group : " + ((this.thisResource != null) ? this.thisResource.getName() : "");
	}
}
