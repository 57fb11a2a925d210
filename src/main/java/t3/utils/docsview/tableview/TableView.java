package t3.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.google.common.primitives.Ints;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import app.utils.CsvEscaper;
import app.utils.ValueFormatter;
import app.utils.docsview.BaseLabelAdapter;
import app.utils.docsview.ColumnOrder;
import app.utils.docsview.DocsTableViewState;
import app.utils.docsview.DocumentViewStack;
import app.utils.document.Document2;
import app.utils.document.DocumentContainer;
import app.utils.document.DocumentField;
import t3.utils.at.TableColumnItem;
import t3.utils.at.TableEventListener;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.swt.UiThread;

/**
 * The documents table of a documents view: it shows one level of the result (a {@link DocsViewNode}:
 * a row per document or element, a column per field) in an SWT table. It keeps its own column model
 * (display order and the column the cursor is on), hands the table's events to its
 * {@link TableEventHandler} and registered listeners, sorts by a column on a header click, steps
 * into the array or object of a cell (Enter, double click) and back out (Backspace), hides and shows
 * columns, and drags the selected documents as text.
 */
public class TableView {

    /** Width of a hidden column: narrow, with a blank header, so it can be found and shown again. */
    static final int HIDDEN_WIDTH = 12;

    final DocumentViewStack docsView;
    final TableViewer viewer;
    final Table swtTable;
    final ColumnSelection selection = new ColumnSelection();
    /** The same column model, as the navigation entries of the menu reach it. */
    final ColumnSelection model = selection;
    final List<TableEventListener> listeners = new ArrayList<>();
    final BusyState busyState = new BusyState();
    final ValueFormatter formatter = new ValueFormatter();
    /** Plain mode shows values without type icons and type colours. */
    boolean plainMode;
    final ShortcutTable<Object> shortcutTable = new ShortcutTable<>();
    final NodeStack nodeStack;
    /** The level shown. */
    DocsViewNode node;
    /** The same level, as the sort and header clicks read and replace it. */
    DocsViewNode viewState;

    private final TableEventHandler eventHandler;
    private final List<ColumnDefinition> columns = new ArrayList<>();
    private ColumnDefinition contextColumn;
    private int cursorRow = -1;
    /** A drop's columns are put in place later: Moves heard until then (GTK sends one per column) are not drops. */
    private boolean moving;

    public TableView(DocumentViewStack docsView, Composite parent) {
        this.docsView = docsView;
        viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        swtTable = viewer.getTable();
        swtTable.setHeaderVisible(true);
        swtTable.setLinesVisible(true);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        nodeStack = new NodeStack(new Levels());
        eventHandler = new TableEventHandler(this);
        listeners.add(new TableKeyHandler(this));
        listeners.add(new ViewStateListener(this));
        bindShortcuts();

        swtTable.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                eventHandler.focusGained(e);
                listeners.forEach(TableEventListener::onActivate);
            }

