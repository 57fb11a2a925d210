package app.schema.docgen;

import java.util.Optional;

import org.eclipse.jface.viewers.StructuredSelection;

import app.docs.ui.tabs.SchemaDetailListener;
import app.scheme.analysis.CommentedNode;
import t3.schema.analysis.TypedNode;

/**
 * Carries the actions of the result page's detail panel back to the page: a node picked there is
 * selected in the field tree, a value range or value opens the matching documents, and comment
 * edits refresh the tree and mark the tab changed.
 */
class StatsSelectionHandler implements SchemaDetailListener {
    final ResultPage page;

    StatsSelectionHandler(ResultPage page) {
        this.page = page;
    }

    @Override
    public void onNodeSelected(CommentedNode node) {
        // Passing true also reveals the node, scrolling the tree to it.
        page.treeViewer.setSelection(new StructuredSelection(node), true);
    }

    @Override
    public void onValueFilter(TypedNode typed, ValueFilter filter) {
        // The filter limits the opened documents to the range or value picked in the panel.
        page.runFieldAction((CommentedNode) typed, Optional.of(filter));
    }

    @Override
    public void onCommentChanged(CommentedNode node) {
        // Relabels just this node; null properties means a full update of its item.
        page.treeViewer.update(node, null);
        page.tab.refresh();
    }

    @Override
    public void onCommentFocused() {
        page.tab.refresh();
    }
}
