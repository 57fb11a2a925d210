package app.utils.docsview;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

import app.utils.AbstractTextContentFilter;
import app.utils.QueryResult;
import app.utils.document.ArrayField;
import app.utils.document.Document2;
import app.utils.document.DocumentContainer;
import app.utils.document.DocumentField;
import app.utils.document.DocumentNode;
import app.utils.document.ObjectField;
import t3.utils.docsview.tableview.TableView;
import t3.utils.export.DumpFormat;
import t3.utils.json.JsonCodec;
import t3.utils.store.AppSettings;
import t3.utils.store.ViewType;
import t3.utils.viewer.ViewerContext;

/**
 * The stack of views that show one result: a tree of the documents and their fields (key, value
 * and type columns; keys are renamed in place), a table with one row per document and a column per
 * field, and the documents as JSON text; one of them is on top (the view type).
 * Selection, copy and paging of the shown result go through here.
 */
public class DocumentViewStack extends Composite {

    private final QueryType queryType;
    private final DocsViewCallbacks callbacks;
    private final StackLayout stack = new StackLayout();
    final TreeViewer treeViewer;
    final Tree treeWidget;
    /** SWT's setInputState, which tells on Windows whether Alt is held while a node is expanded. */
    final Method setInputStateMethod;
    final boolean expandAllSupported;
    /** Paths of the fields expanded in the tree; showing documents again expands them again. */
    private final Set<String> expandedPaths = new HashSet<>();
    private final TableViewer tableViewer;
    /** The table's own view: columns per field, sorting, stepping into cells. */
    private final TableView tableView;
    /** The table's column states (hidden, widths). */
    private DocsTableViewState tableState = new DocsTableViewState();
    /** Saved table states, per collection (settings file docsview.settings). */
    private static DocsViewSettings viewSettings;
    private final StyledText jsonText;
    private final List<Runnable> documentListeners = new ArrayList<>();
    private final List<Document2> documents = new ArrayList<>();
    private ViewType viewType = ViewType.TREE_VIEW;
    private AbstractTextContentFilter contentFilter;
    private ViewerContext viewerContext;
    private Object handler;
    private int options;
    private boolean editable;
    private final Part treePart;
    /** The tree's options (column fitting), as the tree's double click reads them. */
    final Part viewOptions;
    /** The theme, whose colours paint the tree's selection. */
    final t3.utils.gui.theming.ThemeManager settings = t3.utils.gui.theming.ThemeManager.INSTANCE;
    private final Part tablePart;
    private boolean autoExpand = true;

