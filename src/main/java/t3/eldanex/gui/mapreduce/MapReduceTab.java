/*
 * Hosts a map-reduce job editor tab with three parts: a database and collection selector at the
 * top, a toolbar, and a vertical split. The split holds a folder of stage panels (output, query,
 * map, reduce, finalize, scope) above a folder of result tabs. To run a job, the code walks the
 * stage panels in `panels`, lets each add its values and errors to one shared options map, checks
 * that map and reduce are present, and passes the options to `jobRunner` along with a new result
 * panel. Saving turns the panels into script text through `jobRunner.toScript`. Loading parses
 * script text back into options and rebuilds every panel from them. The `scriptPath`, `fileBacked`
 * and `modified` fields drive the '*' title marker and the main window's menu state.
 */
package t3.eldanex.gui.mapreduce;

import com.google.common.base.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.BucketSelector;
import app.eldanex.gui.ScopeKind;
import t3.eldanex.gui.bookmarks.BookmarkKind;
import t3.eldanex.gui.bookmarks.BookmarkStore;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.AppType;
import app.utils.FileBackedTab;
import app.utils.SavableTab;
import app.utils.SaveRequest;
import app.utils.Tab;
import app.utils.TabTitles;
import app.utils.TextUtils;
import app.utils.CollectionTabKind;
import app.utils.OperatingSystem;
import app.utils.connman.Connection2;
import app.utils.docsview.BaseDocsView;
import app.utils.docsview.ExportableView;
import app.utils.docsview.LiveCollectionView;
import app.utils.docsview.QueryType;
import app.utils.gui.ContextMenuItem;
import app.utils.gui.FocusTarget;
import app.utils.gui.ScriptTab;
import app.utils.gui.ResultsFolderTab;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionItem;
import t3.utils.mapreduce.OutputAction;
import t3.utils.save.SaveHandler;
import t3.utils.store.AppSettings;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.SplitPane;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;
import t3.utils.telemetry.TelemetryLogger;

/**
 * Implements the Map - Reduce mongo job as a GUI operation
 * 
 */

public final class MapReduceTab extends t3.utils.ar.tabs.ConnectionTabContent implements t3.eldanex.gui.bookmarks.FileOpener, t3.eldanex.gui.export.Exportable, FileBackedTab, Tab, SavableTab, ExportableView, ScriptTab, ResultsFolderTab {

	/**
	 * Fallback used by getLimit whenever the output panel's limit text does not parse as an int.
	 */
	public static final int DEFAULT_LIMIT = 50;
	/**
	 * Prefix for the tab title; loadState also uses it to build a title when no script path is
	 * known.
	 */
	private final String TITLE_PREFIX = "Map-Reduce: ";

	/**
	 * Builds the tab and then calls initialize() on the fully constructed object, so callers that
	 * use the constructor directly skip that step; the state-restoring constructor does not go
	 * through here.
	 */
	public static MapReduceTab create(Composite parent, AppWindow appWindow, Connection2 connection, String database, String collection, String query, String sort, String limit, t3.utils.ar.tabs.ContentTabItem tabItem) {
		MapReduceTab tab = new MapReduceTab(parent, appWindow, connection, database, collection, query, sort, limit, tabItem);
		tab.initialize();
		return tab;
	}
	
	final AppWindow appWindow;
	
	/**
	 * Taken from the application in the constructor; it submits jobs and previews and converts
	 * between an options map and script text.
	 */
	protected t3.utils.mapreduce.MapReduceService jobRunner;
	
	private BucketSelector databaseSelector;

	private ToolItem showInputItem;
	private ToolItem showOutputItem;
	ToolItem retainItem;

	/**
	 * References to the six stage panels; loadJobState closes all panels and reassigns these
	 * fields to the newly created ones, so code must not keep older references.
	 */
	private TableViewType outputPanel;
	private FieldSpecList mapPanel;
	private ReduceFunctionTab reducePanel;
	private DocumentException finalizePanel;
	private ScopeTab scopePanel;
	private DataInTab queryPanel;

	/**
	 * Null until a file is opened or saved; while null, updateState leaves the tab text alone and
	 * getTitleName falls back to the interface default.
	 */
	private String scriptPath = null;
	private boolean fileBacked = false;
	/**
	 * Set by the selector's modify listener and by setModified; needsSave reports it and
	 * updateState appends '*' to the title while it is true.
	 */
	private boolean modified = false;

	
	/**
	 * Whether older result tabs survive a new run; seeded from settings here, then changed by the
	 * retain toggle or by a restored state.
	 */
	protected boolean retainResults = t3.utils.store.AppSettings.getInstance().isRetainResults();
	protected t3.utils.swt.TabPane stagesFolder;
	protected t3.utils.swt.TabPane resultsFolder;
	
	/**
	 * Tells traversal and getResultsFolder which folder has focus; the two folders' Activate
	 * listeners set it and resetFocus returns it to the top-level tab.
	 */
	protected FocusTarget focusArea = FocusTarget.TOP_LEVEL_TAB;

	/**
	 * Raw Hashtable of stage panels, treated as name to ParametersTab by the run methods;
	 * findPanel, the run methods, buildJobOptions and loadJobState all iterate it, and Hashtable
	 * accepts no null keys or values.
	 */
	protected Map panels = new Hashtable();
	
	private static final String TAB_NAME = "MapReduceTab";
	
