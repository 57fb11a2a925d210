/*
 * Hosts one schema analysis inside a connection tab: the user picks a source collection or view,
 * runs the analysis, watches progress, then browses, saves or reopens the results. The central
 * shared state is analysisRequest, which is replaced when a source is picked or a results file is
 * loaded, and is read by all the connection, database and collection getters. A StackLayout on
 * contentArea switches between the initial analysis pane, the progress panel during a run, and the
 * result page afterwards, and showProgress and showResults enable or disable the toolbar buttons
 * to match. The tab listens to the navigator so that renames and connection changes of its own
 * collection update its title and selector. Its state is written to an AnalysisTab memento, and
 * the package-private constructor rebuilds the tab from one.
 */
package app.schema.docgen;

import static t3.utils.gui.icons.IconManager.getIcon;

import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Optional;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.BucketSelector;
import app.eldanex.gui.ChangeSourceAction;
import app.eldanex.gui.ScopeKind;
import app.eldanex.gui.SourceChooser;
import t3.eldanex.gui.events.ConnectionTreeListener;
import app.selection.AnalysisRequest;
import app.scheme.analysis.Analysis;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FileFilters;
import app.utils.OperatingSystem;
import app.utils.Tab;
import app.utils.TabTitles;
import app.utils.TextUtils;
import app.utils.CollectionTabKind;
import app.utils.connman.Connection2;
import t3.utils.export.dialog2.CollectionRole;
import t3.utils.export.dialog2.CollectionChooserDialog;
import t3.utils.export.selection.CollectionSelection;
import t3.utils.export.selection.ObjectSelection;
import t3.utils.export.selection.ViewSelection;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionItem;
import app.utils.indextree.CollectionTreeNode;
import app.utils.indextree.SelectableItem;
import app.utils.indextree.ViewNode;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.FileChooser;
import t3.utils.swt.ResultHandler;
import t3.utils.swt.FileSaveDialog;
import t3.utils.swt.WidgetFactory;
import t3.utils.swt.UiThread;
import t3.utils.ar.tabs.ConnectionTabContent;
import t3.utils.ar.tabs.ContentTabItem;

public final class SchemaAnalysisTab extends ConnectionTabContent implements ConnectionTreeListener, Tab, ResultHandler {
    /**
     * Receives change notifications and performs opening, saving and cancelling of analyses; it
     * also supplies the connection manager that requests are attached to and detached from.
     */
    AnalysisController presenter;
    final Composite contentArea;
    AnalysisPane resultsView;
    /**
     * Null only if a caller passes null; access through getOptionalSource() so the getters below
     * return null instead of throwing.
     */
    private AnalysisRequest analysisRequest;
    final AnalysisProgressPanel progressPanel;
    /**
     * Not final because each successfully loaded results file disposes this page and builds a
     * fresh one.
     */
    ResultPage resultsPanel;
    /**
     * Which control is on top is also state: onDispose cancels a running task only while the
     * progress panel is on top, and isConnectionRequired is false only while the result page is.
     */
    final StackLayout stack;
    private Composite viewContainer;
    BucketSelector schemaView;
    Color defaultColor;
    private Composite toolBarContainer;
    private Composite warningContainer;

    final FocusListener focusListener = new AnalysisFocusListener(this);
    private ToolItem openItem;
    private ToolItem saveItem;
    private ToolItem runItem;
    private ToolItem documentItem;
    private Composite sourcePicker;
    /**
     * Path of the last results file loaded from disk, or "" when none; it goes into the memento
     * only when the tab has no connection.
     */
    private String analysisPath = "";
    private Label statusLabel;
    private static final String tabName = "AnalysisTab";

    /**
     * Builds the tab and calls initialize() before returning it; the memento constructor does not
     * make that call.
     */
    public static SchemaAnalysisTab create( Composite parent, AnalysisController presenter, AnalysisRequest request ) {
        SchemaAnalysisTab tab = new SchemaAnalysisTab(parent, presenter, request);

        tab.initialize();

        return tab;
    }

