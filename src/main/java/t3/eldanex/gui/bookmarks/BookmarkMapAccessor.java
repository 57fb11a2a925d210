/*
 * Adapts bookmark entry maps from pre-version-2 files to the tree sorter: each override casts the
 * node to a Map and reads or writes its name and parent ID, and a missing or empty parentId is
 * reported as the inherited rootId.
 */
package t3.eldanex.gui.bookmarks;

import com.google.common.base.Strings;

import java.util.Map;

import app.utils.TreeNodeAccessor;

/**
 * Reads and writes the name and parent ID of bookmark entries stored as maps.
 */
class BookmarkMapAccessor extends TreeNodeAccessor {

    final BookmarkList owner;

    BookmarkMapAccessor(BookmarkList owner) {
        this.owner = owner;
    }

    protected String getParentId(Map m) {
        if (m.containsKey("parentId")) {
            String parentId = (String) m.get("parentId");
            return Strings.isNullOrEmpty(parentId) ? rootId : parentId;
        }
        return rootId;
    }

    /**
     * A "name" key takes precedence over "folder"; a map with neither key yields an empty string.
     */
    protected String getNameOrFolder(Map m) {
        if (m.containsKey("name")) {
            return (String) m.get("name");
        }
        if (m.containsKey("folder")) {
            return (String) m.get("folder");
        }
        return "";
    }

    /**
     * Writes to the same key that getNameOrFolder reads, so a map with neither key is left
     * unchanged.
     */
    protected void setNameOrFolder(Map m, String newName) {
        if (m.containsKey("name")) {
            m.put("name", newName);
        } else if (m.containsKey("folder")) {
            m.put("folder", newName);
        }
    }

    @Override
    protected void renameNode(Object o, String nval) {
        setNameOrFolder((Map) o, nval);
    }

    @Override
    protected String getNodeName(Object o) {
        return getNameOrFolder((Map) o);
    }

    @Override
    protected String getNodeParentId(Object o) {
        return getParentId((Map) o);
    }
}
