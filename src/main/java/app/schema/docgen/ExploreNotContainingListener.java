/*
 * Menu-item handler for exploring documents that lack the chosen field, passing it to
 * runDocumentAction.
 */
package app.schema.docgen;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.scheme.analysis.FieldNode;

class ExploreNotContainingListener extends SelectionAdapter {
    final TreeContextMenu menu;
    final Object element;

    ExploreNotContainingListener(TreeContextMenu menu, Object element) {
        this.menu = menu;
        this.element = element;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The cast holds because TreeContextMenu creates this listener only in its FieldNode
        // branch.
        menu.view.runDocumentAction((FieldNode)element);
    }
}
