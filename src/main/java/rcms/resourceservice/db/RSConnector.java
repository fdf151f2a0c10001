/*
 * Keeps a per-user tree of folders and versioned configurations in the single table RS3_DIRECTORY,
 * where folder paths end in "/" and configuration paths do not. Each public method checks its
 * Directory argument, then hands a lambda to query (plain reads) or to transaction (writes), and
 * both turn any failure into a DBConnectorException. The select and read methods map rows to
 * Directory objects, insert writes a row and reads it back, and makeParents creates the missing
 * folders above a path. Groups and property lists are stored as Java-serialized blobs. The public
 * methods are synchronized because transaction switches auto-commit on the one shared connection.
 */
package rcms.resourceservice.db;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.serial.SerialBlob;

import rcms.common.db.DBConnector;
import rcms.common.db.DBConnectorException;
import rcms.common.db.preparedstatement.type.DBBlob;
import rcms.common.db.preparedstatement.type.DBInt;
import rcms.common.db.preparedstatement.type.DBString;
import rcms.common.db.preparedstatement.type.DBTimestamp;
import rcms.common.db.preparedstatement.type.DBType;
import rcms.resourceservice.db.resource.config.ConfigProperty;

/**
* <p/>
* The JDBC implementation of {@link RSConnectorIF} shared by the MySQL and the Oracle connectors
* (the SQL is the same for both; see rs3-mysql.sql and rs3-oracle.sql).
* <p/>
* The table RS3_DIRECTORY holds one row per version of a directory: a folder (KIND 'D', version 1)
* or a configuration version (KIND 'F' full, 'L' light) with the serialized Group and its
* serialized list of configuration properties.
*/
public abstract class RSConnector implements RSConnectorIF {

    /**
    * The columns describing a directory version
    */
    private static final String COLUMNS = "ID, OWNER, NAME, FULLPATH, VERSION, KIND, VERSION_COMMENT, " +
            "CREATION_DATE, MODIFICATION_DATE";

    /**
    * Selects one version
    */
    private static final String VERSION_OF = "OWNER = ? AND FULLPATH = ? AND VERSION = ?";

    /**
    * Keeps the latest version of each path of the table aliased d
    */
    private static final String LATEST = "d.VERSION = (SELECT MAX(m.VERSION) FROM RS3_DIRECTORY m " +
            "WHERE m.OWNER = d.OWNER AND m.FULLPATH = d.FULLPATH)";

    /**
    * The kinds of rows
    */
    private static final String FOLDER = "D", FULL = "F", LIGHT = "L";

    /**
    * The database connection
    */
    private final DBConnector db;

    /**
    * Work done on the database, translated into a DBConnectorException when it fails.
    */
    private interface Work<T> {
        /**
         * Declared to throw Exception so the lambdas can throw SQL, IO, directory and
         * class-loading exceptions, which query and transaction then translate.
         */
        T run() throws Exception;
    }

    /**
    * Constructor
    *
    * @param db The opened database connection
    */
    protected RSConnector(DBConnector db) {
        this.db = db;
    }

    public synchronized Directory getHomeDirectory(String user)
            throws DBConnectorException {
        // The home folder of user "alice" is stored as "/alice/"; the result is null when no such
        // row exists.
        return query("Can not read the home of " + user,
                () -> first(select("OWNER = ? AND FULLPATH = ?", s(user), s("/" + user + "/"))));
    }

    public synchronized Directory addHomeDirectory(String user)
            throws DBConnectorException {
        Directory home = new Directory();
        try {
            home.setUser(user);
            home.setName(user);
            home.setFullPath("/" + user + "/");
        } catch (DirectoryException e) {
            throw new DBConnectorException("Can not create the home of " + user, e);
        }
        // parentOf("/alice/") is "/", so makeParents creates nothing here. makeDirectory returns
        // null if the home already exists.
        return makeDirectory(home);
    }

