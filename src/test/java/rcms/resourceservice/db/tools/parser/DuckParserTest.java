/*
 * Checks DuckParser within this JVM: reading the example, the write and read round trip, and the
 * rules of parsing and storing. The round trip parses the example, adds every kind of element the
 * example lacks, writes it with getXmlParserFile, parses the file back, then compares both the
 * dump texts and the rewritten XML. dump flattens a configuration to text, numbering resources and
 * end points in the order they are visited by identity, so references such as parents, connections
 * and executive links compare by position and not by object. The rules test checks the messages of
 * DuckException and storing under the user given by setUser.
 */
package rcms.resourceservice.db.tools.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.Group;
import rcms.resourceservice.db.RSConnectorIF;
import rcms.resourceservice.db.TestDatabase;
import rcms.resourceservice.db.resource.GenericResource;
import rcms.resourceservice.db.resource.Resource;
import rcms.resourceservice.db.resource.config.ConfigAttribute;
import rcms.resourceservice.db.resource.config.ConfigConnection;
import rcms.resourceservice.db.resource.config.ConfigEndPoint;
import rcms.resourceservice.db.resource.config.ConfigProperty;
import rcms.resourceservice.db.resource.config.ConfigSoapConnection;
import rcms.resourceservice.db.resource.fm.FunctionManagerResource;
import rcms.resourceservice.db.resource.fm.SubsystemResource;
import rcms.resourceservice.db.resource.service.VirtualResource;
import rcms.resourceservice.db.resource.xdaq.XdaqApplicationResource;
import rcms.resourceservice.db.resource.xdaq.XdaqExecutiveResource;
import rcms.resourceservice.db.xdaq.config.XdaqConfigConnection;

/**
 * DuckParser: the round trip of the format, and the rules of reading and storing.
 */
public class DuckParserTest {

    /**
     * Relative to the working directory of the test run.
     */
    private static final String EXAMPLE = "examples/example.xml";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call writes to a new, uniquely named file in the temporary folder and returns its path.
     */
    private String write(String xml) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /** Every part of the configuration, resources and end points numbered by identity. */
    private static String dump(Group root, List<ConfigProperty> configProperties) {
        // Numbers are keyed by identity, so two distinct but equal looking objects get different
        // numbers and a reference to the wrong copy shows in the text.
        Map<Object, Integer> n = new IdentityHashMap<Object, Integer>();
        List<XdaqExecutiveResource> executives = new ArrayList<XdaqExecutiveResource>();
        StringBuilder b = new StringBuilder(root.getDirectory().getUser() + " " + root.getDirectory().getFullPath());
        dump(root, n, executives, b);
        // Virtual resources follow the tree, each preceded by its instance number.
        for (VirtualResource v : root.getVirtualResources()) {
            dump(v, n, executives, b.append("\n instance=" + v.getInstance()));
        }
        // Executives are listed during the walk; only afterwards are all numbers known, so links
        // to applications are written last, each with whether the application's parent pointer is
        // that very executive.
        for (XdaqExecutiveResource x : executives) {
            for (XdaqApplicationResource a : x.getApplications()) {
                b.append("\nrun " + n.get(x) + " " + n.get(a) + " " + (a.getXdaqExecutiveResourceParent() == x));
            }
        }
        for (ConfigConnection c : root.getConfigConnections()) {
            // Connection class name followed by the numbers of source and destination, glued
            // together; a resource not reached by the walk gives "null".
            b.append("\n" + c.getClass().getSimpleName() + n.get(c.getSourceResource()) + n.get(c.getDestinationResource()));
            if (c instanceof XdaqConfigConnection) {
                XdaqConfigConnection x = (XdaqConfigConnection) c;
                b.append(" " + n.get(x.getSourceEndPoint()) + n.get(x.getDestinationEndPoint()));
            }
        }
        return b.append(properties(configProperties)).toString();
    }

    private static void dump(Group g, Map<Object, Integer> n, List<XdaqExecutiveResource> executives, StringBuilder b) {
        dump(g.getThisResource(), n, executives, b);
        // The parent resource is numbered earlier in the walk; the root's parent gives "null".
        b.append(" parent=" + n.get(g.getParentResource()));
        for (Resource r : g.getChildrenResources()) {
            // A function manager child is dumped through the child group whose own resource it is,
            // so its subtree follows it; one with no such group adds nothing.
            if (r instanceof FunctionManagerResource) {
                for (Group child : g.getChildrenGroups()) {
                    if (child.getThisResource() == r) {
                        dump(child, n, executives, b);
                    }
                }
            } else {
                dump(r, n, executives, b);
            }
        }
    }

