package t3.eldanex.gui.intellishell;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.docsview.ListDocumentsView;
import app.utils.docsview.QueryType;
import app.utils.results.AggregateQueryRedirect;
import app.utils.results.ArrayResult;
import app.utils.results.CollectionResult;
import app.utils.results.ExecutionResult;
import app.utils.results.FindQueryRedirect;
import app.utils.gui.FocusTarget;
import t3.core.ShellSpec;
import t3.eldanex.gui.bookmarks.ItemManager;
import t3.utils.ar.tabs.ConnectionTabContent;
import t3.utils.bookmark.ui.BookmarkSource;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.mongoquery.PageRequest;
import t3.utils.shell.ShellConfig;
import t3.utils.shell.ShellException;
import t3.utils.shell.parse.ShellParser;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;
import t3.utils.store.AppSettings;
import t3.utils.swt.UiThread;

/**
 * The IntelliShell tab: a toolbar, the script editors in a tab folder, and below them a split
 * between the shell console and the results. The shell itself is run by an
 * {@link IntelliShellController}; this tab shows what it does.
 */
public class IntelliShellTab extends ConnectionTabContent {

    /** Which part of the tab last had the focus. */
    FocusTarget focusedTarget;
    /** The shell console. */
    ConsolePane session;
    /** The number of lines that the console keeps. */
    int outputLimit = new t3.utils.ad.settings.IntelliShellSettings().getRawShellOutputLimit();
    PromptPanel prompt;
    /**
     * Legacy mongo shell or mongosh, for an external shell set in the preferences (null with the
     * built-in JavaScript engine, which has no such choice).
     */
    org.eclipse.swt.widgets.Button legacyButton;

    private final IntelliShellController controller;
    private final Composite toolBarParent;
    private final CTabFolder editorFolder;
    private final ResultArea resultContainer;
    private final StyledText resultsText;
    /** The results: the raw output first, then one documents view per find or aggregation. */
    private final CTabFolder resultsTabs;
    private final Label statusLabel;
    private final List<Consumer<Connection2>> connectionListeners = new ArrayList<>();
    private final List<Integer> errorMarkers = new ArrayList<>();
    private final HostState hostState = new HostState();
    private final HostState scriptState = new HostState();
    private ScriptBookmark loadedBookmark;
    private boolean connectionAlive = true;
    private boolean running;
    private int scriptCount;

