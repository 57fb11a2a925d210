package t3.eldanex.gui.aggregation;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import com.mongodb.AggregationOptions;
import com.mongodb.client.MongoCursor;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.docsview.BaseDocsView;
import app.utils.docsview.ExportableView;
import t3.eldanex.gui.bookmarks.ItemManager;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabContent;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;
import t3.utils.swt.UiThread;

/**
 * The aggregation editor: the pipeline's stages on the left (each can be switched off), the
 * selected stage's operator and body in the middle, and the output of a stage (the pipeline run up
 * to and including it) on the right. Used as a tab on a collection and, without execution, to edit
 * the pipeline of an export.
 */
public class AggregationEditorPanel extends TabContent implements ResultsCallbacks, ExportableView {
    private static final int HISTORY_SIZE = 20;
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED)
            .indent(true).build();

    boolean showOptionalItems;
    private final Connection2 connection;
    private final String database;
    private final String collection;
    private final boolean readOnly;
    private final List<PipelineStage> stages = new ArrayList<>();
    private final Map<Integer, List<Document>> results = new HashMap<>();
    private final Deque<String> history = new LinkedList<>();
    private ToolBar toolBar;
    private ToolItem runItem;
    private ToolItem savedItem;
    private SashForm sash;
    private PipelineEditor pipelineEditor;
    private StageEditor stageEditor;
    private Composite outputPanel;
    private Label outputTitle;
    /** Holds the results panels; the one of the shown output is on top. */
    private Composite outputStack;
    private final Map<PipelineStage, ResultsPanel> stagePanels = new IdentityHashMap<>();
    private PipelineOutputPanel pipelineOutputPanel;
    private boolean executionEnabled = true;
    private boolean modified;
    private int shownStage;
    private String queryName;
    private AggregateQuery originalQuery;
    private AggregateQuery editedQuery;
    private AggregationBookmark bookmark;

    /**
     * @param tabItem           the tab holding the editor, or null in a dialog
     * @param showOptionalItems whether the saved-queries menu offers the optional entries
     * @param readOnly          whether stages can't be changed
     */
    public AggregationEditorPanel(ContentTabItem tabItem, Composite parent, int style, boolean showOptionalItems,
            Connection2 connection, String database, String collection, boolean readOnly) {
        super(parent, style);
        this.showOptionalItems = showOptionalItems;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.readOnly = readOnly;
        buildUi();
    }

    /**
     * An editor restored from its saved state; the context gives "parent" and the connection, or the
     * connection is the open one that the state's "connectionId" names (none when it is not open).
     */
    public AggregationEditorPanel(AggregationEditorFactory state, TabContext context) {
        this((ContentTabItem) context.get("tabItem"), (Composite) context.get("parent"), SWT.NONE, true,
                context.get("connection") != null || state.get("connectionId") == null
                        ? (Connection2) context.get("connection")
                        : AppWindow.getInstance().getMongoDbApp()
                                .findConnection(UUID.fromString((String) state.get("connectionId"))),
                (String) state.get("database"),
                (String) state.get("collection"), false);
        Object saved = state.get("pipeline");
        if (saved instanceof String) {
            setPipeline(parsePipeline((String) saved));
        }
        initialize();
        // the saved tab's title, "*" included, is on the tab item once this is built: its star follows the flag
        UiThread.asyncExec(this, () -> setModified(modified));
        // the stage results' layout: weights of the stage editor (the input) and of the output
        StageResultsController layout = ActionCallback.restore(StageResultsController.class, context);
        if (layout != null && layout.getState().get("inputWeight") instanceof Number
                && layout.getState().get("outputWeight") instanceof Number) {
            int[] weights = sash.getWeights();
            weights[1] = ((Number) layout.getState().get("inputWeight")).intValue();
            weights[2] = ((Number) layout.getState().get("outputWeight")).intValue();
            sash.setWeights(weights);
        }
    }

    private void buildUi() {
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);

        toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        runItem = new ToolItem(toolBar, SWT.PUSH);
        runItem.setImage(IconManager.getIcon(IconKey.Run));
        runItem.setToolTipText("Run the whole pipeline");
        runItem.addSelectionListener(new RunPipelineListener(this));
        ToolItem refreshItem = new ToolItem(toolBar, SWT.PUSH);
        refreshItem.setImage(IconManager.getIcon(IconKey.Refresh));
        refreshItem.setToolTipText("Refresh the shown output");
        refreshItem.addSelectionListener(new RefreshListener(this));
        savedItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        savedItem.setText("Saved pipelines");
        Menu savedMenu = new Menu(toolBar);
        savedMenu.addMenuListener(new SavedQueriesMenuListener(this, savedMenu));
        savedItem.addListener(SWT.Selection, e -> {
            org.eclipse.swt.graphics.Rectangle bounds = savedItem.getBounds();
            org.eclipse.swt.graphics.Point pt = toolBar.toDisplay(bounds.x, bounds.y + bounds.height);
            savedMenu.setLocation(pt.x, pt.y);
            savedMenu.setVisible(true);
        });

        sash = new SashForm(this, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        pipelineEditor = new PipelineEditor(sash, this);
        stageEditor = new StageEditor(sash, this);
        outputPanel = new Composite(sash, SWT.NONE);
        outputPanel.setLayout(new GridLayout(1, false));
        outputTitle = new Label(outputPanel, SWT.NONE);
        outputTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        outputTitle.setText("The pipeline hasn't been run yet.");
        outputStack = new Composite(outputPanel, SWT.NONE);
        outputStack.setLayout(new StackLayout());
        outputStack.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        sash.setWeights(new int[] {2, 3, 3});
    }

    /** Shows the loaded stages and selects the first. */
    public void initialize() {
        renumber();
        pipelineEditor.setStages(stages);
        if (!stages.isEmpty()) {
            selectStage(0);
        }
        modified = false;
    }

    /** Loads the pipeline of the query; {@link #initialize()} shows it. */
    public void loadQuery(String name, AggregateQuery query) {
        this.queryName = name;
        this.originalQuery = query;
        this.editedQuery = null;
        List<Document> pipeline = new ArrayList<>();
        if (query != null && query.getPipeline() != null) {
            for (Object stage : query.getPipeline()) {
                pipeline.add((Document) stage);
            }
        }
        setPipeline(pipeline);
    }

    private void setPipeline(List<Document> pipeline) {
        stages.clear();
        int number = 1;
        for (Document stage : pipeline) {
            String operator = stage.keySet().iterator().next();
            stages.add(PipelineStage.create(number++, operator, toJson(stage.get(operator)), false, true, readOnly));
        }
        results.clear();
    }

    static List<Document> parsePipeline(String json) {
        return Document.parse("{\"p\": " + json + "}").getList("p", Document.class);
    }

    private static String toJson(Object value) {
        if (value instanceof Document) {
            return ((Document) value).toJson(JSON);
        }
        String json = new Document("v", value).toJson(JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build());
        return json.substring(json.indexOf(':') + 1, json.lastIndexOf('}')).trim();
    }

    private void renumber() {
        for (int i = 0; i < stages.size(); i++) {
            stages.get(i).setStageNumber(i + 1);
        }
    }

    List<PipelineStage> getStages() {
        return stages;
    }

    public boolean isEditable() {
        return !readOnly;
    }

    public Connection2 getConnection() {
        return connection;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    /** Outputs of the stages run so far, by stage number. */
    public Map<Integer, List<Document>> getResults() {
        return results;
    }

    public AggregationBookmark getBookmark() {
        return bookmark;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
        ContentTabItem tabItem = getTabItem();
        if (tabItem != null && !tabItem.isDisposed()) {
            String text = tabItem.getText();
            if (modified && !text.endsWith("*")) {
                tabItem.setText(text + "*");
            } else if (!modified && text.endsWith("*")) {
                tabItem.setText(text.substring(0, text.length() - 1));
            }
        }
        if (modified) {
            markStateChanged();
        }
    }

    public boolean isModified() {
        return modified;
    }

    /** Lays the editor out again after its output changed. */
    public void fireChanged() {
        if (!isDisposed()) {
            layout(true, true);
        }
    }

    public void setExecutionEnabled(boolean enabled) {
        this.executionEnabled = enabled;
        runItem.setEnabled(enabled);
    }

    public void setResultsVisible(boolean visible) {
        showPanel(visible);
    }

    /** Shows or hides the output panel. */
    public void showPanel(boolean visible) {
        outputPanel.setVisible(visible);
        sash.setMaximizedControl(null);
        sash.setWeights(visible ? new int[] {2, 3, 3} : new int[] {2, 5, 0});
    }

    /** Selects the stage at the index and shows it in the stage editor. */
    public void selectStage(int index) {
        if (index < 0 || index >= stages.size()) {
            return;
        }
        PipelineStage stage = stages.get(index);
        pipelineEditor.select(stage);
        if (stageEditor.stage != stage) {
            stageEditor.setStage(stage);
        }
    }

    /** Inserts an empty stage at the position (0-based) and, if asked, selects it. */
    public void addStage(int position, boolean select) {
        if (readOnly) {
            return;
        }
        int at = Math.max(0, Math.min(position, stages.size()));
        PipelineStage stage = PipelineStage.create(at + 1, "", "", false, true, false);
        stages.add(at, stage);
        renumber();
        dropResultsFrom(at + 1);
        pipelineEditor.setStages(stages);
        setModified(true);
        if (select) {
            selectStage(at);
            stageEditor.operatorCombo.setFocus();
        }
    }

    /**
     * Writes the stage editor's operator and body into the stage, after checking that the body is
     * JSON; the outputs from this stage on are dropped.
     */
    public void applyStage(PipelineStage stage) {
        if (stage != stageEditor.stage) {
            return;
        }
        String operator = stageEditor.getOperator();
        String body = stageEditor.getBody();
        String error = checkStage(operator, body);
        if (error != null) {
            MessageDialogs.showError(getShell(), "Invalid stage", error);
            return;
        }
        stage.setOperator(operator);
        stage.setBody(body);
        dropResultsFrom(stage.stageNumber);
        setModified(true);
        refreshStage(stage.getIndex(), false);
    }

    /** Null when the stage is valid, else the reason. */
    static String checkStage(String operator, String body) {
        if (operator == null || !operator.startsWith("$") || operator.length() < 2) {
            return "The stage operator must start with '$', e.g. $match.";
        }
        try {
            PipelineStage.create(1, operator, body, false, true, false).toDocument();
            return null;
        } catch (RuntimeException e) {
            return "The body of " + operator + " is not valid JSON: " + e.getMessage();
        }
    }

    /** Relabels the stage and, if asked, runs the pipeline up to it. */
    public void refreshStage(int index, boolean run) {
        pipelineEditor.refresh();
        if (run && index >= 0 && index < stages.size()) {
            showStageResults(index + 1, true);
        }
    }

    private void dropResultsFrom(int stageNumber) {
        results.keySet().removeIf(n -> n >= stageNumber);
        for (PipelineStage stage : stages) {
            if (stage.stageNumber >= stageNumber && stagePanels.containsKey(stage)) {
                showStage(connection, stage);
            }
        }
        if (pipelineOutputPanel != null) {
            showStage(connection, null);
        }
    }

    /** Runs the whole pipeline; with refresh, outputs run before are run again. */
    public void execute(boolean refresh) {
        if (refresh) {
            results.clear();
        }
        showStageResults(stages.size(), true);
    }

    /** Applies the edited stage, then runs the whole pipeline. */
    public void runPipeline() {
        if (stageEditor.stage != null && isEditable()
                && (!stageEditor.getOperator().equals(stageEditor.stage.getOperator())
                        || !stageEditor.getBody().equals(stageEditor.stage.getBody()))) {
            applyStage(stageEditor.stage);
        }
        execute(true);
    }

    /** Runs the pipeline up to and including the stage. */
    public void runStage(PipelineStage stage) {
        showStageResults(stage.stageNumber, true);
    }

    /** Runs the shown output again. */
    public void refresh() {
        results.remove(shownStage);
        showStageResults(shownStage == 0 ? stages.size() : shownStage, true);
    }

    /**
     * Shows the output of the stage with the number: the pipeline's enabled stages up to it, run on
     * the collection. A number past the last stage shows the whole pipeline's output; with run false
     * only an output run before is shown, without running the pipeline again.
     */
    public void showStageResults(int stageNumber, boolean run) {
        int number = Math.max(0, Math.min(stageNumber, stages.size()));
        shownStage = number;
        PipelineStage stage = number == stages.size() ? null : stages.get(number - 1);
        String title = stage == null ? "Pipeline output" : "Stage " + number + " output";
        ResultsPanel panel = panelFor(stage);
        panel.setTitle(title);
        ((StackLayout) outputStack.getLayout()).topControl = panel;
        outputStack.layout(true, true);
        if (run) {
            if (!executionEnabled || connection == null) {
                outputTitle.setText(title + ": execution is not available here.");
                return;
            }
            try {
                List<Document> pipeline = buildPipeline(number);
                showExecution(connection, stage, null);
                Instant start = Instant.now();
                MongoCursor<Document> cursor = connection.getDatabase(database).getCollection(collection)
                        .aggregate(pipeline).iterator();
                AggregateQuery query = AggregateQuery.of(database, collection, pipeline,
                        originalQuery == null ? AggregationOptions.builder().build() : originalQuery.getOptions());
                showResults(connection, cursor, Duration.between(start, Instant.now()), query, query, stage);
                if (panel.getDocsContent() instanceof AggregationStageView) {
                    results.put(number, ((AggregationStageView) panel.getDocsContent()).getOutput());
                }
                addToHistory(pipeline);
            } catch (RuntimeException e) {
                Logger.warn(e, "Aggregation failed");
                showStage(connection, stage);
                outputTitle.setText(title + ": failed: " + e.getMessage());
                fireChanged();
                return;
            }
        }
        List<Document> output = results.get(number);
        if (output == null) {
            outputTitle.setText(title + ": not run yet");
        } else {
            outputTitle.setText(title + " (" + output.size() + " documents)");
        }
        fireChanged();
    }

    /** The results panel of the stage, or of the whole pipeline for null; made on first use. */
    private ResultsPanel panelFor(PipelineStage stage) {
        if (stage == null) {
            if (pipelineOutputPanel == null || pipelineOutputPanel.isDisposed()) {
                pipelineOutputPanel = new PipelineOutputPanel(outputPanel::getBackground, outputStack, this, null,
                        SWT.NONE, () -> execute(false), null, getTabItem());
            }
            return pipelineOutputPanel;
        }
        ResultsPanel panel = stagePanels.get(stage);
        if (panel == null || panel.isDisposed()) {
            panel = new ResultsPanel(outputStack, this, stage, SWT.NONE,
                    () -> showStageResults(stage.stageNumber, true), null, getTabItem());
            stagePanels.put(stage, panel);
        }
        return panel;
    }

    /** The documents view of the shown output, or null when it shows none. */
    @Override
    public BaseDocsView getActiveResults() {
        Control shown = ((StackLayout) outputStack.getLayout()).topControl;
        return shown instanceof ResultsPanel ? ((ResultsPanel) shown).getDocsContent() : null;
    }

    @Override
    public void showStage(Connection2 connection, PipelineStage stage) {
        panelFor(stage).showStagePlaceholder(connection);
    }

    @Override
    public void showExecution(Connection2 connection, PipelineStage stage, Runnable onExecuteRequested) {
        panelFor(stage).showExecution(connection, onExecuteRequested);
    }

    @Override
    public void showResults(Connection2 connection, MongoCursor resultsCursor, Duration searchDuration,
            AggregateQuery query, AggregateQuery preExpandQuery, PipelineStage stage) {
        panelFor(stage).showResults(connection, resultsCursor, searchDuration, query, preExpandQuery);
    }

    @Override
    public void setCollapsed(PipelineStage stage, boolean collapsed) {
        panelFor(stage).setCollapsed(collapsed);
    }

    /** The documents of the enabled stages among the first stageCount ones. */
    public List<Document> buildPipeline(int stageCount) {
        List<Document> pipeline = new ArrayList<>();
        for (int i = 0; i < stageCount && i < stages.size(); i++) {
            PipelineStage stage = stages.get(i);
            if (stage.isEnabled() && stage.getOperator() != null && !stage.getOperator().isEmpty()) {
                pipeline.add(stage.toDocument());
            }
        }
        return pipeline;
    }

    /** The pipeline as JSON text, e.g. for copying or saving. */
    public String getPipelineJson() {
        List<String> parts = new ArrayList<>();
        for (Document stage : buildPipeline(stages.size())) {
            parts.add(stage.toJson(JSON));
        }
        return "[\n" + String.join(",\n", parts) + "\n]";
    }

    private void addToHistory(List<Document> pipeline) {
        List<String> parts = new ArrayList<>();
        pipeline.forEach(d -> parts.add(d.toJson()));
        String json = "[" + String.join(", ", parts) + "]";
        history.remove(json);
        history.addFirst(json);
        while (history.size() > HISTORY_SIZE) {
            history.removeLast();
        }
    }

    private void loadPipelineJson(String json) {
        try {
            setPipeline(parsePipeline(json));
            initialize();
            setModified(true);
        } catch (RuntimeException e) {
            MessageDialogs.showError(getShell(), "Invalid pipeline", "The pipeline could not be read: " + e.getMessage());
        }
    }

    /** Saved aggregation bookmarks, and an entry to save the current pipeline. */
    void addSavedQueryItems(Menu menu) {
        MenuItem save = new MenuItem(menu, SWT.PUSH);
        save.setText("Save pipeline as...");
        save.addListener(SWT.Selection, e -> savePipeline());
        for (Object item : ItemManager.AGGREGATION.getList().getSortedItems()) {
            if (item instanceof AggregationBookmark) {
                AggregationBookmark saved = (AggregationBookmark) item;
                MenuItem load = new MenuItem(menu, SWT.PUSH);
                load.setText(saved.getDisplayName());
                load.addListener(SWT.Selection, e -> {
                    bookmark = saved;
                    loadPipelineJson(saved.getText());
                });
            }
        }
    }

    private void savePipeline() {
        InputDialog dialog = new InputDialog(getShell(), "Save pipeline", "Name of the saved pipeline:",
                queryName == null ? "" : queryName, text -> text.trim().isEmpty() ? "Enter a name." : null);
        if (dialog.open() != Window.OK) {
            return;
        }
        AggregationBookmark saved = new AggregationBookmark(getPipelineJson(), Instant.now());
        saved.setName(dialog.getValue().trim());
        if (ItemManager.addItem(saved, false)) {
            bookmark = saved;
        }
    }

    /** The pipelines run in this editor, newest first. */
    void addHistoryItems(Menu menu) {
        if (history.isEmpty()) {
            MenuItem none = new MenuItem(menu, SWT.PUSH);
            none.setText("No pipelines run yet");
            none.setEnabled(false);
        }
        for (String json : history) {
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(json.length() > 80 ? json.substring(0, 77) + "..." : json);
            item.addListener(SWT.Selection, e -> loadPipelineJson(json));
        }
    }

    /** Copy the pipeline, and run it. */
    void addDefaultItems(Menu menu) {
        MenuItem copy = new MenuItem(menu, SWT.PUSH);
        copy.setText("Copy pipeline");
        copy.addListener(SWT.Selection, e -> {
            if (stages.isEmpty()) {
                return;
            }
            org.eclipse.swt.dnd.Clipboard clipboard = new org.eclipse.swt.dnd.Clipboard(getDisplay());
            clipboard.setContents(new Object[] {getPipelineJson()},
                    new org.eclipse.swt.dnd.Transfer[] {org.eclipse.swt.dnd.TextTransfer.getInstance()});
            clipboard.dispose();
        });
        MenuItem run = new MenuItem(menu, SWT.PUSH);
        run.setText("Run pipeline");
        run.setEnabled(executionEnabled);
        run.addSelectionListener(new RefreshRequestListener(this));
    }

    /** Refresh the shown output. */
    void addOptionalItems(Menu menu) {
        MenuItem refresh = new MenuItem(menu, SWT.PUSH);
        refresh.setText("Refresh output");
        refresh.addSelectionListener(new RefreshOutputListener(this));
    }

    /** Opens the menu of pipelines run before, under the saved-pipelines item. */
    public void showHistory() {
        Menu menu = new Menu(toolBar);
        addHistoryItems(menu);
        org.eclipse.swt.graphics.Rectangle bounds = savedItem.getBounds();
        org.eclipse.swt.graphics.Point pt = toolBar.toDisplay(bounds.x, bounds.y + bounds.height);
        menu.setLocation(pt.x, pt.y);
        menu.setVisible(true);
    }

    /**
     * Applies the edited stage and checks every stage; on success the edited query holds the
     * pipeline with the original query's options.
     */
    public boolean applyChanges() {
        if (stageEditor.stage != null && isEditable()) {
            String error = checkStage(stageEditor.getOperator(), stageEditor.getBody());
            if (error != null) {
                MessageDialogs.showError(getShell(), "Invalid stage", stageEditor.stage.getStageText(false) + ": " + error);
                return false;
            }
            stageEditor.stage.setOperator(stageEditor.getOperator());
            stageEditor.stage.setBody(stageEditor.getBody());
        }
        for (PipelineStage stage : stages) {
            String error = checkStage(stage.getOperator(), stage.getBody());
            if (stage.isEnabled() && error != null) {
                selectStage(stage.getIndex());
                MessageDialogs.showError(getShell(), "Invalid stage", stage.getStageText(false) + ": " + error);
                return false;
            }
        }
        editedQuery = AggregateQuery.of(database, collection, buildPipeline(stages.size()),
                originalQuery == null ? AggregationOptions.builder().build() : originalQuery.getOptions());
        setModified(false);
        return true;
    }

    public AggregateQuery getEditedQuery() {
        return editedQuery;
    }

    public AggregateQuery getOriginalQuery() {
        return originalQuery;
    }

    @Override
    public AbstractQueryBuilder saveState() {
        AggregationEditorFactory state = new AggregationEditorFactory();
        state.put("database", database);
        state.put("collection", collection);
        if (connection != null) {
            state.put("connectionId", connection.getId().toString());
        }
        state.put("pipeline", getPipelineJson());
        StageResultsModel layout = new StageResultsModel();
        int[] weights = sash.getWeights();
        layout.put("inputWeight", weights[1]);
        layout.put("outputWeight", weights[2]);
        state.save(layout.createModel(null));
        return state;
    }
}
