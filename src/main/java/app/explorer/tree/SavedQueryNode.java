package app.explorer.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import t3.eldanex.gui.bookmarks.Bookmark;
import t3.utils.gui.icons.IconKey;

/**
 * A saved query, or a folder of saved queries, in a resource tree. A folder's children are the
 * entries whose parent id is the folder's id.
 */
public class SavedQueryNode extends TreeNode implements Visitable, t3.model.folders.nodes.ResourceNode,
        t3.resource.explorer.tree.ExplorerNode, t3.resource.explorer.tree.BookmarkItem {

    private final Bookmark bookmark;
    private final List<SavedQueryNode> children = new ArrayList<>();

    /**
     * @param all every entry of the tree part, so that a folder finds its children
     */
    public SavedQueryNode(Bookmark bookmark, TreeNode parent, Collection<Bookmark> all) {
        super(parent);
        this.bookmark = bookmark;
        if (bookmark.isFolder()) {
            String id = bookmark.getIdString();
            all.stream()
                    .filter(b -> b != bookmark && Objects.equals(id, b.getParentId()))
                    .forEach(b -> children.add(new SavedQueryNode(b, this, all)));
        }
    }

    public Bookmark getBookmark() {
        return bookmark;
    }

    /**
     * @return The saved query as a resource whose metadata reads its id and folder from it, see
     * {@link #getModel()}
     */
    @Override
    public sharing.invitations.FolderResource getResource() {
        return getModel();
    }

    /**
     * @return The saved query as a resource: the shared resource that holds it, else the query as
     * one of the user's own resources
     */
    public app.resource.ConnectionModel getModel() {
        return t3.eldanex.gui.bookmarks.ItemManager.toResource(bookmark);
    }

    /**
     * @return The saved query; it is held in memory, so the future is already complete
     */
    public CompletableFuture<Bookmark> getQueryAsync() {
        return CompletableFuture.completedFuture(bookmark);
    }

    public CompletableFuture<Bookmark> loadAsync() {
        return getQueryAsync();
    }

    @Override
    public CompletableFuture<Bookmark> loadBookmark() {
        return getQueryAsync();
    }

    /**
     * @return Whether the saved query has no content to load
     */
    @Override
    public boolean isInvalid() {
        return !bookmark.isFolder() && bookmark.toString() == null;
    }

    @Override
    public CompletableFuture<Bookmark> getBookmarkAsync() {
        return getQueryAsync();
    }

    public String getDisplayName() {
        return bookmark.getDisplayName();
    }

    @Override
    public void refresh() {
        children.forEach(TreeNode::refresh);
    }

    @Override
    public String getName() {
        return getDisplayName();
    }

    @Override
    public IconKey getIcon() {
        return bookmark.isFolder() ? IconKey.FolderBookmarks : bookmark.getTypeDescriptor().getIcon();
    }

    @Override
    public boolean hasChildren() {
        return !children.isEmpty();
    }

    @Override
    public Collection getChildNodes() {
        return new ArrayList<>(children);
    }

    @Override
    public boolean isFolder() {
        return bookmark.isFolder();
    }

    @Override
    public boolean isDeletable() {
        return bookmark.isDeletable();
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
