package app.eldanex.gui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

import app.utils.indextree.SelectableItem;

/**
 * Sorts the nodes of a {@link SortableFilterTree} by name, ignoring case; other elements by their
 * label.
 */
class ItemComparator extends ViewerComparator {

    final SortableFilterTree tree;

    ItemComparator(SortableFilterTree tree) {
        this.tree = tree;
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        // Names are compared only when both elements are SelectableItems. Mixed pairs fall back to
        // ViewerComparator's label comparison.
        if (e1 instanceof SelectableItem && e2 instanceof SelectableItem) {
            return String.CASE_INSENSITIVE_ORDER.compare(((SelectableItem) e1).getName(), ((SelectableItem) e2).getName());
        }
        return super.compare(viewer, e1, e2);
    }
}
