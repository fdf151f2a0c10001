package rcms.resourceservice.db.resource.fm;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.resource.Resource;
import rcms.resourceservice.db.resource.ResourceException;
import rcms.resourceservice.db.resource.config.ConfigAttribute;
import rcms.resourceservice.db.resource.config.ConfigException;
import rcms.resourceservice.db.resource.config.ConfigProperty;
import rcms.util.logger.RCMSLogger;

/**
 * 
 * Class representing a function manager resource. This class specialises the
 * abstract base class resource. Besides the common resource fields it holds
 * the source URL, the class name and optional user XML of the function
 * manager, and the full path, group and owner parsed from its URN.
 * 
 */
public class FunctionManagerResource extends Resource {

	/**
	 * default serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * the source url of the function manager.
	 */
	private URL sourceURL = null;

	/**
	 * the class name of the resource.
	 */
	private String className = "";

	/**
	 * xml optional data string.
	 */
	private String userXml = "";

	/**
	 * the fm full path parsed from the URN.
	 */
	private String fmFullPath = "";

	/**
	 * the FM group parsed from the URN.
	 */
	private String fmGroup = "";

	/**
	 * the FM owner parsed from the URN.
	 */
	private String fmOwner = "";

	// RCMS URI parameters
	public static final String RCMS_NID = "urn:rcms-fm";
	/**
	 * These are the markers the URN is built from and parsed by. The parsers find them with
	 * indexOf, so the first occurrence of each is the one used.
	 */
	public static final String RCMS_FULLPATH = ":fullpath=";
	public static final String RCMS_GROUP = ",group=";
	public static final String RCMS_OWNER = ",owner=";

	/**
	 * field to handle logging of function Manager Resource.
	 */
	private static RCMSLogger logger = new RCMSLogger(
			FunctionManagerResource.class);

	/**
	 * Function Manager Resource constructor.
	 */
	public FunctionManagerResource() {

	}

