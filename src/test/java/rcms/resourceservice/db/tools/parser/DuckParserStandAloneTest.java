/*
 * Runs DuckParserStandAlone in a child JVM against the test database, then reads back through its
 * own connection what RS3 holds. setUp connects, makes a new user and writes a copy of the example
 * file for that user into a temporary folder. Each test starts the tool through run(), with
 * arguments from dbArgs() or from a DUCK.properties file in the working directory. Successes are
 * checked by assertExampleStored, which walks the stored tree down to properties and the
 * connection. Failures are checked by the printed message, the exit code and the user having no
 * home directory.
 */
package rcms.resourceservice.db.tools.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rcms.resourceservice.db.Directory;
import rcms.resourceservice.db.Group;
import rcms.resourceservice.db.RSConnectorIF;
import rcms.resourceservice.db.TestDatabase;
import rcms.resourceservice.db.resource.fm.FunctionManagerResource;
import rcms.resourceservice.db.resource.service.JobControlResource;
import rcms.resourceservice.db.resource.xdaq.XdaqApplicationResource;
import rcms.resourceservice.db.resource.xdaq.XdaqExecutiveResource;
import rcms.resourceservice.db.xdaq.config.XdaqConfigConnection;

/**
 * DuckParserStandAlone run as a user runs it (a separate JVM, since it calls System.exit), on the example
 * DUCK file of the project, against the test database.
 */
public class DuckParserStandAloneTest {

    /**
     * Serves both as the working directory of the child JVM and as the place of the example copy;
     * JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Connection of this JVM, used only to read back what the child stored; closed in tearDown.
     */
    private RSConnectorIF rs;
    private String user;
    private File example;

