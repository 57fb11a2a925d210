package app.compare.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.compare.ui.overview.DetailRow;

/** The property column of a comparison's overview table. */
class PropertyLabelProvider extends ColumnLabelProvider {

    final CompareResultsTab owner;

    PropertyLabelProvider(CompareResultsTab owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        // Every element must be a DetailRow; any other element throws ClassCastException.
        return ((DetailRow) element).getProperty();
    }
}
