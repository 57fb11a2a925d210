/*
 * Hosts an AI chat helper that sends a user's question, together with field types scanned from the
 * chosen collections, as a chat completion request and shows the reply in a conversation view. A
 * header with settings, pop-out and close buttons sits above the chat panel, the source panel and
 * the question panel. Before asking or configuring, the code checks that every selected collection
 * has scanned fields in promptFieldList, scans when needed, and builds PromptData from those
 * fields. The request runs on a worker thread, and its results return through UI-thread callbacks.
 * The question, prompt data, conversation, connection id and collections round-trip through
 * toState and the state-restoring constructor, and notifyChanged reports changes only after
 * register.
 */
package t3.eldanex.gui.aihelp;

import com.azure.ai.openai.models.ChatCompletions;
import com.azure.ai.openai.models.ChatRequestSystemMessage;
import com.azure.ai.openai.models.ChatRequestUserMessage;

import java.beans.PropertyChangeListener;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.aihelp.HelperColors;
import t3.eldanex.gui.aihelp.PromptUtil;
import t3.eldanex.gui.aihelp.model.ConversationMessage;
import t3.eldanex.gui.aihelp.model.FieldKey;
import t3.eldanex.gui.aihelp.model.FieldTypeInfo;
import t3.eldanex.gui.aihelp.model.PromptData;
import t3.eldanex.gui.aihelp.model.PromptField;
import t3.eldanex.gui.aihelp.service.AiService;
import t3.eldanex.gui.schema.ExportFilterSettings;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.NamedThread;
import app.utils.connman.Connection2;
import t3.utils.connman.settings.AiProvider;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.export.ExportNameProvider;
import t3.utils.export.SqlColumnMapping;
import t3.utils.export.node.CollectionSource;
import app.utils.gui.ColorUtils;
import app.utils.gui.ImageLoader;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.preferences.PreferencesDialog;
import t3.utils.gui.dialogs.preferences.model.PreferencePageId;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.pylo.export.QueryResultSet;
import t3.utils.store.AppSettings;
import t3.utils.ad.settings.AiSettings;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;
import t3.utils.ar.tabs.TabContent;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.StyleRangeUtils;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;

/**
 * Main class providing AI Help
 */
public class AiHelpComposite extends Composite implements ActionCallback {