    public SchemaAnalysisTab(Composite parent, AnalysisController presenter, AnalysisRequest request) {
            // The superclass gets the request's connection, or null when the request has none.
            super(parent,SWT.NONE,request.getConnection().isPresent()? request.getConnection().get():null);
            // The tab listens to the navigator for renames and connection changes; the dispose
            // listener removes it again so a closed tab receives no more events.
            AppWindow.getInstance().getNavigator().addListener(this);
            addDisposeListener(e -> AppWindow.getInstance()
                                             .getNavigator()
                                             .removeListener(this));
        this.analysisRequest = request;
        // Taken from the first request and used by getColor() as the fallback when no request is
        // present.
        this.defaultColor = colorFor(request);
        this.presenter = presenter;

        addFocusListener(this.focusListener);

        // ---- Layout of tab

        setLayout(LayoutFactory.fillDefaults().create());

        addDisposeListener(e -> onDispose());

        // ---- Analysis Panel

        // Panel Contents

        if (request.getConnection().isPresent()) {
            createSchemaView(request);
        }
        else {
            createSourcePicker();
        }

        // This separator is the anchor that createViewContainer moves new containers above,
        // keeping the source area above the toolbar even when it is built later.
        this.statusLabel = UiThread.createSeparator(this);

        createToolBar();


        // Results
        UiThread.createSeparator(this);

        this.contentArea = new Composite(this, SWT.NONE);
        this.contentArea.setLayoutData(GridDataBuilder.fillDefaults()
            .grab(true, true)
                .create()
        );

        this.stack = new StackLayout();
        this.contentArea.setLayout(stack);

        // The analysis pane starts on top; the progress panel and result page are created now and
        // only brought forward by showProgress and showResults.
        this.resultsView = AnalysisPane.create(this, analysisRequest);
        this.progressPanel = new AnalysisProgressPanel(this);
        this.resultsPanel = new ResultPage(this);

        stack.topControl = this.resultsView;

        layout(true, true);
    }

    /**
     * Rebuilds a tab from a saved memento, taking the parent and the presenter from the tab
     * context. With a saved connection the request is rebuilt from the stored database, collection
     * and view flag; otherwise an empty request is used and the results file at analysisPath is
     * reloaded if one was stored.
     */
    SchemaAnalysisTab(AnalysisTab memento, TabContext tabContext) {
        this(
            (Composite)tabContext.get("parent"),
            ((AppWindow)tabContext.get("appWindow")).getReportHub(),
            hasConnection(memento)?
                new AnalysisRequest((String)memento.get("database"),
                                     (String)memento.get("collectionOrView"),
                                     (boolean)memento.get("isView")) :
                new AnalysisRequest());

        if (hasConnection(memento)) {
            // Once restoreConnection hands back the connection, the request is reattached to it
            // without selecting it and the picker is swapped for the collection selector.
            restoreConnection(memento, c -> {
                reconnect(c, false);
                showImportedSchema();
                getParent().redraw();
            });
        }
        else {
            // A missing analysisPath becomes "", which the check below treats as nothing to
            // reload.
            this.analysisPath = TextUtils.nullToEmpty(memento.get("analysisPath"));

            if (!analysisPath.isEmpty()) {
                loadResults(new File(analysisPath));
            }
        }
    }

    final Optional<AnalysisRequest> getOptionalSource() {
        return Optional.ofNullable(analysisRequest);
    }

    private void createSchemaView(AnalysisRequest request) {
        createViewContainer();
        schemaView = BucketSelector.create(viewContainer, getConnection(), getDatabaseName(), getCollectionName(), request.isView() ? ScopeKind.VIEW : ScopeKind.COLLECTION, Optional.empty());
        request.getConnection().ifPresent(c -> schemaView.setConnection(c));
        schemaView.setDatabaseName(request.getDatabaseName());
        schemaView.setCollectionName(request.getCollectionName());
    }

