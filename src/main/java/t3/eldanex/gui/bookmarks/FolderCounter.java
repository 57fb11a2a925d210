package t3.eldanex.gui.bookmarks;

/**
 * Counts the folders that got a generated name because theirs was blank, so that the generated
 * names stay unique while the program runs.
 */
final class FolderCounter {

    /**
     * One count for the whole program, starting at zero.
     */
    static int newFolderCount;

    private FolderCounter() {
    }
}
