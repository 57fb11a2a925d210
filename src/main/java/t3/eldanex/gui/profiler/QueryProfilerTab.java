/*
 * Builds and drives an SWT tab that reads a database's system.profile collection and shows its
 * operations in two linked tables. A constructor creates the filter toolbar and a stacked area
 * that shows a spinner until a connection is applied, opening replica-set connections
 * asynchronously. refreshAfterConnect then loads the collection names, and refreshProfilerStatus
 * reads the profiling level and privileges off the UI thread. That status, kept in profilingStatus
 * and profilingInfo, decides the banner, the profiler switch and whether runGroupByQuery
 * aggregates grouped rows. setSelectedDocument switches the detail panes and runs runResultsQuery
 * for a group row, onDocumentSelected fills the query code and explain plan tabs, and captureState
 * saves what the restoring constructor reads back.
 */
package t3.eldanex.gui.profiler;

import com.mongodb.AggregationOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ScopeKind;
import t3.eldanex.gui.filter.QueryFilterPanel;
import t3.eldanex.gui.profiler2.ProfilerException;
import t3.eldanex.gui.profiler2.ProfilerFilterInspector;
import t3.eldanex.gui.profiler2.ProfilerMessage;
import t3.eldanex.gui.profiler2.Timeframe;
import t3.eldanex.gui.profiler3.ProfilerColumn;
import t3.eldanex.gui.profiler3.QueryProfilerQueries;
import t3.eldanex.gui.profiler3.ViewFlags;
import t3.eldanex.gui.querycode.TabKind;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.Tab;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.document.Document2;
import t3.utils.explain.ExplainPlan;
import t3.utils.explain2.ProfilerPlanTab;
import t3.utils.explain2.TabType;
import t3.utils.time.DateFormats;
import app.utils.gui.BusySpinner;
import app.utils.gui.SpinnerFactory;
import app.utils.gui.SpinnerImage;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.preferences.MessageType;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.mongoquery.PageRequest;
import t3.utils.schema.SchemaScanListener;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.StyleRangeUtils;
import t3.utils.swt.TabPane;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;
import t3.utils.ar.tabs.ConnectionTabContent;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.telemetry.TelemetryLogger;

/**
 * Stays in the loading view until a connection is applied, then in the results view; widgets are
 * created in init, so the fields below stay null on a tab that failed the feature check.
 */
public class QueryProfilerTab extends ConnectionTabContent implements Tab,SchemaScanListener{

	
	
	private ContentTabItem tabItem;

	
	/**
	 * Holds the connection the tab started with and the one it currently uses; it is null on a
	 * restored tab until restoreConnection delivers a connection, which captureState and
	 * getConnection test for.
	 */
	ConnectionState connection3;

	
	String databaseName;
	
	/**
	 * Only runGroupByQuery assigns this, so it is unset when the query code view is first given it
	 * as a target.
	 */
	private AggregateQuery profileQuery;

	
	
	/**
	 * Collection names appended by loadCollections, without system.profile, and passed to
	 * buildNamespaceMatch when the group-by filter is built.
	 */
	private final List<String> collectionNames = new ArrayList<String>();
	
	/**
	 * Flag value tested only through ViewFlags (modes A to D); it decides the banner text, whether
	 * the switch is enabled and whether profile data is queried.
	 */
	byte profilingStatus;
	
	/**
	 * Profiling settings read from the server; null after a NO_PERMISSION error, and then the
	 * banner and switch fall back to their defaults.
	 */
	ProfilerFilterInspector profilingInfo;
	
	 /**
	  * Starts true, but createProfilerControls sets it to false to match the preselected "Exact
	  * query" radio button; it picks both the group-by pipeline and the table columns.
	  */
	 boolean groupByQueryHash = true;
	

	/**
	 * Duration match from the last group-by query, reused by runResultsQuery so an entry list
	 * keeps the timeframe its group was built with.
	 */
	private Document durationFilterDocument;

	private QueryFilterPanel queryFilterPanel;
	
	/**
	 * Switches contentComposite between the spinner panel and the results composite; setStatusText
	 * writes only while the spinner panel is on top.
	 */
	private final org.eclipse.swt.custom.StackLayout stackLayout = new org.eclipse.swt.custom.StackLayout();
	
	private Composite contentComposite;
	private Composite loadingComposite;
	
	private BusySpinner loadingSpinner;
	
	private Label statusLabel;
	
	private Composite resultsComposite;
	
	private MessageBanner messageBanner;
			

	ProfilerSwitch profilerSwitch;

	Button exactQueryButton;

	Button queryShapeButton;

	Combo collectionCombo;

	Combo durationCombo;
	

	private ProfilerTable groupByTable;

	ProfilerTable resultsTable;

	private MongoShellProfilerTab queryCodeView;

	private ProfilerPlanTab explainPlanView;

	final ProfilingManager profilingStatusReader = new ProfilingManager();
	
	/**
	 * Each takes a Boolean and swaps its stack between the real pane and the placeholder; both are
	 * built in createMainArea.
	 */
	private Consumer queryCodeToggle;
	private Consumer resultsToggle;

	private static final String TAB_NAME = "QueryProfilerTab";

	/**
	 * State this tab was restored from, returned unchanged by captureState while connection3 is
	 * still null.
	 */
	private QueryProfilerTabFactory restoredState;

	
	/**
	 * Builds the tab for a live connection and then runs initialize().
	 */
	public static QueryProfilerTab open(Composite parent, Connection2 connection, String databaseName,ContentTabItem tab){
		QueryProfilerTab profilerTab = new QueryProfilerTab(parent, connection,databaseName,tab);
		profilerTab.initialize();
		return profilerTab;
	}
		

	
	/**
	 * After init passes the feature check and builds the widgets, starts connecting and ties the
	 * resulting future to the tab item's disposal.
	 */
	public QueryProfilerTab(Composite parent, Connection2 connection,String databaseName,ContentTabItem tab) {
		super(parent, SWT.NONE,connection);

		setLayout(LayoutFactory.grid().build());
		connection3 = new ConnectionState(connection);
		
		this.databaseName = databaseName;
		this.tabItem = tab;
		if (init()) {
			bindDisposeListener(startConnect());
		}
	}
	
	/**
	 * Lets the dispose listener reach this tab and the pending connection when the tab item
	 * closes.
	 */
	private void bindDisposeListener(ConnectionFuture connectFuture) {
		tabItem.addDisposeListener(new ProfilerDisposeListener(this,connectFuture));
		
	}
	