    /**
     * Creates the tab for the given connection; the controller gets the given name and supplier.
     */
    public IntelliShellTab(Composite parent, Connection2 connection, String name, java.util.function.Supplier supplier,
            boolean embedded) {
        super(parent, SWT.NONE, connection);
        setLayout(new GridLayout(1, false));
        toolBarParent = new Composite(this, SWT.NONE);
        // Each script's tool bars in a row of their own (getToolBarParent); the active script's shows.
        toolBarParent.setLayout(new StackLayout());
        toolBarParent.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        resultContainer = new ResultArea(this);
        resultContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        statusLabel = new Label(this, SWT.NONE);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
        editorFolder = new CTabFolder(resultContainer.splitter.sash, SWT.BORDER | SWT.CLOSE);
        editorFolder.addListener(SWT.Selection, e -> showToolBar());
        editorFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {
            @Override
            public void close(CTabFolderEvent event) {
                ScriptEditor editor = (ScriptEditor) event.item.getData();
                event.doit = editor == null || editor.canDiscardScript();
                if (event.doit && editor != null) {
                    editor.dispose();
                }
            }
        });
        SashForm bottom = new SashForm(resultContainer.splitter.sash, SWT.HORIZONTAL);
        // The console with the prompt under it, which sends statements to the shell.
        Composite consoleBox = new Composite(bottom, SWT.NONE);
        GridLayout consoleLayout = new GridLayout(1, false);
        consoleLayout.marginWidth = 0;
        consoleLayout.marginHeight = 0;
        consoleBox.setLayout(consoleLayout);
        session = new ConsolePane(consoleBox);
        session.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        resultsTabs = new CTabFolder(bottom, SWT.BORDER);
        resultsText = new StyledText(resultsTabs, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
        session.addFocusListener(new FocusTrackingListener(this, FocusTarget.TOP_LEVEL_TAB));
        // The console keeps the last outputLimit lines; its menu changes the limit.
        session.setLimit(outputLimit);
        org.eclipse.swt.widgets.Menu consoleMenu = new org.eclipse.swt.widgets.Menu(session);
        org.eclipse.swt.widgets.MenuItem limitItem = new org.eclipse.swt.widgets.MenuItem(consoleMenu, SWT.PUSH);
        limitItem.setText("Limit output lines...");
        limitItem.addSelectionListener(new OutputLimitListener(this, session));
        session.setMenu(consoleMenu);
        resultsText.addFocusListener(new FocusTrackingListener(this, FocusTarget.RESULTS_TAB));
        CTabItem rawItem = new CTabItem(resultsTabs, SWT.NONE);
        rawItem.setText("Raw output");
        rawItem.setControl(resultsText);
        resultsTabs.setSelection(rawItem);
        addControlListener(new LayoutChangeListener(this));

        setConnectionListener(conn -> connectionListeners.forEach(l -> l.accept(conn)));
        controller = new IntelliShellController(this, name, supplier, embedded);
        prompt = new PromptPanel(consoleBox, controller);
        prompt.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
        if (AppSettings.getInstance().getConfiguredShell() != null) {
            legacyButton = new org.eclipse.swt.widgets.Button(this, SWT.CHECK);
            legacyButton.setText("Legacy mongo shell");
            legacyButton.setSelection(AppSettings.getInstance().getDefaultShellVersion().isLegacyShell());
            legacyButton.addSelectionListener(new ShellSwitchListener(this));
        }
    }

    /**
     * Restores the tab from its saved state with its script editors; the shell starts once the
     * connection the tab was saved with is open, and until then the tab is disabled.
     */
    IntelliShellTab(IntelliShellTabState state, TabContext context) {
        this((Composite) context.get("parent"), null, (String) state.get("name"), () -> state.get("database"), false);
        TabContext editors = new TabContext("parent", editorFolder, "controller", controller);
        for (Object saved : (List<?>) state.getOrDefault(ScriptEditor.getSubordinateStateKey(), List.of())) {
            addScriptTab(ActionCallback.lookup(ScriptEditor.class, AbstractQueryBuilder.fromMap((Map<?, ?>) saved), editors));
        }
        scriptCount = (int) state.getOrDefault("scriptCount", editorFolder.getItemCount());
        editorFolder.setSelection((int) state.getOrDefault("selectedScript", 0));
        showToolBar();
        restoreConnection(state, conn -> activate());
    }

    /** The tab's state: its connection, name and database, and its script editors' states. */
    @Override
    public AbstractQueryBuilder getState() {
        IntelliShellTabState state = new IntelliShellTabState();
        saveBaseState(state);
        state.put("name", controller.getName());
        state.put("database", controller.getSupplier().get());
        List<Map<String, Object>> editors = new ArrayList<>();
        getScriptEditors().forEach(e -> editors.add(e.getState().toMap()));
        state.put(ScriptEditor.getSubordinateStateKey(), editors);
        state.put("scriptCount", scriptCount);
        state.put("selectedScript", editorFolder.getSelectionIndex());
        return state;
    }

    /** The user chose the legacy mongo shell (true) or mongosh for this tab; the shell restarts next. */
    void applyLegacyMode(boolean legacy) {
        showStatus("Restarting with the " + (legacy ? "legacy mongo shell" : "mongosh shell") + "...");
    }

    public IntelliShellController getController() {
        return controller;
    }

