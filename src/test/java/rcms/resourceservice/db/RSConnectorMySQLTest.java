/*
 * Integration tests of RSConnectorMySQL on the live test database. Before each test, setUp opens a
 * connector, creates a fresh user and adds its home directory; after each test, tearDown closes
 * the connection. The helpers build folders the way the chooser does, and a function manager group
 * with an executive, two applications and one connection. paths turns a listing into strings,
 * adding "@version" to configurations so a whole listing fits in one assertEquals. The tests cover
 * homes, folder make, rename, copy and remove, saving and retrieving full and light configuration
 * versions, configuration properties, failed or conflicting saves and a wrong password.
 */
package rcms.resourceservice.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import rcms.common.db.DBConnectorException;
import rcms.resourceservice.db.resource.GenericResource;
import rcms.resourceservice.db.resource.config.ConfigAttribute;
import rcms.resourceservice.db.resource.config.ConfigEndPoint;
import rcms.resourceservice.db.resource.config.ConfigProperty;
import rcms.resourceservice.db.resource.fm.FunctionManagerResource;
import rcms.resourceservice.db.resource.xdaq.XdaqApplicationResource;
import rcms.resourceservice.db.resource.xdaq.XdaqExecutiveResource;
import rcms.resourceservice.db.xdaq.config.XdaqConfigConnection;

/**
 * RSConnectorMySQL against the real MariaDB test database (see TestDatabase), each test under a fresh user.
 */
public class RSConnectorMySQLTest {

	private RSConnectorIF rs;
	private String user;
	private Directory home;

	@Before
	public void setUp() throws Exception {
		rs = TestDatabase.connect();
		// A new user for each test keeps the tests and runs from seeing each other's folders and
		// configurations.
		user = TestDatabase.newUser("db");
		// The home must exist before folder() and group() build paths under it.
		home = rs.addHomeDirectory(user);
	}

	@After
	public void tearDown() throws Exception {
		rs.closeConnection();
	}

	/** A folder as the chooser builds it: parent path + name, without the trailing "/". */
	private Directory folder(Directory parent, String name) throws Exception {
		Directory d = new Directory();
		// The parent path already ends in "/", so home "/u/" and "a" give "/u/a". makeDirectory
		// adds the trailing "/" itself (see the folders test).
		d.setFullPath(parent.getFullPath() + name);
		d.setUser(parent.getUser());
		d.setName(name);
		d.setParent(parent);
		return d;
	}

	/** One FM group: an executive with an end point, two applications with properties/attributes, a connection. */
	private Group group(String path) throws Exception {
		Directory dir = new Directory();
		dir.setUser(user);
		dir.setFullPath(path);
		// The name is the last path segment: "/u/run/daq" gives "daq".
		dir.setName(path.substring(path.lastIndexOf('/') + 1));
		FunctionManagerResource fm = new FunctionManagerResource(dir, "fm", new URI("http://fmhost:8080/urn:rcms-fm:fullpath=/fm,group=g,owner=o"),
				"rcms.fm.resource.qualifiedresource.FunctionManager", "", "");
		XdaqExecutiveResource exe = new XdaqExecutiveResource(dir, "exe", new URI("http://host:40000/urn:xdaq-application:lid=0"),
				"rcms.fm.resource.qualifiedresource.XdaqExecutive", "", "");
		// A single end point object is held by the executive and used on both sides of the
		// connection. The retrieval test checks that this sharing survives storage.
		ConfigEndPoint endPoint = new ConfigEndPoint("host", "41000", "atcp", "i2o", "tcp1");
		exe.setConfigEndpoints(new ArrayList<ConfigEndPoint>(Arrays.asList(endPoint)));
		XdaqApplicationResource evm = app(dir, exe, "evb::EVM", 50);
		XdaqApplicationResource ru = app(dir, exe, "evb::RU", 51);
		Group group = new Group();
		group.setDirectory(dir);
		group.setThisResource(fm);
		group.addChildResource(exe);
		group.addChildResource(evm);
		group.addChildResource(ru);
		group.addConfigConnection(new XdaqConfigConnection(evm, endPoint, ru, endPoint));
		return group;
	}