	/**
	 * Builds only the layout and leaves connection3 unset; the restoring constructor uses it and
	 * supplies the connection later.
	 */
	public QueryProfilerTab(Composite parent,String databaseName,ContentTabItem tab) {
		super(parent, SWT.NONE,null);

		setLayout(LayoutFactory.grid().build());
		
		this.databaseName = databaseName;
		this.tabItem = tab;
	}
	
	/**
	 * Returns false and marks the tab item failed when the profiler feature is not available, in
	 * which case no filter panel, tables or combos exist. On success the tab shows the spinner
	 * with "Connecting..." until refreshAfterConnect or a status read replaces it.
	 */
	private boolean init() {
		updateTitle();
		if (!AppInfo.isFeatureAvailable(getShell(), AppFeature.QUERY_PROFILER)) {
			if(!UiThread.isDisposed(tabItem)){
				tabItem.setFailed(true);
			}
			return false;
		}
		QueryProfilerQueries.logConnectionKind(connection3.getConnection());
		createFilterPanel(this,connection3.getConnection());
		createLoadingView(this);
		showLoadingPanel();
		setStatusText("Connecting...");
		return true;
	}
	

	/**
	 * For a replica set a separate connection is opened through ConnectionManager2 and the UI is
	 * updated when it completes; otherwise the current connection is applied at once and an
	 * already completed future is returned so callers can treat both paths alike.
	 */
	private ConnectionFuture startConnect() {
		if(connection3.getConnection().isReplicaSet()){
	        Connection3 replicaConnection=ConnectionManager2.getInstance().connect(connection3.getConnection().getConfig(), getParent().getShell(), true);
			ConnectionFuture connectFuture=new ConnectionOpener().open(replicaConnection, connection3);
			
			// Completion runs on another thread, so the UI work is posted to the UI thread and
			// skipped if the tab item was disposed meanwhile.
			connectFuture.getFuture().thenApply(result->{
				UiThread.runAsync(()->{
					
					if(UiThread.isDisposed(tabItem)){
						return;
					}
					
					// An error on the connection or on the replica members marks the tab failed
					// and leaves it on the spinner.
					if(result.hasError()){
						MessageDialogs.showError(getShell(),"Error connecting ", result.getError());
						if(null!=tabItem){
							tabItem.setFailed(true);
						}
					}else{
						if(result.getReplicaResult().hasError()){
							MessageDialogs.showError(getShell(),"Error connecting to replica members ", result.getReplicaResult().getErrorMessage());
							if(null!=tabItem){
								tabItem.setFailed(true);
							}
						}else{
							connection3.setConnection(result.getConnection());
							applyConnection(connection3.getActiveConnection());

							// Points the filter panel at each replica member in turn and reloads
							// its items and tree, so after the loop the panel holds the last
							// member in the list.
							for(Connection2 member:(List<Connection2>)result.getReplicaResult().getEntries()){
								queryFilterPanel.setConnection(member);
								queryFilterPanel.loadItems();
								queryFilterPanel.loadTree();
								queryFilterPanel.getParent().layout(true,true);
							}
							refreshAfterConnect();
						}
					}
					
				}
				);
				return result;
			}).exceptionally(e -> {
				return new ConnectionResult(e);
			});
			return connectFuture;
		}else{
            
			connection3.setConnection(connection3.getConnection());
			applyConnection(connection3.getActiveConnection());
			refreshAfterConnect();
			
			// The completed future carries an empty replica result so a caller checking
			// getReplicaResult() sees no replica data.
			ProfilerResult emptyResult=ProfilerResult.empty();
			CompletableFuture future=CompletableFuture.completedFuture(new ConnectionResult(connection3.getConnection(), emptyResult));
			return new ConnectionFuture(future);
		}
		
	}
	
	
	/**
	 * Restores a saved tab: the connection comes back through restoreConnection, after which init
	 * builds the widgets and, deferred, startConnect runs; on success the saved database, duration
	 * index, grouping mode and collection index are applied and the data reloaded.
	 */
	public QueryProfilerTab(QueryProfilerTabFactory state,TabContext context) {
		this((Composite) context.get("parent"),(String)state.get("database"),(ContentTabItem)context.get("tabItem"));
		this.restoredState = state;
		initConnectionState();
		restoreConnection(state, (Consumer<Connection2>) connection -> {	
			connection3 = new ConnectionState(connection);
		    if (!init()) {
		    	return;
		    }
		    layout(true,true);
		    deferRunnable(()->{
		    	ConnectionFuture connectFuture=startConnect();
		    	bindDisposeListener(connectFuture);
		    	// This listens on the same future as startConnect's own handler, so both react to
		    	// one connection result.
		    	connectFuture.getFuture().thenAccept(result->{
		    		UiThread.runAsync(()->{
		    			if(UiThread.isDisposed(tabItem)){
							return;
						}
		    			// Skips restoring the saved selections if either the connection or the
		    			// replica members failed.
		    			boolean hasError=result.hasError()||result.getReplicaResult().hasError();
		    			if(!hasError){
		    				connection3.setConnection(result.getConnection());
		    		    	queryFilterPanel.setDocumentDocument(connection3.getActiveConnection());
		    		    	setConnectionAndDatabase(connection3.getActiveConnection(), (String)state.get("database"));
		    		    	
		    		    	// The combo values were stored as selection indexes by captureState,
		    		    	// so they are reselected by position.
		    		    	durationCombo.select((Integer)state.get("resultsForCombo"));
		    		    	
		    		    	// The radio buttons are set from the restored flag here because
		    		    	// createProfilerControls had preselected "Exact query".
		    		    	groupByQueryHash=(Boolean)state.get("isGroupByQueryHash");
		    		    	exactQueryButton.setSelection(!groupByQueryHash);
		    		    	queryShapeButton.setSelection(groupByQueryHash);
		    		    	
		    		    	loadCollections((Integer)state.get("collectionCombo"));
		    		    	refresh();
		    			}
		    		});
		    	}).exceptionally(e -> {
					UiThread.runAsync(()->MessageDialogs.showError(getShell(), "Error connectiong", e));
					return null;
				});

		    });
			 
			
		});
		
	}

	/**
	 * Titles the tab "Query Profiler", adding " - " and the database name when one is set, for
	 * example "Query Profiler - sales".
	 */
	public void updateTitle() {
		if(UiThread.isDisposed(getTabItem())) {
			return;
		}
		final StyledString string = new StyledString("Query Profiler");
		if (StringUtils.isNotBlank(databaseName)) {
			string.append(" - " + databaseName);
		}
		getTabItem().setTitle(string);
	}
	

