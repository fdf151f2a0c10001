package rcms.resourceservice.db;

import java.sql.Connection;
import java.util.List;

import rcms.common.db.DBConnectorException;
import rcms.resourceservice.db.resource.config.ConfigProperty;

/**
* <p/>
* Access to the Resource Service database (RS3): the directory tree of each user (home, folders,
* configuration versions) and the configurations stored in it.
* <p/>
* A user's home is "/user/"; folder paths end in "/", configuration paths do not. Each configuration
* path holds versions 1..n, each full or light, each with its Group and its configuration properties.
*/
public interface RSConnectorIF {

    /**
    * Returns the home directory "/user/" of a user.
    *
    * @param user The user
    * @return the home directory, or null if the user has none yet
    * @throws DBConnectorException If the database can not be read
    */
    Directory getHomeDirectory(String user) throws DBConnectorException;

    /**
    * Creates the home directory "/user/" of a user.
    *
    * @param user The user
    * @return the home directory, or null if it already exists
    * @throws DBConnectorException If the database can not be written
    */
    Directory addHomeDirectory(String user) throws DBConnectorException;

    /**
    * Lists the content of a folder: its sub folders and the latest version of each of its configurations.
    *
    * @param directory The folder
    * @return the content, empty (never null) for a configuration or an empty folder
    * @throws DBConnectorException If the database can not be read
    */
    Directory[] lsDirectory(Directory directory) throws DBConnectorException;

    /**
    * Tells whether a folder or a configuration exists with the user and path of a directory,
    * with or without the trailing "/".
    *
    * @param directory    The directory
    * @param checkVersion true to also require the version of the directory
    * @return true if it exists
    * @throws DBConnectorException If the database can not be read
    */
    boolean directoryExist(Directory directory, boolean checkVersion) throws DBConnectorException;

    /**
    * Creates a folder, and its missing parent folders. The path is normalised to end in "/" and the
    * directory is updated in place.
    *
    * @param directory The folder to create (user and full path)
    * @return the directory, or null if a folder or configuration of that name exists
    * @throws DBConnectorException If the database can not be written
    */
    Directory makeDirectory(Directory directory) throws DBConnectorException;

    /**
    * Renames a folder (and the paths beneath it) or all versions of a configuration.
    *
    * @param newName   The new name
    * @param directory The folder or configuration
    * @return false if the name is empty or taken, the directory is a home or does not exist
    * @throws DBConnectorException If the database can not be written
    */
    boolean renameDirectory(String newName, Directory directory) throws DBConnectorException;

    /**
    * Copies a folder with all its content, or a configuration version as version 1 of a new configuration.
    *
    * @param source       The folder or configuration version to copy
    * @param targetParent The folder to copy into
    * @param newName      The name of the copy
    * @return false if the name is empty or taken, the target is not a folder or the source does not exist
    * @throws DBConnectorException If the database can not be written
    */
    boolean copyDirectory(Directory source, Directory targetParent, String newName) throws DBConnectorException;

    /**
    * Removes a folder with all its content, or one configuration version.
    *
    * @param directory The folder or configuration version
    * @return true if something was removed
    * @throws DBConnectorException If the database can not be written
    */
    boolean removeDirectory(Directory directory) throws DBConnectorException;

    /**
    * Lists the versions of a configuration (for a folder: the folder itself).
    *
    * @param directory The configuration or folder
    * @return the versions, ascending, with their dates and comments
    * @throws DBConnectorException If the database can not be read
    */
    List<Directory> getVersionsForDirectory(Directory directory) throws DBConnectorException;

    /**
    * Returns the latest version of a folder or configuration.
    *
    * @param user     The user
    * @param fullPath The full path
    * @return the latest version, or null if there is none
    * @throws DBConnectorException If the database can not be read
    */
    Directory getDirectory(String user, String fullPath) throws DBConnectorException;

    /**
    * Returns the configuration stored in a version, its Directory carrying that version.
    *
    * @param directory The configuration version
    * @return the configuration, or null if there is none
    * @throws DBConnectorException If the database can not be read
    */
    Group retrieveFullConfiguration(Directory directory) throws DBConnectorException;

    /**
    * Returns the configuration stored in a version, its Directory carrying that version.
    *
    * @param directory The configuration version
    * @return the configuration, or null if there is none
    * @throws DBConnectorException If the database can not be read
    */
    Group retrieveLightConfiguration(Directory directory) throws DBConnectorException;

    /**
    * Returns the configuration properties of a configuration version.
    *
    * @param directory The configuration version
    * @return the properties, empty if none
    * @throws DBConnectorException If the database can not be read
    */
    List<ConfigProperty> getConfigProperties(Directory directory) throws DBConnectorException;

    /**
    * Stores a group as a new full version at the path of its directory, creating missing folders;
    * the directory of the group is updated in place.
    *
    * @param group   The configuration
    * @param comment The version comment
    * @return true if stored
    * @throws DBConnectorException If the configuration can not be stored
    */
    boolean addFullConfiguration(Group group, String comment) throws DBConnectorException;

    /**
    * Stores a group as a new light version at the path of its directory, creating missing folders;
    * the directory of the group is updated in place.
    *
    * @param group   The configuration
    * @param comment The version comment
    * @return true if stored
    * @throws DBConnectorException If the configuration can not be stored
    */
    boolean addLightConfiguration(Group group, String comment) throws DBConnectorException;

    /**
    * Sets the configuration properties of a configuration version.
    *
    * @param directory  The configuration version
    * @param properties The properties
    * @return false if the version does not exist
    * @throws DBConnectorException If the database can not be written
    */
    boolean addConfigProperties(Directory directory, List<ConfigProperty> properties) throws DBConnectorException;

    /**
    * Closes the connection.
    *
    * @throws DBConnectorException If the connection can not be closed
    */
    void closeConnection() throws DBConnectorException;

    /**
    * Returns the JDBC connection.
    *
    * @return the connection
    */
    Connection getdbConnection();
}
