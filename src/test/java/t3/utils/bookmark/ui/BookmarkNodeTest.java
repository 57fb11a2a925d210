package t3.utils.bookmark.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

import t3.utils.gui.icons.IconKey;

/**
 * Only the node without a parent is top-level; its children are not.
 */
class BookmarkNodeTest {

    private static BookmarkNode node(BookmarkNode parent) {
        return new BookmarkNode() {
            public void reload() {
            }

            public String getName() {
                return "node";
            }

            public IconKey getIcon() {
                return null;
            }

            public BookmarkNode getParent() {
                return parent;
            }

            public Collection getChildren() {
                return List.of();
            }
        };
    }

    @Test
    void onlyTheRootIsTopLevel() {
        BookmarkNode root = node(null);
        BookmarkNode child = node(root);

        assertTrue(root.isTopLevel());
        assertFalse(child.isTopLevel());
        assertFalse(node(child).isTopLevel());
    }
}
