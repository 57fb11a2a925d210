package t3.eldanex.gui.aggregation;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCursor;

import app.utils.docsview.DocumentSelection;
import app.utils.docsview.QueryType;
import eldanex.mongodb.app.AppController;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.codec.DocumentConverter;
import t3.utils.docsview.editable.EditableDocsView;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.shortcut.ShortcutListeners;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.store.ViewType;

/**
 * The documents that a stage (or the whole pipeline) put out: all read from the aggregation's
 * cursor and shown a page at a time, with a refresh item that runs the stage again.
 */
public class AggregationStageView extends EditableDocsView {
    protected final AggregationEditorPanel pipelineView;
    protected final AggregateQuery query;
    protected final AggregateQuery preExpandQuery;
    protected final Runnable onRefresh;
    protected ToolItem refreshItem;
    private final Timings timings = new Timings();
    private boolean errorState;
    private boolean hasCursor;
    private Duration duration;
    private ContentTabItem outputTab;
    /** The documents read from the cursor, as the server sent them. */
    private final List<Document> output = new ArrayList<>();

    public AggregationStageView(Composite parent, AggregateQuery query, AggregateQuery preExpandQuery,
            MongoCursor resultsCursor, AppController mongoDbApp, AggregationEditorPanel pipelineView,
            Runnable onRefresh, ViewType viewType, int limit) {
        super(parent, QueryType.AGGREGATION, mongoDbApp, viewType, limit);
        this.pipelineView = pipelineView;
        this.query = query;
        this.preExpandQuery = preExpandQuery;
        this.onRefresh = onRefresh;
        setExportEnabled(true);
        refreshItem = new ToolItem(toolBar, SWT.PUSH);
        refreshItem.setImage(IconManager.getIcon(IconKey.Refresh));
        refreshItem.setToolTipText("Run the stage again");
        refreshItem.addListener(SWT.Selection, e -> {
            if (this.onRefresh != null) {
                this.onRefresh.run();
            }
        });
        List<Object> documents = resultsCursor == null ? new ArrayList<>() : read(resultsCursor, 0, output);
        // Shortcuts and documents go in once the subclass's constructor has run: its overrides of
        // buildActions and modelChanged use its own fields.
        getDisplay().asyncExec(() -> {
            if (!isDisposed()) {
                ShortcutListeners.attachToControl(this, buildActions());
                showDocumentList(documents);
            }
        });
    }

    /** The first limit documents of the cursor, in the program's document model; the cursor is closed. */
    private List<Object> read(MongoCursor cursor, int limit, List<Document> output) {
        List<Object> documents = new ArrayList<>();
        try {
            while ((limit <= 0 || documents.size() < limit) && cursor.hasNext()) {
                Document document = (Document) cursor.next();
                output.add(document);
                documents.add(DocumentConverter.toStrictObject(document));
            }
        } catch (RuntimeException e) {
            Logger.warn(e, "Reading the stage output");
            setErrorState(true);
        } finally {
            cursor.close();
        }
        return documents;
    }

    /** The documents shown, as read from the cursor. */
    public List<Document> getOutput() {
        return output;
    }

    @Override
    protected void fillContextMenu(Menu menu, DocumentSelection selection) {
        configureContextMenu(menu, selection);
    }

    protected void configureContextMenu(Menu menu, DocumentSelection selection) {
        super.fillContextMenu(menu, selection);
    }

    /** Shortcuts of the view: F5 runs the stage again. */
    protected ShortcutTable buildActions() {
        ShortcutTable shortcuts = new ShortcutTable();
        shortcuts.bindKey(SWT.F5).run(() -> {
            if (onRefresh != null) {
                onRefresh.run();
            }
        });
        return shortcuts;
    }

    /** Icons for the tool items; in the error state the disabled look marks the stale output. */
    protected Function<IconKey, Image> getIconProvider(boolean error) {
        return error ? key -> IconManager.getIcon(key, true) : IconManager::getIcon;
    }

    public void setErrorState(boolean error) {
        this.errorState = error;
    }

    public boolean isErrorState() {
        return errorState;
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        modelChanged();
    }

    /** Called when the shown documents change. */
    public void modelChanged() {
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
        if (duration != null) {
            defaultDuration = duration;
        }
    }

    public Duration getDuration() {
        return duration;
    }

    public Timings getTimings() {
        return timings;
    }

    public void setHasCursor(boolean hasCursor) {
        this.hasCursor = hasCursor;
    }

    public void setDatabase(String database) {
        this.databaseName = database;
    }

    /** Where the output comes from: the aggregated collection, as database.collection. */
    @Override
    protected String getExportContext() {
        return databaseName + "." + query.getCollectionName();
    }

    public void setOutputTab(ContentTabItem outputTab) {
        this.outputTab = outputTab;
        setTabItem(outputTab);
    }

    /** When the stage's run started and when its output arrived. */
    public static class Timings {
        private LocalDateTime start;
        private LocalDateTime end;

        public void setStart(LocalDateTime start) {
            this.start = start;
        }

        public void setEnd(LocalDateTime end) {
            this.end = end;
        }

        public LocalDateTime getStart() {
            return start;
        }

        public LocalDateTime getEnd() {
            return end;
        }
    }
}
