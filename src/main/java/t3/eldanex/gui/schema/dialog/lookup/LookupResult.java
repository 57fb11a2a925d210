package t3.eldanex.gui.schema.dialog.lookup;

/**
 * What the Reschema source dialogs ended with: another source collection, or the source merged
 * with another collection through a $lookup stage.
 */
public enum LookupResult {
    /**
     * Also the result of a LookupSourceDialog until its finish picks a merge.
     */
    CHANGE_SOURCE,
    MERGE
}
