/*
 * Holds six store options with their defaults. Each setX changes its field and then saves the
 * AppSettings singleton. Each applyX called with save set to false only changes the field, so the
 * caller can change several fields and save once.
 */
package t3.utils.store;

public class StoreSettings {

    /**
     * Defaults: flush on change, keep backups, writable, up to 10000 entries, debug off, ascending
     * sort.
     */
    private boolean flushOnChange = true;
    private boolean keepBackups = true;
    private boolean readOnly = false;
    private int maxEntries = 10000;
    private boolean debugMode = false;
    private boolean sortAscending = true;

    public boolean getFlushOnChange() {
        return flushOnChange;
    }

    /**
     * Each setter saves all settings, so changing several options through setters writes several
     * times.
     */
    public void setFlushOnChange(boolean flushOnChange) {
        applyFlushOnChange(flushOnChange, true);
    }

    public void applyFlushOnChange(boolean flushOnChange, boolean save) {
        this.flushOnChange = flushOnChange;
        if (save) {
            AppSettings.getInstance().save();
        }
    }

    public boolean getKeepBackups() {
        return keepBackups;
    }

    public void setKeepBackups(boolean keepBackups) {
        applyKeepBackups(keepBackups, true);
    }

    public void applyKeepBackups(boolean doKeepBackups, boolean save) {
        keepBackups = doKeepBackups;
        if (save) {
            AppSettings.getInstance().save();
        }
    }

    public boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        applyReadOnly(readOnly, true);
    }

    public void applyReadOnly(boolean readOnly, boolean save) {
        this.readOnly = readOnly;
        if (save) {
            AppSettings.getInstance().save();
        }
    }

    public int getMaxEntries() {
        return maxEntries;
    }

    public void setMaxEntries(int maxEntries) {
        applyMaxEntries(maxEntries, true);
    }

    /**
     * There is no range check, so zero or negative values are stored as given.
     */
    public void applyMaxEntries(int maxEntries, boolean save) {
        this.maxEntries = maxEntries;
        if (save) {
            AppSettings.getInstance().save();
        }
    }

    public boolean getDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        applyDebugMode(debugMode, true);
    }

    public void applyDebugMode(boolean debugMode, boolean save) {
        this.debugMode = debugMode;
        if (save) {
            AppSettings.getInstance().save();
        }
    }

    public boolean getSortAscending() {
        return sortAscending;
    }

    public void setSortAscending(boolean sortAscending) {
        applySortAscending(sortAscending, true);
    }

    public void applySortAscending(boolean sortAscending, boolean save) {
        this.sortAscending = sortAscending;
        if (save) {
            AppSettings.getInstance().save();
        }
    }
}
