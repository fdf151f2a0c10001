/*
 * Builds a configuration Group in code (a function manager, one executive with an i2o endpoint, an
 * EVM and an RU application connected over I2O) and feeds it to XdaqConfigurationGenerator. The
 * XML produced is parsed with JDOM and its elements are checked through the XDAQ, I2O, XML schema
 * instance and SOAP encoding namespaces. group() and directory() are public and static, so other
 * tests can use the same fixture. checkPartition holds the expected shape of the executive's
 * partition and is applied to both the whole-configuration output and the per-executive output.
 */
package rcms.resourceservice.db.xdaq.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.Group;
import rcms.resourceservice.db.resource.config.ConfigEndPoint;
import rcms.resourceservice.db.resource.config.ConfigProperty;
import rcms.resourceservice.db.resource.config.ConfigSoapConnection;
import rcms.resourceservice.db.resource.fm.FunctionManagerResource;
import rcms.resourceservice.db.resource.service.VirtualResource;
import rcms.resourceservice.db.resource.xdaq.XdaqApplicationResource;
import rcms.resourceservice.db.resource.xdaq.XdaqExecutiveResource;

/**
 * The generator job: a Group made in code gives the XDAQ partition XML.
 */
public class XdaqConfigurationGeneratorTest {

	/**
	 * Elements and attributes are looked up by namespace as well as by name, so these must match
	 * the generator's URIs exactly.
	 */
	static final Namespace XC = Namespace.getNamespace("http://xdaq.web.cern.ch/xdaq/xsd/2004/XMLConfiguration-30");
	static final Namespace I2O = Namespace.getNamespace("http://xdaq.web.cern.ch/xdaq/xsd/2004/I2OConfiguration-30");
	static final Namespace XSI = Namespace.getNamespace("http://www.w3.org/2001/XMLSchema-instance");
	static final Namespace SOAPENC = Namespace.getNamespace("http://schemas.xmlsoap.org/soap/encoding/");

	public static Directory directory() throws Exception {
		Directory dir = new Directory();
		dir.setName("cfg");
		dir.setUser("rs3");
		dir.setFullPath("/rs3/test/cfg");
		return dir;
	}

	static XdaqApplicationResource application(Directory dir, String className, int lid, ConfigProperty property)
			throws Exception {
		// The URI's lid becomes the application's id in the Context, so lid 50 gives Application
		// id="50".
		XdaqApplicationResource app = new XdaqApplicationResource(dir, className,
				new URI("http://host:40000/urn:xdaq-application:lid=" + lid),
				"rcms.fm.resource.qualifiedresource.XdaqApplication", null, null);
		app.setClassName(className);
		app.setInstance(0);
		// The XDAQ path is the prefix that relative module paths are resolved against.
		app.setXdaqPath("/opt/xdaq");
		app.addProperty(property);
		return app;
	}

	/**
	 * The group: an FM owning it; one executive with an i2o endpoint; evb::EVM (lid 50) and
	 * evb::RU (lid 51, with an array property) in the executive and among the children; a connection EVM to RU.
	 */
	public static Group group() throws Exception {
		Directory dir = directory();
		FunctionManagerResource fm = new FunctionManagerResource(dir, "fm",
				"http://fmhost:8080/urn:rcms-fm:fullpath=/rs3/test/cfg,group=fm,owner=rs3",
				"rcms.fm.resource.qualifiedresource.FunctionManager", null, null);
		Group group = new Group();
		group.setThisResource(fm);

		XdaqExecutiveResource executive = new XdaqExecutiveResource(dir, "executive",
				new URI("http://host:40000/urn:xdaq-application:lid=0"),
				"rcms.fm.resource.qualifiedresource.XdaqExecutive", null, null);
		// The same endpoint object is used at both ends of the EVM to RU connection and as the
		// executive's only endpoint.
		ConfigEndPoint endPoint = new ConfigEndPoint("host", "41000", "atcp", "i2o", "tcp1");
		executive.getConfigEndpoints().add(endPoint);

		XdaqApplicationResource evm = application(dir, "evb::EVM", 50, new ConfigProperty("nbEvents", "unsignedInt", "100"));
		// A relative path, and below an absolute one that equals /opt/xdaq plus this path, so the
		// two applications need a single Module.
		evm.setModulePath("lib/libevb.so");
		ConfigProperty tids = new ConfigProperty("ruTids", "array", "");
		tids.addChildProperty(new ConfigProperty("item", "unsignedInt", "7"));
		tids.addChildProperty(new ConfigProperty("item", "unsignedInt", "8"));
		XdaqApplicationResource ru = application(dir, "evb::RU", 51, tids);
		ru.setModulePath("/opt/xdaq/lib/libevb.so");

		executive.addApplication(evm);
		executive.addApplication(ru);
		// Adding the executive first fixes the child order that other tests index: 0 is the
		// executive, 1 is EVM and 2 is RU.
		group.addChildResource(executive);
		group.addChildResource(evm);
		group.addChildResource(ru);
		group.addConfigConnection(new XdaqConfigConnection(evm, endPoint, ru, endPoint));
		return group;
	}

