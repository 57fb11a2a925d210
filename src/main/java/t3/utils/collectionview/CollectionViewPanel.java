package t3.utils.collectionview;

import java.time.Duration;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.capture.CaptureFlags;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.QueryResult;
import app.utils.connman.Connection2;
import app.utils.docsview.BaseDocsView;
import app.utils.docsview.CopyTarget;
import app.utils.docsview.DocsViewCallbacks;
import app.utils.docsview.DocumentViewStack;
import app.utils.docsview.DocumentSelection;
import app.utils.docsview.DocumentsViewState;
import app.utils.docsview.ExportableView;
import app.utils.docsview.FieldUpdateMode;
import app.utils.docsview.FieldCopyMode;
import app.utils.docsview.UpdateScope;
import app.utils.document.ArrayField;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;
import t3.utils.ar.tabs.ConnectionTabContent;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.store.ViewType;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.viewer.ViewerContext;

/**
 * Base of the tabs that show one query result of a connection in a {@link DocumentViewStack}: a header
 * naming what is shown, the documents with their context menu, and a bottom bar with the count and
 * the time taken. Reading runs one at a time (busy); a refresh asked for meanwhile waits
 * (refreshPending). The connection and the view type are saved with the tab's state and restored.
 * The panel's feature must be licensed before it reads anything.
 */
public abstract class CollectionViewPanel extends ConnectionTabContent implements DocsViewCallbacks, ExportableView {

    protected String database;
    protected String collection;
    protected DocumentViewStack documentsView;
    protected final ViewerContext viewContext;
    protected int viewOptions;
    protected final Image defaultItemImage = IconManager.getIcon(IconKey.Copy);
    protected final Image textItemImage = IconManager.getIcon(IconKey.Copy);
    protected final Image documentItemImage = IconManager.getIcon(IconKey.Copy);
    /** True while a read runs. */
    protected boolean busy;
    /** True while a refresh was asked for and has not run yet. */
    protected boolean refreshPending;
    /** Installs a restored connection. */
    protected final ConnectionHolder connectionHolder = new ConnectionHolder();

    private final AppFeature feature;
    private boolean initialized;
    private ViewType view = ViewType.TREE_VIEW;
    private DocumentsViewState viewState;
    private Label headerLabel;
    private Label bottomLabel;
    /** The documents view that the main menus act on, made on first use. */
    private BaseDocsView resultsView;

    /**
     * Sets the panel's connection; used by the restore callbacks.
     */
    public final class ConnectionHolder {
        public void set(Connection2 connection) {
            setConnection(connection);
        }

        public Connection2 get() {
            return getConnection();
        }
    }

    protected CollectionViewPanel(Composite parent, int style, ViewerContext viewContext, Connection2 connection, AppFeature feature) {
        super(parent, style, connection);
        this.viewContext = viewContext;
        this.feature = feature;
    }

    // ---- what the subclass shows

    @Override
    public abstract void refresh();

    protected abstract void fillContextMenu(Menu menu, DocumentSelection selection);

    public abstract void setEditingEnabled(boolean enabled);

    public abstract void setPagingEnabled(boolean enabled);

    public abstract void updateField(DocumentField field, List selectedFields, int flags, String from, FieldType fieldType, Object value, FieldUpdateMode mode);

    public abstract void filterByField(DocumentField field, String textFilter);

    public abstract void insertDocument();

    public abstract void handleResult();

    public abstract void selectAll();

    public abstract void drillDown();

    public abstract void firstPage();

    public abstract void previousPage();

    public abstract void nextPage();

    public abstract void lastPage();

    public abstract void scrollToTop();

    public abstract void search();

    public abstract void sort();

    public abstract void scrollToBottom();

    public abstract void pageUp();

    public abstract void pageDown();

    public abstract void countDocuments();

    public abstract boolean findField(boolean backwards);

    public abstract boolean findValue(boolean backwards);

    public abstract boolean findText(boolean backwards);

    // ---- building

