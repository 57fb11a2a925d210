package t3.eldanex.gui.bookmarks;

/**
 * The editors that keep their recently used script files, each under its own store key.
 */
public enum BookmarkKind {
    /**
     * Each key names its own file, so two kinds sharing a key would write over each other's lists.
     */
    INTELLISHELL("intellishell-recent-files.settings"),
    MAPREDUCE("mapreduce-recent-files.settings"),
    SQLTAB("sqltab-recent-files.settings");

    private final String storeKey;

    BookmarkKind(String storeKey) {
        this.storeKey = storeKey;
    }

    /**
     * @return The key under which the list of recent files is stored
     */
    public String getStoreKey() {
        return storeKey;
    }
}
