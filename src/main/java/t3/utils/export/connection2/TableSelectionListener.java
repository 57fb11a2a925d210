package t3.utils.export.connection2;

/**
 * Callbacks of a {@link TableSelectionPanel}: the user asks to pick a table, or to unset the one
 * shown. They run on the UI thread.
 */
public interface TableSelectionListener {
    /**
     * Called on the UI thread, so long work must go elsewhere.
     */
    void onSelectTable();

    void onUnsetTable();
}
