package app.utils.indextree;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Control;

/**
 * A panel that shows an index tree in a viewer; its UI tasks focus the tree or reload it.
 */
class IndexTreePanel {
    final StructuredViewer viewer;
    final Control control;

    IndexTreePanel(final StructuredViewer viewer) {
        this.viewer = viewer;
        this.control = viewer.getControl();
    }

    /** Reloads the tree from its input. */
    void refresh() {
        viewer.refresh();
    }
}