    /** Starts the shell of this tab, unless it runs or is starting already. */
    public void activate() {
        if (!controller.isRunning() && !controller.isRestarting()) {
            controller.restart();
        }
    }

    void addConnectionListener(Consumer<Connection2> listener) {
        connectionListeners.add(listener);
    }

    Connection2 currentConnection() {
        return getConnection();
    }

    /** A new script's row in the tool bar area, for its tool bars. */
    Composite getToolBarParent() {
        Composite row = new Composite(toolBarParent, SWT.NONE);
        row.setLayout(new GridLayout(3, false));
        return row;
    }

    /** Shows the active script's tool bars only. */
    private void showToolBar() {
        ((StackLayout) toolBarParent.getLayout()).topControl = getEditorTab() == null ? null : getEditorTab().getMainToolBar().getParent();
        layout(true, true);
    }

    ResultArea getResultContainer() {
        return resultContainer;
    }

    HostState getHostState() {
        return hostState;
    }

    HostState getScriptState() {
        return scriptState;
    }

    // ---- script editors ----

    ScriptEditor createScriptTab(String text, boolean isFileOpen) {
        ScriptEditor editor = ScriptEditor.getOrCreate(editorFolder, controller);
        editor.setName("Script " + (++scriptCount));
        editor.setText2(text == null ? "" : text);
        editor.setPersisted(isFileOpen);
        editor.setModified(false);
        return addScriptTab(editor);
    }

    /** Shows the editor in a script tab of its own; an edit of its script is kept with the session. */
    private ScriptEditor addScriptTab(ScriptEditor editor) {
        editor.getEditor().getStyledText().addListener(SWT.Modify, e -> markStateChanged());
        CTabItem item = new CTabItem(editorFolder, SWT.CLOSE);
        item.setControl(editor);
        item.setData(editor);
        editor.refreshDisplay();
        return editor;
    }