    public synchronized Directory[] lsDirectory(Directory directory)
            throws DBConnectorException {
        check(directory);
        // A configuration has no children.
        if (directory.isLinkedToConfiguration()) {
            return new Directory[0];
        }
        // The escaped prefix keeps '%', '_' and '!' in a folder name from acting as wildcards in
        // the LIKE patterns below.
        String prefix = escape(folderPath(directory.getFullPath()));
        // With prefix "/alice/": "/alice/a/" and "/alice/cfg" are kept, while "/alice/a/b/"
        // matches "/alice/%/_%" and is dropped as a grandchild. The <> drops the folder's own row,
        // and LATEST keeps only the newest version of each configuration.
        return query("Can not list " + directory.getFullPath(), () -> select(
                "OWNER = ? AND FULLPATH LIKE ? ESCAPE '!' AND FULLPATH NOT LIKE ? ESCAPE '!' AND FULLPATH <> ? AND " +
                LATEST + " ORDER BY FULLPATH", s(directory.getUser()), s(prefix + "%"), s(prefix + "%/_%"),
                s(folderPath(directory.getFullPath()))).toArray(new Directory[0]));
    }

    public synchronized boolean directoryExist(Directory directory, boolean checkVersion)
            throws DBConnectorException {
        check(directory);
        // With checkVersion, the path is matched in both slash forms at the given version. Without
        // it, any row at the path counts, whatever its version.
        return query("Can not read " + directory.getFullPath(), () -> checkVersion
                ? !select("OWNER = ? AND FULLPATH IN (?, ?) AND VERSION = ?", s(directory.getUser()),
                        s(bare(directory.getFullPath())), s(bare(directory.getFullPath()) + "/"),
                        i(directory.getVersion())).isEmpty()
                : taken(directory.getUser(), directory.getFullPath()));
    }

    public synchronized Directory makeDirectory(Directory directory)
            throws DBConnectorException {
        check(directory);
        String user = directory.getUser();
        // The path is normalized to the folder form, so "/alice/a" and "/alice/a/" both create
        // "/alice/a/".
        String path = folderPath(directory.getFullPath());
        return transaction("Can not create the folder " + path, () -> {
            if (taken(user, path)) {
                // Returns null, not an exception, when a folder or configuration already holds the
                // path; the transaction then commits nothing.
                return null;
            }
            makeParents(user, path);
            Timestamp now = now();
            // Folders always get version 1. assign copies the stored row, including its database
            // ID, into the caller's object.
            assign(directory, insert(user, path, 1, FOLDER, "", now, now, null));
            return directory;
        });
    }

    public synchronized boolean renameDirectory(String newName, Directory directory)
            throws DBConnectorException {
        check(directory);
        String user = directory.getUser();
        String path = path(directory);
        boolean folder = !directory.isLinkedToConfiguration();
        // Names that are empty, blank or contain "/" are refused, and so is the home folder
        // itself.
        if (!validName(newName) || path.equals("/" + user + "/")) {
            return false;
        }
        // For "/alice/a/" renamed to "b", parentOf gives "/alice/" and the target is "/alice/b/".
        // A configuration target gets no trailing slash.
        String target = parentOf(path) + newName + (folder ? "/" : "");
        return transaction("Can not rename " + path, () -> {
            // This update has no version condition, so every version of a configuration moves.
            // Zero rows means the source is missing and false is returned.
            if (taken(user, target) || db.executeUpdate("UPDATE RS3_DIRECTORY SET NAME = ?, FULLPATH = ? " +
                    "WHERE OWNER = ? AND FULLPATH = ?", s(newName), s(target), s(user), s(path)) == 0) {
                return false;
            }
            if (folder) {
                // SUBSTR is 1-based: with the old path "/alice/a/" (length 9),
                // SUBSTR("/alice/a/x", 10) is "x", giving "/alice/b/x". NAME needs no change for
                // descendants, and the folder's own row was already moved by the first update, so
                // it no longer matches.
                db.executeUpdate("UPDATE RS3_DIRECTORY SET FULLPATH = CONCAT(?, SUBSTR(FULLPATH, ?)) " +
                        "WHERE OWNER = ? AND FULLPATH LIKE ? ESCAPE '!'", s(target), i(path.length() + 1), s(user),
                        s(escape(path) + "%"));
            }
            directory.setName(newName);
            directory.setFullPath(target);
            return true;
        });
    }

