/*
 * Shows bookmarks in a table with a toolbar and a search panel, and turns selection changes,
 * double-clicks and toolbar clicks into bookmark actions. createControl builds the widgets and
 * assigns rootComposite, toolbar and bookmarkTable, so the action methods depend on it having run
 * first. Selection changes in the table go to updateButtons, which enables or disables toolbar
 * buttons. Apply and load actions take the first selected item, close the owner, load the bookmark
 * asynchronously and pass it to consumers that re-post the call through UiThread.asyncExec. Delete
 * runs in a background task, and edit opens a dialog synchronously before it selects the bookmark
 * or expands the tree.
 */
package t3.utils.bookmark.ui;

import static java.util.concurrent.CompletableFuture.completedFuture;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.bookmarks.FolderEntry;
import t3.eldanex.gui.bookmarks.ItemManager;
import t3.eldanex.gui.dialogs.BookmarkTable;
import t3.eldanex.gui.dialogs.SelectionState;
import app.eldanex.gui.sqltab.SqlBookmarkEntry;
import app.resource.ConnectionModel;
import sharing.invitations.FolderResource;
import t3.resource.explorer.tree.BookmarkItem;
import app.explorer.tree.TreeNode;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.ItemKind;
import app.utils.FeatureFlags;
import app.utils.gui.ColumnSorter;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.bookmarks.editor.EditQueryDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.telemetry.TelemetryLogger;

public class BookmarkTab implements TabContent {
    private final BookmarkOwner owner;
    /**
     * Parent of all of the tab's widgets; it supplies the shell for error and edit dialogs and is
     * the widget passed to the UiThread calls.
     */
    private org.eclipse.swt.widgets.Composite rootComposite;
    /**
     * Stays null until createToolbar runs, and updateButtons writes to it without a check.
     */
    private BookmarkToolbar toolbar;
    private final QueryContext queryContext;
    private final ItemKind queryType;
    private Composite toolbarHolder;
    /**
     * Stays null until createControl runs; getSelectedItems, refreshSelection and handleAdd check
     * for that, but the delete and edit paths do not.
     */
    public BookmarkTable bookmarkTable;
    private final ItemManager dataSource;
    /**
     * Each receives the loaded Bookmark and a flag, and every call made in this class passes true.
     */
    private final BiConsumer applyConsumer;
    private final BiConsumer loadConsumer;

    public BookmarkTab(BookmarkOwner owner, QueryContext queryContext, ItemManager dataSource, BiConsumer onApply, BiConsumer onLoad) {
        this.owner = owner;
        this.queryContext = queryContext;
        this.dataSource = dataSource;
        // Each callback is wrapped so that it is deferred through UiThread.asyncExec, even when
        // loadBookmark completes on another thread; the cast only fixes the lambda's parameter
        // types while the field stays raw.
        this.applyConsumer = (BiConsumer<Bookmark, Boolean>) (q, b) -> UiThread.asyncExec(() -> onApply.accept(q, b));
        this.loadConsumer = (BiConsumer<Bookmark, Boolean>) (q, b) -> UiThread.asyncExec(() -> onLoad.accept(q, b));
        // Worked out once from the context, then reused by getQueryType and in the error messages.
        queryType = QueryContext.getQueryType(queryContext);
    }

    @Override
    public ItemKind getQueryType() {
        return queryType;
    }

