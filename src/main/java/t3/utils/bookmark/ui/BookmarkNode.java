/*
 * Describes one node of a bookmark hierarchy with a name, icon, parent and children, and treats a
 * node without a parent as top level.
 */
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
     * True when there is no parent.
     */
    default boolean isTopLevel() {
        return getParent() == null;
    }
}
