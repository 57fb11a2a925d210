package t3.eldanex.gui.index.model;

/**
 * What an index change did, so the navigator's index nodes can follow it.
 */
public enum IndexOperation {
    /**
     * DROP_AND_RECREATE is its own value, not a DROP followed by an ADD.
     */
    ADD, PASTE, DROP, HIDE_UN_HIDE, DROP_AND_RECREATE
}