    public BucketSelector getSchemaView() {
        return schemaView;
    }

    /**
     * Only a stored Boolean counts: a missing key or a value of any other type gives false, so
     * such a memento is restored as a tab without a connection.
     */
    private static boolean hasConnection(AnalysisTab memento) {
        Object value = memento.get("connectionPresent");

        if (value != null && value instanceof Boolean) {
            return (boolean) value;
        }

        return false;
    }

    /**
     * Save and Generate documentation start disabled because there are no results yet; Run is
     * enabled only when the request already has a connection.
     */
    private void createToolBar() {
        // ---- Analysis Panel

        // Panel Contents

            toolBarContainer = new Composite(this, SWT.NONE);
            toolBarContainer.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
            toolBarContainer.setLayout(LayoutFactory.fillDefaults().margins(8,5).create());

            ToolBar bar = WidgetFactory.TOOL_BAR.create(toolBarContainer);

            bar.setLayoutData(GridDataBuilder.fillDefaults()
                    .create());

            bar.addFocusListener(new TabFocusListener(this));

            this.openItem = new ToolItem(bar, SWT.PUSH);
            this.openItem.setImage(getIcon(IconKey.Open));
            this.openItem.setToolTipText("Open an analysis result");
            this.openItem.addSelectionListener(new ReloadListener(this));

            this.saveItem = new ToolItem(bar, SWT.PUSH);
            this.saveItem.setImage(getIcon(IconKey.Save));
            this.saveItem.setToolTipText("Save the analysis result");
            this.saveItem.setEnabled(false);
            this.saveItem.addSelectionListener(new SaveSelectionListener(this));

            UiThread.addSpacer(bar, 16);

        this.runItem = new ToolItem(bar, SWT.PUSH);
        this.runItem.setImage(getIcon(IconKey.Run));
        this.runItem.setToolTipText("Run analysis");
        this.runItem.setText("Run analysis");
        this.runItem.setEnabled(analysisRequest.getConnection().isPresent());

        this.runItem.addSelectionListener(new RunAnalysisListener(this));

        UiThread.addSpacer(bar, 16);

        this.documentItem = new ToolItem(bar, SWT.PUSH);
        this.documentItem.setImage(getIcon(IconKey.GenerateDocumentation));
        this.documentItem.setToolTipText("Generate documentation");
        this.documentItem.setText(this.documentItem.getToolTipText());
        this.documentItem.setEnabled(false);

        this.documentItem.addSelectionListener(new GenerateDocsListener(this));

    }

    /**
     * Disables all four buttons so no file can be opened, saved or analysed while a run is in
     * progress, then puts the progress panel on top.
     */
    final void showProgress() {
        this.openItem.setEnabled(false);
        this.saveItem.setEnabled(false);
        this.runItem.setEnabled(false);
        this.documentItem.setEnabled(false);
        stack.topControl = this.progressPanel;
        layout(true, true);
    }

    /**
     * Run is re-enabled only when the request has a connection; results loaded from a file alone
     * cannot be analysed again.
     */
    private void showResults() {
        this.openItem.setEnabled(true);
        this.saveItem.setEnabled(true);
        this.runItem.setEnabled(analysisRequest.getConnection().isPresent());
        this.documentItem.setEnabled(true);
        stack.topControl = this.resultsPanel;
        layout(true, true);
    }

    final void openResults() {
        File file = new FileChooser(getShell(), "Open analysis results")
                .filters(FileFilters.ANALYSIS_EXTENSIONS, FileFilters.ANALYSIS_NAMES)
                .open();

        // A null file means the user cancelled the chooser.
        if (file == null) {
            return;
        }

        loadResults(file);
    }

