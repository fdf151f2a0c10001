package rcms.resourceservice.db;

import java.io.Serializable;
import java.util.Date;

import rcms.util.logger.RCMSLogger;


/**
* <p/>
* This is the description of the directory table. Use it to get and set the directory
* information.
*
*/
public class Directory
        implements Serializable {

    /**
    * For serialization
    */
    private static final long serialVersionUID = 1L;

    // begin variables

    /**
    * The name of the directory
    */
    private String name = null;

    /**
    * The user who created the directory
    */
    private String user = null;

    /**
    * The parent directory
    */
    private Directory parent = null;

    /**
    * The directory id
    */
    private int id = -1;

    /**
    * The full path of the directory
    */
    private String fullPath = null;

    /**
    * True if there is one or more full configurations are involved
    */
    private boolean isLinkedToFullConfiguration = false;

    /**
    * True if there is one or more light configuration are involved
    */
    private boolean isLinkedToLightConfiguration = false;

    /**
    * The creation date
    */
    private Date creationDate = null;

    /**
    * The modification date
    */
    private Date modificationDate = null;

    /**
    * The version of the entry
    */
    private int version = -1;

    /**
    * The version comment
    */
    private String versionComment = "";

    /**
    * The logger
    */
    private static RCMSLogger logger = new RCMSLogger(Directory.class);
    // end variables


    /**
    * Constructor
    */
    public Directory() {
    }

    /**
    * Constructor with a directory as argument, copies the directory and its parents
    *
    * @param dir The directory to copy
    * @throws DirectoryException If a problem occurs
    */
    public Directory(Directory dir)
            throws DirectoryException {
        // The copy is deep along the parent chain. Each ancestor is copied by the recursive call
        // below and must pass the same checks, or the whole copy throws.
        if (dir != null) {
            // Id and link flags are copied without checks. The id stays as given, including -1 or
            // 0, which isValid does not count as an id.
            id = dir.getId();
            isLinkedToFullConfiguration = dir.isLinkedToFullConfiguration();
            isLinkedToLightConfiguration = dir.isLinkedToLightConfiguration();
            // Only null and the exact empty string are rejected, so a name made of spaces passes.
            // The same rule applies to user and fullPath here and in their setters.
            if (dir.getName() != null && !dir.getName().equals("")) {
                name = dir.getName();
            } else {
                String msg = "Problem in Directory : name is null or empty ";
                logger.error(msg);
                throw new DirectoryException(msg);
            }
            if (dir.getUser() != null && !dir.getUser().equals("")) {
                user = dir.getUser();
            } else {
                String msg = "Problem in Directory : user is null or empty ";
                logger.error(msg);
                throw new DirectoryException(msg);
            }
            if (dir.getFullPath() != null && !dir.getFullPath().equals("")) {
                fullPath = dir.getFullPath();
            } else {
                String msg = "Problem in Directory : fullPath is null or empty ";
                logger.error(msg);
                throw new DirectoryException(msg);
            }
            // Dates are shared, not copied. java.util.Date is mutable, so changing a date on the
            // source or on the copy changes both. Null dates are allowed.
            creationDate = dir.getCreationDate();
            modificationDate = dir.getModificationDate();
            version = dir.getVersion();
            // versionComment is kept non-null. A null source comment becomes the empty string,
            // matching setVersionComment.
            if (dir.getVersionComment() != null) {
                versionComment = dir.getVersionComment();
            } else {
                versionComment = "";
            }
            if (dir.getParent() != null) {
                // Recursion depth equals the number of ancestors. A parent that fails validation
                // makes this constructor throw, even if this directory itself is valid.
                parent = new Directory(dir.getParent());
            }
        } else {
            // A null source is an error rather than producing an empty directory. The no-argument
            // constructor gives an empty one.
            String msg =
                "Problems in Directory : The Directory to copy is null ";
            logger.error(msg);
            throw new DirectoryException(msg);
        }
    } // end Directory(Directory dir)

    /**
    * Returns the Id of the directory.
    *
    * @return Integer the id.
    */
    public int getId() {
        return id;
    }

    /**
    * Sets the directory id
    *
    * @param id int the id.
    */
    public void setId(int id) {
        this.id = id;
    }

    /**
    * Returns true if this directory is linked to a configuration
    *
    * @return true if this directory is linked to a configuration
    */
    public boolean isLinkedToConfiguration() {
        // True if either flag is set. There is no separate stored field for the combined state.
        return (isLinkedToFullConfiguration || isLinkedToLightConfiguration);
    }

    /**
    * Returns true if this directory is linked to a full configuration
    *
    * @return true if this directory is linked to a full configuration
    */
    public boolean isLinkedToFullConfiguration() {
        return isLinkedToFullConfiguration;
    }

    /**
    * Returns true if this directory is linked to a light configuration
    *
    * @return true if this directory is linked to a light configuration
    */
    public boolean isLinkedToLightConfiguration() {
        return isLinkedToLightConfiguration;
    }

    /**
    * Sets isLinkedToFullConfiguration field to true or false
    *
    * @param isLinkedToFullConfiguration The boolean to set
    */
    public void setLinkedToFullConfiguration(boolean isLinkedToFullConfiguration) {
        this.isLinkedToFullConfiguration = isLinkedToFullConfiguration;
    }

    /**
    * Sets isLinkedToLightConfiguration field to true or false
    *
    * @param isLinkedToLightConfiguration The boolean to set
    */
    public void setLinkedToLightConfiguration(boolean isLinkedToLightConfiguration) {
        this.isLinkedToLightConfiguration = isLinkedToLightConfiguration;
    }

    /**
    * Return the name of the directory.
    *
    * @return String the name of the directory.
    */
    public String getName() {
        return name;
    }

    /**
    * Set the name of the directory.
    *
    * @param name String the name of the directory.
    * @throws DirectoryException If a problem occurs
    */
    public void setName(String name)
            throws DirectoryException {
        // Whitespace-only names are accepted. On failure the old name is kept and the exception is
        // thrown after logging.
        if (name != null && !name.equals("")) {
            this.name = name;
        } else {
            String msg = "Problem in setName : name is null or empty ";
            logger.error(msg);
            throw new DirectoryException(msg);
        }
    }

    /**
    * Returns the user which has created the directory.
    *
    * @return String the user which has created the directory
    */
    public String getUser() {
        return user;
    }

    /**
    * Sets the user
    *
    * @param user The user which has created the directory
    * @throws DirectoryException If a problem occurs
    */
    public void setUser(String user)
            throws DirectoryException {
        if (user != null && !user.equals("")) {
            this.user = user;
        } else {
            String msg = "Problem in setUser : user is null or empty ";
            logger.error(msg);
            throw new DirectoryException(msg);
        }
    }

    /**
    * Returns the parent directory
    *
    * @return Directory the parent directory
    */
    public Directory getParent() {
        return parent;
    }

    /**
    * Sets the parent
    *
    * @param parent the parent directory to set
    */
    public void setParent(Directory parent) {
        // Unlike the copy constructor, no copy or check is made here. The given directory is
        // shared, and null clears the parent.
        this.parent = parent;
    }

    /**
    * Returns the full path of the directory
    *
    * @return String the full path of the directory
    */
    public String getFullPath() {
        return fullPath;
    }

    /**
    * Sets the full path off the directory
    *
    * @param fullPath The full path to set
    * @throws DirectoryException If a problem occurs
    */
    public void setFullPath(String fullPath)
            throws DirectoryException {
        if (fullPath != null && !fullPath.equals("")) {
            this.fullPath = fullPath;
        } else {
            String msg =
                "Problem in setFullPath : fullPath is null or empty ";
            logger.error(msg);
            throw new DirectoryException(msg);
        }
    }

    /**
    * Returns the creation date of the directory
    *
    * @return Date the creation date of the directory
    */
    public Date getCreationDate() {
        return creationDate;
    }

    /**
    * Sets the creation date of the directory
    *
    * @param creationDate The creation date to set
    */
    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    /**
    * Returns the modification date of the directory
    *
    * @return Date The modification date of the directory
    */
    public Date getModificationDate() {
        return modificationDate;
    }

    /**
    * Sets the modification date of the directory
    *
    * @param modificationDate The modification date to set
    */
    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    /**
    * Returns the version of the directory
    *
    * @return int The version of the directory
    */
    public int getVersion() {
        return version;
    }

    /**
    * Sets the version of the directory
    *
    * @param version The version to set
    */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
    * Returns the version comment of the directory
    *
    * @return String The version of comment of the directory
    */
    public String getVersionComment() {
        return versionComment;
    }

    /**
    * Sets the version comment of the directory
    *
    * @param versionComment The version comment to set
    */
    public void setVersionComment(String versionComment) {
        // Together with the empty default and the copy constructor, this keeps getVersionComment
        // from ever returning null.
        if (versionComment != null) {
            this.versionComment = versionComment;
        } else {
            this.versionComment = "";
        }
    }

    /**
    * toString method
    *
    * @return the name of the directory
    */
    @Override
    public String toString() {
        // A directory made with the no-argument constructor has no name yet, so this returns null
        // until setName succeeds.
        return name;
    }

    /**
    * Retreives additional information as string.
    *
    * @return a <code>String</code> containing additional information.
    */
    public String getInfo() {
        String info = "";
        if (name != null) {
            info += "Name: " + name + "\n";
        }

        if (user != null) {
            info += "User: " + user + "\n";
        }

        // Unlike name and user, fullPath and the parent's path are printed even when null, showing
        // as the text null. An unset id shows as -1.
        info += "Full Path: " + getFullPath() + "\n";
        info += "Id: " + getId() + "\n";
        info += "isLinkedToConfiguration: " + isLinkedToConfiguration() + "\n";
        if (getParent() != null) {
            info += "parent: " + getParent().getFullPath() + "\n";
        } else {
            info += "parent: null \n";
        }

        return info;
    } // end getInfo()

    /**
    * Checks if a directory is valid for operation like addFile or addConfiguration,
    * these operation need a valid existing directory given by fullPath and user or by an id
    *
    * @param dir The directory to test for validity for operations with
    * @return a boolean if the directory is valid and could be used as argument for
    *         add... methods.
    */
    public static boolean isValid(Directory dir) {
        boolean result = false;
        if (dir != null) {
            // && binds tighter than ||, so this reads: id > 0, or both fullPath and user
            // non-empty. Example: id 0, fullPath "/a", user "u" is valid; id 7 with a null
            // fullPath is valid too.
            if (dir.getId() > 0 ||
                    dir.getFullPath() != null && !dir.getFullPath().equals("") &&
                    dir.getUser() != null && !dir.getUser().equals("")) {
                result = true;
            }
        }
        return result;
    }

    /**
    * Checks if a directory is full filled for operation like addFile or addConfiguration,
    * these operation need a valid existing directory given by fullPath and user and by an id
    *
    * @param dir The directory to test
    * @return a boolean true if the directory is full filled with all field necessary like id, fullpath and user, else false
    */
    public static boolean isFullFilled(Directory dir) {
        boolean result = false;
        if (dir != null) {
            // All three are required here, unlike isValid. The id must be positive, so the default
            // -1, or 0, fails even with fullPath and user set.
            if (dir.getId() > 0 && dir.getFullPath() != null &&
                    !dir.getFullPath().equals("") && dir.getUser() != null &&
                    !dir.getUser().equals("")) {
                result = true;
            }
        }
        return result;
    }
}
