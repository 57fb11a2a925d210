package app.utils.connman;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.pmw.tinylog.Logger;

import app.explorer.tree.ConnectionRoot;
import app.explorer.tree.ConnectionRow;
import app.explorer.tree.SharedFolderRoot;
import app.explorer.tree.ModelBase;
import app.explorer.tree.MyResourcesRoot;
import app.explorer.tree.TreeNode;
import app.resource.ConnectionContext;
import app.resource.ResourceDetails;
import app.utils.FeatureFlags;
import app.utils.gui.ValidatedText;
import sharing.invitations.FolderResource;
import t3.sync.SharedFolder;
import t3.utils.swt.UiThread;

/**
 * The model of a connection tree: its roots are the user's own connections and, when asked for,
 * those of the shared folders. The text of the filter field keeps only the connections whose name
 * or server contains it (and the folders above them); the tree's selection and collapsed nodes are
 * kept across reloads.
 */
public class ConnectionTreeViewerModel extends ModelBase {

    protected final ValidatedText filterText;
    protected final ConnectionContext context;

    private boolean showSharedFolders;
    private String uiName = "";
    /** Ids of the connections that match the filter. */
    private Set<String> matchedNodes = new HashSet<>();
    /** Ids (or names, for roots and folders) of the nodes shown collapsed. */
    private Set<String> collapsedNodes = new HashSet<>();
    private Set<String> selectedUuids = new HashSet<>();
    private List<ConnectionRoot> roots = new ArrayList<>();

    public ConnectionTreeViewerModel(final TreeViewer viewer, final ValidatedText filterText, final ConnectionContext context) {
        super(viewer);
        this.filterText = filterText;
        this.context = context == null ? ConnectionContext.MONGODB_CONNECTION : context;
        viewer.addFilter(new MatchFilter());
        if (filterText != null) {
            filterText.addFilterListener(this::onFilterChanged);
        }
    }

    /**
     * Sets whether the connections of the shared folders are shown, and the name of the screen the
     * tree is in, then loads the tree.
     */
    public void configure(final boolean showSharedFolders, final String uiName) {
        this.showSharedFolders = showSharedFolders;
        this.uiName = Objects.toString(uiName, "");
        reload();
    }

    @Override
    public void reload() {
        final List<ConnectionRoot> newRoots = new ArrayList<>();
        newRoots.add(new MyResourcesRoot(context));
        if (showSharedFolders && FeatureFlags.TEAM_SHARING.isEnabled()) {
            for (SharedFolder folder : FolderRegistry.getFolders()) {
                newRoots.add(new SharedFolderRoot(folder, context));
            }
        }
        newRoots.forEach(TreeNode::refresh);
        roots = newRoots;
        Logger.debug("{0}: {1} connection roots loaded", uiName, newRoots.size());
        computeMatches();
        setItems(newRoots);
        fireChanged(null, null);
    }

    /** The roots the tree shows, as last loaded. */
    public List<ConnectionRoot> getRoots() {
        return roots;
    }

    /** Shows the items as the viewer's input. */
    protected void populate(final List items, final TreeViewer viewer) {
        viewer.setInput(items);
    }

    /**
     * Expands the tree (all of it while filtering), collapses the nodes kept as collapsed and
     * selects the connections kept as selected.
     */
    protected void restoreState() {
        if (viewer.getControl().isDisposed()) {
            return;
        }
        viewer.expandAll();
        if (!isFiltering()) {
            final List<TreeNode> nodes = new ArrayList<>();
            roots.forEach(r -> collect(r, nodes));
            nodes.stream().filter(n -> collapsedNodes.contains(idOf(n))).forEach(n -> viewer.setExpandedState(n, false));
        }
        applySelection();
    }

    /** The filter text changed: finds the matches again and shows them. */
    public void onFilterChanged() {
        computeMatches();
        UiThread.runIfAlive(viewer.getControl(), () -> {
            viewer.refresh();
            restoreState();
        });
    }

    /** How many connections match the filter (all of them without a filter). */
    public int getMatchCount() {
        return matchedNodes.size();
    }

    /** Selects the connections with these ids, now and after each reload. */
    public void selectUuids(final Collection<String> uuids) {
        selectedUuids = new HashSet<>(uuids);
        UiThread.runIfAlive(viewer.getControl(), this::applySelection);
    }

    public void setMatchedNodes(final Set matchedNodes) {
        this.matchedNodes = new HashSet<>(matchedNodes);
        UiThread.runIfAlive(viewer.getControl(), viewer::refresh);
    }

    public void setCollapsedNodes(final Set uuidStrings) {
        this.collapsedNodes = new HashSet<>(uuidStrings);
        UiThread.runIfAlive(viewer.getControl(), this::restoreState);
    }

    private void applySelection() {
        if (selectedUuids.isEmpty()) {
            return;
        }
        final List<TreeNode> nodes = new ArrayList<>();
        roots.forEach(r -> collect(r, nodes));
        final List<TreeNode> selected = nodes.stream()
                .filter(n -> n instanceof ConnectionRow && selectedUuids.contains(idOf(n))).toList();
        viewer.setSelection(new StructuredSelection(selected), true);
    }

    private boolean isFiltering() {
        return filterText != null && !filterText.isDisposed() && filterText.getFilterValue().isPresent();
    }

    private void computeMatches() {
        final String text = isFiltering() ? filterText.getFilterValue().get().toLowerCase(Locale.ROOT) : null;
        final List<TreeNode> nodes = new ArrayList<>();
        roots.forEach(r -> collect(r, nodes));
        final Set<String> matches = new HashSet<>();
        for (TreeNode node : nodes) {
            if (node instanceof ConnectionRow row && !row.isFolder() && (text == null || matches(row, text))) {
                matches.add(idOf(row));
            }
        }
        matchedNodes = matches;
    }

    private static boolean matches(final ConnectionRow row, final String text) {
        return contains(row.getName(), text) || contains(row.getServerText(), text);
    }

    private static boolean contains(final String value, final String text) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(text);
    }

    /** The connection's UUID for a row, its resource id without one, the name for other nodes. */
    static String idOf(final TreeNode node) {
        if (node instanceof ConnectionRow row) {
            return Optional.ofNullable(row.getResource()).map(FolderResource::getDetails).map(ResourceDetails::getUuid)
                    .map(Object::toString).orElse(row.getKey());
        }
        return node.getName();
    }

    private static void collect(final TreeNode node, final List<TreeNode> into) {
        into.add(node);
        for (Object child : node.getChildNodes()) {
            if (child instanceof TreeNode c) {
                collect(c, into);
            }
        }
    }

    /** While filtering, keeps the matching connections and the nodes above them. */
    private final class MatchFilter extends ViewerFilter {
        @Override
        public boolean select(final Viewer v, final Object parentElement, final Object element) {
            if (!isFiltering() || !(element instanceof TreeNode node)) {
                return true;
            }
            final List<TreeNode> nodes = new ArrayList<>();
            collect(node, nodes);
            return nodes.stream().anyMatch(n -> n instanceof ConnectionRow && matchedNodes.contains(idOf(n)));
        }
    }
}