    @Before
    public void setUp() throws Exception {
        rs = TestDatabase.connect();
        // Each test stores under its own new user, so the checks on version 1 and on a missing
        // home directory are not disturbed by other runs.
        user = TestDatabase.newUser("duck");
        // the example DUCK file, stored for a fresh user
        String xml = new String(Files.readAllBytes(new File("examples/example.xml").toPath()), StandardCharsets.UTF_8);
        example = tmp.newFile("example.xml");
        // Only the exact text user="rs3" is replaced; if the example names its user differently,
        // the copy keeps it and the lookups under the new user find nothing.
        Files.write(example.toPath(), xml.replace("user=\"rs3\"", "user=\"" + user + "\"").getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() throws Exception {
        rs.closeConnection();
    }

    /** Runs DuckParserStandAlone in its own JVM in the given working directory; returns its output and exit code. */
    private String run(File workingDirectory, String... args) throws Exception {
        // Class path entries are made absolute because the child runs in another working
        // directory, where relative entries would resolve elsewhere.
        StringBuilder cp = new StringBuilder();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            cp.append(new File(entry).getAbsolutePath()).append(File.pathSeparator);
        }
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
                "-cp", cp.toString(), DuckParserStandAlone.class.getName()));
        command.addAll(Arrays.asList(args));
        // Standard error is merged into the output so that error messages can be matched in the
        // same string as normal output.
        Process process = new ProcessBuilder(command).directory(workingDirectory).redirectErrorStream(true).start();
        // Closing the child's standard input gives it end of input at once, so a read from the
        // console cannot block the test.
        process.getOutputStream().close();
        // The output is read to its end before waiting, so the child cannot stall on a full pipe;
        // the 60 second wait then fails with the output as its message.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(output, process.waitFor(60, TimeUnit.SECONDS));
        // The exit code is appended as a last line, so tests check it with endsWith, e.g.
        // "...\nexit 255".
        return output + "\nexit " + process.exitValue();
    }

    private String[] dbArgs(String xml, String comment) {
        // Positional order is file, host, port, database, login, password, database type, then -c
        // and the comment; index 5 is the password.
        return new String[] {xml, TestDatabase.HOST, TestDatabase.PORT, TestDatabase.DB, TestDatabase.USER,
                TestDatabase.PASSWORD, "mysql", "-c", comment};
    }

    private String path() {
        // The path attribute of the example, examples/evb, under the user's home folder: for user
        // u this gives "/u/examples/evb".
        return "/" + user + "/examples/evb";
    }

    /** The example as RS3 gives it back: its FMs, executive, applications, properties, connection. */
    private void assertExampleStored(int version, String comment) throws Exception {
        Directory dir = rs.getDirectory(user, path());
        assertEquals(version, dir.getVersion());
        assertEquals(comment, dir.getVersionComment());
        assertTrue(dir.isLinkedToFullConfiguration());
        // Child indexes follow the order of the example: resource 0 of the top FM is the Job
        // Control, resource 1 is the EvbFM.
        Group top = rs.retrieveFullConfiguration(dir);
        assertEquals("TopFM", top.getThisResource().getName());
        assertEquals("physics", top.getThisResource().getPropertyAt(0).getValue());
        assertTrue(top.getChildResourceAt(0) instanceof JobControlResource);
        Group evb = top.getChildGroupAt(0);
        // assertSame: the group's own resource must be the same object as the child resource, not
        // an equal copy.
        assertSame(evb.getThisResource(), top.getChildResourceAt(1));
        assertEquals("EvbFM", evb.getThisResource().getName());
        assertTrue(((FunctionManagerResource) evb.getThisResource()).getURN().toString().contains(path()));
        XdaqExecutiveResource exe = (XdaqExecutiveResource) evb.getChildResourceAt(0);
        assertEquals("/opt/xdaq/share/evb/profile.xml", exe.getConfigFile());
        assertEquals("41000", exe.getConfigEndpoints().get(0).getPortNumber());
        XdaqApplicationResource evm = (XdaqApplicationResource) evb.getChildResourceAt(1);
        XdaqApplicationResource ru = (XdaqApplicationResource) evb.getChildResourceAt(2);
        assertEquals(Arrays.asList(evm, ru), exe.getApplications());
        assertEquals("20", evm.getPropertyAt(0).getValue());
        // The value of the second child of the RU's second property.
        assertEquals("513", ru.getPropertyAt(1).getChildrenPropertiesAt(1).getValue());
        XdaqConfigConnection connection = (XdaqConfigConnection) top.getConfigConnectionAt(0);
        // Source, destination and end point of the stored connection must be the very objects
        // found in the tree, so references are resolved and not duplicated.
        assertSame(evm, connection.getSourceResource());
        assertSame(ru, connection.getDestinationResource());
        assertSame(exe.getConfigEndpoints().get(0), connection.getDestinationEndPoint());
        assertEquals("An event builder example", rs.getConfigProperties(dir).get(0).getValue());
    }

    @Test
    public void argumentsStoreOneVersionPerRunWithItsComment() throws Exception {
        // Two runs on the same path: the second adds version 2 to the same directory, and each
        // version keeps the comment of its own run.
        String output = run(tmp.getRoot(), dbArgs(example.getPath(), "first"));
        assertTrue(output, output.contains("Parsing done successfully."));
        assertExampleStored(1, "first");

        output = run(tmp.getRoot(), dbArgs(example.getPath(), "second"));
        assertTrue(output, output.contains("Parsing done successfully."));
        assertExampleStored(2, "second");
    }

    @Test
    public void duckPropertiesInTheWorkingDirectory() throws Exception {
        // The properties file sits in the working directory of the child, which then needs only
        // the file name, resolved against that directory.
        FileWriter properties = new FileWriter(tmp.newFile("DUCK.properties"));
        properties.write("rs3Db.hostname=" + TestDatabase.HOST + "\nrs3Db.port=" + TestDatabase.PORT
                + "\nrs3Db.name=" + TestDatabase.DB + "\nrs3Db.loginName=" + TestDatabase.USER
                + "\nrs3Db.password=" + TestDatabase.PASSWORD + "\nrs3Db.type=mysql\n");
        properties.close();

        String output = run(tmp.getRoot(), "example.xml", "-c", "from DUCK.properties");
        assertTrue(output, output.contains("Parsing done successfully."));
        assertExampleStored(1, "from DUCK.properties");
    }

    @Test
    public void aFileThatBreaksTheSchemaIsRefusedAndNothingStored() throws Exception {
        String xml = new String(Files.readAllBytes(example.toPath()), StandardCharsets.UTF_8);
        // Removing the RU's className breaks the schema, so parsing fails before anything is
        // written.
        Files.write(example.toPath(), xml.replace(" className=\"evb::RU\"", "").getBytes(StandardCharsets.UTF_8));

        String output = run(tmp.getRoot(), dbArgs(example.getPath(), "bad"));
        // (?s) lets .* run across line breaks of the output.
        assertTrue(output, output.matches("(?s).*Parsing failed : .*className.*"));
        assertNull(rs.getHomeDirectory(user));
    }

    @Test
    public void aWrongArgumentCountOrPasswordFailsWithAnExitCode() throws Exception {
        // "-c" without its comment gives a wrong argument count.
        String output = run(tmp.getRoot(), example.getPath(), "-c");
        assertTrue(output, output.contains("Invalid number of arguments") && output.endsWith("exit 255"));

        String[] args = dbArgs(example.getPath(), "wrong password");
        // Only the password differs; the connection fails, the tool exits with 255, and the user
        // gets no home directory.
        args[5] = "wrong";
        output = run(tmp.getRoot(), args);
        assertTrue(output, output.contains("Parsing failed.") && output.endsWith("exit 255"));
        assertNull(rs.getHomeDirectory(user));
    }
}