    public synchronized boolean copyDirectory(Directory source, Directory targetParent, String newName)
            throws DBConnectorException {
        check(source);
        check(targetParent);
        // Only a folder can receive the copy.
        if (!validName(newName) || targetParent.isLinkedToConfiguration()) {
            return false;
        }
        // The copy belongs to the owner of the target folder, which may differ from the source's
        // owner.
        String user = targetParent.getUser();
        boolean folder = !source.isLinkedToConfiguration();
        String path = path(source);
        String target = folderPath(targetParent.getFullPath()) + newName + (folder ? "/" : "");
        Timestamp now = now();
        String insert = "INSERT INTO RS3_DIRECTORY (OWNER, NAME, FULLPATH, VERSION, KIND, VERSION_COMMENT, " +
                "CREATION_DATE, MODIFICATION_DATE, CONFIGURATION, CONFIG_PROPERTIES) ";
        return transaction("Can not copy " + path, () -> {
            if (taken(user, target)) {
                return false;
            }
            if (!folder) {
                // A configuration copy takes only the source's given version and stores it as
                // version 1 at the target, with fresh dates. Success means exactly one row was
                // inserted.
                return db.executeUpdate(insert + "SELECT ?, ?, ?, 1, KIND, VERSION_COMMENT, ?, ?, CONFIGURATION, " +
                        "CONFIG_PROPERTIES FROM RS3_DIRECTORY WHERE " + VERSION_OF + " AND KIND <> 'D'",
                        s(user), s(newName), s(target), t(now), t(now), s(source.getUser()), s(path),
                        i(source.getVersion())) == 1;
            }
            // A folder copy duplicates every row under the source path: subfolders and all
            // configuration versions, with their version numbers kept and both dates reset to now.
            // For source "/alice/a/" and target "/bob/c/", "/alice/a/x" becomes "/bob/c/x". New
            // IDs come from the database.
            if (db.executeUpdate(insert + "SELECT ?, NAME, CONCAT(?, SUBSTR(FULLPATH, ?)), VERSION, KIND, " +
                    "VERSION_COMMENT, ?, ?, CONFIGURATION, CONFIG_PROPERTIES FROM RS3_DIRECTORY " +
                    "WHERE OWNER = ? AND FULLPATH LIKE ? ESCAPE '!'", s(user), s(target), i(path.length() + 1),
                    t(now), t(now), s(source.getUser()), s(escape(path) + "%")) == 0) {
                return false;
            }
            // The copied top row took its NAME from the source row, so it is renamed to the new
            // name here.
            db.executeUpdate("UPDATE RS3_DIRECTORY SET NAME = ? WHERE OWNER = ? AND FULLPATH = ?",
                    s(newName), s(user), s(target));
            return true;
        });
    }

    public synchronized boolean removeDirectory(Directory directory)
            throws DBConnectorException {
        check(directory);
        // A configuration loses only the given version, and KIND <> 'D' keeps a folder row from
        // being hit. A folder is deleted together with everything whose path starts with it. The
        // result is true if any row went.
        return transaction("Can not remove " + directory.getFullPath(), () -> directory.isLinkedToConfiguration()
                ? db.executeUpdate("DELETE FROM RS3_DIRECTORY WHERE " + VERSION_OF + " AND KIND <> 'D'",
                        s(directory.getUser()), s(directory.getFullPath()), i(directory.getVersion())) > 0
                : db.executeUpdate("DELETE FROM RS3_DIRECTORY WHERE OWNER = ? AND FULLPATH LIKE ? ESCAPE '!'",
                        s(directory.getUser()), s(escape(path(directory)) + "%")) > 0);
    }

    public synchronized List<Directory> getVersionsForDirectory(Directory directory)
            throws DBConnectorException {
        check(directory);
        // Versions come oldest first; a folder yields its single row.
        return query("Can not read the versions of " + directory.getFullPath(), () -> select(
                "OWNER = ? AND FULLPATH = ? ORDER BY VERSION", s(directory.getUser()), s(path(directory))));
    }

