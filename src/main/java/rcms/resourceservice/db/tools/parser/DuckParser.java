package rcms.resourceservice.db.tools.parser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import rcms.common.db.DBConnectorException;
import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.Group;
import rcms.resourceservice.db.RSConnectorIF;
import rcms.resourceservice.db.resource.GenericResource;
import rcms.resourceservice.db.resource.Resource;
import rcms.resourceservice.db.resource.config.ConfigAttribute;
import rcms.resourceservice.db.resource.config.ConfigConnection;
import rcms.resourceservice.db.resource.config.ConfigEndPoint;
import rcms.resourceservice.db.resource.config.ConfigException;
import rcms.resourceservice.db.resource.config.ConfigProperty;
import rcms.resourceservice.db.resource.config.ConfigSoapConnection;
import rcms.resourceservice.db.resource.fm.FunctionManagerResource;
import rcms.resourceservice.db.resource.fm.SubsystemResource;
import rcms.resourceservice.db.resource.service.JobControlResource;
import rcms.resourceservice.db.resource.service.VirtualResource;
import rcms.resourceservice.db.resource.xdaq.XdaqApplicationResource;
import rcms.resourceservice.db.resource.xdaq.XdaqExecutiveResource;
import rcms.resourceservice.db.xdaq.config.XdaqConfigConnection;

/**
 * Reads a DUCK configuration file (the format of rs3Configuration.xsd) into a Group and its configuration
 * properties, stores it in the Resource Service database, and writes a Group back in that format.
 */
public class DuckParser {

    /**
     * Logger
     */
    private static Logger logger = Logger.getRootLogger();

    /**
     * Qualified resource type of the XDAQ service applications, which run in no executive of the configuration
     */
    private static final String XDAQ_SERVICE_APPLICATION_TYPE =
            "rcms.fm.resource.qualifiedresource.XdaqServiceApplication";

    /**
     * the connector to the resource service database
     */
    private RSConnectorIF rsConnector = null;

    /**
     * the RS3 user the configurations are stored for, null to take the user of the file
     */
    private String user = null;

    /**
     * Constructor without database: the files can be read, not stored.
     */
    public DuckParser() {
    }

    /**
     * @param rsConnector the connector to the resource service database (may be null)
     */
    public DuckParser(RSConnectorIF rsConnector) {
        this.rsConnector = rsConnector;
    }

    /**
     * @param rsConnector the connector to the resource service database
     */
    public void setRSConnector(RSConnectorIF rsConnector) {
        this.rsConnector = rsConnector;
    }

    /**
     * @param user the RS3 user the configurations are stored for, instead of the user of the file
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Reads the configuration of a DUCK file; its directory is the user and the path written in the file.
     *
     * @param path the DUCK file (looked up in the class path, then as a file)
     * @return the root Group
     * @throws DuckException if the file is not valid or can not be read
     */
    public Group parseGroup(String path) throws DuckException {
        Element root = load(path);
        // Unlike parseFileAndPopulateRS3, the path attribute is used as the full path exactly as
        // written, with no "/"+user+"/" prefix.
        return readGroup(root, root.getAttributeValue("user"), root.getAttributeValue("path"));
    }

    /**
     * Reads the configuration-level properties of a DUCK file.
     *
     * @param path the DUCK file (looked up in the class path, then as a file)
     * @return the list of the configuration properties (maybe empty)
     * @throws DuckException if the file is not valid or can not be read
     */
    public List<ConfigProperty> parseConfigProperties(String path) throws DuckException {
        return readConfigProperties(load(path));
    }

