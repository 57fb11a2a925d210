package t3.eldanex.gui.index.validation;

import t3.eldanex.gui.index2.Index;

/**
 * Tells which indexes the server does not let the user change: the _id index and a clustered
 * index can be viewed, but not dropped, edited, hidden or copied.
 */
public final class IndexValidation {

    private IndexValidation() {
    }

    /**
     * @return false for no index
     */
    public static boolean isInvalid(Index index) {
        if (index == null) {
            return false;
        }
        // The _id index is recognised by its fixed name "_id_", and a clustered index by the type
        // getIndexType reports.
        return "_id_".equals(index.getName()) || "Clustered".equals(index.getIndexInfo().getIndexType());
    }
}
