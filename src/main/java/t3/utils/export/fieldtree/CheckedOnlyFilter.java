/*
 * A viewer filter that hides any tree entry whose isVisible returns false, but only while the
 * owning column mapping panel has filtering switched on. With filtering off, every element passes.
 */
package t3.utils.export.fieldtree;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

class CheckedOnlyFilter extends ViewerFilter {

    final ColumnMappingPanel owner;

    CheckedOnlyFilter(ColumnMappingPanel owner) {
        this.owner = owner;
    }

    public boolean select(Viewer viewer, Object parentElement, Object element) {
        if (owner.filtering) {
            // The cast assumes every element the viewer filters is a TreeEntry.
            TreeEntry item = (TreeEntry) element;
            return item.isVisible();
        }
        return true;
    }
}
