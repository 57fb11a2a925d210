/*
 * Shows a fixed list of documents in a DocumentViewStack with a search toolbar, paging and an
 * optional row of result controls below. showDocuments stores the list, wraps it in a QueryResult
 * with zero skip and limit, renders it via showResults, and then loads the first page. On results,
 * showResults lets a subclass fill resultsArea through addResultsControls and reveals the area
 * once it has children. It then expands a lone document and applies a pending focus. Toolbar
 * updates keep the last-page and search buttons in step with the current page and view kind.
 */
package app.utils.docsview;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.QueryResult;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.export.node.ExportCellsSource;
import t3.utils.export.node.ExportDocumentsSource;
import t3.utils.export.wizard.model.ExportWizardModel;
import t3.utils.export.wizard.model.config.ExportConfiguration;
import t3.utils.export.wizard.model.config.ExportConfigurations;
import app.utils.gui.GridLayouts;
import t3.utils.gui.wizard.SourceDialog;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;
import t3.utils.viewer.ViewerContext;

public class ListDocumentsView extends BaseDocsView implements DocsViewCallbacks {

    /**
     * One-shot focus target; showResults focuses it and then clears it.
     */
    protected       Control focusControl = null;
    /**
     * The list last passed to showDocuments, and the one exportDocuments writes out; it starts
     * empty.
     */
    protected List                   documents;
    /**
     * Checked each time the context menu is filled to decide whether to add the export entry.
     */
    protected boolean                exportEnabled = false;
    private   String                 title;
    /** The row under the documents where a subclass adds its result controls. */
    protected Composite              resultsArea;
    /** Whether closing the view asks the user first. */
    protected boolean                confirmOnClose = false;

