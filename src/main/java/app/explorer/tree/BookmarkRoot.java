package app.explorer.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.resource.ConnectionContext;
import app.resource.ConnectionModel;
import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.bookmarks.BookmarkList;
import t3.eldanex.gui.bookmarks.ItemManager;
import t3.sync.cache.ResourceCache;
import t3.utils.gui.icons.IconKey;

/**
 * The part of a resource root that holds saved queries: in my resources the saved queries of this
 * machine, in a shared folder the saved queries shared in it.
 */
public class BookmarkRoot extends ConnectionSubtree implements Visitable {

    private final Map<String, SavedQueryNode> children = new LinkedHashMap<>();
    private int count;

    public BookmarkRoot(ConnectionRoot root) {
        super(root);
    }

    private List<Bookmark> loadBookmarks() {
        List<Bookmark> result = new ArrayList<>();
        if (isInMyResources()) {
            // Several kinds share one list: each list is read once.
            Map<BookmarkList, Boolean> seen = new IdentityHashMap<>();
            for (ItemManager kind : ItemManager.values()) {
                BookmarkList list = kind.getList();
                if (list != null && seen.put(list, Boolean.TRUE) == null) {
                    list.copyItems().forEach(o -> result.add((Bookmark) o));
                }
            }
        } else if (getParent() instanceof SharedFolderRoot folder) {
            for (String id : folder.getSession().getSharedIds()) {
                ConnectionModel resource = ResourceCache.INSTANCE.getResource(id);
                if (resource != null && resource.getResourceType() == ConnectionContext.BOOKMARK
                        && resource.getContent() instanceof Bookmark bookmark) {
                    result.add(bookmark);
                }
            }
        }
        return result;
    }

    private static boolean isTopLevel(Bookmark b, Collection<Bookmark> all) {
        String parent = b.getParentId();
        if (parent == null || ItemManager.isRootFolderId(UUID.fromString(parent))) {
            return true;
        }
        // An entry whose folder is not in this part is shown at its top.
        return all.stream().noneMatch(other -> parent.equals(other.getIdString()));
    }

    @Override
    public void refresh() {
        List<Bookmark> all = loadBookmarks();
        synchronized (children) {
            children.clear();
            all.stream().filter(b -> isTopLevel(b, all))
                    .forEach(b -> children.put(b.getIdString(), new SavedQueryNode(b, this, all)));
        }
        count = (int) all.stream().filter(b -> !b.isFolder()).count();
    }

    @Override
    public String getName() {
        // E.g. "My saved queries (3)"; folders are not counted.
        return (isInMyResources() ? "My" : "Shared") + " saved queries (" + count + ")";
    }

    @Override
    public IconKey getIcon() {
        return IconKey.FolderBookmarks;
    }

    @Override
    public Collection getChildNodes() {
        synchronized (children) {
            return new ArrayList<>(children.values());
        }
    }

    @Override
    public boolean acceptsChild(TreeNode node) {
        return node instanceof SavedQueryNode;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
