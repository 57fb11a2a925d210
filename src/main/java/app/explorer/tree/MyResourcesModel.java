package app.explorer.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.tuple.Pair;
import org.pmw.tinylog.Logger;

import app.resource.ConnectionContext;
import app.utils.FeatureFlags;
import t3.localrepo.LocalRepositoryNode;
import t3.localrepo.LocalRepositoryStore;
import t3.sync.SharedFolder;
import t3.sync.cache.CacheUpdateListener;
import t3.sync.cache.FolderCache;

/**
 * The model of the "My resources" tree: its roots are the user's own resources, the shared folders
 * of the sharing service (with team sharing on) and the local repositories the user added. The
 * model reloads the tree when the shared folders change.
 */
public class MyResourcesModel extends ModelBase {

    private final TreeViewBase treeView;
    private final ConnectionContext context;

    /**
     * The local repositories shown below the other roots; the store's list is read at start and
     * new ones are added here.
     */
    public final List<LocalRepositoryNode> localRepositories = new CopyOnWriteArrayList<>();

    private final CacheUpdateListener folderListener = changes -> reloadInUi();

    public MyResourcesModel(final TreeViewBase treeView, final ConnectionContext context) {
        super(treeView.viewer);
        this.treeView = treeView;
        this.context = context;
        LocalRepositoryStore.INSTANCE.loadRepositories();
        for (Object entry : LocalRepositoryStore.INSTANCE.getLocalRepositories()) {
            if (entry instanceof Pair<?, ?> repo) {
                localRepositories.add(new LocalRepositoryNode(context, (String) repo.getLeft(), (String) repo.getRight()));
            }
        }
        reload();
        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            FolderCache.INSTANCE.addCacheUpdatedListener(folderListener);
            treeView.addDisposeListener(e -> FolderCache.INSTANCE.removeCacheUpdatedListener(folderListener));
        }
    }

    /**
     * Builds the roots afresh (each root lists its resources again) and tells the listeners.
     */
    @Override
    public void reload() {
        final List<ConnectionRoot> roots = new ArrayList<>();
        roots.add(new MyResourcesRoot(context));
        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            for (SharedFolder folder : FolderCache.INSTANCE.getSharedFolders()) {
                roots.add(new SharedFolderRoot(folder, context));
            }
        }
        roots.addAll(localRepositories);
        treeView.setRoots(roots);
        fireChanged(null, null);
    }

    private void reloadInUi() {
        if (treeView.isDisposed()) {
            return;
        }
        treeView.getDisplay().asyncExec(() -> {
            if (treeView.isDisposed()) {
                return;
            }
            try {
                reload();
            } catch (RuntimeException e) {
                Logger.warn(e, "Reloading the resource tree failed");
            }
        });
    }
}
