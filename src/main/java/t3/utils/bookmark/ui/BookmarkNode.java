package t3.utils.bookmark.ui;

import java.util.Collection;

import t3.utils.gui.icons.IconKey;

public interface BookmarkNode {
    void reload();

    String getName();

    IconKey getIcon();

    BookmarkNode getParent();

    Collection getChildren();

    /**
     * True when there is no parent or the parent is top-level, so this is true for any node whose
     * ancestors are all top-level.
     */
    default boolean isTopLevel() {
        return getParent() == null || getParent().isTopLevel();
    }
}