    public ListDocumentsView(Composite parent, QueryType queryType, ViewerContext viewer, t3.utils.store.ViewType viewType, int viewOptions) {
        super(parent, SWT.NONE, viewer);
        this.documents = new ArrayList<>();
        this.title = "";
        viewerState = viewer.getViewerState();
        this.viewOptions = viewOptions;
        setLayout(LayoutFactory.fillDefaults().create());
        adaptControl(this);
        // The search toolbar must exist before the view stack is built and the view controls
        // are updated.
        initToolBars();
        viewStack = new DocumentViewStack(this, queryType, this, textContentFilter);
        viewStack.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).create());
        viewStack.configure(false, false, false, viewType, t3.utils.store.AppSettings.getInstance().getDisplayOptions());
        viewStack.addDocumentListener(documentListener);
        // SWT's GridLayout places children in creation order, so creating this after the stack
        // puts the area below the documents.
        resultsArea = new Composite(this, SWT.NONE);
        resultsArea.setLayout(LayoutFactory.fillDefaults().create());
        GridData resultsData = GridDataBuilder.fillDefaults().grab(true, false).create();
        // Shown once results come and a subclass has put controls in it.
        resultsData.exclude = true;
        resultsArea.setLayoutData(resultsData);
        // Excluded and hidden, it takes no space until showResults decides to reveal it.
        resultsArea.setVisible(false);
        installListeners(this);
        // Grid listeners depend only on the type passed in; tree views never get them here.
        if (viewType != t3.utils.store.ViewType.TREE_VIEW) {
            installGridListeners(this);
        }
        setViewType(viewType);
        updateViewControls();
        installFocusListeners(this);
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        toolItems.add(UiThread.createSeparator(toolBar, 4));
        lastPageItem = new ToolItem(toolBar, SWT.PUSH);
        lastPageItem.setImage(IconManager.getIcon(IconKey.LastPage));
        lastPageItem.setToolTipText("Skip to last page");
        lastPageItem.addSelectionListener(new PageSelectionAdapter(this));
        lastPageItem.setEnabled(false);
    }

    /**
     * Created by initToolBars; updateToolbarState enables it per view kind.
     */
    private ToolItem searchItem;
    private ToolItem lastPageItem;

    @Override
    public void setEnabledState(boolean enabled) {
        super.setEnabledState(enabled);
        if (!UiThread.isNullOrDisposed(lastPageItem)) {
            lastPageItem.setEnabled(enabled && !isOnLastPage());
        }
    }

    protected void initToolBars() {
        searchArea.setLayout(GridLayouts.gridLayout(2));
        // Two rows across the view: the tool bars, then the page-size combo and the page slider.
        UiThread.setLayoutData(searchArea,
                                            GridDataBuilder
                                                    .swtDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(false, false)
                .create());
        // The tool bar sits in the first of the area's two columns, and the search button is the
        // only item this method adds to it.
        ToolBar bar = WidgetFactory.TOOL_BAR.create(searchArea);
        bar.setLayoutData(GridDataBuilder
                                  .fillDefaults()
                                  .align(SWT.FILL, SWT.CENTER)
                                  .grab(false, false)
                                  .create());
        searchItem = createSearchItem(bar);
    }

    /** Adds the controls of the row under the documents; this view has none of its own. */
    protected void addResultsControls() {
    }

    /** Closes the view. */
    public void closeView() {
        // With confirmOnClose set, a declined confirmation leaves the view open; otherwise the
        // view is disposed.
        if (confirmOnClose && !UiThread.confirmClose(getShell())) {
            return;
        }
        dispose();
    }

    public void setExportEnabled(boolean exportEnabled) {
        this.exportEnabled = exportEnabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Skip and limit are zeroed because the result is the whole list; the list replaces the base
     * view's results, which are shown a page at a time.
     */
    public void showDocuments(List entries, Duration duration) {
        this.documents = entries;
        QueryResult result = new QueryResult();
        // A null duration falls back to defaultDuration.
        result.setDuration(duration == null ? defaultDuration : duration);
        result.setSkip(0);
        result.setLimit(0);
        result.getDocumentList().addAll(entries);
        // append is false, so the list replaces any earlier results.
        showResults(result, false);
        // The first page, the page slider spanning all the documents.
        loadPage(pageSize, 0);
    }

    public void showDocumentList(List documents) {
        // Passes a null duration, so the result shows defaultDuration.
        showDocuments(documents, null);
    }

    @Override
    protected void fillContextMenu(Menu menu, DocumentSelection selection) {
        if (selection.isSingleValue()) {
            MenuItem mi = new app.utils.gui.ContextMenuItem(menu, SWT.PUSH);
            mi.setText("Copy Value As Text");
            ShortcutSupport.setMenuAccelerator(mi, ActionId.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);
            mi.setImage(copyTextImage);
            mi.addSelectionListener(new ValueTextSelectionListener(this));

            mi = new app.utils.gui.ContextMenuItem(menu, SWT.PUSH);
            mi.setText("Copy Value");
            ShortcutSupport.setMenuAccelerator(mi, ActionId.MAIN_MENU_EDIT_COPY_VALUE);
            mi.setImage(copyImage);
            mi.addSelectionListener(new ValueSelectionAdapter(this));

            mi = new app.utils.gui.ContextMenuItem(menu, SWT.PUSH);
            mi.setText("Copy Field");
            ShortcutSupport.setMenuAccelerator(mi, ActionId.MAIN_MENU_EDIT_COPY_FIELD);
            mi.setImage(copyImage);
            mi.addSelectionListener(new FieldSelectionAdapter(this));

            mi = new app.utils.gui.ContextMenuItem(menu, SWT.PUSH);
            mi.setText("Copy Field Path");
            ShortcutSupport.setMenuAccelerator(mi, ActionId.MAIN_MENU_EDIT_COPY_PATH);
            mi.setImage(copyImage);
            mi.addSelectionListener(new FieldPathSelectionAdapter(this));

            new app.utils.gui.ContextMenuItem(menu, SWT.SEPARATOR);
        } else if (selection.isMultipleValues()) {
            MenuItem mi = new app.utils.gui.ContextMenuItem(menu, SWT.PUSH);
            mi.setText("Copy Selected Items");
            ShortcutSupport.setMenuAccelerator(mi, ActionId.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);
            mi.setImage(copyTextImage);
            mi.addSelectionListener(new ValueTextSelectionListener(this));

            new app.utils.gui.ContextMenuItem(menu, SWT.SEPARATOR);
        }
        if (selection.isSingleDocument()) {
            MenuItem mi = new app.utils.gui.ContextMenuItem(menu, SWT.PUSH);
            mi.setText("Copy Document");
            ShortcutSupport.setMenuAccelerator(mi, ActionId.MAIN_MENU_EDIT_COPY_DOCUMENT);
            mi.setImage(copyDocumentImage);
            mi.addSelectionListener(new CopyDocumentsAdapter(this));
        } else if (selection.isMultipleDocuments()) {
            MenuItem mi = new app.utils.gui.ContextMenuItem(menu, SWT.PUSH);
            mi.setText("Copy Selected Documents");
            ShortcutSupport.setMenuAccelerator(mi, ActionId.MAIN_MENU_EDIT_COPY_DOCUMENT);
            mi.setImage(copyDocumentImage);
            mi.addSelectionListener(new CopyDocumentsAdapter(this));
        }
        if (viewStack.supportsTextSelection()) {
            MenuItem mi = new app.utils.gui.ContextMenuItem(menu, SWT.PUSH);
            mi.setText("&Copy Text Selection");
            ShortcutSupport.setMenuAccelerator(mi, ActionId.CODE_EDITORS_COPY);
            mi.setImage(copyTextImage);
            mi.addSelectionListener(new ValueSelectionAdapter(this));
            // Enabled only if the text editor has a selection at the moment the menu is filled.
            mi.setEnabled(viewStack.getTextPanel().getEditor().hasSelection());
        }
        if (exportEnabled) {
            new MenuItem(menu, SWT.SEPARATOR);
            MenuItem mi = new app.utils.gui.ContextMenuItem(menu, SWT.PUSH);
            mi.setText("Export Documents");
            mi.setImage(copyImage);
            mi.addSelectionListener(new CommandSelectionListener(this));
        }
    }

    @Override
    public void exportDocuments() {
        ExportConfiguration configuration = ExportConfigurations.forDocuments();
        configuration.cellsSource = new ExportCellsSource(viewStack.getTableModel(),
                                                          getExportContext(),
                                                          exportFields,
                                                          exportOptions);
        configuration.documentsSource = new ExportDocumentsSource("", this.documents, null,
                                                                  getExportContext(),
                                                                  exportFields,
                                                                  exportOptions);
        ExportWizardModel wizardModel = new ExportWizardModel(configuration);
        SourceDialog wizard = new SourceDialog(getShell(), wizardModel);
        if (wizard.open() == Window.OK) {
            app.eldanex.gui.AppWindow.getInstance().runTask(wizardModel.getTask(), wizardModel.getTaskName(), "T3WizardDialog");
        }
    }

    public void setFocusControl(Control focusControl) {
        this.focusControl = focusControl;
    }

    @Override
    public void showResults(QueryResult entry, boolean append) {
        // Saved state is cleared on both the view and the entry so the base class has nothing to
        // restore over the new list.
        setDocumentsState(null);
        entry.setState((DocumentsViewState) null);
        // The hook runs only while the area is hidden and empty, so once a subclass has filled it
        // and it is shown, later results do not add controls again.
        if (!resultsArea.isVisible() && resultsArea.getChildren().length == 0) {
            addResultsControls();
            if (resultsArea.getChildren().length > 0) {
                ((GridData) resultsArea.getLayoutData()).exclude = false;
                resultsArea.setVisible(true);
                layout(true, true);
            }
        }
        super.showResults(entry, append);
        // With exactly one document, that document is expanded in the tree; with zero or several,
        // nothing is expanded.
        if (entry.getDocumentList().size() == 1) {
            viewStack.getTreeView().getTreeViewer().setExpandedState(entry.getDocumentList().getFirst(), true);
        }
        // Focus moves only if the control is still alive, and the field is cleared so it applies
        // once.
        if (focusControl != null && !focusControl.isDisposed()) {
            focusControl.setFocus();
            focusControl = null;
        }
    }

    /** The list belongs to no collection: nothing is written from it (Edit > Paste Document(s) stays off). */
    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
    }

    @Override
    public void setEditable(boolean editable) {
    }

    // Static views do not react to edit notifications.
    @Override
    public void onValueChanged(DocumentField field, List path, int viewObjectCount, String objectKey, FieldType valueType, Object value, UpdateScope traverseSource) {
    }

    @Override
    public void onNodeChanged(DocumentField field, String objectKey) {
    }

    @Override
    public void onSelectionCleared() {
    }

    @Override
    public void onFocusGained() {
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
    public void onExpanded() {
    }

    @Override
    public void onCollapsed() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onSizeChanged(int width, int height) {
    }

    @Override
    public void onClear() {
    }

    @Override
    public void onScroll() {
    }

    @Override
    public void onResize() {
    }

    @Override
    public void updateToolbarState() {
        super.updateToolbarState();
        if (!UiThread.isNullOrDisposed(lastPageItem)) {
            lastPageItem.setEnabled(!isOnLastPage());
        }
        if (!UiThread.isNullOrDisposed(searchItem)) {
            if (viewStack.isTreeView()) {
                searchItem.setEnabled(AppInfo.hasFeature(AppFeature.TREE_VIEW_SEARCH));
            } else {
                if (viewStack.isTableView()) {
                    searchItem.setEnabled(AppInfo.hasFeature(AppFeature.TABLE_VIEW_SEARCH));
                } else {
                    searchItem.setEnabled(true);
                }
            }
        }
    }

    private static final String          viewName = "StaticDocumentsView";

    @Override
    public final AbstractQueryBuilder createDocumentAdapter() {
        return new StaticDocumentsViewType(this);
    }

}
