package t3.eldanex.gui.dialogs;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;

import app.explorer.tree.SharedFolderRoot;
import app.explorer.tree.ResourceKey;

/**
 * Expands given nodes of a resource tree once they are loaded: a tree model tells the
 * {@link #listener} of each loaded folder/resource, {@link #load} notes the awaited keys seen so
 * far, and when all are loaded {@link #expandNodes} expands them.
 */
public abstract class ExpandListenerBase {

    protected final TreeViewer viewer;
    /** Keys of the nodes to expand. */
    protected final Set<String> nodeIds = new LinkedHashSet<>();
    /** Keys of the nodes still awaited. */
    private final Set<String> pending = new LinkedHashSet<>();
    /** Name of the item that was added and led to the expansion. */
    protected final String addName;
    private boolean loading = true;

    /** Registered on the tree model; hands each change on to {@link #onExpand}. */
    protected final BiConsumer<SharedFolderRoot, String> listener = this::onExpand;

    protected ExpandListenerBase(TreeViewer viewer, List nodeIds, String addName) {
        this.viewer = viewer;
        for (Object id : nodeIds) {
            if (id != null) {
                this.nodeIds.add(id.toString());
            }
        }
        this.pending.addAll(this.nodeIds);
        this.addName = addName;
    }

    public abstract void onExpand(SharedFolderRoot folder, String documentKey);

    public abstract void onAttach();

    /** Notes that the folder {@code folder} and the resource {@code documentKey} are loaded. */
    protected void load(SharedFolderRoot folder, String documentKey) {
        if (!loading) {
            return;
        }
        if (documentKey != null) {
            pending.remove(documentKey);
        }
        if (folder != null && folder.getDatabase() != null) {
            pending.remove(folder.getDatabase().toString());
        }
    }

    protected boolean isCacheLoaded() {
        return pending.isEmpty();
    }

    /** Stops noting loaded nodes. */
    protected void stopLoading() {
        loading = false;
    }

    /** Expands the items of {@code treeViewer} whose node key is one of the awaited keys. */
    protected void expandNodes(TreeViewer treeViewer) {
        for (TreeItem item : treeViewer.getTree().getItems()) {
            expand(treeViewer, item);
        }
    }

    private void expand(TreeViewer treeViewer, TreeItem item) {
        if (item.getData() instanceof ResourceKey key && nodeIds.contains(key.getKey())) {
            treeViewer.expandToLevel(key, 1);
        }
        for (TreeItem child : item.getItems()) {
            expand(treeViewer, child);
        }
    }
}