	/**
	 * The lid goes into both the URI and the threshold property. RU 51 gets "51", which the
	 * configurations test reads back. Applications are appended to the executive in call order, so
	 * EVM is application 0 and RU is application 1.
	 */
	private XdaqApplicationResource app(Directory dir, XdaqExecutiveResource exe, String className, int lid) throws Exception {
		XdaqApplicationResource app = new XdaqApplicationResource(dir, className,
				new URI("http://host:40000/urn:xdaq-application:lid=" + lid),
				"rcms.fm.resource.qualifiedresource.XdaqApplication", "", "");
		app.setClassName(className);
		app.setInstance(0);
		app.addProperty(new ConfigProperty("threshold", "unsignedInt", "" + lid));
		app.addAttribute(new ConfigAttribute("network", "tcp1"));
		app.setXdaqExecutiveResourceParent(exe);
		exe.addApplication(app);
		return app;
	}

	private List<String> paths(Directory[] dirs) {
		List<String> paths = new ArrayList<String>();
		for (Directory d : dirs) {
			// A configuration shows as, for example, "/u/run/daq@2". A plain folder shows only its
			// path.
			paths.add(d.getFullPath() + (d.isLinkedToConfiguration() ? "@" + d.getVersion() : ""));
		}
		return paths;
	}

	@Test
	public void homes() throws Exception {
		String other = TestDatabase.newUser("db");
		// A user without a home gets null, not an exception.
		assertNull(rs.getHomeDirectory(other));
		Directory otherHome = rs.addHomeDirectory(other);
		assertEquals("/" + other + "/", otherHome.getFullPath());
		Directory found = rs.getHomeDirectory(other);
		assertEquals("/" + other + "/", found.getFullPath());
		assertEquals(other, new Directory(found).getUser());
		assertEquals(0, rs.lsDirectory(found).length);
		// A second home for the same user is refused by returning null.
		assertNull("a second home", rs.addHomeDirectory(other));
	}

	@Test
	public void folders() throws Exception {
		Directory a = folder(home, "a");
		assertFalse(rs.directoryExist(a, false));
		// makeDirectory returns the object it was given, now updated, and returns null when the
		// folder already exists.
		assertSame(a, rs.makeDirectory(a));
		assertEquals("/" + user + "/a/", a.getFullPath());
		assertTrue(rs.directoryExist(folder(home, "a"), false));
		assertNull("existing folder", rs.makeDirectory(folder(home, "a")));
		rs.makeDirectory(folder(home, "x"));
		// Saving under "a/b/cfg" creates the missing folder b. The two saves become versions 1 and
		// 2 of one configuration.
		rs.addFullConfiguration(group("/" + user + "/a/b/cfg"), "v1");
		rs.addFullConfiguration(group("/" + user + "/a/b/cfg"), "v2");
		// A folder may not take a configuration's name, so existence is checked against
		// configurations as well.
		assertTrue("a configuration name is taken too", rs.directoryExist(folder(home, "a/b/cfg"), false));
		assertNull(rs.makeDirectory(folder(home, "a/b/cfg")));

		// rename: all versions and everything beneath follow; taken names and the home are refused
		assertFalse(rs.renameDirectory("x", a));
		assertFalse(rs.renameDirectory("y", home));
		assertTrue(rs.renameDirectory("c", a));
		assertEquals("/" + user + "/c/", a.getFullPath());
		assertEquals(Arrays.asList("/" + user + "/c/", "/" + user + "/x/"), paths(rs.lsDirectory(home)));
		// Looking up a configuration by path gives its latest version, here 2.
		Directory cfg = rs.getDirectory(user, "/" + user + "/c/b/cfg");
		assertEquals(2, cfg.getVersion());
		// Renaming a configuration moves all of its versions, which is checked by counting two
		// versions under the new name.
		assertTrue(rs.renameDirectory("cfg2", cfg));
		assertEquals(2, rs.getVersionsForDirectory(rs.getDirectory(user, "/" + user + "/c/b/cfg2")).size());

		// copy a folder recursively; refused onto a taken name or into a configuration
		assertFalse(rs.copyDirectory(a, home, "x"));
		assertFalse(rs.copyDirectory(a, rs.getDirectory(user, "/" + user + "/c/b/cfg2"), "d"));
		assertFalse(rs.copyDirectory(a, home, ""));
		assertTrue(rs.copyDirectory(a, home, "d"));
		Directory d = rs.getDirectory(user, "/" + user + "/d/");
		assertEquals("d", d.getName());
		// The listing of d shows only folder b. Its configuration is copied with both versions,
		// and the source keeps its own two.
		assertEquals(Arrays.asList("/" + user + "/d/b/"), paths(rs.lsDirectory(d)));
		assertEquals(2, rs.getDirectory(user, "/" + user + "/d/b/cfg2").getVersion());
		assertEquals(2, rs.getDirectory(user, "/" + user + "/c/b/cfg2").getVersion());

		// remove a folder with all its content
		assertTrue(rs.removeDirectory(d));
		assertNull(rs.getDirectory(user, "/" + user + "/d/b/cfg2"));
		assertNull(rs.getDirectory(user, "/" + user + "/d/"));
		assertEquals(Arrays.asList("/" + user + "/c/", "/" + user + "/x/"), paths(rs.lsDirectory(home)));

		// LIKE wildcards in a name are plain characters: removing "c_" leaves "cx"
		rs.makeDirectory(folder(home, "cx"));
		// makeDirectory returns the new directory, so it can be passed straight to
		// removeDirectory.
		assertTrue(rs.removeDirectory(rs.makeDirectory(folder(home, "c_"))));
		assertNotNull(rs.getDirectory(user, "/" + user + "/cx/"));
	}

