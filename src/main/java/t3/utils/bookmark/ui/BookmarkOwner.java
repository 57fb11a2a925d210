package t3.utils.bookmark.ui;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.bookmarks.ItemManager;
import t3.eldanex.gui.bookmarks.RecentList;
import app.utils.ItemKind;

/**
 * The query manager of an editor: one tab lists the saved queries of the editor's kind in their
 * folders ({@link BookmarkTab}, with its own search and toolbar), the other the queries run lately
 * (newest first), narrowed by a filter. Loading a query hands it to
 * the editor and closes the dialog; a query of the history can also be saved.
 */
public class BookmarkOwner extends Dialog {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneId.systemDefault());

    private final QueryContext queryContext;
    private final QueryTabType initialTab;
    private final Optional<? extends Bookmark> selected;
    private final RecentList history;
    private final ItemManager items;
    @SuppressWarnings("rawtypes")
    private final BiConsumer onLoad;
    @SuppressWarnings("rawtypes")
    private final BiConsumer onApply;
    private final BiConsumer<BookmarkSource, Bookmark> onSave;
    private final ItemKind queryType;

    private CTabFolder folder;
    private CTabItem savedTab;
    private Text filter;
    private BookmarkTab bookmarkTab;
    private Table historyTable;
    private Button loadButton;
    private Button applyButton;
    private Button saveButton;

    /**
     * @param selected the saved query to select first, if any
     * @param history  the queries run lately
     * @param items    the saved queries
     * @param onLoad   told the query to load and whether it is a saved one; the dialog closes
     * @param onApply  told the query to apply and whether it is a saved one, the dialog staying
     *                 open; null offers no Apply
     * @param onSave   asked to save a query of the history; null offers no saving
     */
    public <T> BookmarkOwner(Shell shell, QueryContext queryContext, QueryTabType initialTab,
            Optional<? extends Bookmark> selected, RecentList history, ItemManager items,
            BiConsumer<T, Boolean> onLoad, BiConsumer<T, Boolean> onApply,
            BiConsumer<BookmarkSource, Bookmark> onSave) {
        super(shell);
        this.queryContext = queryContext;
        this.initialTab = initialTab;
        this.selected = selected == null ? Optional.empty() : selected;
        this.history = history;
        this.items = items;
        this.onLoad = onLoad;
        this.onApply = onApply;
        this.onSave = onSave;
        this.queryType = QueryContext.getQueryType(queryContext);
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(initialTab == null ? queryType.getDisplayName() : initialTab.getTabTitle(queryContext));
        newShell.setSize(640, 480);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(1, false));

        filter = new Text(area, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
        filter.setMessage("Filter " + queryType.getPluralName());
        filter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        filter.addModifyListener(e -> fillTables());

        folder = new CTabFolder(area, SWT.BORDER);
        folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // the saved entries: the query manager's saved-queries tab
        bookmarkTab = new BookmarkTab(this, queryContext, items, onApply != null ? onApply : onLoad, onLoad);
        savedTab = new CTabItem(folder, SWT.NONE);
        savedTab.setText(QueryTabType.BOOKMARK.getTabTitle(queryContext));
        savedTab.setControl(bookmarkTab.createControl(folder));
        historyTable = createTable(folder);
        CTabItem historyTab = new CTabItem(folder, SWT.NONE);
        historyTab.setText(QueryTabType.HISTORY.getTabTitle(queryContext));
        historyTab.setControl(historyTable);
        folder.setSelection(initialTab == QueryTabType.HISTORY ? historyTab : savedTab);
        folder.addSelectionListener(new ToolbarSelectionAdapter(this));

        fillTables();
        selected.ifPresent(item -> bookmarkTab.bookmarkTable.select(item.getId()));
        return area;
    }

    private Table createTable(Composite parent) {
        Table table = new Table(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
        table.setHeaderVisible(true);
        TableColumn name = new TableColumn(table, SWT.NONE);
        name.setText("Name");
        name.setWidth(420);
        TableColumn date = new TableColumn(table, SWT.NONE);
        date.setText("Date");
        date.setWidth(160);
        table.addSelectionListener(new ToolbarSelectionAdapter(this));
        table.addListener(SWT.DefaultSelection, e -> load(true));
        return table;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        if (onSave != null) {
            saveButton = createButton(parent, IDialogConstants.CLIENT_ID + 1, "Save " + queryType.getDisplayName(),
                    false);
            saveButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    saveSelected();
                }
            });
        }
        if (onApply != null) {
            applyButton = createButton(parent, IDialogConstants.CLIENT_ID + 2, "Apply", false);
            applyButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    load(false);
                }
            });
        }
        loadButton = createButton(parent, IDialogConstants.OK_ID, "Load", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
        updateButtons();
    }

    @Override
    protected void okPressed() {
        load(true);
    }

    /**
     * A list or tab of the dialog was selected: the buttons follow the selection.
     */
    public void onSelection(SelectionEvent event) {
        updateButtons();
    }

    private void fillTables() {
        String text = filter == null ? "" : filter.getText().trim();
        fill(historyTable, history == null ? List.of() : history.search(text));
        updateButtons();
    }

    private static void fill(Table table, List<?> entries) {
        table.removeAll();
        for (Object o : entries) {
            Bookmark item = (Bookmark) o;
            TableItem row = new TableItem(table, SWT.NONE);
            row.setText(0, item.getDisplayName().replaceAll("\\s+", " "));
            row.setText(1, item.getDate() == null ? "" : DATE.format(item.getDate()));
            row.setData(item);
        }
    }

    private boolean historyShown() {
        return folder != null && folder.getSelection() != savedTab;
    }

    private Bookmark selectedItem() {
        if (!historyShown()) {
            return bookmarkTab.getSelectedItems().stream().map(i -> i.loadBookmark().getNow(null))
                    .filter(b -> b != null && !b.isFolder()).findFirst().orElse(null);
        }
        Table table = historyTable;
        TableItem[] rows = table == null ? new TableItem[0] : table.getSelection();
        return rows.length == 0 ? null : (Bookmark) rows[0].getData();
    }

    private void updateButtons() {
        // the saved-queries tab says itself when nothing is selected
        boolean any = !historyShown() || selectedItem() != null;
        if (loadButton != null && !loadButton.isDisposed()) {
            loadButton.setEnabled(any);
        }
        if (applyButton != null && !applyButton.isDisposed()) {
            applyButton.setEnabled(any);
        }
        if (saveButton != null && !saveButton.isDisposed()) {
            saveButton.setEnabled(any && historyShown());
        }
    }

    /**
     * Hands the selected query to the editor: to load it (and close) or to apply it.
     */
    @SuppressWarnings("unchecked")
    private void load(boolean close) {
        if (!historyShown()) {
            // the saved-queries tab loads (or applies) its selection itself, closing the dialog
            if (close) {
                bookmarkTab.handleLoadAction();
            } else {
                bookmarkTab.handleLoadButton();
            }
            return;
        }
        Bookmark item = selectedItem();
        if (item == null) {
            return;
        }
        boolean saved = !historyShown();
        BiConsumer consumer = close ? onLoad : onApply;
        if (close) {
            super.okPressed();
        }
        if (consumer != null) {
            consumer.accept(item, saved);
        }
    }

    private void saveSelected() {
        Bookmark item = selectedItem();
        if (item != null && onSave != null) {
            onSave.accept(BookmarkSource.QUERY_SAVE_BUTTON, item);
            fillTables();
        }
    }
}
