/*
 * Runs the double-click action for each node type the tree view shows. Roots and folders are
 * activated in the view. Leaf nodes open their content: a shared connection connects in
 * my-resources mode, a task opens in the document tabs, a saved query goes through the apply-query
 * dialog, and sharing nodes show their details. Task, saved-query and team-sharing actions first
 * check that the feature is available. Results that arrive on a future go back to the UI thread
 * before they touch widgets.
 */
package app.explorer.tree;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.dialogs.ApplyQueryDialog;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.connman.ConnectionMode;
import t3.utils.swt.UiThread;
import t3.utils.bookmark.ui.BookmarkRecord;
import t3.utils.bookmark.ui.QueryContext;
import t3.utils.telemetry.TelemetryLogger;

/**
 * visits and executes node specific actions on node double clicked
 */
class ViewerNodeVisitor implements NodeVisitor {
    final TreeViewBase treeView;

    ViewerNodeVisitor(TreeViewBase view) {
        treeView = view;
    }

    @Override
    public void visit(MyResourcesRoot root) {
        treeView.activate(root);
    }

    @Override
    public void visit(SharedFolderRoot folder) {
        treeView.activate(folder);
    }

    @Override
    public void visit(MongoConnectionNode connection) {
        treeView.activate(connection);
    }

    @Override
    public void visit(SqlConnectionNode connection) {
        treeView.activate(connection);
    }

    @Override
    public void visit(TaskFolder folder) {
        treeView.activate(folder);
    }

    @Override
    public void visit(BookmarkRoot root) {
        treeView.activate(root);
    }

    @Override
    public void visit(SharedConnectionNode node) {
        // Folder-type shared connections are only activated. Any other shared connection is loaded
        // in the background and then opened.
        if (node.isFolder()) {
            // it's a folder, activate it
            treeView.activate(node);
        } else {
            // open connection in my resources mode
            node.getConnectionAsync().thenAccept((connection) -> {
                if (connection == null) {
                    return;
                }
                TelemetryLogger.INSTANCE.logOpenedConnectionFromMyConnectionResources();
                // Connecting touches UI state, so it goes to the UI thread, because the future's
                // callback may run on whichever thread completed it.
                UiThread.runAsync(() -> {
                    treeView.getMongoDbApp().connectNodeFor(connection, true, ConnectionMode.MY_RESOURCES);
                });
            });
        }
    }

    @Override
    public void visit(FolderNode folder) {
        // A FolderNode that is not a folder does nothing on double-click.
        if (folder.isFolder()) {
            treeView.activate(folder);
        }
    }

    @Override
    public void visit(TaskItem item) {
        // Task folders are activated without any feature check. Only opening a task needs the
        // tasks feature and a task that can be opened.
        if (item.isFolder()) {
            treeView.activate(item);
            return;
        }

        if (!AppInfo.isAvailable(treeView.getShell(), AppFeature.TASKS)) {
            return;
        }
        if (item.getTask().isOpenable()) {
            item.getTask().showIn(AppWindow.getInstance().getDocumentTabs());
        }
    }

    @Override
    public void visit(SavedQueryNode item) {
        if (item.isFolder()) {
            treeView.activate(item);
        } else {
            // This check uses the application window's shell, whereas the other checks use the
            // tree view's shell.
            if (!AppInfo.isAvailable(AppWindow.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
                return;
            }
            item.getQueryAsync().thenAccept((query) -> {
                UiThread.runOn(treeView.display, () -> {
                    // The null check runs after the hop to the UI thread, so a query that loads as
                    // null just ends there with no dialog or telemetry.
                    if (query == null) {
                        return;
                    }
                    ApplyQueryDialog ftm = new ApplyQueryDialog(AppWindow.getShell(), query);
                    int op = ftm.open();
                    // The dialog's return code is turned into a query context by ordinal, so the
                    // dialog's return codes and the QueryContext order must stay aligned.
                    TelemetryLogger.INSTANCE.logBookmarkApplied(QueryContext.fromOrdinal(op), BookmarkRecord.MY_QUERIES_DOUBLE_CLICK);
                });
            });
        }
    }

    @Override
    public void visit(ShowMoreNode node) {
        if (!AppInfo.isAvailable(treeView.getShell(), AppFeature.TEAM_SHARING)) {
            return;
        }
        // Raises the parent's batch limit by ten, then refreshes the whole viewer so the extra
        // items appear.
        node.showMore();
        treeView.viewer.refresh();
    }

    @Override
    public void visit(QuickShareRequestsFolder node) {
        treeView.activate(node);
    }

    @Override
    public void visit(SharedFolderInvitationsFolder invitations) {
        treeView.activate(invitations);
    }

    @Override
    public void visit(SharedFolderInvitationNode node) {
        // Invitation details open only when team sharing is available, and otherwise nothing
        // happens.
        if (!AppInfo.isAvailable(treeView.getShell(), AppFeature.TEAM_SHARING)) {
            return;
        }
        node.showInvitationDetails();
    }

    @Override
    public void visit(ResourceKey key) {
        // Quick-share details need team sharing too, and without it the double-click is ignored.
        if (!AppInfo.isAvailable(treeView.getShell(), AppFeature.TEAM_SHARING)) {
            return;
        }
        key.showQuickShareDetails();
    }
}