    /**
     * The presenter reports back through a callback that receives either an analysis or an error.
     * The display and shell are captured here while the tab is still alive, the callback returns
     * early if the tab or its display has been disposed, and the UI work is posted to the display
     * thread, where disposal is checked again because the tab may close before the posted task
     * runs.
     */
    private void loadResults(File file) {
        Display display = getShell().getDisplay();
        Shell shell = getShell();
        String name = file.getName();

        this.presenter.openResults(file.getParent(), name, (analysis, error) -> {
            if (isDisposed()) {
                return;
            }
            if (getDisplay().isDisposed()){
                return;
            }
            display.asyncExec(() -> {
                if (isDisposed() || shell.isDisposed()) {
                    return;
                }

                // On failure a tab restored from a file drops its stored path before showing the
                // error. For example, a tab restored with analysisPath "/tmp/a.3tse" and no
                // connection that fails to load clears the path and calls stateChanged(), so the
                // next memento no longer holds that path.
                if (analysis == null) {
                    if (!this.analysisPath.isEmpty() && this.analysisRequest.getConnection().isEmpty()) {
                        logCollectionEvent("Schema");
                        this.analysisPath = "";
                        stateChanged();
                    }

                    MessageDialogs.showException(shell, "Open Results", "Couldn't open analysis results from " + name, error);
                }
                else {
                    // The loaded analysis becomes the tab's source, the old result page is
                    // replaced by a fresh one, and the title is set to "Schema: " followed by the
                    // database label, "." and the collection label for the analysis's source path.
                    // The file path is stored last so the memento points at the file that was
                    // actually loaded.
                    adoptAnalysis(analysis);
                    analysis.setSource(this.analysisRequest);
                    this.resultsPanel.dispose();
                    this.resultsPanel = new ResultPage(this);
                    showResults();
                    displayResults(analysis);

                    ContentTabItem tabItem = getTabItem();

                    StyledString title = new StyledString("Schema: ");
                    title.append(Connection2.databaseLabel(getConnection(), getDatabaseName()));
                    title.append(".");
                    title.append(Connection2.collectionLabel(getConnection(), getDatabaseName(), analysis.getSourcePath()));
                    tabItem.setTitle(title);

                    this.analysisPath = file.getPath();
                    stateChanged();
                }
            });
        });
    }

    /**
     * Copies the database, collection and view flag from the analysis's own source into a new
     * request. The connection comes from that source, or, when it has none, from a lookup by the
     * analysis UUID; the request is attached only when one is found. An absent query or projection
     * becomes "".
     */
    private void adoptAnalysis(Analysis analysis) {
        AnalysisRequest source = analysis.getSource();

        this.analysisRequest = new AnalysisRequest(source.getDatabaseName(), source.getCollectionName(), source.isView());

        Connection2 connection = source.getConnection().orElseGet(() ->
            AppWindow.getInstance().getMongoDbApp().findConnection(analysis.getUuid()));

        if (connection != null) {
            this.analysisRequest.attach(this.presenter.getConnectionManager(), connection, true);
        }

        this.analysisRequest.setQuery((String)source.getQuery().orElse(""));
        this.analysisRequest.setProjection((String)source.getProjection().orElse(""));
    }

    /**
     * With an empty note the proposed name is built from the analysis: getFileName() "orders" and
     * getSourcePath() "sales" give "orders_sales.3tse" with no filter path. Otherwise the note is
     * the file name and the filter path is the description joined to the note with the platform
     * file separator.
     */
    final void openSaveDialog() {
        String fileName  = this.resultsPanel.analysis.getNote();
        String filterPath = null;

        if (fileName.isEmpty()) {
            fileName = this.resultsPanel.analysis.getFileName() + "_" + this.resultsPanel.analysis.getSourcePath() + ".3tse";
        }
        else {
            filterPath = this.resultsPanel.analysis.getDescription() + System.getProperty("file.separator") + fileName;
        }

        String fullFilePath = new FileSaveDialog(
                getShell(),
                "Save analysis results")
                .filters(FileFilters.ANALYSIS_EXTENSIONS, FileFilters.ANALYSIS_NAMES)
                .fileName(fileName)
                .filterPath(filterPath)
                .open();

        // A null path means the dialog was cancelled, so nothing is saved.
        if (fullFilePath == null) {
            return;
        }

        // The chosen path is split into its directory and file name because saveResults takes them
        // separately.
        File file = new File(fullFilePath);
        String fileToSave = file.getName();
        String chosenDir = file.getParent();

        this.presenter.saveResults(this.resultsPanel.analysis, chosenDir, fileToSave, getShell());
    }

