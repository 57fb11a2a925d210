package t3.eldanex.gui.index;

/**
 * Changes that the index editor's model announces to its panels.
 */
public enum IndexChangeType {
    /**
     * Both announce a change of the index info; panels can tell the forceful one apart.
     */
    INDEX_INFO_CHANGED, INDEX_INFO_CHANGED_FORCEFUL
}
