package t3.utils.widgets;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;

/**
 * Cell label provider for styled text: subclasses give each element's StyledString, and say
 * whether its row is active; inactive rows are drawn grey.
 */
public abstract class StyledLabelProviderBase extends StyledCellLabelProvider {

    protected StyledLabelProviderBase() {
        super();
    }

    protected abstract StyledString getStyledText(Object element);

    /** Whether the element's row is active (drawn in the normal colour). */
    protected boolean isEnabledFor(Object element) {
        return true;
    }

    /** Whether the element's row is highlighted as chosen (drawn in the normal colour). */
    protected boolean isSelectable(Object element) {
        return true;
    }

    @Override
    public void update(ViewerCell cell) {
        Object element = cell.getElement();
        StyledString text = getStyledText(element);
        cell.setText(text.getString());
        cell.setStyleRanges(text.getStyleRanges());
        // The row is grey unless both checks are true.
        boolean active = isEnabledFor(element) && isSelectable(element);
        // A null colour is set explicitly, so a row that turns active again loses the grey.
        cell.setForeground(active ? null : cell.getControl().getDisplay().getSystemColor(SWT.COLOR_GRAY));
        // Called after the text, ranges and colour are set.
        super.update(cell);
    }
}