	@Test
	public void generatesThePartitionOfAGroupMadeInCode() throws Exception {
		Group group = group();
		XdaqExecutiveResource executive = (XdaqExecutiveResource) group.getChildResourceAt(0);
		XdaqConfigurationGenerator generator = new XdaqConfigurationGenerator(group);
		// addApplication must link each application back to its executive.
		assertSame(executive, executive.getApplicationAt(0).getXdaqExecutiveResourceParent());
		// Generating the whole configuration again after the per-executive XML checks that asking
		// the generator repeatedly gives the same partition.
		checkPartition(generator.getXmlAllConfiguration());
		checkPartition(generator.getXmlForExecutive(executive));
		checkPartition(generator.getXmlAllConfiguration());
	}

	@Test
	public void aVirtualDestinationUniquePortsAndAPolicyThatIsNotXml() throws Exception {
		Group group = group();
		XdaqExecutiveResource executive = (XdaqExecutiveResource) group.getChildResourceAt(0);
		List<ConfigEndPoint> endPoints = executive.getConfigEndpoints();
		// A virtual BU on another host is added as a destination reached from EVM (child 1) over
		// the executive's i2o endpoint.
		VirtualResource bu = new VirtualResource(directory(), "evb::BU", new URI("http://bu:40000/urn:xdaq-application:lid=52"),
				"v.Type", "", "");
		group.addVirtualResource(bu);
		group.addConfigConnection(new XdaqConfigConnection(group.getChildResourceAt(1), endPoints.get(0), bu, endPoints.get(0)));
		// ports 41001, 41000, 41000 on one host and network
		endPoints.add(0, new ConfigEndPoint("host", "41001", "atcp", "i2o", "tcp1"));
		endPoints.add(new ConfigEndPoint("host", "41000", "atcp", "i2o", "tcp1"));
		XdaqConfigurationGenerator generator = new XdaqConfigurationGenerator(group);
		Set<String> ports = new HashSet<String>();
		// The ports are read only after the generator has been built, so three distinct values
		// mean the constructor changed the repeated 41000.
		for (ConfigEndPoint endPoint : endPoints) {
			ports.add(endPoint.getPortNumber());
		}
		assertEquals(3, ports.size());
		// Two Contexts: the executive's, and one for the virtual BU's host.
		assertEquals(2, new SAXBuilder().build(new StringReader(generator.getXmlAllConfiguration())).getRootElement()
				.getChildren("Context", XC).size());
		generator.getXmlForExecutive(executive);

		// A policy that is not well-formed XML makes both generation methods throw
		// XdaqConfigurationGeneratorException instead of dropping the policy.
		executive.setPolicy("<allow>");
		try {
			generator.getXmlAllConfiguration();
			fail("a policy that is not XML left out");
		} catch (XdaqConfigurationGeneratorException e) {
		}
		try {
			generator.getXmlForExecutive(executive);
			fail("a policy that is not XML left out");
		} catch (XdaqConfigurationGeneratorException e) {
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void writesAServiceApplicationReachedByTwoApplicationsOnce() throws Exception {
		Group group = group();
		XdaqApplicationResource service = new XdaqApplicationResource(directory(), "psx",
				new URI("http://svchost:9923/urn:xdaq-application:lid=30"),
				"rcms.fm.resource.qualifiedresource.XdaqServiceApplication", null, null);
		service.setClassName("psx::Application");
		// Both EVM (child 1) and RU (child 2) have a SOAP connection to the same service
		// application.
		group.addConfigConnection(new ConfigSoapConnection(group.getChildResourceAt(1), service));
		group.addConfigConnection(new ConfigSoapConnection(group.getChildResourceAt(2), service));
		String xml = new XdaqConfigurationGenerator(group).getXmlAllConfiguration();
		List<Element> contexts = new SAXBuilder().build(new StringReader(xml)).getRootElement().getChildren("Context", XC);
		assertEquals("http://svchost:9923", contexts.get(1).getAttributeValue("url"));
		// The service gets its own Context after the executive's, and it holds exactly one
		// Application even though two connections reach it.
		assertEquals(1, contexts.get(1).getChildren("Application", XC).size());
	}

	/** Checks the partition of the executive: i2o targets, context, endpoint, applications, unicast, modules. */
	@SuppressWarnings("unchecked")
	static void checkPartition(String xml) throws Exception {
		Element partition = new SAXBuilder().build(new StringReader(xml)).getRootElement();

		List<Element> targets = partition.getChild("protocol", I2O).getChildren("target", I2O);
		// One I2O target per application, found by class name and not by position, with tids 100
		// and 101.
		assertEquals(2, targets.size());
		assertEquals("100", target(targets, "evb::EVM").getAttributeValue("tid"));
		assertEquals("101", target(targets, "evb::RU").getAttributeValue("tid"));

		List<Element> contexts = partition.getChildren("Context", XC);
		assertEquals(1, contexts.size());
		Element context = contexts.get(0);
		assertEquals("http://host:40000", context.getAttributeValue("url"));

		Element endPoint = context.getChild("Endpoint", XC);
		assertEquals("host", endPoint.getAttributeValue("hostname"));
		assertEquals("41000", endPoint.getAttributeValue("port"));
		assertEquals("atcp", endPoint.getAttributeValue("protocol"));
		assertEquals("tcp1", endPoint.getAttributeValue("network"));

		List<Element> applications = context.getChildren("Application", XC);
		assertEquals(2, applications.size());
		Element evm = applications.get(0);
		Element ru = applications.get(1);
		assertEquals("50", evm.getAttributeValue("id"));
		assertEquals("51", ru.getAttributeValue("id"));

		Namespace evmNs = Namespace.getNamespace("urn:xdaq-application:evb::EVM");
		Element nbEvents = evm.getChild("properties", evmNs).getChild("nbEvents", evmNs);
		assertEquals("xsd:unsignedInt", nbEvents.getAttributeValue("type", XSI));
		assertEquals("100", nbEvents.getText());

		Namespace ruNs = Namespace.getNamespace("urn:xdaq-application:evb::RU");
		Element array = ru.getChild("properties", ruNs).getChild("ruTids", ruNs);
		assertEquals("soapenc:Array", array.getAttributeValue("type", XSI));
		// The array's type gives the number of items: two child properties give xsd:ur-type[2],
		// and each item keeps its own xsd type.
		assertEquals("xsd:ur-type[2]", array.getAttributeValue("arrayType", SOAPENC));
		List<Element> items = array.getChildren("item", ruNs);
		assertEquals(2, items.size());
		assertEquals("xsd:unsignedInt", items.get(1).getAttributeValue("type", XSI));
		assertEquals("8", items.get(1).getText());

		// all RU instances are connected to: the class alone is listed
		Element unicast = evm.getChild("Unicast", XC);
		assertEquals("evb::RU", unicast.getAttributeValue("class"));
		assertEquals("tcp1", unicast.getAttributeValue("network"));
		assertNull(unicast.getAttributeValue("instance"));
		assertNull(ru.getChild("Unicast", XC));

		// relative module paths get the XDAQ path, duplicates are written once
		List<Element> modules = context.getChildren("Module", XC);
		assertEquals(1, modules.size());
		// EVM's lib/libevb.so under /opt/xdaq and RU's absolute path are both
		// /opt/xdaq/lib/libevb.so, so only one Module remains.
		assertEquals("/opt/xdaq/lib/libevb.so", modules.get(0).getText());
	}

	static Element target(List<Element> targets, String className) {
		// The first target whose class attribute matches wins; a missing class fails the test with
		// an AssertionError that names it.
		for (Element target : targets) {
			if (className.equals(target.getAttributeValue("class")))
				return target;
		}
		throw new AssertionError("no i2o target for " + className);
	}
}