	/**
	 * Puts the filter panel in a two-column toolbar row that grabs horizontal space only, above
	 * the stacked content area.
	 */
	private void createFilterPanel(Composite parent,Connection2 connection) {
		final Composite toolbar = new Composite(parent, SWT.NONE);
		toolbar.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		toolbar.setLayout(LayoutFactory.grid().margins(0,0, 5, 0).spacing(8,0).numColumns(2).build());		
        
		queryFilterPanel = QueryFilterPanel.create(toolbar, connection, databaseName,  null, ScopeKind.NONE, false);
		queryFilterPanel.setLayoutData(GridDataBuilder.create().grab(true, false).build());

	}
	
	
	/**
	 * Loads the filter panel for the given connection and registers its callbacks; both callbacks
	 * reset the view to the spinner, clear the tables and rerun refreshAfterConnect and refresh
	 * for the new connection or database.
	 */
	private void applyConnection(Connection2 connection) {
		queryFilterPanel.setConnection(connection);
		queryFilterPanel.loadItems();
		queryFilterPanel.loadTree();
		queryFilterPanel.getParent().layout(true,true);
		
		// Takes the connection chosen in the panel, pushes the current databaseName back into the
		// panel, and stops before reloading when the feature is unavailable.
		queryFilterPanel.setOnConnectSuccess(() -> {
			connection3.setConnection(queryFilterPanel.getConnection());
			if (!AppInfo.isFeatureAvailable(getShell(), AppFeature.QUERY_PROFILER)) {
				return;
			}

			showLoadingPanel();
			clearResults();
			queryFilterPanel.setDatabaseName(databaseName);
			
			
			setConnectionAndDatabase(connection3.getActiveConnection(), databaseName);
			refreshAfterConnect();
			refresh();	
			
			notifyChanged();
		});

		// Takes the database chosen in the panel first, so the title and queries that follow use
		// it.
		queryFilterPanel.setOnDatabaseChange(() -> {
			databaseName = queryFilterPanel.getDatabaseName();
			if (!AppInfo.isFeatureAvailable(getShell(), AppFeature.QUERY_PROFILER)) {
				return;
			}

			showLoadingPanel();
			clearResults();
			setConnectionAndDatabase(connection3.getActiveConnection(), databaseName);
			refreshAfterConnect();
			refresh();
			notifyChanged();
		});
		queryFilterPanel.getParent().layout(true,true);
	}


	private void setStatusText(String s) {
		if (UiThread.isDisposed(statusLabel)) {
			return;
		}
		// Status text belongs to the spinner panel; once the results view is on top the call is
		// ignored.
		if (stackLayout.topControl == loadingComposite) {
			statusLabel.setText(s);
			statusLabel.getParent().getParent().layout(true, true);
		}
	}

	
	/**
	 * Both panels are children of contentComposite under stackLayout; the spinner panel starts on
	 * top and spinning until showResultsPanel stops it.
	 */
	private void createLoadingView(Composite parent) {
		stackLayout.marginHeight = 0;
		stackLayout.marginWidth = 8;

		this.contentComposite = new Composite(parent, SWT.NONE);
		contentComposite.setLayoutData(GridDataBuilder.create().hint(4, 4).grab(true, true).build());
		contentComposite.setLayout(stackLayout);

		this.loadingComposite = createSpinnerPanel(contentComposite);
		this.createMainArea(contentComposite);
		this.loadingSpinner.start();
		this.stackLayout.topControl = loadingComposite;
		this.contentComposite.layout();

	}
	
	/**
	 * Stacks the 64x64 spinner above the status label; the label starts empty and is filled by
	 * setStatusText.
	 */
	private Composite createSpinnerPanel(Composite parent) {
		final Composite loadingPanel = new Composite(parent, SWT.NONE);
		loadingPanel
				.setLayout(LayoutFactory.fill().margins(0, 0, 8, 8).sizeHint(SWT.DEFAULT, 20).build());
		loadingPanel.setLayoutData(GridDataBuilder.createFill().grab(true, true)
				.hint(SWT.CENTER, SWT.CENTER).build());

		final Composite spinnerContainer = new Composite(loadingPanel, SWT.NONE);
		spinnerContainer.setLayout(LayoutFactory.row().spacing(0, 0).build());
		spinnerContainer.setLayoutData(
				GridDataBuilder.createFill().grab(true, true).hint(SWT.CENTER, SWT.END).build());
		// spinner center aligned
		loadingSpinner = SpinnerFactory.create(spinnerContainer, SWT.NONE, SpinnerImage.Spinner64x64);

		// spinner text
		final Composite statusPanel = new Composite(loadingPanel, SWT.NONE);
        
		statusPanel.setLayout(LayoutFactory.fill().build());
		statusPanel.setLayoutData(GridDataBuilder.createFill().grab(true, true).hint(SWT.CENTER, SWT.BEGINNING).build());

		statusLabel = new Label(statusPanel, SWT.NONE);

		statusLabel.setLayoutData(GridDataBuilder.createFill().hint(4, 4).grab(true, false).build());

		return loadingPanel;
	}

	
	
	/**
	 * Lays out, top to bottom, the hidden message banner, the group-by panel with the profiler
	 * controls above the group table, and a two-column detail panel with the entries list beside
	 * the query detail tabs.
	 */
	private void createMainArea(Composite parent) {

		this.resultsComposite = new Composite(parent, SWT.NONE);
		resultsComposite
				.setLayout(LayoutFactory.grid().spacing(0, 0).sizeHint(0, 8).margins(0, 0, 0, 0).build());
		resultsComposite.setLayoutData(GridDataBuilder.create().hint(4, 4).grab(true, true).build());

		
		final Composite messagePanel = new Composite(resultsComposite, SWT.NONE);
		messagePanel
				.setLayout(LayoutFactory.grid().spacing(0, 0).sizeHint(0, 0).margins(0, 0, 0, 0).build());
		messagePanel.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		createMessageBanner(messagePanel);
		
		// Group by table
		final Composite groupByPanel = new Composite(resultsComposite, SWT.BORDER);
		groupByPanel
				.setLayout(LayoutFactory.grid().spacing(0, 0).sizeHint(0, 0).margins(0, 0, 0, 0).build());
		// The group and detail panels share the height by their hints, not by their contents; the
		// group panel's hint leaves its list about as high as the entries list.
		groupByPanel.setLayoutData(GridDataBuilder.create().hint(SWT.DEFAULT, 120).grab(true, true).build());
		createProfilerControls(groupByPanel);
		UiThread.configureComposite(groupByPanel);
		
		createGroupByTable(groupByPanel);
		
		final Composite resultDetailPanel = new Composite(resultsComposite, SWT.NONE);
		resultDetailPanel.setLayout(LayoutFactory.grid().numColumns(2).equalWidth(true).spacing(0, 0).sizeHint(8, 0)
				.margins(0, 0, 0, 8).build());

		resultDetailPanel.setLayoutData(GridDataBuilder.create().hint(SWT.DEFAULT, 0).grab(true, true).build());

		createResultsArea(resultDetailPanel);
		createQueryCodeArea(resultDetailPanel);
	}
	
