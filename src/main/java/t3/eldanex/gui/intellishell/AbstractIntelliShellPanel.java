/*
 * Builds the shell-script editing panel: a main and a secondary toolbar placed in the host's
 * toolbar area, a banner, and a horizontal split between the code editor and a side area that
 * stacks the visual query builder and the AI helper. Each edit is parsed later by a shared
 * Debouncer, whose listeners feed the proposals tracker, the error status and the subclass's
 * onChanged hook. Subclasses supply the editor, its text, the active region, the completion source
 * and saving. The constructor already calls several of these, so initialize repeats the
 * content-assist setup once the subclass is built. Each side-panel toggle closes the other panel.
 */
package t3.eldanex.gui.intellishell;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.source.ContentAssistantFacade;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.LoadFileToolItem;
import app.eldanex.gui.MenuUtils;
import t3.eldanex.gui.aihelp.AiHelpComposite;
import t3.eldanex.gui.ai.helper.AiHelpOrigin;
import t3.eldanex.gui.banner.BannerPanel;
import t3.eldanex.gui.banner.BannerSink;
import t3.eldanex.gui.banner.BannerType;
import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.bookmarks.ItemManager;
import t3.eldanex.gui.bookmarks.BookmarkKind;
import t3.eldanex.gui.bookmarks.BookmarkStore;
import t3.eldanex.gui.intellishell.support.AutoSuggestHints;
import t3.eldanex.mongodb.shell.completion.CompletionContext;
import t3.eldanex.mongodb.shell.completion.CompletionProcessor;
import t3.eldanex.mongodb.shell.layout.SplitWeights;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.AppInfo2;
import app.utils.FileFilters;
import app.utils.HelpEntry;
import app.utils.ResultActions;
import t3.utils.accessibility.ToolBarItemNames;
import app.utils.connman.Connection2;
import t3.utils.files.FileValidator;
import app.utils.gui.ContextMenuItem;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.jsoneditor.InvalidJsonException;
import t3.utils.mongo.context.api.CompletionSource;
import t3.utils.shell.parse.ShellParser;
import t3.utils.shell.parse.ShellToken;
import t3.utils.policy.PolicySettings;
import t3.utils.bookmark.ui.BookmarkSource;
import t3.utils.bookmark.ui.dialogs.SaveChoiceDialog;
import t3.utils.mongoquery.FindQuery;
import t3.utils.store.AppSettings;
import t3.utils.store.PropertyStore;
import t3.utils.store.PropertyStoreProvider;
import t3.utils.store.PropertiesSavedListener;
import t3.utils.ad.settings.AiSettings;
import t3.utils.ad.settings.IntelliShellSettings;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutListeners;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.swt.FileChooser;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.SplitPane;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabContent;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.editor.code.CodeEditor;
import t3.utils.editor.text.Debouncer;
import t3.utils.text.editor.ErrorTracker;

public abstract class AbstractIntelliShellPanel extends Composite {

    /**
     * Bookmark manager handed to the load tool item in createToolBar, which uses it for the script
     * entries it offers.
     */
    private static final ItemManager queryRef = ItemManager.SCRIPTS;

    /** the controller */
    private final IntelliShellController owner;

    /**
     * Second argument to ShellParser.parse when onVisualQueryChanged re-parses the builder's
     * script; the constructor's debounced parse uses the same constructor value.
     */
    private final boolean visualQueryEnabledFlag;

    /** main editor component */
    final CodeEditor editor;

    /** stack layout for the visual query builder and the AI helper */
    private final StackLayout stackLayout;

    /** container for the visual query builder and the AI helper */
    private final Composite stackContainer;

    /**
     * Right-hand side of the splitter, holding stackContainer; the toggles hide it whenever no
     * side panel is docked, so the editor gets the whole width.
     */
    private final Composite sideContainer;

    /** run toolbar items */
    private final List runItems = new ArrayList<>();

    /** wait cursor */
    private final Cursor waitCursor;

    /** default text cursor for the editor */
    private final Cursor textCursor;

    /** splits the editor and the side panel */
    final SplitPane splitter;

    /**
     * Kept in a field so resetEditorText can take it off the document while it clears the text and
     * put it back afterwards; the reset itself therefore never reaches the listener.
     */
    private final IDocumentListener documentListener;

    /** banner types currently shown */
    private final Set shownBanners;

    /**
     * Receives every debounced parse result; isQueryAllowed is its predicate for parsed queries,
     * and it is attached and detached together with the editor lock.
     */
    private final ProposalsTracker proposalsTracker;

    /**
     * Counts problems in the debounced parse result; updateErrorStatus reads the count after each
     * parse.
     */
    private final ErrorTracker errorTracker;

    /**
     * Shared parser for the editor text: getCurrentQuery and getCurrentQueryOrDefault read its
     * results, and lockEditor and unlockEditor suspend and resume it.
     */
    final Debouncer debouncer;

    /** visual query builder for constructing and editing queries */
    private final EditableCollection visualQueryBuilder;

    /** AI helper panel */
    final AiHelpComposite aiHelperPanel;

    /**
     * Store named "IntelliShellQB" from which the constructor loads the initial split weights, 60
     * and 40 when nothing is stored.
     */
    final PropertyStore propertyStore = PropertyStoreProvider.getInstance().getStore("IntelliShellQB");

    public List toolItems = new ArrayList<>();

    /**
     * Created in the host's toolbar parent, not in this composite, so it lives outside the panel's
     * own layout.
     */
    ToolBar mainToolBar;
    /**
     * Set by createBanner before the splitter exists; showBanner and hideBanner go through it, and
     * the parent's resize listener refreshes it.
     */
    private BannerSink bannerSink;

    /**
     * Syncs the auto-suggest item's selection with showAutomaticProposals; it is run again after
     * each change to that flag, in toggleAutomaticProposals and restoreUiState.
     */
    private Runnable hintsRunnable;

    /**
     * Null when the panel is embedded; each method that uses it checks for null first.
     */
    ToolItem queryAssistItem;
    private ToolItem visualQueryItem;
    private ToolItem aiHelperItem;
    /**
     * Set by restoreUiState and cleared by restorePendingPanels, which reopens at most one panel
     * per call, the builder before the AI helper.
     */
    private boolean restoreVisualQueryPending;
    private boolean restoreAiHelperPending;
    /**
     * Only a toggle that finds the builder non-null sets this, so focusEditor can rely on the
     * builder existing while it is true.
     */
    boolean visualQueryBuilderOpen;
    /** Set while the visual query builder is open but folded away; focusing the editor unfolds it. */
    boolean queryBuilderCollapsed;
    /**
     * Kept apart from the panel's visibility: in pop-out mode the panel stays visible after this
     * flag turns false.
     */
    private boolean aiHelperOpen;
    /**
     * Starts from the app-wide editor settings; the auto-suggest item and restoreUiState change it
     * later.
     */
    private boolean showAutomaticProposals;
    /**
     * Makes repeated lock or unlock calls no-ops; while it is set, refreshContentAssist gives the
     * processor a null completion context.
     */
    private boolean editorLocked;
    /**
     * While true, the editor's key listeners let every key through without checking the shortcut
     * table.
     */
    boolean suppressKeys;
    private String savedText;
    /**
     * Null when embedded, and runQueryAssistAction then does nothing.
     */
    private Runnable queryAssistRunnable;
    private ToolItem newItem;
    ToolItem saveItem;
    private ToolItem historyItem;
    /**
     * The processor most recently created or found by refreshContentAssist;
     * toggleAutomaticProposals and restoreUiState change its auto-activation.
     */
    private CompletionProcessor contentAssistProcessor;
    /**
     * Built in the same composite as the editor; it carries the auto-suggest toggle, the help link
     * and the error status.
     */
    private EditorToolbar editorToolbar;
    private ToolBar secondaryToolBar;

    ToolBarItemNames toolbarButtonNames = new ToolBarItemNames();
    /**
     * Creates the IntelliShell panel
     */
    AbstractIntelliShellPanel(Composite parent, IntelliShellController owner,
            boolean visualQueryEnabled, int style) {
        // Subclass fields are still unset while this constructor runs, yet it already calls
        // createEditor, getCompletionSource and other overridable methods.
        super(parent, style);
        this.owner = owner;
        this.visualQueryEnabledFlag = visualQueryEnabled;
        this.shownBanners = new HashSet<>();
        // Per-panel copy of the global setting; restoreUiState may replace it with the value saved
        // for this panel.
        this.showAutomaticProposals = AppSettings.getInstance().getEditorSettings().isAutoProposalsEnabled();

        setLayout(LayoutFactory.defaults().create());
        // The toolbars are built before any child of this composite, in the host's toolbar parent;
        // only the banner and the splitter are children of the panel.
        createToolBar(owner.getHost().getToolBarParent());
        createBanner(this);
        // The editor composite is added to the splitter first and the side container second, so
        // weights[0] belongs to the editor in saveUiState and restoreUiState.
        splitter = new SplitPane(this, SWT.HORIZONTAL);
        splitter.setLayout(LayoutFactory.filled().create());
        splitter.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        final var editorComposite = new Composite(splitter, SWT.NONE);
        editorComposite.setLayout(LayoutFactory.defaults().margins(1, 1, 1, 1).create());
        editorComposite.setLayout(LayoutFactory.compact().spacing(0,0).margins(1,1,1,1).create());
        // Draws a border around the editor composite on each paint; the 1-pixel margins keep the
        // editor off that border line.
        editorComposite.addPaintListener(event -> {
            GC gc = event.gc;
            UiThread.paintBorder(gc, editorComposite);
        });

        editor = createEditor(editorComposite);
        editor.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        editorToolbar = new EditorToolbar(editorComposite, editor, 15);

        // The shortcut table is built once and shared by both listeners below and by the visual
        // query builder.
        final SourceViewer viewer = editor.getViewer();
        var shortcuts = createShortcuts();
        // A key that a bound shortcut handles is consumed by clearing doit, so it never reaches
        // the text; keys that are already cancelled, or arrive while suppressKeys is set, skip the
        // table.
        viewer.getTextWidget().addVerifyKeyListener(e -> {
            if (!suppressKeys && e.doit) {
                if (shortcuts.handleVerifyKey(e.keyCode, e.stateMask)) {
                    e.doit = false;
                }
            }
        });
        // Traverse events such as Tab or Escape are checked as well, so shortcuts bound to them
        // fire instead of moving the focus away from the editor.
        viewer.getTextWidget().addTraverseListener(e -> {
            if (!suppressKeys && e.doit && shortcuts.handleTraverseKey(e.keyCode, e.stateMask)) {
                e.doit = false;
            }
        });

        // Text comes from the subclass's getEditorText through a method reference, so it is read
        // only when the debouncer fires; the same visualQueryEnabled flag reaches every parse.
        debouncer = new Debouncer(
                this::getEditorText, s -> ShellParser.parse(s, visualQueryEnabled), 500L);
        // Tied to the editor's lifetime so that no parse is scheduled once the editor widget is
        // gone.
        editor.addDisposeListener(e -> debouncer.dispose());
        // Both trackers work off the same debouncer and ask the subclass for the active region, so
        // they see the same parse of the same region.
        errorTracker = new ErrorTracker(debouncer, this::getCurrentRegion);
        proposalsTracker = new ProposalsTracker(debouncer, this::getCurrentRegion,
                this::isQueryAllowed);
        debouncer.addListener(proposalsTracker::update);

        // onChanged and the error status are refreshed after every parse, not on every keystroke.
        debouncer.addListener(this::onChanged);
        debouncer.addListener(this::updateErrorStatus);

        // Must exist before resetEditorText, which adds it to the document.
        documentListener = createDocumentListener();
        resetEditorText();

        // Left margin of 10 separates the side panels from the splitter sash.
        sideContainer = new Composite(splitter, SWT.NONE);
        sideContainer.setLayout(LayoutFactory.compact().margins(10, 0, 0, 0).create());
        sideContainer.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());