    private static void dump(Resource r, Map<Object, Integer> n, List<XdaqExecutiveResource> executives, StringBuilder b) {
        // The number is the map size before insertion, so objects are numbered 0, 1, 2 and so on
        // in visiting order.
        n.put(r, n.size());
        b.append("\n" + n.get(r) + r.getClass().getSimpleName() + "|" + r.getName() + "|" + r.getURI() + "|"
                + r.getQualifiedResourceType() + "|" + r.getRole() + "|" + r.getConfigFile() + properties(r.getProperties()));
        for (ConfigAttribute a : r.getAttributes()) {
            b.append(" @" + a.getName() + "=" + a.getValue());
        }
        if (r instanceof FunctionManagerResource) {
            FunctionManagerResource fm = (FunctionManagerResource) r;
            b.append("|" + fm.getSourceURL() + "|" + fm.getClassName() + "|" + fm.getUserXml());
        } else if (r instanceof XdaqApplicationResource) {
            XdaqApplicationResource a = (XdaqApplicationResource) r;
            b.append("|" + a.getClassName() + "|" + a.getInstance() + "|" + a.getTID() + "|" + a.getModulePath() + "|"
                    + a.getXdaqPath());
        } else if (r instanceof XdaqExecutiveResource) {
            XdaqExecutiveResource x = (XdaqExecutiveResource) r;
            executives.add(x);
            b.append("|" + x.getInstance() + "|" + x.getLogURL() + "|" + x.getLogLevel() + "|" + x.getPathToExecutive() + "|"
                    + x.getUnixUser() + "|" + x.getEnvironmentString() + "|" + x.getCustomLogFilePath() + "|" + x.getPolicy());
            // End points share the numbering with resources and follow their executive, so
            // connections can refer to them.
            for (ConfigEndPoint e : x.getConfigEndpoints()) {
                n.put(e, n.size());
                b.append("\n " + n.get(e) + " " + e);
                for (ConfigAttribute a : e.getAttributes()) {
                    b.append(" @" + a.getName() + "=" + a.getValue());
                }
            }
        }
    }

    private static String properties(List<ConfigProperty> properties) {
        StringBuilder b = new StringBuilder();
        for (ConfigProperty p : properties) {
            // Child properties nest inside the brackets of their parent, e.g. " [s:structure=
            // [line:string=one...]]".
            b.append(" [" + p.getName() + ":" + p.getType() + "=" + p.getValue() + properties(p.getChildrenProperties()) + "]");
        }
        return b.toString();
    }