    public synchronized Directory getDirectory(String user, String fullPath)
            throws DBConnectorException {
        // fullPath must be in the stored form (folders with the trailing "/"), and only the newest
        // version is returned.
        return query("Can not read " + fullPath,
                () -> first(select("OWNER = ? AND FULLPATH = ? AND " + LATEST, s(user), s(fullPath))));
    }

    public synchronized Group retrieveFullConfiguration(Directory directory)
            throws DBConnectorException {
        // Full and light configurations are read from the same column in the same way.
        return retrieveConfiguration(directory);
    }

    public synchronized Group retrieveLightConfiguration(Directory directory)
            throws DBConnectorException {
        return retrieveConfiguration(directory);
    }

    public synchronized List<ConfigProperty> getConfigProperties(Directory directory)
            throws DBConnectorException {
        check(directory);
        return query("Can not read the properties of " + directory.getFullPath(), () -> {
            try (PreparedStatement statement = db.prepareStatement("SELECT CONFIG_PROPERTIES FROM RS3_DIRECTORY " +
                    "WHERE " + VERSION_OF, s(directory.getUser()), s(directory.getFullPath()),
                    i(directory.getVersion()));
                 ResultSet result = statement.executeQuery()) {
                // A missing row or a NULL column both yield null here, and the caller then gets an
                // empty list.
                @SuppressWarnings("unchecked")
                List<ConfigProperty> properties = result.next()
                        ? (List<ConfigProperty>) deserialize(result.getBinaryStream(1)) : null;
                return properties == null ? new ArrayList<ConfigProperty>() : properties;
            }
        });
    }

    public synchronized boolean addFullConfiguration(Group group, String comment)
            throws DBConnectorException {
        // The kind only selects the KIND letter stored with the new version.
        return addConfiguration(group, comment, FULL);
    }

    public synchronized boolean addLightConfiguration(Group group, String comment)
            throws DBConnectorException {
        return addConfiguration(group, comment, LIGHT);
    }

    public synchronized boolean addConfigProperties(Directory directory, List<ConfigProperty> properties)
            throws DBConnectorException {
        check(directory);
        // The list is copied into an ArrayList so the serialized object has one known type. A null
        // list stores NULL. True only if exactly one configuration row was updated.
        return transaction("Can not store the properties of " + directory.getFullPath(), () ->
                db.executeUpdate("UPDATE RS3_DIRECTORY SET CONFIG_PROPERTIES = ? WHERE " + VERSION_OF +
                        " AND KIND <> 'D'", blob(properties == null ? null : new ArrayList<>(properties)),
                        s(directory.getUser()), s(directory.getFullPath()), i(directory.getVersion())) == 1);
    }

    public synchronized void closeConnection()
            throws DBConnectorException {
        db.closeConnection();
    }

    public Connection getdbConnection() {
        return db.getConnection();
    }

