package t3.eldanex.gui.mapreduce;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.utils.AppFeature;
import app.utils.TabFolders;
import app.utils.docsview.BaseDocsView;
import app.utils.docsview.ListDocumentsView;
import app.utils.docsview.LiveCollectionView;
import app.utils.docsview.QueryType;
import t3.utils.ar.tabs.ContentTabItem;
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
final class PreviewJobCallback extends Composite implements ErrorCallback {

    static final String DEFAULT_TITLE = "Map-Reduce results";

    final MapReduceTab owner;
    final Map options;
    final ContentTabItem tabItem;

    /** Database and collection that the job wrote, once it did. */
    String[] outputInfo;

    /** The documents that the job gave inline, once it did. */
    List inlineOutput;

    private final Label statusLabel;
    private ListDocumentsView inlineView;
    private LiveCollectionView outputView;

    PreviewJobCallback(MapReduceTab owner, Map options, ContentTabItem tabItem) {
        this(owner, options, DEFAULT_TITLE, tabItem);
    }

    PreviewJobCallback(MapReduceTab owner, Map options, String text, ContentTabItem tabItem) {
        super(owner.resultsFolder, SWT.NONE);
        this.owner = owner;
        this.options = options;
        this.tabItem = tabItem;

        if (!owner.retainResults) {
            TabFolders.clear(owner.resultsFolder);
        }

        setLayout(LayoutFactory.create().build());
        statusLabel = new Label(this, SWT.NONE);
        statusLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        statusLabel.setText("Running " + (text != null ? text : DEFAULT_TITLE) + "...");

        CTabItem item = UiThread.createTabItem(owner.resultsFolder, 0);
        item.setText(text != null ? text : DEFAULT_TITLE);
        item.setShowClose(true);
        item.setControl(this);
        owner.resultsFolder.setSelection(item);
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
                owner.showError(message);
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
            owner.updateAppWindow();
        });
    }

    @Override
    public void processOutput(String database, String collection) {
        onUiThread(() -> {
            outputInfo = new String[] {database, collection};
            OutputAction action = (OutputAction) options.get("outAction");
            statusLabel.setText("Output " + (action != null ? "(" + action + ") " : "") + "written to "
                    + database + "." + collection);
            getOutputView(true).loadSource(owner.getConnection(),
                    FindQuery.of(owner.getConnection(), database, collection));
            layout(true, true);
            owner.updateAppWindow();
        });
    }

    /**
     * The view of the inline results, built when create is set and it does not exist yet.
     */
    ListDocumentsView getInlineView(boolean create) {
        if (inlineView == null && create) {
            inlineView = new ListDocumentsView(this, QueryType.MAP_REDUCE, owner.appWindow.getMongoDbApp(),
                    AppSettings.getInstance().getDefaultViewMode(), 0);
            inlineView.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        }
        return inlineView;
    }

    /**
     * The view of the output collection, built when create is set and it does not exist yet.
     */
    LiveCollectionView getOutputView(boolean create) {
        if (outputView == null && create) {
            outputView = new MapReduceResultsView(owner, this, QueryType.MAP_REDUCE, owner.appWindow.getMongoDbApp(),
                    owner.getConnection(), AppSettings.getInstance().getDefaultViewMode(), AppFeature.MAP_REDUCE);
            outputView.setLayoutData(GridDataBuilder.create().grab(true, true).build());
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