    /**
     * Validates and reads a DUCK file, then stores it as a new version of the full configuration
     * "/"+user+"/"+path with its configuration properties. The user is the one given by setUser, else
     * the user of the file.
     *
     * @param path the DUCK file (looked up in the class path, then as a file)
     * @param comment the version comment
     * @return the Group stored
     * @throws DuckException if the file is not valid or the configuration can not be stored
     */
    public Group parseFileAndPopulateRS3(String path, String comment) throws DuckException {
        if (rsConnector == null) {
            throw new DuckException("No connection to the resource service database");
        }
        Element root = load(path);
        // An empty user given to setUser counts as unset, so the user written in the file is
        // taken.
        String owner = (user != null && !user.equals("")) ? user : root.getAttributeValue("user");
        // Example: owner "demo" and path "a/b" give "/demo/a/b"; readGroup then names the
        // directory "b".
        Group group = readGroup(root, owner, "/" + owner + "/" + root.getAttributeValue("path"));
        // Read before anything is stored, so a bad property leaves the database untouched.
        List<ConfigProperty> configProperties = readConfigProperties(root);
        String where = group.getDirectory().getFullPath();
        try {
            // addFullConfiguration updates the group's directory in place, so from here on it
            // names the new version, which the properties and the log line use.
            if (!rsConnector.addFullConfiguration(group, comment)) {
                throw new DuckException("Can not store the configuration " + where);
            }
            if (!rsConnector.addConfigProperties(group.getDirectory(), configProperties)) {
                // Removes the version just stored, so that no version is left without its
                // configuration properties.
                rsConnector.removeDirectory(group.getDirectory());
                throw new DuckException("Can not store the configuration properties of " + where);
            }
        } catch (DBConnectorException e) {
            // A database failure in either step is reported as a DuckException that keeps the
            // cause.
            throw new DuckException("Can not store the configuration " + where + " : " + e.getMessage(), e);
        }
        logger.info("Configuration " + where + " stored as version " + group.getDirectory().getVersion());
        return group;
    }

