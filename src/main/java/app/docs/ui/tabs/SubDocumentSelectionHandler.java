package app.docs.ui.tabs;

import java.util.function.Consumer;

import app.scheme.analysis.CommentedNode;

/**
 * Hands the node of a tab chosen in the detail panel's tab bar to the detail listener, which
 * shows it.
 */
class SubDocumentSelectionHandler implements Consumer<CommentedNode> {
    final SchemaDetailPanel panel;
    final SchemaDetailListener listener;

    SubDocumentSelectionHandler(SchemaDetailPanel panel, SchemaDetailListener listener) {
        this.panel = panel;
        this.listener = listener;
    }

    @Override
    public void accept(CommentedNode node) {
        listener.onNodeSelected(node);
    }
}
