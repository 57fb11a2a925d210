package app.explorer.tree;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.dialogs.ExpandListenerBase;
import t3.utils.state.ActionCallback;
import t3.utils.swt.UiThread;

/**
 * A listener to expand the document tree
 */
class ExpandNodeListener extends ExpandListenerBase {

    final boolean keepListener;
    final ModelBase treeModel;

    ExpandNodeListener(ModelBase treeModel, TreeViewer viewer, List nodeIds, String addName, boolean keepListener) {
        super(viewer, nodeIds, addName);
        this.treeModel = treeModel;
        this.keepListener = keepListener;
    }

    /**
     * Called when a shared folder root is expanded
     *
     * @param folder      The shared folder root
     * @param documentKey The resource key
     */
    @Override
    public void onExpand(SharedFolderRoot folder, String documentKey) {

        // Nothing can be loaded without either a folder or a key.
        if (folder == null && documentKey == null) {
            return;
        }

        // Expansion loading is skipped while an action callback is active.
        if (ActionCallback.getActive() != null) {
            return;
        }

        // Once the cache is loaded, later expand events detach the listener instead of loading
        // again.
        if (isCacheLoaded()) {
            stopLoading();
            treeModel.removeListener(listener);
            Logger.debug("Removed listener to load expand node cache, loaded successfully.");
            return;
        }

        load(folder, documentKey);

        // When complete, then finish on the main thread
        if (isCacheLoaded()) {
            // Widgets are touched only on the UI thread. Redraw is off during expandNodes and
            // turned back on afterwards.
            UiThread.execute(treeModel.viewer, (Runnable) () -> {
                treeModel.viewer.getTree().setRedraw(false);
                expandNodes(treeModel.viewer);
                treeModel.viewer.getTree().setRedraw(true);
            });
        }
    }

    /**
     * Called when the tree is attached
     */
    @Override
    public void onAttach() {
        // The listener is registered only when keepListener is set, and it is removed when the
        // tree is disposed.
        if (!keepListener) {
            return;
        }
        treeModel.addListener(listener);

        treeModel.viewer.getTree().addDisposeListener(e -> treeModel.removeListener(listener));
    }
}