    public DocumentViewStack(Composite parent, QueryType queryType, DocsViewCallbacks callbacks, AbstractTextContentFilter contentFilter) {
        super(parent, SWT.NONE);
        this.queryType = queryType;
        this.callbacks = callbacks;
        this.contentFilter = contentFilter;
        setLayout(stack);
        treeWidget = new Tree(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        treeViewer = new ExpandAwareTreeViewer(this, treeWidget, callbacks);
        setInputStateMethod = findSetInputState();
        expandAllSupported = setInputStateMethod != null;
        treeViewer.setContentProvider(new FieldContentProvider());
        createTreeColumns(callbacks);
        tableView = new TableView(this, this);
        tableViewer = tableView.getViewer();
        tableViewer.getTable().addListener(SWT.MouseDown, this::trackCell);
        jsonText = new StyledText(this, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        treePart = new Part(treeViewer);
        tablePart = new Part(tableViewer);
        tablePart.onOrderChanged = tableView::refreshColumns;
        viewOptions = treePart;
        treeWidget.addListener(SWT.EraseItem, new BackgroundPaintListener(this));
        org.eclipse.swt.dnd.DragSource treeDrag = new org.eclipse.swt.dnd.DragSource(treeWidget, org.eclipse.swt.dnd.DND.DROP_COPY);
        treeDrag.setTransfer(new Transfer[] {TextTransfer.getInstance()});
        treeDrag.addDragListener(new DragSourceHandler(this, this::getSelectedDocumentsText, callbacks));
        treeViewer.addDoubleClickListener(new TreeDoubleClickListener(this));
        treeViewer.addSelectionChangedListener(e -> callbacks.updateToolbarState());
        tableViewer.addSelectionChangedListener(e -> callbacks.updateToolbarState());
        setViewType(viewType);
    }

    public DocumentViewStack(Composite parent, QueryType queryType, DocsViewCallbacks callbacks, ViewerContext viewerContext) {
        this(parent, queryType, callbacks, (AbstractTextContentFilter) null);
        this.viewerContext = viewerContext;
    }

    /**
     * Sets whether values can be edited in place; the other two flags (paging and inline insert)
     * the stack leaves to its host view.
     */
    public void configure(boolean editable, boolean paging, boolean insert) {
        this.editable = editable;
        if (editable && !keyEditing && callbacks instanceof DocumentViewer) {
            // Renames the field in place (a click on a selected key); the view must hold this stack.
            keyEditing = true;
            keyColumn.setEditingSupport(new t3.utils.docsview.editor.DocumentCellEditingSupport((DocumentViewer) callbacks));
        }
    }

    public void configure(boolean editable, boolean paging, boolean insert, ViewType viewType, Object displaySettings) {
        configure(editable, paging, insert);
        setViewType(viewType);
    }

    public void init(boolean editable, boolean paging, boolean insert, ViewType viewType, Object displayMode) {
        configure(editable, paging, insert, viewType, displayMode);
    }

    public void setHandler(Object handler) {
        this.handler = handler;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public void addDocumentListener(Runnable listener) {
        documentListeners.add(listener);
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType == null ? ViewType.TREE_VIEW : viewType;
        switch (this.viewType) {
            case TABLE_VIEW:
                stack.topControl = tableViewer.getControl();
                break;
            case JSON_VIEW:
                stack.topControl = jsonText;
                break;
            default:
                stack.topControl = treeViewer.getControl();
        }
        layout();
    }

    public boolean isTreeView() {
        return viewType == ViewType.TREE_VIEW;
    }

    public boolean isTableView() {
        return viewType == ViewType.TABLE_VIEW;
    }

    /**
     * Only the JSON text can have a text selection.
     */
    public boolean supportsTextSelection() {
        return viewType == ViewType.JSON_VIEW;
    }

    /**
     * Shows all documents of the result in the three views and tells the document listeners.
     */
    public void showResult(QueryResult result) {
        documents.clear();
        documents.addAll(result.getDocumentList());
        showRange(0, documents.size());
    }

    /**
     * Shows size documents from start on.
     */
    public void showRange(int start, int size) {
        int from = Math.min(Math.max(0, start), documents.size());
        int to = Math.min(documents.size(), from + Math.max(0, size));
        List<Document2> page = documents.subList(from, to);
        treeViewer.setInput(new ArrayList<>(page));
        if (autoExpand && page.size() == 1) {
            treeViewer.expandToLevel(page.get(0), 1);
        }
        if (!expandedPaths.isEmpty()) {
            page.forEach(this::restoreExpanded);
        }
        tableView.setDocuments(page);
        shown = new ArrayList<>(page);
        jsonText.setText(toJson(page));
        documentListeners.forEach(Runnable::run);
    }

    public Part getTreeView() {
        return treePart;
    }

    /**
     * The menu opens on each of the three views.
     */
    public void setContextMenu(org.eclipse.swt.widgets.Menu menu) {
        setMenu(menu);
        treeViewer.getControl().setMenu(menu);
        tableViewer.getControl().setMenu(menu);
        tableView.attachMenu(menu);
        jsonText.setMenu(menu);
    }

    public org.eclipse.swt.widgets.Table getTable() {
        return tableViewer.getTable();
    }

    public Part getTreePanel() {
        return treePart;
    }

    public Part getTreeViewer() {
        return treePart;
    }

    public Part getTableViewer() {
        return tablePart;
    }

    public Part getTableView() {
        return tablePart;
    }

    /**
     * Lays the views out again after a result was shown; the table's columns are fitted to their
     * content when its part asks for it.
     */
    public void refreshLayout() {
        if (tablePart.autoResizeColumns) {
            for (org.eclipse.swt.widgets.TableColumn column : tableViewer.getTable().getColumns()) {
                column.pack();
            }
        }
        layout(true, true);
    }

    /**
     * The JSON text; it is the editor whose selection can be copied.
     */
    public DocumentViewStack getTextPanel() {
        return this;
    }

    public DocumentViewStack getEditor() {
        return this;
    }

    public String getSelectionText() {
        return jsonText.getSelectionText();
    }

    public boolean hasSelection() {
        return jsonText.getSelectionCount() > 0;
    }

    /**
     * The array panel is the tree; auto-expand opens a lone shown document.
     */
    public DocumentViewStack getArrayPanel() {
        return this;
    }

    public void setAutoExpand(boolean autoExpand) {
        this.autoExpand = autoExpand;
    }

    /**
     * The rows of the table: the documents shown.
     */
    public List<Document2> getTableModel() {
        return tableView.getDocuments();
    }

    public List<Document2> getDocuments() {
        return Collections.unmodifiableList(documents);
    }

    /**
     * Shows the document first, ahead of those shown, for it to be filled in.
     */
    public void openDocument(t3.utils.document.DocumentHandle doc) {
        documents.add(0, doc.getDocument());
        showRange(0, documents.size());
    }

    public void clear() {
        documents.clear();
        showRange(0, 0);
    }

    public void select(int index) {
        if (index >= 0 && index < documents.size()) {
            StructuredSelection selection = new StructuredSelection(documents.get(index));
            treeViewer.setSelection(selection, true);
            tableView.select(documents.get(index), true);
        }
    }

    public void revealSelection() {
        for (Object o : currentSelection().toList()) {
            treeViewer.reveal(o);
        }
    }

    public void collapseAll() {
        treeViewer.collapseAll();
        expandedPaths.clear();
    }

    /** Called by the tree when the user expands a field. */
    void fieldExpanded(DocumentField field) {
        setFieldExpanded(field, true);
    }

    void setFieldExpanded(DocumentField field, boolean expanded) {
        if (expanded) {
            expandedPaths.add(field.getFullPath());
        } else {
            expandedPaths.remove(field.getFullPath());
        }
    }

    private void restoreExpanded(DocumentField field) {
        if (expandedPaths.contains(field.getFullPath())) {
            treeViewer.expandToLevel(field, 1);
            for (Object child : field.getChildren()) {
                restoreExpanded((DocumentField) child);
            }
        }
    }

    private static Method findSetInputState() {
        try {
            Method method = Widget.class.getDeclaredMethod("setInputState", Event.class, int.class);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Ends an edit in progress; unless the editor stays open, the view's callbacks are told.
     */
    public void commitEdit(boolean keepEditing) {
        if (editable && !keepEditing) {
            callbacks.onDataChanged();
        }
    }

    public List<DocumentField> getSelectedFields() {
        List<DocumentField> fields = new ArrayList<>();
        if (isTableView()) {
            // In the table the field is the cell clicked last, in a row that is selected (a
            // document, or below a document the row's element that holds the cell).
            for (DocumentField holder = cellField; holder != null; holder = holder.getParent()) {
                if (currentSelection().toList().contains(holder)) {
                    fields.add(cellField);
                    break;
                }
            }
            return fields;
        }
        for (Object o : currentSelection().toList()) {
            if (o instanceof DocumentField && !(o instanceof Document2)) {
                fields.add((DocumentField) o);
            }
        }
        return fields;
    }

    /**
     * The documents that the selected rows or fields belong to, each once.
     */
    public List<Document2> getSelectedDocuments() {
        LinkedHashSet<Document2> docs = new LinkedHashSet<>();
        for (Object o : currentSelection().toList()) {
            if (o instanceof Document2) {
                docs.add((Document2) o);
            } else if (o instanceof DocumentField && ((DocumentField) o).getDocument() != null) {
                docs.add(((DocumentField) o).getDocument());
            }
        }
        return new ArrayList<>(docs);
    }

    // ---- the tree's double click (TreeDoubleClickListener)

    void runInUi(Runnable runnable) {
        if (!isDisposed()) {
            getDisplay().syncExec(runnable);
        }
    }

    void onFieldExpanded(DocumentField field) {
        setFieldExpanded(field, true);
    }

    void onFieldCollapsed(DocumentField field, boolean expanded) {
        setFieldExpanded(field, expanded);
    }

    /** Fits the tree's columns to their content. */
    void resizeColumns() {
        for (org.eclipse.swt.widgets.TreeColumn column : treeWidget.getColumns()) {
            column.pack();
        }
    }

    /** Selects the tree node under the mouse when nothing is selected, else clears the selection. */
    void toggleTreeSelection() {
        if (!treeViewer.getSelection().isEmpty()) {
            treeViewer.setSelection(StructuredSelection.EMPTY);
            return;
        }
        org.eclipse.swt.widgets.TreeItem item = treeWidget.getItem(treeWidget.toControl(getDisplay().getCursorLocation()));
        if (item != null && item.getData() != null) {
            treeViewer.setSelection(new StructuredSelection(item.getData()));
        }
    }

    /** The tree part, which callers call the left panel; the table part is the right one. */
    public Part getLeftPanel() {
        return treePart;
    }

    public Part getRightPanel() {
        return tablePart;
    }

    // ---- what the table view reads from its view

    /** The table's column states (hidden columns, widths). */
    public DocsTableViewState getViewState() {
        return tableState;
    }

    private static synchronized DocsViewSettings viewSettings() {
        if (viewSettings == null) {
            viewSettings = new DocsViewSettings();
        }
        return viewSettings;
    }

    /** A container for the documents the table shows, named after the view's collection when it has one. */
    public DocumentContainer newContainer() {
        if (callbacks instanceof BaseDocsView && ((BaseDocsView) callbacks).collectionName != null) {
            BaseDocsView view = (BaseDocsView) callbacks;
            return DocumentContainer.create(view.getConnection(), view.databaseName + "." + view.collectionName, "table");
        }
        return DocumentContainer.empty();
    }

    /** Takes the table state saved for the level's collection, if there is one. */
    public void loadViewState(t3.utils.docsview.tableview.ViewStateOwner owner) {
        try {
            DocsTableViewState saved = viewSettings().get(queryType, owner);
            if (saved != null) {
                tableState = saved;
            }
        } catch (RuntimeException e) {
            org.pmw.tinylog.Logger.warn(e, "Reading the table view state");
        }
    }

    /** Saves the table state for the level's collection (a state without a collection is not kept). */
    public void saveViewState(t3.utils.docsview.tableview.ViewStateOwner owner) {
        try {
            viewSettings().setValue(queryType, owner, tableState);
        } catch (RuntimeException e) {
            org.pmw.tinylog.Logger.warn(e, "Saving the table view state");
        }
    }

    public boolean isShowTypeIcons() {
        return true;
    }

    /** Values are coloured by type while the table's colours are on. */
    public boolean isShowTypeColors() {
        return tablePart.colorsEnabled;
    }

    /** Columns are fitted to their content (compact) when the table's part asks for it, else not. */
    public ValueDisplayMode getAutoSizeMode() {
        return tablePart.autoResizeColumns ? ValueDisplayMode.COMPACT : ValueDisplayMode.OFF;
    }

    /** Shows the level's cells again. */
    public void refreshNode(t3.utils.docsview.tableview.DocsViewNode node) {
        tableViewer.refresh();
    }

    /** Whether the view is loading documents. */
    public boolean isBusy() {
        return callbacks instanceof BaseDocsView && ((BaseDocsView) callbacks).isOperationRunning();
    }

    public void updateToolbarState() {
        callbacks.updateToolbarState();
    }

    /** The selected documents as JSON, one a line (what a drag from the table carries). */
    public String getSelectedDocumentsText() {
        return toJson(getSelectedDocuments()).trim();
    }

    public String getJson() {
        return jsonText.getText();
    }

    /**
     * Puts the selected fields on the clipboard, one a line, in the target's form (VALUE,
     * VALUE_AS_TEXT, FIELD or FIELD_PATH): the value (an embedded document's, or an array's that holds
     * documents or arrays, as the JSON view writes it), name and value, or the field's path. A text
     * selection in the JSON view is copied as it is.
     */
    public void copySelectedFields(Enum<?> target) {
        if (supportsTextSelection() && hasSelection()) {
            copyToClipboard(getSelectionText());
            return;
        }
        StringBuilder text = new StringBuilder();
        for (DocumentField field : getSelectedFields()) {
            if (text.length() > 0) {
                text.append(System.lineSeparator());
            }
            Object value = field instanceof ObjectField || field.getChildren().stream().anyMatch(DocumentNode.class::isInstance)
                    ? new JsonCodec().withFormat(dumpFormat).write(field instanceof ObjectField ? field.asDocument() : field.copy()).text
                    : field.getValue();
            switch (target.name()) {
                case "FIELD":
                    text.append(field.getName()).append(": ").append(value);
                    break;
                case "FIELD_PATH":
                    text.append(field.getFullPath());
                    break;
                default:
                    text.append(value);
            }
        }
        copyToClipboard(text.toString());
    }

    /**
     * Puts the selected documents on the clipboard as JSON, one a line.
     */
    public void copySelectedDocuments() {
        copyToClipboard(toJson(getSelectedDocuments()).trim());
    }

    public void copyToClipboard(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        Clipboard clipboard = new Clipboard(getDisplay());
        try {
            clipboard.setContents(new Object[] {text}, new Transfer[] {TextTransfer.getInstance()});
        } finally {
            clipboard.dispose();
        }
    }

    private IStructuredSelection currentSelection() {
        return isTableView() ? tableView.getSelectedFields() : (IStructuredSelection) treeViewer.getSelection();
    }

    // ---- columns: the tree's key, value and type; the table's one column per top-level field

    /** The field of the table cell clicked last, or null. */
    private DocumentField cellField;

    private TreeViewerColumn keyColumn;
    private boolean keyEditing;

    private void createTreeColumns(DocsViewCallbacks callbacks) {
        Tree tree = treeViewer.getTree();
        tree.setHeaderVisible(true);
        keyColumn = treeColumn("Key", 220, field -> field instanceof Document2 ? label(field) : field.getName());
        treeColumn("Value", 300, field -> field instanceof Document2 ? "{ " + field.childCount() + " fields }"
                : cellText(field));
        treeColumn("Type", 110, field -> field.getFieldType() == null ? "" : field.getFieldType().toString());
    }

    private TreeViewerColumn treeColumn(String title, int width, java.util.function.Function<DocumentField, String> text) {
        TreeViewerColumn column = new TreeViewerColumn(treeViewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.getColumn().setMoveable(true);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return text.apply((DocumentField) element);
            }

            @Override
            public org.eclipse.swt.graphics.Color getForeground(Object element) {
                return treePart.color((DocumentField) element);
            }
        });
        return column;
    }

    /** Remembers the field of the table cell under the mouse. */
    private void trackCell(Event event) {
        cellField = tableView.fieldAt(event.x, event.y);
    }

    /** Selects the row of the document and its cell of the named field, as a click does. */
    public void selectCell(int index, String name) {
        select(index);
        cellField = index >= 0 && index < documents.size() ? tableView.fieldOf(documents.get(index), name) : null;
    }

    /** A value as a cell shows it: objects and arrays by their size. */
    private static String cellText(DocumentField field) {
        if (field instanceof ArrayField) {
            return "[ " + field.childCount() + " elements ]";
        }
        if (field instanceof ObjectField) {
            return "{ " + field.childCount() + " fields }";
        }
        return String.valueOf(field.getValue());
    }

    private static String label(DocumentField field) {
        if (field instanceof Document2) {
            Object id = ((Document2) field).getId();
            return "(" + (id == null ? field.getName() : id) + ") {" + field.childCount() + " fields}";
        }
        return field.childCount() > 0 || field.isCollection()
                ? field.getName() + " {" + field.childCount() + "}"
                : field.getName() + " : " + field.getValue();
    }

    private String toJson(List<Document2> docs) {
        StringBuilder out = new StringBuilder();
        for (Document2 doc : docs) {
            try {
                out.append(new JsonCodec().withFormat(dumpFormat).write(doc).text);
            } catch (RuntimeException e) {
                appendJson(out, doc);
            }
            out.append(System.lineSeparator());
        }
        return out.toString();
    }

    // ---- the JSON view's format (the view's format buttons)

    /** The format the JSON view writes the documents in: the one chosen last (settings). */
    private DumpFormat dumpFormat = initialFormat();
    /** The documents shown last. */
    private List<Document2> shown = new ArrayList<>();

    private static DumpFormat initialFormat() {
        DumpFormat format = AppSettings.getInstance().getDumpFormat();
        return format == null ? DumpFormat.JSON_MONGOSH : format;
    }

    public DocumentViewStack getJsonView() {
        return this;
    }

    public DocumentViewStack getViewOptions() {
        return this;
    }

    public void setDumpFormat(DumpFormat format) {
        this.dumpFormat = format;
    }

    public void setFormat(DumpFormat format) {
        setDumpFormat(format);
    }

    /** The documents shown (the page). */
    public List<Document2> getResult() {
        return Collections.unmodifiableList(shown);
    }

    /** Writes the documents into the JSON view again; keeping the position leaves it scrolled where it was. */
    public void display(List<Document2> docs, boolean keepPosition) {
        int top = jsonText.getTopIndex();
        jsonText.setText(toJson(docs));
        if (keepPosition) {
            jsonText.setTopIndex(top);
        }
    }

    public void render(List<Document2> docs, boolean keepPosition) {
        display(docs, keepPosition);
    }

    private static void appendJson(StringBuilder out, DocumentField field) {
        if (field.childCount() > 0 || field.isCollection()) {
            out.append('{');
            boolean first = true;
            for (Object child : field.getChildren()) {
                DocumentField f = (DocumentField) child;
                out.append(first ? " " : ", ").append('"').append(f.getName()).append("\" : ");
                appendJson(out, f);
                first = false;
            }
            out.append(" }");
        } else if (field.getValue() instanceof String) {
            out.append('"').append(((String) field.getValue()).replace("\"", "\\\"")).append('"');
        } else {
            out.append(field.getValue());
        }
    }

    /**
     * One of the viewers with its colour switch: when on, values are coloured by kind.
     */
    public static final class Part {
        private final org.eclipse.jface.viewers.StructuredViewer viewer;
        private boolean colorsEnabled = true;

        Part(org.eclipse.jface.viewers.StructuredViewer viewer) {
            this.viewer = viewer;
        }

        public ColumnViewer getViewer() {
            return (ColumnViewer) viewer;
        }

        public TreeViewer getTreeViewer() {
            return (TreeViewer) viewer;
        }

        public void setColorsEnabled(boolean enabled) {
            this.colorsEnabled = enabled;
        }

        private ColumnOrder fieldOrder = ColumnOrder.Natural;
        private boolean sortingEnabled = true;
        private boolean flattenDocuments;
        private boolean autoResizeColumns;

        /** Runs when the field order changes (the table builds its columns again). */
        private Runnable onOrderChanged;

        public void setFieldOrder(ColumnOrder order) {
            this.fieldOrder = order;
        }

        public ColumnOrder getFieldOrder() {
            return fieldOrder;
        }

        /** Orders the fields (tree) or columns (table) as given and shows them so. */
        public void setSortOrder(ColumnOrder order) {
            this.fieldOrder = order;
            if (onOrderChanged != null) {
                onOrderChanged.run();
            } else {
                viewer.refresh();
            }
        }

        public boolean isAutoResize() {
            return autoResizeColumns;
        }

        /** Selects the element, or nothing for null. */
        public void setSelection(Object selection) {
            viewer.setSelection(selection == null ? StructuredSelection.EMPTY : new StructuredSelection(selection));
        }

        public void setSelectedItem(Object item) {
            setSelection(item);
        }

        public void setSortingEnabled(boolean enabled) {
            this.sortingEnabled = enabled;
        }

        public void setFlattenDocuments(boolean flatten) {
            this.flattenDocuments = flatten;
        }

        public void setAutoResizeColumns(boolean autoResize) {
            this.autoResizeColumns = autoResize;
        }

        public void refresh() {
            viewer.refresh();
        }

        org.eclipse.swt.graphics.Color color(DocumentField field) {
            if (!colorsEnabled || field.childCount() > 0) {
                return null;
            }
            return viewer.getControl().getDisplay().getSystemColor(
                    field.getValue() instanceof String ? SWT.COLOR_DARK_GREEN : SWT.COLOR_DARK_BLUE);
        }
    }

    /**
     * Children of the tree: the documents at the top, then each field's own fields.
     */
    private final class FieldContentProvider implements ITreeContentProvider {
        @Override
        public Object[] getElements(Object input) {
            return ((List<?>) input).toArray();
        }

        @Override
        public Object[] getChildren(Object parent) {
            Object[] children = ((DocumentField) parent).getChildren().toArray();
            if (treePart.fieldOrder == ColumnOrder.Alphabetical && !((DocumentField) parent).isCollection()) {
                java.util.Arrays.sort(children, java.util.Comparator.comparing(c -> ((DocumentField) c).getName(),
                        String.CASE_INSENSITIVE_ORDER));
            }
            return children;
        }

        @Override
        public Object getParent(Object element) {
            return ((DocumentField) element).getParent();
        }

        @Override
        public boolean hasChildren(Object element) {
            return ((DocumentField) element).childCount() > 0;
        }
    }
}