        stackContainer = new Composite(sideContainer, SWT.NONE);
        stackContainer.setLayoutData(GridDataBuilder.create()
                .grab(true, true)
                .build());
        // Shows one of the two stacked panels; the toggles choose which one goes on top.
        stackLayout = new StackLayout();
        stackContainer.setLayout(stackLayout);

        // Absent when the feature is off or the panel is embedded; createSecondaryToolBar creates
        // the AI helper item under the same condition, so the item and the panel exist together.
        if (!AppInfo.isFeatureEnabled(AppFeature.AI_HELPER) || owner.isEmbedded()) {
            aiHelperPanel = null;
        } else {
            // The helper puts text into the editor through editor::setText and closes itself by
            // calling toggleAiHelper, which keeps the toolbar item in step.
            aiHelperPanel = AiHelpComposite.getOrCreate(stackContainer, editor::setText,
                    this::toggleAiHelper, owner.getHost());
            aiHelperPanel.setVisible(false);
        }

        if (!AppInfo.isFeatureEnabled(AppFeature.VISUAL_QUERY_BUILDER) || owner.isEmbedded()) {
            visualQueryBuilder = null;
        } else {
            // The builder gets the metadata provider lazily, reports each edit to
            // onVisualQueryChanged, inserts its script through two callbacks, and closes through
            // toggleVisualQueryBuilder.
            visualQueryBuilder = EditableCollection.create(stackContainer, owner::getMetadataProvider,
                    this::onVisualQueryChanged, s -> insertCompletedQuery(), s -> insertCompletedQuery(),
                    this::toggleVisualQueryBuilder);
            visualQueryBuilder.setVisible(false);

            new ShortcutTable()
                    .bind(ActionId.MAIN_MENU_COLLECTION_TOGGLE_VQB)
                    .to(this::toggleVisualQueryBuilder);
            // The builder gets the editor's shortcut table, so the same shortcuts work while it
            // has the focus.
            ShortcutListeners.attachToControl(visualQueryBuilder, shortcuts);
            visualQueryBuilder.addControlListener(new QueryBuilderResizeListener(this));
        }
        // Both panels start hidden with nothing on top of the stack; only a toggle shows the side
        // container.
        sideContainer.setVisible(false);
        stackLayout.topControl = null;

        // First content-assist setup, while getCompletionSource may still see unset subclass
        // fields; initialize builds it again later.
        reconfigureEditor();
        AppSettings settings = AppSettings.getInstance();
        // Only a change to the tab width rebuilds the editor setup; the listener is removed on
        // dispose so the global settings no longer reach a disposed panel.
        PropertiesSavedListener settingsListener = keys -> {
            if (keys.contains("editorTabWidth")) {
                reconfigureEditor();
            }
        };
        settings.addListener(settingsListener);
        addDisposeListener(e -> settings.removeListener(settingsListener));

        splitter.setWeights(
                SplitWeights.load(propertyStore, 60, 40));
        viewer.getTextWidget().addFocusListener(new FocusGainListener(AbstractIntelliShellPanel.this));
        // Captured before any wait cursor is set, so setDefaultCursor and the lock methods can
        // restore the widget's own cursor.
        textCursor = viewer.getTextWidget().getCursor();
        // A system cursor belongs to the display, so the panel never disposes it.
        waitCursor = editor.getDisplay().getSystemCursor(SWT.CURSOR_WAIT);

