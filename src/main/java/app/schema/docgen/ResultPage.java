/*
 * SWT composite that shows one finished schema analysis inside a SchemaAnalysisTab. It has a query
 * and sort header, a split pane with a three-column field tree beside a SchemaDetailPanel, and a
 * toolbar with a reconnect button, connection status and run timing. showResults is the entry
 * point: it stores the Analysis, fills the labels, makes it the tree viewer input, and selects and
 * expands the root. Field and document actions go to the tab's presenter only once the analysis
 * source has a connection; otherwise a reconnect is offered first.
 */
package app.schema.docgen;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import app.eldanex.gui.AppWindow;
import t3.schema.docgen.DocumentationDialog;
import app.selection.DocumentSelection;
import app.docs.ui.tabs.SchemaDetailPanel;
import app.scheme.analysis.Analysis;
import app.scheme.analysis.CommentedNode;
import app.scheme.analysis.FieldNode;
import t3.schema.model.TypeNode;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FutureUtils;
import app.utils.OperatingSystem;
import app.utils.TextUtils;
import app.utils.connman.ConnectionIcons;
import app.utils.connman.Connection2;
import app.utils.document.FieldType;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.shortcut.ShortcutListeners;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.SplitPane;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;
import t3.utils.ar.tabs.EditorContainer;

public class ResultPage extends Composite {
    Tree resultTree;
    TreeViewer treeViewer;

    Menu contextMenu;

    private ResultTreeContentProvider contentProvider;
    /**
     * Owned by this page: ResultPageDisposeListener disposes it with the page, so a font assigned
     * here must not be shared elsewhere.
     */
    Font font = null;
    SchemaAnalysisTab tab;
    /**
     * Null until showResults runs; the shortcut guard, reconnect and getTypeLabel for root nodes
     * all read it.
     */
    Analysis analysis = null;

    private Label summaryLabel;
    private Text queryText;
    private Label connectionLabel;
    /**
     * Blocks a second reconnect while one is pending; the completion callback clears it unless the
     * page is already disposed.
     */
    private boolean reconnecting = false;
    protected Text sortText;
    protected Label resultsLabel;
    private Composite toolbarArea;
    private Composite queryArea;
    SchemaDetailPanel histogramPanel;
    protected ToolItem reconnectItem;
    /**
     * The most recent Collapse and Expand events from the tree, stored by the listeners added in
     * the constructor.
     */
    Event collapseEvent;
    Event expandEvent;