	@Test
	public void configurations() throws Exception {
		String path = "/" + user + "/run/daq";
		Group full = group(path);
		// The first save is version 1, linked to a full configuration and given a database id.
		assertTrue(rs.addFullConfiguration(full, "first"));
		Directory v1 = full.getDirectory();
		assertEquals(1, v1.getVersion());
		assertTrue(v1.isLinkedToFullConfiguration());
		assertTrue(v1.getId() > 0);
		Group light = group(path);
		// A light save at the same path becomes the next version, 2.
		assertTrue(rs.addLightConfiguration(light, "second"));
		assertEquals(2, light.getDirectory().getVersion());
		assertTrue(light.getDirectory().isLinkedToLightConfiguration());

		// the missing folder was created; the configuration is listed once, as its latest version
		Directory run = rs.getDirectory(user, "/" + user + "/run/");
		assertNotNull(run);
		// The parent lists the configuration once, at its latest version. Listing the
		// configuration itself gives nothing.
		assertEquals(Arrays.asList(path + "@2"), paths(rs.lsDirectory(run)));
		assertEquals(0, rs.lsDirectory(rs.getDirectory(user, path)).length);
		assertEquals(2, rs.getDirectory(user, path).getVersion());

		// Versions come back in ascending order, each with its own comment and a modification
		// date.
		List<Directory> versions = rs.getVersionsForDirectory(v1);
		assertEquals(2, versions.size());
		assertEquals(1, versions.get(0).getVersion());
		assertEquals("first", versions.get(0).getVersionComment());
		assertEquals("second", versions.get(1).getVersionComment());
		assertNotNull(versions.get(1).getModificationDate());

		// full round trip of version 1
		Group back = rs.retrieveFullConfiguration(versions.get(0));
		assertEquals(1, back.getDirectory().getVersion());
		assertTrue(back.getDirectory().isLinkedToFullConfiguration());
		assertEquals("fm", back.getThisResource().getName());
		assertEquals(3, back.getNumChildrenResources());
		XdaqExecutiveResource exe = (XdaqExecutiveResource) back.getChildResourceAt(0);
		XdaqApplicationResource ru = (XdaqApplicationResource) back.getChildResourceAt(2);
		assertEquals("evb::RU", ru.getClassName());
		assertEquals("51", ru.getPropertyAt(0).getValue());
		assertEquals("tcp1", ru.getAttributeAt(0).getValue());
		assertSame(ru, exe.getApplicationAt(1));
		assertEquals("41000", exe.getConfigEndpoints().get(0).getPortNumber());
		XdaqConfigConnection connection = (XdaqConfigConnection) back.getConfigConnectionAt(0);
		assertSame(ru, connection.getDestinationResource());
		assertSame(exe.getConfigEndpoints().get(0), connection.getDestinationEndPoint());
		assertTrue(rs.retrieveLightConfiguration(versions.get(1)).getDirectory().isLinkedToLightConfiguration());

		// configuration properties per version
		assertEquals(0, rs.getConfigProperties(v1).size());
		ConfigProperty structure = new ConfigProperty("conf", "structure", "");
		structure.addChildProperty(new ConfigProperty("run", "unsignedInt", "7"));
		assertTrue(rs.addConfigProperties(v1, Arrays.asList(structure)));
		List<ConfigProperty> properties = rs.getConfigProperties(v1);
		assertEquals("7", properties.get(0).getChildrenPropertiesAt(0).getValue());
		assertEquals(0, rs.getConfigProperties(light.getDirectory()).size());

		// copy of version 1 as version 1 of a new configuration; refused onto a taken name
		assertFalse(rs.copyDirectory(v1, run, "daq"));
		assertTrue(rs.copyDirectory(v1, run, "copy"));
		List<Directory> copies = rs.getVersionsForDirectory(rs.getDirectory(user, path.replace("daq", "copy")));
		assertEquals(1, copies.size());
		assertTrue(copies.get(0).isLinkedToFullConfiguration());
		assertEquals("first", copies.get(0).getVersionComment());
		assertEquals(1, rs.getConfigProperties(copies.get(0)).size());

		// removing a version leaves the others; the next version is max + 1
		assertTrue(rs.removeDirectory(light.getDirectory()));
		assertEquals(1, rs.getVersionsForDirectory(v1).size());
		assertNull(rs.retrieveLightConfiguration(light.getDirectory()));
		Group again = group(path);
		rs.addFullConfiguration(again, "third");
		assertEquals(2, again.getDirectory().getVersion());
	}

