package t3.eldanex.gui.profiler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import com.mongodb.MongoInterruptedException;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.QueryResult;
import app.utils.ValueFormatter;
import app.utils.connman.Connection2;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import t3.eldanex.gui.profiler3.ProfilerColumn;
import t3.utils.executors.TaskExecutors;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.mongo.paging.PageListener;
import t3.utils.mongo.paging.PagedQueryTask;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

/**
 * A table of the profiler tab: the documents that an aggregation over system.profile gives, one
 * row each, in the columns set for it. Reading runs in the background; subclasses hear when a row
 * is selected and when reading is done.
 */
class ProfilerTable {

    /**
     * The parent; failures are shown on its shell.
     */
    final Composite container;
    final TableType type;
    private final TableViewer viewer;
    private final Composite tableComposite;
    private final TableColumnLayout columnLayout = new TableColumnLayout();
    private final ValueFormatter formatter = new ValueFormatter();
    /**
     * This list is the viewer's input itself; changes to it show only after viewer.refresh().
     */
    private final List<Document2> rows = new ArrayList<>();
    private Connection2 connection;
    private AggregateQuery query;
    /**
     * The latest read; it is cancelled before a new one starts and by clearItems.
     */
    private Future<?> running;
    private boolean selectionEnabled = true;

    ProfilerTable(Composite parent, Connection2 connection, TableType type) {
        this.container = parent;
        this.connection = connection;
        this.type = type;

        // The toolbar is created before the table, so it sits above it, aligned to the right.
        ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
        toolBar.setLayoutData(GridDataBuilder.create().align(SWT.END, SWT.CENTER).grab(true, false).build());
        ToolItem refreshItem = new ToolItem(toolBar, SWT.PUSH);
        refreshItem.setImage(IconManager.getIcon(IconKey.Run));
        refreshItem.setToolTipText("Read the table again");
        refreshItem.addSelectionListener(new ProfilerRefreshListener(this));
        ToolItem jsonItem = new ToolItem(toolBar, SWT.PUSH);
        jsonItem.setImage(IconManager.getIcon(IconKey.Search));
        jsonItem.setToolTipText("View the selected entry as full JSON");
        jsonItem.addSelectionListener(new ProfilerJsonOpenListener(this));

        tableComposite = new Composite(parent, SWT.NONE);
        tableComposite.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        tableComposite.setLayout(columnLayout);
        // SINGLE allows at most one selected row, which getSelectedDocument takes.
        viewer = new TableViewer(tableComposite, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        // The viewer keeps this list and reads it again on each refresh.
        viewer.setInput(rows);
        viewer.addSelectionChangedListener(event -> {
            // While selection is disabled, selection changes do not reach handleDocument.
            if (selectionEnabled) {
                handleDocument(getSelectedDocument());
            }
        });
        // Replaces the parent's layout: one column, toolbar above table, with no spacing between
        // them.
        parent.setLayout(LayoutFactory.grid().spacing(0, 0).build());
    }

    /**
     * A row was selected (null: none is).
     *
     * @return whether the table handled it
     */
    public boolean handleDocument(Document2 doc) {
        // By default a selection is not handled.
        return false;
    }

    /** The rows read are shown; called on the UI thread. */
    public void onLoaded() {
    }

    /** Reading the rows of the namespace failed; called on the UI thread. */
    public void onFailure(String ns, Throwable ex) {
        // Logged even when the table is gone; the dialog is shown only while the container exists.
        Logger.error(ex, "Reading the profile of {} failed", ns);
        if (!UiThread.isDisposed(container)) {
            MessageDialogs.showError(container.getShell(), "Query Profiler", ex);
        }
    }

    /** Reading ended, successfully or not (then ex is set); called on the UI thread. */
    public void onCompleted(QueryResult st, Throwable ex) {
    }

    Document2 getSelectedDocument() {
        Object selected = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        // Null when no row is selected.
        return selected instanceof Document2 ? (Document2) selected : null;
    }

    void setConnection(Connection2 connection) {
        // Takes effect with the next read; a read already running keeps the old connection.
        this.connection = connection;
    }

    void setQuery(AggregateQuery query) {
        // Takes effect with the next refresh or loadRange.
        this.query = query;
    }

    void clearColumns() {
        for (TableColumn column : viewer.getTable().getColumns()) {
            // The rows stay; only the columns are removed.
            column.dispose();
        }
    }

    /**
     * @param columns the columns, in order, each with its width weight
     */
    void setColumns(Map columns) {
        // Keys must be ProfilerColumns and values Numbers, else a ClassCastException is thrown;
        // columns follow the map's iteration order, so an ordered map gives a fixed order.
        for (Object entry : columns.entrySet()) {
            ProfilerColumn column = (ProfilerColumn) ((Map.Entry) entry).getKey();
            // Any Number works as weight; a fraction is cut off by intValue.
            int weight = ((Number) ((Map.Entry) entry).getValue()).intValue();
            TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
            viewerColumn.getColumn().setText(column.getDisplayName());
            viewerColumn.getColumn().setToolTipText(column.getToolTipText());
            viewerColumn.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    DocumentField field = ((Document2) element).getField(column.getFieldName());
                    // A missing field and a null value both show as an empty cell.
                    return field == null || field.getValue() == null ? "" : formatter.formatPlain(field.getValue());
                }
            });
            // Each column gets its weight's share of the width, and at least 50 px.
            columnLayout.setColumnData(viewerColumn.getColumn(), new ColumnWeightData(weight, 50));
        }
        // The layout applies the weights to the new columns; the refresh fills in their cells.
        tableComposite.layout(true, true);
        viewer.refresh();
    }

    boolean hasRows() {
        return !rows.isEmpty();
    }

    int getRowCount() {
        return rows.size();
    }

    /** Selecting a row is ignored until enableSelection; the current selection is cleared. */
    void disableSelection() {
        selectionEnabled = false;
        viewer.getTable().deselectAll();
    }

    /** Rows can be selected again (after disableSelection or disableSelectionDeprecated). */
    void enableSelection() {
        selectionEnabled = true;
        // The table may already be disposed when this runs after background work.
        if (!viewer.getTable().isDisposed()) {
            // Also undoes disableSelectionDeprecated.
            viewer.getTable().setEnabled(true);
        }
    }

    /** The table takes no input at all while the tab is busy. */
    void disableSelectionDeprecated() {
        if (!viewer.getTable().isDisposed()) {
            viewer.getTable().setEnabled(false);
        }
    }

    void removeAllItems() {
        // The rows are cleared even when the table is gone; only the refresh needs the table.
        rows.clear();
        if (!viewer.getTable().isDisposed()) {
            viewer.refresh();
        }
    }

    /** Stops reading and empties the table. */
    void clearItems() {
        if (running != null) {
            // cancel(true) interrupts the worker; the read then may fail with
            // MongoInterruptedException, which is neither shown nor reported.
            running.cancel(true);
        }
        removeAllItems();
    }

    void reset() {
        clearItems();
    }

    /** Reads the rows of the query again from the first one. */
    void refresh() {
        if (query != null) {
            // Count 0 reads all rows, and offset 0 replaces the rows shown.
            loadRange(0, 0);
        }
    }

    /**
     * Reads up to count rows of the query (all with 0) from the offset on and adds them to the
     * table; rows read from offset 0 replace those shown.
     */
    void loadRange(int count, int offset) {
        // Without a query or a connection nothing is read and the table stays as it is.
        if (query == null || connection == null) {
            return;
        }
        if (running != null) {
            // The previous read is cancelled; its interrupted failure is dropped when shown.
            running.cancel(true);
        }
        // The namespace is taken now, so a later setQuery does not change the one reported on
        // failure.
        String ns = query.getNamespace();
        PageListener listener = new PageListener() {
            @Override
            public void onSuccess(QueryResult result) {
                show(result, null);
            }

            @Override
            public void onPartial(QueryResult result) {
                show(result, null);
            }

            @Override
            public void onFailure(QueryResult result, Throwable cause) {
                show(result, cause);
            }

            private void show(QueryResult result, Throwable cause) {
                // The rows list and the viewer are touched only on the UI thread.
                UiThread.runAsync(() -> {
                    // A read that a later loadRange or clearItems interrupted (another selection)
                    // is neither shown nor reported.
                    if (viewer.getTable().isDisposed() || cause instanceof MongoInterruptedException) {
                        return;
                    }
                    if (cause != null) {
                        ProfilerTable.this.onFailure(ns, cause);
                    } else {
                        // A read from offset 0 replaces the rows; one from a later offset appends
                        // to them.
                        if (offset == 0) {
                            rows.clear();
                        }
                        rows.addAll(result.getDocuments());
                        viewer.refresh();
                        // Called after every page shown, partial pages included.
                        onLoaded();
                    }
                    // Runs after partial pages, final pages and failures; an ignored interrupted
                    // read skips it.
                    onCompleted(result, cause);
                });
            }
        };
        // Count and offset are passed on as given to loadRange.
        running = TaskExecutors.EXECUTOR.submit(new PagedQueryTask(connection, query, 0, count, offset, listener));
    }
}
