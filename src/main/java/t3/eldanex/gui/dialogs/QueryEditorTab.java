package t3.eldanex.gui.dialogs;

/**
 * A tab whose query can be kept as a saved query: the main menu's Save query and Save query as
 * items act on the active tab through it.
 */
public interface QueryEditorTab {

    /**
     * Saves the query over the saved query it was loaded from, or as a new one; true when saved.
     */
    boolean saveQuery();

    /**
     * Saves the query as a new saved query; true when saved.
     */
    boolean saveQueryAs();
}
