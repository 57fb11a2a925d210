/*
 * Column label provider that shows a ConflictItem's document count as a number with US digit
 * grouping.
 */
package app.history.ui;

import java.text.NumberFormat;
import java.util.Locale;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class NumberLabelProvider extends ColumnLabelProvider {

    final CollectionHistoryTab panel;

    NumberLabelProvider(CollectionHistoryTab panel) {
        this.panel = panel;
    }

    @Override
    public String getText(Object element) {
        ConflictItem item = (ConflictItem) element;
        long number = item.document.getCount();
        // Locale.US fixes the format whatever the user's locale; for example, 1234567 shows as
        // 1,234,567.
        return NumberFormat.getNumberInstance(Locale.US).format(number);
    }
}
