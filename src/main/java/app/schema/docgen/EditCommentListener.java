/*
 * Menu-item handler that passes the clicked tree element to the histogram panel's comment editor.
 */
package app.schema.docgen;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.scheme.analysis.CommentedNode;

class EditCommentListener extends SelectionAdapter {
    final TreeContextMenu menu;
    final Object element;

    EditCommentListener(TreeContextMenu menu, Object element) {
        this.menu = menu;
        this.element = element;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The cast holds because TreeContextMenu adds this item only after checking that the
        // element is a CommentedNode.
        menu.view.histogramPanel.showComment((CommentedNode)element);
    }
}