    @Override
    public org.eclipse.swt.widgets.Composite createControl(org.eclipse.swt.widgets.Composite parent) {
        rootComposite = new org.eclipse.swt.widgets.Composite(parent, SWT.NONE);
        rootComposite.setLayout(LayoutFactory.fillDefaults().create());

        // Toolbar
        toolbarHolder = new org.eclipse.swt.widgets.Composite(rootComposite, SWT.NONE);
        // The toolbar row grabs extra width but not extra height.
        toolbarHolder.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        toolbarHolder.setLayout(LayoutFactory.fillDefaults().margins(8, 5).create());
        createToolbar(toolbarHolder);

        UiThread.addSeparator(rootComposite);

        // Search panel
        org.eclipse.swt.widgets.Composite searchComposite = new org.eclipse.swt.widgets.Composite(rootComposite, SWT.NONE);
        // The search row also takes only horizontal space, which leaves the vertical space for the
        // table section.
        searchComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        // Two columns when team sharing is enabled, otherwise one
        searchComposite.setLayout(LayoutFactory.swtDefaults()
            .numColumns(FeatureFlags.TEAM_SHARING.isEnabled() ? 2 : 1)
            .margins(8, 8).spacing(SWT.DEFAULT, 0).create());

        // Table section
        org.eclipse.swt.widgets.Composite tableComposite = new org.eclipse.swt.widgets.Composite(rootComposite, SWT.NONE);
        // Grabbing both directions lets the table section fill whatever space the toolbar and
        // search rows leave.
        tableComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        tableComposite.setLayout(LayoutFactory.fillDefaults().extendedMargins(8, 8, 0, 8).spacing(0, 8).create());

        // Both composites go to the table component, so its search controls and its table end up
        // in different rows.
        createTable(searchComposite, tableComposite);

        // Final UI sync
        UiThread.asyncExec(this::refreshSelection);

        return rootComposite;
    }

    private void createTable(org.eclipse.swt.widgets.Composite searchComposite, org.eclipse.swt.widgets.Composite tableComposite) {
        // The four callbacks, in order, ignore tree-node events, send selection state to
        // updateButtons, send a double-clicked Bookmark to handleDoubleClick, and run
        // handleLoadAction.
        bookmarkTable = new BookmarkTable(queryContext, tableComposite, searchComposite, (Consumer<TreeNode>) (node) -> {
        }, (Consumer<SelectionState>) this::updateButtons, (Consumer<Bookmark>) this::handleDoubleClick, (Consumer<Void>) v -> handleLoadAction());
    }

    /**
     * A double-click on a folder shows an error naming the expected query type; otherwise the
     * first selected item is loaded and applied, and telemetry is tagged as a double click.
     */
    public void handleDoubleClick(Object data) {
        if (applyConsumer == null) {
            Logger.debug("Consumer is null to apply method");
            return;
        }

        if (data instanceof FolderEntry) {
            MessageDialogs.showError(rootComposite.getShell(), "Failed Operation", String.format("Please make sure you have selected a %s.", queryType));
            return;
        }

        List<BookmarkItem> myItems = getSelectedItems();

        // The get(0) below needs a non-empty list, and this check has to ensure that.
        if (isSelectionInvalid(rootComposite, myItems)) {
            return;
        }

        // The owner is closed before the bookmark finishes loading, so the apply consumer runs
        // after close() has already been called.
        owner.close();

        // thenAccept skips both the telemetry and the apply callback if loadBookmark completes
        // exceptionally.
        myItems.get(0).loadBookmark().thenAccept(q -> {
            TelemetryLogger.INSTANCE.logBookmarkApplied(queryContext, BookmarkRecord.QUERY_HISTORY_DOUBLE_CLICK);
            applyConsumer.accept(q, true);
        });
    }

    /**
     * Edit and load need exactly one selected item that is writable and not a folder; delete
     * allows several items as long as none is read-only and none contains folders. Example: with
     * two writable bookmarks selected, singleSelection is false, so only delete is enabled.
     */
    private void updateButtons(SelectionState stats) {
        boolean enabled = stats.singleSelection && !stats.readOnly;
        toolbar.setEditEnabled(enabled && !stats.folderSelected);
        toolbar.setLoadEnabled(enabled && !stats.folderSelected);
        toolbar.setDeleteEnabled(stats.hasSelection && !stats.readOnly && !stats.containsFolders);
    }