	/**
	 * Starts with the placeholder on top; resultsToggle shows the entries table for true and the
	 * placeholder for false.
	 */
	private void createResultsArea(Composite parent) {

		final StackLayout layout = new StackLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		final Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		container.setLayout(layout);

		final Composite tablePanel = createResultsTable(container);
		final Composite placeholder = createPlaceholder(container);
		layout.topControl = placeholder;

		this.resultsToggle = (Consumer<Boolean>) (show) -> {
			layout.topControl = show.booleanValue() ? tablePanel : placeholder;
			tablePanel.layout(true, true);
		};

		this.resultsToggle.accept(false);
	}

	/**
	 * Same stacking as createResultsArea, but for the query code and explain plan tabs.
	 */
	private void createQueryCodeArea(Composite parent) {
		final org.eclipse.swt.custom.StackLayout layout = new org.eclipse.swt.custom.StackLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;

		final Composite messagePanel = new Composite(parent, SWT.NONE);
		messagePanel.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		messagePanel.setLayout(layout);

		final Composite detailTabs = createDetailTabs(messagePanel);
		final Composite placeholder = createPlaceholder(messagePanel);
		layout.topControl = placeholder;

		this.queryCodeToggle = (Consumer<Boolean>) (show) -> {
			layout.topControl = show.booleanValue() ? detailTabs : placeholder;
			messagePanel.layout(true, true);
		};

		this.queryCodeToggle.accept(false);
	}
	
	
	/**
	 * Info icon and hint text shown in a detail pane until a row is selected.
	 */
	public Composite createPlaceholder(Composite parent) {

		final Composite panel = new Composite(parent, SWT.BORDER);
		panel.setLayout(LayoutFactory.grid().build());
		panel.setLayoutData(GridDataBuilder.create().hint(4, 4).grab(true, true).build());

		final Label image = new org.eclipse.swt.widgets.Label(panel, org.eclipse.swt.SWT.NONE);
		image.setLayoutData(
				GridDataBuilder.create().hint(SWT.CENTER, SWT.END).grab(true, true).build());
		image.setImage(IconManager.getIcon(IconKey.Info));

		final Label message = new org.eclipse.swt.widgets.Label(panel, org.eclipse.swt.SWT.NONE);
		message.setLayoutData(GridDataBuilder.create().hint(SWT.CENTER, SWT.BEGINNING).grab(true, true).build());
		message.setText("Select a result from the table above to see data here.");
		return panel;
	}
	
	/**
	 * The banner starts hidden; updateStatusMessage and showProfilerMessage set its type, text and
	 * dismissibility and show it.
	 */
	private void createMessageBanner (Composite parent) {
		messageBanner = new MessageBanner(parent,MessageType.INFO);
		messageBanner.hide();
	}

	/**
	 * Builds the row with the "Profiler" label, the on/off switch, the info tooltip and the "Group
	 * by" radio buttons; the switch starts unchecked and is set from the server status by
	 * updateToggleState.
	 */
	private void createProfilerControls(Composite parent) {
		final Composite controlsRow = new Composite(parent, SWT.NONE);
		controlsRow.setLayout(LayoutFactory.row().spacing(0, 0).margins(8, 8, 5, 5).numColumns(4).build());
		controlsRow.setLayoutData(GridDataBuilder.createFill().hint(4, 4).grab(true, false).build());

		final Label label = new Label(controlsRow, SWT.NONE);
		label.setText("Profiler");

		profilerSwitch = new ProfilerSwitch(controlsRow, SWT.NONE);
		profilerSwitch.setChecked(false);
		profilerSwitch.addListener(new ProfilerSwitchListener(this));

		final ToolBar infoToolbar = WidgetFactory.INFO_TOOLBAR.create(controlsRow);
		infoToolbar.setLayoutData(
				GridDataBuilder.createFill().hint(SWT.LEFT, SWT.CENTER).grab(false, false).build());
		UiThread.setToolItemTooltip(infoToolbar, ProfilerMessage.QUERY_PROFILER_INFO_MESSAGE.getMessage(), 200);

		
		final Composite toggles = new Composite(controlsRow, SWT.NONE);
		toggles.setLayoutData(GridDataBuilder.create().grab(true, true).hint(SWT.END, SWT.CENTER).build());
		toggles.setLayout(LayoutFactory.grid().numColumns(3).build());

		(new Label(toggles, SWT.NONE)).setText("Group by:");

		this.exactQueryButton = new Button(toggles, SWT.RADIO);
		this.exactQueryButton.setLayoutData(GridDataBuilder.create().build());
		this.exactQueryButton.setText("Exact query");
		exactQueryButton.setSelection(true);
		groupByQueryHash = false;
		this.exactQueryButton.addSelectionListener(new ProfilerToggleListener(this));

		this.queryShapeButton = new Button(toggles, SWT.RADIO);
		this.queryShapeButton.setLayoutData(GridDataBuilder.create().build());
		this.queryShapeButton.setText("Query shape");
		queryShapeButton.setSelection(false);
		this.queryShapeButton.addSelectionListener(new QueryShapeListener(this));

	}
	
	/**
	 * Logs telemetry for a failed profiler change: check true logs the failed turn-on for db,
	 * false the failed turn-off.
	 */
	final void logProfilerChange(boolean check, String db) {
		if (check) {
			TelemetryLogger.INSTANCE.logQueryProfilerOnFailed(db);
		} else {
			TelemetryLogger.INSTANCE.logQueryProfilerOffFailed(db);
		}
	}
	
