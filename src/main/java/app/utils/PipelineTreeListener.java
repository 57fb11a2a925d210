package app.utils;

import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;

/**
 * Re-lays out the pipeline tree's columns when a stage is expanded or collapsed.
 */
class PipelineTreeListener implements TreeListener {

    final TreeViewHost owner;

    PipelineTreeListener(TreeViewHost owner) {
        this.owner = owner;
    }

    @Override
    public void treeExpanded(TreeEvent e) {
        // Runs later on the UI thread, after the expand or collapse event has been handled.
        owner.treeViewer.getTree().getDisplay().asyncExec(() -> {
            // The tree may have been disposed by the time this runs.
            if (!owner.treeViewer.getTree().isDisposed()) {
                owner.treeViewer.getTree().getParent().layout(true, true);
            }
        });
    }

    @Override
    public void treeCollapsed(TreeEvent e) {
        // A collapse needs the same re-layout as an expand.
        treeExpanded(e);
    }
}
