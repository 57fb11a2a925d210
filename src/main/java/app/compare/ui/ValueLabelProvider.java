package app.compare.ui;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;

import t3.compare.ui.overview.DetailRow;

/** The value column of a comparison's overview table, styled as the row gives it. */
class ValueLabelProvider extends LabelProvider implements IStyledLabelProvider {

    final CompareResultsTab owner;

    ValueLabelProvider(CompareResultsTab owner) {
        this.owner = owner;
    }

    @Override
    public StyledString getStyledText(Object element) {
        // The row's own styled string is returned unchanged, so its styles show. Any element other
        // than a DetailRow throws ClassCastException.
        return ((DetailRow) element).getValue();
    }
}
