package app.schema.docgen;

import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.scheme.analysis.CommentedNode;

/**
 * Opens the documents that contain the node chosen in the result tree's context menu.
 */
class ExploreContainingListener extends SelectionAdapter {
    final TreeContextMenu menu;
    final Object element;

    ExploreContainingListener(TreeContextMenu menu, Object element) {
        this.menu = menu;
        this.element = element;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The element is cast only on click. An empty filter opens every document containing the
        // node, not a subset by value.
        menu.view.runFieldAction((CommentedNode) element, Optional.empty());
    }
}