    ScriptEditor openFile(File file, boolean select) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        ScriptEditor editor = createScriptTab(text, true);
        editor.setFile(file);
        editor.setName(file.getName());
        if (select) {
            showTab(editor.getName());
        }
        return editor;
    }

    List<ScriptEditor> getScriptEditors() {
        List<ScriptEditor> result = new ArrayList<>();
        for (CTabItem item : editorFolder.getItems()) {
            result.add((ScriptEditor) item.getData());
        }
        return result;
    }

    ScriptEditor findScript(String name) {
        return getScriptEditors().stream().filter(e -> name.equals(e.getName())).findFirst().orElse(null);
    }

    void closeScript(String name, boolean confirm) {
        ScriptEditor editor = findScript(name);
        if (editor == null || (confirm && !editor.canDiscardScript())) {
            return;
        }
        for (CTabItem item : editorFolder.getItems()) {
            if (item.getData() == editor) {
                item.dispose();
            }
        }
        editor.dispose();
    }

    void setScriptTitle(ScriptEditor editor, String title) {
        for (CTabItem item : editorFolder.getItems()) {
            if (item.getData() == editor) {
                item.setText(title);
            }
        }
    }

    void showTab(String name) {
        for (CTabItem item : editorFolder.getItems()) {
            if (name.equals(((ScriptEditor) item.getData()).getName())) {
                editorFolder.setSelection(item);
                showToolBar();
                return;
            }
        }
    }

    /** The active script editor, which also saves the script. */
    public ScriptEditor getEditorTab() {
        CTabItem item = editorFolder.getSelection();
        return item == null ? null : (ScriptEditor) item.getData();
    }

    ScriptEditor getActiveEditor() {
        return getEditorTab();
    }

    /**
     * Opens the script in a script tab of its own; each edit of it goes to onEdit with the whole
     * text.
     */
    public void loadScript(String text, Consumer<String> onEdit) {
        ScriptEditor editor = createScriptTab(text, true);
        showTab(editor.getName());
        editor.getEditor().getDocument().addDocumentListener(new org.eclipse.jface.text.IDocumentListener() {
            @Override
            public void documentAboutToBeChanged(org.eclipse.jface.text.DocumentEvent event) {
            }

            @Override
            public void documentChanged(org.eclipse.jface.text.DocumentEvent event) {
                onEdit.accept(event.getDocument().get());
            }
        });
    }

    boolean openInTab(String code, boolean autoFocus) {
        ScriptEditor editor = createScriptTab(code, false);
        showTab(editor.getName());
        return applyFlag(autoFocus);
    }

    boolean applyFlag(boolean autoFocus) {
        if (autoFocus && getEditorTab() != null) {
            getEditorTab().focusEditor2();
        }
        return autoFocus;
    }

    boolean canDiscardHostChanges() {
        return !hostState.modified || MessageDialogs.askConfirm(getShell(), "Discard changes",
                "The script has unsaved changes. Discard them?", "Discard");
    }

    // ---- bookmarks ----

    ScriptBookmark createBookmark() {
        ScriptEditor editor = getEditorTab();
        return editor == null ? null : new ScriptBookmark(editor.getText2(), java.time.Instant.now());
    }

    ScriptBookmark getLoadedBookmark() {
        return loadedBookmark;
    }

    Object getSelectedItem() {
        return loadedBookmark;
    }

    boolean isSavedBookmark(ScriptBookmark bookmark) {
        return bookmark != null && ItemManager.findById(bookmark.getId()) != null;
    }

    boolean hasBookmark(String content) {
        return loadedBookmark != null && content != null && content.equals(loadedBookmark.getText());
    }

    boolean saveBookmark(ScriptBookmark bookmark, boolean readOnly, BookmarkSource source) {
        boolean saved = ItemManager.saveBookmark(bookmark, readOnly);
        if (saved) {
            loadedBookmark = bookmark;
            hostState.clearModified();
        }
        return saved;
    }

    boolean overwriteBookmark(ScriptBookmark existing, ScriptBookmark query, BookmarkSource source) {
        existing.setText(query.getText());
        return saveBookmark(existing, false, source);
    }

    void openBookmark(Object bookmark, boolean select) {
        loadedBookmark = (ScriptBookmark) bookmark;
        openInTab(loadedBookmark.getText(), select);
    }

    void openScriptLibrary() {
        MessageDialogs.showMessage(getShell(), "Script library", "Saved scripts are opened with Load.");
    }

    ToolItem createViewSwitcher(ToolBar toolBar) {
        ToolItem item = new ToolItem(toolBar, SWT.CHECK);
        item.setText("Console");
        item.setSelection(true);
        item.addListener(SWT.Selection, e -> {
            if (item.getSelection()) {
                showConsole();
            } else {
                resultContainer.splitter.sash.setMaximizedControl(editorFolder);
            }
        });
        return item;
    }

    /**
     * Asks before the console keeps more than 10,000 lines.
     */
    boolean confirmHighLimit() {
        return MessageDialogs.confirm(getShell(), "Limit Output Lines",
                "Keeping more than 10,000 lines of output can slow the shell down. Do you want to continue?");
    }

    void clearHistory() {
        session.clear();
    }

    // ---- shell life cycle ----

    ShellSpec resolveShellSpec(ShellConfig config) {
        ShellConfig shell = config != null ? config : AppSettings.getInstance().getConfiguredShell();
        // Without a configured mongo shell the built-in JavaScript engine runs the scripts.
        return shell == null ? new ShellSpec(null, true, false, false, true)
                : new ShellSpec(shell, false, true, false, false);
    }

    void createConsoleView(Connection2 client) {
        session.clear();
        session.append("Connecting to " + client.getDisplayName() + "...");
    }

    void configureRemote(boolean interactive) {
        session.setActive(interactive);
    }

    void configureLocal(boolean sqoop, boolean interactive) {
        session.setActive(interactive);
    }

    void layoutShellView() {
        layout(true, true);
    }

    void autoStart() {
        // A restart (and so an opening, see activate) starts the shell itself, after initEngine.
        if (controller.isRestarting()) {
            return;
        }
        controller.startShell(this::updateControls, e -> {
            if (e != null) {
                showError("Error Starting Shell", "Unable to start shell", e);
            }
        });
    }

    void beginRun(boolean keepSession) {
        running = true;
        if (!keepSession) {
            session.clear();
        }
        updateControls();
    }

    void finishRun(boolean keepSession) {
        running = false;
        updateControls();
    }

    boolean shouldKeepSession() {
        return controller.isEmbedded();
    }

    void resetRunState() {
        running = false;
        updateControls();
    }

    void refreshAfterRun() {
        session.append("The shell is not running.");
    }

    void showRestartPrompt() {
        session.append("The shell settings changed; restart the shell to apply them.");
    }

    void showMultiScriptNotice() {
        session.append("Multi-script mode: each script runs on its own.");
    }

    void showWarmingUpMessage() {
        UiThread.runAsyncIfAlive(this, () -> session.append("Warming up the code completion..."));
    }

    void hideWarmingUpMessage() {
        UiThread.runAsyncIfAlive(this, () -> session.append("Code completion ready."));
    }

    boolean isConsoleVisible() {
        return resultContainer.splitter.sash.getMaximizedControl() == null;
    }

    void showConsole() {
        resultContainer.splitter.sash.setMaximizedControl(null);
    }

    void shellTerminated() {
        running = false;
        if (!isDisposed()) {
            session.append("The shell stopped.");
            updateControls();
        }
    }

    void setConnectionAlive(boolean alive) {
        connectionAlive = alive;
        updateControls();
    }

    void showShellError(ShellException e) {
        showError("Error Starting Shell", e.getMessage(), e);
    }

    void showShellConfigError() {
        MessageDialogs.showError(getShell(), "Shell not configured",
                "The mongo shell path is not set or not valid. Please check the IntelliShell preferences.");
    }

    void showError(String title, String text, Exception e) {
        Logger.warn(e, text);
        if (e == null) {
            MessageDialogs.showError(getShell(), title, text);
        } else {
            MessageDialogs.showError(getShell(), title, text, e);
        }
    }

    // ---- running commands and showing output ----

    void handleAction() {
        ScriptEditor editor = getEditorTab();
        if (editor != null) {
            executeCommand(ShellParser.parse(editor.getText2(), controller.isMultiScriptMode()), true);
        }
    }

    void executeCommand(ShellParser script, boolean autoFocus) {
        controller.runCommand(script, autoFocus);
    }

    void prepareRun() {
        controller.startRunningItem();
        showConsole();
    }

    void appendOutput(List output) {
        // null: the batcher's end of output (idle or closed), nothing to show.
        if (output == null) {
            return;
        }
        output.forEach(line -> session.append(String.valueOf(line)));
    }

    void showResults(List results) {
        addResults(results);
    }

    void addResults(List results) {
        if (resultsText.isDisposed()) {
            return;
        }
        for (Object r : results) {
            // A find or aggregation left as a script's value is run here and shown as documents.
            PageRequest query = r instanceof FindQueryRedirect ? ((FindQueryRedirect) r).getFindQuery()
                    : r instanceof AggregateQueryRedirect ? ((AggregateQueryRedirect) r).getAggregateQuery() : null;
            if (query != null) {
                showDocuments(query);
                continue;
            }
            if (r instanceof CollectionResult) {
                showDocuments("Result", ((CollectionResult) r).getDocuments());
                continue;
            }
            // An array parsed from the output is shown by the output's raw text, which comes first.
            if (r instanceof ArrayResult) {
                continue;
            }
            String text = r instanceof ExecutionResult && ((ExecutionResult) r).getShellOutput() != null
                    ? ((ExecutionResult) r).getShellOutput().getText() : String.valueOf(r);
            if (text == null || text.isEmpty()) {
                continue;
            }
            int start = resultsText.getCharCount();
            resultsText.append(text.endsWith("\n") ? text : text + "\n");
            // Errors (parse errors, failed commands: the shell's "Error: ..." line, which ends their
            // output) are marked in red; the markers step through them.
            int error = r instanceof Throwable || r.getClass().getSimpleName().contains("Error") ? 0
                    : ("\n" + text).indexOf("\nError:");
            if (error >= 0) {
                errorMarkers.add(start + error);
                StyleRange style = new StyleRange(start + error, text.length() - error, getDisplay().getSystemColor(SWT.COLOR_RED), null);
                resultsText.setStyleRange(style);
            }
        }
    }

    /**
     * Runs the query and shows its documents in a results tab of their own (a results panel:
     * documents view with the results tool bar, and Query Code).
     */
    private void showDocuments(PageRequest query) {
        String title = query.getDatabaseName() + "." + query.getCollectionName();
        if (resultsTabs.isDisposed()) {
            return;
        }
        ResultsPanel panel;
        try {
            panel = new ResultsPanel(resultsTabs, query, ResultsPanel::updateQueryCode);
        } catch (RuntimeException e) {
            Logger.warn(e, "Reading the results of " + title);
            // The server's error shows in the console as a failed command's does, and in red in the raw output.
            appendOutput(List.of("Error: " + e.getMessage()));
            addResults(List.of(e));
            return;
        }
        CTabItem item = new CTabItem(resultsTabs, SWT.CLOSE);
        item.setText(title);
        item.setControl(panel);
        resultsTabs.setSelection(item);
    }

    /** Shows the documents in a new results tab, in the documents view (table, tree or JSON). */
    void showDocuments(String title, List documents) {
        if (resultsTabs.isDisposed()) {
            return;
        }
        ListDocumentsView view = new ListDocumentsView(resultsTabs, QueryType.INTELLISHELL,
                AppWindow.getInstance().getMongoDbApp(), AppSettings.getInstance().getDefaultViewMode(), 0);
        view.setTitle(title);
        view.setExportEnabled(true);
        CTabItem item = new CTabItem(resultsTabs, SWT.CLOSE);
        item.setText(title);
        item.setControl(view);
        view.showDocumentList(documents);
        resultsTabs.setSelection(item);
    }

    /** The documents views of the results, in order. */
    List<app.utils.docsview.BaseDocsView> getDocumentViews() {
        List<app.utils.docsview.BaseDocsView> views = new ArrayList<>();
        for (CTabItem item : resultsTabs.getItems()) {
            if (item.getControl() instanceof ListDocumentsView) {
                views.add((ListDocumentsView) item.getControl());
            } else if (item.getControl() instanceof ResultsPanel) {
                views.add(((ResultsPanel) item.getControl()).getView());
            }
        }
        return views;
    }

    /** Closes the documents tabs of the last run. */
    private void clearDocumentTabs() {
        for (CTabItem item : resultsTabs.getItems()) {
            if (item.getControl() instanceof ListDocumentsView || item.getControl() instanceof ResultsPanel) {
                item.getControl().dispose();
                item.dispose();
            }
        }
        if (resultsTabs.getItemCount() > 0) {
            resultsTabs.setSelection(0);
        }
    }

    boolean hasResults() {
        return !resultsText.isDisposed() && (resultsText.getCharCount() > 0 || !getDocumentViews().isEmpty());
    }

    void clearResults() {
        resultsText.setText("");
        errorMarkers.clear();
        clearDocumentTabs();
    }

    void clearScreen() {
        session.clear();
        clearDocumentTabs();
    }

    void clearErrorMarkers() {
        errorMarkers.clear();
        resultsText.setStyleRanges(new StyleRange[0]);
    }

    void nextMarker() {
        int caret = resultsText.getCaretOffset();
        errorMarkers.stream().filter(o -> o > caret).findFirst().ifPresent(this::showMarker);
    }

    void previousMarker() {
        int caret = resultsText.getCaretOffset();
        errorMarkers.stream().filter(o -> o < caret).reduce((a, b) -> b).ifPresent(this::showMarker);
    }

    private void showMarker(int offset) {
        resultsText.setCaretOffset(offset);
        resultsText.showSelection();
    }

    void resetQueryStatus() {
        controller.stopRunningItem();
    }

    void showIntelliShellPrompt() {
        session.append("IntelliShell " + controller.getEngineText());
    }

    void showManateePrompt() {
        session.append("Manatee says: the shell is ready.");
    }

    void updateControls() {
        if (isDisposed()) {
            return;
        }
        boolean ready = controller.isConnected() && connectionAlive && !running;
        getScriptEditors().forEach(e -> e.setEnabled(ready || !controller.isConnected()));
    }

    void updateView() {
        layout(true, true);
    }

    void refreshHost() {
        updateTabTitle();
    }

    void refreshDisplay() {
        if (getTabItem() != null && !getTabItem().isDisposed() && controller != null) {
            getTabItem().setText((hostState.modified ? "*" : "") + controller.getName());
        }
    }

    /** Shows a message on the status line at the bottom of the tab. */
    void showStatus(String message) {
        if (!statusLabel.isDisposed()) {
            statusLabel.setText(message == null ? "" : message);
        }
    }

    void updateAfterRun() {
        updateControls();
    }

    /** Where the script was last saved to and whether it changed since. */
    static final class HostState {
        private boolean modified;
        private String filePath;
        private boolean saveToHost;

        void reset() {
            modified = false;
            filePath = null;
        }

        void clear() {
            reset();
        }

        void setFilePath(String path) {
            this.filePath = path;
        }

        void markModified() {
            modified = true;
        }

        void clearModified() {
            modified = false;
        }

        boolean isModified() {
            return modified;
        }

        boolean isSaveToHost() {
            return saveToHost;
        }

        boolean isSavedToFile() {
            return filePath != null;
        }
    }

    /** The console of the shell: its output, and whether it takes input. */
    static final class ConsolePane extends StyledText implements t3.utils.prefs.LimitStore {
        private int limit = Integer.MAX_VALUE;

        ConsolePane(Composite parent) {
            super(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        }

        /** Keeps at most the given number of lines, dropping the oldest ones. */
        @Override
        public void setLimit(int limit) {
            this.limit = Math.max(1, limit);
            trim();
        }

        private void trim() {
            // The last line is the empty one after the final line break.
            int excess = getLineCount() - 1 - limit;
            if (excess > 0) {
                replaceTextRange(0, getOffsetAtLine(excess), "");
            }
        }

        void setActive(boolean active) {
            setEditable(active);
        }

        void clear() {
            setText("");
        }

        @Override
        public void append(String text) {
            super.append(text + "\n");
            trim();
        }

        @Override
        protected void checkSubclass() {
        }
    }

    /** The split between the editors and the console/results. */
    static final class ResultArea extends Composite {
        final Splitter splitter;

        ResultArea(Composite parent) {
            super(parent, SWT.NONE);
            setLayout(new FillLayout());
            splitter = new Splitter(new SashForm(this, SWT.VERTICAL));
        }

        Splitter getSplitter() {
            return splitter;
        }
    }

    /** Collapses the results part of the split, leaving the editors. */
    static final class Splitter {
        final SashForm sash;

        Splitter(SashForm sash) {
            this.sash = sash;
        }

        void setCollapsed(boolean collapsed) {
            sash.setMaximizedControl(collapsed && sash.getChildren().length > 0 ? sash.getChildren()[0] : null);
        }
    }
}