	/**
	 * The container spans two columns of the group-by panel so the table runs under the whole
	 * controls row.
	 */
	private void createGroupByTable(Composite parent) {
		final Composite tableContainer = new Composite(parent, SWT.NONE);
		tableContainer.setLayout(LayoutFactory.grid().build());
		tableContainer.setLayoutData(GridDataBuilder.create().hint(4, 4).span(2, 1).grab(true, true).build());

		this.groupByTable = new GroupByTable(this,tableContainer, connection3.getActiveConnection(), TableType.GROUP_BY_TABLE);
	}
	

	private Composite createResultsTable(Composite parent) {
		final Composite tableContainer = new Composite(parent, SWT.BORDER);
		tableContainer.setLayout(LayoutFactory.grid().build());
		tableContainer.setLayoutData(GridDataBuilder.create().hint(4, 4).grab(true, true).build());

		this.resultsTable = new ResultsTable(this, tableContainer,connection3.getActiveConnection(), TableType.RESULTS_TABLE);

		return tableContainer;
	}
	

	/**
	 * Adds the "Query Code" and "Explain plan" tabs; the explain plan view is also kept in
	 * explainPlanView for showExplainPlan.
	 */
	private Composite createDetailTabs(Composite parent) {
		final TabPane tabFolder = new TabPane(parent, true);
		tabFolder.setLayoutData(GridDataBuilder.create().hint(4, 4).grab(true, true).build());

		final Composite queryCodePanel = createQueryCodeView(tabFolder);
		tabFolder.addTab("Query Code", queryCodePanel);

		final Composite diagnosticsPanel = explainPlanView=new ProfilerPlanTab(tabFolder, TabType.QUERY_PROFILER);
		tabFolder.addTab("Explain plan", diagnosticsPanel);
		tabFolder.addSelectionListener(new ExplainPlanSelectionListener(this));
		return tabFolder;
	}
	

	/**
	 * Builds the collection, aggregation and shell items before setting the target; showQueryCode
	 * later updates the aggregation and collection items for each selection.
	 */
	private Composite createQueryCodeView(Composite parent) {
		this.queryCodeView = new MongoShellProfilerTab(parent, SWT.NONE, TabKind.QUERY_PROFILER);

		queryCodeView.setLayout(LayoutFactory.row().numColumns(1).equalWidth(false).sizeHint(0, 5).spacing(8, 5)
				.margins(0, 0, 0, 0).build());

		queryCodeView.setLayoutData(GridDataBuilder.createFill().hint(4, 4).grab(true, true).build());
		queryCodeView.setEditorLayoutData(GridDataBuilder.createFill().hint(4, 4).grab(true, true).build());

		queryCodeView.createCollectionItem();
		queryCodeView.createAggregationItem();
		queryCodeView.createShellItem();
		queryCodeView.setTarget(profileQuery);

		return queryCodeView;
	}
	
	
	/**
	 * Rebuilds both tables' columns; the group-by columns depend on groupByQueryHash, so this must
	 * run after the grouping mode changes. showResultsPanel calls it each time the results view is
	 * shown.
	 */
	private void refreshTables() {
		
		groupByTable.clearColumns();
		groupByTable.setColumns(ProfilerColumn.getGroupByTableColumns(groupByQueryHash));

		resultsTable.clearColumns();
		resultsTable.setColumns(ProfilerColumn.getResultsTableColumns());
	}
	

	/**
	 * With no active connection only the title, layout and change notice are updated; with one,
	 * the collections are listed from index 0 and the profiling status read with telemetry
	 * logging.
	 */
	private void refreshAfterConnect() {
		updateTitle();
		if(null!=connection3.getActiveConnection()){
			setStatusText("Connecting to " + connection3.getActiveConnection().getName());
			
			loadCollections(0);
			
			refreshProfilerStatus(true);
		}

		this.layout(true, true);
		notifyChanged();
	}

	
	/**
	 * The tables may not exist yet, so each is updated only if already created.
	 */
	private void setConnectionAndDatabase(Connection2 connection, String databaseName) {
		this.connection3.setConnection(connection);
		this.databaseName = databaseName;
		if (null != groupByTable) {
			groupByTable.setConnection(connection);
		}
		if (null != resultsTable) {
			resultsTable.setConnection(connection);
		}
	}
	
	
	/**
	 * Rebuilds the combo synchronously on the UI thread with "All collections" at index 0 followed
	 * by every collection except system.profile. A failed listing leaves only that first item, and
	 * selectedIndex then picks by position; the restore path passes the saved index.
	 */
	private void loadCollections(int selectedIndex) {
		if (null == connection3.getActiveConnection()) {
			return;
		}
		UiThread.runSync(() -> {
			if (UiThread.isDisposed(collectionCombo)) {
				return;
			}
			collectionCombo.setItems(new String[] { "All collections" });
			try {
				final List<String> names = connection3.getActiveConnection().listCollectionNames(databaseName, true);
				if (CollectionUtils.isNotEmpty(names)) {
					for (String name : names) {
						if (!"system.profile".equals(name)) {
							this.collectionNames.add(name);
							this.collectionCombo.add(name);
						}
					}
				}
				
				
			} catch (Exception e) {
				//Ignore
			}
			collectionCombo.select(selectedIndex);
		});
	}

