/*
 * Shows a collection comparison as one tab. While the engine runs on the task executor, a progress
 * pane is shown; afterwards a paged results pane shows an overview table, the differences and the
 * n:m matches. All panes are children of contentHost, and its StackLayout shows whichever one is
 * assigned to topControl. A tab rebuilt from a saved session starts on a restore pane and compares
 * nothing until the user reruns. createState serializes the config together with the connection
 * ids, and a sync started from the differences view runs in the background and then reruns the
 * whole comparison.
 */
package app.compare.ui;

import java.time.Duration;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.pmw.tinylog.Logger;

import app.compare.ComparisonEngine;
import app.compare.MongoComparisonEngine;
import app.comparison.CollectionConfig;
import app.comparison.ComparisonConfig;
import app.comparison.ComparisonSettings;
import app.comparison.FieldMatchSummary;
import t3.compare.ui.overview.DetailRow;
import t3.compare.ui.result.ComparisonResult;
import t3.compare.ui.views.DifferencesView;
import t3.compare.ui.DiffMode;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.TextUtils;
import t3.utils.as.EndpointRole;
import t3.utils.compare.SyncEntry;
import t3.utils.sync.CollectionSync;
import t3.compare.ui.views.MultipleMatchesView;
import app.eldanex.gui.AppWindow;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.OperatingSystem;
import app.utils.connman.Connection2;
import app.utils.docsview.QueryType;
import t3.utils.time.DateFormats;
import t3.utils.format.DurationFormatter;
import app.utils.gui.FocusTarget;
import app.utils.gui.TabNavigable;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;
import t3.utils.swt.CollectionField;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.TabPane;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;
import t3.utils.ar.tabs.TabContent;

public final class CompareResultsTab extends TabContent implements TabNavigable {

    /**
     * Supplies the executor that runs comparisons and syncs, so this work stays off the UI thread.
     */
    private final TaskContext taskContext;
    /**
     * Layout of contentHost. Its topControl decides whether the restore, progress or results pane
     * is visible, and the dispose listener reads it to tell whether a comparison is still in
     * flight.
     */
    private StackLayout resultStack;
    private TabPane progressPane;
    /**
     * Exists only when the restore pane was built. These package-private widgets are reached
     * directly by the listener classes in this package.
     */
    Button rerunButton;
    Label statusLabel;
    ProgressBar progressBar;
    Button cancelButton;
    private TabPane resultsPane;
    private Composite overviewComposite;
    private TableViewer overviewViewer;
    private Table overviewTable;
    DifferencesView differencesView;
    private MultipleMatchesView multipleMatchesView;
    /**
     * Assigned on the executor thread once compare() returns, before the result is handed to
     * showComparison.
     */
    private ComparisonResult loadedComparison = null;
    final ComparisonConfig comparisonConfig;
    private final String configName;
    Connection2 sourceConnection;
    Connection2 targetConnection;
    CollectionField sourceCollectionField;
    Label sourceServerLabel;
    Label sourceFilterLabel;
    CollectionField targetCollectionField;
    Label targetServerLabel;
    Label targetFilterLabel;
    Label overviewLabelLeft;
    Label overviewLabelRight;
    Label matchFieldsLabel;
    Label compareFieldsLabel;
    /**
     * Replaced by each buildResultsPane call. The Cancel button and the dispose listener both
     * cancel whichever engine is current.
     */
    ComparisonEngine comparisonTask;
    /**
     * Traversal state. TOP_LEVEL_TAB makes both traverse methods return false so the caller
     * handles the key, and RESULTS_TAB pages through the results pane.
     */
    FocusTarget tabLevel = FocusTarget.TOP_LEVEL_TAB;

    private Composite contentHost;

    private static final String TAB_NAME = "CompareResultsTab";