    @Test
    public void aWrittenConfigurationReadsBackTheSame() throws Exception {
        DuckParser parser = new DuckParser();
        Group g = parser.parseGroup(EXAMPLE);
        List<ConfigProperty> configProperties = parser.parseConfigProperties(EXAMPLE);
        Directory dir = g.getDirectory();
        FunctionManagerResource top = (FunctionManagerResource) g.getThisResource();
        Group evbGroup = g.getChildGroupAt(0);
        XdaqExecutiveResource exe = (XdaqExecutiveResource) evbGroup.getChildResourceAt(0);
        XdaqApplicationResource evm = (XdaqApplicationResource) evbGroup.getChildResourceAt(1);

        // what the example lacks: sub system, generic resource, attributes, policy, user xml, TID, odd values,
        // a service application on the executive's port, a virtual resource, a SOAP connection
        top.setUserXml("<a x=\"1\">\n  text &amp; more\n</a>");
        top.addAttribute(new ConfigAttribute("fmAttribute", "v"));
        SubsystemResource sub = new SubsystemResource(dir, "TRG", new URI("http://host:999/trigger"), "sub.Type", "cfg", "trigger");
        // An attribute with an empty value must come back empty.
        sub.addAttribute(new ConfigAttribute("a", ""));
        g.addChildResource(sub);
        GenericResource generic = new GenericResource(dir, "gen", "http://gen:1/urn:x", "gen.Type", "", "");
        ConfigProperty structure = new ConfigProperty("s", "structure", "");
        // Line break, tab, quotes, angle brackets and ampersand, all of which need escaping in
        // XML.
        structure.addChildProperty(new ConfigProperty("line", "string", "one\ntwo\t\"<three>\" & 'four'"));
        generic.addProperty(structure);
        g.addChildResource(generic);
        exe.setPolicy("<policy><allow/></policy>");
        exe.setCustomLogFilePath("/tmp/custom.log");
        exe.getConfigEndpoints().get(0).addAttribute(new ConfigAttribute("smode", "poll"));
        evm.setTID(7);
        XdaqApplicationResource service = new XdaqApplicationResource(dir, "svc", new URI("http://localhost:40000/urn:xdaq-application:lid=30"),
                "rcms.fm.resource.qualifiedresource.XdaqServiceApplication", "", "");
        service.setClassName("pt::Service");
        evbGroup.addChildResource(service);
        VirtualResource virtual = new VirtualResource(dir, "evb::BU", new URI("http://bu:40000/urn:xdaq-application:lid=52"), "v.Type", "", "");
        virtual.setInstance(3);
        g.addVirtualResource(virtual);
        // A SOAP connection from an application to a virtual resource, as opposed to the I2O
        // connection of the example.
        g.addConfigConnection(new ConfigSoapConnection(evm, virtual));
        configProperties.get(0).addChildProperty(new ConfigProperty("child", "unsignedInt", "1"));

        String xml = DuckParser.getXmlParserFile(g, configProperties);
        String file = write(xml);
        Group g2 = parser.parseGroup(file);
        List<ConfigProperty> configProperties2 = parser.parseConfigProperties(file);

        // Same structure and values after reading back, compared through the identity numbering of
        // dump.
        assertEquals(dump(g, configProperties), dump(g2, configProperties2));
        // Writing the configuration read back gives exactly the same text, so the writer output is
        // stable.
        assertEquals(xml, DuckParser.getXmlParserFile(g2, configProperties2));

        // a function manager without source URL gets no sourceURL, not the text null
        g.setThisResource(new FunctionManagerResource(dir, "fm",
                "http://h:1/urn:rcms-fm:fullpath=/a,group=fm,owner=u", "fm.Type", "", ""));
        // A null list of configuration properties is passed here.
        assertFalse(DuckParser.getXmlParserFile(g, null).contains("sourceURL=\"null\""));
    }

    @Test
    public void readingAndStoringRules() throws Exception {
        // a connection must name a resource as its destination, not an end point
        String wrongKind = new String(Files.readAllBytes(new File(EXAMPLE).toPath()), StandardCharsets.UTF_8)
                .replace("destination=\"ru\"", "destination=\"tcp1\"");
        try {
            new DuckParser().parseGroup(write(wrongKind));
            fail("a connection to an end point");
        } catch (DuckException e) {
            assertEquals("The destination \"tcp1\" of the I2oConnection is not a known Resource", e.getMessage());
        }

        // without a database nothing can be stored
        try {
            // The constructor without arguments has no database connection.
            new DuckParser().parseFileAndPopulateRS3(EXAMPLE, "c");
            fail("stored without a database");
        } catch (DuckException e) {
            assertEquals("No connection to the resource service database", e.getMessage());
        }

        // the user given by setUser (the GUI's login) takes the place of the user of the file
        RSConnectorIF rs = TestDatabase.connect();
        try {
            String user = TestDatabase.newUser("duckuser");
            DuckParser parser = new DuckParser(rs);
            parser.setUser(user);
            // The file names another user; with setUser the stored path, the version comment and
            // the owner in the URN all use the new user.
            Group stored = parser.parseFileAndPopulateRS3(EXAMPLE, "as " + user);
            assertEquals("/" + user + "/examples/evb", stored.getDirectory().getFullPath());
            Directory dir = rs.getDirectory(user, "/" + user + "/examples/evb");
            assertEquals("as " + user, dir.getVersionComment());
            assertTrue(rs.retrieveFullConfiguration(dir).getThisResource().getURN().toString().contains("owner=" + user));

            // a stored configuration written as a DUCK file is stored again under the same path
            String xml = DuckParser.getXmlParserFile(stored, parser.parseConfigProperties(EXAMPLE));
            assertEquals("/" + user + "/examples/evb", parser.parseFileAndPopulateRS3(write(xml), "again").getDirectory().getFullPath());
            assertEquals(2, rs.getDirectory(user, "/" + user + "/examples/evb").getVersion());
        } finally {
            rs.closeConnection();
        }
    }
}