    /**
    * Stores a group as a new version at the path of its directory and updates the directory in place.
    * The new version number is set first, so that removing the group's directory after a failure
    * (as the viewer does) does not remove an older version.
    *
    * @param group   The configuration
    * @param comment The version comment
    * @param kind    FULL or LIGHT
    * @return true
    * @throws DBConnectorException If the configuration can not be stored
    */
    private boolean addConfiguration(Group group, String comment, String kind)
            throws DBConnectorException {
        // A group without a directory of its own falls back to its function manager's directory
        // (see Group.getDirectory).
        Directory directory = group == null ? null : group.getDirectory();
        check(directory);
        String user = directory.getUser();
        // Configurations are stored without a trailing slash.
        String path = bare(directory.getFullPath());
        return transaction("Can not store the configuration " + path, () -> {
            Timestamp now = now();
            Timestamp created = now;
            int version = 1;
            try (PreparedStatement statement = db.prepareStatement("SELECT MAX(VERSION), MIN(CREATION_DATE) " +
                    "FROM RS3_DIRECTORY WHERE OWNER = ? AND FULLPATH = ?", s(user), s(path));
                 ResultSet result = statement.executeQuery()) {
                // MAX and MIN always return one row, with NULLs when no version exists yet. In
                // that case the configuration starts at version 1, created now. With versions 1 to
                // 3 stored, the new one is 4 and keeps the creation date of the oldest.
                if (result.next() && result.getTimestamp(2) != null) {
                    version = result.getInt(1) + 1;
                    created = result.getTimestamp(2);
                }
            }
            directory.setId(-1);
            directory.setVersion(version);
            // Unlike a folder, an existing configuration path is not refused; a new version is
            // simply added. Only a folder at the same name blocks the insert.
            if (first(select("OWNER = ? AND FULLPATH = ?", s(user), s(path + "/"))) != null) {
                throw new DBConnectorException("A folder exists at " + path);
            }
            makeParents(user, path);
            directory.setFullPath(path);
            directory.setName(nameOf(path));
            directory.setLinkedToFullConfiguration(FULL.equals(kind));
            directory.setLinkedToLightConfiguration(LIGHT.equals(kind));
            directory.setVersionComment(comment);
            directory.setCreationDate(created);
            directory.setModificationDate(now);
            // The group is serialized with its directory as filled in above, ID -1 included.
            // retrieveConfiguration overwrites those fields from the row, and assign gives the
            // caller the real ID.
            assign(directory, insert(user, path, version, kind, comment, created, now, group));
            return true;
        });
    }

    /**
    * Reads the Group of a configuration version; its directory is updated in place with the stored version.
    *
    * @param directory The configuration version
    * @return the Group, or null if there is none
    * @throws DBConnectorException If the database can not be read
    */
    private Group retrieveConfiguration(Directory directory)
            throws DBConnectorException {
        check(directory);
        return query("Can not read the configuration " + directory.getFullPath(), () -> {
            try (PreparedStatement statement = db.prepareStatement("SELECT " + COLUMNS + ", CONFIGURATION " +
                    "FROM RS3_DIRECTORY WHERE " + VERSION_OF + " AND KIND <> 'D'", s(directory.getUser()),
                    s(directory.getFullPath()), i(directory.getVersion()));
                 ResultSet result = statement.executeQuery()) {
                // No row for that version, or a folder row, gives null.
                if (!result.next()) {
                    return null;
                }
                Directory stored = read(result);
                // A NULL CONFIGURATION column makes deserialize return null.
                Group group = (Group) deserialize(result.getBinaryStream("CONFIGURATION"));
                if (group != null && group.getDirectory() != null) {
                    // The stored row is authoritative over the serialized copy, so the returned
                    // directory carries the row's ID, path, version and dates.
                    assign(group.getDirectory(), stored);
                } else if (group != null) {
                    // setDirectory may reject the stored directory with a GroupException, which
                    // query reports as a DBConnectorException.
                    group.setDirectory(stored);
                }
                return group;
            }
        });
    }

    /**
    * Creates the missing folders above a path, from the top; refused where a configuration has a folder's name.
    *
    * @param user The owner
    * @param path A folder or configuration path
    * @throws Exception If the database can not be written
    */
    private void makeParents(String user, String path)
            throws Exception {
        String parent = parentOf(path);
        // Recursion stops at "/". For "/alice/a/b/cfg", the call checks "/alice/a/b/", then
        // "/alice/a/", then "/alice/"; missing folders are inserted as the calls return, so the
        // topmost is inserted first.
        if (parent.length() > 1 && first(select("OWNER = ? AND FULLPATH = ?", s(user), s(parent))) == null) {
            // The exact folder row is absent here, so a hit from taken can only be a configuration
            // at the bare path.
            if (taken(user, parent)) {
                throw new DBConnectorException("A configuration exists at " + bare(parent));
            }
            makeParents(user, parent);
            Timestamp now = now();
            insert(user, parent, 1, FOLDER, "", now, now, null);
        }
    }

