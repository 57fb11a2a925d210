/*
 * Builds the context menus of a resource tree and runs the actions behind their items, for saved
 * queries, connections, tasks, shared folders and sharing invites. The constructor wires the
 * tree's mouse, selection and paint handling, and the base constructor calls createModel to
 * install a MyResourcesModel. On each menu request, populateMenu stores the menu and hands a
 * ContextMenuVisitor to the clicked node. The package-private add…Menu methods each fill a menu
 * for one kind of node. Most actions first check a feature with AppInfo.isAvailable, load the
 * node's data through a CompletableFuture, and then post the dialog back to the UI thread with
 * UiThread.runLater or runInShell.
 */
package app.explorer.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

import t3.common.license.verification.VerificationDialog;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.MenuHelper;
import t3.eldanex.gui.bookmarks.ItemManager;
import t3.eldanex.gui.dialogs.AddBookmarkDialog;
import t3.eldanex.gui.dialogs.ApplyQueryDialog;
import app.eldanex.gui.sqltab.SqlBookmarkEntry;
import eldanex.mongodb.app.AppMain;
import app.resource.ConnectionContext;
import app.resource.ConnectionModel;
import app.resource.ResourceDetails;
import app.elderex.EldeRexApi;
import sharing.invitations.InvitationManager;
import sharing.invitations.JoinSharedFoldersDialog;
import app.sharing.ManageAccessDialog;
import t3.resources.ui.quickshare.QuickShareDialog;
import t3.veltavio.connection.SqlConnection;
import t3.tasks.TaskDialogs;
import app.task.TaskManager;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FeatureFlags;
import t3.utils.bookmark.ui.BookmarkEditResult;
import t3.utils.bookmark.ui.BookmarkRecord;
import t3.utils.bookmark.ui.BookmarkSource;
import t3.utils.bookmarks.ui.common.BookmarkUi;
import t3.utils.bookmark.ui.QueryContext;
import t3.utils.bookmarks.editor.EditQueryDialog;
import t3.utils.bookmarks.ui.editor.rename.RenameDialog;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.ConnectionMode;
import app.utils.connman.SqlConnectionManager;
import t3.utils.gui.dialogs.ResizableInputDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.theming.Theme;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;

/**
 * Tree of the user's resources (queries, connections, tasks and shared
 * folders) together with their context menus.
 */
public class ResourceContextMenuTree extends TreeViewBase {

    /**
     * The selector runs through a RunnableSelectionListener on tree selection changes; the base
     * class gets the shared tree style from WidgetFactory.
     */
    public ResourceContextMenuTree(AppWindow appWindow, Composite parent, Runnable selector) {
        super(appWindow, parent, WidgetFactory.TREE_STYLE);

        // Draws the panel border in the theme colour "smooth-border", falling back to the system
        // gray when the theme has no such colour.
        addPaintListener(
                e -> UiThread.drawBorder(e.gc, this, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), true, false, false, false));

        // Mouse-down handling only moves the selection; it opens no menu itself.
        tree.addMouseListener(MouseListener.mouseDownAdapter(e -> {
            if (e.button != 3) {
                // only right-clicks select the item under the cursor
                return;
            }

            // Uses x = 0 so only the row height matters: a right-click anywhere across a row, even
            // past its text, finds that row's item.
            var item = tree.getItem(new Point(0, e.y));
            // A right-click below the last row finds no item and leaves the current selection as
            // it is.
            if (item == null) {
                return;
            }

            // The right-clicked row replaces any multi-selection, so selection-based code such as
            // getSelectedFolder sees exactly this row.
            tree.setSelection(item);
        }));