    @Override
    public void createToolbar(Composite parent) {
        // The callbacks are passed in the order edit, load, delete, add, and each one ignores its
        // argument.
        toolbar = new BookmarkToolbar(parent, QueryTabType.BOOKMARK, queryContext, v -> handleEdit(), v -> handleLoad(), v -> handleDelete(), v -> handleAdd());
    }

    private void handleDelete() {
        deleteSelected();
    }

    private void handleEdit() {
        // Telemetry logs whatever result the edit future produces, including early outcomes such
        // as a selection failure.
        editSelected().thenAccept(v -> TelemetryLogger.INSTANCE.logBookmarkEdited(queryContext, BookmarkSource.QUERIES_EDIT_BUTTON, v));
    }

    /**
     * The toolbar's load button goes through handleLoadAction, so it uses the load consumer with
     * no telemetry and no invalid-item check, unlike handleLoadButton.
     */
    public void handleLoad() {
        handleLoadAction();
    }

    /**
     * Clears the table selection, opens the query manager on the application window and closes the
     * owner; no bookmark is created here.
     */
    private void handleAdd() {
        if (bookmarkTable != null) {
            bookmarkTable.clearSelection();
        }

        AppWindow.getInstance().showQueryManager();
        owner.close();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void refreshSelection() {
        if (bookmarkTable != null) {
            ColumnSorter comparator = bookmarkTable.getSorter();
            // Sorting is skipped once the sorter is disposed, so a queued refresh after teardown
            // does nothing.
            if (!UiThread.isDisposed(comparator)) {
                comparator.sort();
            }
        }
    }

    /**
     * Before createControl this returns an empty list rather than null, so callers see the same
     * thing as an empty selection.
     */
    public List<BookmarkItem> getSelectedItems() {
        return bookmarkTable != null ? bookmarkTable.getSelectedItems() : Collections.emptyList();
    }

    @Override
    public void handleLoadButton() {
        List<BookmarkItem> myItems = getSelectedItems();

        if (isSelectionInvalid(rootComposite, myItems)) {
            return;
        }

        if (isInvalidForLoad(rootComposite, myItems.get(0))) {
            return;
        }

        owner.close();

        myItems.get(0).loadBookmark().thenAccept(q -> {
            TelemetryLogger.INSTANCE.logBookmarkApplied(queryContext, BookmarkRecord.QUERY_HISTORY_LOAD_BUTTON);
            applyConsumer.accept(q, true);
        });
    }

    /**
     * Loads the first selected bookmark and hands it to the load consumer, with no telemetry and
     * no check that the item is invalid.
     */
    @Override
    public void handleLoadAction() {
        if (loadConsumer == null) {
            Logger.debug("Consumer is null to apply method");
            return;
        }

        List<BookmarkItem> myItems = getSelectedItems();

        if (isSelectionInvalid(rootComposite, myItems)) {
            return;
        }

        owner.close();

        myItems.get(0).loadBookmark().thenAccept(q -> loadConsumer.accept(q, true));
    }

    @Override
    public void deleteSelected() {
        final List<BookmarkItem> items = getSelectedItems();
        if (items != null && !items.isEmpty()) {
            final int selectedSize = items.size();
            // The count goes to confirmDelete, and if the user declines, the method returns before
            // any task is started.
            if (!confirmDelete(rootComposite, selectedSize)) {
                return;
            }
            // Deletion runs in the background, and the table is refreshed on the UI thread once it
            // finishes.
            CompletableFuture.runAsync(() -> {
                // Only resources that are ConnectionModel instances reach deleteAll, so in a mixed
                // selection fewer items are deleted than the count that was confirmed. The task
                // runs on the common fork-join pool.
                ItemManager.deleteAll(items.stream().map(data -> data.getResource()).filter(ConnectionModel.class::isInstance).map(ConnectionModel.class::cast).toList());
            }).whenComplete((v, ex) -> {
                if (ex != null) {
                    Logger.error(ex, "Failed to delete bookmarks");
                }
                // whenComplete runs after both success and failure, so the table is refreshed even
                // when deletion throws; it is posted against rootComposite because this callback
                // can run on the background thread.
                UiThread.asyncExec(rootComposite, () -> bookmarkTable.refresh());
            });
        } else {
            Logger.debug("No item selected");
        }
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onDispose() {
    }

    /**
     * Returns true after showing an error when the item reports itself invalid, and returns false
     * with no UI otherwise.
     */
    private boolean isInvalidForLoad(Composite rootComposite, BookmarkItem object) {
        if (object.isInvalid()) {
            MessageDialogs.showError(rootComposite.getShell(), "Failed Operation", String.format("Please make sure you have selected a valid %s to load.", getQueryType()));
            return true;
        }
        return false;
    }

    /**
     * Completes with a selection failure when the selection is invalid, with not-saved when the
     * item has no resource or SQL queries are not permitted, and otherwise with the dialog's
     * outcome. The dialog is opened through syncExec from the loadBookmark continuation, which
     * blocks that continuation until the dialog closes.
     */
    CompletableFuture<BookmarkEditResult> editSelected() {
        final List<BookmarkItem> items = getSelectedItems();

        if (isSelectionInvalid(rootComposite, items)) {
            return completedFuture(BookmarkEditResult.BOOKMARK_SELECTION_FAILURE);
        }

        final BookmarkItem tableItem = items.get(0);

        final FolderResource entry = tableItem.getResource();
        // With no resource there is no query info to check, so the edit stops before anything is
        // logged or loaded.
        if (entry == null) {
            return completedFuture(BookmarkEditResult.BOOKMARK_NOT_SAVED);
        }
        // If bookmark is SQL and SQL queries are not permitted, stop.
        if (SqlBookmarkEntry.queryType().equals(entry.getQueryInfo().getType())) {
            final boolean permitted = AppInfo.checkFeature(rootComposite.getShell(), AppFeature.SQL_QUERY);
            if (!permitted) {
                return completedFuture(BookmarkEditResult.BOOKMARK_NOT_SAVED);
            }
        }
        // This is logged before the bookmark loads, so an opening is counted even if loading later
        // fails.
        TelemetryLogger.INSTANCE.logEditBookmarkOpened(queryContext, BookmarkSource.QUERIES_EDIT_BUTTON);
        return tableItem.loadBookmark().thenApply(b -> {
            // The reference and the integer carry the dialog and its return code out of the
            // syncExec lambda, because locals captured by a lambda must be effectively final.
            final AtomicReference<EditQueryDialog> dialog = new AtomicReference<>();
            final AtomicInteger result = new AtomicInteger();
            UiThread.syncExec(rootComposite, () -> {
                dialog.set(new EditQueryDialog(rootComposite.getShell(), b));
                result.set(dialog.get().open());
            });
            // A return code of 1 or a deletion leads to expanding the root in tree mode instead of
            // selecting anything. Example: open() returns 1 and nothing was deleted, so the result
            // is BOOKMARK_NOT_SAVED.
            if (result.get() == 1 || dialog.get().isDeleted()) {
                UiThread.syncExec(rootComposite, () -> {
                    if (bookmarkTable.isTreeMode()) {
                        bookmarkTable.getTree().expand(Collections.singletonList(String.valueOf(ItemManager.getRootId())));
                    }
                });
                return dialog.get().isDeleted() ? BookmarkEditResult.BOOKMARK_DELETED : BookmarkEditResult.BOOKMARK_NOT_SAVED;
            } else {
                // Otherwise the edited bookmark is selected again by its id, and the dialog's own
                // result becomes the future's value.
                UiThread.syncExec(rootComposite, () -> bookmarkTable.select(b.getId()));
                return dialog.get().getResult();
            }
        });
    }

    @Override
    public void onClosed() {
    }
}
