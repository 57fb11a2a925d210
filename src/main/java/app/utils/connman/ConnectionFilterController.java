package app.utils.connman;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Tree;

/**
 * Drives the connection tree: its tree widget, and the viewer that a refresh reloads.
 */
class ConnectionFilterController {
    final Tree tree;
    final StructuredViewer viewer;

    ConnectionFilterController(final StructuredViewer viewer, final Tree tree) {
        this.viewer = viewer;
        this.tree = tree;
    }

    /** Reloads the connections shown by the viewer. */
    void refresh() {
        // The viewer rereads its elements from its content provider; the tree field is not touched
        // here.
        viewer.refresh();
    }
}