    /**
     * Children are created in grid order (query area, split pane, toolbar), which is why
     * buildQueryArea and buildToolbar are called at these points.
     */
    ResultPage(SchemaAnalysisTab tab) {
        super(tab.contentArea, SWT.NONE);

        this.tab = tab;
        addFocusListener(this.tab.focusListener);

        setLayout(LayoutFactory.defaultBuilder().margins(8, 8, 5, 8).build());

        this.buildQueryArea();

        SplitPane pane = new SplitPane(this, SWT.NONE);
        pane.setLayoutData(GridDataBuilder.fillBuilder().grab(true, true).build());

        Composite treeContainer = new Composite(pane, SWT.NONE);

        resultTree = WidgetFactory.TREE.create(treeContainer);
        resultTree.addFocusListener(tab.focusListener);
        TreeColumn fieldsColumn = new TreeColumn(resultTree, SWT.NONE);
        fieldsColumn.setText("Fields");

        TreeColumn globalProbabilityColumn = new TreeColumn(resultTree, SWT.NONE);
        globalProbabilityColumn.setText("Global Probability");

        TreeColumn typeColumn = new TreeColumn(resultTree, SWT.NONE);
        typeColumn.setText("Type");

        // Widths are relative weights of 20:15:12, so the Fields column gets 20/47, about 43%, of
        // the tree width.
        final TreeColumnLayout layout = new TreeColumnLayout();
        layout.setColumnData(fieldsColumn, new ColumnWeightData(20));
        layout.setColumnData(globalProbabilityColumn, new ColumnWeightData(15));
        layout.setColumnData(typeColumn, new ColumnWeightData(12));
        treeContainer.setLayout(layout);

        this.contextMenu = new Menu(resultTree);
        resultTree.setMenu(this.contextMenu);

        this.contextMenu.addMenuListener(new TreeContextMenu(this));

        // Guarded by analysis != null because the field action it triggers reads this.analysis.
        ShortcutTable st = new ShortcutTable();
        st.add(ShortcutSupport.defaultShortcut())
                .when(__ -> analysis != null)
                .then(this::openSelectedField);
        resultTree.addKeyListener(ShortcutListeners.keyListener(st));
        resultTree.addFocusListener(new ResultsFocusListener(this));
        resultTree.addSelectionListener(new TreeSelectionListener(this));
        resultTree.addListener(SWT.Collapse, evt -> collapseEvent = evt);
        resultTree.addListener(SWT.Expand, evt -> expandEvent = evt);
        resultTree.addMouseListener(new DoubleClickListener(this));

        this.treeViewer = new TreeViewer(resultTree);

        if (OperatingSystem.isWindows()) {
            resultTree.addListener(SWT.MeasureItem, new NoOpListener(this));
        }

        TreeViewerColumn fieldLabelViewerColumn = new TreeViewerColumn(this.treeViewer, fieldsColumn);
        TreeViewerColumn fieldRepresentationViewerColumn = new TreeViewerColumn(this.treeViewer, globalProbabilityColumn);
        TreeViewerColumn columnViewerColumn = new TreeViewerColumn(this.treeViewer, typeColumn);
        // Maps the Analysis input to its root node and supplies the field and type hierarchy below
        // it.
        this.contentProvider = new ResultTreeContentProvider();
        this.treeViewer.setContentProvider(contentProvider);
        fieldLabelViewerColumn.setLabelProvider(new SchemaTreeLabelProvider(this));
        // The "Global Probability" column shows each node's share of the analysed documents.
        fieldRepresentationViewerColumn.setLabelProvider(new org.eclipse.jface.viewers.ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return element instanceof CommentedNode ? TextUtils.formatProbability(((CommentedNode) element).getRatio()) : "";
            }
        });
        columnViewerColumn.setLabelProvider(new ColumnTextProvider(this));

        histogramPanel = new SchemaDetailPanel(pane, SWT.NONE, new StatsSelectionHandler(this));

        this.buildToolbar();

        this.addDisposeListener(new ResultPageDisposeListener(this));

        // Starts with a 40/60 split between tree and detail panel; bindSashWeights then ties the
        // weights to the shell settings under the "SchemaExplorer.ResultPage.sash." prefix.
        pane.setWeights(new int[]{40, 60});
        pane.setSashWidth(UiThread.scale(8));

        UiThread.bindSashWeights(UiThread.getSettings(this.getShell()), "SchemaExplorer.ResultPage.sash.", pane);
    }

    /**
     * Depth-first search for the item whose data is this exact node (identity, not equals): the
     * current level is checked first, then each item's children in order; the result is empty when
     * nothing matches.
     */
    private Optional findTreeItem(TreeItem[] items, CommentedNode node) {
        TreeItem item = Arrays.stream(items)
                .filter((i) -> i.getData() == node)
                .findFirst()
                .orElse(null);
        if (item != null) {
            return Optional.of(item);
        } else {
            return Arrays.stream(items).map((i) -> this.findTreeItem(i.getItems(), node)).filter(Optional::isPresent).map(Optional::get).findAny();
        }
    }

    /**
     * Returns null when the tab has no connection so callers can tell "unknown" from false;
     * otherwise only an explicit TRUE from canRead counts, and a null answer becomes false.
     */
    public Boolean serverAllowsRead(String db, String coll) {
        Connection2 connection = this.tab.getConnection();
        return connection == null ? null : Boolean.TRUE.equals(connection.canRead(db, coll));
    }
    /**
     * Same three-way result as serverAllowsRead, for write permission.
     */
    public Boolean serverAllowsWrite(String db, String coll) {
        Connection2 connection = this.tab.getConnection();
        return connection == null ? null : Boolean.TRUE.equals(connection.canWrite(db, coll));
    }

    /**
     * Three-column grid: the query label and a query field spanning two columns, then the sort
     * label, the sort field and resultsLabel, which showResults fills with the scope summary.
     */
    protected void buildQueryArea() {
        queryArea = new Composite(this, SWT.NONE);
        queryArea.setLayoutData(GridDataBuilder.fillBuilder().grab(true, false).build());
        queryArea.setLayout(LayoutFactory.newBuilder().numColumns(3).margins(0, 0, 0, 10).build());

        Label queryLabel = new Label(queryArea, SWT.NONE);
        queryLabel.setText("Query:");
        queryLabel.setLayoutData(GridDataBuilder.newBuilder().align(SWT.FILL, SWT.CENTER).grab(false, false).build());

        queryText = WidgetFactory.TEXT.create(queryArea);
        queryText.setLayoutData(GridDataBuilder.newBuilder().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false).build());
        queryText.addFocusListener(new FieldFocusListener(this));

        Label sortLabel = new Label(queryArea, SWT.NONE);
        sortLabel.setText("Sort:");
        sortLabel.setLayoutData(GridDataBuilder.newBuilder().align(SWT.FILL, SWT.CENTER).grab(false, false).build());

        sortText = WidgetFactory.TEXT.create(queryArea);
        sortText.setLayoutData(GridDataBuilder.newBuilder().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        sortText.addFocusListener(new TreeFocusListener(this));

        resultsLabel = new Label(queryArea, SWT.NONE);
        resultsLabel.setLayoutData(GridDataBuilder.newBuilder().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
    }

    /**
     * Row below the split pane: the reconnect button, a connection label that also reconnects on
     * double-click, a separator, then an execution-time icon with summaryLabel for start time and
     * duration.
     */
    private void buildToolbar() {
        Composite c2 = new Composite(this, SWT.NONE);
        c2.setLayoutData(GridDataBuilder.fillBuilder().grab(true, false).build());
        c2.setLayout(LayoutFactory.defaultBuilder().margins(0, 0, 8, 0).build());
        toolbarArea = UiThread.createPanel(c2, 5, true, true, true, true);
        ToolBar bar = WidgetFactory.TOOLBAR.create(toolbarArea);

        this.reconnectItem = new ToolItem(bar, SWT.NONE);
        this.reconnectItem.setToolTipText("Reconnect");
        this.reconnectItem.addSelectionListener(new ReconnectSelectionListener(this));

        // Must follow creation of reconnectItem, because updateReconnectIcon writes its image.
        updateReconnectIcon(tab.getConnection());

        connectionLabel = new Label(toolbarArea, SWT.NONE);
        connectionLabel.setLayoutData(GridDataBuilder.newBuilder().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        connectionLabel.addMouseListener(new ReconnectDoubleClickListener(this));

        UiThread.addSeparator(toolbarArea, GridDataBuilder.fillBuilder().hint(8, 16).align(SWT.CENTER, SWT.CENTER).grab(false, false).build());

        Label timeLabel = new Label(toolbarArea, SWT.NONE);
        timeLabel.setImage(IconManager.getIcon(IconKey.ExecutionTime));
        summaryLabel = new Label(toolbarArea, SWT.NONE);
        summaryLabel.setLayoutData(GridDataBuilder.newBuilder().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
    }

    /**
     * getServerIcon receives true only when the READ_ONLY_LOCK feature is on and the connection's
     * config is read-only; with no connection the plain Server icon is used.
     */
    public void updateReconnectIcon(Connection2 connection) {
        if (connection != null) {
            this.reconnectItem.setImage(ConnectionIcons.getServerIcon(AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK) && connection.getConfig().isReadOnly()));
        } else {
            this.reconnectItem.setImage(IconManager.getIcon(IconKey.Server));
        }
    }

    /**
     * The future completes with the reconnected Connection2, or with null when there is nothing to
     * do: no analysis, a reconnect already pending, or a declined confirmation. While a reconnect
     * is pending, the button is disabled and later calls get an immediate null.
     */
    final ListenableFuture reconnect() {
        if (this.analysis == null) {
            return Futures.immediateFuture(null);
        } else if (this.reconnecting) {
            return Futures.immediateFuture(null);
        } else {
            SettableFuture future = SettableFuture.create();

            if (!MessageDialogs.confirm(this.getShell(), "Reconnect to server", "Reconnect to " + this.analysis.getSourceLabel() + " ?")) {
                future.set(null);
            } else {
                this.reconnecting = true;
                this.reconnectItem.setEnabled(false);
                // The connection manager reports through this callback, and its second argument
                // completes the future, which triggers the follow-up below.
                this.tab.presenter.getConnectionManager().reconnect(this.analysis.getUuid(), this.getShell(), (c, s) -> {
                    future.set(s);
                });
                // On completion the button is re-enabled and the flag cleared, unless the page is
                // disposed. A result counts as connected only if it is non-null and has a client.
                FutureUtils.addCallback(future, (Consumer<Connection2>) (s) -> {
                    future.set(s);
                    if (this.isDisposed()) {
                        return;
                    }

                    this.reconnectItem.setEnabled(true);
                    this.reconnecting = false;

                    boolean connected = s != null && s.getClient() != null;
                    if (!connected) {
                        MessageDialogs.info(this.getShell(), "Reconnect failed", "Could not reconnect to " + (s == null ? "server" : s.getDisplayName()));
                    } else {
                        this.tab.getTabFolder().redraw();
                        // Points the analysis source at the new connection so later field and
                        // document actions use it.
                        this.analysis.getSource().setConnection(this.tab.presenter.getConnectionManager(), s, false);
                        MessageDialogs.info(this.getShell(), "Reconnect done", "Successfully connected to " + s.getDisplayName());
                    }

                    this.updateConnectionStatus();
                });
            }

            return future;
        }
    }

    /**
     * Text for the Type column. A root FieldNode shows "View" or "Collection" from its source; a
     * field with two or more type children shows FieldType.MULTIPLE, and one with a single child
     * shows that child's type. A TypeNode shows its representation, prefixed "Elements: " for
     * array elements. A field with no children and any other object give "".
     */
    final String getTypeLabel(Object node) {
        if (node instanceof FieldNode) {
            FieldNode fn = (FieldNode) node;
            Collection ftypes = fn.getChildren();
            if (fn.isRoot()) {
                return this.analysis.getSource().isView() ? "View" : "Collection";
            }
            if (ftypes.size() > 1) {
                return FieldType.MULTIPLE.toString();
            } else if (ftypes.size() == 1) {
                return ((TypeNode) ftypes.iterator().next()).getType().toString();
            }
        } else if (node instanceof TypeNode) {
            TypeNode sn1 = (TypeNode) node;
            String rep = sn1.getRepresentation();
            if (sn1.isArrayElement()) {
                return "Elements: " + rep;
            } else {
                return rep;
            }
        }
        return "";
    }

    /**
     * The EditorContainer is captured before any reconnect, so a deferred action still gets it; a
     * null node does nothing.
     */
    void runFieldAction(CommentedNode node, Optional prefs) {
        EditorContainer ec = EditorContainer.forShell(this.getShell());
        if (node != null) {
            this.runWhenConnected(() -> {
                this.tab.presenter.performFieldAction(this.analysis, node, prefs, ec);
            });
        }

    }

    final void runDocumentAction(FieldNode fn) {
        EditorContainer ec = EditorContainer.forShell(this.getShell());
        if (fn != null) {
            this.runWhenConnected(() -> {
                this.tab.presenter.performDocumentAction(this.analysis, fn, ec);
            });
        }

    }

    /**
     * Runs r at once when the source has a connection; otherwise it starts reconnect and queues r
     * with asyncExec only if a non-null connection comes back, so a declined or failed reconnect
     * drops r. Requires a non-null analysis.
     */
    private void runWhenConnected(Runnable r) {
        if (!this.analysis.getSource().getConnection().isPresent()) {
            FutureUtils.addCallback(this.reconnect(), (c) -> {
                if (c != null) {
                    this.getDisplay().asyncExec(r);
                }

            });
        } else {
            r.run();
        }

    }

    /**
     * Uses the first selected item when its data is a CommentedNode, otherwise the analysis root;
     * with neither, the node stays null and runFieldAction does nothing.
     */
    void openSelectedField() {
        CommentedNode selectedElement = null;
        TreeItem[] treeItems = this.resultTree.getSelection();
        if (treeItems.length > 0) {
            Object data = treeItems[0].getData();
            if (data instanceof CommentedNode) {
                selectedElement = (CommentedNode) data;
            }
        }

        if (selectedElement == null && this.analysis != null) {
            selectedElement = this.analysis.root;
        }

        this.runFieldAction(selectedElement, Optional.empty());
    }

    void openSchemaDialog() {
        DocumentationDialog dialog = new DocumentationDialog(this.getShell(), this.tab.presenter, this.analysis);
        dialog.open();
    }

    public void showResults(Analysis result) {
        this.analysis = result;

        queryText.setText((String) result.getSource().getQuery().orElse(""));
        sortText.setText((String) result.getSource().getSort().orElse(""));

        final DocumentSelection selection = result.getScope();

        // Checked in order: locked reports an error, pinned reports partial results, otherwise the
        // scope decides. Example: ALL_DOCS with 12345 nodes gives "Analyzed all 12,345 documents",
        // and FIRST_DOCS with a count of 1 gives "Analyzed first document"; any other scope leaves
        // it empty.
        String topMsg = "";
        if (result.isLocked()) {
            topMsg = "An error occurred";
        } else if (result.isPinned()) {
            topMsg = "Partial results";
        } else {
            if (selection == DocumentSelection.ALL_DOCS) {
                topMsg = "Analyzed all " + NumberFormat.getNumberInstance(Locale.US).format(result.getNodeCount()) + " documents";
            } else if (selection == DocumentSelection.FIRST_DOCS) {
                topMsg = "Analyzed first " + ((result.getNodeCount() > 1 ?
                        NumberFormat.getNumberInstance(Locale.US).format(result.getNodeCount()) + " documents" : "document"));
            } else if (selection == DocumentSelection.LAST_DOCS) {
                topMsg = "Analyzed last " + ((result.getNodeCount() > 1 ?
                        NumberFormat.getNumberInstance(Locale.US).format(result.getNodeCount()) + " documents" : "document"));
            } else if (selection == DocumentSelection.RANDOM_DOCS) {
                topMsg = "Analyzed " + ((result.getNodeCount() > 1 ?
                        NumberFormat.getNumberInstance(Locale.US).format(result.getNodeCount()) + " randomly sampled documents" : "document"));
            }
        }

        // isHidden true gives " (array elements omitted)", false gives " (array elements
        // included)".
        String arrayMsg = " (array elements " + (result.isHidden() ? "omitted" : "included") + ")";

        resultsLabel.setText(topMsg + arrayMsg);
        Connection2 connection = AppWindow.getInstance().getMongoDbApp().findConnection(result.getUuid(), false);
        tab.replaceView(result, connection);
        summaryLabel.setText(String.format("%1s (%2s)", result.getStartDateText(), TextUtils.format(result.getDurationMillis(), true)));
        // Labels do not resize by themselves in SWT, so both areas are laid out again to fit the
        // new texts.
        queryArea.layout(true, true);
        toolbarArea.layout(true, true);
        // With this input the content provider yields result.root as the only top element, which
        // is then selected, revealed and expanded one level so its fields show.
        this.treeViewer.setInput(result);
        StructuredSelection sel = new StructuredSelection(result.root);
        this.treeViewer.setSelection(sel, true);
        this.treeViewer.expandToLevel(result.root, 1);
        histogramPanel.setAnalysis(result);
        updateConnectionStatus();
    }

    /**
     * Returns early after disposal, since setting text on a disposed label throws; the page counts
     * as connected only when the tab has a connection whose isConnected is true.
     */
    void updateConnectionStatus() {
        if (this.isDisposed()) {
            return;
        } else {
            String msg;
            if (this.tab.getConnection() != null && this.tab.getConnection().isConnected()) {
                msg = "Connected to " + this.tab.getConnection().getDisplayName();
            } else {
                msg = "Not connected - click server button to the left";
            }

            this.connectionLabel.setText(msg);
        }
    }

    public Text getQueryText() {
        return queryText;
    }

    public Text getSortText() {
        return sortText;
    }
}