    /**
    * Inserts a row and reads it back.
    *
    * @return the stored directory version
    * @throws Exception If the row can not be written
    */
    private Directory insert(String user, String path, int version, String kind, String comment,
            Timestamp created, Timestamp modified, Group group)
            throws Exception {
        // Folders pass a null group, so their CONFIGURATION column is NULL. CONFIG_PROPERTIES is
        // not set here.
        db.executeUpdate("INSERT INTO RS3_DIRECTORY (OWNER, NAME, FULLPATH, VERSION, KIND, VERSION_COMMENT, " +
                "CREATION_DATE, MODIFICATION_DATE, CONFIGURATION) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                s(user), s(nameOf(path)), s(path), i(version), s(kind), s(comment), t(created), t(modified),
                blob(group));
        // Reading back by owner, path and version returns the ID the database generated; if
        // several rows match, the first one is used.
        return first(select(VERSION_OF, s(user), s(path), i(version)));
    }

    /**
    * Tells whether a folder or a configuration exists at a path, with or without the trailing "/".
    */
    private boolean taken(String user, String path)
            throws Exception {
        // Both "/alice/a/" and "/alice/a" look up "/alice/a" and "/alice/a/", so a folder and a
        // configuration can never share a name.
        return first(select("OWNER = ? AND FULLPATH IN (?, ?)", s(user), s(bare(path)), s(bare(path) + "/"))) != null;
    }

    /**
    * Selects directory versions.
    *
    * @param where  The condition on the table aliased d, with an ORDER BY if needed
    * @param params The parameters of the condition
    * @return the directory versions
    * @throws Exception If the database can not be read
    */
    private List<Directory> select(String where, DBType... params)
            throws Exception {
        List<Directory> directories = new ArrayList<Directory>();
        // The condition may refer to the alias d, which LATEST needs.
        try (PreparedStatement statement = db.prepareStatement("SELECT " + COLUMNS + " FROM RS3_DIRECTORY d WHERE " +
                where, params);
             ResultSet result = statement.executeQuery()) {
            while (result.next()) {
                directories.add(read(result));
            }
        }
        return directories;
    }

    /**
    * Reads the directory version of the current row.
    */
    private static Directory read(ResultSet result)
            throws SQLException, DirectoryException {
        // Rows of KIND 'D' leave both configuration flags false.
        Directory directory = new Directory();
        directory.setId(result.getInt("ID"));
        directory.setUser(result.getString("OWNER"));
        directory.setName(result.getString("NAME"));
        directory.setFullPath(result.getString("FULLPATH"));
        directory.setVersion(result.getInt("VERSION"));
        directory.setLinkedToFullConfiguration(FULL.equals(result.getString("KIND")));
        directory.setLinkedToLightConfiguration(LIGHT.equals(result.getString("KIND")));
        directory.setVersionComment(result.getString("VERSION_COMMENT"));
        directory.setCreationDate(result.getTimestamp("CREATION_DATE"));
        directory.setModificationDate(result.getTimestamp("MODIFICATION_DATE"));
        return directory;
    }

    /**
    * Copies the stored fields of a directory version into another Directory object.
    */
    private static void assign(Directory to, Directory from)
            throws DirectoryException {
        // Copies only the row fields; the stored Group and properties are not part of a Directory.
        to.setId(from.getId());
        to.setUser(from.getUser());
        to.setName(from.getName());
        to.setFullPath(from.getFullPath());
        to.setVersion(from.getVersion());
        to.setLinkedToFullConfiguration(from.isLinkedToFullConfiguration());
        to.setLinkedToLightConfiguration(from.isLinkedToLightConfiguration());
        to.setVersionComment(from.getVersionComment());
        to.setCreationDate(from.getCreationDate());
        to.setModificationDate(from.getModificationDate());
    }

    /**
    * Runs a read.
    */
    private <T> T query(String what, Work<T> work)
            throws DBConnectorException {
        // Runs in whatever auto-commit state the connection is in; outside transaction, that is
        // auto-commit.
        try {
            return work.run();
        } catch (Exception e) {
            throw failure(what, e);
        }
    }

