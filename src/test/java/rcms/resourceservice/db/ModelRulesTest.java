/*
 * JUnit checks of the model's rules that the jobs depend on: constructors and setters refuse bad
 * input with one exact exception class, URNs keep spaces and accept an empty or missing path,
 * inserts at list boundaries work, and property, attribute and resource copies are deep. A Group
 * copy gets its own directory but shares its resources and connections. Each refusal is written as
 * one lambda handed to refused. Valid fixtures come from the directory() and group() helpers of
 * XdaqConfigurationGeneratorTest.
 */
package rcms.resourceservice.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import rcms.resourceservice.db.resource.GenericResource;
import rcms.resourceservice.db.resource.ResourceException;
import rcms.resourceservice.db.resource.config.ConfigAttribute;
import rcms.resourceservice.db.resource.config.ConfigEndPoint;
import rcms.resourceservice.db.resource.config.ConfigException;
import rcms.resourceservice.db.resource.config.ConfigProperty;
import rcms.resourceservice.db.resource.fm.FunctionManagerResource;
import rcms.resourceservice.db.resource.fm.SubsystemResource;
import rcms.resourceservice.db.resource.service.JobControlResource;
import rcms.resourceservice.db.resource.service.VirtualResource;
import rcms.resourceservice.db.resource.xdaq.XdaqApplicationResource;
import rcms.resourceservice.db.resource.xdaq.XdaqExecutiveResource;
import rcms.resourceservice.db.xdaq.config.XdaqConfigConnection;
import rcms.resourceservice.db.xdaq.config.XdaqConfigurationGeneratorTest;

/**
 * The model's rules the jobs rest on: refusals, deep copies and Group copies.
 */
public class ModelRulesTest {

	/**
	 * Unlike Runnable, this lets a lambda throw checked exceptions such as ResourceException, so
	 * constructors and setters can be passed directly.
	 */
	interface Call {
		void run() throws Exception;
	}

	/** Fails unless the call throws an exception of the given class. */
	static void refused(Class<? extends Exception> expected, Call call) {
		try {
			call.run();
		} catch (Exception e) {
			// The class must match exactly: a subclass of the expected exception makes the test
			// fail. The AssertionError thrown here is not an Exception, so it is never mistaken
			// for the refusal.
			assertEquals(expected, e.getClass());
			return;
		}
		// Reached only if the call returned normally.
		fail("accepted, expected " + expected.getSimpleName());
	}

	static final URI URI_ = URI.create("http://host:40000/urn:xdaq-application:lid=50");
	static final String TYPE = "rcms.fm.resource.qualifiedresource.XdaqApplication";
	static final String JAR = "http://host:8080/fm.jar";

