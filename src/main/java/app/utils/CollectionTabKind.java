package app.utils;

/**
 * The kinds of tab that show one database or collection, with the label that tells them apart
 * in the tab's title.
 */
public enum CollectionTabKind {
    COLLECTION(""),
    SQL("SQL"),
    GRID_FS("GridFS"),
    COLLECTION_HISTORY("History"),
    INDEX_MANAGER("Indexes"),
    MAP_REDUCE("Map-Reduce");

    private final String label;

    CollectionTabKind(String label) {
        this.label = label;
    }

    /**
     * The label shown before the name in the tab's title; "" for collection tabs.
     */
    public String getLabel() {
        return label;
    }
}
