/*
 * Filter tree for the connection panel that checks whether a list of items and an item array form
 * the same selection by comparing their tree paths, in any order.
 */
package app.eldanex.gui;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;

class TreeSelectionMatcher extends SortableFilterTree {
    final ConnectionTreePanel viewer;

    TreeSelectionMatcher(ConnectionTreePanel viewer, Tree tree) {
        super(tree);
        this.viewer = viewer;
    }

    protected boolean isSameSelection(List paths, Item[] items) {
        int size = paths.size();
        // Differing counts rule out a match before any path is built.
        if (size != items.length) {
            return false;
        }
        // Same selection when every current item maps to one of the given tree paths
        Set pathSet = new HashSet(size * 2 + 1);
        for (Item item : (List<Item>) paths) {
            pathSet.add(this.getTreePathFromItem(item));
        }
        for (int i = 0; i < items.length; ++i) {
            // Items without data never match. Example: paths from [A, B] against items [B, A]
            // return true, while items [B, C] return false at C.
            if (items[i].getData() == null || !pathSet.contains(this.getTreePathFromItem(items[i]))) {
                return false;
            }
        }
        return true;
    }
}