	/**
	 * Takes the filter panel's connection and database when both are set, then stops with an error
	 * banner on a sharded cluster. Otherwise the status is read off the UI thread and applied on
	 * it.
	 */
	public void refreshProfilerStatus(final boolean logTelemetry) {
		if (!UiThread.isDisposed(queryFilterPanel) && null != queryFilterPanel.getConnection()
				&& null != queryFilterPanel.getDatabaseName()) {
			setConnectionAndDatabase(queryFilterPanel.getConnection(), queryFilterPanel.getDatabaseName());
		}


		if (connection3.getActiveConnection().isShardedCluster()) {
			showResultsPanel();
			showProfilerMessage(ProfilerMessage.SHARDED_NOT_SUPPORTED);
			return;
		}
		
		CompletableFuture.supplyAsync(this::fetchProfilingStatus).thenAccept((status) -> UiThread.runAsync(() -> {
			// If the tab was disposed while the status was read, only the controls are re-enabled
			// and nothing else is touched.
			if (UiThread.isDisposed(resultsComposite)) {
				setControlsEnabled(true);
				return;
			}

			this.profilingStatus = status.profilingStatus;
			this.profilingInfo = status.profilingInfo;

			showResultsPanel();

			// An unreadable status clears the view and falls through; UNSUPPORTED disables the
			// filter panel and stops; NO_PERMISSION forces MODE_A and drops the settings. Any
			// other error falls through unchanged.
			if (status.hasError()) {
				final Throwable e = status.getError();
				final ProfilerMessage profilerError = e instanceof ProfilerException
						? ((ProfilerException) e).getProfilerError()
						: null;
				if (profilerError == ProfilerMessage.UNABLE_TO_GET_PROFILING_STATUS) {
					clearResults();
					updateStatusMessage();
				} else if (profilerError == ProfilerMessage.UNSUPPORTED) {
					showProfilerMessage(ProfilerMessage.UNSUPPORTED);
					queryFilterPanel.setEnabled(false);//disable the connection / disable db selection
					return;
				} else if (profilerError == ProfilerMessage.NO_PERMISSION) {
					profilingStatus = ViewFlags.MODE_A;
					profilingInfo = null;
					clearResults();
					updateStatusMessage();
				}

			}

			// Profile data is queried only in MODE_D or MODE_B; other modes just reset the
			// selection, which also refreshes the banner. Either way the switch shows the level read.
			if (ViewFlags.isModeD(status.profilingStatus) || ViewFlags.isModeB(status.profilingStatus)) {
				updateToggleState();
				runGroupByQuery();
			} else {
				setSelectedDocument(null);
			}

			// Only refreshAfterConnect passes true, so permission telemetry is logged per
			// connection or database change and not on every status refresh.
			if (logTelemetry) {
				QueryProfilerQueries.logProfilerPermission(status.profilingStatus);
			}

			notifyChanged();
			
			
		})).exceptionally((e) -> {
			UiThread.runAsync(() -> MessageDialogs.showError(getShell(), "Error", e));
			return null;
		});
	}

	
	/**
	 * Runs off the UI thread and never throws: a failure is logged and returned inside the result,
	 * so the UI callback always runs and reads hasError.
	 */
	private ProfilingStatusResult fetchProfilingStatus() {
		try {
			final byte privileges = profilingStatusReader.computeRequiredPrivileges(connection3.getActiveConnection(),
					databaseName);
			final ProfilerFilterInspector info = profilingStatusReader.getProfilingStatus(connection3.getActiveConnection(),
					databaseName);
			return new ProfilingStatusResult(privileges, info);

		} catch (Exception e) {
			Logger.error(e);
			return new ProfilingStatusResult(e);
		}

	}

	
	/**
	 * Picks the first case that applies: mode C, mode B with profiling on, mode B with profiling
	 * off, mode A, profiling on with an empty group table, and otherwise the reader's status text.
	 * Modes C and A also disable the controls and group selection, and with no message the banner
	 * is hidden.
	 */
	final void updateStatusMessage() {
		StyledString message = null;
		boolean dismissable = false;
		if (ViewFlags.isModeC(profilingStatus)) {
			disableResults();
			//not enough privilege to profiling but can config
			message = ProfilerMessage.PERMISSION_TO_CONFIGURE_AND_NO_PERMISSION_TO_VIEW.getStyledFullMessage();
			dismissable = true;
			messageBanner.setType(MessageType.WARNING);
		} else if (ViewFlags.isModeB(profilingStatus) && null != profilingInfo && profilingInfo.isEnabled()) {
			message = ProfilerMessage.NO_PERMISSION_TO_TURN_OFF.getStyledFullMessage();
			dismissable = true;
			messageBanner.setType(MessageType.WARNING);
		} else if (ViewFlags.isModeB(profilingStatus) && null != profilingInfo && !profilingInfo.isEnabled()) {
			message = ProfilerMessage.NO_PERMISSION_TO_TURN_ON.getStyledFullMessage();
			dismissable = true;
			messageBanner.setType(MessageType.WARNING);
		} else if (ViewFlags.isModeA(profilingStatus)) {
			message = ProfilerMessage.NO_PERMISSION.getStyledFullMessage();
			dismissable = true;
			messageBanner.setType(MessageType.WARNING);
			disableResults();
		} else if (null != profilingInfo && profilingInfo.isEnabled() && !groupByTable.hasRows()) {
			// check if any item for that timeframe
			if(!UiThread.isDisposed(durationCombo)) {
				final String text = durationCombo.getText();

				final String timeframe = Timeframe.getDurationFilter(text).getMessage();
				final String shortMessage = ProfilerMessage.ON_READ_AND_WRITE_NO_SLOW_QUERY_MATCHING_WITH_TIMEFRAME
						.getShortMessage();
				final String modifiedMessage = String.format(shortMessage, timeframe);
				message = new StyledString();
				message.append(modifiedMessage).append(" ");
				message.append(ProfilerMessage.ON_READ_AND_WRITE_NO_SLOW_QUERY_MATCHING_WITH_TIMEFRAME.getMessage());
				StyleRangeUtils.applyHighlight(message, QueryProfilerQueries.createHighlightStyle(modifiedMessage));
			}
			// Unlike the warning cases, this info message is not dismissible.
			messageBanner.setType(MessageType.INFO);
		} else if (null != profilingInfo) {
			message = profilingStatusReader.getStatusMessage(profilingInfo);
			dismissable = true;
			messageBanner.setType(MessageType.WARNING);
		}

		if (null != message) {
			messageBanner.setDismissible(dismissable);
			messageBanner.setMessage(message);
			messageBanner.show();
		} else {
			messageBanner.hide();
		}
		resultsComposite.layout(true, true);
	}
	
	/**
	 * Disables the controls and the group table's selection so rows can't be opened without view
	 * permission.
	 */
	private void disableResults() {
		setControlsEnabled(false);
		if (null != groupByTable) {
			groupByTable.disableSelection();
		}
	}

	
	/**
	 * Shows a fixed error that cannot be dismissed and disables the controls and the switch; it is
	 * used for the sharded and unsupported cases and logs the unsupported-server telemetry for
	 * both.
	 */
	private void showProfilerMessage(ProfilerMessage profilerMessage) {
		TelemetryLogger.INSTANCE.logQueryProfilerUnsupportedServer();
		StyledString message = profilerMessage.getStyledFullMessage();
		messageBanner.setType(MessageType.ERROR);
		setControlsEnabled(false);
		profilerSwitch.setEnabled(false);
		if (null != message) {
			messageBanner.setDismissible(false);
			messageBanner.setMessage(message);
			messageBanner.show();
		}
		
		resultsComposite.layout(true, true);
	}
	
