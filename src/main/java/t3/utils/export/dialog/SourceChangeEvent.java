package t3.utils.export.dialog;

import app.utils.connman.Connection2;

/**
 * What an applied change of an export unit's source tells the editor: the connection of the new
 * source, whether the previous source was expandable, whether the new one is to be scanned (its
 * fields loaded again) and whether the target is to follow the new source.
 */
public class SourceChangeEvent {

    private final Connection2 connection;
    private final boolean expandable;
    private final boolean scan;
    private final boolean updateTarget;

    /**
     * The three booleans are adjacent and easy to swap. expandable refers to the previous source,
     * scan to reloading the new one's fields.
     */
    public SourceChangeEvent(Connection2 connection, boolean expandable, boolean scan, boolean updateTarget) {
        this.connection = connection;
        this.expandable = expandable;
        this.scan = scan;
        this.updateTarget = updateTarget;
    }

    public Connection2 getConnection() {
        return connection;
    }

    /** Whether the source before the change was expandable. */
    public boolean isExpandable() {
        return expandable;
    }

    /** Whether the fields of the new source must be loaded again (a scan was asked for). */
    public boolean requiresReload() {
        // Returns the scan flag that was passed to the constructor.
        return scan;
    }

    /** Whether the target path is to follow the new source. */
    public boolean isUpdateTarget() {
        return updateTarget;
    }
}