	@Test
	public void refusesNullOrEmptyNamesInvalidDirectoriesAndNullParts() throws Exception {
		// dir is a complete directory. invalid is a bare Directory with nothing set, which every
		// resource and Group setter below rejects.
		final Directory dir = XdaqConfigurationGeneratorTest.directory();
		final Directory invalid = new Directory();
		Class<? extends Exception> re = ResourceException.class;
		refused(re, () -> new XdaqApplicationResource(invalid, "app", URI_, TYPE, null, null));
		refused(re, () -> new XdaqExecutiveResource(dir, "", URI_, TYPE, null, null));
		refused(re, () -> new VirtualResource(dir, null, URI_, TYPE, null, null));
		refused(re, () -> new JobControlResource(dir, "jc", null, TYPE, null, null));
		refused(re, () -> new SubsystemResource().setDirectory(invalid));
		refused(re, () -> new XdaqExecutiveResource().addApplication(null));
		// the mended slip: a null attribute was accepted and failed later in the generator
		refused(re, () -> new JobControlResource().addAttribute(null));
		// a port that is not a number, an empty URN that is no function manager's
		refused(re, () -> new GenericResource(dir, "g", "host", "x", "/urn", TYPE, null, null));
		refused(re, () -> new FunctionManagerResource(dir, "fm", "host", null, "/urn", TYPE, null, null));
		refused(re, () -> new FunctionManagerResource(dir, "fm", "host", "x", TYPE, null, null, JAR, "Fm", null));
		refused(re, () -> new FunctionManagerResource(dir, "fm", "host", "x", "/u", TYPE, null, null, JAR, "Fm", null));
		refused(re, () -> new FunctionManagerResource(dir, "fm", "http://host:8080", "", TYPE, null, null));
		refused(re, () -> new FunctionManagerResource(dir, "fm", "host", "8080", "", TYPE, null, null));
		refused(re, () -> new FunctionManagerResource(dir, "fm", "host", "8080", "", TYPE, null, null, JAR, "Fm", null));

		Class<? extends Exception> ce = ConfigException.class;
		refused(ce, () -> new ConfigProperty("", "string", "v"));
		refused(ce, () -> new ConfigProperty("p", "string", "v").setType(null));
		refused(ce, () -> ConfigProperty.copyProperties(null));
		refused(ce, () -> ConfigAttribute.copyAttributes(null));
		refused(ce, () -> new ConfigAttribute(null, "v"));
		refused(ce, () -> new ConfigEndPoint("host", "41000", "atcp", "i2o", "tcp1").setPortNumber("x"));
		// Both resources are non-null, so the refusal comes from the end point checks in
		// XdaqConfigConnection, not from the superclass.
		refused(ce, () -> new XdaqConfigConnection(new VirtualResource(), null, new VirtualResource(), null));

		// Group uses its own GroupException for a null resource, a null child or an invalid
		// directory.
		refused(GroupException.class, () -> new Group().setThisResource(null));
		refused(GroupException.class, () -> new Group().addChildResource(null));
		refused(GroupException.class, () -> new Group().setDirectory(invalid));
	}

	@Test
	public void urnsKeepASpaceAndTakeAnEmptyOrMissingPath() throws Exception {
		Directory dir = XdaqConfigurationGeneratorTest.directory();
		// a path with a space: the URN comes back, goes in again unchanged and is parsed decoded
		GenericResource resource = new GenericResource(dir, "g", "host", "40000", "urn:my app", TYPE, null, null);
		// The URN gains a leading "/". getPath returns the decoded form, so the space is shown as
		// a plain space.
		assertEquals("/urn:my app", resource.getURN().getPath());
		URI uri = resource.getURI();
		// Setting the URN and URL back must not encode the space a second time. Otherwise %20
		// would become %2520 and the URI would no longer be equal.
		resource.setURN(resource.getURN());
		resource.setURL(resource.getURL());
		assertEquals(uri, resource.getURI());
		dir.setFullPath("/rs3/my cfg");
		FunctionManagerResource fm = new FunctionManagerResource(dir, "Top FM", "host", "8080", TYPE, null, null,
				JAR, "Fm", null);
		// Spaces survive in the full path and in the group, which is taken from the function
		// manager's name "Top FM".
		assertEquals("/rs3/my cfg|Top FM|rs3", fm.getFmFullPath() + "|" + fm.getFmGroup() + "|" + fm.getFmOwner());

		// an empty URN is the path "/", a missing one none
		assertEquals(URI.create("http://host:1/"), new GenericResource(dir, "g", "http://host:1", "", TYPE, null, null).getURI());
		assertEquals(URI.create("http://host:1"), new GenericResource(dir, "g", "http://host:1", null, TYPE, null, null).getURI());
		assertEquals(URI.create("http://host:1/"), new GenericResource(dir, "g", "host", "1", "", TYPE, null, null).getURI());
		// Clearing the URN of an existing resource gives the same result as an empty URN given at
		// construction: the path "/".
		resource.setURN(URI.create(""));
		assertEquals(URI.create("http://host:40000/"), resource.getURI());
	}

	@Test
	public void insertsAtTheStartOfAnEmptyListAndAtTheEnd() throws Exception {
		final JobControlResource resource = new JobControlResource();
		ConfigProperty b = new ConfigProperty("b", "string", "2");
		ConfigProperty c = new ConfigProperty("c", "string", "3");
		// Index 0 is valid on an empty list, and index 1 on a list of one appends.
		resource.addProperty(0, b);
		resource.addProperties(1, Arrays.asList(c));
		assertEquals(Arrays.asList(b, c), resource.getProperties());
		ConfigAttribute x = new ConfigAttribute("x", "1");
		ConfigAttribute y = new ConfigAttribute("y", "2");
		resource.addAttribute(0, x);
		resource.addAttributes(1, Arrays.asList(y));
		assertEquals(Arrays.asList(x, y), resource.getAttributes());
		// The list has two attributes, so index 3 is past its end. It is reported as a
		// ResourceException, not an index exception.
		refused(ResourceException.class, () -> resource.addAttribute(3, x));
	}

