/*
 * Holds one stored filter list. The values taken from its config and file are final, and only the
 * user's override pair, overridden and blocked, can change after construction, through
 * setOverridden and setBlocked. Two identifiers are kept apart: id is an int and filterId is a
 * String. toString gives a short form for logs.
 */
package model;

/**
 * One filter list as stored in the FilterEntity table: the config's values, the state the locale
 * prefers (blockPreferred), the user's override (overridden, blocked) and the file's facts.
 */
public class Filter {
    /**
     * A String key, separate from the int id below.
     */
    private final String filterId;
    private final String name;
    private final String description;
    private final String fileName;
    private final String type;
    private final String locales;
    private final boolean blockPreferred;
    /**
     * These two are the only mutable fields, and their setters change this object alone.
     */
    private boolean overridden;
    private boolean blocked;
    private final long lastUpdated;
    private final String fileHash;
    private final String encryptedFileHash;
    private final int filterCount;
    private final int version;
    /**
     * An int key, separate from the String filterId.
     */
    private final int id;

    /**
     * The arguments follow the field order, and several neighbours share a type (Strings, the
     * three booleans, the trailing ints), so a swapped pair still compiles.
     */
    public Filter(String filterId, String name, String description, String fileName, String type,
                  String locales, boolean blockPreferred, boolean overridden, boolean blocked,
                  long lastUpdated, String fileHash, String encryptedFileHash, int filterCount,
                  int version, int id) {
        this.filterId = filterId;
        this.name = name;
        this.description = description;
        this.fileName = fileName;
        this.type = type;
        this.locales = locales;
        this.blockPreferred = blockPreferred;
        this.overridden = overridden;
        this.blocked = blocked;
        this.lastUpdated = lastUpdated;
        this.fileHash = fileHash;
        this.encryptedFileHash = encryptedFileHash;
        this.filterCount = filterCount;
        this.version = version;
        this.id = id;
    }

    public String getFilterId() { return filterId; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getFileName() { return fileName; }
    public String getType() { return type; }
    public String getLocales() { return locales; }
    /**
     * Because of the get prefix, Kotlin reads this one as blockPreferred, while the is-getters
     * read as isOverridden and isBlocked.
     */
    public boolean getBlockPreferred() { return blockPreferred; }
    public boolean isOverridden() { return overridden; }
    public void setOverridden(boolean overridden) { this.overridden = overridden; }
    public boolean isBlocked() { return blocked; }
    public void setBlocked(boolean blocked) { this.blocked = blocked; }
    public long getLastUpdated() { return lastUpdated; }
    public String getFileHash() { return fileHash; }
    public String getEncryptedFileHash() { return encryptedFileHash; }
    public int getFilterCount() { return filterCount; }
    public int getVersion() { return version; }
    public int getId() { return id; }

    @Override
    public String toString() {
        // Leaves out the description, file name, locales, hashes and counts, so log lines stay
        // short.
        return "Filter{" + id + ", " + filterId + ", " + name + ", v" + version + ", blocked=" + blocked + "}";
    }
}