    /**
     * Ignored once the tab or the progress panel is gone. A progress of 0 shows the waiting
     * message; otherwise both counts are formatted with US digit grouping, for example "Progress:
     * 1,234 of 5,000".
     */
    public void onProgress( int progress, long totalDocuments ) {
        if (isDisposed() || UiThread.isNullOrDisposed(this.progressPanel)) {
            return;
        }
        if (progress == 0) {
            progressPanel.setMessage("Running query (this may take a while, especially if random documents are sampled)" + " ...");
        }
        else {
            progressPanel.setMessage("Progress: "
                    + NumberFormat.getNumberInstance(Locale.US).format(progress)
                    + " of "
                    + NumberFormat.getNumberInstance(Locale.US).format(totalDocuments));
        }

        // The bar is updated only when the total is positive, which avoids dividing by zero. The
        // product uses a long so large counts cannot overflow an int: 1234 of 5000 gives 123400 /
        // 5000 = 24, and the result is capped at 100.
        if (totalDocuments > 0) {
            int currentProgress = Math.min(100, (int)((progress * 100L) / totalDocuments));
            progressPanel.setProgress(currentProgress);
        }
    }

    /**
     * Returns without changes if the tab is disposed, the schema explorer feature is not
     * available, or the result is null. Otherwise it completes the progress panel, fills the
     * result page and switches to it.
     */
    public void displayResults(Analysis result) {
        if (isDisposed()) {
            return;
        }

        if (!AppInfo.checkAvailable(getShell(), AppFeature.SCHEMA_EXPLORER)) {
            return;
        }

        if (result == null) {
            Logger.error("Can't show analysis result - it's null");
            return;
        }

        progressPanel.cancelButton.setEnabled(false);
        progressPanel.progressBar.setSelection(100);

        this.resultsPanel.showResults(result);

        showResults();

        // Outside Linux the result tree takes focus; on Linux the page is packed and redrawn, and
        // its parent is laid out again in a later pass of the event loop instead.
        if (!OperatingSystem.isLinux()) {
            this.resultsPanel.resultTree.setFocus();
        }
        else {
            this.resultsPanel.pack();
            this.resultsPanel.getParent().redraw();

            this.resultsPanel.getDisplay().asyncExec(() ->
                    this.resultsPanel.getParent().layout(true, true));
        }

        // Notifies the presenter and updates the tab state so the newly shown results are
        // reflected.
        refresh();
    }

    @Override
    public Color getColor() {
        // Uses the current request's colour, and the colour captured at construction only when
        // there is no request.
        return getOptionalSource().map(s -> colorFor(s)).orElse(this.defaultColor);
    }

    public static Color colorFor(AnalysisRequest request) {
        return request.getColor();
    }

    protected void refresh() {
        this.presenter.notifyChanged();

        updateTabState();
    }

    @Override
    public void refreshDatabase() {
        // Only the selected tab reveals its connection, database and collection in the navigator.
        if (!isSelected()) {
            return;
        }

        AppWindow.getInstance()
                 .selectConnectionPath(getConnection(), getDatabaseName(), getCollectionName());
    }

    /**
     * Detaches the request from the connection manager and, if a run is still showing its progress
     * panel, cancels that task for this tab.
     */
    private void onDispose() {
        this.getOptionalSource().ifPresent(s -> s.detach(this.presenter.getConnectionManager()));

        if (this.stack.topControl == this.progressPanel) {
            this.presenter.cancelTask(this);
        }
    }