    /**
     * A label naming the database and collection shown, and the view they come from if any.
     */
    protected void createHeader(Composite parent, Optional<String> viewSource) {
        headerLabel = new Label(parent, SWT.NONE);
        headerLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).indent(8, 5).create());
        StringBuilder text = new StringBuilder();
        if (database != null) {
            text.append(database);
            if (collection != null) {
                text.append('.').append(collection);
            }
        }
        viewSource.ifPresent(source -> text.append(" (view on ").append(source).append(')'));
        headerLabel.setText(text.toString());
    }

    /**
     * The bar below the documents: the document count and the time taken, and a refresh button.
     */
    protected void createBottomBar(Composite parent, boolean showCount, boolean showDuration, boolean showPaging, boolean showRefresh) {
        Composite bar = new Composite(parent, SWT.NONE);
        bar.setLayout(LayoutFactory.fillDefaults().numColumns(2).create());
        bar.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        bottomLabel = new Label(bar, SWT.NONE);
        bottomLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        bottomLabel.setVisible(showCount || showDuration);
        if (showRefresh) {
            ToolBar toolBar = new ToolBar(bar, SWT.FLAT);
            ToolItem refreshItem = new ToolItem(toolBar, SWT.PUSH);
            refreshItem.setImage(IconManager.getIcon(IconKey.Refresh));
            refreshItem.setToolTipText("Refresh");
            refreshItem.addListener(SWT.Selection, e -> requestRefresh());
        }
    }

    /**
     * Opens the context menu of the documents, filled by the subclass for the current selection.
     */
    protected void setupDocumentsView() {
        Menu menu = new Menu(documentsView);
        menu.addListener(SWT.Show, e -> {
            for (org.eclipse.swt.widgets.MenuItem item : menu.getItems()) {
                item.dispose();
            }
            fillContextMenu(menu, getSelection());
        });
        documentsView.setContextMenu(menu);
    }

    private DocumentSelection getSelection() {
        List<DocumentField> fields = documentsView.getSelectedFields();
        int docs = documentsView.getSelectedDocuments().size();
        DocumentSelection selection = new DocumentSelection(true).withSelection(fields.size(), docs, null);
        selection.setViewDocumentEnabled(!busy && getConnection() != null);
        return selection;
    }

    // ---- life cycle

    @Override
    public void initialize() {
        super.initialize();
        initialized = true;
        if (getConnection() != null) {
            requestRefresh();
        }
    }

    /**
     * Readies a tab being restored from saved state: it learns which connection it waits for, and
     * refreshes once that connection is back.
     */
    protected void prepareRestore() {
        initConnectionState();
        refreshPending = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Brings the tab up to date when it is shown: selects its item in the tree and runs a refresh
     * that was asked for while it was hidden.
     */
    public void activate() {
        syncTreeSelection();
        if (refreshPending && !busy) {
            refresh();
        }
    }

    /**
     * Selects what this tab shows in the connection tree; the base panel has no item of its own.
     */
    public void syncTreeSelection() {
    }

    /**
     * Asks for a refresh; it runs once, later on the UI thread, when the feature is licensed and no
     * read runs.
     */
    public void requestRefresh() {
        refreshPending = true;
        runLater(() -> {
            if (isDisposed() || !refreshPending || busy) {
                return;
            }
            if (feature != null && !AppInfo.checkFeature(getShell(), feature)) {
                return;
            }
            refresh();
        });
    }

    // ---- progress and errors

    protected void startProgress(String message, boolean cancellable, boolean indeterminate) {
        busy = true;
        setBottomText(message + "...");
    }

    protected void stopProgress() {
        busy = false;
        setBottomText("");
    }

    protected void showError(String title, Throwable error) {
        Logger.error(error, title);
        if (!isDisposed()) {
            MessageDialogs.showError(getShell(), title, error);
        }
    }

    protected void handleError(String title, Throwable error) {
        stopProgress();
        showError(title, error);
    }

    private void setBottomText(String text) {
        if (bottomLabel != null && !bottomLabel.isDisposed()) {
            bottomLabel.setText(text);
            bottomLabel.getParent().layout();
        }
    }

    // ---- result and view

    /**
     * Shows the result in the documents view with its count and duration; the view state saved with
     * the result, if any, is kept for the next save.
     */
    public void showResult(QueryResult result, boolean executeNow) {
        stopProgress();
        documentsView.setViewType(view);
        documentsView.showResult(result);
        Duration duration = result.getDuration();
        int count = result.getDocumentList().size();
        setBottomText(count + (count == 1 ? " document" : " documents")
                + (duration == null ? "" : " in " + duration.toMillis() / 1000.0 + " sec."));
    }

    protected ViewType getDefaultView() {
        return ViewType.TREE_VIEW;
    }

    public void setView(ViewType view) {
        this.view = view;
        documentsView.setViewType(view);
    }

    protected void clearView() {
        documentsView.clear();
    }

    protected void setViewState(DocumentsViewState state) {
        this.viewState = state;
    }

    @Override
    public String getDatabaseName() {
        return database;
    }

    @Override
    public String getCollectionName() {
        return collection;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    /**
     * The main menus (Edit, View) act on the documents as on a collection tab's view: a read-only
     * documents view over the view stack, hidden in it; its view type is the panel's.
     */
    @Override
    public BaseDocsView getActiveResults() {
        if (resultsView == null) {
            resultsView = new BaseDocsView(documentsView, SWT.NONE) {
                {
                    viewStack = documentsView;
                    setReadOnly(true);
                }

                @Override
                public void setViewType(ViewType type) {
                    setView(type);
                }

                @Override
                public boolean isJsonView() {
                    return view == ViewType.JSON_VIEW;
                }
            };
        }
        return resultsView;
    }

    // ---- state

    protected void storeConnection(AbstractQueryBuilder state) {
        if (getConnection() != null) {
            putConnectionInfo(state);
        }
    }

    protected void storeViewState(AbstractQueryBuilder state) {
        state.put("viewType", view.name());
    }

    // ---- copy

    public void copy(CopyTarget target) {
        documentsView.copySelectedFields(target);
    }

    public void copySelectedDocuments() {
        documentsView.copySelectedDocuments();
    }

    // ---- DocsViewCallbacks: the panel is read-only, so edits are not expected

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
    }

    @Override
    public CaptureFlags getCaptureFlags() {
        return new CaptureFlags();
    }

    @Override
    public void onNodeExpanded(Document2 d, TreeViewer v) {
    }

    @Override
    public void onNodeExpanded(ObjectField o, TreeViewer v) {
    }

    @Override
    public void onNodeExpanded(ArrayField a, TreeViewer v) {
    }

    @Override
    public void onNodeCollapsed(Document2 d, TreeViewer v) {
    }

    @Override
    public void onNodeCollapsed(ObjectField o, TreeViewer v) {
    }

    @Override
    public void onNodeCollapsed(ArrayField a, TreeViewer v) {
    }

    @Override
    public void onValueChanged(DocumentField field, List path, int count, String objectKey, FieldType type, Object value, UpdateScope scope) {
    }

    @Override
    public void onNodeChanged(DocumentField field, String objectKey) {
    }

    @Override
    public void onSelectionCleared() {
    }

    @Override
    public void onRowAdded() {
    }

    @Override
    public void onRowRemoved() {
    }

    @Override
    public void onColumnChanged() {
    }

    @Override
    public void onColumnAdded() {
    }

    @Override
    public void onSortChanged() {
    }

    @Override
    public void onFilterChanged() {
    }

    @Override
    public void onCopy(FieldCopyMode mode) {
    }

    @Override
    public void showSelected() {
        documentsView.revealSelection();
    }

    @Override
    public void onExpanded() {
    }

    @Override
    public void onCollapsed() {
    }

    @Override
    public void onDataChanged() {
    }

    @Override
    public void onRefresh() {
        requestRefresh();
    }

    @Override
    public void onClear() {
    }

    @Override
    public void onScroll() {
    }

    @Override
    public void onDispose() {
    }

    @Override
    public void updateStatus() {
    }

    @Override
    public void updateToolbarState() {
    }

    @Override
    public boolean canExpand(boolean expand) {
        return true;
    }

    @Override
    public boolean canCollapse(boolean collapse) {
        return true;
    }

    @Override
    public boolean canEdit(boolean userTriggered) {
        return false;
    }

    @Override
    public boolean hasPendingChanges() {
        return false;
    }
}
