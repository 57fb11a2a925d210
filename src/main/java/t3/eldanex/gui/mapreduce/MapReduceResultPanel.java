package t3.eldanex.gui.mapreduce;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.AppFeature;
import app.utils.TabFolders;
import app.utils.docsview.BaseDocsView;
import app.utils.docsview.ListDocumentsView;
import app.utils.docsview.LiveCollectionView;
import app.utils.docsview.QueryType;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.mapreduce.ErrorCallback;
import t3.utils.mapreduce.OutputAction;
import t3.utils.mongoquery.FindQuery;
import t3.utils.store.AppSettings;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

/**
 * A result tab of a map-reduce tab for one run of a job or a preview: shows that the job runs,
 * then its inline results or the documents of the collection it wrote, or its error.
 */
final class MapReduceResultPanel extends Composite implements ErrorCallback {

    static final String DEFAULT_TITLE = "Map-Reduce results";

    final MapReduceTab mapReduceTab;
    final Map options;
    final ContentTabItem tabItem;

    /** Database and collection that the job wrote, once it did. */
    String[] outputInfo;

    /** The documents that the job gave inline, once it did. */
    List inlineOutput;

    /** Adds the "Show details" button to the results views. */
    final DetailsButtonAdder buttonAdder = new DetailsButtonAdder(this);
    /** The result tab that holds this panel; closing a view closes it. */
    final CTabItem container;

    private final Label statusLabel;
    private ListDocumentsView inlineView;
    private LiveCollectionView outputView;

    MapReduceResultPanel(MapReduceTab mapReduceTab, Map options, ContentTabItem tabItem) {
        this(mapReduceTab, options, DEFAULT_TITLE, tabItem);
    }

    MapReduceResultPanel(MapReduceTab mapReduceTab, Map options, String text, ContentTabItem tabItem) {
        super(mapReduceTab.resultsFolder, SWT.NONE);
        this.mapReduceTab = mapReduceTab;
        this.options = options;
        this.tabItem = tabItem;

        if (!mapReduceTab.retainResults) {
            TabFolders.clear(mapReduceTab.resultsFolder);
        }

        setLayout(LayoutFactory.create().build());
        statusLabel = new Label(this, SWT.NONE);
        statusLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        statusLabel.setText("Running " + (text != null ? text : DEFAULT_TITLE) + "...");

        CTabItem item = UiThread.createTabItem(mapReduceTab.resultsFolder, 0);
        container = item;
        item.addDisposeListener(e -> dispose());
        item.setText(text != null ? text : DEFAULT_TITLE);
        item.setShowClose(true);
        item.setControl(this);
        mapReduceTab.resultsFolder.setSelection(item);
    }

    private void onUiThread(Runnable action) {
        if (isDisposed()) {
            return;
        }
        getDisplay().asyncExec(() -> {
            if (!isDisposed()) {
                action.run();
            }
        });
    }

    @Override
    public void onError(Exception error, boolean showDialog) {
        Logger.error(error, "Map-reduce job failed");
        String message = error.getMessage() != null ? error.getMessage() : error.toString();
        onUiThread(() -> {
            statusLabel.setText("Failed: " + message);
            layout(true, true);
            if (showDialog) {
                mapReduceTab.showError(message);
            }
        });
    }

    @Override
    public void processResults(List results) {
        onUiThread(() -> {
            inlineOutput = results;
            statusLabel.setText(results.size() + " document(s)");
            getInlineView(true).showDocumentList(results);
            layout(true, true);
            mapReduceTab.updateAppWindow();
        });
    }

    @Override
    public void processOutput(String database, String collection) {
        onUiThread(() -> {
            outputInfo = new String[] {database, collection};
            OutputAction action = (OutputAction) options.get("outAction");
            statusLabel.setText("Output " + (action != null ? "(" + action + ") " : "") + "written to "
                    + database + "." + collection);
            getOutputView(true).loadSource(mapReduceTab.getConnection(),
                    FindQuery.of(mapReduceTab.getConnection(), database, collection));
            layout(true, true);
            mapReduceTab.updateAppWindow();
        });
    }

    /**
     * The view of the inline results, built when create is set and it does not exist yet.
     */
    ListDocumentsView getInlineView(boolean create) {
        if (inlineView == null && create) {
            inlineView = new InlineResultsView(this, this, QueryType.MAP_REDUCE, mapReduceTab.appWindow.getMongoDbApp(),
                    AppSettings.getInstance().getDefaultViewMode(), 0);
            inlineView.setLayoutData(GridDataBuilder.create().grab(true, true).build());
            inlineView.setExportEnabled(true);
        }
        return inlineView;
    }

    /** The field specs the results are shown with: none, the views keep the documents' own fields. */
    Object getFieldSpecs() {
        return null;
    }

    /** Shows the job of these results: its status and its options (map, reduce, query, output...). */
    void showDetails(Shell shell) {
        StringBuilder details = new StringBuilder(statusLabel.getText());
        for (Object key : new java.util.TreeSet<>(options.keySet())) {
            details.append("\n\n").append(key).append(": ").append(options.get(key));
        }
        MessageDialogs.showMessage(shell, container.getText(), details.toString());
    }

    /**
     * The view of the output collection, built when create is set and it does not exist yet.
     */
    LiveCollectionView getOutputView(boolean create) {
        if (outputView == null && create) {
            outputView = new MapReduceResultsView(mapReduceTab, this, QueryType.MAP_REDUCE, mapReduceTab.appWindow.getMongoDbApp(),
                    mapReduceTab.getConnection(), AppSettings.getInstance().getDefaultViewMode(), AppFeature.MAP_REDUCE);
            outputView.setLayoutData(GridDataBuilder.create().grab(true, true).build());
            outputView.setExportEnabled(true);
        }
        return outputView;
    }

    /**
     * Exports the output collection's documents, else the inline results.
     */
    void exportResults() {
        BaseDocsView view = outputInfo != null ? getOutputView(false) : getInlineView(false);
        if (view != null) {
            view.exportDocuments();
        }
    }

}
