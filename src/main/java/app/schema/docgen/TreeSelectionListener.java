/*
 * Selection handler that shows the first selected tree node in the histogram panel.
 */
package app.schema.docgen;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeItem;

import app.scheme.analysis.CommentedNode;

class TreeSelectionListener extends SelectionAdapter {
    final ResultPage view;

    TreeSelectionListener(ResultPage view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        TreeItem[] items = view.resultTree.getSelection();
        // With an empty selection the histogram panel keeps whatever node it showed before.
        if(items != null && items.length > 0) {
            // The cast expects every tree item's data to be a CommentedNode; other data would
            // throw ClassCastException.
            CommentedNode element = (CommentedNode) items[0].getData();
            view.histogramPanel.setNode(element);
        }
    }
}