    /**
     * Created on the default display and set on the toolbar each time the mouse enters it.
     */
    protected final Cursor handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);

    public static final String PROXY_HINT = "To continue, please review and correct your proxy settings and AI Helper configuration.";
    private static final String TITLE = "AI Helper";
    /**
     * Settings keys whose change rebuilds the AI service; changes to any other AppSettings key
     * leave the service alone.
     */
    private static final List PROXY_KEYS = Arrays.asList("useDifferentProxyConfigForLicenseManager", "proxyConfigForLicenseManager", "proxyProtocol", "proxyHost", "proxyPort", "proxyEnabled");
    private static final String ID = "AiHelpComposite";

    private final AiHelperPanel chatPanel;
    private final PromptSourcePanel dataSource;
    private final QuestionPanel inputPanel;
    private final Composite container;
    /**
     * Maps each FieldKey to the latest scanned PromptField, so a rescan can carry over the fields
     * selected earlier for the same source.
     */
    final Map promptFields = new HashMap<>();
    private final Object caller;

    /**
     * Connection id of the helper's source, set from restored state, from setConnection, or from
     * the first scan's connection when still null.
     */
    UUID uuid = null;
    /**
     * Written by the worker thread in askOpenAI and read by the UI runnable in showAnswer.
     */
    String answer;
    Consumer onChange;
    Runnable onClose;
    private Connection2 connection = null;
    private ToolBar toolBar;
    private Label titleLabel;
    private ToolItem popButton;
    private ToolItem closeButton;
    /**
     * Scanned fields in scan order; needsScanning and reportUnscanned match each selected
     * collection against these keys, and ensurePromptData builds PromptData from this list.
     */
    private List<PromptField> promptFieldList = new ArrayList<>();
    private DetachedHelperWindow floatingWindow;
    private boolean popped = false;
    AiService aiService;
    PromptData promptData;
    /**
     * Set by rescanCollections so that the next ensurePromptData rebuilds promptData from the new
     * field list instead of reusing the old one.
     */
    private boolean needsRescan = false;
    /**
     * Stays false until register is called, so notifyChanged calls made while the object is built
     * or restored do nothing.
     */
    private boolean registered = false;

    /**
     * Rebuilds a helper from saved state using the keys written by toState, with parent, callbacks
     * and caller taken from the tab context. A database key is read together with its collection
     * list, so saved state holding "database" must also hold "collections". The conversation is
     * restored later on the UI thread and is skipped if the widget is disposed by then. Restored
     * prompt fields fill both promptFieldList and promptFields, so needsScanning sees those
     * sources as already scanned.
     */
    AiHelpComposite(FieldTreeEditorHost state, TabContext context) {
        this((Composite) context.get("parent"), (Consumer) context.get("callback"), (Runnable) context.get("onClose"), context.get("caller"));

        final String question = (String) state.get("question");

        if (StringUtils.isNotBlank(question)) {
            inputPanel.setQuestion(question);
        } else {
            inputPanel.showPlaceholder();
        }

        //initialize view
        uuid = (UUID) state.get("uuid");
        dataSource.setConnectionId(uuid);
        final String database = (String) state.get("database");
        if (database != null) {
            final List<String> collections = (List<String>) state.get("collections");
            collections.forEach(collection -> dataSource.getCollections().add(new CollectionSource(uuid, database, collection)));
        }

        runDeferred(()-> {
            final List<Map<String, Object>> list = (List<Map<String, Object>>) state.get("conversations");
            if (null != list) {

                final List<ConversationMessage> conversations = list
                    .stream()
                    .map(ConversationMessage::fromMap).toList();

                chatPanel.addEntries(conversations);
            }
        });

        final Map<String, Object> promptInfo = (Map<String, Object>) state.get("promptDataInfo");
        if ((null != promptInfo) && (!promptInfo.isEmpty())) {
            promptData = PromptData.fromMap(promptInfo);
            promptFieldList.addAll(promptData.getFields());
            promptFieldList.forEach(field -> promptFields.put(field.getKey(), field));
        }

        if (AppSettings.getInstance().isAutoScanEnabled()) {
            rescanCollections();
        }
        dataSource.refreshView();

    }

    /**
     * Builds the widget tree in this order: header, chat panel, source panel, question panel. The
     * listeners below call inputPanel, so resetAiService can run only after createInputPanel has
     * assigned it.
     */
    public AiHelpComposite(Composite parent, Consumer onChange, Runnable onClose, Object caller) {
        super(parent, SWT.NONE);
        // Draws a border around the composite in the theme's smooth-border color, or in system
        // gray when the theme does not define one.
        addPaintListener(e -> UiThread.drawBorder(e.gc, this, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY))));
        this.onChange = onChange;
        this.onClose = onClose;
        this.caller = caller;
        this.aiService = new AiService(AppSettings.getInstance());
        this.setLayout(LayoutFactory.compact().numColumns(1).margins(1, 1).spacing(0, 0).build());
        this.setLayoutData(GridDataBuilder.compact().grab(true, true).build());
        this.container = new Composite(this, SWT.NONE);
        this.container.setLayout(LayoutFactory.compact().numColumns(1).spacing(0, 0).build());
        this.container.setLayoutData(GridDataBuilder.compact().grab(true, true).build());

        createHeader();

        this.chatPanel = new AiHelperPanel(container, this::notifyChanged,onChange,caller);
        this.chatPanel.setLayout(LayoutFactory.compact().build());
        this.chatPanel.setLayoutData(GridDataBuilder.compact().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        this.chatPanel.refreshScroll(false);
        UiThread.adaptColors(container);

        dataSource = createDataSource();
        dataSource.setLayout(LayoutFactory.compact().extendedMargins(-1, -1, -1, -5).build());
        dataSource.setLayoutData(GridDataBuilder.compact().align(SWT.FILL, SWT.END).grab(true, false).build());

        inputPanel = createInputPanel();
        inputPanel.setLayout(LayoutFactory.compact().build());
        inputPanel.setLayoutData(GridDataBuilder.compact().align(SWT.FILL, SWT.FILL).grab(true, false).build());

        // only reset the AI service when one of the relevant keys changes
        final Consumer<Set<String>> settingsListener = keys -> {
            // Example: a change set holding {"proxyHost"} rebuilds the service and refreshes the
            // panels, while {"fontSize"} does nothing.
            if (!keys.isEmpty() && CollectionUtils.containsAny(keys, PROXY_KEYS)) {
                resetAiService();
                refreshPanels();
            }
        };
        AppSettings.getInstance().addChangeListener(settingsListener);
        resetAiService();
        // reset the AI service when the AI settings change
        final PropertyChangeListener aiListener = event -> {
            resetAiService();
            refreshPanels();
        };
        AiSettings.getInstance().addChangeListener(aiListener);
        // Removes both listeners on dispose so that the settings singletons do not keep calling
        // into a disposed widget.
        addDisposeListener(e -> {
            AppSettings.getInstance().removeChangeListener(settingsListener);
            AiSettings.getInstance().removeChangeListener(aiListener);
        });
    }

    /**
     * Returns the composite restored by ActionCallback.restore for this context when there is one;
     * only a newly built composite is registered here.
     */
    public static AiHelpComposite getOrCreate(Composite parent, Consumer<String> onChange, Runnable onClose, Object caller) {
        //checking if the composite already created
        final TabContext context = new TabContext("parent", parent, "callback", onChange, "onClose", onClose, "caller", caller);
        AiHelpComposite composite = ActionCallback.restore(AiHelpComposite.class, context);
        if (composite == null) {
            //if composite does not exist, then creating new one
            composite = new AiHelpComposite(parent, onChange, onClose, caller);
            composite.register();
        }

        return composite;
    }
    
    /**
     * From now on, changes of the composite's state are saved with the session.
     */
    void register() {
        registered = true;
    }

    /**
     * The question, source, conversation or prompt changed: while registered, the view that owns
     * the composite (and keeps its state) is told, or else the session is saved.
     */
    void notifyChanged() {
        if (!registered || isDisposed()) {
            return;
        }
        if (caller instanceof TabContent) {
            ((TabContent) caller).markStateChanged();
        } else {
            onActionFinished();
        }
    }

    /**
     * Runs the action later on the user interface thread, unless the composite is gone by then.
     */
    private void runDeferred(Runnable action) {
        runLater(() -> {
            if (!isDisposed()) {
                action.run();
            }
        });
    }

    /**
     * Key under which this helper's state is stored inside its owner's state.
     */
    public static String getSubordinateStateKey() {
        return "aiHelpComposite";
    }
    
    private PromptSourcePanel createDataSource() {
        // The last callback runs when the source selection changes: it redraws the source label in
        // the chat, rescans when auto-scan is on, and reports the change.
        return new PromptSourcePanel(container, caller, connection, this::notifyChanged, () -> {
            updateSourceLabel();
            if (AppSettings.getInstance().isAutoScanEnabled()) {
                rescanCollections();
            }
            notifyChanged();
        });
    }

    private void addCloseButton(ToolBar toolBar) {
        closeButton = new ToolItem(toolBar, SWT.PUSH);
        closeButton.setImage(ImageLoader.load(ThemeManager.INSTANCE.getIconPath() + "Close.png"));
        closeButton.addListener(SWT.Selection, e -> onClose.run());
    }

    /**
     * Called by the floating window after it opens: the close button is disposed and the title
     * takes the caller's window title.
     */
    private void onPopOut() {

        popped = true;

        popButton.setImage(IconManager.getImage(IconKey.TabPopIn));
        popButton.setToolTipText("Pop in");

        if (!UiThread.isDisposed(closeButton)) {
            closeButton.dispose();
        }

        titleLabel.setText(PromptUtil.getWindowTitle(caller));
    }

    /**
     * Called by the floating window when it docks, and restores the close button and default title
     * that onPopOut changed.
     */
    private void onPopIn() {

        popped = false;

        popButton.setImage(IconManager.getImage(IconKey.TabPopOut));
        popButton.setToolTipText("Pop out");

        addCloseButton(toolBar);
        titleLabel.setText(TITLE);
    }

    public boolean isPopped() {
        return popped;
    }

    public void openFloatingWindow() {
        floatingWindow.show();
    }

    private void refreshPanels() {
        chatPanel.refreshState();
        inputPanel.refresh();
    }

    /**
     * When any selected collection is unscanned, both buttons are disabled during the scan and the
     * dialog opens afterwards on the UI thread. If the scan fails, the buttons are enabled again
     * and the exception is logged and shown.
     */
    private void configure() {
        if (needsScanning()) {
            inputPanel.setAskEnabled(false);
            inputPanel.setConfigureEnabled(false);
            scanCollections()
                .thenRun(() -> UiThread.runAsync(() -> {
                    if (UiThread.isDisposed(this)) {
                        return;
                    }
                    openConfigDialog();
                    inputPanel.setAskEnabled(true);
                    inputPanel.setConfigureEnabled(true);
                }))
                .exceptionally(ex -> {
                    org.pmw.tinylog.Logger.error(ex);
                    UiThread.runAsync(() -> {
                        if (!UiThread.isDisposed(this)) {
                            inputPanel.setAskEnabled(true);
                            inputPanel.setConfigureEnabled(true);
                        }
                        MessageDialogs.showException(getShell(), "Error", ex);
                    });
                    return null;
                });
        } else {
            openConfigDialog();
        }
    }

    private void openConfigDialog() {

        //1. check if all sources have fields scanned
        if (reportUnscanned()) {
            return;
        }

        final Shell shell = this.container.getShell();
        if (promptFields.isEmpty()) {
            MessageDialogs.showWarning(shell,"Source configuration", "Source configuration is invalid");
            return;
        }

        ensurePromptData();

        //check if no prompt has any available fields
        final boolean allBlank = promptData.getFields().stream().allMatch(prompt -> prompt.getAvailableFields().isEmpty());
        if (allBlank) {
            MessageDialogs.showWarning(getShell(), "No fields available", "There are no fields available in the selected collections to configure prompt data.");
            return;
        }

        // The dialog receives the result of promptData.copy() in both of its model arguments, and
        // the preview callback builds its prompt from whatever model it is handed.
        PromptData mark = promptData.copy();
        final PromptEditDialog dialog = new PromptEditDialog(
            this,
            this.container.getShell(),
            mark,
            this::showPromptPreview,
            mark);

        dialog.open();
        inputPanel.focusInput();
    }

    /**
     * Reuses promptData unless none exists yet or a rescan has happened since it was built, and
     * clears the rescan flag once it is rebuilt.
     */
    private void ensurePromptData() {

        if ((promptData != null) && (!needsRescan)) {
            return;
        }

        promptData = new PromptData(promptFieldList);
        needsRescan = false;
    }

    private void showPromptPreview(PromptData model) {

        final String prompt = model.buildPreviewPrompt();
        final String header = PromptUtil.getSystemPromptHeader(caller);
        final ChatRequestSystemMessage sysMessage = new ChatRequestSystemMessage(header + prompt);
        AiProvider provider = AiSettings.getInstance().getAiHelperModel();

        new ReviewPromptDialog(
            getShell(),
            "The following prompt will be sent to " + (provider.equals(AiProvider.OPENAI) ? "OpenAI" : "Azure AI") + " to generate a query based on your input ",
            sysMessage.getContent() + "\n\n" + inputPanel.getQuestion()).open();

    }

    private QuestionPanel createInputPanel() {
        return new AiHelpQuestionPanel(this, container, this::onAsk, this::notifyChanged, this::configure);
    }

    private void createHeader() {
        // Header container
        final Composite header = new Composite(container, SWT.NONE);
        header.setBackground(headerBackground());
        header.setLayout(LayoutFactory.standard().numColumns(2).margins(6, 6).build());
        header.setLayoutData(GridDataBuilder.standard().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        // Draws only the second of the four sides passed to drawBorderSides, in the header border
        // color.
        header.addPaintListener(e -> UiThread.drawBorderSides(e.gc, header, HelperColors.HEADER_BORDER, false, true, false, false));

        titleLabel = new Label(header, 1);
        titleLabel.setText(TITLE);
        titleLabel.setLayoutData(GridDataBuilder.standard().grab(true, false).build());
        titleLabel.setBackground(headerBackground());
        // Lays out the header again on each paint of the title, so a title changed by pop-out or
        // pop-in gets its new width.
        titleLabel.addPaintListener(e -> titleLabel.getParent().layout(true, true));
        UiThread.styleTitle(titleLabel);

        toolBar = WidgetFactory.TOOL_BAR.create(header);
        toolBar.setBackground(headerBackground());
        toolBar.setLayoutData(GridDataBuilder.standard().build());

        // Settings button
        final ToolItem settingsItem = new ToolItem(toolBar, SWT.PUSH);
        settingsItem.setImage(IconManager.getImage(IconKey.CogWheel));
        settingsItem.setToolTipText("Configure");
        settingsItem.addSelectionListener(new OpenSettingsListener(this));

        // Pop button
        popButton = new ToolItem(toolBar, SWT.PUSH);
        popButton.setImage(IconManager.getImage(IconKey.TabPopOut));
        popButton.setToolTipText("Pop out");

        addCloseButton(toolBar);
        toolBar.addListener(SWT.MouseEnter, event -> toolBar.setCursor(handCursor));

        floatingWindow = new DetachedHelperWindow(container, TITLE, this::onPopOut, this::onPopIn);

        // Disposing a Composite caller also disposes the floating window's shell.
        if (caller instanceof Composite) {
            ((Composite)caller).addListener(SWT.Dispose, event -> floatingWindow.disposeShell());
        }

        // Opens the floating window when docked and docks it when popped, then runs onClose and
        // relayouts; the popped flag itself is changed only by the onPopOut and onPopIn callbacks.
        popButton.addListener(SWT.Selection, event -> {
            if (!popped) {
                floatingWindow.open(getDisplay());
            } else {
                floatingWindow.dock();
            }
            onClose.run();
            layout(true, true);
        });

    }

    public void setZoomLevel(final int contentWidth) {
        chatPanel.setContentWidth(contentWidth);
    }

    final void openSettings() {
        TelemetryLogger.INSTANCE.logAiHelperSettingsOpened(PromptUtil.getOriginName(caller));
        PreferencesDialog.open(getShell(), PreferencePageId.AIHELPER);
    }

    /**
     * Builds and initialises a new service from the current settings, then lets the question panel
     * update its controls for it.
     */
    private void resetAiService() {
        this.aiService = new AiService(AppSettings.getInstance());
        this.aiService.init();
        this.inputPanel.updateControls();
    }

    /**
     * Starts one scan for each selected collection, setting connection to that source's connection
     * first, and returns a future that completes when all scans finish; with no collections, it is
     * already complete.
     */
    private CompletableFuture scanCollections() {

        final List list = new ArrayList();
        final ExportFilterSettings filterSettings = PromptUtil.getFilterSettings();

        for (final CollectionSource source : dataSource.getCollections()) {
            connection = AppWindow
                .getInstance()
                .getMongoDbApp()
                .findConnection(source.getConnectionId(), false);
            dataSource.setConnection(connection);

            list.add(scanCollection(source, filterSettings));
        }
        return CompletableFuture.allOf((CompletableFuture[]) list.toArray(new CompletableFuture[0]));
    }

    /**
     * Starts a fresh field list and marks promptData for rebuilding before scanning each source;
     * the futures from scanCollection are not kept, so scanned fields reach promptFieldList
     * through the scan callback.
     */
    private void rescanCollections() {
       final ExportFilterSettings filterSettings = PromptUtil.getFilterSettings();

        promptFieldList = new ArrayList();

        needsRescan = true;

        for (final CollectionSource source : dataSource.getCollections()) {
            connection = AppWindow
                .getInstance()
                .getMongoDbApp()
                .findConnection(source.getConnectionId(), false);
            this.dataSource.setConnection(connection);

            scanCollection(source, filterSettings);
        }
        inputPanel.updateControls();
        notifyChanged();
    }

    private CompletableFuture scanCollection(CollectionSource source, ExportFilterSettings filterSettings) {

        // The first scan fills in the connection id from the current connection when none was set
        // before.
        if (this.uuid == null) {
            this.uuid = connection.getId();
            dataSource.setConnectionId(this.uuid);
        }

        final QueryResultSet resultSet = source.createQuery(connection, filterSettings);

        // Each time the callback runs it builds the source's FieldKey, keeps the fields selected
        // in the previous PromptField for that key, and replaces the map entry. The field is added
        // to promptFieldList only when the list does not already contain it.
        return new t3.utils.export.node.DocumentScanTask().run(resultSet, (document,  state, ctx) -> {

            final Document2 doc = (Document2)document;
            final List fieldTypeList = collectFieldTypes(doc);
            final FieldKey key = new FieldKey(
                source.getConnectionId(),
                source.getSourceName(),
                source.getDatabaseName(),
                source.getCollection());

            final PromptField promptField = new PromptField(key, fieldTypeList);
            if (promptFields.get(key) != null) {
                PromptUtil.mergeSelectedFields(promptField, ((PromptField) promptFields.get(key)).getSelectedFields(true));
            }
            promptFields.put(key,  promptField);
            if (!promptFieldList.contains(promptField)) {
                promptFieldList.add(promptField);
            }
        },null);

    }

    /**
     * Visits every field and all nested children, taking fields from the front of the deque and
     * adding children at the back. Each visited field records the type with the highest weight.
     * Example: weights [(STRING, 0.3), (INT, 0.7)] choose INT; on equal weights the earlier entry
     * is kept. A field with no weighted types adds no entry, but its children are still visited.
     */
    private List collectFieldTypes(Document2 document) {

        final Deque<DocumentField> stack = new ArrayDeque(document.getFields());
        final List result = new ArrayList();

        //need to get the field types from the document
        while (!stack.isEmpty()) {

            final DocumentField currentField = stack.pop();

            final List<Map.Entry<FieldType, Double>> typeList = SqlColumnMapping.getWeightedTypes(currentField);

            Map.Entry<FieldType, Double> selectedType = null;
            for (Map.Entry<FieldType, Double> type : typeList) {

                if (selectedType == null) {
                    selectedType = type;
                } else {
                    if (type.getValue() > selectedType.getValue()) {
                        selectedType = type;
                    }
                }
            }

            final String fieldName = currentField.getPath();
            if (null != selectedType) {
                result.add(new FieldTypeInfo(fieldName, selectedType.getKey().toString()));
            }

            if (currentField.hasChildren()) {
                stack.addAll(currentField.getChildren());
            }

        }
        return result;
    }

    private void onAsk() {

        // Stops before any logging or scanning when the AI helper feature check fails.
        if (!AppInfo.checkFeature(getShell(), AppFeature.AI_HELPER)) {
            return;
        }

        TelemetryLogger.INSTANCE.logAiHelperAskQuestion(PromptUtil.getOriginName(caller));

        //check if the source tables need to be rescanned first
        if (needsScanning()) {
            inputPanel.setAskEnabled(false);
            inputPanel.setConfigureEnabled(false);
            scanCollections()
                .thenRun(() -> UiThread.runAsync(() -> {
                    if (UiThread.isDisposed(this)) {
                        return;
                    }
                    sendQuestion();
                    inputPanel.setAskEnabled(true);
                    inputPanel.setConfigureEnabled(true);
                }))
                .exceptionally(ex -> {
                    org.pmw.tinylog.Logger.error(ex);
                    UiThread.runAsync(() -> {
                        if (!UiThread.isDisposed(this)) {
                            inputPanel.setAskEnabled(true);
                            inputPanel.setConfigureEnabled(true);
                        }
                        MessageDialogs.showException(getShell(), "Error", ex);
                    });
                    return null;
                });
        } else {
            sendQuestion();
        }
    }

    /**
     * Returns early, re-enabling input, for a blank question or when no prompt has any selected
     * field. Otherwise it shows the question as a chat entry, clears the input, shows the
     * generating state, and sends the system prompt and question as a two-message list.
     */
    private void sendQuestion() {
        inputPanel.clearWarning();

        if (reportUnscanned()) {
            return;
        }

        String question = inputPanel.getQuestion();
        if (StringUtils.isBlank(question)) {
            inputPanel.setInputEnabled(true);
            return; // Ignore blank input
        }

        ensurePromptData();

        String systemMsg = promptData.buildSystemPrompt();
        String header = PromptUtil.getSystemPromptHeader(caller);
        boolean isBlank = promptData.getFields().stream().allMatch(field -> field.getSelectedFields(true).isEmpty());
        ChatRequestSystemMessage sysMessage = new ChatRequestSystemMessage(header + systemMsg);

        // toString is called on the system message content before the emptiness check.
        if (isBlank || sysMessage.getContent().toString().isEmpty()) {
            inputPanel.setInputEnabled(true);
            return; // Nothing to send
        }

        ChatRequestUserMessage userMessage = new ChatRequestUserMessage(question);
        ArrayList messages = new ArrayList(List.of(sysMessage, userMessage));

        chatPanel.appendEntry(new ConversationMessage(question, true));
        inputPanel.setQuestion("");
        chatPanel.setGenerating(true);
        askOpenAI(messages);
    }

    /**
     * Runs the request on a named worker thread; the finally block runs on every path, so
     * showError always turns off the generating state. Example: a null completions result returns
     * with an empty msg, so showError only re-enables input. An UncheckedIOException returns after
     * finally has shown the message with the proxy hint.
     */
    private void askOpenAI(List messages) {

        new NamedThread(() -> {

            ChatCompletions completions = null;
            String msg = "";
            try {

                completions = aiService.getChatCompletions(messages);
                if (null == completions) {
                    return;
                }

            } catch (UncheckedIOException ex) {
                //this is very likely in case of missing proxy settings
                msg = ex.getMessage() + "\n" + PROXY_HINT;
                // A message that mentions a netty NotSslRecordException is replaced with a short
                // secure-connection text plus the proxy hint.
                if (ex.getMessage().contains("io.netty.handler.ssl.NotSslRecordException")) {
                    msg = "Secure connection failed: " + PROXY_HINT;
                }
                return;
            } catch (Exception ex) {
                msg = ex.getMessage() != null ? ex.getMessage() : ex.toString();

            } finally {
                if (!msg.isEmpty()) {
                    TelemetryLogger.INSTANCE.logAiHelperError(PromptUtil.getOriginName(caller), msg);
                }
                //display the error message
                showError(msg);
            }

            if ((completions == null) || (completions.getChoices().isEmpty())) {
                return;
            }
            // Only the first choice is used; an empty choice list ends the thread without an
            // answer entry.
            answer = completions.getChoices().get(0).getMessage().getContent();
            showAnswer();
        },"AiHelpComposite::askOpenAI").start();
    }

    /**
     * Runs on the UI thread: an empty msg shows nothing, and any other msg shows a dialog and adds
     * the message to the chat flagged false, like answers. Input is re-enabled in both cases while
     * the widget is still alive.
     */
    private void showError(final String msg) {
        UiThread.runOnUiThread(() -> {
            if (!msg.isEmpty()) {
                UiThread.runIfNotDisposed(this, () -> {
                    MessageDialogs.showError(getShell(), "Something went wrong", msg);
                    chatPanel.appendEntry(new ConversationMessage(msg, false));
                });
            }
            if (!isDisposed()) {
                chatPanel.setGenerating(false);
                inputPanel.setInputEnabled(true);
            }
        });
    }

    private void showAnswer() {
        UiThread.runOnUiThread(()-> {
            if (!isDisposed()) {
                // Formats the raw answer with the selected collections, the database name and the
                // caller before adding it to the chat.
                final String text = PromptUtil.formatAnswer(answer, dataSource.getCollections(), getSourceName(), caller);
                chatPanel.appendEntry(new ConversationMessage(text, false));
                inputPanel.focusInput();
            }
        });
    }

    /**
     * Lightens the theme's primary background by 6 on each channel in dark themes and leaves it
     * unchanged in light ones. Example: dark base (30, 30, 30) becomes (36, 36, 36), while the
     * light fallback stays (227, 227, 227).
     */
    private Color headerBackground() {
        Color base = Theme.getColor("primary-background", ColorUtils.rgb(227, 227, 227));
        boolean isDarkTheme = ThemeManager.INSTANCE.isDark();
        int increment = isDarkTheme ? 6 : 0;
        int red = base.getRed() + increment;
        int green = base.getGreen() + increment;
        int blue = base.getBlue() + increment;
        return ColorUtils.rgb(red, green, blue);
    }

    /**
     * Adds a block such as "Source : conn > db > coll" to the chat, with any missing name left
     * empty.
     */
    public void updateSourceLabel() {
        final StyledString text = new StyledString();
        final ExportNameProvider provider = dataSource.getNameProvider();
        text
            .append("Source : ")
            .append(null != provider.getConnectionName() ? provider.getConnectionName() : "")
            .append(" > ")
            .append(null != provider.getDatabaseName() ? provider.getDatabaseName() : "")
            .append(" > ")
            .append(null != provider.getCollectionName() ? provider.getCollectionName() : "");

        final StyleRange styleRange = new StyleRange();
        styleRange.start = 0;
        // Bolds the first 8 characters, "Source :", and leaves the following space unstyled.
        styleRange.length = "Source :".length();
        styleRange.fontStyle = SWT.BOLD;
        StyleRangeUtils.applyHighlight(text, styleRange);
        chatPanel.addStyledBlock(text);
    }

    public String getSourceName() {
        return dataSource.getNameProvider().getDatabaseName();
    }

    /**
     * Performs the same check as needsScanning but also shows an error for the first unscanned
     * collection and disables input.
     */
    private boolean reportUnscanned() {

        for (final CollectionSource source : dataSource.getCollections()) {

            final boolean scanned = promptFieldList
                .stream()
                .anyMatch(field -> PromptUtil.matchesSource(field.getKey(), source));
            if (!scanned) {
                MessageDialogs.showError(getShell(), "Collection Scanning in progress", "The collection " + source.getCollection() + " has still not been scanned.");
                inputPanel.setInputEnabled(false);
                return true;
            }
        }
        return false;
    }

    private boolean needsScanning() {

        for (final CollectionSource source : dataSource.getCollections()) {
            final boolean needs = promptFieldList
                .stream()
                .noneMatch(field -> PromptUtil.matchesSource(field.getKey(), source));
            if (needs) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always takes the connection's id and reports a change. Only a valid pair replaces the
     * selected collections with this single source, selects it, and rescans when auto-scan is on.
     */
    public void setConnection(Connection2 connection, String collection, String dataset) {

        uuid = connection.getId();
        dataSource.setConnectionId(uuid);
        if (isValidSource(collection, dataset)) {

            this.connection = connection;
            this.dataSource.setConnection(this.connection);
            final CollectionSource source = new CollectionSource(
                connection.getId(),
                collection,
                dataset);

            dataSource.getCollections().clear();
            dataSource.getCollections().add(source);
            dataSource.selectCollection(this.connection, collection, dataset);
            if (AppSettings.getInstance().isAutoScanEnabled()) {
                rescanCollections();
            }

            this.inputPanel.updateControls();
        }
        notifyChanged();
    }

    /**
     * Called by setConnection with the collection argument first and the dataset second; both must
     * be non-null and the second must be non-empty.
     */
    private boolean isValidSource(final String database, final String collection) {
        return ((database != null) && (collection != null) && (!collection.isEmpty()));
    }

    /**
     * Writes the keys read by the state-restoring constructor. uuid is left out when null.
     * database and collections are written only when the first selected source has a database
     * name, and the database comes from that first source.
     */
    public FieldTreeEditorHost toState() {

        final FieldTreeEditorHost state = new FieldTreeEditorHost();
        state.put("question", inputPanel.getQuestionText());
        state.put("promptDataInfo", (null != promptData) ? promptData.toMap() : Collections.emptyMap());
        state.put("conversations", chatPanel
            .getEntries()
            .stream()
            .map(ConversationMessage::toMap)
            .collect(Collectors.toList()));
        if (this.uuid != null) {
            state.put("uuid", this.uuid);
        }

        final List<CollectionSource> list = dataSource.getCollections();
        if ((!list.isEmpty()) && (list.get(0).getDatabaseName() != null)) {
            final String database = list.get(0).getDatabaseName();
            state.put("database", database);
            state.put("collections", list.stream().map(CollectionSource::getCollection).collect(Collectors.toList()));
        }
        return state;

    }

    @Override
    public AbstractQueryBuilder getState() {
        return toState();
    }

}