	/**
	 * Function Manager Resource constructor. Set the Resource object.
	 * 
	 * @param directory
	 * @param name
	 * @param uri
	 * @param qualifiedResourceType
	 * @param configFile
	 * @param role
	 * @throws ResourceException
	 *             if the <i>directory </i> is not valid, the <i>name</i>is null
	 *             or empty, the <i>uri</i>is null, the
	 *             <i>qualifiedResourceType</i> is null or empty.
	 */
	public FunctionManagerResource(Directory directory, String name, URI uri,
			String qualifiedResourceType, String configFile, String role)
			throws ResourceException {

		// if properties are not valid returns an exception
		if (Directory.isValid(directory)) {
			this.directory = directory;
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The directory object is null or has a bad syntax ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		if (name != null && !name.equals("")) {
			this.name = name;
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The name is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		if (uri != null) {
			this.uri = uri;
			// parserURN reads the URN from the URI just assigned, so it must run after that
			// assignment. A URN that fails the function manager checks stops construction here,
			// before the type, config file and role are set.
			parserURN();
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The URI is null ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		if (qualifiedResourceType != null
				&& !qualifiedResourceType.equals("")) {
			this.qualifiedResourceType = qualifiedResourceType;
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The qualifiedResourceType is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		// configFile and role are optional; a null value is stored as the empty string.
		if (configFile != null) {
			this.configFile = configFile;
		} else {
			this.configFile = "";
		}

		if (role != null) {
			this.role = role;
		} else {
			this.role = "";
		}

	}

	/**
	 * Function Manager Resource constructor. Set the Resource object.
	 * 
	 * @param directory
	 * @param name
	 * @param uriStr
	 * @param qualifiedResourceType
	 * @param configFile
	 * @param role
	 * @throws ResourceException
	 *             if the <i>directory </i> is not valid, the <i>name</i>is null
	 *             or empty, the <i>uri</i>is null, the
	 *             <i>qualifiedResourceType</i> is null or empty.
	 */
	public FunctionManagerResource(Directory directory, String name,
			String uriStr, String qualifiedResourceType, String configFile,
			String role) throws ResourceException {

		// if properties are not valid returns an exception
		if (Directory.isValid(directory)) {
			this.directory = directory;
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The directory object is null or has a bad syntax ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		if (name != null && !name.equals("")) {
			this.name = name;
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The name is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		try {
			this.uri = new URI(uriStr);
		} catch (URISyntaxException ue) {
			String msg = "Problems in FunctionManagerResource : "
					+ "Can not create the URI object ";
			logger.error(msg, ue);
			throw new ResourceException(msg, ue);
		}
		// As in the other constructors, parsing follows the URI assignment. A bad URN aborts
		// construction before the remaining fields are set.
		parserURN();

		if (qualifiedResourceType != null
				&& !qualifiedResourceType.equals("")) {
			this.qualifiedResourceType = qualifiedResourceType;
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The qualifiedResourceType is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		if (configFile != null) {
			this.configFile = configFile;
		} else {
			this.configFile = "";
		}

		if (role != null) {
			this.role = role;
		} else {
			this.role = "";
		}

	}

	/**
	 * Function Manager Resource constructor. Set the Resource object.
	 * 
	 * @param directory
	 * @param name
	 * @param url
	 * @param urn
	 * @param qualifiedResourceType
	 * @param configFile
	 * @param role
	 * @throws ResourceException
	 *             if the <i>directory </i> is not valid, the <i>name</i>is null
	 *             or empty, the <i>uri</i>is null, the
	 *             <i>qualifiedResourceType</i> is null or empty.
	 */
	public FunctionManagerResource(Directory directory, String name,
			String url, String urn, String qualifiedResourceType,
			String configFile, String role) throws ResourceException {

		// if properties are not valid returns an exception
		if (Directory.isValid(directory)) {
			this.directory = directory;
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The directory object is null or has a bad syntax ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		if (name != null && !name.equals("")) {
			this.name = name;
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The name is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		if (urn != null && !urn.startsWith("/")) {
			urn = "/" + urn;
		}
		try {
			this.uri = new URI(urn != null ? url + urn : url);
		} catch (URISyntaxException ue) {
			String msg = "Problems in FunctionManagerResource : "
					+ "Can not create the URI object ";
			logger.error(msg, ue);
			throw new ResourceException(msg, ue);
		}
		parserURN();

		if (qualifiedResourceType != null
				&& !qualifiedResourceType.equals("")) {
			this.qualifiedResourceType = qualifiedResourceType;
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The qualifiedResourceType is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		if (configFile != null) {
			this.configFile = configFile;
		} else {
			this.configFile = "";
		}

		if (role != null) {
			this.role = role;
		} else {
			this.role = "";
		}
	}

	/**
	 * Function Manager Resource constructor. Set the Resource object.
	 * 
	 * @param directory
	 * @param name
	 * @param hostName
	 * @param portNumber
	 * @param urn
	 * @param qualifiedResourceType
	 * @param configFile
	 * @param role
	 * @throws ResourceException
	 *             if the <i>directory </i> is not valid, the <i>name</i>is null
	 *             or empty, the <i>uri</i>is null, the
	 *             <i>qualifiedResourceType</i> is null or empty.
	 */
	public FunctionManagerResource(Directory directory, String name,
			String hostName, String portNumber, String urn,
			String qualifiedResourceType, String configFile, String role)
			throws ResourceException {

		// if properties are not valid returns an exception
		if (Directory.isValid(directory)) {
			this.directory = directory;
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The directory object is null or has a bad syntax ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		if (name != null && !name.equals("")) {
			this.name = name;
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The name is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		// Adds the slash that the host-based URI constructor below needs, since it rejects a
		// relative path.
		if (urn != null && !urn.startsWith("/")) {
			urn = "/" + urn;
		}
		try {
			// The scheme is always http and the port string is parsed here. A non-numeric port
			// raises NumberFormatException, which is wrapped in ResourceException just like a
			// syntax error. This multi-argument URI constructor quotes characters that are illegal
			// in a path.
			this.uri = new URI("http", null, hostName, Integer
					.valueOf(portNumber).intValue(), urn, null, null);
		} catch (URISyntaxException | NumberFormatException ue) {
			String msg = "Problems in FunctionManagerResource : "
					+ "Can not create the URI object ";
			logger.error(msg, ue);
			throw new ResourceException(msg, ue);
		}
		// set urn according to resource values
		parserURN();

		if (qualifiedResourceType != null
				&& !qualifiedResourceType.equals("")) {
			this.qualifiedResourceType = qualifiedResourceType;
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The qualifiedResourceType is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		if (configFile != null) {
			this.configFile = configFile;
		} else {
			this.configFile = "";
		}

		if (role != null) {
			this.role = role;
		} else {
			this.role = "";
		}
	}

	/**
	 * Function Manager Resource constructor. Set the Resource object.
	 * 
	 * @param directory
	 * @param name
	 * @param hostName
	 * @param portNumber
	 * @param qualifiedResourceType
	 * @param configFile
	 * @param role
	 * @param sourceURL
	 * @param className
	 * @param userXml
	 * @throws ResourceException
	 *             if the <i>className</i>is null or empty.
	 * 
	 */
	public FunctionManagerResource(Directory directory, String name,
			String hostName, String portNumber, String qualifiedResourceType,
			String configFile, String role, String sourceURL,
			String className, String userXml) throws ResourceException {

		// if properties are not valid returns an exception
		if (Directory.isValid(directory)) {
			this.directory = directory;
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The directory object is null or has a bad syntax ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		if (name != null && !name.equals("")) {
			this.name = name;
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The name is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		// The resource name becomes the group and the directory user becomes the owner. For
		// example, full path "/rcms/guest", name "myFM" and user "guest" give
		// "/urn:rcms-fm:fullpath=/rcms/guest,group=myFM,owner=guest". The leading slash is needed
		// because the URI constructor with a host rejects a relative path.
		String urn = "/" + RCMS_NID + RCMS_FULLPATH + directory.getFullPath()
				+ RCMS_GROUP + name + RCMS_OWNER + directory.getUser();
		try {
			this.uri = new URI("http", null, hostName, Integer
					.valueOf(portNumber).intValue(), urn, null, null);
		} catch (URISyntaxException | NumberFormatException ue) {
			String msg = "Problems in FunctionManagerResource : "
					+ "Can not create the URI object ";
			logger.error(msg, ue);
			throw new ResourceException(msg, ue);
		}
		parserURN();

		if (qualifiedResourceType != null
				&& !qualifiedResourceType.equals("")) {
			this.qualifiedResourceType = qualifiedResourceType;
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The qualifiedResourceType is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		if (configFile != null) {
			this.configFile = configFile;
		} else {
			this.configFile = "";
		}

		if (role != null) {
			this.role = role;
		} else {
			this.role = "";
		}

		try {
			// sourceURL must parse as a java.net.URL. A malformed string is rethrown as
			// ResourceException.
			this.sourceURL = new URL(sourceURL);
		} catch (MalformedURLException mURLEx) {
			String msg = "Problems in FunctionManagerResource : "
					+ "Can not create the sourceURL object ";
			logger.error(msg, mURLEx);
			throw new ResourceException(msg, mURLEx);
		}

		// className is required in this constructor, while userXml is optional and defaults to "".
		if (className != null && !className.equals("")) {
			this.className = className;
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The className is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		if (userXml != null) {
			this.userXml = userXml;
		} else {
			this.userXml = "";
		}

	}

	/**
	 * Function Manager Resource constructor. Set the Resource object.
	 * 
	 * @param directory
	 * @param name
	 * @param hostName
	 * @param portNumber
	 * @param urn
	 * @param qualifiedResourceType
	 * @param configFile
	 * @param role
	 * @param sourceURL
	 * @param className
	 * @param userXml
	 * @throws ResourceException
	 *             if the <i>className</i>is null or empty.
	 * 
	 */
	public FunctionManagerResource(Directory directory, String name,
			String hostName, String portNumber, String urn,
			String qualifiedResourceType, String configFile, String role,
			String sourceURL, String className, String userXml)
			throws ResourceException {

		// if properties are not valid returns an exception
		if (Directory.isValid(directory)) {
			this.directory = directory;
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The directory object is null or has a bad syntax ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		if (name != null && !name.equals("")) {
			this.name = name;
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The name is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		if (urn != null && !urn.startsWith("/")) {
			urn = "/" + urn;
		}
		try {
			this.uri = new URI("http", null, hostName, Integer
					.valueOf(portNumber).intValue(), urn, null, null);
		} catch (URISyntaxException | NumberFormatException ue) {
			String msg = "Problems in FunctionManagerResource : "
					+ "Can not create the URI object ";
			logger.error(msg, ue);
			throw new ResourceException(msg, ue);
		}
		parserURN();

		if (qualifiedResourceType != null
				&& !qualifiedResourceType.equals("")) {
			this.qualifiedResourceType = qualifiedResourceType;
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The qualifiedResourceType is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		if (configFile != null) {
			this.configFile = configFile;
		} else {
			this.configFile = "";
		}

		if (role != null) {
			this.role = role;
		} else {
			this.role = "";
		}

		try {
			this.sourceURL = new URL(sourceURL);
		} catch (MalformedURLException mURLEx) {
			String msg = "Problems in FunctionManagerResource : "
					+ "Can not create the sourceURL object ";
			logger.error(msg, mURLEx);
			throw new ResourceException(msg, mURLEx);
		}

		if (className != null && !className.equals("")) {
			this.className = className;
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The className is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		if (userXml != null) {
			this.userXml = userXml;
		} else {
			this.userXml = "";
		}
	}

	/**
	 * Function Manager Resource copy constructor. Create a new
	 * FunctionManagerResource object identical to the object passed as
	 * parameter.
	 * 
	 * @param fm
	 * @throws ResourceException
	 *             if one of the param of the <i>fm</i> is not correct.
	 * 
	 */
	public FunctionManagerResource(FunctionManagerResource fm)
			throws ResourceException {

		// if properties are not valid returns an exception
		if (fm != null) {
			// fm is checked for null before any of its getters is used. The id is copied as it is.
			this.id = fm.getId();
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The fm to copy is null ";
			logger.error(msg);
			throw new ResourceException(msg);
		}
		if (Directory.isValid(fm.getDirectory())) {
			this.directory = fm.getDirectory();
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The directory object of the fm to copy is null or has a bad syntax ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		if (fm.getName() != null && !fm.getName().equals("")) {
			this.name = fm.getName();
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The name of the fm to copy is null ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		if (fm.getURI() != null) {
			try {
				// The URI is rebuilt from its string form and parsed again. The copy therefore
				// gets its own URI object and freshly derived full path, group and owner.
				this.uri = new URI(fm.getURI().toString());
			} catch (URISyntaxException ue) {
				String msg = "Problems in FunctionManagerResource : "
						+ "Can not copy the URI object ";
				logger.error(msg, ue);
				throw new ResourceException(msg, ue);
			}
			parserURN();
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The URI of the fm to copy is null ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		if (fm.getQualifiedResourceType() != null
				&& !fm.getQualifiedResourceType().equals("")) {
			this.qualifiedResourceType = fm.getQualifiedResourceType();
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The qualifiedResourceType is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		if (fm.getConfigFile() != null) {
			this.configFile = fm.getConfigFile();
		} else {
			this.configFile = "";
		}

		if (fm.getRole() != null) {
			this.role = fm.getRole();
		} else {
			this.role = "";
		}

		if (fm.getProperties() != null) {
			try {
				// Properties and attributes go through ConfigProperty and ConfigAttribute copy
				// methods instead of being assigned. A null list is an error here rather than
				// being defaulted.
				this.properties = ConfigProperty.copyProperties(fm
						.getProperties());
			} catch (ConfigException e) {
				String msg = "Problems in FunctionManagerResource ";
				logger.error(msg, e);
				throw new ResourceException(msg, e);
			}
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The properties list is null ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		if (fm.getAttributes() != null) {
			try {
				this.attributes = ConfigAttribute.copyAttributes(fm
						.getAttributes());
			} catch (ConfigException e) {
				String msg = "Problems in FunctionManagerResource ";
				logger.error(msg, e);
				throw new ResourceException(msg, e);
			}
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The attributes list is null ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		if (fm.getSourceURL() != null
				&& fm.getSourceURL().toString().length() != 0) {
			// This URL, like the directory above, is assigned by reference, not copied.
			this.sourceURL = fm.getSourceURL();
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "the source URL of the fm to copy is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}
		if (fm.getClassName() != null && !fm.getClassName().equals("")) {
			this.className = fm.getClassName();
		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The className of the fm to copy is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}

		if (fm.getUserXml() != null) {
			this.userXml = fm.getUserXml();
		} else {
			this.userXml = "";
		}
	}

	/**
	 * @return the sourceURL
	 */
	public URL getSourceURL() {
		return sourceURL;
	}

	/**
	 * Set the sourceURL.
	 * 
	 * @param sourceURL
	 *            the sourceURL to set
	 * @throws ResourceException
	 *             if the <i>sourceURL</i>is null or empty.
	 */
	public void setSourceURL(URL sourceURL) throws ResourceException {
		// A URL whose string form is empty is rejected the same way as null.
		if (sourceURL != null && sourceURL.toString().length() != 0) {
			this.sourceURL = sourceURL;
		} else {
			String msg = "Problems in setSourceURL : "
					+ "the URL is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}
	}

	/**
	 * @return the className
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * Set the className.
	 * 
	 * @param className
	 *            the className to set
	 * @throws ResourceException
	 *             if the <i>className</i>is null or empty.
	 */
	public void setClassName(String className) throws ResourceException {
		if (className != null && !className.equals("")) {
			// className may be replaced but never cleared; null and "" are rejected.
			this.className = className;
		} else {
			String msg = "Problems in setClassName : "
					+ "the className is null or empty ";
			logger.error(msg);
			throw new ResourceException(msg);
		}
	}

	/**
	 * @return the userXml
	 */
	public String getUserXml() {
		return userXml;
	}

	/**
	 * Set the userXml.
	 * 
	 * @param userXml
	 *            the userXml to set
	 */
	public void setUserXml(String userXml) {
		// null is stored as "". Together with the field's initial value and the constructors, this
		// means getUserXml does not return null.
		if (userXml != null) {
			this.userXml = userXml;
		} else {
			this.userXml = "";
		}
	}

	/**
	 * Empty until parserURN succeeds, as with the group and owner getters. The no-argument
	 * constructor leaves all three empty.
	 */
	public String getFmFullPath() {
		return fmFullPath;
	}

	public String getFmGroup() {
		return fmGroup;
	}

	public String getFmOwner() {
		return fmOwner;
	}

	public String toString() {
		return "FunctionManagerResource : " + this.getName();
	}

	/**
	 * Set the directory.
	 * 
	 * @param directory
	 * @throws ResourceException
	 *             if the <i>directory</i> is not valid.
	 */
	public void setDirectory(Directory directory) throws ResourceException {

		// The superclass stores the new directory first, so it stays set even if rebuilding the
		// URI below throws.
		super.setDirectory(directory);
		// update URI according to the new directory value

		if (uri != null && this.getName() != null && directory != null) {
			// The URN is rebuilt with the new directory's full path and user. It keeps the current
			// name as group and the host and port returned by getHostName and getPortNumber.
			String urn = "/" + RCMS_NID + RCMS_FULLPATH
					+ directory.getFullPath() + RCMS_GROUP + this.getName()
					+ RCMS_OWNER + directory.getUser();
			try {
				this.uri = new URI("http", null, this.getHostName(), Integer
						.valueOf(this.getPortNumber()).intValue(), urn, null,
						null);
			} catch (URISyntaxException ue) {
				String msg = "Problem in setDirectory : the HostName, PortNumber, Name are been set before ";
				logger.error(msg, ue);
				throw new ResourceException(msg, ue);
			}
			// set urn according to resource values
			parserURN();
		} else {
			String msg = "Problem in setDirectory : the uri or Name or directory are null.";
			logger.error(msg);
			throw new ResourceException(msg);
		}
	}

	/**
	 * Set the URI.
	 * 
	 * @param uri
	 * @throws ResourceException
	 *             if the <i>uri</i> is not valid.
	 */
	public void setURI(URI uri) throws ResourceException {

		super.setURI(uri);
		// A null uri is handed to the superclass without parsing. A non-null one must match the
		// function manager URN syntax, or this throws after the superclass has already stored it.
		if (uri != null) {
			parserURN();
		}
	}

	/**
	 * Set the URN.
	 * 
	 * @param urn
	 * @throws ResourceException
	 *             if the <i>urn</i> is not valid.
	 */
	public void setURN(URI urn) throws ResourceException {

		super.setURN(urn);
		// A null urn is handed to the superclass without parsing. A non-null one must pass the
		// same URN checks, or this throws after the superclass has stored it.
		if (urn != null) {
			parserURN();
		}
	}

	/**
	 * Set the name.
	 * 
	 * @param name
	 * @throws ResourceException
	 *             if the <i>name</i> is not valid.
	 */
	public void setName(String name) throws ResourceException {

		super.setName(name);
		// Unlike setDirectory, a null uri or directory here is not an error. The name is stored
		// and the URI is left unchanged.
		if (name != null && uri != null && directory != null) {
			String urn = "/" + RCMS_NID + RCMS_FULLPATH
					+ directory.getFullPath() + RCMS_GROUP + name + RCMS_OWNER
					+ directory.getUser();
			try {
				this.uri = new URI("http", null, this.getHostName(), Integer
						.valueOf(this.getPortNumber()).intValue(), urn, null,
						null);
			} catch (URISyntaxException ue) {
				String msg = "Problem in setDirectory : the uri is been set before ";
				logger.error(msg, ue);
				throw new ResourceException(msg, ue);
			}
			// set urn according to resource values
			parserURN();
		}
	}

	/**
	 * The method checkIsFunctionManagerURI checks if the URI respects the
	 * format URI: urn:rcms-fm:fullpath=/rcms/guest,group=,owner=
	 * 
	 * 
	 * @param urn
	 * @return true if the URN is a function manager URN
	 * @throws ResourceException
	 *             if the <i>urn</i> has bad URN syntax for Function Manager.
	 */

	private boolean checkIsFunctionManagerURI(URI urn)
			throws ResourceException {

		boolean fmFlag = false;

		// Returns false without throwing when the URN is null or when its string does not contain
		// the NID anywhere.
		if (urn != null && urn.toString().indexOf(RCMS_NID) != -1) {
			// creates an array to check if the URN has syntax right
			String[] checkUrn = urn.toString().split(",");
			// Three parts means exactly two commas, so the full path, group and owner values may
			// not contain a comma.
			if (checkUrn.length == 3) {
				fmFlag = true;
			} else {
				String msg = "URI: URN string " + urn
						+ " has bad URN syntax for Function Manager.";
				logger.error(msg);
				throw new ResourceException(msg);
			}

		}

		return fmFlag;
	}

	/**
	 * The method retrieveFMFullPath retrieves the FM objects full path from the
	 * URN.
	 * 
	 * 
	 * 
	 * @param urn
	 * @return String
	 */
	private String retrieveFMFullPath(URI urn) {
		String fullPath = "";

		// The full path is the text between ":fullpath=" and ",group=". The substring bounds hold
		// only when ",group=" appears after ":fullpath=". For
		// "...:fullpath=/rcms/guest,group=myFM,owner=guest" this gives "/rcms/guest".
		int fullPath_index = urn.getPath().indexOf(RCMS_FULLPATH);
		int group_index = urn.getPath().indexOf(RCMS_GROUP);

		if (fullPath_index != -1) {
			fullPath = urn.getPath().substring(
					fullPath_index + RCMS_FULLPATH.length(), group_index);
		}

		return fullPath;
	}

	/**
	 * The method retrieveFMGroup retrieves the FM objects group from the URN.
	 * 
	 * 
	 * @param urn
	 * @return String
	 */
	private String retrieveFMGroup(URI urn) {

		String group = "";
		// The group ends where ",owner=" starts, so the owner marker must follow the group marker.
		// The example above gives "myFM".
		int group_index = urn.getPath().indexOf(RCMS_GROUP);
		int owner_index = urn.getPath().indexOf(RCMS_OWNER);

		if (group_index != -1) {
			group = urn.getPath().substring(
					group_index + RCMS_GROUP.length(), owner_index);
		}
		return group;
	}

	/**
	 * The method retrieveFMOwner retrieves the FM objects owner from the URN.
	 * 
	 * 
	 * @param urn
	 * @return String
	 */
	private String retrieveFMOwner(URI urn) {
		String owner = "";
		int owner_index = urn.getPath().indexOf(RCMS_OWNER);

		if (owner_index != -1) {
			// The owner runs to the end of the path, so everything after ",owner=" belongs to it.
			// The example above gives "guest".
			owner = urn.getPath().substring(
					owner_index + RCMS_OWNER.length(), urn.getPath().length());
		}
		return owner;
	}

	/**
	 * Parser urn
	 */
	private void parserURN() throws ResourceException {
		// The check below throws when the URN contains the function manager NID but does not split
		// into exactly three comma-separated parts. Its boolean result is not used, so a URN
		// without the NID still goes on to the colon check.
		if (this.getURN() != null) {

			checkIsFunctionManagerURI(this.getURN());
			String[] splitURN = this.getURN().toString().split(":");
			// Exactly three colon-separated parts are required, as in "urn", "rcms-fm" and
			// "fullpath=/rcms/guest,group=myFM,owner=guest". A colon anywhere in the full path,
			// group or owner gives more parts, and the URN is rejected.
			if (splitURN.length == 3) {
				// if is a FunctionManager Resource
				fmFullPath = retrieveFMFullPath(this.getURN());
				fmGroup = retrieveFMGroup(this.getURN());
				fmOwner = retrieveFMOwner(this.getURN());

			} else {
				String msg = "Problems in FunctionManagerResource : "
						+ "The URI has bad syntax urn=" + this.getURN();
				logger.error(msg);
				throw new ResourceException(msg);
			}

		} else {
			String msg = "Problems in FunctionManagerResource : "
					+ "The URI is null ";
			logger.error(msg);
			throw new ResourceException(msg);
		}
	}

}