    /**
     * Detaches the request from the connection manager, updates the result page's connection
     * status and redraws the tab folder.
     */
    public void refreshLayout() {
        getOptionalSource().ifPresent(s -> s.detach(this.presenter.getConnectionManager()));
        this.resultsPanel.updateConnectionStatus();

        getTabFolder().redraw();
    }

    @Override
    public Connection2 getConnection() {
        // Null when there is no request or the request has no connection.
        return getOptionalSource()
                .map(s -> s.getConnection().orElse(null))
                .orElse(null);
    }

    @Override
    public boolean isConnectionRequired() {
        // Once results are on screen they can be viewed without a connection; any other panel
        // needs one.
        return this.stack.topControl != this.resultsPanel;
    }

    @Override
    public String getDatabaseName() {
        return getOptionalSource()
                .map(s -> s.getDatabaseName())
                .orElse(null);
    }

    @Override
    public String getCollectionName() {
        return getOptionalSource()
                .map(s -> s.getCollectionName())
                .orElse(null);
    }

    /**
     * Requires a request; it renames only the request, and the selector is updated separately.
     */
    public void setSchemaName(String value) {
        analysisRequest.setCollectionName(value);
    }

    private void reconnect(Connection2 connection, boolean selectConnection) {
         // Attaches without a connection manager, unlike adoptAnalysis, which passes the
         // presenter's manager.
         this.analysisRequest.attach(null, connection, selectConnection);
    }

    @Override
    public void onConnectionChanged(Connection2 connection, String database, String collection) {
        // Events for another connection id or another database are ignored. A null collection
        // means the change concerns the whole database and so applies to this tab; a non-null
        // collection must match this tab's collection.
        if (connection == null || getConnectionId() == null || !getConnectionId().equals(connection.getId()) ||
                getDatabaseName() == null || !getDatabaseName().equals(database)) {
            return;
        }

        if (collection != null) {
            if (getCollectionName() == null || !getCollectionName().equals(collection)) {
                return;
            }
        }

        appendLog(getCollectionName(), analysisRequest.isView() ? ScopeKind.VIEW : ScopeKind.COLLECTION, "Schema: ");
        this.schemaView.updateConnection(getConnection());
    }

    /**
     * Builds the picker shown when the tab has no source yet. It offers two routes to the same
     * result: a chooser dialog, and a selection handed over as a list of items. Both build a
     * collection or view request with its connection, log the choice, replace the picker with the
     * selector and record the state change.
     */
    private void createSourcePicker() {
        sourcePicker = new Composite(this, SWT.NONE);
        sourcePicker.setLayout(LayoutFactory.fillDefaults().spacing(-1, 5).margins(8, 5).create());
        sourcePicker.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(true, false).create());

        Label sourceName = new Label(sourcePicker, SWT.NONE );
        sourceName.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        sourceName.setText("Source collection");
        FontRegistry registry = JFaceResources.getFontRegistry();
        sourceName.setFont(registry.getBold("org.eclipse.jface.defaultfont"));

