package app.utils.gui;

/**
 * Tab content with pages of its own that page-previous/next keys can move through before the
 * enclosing tab folder switches tabs.
 */
public interface TabNavigable {

    /** Back to the top level, where the enclosing folder handles the keys. */
    void resetTraversal();

    /** True when the content moved to its previous page itself. */
    boolean traversePrevious();

    /** True when the content moved to its next page itself. */
    boolean traverseNext();
}
