/*
 * Column label provider whose text comes from the result page's getTypeLabel, with an empty string
 * for null elements.
 */
package app.schema.docgen;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class ColumnTextProvider extends ColumnLabelProvider {
    final ResultPage view;

    ColumnTextProvider(ResultPage view) {
        this.view = view;
    }

    @Override
    public String getText(Object element) {
        return element != null? view.getTypeLabel(element) : "";
    }
}