        SourceChooser sourceView = new SourceChooser(sourcePicker,
                                      ChangeSourceAction.SELECT_SOURCE,
                                      () -> new StyledString("Select a source collection"),
                                      () -> {
                    CollectionChooserDialog dialog = new CollectionChooserDialog(getShell(), null, new CollectionSelection(null, null, null),
                            CollectionRole.SOURCE, 4);
                    dialog.setTitle("Schema analysis source");

                    // Closing the dialog without OK leaves the picker in place.
                    if (dialog.open() != Window.OK) {
                        return;
                    }

                    ObjectSelection selected = dialog.getCollection();
                    Connection2 connection = AppWindow.getInstance()
                            .getMongoDbApp()
                            .findConnection(selected.getConnectionId(), false);

                    // A view selection produces a view request; any other selection is treated as
                    // a collection.
                    if (selected instanceof ViewSelection) {
                        analysisRequest = AnalysisRequest.forView(connection, true, selected.getDatabaseName(), selected.getSelectionName());
                    } else {
                        analysisRequest = AnalysisRequest.forCollection(connection, true, selected.getDatabaseName(), selected.getSelectionName());
                    }

                    logCollectionEvent("Schema: " + selected.getSelectionName());
                    showImportedSchema();
                    stateChanged();
                },
                selection -> {
                    // Anything other than exactly one selected item is ignored.
                    if (selection.size() != 1) {
                        return;
                    }

                    SelectableItem item = (SelectableItem) selection.get(0);

                    if (item instanceof CollectionTreeNode) {
                        CollectionTreeNode source = (CollectionTreeNode) item;
                        analysisRequest = AnalysisRequest.forCollection(
                                source.getConnection(),
                                true,
                                source.getDatabaseName(), item.getName());
                    } else if (item instanceof ViewNode) {
                        ViewNode source = (ViewNode) item;
                        analysisRequest = AnalysisRequest.forView(
                                source.getConnection(),
                                true,
                                source.getDatabaseName(), item.getName());
                    } else {
                        MessageDialogs.showError(getShell(), "Invalid Import Source", "Selected source must be a collection or view node");
                        return;
                    }

                    logCollectionEvent("Schema: " + item.getName());
                    showImportedSchema();
                    stateChanged();
                }
        );

