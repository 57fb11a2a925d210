package t3.utils.export.connection;

/**
 * Told when an import node's check state or name changes.
 */
public interface ImportNodeListener {
    /**
     * Called after a node's check state or name has changed.
     */
    void nodeDataChanged(ImportNode node);
}