	@Test
	public void failedSaveLeavesOlderVersionsAlone() throws Exception {
		String path = "/" + user + "/kept";
		Group saved = group(path);
		rs.addFullConfiguration(saved, "v1");
		Group broken = rs.retrieveFullConfiguration(saved.getDirectory());
		// The anonymous subclass holds a plain Object, so the group cannot be serialized and the
		// save throws DBConnectorException.
		broken.addChildResource(new GenericResource() {
			Object notSerializable = new Object();
		});
		try {
			rs.addFullConfiguration(broken, "v2");
			fail("stored a group that can not be serialized");
		} catch (DBConnectorException expected) {
		}
		// what RsViewerPanel does after a failed save
		assertFalse(rs.removeDirectory(broken.getDirectory()));
		assertEquals(1, rs.getVersionsForDirectory(broken.getDirectory()).size());
		// a configuration may not take a folder's name
		rs.makeDirectory(folder(home, "taken"));
		try {
			// Saving a configuration at a folder's path is an exception, not a false return.
			rs.addFullConfiguration(group(path.replace("kept", "taken")), "v1");
			fail("a configuration over a folder");
		} catch (DBConnectorException expected) {
		}
		// nor a folder a configuration's name
		try {
			// The path would make the existing configuration "kept" a folder, so it is refused as
			// well.
			rs.addFullConfiguration(group(path + "/under"), "v1");
			fail("a folder over a configuration");
		} catch (DBConnectorException expected) {
		}
	}

	@Test(expected = DBConnectorException.class)
	public void wrongPassword() throws Exception {
		// A wrong password fails in the constructor itself.
		new RSConnectorMySQL(TestDatabase.url(), TestDatabase.USER, TestDatabase.PASSWORD + "wrong");
	}
}
