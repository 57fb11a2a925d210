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
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import t3.utils.store.ViewType;
import t3.utils.viewer.ViewerContext;

/**
 * The pair of views that show one result: a tree of the documents and their fields (key, value
 * and type columns; keys are renamed in place), a table with one row per document and a column per
 * field, and the documents as JSON text; one of them is on top (the view type).
 * Selection, copy and paging of the shown result go through here.
 */
public class DocumentPair extends Composite {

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
    private final Part tablePart;
    private boolean autoExpand = true;

    public DocumentPair(Composite parent, QueryType queryType, DocsViewCallbacks callbacks, AbstractTextContentFilter contentFilter) {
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
        tableViewer = new TableViewer(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        tableViewer.getTable().setHeaderVisible(true);
        tableViewer.getTable().setLinesVisible(true);
        tableViewer.getTable().addListener(SWT.MouseDown, this::trackCell);
        tableViewer.setContentProvider(ArrayContentProvider.getInstance());
        tableViewer.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return label((DocumentField) element);
            }

            @Override
            public org.eclipse.swt.graphics.Color getForeground(Object element) {
                return tablePart.color((DocumentField) element);
            }
        });
        jsonText = new StyledText(this, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        treePart = new Part(treeViewer);
        tablePart = new Part(tableViewer);
        treeViewer.addSelectionChangedListener(e -> callbacks.updateToolbarState());
        tableViewer.addSelectionChangedListener(e -> callbacks.updateToolbarState());
        setViewType(viewType);
    }

    public DocumentPair(Composite parent, QueryType queryType, DocsViewCallbacks callbacks, ViewerContext viewerContext) {
        this(parent, queryType, callbacks, (AbstractTextContentFilter) null);
        this.viewerContext = viewerContext;
    }

    /**
     * Sets whether values can be edited in place; the other two flags (paging and inline insert)
     * the pair leaves to its host view.
     */
    public void configure(boolean editable, boolean paging, boolean insert) {
        this.editable = editable;
        if (editable && !keyEditing && callbacks instanceof DocumentViewer) {
            // Renames the field in place (a click on a selected key); the view must hold this pair.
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
        createTableColumns(page);
        tableViewer.setInput(new ArrayList<>(page));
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
    public DocumentPair getTextPanel() {
        return this;
    }

    public DocumentPair getEditor() {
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
    public DocumentPair getArrayPanel() {
        return this;
    }

    public void setAutoExpand(boolean autoExpand) {
        this.autoExpand = autoExpand;
    }

    /**
     * The rows of the table: the documents shown.
     */
    public List<Document2> getTableModel() {
        List<?> input = (List<?>) tableViewer.getInput();
        List<Document2> rows = new ArrayList<>();
        if (input != null) {
            input.forEach(o -> rows.add((Document2) o));
        }
        return rows;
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
            tableViewer.setSelection(selection, true);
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
            // In the table the field is the cell clicked last, in a row that is selected.
            if (cellField != null && currentSelection().toList().contains(cellField.getDocument())) {
                fields.add(cellField);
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

    public String getJson() {
        return jsonText.getText();
    }

    /**
     * Puts the selected fields on the clipboard, one a line, in the target's form (VALUE,
     * VALUE_AS_TEXT, FIELD or FIELD_PATH): the value, name and value, or the field's path. A text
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
            switch (target.name()) {
                case "FIELD":
                    text.append(field.getName()).append(": ").append(field.getValue());
                    break;
                case "FIELD_PATH":
                    text.append(field.getFullPath());
                    break;
                default:
                    text.append(field.getValue());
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
        return (IStructuredSelection) (isTableView() ? tableViewer.getSelection() : treeViewer.getSelection());
    }

    // ---- columns: the tree's key, value and type; the table's one column per top-level field

    /** The field of the table cell clicked last, or null. */
    private DocumentField cellField;
    /** The names of the table's field columns, in order. */
    private final List<String> columnNames = new ArrayList<>();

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

    /** Makes a column for each top-level field of the page's documents, unless they are there. */
    private void createTableColumns(List<Document2> page) {
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (Document2 doc : page) {
            for (Object child : doc.getChildren()) {
                names.add(((DocumentField) child).getName());
            }
        }
        if (columnNames.equals(new ArrayList<>(names)) || page.isEmpty()) {
            return;
        }
        for (org.eclipse.swt.widgets.TableColumn column : tableViewer.getTable().getColumns()) {
            column.dispose();
        }
        columnNames.clear();
        columnNames.addAll(names);
        cellField = null;
        for (String name : names) {
            TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
            column.getColumn().setText(name);
            column.getColumn().setWidth(150);
            column.getColumn().setMoveable(true);
            column.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    DocumentField field = fieldOf((Document2) element, name);
                    return field == null ? "" : cellText(field);
                }

                @Override
                public org.eclipse.swt.graphics.Color getForeground(Object element) {
                    DocumentField field = fieldOf((Document2) element, name);
                    return field == null ? null : tablePart.color(field);
                }
            });
        }
    }

    private static DocumentField fieldOf(Document2 doc, String name) {
        for (Object child : doc.getChildren()) {
            if (name.equals(((DocumentField) child).getName())) {
                return (DocumentField) child;
            }
        }
        return null;
    }

    /** Remembers the field of the table cell under the mouse. */
    private void trackCell(Event event) {
        org.eclipse.swt.widgets.Table table = tableViewer.getTable();
        org.eclipse.swt.widgets.TableItem item = table.getItem(new org.eclipse.swt.graphics.Point(event.x, event.y));
        cellField = null;
        if (item == null || !(item.getData() instanceof Document2)) {
            return;
        }
        for (int i = 0; i < table.getColumnCount() && i < columnNames.size(); i++) {
            if (item.getBounds(i).contains(event.x, event.y)) {
                cellField = fieldOf((Document2) item.getData(), columnNames.get(i));
            }
        }
    }

    /** Selects the row of the document and its cell of the named field, as a click does. */
    public void selectCell(int index, String name) {
        select(index);
        cellField = index >= 0 && index < documents.size() ? fieldOf(documents.get(index), name) : null;
    }

    /** A value as a cell shows it: objects and arrays by their size. */
    private static String cellText(DocumentField field) {
        if (field.isCollection()) {
            return "[ " + field.childCount() + " elements ]";
        }
        if (field.childCount() > 0) {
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

    private static String toJson(List<Document2> docs) {
        StringBuilder out = new StringBuilder();
        for (Document2 doc : docs) {
            appendJson(out, doc);
            out.append(System.lineSeparator());
        }
        return out.toString();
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

        public TreeViewer getViewer() {
            return (TreeViewer) viewer;
        }

        public TreeViewer getTreeViewer() {
            return getViewer();
        }

        public void setColorsEnabled(boolean enabled) {
            this.colorsEnabled = enabled;
        }

        private ColumnOrder fieldOrder = ColumnOrder.Natural;
        private boolean sortingEnabled = true;
        private boolean flattenDocuments;
        private boolean autoResizeColumns;

        public void setFieldOrder(ColumnOrder order) {
            this.fieldOrder = order;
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
    private static final class FieldContentProvider implements ITreeContentProvider {
        @Override
        public Object[] getElements(Object input) {
            return ((List<?>) input).toArray();
        }

        @Override
        public Object[] getChildren(Object parent) {
            return ((DocumentField) parent).getChildren().toArray();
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
