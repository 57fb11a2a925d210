/*
 * Finishes an index copy. On error, run shows an error dialog and sets a failed status on the
 * index tab. On success, it refreshes the source collection in the navigator and shows a success
 * status. Messages are singular for one index name and plural for several.
 */
package app.eldanex.gui;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

import t3.eldanex.gui.index.IndexManagerTab;
import t3.eldanex.gui.index.IndexStatus;
import t3.utils.swt.UiThread;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionTreeNode;
import app.utils.indextree.ServerNode;
import t3.utils.indextree.IndexSource;
import t3.utils.y.async.BaseTask;

class CopyIndexesTask extends BaseTask
{

    final AppWindow window;
    final IndexManagerTab progress;
    final List indexNames;
    final IndexSource sourceRef;

    CopyIndexesTask(AppWindow window, IndexManagerTab progress, List indexNames, IndexSource sourceRef)
    {
        this.window = window;
        this.progress = progress;
        this.indexNames = indexNames;
        this.sourceRef = sourceRef;
    }

    @Override
    public void run()
    {
        // On the error path the dialog always shows; the tab update needs a tab and at least one
        // index name.
        if (hasError()) {
            String errorMsg = getErrorMessage();
            MessageDialogs.showError(AppWindow.getShell(), "Process failed.", errorMsg);

            if (null != progress && CollectionUtils.isNotEmpty(indexNames)) {
                progress.refreshIndexList(null);
                String msg2 = indexNames.size() > 1 ?
                    "Copying indexes failed" : "Copy index failed";
                progress.getStatusBar().setStatus(msg2, IndexStatus.FAILED);
            }
        } else {
            //Now update the tree...
            DataManager treeView = window.getNavigator();
            // Walks the connection, database and then collection node by the source reference's
            // names; a missing level skips the refresh below it.
            ServerNode d = treeView.findConnectionNode(sourceRef.getConnection());
            if (null != d) {
                DatabaseNode col = d.findDatabaseNode(sourceRef.getDatabaseName());
                if (null != col) {
                    CollectionTreeNode cItem = col.findCollectionNode(sourceRef.getCollectionName());
                    if (null != cItem) {
                        treeView.refreshCollection(cItem);
                    }
                }

                // The success status is shown only when the connection node was found, the tab is
                // still active and index names exist.
                if (UiThread.isActive(progress) && CollectionUtils.isNotEmpty(indexNames)) {
                    progress.refreshIndexList(null);
                    String msg = indexNames.size() > 1 ?
                        "Copied indexes successfully" : "Copied index successfully";
                    progress.getStatusBar().setStatus(msg, IndexStatus.SUCCESS);
                }
            }
        }
    }
}