    /**
     * Validates a DUCK file against the schema and reads it.
     *
     * @return the root element
     */
    private Element load(String path) throws DuckException {
        if (path == null) {
            throw new DuckException("No DUCK file given");
        }
        XSDValidator validator = new XSDValidator();
        // Validation runs first, so an invalid file never reaches the SAX builder.
        if (!validator.validateXML(path)) {
            String msg = validator.getErrorMessage();
            // The validator's own message is preferred; a null or empty one falls back to a
            // generic message.
            throw new DuckException((msg != null && !msg.equals("")) ? msg : "The file " + path + " is not valid");
        }
        // same look-up as the validator: class path, then file
        InputStream in = XSDValidator.class.getResourceAsStream(path);
        try {
            // A null stream means the path is not on the class path, so it is opened as a file
            // instead.
            if (in == null) {
                in = new FileInputStream(path);
            }
            // Both a failure to open the file and a parse failure are wrapped as DuckException.
            return new SAXBuilder().build(in).getRootElement();
        } catch (Exception e) {
            throw new DuckException("Can not read the file " + path + " : " + e.getMessage(), e);
        } finally {
            // A failure to close is only logged, so it cannot replace the result or the exception
            // being thrown.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                logger.warn("Can not close the file " + path, e);
            }
        }
    }

    /**
     * Builds the root Group of a configuration element; every resource gets the directory (user, fullPath).
     */
    private Group readGroup(Element root, String owner, String fullPath) throws DuckException {
        try {
            Directory directory = new Directory();
            directory.setUser(owner);
            directory.setFullPath(fullPath);
            // The name is the text after the last '/': "/demo/a/b" gives "b", and a path without
            // '/' is kept whole.
            directory.setName(fullPath.substring(fullPath.lastIndexOf('/') + 1));

            // The id map is shared by the whole tree, so a connection can refer to any resource or
            // end point. When an id is repeated, the object registered last wins.
            Map<String, Object> ids = new HashMap<String, Object>();
            // Executives and applications are collected from every function manager, so the
            // matching below spans the whole tree.
            List<XdaqExecutiveResource> executives = new ArrayList<XdaqExecutiveResource>();
            List<XdaqApplicationResource> applications = new ArrayList<XdaqApplicationResource>();
            Group group = readFunctionManager(root.getChild("FunctionManager"), null, directory, ids,
                    executives, applications);
            group.setDirectory(directory);

            // an application runs in the executive of its host and port
            for (XdaqApplicationResource application : applications) {
                // Service applications are never attached to an executive.
                if (application.getQualifiedResourceType().equals(XDAQ_SERVICE_APPLICATION_TYPE)) {
                    continue;
                }
                // The first executive with the same host and port wins. An application that
                // matches none keeps no parent executive.
                for (XdaqExecutiveResource executive : executives) {
                    if (executive.getHostName().equals(application.getHostName())
                            && executive.getPortNumber() == application.getPortNumber()) {
                        executive.addApplication(application);
                        application.setXdaqExecutiveResourceParent(executive);
                        break;
                    }
                }
            }

            // Virtual resources register their ids before the connections are read, so connections
            // may refer to them.
            for (Object o : root.getChildren("VirtualResource")) {
                Element e = (Element) o;
                VirtualResource virtualResource = new VirtualResource();
                fill(virtualResource, e, directory, null, ids);
                virtualResource.setInstance(Integer.valueOf(e.getAttributeValue("instance", "0")));
                group.addVirtualResource(virtualResource);
            }

            // Connections are resolved only after every resource and end point has been
            // registered, so where they appear in the file does not matter.
            for (Object o : root.getChildren()) {
                Element e = (Element) o;
                // Matched by suffix; a "...Connection" element that is neither I2o nor Soap falls
                // through both branches and is skipped.
                if (!e.getName().endsWith("Connection")) {
                    continue;
                }
                // Source and destination must name resources; an end point id here, or an unknown
                // id, fails.
                Resource source = (Resource) reference(ids, e, "source", Resource.class);
                Resource destination = (Resource) reference(ids, e, "destination", Resource.class);
                if (e.getName().equals("I2oConnection")) {
                    group.addConfigConnection(new XdaqConfigConnection(source,
                            (ConfigEndPoint) reference(ids, e, "sourceEndPoint", ConfigEndPoint.class),
                            destination,
                            (ConfigEndPoint) reference(ids, e, "destinationEndPoint", ConfigEndPoint.class)));
                } else if (e.getName().equals("SoapConnection")) {
                    group.addConfigConnection(new ConfigSoapConnection(source, destination));
                }
            }
            return group;
        } catch (DuckException e) {
            // Rethrown unchanged, so its message is not wrapped a second time.
            throw e;
        } catch (Exception e) {
            // Covers number, URI and config failures from the helpers, such as a missing port or
            // instance that is not a number.
            throw new DuckException("Can not read the configuration : " + e.getMessage(), e);
        }
    }

    /**
     * Returns the object named by an id attribute of a connection.
     */
    private Object reference(Map<String, Object> ids, Element e, String attribute, Class<?> kind)
            throws DuckException {
        String id = e.getAttributeValue(attribute);
        Object o = ids.get(id);
        // isInstance is false for null, so a missing attribute or an unknown id throws here
        // instead of passing on a null.
        if (!kind.isInstance(o)) {
            throw new DuckException("The " + attribute + " \"" + id + "\" of the " + e.getName()
                    + " is not a known " + kind.getSimpleName());
        }
        return o;
    }

    /**
     * Builds the Group of a FunctionManager element and the groups of its child FunctionManager elements.
     */
    private Group readFunctionManager(Element e, Resource parent, Directory directory, Map<String, Object> ids,
            List<XdaqExecutiveResource> executives, List<XdaqApplicationResource> applications) throws Exception {
        FunctionManagerResource fm = new FunctionManagerResource(directory, e.getAttributeValue("name"),
                e.getAttributeValue("hostname"), e.getAttributeValue("port"),
                e.getAttributeValue("qualifiedResourceType"), e.getChildTextTrim("configFile"),
                e.getAttributeValue("role"), e.getAttributeValue("sourceURL"), e.getAttributeValue("className"),
                e.getChildTextTrim("userXml"));
        fm.setProperties(readProperties(e));
        fm.setAttributes(readAttributes(e));
        register(ids, e, fm);

        Group group = new Group();
        group.setThisResource(fm);
        // The parent is null for the root function manager.
        group.setParentResource(parent);
        for (Object o : e.getChildren()) {
            Element child = (Element) o;
            String kind = child.getName();
            // Property, Attribute, configFile, userXml and unknown children match no branch and
            // are skipped here.
            if (kind.equals("FunctionManager")) {
                // A nested function manager is added both as a child resource and as a child
                // group; writeFunctionManager pairs the two by identity.
                Group childGroup = readFunctionManager(child, fm, directory, ids, executives, applications);
                group.addChildResource(childGroup.getThisResource());
                group.addChildGroup(childGroup);
            } else if (kind.equals("XdaqExecutive")) {
                XdaqExecutiveResource executive = new XdaqExecutiveResource();
                fill(executive, child, directory, null, ids);
                // When the instance attribute is missing, the instance is 0.
                executive.setInstance(Integer.valueOf(child.getAttributeValue("instance", "0")));
                executive.setLogURL(child.getAttributeValue("logURL"));
                executive.setLogLevel(child.getAttributeValue("logLevel"));
                executive.setPathToExecutive(child.getAttributeValue("pathToExecutive"));
                executive.setUnixUser(child.getAttributeValue("unixUser"));
                executive.setEnvironmentString(child.getAttributeValue("environmentString"));
                executive.setCustomLogFilePath(child.getAttributeValue("customLogFilePath"));
                executive.setPolicy(child.getChildTextTrim("policy"));
                for (Object p : child.getChildren("EndPoint")) {
                    Element ep = (Element) p;
                    ConfigEndPoint endPoint = new ConfigEndPoint(ep.getAttributeValue("hostname"),
                            ep.getAttributeValue("port"), ep.getAttributeValue("protocol"),
                            ep.getAttributeValue("service"), ep.getAttributeValue("network"));
                    for (ConfigAttribute attribute : readAttributes(ep)) {
                        endPoint.addAttribute(attribute);
                    }
                    executive.getConfigEndpoints().add(endPoint);
                    // End points are registered under their own ids so that I2oConnection elements
                    // can refer to them.
                    register(ids, ep, endPoint);
                }
                executives.add(executive);
                group.addChildResource(executive);
            } else if (kind.equals("XdaqApplication")) {
                XdaqApplicationResource application = new XdaqApplicationResource();
                // The className is the default name, used when the element has no name attribute.
                fill(application, child, directory, child.getAttributeValue("className"), ids);
                application.setClassName(child.getAttributeValue("className"));
                application.setInstance(Integer.valueOf(child.getAttributeValue("instance", "0")));
                String tid = child.getAttributeValue("tid");
                // A missing tid stays null rather than becoming 0, and getXmlParserFile then
                // leaves it out.
                application.setTID(tid != null ? Integer.valueOf(tid) : null);
                application.setModulePath(child.getAttributeValue("modulePath"));
                application.setXdaqPath(child.getAttributeValue("xdaqPath"));
                // Each application keeps the URI of the function manager whose element contains
                // it.
                application.setParentFMURI(fm.getURI());
                applications.add(application);
                group.addChildResource(application);
            } else if (kind.equals("Service")) {
                group.addChildResource(fill(new JobControlResource(), child, directory, null, ids));
            } else if (kind.equals("Subsystem")) {
                group.addChildResource(fill(new SubsystemResource(), child, directory, null, ids));
            } else if (kind.equals("GenericResource")) {
                group.addChildResource(fill(new GenericResource(), child, directory, null, ids));
            }
        }
        return group;
    }

    /**
     * Sets what every resource holds from its element: URI (http://hostname:port + urn), directory, name (or the
     * default name, or else the URI), qualified resource type, role, config file, properties and attributes.
     */
    private Resource fill(Resource resource, Element e, Directory directory, String defaultName,
            Map<String, Object> ids) throws Exception {
        String urn = e.getAttributeValue("urn");
        if (urn != null && urn.equals("")) {
            urn = null;
        } else if (urn != null && !urn.startsWith("/")) {
            urn = "/" + urn;
        }
        resource.setURI(new URI("http", null, e.getAttributeValue("hostname"),
                Integer.parseInt(e.getAttributeValue("port")), urn, null, null));
        resource.setDirectory(directory);
        String name = e.getAttributeValue("name", defaultName);
        // Without a name or a default name, the URI text becomes the name.
        resource.setName(name != null ? name : resource.getURI().toString());
        resource.setQualifiedResourceType(e.getAttributeValue("qualifiedResourceType"));
        resource.setRole(e.getAttributeValue("role"));
        resource.setConfigFile(e.getChildTextTrim("configFile"));
        resource.setProperties(readProperties(e));
        resource.setAttributes(readAttributes(e));
        // Registered only after every setter has succeeded.
        register(ids, e, resource);
        return resource;
    }

    /**
     * Keeps an object under the id attribute of its element, if it has one.
     */
    private void register(Map<String, Object> ids, Element e, Object o) {
        // Elements without an id are not registered; a repeated id replaces the earlier object.
        if (e.getAttributeValue("id") != null) {
            ids.put(e.getAttributeValue("id"), o);
        }
    }

    /**
     * Reads the configuration-level properties.
     */
    private List<ConfigProperty> readConfigProperties(Element root) throws DuckException {
        try {
            // Only direct Property children of the root are taken; those under a FunctionManager
            // belong to that resource.
            return readProperties(root);
        } catch (ConfigException e) {
            throw new DuckException("Can not read the configuration properties : " + e.getMessage(), e);
        }
    }

    /**
     * Reads the Property children of an element, with their children.
     */
    private List<ConfigProperty> readProperties(Element parent) throws ConfigException {
        List<ConfigProperty> properties = new ArrayList<ConfigProperty>();
        for (Object o : parent.getChildren("Property")) {
            Element e = (Element) o;
            ConfigProperty property = new ConfigProperty(e.getAttributeValue("name"),
                    e.getAttributeValue("type"), e.getAttributeValue("value"));
            // Nested Property elements become child properties, to any depth.
            for (ConfigProperty child : readProperties(e)) {
                property.addChildProperty(child);
            }
            properties.add(property);
        }
        return properties;
    }

    /**
     * Reads the Attribute children of an element.
     */
    private List<ConfigAttribute> readAttributes(Element parent) throws ConfigException {
        List<ConfigAttribute> attributes = new ArrayList<ConfigAttribute>();
        for (Object o : parent.getChildren("Attribute")) {
            Element e = (Element) o;
            attributes.add(new ConfigAttribute(e.getAttributeValue("name"), e.getAttributeValue("value")));
        }
        return attributes;
    }

    /**
     * Writes a configuration as a DUCK file. The user and path are those of the group's directory, the path
     * relative to the user's home as parseFileAndPopulateRS3 reads it; connections and virtual resources are those
     * of the root group. The same configuration always gives the same text.
     *
     * @param group the root Group of the configuration
     * @param configProperties the configuration-level properties (may be null)
     * @return the DUCK file content, or null if the group can not be written
     */
    public static String getXmlParserFile(Group group, List<ConfigProperty> configProperties) {
        // Returns null instead of throwing, in line with the catch below.
        if (group == null || group.getThisResource() == null || group.getDirectory() == null) {
            logger.error("Problem in getXmlParserFile : the group, its function manager or its directory is null");
            return null;
        }
        try {
            // name the ends of the connections
            Map<Object, String> ids = new IdentityHashMap<Object, String>();
            for (ConfigConnection connection : group.getConfigConnections()) {
                // One counter is shared by both prefixes. Example: the first connection gives
                // source r1, its end point e2, destination r3 and destination end point e4.
                id(ids, connection.getSourceResource(), "r");
                if (connection instanceof XdaqConfigConnection) {
                    id(ids, ((XdaqConfigConnection) connection).getSourceEndPoint(), "e");
                }
                id(ids, connection.getDestinationResource(), "r");
                if (connection instanceof XdaqConfigConnection) {
                    id(ids, ((XdaqConfigConnection) connection).getDestinationEndPoint(), "e");
                }
            }

            Element root = new Element("Configuration");
            String home = "/" + group.getDirectory().getUser() + "/";
            String path = group.getDirectory().getFullPath();
            root.setAttribute("user", group.getDirectory().getUser());
            // The path is written relative to the home: user "demo" and "/demo/a/b" give "a/b",
            // which parseFileAndPopulateRS3 turns back into "/demo/a/b". A path outside the home
            // is written whole.
            root.setAttribute("path", path.startsWith(home) ? path.substring(home.length()) : path);
            // Sections are written in a fixed order (function managers, virtual resources,
            // connections, properties), which keeps the text the same for the same configuration.
            root.addContent(writeFunctionManager(group, ids));
            for (VirtualResource virtualResource : group.getVirtualResources()) {
                Element e = writeResource("VirtualResource", virtualResource, ids);
                e.setAttribute("instance", String.valueOf(virtualResource.getInstance()));
                writePropertiesAndAttributes(e, virtualResource);
                root.addContent(e);
            }
            for (ConfigConnection connection : group.getConfigConnections()) {
                Element e = null;
                if (connection instanceof XdaqConfigConnection) {
                    XdaqConfigConnection xdaqConnection = (XdaqConfigConnection) connection;
                    e = new Element("I2oConnection");
                    e.setAttribute("source", ids.get(connection.getSourceResource()));
                    e.setAttribute("sourceEndPoint", ids.get(xdaqConnection.getSourceEndPoint()));
                    e.setAttribute("destination", ids.get(connection.getDestinationResource()));
                    e.setAttribute("destinationEndPoint", ids.get(xdaqConnection.getDestinationEndPoint()));
                } else {
                    e = new Element("SoapConnection");
                    e.setAttribute("source", ids.get(connection.getSourceResource()));
                    e.setAttribute("destination", ids.get(connection.getDestinationResource()));
                }
                root.addContent(e);
            }
            if (configProperties != null) {
                writeProperties(root, configProperties);
            }

            Format format = Format.getPrettyFormat();
            // A fixed "\n" keeps the text independent of the platform's line separator.
            format.setLineSeparator("\n");
            return new XMLOutputter(format).outputString(new Document(root));
        } catch (Exception e) {
            logger.error("Problem in getXmlParserFile : can not write the configuration ", e);
            // Any failure while writing gives null, with the cause logged.
            return null;
        }
    }

    /**
     * Gives an object a new id unless it has one.
     */
    private static void id(Map<Object, String> ids, Object o, String prefix) {
        if (o != null && !ids.containsKey(o)) {
            // Numbers follow the map size, so they run 1, 2, 3... across both prefixes.
            ids.put(o, prefix + (ids.size() + 1));
        }
    }

    /**
     * Writes the FunctionManager element of a group, with the resources it controls in their order.
     */
    private static Element writeFunctionManager(Group group, Map<Object, String> ids) {
        FunctionManagerResource fm = (FunctionManagerResource) group.getThisResource();
        Element e = writeResource("FunctionManager", fm, ids);
        setOptional(e, "sourceURL", fm.getSourceURL() != null ? fm.getSourceURL().toString() : null);
        e.setAttribute("className", fm.getClassName());
        addText(e, "userXml", fm.getUserXml());
        writePropertiesAndAttributes(e, fm);

        for (Resource child : group.getChildrenResources()) {
            if (child instanceof FunctionManagerResource) {
                Group childGroup = null;
                // No break, so when several groups hold the same resource the last one wins;
                // matching is by identity.
                for (Group g : group.getChildrenGroups()) {
                    if (g.getThisResource() == child) {
                        childGroup = g;
                    }
                }
                // A child function manager without its own group is written with its own fields
                // only, and no children.
                if (childGroup == null) {
                    childGroup = new Group();
                    try {
                        childGroup.setThisResource(child);
                    } catch (Exception ex) {
                        // not null: can not happen
                    }
                }
                e.addContent(writeFunctionManager(childGroup, ids));
            } else if (child instanceof XdaqExecutiveResource) {
                XdaqExecutiveResource executive = (XdaqExecutiveResource) child;
                Element x = writeResource("XdaqExecutive", executive, ids);
                x.setAttribute("instance", String.valueOf(executive.getInstance()));
                setOptional(x, "logURL", executive.getLogURL());
                setOptional(x, "logLevel", executive.getLogLevel());
                setOptional(x, "pathToExecutive", executive.getPathToExecutive());
                setOptional(x, "unixUser", executive.getUnixUser());
                setOptional(x, "environmentString", executive.getEnvironmentString());
                setOptional(x, "customLogFilePath", executive.getCustomLogFilePath());
                addText(x, "policy", executive.getPolicy());
                writePropertiesAndAttributes(x, executive);
                for (ConfigEndPoint endPoint : executive.getConfigEndpoints()) {
                    Element ep = new Element("EndPoint");
                    // An end point gets an id only when a connection refers to it.
                    setOptional(ep, "id", ids.get(endPoint));
                    ep.setAttribute("hostname", endPoint.getHostName());
                    ep.setAttribute("port", endPoint.getPortNumber());
                    ep.setAttribute("protocol", endPoint.getProtocol());
                    ep.setAttribute("service", endPoint.getService());
                    ep.setAttribute("network", endPoint.getLogicalNetworkName());
                    writeAttributes(ep, endPoint.getAttributes());
                    x.addContent(ep);
                }
                e.addContent(x);
            } else if (child instanceof XdaqApplicationResource) {
                XdaqApplicationResource application = (XdaqApplicationResource) child;
                Element x = writeResource("XdaqApplication", application, ids);
                x.setAttribute("className", application.getClassName());
                x.setAttribute("instance", String.valueOf(application.getInstance()));
                if (application.getTID() != null) {
                    x.setAttribute("tid", String.valueOf(application.getTID()));
                }
                setOptional(x, "modulePath", application.getModulePath());
                setOptional(x, "xdaqPath", application.getXdaqPath());
                writePropertiesAndAttributes(x, application);
                e.addContent(x);
            } else {
                // Any other resource kind is written as GenericResource, and is read back as
                // GenericResource.
                String kind = (child instanceof JobControlResource) ? "Service"
                        : (child instanceof SubsystemResource) ? "Subsystem" : "GenericResource";
                Element x = writeResource(kind, child, ids);
                writePropertiesAndAttributes(x, child);
                e.addContent(x);
            }
        }
        return e;
    }

    /**
     * Writes the element of a resource with what every resource holds, up to its configFile child
     * (a FunctionManager's URN is not written: it is made from the configuration path).
     */
    private static Element writeResource(String kind, Resource resource, Map<Object, String> ids) {
        Element e = new Element(kind);
        setOptional(e, "id", ids.get(resource));
        setOptional(e, "name", resource.getName());
        e.setAttribute("hostname", resource.getURI().getHost());
        e.setAttribute("port", String.valueOf(resource.getURI().getPort()));
        if (!(resource instanceof FunctionManagerResource)) {
            setOptional(e, "urn", resource.getURI().getPath());
        }
        e.setAttribute("qualifiedResourceType", resource.getQualifiedResourceType());
        setOptional(e, "role", resource.getRole());
        addText(e, "configFile", resource.getConfigFile());
        return e;
    }

    /**
     * Writes the Property and Attribute children of a resource.
     */
    private static void writePropertiesAndAttributes(Element e, Resource resource) {
        writeProperties(e, resource.getProperties());
        writeAttributes(e, resource.getAttributes());
    }

    /**
     * Writes properties as Property children, with their children.
     */
    private static void writeProperties(Element parent, List<ConfigProperty> properties) {
        for (ConfigProperty property : properties) {
            Element e = new Element("Property");
            e.setAttribute("name", property.getName());
            e.setAttribute("type", property.getType());
            // An empty value is left out, so it reads back as null.
            setOptional(e, "value", property.getValue());
            writeProperties(e, property.getChildrenProperties());
            parent.addContent(e);
        }
    }

    /**
     * Writes attributes as Attribute children.
     */
    private static void writeAttributes(Element parent, List<ConfigAttribute> attributes) {
        for (ConfigAttribute attribute : attributes) {
            Element e = new Element("Attribute");
            e.setAttribute("name", attribute.getName());
            setOptional(e, "value", attribute.getValue());
            parent.addContent(e);
        }
    }

    /**
     * Sets an attribute unless the value is null or empty.
     */
    private static void setOptional(Element e, String name, String value) {
        // Null and "" are both left out, so the reader sees null for either.
        if (value != null && !value.equals("")) {
            e.setAttribute(name, value);
        }
    }

    /**
     * Adds a child element holding a text unless the text is null or empty.
     */
    private static void addText(Element e, String name, String text) {
        if (text != null && !text.equals("")) {
            e.addContent(new Element(name).setText(text));
        }
    }
}
