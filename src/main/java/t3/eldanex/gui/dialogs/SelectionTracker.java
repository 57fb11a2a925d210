/*
 * Maps source resource ids to target resource ids with a "select" flag, and selects the mapped
 * targets in a `TreeViewer`. Both containers are interface fields, which Java makes `public static
 * final`, so every implementer shares one list and one map. `clearSelection` resets both.
 * `setSelectedUuids` resolves ids through the map and passes them to `onIdsChanged`, which
 * implementers override to react.
 */
package t3.eldanex.gui.dialogs;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;

import app.resource.ResourceDetails;
import sharing.invitations.FolderResource;
import app.explorer.tree.ResourceKey;
import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.bookmarks.ItemManager;

public interface SelectionTracker {

    /**
     * `selectedIds` is shared state filled lazily by the getters. `idMap` keys are source ids, and
     * its values pair a target id with the flag.
     */
    List<String>  selectedIds = new ArrayList<>();
    Map<String, Pair<String, Boolean>>       idMap = new HashMap<>();

    default void mapTarget(Pair<ResourceDetails, Boolean> b,
                           Pair<ResourceDetails, Boolean>  t) {
        // The first mapping for a source id wins, because later calls are ignored. The flag is
        // true only if both inputs are true; for example, true and false store false.
        idMap.putIfAbsent(b.getFirst().getResourceId(),
                new Pair<>(t.getFirst().getResourceId(), b.getSecond() && t.getSecond()));
    }

    default List<Bookmark> getSelectedTargets() {
        ArrayList<Bookmark> bks = new ArrayList<>();
        idMap.forEach((b, t) -> {
            String targetId = t.getFirst();
            if (t.getSecond()) {
                // The map key must parse as a UUID. Bookmarks that `ItemManager` cannot find are
                // skipped, but their target id is still appended to `selectedIds` below.
                Bookmark bookmark = ItemManager.findById(UUID.fromString(b));
                if (bookmark != null) {
                    bks.add(bookmark);
                }
            }
            selectedIds.add(targetId);
        });

        return bks;
    }

    default List<String> getSelectedIds() {
       // The list is filled only when empty, so it keeps earlier contents until `clearSelection`.
       if (selectedIds.isEmpty()) {
           idMap.forEach((b, t) -> {
               selectedIds.add(t.getFirst());
           });
       }
       return selectedIds;
    }

    default List<String> resolveIds(List<String> ids) {
        // Ids without a mapping pass through unchanged. For example, a map of {"a" → ("x", true)}
        // turns ["a", "b"] into ["x", "b"]. The flag is ignored, and the returned list is
        // unmodifiable.
        return ids.stream()
                .map(id -> idMap.getOrDefault(id, new Pair<>(id, true)))
                .map(Pair::getFirst)
                .toList();
    }

    default List<String> resolveUuidIds(List<UUID> ids) {
        return resolveIds(ids.stream().map(UUID::toString).toList());
    }

    default void setSelectedUuids(List<UUID> ids) {
        onIdsChanged(resolveUuidIds(ids));
    }

    default void clearSelection() {
        selectedIds.clear();
        idMap.clear();
    }

    /**
     * Only map entries are removed; ids already copied into `selectedIds` stay there.
     */
    default void removeIds(List<String> backends) {
        backends.forEach(idMap::remove);
    }

    default void onIdsChanged(List<String> targets) {
    }

    default void selectInTree(List<String> updatedTargets, TreeViewer v) {
        if (v == null) {
            return;
        }

        v.refresh();
        if (updatedTargets.isEmpty()) {
            return;
        }

        // walk the tree looking for resources with matching ids.
        List<ResourceKey> selectableElements = new ArrayList<>();
        // Items are taken from the head and children appended at the tail, so the tree is walked
        // level by level starting from the roots.
        Deque<TreeItem> itemDeque = new LinkedList<>(List.of(v.getTree().getItems()));
        while (!itemDeque.isEmpty()) {
            TreeItem item = itemDeque.pop();
            Object data = item.getData();
            if (data instanceof ResourceKey) {
                ResourceKey key = (ResourceKey) data;

                FolderResource fr = key.getResource();
                if (fr == null) {
                    // Keys without a resource are not matched, but their children are still
                    // searched. The `continue` skips the child queueing below, so no child is
                    // queued twice.
                    itemDeque.addAll(List.of(item.getItems()));
                    continue;
                }

                ResourceKey resourceKey = null;
                if (updatedTargets.contains(fr.getMetadata().getResourceId())) {
                    resourceKey = key;
                    selectableElements.add(resourceKey);
                }
                
                // A matched folder is expanded before its children are read below, so children
                // created by the expansion are also searched for matches.
                if (resourceKey != null && fr.getMetadata().isFolder() && !v.getExpandedState(key)) {
                    v.setExpandedState(key, true);
                }
            }

            if (item.getItems().length != 0) {
                itemDeque.addAll(List.of(item.getItems()));
            }
        }
        v.setSelection(new StructuredSelection(selectableElements), true);
    }

}