        sourceView.setSelectionText(new SourceSelectionText(this));
    }

    /**
     * The container is moved above the status separator so that, whenever it is created, it sits
     * above the separator and toolbar in the tab.
     */
    private void createViewContainer() {
        viewContainer = new Composite(this, SWT.NONE);
        viewContainer.setLayout(LayoutFactory.fillDefaults().margins(8, 5).create());
        viewContainer.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(true, false).create());
        viewContainer.moveAbove(statusLabel);
    }

    /**
     * Requires the request to have a connection, because Optional.get() throws when it is empty.
     * It disposes the picker, so it must be called while the picker still exists, then builds the
     * selector for the request and enables Run.
     */
    private void showImportedSchema() {
        sourcePicker.dispose();
        createViewContainer();

        Connection2 connection = analysisRequest.getConnection().get();

        schemaView = BucketSelector.create(viewContainer, connection, analysisRequest.getDatabaseName(), analysisRequest.getCollectionName(), analysisRequest.isView() ? ScopeKind.VIEW : ScopeKind.COLLECTION, Optional.empty());
        schemaView.setConnection(connection);

        this.runItem.setEnabled(true);

        layout(true, true);
    }

    /**
     * Shows the source of the given analysis in the selector. It removes the current selector, or
     * the picker if there is no selector, and reuses the view container when it still exists.
     */
    public void replaceView(Analysis sourceAnalysis, Connection2 connection) {
        if (!UiThread.isNullOrDisposed(schemaView)) {
            schemaView.dispose();
        }
        else if (!UiThread.isNullOrDisposed(sourcePicker)) {
            sourcePicker.dispose();
        }

        if (UiThread.isNullOrDisposed(viewContainer)) {
            createViewContainer();
        }

        schemaView = BucketSelector.create(viewContainer, connection, sourceAnalysis.getSource().getDatabaseName(), sourceAnalysis.getSource().getCollectionName(), sourceAnalysis.getSource().isView() ? ScopeKind.VIEW : ScopeKind.COLLECTION, Optional.empty());

        if (connection != null) {
            schemaView.setConnection(connection);
        }

        // Without a connection the selector shows that the connection is missing, a warning is
        // shown just below the selector and Run is disabled. With a connection the warning is
        // removed and Run is enabled.
        if (connection == null) {
            schemaView.showMissingConnection();

            if (this.warningContainer == null || this.warningContainer.isDisposed()) {
                createWarning();
            }

            warningContainer.moveBelow(viewContainer);
            this.runItem.setEnabled(false);
        }
        else {
            if (this.warningContainer != null) {
                this.warningContainer.dispose();
            }
            this.runItem.setEnabled(true);
        }

        schemaView.layout(true, true);
    }

    /**
     * Builds a bordered two-column row with a warning icon and a text saying the collection's
     * connection is not saved in the connection manager; replaceView positions and removes it.
     */
    private void createWarning() {
        this.warningContainer = new Composite(this, SWT.BORDER);
        this.warningContainer.setLayout(LayoutFactory.swtDefaults().numColumns(2).create());
        this.warningContainer.setLayoutData(GridDataBuilder.swtDefaults().align(4, SWT.CENTER).create());

        Label warningImageLabel = new Label(this.warningContainer, SWT.NONE);
        warningImageLabel.setImage(getIcon(IconKey.Warning));

        Label warningLabel = new Label(this.warningContainer, SWT.NONE);
        warningLabel.setText("The connection corresponding to this collection is not saved in the connection manager.");
    }

    @Override
    public void onNodeRenamed(
            Connection2 connection,
            DatabaseNode database,
            CollectionItem collection,
            String newName) {

        ContentTabItem tabItem = getTabItem();

        // The tab is not mounted, so there is no title to update.
        if (UiThread.isNullOrDisposed(tabItem)) {
            // The tab isn't mounted - there's nothing to do here.

            return;
        }

        // Acts only when the renamed node is this tab's own collection. The connection is matched
        // by name here, while onConnectionChanged matches it by id.
        if (connection == null || database == null || collection == null ||
                getConnection() == null || !getConnection().getName().equals(connection.getName()) ||
                getDatabaseName() == null || !getDatabaseName().equals(database.getName()) ||
                getCollectionName() == null || !getCollectionName().equals(collection.getName())) {
            return;
        }

        appendLog(newName, analysisRequest.isView() ? ScopeKind.VIEW : ScopeKind.COLLECTION, "Schema: ");

        // The title is rebuilt from the database and new collection names, each qualified with its
        // node's decoration.
        TabTitles.updateTitle(tabItem,
                CollectionTabKind.COLLECTION,
                TextUtils.qualifiedName(database.getName(), database.getDecoration()),
                TextUtils.qualifiedName(newName, collection.getDecoration()));

        // The request, the selector and the saved state all follow the new name, so a later
        // memento stores it.
        setSchemaName(newName);
        schemaView.setCollectionName(newName);
        schemaView.updateConnection(getConnection());
        stateChanged();
    }

    /**
     * Writes the tab into a new AnalysisTab memento; saveState runs first and registers the
     * analysis pane with it. Every key is always written: with a connection the source fields and
     * the connection id are stored and the path is blank, and without one only the results path is
     * stored with blank source fields. The memento constructor reads these same keys back.
     */
    public final AnalysisTab createMemento() {
            AnalysisTab memento = new AnalysisTab();

            saveState(memento);

            if (analysisRequest.getConnection().isPresent()) {
                memento.put("connectionPresent", true);
                memento.put("analysisPath", "");
                memento.put("database", analysisRequest.getDatabaseName());
                memento.put("collectionOrView", analysisRequest.getCollectionName());
                memento.put("isView", analysisRequest.isView());
                // getConnection() is not null here because the request's connection was just found
                // to be present.
                memento.put("connectionId", getConnection().getId().toString());
            }
            else {
                memento.put("connectionPresent", false);
                memento.put("analysisPath", this.analysisPath);
                memento.put("database", "");
                memento.put("collectionOrView", "");
                memento.put("isView", false);
                memento.put("connectionId", "");
            }

            return memento;
    }

    protected void saveState(AbstractQueryBuilder state) {
        state.addControl(this.resultsView);
    }

    @Override
    public AbstractQueryBuilder captureState() {
            // The captured state is the same memento that createMemento builds.
            return createMemento();
    }

}
