package app.schema.docgen;

import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.scheme.analysis.CommentedNode;
import t3.schema.model.TypeNode;

/**
 * Opens the documents whose field holds a value of the type chosen in the result tree's context
 * menu.
 */
class ExploreElementListener extends SelectionAdapter {
    final TreeContextMenu menu;
    final TypeNode type;

    ExploreElementListener(TreeContextMenu menu, TypeNode type) {
        this.menu = menu;
        this.type = type;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The type is cast to a CommentedNode only on click. With no filter, every document
        // holding that type is opened.
        menu.view.runFieldAction((CommentedNode) type, Optional.empty());
    }
}