	/**
	 * The switch shows whether profiling is on, unchecked when no settings were read, and is
	 * enabled only in modes D and C; in any other level it keeps its previous enabled state.
	 */
	final void updateToggleState() {
		if (null != profilingInfo) {
			profilerSwitch.setChecked(profilingInfo.isEnabled());
		} else {
			profilerSwitch.setChecked(false);
		}

		if (ViewFlags.isModeD(profilingStatus)) {
			profilerSwitch.setEnabled(true);
		} else if (ViewFlags.isModeC(profilingStatus)) {
			profilerSwitch.setEnabled(true);
		} else if (ViewFlags.isModeB(profilingStatus)) {
			profilerSwitch.setEnabled(false);
		} else if (ViewFlags.isModeA(profilingStatus)) {
			profilerSwitch.setEnabled(false);
		}
		
		profilerSwitch.redraw();
	}
	
	/**
	 * Null hides both detail panes behind their placeholders; a row shows them. Either way the
	 * banner and switch are refreshed and the entries query rerun, and a null row just empties the
	 * entries table.
	 */
	final void setSelectedDocument(Document2 document) {
		if (null == document) {
			resultsToggle.accept(false);
			this.queryCodeToggle.accept(false);
		} else {
			resultsToggle.accept(true);
			this.queryCodeToggle.accept(true);
		}
		
		updateStatusMessage();
		updateToggleState();
		runResultsQuery(document);
	}
	

	
	/**
	 * Null clears the query code; a row whose operation can't be built leaves the previous code
	 * showing. The explain plan is updated in every case.
	 */
	public void onDocumentSelected(Document2 document) {
		if (null == document) {
			showQueryCode((PageRequest)null);
		} else {
			final PageRequest operation = QueryProfilerQueries.createOperation(connection3.getActiveConnection(), databaseName,
					document);
			if (null != operation) {
				showQueryCode(operation);
			}
		}
		showExplainPlan(document);
	}

	
	/**
	 * Builds the pipeline as namespace and duration matches followed by the group stages for the
	 * server version and grouping mode, and runs it as an aggregation on system.profile in the
	 * current database. The query is stored in profileQuery before the group table is emptied and
	 * reloaded.
	 */
	public void runGroupByQuery() {
		try {
			final List<org.bson.Document> filters = new ArrayList();
			filters.addAll(buildFilterDocuments());
			filters.addAll(QueryProfilerQueries.getPipeline(connection3.getActiveConnection().getServerVersion(),(groupByQueryHash) ? QueryProfilerQueries.groupByQueryHash()
					: QueryProfilerQueries.groupByQuery()));
			profileQuery = AggregateQuery.of(databaseName, "system.profile", filters, AggregationOptions.builder().build());
			
			if(CollectionUtils.isNotEmpty(filters)) {
				Logger.debug("Group by table query : ["+StringUtils.join(filters.stream().map(document->document.toJson()).toList(),",")+"]");
			}
			groupByTable.removeAllItems();
			groupByTable.setQuery(profileQuery);
			groupByTable.loadRange(groupByTable.getRowCount(), 0);
		} catch (Exception e) {
			Logger.error("Query profiler failed to retrieve documents : ", e);
			if(!UiThread.isDisposed(getShell())) {
				MessageDialogs.showError(getShell(), "Retrieve Documents", "Couldn't retrieve documents" + e.getMessage());
			}
			setControlsEnabled(true);
		}
	}
	

	/**
	 * Builds the entries query for one group row: an exact namespace match from the row's "ns",
	 * the duration match, the hash or operation matches for the grouping mode, then a timestamp
	 * sort. At most 1000 entries are requested.
	 */
	private void runResultsQuery(Document2 filter) {
		if (!AppInfo.isFeatureAvailable(getShell(), AppFeature.QUERY_PROFILER)) {
			return;
		}

		// No connection or no row selected leaves the entries table empty.
		if (null == connection3.getActiveConnection() || null == filter) {
			resultsTable.clearItems();
			return;
		}

		final String namespace = (String) filter.getField("ns").getValue();

		final List<org.bson.Document> filters = new ArrayList();

		final org.bson.Document nsFilter = QueryProfilerQueries.buildNamespaceEqualsMatch(namespace);
		if (null != nsFilter) {
			filters.add(nsFilter);
		}

		// Prefers the match saved by the last group-by query so the entries use the timeframe
		// their group was built with; the combo is read only when none was saved.
		if (null != durationFilterDocument) {
			filters.add(durationFilterDocument);
		} else {
			org.bson.Document durationFilter = QueryProfilerQueries.buildDurationMatch(durationCombo.getText());
			if (null != durationFilter) {
				filters.add(durationFilter);
			}
		}

		if (groupByQueryHash) {
			filters.addAll(QueryProfilerQueries.buildQueryHashMatches(connection3.getActiveConnection().getServerVersion(), filter));
		} else {
			final List opMatches = QueryProfilerQueries.buildOperationMatches(connection3.getActiveConnection().getServerVersion(),
					filter);
			// When no operation match can be built the entries table keeps its previous query and
			// rows.
			if (null == opMatches) {
				return;
			}

			filters.addAll(opMatches);
		}

		filters.add(QueryProfilerQueries.sortByTimestamp());
		final AggregateQuery aggQuery = AggregateQuery.of(databaseName, "system.profile",
				filters, AggregationOptions.builder().build());
		
		if(CollectionUtils.isNotEmpty(filters)) {
			Logger.debug("Results table query : ["+StringUtils.join(filters.stream().map(document->document.toJson()).toList(),",")+"]");
		}

		resultsTable.setQuery(aggQuery);
		resultsTable.loadRange(1000, 0);

	}
	

	
	/**
	 * Skipped once the view is disposed; a null query is passed through to clear the shown code.
	 */
	private void showQueryCode(PageRequest query) {
		if (UiThread.isDisposed(queryCodeView)) {
			return;
		}
		queryCodeView.setTarget(query);
		queryCodeView.updateAggregationItem();
		queryCodeView.updateCollectionItem();
		queryCodeView.layout(true, true);
	}
	