	@Test
	public void copiesAreDeep() throws Exception {
		// The array property carries a child, so the copy must reach one level down.
		ConfigProperty array = new ConfigProperty("tids", "array", "");
		array.addChildProperty(new ConfigProperty("item", "unsignedInt", "7"));
		List<ConfigProperty> properties = new ArrayList<ConfigProperty>(Arrays.asList(array));
		List<ConfigProperty> copy = ConfigProperty.copyProperties(properties);
		assertNotSame(array, copy.get(0));
		assertNotSame(array.getChildrenPropertiesAt(0), copy.get(0).getChildrenPropertiesAt(0));
		// Setting the copied child to 9 leaves the original at 7, which proves the children were
		// copied and not shared.
		copy.get(0).getChildrenPropertiesAt(0).setValue("9");
		assertEquals("7", array.getChildrenPropertiesAt(0).getValue());

		List<ConfigAttribute> attributes = Arrays.asList(new ConfigAttribute("a", "1"));
		List<ConfigAttribute> attributesCopy = ConfigAttribute.copyAttributes(attributes);
		assertNotSame(attributes.get(0), attributesCopy.get(0));

		Group group = XdaqConfigurationGeneratorTest.group();
		// In the fixture group, child 0 is the executive and child 2 is the RU application.
		XdaqExecutiveResource executive = (XdaqExecutiveResource) group.getChildResourceAt(0);
		XdaqApplicationResource ru = (XdaqApplicationResource) group.getChildResourceAt(2);
		// The parent link is set only so the next assertions can show that the copy constructor
		// drops it.
		ru.setXdaqExecutiveResourceParent(executive);
		ru.addAttribute(new ConfigAttribute("a", "1"));

		// The copy keeps the class name, lid and property values, gets new property and attribute
		// objects, and has no executive parent.
		XdaqApplicationResource ruCopy = new XdaqApplicationResource(ru);
		assertEquals("evb::RU", ruCopy.getClassName());
		assertEquals("51", ruCopy.getLid());
		assertNull(ruCopy.getXdaqExecutiveResourceParent());
		assertNotSame(ru.getPropertyAt(0).getChildrenPropertiesAt(1), ruCopy.getPropertyAt(0).getChildrenPropertiesAt(1));
		assertEquals("8", ruCopy.getPropertyAt(0).getChildrenPropertiesAt(1).getValue());
		assertNotSame(ru.getAttributeAt(0), ruCopy.getAttributeAt(0));

		// An executive copy gets new end point objects and none of the original's applications.
		XdaqExecutiveResource executiveCopy = new XdaqExecutiveResource(executive);
		assertNotSame(executive.getConfigEndpoints().get(0), executiveCopy.getConfigEndpoints().get(0));
		assertEquals(0, executiveCopy.getNumApplications());
	}

	@Test
	public void groupCopyHasItsOwnDirectoryAndTheSameResources() throws Exception {
		Group group = XdaqConfigurationGeneratorTest.group();
		// no directory of its own: the directory of its function manager
		assertSame(group.getThisResource().getDirectory(), group.getDirectory());

		// Only the directory is copied. Changing the copy's full path leaves the original at
		// "/rs3/test/cfg", while child resources and connections stay the same objects.
		Group copy = new Group(group);
		copy.getDirectory().setFullPath("test/cfg");
		assertEquals("/rs3/test/cfg", group.getDirectory().getFullPath());
		assertEquals("test/cfg", copy.getDirectory().getFullPath());
		assertSame(group.getChildResourceAt(1), copy.getChildResourceAt(1));
		assertSame(group.getConfigConnectionAt(0), copy.getConfigConnectionAt(0));
	}
}