	/**
	 * initialize() runs only after the constructor has returned, so by then it sees both panes
	 * built and the comparison already submitted to the executor.
	 */
	public static CompareResultsTab create(Composite parent, ComparisonConfig comparisonConfig, String configName, Connection2 sourceConnection, Connection2 targetConnection, TaskContext taskContext) {
    	CompareResultsTab tab = new CompareResultsTab(parent, comparisonConfig, configName, sourceConnection, targetConnection, taskContext);
		tab.initialize();
    	return tab;
	}

	/**
	 * Order matters here. buildContainer creates contentHost and resultStack, which both panes
	 * need as parent and layout. buildProgressPane must come before buildResultsPane, because the
	 * latter sets progressBar's maximum and makes progressPane the top control.
	 */
	private CompareResultsTab(Composite parent, ComparisonConfig comparisonConfig, String configName, Connection2 sourceConnection, Connection2 targetConnection, TaskContext taskContext) {
        super(parent, SWT.NONE);

        this.taskContext = taskContext;
        this.comparisonConfig = comparisonConfig.copy();
        this.configName = configName;

        this.sourceConnection = sourceConnection;
        this.targetConnection = targetConnection;

        buildContainer();
        buildProgressPane();
        buildResultsPane();
    }

    /**
     * Restore path: no connections are assigned here and no engine is created. Only the restore
     * pane is built, so nothing runs until rerunComparison is called.
     */
    private CompareResultsTab(Composite parent, ComparisonConfig comparisonConfig, String configName, TaskContext taskContext) {
        super(parent, SWT.NONE);

        this.taskContext = taskContext;
        this.comparisonConfig = comparisonConfig.copy();
        this.configName = configName;

        buildContainer();
        buildRestorePane();
		refreshContent();
	}

	private void buildContainer() {
        setLayout(LayoutFactory.swtDefaults().extendedMargins(8, 8, 5, 8).build());
        
        contentHost = new Composite(this, SWT.NONE);
        contentHost.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
        resultStack = new StackLayout();
        contentHost.setLayout(resultStack);
        
        // The check is true only after buildResultsPane has set an engine and before
        // showComparison swaps in the results. A restored tab shows its restore pane, so
        // comparisonTask, which is still null there, is never touched.
        addDisposeListener(event -> {
	        // Cancel the comparison if disposed while running
	        if(resultStack.topControl == progressPane) {
	            Logger.debug("Cancelling comparison");
	            comparisonTask.cancel();
	        }
	    });
	}
    
    /**
     * Rebuilds a tab from saved session state. The parent comes from the tab context, and the
     * config and name come from the state. The connections are looked up inside runAsync, so they
     * stay null until that runnable has run; loadConnection disables the content when an id cannot
     * be resolved.
     */
    CompareResultsTab(SavedState state, TabContext tabContext) {
    	this((Composite) tabContext.get("parent"), restoreConfig(state), (String)state.get("configName"), AppWindow.getInstance().getTaskContext());

		runAsync(() -> {
			sourceConnection = loadConnection(state, "sourceConnectionId");
			targetConnection = loadConnection(state, "targetConnectionId");
		});

		layout(true, true);
    }
      
    /**
     * The two empty labels, one created before the content and one after it, grab all spare
     * height. This keeps the icon, the message and the button centered vertically.
     */
    private void buildRestorePane() {
    	Composite pane = new Composite(contentHost, SWT.NONE);
        pane.setLayout(LayoutFactory.singleColumn().build());
        pane.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        new Label(pane, SWT.NONE).setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build()); // Space
        
        Label infoImage = new Label(pane, SWT.NONE);
        infoImage.setImage(IconManager.getIcon(IconKey.Info));
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(infoImage);
        