	/**
	 * Without a row, an empty plan with a warning is shown and then cleared. With execStats true
	 * the plan is built from the row and labelled with its "ts" time; otherwise a placeholder plan
	 * flagged unavailableQueryPlan is shown with a warning.
	 */
	private void showExplainPlan(Document2 filter) {
		if (UiThread.isDisposed(explainPlanView) || null == connection3.getActiveConnection()) {
			return;
		}
		
		if (null == filter) {
			explainPlanView.showPlan(ExplainPlan.create(new org.bson.Document(), connection3.getActiveConnection().getServerInfo()));
			explainPlanView.showMessage("No data available to show the explain plan." ,MessageType.WARNING.getBackgroundColor());
			explainPlanView.clearPlan();
			return;
		}

		if (null != filter.getField("execStats") && filter.getField("execStats").isTrue()) {
			final ExplainPlan context = ExplainPlan
					.create(QueryProfilerQueries.buildQueryPlanDocument(databaseName, filter), connection3.getActiveConnection().getServerInfo());

			explainPlanView.showPlan(context);
			final String formattedTime = DateFormats.TIMESTAMP_FORMAT
					.format(filter.getField("ts").getValue());
			explainPlanView.showMessage("Query plan and execution statistics when the query ran at " + formattedTime ,MessageType.INFO.getBackgroundColor());
		} else {
			final ExplainPlan context = ExplainPlan.create(
					new org.bson.Document().append("unavailableQueryPlan", true),
					connection3.getActiveConnection().getServerInfo());
			
			explainPlanView.showPlan(context);
			String message="The query plan is not available for this query.";
				
			explainPlanView.showMessage(message, MessageType.WARNING.getBackgroundColor());
		}
		
	}
	
	
	/**
	 * Turns the switch off and then lets updateToggleState enable it again in modes D and C, so
	 * the switch follows the last profiling level read rather than staying disabled.
	 */
	private void clearResults() {
		groupByTable.clearItems();
		resultsTable.clearItems();
		showResultsPanel();
		profilerSwitch.setEnabled(false);
		updateToggleState();
	}

	
	/**
	 * Each control is checked for disposal because this also runs from async callbacks after the
	 * tab may have closed.
	 */
	final void setControlsEnabled(boolean value) {
		if (!UiThread.isDisposed(exactQueryButton)) {
			exactQueryButton.setEnabled(value);
		}

		if (!UiThread.isDisposed(queryShapeButton)) {
			queryShapeButton.setEnabled(value);
		}

		if (!UiThread.isDisposed(collectionCombo)) {
			collectionCombo.setEnabled(value);
		}

		if (!UiThread.isDisposed(durationCombo)) {
			durationCombo.setEnabled(value);
		}

		if (null != groupByTable && value) {
			groupByTable.enableSelection();
		} else if (null != groupByTable) {
			groupByTable.disableSelectionDeprecated();
		}

		if (null != resultsTable && value) {
			resultsTable.enableSelection();
		} else if (null != resultsTable) {
			resultsTable.disableSelectionDeprecated();
		}
	}
	

	/**
	 * Stops the spinner, brings the results composite to the top and rebuilds the table columns.
	 */
	private void showResultsPanel() {
		this.loadingSpinner.stop();
		this.stackLayout.topControl = resultsComposite;
		this.contentComposite.layout();
		refreshTables();
	}
	

	/**
	 * Restarts the spinner and puts the loading panel back on top; setStatusText writes again from
	 * here.
	 */
	private void showLoadingPanel() {
		this.loadingSpinner.start();
		this.stackLayout.topControl = loadingComposite;
		this.contentComposite.layout();
	}
	

	/**
	 * Returns the namespace match for the selected collection and the duration match for the combo
	 * text, either left out when its builder returns null. The collection name stays "" when
	 * nothing is selected, and the duration match is also kept in durationFilterDocument for
	 * runResultsQuery.
	 */
	private List buildFilterDocuments() {
		final List<org.bson.Document> filters = new ArrayList();

		String selectedCollectionName = "";
		if (!UiThread.isDisposed(collectionCombo)) {
			if (collectionCombo.getSelectionIndex() >= 0) {
				selectedCollectionName = collectionCombo.getItem(collectionCombo.getSelectionIndex());
			}
		}

		final org.bson.Document nsFilter = QueryProfilerQueries
				.buildNamespaceMatch(collectionNames, databaseName, selectedCollectionName);
		if (null != nsFilter) {
			filters.add(nsFilter);
		}


		this.durationFilterDocument = QueryProfilerQueries.buildDurationMatch(durationCombo.getText());
		if (null != durationFilterDocument) {
			filters.add(durationFilterDocument);
		}

		return filters;
	}
	
	private void refresh() {
		refreshContent();
	}

	/**
	 * After the grouping or the filters changed: the selected group no longer applies, so its
	 * results and details are cleared until a group is selected again.
	 */
	final void reloadData() {
		setSelectedDocument(null);
	}

	@Override
	public void schemaScanDone(Document2 d, boolean refresh) {
		
	}


	@Override
	public void refreshContent() {
		// Does nothing without a connection; otherwise runs the Tab refresh and selects this
		// connection and database in the main window.
		if(!checkConnection()) {
			return;
		}
    	Tab.super.refreshContent();
    	AppWindow.getInstance().selectConnectionPath(getConnection(), databaseName, null);
	}


	@Override
	public String getDatabaseName() {
		return databaseName;
	}


	@Override
	public Connection2 getConnection() {
		// Returns null for a restored tab whose connection has not arrived yet.
		return connection3==null?null:connection3.getConnection();
	}


	@Override
	public AbstractQueryBuilder captureState() {
		// Until its connection opens, a restored tab is saved as it was restored.
		if (null == connection3) {
			return restoredState;
		}
		final QueryProfilerTabFactory state=new QueryProfilerTabFactory();
		putConnectionInfo(state);
		state.put("database", databaseName);
		state.put("isGroupByQueryHash", this.groupByQueryHash);
		// Stored as selection indexes, so a different item order on restore selects a different
		// entry; a tab stopped at the licence check has no combos and keeps the first entries.
		state.put("resultsForCombo", UiThread.isDisposed(durationCombo) ? 0 : this.durationCombo.getSelectionIndex());
		state.put("collectionCombo", UiThread.isDisposed(collectionCombo) ? 0 : this.collectionCombo.getSelectionIndex());
		saveState(state);
		return state;
	}
	
	@Override
	protected void putConnectionInfo(AbstractQueryBuilder state) {
		// Reached once the tab has its connection; a restored tab waiting for it is saved as it
		// was restored (captureState).
		final Connection2 connection=connection3.getConnection();
		state.put("connectionId", connection.getId().toString());
		state.put("serverVersion",connection.getServerVersion().getVersionString());
	}
	
	
	/**
	 * The filter panel's own state is written into the same factory object that captureState
	 * returns.
	 */
	private void saveState(final QueryProfilerTabFactory state) {
		state.setFilterPanel(queryFilterPanel);
	}
	
	
}