	/**
	 * The build order matters: createStagesArea disables showInputItem and showOutputItem, so
	 * createToolbar must run before it. The stage selection at the end then depends on whether any
	 * query, sort or limit was supplied.
	 */
	public MapReduceTab(Composite parent, AppWindow appWindow, Connection2 connection, String database, String collection, String query, String sort, String limit, t3.utils.ar.tabs.ContentTabItem tabItem) {
		super(parent, SWT.NONE, connection);
		tabItem.setControl(this);
		setTitlePrefix(TITLE_PREFIX);	
		this.appWindow = appWindow;
		jobRunner = appWindow.getMongoDbApp().getJobRunner();
		
		// Registers with the navigator and unregisters on dispose, so the navigator does not keep
		// a disposed tab.
		AppWindow.getInstance().getNavigator().register(this);	
		addDisposeListener((e) -> AppWindow.getInstance().getNavigator().unregister(this));

		setLayout(t3.utils.swt.LayoutFactory.create().build());

		// top panel - database and collection
		createDatabaseSelector(this, database, collection);
		
		t3.utils.swt.UiThread.addHorizontalLine(this);
		
		// top panel - execution toolbar
		createToolbar(this);
		
		t3.utils.swt.UiThread.addHorizontalLine(this);
		
		// bottom panel - multi-stage input panels and output panel
		createStagesArea(this);
		
		// Set selected tab - if no default constructed query, then select the output panel.
		if (query == null && sort == null && limit == null) {
			// With no query, sort or limit supplied, the output panel is shown first.
			stagesFolder.setSelection(findPanel(TableViewType.class).tabItem);
		}
		else {
			DataInTab queryTab = (DataInTab)findPanel(DataInTab.class);
			if (queryTab == null) {
				// Fallback when no query panel is registered: a new one is built directly from the
				// supplied values.
				queryTab = new DataInTab(this, query, sort, limit);
			}
			else {
				queryTab.setQuery(query);
				queryTab.setSort(sort);
				// A limit of "0" (after trimming, so " 0 " too) is not applied, leaving the query
				// panel's own limit in place.
				if(limit != null && !limit.trim().equals("0"))
				    queryTab.setLimit(limit);
			}
			stagesFolder.setSelection(queryTab.tabItem);
		}
		// Sets the show-input/output buttons for the selected stage without moving keyboard focus.
		updateToolbar(false);
		
		// Starts the tab unmodified even if listeners marked it modified while the widgets were
		// being built.
		setModified(false);
		tabItem.setShowClose(true);
		tabItem.setControl(this);

		initTitle();
	}
	

	public BucketSelector getDatabaseSelector(){
		return databaseSelector;
	}

	/**
	 * Rebuilds the tab title as prefix plus formatted database, appending ".collection" only when
	 * the setting is on and the name is non-empty; for example "Map-Reduce: " + "sales" +
	 * ".orders". The same text is used as the tooltip.
	 */
	@Override
	public void logCollectionEvent(String changedCollName){
		t3.utils.ar.tabs.ContentTabItem tabItem = getTabItem();
		if(UiThread.isDisposed(tabItem)) { return; }
		
		StyledString name = new StyledString();
		name.append(getTitlePrefix());
		name.append(Connection2.formatDatabaseTitle(getConnection(),getDatabaseName()));
		if(AppSettings.getInstance().isShowCollectionInTitle() && !Strings.isNullOrEmpty(changedCollName))
			name.append(".").append(Connection2.formatCollectionTitle(getConnection(), getDatabaseName(), changedCollName));
		
		tabItem.setStyledText(name);
		tabItem.setStyledToolTip(name);	
	}

	
	@SuppressWarnings("unchecked")
	MapReduceTab(TabState state, TabContext context) {
		// The connection is passed as null and restored afterwards through restoreConnection; the
		// selector, the Options page's databases, layout and selected stage are refreshed only once
		// that connection arrives.
		this((Composite)context.get("parent"), (AppWindow)context.get("appWindow"), null, (String)state.get("database"),(String)state.get("collection"),
				(String)state.get("query"), (String)state.get("sort")
			, (String)state.get("limit"), (t3.utils.ar.tabs.ContentTabItem)context.get("tabItem"));
		// The state must hold retainResults and selectedTab, because both are unboxed and a
		// missing entry would throw. The toggle is updated here because createToolbar set it from
		// the settings value.
		retainResults = (Boolean)state.get("retainResults");
		retainItem.setSelection(retainResults);
		restoreBaseState(state);
		stagesFolder.setSelection((int)state.get("selectedTab"));
		// Runs once the connection is restored: points the selector at it, refreshes the output
		// panel, relayouts, and defers onTabSelected for the current stage until the UI is ready.
		restoreConnection(state, conn -> {
			databaseSelector.setConnection(conn);
			outputPanel.refreshOutput();
			getParent().layout(true,true);
			getParent().redraw();
			runLater(() -> refreshTab(stagesFolder.getSelection()));
		});
	}
	
	/**
	 * A null collection becomes "" for the selector. Any modification marks the job unsaved, and
	 * selection changes go to CollectionChangeListener.
	 */
	private void createDatabaseSelector(Composite parent, String db, String collection) {
		
		Composite databaseComposite = new Composite(parent, SWT.NONE);
		databaseComposite.setLayout(t3.utils.swt.LayoutFactory.create().extendedMargins(8,8,5,5).build());
		databaseComposite.setLayoutData(t3.utils.swt.GridDataBuilder.create().grab(true, false).build());
		
		databaseSelector = BucketSelector.create(
							databaseComposite, getConnection(), db, 
							Strings.nullToEmpty(collection), ScopeKind.COLLECTION_MODIFIABLE,
							Optional.empty());
		databaseSelector.setLayoutData(t3.utils.swt.GridDataBuilder.create().grab(true, false).build());
		databaseSelector.setMinimumWidth(22);
		databaseSelector.initConnection(getConnection());
		databaseSelector.addModifyListener(event -> setModified(true));

		databaseSelector.addSelectionChangedListener(new CollectionChangeListener(this));
	}


	void refreshSelector() {
		databaseSelector.refresh();
	}
	

	/**
	 * Enables the show-input and show-output buttons only when the selected stage's control
	 * implements SampleActions, and copies its descriptions into their tooltips. EditorPanel
	 * stages are told they were selected, with the focus flag passed through. Nothing happens when
	 * no stage is selected.
	 */
	protected void updateToolbar(boolean updateFocus) {
		CTabItem selection = stagesFolder.getSelection();
		if (selection != null) {
			Control control = selection.getControl();
			// update the toolbar
			boolean hasShowable = control instanceof SampleActions;
			if (hasShowable) {
				SampleActions showable = (SampleActions)control;
				showInputItem.setToolTipText(showable.getInputDescription());
				showOutputItem.setToolTipText(showable.getOutputDescription());
			}
			showInputItem.setEnabled(hasShowable);
			showOutputItem.setEnabled(hasShowable);

			if (control instanceof EditorPanel) {
				EditorPanel editor = (EditorPanel)control;
				editor.onSelected(updateFocus); 
			}
			refreshState();
		}
	}