    /**
    * Runs work in one transaction: all or nothing.
    */
    private <T> T transaction(String what, Work<T> work)
            throws DBConnectorException {
        try {
            // Early returns of false or null from the work still commit, which is harmless because
            // nothing was written on those paths.
            db.beginTransaction();
            T result = work.run();
            db.commit();
            return result;
        } catch (Exception e) {
            try {
                // Also reached when commit itself fails. DBConnector.rollback restores
                // auto-commit.
                db.rollback();
            } catch (SQLException rollbackFailure) {
                // A failing rollback is attached as suppressed so the original cause is the one
                // reported.
                e.addSuppressed(rollbackFailure);
            }
            throw failure(what, e);
        }
    }

    private static DBConnectorException failure(String what, Exception e) {
        // A DBConnectorException passes through unchanged, so messages such as "A folder exists at
        // ..." reach the caller without the prefix.
        return e instanceof DBConnectorException ? (DBConnectorException) e
                : new DBConnectorException(what + " : " + e.getMessage(), e);
    }

    /**
    * Checks that a directory names a user and an absolute path.
    */
    private static void check(Directory directory)
            throws DBConnectorException {
        // Only the owner and the path are checked; the version is not.
        if (directory == null || directory.getUser() == null || directory.getFullPath() == null ||
                !directory.getFullPath().startsWith("/")) {
            throw new DBConnectorException("The directory needs a user and a full path starting with '/'");
        }
    }

    private static boolean validName(String name) {
        // "a/b" is refused because it would create a nested path instead of a name.
        return name != null && !name.trim().isEmpty() && !name.contains("/");
    }

    /** The path of a directory as stored: folders end in "/" */
    private static String path(Directory directory) {
        // Configurations keep their path as given, while folders get the trailing "/".
        return directory.isLinkedToConfiguration() ? directory.getFullPath() : folderPath(directory.getFullPath());
    }

    private static String folderPath(String path) {
        return path.endsWith("/") ? path : path + "/";
    }

    private static String bare(String path) {
        // "/alice/a/" becomes "/alice/a"; a path without a trailing slash is unchanged.
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private static String nameOf(String path) {
        // nameOf("/alice/a/") and nameOf("/alice/a") are both "a".
        return bare(path).substring(bare(path).lastIndexOf('/') + 1);
    }

    private static String parentOf(String path) {
        // parentOf("/alice/a/b") is "/alice/a/", and parentOf("/alice/") is "/".
        return bare(path).substring(0, bare(path).lastIndexOf('/') + 1);
    }

    /** Escapes a LIKE pattern with '!' (the same in MySQL and Oracle) */
    private static String escape(String pattern) {
        // "!" must be doubled first, or the escapes added for '%' and '_' would be doubled too.
        // For example, "a_b%" becomes "a!_b!%".
        return pattern.replace("!", "!!").replace("%", "!%").replace("_", "!_");
    }

    private static Directory first(List<Directory> directories) {
        return directories.isEmpty() ? null : directories.get(0);
    }

    private static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }

    private static DBString s(String value) {
        return new DBString(value);
    }

    private static DBInt i(int value) {
        return new DBInt(value);
    }

    private static DBTimestamp t(Timestamp value) {
        return new DBTimestamp(value);
    }

    /** Serializes an object into a blob parameter (null stays null) */
    private static DBBlob blob(Object value)
            throws IOException, SQLException {
        if (value == null) {
            // A DBBlob holding null is bound as SQL NULL by DBConnector.
            return new DBBlob(null);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed, and so flushed, before toByteArray reads the bytes.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        return new DBBlob(new SerialBlob(bytes.toByteArray()));
    }

    private static Object deserialize(InputStream stream)
            throws IOException, ClassNotFoundException {
        // JDBC returns a null stream for a NULL column.
        if (stream == null) {
            return null;
        }
        // Each blob holds exactly one serialized object.
        try (ObjectInputStream in = new ObjectInputStream(stream)) {
            return in.readObject();
        }
    }
}
