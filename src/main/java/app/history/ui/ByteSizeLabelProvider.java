/*
 * Column label provider that shows each ConflictItem's total document length as text formatted by
 * TextUtils.formatSize.
 */
package app.history.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.TextUtils;

class ByteSizeLabelProvider extends ColumnLabelProvider {

    final CollectionHistoryTab panel;

    ByteSizeLabelProvider(CollectionHistoryTab panel) {
        this.panel = panel;
    }

    @Override
    public String getText(Object element) {
        // Elements must be ConflictItem; any other type fails with ClassCastException.
        ConflictItem item = (ConflictItem) element;
        return TextUtils.formatSize(item.document.getTotalLength());
    }
}
