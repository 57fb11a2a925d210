/*
 * Column label provider that shows a node's comment, formatted by TextUtils.formatLabel, for
 * CommentedNode elements and an empty string for anything else.
 */
package app.schema.docgen;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.scheme.analysis.CommentedNode;
import app.utils.TextUtils;

class FieldNameLabelProvider extends ColumnLabelProvider {
    final ResultPage view;

    FieldNameLabelProvider(ResultPage view) {
        this.view = view;
    }

    @Override
    public String getText(Object element) {
        return element instanceof CommentedNode? TextUtils.formatLabel(((CommentedNode)element).getComment()) : "";
    }
}