	/**
	 * Recomputes export availability first, then refreshes the menu bar, which reflects it.
	 */
	protected void refreshState() {
		updateAppWindow();
		refreshActions();
	}

	/**
	 * Lets the main window's menus follow this tab's state (save, export, clipboard).
	 */
	private void refreshActions() {
		if (!isDisposed()) {
			appWindow.updateMenuBar();
		}
	}

	/**
	 * Shows the file name in the title, marked with '*' while there are unsaved changes.
	 */
	private void updateState() {
		// Skipped on a disposed tab. With a script path of "/data/jobs/count.js" and unsaved
		// changes, the tab text becomes "count.js*".
		if (isDisposed()) {
			return;
		}
		t3.utils.ar.tabs.ContentTabItem tabItem = getTabItem();
		if (scriptPath != null && !UiThread.isDisposed(tabItem)) {
			tabItem.setText(getTitleName() + (modified ? "*" : ""));
		}
		refreshActions();
	}

	/**
	 * Keeps only the newest result tab when earlier results are not to be retained.
	 */
	void refreshTabs() {
		// createResultsTab inserts each new result at index 0, so keeping item 0 and disposing
		// indices 1 and up keeps only the newest result.
		if (!retainResults) {
			CTabItem[] items = resultsFolder.getItems();
			for (int i = 1; i < items.length; i++) {
				items[i].dispose();
			}
		}
		updateAppWindow();
	}
	

	@Override
	public void selectInNavigator() {
		// Does nothing when the connection check fails.
		if(!checkConnection())
		    return;
		
		AppWindow.getInstance().selectConnectionPath(getConnection(), getDatabaseName(), getCollectionName());
	}
	

	/**
	 * The stage panels are created after both folders exist, and the show buttons are disabled
	 * until updateToolbar finds a stage that supports them. Activating the stages folder also
	 * refreshes the menu state; activating the results folder only records focus.
	 */
	protected void createStagesArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(t3.utils.swt.GridDataBuilder.create().grab(true, true).build());
		composite.setLayout(LayoutFactory.create().margins(8, 8).build());
		
		SplitPane split = new SplitPane(composite, SWT.VERTICAL);
		split.setLayoutData(t3.utils.swt.GridDataBuilder.create().grab(true, true).build());

		stagesFolder = new t3.utils.swt.TabPane(split, true);
		stagesFolder.setLayoutData(t3.utils.swt.GridDataBuilder.create().grab(true, true).build());
		stagesFolder.addSelectionListener(new StageTabSelectionListener(this));
		stagesFolder.addFocusListener(new StagesFocusListener(this));
		stagesFolder.addListener(SWT.Activate, (e) -> {
			if(e.type == SWT.Activate) {
				focusArea = FocusTarget.STAGES;
				refreshState();
			}
		});
		
		resultsFolder = UiThread.createTabFolder(split);
		resultsFolder.setLayoutData(t3.utils.swt.GridDataBuilder.create().grab(true, true).build());
		resultsFolder.addSelectionListener(new ResultTabSelectionListener(this));
		resultsFolder.addFocusListener(new ResultsFocusListener(this));
		resultsFolder.addListener(SWT.Activate, (e) -> {
			if(e.type == SWT.Activate) {
				focusArea = FocusTarget.RESULTS_TAB;
			}
		});
		resultsFolder.addCTabFolder2Listener(new ResultTabCloseListener(this));

		// Stages get a third of the height and results two thirds.
		split.setWeights(new int[] {1, 2});
		split.setSashWidth(UiThread.scale(8));
		
		// create the panels
		outputPanel = TableViewType.findOrCreate(this);
		// Created with null query, sort and limit here; the constructor fills them in afterwards
		// when values were supplied.
		queryPanel = DataInTab.getOrCreate(this, null, null, null);
		mapPanel = FieldSpecList.getOrCreate(this);
		reducePanel = ReduceFunctionTab.getOrCreate(this);
		finalizePanel = DocumentException.getOrCreate(this);
		scopePanel = ScopeTab.findOrCreate(this);
		