        Label text = new Label(pane, SWT.WRAP);
        text.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).build());
        text.setAlignment(SWT.CENTER);
        text.setText("Session restore did not save the results of the current comparison as the original data set may be too large or outdated. You may run this comparison again to display updated results.");
        text.pack();

        rerunButton = new Button(pane, SWT.PUSH);
        rerunButton.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).build());
        rerunButton.setText("Run comparison again");
        rerunButton.setEnabled(true);
        rerunButton.addSelectionListener(new RerunCompareListener(this));

        pane.layout();
        resultStack.topControl = pane;
        
        new Label(pane, SWT.NONE).setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build()); // Space
	}


	/**
	 * Returns without changing anything when the compare feature is unavailable. It is called from
	 * the rerun button and after every sync, whether the sync succeeded or failed.
	 */
	final void rerunComparison() {
        if(!AppInfo.isFeatureAvailable(getShell(), AppFeature.COMPARE_AND_SYNC)) {
        	return;
        }
        
        // buildResultsPane shows the new progress pane, then the new results, in contentHost's stack.
        if(progressPane != null) {
            progressPane.dispose();
        }
        if(resultsPane != null) {
            resultsPane.dispose();
        }
        buildProgressPane();
        buildResultsPane();
	}
	
	/**
	 * The value labels and collection fields are left empty here. The progress bar gets only its
	 * minimum now; its maximum is set in buildResultsPane.
	 */
	private void buildProgressPane() {
        progressPane = new TabPane(contentHost, true);
        
        Composite content = new Composite(progressPane, SWT.NONE);
        content.setLayout(LayoutFactory.singleColumn().build());

        Composite fieldsComposite = new Composite(content, SWT.NONE);
        fieldsComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
        fieldsComposite.setLayout(LayoutFactory.gridLayout().numColumns(2).equalWidth(false).build());

        new Label(fieldsComposite, SWT.NONE).setText("Source server:");
        sourceServerLabel = new Label(fieldsComposite, SWT.NONE);
        sourceServerLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        
        new Label(fieldsComposite, SWT.NONE).setText("Source collection:");
        sourceCollectionField = new CollectionField(fieldsComposite, SWT.NONE);
        sourceCollectionField.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        new Label(fieldsComposite, SWT.NONE).setText("Source filter query:");
        sourceFilterLabel = new Label(fieldsComposite, SWT.NONE);
        sourceFilterLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        new Label(fieldsComposite, SWT.NONE).setText("Target server:");
        targetServerLabel = new Label(fieldsComposite, SWT.NONE);
        targetServerLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        new Label(fieldsComposite, SWT.NONE).setText("Target collection:");
        targetCollectionField = new CollectionField(fieldsComposite, SWT.NONE);
        targetCollectionField.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        new Label(fieldsComposite, SWT.NONE).setText("Target filter query:");
        targetFilterLabel = new Label(fieldsComposite, SWT.NONE);
        targetFilterLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        new Label(fieldsComposite, SWT.NONE).setText("Match fields:");
        matchFieldsLabel = new Label(fieldsComposite, SWT.NONE);
        matchFieldsLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        new Label(fieldsComposite, SWT.NONE).setText("Compare fields:");
        compareFieldsLabel = new Label(fieldsComposite, SWT.NONE);
        compareFieldsLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        Composite statusComposite = new Composite(content, SWT.NONE);
        statusComposite.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        statusComposite.setLayout(LayoutFactory.singleColumn().margins(5, 5).build());

        overviewLabelLeft = new Label(statusComposite, SWT.NONE);
        overviewLabelLeft.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
        overviewLabelLeft.setAlignment(SWT.CENTER);

        overviewLabelRight = new Label(statusComposite, SWT.NONE);
        overviewLabelRight.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
        overviewLabelRight.setAlignment(SWT.CENTER);

        statusLabel = new Label(statusComposite, SWT.NONE);
        statusLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
        statusLabel.setText("Comparing collections");
        statusLabel.setAlignment(SWT.CENTER);

        progressBar = new ProgressBar(statusComposite, SWT.HORIZONTAL | SWT.SMOOTH);
        progressBar.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        progressBar.setMinimum(0);

        cancelButton = new Button(statusComposite, SWT.PUSH);
        cancelButton.setLayoutData(GridDataBuilder.fillDefaults().grab(false, false).align(SWT.CENTER, SWT.CENTER).build());
        cancelButton.setText("Cancel");
        cancelButton.addSelectionListener(new CancelCompareListener(this));

        // Spacer that grabs the remaining height, so the fields and status stay at the top of the
        // page.
        Composite spacer = new Composite(content, SWT.NONE);
        spacer.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());

        progressPane.addPage("Working", content);
		refreshContent();
	}

	/**
	 * Builds the results pane, which stays hidden until showComparison runs, and wires a new
	 * engine to the progress listener. It then shows the progress pane and hands the comparison to
	 * the executor.
	 */
	private void buildResultsPane() {
        resultsPane = new TabPane(contentHost, false);

        resultsPane.addPage("Overview", buildOverviewPane(resultsPane));
        resultsPane.addPage("Differences", buildDifferencesPane(resultsPane));
        resultsPane.addPage("Multiple Matches (n:m)", buildMultipleMatchesPane(resultsPane));

        if(OperatingSystem.isWindows()) {
            overviewComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
            multipleMatchesView.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
            differencesView.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        }

        resultsPane.addSelectionListener(new OverviewSelectionListener(this));
        resultsPane.layout();

        // Set before the engine is created and starts reporting progress through ProgressListener.
        progressBar.setMaximum(5120);

        comparisonTask = new MongoComparisonEngine(getShell());
        comparisonTask.addListener(new ProgressListener(this));

        resultStack.topControl = progressPane;
        layout(true, true);

        taskContext.getExecutor().execute(() -> {
            try {
                // Blocks this worker thread until the engine returns; any exception from here down
                // ends in the catch.
                ComparisonSettings result = comparisonTask.compare(comparisonConfig, sourceConnection.getClient(), targetConnection.getClient());
                loadedComparison = new ComparisonResult(result);
                // The result is loaded on the worker thread. showComparison then moves the widget
                // updates onto the UI thread.
                loadedComparison.load();
                showComparison(loadedComparison);
            } catch (Exception e) {
                Logger.error(e, "Comparison failed");
                // The error dialog has to run on the UI thread, and it is skipped if the tab was
                // closed while the comparison ran.
                UiThread.runAsync(() -> {
                    if (!isDisposed()) {
                        MessageDialogs.showError(getShell(), "Compare", "Comparison failed", e);
                    }
                });
            }
        });

        statusLabel.setText("Waiting to run...");
        progressPane.setSelection(0);
		refreshContent();
	}

	/**
	 * The overview is a two-column property/value table whose input is the List<DetailRow> that
	 * showComparison builds.
	 */
	private Composite buildOverviewPane(Composite parent) {
        overviewComposite = new Composite(parent, SWT.NONE);
        overviewTable = WidgetFactory.TABLE.create(overviewComposite);
        overviewTable.addFocusListener(new TableFocusListener(this));

        TableColumn keyColumn = new TableColumn(overviewTable, SWT.NONE);
        keyColumn.setText("Property");
        TableColumn valueColumn = new TableColumn(overviewTable, SWT.NONE);
        valueColumn.setText("Value");

        TableColumnLayout columnLayout = new TableColumnLayout();
        // With weights 1:2, a 300-pixel-wide table gives about 100 pixels to Property and 200 to
        // Value.
        columnLayout.setColumnData(keyColumn, new ColumnWeightData(1));
        columnLayout.setColumnData(valueColumn, new ColumnWeightData(2));
        overviewComposite.setLayout(columnLayout);

        overviewViewer = new TableViewer(overviewTable);
        TableViewerColumn col1 = new TableViewerColumn(overviewViewer, keyColumn);
        col1.setLabelProvider(new PropertyLabelProvider(this));
        TableViewerColumn col2 = new TableViewerColumn(overviewViewer, valueColumn);
        col2.setLabelProvider(new DelegatingStyledCellLabelProvider(new ValueLabelProvider(this)));

        overviewViewer.setContentProvider(ArrayContentProvider.getInstance());

        return overviewComposite;
    }

    /**
     * Passes this::sync as the handler, so sync requests from the view come back to this tab. The
     * view receives whichever connections are assigned at the time the pane is built.
     */
    private Composite buildDifferencesPane(Composite parent) {
        differencesView = new ResultsDifferencesView(this, parent, QueryType.DEFAULT, true, true);
        differencesView.setSourceConnection(sourceConnection);
        differencesView.setTargetConnection(targetConnection);
        differencesView.setSyncHandler(this::sync);
        differencesView.setPage(0);
        return differencesView;
    }

    /**
     * Brings the other side in line with one side for the given differences, through
     * {@link CollectionSync}: the documents of the side copied from replace their matches (or are
     * added), and documents only on the other side are deleted there. The comparison runs again
     * afterwards.
     *
     * @param from {@code SOURCE} to sync source to target, {@code TARGET} for target to source
     */
    void sync(EndpointRole from, List<ComparisonResult.Difference> differences) {
        // The side named by from is read, and the other side is written.
        boolean toTarget = from == EndpointRole.SOURCE;
        CollectionConfig src = comparisonConfig.getSourceConfig();
        CollectionConfig trg = comparisonConfig.getTargetConfig();
        String direction = toTarget ? "source to target" : "target to source";
        // For example, three differences from SOURCE give "Sync 3 differences from source to
        // target?". Declining returns before anything is changed.
        if (!MessageDialogs.confirm(getShell(), "Sync", "Sync " + differences.size() + " "
                + TextUtils.pluralize("difference", differences.size()) + " from " + direction + "?\n\n"
                + "Documents of the " + (toTarget ? "target" : "source") + " are replaced, added or deleted.")) {
            return;
        }
        List<SyncEntry> entries = new ArrayList<>();
        List<Object> removedIds = new ArrayList<>();
        for (ComparisonResult.Difference difference : differences) {
            // A difference that exists only on the side being overwritten is queued for deletion
            // by that side's id; for example, TARGET_ONLY when syncing to target adds
            // getTargetId(). Every other mode becomes a SyncEntry that pairs the source and target
            // ids.
            if (difference.getMode() == (toTarget ? DiffMode.TARGET_ONLY : DiffMode.SOURCE_ONLY)) {
                removedIds.add(toTarget ? difference.getTargetId() : difference.getSourceId());
            } else {
                entries.add(new SyncEntry(difference.getSourceId(), difference.getTargetId()));
            }
        }
        // The arguments list the side copied from first (connection, database, collection) and
        // then the side written to, so the two branches swap source and target.
        CollectionSync collectionSync = toTarget
                ? new CollectionSync(entries, removedIds, from, false, sourceConnection, src.getDatabaseName(),
                        src.getCollectionName(), targetConnection, trg.getDatabaseName(), trg.getCollectionName())
                : new CollectionSync(entries, removedIds, from, false, targetConnection, trg.getDatabaseName(),
                        trg.getCollectionName(), sourceConnection, src.getDatabaseName(), src.getCollectionName());
        taskContext.getExecutor().execute(() -> {
            Exception failure = null;
            try {
                collectionSync.run();
            } catch (Exception e) {
                Logger.error(e, "Sync failed");
                failure = e;
            }
            // failure is reassigned in the catch, so it is copied into an effectively final
            // variable that the UI lambda can capture.
            Exception error = failure;
            UiThread.runAsync(() -> {
                if (isDisposed()) {
                    return;
                }
                if (error != null) {
                    MessageDialogs.showError(getShell(), "Sync", "Sync failed", error);
                } else {
                    MessageDialogs.showInfo(getShell(), "Sync", collectionSync.getProcessedCount() + " copied, "
                            + collectionSync.getDeletedCount2() + " deleted, " + collectionSync.getSkippedCount()
                            + " skipped (already there).");
                }
                // Runs after success and after failure alike, so the displayed differences reflect
                // what is in the collections now.
                rerunComparison();
            });
        });
    }


    private Composite buildMultipleMatchesPane(Composite parent) {
        multipleMatchesView = new ResultsMultipleMatchesView(this, sourceConnection, targetConnection, parent, this);
        return multipleMatchesView;
    }

    /**
     * differencesView is null in a restored tab that has never rerun, because only
     * buildResultsPane creates it.
     */
    @Override
    public void dispose() {
        Logger.debug("disposing comparison result tab");

        if(differencesView != null)
            differencesView.dispose();

        super.dispose();
    }

    /**
     * Called from the worker thread. The first isDisposed check avoids posting to a closed tab.
     * The second, inside asyncExec, covers a tab closed before the runnable gets its turn on the
     * UI thread.
     */
    private void showComparison(ComparisonResult comparison) {
    	if(isDisposed()) {
    		return; 
    	}
    	
        getDisplay().asyncExec(() -> {
	    	if(isDisposed()) {
	    		return; 
	    	}
	    	
            ComparisonSettings settings = comparison.getSettings();

            List<DetailRow> rows = new ArrayList<>();
            // Times are shown in the system default zone.
            rows.add(new DetailRow("Comparison started", DateFormats.dateTimeFormatter().format(settings.getStartedAt().atZone(ZoneOffset.systemDefault()))));
            
            // finishedAt is null until the run ends, and then the finish and duration rows are
            // left out. For example, a start at 10:00:00 and a finish at 10:02:30 give
            // Duration.between a span of 150 seconds. A cancelled run labels its end time
            // "cancelled at".
            if(settings.getFinishedAt() != null) {
                rows.add(new DetailRow(settings.isCancelled() ? "Comparison cancelled at" : "Comparison finished", DateFormats.dateTimeFormatter().format(settings.getFinishedAt().atZone(ZoneOffset.systemDefault()))));
                rows.add(new DetailRow("Duration", DurationFormatter.format(Duration.between(settings.getStartedAt(), settings.getFinishedAt()))));
            }

            rows.add(new DetailRow("# Source documents analyzed", "" + settings.getSourceDocumentCount()));
            rows.add(new DetailRow("# Target documents analyzed", "" + settings.getTargetDocumentCount()));
            // The empty rows only separate groups in the table.
            rows.add(new DetailRow("", ""));

            rows.add(new DetailRow("# Identical documents", "" + settings.getIdenticalCount()));
            rows.add(new DetailRow("# Differing documents", "" + comparison.getDifferingDocuments().size()));
            rows.add(new DetailRow("# Documents with no target match", "" + comparison.getWithoutTargetMatch().size()));
            // The first value of the pair counts source documents with several target matches, and
            // the second counts target documents with several source matches; the two rows below
            // use them.
            Pair<?, ?> sums = FieldMatchSummary.totalCounts(settings.getMultipleMatches());
            rows.add(new DetailRow("# Source documents with multiple target matches", "" + sums.getFirst()));
            rows.add(new DetailRow("# Source documents with missing match fields", "" + settings.getSourceMissingMatchFieldCount()));
            rows.add(new DetailRow("# Documents with no source match", "" + comparison.getWithoutSourceMatch().size()));
            rows.add(new DetailRow("# Target documents with multiple source matches", "" + sums.getSecond()));
            rows.add(new DetailRow("# Target documents with missing match fields", "" + settings.getTargetMissingMatchFieldCount()));
            rows.add(new DetailRow("", ""));

            ComparisonConfig config = settings.getConfig();
            CollectionConfig sourceConfig = config.getSourceConfig();
            CollectionConfig targetConfig = config.getTargetConfig();
            StyledString sourceDatabase = new StyledString(Connection2.formatDatabase(sourceConnection, settings.getConfig().getSourceConfig().getDatabaseName()));
            StyledString sourceCollection = new StyledString(Connection2.formatCollection(sourceConnection, settings.getConfig().getSourceConfig().getDatabaseName(), settings.getConfig().getSourceConfig().getCollectionName()));
            rows.add(new DetailRow("Source connection", sourceConnection.getConnectionInfo().getName()));
            rows.add(new DetailRow("Source server", sourceConnection.getConnectionInfo().toShortString()));
            rows.add(new DetailRow("Source database", sourceDatabase));
            rows.add(new DetailRow("Source collection", sourceCollection));
            // The query is flattened to one line by removing CR/LF and turning tabs into spaces.
            // For example, "{\n\t\"a\": 1\n}" becomes "{ \"a\": 1}".
            rows.add(new DetailRow("Source filter query", settings.getConfig().getSourceConfig().getFilterQuery().replace("\n", "").replace("\r", "").replace("\t", " ")));
            rows.add(new DetailRow("Source projection", settings.getConfig().getSourceConfig().getProjectionFields().replace("\n", "").replace("\r", "").replace("\t", " ")));

            StyledString targetDatabase = new StyledString(Connection2.formatDatabase(targetConnection, settings.getConfig().getTargetConfig().getDatabaseName()));
            StyledString targetCollection = new StyledString(Connection2.formatCollection(targetConnection, settings.getConfig().getTargetConfig().getDatabaseName(), settings.getConfig().getTargetConfig().getCollectionName()));
            rows.add(new DetailRow("", ""));

            rows.add(new DetailRow("Target connection", targetConnection.getConnectionInfo().getName()));
            rows.add(new DetailRow("Target server", targetConnection.getConnectionInfo().toShortString()));
            rows.add(new DetailRow("Target database", targetDatabase));
            rows.add(new DetailRow("Target collection", targetCollection));
            rows.add(new DetailRow("Target filter query", settings.getConfig().getTargetConfig().getFilterQuery().replace("\n", "").replace("\r", "").replace("\t", " ")));
            rows.add(new DetailRow("Target Projection", settings.getConfig().getTargetConfig().getProjectionFields().replace("\n", "").replace("\r", "").replace("\t", " ")));

            rows.add(new DetailRow("", ""));

            rows.add(new DetailRow("Match fields", config.describeMatchFields()));
            rows.add(new DetailRow("Compare fields", config.describeComparisonFields()));

            // The view gets the configs and the summary before its differences, then is reset to
            // its first page.
            differencesView.setCollectionConfigs(sourceConfig, targetConfig);
            differencesView.setComparisonConfig(config);
            differencesView.setDifferenceSummary(settings.getDifferenceSummary());

            overviewViewer.setInput(rows);

            differencesView.setDifferences(comparison.getDifferences());
            differencesView.setPage(0);

            multipleMatchesView.setMultipleMatches(settings.getMultipleMatches());

            // From here on the dispose listener no longer cancels the engine, because progressPane
            // is no longer on top.
            resultStack.topControl = resultsPane;
            // Initializes differencesView on a later resize if it is still not initialized after
            // the layout at the end of this method.
            addListener(SWT.Resize, event -> {
                if(!UiThread.isInitialized(differencesView)) {
                    differencesView.initialize();
                }
            });
            
            // On Linux the pane is packed and redrawn now, and the full layout is deferred to a
            // later turn of the event loop; other platforms lay out directly.
            if(OperatingSystem.isLinux()) {
            	resultsPane.pack();
            	resultsPane.getParent().redraw();
                resultsPane.getDisplay().asyncExec(() -> {
                    resultsPane.getParent().layout(true, true);
                }); 
            } else {
                layout(true, true);
            }
            
            if(!UiThread.isInitialized(differencesView)) {
                differencesView.initialize();
            }
        });
    }

    public Connection2 getSourceConnection() {
        return sourceConnection;
    }

    public Connection2 getTargetConnection() {
        return targetConnection;
    }

    public ComparisonConfig getComparisonConfig() {
        return comparisonConfig;
    }

    @Override
    public void resetTraversal() {
        tabLevel = FocusTarget.TOP_LEVEL_TAB;
    }

    /**
     * Returns false when the tab is disposed or at top level, so the caller handles the key. At
     * any other level the key is consumed, but only RESULTS_TAB actually moves to the previous
     * results page.
     */
    @Override
    public boolean traversePrevious() {
        if(isDisposed() || tabLevel == FocusTarget.TOP_LEVEL_TAB) {
            return false;
        }

        if(tabLevel == FocusTarget.RESULTS_TAB) {
            resultsPane.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
        }

        return true;
    }

    /**
     * Same as traversePrevious, but moves to the next results page.
     */
    @Override
    public boolean traverseNext() {
        if(isDisposed() || tabLevel == FocusTarget.TOP_LEVEL_TAB) {
            return false;
        }

        if(tabLevel == FocusTarget.RESULTS_TAB) {
            resultsPane.traverse(SWT.TRAVERSE_PAGE_NEXT);
        }

        return true;
    }
    
    
    /**
     * Each saved version stores the config differently. Version 1 stores the config object itself,
     * version 2 stores a map plus connection UUIDs, and version 3 stores the current map format.
     * Any other version throws IllegalArgumentException.
     */
    private static ComparisonConfig restoreConfig(SavedState state) {
        if(state.getVersion() == 1) {
            return (ComparisonConfig)state.get("comparisionConfigData");
        }
        if(state.getVersion() == 2) {
            return ComparisonConfig.fromMap((Map<String, Object>)state.get("comparisonConfigData"), UUID.fromString((String)state.get("sourceConnectionId")), UUID.fromString((String)state.get("sourceConnectionId")));
        }
        if(state.getVersion() == 3) {
            return ComparisonConfig.fromCurrentMap((Map<String, Object>)state.get("comparisonConfigData"));
        }
        throw new IllegalArgumentException("State version " + state.getVersion() + " is not supported.");
    }

    
	/**
	 * Null values are skipped, so a tab with no name saves no "configName", and the restore
	 * constructor then receives null. The config is written as a map under the key that
	 * restoreConfig reads for versions 2 and 3.
	 */
	public final SavedState createState() {
		SavedState state = new SavedState();
		if(configName != null) {
			state.put("configName", configName);
		}
	    if(comparisonConfig != null) {
	    	state.put("comparisonConfigData", comparisonConfig.toMap());
	    }
		
	    saveTabState(state);
	    saveConnectionIds(state);
		return state;
	}

    
	/**
	 * The ids are stored as UUID strings, which loadConnection parses back.
	 */
	private void saveConnectionIds(AbstractQueryBuilder state) {
		if(sourceConnection != null) {
			state.put("sourceConnectionId", sourceConnection.getId().toString());
		}
		if(targetConnection != null) {
			state.put("targetConnectionId", targetConnection.getId().toString());
		}
	}

	/**
	 * If the connection manager has no connection with this id, the tab content is disabled and
	 * null is returned, and the caller stores that null.
	 */
	private Connection2 loadConnection(AbstractQueryBuilder state, String key) {
		UUID connectionId = UUID.fromString((String) state.get(key));
		Connection2 connection = AppWindow.getInstance().getConnectionManager().findConnection(connectionId, false);
		if(connection != null) {
			return connection;
		}
		disableContent();
		return null;
	}
	
	/**
	 * Every state request builds a fresh SavedState from the tab's current values.
	 */
	@Override
    public AbstractQueryBuilder getState() {
    	return createState();
	}
}