        tree.addSelectionListener(new RunnableSelectionListener(this, selector));
    }

    /**
     * Set by createModel while the base constructor runs, so it has no initializer.
     */
    private MyResourcesModel resourcesModel;

    @Override
    protected ModelBase createModel(ConnectionContext context) {
        // Assigned here and not through a field initializer, because initializers run after the
        // super constructor returns and would reset the value set during it; the base class only
        // sees it as a ModelBase.
        this.resourcesModel = new MyResourcesModel(this, context);
        return this.resourcesModel;
    }

    /**
     * Returns the model stored by createModel; it is null only if the base class has not yet
     * called createModel.
     */
    public MyResourcesModel getResourcesModel() {
        return this.resourcesModel;
    }

    /**
     * Returns the selected shared folder if it is the one and only selected
     * node in the tree, otherwise null.
     */
    public SharedFolderRoot getSelectedFolder() {
        // A disposed tree yields null instead of failing on getSelection.
        if (UiThread.isDisposed(this.tree)) {
            return null;
        }

        var selection = tree.getSelection();
        // No selection, or several rows (say two folders), both give null; only a single row can
        // yield a folder.
        if (selection.length != 1) {
            return null;
        }

        var value = selection[0].getData();
        // A single selected row whose data is a query, connection or task is not a
        // SharedFolderRoot, so it also gives null.
        if (value instanceof SharedFolderRoot p) {
            return p;
        }
        return null;
    }

    /**
     * Holds the menu most recently passed to populateMenu and is replaced on every new menu
     * request; it is package-visible.
     */
    Menu contextMenu;

    /**
     * Remembers the context menu and lets the clicked node add its items.
     */
    @Override
    public void populateMenu(Menu menu, TreeNode value) {
        // Stores the menu before dispatching, so code reached through the visitor can already use
        // contextMenu.
        this.contextMenu = menu;
        value.dispatch(new ContextMenuVisitor(this));
    }

    /**
     * For a query, the items come in this order: Open (the default item), Edit, the items from
     * BookmarkUi, a separator, then Quick Share if enabled. A folder instead gets a default item
     * and, if selectable, Rename. Both end with the Query Manager link when that flag is on.
     */
    void addBookmarkMenu(SavedQueryNode v, Menu menu) {
        if (!v.isFolder()) {
            this.addOpenBookmarkItem(v, menu);
        }
        if (v.isFolder()) {
            this.addFolderMenu(v, menu);
        } else {
            this.addEditBookmarkItem(v, menu);
            // Adds the shared bookmark items built by BookmarkUi for this node's model and display
            // name.
            BookmarkUi.menuFor(menu, v.getModel(), v.getDisplayName()).addItems();
            MenuHelper.addSeparator(menu);

            if (FeatureFlags.TEAM_SHARING.isEnabled()) {
                // The bookmark loads in the background, and quickShareResource itself posts its
                // dialog to the UI shell, so no runLater is needed here.
                createMenuItem(menu, String.format("&Quick Share %s", v.getDisplayName()),
                        e -> v.loadAsync().thenAccept(k -> quickShareResource(k, v.getDisplayName().toString())));
            }
        }

        // Shown for folders and queries alike, whenever the bookmark manager tab is enabled.
        if (FeatureFlags.BOOKMARK_MANAGER_TAB.isEnabled()) {
            MenuHelper.addSeparator(menu);

            createMenuItem(menu, "&Open Query Manager", e -> this.appWindow.showQueryManager());
        }

    }

    private void addEditBookmarkItem(SavedQueryNode v, Menu menu) {
        createMenuItem(menu, String.format("&Edit %s", v.getDisplayName()), e -> {
            // A node whose model is not loaded does nothing when clicked.
            if (v.getModel() == null) {
                return;
            }
            // SQL queries must also pass the SQL_QUERY check, and that check comes first. Other
            // query types only need the saved-queries feature checked on the next line.
            if (SqlBookmarkEntry.queryType().equals(v.getModel().getConfig().getType()) && !AppInfo.isAvailable(tree.getShell(), AppFeature.SQL_QUERY)) {
                return;
            }
            if (!AppInfo.isAvailable(AppWindow.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
                return;
            }
            // The "opened" event is logged before the load starts, so it is recorded even if the
            // dialog never appears.
            TelemetryLogger.INSTANCE.logEditBookmarkOpened(QueryContext.MY_RESOURCES, BookmarkSource.QUERIES_CONTEXT_MENU);
            // thenAccept may run on whichever thread finishes the load, so the SWT dialog is
            // posted with UiThread.runLater.
            v.loadAsync().thenAccept(bk -> UiThread.runLater(() -> {
                var dlg = new EditQueryDialog(AppWindow.getShell(), bk);
                // OK gives the dialog's own result; a cancelled dialog reports BOOKMARK_DELETED if
                // the bookmark was deleted inside it, and BOOKMARK_NOT_SAVED otherwise.
                var editResult = dlg.open() == Window.OK
                        ? dlg.getResult()
                        : (dlg.isDeleted() ? BookmarkEditResult.BOOKMARK_DELETED : BookmarkEditResult.BOOKMARK_NOT_SAVED);
                TelemetryLogger.INSTANCE.logBookmarkEdited(QueryContext.MY_RESOURCES, BookmarkSource.QUERIES_CONTEXT_MENU, editResult);
            }));
        });
    }

    private void addFolderMenu(SavedQueryNode v, Menu menu) {
        // The folder's default item comes from the base class's createDefaultItem, so double-click
        // behaviour matches other folders.
        menu.setDefaultItem(this.createDefaultItem(v, menu));

        // Folders that cannot be selected get no rename action.
        if (v.isSelectable()) {
            createMenuItem(menu, "&Rename folder", e -> {
                if (!AppInfo.isAvailable(AppWindow.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
                    return;
                }
                // The bookmark loads asynchronously, so the rename dialog is pushed back onto the
                // UI thread.
                v.loadAsync().thenAccept(bk -> UiThread.runLater(() -> new RenameDialog(AppWindow.getShell(), bk).open()));
            });
        }
    }

    /**
     * Add "Open" menu item for query bookmarks.
     * 
     * @param v
     *            bookmark item view
     */
    private void addOpenBookmarkItem(SavedQueryNode v, Menu menu) {
        // The Open item becomes the menu's default, so it is what the menu treats as the primary
        // action for a query.
        menu.setDefaultItem(createMenuItem(menu, String.format("&Open %s", v.getDisplayName()), e -> {
            if (!AppInfo.isAvailable(AppWindow.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
                return;
            }
            v.loadAsync().thenAccept(bk -> UiThread.runLater(() -> {
                // The int returned by open() is passed to QueryContext.fromOrdinal, so the
                // dialog's return code decides the logged context.
                int contextOption = new ApplyQueryDialog(AppWindow.getShell(), bk).open();
                TelemetryLogger.INSTANCE.logBookmarkApplied(QueryContext.fromOrdinal(contextOption), BookmarkRecord.MY_QUERIES_CONTEXT_MENU);
            }));
        }));
    }

    /**
     * Only task folders get a default item. Both kinds get rename and delete, labelled with the
     * entity name, e.g. "folder" gives "&Rename folder" and the error title "Failed to rename
     * folder".
     */
    void addTaskItemMenu(TaskItem v, Menu menu) {
        if (v.isFolder()) {
            menu.setDefaultItem(this.createDefaultItem(v, menu));

            this.addTaskRenameAndDelete(v, "folder", menu);
        } else {
            this.addTaskRenameAndDelete(v, "task", menu);
        }

        MenuHelper.addSeparator(menu);

        createMenuItem(menu, "&Manage tasks", e -> {
            // openTasks may return null; in that case no task is shown.
            var taskPanel = this.appWindow.openTasks();
            if (taskPanel == null) {
                return;
            }
            // Focuses the task panel on the task behind this row.
            taskPanel.showTask(v.getTask());
        });
    }

    /**
     * Adds an item that deletes the task after confirmation;
     * errorMessage is the title of the exception dialog.
     */
    private void addDeleteTaskAction(Menu menu, String actionLabel, TaskItem v, String errorMessage) {
        // The action checks the TASKS feature against this tree's shell, while the confirmation
        // and error dialogs use the main window shell.
        createMenuItem(menu, actionLabel, e -> {
            if (!AppInfo.isAvailable(getShell(), AppFeature.TASKS)) {
                return;
            }

            // The confirmation dialog receives a one-element list holding only this node's task.
            var confirmed = TaskDialogs.confirmTasks(List.of(v.getTask()), AppWindow.getShell());
            if (!confirmed) {
                // User cancelled the dialog
                return;
            }

            try {
                // Any exception from the delete is shown in an exception dialog titled with
                // errorMessage, and no rethrow follows.
                TaskManager.getInstance().delete(v.getTask());
            } catch (Exception ex) {
                MessageDialogs.showException(AppWindow.getShell(), errorMessage, ex);
            }
        });
    }

    private void addTaskRenameAndDelete(TaskItem v, String entityName, Menu menu) {
        createMenuItem(menu, "&Rename " + entityName, e -> {
            if (!AppInfo.isAvailable(getShell(), AppFeature.TASKS)) {
                return;
            }

            // A null name means the prompt was cancelled, so no rename is attempted.
            var newName = TaskDialogs.promptTaskName(v.getTask(), getShell());
            if (newName == null) {
                // User cancelled the dialog
                return;
            }
            try {
                TaskManager.getInstance().rename(v.getTask(), newName);
            } catch (Exception ex) {
                // Rename failures show only the exception's message in an error box, whereas
                // delete failures go through showException.
                MessageDialog.openError(AppWindow.getShell(), "Failed to rename " + entityName, ex.getMessage());
            }
        });
        // The delete item is always added right after rename, so every task and task folder gets
        // the pair in that order.
        this.addDeleteTaskAction(menu, "&Delete " + entityName, v, "Failed to delete " + entityName);
    }

    void addConnectionMenu(ConnectionRow v, Menu menu) {

        // Folders get Rename (plus a default item) and plain connections get Edit. Delete is added
        // only for selectable rows.
        if (v.isFolder()) {
            this.addRenameConnectionItem(v, menu);
        } else {
            this.addEditConnectionItem(v, menu);
        }
        if (v.isSelectable()) {
            this.addDeleteConnectionItem(v, menu);
        }
        MenuHelper.addSeparator(menu);

        // QuickShare
        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            // Only single connections can be quick-shared; a folder still gets the separator below
            // when sharing is enabled.
            if (!v.isFolder()) {
                createMenuItem(menu, "&Quick Share connection", e -> v.getConnectionAsync().thenAccept(conn -> quickShareResource(conn, "connection")));
            }
            MenuHelper.addSeparator(menu);
        }

        // Manage connections loads the row's connection and opens the manager for it on the UI
        // thread.
        createMenuItem(menu, "&Manage connections",
                e -> v.getConnectionAsync().thenAccept(conn -> UiThread.runLater(() -> this.getMongoDbApp().manageConnection(conn))));

        if (v.isSelectable()) {
            createMenuItem(menu, "&Create new connection",
                    e -> v.getConnectionAsync().thenAccept(conn -> UiThread.runLater(() -> this.getMongoDbApp().createConnection(conn))));
        }
    }

    private void addDeleteConnectionItem(ConnectionRow v, Menu menu) {
        createMenuItem(menu, "&Delete", e -> {
            // The action is gated by the SQL_IMPORT feature, as are the Edit and Rename items for
            // these connection rows.
            if (!AppInfo.isAvailable(AppWindow.getShell(), AppFeature.SQL_IMPORT)) {
                return;
            }
            // Passes a one-element ArrayList. Dialogs use the main window shell when the tree view
            // is docked, and this tree's shell when it floats.
            v.getConnectionAsync().thenAccept(conn -> UiThread.runLater(() -> SqlConnectionManager.getInstance().deleteConnections(new ArrayList<>(List.of(conn)),
                    AppWindow.getInstance().getTreeView().isDocked()
                            ? AppWindow.getShell()
                            : this.getShell())));
        });
    }

    private void addEditConnectionItem(ConnectionRow v, Menu menu) {
        createMenuItem(menu, "&Edit", e -> {
            if (!AppInfo.isAvailable(AppWindow.getShell(), AppFeature.SQL_IMPORT)) {
                return;
            }
            // The row key is parsed as a UUID; a key in another format makes UUID.fromString throw
            // IllegalArgumentException.
            SqlConnectionManager.getInstance().editConnection(UUID.fromString(v.getKey()), SqlConnectionManager.getInstance().getDefaultConfig());
        });
    }

    private void addRenameConnectionItem(ConnectionRow v, Menu menu) {
        menu.setDefaultItem(this.createDefaultItem(v, menu));

        if (v.isSelectable()) {
            createMenuItem(menu, "&Rename", e -> {
                if (!AppInfo.isAvailable(AppWindow.getShell(), AppFeature.SQL_IMPORT)) {
                    return;
                }
                // The rename starts with the name suggested by the SQL provider, not the
                // connection's current name.
                v.getConnectionAsync()
                        .thenAccept(conn -> UiThread.runLater(
                                () -> SqlConnectionManager.getInstance().renameConnection(conn, SqlConnectionManager.getInstance().getProvider().suggestName())));
            });
        }
    }

    /**
     * Builds the same layout as addConnectionMenu, but for connections kept by ConnectionManager2.
     * For these, Create new connection is added before Manage connections.
     */
    void addSharedConnectionMenu(SharedConnectionNode v, Menu menu) {

        if (v.isFolder()) {
            this.addRenameSharedItem(v, menu);
        } else {
            this.addConnectSharedItem(v, menu);
        }

        if (v.isSelectable()) {
            this.addDeleteSharedItem(v, menu);
        }
        // Adds nothing unless team sharing is enabled and the row is not a folder.
        this.addShareConnectionItem(v, menu);

        if (v.isSelectable()) {
            MenuHelper.addSeparator(menu);

            createMenuItem(menu, "&Create new connection",
                    e -> v.getConnectionAsync().thenAccept(conn -> UiThread.runLater(() -> this.getMongoDbApp().openConnectionDialog(false, true, conn, false))));
        }
        createMenuItem(menu, "&Manage connections",
                e -> v.getConnectionAsync().thenAccept(conn -> UiThread.runLater(() -> this.getMongoDbApp().openConnectionDialog(true, false, conn, true))));
    }

    private void addShareConnectionItem(SharedConnectionNode v, Menu menu) {
        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            // QuickShare
            if (!v.isFolder()) {
                // The separator sits inside the checks, so it appears only together with the Quick
                // Share item.
                MenuHelper.addSeparator(menu);
                createMenuItem(menu, "&Quick Share connection", e -> v.getConnectionAsync().thenAccept(conn -> quickShareResource(conn, "connection")));
            }
        }
    }

    private void addDeleteSharedItem(SharedConnectionNode v, Menu menu) {

        // Delete runs with no feature check and uses the same docked-or-floating shell choice as
        // the SQL delete.
        createMenuItem(menu, "&Delete",
                e -> v.getConnectionAsync().thenAccept(conn -> UiThread.runLater(
                        () -> ConnectionManager2.getInstance().deleteConnections(new ArrayList<>(List.of(conn)),
                                AppWindow.getInstance().getTreeView().isDocked()
                                        ? AppWindow.getShell()
                                        : this.getShell()))));
    }

    private void addConnectSharedItem(SharedConnectionNode v, Menu menu) {
        menu.setDefaultItem(createMenuItem(menu, "&Connect", e -> v.getConnectionAsync().thenAccept(conn -> UiThread.runLater(() -> {
            // A connection that fails to load (null) leaves the click without effect, and nothing
            // is logged.
            if (conn == null) {
                return;
            }
            TelemetryLogger.INSTANCE.logOpenedConnectionFromMyConnectionResources();
            // Opens the connection with ConnectionMode.MY_RESOURCES, after the telemetry event is
            // logged.
            this.getMongoDbApp().connectNodeFor(conn, true, ConnectionMode.MY_RESOURCES);
        }))));

        // Edit runs right away on the UI thread with the key parsed as a UUID; it does not wait
        // for the connection to load.
        createMenuItem(menu, "&Edit",
                e -> ConnectionManager2.getInstance().editConnection(UUID.fromString(v.getKey()),
                        ConnectionManager2.getInstance().getDefaultConfig()));
    }

    private void addRenameSharedItem(SharedConnectionNode v, Menu menu) {
        menu.setDefaultItem(this.createDefaultItem(v, menu));

        if (v.isSelectable()) {
            // Renames with ConnectionManager2's suggested name once the connection has loaded.
            createMenuItem(menu, "&Rename",
                    e -> v.getConnectionAsync()
                            .thenAccept(
                                    conn -> UiThread.runLater(
                                            () -> ConnectionManager2.getInstance().renameConnection(conn, ConnectionManager2.getInstance().getProvider().suggestName()))));
        }
    }

    void addBookmarkRootMenu(BookmarkRoot v, Menu menu) {
        // Gives the query root a default item, then offers Create new query only when the root is
        // selectable.
        menu.setDefaultItem(this.createDefaultItem(v, menu));

        if (v.isSelectable()) {
            // Casts the node's root to ConnectionRoot; addNewQueryItem then picks the bookmark
            // model from the root's concrete type.
            createMenuItem(menu, "&Create new query", e -> this.addNewQueryItem((ConnectionRoot) v.getRoot()));
        }

        MenuHelper.addSeparator(menu);

        if (FeatureFlags.BOOKMARK_MANAGER_TAB.isEnabled()) {
            createMenuItem(menu, "&Open Query Manager", e -> this.appWindow.showQueryManager());
        }
    }

    void addTaskFolderMenu(TaskFolder v, Menu menu) {
        // Task folders get a default item; a selectable folder also gets a Create new task item.
        menu.setDefaultItem(this.createDefaultItem(v, menu));

        if (v.isSelectable()) {
            createMenuItem(menu, "&Create new task", e -> this.appWindow.cleanupShell());
        }

        MenuHelper.addSeparator(menu);

        // Here the panel returned by openTasks is not used, unlike the per-task Manage tasks item.
        createMenuItem(menu, "&Manage tasks", e -> this.appWindow.openTasks());
    }

    /**
     * Adds a context menu for MongoDB and SQL connection nodes.
     * 
     * @param v
     *            Item the context menu was clicked on
     * @param menu
     *            Menu to which options should be added
     */
    void addGenericNodeMenu(ConnectionListNode v, Menu menu) {
        menu.setDefaultItem(this.createDefaultItem(v, menu));

        final boolean isMongo = v instanceof MongoConnectionNode;
        // MongoConnectionNode rows use ConnectionManager2's provider, and every other row uses
        // SqlConnectionManager's provider.
        final var connectionManager = isMongo ? ConnectionManager2.getInstance().getProvider() : SqlConnectionManager.getInstance().getProvider();

        // Under a SharedFolderRoot parent, the config is the provider's item for that folder's
        // resource; otherwise it is the provider's default item.
        Supplier<? extends ConnectionConfig> configGetter = () -> {
            TreeNode parent = v.getParent();
            return parent instanceof SharedFolderRoot
                    ? connectionManager.getItemFor(((SharedFolderRoot) parent).getResource())
                    : connectionManager.getDefaultItem();
        };
        Consumer<ConnectionConfig> createConn;
        Consumer<ConnectionConfig> manConn;

        // The casts match the provider chosen above: Mongo configs are Connection3, and the rest
        // are SqlConnection.
        if (isMongo) {
            createConn = conn -> this.getMongoDbApp().openConnectionDialog(false, true, (Connection3) conn, false);
            manConn = conn -> this.getMongoDbApp().openConnectionDialog(true, false, (Connection3) conn, true);
        } else {
            createConn = conn -> this.getMongoDbApp().createConnection((SqlConnection) conn);
            manConn = conn -> this.getMongoDbApp().manageConnection((SqlConnection) conn);
        }

        // The config is resolved once while the menu is built, so both items use that same object
        // even if the tree changes later.
        final var config = configGetter.get();

        if (v.isSelectable()) {
            createMenuItem(menu, "&Create new connection", e -> createConn.accept(config));
        }

        MenuHelper.addSeparator(menu);

        createMenuItem(menu, "&Manage connections", e -> manConn.accept(config));
    }

    /**
     * Adds a context menu for shared folders.
     * 
     * @param v
     *            Item the context menu was clicked on
     * @param menu
     *            Menu to which options should be added
     */
    void addSharedFolderMenu(SharedFolderRoot v, Menu menu) {
        // Rename and Delete appear only for users who can manage the folder. Everyone gets the
        // access item and Leave folder.
        menu.setDefaultItem(this.createDefaultItem(v, menu));

        if (v.canManage()) {
            createMenuItem(menu, "&Rename shared folder", e -> this.renameSharedFolder(v));
        }

        // The same dialog opens either way; only the label changes, to tell managers apart from
        // viewers.
        final var manageLabel = v.canManage()
                ? "&Manage access and invite members"
                : "View folder access";
        createMenuItem(menu, manageLabel, e -> this.openFolderWindow(v));
        MenuHelper.addSeparator(menu);
        if (v.canManage()) {
            this.addDeleteFolderItem(v, menu);
        }

        createMenuItem(menu, "&Leave folder", e -> {
            if (MessageDialogs.confirm(AppWindow.getShell(), "Leave folder", "Are you sure you want to leave the folder \"" + v.getName() + "\"?")) {
                // The unsubscribe call runs on the common fork-join pool via supplyAsync, so the
                // UI thread is not blocked; the folder is identified by its id in hex form.
                CompletableFuture.supplyAsync(() -> EldeRexApi.unsubscribeFolder(
                        v.getResource().getId().toHexString())).thenAccept(result -> {
                            // A false result shows a warning back on the main window shell; a true
                            // result gives no feedback here.
                            if (!result) {
                                UiThread.runInShellSafely(AppWindow.getShell(),
                                        () -> MessageDialogs.showWarning(AppWindow.getShell(), "Leaving failed", "Folder could not be left. Are you the only administrator of this folder?"));
                            }
                        });
            }
        });
    }

    private void addDeleteFolderItem(SharedFolderRoot v, Menu menu) {
        // Works like Leave folder: confirm, call the deleteFolder API in the background, and warn
        // on the UI shell only when the call returns false.
        createMenuItem(menu, "&Delete folder for everyone", e -> {
            if (MessageDialogs.confirm(AppWindow.getShell(), "Delete folder", "Are you sure you want to permanently delete the folder \"" + v.getName() + "\" for everyone?")) {
                CompletableFuture.supplyAsync(() -> EldeRexApi.deleteFolder(
                        v.getResource().getId().toHexString())).thenAccept(result -> {
                            if (!result) {
                                UiThread.runInShellSafely(AppWindow.getShell(),
                                        () -> MessageDialogs.showWarning(AppWindow.getShell(), "Deletion failed", "Folder could not be deleted. Are you not an administrator of this folder?"));
                            }
                        });
            }
        });
    }

    /**
     * Opens the Folder Access dialog.
     */
    public void openFolderWindow(SharedFolderRoot v) {
        // A null folder, such as getSelectedFolder returns for a non-folder selection, opens
        // nothing.
        if (v == null) {
            return;
        }

        new ManageAccessDialog(v.getResource()).open();
    }

    /**
     * Handles invites to shared folders; each of the three items checks TEAM_SHARING when clicked,
     * not when the menu is built.
     */
    void addInviteMenu(Menu menu, SharedFolderInvitationNode value) {
        createMenuItem(menu, "Review invite", e -> {
            if (!AppInfo.isAvailable(AppWindow.getShell(), AppFeature.TEAM_SHARING)) {
                return;
            }
            value.showInvitationDetails();
        });
        MenuHelper.addSeparator(menu);
        createMenuItem(menu, "Accept invite", e -> {
            if (!AppInfo.isAvailable(AppWindow.getShell(), AppFeature.TEAM_SHARING)) {
                return;
            }
            value.acceptInvitation();
        });
        createMenuItem(menu, "Decline invite", e -> {
            if (!AppInfo.isAvailable(AppWindow.getShell(), AppFeature.TEAM_SHARING)) {
                return;
            }
            value.declineInvitation();
        });
    }

    /**
     * Overload for quick-share invites keyed by a ResourceKey; it has the same three items and
     * checks as the folder-invite version.
     */
    void addInviteMenu(Menu menu, ResourceKey value) {
        createMenuItem(menu, "Review invite", e -> {
            if (!AppInfo.isAvailable(AppWindow.getShell(), AppFeature.TEAM_SHARING)) {
                return;
            }
            value.showQuickShareDetails();
        });
        MenuHelper.addSeparator(menu);
        createMenuItem(menu, "Accept invite", e -> {
            if (!AppInfo.isAvailable(AppWindow.getShell(), AppFeature.TEAM_SHARING)) {
                return;
            }
            value.acceptQuickShare();
        });
        createMenuItem(menu, "Decline invite", e -> {
            if (!AppInfo.isAvailable(AppWindow.getShell(), AppFeature.TEAM_SHARING)) {
                return;
            }
            value.declineQuickShare();
        });

    }

    /**
     * Declines only quick-share invitations, not shared-folder ones.
     */
    final void addDeclineAllItem(Menu menu) {
        createMenuItem(menu, "Decline all invites", e -> {
            if (!AppInfo.isAvailable(AppWindow.getShell(), AppFeature.TEAM_SHARING)) {
                return;
            }
            InvitationManager.INSTANCE.declineAllQuickShareInvitations();
        });
    }

    /**
     * Group menu for shared-folder invites: review them all in JoinSharedFoldersDialog, or accept
     * or decline all at once.
     */
    final void addSharedInvitesMenu(Menu menu) {
        createMenuItem(menu, "Review invites", e -> {
            if (!AppInfo.isAvailable(AppWindow.getShell(), AppFeature.TEAM_SHARING)) {
                return;
            }
            new JoinSharedFoldersDialog(AppWindow.getShell()).open();
        });
        MenuHelper.addSeparator(menu);
        createMenuItem(menu, "Accept all invites", e -> {
            if (!AppInfo.isAvailable(AppWindow.getShell(), AppFeature.TEAM_SHARING)) {
                return;
            }
            InvitationManager.INSTANCE.acceptAllSharedFolderInvitations();
        });
        createMenuItem(menu, "Decline all invites", e -> {
            if (!AppInfo.isAvailable(AppWindow.getShell(), AppFeature.TEAM_SHARING)) {
                return;
            }
            InvitationManager.INSTANCE.declineAllSharedFolderInvitations();
        });
    }

    /**
     * Quick shares a query or connection after checking that Team Sharing is
     * available to the user.
     * 
     * @param config
     *            {@link ResourceDetails} containing item to share.
     * @param typeLabel
     *            query or connection.
     */
    public void quickShareResource(ResourceDetails config, String typeLabel) {
        // Callers invoke this from future completions, so the checks run on the calling thread,
        // while the dialog below is posted to the shell.
        final var shell = AppWindow.getShell();
        if (!AppInfo.isAvailable(shell, AppFeature.TEAM_SHARING)) {
            return;
        }

        // When verification fails, the sign-in message is added only if the user is also not
        // authenticated; in both cases nothing is shared.
        if (!VerificationDialog.showVerificationDialog(shell, "Quick Share " + typeLabel, "Quick Share a " + typeLabel, "quick share resource")) {
            if (!EldeRexApi.isAuthenticated()) {
                MessageDialogs.showMessage(shell, "Team Sharing not available",
                        "Team Sharing is currently only available to users of account-based licenses. Please sign in to an Examplesoft Account which has a license associated with it.",
                        false);
            }
            return;
        }

        // Runs the QuickShareDialog through the main window shell with the given resource.
        UiThread.runInShell(shell, () -> {
            new QuickShareDialog(AppWindow.getShell(), config).open();
        });
    }

    private void renameSharedFolder(SharedFolderRoot v) {
        // The input starts with the current name and is checked by the bookmark name validator;
        // the last argument is passed as true.
        var renameDialog = new ResizableInputDialog(AppWindow.getShell(), "Rename shared folder", "Type the new name for the shared folder", v.getResource().getName(),
                BookmarkUi.createNameValidator(), true);
        if (renameDialog.open() == Window.OK) {
            // An AtomicBoolean holds the outcome because the lambda cannot assign a local
            // variable.
            var success = new AtomicBoolean(true);
            // BusyIndicator.showWhile returns only after the runnable finishes, so success is
            // final before it is read below.
            BusyIndicator.showWhile(AppWindow.getShell().getDisplay(), () -> AppMain.runBlocking(() -> {
                // A null result from renameFolder counts as failure; any other result counts as
                // success.
                if (EldeRexApi.renameFolder(v.getResource().getId().toHexString(), renameDialog.getValue()) == null) {
                    success.set(false);
                    return;
                }
                success.set(true);
            }));
            // The error names the resource's name as read after the attempt.
            if (!success.get()) {
                MessageDialogs.showError(AppWindow.getShell(), "Renaming Folder Failed",
                        "The folder \"" + v.getResource().getName() + "\" could not be renamed.");
            }
        }
    }

    /**
     * Shows the "add bookmark"-dialog for a new query under the given root.
     * 
     * @param root
     *            the root the new query is created under
     */
    private void addNewQueryItem(ConnectionRoot root) {
        if (!AppInfo.isAvailable(AppWindow.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }

        // A MyResourcesRoot uses the default ItemManager's model and a SharedFolderRoot uses the
        // manager for its resource. Any other root leaves model null, and no dialog opens.
        ConnectionModel model = null;
        if (root instanceof MyResourcesRoot) {
            model = ItemManager.getDefault().getModel();
        } else if (root instanceof SharedFolderRoot) {
            model = ItemManager.forResource(((SharedFolderRoot) root).getResource()).getModel();
        }

        if (model != null) {
            final var dlg = new AddBookmarkDialog(AppWindow.getShell(), model);

            // The dialog is opened inside the supplier given to logBookmarkAdded, and the supplier
            // yields true only when the dialog ends with OK.
            TelemetryLogger.INSTANCE.logBookmarkAdded(QueryContext.MY_RESOURCES, BookmarkSource.NEW_QUERY_CONTEXT_MENU, () -> {
                return dlg.open() == Window.OK;
            });
        }
    }

    @Override
    public void setBackground(Color color) {
        // The tree is a separate child widget with its own background, so it is set too, so it
        // matches the composite.
        super.setBackground(color);
        tree.setBackground(color);
    }

}