            @Override
            public void focusLost(FocusEvent e) {
                eventHandler.focusLost(e);
            }
        });
        swtTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                trackCell(e.x, e.y);
                eventHandler.mouseDown(e);
            }

            @Override
            public void mouseDoubleClick(MouseEvent e) {
                trackCell(e.x, e.y);
                listeners.forEach(l -> l.onMouseDown(e));
            }
        });
        swtTable.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                eventHandler.keyPressed(e);
            }
        });
        swtTable.addListener(SWT.Resize, e -> eventHandler.onLayout());
        swtTable.addDisposeListener(new TableViewDisposeListener(this));

        DragSource dragSource = new DragSource(swtTable, DND.DROP_COPY);
        dragSource.setTransfer(new Transfer[] {TextTransfer.getInstance()});
        dragSource.addDragListener(new TableDragListener(this, docsView::getSelectedDocumentsText));
    }

    public TableViewer getViewer() {
        return viewer;
    }

    /**
     * Shows the documents: as the level shown before (its sort and the cells stepped into), rebuilt
     * on these documents.
     */
    public void setDocuments(List<Document2> documents) {
        DocumentContainer container = docsView.newContainer();
        // Taken into the list as they are: adding one by one would give the documents without an
        // _id (a projection's) one of their own.
        container.getDocuments().addAll(documents);
        DocsViewNode next = DocsViewNode.fromDocument(container, node);
        if (node == null) {
            docsView.loadViewState(ViewStateOwner.of(next));
        }
        nodeStack.push(next);
    }

    /** Lets the context menu that the view shares with its other parts add the table's entries. */
    public void attachMenu(Menu menu) {
        menu.addListener(SWT.Show, e -> {
            if (docsView.isTableView()) {
                eventHandler.fillContextMenu(menu);
            }
        });
        menu.addListener(SWT.Hide, e -> eventHandler.contextMenuHidden(menu));
    }

    /** The documents of the rows shown, each once, in row order. */
    public List<Document2> getDocuments() {
        LinkedHashSet<Document2> docs = new LinkedHashSet<>();
        for (Object row : rows()) {
            DocumentField field = ((CellContext) row).getField();
            Document2 doc = field instanceof Document2 ? (Document2) field : field.getDocument();
            if (doc != null) {
                docs.add(doc);
            }
        }
        return new ArrayList<>(docs);
    }

    /** The fields of the selected rows (at the top level, their documents). */
    public IStructuredSelection getSelectedFields() {
        List<DocumentField> fields = new ArrayList<>();
        for (Object row : viewer.getStructuredSelection().toList()) {
            fields.add(((CellContext) row).getField());
        }
        return new StructuredSelection(fields);
    }

    /** Selects the row of the field (at the top level, of the document). */
    public void select(DocumentField field, boolean reveal) {
        CellContext row = node == null ? null : node.rowFor(field);
        viewer.setSelection(row == null ? StructuredSelection.EMPTY : new StructuredSelection(row), reveal);
    }

    /** The field of the cell under the point, or null. */
    public DocumentField fieldAt(int x, int y) {
        TableItem item = swtTable.getItem(new Point(x, y));
        if (item == null || !(item.getData() instanceof CellContext)) {
            return null;
        }
        for (int i = 0; i < swtTable.getColumnCount() && i < columns.size(); i++) {
            if (item.getBounds(i).contains(x, y)) {
                return columns.get(i).findField((CellContext) item.getData()).orElse(null);
            }
        }
        return null;
    }

    /** The field of the row and the named column, or null. */
    public DocumentField fieldOf(DocumentField rowField, String columnName) {
        CellContext row = node == null ? null : node.rowFor(rowField);
        if (row == null) {
            return null;
        }
        for (ColumnDefinition column : columns) {
            if (column.getName().equals(columnName)) {
                return column.findField(row).orElse(null);
            }
        }
        return null;
    }

    /** The column the context menu was opened on (the cell clicked last). */
    Optional<ColumnDefinition> getContextColumn() {
        return Optional.ofNullable(contextColumn);
    }

    /** Builds the columns of the level shown again (after their state or order changed). */
    public void refreshColumns() {
        if (node != null) {
            show(node);
            docsView.saveViewState(ViewStateOwner.of(node));
        }
    }

    /** Redraws the rows; hidden columns keep their narrow width. */
    void refresh() {
        DocsTableViewState state = docsView.getViewState();
        for (int i = 0; i < columns.size() && i < swtTable.getColumnCount(); i++) {
            if (state.isHidden(columns.get(i))) {
                swtTable.getColumn(i).setWidth(HIDDEN_WIDTH);
            }
        }
        viewer.refresh();
    }

    /** A header click on a column that handles it itself: a hidden column is shown again. */
    void onHeaderClick(TableColumnItem header, ColumnDefinition column) {
        toggleColumn(column);
    }

    /** Hides a shown column or shows a hidden one. */
    void toggleColumn(ColumnDefinition column) {
        DocsTableViewState state = docsView.getViewState();
        state.setHidden(column, !state.isHidden(column));
        refreshColumns();
    }

    /** Runs the command bound to the key; true when the key was used. */
    boolean handleKey(int keyCode, int stateMask) {
        return shortcutTable.execute(keyCode, stateMask);
    }

    void handleActivate() {
        docsView.updateToolbarState();
    }

    void handleToggled(boolean toggled) {
        docsView.updateToolbarState();
    }

    void disposeResources() {
        if (node != null) {
            docsView.saveViewState(ViewStateOwner.of(node));
        }
        nodeStack.close();
        listeners.clear();
        columns.clear();
        selection.items.clear();
    }

    private void bindShortcuts() {
        shortcutTable.bindCommand(ActionId.MAIN_MENU_VIEW_STEP_INTO_COLUMN).bindAction(this::stepInto);
        shortcutTable.bindCommand(ActionId.MAIN_MENU_VIEW_STEP_INTO_CELL).bindAction(this::stepInto);
        shortcutTable.bindCommand(ActionId.MAIN_MENU_VIEW_STEP_OUT).bindAction(this::stepOut);
        shortcutTable.bindCommand(ActionId.RESULT_VIEWS_TOGGLE_COLUMN).bindAction(() -> {
            getContextColumn().ifPresent(this::toggleColumn);
            return contextColumn != null;
        });
    }

    /** Opens the array or object of the cursor's cell as a level of its own. */
    boolean stepInto() {
        if (node == null || contextColumn == null || cursorRow < 0 || cursorRow >= rows().size()) {
            return false;
        }
        DocsViewNode next = DocsViewNode.withRow(node, (CellContext) rows().get(cursorRow), contextColumn);
        if (next == node) {
            return false;
        }
        nodeStack.push(next);
        return true;
    }

    /** Goes back to the level the shown one was opened from. */
    boolean stepOut() {
        if (node == null || !node.getParent().isPresent()) {
            return false;
        }
        nodeStack.push(node.getParent().get());
        return true;
    }

    private List<?> rows() {
        Object input = viewer.getInput();
        return input instanceof List ? (List<?>) input : Collections.emptyList();
    }

    private void trackCell(int x, int y) {
        contextColumn = null;
        cursorRow = -1;
        TableItem item = swtTable.getItem(new Point(x, y));
        if (item == null) {
            return;
        }
        cursorRow = swtTable.indexOf(item);
        for (int i = 0; i < swtTable.getColumnCount() && i < columns.size(); i++) {
            if (item.getBounds(i).contains(x, y)) {
                contextColumn = columns.get(i);
            }
        }
    }

    /** Shows the level: a column per column of the level, rows in the level's order. */
    private void show(DocsViewNode level) {
        node = level;
        viewState = level;
        DocsTableViewState state = docsView.getViewState();
        swtTable.setRedraw(false);
        try {
            for (TableColumn column : swtTable.getColumns()) {
                column.dispose();
            }
            columns.clear();
            selection.items.clear();
            contextColumn = null;
            int index = 0;
            for (ColumnDefinition column : level.getChildren()) {
                state.registerColumn(level, column, true);
                TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
                TableColumn header = viewerColumn.getColumn();
                header.setMoveable(true);
                boolean hidden = state.isHidden(column);
                header.setWidth(hidden ? HIDDEN_WIDTH : state.getColumnWidth(column));
                String text = CsvEscaper.INSTANCE.escape(column.getName());
                header.setText(hidden ? "" : state.isPrimary(level, column) ? "\u2022 " + text : text);
                TableColumnItem item = new TableColumnItem(column.getName(), index, header);
                viewerColumn.setLabelProvider(new BaseLabelAdapter(new ColumnCellTextProvider(this, state, column)));
                header.addListener(SWT.Selection, e -> new SortToggleAction(this, state, column, item).onClick());
                header.addListener(SWT.Resize, e -> {
                    if (!state.isHidden(column) && !stretched(header)) {
                        state.setColumnWidth(column, header.getWidth());
                    }
                });
                columns.add(column);
                selection.items.add(item);
                index++;
            }
            if (docsView.getTableView().getFieldOrder() == ColumnOrder.Alphabetical) {
                selection.items.sort(Comparator.comparing(TableColumnItem::getName, String.CASE_INSENSITIVE_ORDER));
            }
            // A moved column goes back to the place it was moved to, the others keep their order around it.
            Function<TableColumnItem, Integer> moved = each -> state.getColumnIndex(columns.get(each.getIndex()));
            List<TableColumnItem> placed = selection.items.stream().filter(each -> moved.apply(each) != null)
                    .sorted(Comparator.comparing(moved)).collect(Collectors.toList());
            selection.items.removeAll(placed);
            placed.forEach(each -> selection.items.add(Math.min(moved.apply(each), selection.items.size()), each));
            int[] order = new int[selection.items.size()];
            for (int i = 0; i < order.length; i++) {
                selection.items.get(i).setIndex(i);
                order[i] = swtTable.indexOf(selection.items.get(i).getHeader());
            }
            swtTable.setColumnOrder(order);
            // Moves are heard once the columns stand in order (the order set here is not the user's move).
            for (TableColumnItem item : selection.items) {
                item.getHeader().addListener(SWT.Move, e -> onColumnMoved(state));
            }
            TableColumn sorted = level.getSortedColumn().map(c -> header(c)).orElse(null);
            swtTable.setSortColumn(sorted);
            swtTable.setSortDirection(sorted == null ? SWT.NONE : level.getNode().getSortOrder().getSwtSortDirectionCorrected());
            viewer.setInput(new ArrayList<>(level.getChildrenByKey()));
        } finally {
            swtTable.setRedraw(true);
        }
    }

    /**
     * Whether the column is the last shown and fills the table: GTK's width, not the user's. While
     * a header is dragged, GTK fills the table without that column, so the widths add up to the
     * table's width plus the dragged column's.
     */
    boolean stretched(TableColumn header) {
        int[] order = swtTable.getColumnOrder();
        int total = 0;
        for (TableColumn each : swtTable.getColumns()) {
            total += each.getWidth();
        }
        int over = total - swtTable.getClientArea().width;
        return order[order.length - 1] == swtTable.indexOf(header) && (over == 0
                || Arrays.stream(swtTable.getColumns()).anyMatch(each -> each != header && each.getWidth() == over));
    }

    private TableColumn header(ColumnDefinition column) {
        int i = columns.indexOf(column);
        return i < 0 ? null : swtTable.getColumn(i);
    }

    /**
     * The user dropped a column (GTK moved the columns and sends a Move for each): the dropped one stands
     * where dropped, hidden ones snap back to their places and the others keep the table's order; each
     * item takes its new position (kept in the state where it changed, or where it stands elsewhere than
     * its kept place). The table itself is reordered once GTK is done: reordering it meanwhile crashes GTK.
     */
    private void onColumnMoved(DocsTableViewState state) {
        List<Integer> order = Ints.asList(swtTable.getColumnOrder());
        Predicate<TableColumnItem> hidden = each -> state.isHidden(columns.get(swtTable.indexOf(each.getHeader())));
        List<TableColumnItem> before = new ArrayList<>(selection.items);
        List<TableColumnItem> dropped = new ArrayList<>(before);
        dropped.sort(Comparator.comparing(each -> order.indexOf(swtTable.indexOf(each.getHeader()))));
        int first = 0;
        int last = before.size() - 1;
        while (first < last && before.get(first) == dropped.get(first)) {
            first++;
        }
        while (last > first && before.get(last) == dropped.get(last)) {
            last--;
        }
        if (moving || first >= last) {
            return;
        }
        moving = true;
        // Dropped leftwards, the column comes first of those GTK moved; rightwards, last.
        TableColumnItem moved = dropped.get(first) == before.get(last) && !hidden.test(dropped.get(first)) ? dropped.get(first)
                : dropped.get(last) == before.get(first) && !hidden.test(dropped.get(last)) ? dropped.get(last) : null;
        // Hidden ones on the place it was dropped on make room for it; the other hidden ones snap back.
        TableColumnItem[] placed = new TableColumnItem[before.size()];
        if (moved != null) {
            int at = dropped.indexOf(moved);
            int step = at == first ? 1 : -1;
            do {
                placed[at] = dropped.get(at);
                at += step;
            } while (at >= first && at <= last && hidden.test(dropped.get(at)));
        }
        before.stream().filter(each -> hidden.test(each) && !Arrays.asList(placed).contains(each))
                .forEach(each -> placed[before.indexOf(each)] = each);
        Iterator<TableColumnItem> others = dropped.stream().filter(each -> !Arrays.asList(placed).contains(each)).iterator();
        for (int i = 0; i < placed.length; i++) {
            placed[i] = placed[i] == null ? others.next() : placed[i];
            ColumnDefinition column = columns.get(swtTable.indexOf(placed[i].getHeader()));
            Integer kept = state.getColumnIndex(column);
            placed[i].setIndex(i);
            if (i != before.indexOf(placed[i]) || kept != null && kept != i) {
                state.setColumnIndex(column, i);
            }
        }
        selection.items.clear();
        selection.items.addAll(Arrays.asList(placed));
        UiThread.asyncExec(swtTable, () -> {
            if (selection.items.equals(Arrays.asList(placed))) {
                swtTable.setColumnOrder(Arrays.stream(placed).mapToInt(each -> swtTable.indexOf(each.getHeader())).toArray());
                Optional.ofNullable(moved).ifPresent(each -> new ColumnCellUpdater(this, each, state,
                        columns.get(swtTable.indexOf(each.getHeader())), each.getIndex()).onClick());
            }
            moving = false;
        });
    }

    /**
     * The table's columns in display order, with the column the cursor is on and the row selection.
     */
    final class ColumnSelection {
        final List<TableColumnItem> items = new ArrayList<>();
        private final Navigator navigator = new Navigator();

        List<TableColumnItem> items() {
            return Collections.unmodifiableList(items);
        }

        List<TableColumnItem> getItems() {
            return items();
        }

        boolean hasItems() {
            return !items.isEmpty();
        }

        int indexOf(TableColumnItem item) {
            return items.indexOf(item);
        }

        /** Moves the column at one display position to another. */
        void move(int from, int to) {
            if (from < 0 || to < 0 || from >= items.size() || to >= items.size() || from == to) {
                return;
            }
            items.add(to, items.remove(from));
            int[] order = new int[items.size()];
            for (int i = 0; i < order.length; i++) {
                order[i] = swtTable.indexOf(items.get(i).getHeader());
            }
            swtTable.setColumnOrder(order);
        }

        /** Puts the column at the position its item holds. */
        void update(TableColumnItem item) {
            move(indexOf(item), item.getIndex());
        }

        Navigator navigator() {
            return navigator;
        }

        Navigator getSelectionBuilder() {
            return navigator;
        }

        /** Puts the cursor on the position's column and scrolls it into view. */
        void select(Position position) {
            if (position == null || position.column == null || position.column.getHeader() == null) {
                return;
            }
            int i = swtTable.indexOf(position.column.getHeader());
            if (i >= 0) {
                contextColumn = columns.get(i);
                swtTable.showColumn(position.column.getHeader());
            }
        }

        void setSelection(Position position) {
            select(position);
        }

        boolean hasSelection() {
            return swtTable.getSelectionCount() > 0;
        }

        /** Selects the row under the cursor when none is selected, else clears the selection. */
        void toggleSelection() {
            if (hasSelection()) {
                viewer.setSelection(StructuredSelection.EMPTY);
            } else if (!rows().isEmpty()) {
                viewer.setSelection(new StructuredSelection(rows().get(Math.max(0, Math.min(cursorRow, rows().size() - 1)))));
            }
            boolean toggled = hasSelection();
            listeners.forEach(l -> l.onToggled(toggled));
        }
    }

    /** Makes positions of the column model. */
    final class Navigator {
        Position goTo(TableColumnItem column) {
            return new Position(column);
        }

        Position withItem(TableColumnItem column) {
            return goTo(column);
        }
    }

    /** A place in the table: the column the cursor goes to. */
    static final class Position {
        final TableColumnItem column;

        Position(TableColumnItem column) {
            this.column = column;
        }
    }

    /** Whether the view is loading documents; the table's menu stays empty meanwhile. */
    final class BusyState {
        boolean isBusy() {
            return docsView.isBusy();
        }
    }

    /** The levels of the node stack: each shown when it comes on top. */
    private final class Levels implements NodeLifecycle {
        @Override
        public TableViewContext createNode(DocsViewNode level) {
            return new Level(level);
        }

        @Override
        public boolean canReuse(TableViewContext current, DocsViewNode next) {
            return current.getContext() == next;
        }

        @Override
        public void destroyNode(TableViewContext level) {
            level.clearState();
        }

        @Override
        public void attachNode(TableViewContext level) {
            show(level.getContext());
        }
    }

    /** A level of the stack: its node, the columns saved for it and its cursor. */
    private static final class Level implements TableViewContext {
        private final DocsViewNode level;
        private List savedColumns = new ArrayList();

        Level(DocsViewNode level) {
            this.level = level;
        }

        @Override
        public DocsViewNode getContext() {
            return level;
        }

        @Override
        public void setColumns(List columns) {
            savedColumns = new ArrayList(columns);
        }

        @Override
        public List getColumns() {
            return savedColumns;
        }

        @Override
        public DataSourceSelection getSortState() {
            return level.getCursor();
        }

        @Override
        public void setSortState(DataSourceSelection sortState) {
            level.setCursor(sortState);
        }

        @Override
        public void clearState() {
            savedColumns = new ArrayList();
        }
    }
}
