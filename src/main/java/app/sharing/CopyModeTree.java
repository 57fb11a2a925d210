/*
 * Tracks a copy mode for every node of a sharing tree and decides which nodes may be checked and
 * which are fully selectable. Checkability and full selectability are computed recursively over
 * folder children and memoized per item in plain maps that nothing here clears, so a node's answer
 * is fixed after its first query. Copy modes live in a synchronized, insertion-ordered map. A node
 * without its own entry inherits from its parent on first read, and setCopyMode can push a mode
 * down a whole subtree.
 */
package app.sharing;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import app.resource.ConnectionContext;
import app.explorer.tree.ConnectionRow;
import app.explorer.tree.TreeContentProviderBase;
import app.explorer.tree.TreeNode;
import app.utils.FeatureFlags;
import app.utils.connman.ConnectionConfig;
import t3.utils.widgets.TreeViewerPanel;

public abstract class CopyModeTree extends TreeViewerPanel {

    protected final Map copyModes = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map checkableCache = new HashMap<>();
    private final Map selectableCache = new HashMap<>();

    public CopyModeTree(Composite parent, ConnectionContext connectionContext, TreeContentProviderBase contentProvider) {
        super(parent, contentProvider, connectionContext);
    }

    final boolean isCheckable(Object item) {
        if (checkableCache.containsKey(item)) {
            return (Boolean) checkableCache.get(item);
        }

        boolean checkable = true;

        if (item instanceof TreeNode) {
            TreeNode treeNode = (TreeNode) item;
            // A folder with children becomes uncheckable only when none of them is checkable; an
            // empty folder stays checkable.
            if (treeNode.isFolder() && !treeNode.getChildren().isEmpty() && !treeNode.getChildren().stream().anyMatch(this::isCheckable)) {
                checkable = false;
            }
        }

        if (item instanceof ConnectionRow) {
            ConnectionRow conn = (ConnectionRow) item;
            if (!conn.isFolder()) {
                // join blocks until the row's connection is loaded.
                ConnectionConfig config = conn.getConnectionFuture().join();
                // A null config makes the row uncheckable; when the password flag is on, a config
                // that can only copy its password still counts.
                checkable = config != null && (config.isCopyable() || (FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled() && config.canCopyPassword()));
            }
        }

        checkableCache.put(item, checkable);

        return checkable;
    }

    final boolean isFullySelectable(Object item) {
        if (selectableCache.containsKey(item)) {
            return (Boolean) selectableCache.get(item);
        }

        boolean selectable = isCheckable(item);

        if (selectable && item instanceof TreeNode) {
            TreeNode treeNode = (TreeNode) item;
            if (treeNode.isFolder()) {
                // Every descendant must qualify; an empty folder yields true from allMatch.
                selectable = treeNode.getChildren().stream().allMatch(this::isFullySelectable);
            } else if (treeNode instanceof ConnectionRow) {
                ConnectionRow conn = (ConnectionRow) treeNode;
                ConnectionConfig config = conn.getConnectionFuture().join();
                // Reaching here means isCheckable already saw a non-null config. Unlike there,
                // only isCopyable counts, so a row checkable through its password alone is not
                // fully selectable.
                selectable = config.isCopyable();
            }
        }

        selectableCache.put(item, selectable);

        return selectable;
    }

    final CopyMode getCopyMode(TreeNode item) {
        if (item == null || copyModes == null) {
            return CopyMode.NONE;
        }

        TreeNode parent = item.getParent();
        // Roots fall back to DO_NOT_COPY. computeIfAbsent then stores the inherited mode, so the
        // node keeps it even if the parent's entry later changes.
        CopyMode parentMode = parent == null ? CopyMode.DO_NOT_COPY : getCopyMode(parent);
        return (CopyMode) copyModes.computeIfAbsent(item, k -> parentMode);
    }

    private void setCopyMode(TreeNode item, CopyMode mode, boolean includeDescendants) {
        // By operator precedence this stores the mode for any folder, and for a leaf unless the
        // mode is COPY_USERNAME_IF_APPLICABLE; in that case the leaf's entry stays as it was.
        if (!item.isFolder() && mode != CopyMode.COPY_USERNAME_IF_APPLICABLE || item.isFolder()) {
            copyModes.put(item, mode);
        }
        if (includeDescendants) {
            // COPY_USERNAME_IF_APPLICABLE stays as is for child folders and becomes COPY_USERNAME
            // for child leaves, so a folder set to it ends with its connections on COPY_USERNAME;
            // any other mode is passed down unchanged.
            item.getChildren().forEach(c -> setCopyMode(c, mode == CopyMode.COPY_USERNAME_IF_APPLICABLE
                    ? (c.isFolder() ? CopyMode.COPY_USERNAME_IF_APPLICABLE : CopyMode.COPY_USERNAME)
                    : mode, true));
        }
    }
}