		showInputItem.setEnabled(false);
		showOutputItem.setEnabled(false);


	}

	/**
	 * Only controls that are TabContent are told they were selected; other controls are left
	 * alone.
	 */
	private void refreshTab(CTabItem item) {
		Control control = item.getControl();
		if (control instanceof t3.utils.ar.tabs.TabContent) {
			((t3.utils.ar.tabs.TabContent)control).onTabSelected();
		}
	}
	
	/**
	 * Returns a new store on each call, keyed by the map-reduce bookmark kind; setScriptPath
	 * records paths in it.
	 */
	final BookmarkStore getStore() {
		return new BookmarkStore(BookmarkKind.MAPREDUCE.getStoreKey());
	}
 
	/**
	 * Five columns: the toolbar spans the row's first cell, and the documentation link sits after
	 * it.
	 */
	protected void createToolbar(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(t3.utils.swt.GridDataBuilder.create().grab(true, false).build());
		composite.setLayout(LayoutFactory.create().numColumns(5).margins(8, 5).build());
		ToolBar bar = WidgetFactory.toolBarFactory.create(composite);
		bar.setLayoutData(t3.utils.swt.GridDataBuilder.create().grab(true, false).build());

		// Open Map-Reduce
		ToolItem openItem = new ToolItem(bar, SWT.DROP_DOWN);
		openItem.setImage(IconManager.getIcon(IconKey.Open));
		openItem.setToolTipText("Open map-reduce file...");		
		openItem.addSelectionListener(new ToolbarSelectionListener(this, bar, openItem));
		
		// ... drop-down menu
		Menu openMenu = new Menu(getShell(), SWT.POP_UP);
		addDisposeListener((e) -> openMenu.dispose());
		
		UiThread.attachMenu(bar, openMenu);

		ContextMenuItem saveMenuItem = new ContextMenuItem(openMenu, SWT.PUSH);
		saveMenuItem.setText("Save map-reduce file");
		saveMenuItem.addSelectionListener(new SaveMenuListener(this));

		ContextMenuItem saveAsMenuItem = new ContextMenuItem(openMenu, SWT.PUSH);
		saveAsMenuItem.setText("Save map-reduce file as...");
		saveAsMenuItem.addSelectionListener(new SaveAsMenuListener(this));

		// Save Map-Reduce
		ToolItem saveItem = new ToolItem(bar, SWT.DROP_DOWN);
		saveItem.setImage(IconManager.getIcon(IconKey.Save));
		saveItem.setToolTipText("Save map-reduce file");		
		// The save drop-down shares the same pop-up menu as the open item.
		saveItem.addSelectionListener(new SaveDropDownListener(this, saveItem, bar, openMenu));
		
		// separator
		UiThread.addToolSeparator(bar, 16);
		// execute map-reduce
		ToolItem runItem = new ToolItem(bar, SWT.PUSH);
		runItem.setImage(IconManager.getIcon(IconKey.Run));
		runItem.setToolTipText("Validate and run the map-reduce job");		
		runItem.addSelectionListener(new RunJobListener(this));
		
		showInputItem = new ToolItem(bar, SWT.PUSH);
		showInputItem.setImage(IconManager.getIcon(IconKey.ShowInput));
		showInputItem.addSelectionListener(new InputItemListener(this));

		showOutputItem = new ToolItem(bar, SWT.PUSH);
		showOutputItem.setImage(IconManager.getIcon(IconKey.ShowOutput));
		showOutputItem.addSelectionListener(new OutputItemListener(this));

		// clear tabs
		ToolItem clearTabItem = new ToolItem(bar, SWT.PUSH);
		clearTabItem.setImage(IconManager.getIcon(IconKey.ClearTabs) );
		clearTabItem.setToolTipText("Clear Result Tabs");		
		clearTabItem.addSelectionListener(new ClearResultsListener(this));
		
		// retain result tabs toggle
		retainItem = new ToolItem(bar, SWT.CHECK);
		retainItem.setToolTipText("Retain previous result tabs");		
		retainItem.addSelectionListener(new RetainTabsToggleListener(this));
		retainItem.setSelection(retainResults);
		// The icon is chosen from the initial retain state so the toggle looks pressed when
		// retention is on.
		retainItem.setImage(IconManager.getIcon(retainResults ?
				IconKey.RetainTabsToggled : IconKey.RetainTabs));

		// separator
		UiThread.addToolSeparator(bar, 16);

		// copy
		ToolItem copyItem = new ToolItem(bar, SWT.PUSH);
		copyItem.setImage(IconManager.getIcon(IconKey.Copy));
		copyItem.setToolTipText("Copies the current map-reduce job to the clipboard");		
		copyItem.addSelectionListener(new CopyJobListener(this));

		// paste
		ToolItem pasteItem = new ToolItem(bar, SWT.PUSH);
		pasteItem.setImage(IconManager.getIcon(IconKey.Paste));
		pasteItem.setToolTipText("Pastes a map-reduce job from the clipboard");		
		pasteItem.addSelectionListener(new PasteJobListener(this));

		
		Link link = new Link(composite, SWT.NONE);
		// Vertical indent of 4 on Mac and 2 elsewhere to line the link up with the toolbar.
		link.setLayoutData(t3.utils.swt.GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).indent(17, OperatingSystem.isMac() ? 4 : 2).build());
		link.setText("<a>Map-Reduce Documentation</a>");
		link.addSelectionListener(new DocumentationLinkListener(this));

	}

	
	/**
	 * Checks the feature first, then lets each live panel marked as used add its parameters. All
	 * errors are gathered before reporting, for example two errors show as "Options missing or
	 * invalid:" followed by both lines. Both "map" and "reduce" must be present; telemetry is
	 * logged just before submission. Any exception is logged and shown, and the method returns
	 * false.
	 */
	protected boolean runJob() {
	
		if(!AppInfo.checkFeature(getShell(), AppFeature.MAP_REDUCE))
			return false;
		
		try {
			final Map options = new Hashtable();
			List errors = new ArrayList();
			// The raw map is treated as name to panel; disposed panels and panels not used in the
			// job add nothing.
			panels.forEach((BiConsumer<String, ParametersTab>) (name, rj) -> {
				if(!rj.isDisposed() && rj.isUsedInJob())
					errors.addAll(rj.collectParameters(options));
			});	
			if (!errors.isEmpty()) {
				showError("Options missing or invalid:\n\n" + String.join("\n", errors));
				return false;
			}
			
			Logger.debug("MapReduceTab.asyncRunJob(): options:\n\t" + options);
			
			// Map
			if (!options.containsKey("map")) {
				showError("A valid map() function is missing");
				return false;
			}

			// Reduce
			if (!options.containsKey("reduce")) {
				showError("A valid reduce(key, values) function is missing");
				return false;
			}
			
			//app feature telemetry event  
			TelemetryLogger.INSTANCE.logExecutedFullJobInMapReduceScreen(retainResults, AppSettings.getInstance().getDefaultViewMode().toString());

			jobRunner.mapReduce(getConnection(), getDatabaseName(), getCollectionName(),(String)options.get("map"), (String)options.get("reduce"), options, new MapReduceResultPanel(this, options, getTabItem()));
			
			return true;
			
		} catch (Exception restart) {
			Logger.error(restart);
			showError(restart.toString());
		}
		return false;
	}
	
	
	/**
	 * Collects from the panels differently from runJob: the output panel is always skipped, the
	 * finalize panel only takes part when action is true, and the query and scope panels only when
	 * marked used. Other panels add parameters even if not marked used. Map and reduce are still
	 * required.
	 */
	protected boolean runInlineJob(String text, boolean action) {
		
		if(!AppInfo.checkFeature(getShell(), AppFeature.MAP_REDUCE))
			return false;

		try {
			final Map options = new Hashtable();
			List errors = new ArrayList();
			panels.forEach((BiConsumer<String, ParametersTab>) (name, rj) -> {
				if(!rj.isDisposed() && !(rj instanceof TableViewType) 
						&& !(rj instanceof DocumentException && !action) 
						&& !(rj instanceof DataInTab && !rj.isUsedInJob())
						&& !(rj instanceof ScopeTab && !rj.isUsedInJob()))
					errors.addAll(rj.collectParameters(options));
			});	
				
			if (!errors.isEmpty()) {
				showError("Options missing or invalid:\n\n" + String.join("\n", errors));
				return false;
			}

			Logger.debug("MapReduceTab.asyncRunJob(): options:\n\t" + options);
			
			// Map
			if (!options.containsKey("map")) {
				showError("A valid map() function is missing");
				return false;
			}
			
			// Reduce
			if (!options.containsKey("reduce")) {
				showError("A valid reduce(key, values) function is missing");
				return false;
			}



			// Forces inline output and the output panel's limit, overriding whatever the panels
			// put under these keys.
			options.put("outAction", OutputAction.INLINE);			
            options.put("limit", getLimit());

			jobRunner.mapReduce(getConnection(), getDatabaseName(), getCollectionName(), (String)options.get("map"), (String)options.get("reduce"), options, new MapReduceResultPanel(this, options, text, getTabItem()));
			
			return true;
			
		} catch (Exception restart) {
			Logger.error(restart);
			showError(restart.toString());
		}
		return false;
	}
	
	/**
	 * Previews only the map stage: the reduce, finalize and output panels are excluded, and only
	 * "map" is required. The result is run inline on the current database and collection, and the
	 * action flag is passed to mapReducePreview.
	 */
	protected boolean runPreviewJob(String text, boolean action) {
		
		if(!AppInfo.checkFeature(getShell(), AppFeature.MAP_REDUCE))
			return false;

		try {
			final Map options = new Hashtable();
			List errors = new ArrayList();
			panels.forEach((BiConsumer<String, ParametersTab>) (name, rj) -> {
				if(!(rj instanceof ReduceFunctionTab) && !(rj instanceof DocumentException)
						&& !(rj instanceof TableViewType) && !rj.isDisposed() && rj.isUsedInJob())
					errors.addAll(rj.collectParameters(options));
			});	
				
			if (!errors.isEmpty()) {
				showError("Options missing or invalid:\n\n" + String.join("\n", errors));
				return false;
			}
			// Set after collection so these values override any panel entries with the same keys.
			options.put("outAction", OutputAction.INLINE);
			options.put("mapReduce", getCollectionName());
			options.put("inputDB", getDatabaseName());

			Logger.debug("MapReduceTab.asyncRunPreviewJob(): options:\n\t" + options);
			
			// Map
			if (!options.containsKey("map")) {
				showError("A valid map() function is missing");
				return false;
			}
		
            options.put("limit", getLimit());

			jobRunner.mapReducePreview(getConnection(), getDatabaseName(), getCollectionName(), (String)options.get("map"), options, new MapReduceResultPanel(this, options, text, getTabItem()), action);
			
			return true;
			
		} catch (Exception restart) {
			Logger.error(restart);
			showError(restart.toString());
		}
		return false;
	}

	/**
	 * Only retitles the tab with the file's base name, for example "/data/jobs/count.js" becomes
	 * "count.js"; the contents are loaded elsewhere.
	 */
	public void openFile(String filename) {
		File file = new File(filename);
		String name = file.getName();
		setTitle(new StyledString(name));
	}
	
	private void setTitle(StyledString s) {
		// Does nothing when no styled tab item is found for this control.
		t3.utils.ar.tabs.StyledTabItem item= UiThread.findStyledTabItem(this);
		if (item != null) {
			item.setStyledText(s);
		}
	}

	private String getSelectedTabText() {
		CTabItem selectedTab = UiThread.findTabItem(this);
		// Returns null when this control has no tab item.
		if(selectedTab==null) return null;
		return selectedTab.getText();
	}
	
	public void setCollection(String coll) {
		databaseSelector.setCollection(coll);
	}

	/**
	 * The database and collection always come from the selector, so user changes there apply to
	 * the next run or save.
	 */
	@Override
	public String getDatabaseName() {
		return databaseSelector.getDatabase();
	}
	
	@Override
	public String getCollectionName() {
		return databaseSelector.getCollection();
	}

	/**
	 * Builds two maps. "options" holds the values the panels parsed through collectParameters,
	 * with their errors ignored. "props" holds the raw editor and widget texts of the used panels.
	 * Every key found in options is then removed from props, so a key appears once and the parsed
	 * value wins; for example, inputDB stays in props unless some panel put it in options. Unused
	 * panels contribute to neither map.
	 */
	protected String buildJobOptions() {
		Map options = new HashMap();
		Map props = new HashMap();
		props.put("inputDB", getDatabaseName());
		props.put("mapReduce", getCollectionName());

		options.put("mapReduce", getCollectionName());

		Iterator panelIter = panels.values().iterator();
		while (panelIter.hasNext()) {
			ParametersTab rj = (ParametersTab)panelIter.next();
			if (!rj.isUsedInJob()) {
				continue;
			}
			
			rj.collectParameters(options);
			
			if (rj instanceof FieldSpecList) {
				props.put("map", ((FieldSpecList)rj).editor.getText());
			}
			else if (rj instanceof ReduceFunctionTab) {
				props.put("reduce", ((ReduceFunctionTab)rj).editor.getText());
			}
			else if (rj instanceof DocumentException) {
				props.put("finalize", ((DocumentException)rj).editor.getText());
			}
			else if (rj instanceof DataInTab) {
				DataInTab queryTab = (DataInTab)rj;
				props.put("query", queryTab.queryText.getText());
				props.put("sort", queryTab.sortText.getText());
				props.put("limit", queryTab.limitText.getText());
			}
			else if (rj instanceof ScopeTab) {
				props.put("scope", ((ScopeTab)rj).editor.getText());
			}
			else if (rj instanceof TableViewType) {
				TableViewType s = (TableViewType)rj;
				props.put("out", s.outputCollectionText.getText());
				props.put("outAction", s.outputAction);
				props.put("db", s.getSelectedDatabase());
				props.put("sharded", s.shardedButton.getSelection());
				props.put("nonAtomic", s.nonAtomicButton.getSelection());
			}
		}
		// remove entries that are in options
		options.keySet().forEach(key -> props.remove(key));
		return jobRunner.toScript(options, props);
	}
	
	/**
	 * Asks for confirmation only when the loaded job names a collection and an input database
	 * different from the current one. Answering anything but "Yes" returns false before any panel
	 * is touched. It then closes and recreates all panels, fills them from options, and reselects
	 * a stage of the same class as before.
	 */
	protected boolean loadJobState(Map options) {
		if (!TextUtils.asString(options.get("mapReduce")).isEmpty() && options.containsKey("inputDB") && !getDatabaseName().equals(options.get("inputDB"))) {
			Logger.warn("Loading/pasting for different database");
			String message = "Job was for database '" + options.get("inputDB") 
							+ "' while this job will run on database '" + getDatabaseName() 
							+ "'\n\nDo you want to continue?";

			if (t3.utils.gui.dialogs.MessageDialogs.askWithRemember(getShell(), "Warning", message, MessageDialog.INFORMATION, "MapReduceTab.loadStateFromString.different_database", new String[] {"Yes", "No"}, 0, 1) != 0){
				return false;
			}
		}
		
		// Requires a selected stage; the class is kept so the same kind of panel can be reselected
		// after the rebuild.
		Class panelClass = stagesFolder.getSelection().getControl().getClass();
		
		// remove all existing panels
		List tempList = new ArrayList(panels.values());
		Iterator iterator = tempList.iterator();
		while (iterator.hasNext()) {
			ParametersTab rj = (ParametersTab)iterator.next();
			rj.close();
		}
		
		// create the panels
		outputPanel = TableViewType.findOrCreate(this);
		// The query panel is the only panel created directly with loaded values.
		queryPanel = DataInTab.getOrCreate(this, TextUtils.asString(options.get("query")), TextUtils.asString(options.get("sort")), TextUtils.asString(options.get("limit")));
		mapPanel = FieldSpecList.getOrCreate(this);
		reducePanel = ReduceFunctionTab.getOrCreate(this);
		finalizePanel = DocumentException.getOrCreate(this);
		scopePanel = ScopeTab.findOrCreate(this);

		// load the options
		if (options.containsKey("mapReduce"))
			databaseSelector.setCollection(TextUtils.asString(options.get("mapReduce")));
		
		if (options.containsKey("map"))
			mapPanel.editor.setText(TextUtils.asString(options.get("map")));
		
		if (options.containsKey("reduce"))
			reducePanel.editor.setText(TextUtils.asString(options.get("reduce")));

		outputPanel.setOutput((t3.utils.mapreduce.OutputAction)options.get("outAction"), TextUtils.asString(options.get("out")));
		
		if (options.containsKey("db"))
			outputPanel.selectDatabase(TextUtils.asString(options.get("db")));
		
		if (options.containsKey("sharded")) {
			outputPanel.shardedButton.setSelection(Boolean.parseBoolean(options.get("sharded").toString()));
			// Setting a selection programmatically sends no Selection event in SWT, so listeners
			// are notified by hand to update dependent widgets.
			outputPanel.shardedButton.notifyListeners(SWT.Selection, null);
		}
		
		if (options.containsKey("nonAtomic")) {
			outputPanel.nonAtomicButton.setSelection(Boolean.parseBoolean(options.get("nonAtomic").toString()));
			outputPanel.nonAtomicButton.notifyListeners(SWT.Selection, null);
		}
		
		// always notify the output action listeners
		outputPanel.outputActionCombo.notifyListeners(SWT.Selection, null);
		
		if (options.containsKey("finalize"))
			finalizePanel.setFunction(TextUtils.asString(options.get("finalize")));
		if (options.containsKey("scope"))
			scopePanel.setScopeText(TextUtils.asString(options.get("scope")));
		
		// The query stage is used when any of query, sort or limit was loaded; finalize and scope
		// are used only when their own key is present.
		queryPanel.setUsedInJob(options.containsKey("query") || options.containsKey("sort") || options.containsKey("limit"));
		finalizePanel.setUsedInJob(options.containsKey("finalize"));
		scopePanel.setUsedInJob(options.containsKey("scope"));

		outputPanel.refreshPanel();
		queryPanel.refreshPanel();
		mapPanel.refreshPanel();
		reducePanel.refreshPanel();
		finalizePanel.refreshPanel();
		scopePanel.refreshPanel();
		
		stagesFolder.setSelection(findPanel(panelClass).tabItem);
		updateToolbar(true);
		return true;
	}
		
	/**
	 * Reads the output panel's limit text; any failure, including empty text, non-numeric text or
	 * a missing panel, falls back to 50. For example, " 200 " gives 200 and "abc" gives 50.
	 */
	public int getLimit() {
		try {
			return Integer.parseInt(((TableViewType) findPanel(TableViewType.class)).limitText.getText().trim());
		}
		catch (Exception ex) {
		}
		return DEFAULT_LIMIT;
	}
	
	/**
	 * Each new result tab goes in at index 0 and is selected, which makes the newest result the
	 * first item, as refreshTabs expects.
	 */
	protected LiveCollectionView createResultsTab(String filename) {
		LiveCollectionView currentUI = new MapReduceResultsView(
				this,
				resultsFolder, 
				QueryType.MAP_REDUCE,
				appWindow.getMongoDbApp(), 
				getConnection(), 
				AppSettings.getInstance().getDefaultViewMode(), 
				AppFeature.MAP_REDUCE);
		CTabItem tab = UiThread.createTabItem(resultsFolder, 0);
		tab.setText(filename);
		tab.setShowClose(true);
		tab.setControl(currentUI);
		currentUI.setLayoutData(t3.utils.swt.GridDataBuilder.create().grab(true, true).build());
		resultsFolder.setSelection(tab);	
		return currentUI;
	}

	@Override
	public void exportResults() {
		// Only a selected MapReduceResultPanel can export; any other selection, or none, shows an
		// information dialog.
		CTabItem tab = resultsFolder != null ? resultsFolder.getSelection() : null;
		if (tab != null) {
			Control control = tab.getControl();
			if (control instanceof MapReduceResultPanel) {
				((MapReduceResultPanel)control).exportResults();
				return;
			}
		}
		t3.utils.gui.dialogs.MessageDialogs.showInformation(getShell(), "Export", "No exportable results");
	}
	
	/**
	 * Returns the first panel that is an instance of the class (subclasses match too), or null.
	 * Hashtable iteration order is not fixed, so it is not defined which match comes back if
	 * several panels match.
	 */
	protected ParametersTab findPanel(Class panelClass) {
		Iterator panelIter = panels.values().iterator();
		while (panelIter.hasNext()) {
			ParametersTab rj = (ParametersTab)panelIter.next();
			if (panelClass.isInstance(rj)) {
				return rj;
			}
		}
		return null;
	}

	/**
	 * Get the docs view from the active results tab.
	 * @return the docs view, or null.
	 */
	public BaseDocsView getActiveResults() {

		// For a result panel, the stored-output view wins over the inline view, and null comes
		// back when it has neither. Exceptions are logged and turned into null.
		CTabItem ti = resultsFolder.getSelection();
		if(ti == null || ti.isDisposed()) {
			return null;
		}
		try {
			if (ti.getControl() instanceof MapReduceResultPanel) {
				MapReduceResultPanel ui = (MapReduceResultPanel)ti.getControl();
				if(ui.outputInfo != null) {
					return ui.getOutputView(false);
				}
				else if (ui.inlineOutput != null) {
					return ui.getInlineView(false);
				}
				return null;
			}
			else if(ti.getControl() instanceof LiveCollectionView) {
				return (LiveCollectionView)ti.getControl();
			}	
		} catch (Exception e) {
			Logger.error(e);
		}	
		return null;
	}
	
	/**
	 * Takes message before title, unlike openMessage, which takes title first.
	 */
	protected void showMessage(final String message, final String title) {
		t3.utils.gui.dialogs.MessageDialogs.openMessage(getShell(), title, message);
	}
	

	protected void showError(final String message) {
		showMessage(message, "Error");
	}

	@Override
	public void save(SaveRequest event) {
		SaveHandler.handleSave(this, event);
	}
	
	@Override
	public AppType getAppType(){
		return AppType.MAP_REDUCE;
	}
	
	@Override
	public String getScriptPath() {
		return scriptPath;
	}

	/**
	 * A null path is ignored for file-backed tabs, so they keep their file. syncExec blocks the
	 * caller until updateState has run on the UI thread, then the path is recorded in the bookmark
	 * store.
	 */
	@Override
	public void setScriptPath(String scriptPath) {
		if (isFileBacked() && scriptPath == null) {
			return;
		}
		this.scriptPath = scriptPath;
		getDisplay().syncExec(this::updateState);
		getStore().addPath(scriptPath);
	}

	@Override
	public String getTitleName() {
		if (scriptPath != null) {
			return new File(scriptPath).getName();
		}
		return FileBackedTab.super.getTitleName();
	}
	
	@Override
	public boolean isFileBacked() {
		return fileBacked;
	}
	
	@Override
	public void setFileBacked(boolean fileBacked) {
		// Refreshes the title and menus on the UI thread, as setModified does.
		this.fileBacked = fileBacked;
		getDisplay().syncExec(this::updateState);
	}
	
	@Override
	public boolean needsSave() {
		return modified || (fileBacked && !new File(scriptPath).exists());
	}
	
	@Override
	public void setModified(boolean modified) {		
		this.modified = modified;
		getDisplay().syncExec(this::updateState);
	}

	
	@Override
	public void reportError(String message, Exception ex) {
		// Always logged, but the dialog is posted asynchronously and only when the tab still
		// exists.
		Logger.error(ex, message);
		if(isDisposed()) return;
		getDisplay().asyncExec(() -> 
			t3.utils.gui.dialogs.MessageDialogs.showException(getShell(), "Map-Reduce Query Script Error", message, ex));		
	}
	
	@Override
	public boolean isAlive() {
		return isDisposed() ? false : true;
	}
	
	/**
	 * Parses the script, debug-logs every key with its value's class, and throws when nothing was
	 * parsed. The rest runs synchronously on the UI thread: if loadJobState accepts, the title
	 * becomes the file name, or prefix plus database when neither a new nor an existing path is
	 * known. The tab label is refreshed either way.
	 */
	@Override
	public boolean loadState(String scriptPath, String scriptContents) throws Exception {
		if (isDisposed()) return false;

		Map options = jobRunner.parseOptions(scriptContents);
			StringBuilder builder = new StringBuilder();
			builder.append("Loading state:\n");
			options.forEach((key, value) -> {
			builder.append("\t")
            .append("key=").append(key)
            .append("   value=(").append(value.getClass()).append(") ")
            .append(value.toString()).append("\n");
		});
		Logger.debug(builder.toString());

		if (options.isEmpty()) {
			throw new Exception("No valid map-reduce job found");
		}
		getDisplay().syncExec(() -> {
			if(loadJobState(options)) {
				if (scriptPath != null) {
					openFile(scriptPath);
				}
				else if (this.scriptPath == null) {
					StyledString db = Connection2.formatDatabaseTitle(getConnection(), Strings.nullToEmpty(getDatabaseName()));
					setTitle(new StyledString(TITLE_PREFIX).append(db));
				}
			}
			((t3.utils.ar.tabs.ContentTabItem)UiThread.findTabItem(this)).refreshLabel();
		});
		return true;
	}
	
	@Override
	public String getScriptText() throws Exception {	
		if (isDisposed()) return null;
		// Returns the script built from the current panels, or null once the tab is disposed.
		return buildJobOptions();
	}
	
	@Override
	public boolean saveToFile(String filename, String contents) throws Exception {	
		// Writes the file first; the title is only renamed once the write succeeded, because an
		// exception from writeFile leaves this method early.
		if (isDisposed()) return false;
        TextUtils.writeFile(filename, contents);
        getDisplay().syncExec(() -> openFile(filename));
        return true;
	}
	
	@Override
	public void logOpenedFile(String filename){
		TelemetryLogger.INSTANCE.logOpenedFileInMapReduceScreen(filename);
	}
	
	@Override
	public AppFeature getAppFeature() {
		return AppFeature.MAP_REDUCE;
	}

	/**
	 * Returns the results folder only while focus is there and it has at least one tab; null tells
	 * the caller no results folder applies.
	 */
	@Override
	public CTabFolder getResultsFolder() {
		if(focusArea == FocusTarget.RESULTS_TAB) {
			if(resultsFolder.getItemCount() == 0) {
				return null;
			}
			return resultsFolder;
		}
		return null;
	}

	@Override
	public void resetFocus() {
		focusArea = FocusTarget.TOP_LEVEL_TAB;
	}

	/**
	 * Returns false when disposed, when focus is on the top-level tab, or when the focused results
	 * folder is empty, leaving the move to the caller. Otherwise it pages the focused folder and
	 * returns true.
	 */
	@Override
	public boolean traverseBack() {
		if(isDisposed()) {
			return false;
		}
		
		if(focusArea == FocusTarget.TOP_LEVEL_TAB) {
			return false;
		}
		
		if(focusArea == FocusTarget.RESULTS_TAB) {
			if(resultsFolder.getItemCount() == 0) {
				return false;
			}
			
			resultsFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
		}
		else if (focusArea == FocusTarget.STAGES) {
			stagesFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
		}
		
		return true;
	}

	/**
	 * Same rules as traverseBack, paging the focused folder the opposite way.
	 */
	@Override
	public boolean traverseForward() {
		if(isDisposed()) {
			return false;
		}
		
		if(focusArea == FocusTarget.TOP_LEVEL_TAB) {
			return false;
		}
		
		if(focusArea == FocusTarget.RESULTS_TAB) {
			if(resultsFolder.getItemCount() == 0) {
				return false;
			}
			
			resultsFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
		}
		else if (focusArea == FocusTarget.STAGES) {
			stagesFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
		}
		
		return true;
	}

	/**
	 * Reacts only to renames on the same connection key where the node names match this tab's
	 * current database and collection. In that case it retitles the tab and points the selector at
	 * the new alias.
	 */
	@Override
	public void onNodeRenamed(Connection2 connection, DatabaseNode collection, CollectionItem identTreeNode,String newAlias) {
		
		t3.utils.ar.tabs.ContentTabItem tabItem = getTabItem();
		if(UiThread.isDisposed(tabItem)) { return; }
		
		if ( connection == null || collection == null || identTreeNode == null || !getConnection().getKey().equals(connection.getKey()))
			return;
		
		if( !getDatabaseName().equals(collection.getName()) || !getCollectionName().equals(identTreeNode.getName())) {
			return;
		}

		logCollectionEvent(newAlias);
		getDatabaseSelector().setCollection(newAlias);	
		TabTitles.updateRenamedTitle(tabItem, CollectionTabKind.MAP_REDUCE
				, TextUtils.withAlias(collection.getName(), collection.getAlias())
				, TextUtils.withAlias(newAlias, identTreeNode.getAlias()));
		
	}

	/**
	 * Ignores events from other connections. The selector is reloaded only when the database
	 * matches and either no collection was named (for example dbname "sales" with collName null)
	 * or the named one is this tab's collection. The output panel is refreshed for every event on
	 * this connection.
	 */
	@Override
	public void onDatabaseChanged(Connection2 connection, String dbname, String collName) {
		
		if ( connection == null || getConnectionId() == null || !getConnectionId().equals(connection.getId())){
			return;
		}
		
		// the changed database or collection is the one this tab targets: reload the selector
		if(getDatabaseName() != null && getDatabaseName().equals(dbname) 
			&& (collName == null || (getCollectionName() != null && getCollectionName().equals(collName))) ){
			refreshConnection();
			databaseSelector.setDatabase(getDatabaseName());
			databaseSelector.setCollection(getCollectionName());
			databaseSelector.layout(true,true);
			databaseSelector.redraw();
		}
		
		outputPanel.refreshOutput();
	}
	
	/**
	 * Export is enabled only for a result panel that has stored or inline output, or for a live
	 * collection view. With no selected result it is disabled; a disposed tab or a tab without a
	 * control leaves the current state unchanged.
	 */
	public void updateAppWindow() {
		if(isDisposed()) {
			return;
		}
		
		CTabItem currentTab = resultsFolder.getSelection();
		if (currentTab == null) {
			appWindow.setExportEnabled(getShell(), false);
			return;
		}

		if (currentTab.isDisposed() || currentTab.getControl() == null) {
			return;
		}

		boolean isExportEnabled = false;
		if (currentTab.getControl() instanceof MapReduceResultPanel) {
			MapReduceResultPanel tabContent = (MapReduceResultPanel)currentTab.getControl();
			isExportEnabled = tabContent.outputInfo != null 
					|| tabContent.inlineOutput != null;
		} else if (currentTab.getControl() instanceof LiveCollectionView) {
			isExportEnabled = true;
		}

		appWindow.setExportEnabled(getShell(), isExportEnabled);
	}
	
	/**
	 * The keys written here are the ones the state-restoring constructor reads back; selectedTab
	 * is the stage index it reselects.
	 */
	public final TabState captureState() {
		TabState state = new TabState();
		captureBaseState(state);
		state.addSelector(databaseSelector);
		saveComponents(state);
		state.put("database", getDatabaseName());
		state.put("collection", getCollectionName());
		state.put("retainResults", retainResults);
		state.put("selectedTab",stagesFolder.getSelectionIndex());
		captureExtraState(state);
		return state;
	}

	/**
	 * Hook for state beyond the selector, the panels and the fields above; a map-reduce tab keeps
	 * none.
	 */
	private void captureExtraState(TabState state) {
	}

	/**
	 * Adds all six stage panels so their contents can be restored with the tab.
	 */
	private void saveComponents(TabState state){
		state.addPanel(outputPanel);		
		state.addPanel(mapPanel);
		state.addPanel(reducePanel);
		state.addPanel(finalizePanel);
	    state.addPanel(scopePanel);
		state.addPanel(queryPanel);
	}

	/**
	 * The query state is the same full tab state that captureState builds.
	 */
	@Override
	public AbstractQueryBuilder captureQueryState() {
		return captureState();
	}

}