        // Runs after editorToolbar exists, since all three extras configure it.
        initExtras();
        // Resizing the parent makes the banner refresh, so its text can fit the new width.
        parent.addListener(SWT.Resize, e -> bannerSink.refresh());
    }

    protected Debouncer getDebouncer() {
        return debouncer;
    }

    public boolean focusEditor() {
        // While the builder is open it takes the focus instead of the editor; false comes back if
        // the editor has been disposed.
        if (visualQueryBuilderOpen) {
            return visualQueryBuilder.setFocus();
        }
        CodeEditor codeEditor = getEditor();
        if (UiThread.isDisposed(codeEditor)) {
            return false;
        }
        return codeEditor.setFocus();
    }

    /**
     * Initialises extras such as the automatic assist toggle, the shell
     * method reference link and the error status
     */
    private void initExtras() {
        initAssistHints();
        initShellReferenceLink();
        updateErrorStatus();
    }

    private void updateErrorStatus() {
        // For example, a count of 2 shows "2 errors" flagged as an error, and 0 shows "No errors"
        // without the flag.
        if (UiThread.isAlive(editorToolbar)) {
            var errorCount = errorTracker.getErrorCount();
            String s = errorCount > 0 ? errorCount + " errors" : "No errors";
            editorToolbar.setStatus(s, errorCount > 0);
        }
    }

    private Boolean isQueryAllowed(ShellToken cq) {
        var controller = getController();
        // A parsed query counts only when query assist is on, the engine is ready and the
        // controller sees a cursor query; if any one fails, false is returned.
        return controller.isQueryAssistEnabled() && controller.isEngineReady() && controller.isCursorQuery(cq);
    }

    CodeEditor getEditor() {
        return this.editor;
    }

    String getSavedText() {
        return this.savedText;
    }

    void setSavedText(String text) {
        this.savedText = text;
    }

    IntelliShellController getController() {
        return owner;
    }

    /**
     * Called after the script was parsed and when the side panels are toggled
     */
    protected abstract void onChanged();

    /**
     * Returns the text to parse
     *
     * @return the document text
     */
    protected abstract String getEditorText();

    /**
     * Returns the currently active region of the document or null if no
     * region is active.
     *
     * @return the current region or null
     */
    protected abstract IRegion getCurrentRegion();

    /**
     * Creates the code editor
     *
     * @param parent the parent composite
     * @return the code editor
     */
    protected abstract CodeEditor createEditor(Composite parent);

    /**
     * Returns the completion source for the content assist
     *
     * @return the completion source or null
     */
    protected abstract CompletionSource getCompletionSource();

    /**
     * Hook that runs before setScript; empty by default.
     */
    protected void onBeforeChange() {
    }

    /**
     * Initialises the editor with a given query
     *
     * @param query      the parsed query
     * @param dataModify passed on to the controller
     */
    public void setScript(ShellParser query, boolean dataModify) {
        // The hook runs first, then proposals restart, and only then does the controller run the
        // parsed script.
        onBeforeChange();
        startProposals();
        getController().executeCommand(query, dataModify);
    }

    public void applyCurrentScript(boolean dataModify) {
        // Uses the latest debounced parse, which may lag behind text typed within the debounce
        // delay.
        setScript(getCurrentQuery(), dataModify);
    }

    void refreshWithoutRedraw() {
        // Redraw is off while the text is cleared and the trackers re-attached, and the finally
        // turns it back on even if the reset throws.
        editor.getViewer().setRedraw(false);
        try {
            resetEditorText();
        } finally {
            editor.getViewer().setRedraw(true);
        }
    }

    void enableControls() {
        mainToolBar.setEnabled(true);
        editorToolbar.setEnabled(true);
    }

    void initAssistHints() {
        // Does nothing when the editor toolbar is gone; the runnable is run once right away so the
        // item starts in step with showAutomaticProposals.
        if (UiThread.isAlive(editorToolbar)) {
            editorToolbar.setAutoSuggestTooltip("Use IntelliShell to auto-suggest hints as you type");
            hintsRunnable = AutoSuggestHints.bindSelection(editorToolbar.getAutoSuggestItem(),
                    () -> showAutomaticProposals);
            hintsRunnable.run();
            editorToolbar.addAutoSuggestListener(SWT.Selection, event -> {
                toggleAutomaticProposals();
            });
        }
    }

    void startProposals() {
        if (proposalsTracker != null) {
            proposalsTracker.start();
        }
    }

    void stopProposals() {
        if (proposalsTracker != null) {
            proposalsTracker.stop();
        }
    }

    void openLoadedScriptsView() {
        // The result area is collapsed when the controller has no results and expanded when it has
        // some.
        if (!UiThread.isDisposed(owner.getHost().getResultContainer())) {
            owner.getHost().getResultContainer().getSplitter().setCollapsed(!getController().hasResults());
        }
    }

    /**
     * Unlocks the editor
     */
    void unlockEditor() {
        // The flag is cleared before reconfigureEditor so that refreshContentAssist builds a real
        // completion context again; the debouncer resumes last, so its next parse reaches attached
        // trackers.
        if (!editorLocked) {
            return;
        }
        editorLocked = false;
        editor.setCursor(waitCursor);
        try {
            editor.unlock();
            proposalsTracker.attach(editor);
            errorTracker.attach(editor);
            reconfigureEditor();
            debouncer.resume();
        } finally {
            editor.setCursor(textCursor);
        }
    }

    /**
     * Locks the editor
     */
    void lockEditor() {
        // The flag is set before reconfigureEditor so that the rebuilt processor gets a null
        // context; the wait cursor is reset in the finally even if a step throws.
        if (editorLocked) {
            return;
        }
        editorLocked = true;
        editor.setCursor(waitCursor);
        try {
            editor.lock();
            proposalsTracker.detach();
            errorTracker.detach();
            reconfigureEditor();
            debouncer.suspend();
        } finally {
            editor.setCursor(textCursor);
        }
    }

    ShellParser getCurrentQuery() {
        // Cast of the debouncer's latest result, which the constructor's parse function makes a
        // ShellParser.
        return (ShellParser) debouncer.getResult();
    }

    /**
     * Returns the last valid query or, if there is none, the current query
     *
     * @return the last valid or the current query
     */
    ShellParser getCurrentQueryOrDefault() {
        var script = (ShellParser) debouncer.getLastValidResult();
        if (script == null) {
            script = getCurrentQuery();
        }
        return script;
    }

    /**
     * Removes a banner from the editor.
     *
     * @param type the type of the banner to remove
     */
    void hideBanner(BannerType type) {
        // Removes the type from both the banner sink and shownBanners, so hasBanner stays in step
        // with what is displayed.
        this.bannerSink.remove(type);
        shownBanners.remove(type);
    }

    /**
     * Checks if a banner of a specific type is shown.
     *
     * @param type the type
     * @return true if the banner is shown
     */
    boolean hasBanner(BannerType type) {
        return shownBanners.contains(type);
    }

    /**
     * Shows a banner of a specific type
     *
     * @param type the type of banner to show
     * @param text the text of the banner. Can contain line breaks
     */
    void showBanner(BannerType type, String text) {
        showBanner(type, text, false);
    }

    /**
     * Show a banner of a specific type
     *
     * @param type          the type of banner to show
     * @param text          the text of the banner. Can contain line breaks
     * @param dismissButton true if a dismiss button must be shown
     */
    void showBanner(BannerType type, String text, boolean dismissButton) {
        // An old banner of the same type is removed first, so each type appears once; redraw is
        // restored and the sink refreshed in the finally even if showing fails.
        setRedraw(false);
        try {
            this.bannerSink.remove(type);
            if (dismissButton) {
                this.bannerSink.showDismissible(type, text);
            } else {
                this.bannerSink.show(type, text);
            }
            shownBanners.add(type);
        } finally {
            setRedraw(true);
            this.bannerSink.refresh();
        }
    }

    /**
     * Sets the wait cursor
     */
    void setWaitCursor() {
        // Applied to the text widget, whereas the lock methods set the cursor on the editor
        // itself.
        this.editor.getViewer().getTextWidget().setCursor(waitCursor);
    }

    /**
     * Sets the default cursor
     */
    void setDefaultCursor() {
        this.editor.getViewer().getTextWidget().setCursor(textCursor);
    }

    public boolean canDiscardScript() {
        // With the default isScriptEditable this returns true; subclasses can refuse to discard.
        return isScriptEditable();
    }

    public boolean isScriptEditable() {
        return true;
    }

    final void openNewScript() {
        // Stops only when the script has changes and the subclass refuses to discard it.
        if (this.owner.isModified() && !canDiscardScript()) {
            return;
        }
        this.owner.newScript();
    }

    private boolean validateOpenFile(File file) {
        // Oversized files are refused outright; checkFileType returns a pair whose first value
        // flags a doubtful type and whose second value is the type shown in the question.
        if (FileValidator.isTooLarge(file)) {
            MessageDialog.openError(getShell(), "Unsupported file",
                    "The selected file is bigger than 20MB and could not be opened. Please select another file.");
            return false;
        }
        var result = FileValidator.checkFileType(file);

        if (result.getFirst()) {
            return MessageDialogs.confirm(getShell(), "Unsupported file",
                    "The selected file is of file type '%s' and might not be supported. Do you still want to open it?".formatted(result.getSecond()));
        } else {
            return true;
        }
    }

    boolean chooseScriptFile() {
        // An embedded panel needs the script-task feature, and checkFeature gets the shell so it
        // can tell the user.
        if (owner.isEmbedded() && !AppInfo.checkFeature(getShell(), AppFeature.INTELLISHELL_SCRIPT_TASK)) {
            return false;
        }
        // A changed script that is not editable blocks opening, unless the panel is embedded.
        if (this.owner.isModified() && !owner.isEmbedded() && !isScriptEditable()) {
            return false;
        }
        var chooser = new FileChooser(getShell(), "Select Script File");
        File file = chooser.withFilters(FileFilters.SCRIPT_FILES, FileFilters.ALL_FILES).open();
        // A null file means the chooser was cancelled; the script state is cleared only after
        // validation passes, just before the controller opens the file.
        if (null != file) {
            if (validateOpenFile(file)) {
                getController().getHost().getScriptState().clear();
                return this.owner.openFile(file) != null;
            }
            return false;
        }
        return false;
    }

    String getOpenScriptTitle() {
        return "Open Script";
    }

    /**
     * Saves the text to a file
     */
    protected abstract boolean saveFile();

    protected abstract String getSaveDialogTitle();

    /**
     * Saves the text to a different file
     */
    protected abstract boolean saveFileAs();

    protected abstract String getSaveAsTitle();

    /**
     * Writes the string to a file
     *
     * @param file the output file
     * @param text the text to write
     */
    boolean writeFile(File file, String text) {
        try {
            // Written as UTF-8; any IOException turns into a dialog and a false result.
            FileUtils.writeStringToFile(file, text, "UTF-8");
            return true;
        } catch (IOException e) {
            // syncExec shows the dialog on the UI thread and waits for it, so writeFile can be
            // called from another thread and still returns only after the user has seen the error.
            getDisplay().syncExec(() -> {
                showSaveError(file, e);
            });
            return false;
        }
    }

    private void showSaveError(File file, IOException e) {
        MessageDialog.openError(getShell(), "Error Saving File",
                "Could not save file '" + file.getName() + "':\n" + "\n" + e.getMessage());
    }

    /**
     * Listener registered on the banner
     *
     * @param newText the text passed by the banner
     */
    void onTextChanged(String newText) {
        // noop
    }

    /**
     * Creates the toolbar items
     *
     * @param toolBar the toolbar to populate
     */
    protected abstract void createToolbar(ToolBar toolBar);

    protected abstract void configureSaveItem(ToolItem item);

    protected abstract void setMenuTexts(MenuItem save, MenuItem saveAs);

    protected abstract void configureOpenItem(ToolItem item);

    /**
     * Shows a message on the status bar
     *
     * @param message the message to show
     */
    abstract void showStatusMessage(String message);

    /**
     * Configures the run toolbar item
     *
     * @param item the tool item to configure
     */
    protected abstract void configureRunItem(ToolItem item);

    /**
     * Creates the run toolbar items
     *
     * @param toolBar the toolbar to populate
     * @return the list run items
     */
    protected abstract List createRunItems(ToolBar toolBar);

    void onFileLoaded() {
        // noop
    }

    void runQueryAssistAction() {
        // Null when embedded, in which case there is no query assist item to sync.
        if (null == queryAssistRunnable) {
            return;
        }
        queryAssistRunnable.run();
    }

    /**
     * Creates the keyboard shortcuts
     */
    private ShortcutTable createShortcuts() {
        var shortcuts = new ShortcutTable();
        bindShortcuts(shortcuts);
        return shortcuts;
    }

    void bindShortcuts(ShortcutTable shortcuts) {
        // Embedded panels get no query-assist or new-script shortcut; the remaining bindings are
        // added in every case.
        if (null != owner && !owner.isEmbedded()) {
            shortcuts
                    .bind(ActionId.INTELLISHELL_TOGGLE_QUERY_ASSIST)
                    .to(() -> {
                        if (queryAssistItem == null) {
                            return;
                        }
                        // The item's current selection goes in as "turn off" to setQueryAssist, so
                        // with assist on the shortcut asks to disable it, and with assist off it
                        // enables it.
                        setQueryAssist(queryAssistItem.getSelection());
                    });
            shortcuts
                    .bind(ActionId.INTELLISHELL_NEW_SCRIPT)
                    .to(this::openNewScript);
        }

        shortcuts.bind(ActionId.MAIN_MENU_COLLECTION_TOGGLE_VQB)
                .to(this::toggleVisualQueryBuilder);
        shortcuts
                .bind(ActionId.MAIN_MENU_COLLECTION_TOGGLE_AI_HELPER)
                .to(this::toggleAiHelper);
        shortcuts
                .bind(ActionId.INTELLISHELL_CLEAR_RESULT_VIEW)
                .to(() -> getController().clearResultView());
    }

    /**
     * Refreshes the content assist to reflect any changes
     *
     * @param contextOnly true if only the context must be updated
     */
    public void refreshContentAssist(boolean contextOnly) {
        final CompletionContext context;
        // A locked editor gets a null context, so no completions come from the metadata provider
        // until it is unlocked.
        if (this.editorLocked) {
            context = null;
        } else {
            context = createCompletionContext();
        }
        IContentAssistProcessor processor = editor.getContentAssistProcessor();
        // contextOnly keeps the processor but swaps its context, and only if the installed
        // processor is a CompletionProcessor; otherwise a new processor is created and installed.
        if (contextOnly) {
            if (processor instanceof CompletionProcessor) {
                this.contentAssistProcessor = (CompletionProcessor) processor;
                this.contentAssistProcessor.setContext(context);
            }
        } else {
            this.contentAssistProcessor = createCompletionProcessor(context);
            editor.setContentAssistProcessor(this.contentAssistProcessor);
        }
        registerCompletionListener();
    }

    /**
     * Reconfigures the editor to reflect any setting changes
     */
    void reconfigureEditor() {
        // Rebuilds content assist first, then applies the global tab width to the editor and, if
        // present, the builder, so both show the same indentation.
        refreshContentAssist(false);

        final IUndoManager undoManager = editor.getViewer().getUndoManager();
        final int limit = AppSettings.getInstance().getTabWidth();
        editor.setTabWidth(limit);
        if (visualQueryBuilder != null) {
            this.visualQueryBuilder.setTabWidth(limit);
        }
        // Reconnects the viewer's existing undo manager and sets it again after the editor changes
        // above.
        undoManager.connect(editor.getViewer());
        editor.getViewer().setUndoManager(undoManager);
        editor.refresh();
    }

    private void createToolBar(Composite parent) {
        this.mainToolBar = WidgetFactory.TOOLBAR.create(parent);
        this.mainToolBar.setLayoutData(GridDataBuilder.create()
                .align(SWT.BEGINNING, SWT.CENTER)
                .grab(true, false)
                .build());

        // Fill order of the main toolbar: query-assist state, run items, separator, New, the load
        // button, the save dropdown, history, the query-assist check, separator, view switcher.
        disableQueryAssistSilently();
        toolItems.add(queryAssistItem);
        createRunItem();
        UiThread.addSeparator(mainToolBar);
        createNewItem();
        UiThread.addSpacer(mainToolBar, 4);

        final boolean isQueriesEnabled = AppInfo.isFeatureEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY);
        // The menu's parent is the shell, not this panel, so it is disposed explicitly when the
        // panel goes.
        final Menu toolsMenu = new Menu(getShell(), SWT.POP_UP);
        addDisposeListener(e -> toolsMenu.dispose());
        UiThread.setDropDownMenu(mainToolBar, toolsMenu);

        if (owner.isEmbedded()) {
            // In an embedded panel the tools menu stays disabled.
            toolsMenu.setEnabled(false);
        }

        toolsMenu.addMenuListener(new ToolsMenuListener(this, toolsMenu, isQueriesEnabled));

        // The load button opens the script library, opens a file through loadFile, or opens a
        // bookmark through the host.
        final ToolItem loadItem = new LoadFileToolItem(mainToolBar,
                queryRef,
                this::loadScript,
                this::loadFile,
                f -> getController().getHost().openBookmark(f, true),
                "script").getItem();
        toolbarButtonNames.setName(loadItem, "IS_TOOLBAR_BUTTON_LOAD");

        if (!owner.isEmbedded()) {
            this.saveItem = new ToolItem(mainToolBar, SWT.DROP_DOWN);
            // The label says "Save script" when saved queries and history are available and "Save
            // file" when they are not.
            this.saveItem.setText(isQueriesEnabled ? "Save script" : "Save file");
            this.saveItem
                    .setImage(IconManager.get(IconKey.Save));
            // The listener gets the tools menu as well, so the dropdown part of the item can use
            // it.
            this.saveItem.addSelectionListener(new SaveButtonListener(AbstractIntelliShellPanel.this, toolsMenu));
            ShortcutSupport.setToolTip(this.saveItem,
                    "Save the current script", ActionId.MAIN_MENU_QUERY_SAVE_QUERY);
            UiThread.addSpacer(mainToolBar, 4);
            toolbarButtonNames.setName(saveItem, "IS_TOOLBAR_BUTTON_SAVE");

        }

        if (isQueriesEnabled) {
            this.historyItem = new ToolItem(mainToolBar, SWT.PUSH);
            this.historyItem.setImage(IconManager.get(IconKey.History));
            this.historyItem.setText("Script history");
            this.historyItem.setToolTipText("Search script history");
            this.historyItem.addSelectionListener(new ScriptHistoryListener(AbstractIntelliShellPanel.this));
            toolbarButtonNames.setName(historyItem, "IS_TOOLBAR_BUTTON_SCRIPT_HISTORY");

        }

        if (!owner.isEmbedded()) {
            UiThread.addSeparator(mainToolBar);
            queryAssistItem = new ToolItem(mainToolBar, SWT.CHECK);
            queryAssistItem.setText("Enable Query Assist");
            ShortcutSupport.setDetailedToolTip(queryAssistItem,
                    "Elevate simple shell queries and run them as powerful "
                            + AppInfo.getProductName() + " queries",
                    ActionId.INTELLISHELL_TOGGLE_QUERY_ASSIST,
                    "\n \nSimple queries are find and aggregate queries that would create a cursor on the shell:"
                            + "\n \n> db.collection.find( ... )"
                            + "\n> db.collection.find( ... ).sort( ... )"
                            + "\n> db.collection.find( ... ).sort( ... ).skip( ... ) etc."
                            + "\n> db.collection.aggregate( ... ) etc."
                            + "\n \nA query will not be elevated if its result is being consumed:"
                            + "\n \n> db.collection.find( ... ).count()"
                            + "\n> db.collection.find( ... ).explain()"
                            + "\n> db.collection.find( ... ).forEach(document => ... ) etc."
                            + "\n");
            queryAssistItem.setImage(IconManager.get(IconKey.Wand));
            // Mirrors the controller's query-assist state onto the check item; it is run once here
            // and again through runQueryAssistAction.
            queryAssistRunnable = AutoSuggestHints.bindSelection(queryAssistItem,
                    () -> getController().isQueryAssistEnabled());
            queryAssistRunnable.run();
            queryAssistItem.addSelectionListener(new QueryAssistToggleListener(this));
            toolbarButtonNames.setName(queryAssistItem, "IS_TOOLBAR_BUTTON_ENABLE_QUERY_ASSIST");
        } else {
            queryAssistItem = null;
            queryAssistRunnable = null;
        }

        UiThread.addSeparator(mainToolBar);

        if (getController() != null) {
            var item = getController().getHost().createViewSwitcher(mainToolBar);
            toolbarButtonNames.setName(item, "IS_TOOLBAR_BUTTON_CHANGE_VIEW");

        }
        // A filler between the tool bars: with no room left in it, the items show icons only.
        final org.eclipse.swt.widgets.Label room = new org.eclipse.swt.widgets.Label(parent, SWT.NONE);
        // A width hint and minimum of 1, together with horizontal grab, make the filler take only
        // the space the toolbars leave over.
        final org.eclipse.swt.layout.GridData roomData = new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.CENTER, true, false);
        roomData.widthHint = 1;
        roomData.minimumWidth = 1;
        room.setLayoutData(roomData);
        createSecondaryToolBar(parent);
        // Must come after createSecondaryToolBar, because the listener collects the items of both
        // toolbars.
        addToolbarResizeListener(parent, room);
    }

    /** Items with a text lose it while the filler has no room, and get it back once it has room for it. */
    private void addToolbarResizeListener(Composite parent, org.eclipse.swt.widgets.Label room) {
        final List<ToolItem> items = new ArrayList<>();
        for (ToolBar bar : new ToolBar[] {mainToolBar, secondaryToolBar}) {
            for (ToolItem item : bar.getItems()) {
                // Only items with a label are collected; items added to either toolbar later are
                // not tracked.
                if (!item.getText().isEmpty()) {
                    items.add(item);
                }
            }
        }
        final GC gc = new GC(mainToolBar);
        // The threshold is the summed label width in the main toolbar's font; for example, labels
        // of 25 and 70 pixels give 95, which goes to ToolbarResizeListener.
        final int threshold = items.stream().mapToInt(item -> gc.textExtent(item.getText()).x).sum();
        // The GC is an OS resource, so it is disposed as soon as the measuring is done.
        gc.dispose();
        parent.addControlListener(new ToolbarResizeListener(this, items, room, parent, threshold));
    }

    private void createSecondaryToolBar(Composite parent) {
        this.secondaryToolBar = WidgetFactory.TOOLBAR.create(parent);
        // This toolbar has its own naming helper bound to it, unlike the main toolbar, which uses
        // the shared field.
        var names = new ToolBarItemNames(secondaryToolBar);
        this.secondaryToolBar.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.CENTER)
                .grab(false, false)
                .build());

        // Both items appear only when their feature is on and the panel is not embedded; in every
        // other case the getters return null.
        if (AppInfo.isFeatureEnabled(AppFeature.AI_HELPER) && !owner.isEmbedded()) {
            this.aiHelperItem = createAiHelperItem(secondaryToolBar);
            names.setName(aiHelperItem, "IS_TOOLBAR_BUTTON_AI_HELPER");
        }

        if (AppInfo.isFeatureEnabled(AppFeature.VISUAL_QUERY_BUILDER) && !owner.isEmbedded()) {
            this.visualQueryItem = EditableCollection.createToolItem(secondaryToolBar,
                    this);
            names.setName(visualQueryItem, "IS_TOOLBAR_BUTTON_VISUAL_QUERY_BUILDER");
        }
    }

    private void createNewItem() {
        if (!owner.isEmbedded()) {
            this.newItem = new ToolItem(mainToolBar, SWT.PUSH);
            this.newItem.setText("New");
            this.newItem
                    .setImage(IconManager.get(IconKey.DocumentAdd));
            ShortcutSupport.setToolTip(newItem,
                    "New script", ActionId.INTELLISHELL_NEW_SCRIPT);
            this.newItem.addSelectionListener(new NewScriptListener(this));
            toolbarButtonNames.setName(newItem, "IS_TOOLBAR_BUTTON_NEW");
        }
    }

    private void createRunItem() {
        var item = new ToolItem(mainToolBar, SWT.PUSH);
        // Embedded panels show a different run icon; the subclass then configures the item.
        item.setImage(IconManager.get(owner.isEmbedded() ?
                IconKey.RunRawShell : IconKey.Run));
        configureRunItem(item);
        // The base run item is first in runItems, followed by the subclass's items, so
        // refreshRunItems enables or disables them together.
        this.runItems.add(item);
        this.runItems.addAll(createRunItems(mainToolBar));
        toolbarButtonNames.setName(item, "IS_TOOLBAR_BUTTON_RUN_ENTIRE_SCRIPT");
    }

    protected ToolBar getSecondaryToolBar() {
        return secondaryToolBar;
    }

    protected ToolItem getVisualQueryItem() {
        return visualQueryItem;
    }

    protected ToolItem getAiHelperItem() {
        return aiHelperItem;
    }

    protected ToolBar getMainToolBar() {
        return mainToolBar;
    }

    final void setQueryAssist(boolean selected) {
        // The parameter means assist is on and the user wants it off. For example, true plus a
        // confirmed dialog leaves the item unchecked and assist off; true plus a refused dialog
        // becomes false, leaving assist on; false turns it on.
        if (selected && confirmDisableQueryAssist()) {
            TelemetryLogger.INSTANCE.logDisabledQueryAssist();
        } else if (selected) {
            selected = false;
        } else {
            TelemetryLogger.INSTANCE.logEnabledQueryAssist();
        }
        // Item and controller both get the negated value, so they never disagree after this call.
        queryAssistItem.setSelection(!selected);
        owner.setQueryAssistEnabled(!selected);
    }

    private boolean confirmDisableQueryAssist() {
        return MessageDialogs.confirmWithButton(getShell(),
                "Disable Query Assist",
                "You are disabling an essential feature of Query Workbench which " +
                        "enables features such as paginated result views, and adding, removing and editing of documents."
                        + "\n\n" + "Are you really sure that you would like to disable it?",
                "Yes");
    }

    private ToolItem createAiHelperItem(ToolBar secondaryToolBar) {
        ToolItem item = new ToolItem(secondaryToolBar, SWT.CHECK);
        final var settings = AiSettings.getInstance();
        // The icon shows whether AI help is enabled in the AI settings; the property listener
        // below keeps it current.
        item.setImage((settings.isAiHelperEnabled())
                ? IconManager.get(IconKey.AiHelper)
                : IconManager.get(IconKey.AiHelperDisabled));
        item.setText("AI Helper");
        item.addSelectionListener(new AiHelperToggleListener(this));
        // A policy block disables the item and explains it in the tooltip instead of showing a
        // shortcut.
        if (PolicySettings.isAiHelperDisabled()) {
            item.setEnabled(false);
            item.setToolTipText("AI Helper has been disabled in your organization.");
        } else {
            ShortcutSupport.setToolTip(item,
                    "Toggle AI Helper", ActionId.MAIN_MENU_COLLECTION_TOGGLE_AI_HELPER);
        }
        AiSettings.getInstance().addPropertyListener("aiHelperEnabled", event ->
        {
            // The listener can fire after the item is disposed, so the check avoids touching a
            // disposed widget.
            if (!UiThread.isDisposed(item)) {
                item.setImage((settings.isAiHelperEnabled())
                        ? IconManager.get(IconKey.AiHelper)
                        : IconManager.get(IconKey.AiHelperDisabled));
            }
        });
        return item;
    }

    /**
     * Adds the "Load script" item to a menu
     *
     * @param menu the menu to change
     */
    private void addLoadScriptItem(Menu menu) {
        // Without saved queries and history no item is added, so the load menu then holds only
        // "Load file".
        if (!AppInfo.isFeatureEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }

        ContextMenuItem loadScriptItem = new ContextMenuItem(menu, SWT.NONE);
        loadScriptItem.setImage(
                IconManager.get(IconKey.Open));
        loadScriptItem.setText("&Load script");
        loadScriptItem.addListener(SWT.Selection, event -> loadScript());
        ShortcutSupport.setAccelerator(loadScriptItem, ActionId.MAIN_MENU_QUERY_LOAD_QUERY);
    }

    private void loadScript() {
        getController().getHost().openScriptLibrary();
    }

    /**
     * Adds the "Load file" item to a menu
     *
     * @param menu the menu to change
     */
    private void addLoadFileItem(Menu menu) {
        ContextMenuItem loadFileItem = new ContextMenuItem(menu, SWT.NONE);
        loadFileItem.setText("&Load file");
        loadFileItem
                .setImage(IconManager.get(IconKey.OpenFile));
        loadFileItem.addListener(SWT.Selection, event -> loadFile());
        ShortcutSupport.setAccelerator(loadFileItem, ActionId.MAIN_MENU_FILE_OPEN_FILE);
    }

    /**
     * Loads a file
     */
    private void loadFile() {
        // onFileLoaded runs only for an embedded panel that actually opened a file.
        boolean loaded = chooseScriptFile();
        if (this.owner.isEmbedded() && loaded) {
            onFileLoaded();
        }
    }

    /**
     * Adds the "Save script" item to a menu
     *
     * @param menu the menu to change
     */
    private void addSaveScriptItem(Menu menu) {
        if (!AppInfo.isFeatureEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }

        ContextMenuItem saveScriptItem = new ContextMenuItem(menu, SWT.NONE);
        saveScriptItem.setText("&Save script");
        saveScriptItem.setImage(
                IconManager.get(IconKey.Save));
        saveScriptItem.addListener(SWT.Selection, event -> saveScript());
        ShortcutSupport.setAccelerator(saveScriptItem, ActionId.MAIN_MENU_QUERY_SAVE_QUERY);
        saveScriptItem.setEnabled(!this.owner.isEmbedded());
    }

    /**
     * Saves the script
     */
    public boolean saveScript() {
        // false when the saved-queries feature is off, so callers can tell nothing was stored.
        if (!AppInfo.isFeatureEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return false;
        }
        return saveQuery(BookmarkSource.QUERY_SAVE_BUTTON);
    }

    /**
     * Saves a shell script
     *
     * @param source the save source
     */
    public boolean saveQuery(BookmarkSource source) {
        var host = this.owner.getHost();
        var query = host.createBookmark();
        var bookmark = host.getLoadedBookmark();
        // A null bookmark means the host could not build one from the current script, and nothing
        // is saved.
        if (query == null) {
            return false;
        }
        // A loaded, already-saved bookmark makes the user choose: cancel returns false, SAVE
        // overwrites it, and any other choice stores the script as a new bookmark.
        if (host.isSavedBookmark(bookmark)) {
            boolean saved;
            switch (SaveChoiceDialog.open(getShell(),
                    bookmark.getDisplayName(), ScriptBookmark.getTypeLabel())) {
                case CANCEL:
                    saved = false;
                    break;
                case SAVE:
                    saved = getController().getHost().overwriteBookmark(
                            bookmark, query, source);
                    break;
                default:
                    saved = getController().getHost().saveBookmark(
                            query, false, source);
                    break;
            }
            return saved;
        }
        return getController().getHost().saveBookmark(query, false, source);
    }

    final void addSaveAsItem(Menu menu) {
        if (!AppInfo.isFeatureEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }

        ContextMenuItem saveAsItem = new ContextMenuItem(menu, SWT.NONE);
        saveAsItem.setText("&Save script as");
        saveAsItem.setImage(
                IconManager.get(IconKey.SaveAs));
        saveAsItem.addListener(SWT.Selection, event -> saveScriptAs());
        ShortcutSupport.setAccelerator(saveAsItem, ActionId.MAIN_MENU_QUERY_SAVE_QUERY_AS);
        saveAsItem.setEnabled(!this.owner.isEmbedded());
    }

    public boolean saveScriptAs() {
        if (!AppInfo.isFeatureEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return false;
        }
        IntelliShellTab host = owner.getHost();
        ScriptBookmark query = host.createBookmark();
        ScriptBookmark bookmark = host.getLoadedBookmark();
        if (query == null) {
            return false;
        }
        // A saved bookmark lends its folder and name as defaults; the second argument is true
        // whenever any bookmark is loaded, saved or not.
        if (host.isSavedBookmark(bookmark)) {
            query.setFolderId(bookmark.getFolderId());
            query.setName(bookmark.getName());
        }
        return getController().getHost().saveBookmark(query, bookmark != null,
                BookmarkSource.QUERY_SAVE_AS_BUTTON);
    }

    final void addSaveFileItem(Menu menu) {

        ContextMenuItem saveFileItem = new ContextMenuItem(menu, SWT.NONE);
        saveFileItem.setText("&Save file");
        saveFileItem.setImage(
                IconManager.get(IconKey.SaveAsFile));
        saveFileItem.addListener(SWT.Selection, event -> saveFile());
        ShortcutSupport.setAccelerator(saveFileItem, ActionId.MAIN_MENU_FILE_SAVE_FILE);
        // File saving is disabled in embedded panels.
        saveFileItem.setEnabled(!this.owner.isEmbedded());
    }

    final void addSaveFileAsItem(Menu menu) {

        ContextMenuItem saveFileAsItem = new ContextMenuItem(menu, SWT.NONE);
        saveFileAsItem.setText("&Save file as");
        saveFileAsItem.setImage(
                IconManager.get(IconKey.SaveAsFile));
        saveFileAsItem.addListener(SWT.Selection, event -> saveFileAs());
        ShortcutSupport.setAccelerator(saveFileAsItem, ActionId.MAIN_MENU_FILE_SAVE_FILE_AS);
        saveFileAsItem.setEnabled(!this.owner.isEmbedded());
    }

    private void addSaveTaskItem(Menu menu) {

        ContextMenuItem saveTaskItem = new ContextMenuItem(menu, SWT.NONE);
        saveTaskItem.setText("&Save task");
        saveTaskItem.setImage(
                IconManager.get(IconKey.SaveAsTask));
        // Calls setActive on the selected tab's content, but only when that content implements
        // ResultActions; any other tab is left alone.
        saveTaskItem.addListener(SWT.Selection, event -> {
            ContentTabItem activeTab = AppWindow.getInstance().getTabFolder().getSelectedTab();
            if (null != activeTab) {
                TabContent content = activeTab.getContent();
                if (content instanceof ResultActions) {
                    ((ResultActions) content).setActive();
                }
            }
        });
        ShortcutSupport.setAccelerator(saveTaskItem, ActionId.MAIN_MENU_TASK_SAVE_TASK);
        // Task items are enabled only in embedded panels, the reverse of the file items.
        saveTaskItem.setEnabled(owner.isEmbedded());
    }

    private void addSaveTaskAsItem(Menu menu) {

        ContextMenuItem saveTaskAsItem = new ContextMenuItem(menu, SWT.NONE);
        saveTaskAsItem.setText("&Save task as");
        saveTaskAsItem.setImage(
                IconManager.get(IconKey.SaveAsTask));
        // Calls applyFilter on the selected tab's content when it implements ResultActions.
        saveTaskAsItem.addListener(SWT.Selection, event -> {
            ContentTabItem activeTab = AppWindow.getInstance().getTabFolder().getSelectedTab();
            if (null != activeTab) {
                TabContent content = activeTab.getContent();
                if (content instanceof ResultActions) {
                    ((ResultActions) content).applyFilter();
                }
            }

        });
        ShortcutSupport.setAccelerator(saveTaskAsItem, ActionId.MAIN_MENU_TASK_SAVE_TASK_AS);
        saveTaskAsItem.setEnabled(owner.isEmbedded());
    }

    /**
     * Builds the file menu
     *
     * @param filesMenu the menu to populate
     */
    protected void buildFileMenu(Menu filesMenu) {
        // Save
        MenuUtils.addSeparator(filesMenu);
        Menu saveMenu = new Menu(filesMenu);
        ContextMenuItem saveItem = new ContextMenuItem(filesMenu, SWT.CASCADE);
        saveItem.setImage(IconManager.get(IconKey.Save));
        saveItem.setText("&Save");
        saveItem.setMenu(saveMenu);

        // Embedded panels get the task items; others get script items, a separator and file items.
        if (!owner.isEmbedded()) {

            addSaveScriptItem(saveMenu);
            addSaveAsItem(saveMenu);

            MenuUtils.addSeparator(saveMenu);

            addSaveFileItem(saveMenu);
            addSaveFileAsItem(saveMenu);
        } else {
            addSaveTaskItem(saveMenu);
            addSaveTaskAsItem(saveMenu);
        }

        // Load
        Menu loadMenu = new Menu(filesMenu);
        ContextMenuItem loadItem = new ContextMenuItem(filesMenu, SWT.CASCADE);

        loadItem.setImage(IconManager.get(IconKey.Open));
        loadItem.setText("&Load");
        loadItem.setMenu(loadMenu);

        addLoadScriptItem(loadMenu);
        addLoadFileItem(loadMenu);
    }

    /**
     * Toggles the query assist
     */
    protected void toggleScriptMode() {
        // Flips only the controller's flag; the check item is not touched here and is resynced
        // through runQueryAssistAction.
        boolean connected = getController().isQueryAssistEnabled();
        getController().setQueryAssistEnabled(!connected);
    }

    /**
     * Indicates if the items can be run
     *
     * @return true if the items can be run
     */
    boolean canRunItems() {
        return getController().isIdle();
    }

    /**
     * Refreshes the state of the run items
     */
    void refreshRunItems() {
        // Each item is cast because runItems is a raw list; all of them follow the controller's
        // idle state.
        this.runItems.forEach(item -> ((ToolItem) item).setEnabled(canRunItems()));
    }

    private void createBanner(Composite parent) {
        // The banner is a child of this panel, created before the splitter; its text changes go to
        // onTextChanged.
        this.bannerSink = new BannerPanel(parent, SWT.NONE, false);
        addBannerListener((Consumer<String>) this::onTextChanged);
    }

    protected void addBannerListener(Consumer consumer) {
        this.bannerSink.addTextListener(consumer);
    }

    private void initShellReferenceLink() {
        if (UiThread.isAlive(editorToolbar)) {
            editorToolbar.setHelpTooltip("Shell Methods Reference");
            editorToolbar.addHelpListener(SWT.Selection, event -> {
                // Program.launch hands the reference link to the operating system's default
                // handler.
                Program.launch(AppInfo2.SHELL_METHODS_REFERENCE.getUrl());
            });

        }
    }

    private void toggleAutomaticProposals() {
        // The new value goes to the app's editor settings and the IntelliShell settings, then to
        // the live processor, the toolbar item and onChanged.
        showAutomaticProposals = !showAutomaticProposals;
        final var appSettings = AppSettings.getInstance().getEditorSettings();
        appSettings.setAutoProposalsEnabled(showAutomaticProposals);
        new IntelliShellSettings()
                .setAutoActivationStatus(showAutomaticProposals);
        contentAssistProcessor.setAutoActivation(showAutomaticProposals);
        hintsRunnable.run();
        onChanged();
    }

    /**
     * Resets the text of the editor.
     */
    private void resetEditorText() {
        // The listener is removed before the text is cleared and added back last, so the reset is
        // never treated as a user edit; the trackers are re-attached in between.
        editor.reset();
        editor.getDocument().removeDocumentListener(documentListener);
        editor.setText("");
        if (null != errorTracker) {
            errorTracker.attach(editor);
        }
        if (null != proposalsTracker) {
            proposalsTracker.attach(editor);
        }
        editor.getDocument().addDocumentListener(documentListener);
    }

    /**
     * Creates the document listener of the editor
     *
     * @return the created listener
     */
    private IDocumentListener createDocumentListener() {
        return new DocumentChangeListener(AbstractIntelliShellPanel.this);
    }

    /**
     * Creates the IntelliShell store key
     *
     * @return the created store key
     */
    private BookmarkStore createStoreKey() {
        return new BookmarkStore(BookmarkKind.INTELLISHELL.getStoreKey());
    }

    /**
     * Creates the completion context
     *
     * @return the completion context to use
     */
    private CompletionContext createCompletionContext() {
        var lister = getController().getMetadataProvider();
        var source = getCompletionSource();
        // Without a completion source there is no context, and completion gets no metadata.
        if (source == null) {
            return null;
        }
        return new CompletionContext(lister, source);
    }

    /**
     * Creates the completion processor
     *
     * @param context the completion context
     * @return the created processor
     */
    private CompletionProcessor createCompletionProcessor(CompletionContext context) {
        // The offset supplier gives the start of the active region, or 0 when there is none; for
        // example, a region starting at 120 gives 120.
        return new EditableCompletionProcessor(this, context, showAutomaticProposals,
                () -> {
                    IRegion region = getCurrentRegion();
                    if (null == region) {
                        return 0;
                    }
                    return region.getOffset();
                });
    }

    /**
     * Registers a content assist listener
     */
    private void registerCompletionListener() {
        SourceViewer viewer = this.editor.getViewer();
        ContentAssistantFacade facade = viewer.getContentAssistantFacade();
        // A viewer without a content assistant has no facade, and no listener is added.
        if (facade == null) {
            return;
        }
        facade.addCompletionListener(new ContentAssistListener(AbstractIntelliShellPanel.this));
    }

    /**
     * Opens the visual query builder
     */
    private void openVisualQueryBuilder() {
        // The early returns come before beginUndoGroup, so none of them leaves a compound change
        // open.
        if (this.visualQueryBuilder == null) {
            return;
        }
        if (!AppInfo.checkFeature(getShell(), AppFeature.VISUAL_QUERY_BUILDER)) {
            return;
        }
        TelemetryLogger.INSTANCE.logOpenedVisualQueryBuilder("Intellishell");
        var query = getQueryAtCaret(true);

        var connection = getController().getConnection();
        String collection = null;
        // Despite the variable name, this holds the engine's database name.
        var engine = getController().engine;
        if (null != engine) {
            collection = engine.getDatabaseName();
        }
        if (getController().isQueryRunning()) {
            return;
        }

        // Text inserted while the builder loads becomes a single undo step.
        beginUndoGroup();
        this.visualQueryBuilder.reset();
        if (collection != null) {
            this.visualQueryBuilder.setDatabase(collection);
        }
        FindQuery findQuery = null;

        if (query != null) {
            try {
                findQuery = getController().parseFindQuery(query);
                if (findQuery != null) {
                    String filter = Strings.nullToEmpty(findQuery.getCollectionName());
                    this.visualQueryBuilder.setCollectionCallUsed(containsCollectionCall(query.getTarget().getText()));
                    // Notifications are off while the parsed query is loaded, so
                    // onVisualQueryChanged does not fire once for each setter;
                    // insertCompletedQuery then writes the builder's formatted script back into
                    // the editor.
                    this.visualQueryBuilder.setNotificationsEnabled(false);
                    this.visualQueryBuilder.setQuery(findQuery);
                    this.visualQueryBuilder.selectCollection(filter);
                    this.visualQueryBuilder.setNotificationsEnabled(true);

                    insertCompletedQuery();
                }
            } catch (InvalidJsonException e) {
                // A query that fails to parse leaves the builder empty with the parser's message
                // as its error.
                this.visualQueryBuilder.clear();
                this.visualQueryBuilder.setErrors(Collections.singletonList(
                        "The query could not be parsed: " + e.getMessage()));
            }
        }
        // Collections are fetched only when both a connection and a database name are known.
        if (null != connection && null != collection) {
            fetchCollections(collection, findQuery);
        }
        this.visualQueryBuilder.setFocus();
        endUndoGroup();
    }

    /**
     * Checks if the edited query contains the collection call
     *
     * @param query the query to search for the collection call
     * @return true if the collection call is present
     */
    private boolean containsCollectionCall(String query) {
        // For example, "db.getCollection('a').find()" gives true and "db.a.find()" gives false.
        return !StringUtils.isBlank(query) && query.contains(".getCollection");
    }

    /**
     * Fetches the collections
     *
     * @param database  the current database selection
     * @param findQuery the query to parse
     */
    private void fetchCollections(String database, FindQuery findQuery) {
        if (this.visualQueryBuilder == null) {
            return;
        }
        var collectionLister = getController().getMetadataProvider();
        if (collectionLister != null) {
            this.visualQueryBuilder.setDatabase(database);
            // The "fetching" message appears only when no query was parsed, so the collection of a
            // parsed query stays on display.
            if (null == findQuery) {
                this.visualQueryBuilder.setCollectionsMessage("Fetching collections ...");
            }
            final String failedMessage = "Failed to fetch collections";
            // The listing runs off the UI thread in the common fork-join pool; each builder update
            // is posted back with UiThread.asyncExec.
            CompletableFuture.supplyAsync(() -> collectionLister.listCollections(database))
                    .thenAcceptAsync(e -> {
                        if (e != null) {
                            List<String> collectionNames = e
                                    .stream()
                                    .map(HelpEntry::getName)
                                    .toList();

                            UiThread.asyncExec(() -> {
                                // Maps the namespace string built by Connection2.getNamespace to
                                // the plain collection name.
                                Map collections = new HashMap<>();
                                for (String name : collectionNames) {
                                    var t = Connection2.getNamespace(
                                            owner.getConnection(),
                                            database,
                                            name);
                                    collections.put(t.toString(), name);
                                }

                                this.visualQueryBuilder.setCollections(collections);
                                // Without a parsed query the builder selects its default
                                // collection; otherwise it selects the query's collection, or ""
                                // when the query names none.
                                if (null == findQuery) {
                                    this.visualQueryBuilder.selectDefaultCollection();
                                } else {
                                    var filter = Strings.nullToEmpty(findQuery.getCollectionName());
                                    this.visualQueryBuilder.selectCollection(filter);
                                }
                            });
                        } else {
                            UiThread.asyncExec(() -> {
                                if (null == findQuery) {
                                    this.visualQueryBuilder.setCollectionsMessage(failedMessage);
                                }
                            });
                        }
                    }).exceptionally(e -> {
                        Logger.error(e);
                        UiThread.asyncExec(() -> {
                            if (null == findQuery) {
                                this.visualQueryBuilder.setCollectionsMessage(failedMessage);
                            }
                        });
                        return null;
                    });
        }
    }

    private void beginUndoGroup() {
        // Both undo helpers do nothing when the viewer has no undo manager.
        IUndoManager undoManager = getEditor().getViewer().getUndoManager();
        if (null != undoManager) {
            undoManager.beginCompoundChange();
        }
    }

    private void endUndoGroup() {
        IUndoManager undoManager = getEditor().getViewer().getUndoManager();
        if (null != undoManager) {
            undoManager.endCompoundChange();
        }
    }

    /**
     * Reopens the side panel that was marked open when the UI state was restored
     */
    void restorePendingPanels() {
        // If both panels are pending, the builder opens now and the AI helper waits for the next
        // call.
        if (this.restoreVisualQueryPending) {
            toggleVisualQueryBuilder();
            this.restoreVisualQueryPending = false;
        } else if (this.restoreAiHelperPending) {
            toggleAiHelper();
            this.restoreAiHelperPending = false;
        }
    }

    /**
     * Finishes building the panel once its subclass is built: the editor gets the context that
     * its script is checked against, and content assist gets the subclass's completion source.
     */
    void initialize() {
        editor.setEditorContext(getEditorContext());
        refreshContentAssist(false);
    }

    /**
     * The context that the editor checks its script against; none by default.
     */
    protected t3.utils.lang.analysis.context.EditorContext getEditorContext() {
        return null;
    }

    /**
     * Called each time the panel is shown: side panels that were open when the state was saved
     * open again.
     */
    void onShow() {
        restorePendingPanels();
    }

    /**
     * Called the first time the panel is shown: the editor takes the focus.
     */
    void initializeOnce() {
        focusEditor();
    }

    /**
     * Lays out the toolbars, the editor and the side panels again.
     */
    void refreshLayout() {
        layout(true, true);
        splitter.layout(true, true);
    }

    /**
     * The script items of the save menu.
     */
    void addLeadingItems(Menu menu) {
        addSaveScriptItem(menu);
        addSaveAsItem(menu);
    }

    /**
     * The file items of the save menu, after the script items.
     */
    void addTrailingItems(Menu menu) {
        // File items appear only outside embedded panels.
        if (!owner.isEmbedded()) {
            addSaveFileItem(menu);
            addSaveFileAsItem(menu);
        }
    }

    /**
     * The items of the save menu when saved scripts are not shown: the task items in a task, else
     * the file items.
     */
    void addExtraItems(Menu menu) {
        // Embedded: task items. Not embedded and no saved queries: file items. Not embedded with
        // saved queries: nothing, since the leading and trailing items cover it.
        if (owner.isEmbedded()) {
            addSaveTaskItem(menu);
            addSaveTaskAsItem(menu);
        } else if (!AppInfo.isFeatureEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            addSaveFileItem(menu);
            addSaveFileAsItem(menu);
        }
    }

    /**
     * Shows the scripts run in this session under the history button; nothing happens when saved
     * scripts and history are not available.
     */
    public void showHistory() {
        if (historyItem != null && !historyItem.isDisposed()) {
            ScriptHistoryListener.showMenu(this, historyItem);
        }
    }

    /**
     * Toggles the "visual query builder"
     */
    public void toggleVisualQueryBuilder() {
        // Closing is allowed without a check; opening must pass the feature check first.
        if (this.visualQueryBuilderOpen ||
                AppInfo.checkFeature(getShell(), AppFeature.VISUAL_QUERY_BUILDER)
        ) {
            if (this.visualQueryBuilder != null) {
                this.splitter.setRedraw(false);
                try {
                    // Opening the builder also unchecks and hides the AI helper; the stack top is
                    // set only on opening, and closing simply hides the side container.
                    this.visualQueryBuilderOpen = !this.visualQueryBuilderOpen;
                    this.visualQueryItem.setSelection(this.visualQueryBuilderOpen);
                    if (this.aiHelperItem != null) {
                        this.aiHelperItem.setSelection(false);
                        this.aiHelperOpen = false;
                        this.aiHelperPanel.setVisible(false);
                    }
                    // Re-lays out the composite that holds the toolbar, so the toolbar and the
                    // host area reflect the new item state.
                    this.visualQueryItem.getParent()
                            .getParent()
                            .layout(true, true);
                    this.visualQueryBuilder.setVisible(this.visualQueryBuilderOpen);
                    if (this.visualQueryBuilderOpen) {
                        this.stackLayout.topControl = visualQueryBuilder;
                        openVisualQueryBuilder();
                    }
                    sideContainer.setVisible(this.visualQueryBuilderOpen);
                    this.splitter.layout(true, true);
                    onChanged();
                } finally {
                    this.splitter.setRedraw(true);
                }
            }
        }
    }

    /**
     * Toggles the AI Helper
     */
    public void toggleAiHelper() {
        // Nothing happens when the feature check fails, the panel was never created, or policy
        // disables AI help.
        if (!AppInfo.checkFeature(getShell(), AppFeature.AI_HELPER) || aiHelperPanel == null) {
            return;
        }

        if (PolicySettings.isAiHelperDisabled()) {
            return;
        }

        this.splitter.setRedraw(false);
        try {
            this.aiHelperOpen = !this.aiHelperOpen;
            this.aiHelperItem.setSelection(this.aiHelperOpen);

            // Opening or closing the helper also unchecks and hides the builder.
            if (visualQueryItem != null) {
                this.visualQueryItem.setSelection(false);
                visualQueryBuilderOpen = false;
                this.visualQueryBuilder.setVisible(false);
            }

            this.aiHelperItem.getParent().getParent().layout(true, true);
            // In pop-out mode the panel stays visible even when closed, and the side container
            // stays hidden. For example: popped and opening shows the floating window; not popped
            // and opening shows it docked; not popped and closing hides both.
            boolean isWiderSize = aiHelperPanel.isPopped();
            boolean isVisible = isWiderSize || aiHelperOpen;
            this.aiHelperPanel.setVisible(isVisible);
            this.sideContainer.setVisible(!isWiderSize && aiHelperOpen);
            showAiHelper(isWiderSize);

            this.splitter.layout(true, true);
            onChanged();
        } finally {
            this.splitter.setRedraw(true);
        }
    }

    private void showAiHelper(boolean wideMode) {
        // Telemetry and the stack top change only when the helper opens; the floating window opens
        // only in wide mode.
        if (this.aiHelperOpen) {
            TelemetryLogger.INSTANCE.logAiHelperOpened(AiHelpOrigin.INTELLISHELL.toString());
            stackLayout.topControl = aiHelperPanel;
            if (wideMode) {
                this.aiHelperPanel.openFloatingWindow();
            }
        }
    }

    /**
     * Indicates if the VQB is open or closed
     *
     * @return true if the VQB is open
     */
    public boolean isVisualQueryBuilderOpen() {
        return this.visualQueryBuilderOpen;
    }

    public boolean isAiHelperOpen() {
        return this.aiHelperOpen;
    }


    /**
     * Unchecks and disables the query assist item and turns query assist off
     */
    public void disableQueryAssistSilently() {
        // "Silently" means no confirmation dialog or telemetry, unlike setQueryAssist; the item is
        // also disabled, so the user cannot turn assist back on until enableQueryAssist runs.
        if (queryAssistItem == null) {
            return;
        }

        queryAssistItem.setSelection(false);
        queryAssistItem.setEnabled(false);
        getController().setQueryAssistEnabled(false);
    }

    public void enableQueryAssist() {
        if (queryAssistItem == null) {
            return;
        }
        // Acts only on a disabled item, so an enabled item that the user unchecked keeps the
        // user's choice.
        if (!queryAssistItem.getEnabled()) {
            queryAssistItem.setSelection(true);
            queryAssistItem.setEnabled(true);
            getController().setQueryAssistEnabled(true);
        }
    }

    private void onVisualQueryChanged() {
        if (this.visualQueryBuilder == null) {
            return;
        }
        // The builder's script is formatted at width 80 and parsed; the controller shows it, and
        // the editor text is not changed here.
        int width = 80;
        final ShellParser query = ShellParser
                .parse(this.visualQueryBuilder.toScript(width),
                        visualQueryEnabledFlag);
        getController().showQuery(query, false);
    }

    /**
     * Inserts the completed query into the editor
     */
    private void insertCompletedQuery() {
        if (this.visualQueryBuilder == null) {
            return;
        }

        IRegion editedRegion = getCurrentRegion();
        if (editedRegion == null) {
            return;
        }

        final StyledText styledText = editor.getViewer().getTextWidget();
        int currentOffset = styledText.getCaretOffset();
        int opStart = editedRegion.getOffset();
        int opEnd = opStart + editedRegion.getLength();

        // A caret outside the active region is moved to the region start, so the insertion never
        // lands outside it.
        if (currentOffset < opStart || currentOffset > opEnd) {
            styledText.setCaretOffset(opStart);
            currentOffset = styledText.getCaretOffset();
        }

        String textCanvas = this.visualQueryBuilder.toScript(80);
        var q = ShellParser.parse(textCanvas, false);
        // A script that parses as several queries is not inserted at all.
        if (q.getQueries().size() > 1) {
            // prevent weird query creation when parsing multiple queries
            return;
        }

        var cq = getQueryAtCaret(false);

        try {
            IRegion initialRegion;
            IDocument doc = editor.getViewer().getDocument();
            if (cq != null) {
                // Token offsets are relative to the region. For example, with the region at 100
                // and "db.c.find({});\n" spanning 0 to 15, tokenEnd is 115; the newline and ';'
                // are trimmed, leaving the region 100 to 113, so the semicolon survives the
                // replacement.
                int tokenEnd = opStart + cq.getEnd();
                int tokenStart = opStart + cq.getStart();

                // drop trailing semicolons and whitespace from the region
                int i = tokenEnd;
                while (i > tokenStart) {
                    char prev = doc.getChar(i - 1);
                    if (prev != ';' && !Character.isWhitespace(prev)) {
                        break;
                    }
                    i--;
                }
                initialRegion = new Region(tokenStart, i - tokenStart);
            } else {
                // Without a query at the caret, the script is inserted at the caret and nothing is
                // replaced.
                initialRegion = new Region(currentOffset, 0);
            }

            final int initialRegionOffset = initialRegion.getOffset();
            replaceText(initialRegionOffset, initialRegion.getLength(), textCanvas);
            // Reveals from the start of the first touched line through the end of the inserted
            // text.
            int lineNumber = styledText.getLineAtOffset(initialRegionOffset);
            int startOffset = styledText.getOffsetAtLine(lineNumber);
            editor.getViewer().revealRange(startOffset, initialRegionOffset - startOffset + textCanvas.length());
        } catch (BadLocationException e1) {
        }
    }

    protected abstract void loadBookmark(Bookmark bookmark);

    /** Opens the script file at the given path. */
    abstract void openFile(String path);

    /**
     * Shows the warming up message on the code editor
     */
    void showWarmingUpMessage() {
        // This banner is shown on the editor itself, not through bannerSink, so hasBanner does not
        // track it.
        getEditor()
                .showBanner(BannerType.TYPESCRIPTENGINE_WARMING_UP,
                        "The services necessary for auto-completion and code formatting are still starting. These features will be unavailable until the services have started.");
    }

    /**
     * Hides the warming up message on the code editor
     */
    void hideWarmingUpMessage() {
        getEditor().hideBanner(BannerType.TYPESCRIPTENGINE_WARMING_UP);
    }

    /**
     * Returns the {@link ShellToken} for a query at the cursor position
     *
     * @param greedy selects the greedy lookup of the parsed query
     * @return the query if found
     */
    protected ShellToken getQueryAtCaret(boolean greedy) {
        ShellParser query = getCurrentQuery();
        if (query == null) {
            return null;
        }
        final int caretOffset = editor.getViewer().getTextWidget().getCaretOffset();
        // Offsets are taken relative to the caret's section, and null is returned unless that
        // section spans the whole document; for example, a 120-character section in a
        // 300-character document gives null.
        int docLine = editor.getSectionIndex(caretOffset);
        int docLineOffset = editor.getSectionOffset(docLine);
        int docLineLength = editor.getSectionLength(docLine);
        int docLength = editor.getDocument().getLength();
        if (docLineLength != docLength) {
            return null;
        }
        ShellToken cq;
        // greedy picks findQueryAround, otherwise findQueryAt; both get the caret offset relative
        // to the section.
        if (greedy) {
            cq = query.findQueryAround(caretOffset - docLineOffset);
        } else {
            cq = query.findQueryAt(caretOffset - docLineOffset);
        }
        return cq;
    }

    /**
     * Replaces text in the editor.
     * <p>
     * Only the part between the common prefix and the common suffix of the old
     * and the new text is replaced.
     *
     * @param offset the start offset of the text to replace
     * @param length the length of the text to replace
     * @param text   the new text
     */
    private void replaceText(int offset, int length, String text) {
        IDocument document = editor.getDocument();
        try {
            // Only the differing middle is replaced. For example, old "db.c.find({a:1})" and new
            // "db.c.find({a:2})" share a 13-character prefix and a 2-character suffix, so one
            // character at offset+13 becomes "2".
            final String oldText = document.get(offset, length);
            final String toFindCommonPrefix = oldText;
            final String toFindCommonPrefixWith = text;
            final String commonPrefix = StringUtils.getCommonPrefix(new String[]{toFindCommonPrefix,
                    toFindCommonPrefixWith});
            final String reverseOldText = StringUtils.reverse(oldText);
            final String reverseNewText = StringUtils.reverse(text);
            final String reverseCommonSuffix = StringUtils.getCommonPrefix(new String[]{reverseOldText,
                    reverseNewText});
            final int commonPrefixLength = commonPrefix.length();
            // The suffix is capped so it cannot overlap the prefix. For example, old "aa" and new
            // "aaa" share prefix 2 and reversed prefix 2, but the cap makes the suffix 0, so "a"
            // is inserted at offset+2 with nothing removed.
            final int commonSuffixLength = Math.min(reverseCommonSuffix.length(),
                    Math.min(oldText.length() - commonPrefixLength, text.length() - commonPrefixLength));
            final int changeEnd = text.length() - commonSuffixLength;
            final int changeStart = oldText.length() - commonSuffixLength;
            editor
                    .getDocument()
                    .replace(offset + commonPrefixLength, changeStart - commonPrefixLength,
                            text.substring(commonPrefixLength, changeEnd));
        } catch (BadLocationException e1) {
            Logger.error(e1);
        }
    }

    /**
     * Saves the layout and state of the UI to a builder
     *
     * @param builder the builder to save to
     */
    void saveUiState(AbstractQueryBuilder builder) {
        builder.put("showAutomaticProposals", this.showAutomaticProposals);
        // Stored as "collapsed" flags, the negation of the open flags; restoreUiState reacts only
        // to an explicit false.
        builder.put("queryBuilder.collapsed", !visualQueryBuilderOpen);
        builder.put("aiHelp.collapsed", !aiHelperOpen);
        int[] weights = this.splitter.getWeights();
        // A splitter that does not report exactly two weights saves the 60/40 default instead.
        if (weights.length == 2) {
            builder.put("intellishellWeight", weights[0]);
            builder.put("visQueryWeight", weights[1]);
        } else {
            builder.put("intellishellWeight", 60);
            builder.put("visQueryWeight", 40);
        }
        if (this.visualQueryBuilder != null) {
            builder.save(this.visualQueryBuilder);
        }
        if (this.aiHelperPanel != null) {
            builder.save(this.aiHelperPanel);
        }
    }

    /**
     * Restores the layout and state of the UI from a builder
     *
     * @param builder the builder to read from
     */
    void restoreUiState(final AbstractQueryBuilder builder) {
        // restore the state
        this.showAutomaticProposals = (Boolean) builder.get("showAutomaticProposals");
        // Assumes the processor already exists and the key holds a Boolean; the panels reopen
        // later through restorePendingPanels, not here.
        this.contentAssistProcessor.setAutoActivation(showAutomaticProposals);
        hintsRunnable.run();
        if (Boolean.FALSE.equals(builder.get("queryBuilder.collapsed"))) {
            this.restoreVisualQueryPending = true;
        }
        if (Boolean.FALSE.equals(builder.get("aiHelp.collapsed"))) {
            this.restoreAiHelperPending = true;
        }
        // A missing or non-integer weight throws, for example when unboxing null, and the splitter
        // then keeps its current weights.
        try {
            final int[] weights = new int[]{(int) builder.get("intellishellWeight"),
                    (int) builder.get("visQueryWeight")};
            this.splitter.setWeights(weights);
        } catch (Exception e) {
            // ignore
        }
    }

    public void notifyConnectionChanged(Connection2 connection , String integrationLabel, String integrationName){
        // The connection reaches the AI helper only while its panel is alive.
        if(UiThread.isAlive(aiHelperPanel)){
            aiHelperPanel.setConnection(connection,integrationLabel,integrationName);
        }

    }
}
