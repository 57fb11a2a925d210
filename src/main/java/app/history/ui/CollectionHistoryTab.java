/*
 * Shows the stored history of actions on one collection and lets the user restore, remove or clear
 * those entries. A live tab is built through create(), whose constructor runs initialize() to
 * build the collection selector, toolbar, history table and a details tab folder. The history
 * table reads from a SecureStore into the shared entries list. Selecting a row runs a comparison
 * in whichever details panel is visible, and the result is kept in conflictCache keyed by action
 * id. onRestore picks its path from the row's ConflictState: it runs or reuses a SyncRunner
 * comparison, may open a resolution dialog, has DocumentInserter write the documents, and then
 * deletes the history record. A tab restored from saved state first shows a placeholder; its
 * connection is resolved later through runLater, and reload() then builds the full UI.
 */
package app.history.ui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.comparison.CollectionConfig;
import app.comparison.ComparisonConfig;
import app.comparison.FieldFilterList;
import app.comparison.FieldScope;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.BucketSelector;
import app.eldanex.gui.ScopeKind;
import t3.eldanex.gui.nav.NavigatorListener;
import app.history.DiffSet;
import app.history.ErrorReportingRunnable;
import app.capture.ActionType;
import app.capture.CaptureId;
import app.history.pool.DatabaseKey;
import t3.storage.executor.StorageSubmitter;
import app.sync.model.ActionRecord;
import app.secure.store.SecureStore;
import app.secure.store.StoreException;
import app.sync.ContextBuilder;
import app.sync.SyncContext;
import app.sync.SyncRunner;
import app.ui.compare.RestoreConflictsTab;
import app.ui.compare.ActionPreviewPane;
import app.utils.InterruptedTaskException;
import app.utils.TabTitles;
import app.utils.CollectionTabKind;
import app.utils.SavableTab;
import app.utils.SaveRequest;
import app.utils.TextUtils;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ProgressDialog;
import app.utils.docsview.CellFocusSupport;
import app.utils.docsview.ContentViewer;
import app.utils.gui.EditorActivationStrategy;
import app.utils.gui.GridLayouts;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionItem;
import t3.utils.collectionview.Restorer;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutListeners;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.ResultHandler;
import t3.utils.swt.SplitPane;
import t3.utils.swt.TabPane;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;
import t3.utils.ar.tabs.ConnectionTabContent;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.telemetry.TelemetryLogger;

/**
 * Registers with the navigator for rename events in initialize() and writes its own state through
 * saveState(), which the state constructor at the end of the class reads back.
 */
public class CollectionHistoryTab extends ConnectionTabContent implements NavigatorListener, ResultHandler, SavableTab {

   // ------------------------------------------------------------------------------------------------- MEMBERS

   private final String databaseName;
   /**
    * The same list object is handed to tableViewer.setInput, so reloadEntries() must clear and
    * refill it in place rather than replace it.
    */
   private final List<ConflictItem> entries = new ArrayList<>();
   /**
    * Holds SyncContext results keyed by action id, filled by both details panels, by selection
    * handling and by onRestore. onRefresh() clears it, and an empty lookup in the CONFLICTS_EXIST
    * restore path is treated as stale data.
    */
   final ExpiringCollectionCache conflictCache;

   /**
    * Passed to DocumentInserter and kept so that reload() can run initialize() again with the same
    * settings.
    */
   private final Restorer settings;
   // Layout
   private final StackLayout stackLayout;
   /**
    * Its parent is the owner of every ProgressDialog; it stays null on the placeholder path until
    * initialize() runs.
    */
   private SplitPane sashPane;
   // model
   Connection2 connection2;
   /** Id of the connection a restored tab was saved with; saved again while connection2 is null. */
   private String sourceConnectionId;
   /**
    * Created in initialize() before any widget that reads it. It is null on placeholder tabs, so
    * table loading must not run before initialize().
    */
   private SecureStore historyService;
   /**
    * Its pending state disables the toolbar in updateButtons() and makes confirmClose() ask before
    * closing.
    */
   DocumentInserter restoreTask;
   /**
    * Not final because onCollectionChanged() replaces it when the shown collection is renamed.
    */
   String collectionName;
   /**
    * Replaced by each showRestoreProgress() call; closed by the completion, error and cancel
    * callbacks of the current restore.
    */
   ProgressDialog progressDialog;
   /**
    * The SyncRunner of the latest conflict check started by onRestore(). It is stopped on close,
    * on a new table selection, or when the progress dialog is cancelled.
    */
   SyncRunner restoreOperation;

   // Widgets
   private BucketSelector collectionSelector;
   Table table;
   ContentViewer tableViewer;
   TabPane tabFolder;
   ToolItem refreshItem;
   ToolItem restoreItem;
   private ToolItem removeItem;
   ToolItem emptyItem;
   Button reloadButton;

   /**
    * Both panels live inside tabFolder, and the selection handler and clearSelectedPanel() act
    * only on the one whose tab is selected.
    */
   ActionPreviewPane documentsPanel;
   RestoreConflictsTab conflictPanel;

   /**
    * The column currently sorted, compared by identity in sortByColumn(); null means no sorting is
    * applied.
    */
   private TableColumn sortColumn;

   // -------------------------------------------------------------------------------------------- PUBLIC/INIT

   public static CollectionHistoryTab create(Composite parent, ContentTabItem tabItem, Restorer settings, Connection2 conection2, String databaseName, String collectionName) throws StoreException, TimeoutException {
      // The constructor fully builds the UI through initialize() before connect() is called; store
      // or timeout failures propagate to the caller.
      CollectionHistoryTab collectionHistoryTab = new CollectionHistoryTab(parent, tabItem, settings, conection2, databaseName, collectionName);
      collectionHistoryTab.connect();
      return collectionHistoryTab;
   }

   /**
    * Placeholder constructor used when restoring saved state. It passes a null connection to the
    * superclass and never creates historyService, the table or the details panels.
    */
   private CollectionHistoryTab(Composite parent, ContentTabItem tabItem, Restorer settings, String databaseName, String collectionName, boolean isConnectionShared) {
      super(parent, SWT.NONE, null);
      this.databaseName = databaseName;
      this.collectionName = collectionName;
      this.settings = settings;

      conflictCache = new ExpiringCollectionCache();
      tabItem.setText("Collection History");

      stackLayout = new StackLayout();
      setLayout(stackLayout);

      // Shared connections get a plain notice; otherwise the notice carries a Reload button that
      // later calls reload().
      if (isConnectionShared) {
         // If connection is shared, it's not allowed to open Collection History (showing placeholder)
         showSharedPlaceholder();
      } else {
         showSessionRestorePlaceholder();
      }
   }

   /**
    * Live constructor; all widget and store setup is delegated to initialize().
    */
   private CollectionHistoryTab(Composite parent, ContentTabItem tabItem, Restorer settings, Connection2 connection2, String databaseName, String collectionName)
         throws TimeoutException, StoreException {
      super(parent, SWT.NONE, connection2);
      this.connection2 = connection2;
      this.databaseName = databaseName;
      this.collectionName = collectionName;
      this.settings = settings;
      conflictCache = new ExpiringCollectionCache();

      stackLayout = new StackLayout();
      setLayout(stackLayout);

      initialize(tabItem, settings, connection2, databaseName);
   }

   // --------------------------------------------------------------------------- OVERRIDES CONNECTION TAB

   @Override
   public boolean isConnectionRequired() {
      // Reuses the close confirmation. It returns true when nothing is running or the user chose
      // to interrupt, and false when the user declined.
      SaveRequest saveRequest = new SaveRequest();
      confirmClose(saveRequest);
      return !saveRequest.cancelled;
   }

   /**
    * A restore counts as running if the SyncRunner is not idle or the inserter reports pending
    * work, and both are stopped only after the user confirms.
    */
   @Override
   public void confirmClose(SaveRequest saveRequest) {
      // interruption required if restore is ongoing
      if ((restoreOperation != null && !restoreOperation.isIdle()) || (restoreTask != null && restoreTask.isPending())) {
         String closeTabTitle = "Close tab";
         String closeTabMessage = "A document restore operation is currently running.\n\nDo you want to interrupt it and close the tab?";
         String closeButtonLabel = "Interrupt and Close";
         boolean yes = MessageDialogs.confirm(getShell(), closeTabTitle, closeTabMessage, closeButtonLabel);
         if (yes) {
            if (restoreOperation != null && !(restoreOperation.isIdle())) {
               restoreOperation.stop();
            }
            if (restoreTask.isPending()) {
               restoreTask.cancel();
            }
         }
         // Declining leaves the request cancelled, so the caller keeps the tab open and the
         // restore continues.
         saveRequest.cancelled = !yes;
      } else {
         // Nothing is running, so closing goes ahead without a prompt.
         saveRequest.cancelled = false;
      }
   }

   @Override
   protected void updateTabTitle() {
      ContentTabItem tabItem = getTabItem();
      // Returns without work once the tab item is disposed, since TabTitles writes into it.
      if (UiThread.isDisposed(tabItem)) {
         return;
      }

      TabTitles.update(tabItem, CollectionTabKind.COLLECTION_HISTORY, Connection2.databasePath(connection2, databaseName), Connection2.collectionPath(connection2, databaseName, collectionName));
   }

   @Override
   public Color getColor() {
      // Placeholder tabs have no connection yet and therefore use no color.
      if (connection2 == null) {
         return null;
      }
      // first search for '$CollectionHistory' color and if not specified use defined for a collection.
      Color color = connection2.getColorSettings().findColor(getDatabaseName(), getCollectionName(), "$CollectionHistory");
      if (color != null) {
         return color;
      }
      String collectionPath = Connection2.isSystemCollection(getDatabaseName(), getCollectionName()) ? "$System" : "$Collections";
      return connection2.getColorSettings().findColor(getDatabaseName(), collectionPath, getCollectionName());
   }

   @Override
   public boolean canClose() {
      return false;
   }

   @Override
   public String getDatabaseName() {
      return databaseName;
   }

   @Override
   public String getCollectionName() {
      return collectionName;
   }

   @Override
   public void onCollectionChanged(Connection2 connection2, DatabaseNode db, CollectionItem collectionItem, String newName) {
      // Later steps touch the selector and table, so a disposed tab ignores the event.
      if (UiThread.isDisposed(this)) {
         return;
      }
      // Handles only events naming this connection's key, this database and the collection
      // currently shown. For example, renaming "orders" to "orders_old" while this tab shows
      // "orders" updates the field, the selector and the content; renaming any other collection
      // only refreshes the title.
      if (connection2 != null && db != null && collectionItem != null && getCollectionName() != null) {
         // object belonged to this connection2 and from given database
         if (this.connection2.getKey().equals(connection2.getKey()) && getDatabaseName().equals(db.getName())) {
            if (getCollectionName().equals(collectionItem.getName())) { // object is current collection
               // The field is updated before refreshTabContent() so the refresh works with the new
               // name.
               this.collectionName = newName;
               collectionSelector.setCollection(newName);
               collectionSelector.layout(true, true);
               refreshTabContent();
            }
         }
      }
      // Runs for every event, including ones that did not match this tab.
      updateTabTitle();
   }

   @Override
   public Connection2 getConnection() {
      return connection2;
   }

   @Override
   public AbstractQueryBuilder saveState() {
      // The nested map is read back through dotted keys such as
      // "CollectionHistoryTabState.databaseName" in the state constructor.
      CollectionHistoryTabType collectionHistoryTabType = new CollectionHistoryTabType();
      collectionHistoryTabType.put("CollectionHistoryTabState", toMap());
      // A restored tab that never got its connection saves the id it was loaded with, so the id
      // survives repeated save and restore cycles.
      collectionHistoryTabType.put("sourceConnectionId", connection2 != null ? connection2.getId().toString() : sourceConnectionId);
      return collectionHistoryTabType;
   }

   // --------------------------------------------------------------------------------- BUILDER  METHODS

   private void createCollectionSelector(Composite parent) {
      Composite container = new Composite(parent, SWT.NONE);
      container.setLayout(LayoutFactory.grid()
            .spacing(8, 5)
            .build());
      container.setLayoutData(GridDataBuilder.data()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, false)
            .build());
      // The selector is fixed to this tab's database and collection at COLLECTION scope.
      collectionSelector = BucketSelector.create(container, connection2, getDatabaseName(), getCollectionName(), ScopeKind.COLLECTION, Optional.empty());
   }

   /**
    * Builds four push items. Only Refresh starts enabled; updateButtons() later decides the state
    * of all four.
    */
   private void createToolbar(Composite parent) {

      Composite composite = new Composite(parent, SWT.NONE);
      composite.setLayout(LayoutFactory.grid()
            .spacing(0, 5)
            .build());
      composite.setLayoutData(GridDataBuilder.data()
            .align(SWT.FILL, SWT.CENTER)
            .span(1, 1)
            .grab(true, false)
            .build());

      Composite toolbarOuterContainer = new Composite(composite, SWT.NONE);
      toolbarOuterContainer.setLayoutData(GridDataBuilder.data()
            .align(SWT.LEFT, SWT.CENTER)
            .span(1, 1)
            .grab(false, false)
            .build());
      toolbarOuterContainer.setLayout(GridLayouts.columns(1));

      ToolBar toolBar = WidgetFactory.TOOLBAR.create(toolbarOuterContainer);
      toolBar.setLayoutData(GridDataBuilder.data()
            .align(SWT.FILL, SWT.CENTER)
            .grab(false, false)
            .build());

      refreshItem = new ToolItem(toolBar, SWT.PUSH);
      refreshItem.setImage(IconManager.getIcon(IconKey.Refresh));
      refreshItem.setText("Refresh");
      refreshItem.addSelectionListener(new RefreshItemListener(this));

      restoreItem = new ToolItem(toolBar, SWT.PUSH);
      restoreItem.setImage(IconManager.getIcon(IconKey.Undo));
      restoreItem.setText("Restore documents");
      // Starts disabled until a row is selected, as updateButtons() requires.
      restoreItem.setEnabled(false);
      restoreItem.addSelectionListener(new RestoreListener(this));

      removeItem = new ToolItem(toolBar, SWT.PUSH);
      removeItem.setImage(IconManager.getIcon(IconKey.Delete));
      removeItem.setText("Remove from history");
      removeItem.setEnabled(false);
      removeItem.addSelectionListener(new RefreshSelectionListener(this));

      emptyItem = new ToolItem(toolBar, SWT.PUSH);
      emptyItem.setImage(IconManager.getIcon(IconKey.Broom));
      emptyItem.setText("Empty history for this collection");
      emptyItem.setEnabled(false);
      emptyItem.addSelectionListener(new EmptyHistoryListener(this));
   }

   /**
    * Builds the history table with cell focus, four sortable columns, selection-driven
    * comparisons, a context menu and keyboard shortcuts, then loads the entries from
    * historyService.
    */
   private void createHistoryTable(Composite parent) {
      Composite containerComposite = new Composite(parent, SWT.BORDER);
      containerComposite.setLayoutData(GridDataBuilder.filled()
            .grab(true, true)
            .build());

      table = WidgetFactory.TABLE.create(containerComposite);
      table.setLayoutData(GridDataBuilder.filled()
            .grab(true, true)
            .build());

      tableViewer = new ContentViewer(table);
      CellFocusSupport focusSupport = new CellFocusSupport(tableViewer);
      TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(tableViewer, focusSupport);
      tableViewer.setFocusCellManager(focusCellManager);

      ColumnViewerEditorActivationStrategy activationSupport = new EditorActivationStrategy(tableViewer);
      // Keyboard focus moves between cells within a row and up and down between rows.
      TableViewerEditor.create(tableViewer, focusCellManager, activationSupport, ColumnViewerEditor.TABBING_CYCLE_IN_ROW | ColumnViewerEditor.TABBING_VERTICAL);

      TableViewerColumn column1 = new TableViewerColumn(tableViewer, SWT.LEFT);
      column1.setLabelProvider(new ActionTypeLabelProvider(this));
      column1.getColumn().setText("Action type");
      column1.getColumn().setWidth(100);
      column1.getColumn().setResizable(true);
      column1.getColumn().addSelectionListener(new ActionTypeSortListener(this, column1));

      TableViewerColumn column2 = new TableViewerColumn(tableViewer, SWT.LEFT);
      column2.setLabelProvider(new NumberLabelProvider(this));
      column2.getColumn().setText("Count");
      column2.getColumn().setWidth(100);
      column2.getColumn().setResizable(true);
      column2.getColumn().addSelectionListener(new CountSortListener(this, column2));

      TableViewerColumn column3 = new TableViewerColumn(tableViewer, SWT.LEFT);
      column3.setLabelProvider(new DateColumnLabelProvider(this));
      column3.getColumn().setText("Change performed on");
      column3.getColumn().setWidth(500);
      column3.getColumn().setResizable(true);
      column3.getColumn().addSelectionListener(new DateSortListener(this, column3));

      TableViewerColumn column4 = new TableViewerColumn(tableViewer, SWT.LEFT);
      column4.setLabelProvider(new ByteSizeLabelProvider(this));
      column4.getColumn().setText("Size");
      column4.getColumn().setWidth(500);
      column4.getColumn().setResizable(true);
      column4.getColumn().addSelectionListener(new SizeSortListener(this, column4));

      // Column weights are 1, 1, 2 and 2 with minimum widths of 100, 100, 500 and 500. At 1800 px
      // the columns come out at about 300, 300, 600 and 600, so date and size get twice the share
      // of the first two.
      TableColumnLayout layout = new TableColumnLayout();
      layout.setColumnData(column1.getColumn(), new ColumnWeightData(1, 100));
      layout.setColumnData(column2.getColumn(), new ColumnWeightData(1, 100));
      layout.setColumnData(column3.getColumn(), new ColumnWeightData(2, 500));
      layout.setColumnData(column4.getColumn(), new ColumnWeightData(2, 500));
      containerComposite.setLayout(layout);

      tableViewer.setContentProvider(new ElementsContentProvider(this));

      // Acts only when the viewer reports focus and the selection is non-empty. Any other
      // selection change just refreshes the button states at the end.
      tableViewer.addSelectionChangedListener(event -> {
         if (tableViewer.hasFocus() && !tableViewer.getSelection().isEmpty()) {
            // close restore session if running
            if (restoreOperation != null && !restoreOperation.isIdle()) {
               restoreOperation.stop();
            }

            // Only the first selected row is used.
            ConflictItem item = (ConflictItem) tableViewer.getStructuredSelection().getFirstElement();
            Control control = tabFolder.getSelection().getControl();
            if (control instanceof ActionPreviewPane) {
               ActionPreviewPane panel = (ActionPreviewPane) control;
               // Delete records show their captured changes directly, Update records start an
               // asynchronous comparison, and other action types show nothing.
               if (item.document.getPayload() == ActionType.Delete) {
                  ErrorReportingRunnable.runOrShowError(() -> panel.showChanges(item.document.getAction()), getShell());
               } else if (item.document.getPayload() == ActionType.Update) {
                  // The completion callback may run off the UI thread, so widget work is posted
                  // with runAsync and skipped once the tab is disposed. InterruptedTaskException
                  // is treated as a silent stop.
                  ErrorReportingRunnable.runOrShowError(() -> panel.runComparison(item).handle((gp, ex) -> {
                     UiThread.runAsync(() -> {
                        if (UiThread.isDisposed(this)) {
                           return;
                        }
                        if (ex != null) {
                           if (!(ex instanceof InterruptedTaskException)) {
                              MessageDialogs.showError(getShell(), "Error", ex);
                           }
                        } else {
                           panel.displayResults(gp, item);
                        }
                        updateButtons();
                     });
                     return null;
                  }), getShell());
               }
            } else if (control instanceof RestoreConflictsTab) {
               RestoreConflictsTab panel = (RestoreConflictsTab) control;
               updateButtons();
               CaptureId updateCmdId = item.document.getAction();

               // A cached context for this action id is shown at once without running the
               // comparison again.
               Optional<SyncContext> context = conflictCache.lookup(updateCmdId);
               if (context.isPresent()) {
                  panel.displayResults(context.get(), item);
                  updateButtons();
               } else {
                  ErrorReportingRunnable.runOrShowError(() -> panel.runComparison(item).handle((gp, ex) -> {
                     UiThread.runAsync(() -> {
                        if (UiThread.isDisposed(this)) {
                           return;
                        }
                        if (ex != null) {
                           if (!(ex instanceof InterruptedTaskException)) {
                              MessageDialogs.showError(getShell(), "Error", ex);
                           }
                        } else {
                           // The fresh result is cached so later selections and the
                           // CONFLICTS_EXIST restore path can reuse it.
                           conflictCache.store(gp);
                           panel.displayResults(gp, item);
                        }
                        updateButtons();
                     });
                     return null;
                  }), getShell());
               }
            }
         }
         // Runs for every selection event, including ones ignored above.
         updateButtons();
      });

      Menu menu = new Menu(table);
      menu.addMenuListener(new HistoryContextMenu(this, menu));

      ShortcutTable shortcuts = new ShortcutTable();
      // Each shortcut is enabled only while its toolbar item is enabled, so keyboard and toolbar
      // obey the same rules from updateButtons(). Enter restores and Shift+Del empties the
      // history.
      shortcuts.bind(ActionId.MAIN_MENU_VIEW_REFRESH_VIEW).enabledWhen(() -> refreshItem.getEnabled()).run(this::onRefresh);
      shortcuts.bindKey(SWT.CR).enabledWhen(() -> restoreItem.getEnabled()).run(() -> ErrorReportingRunnable.runOrShowError(() -> onRestore(), getShell()));
      shortcuts.bind(ActionId.GENERAL_REMOVE_ITEM).enabledWhen(() -> removeItem.getEnabled()).run(this::onRemove);
      shortcuts.bindCombination(SWT.SHIFT, SWT.DEL).enabledWhen(() -> emptyItem.getEnabled()).run(this::onEmptyHistory);
      ShortcutListeners.attachToControl(table, shortcuts);
      table.setMenu(menu);

      tableViewer.setInput(entries);
      // Must run after setInput so the refresh posted by reloadEntries() redraws this list.
      reloadEntries();
   }

   /**
    * Clicking a new column sorts ascending with a fresh comparator. Clicking the current column
    * again moves to the next state from UiThread.nextSortState. When that state is no direction,
    * the sort column, the comparator and sortColumn are cleared, so the next click starts
    * ascending again.
    */
   void sortByColumn(TableViewerColumn viewerColumn, Comparator<ConflictItem> commonComparator) {
      final TableColumn clickedColumn = viewerColumn.getColumn();
      if (clickedColumn != sortColumn) {
         table.setSortDirection(UiThread.toSortDirection(SWT.UP));
         table.setSortColumn(clickedColumn);
         tableViewer.setComparator(new OrderedViewerComparator(this, commonComparator));
         sortColumn = clickedColumn;
      } else {
         int sortDirection = UiThread.toSortDirection(table.getSortDirection());
         int next = UiThread.nextSortState(sortDirection);
         table.setSortDirection(UiThread.toSortDirection(next));
         if (table.getSortDirection() == (UiThread.toSortDirection(SWT.NONE))) {
            table.setSortColumn(null);
            tableViewer.setComparator(null);
            sortColumn = null;
         }
      }
      // Needed in every branch because changing the sort direction or comparator does not reorder
      // rows by itself.
      tableViewer.refresh();
   }

   /**
    * Both panels push their results into conflictCache through consumers. The conflict panel also
    * refreshes the buttons when it completes.
    */
   private void createDetailsPane(Composite parent) {
      Composite rightSection = new Composite(parent, SWT.NONE);
      rightSection.setLayoutData(GridDataBuilder.filled()
            .grab(true, true)
            .build());
      rightSection.setLayout(LayoutFactory.row()
            .margins(8, 8, 0, 8)
            .build());

      tabFolder = UiThread.createTabFolder(rightSection);
      tabFolder.setLayoutData(GridDataBuilder.filled()
            .grab(true, true)
            .build());
      tabFolder.addSelectionListener(new SelectionChangeListener(this));

      // Receives historyService, so this must run after initialize() has created the store.
      documentsPanel = new ActionPreviewPane(tabFolder, SWT.NONE, connection2, databaseName, this.historyService, collectionName, getTabItem());
      documentsPanel.addConsumer(gq -> conflictCache.store(gq));

      conflictPanel = new RestoreConflictsTab(tabFolder, SWT.NONE, connection2, databaseName, collectionName, getTabItem());
      conflictPanel.addConsumer(gq -> conflictCache.store(gq));
      conflictPanel.addCompletionAction(() -> updateButtons());
   }

   /**
    * Resets only the visible panel; the hidden one keeps its content until it is shown and reset.
    */
   private void clearSelectedPanel() {
      Control control = tabFolder.getSelection().getControl();
      if (control instanceof ActionPreviewPane) {
         ((ActionPreviewPane) control).reset();
      } else if (control instanceof RestoreConflictsTab) {
         ((RestoreConflictsTab) control).reset();
      }
   }

   // ---------------------------------------------------------------------------------------- CALLBACKS

   final void updateButtons() {
      // Restore and Remove need a non-empty list, a selection and no pending restore; Empty needs
      // only a non-empty list and no pending restore; Refresh is blocked only by a pending
      // restore. For example, with entries loaded, nothing selected and no restore running, only
      // Refresh and Empty are enabled.
      boolean listIsEmpty = entries.isEmpty();
      boolean nothingSelected = tableViewer.getSelection().isEmpty();
      boolean restoreInProgress = restoreTask != null && restoreTask.isPending();
      restoreItem.setEnabled(!listIsEmpty && !nothingSelected && !restoreInProgress);
      removeItem.setEnabled(!listIsEmpty && !nothingSelected && !restoreInProgress);
      emptyItem.setEnabled(!listIsEmpty && !restoreInProgress);
      refreshItem.setEnabled(!restoreInProgress);
   }

   /**
    * Reads records from historyService on the calling thread. If the store throws, the list stays
    * empty or partly filled and the error dialog is posted. The table refresh is always posted to
    * the UI thread and skipped once the tab is disposed.
    */
   private void reloadEntries() {
      entries.clear();
      try {
         for (ActionRecord record : historyService.listSuccessful(collectionName)) {
            entries.add(new ConflictItem(this, record));
         }
      } catch (StoreException e) {
         UiThread.runAsync(() -> MessageDialogs.showError(getShell(), "Error", e));
      }
      UiThread.runAsync(() -> {
         if (UiThread.isDisposed(this)) {
            return;
         }
         tableViewer.refresh();
         updateButtons();
      });
   }

   /**
    * Reloads the list even when deleting fails, so the table matches what the store now holds.
    */
   private void removeEntry(CaptureId id) {
      try {
         historyService.deleteRecord(collectionName, id);
      } catch (StoreException e) {
         UiThread.runAsync(() -> MessageDialogs.showError(getShell(), "Error", e));
      }
      reloadEntries();
   }

   /**
    * Reloads rows, resets the visible panel and drops all cached contexts, so conflict information
    * is computed again on the next selection or restore.
    */
   final void onRefresh() {
      reloadEntries();
      Control control = tabFolder.getSelection().getControl();
      if (control instanceof ActionPreviewPane) {
         ((ActionPreviewPane) control).reset();
      } else if (control instanceof RestoreConflictsTab) {
         ((RestoreConflictsTab) control).reset();
      }
      conflictCache.clear();
   }

   final void onRemove() {
      // Refused while StorageSubmitter reports activity on a collection with this name.
      if (hasOngoingDelete()) {
         showDeleteInProgressError();
         return;
      }
      String title = "Remove from history";
      String message = "This action will permanently delete the selected history entry.\n\nAre you sure you want to proceed?";
      boolean yes = MessageDialogs.confirmAction(getShell(), title, message);
      if (!yes) {
         return;
      }

      // The selection is checked only after the user confirms; an empty selection then does
      // nothing.
      TableItem[] selectionIndices = table.getSelection();
      if (selectionIndices.length == 0) {
         return;
      }

      final TableItem item = selectionIndices[0];
      ConflictItem data = (ConflictItem) item.getData();
      removeEntry(data.document.getAction());
      reloadEntries();
      // The visible panel may still show the deleted entry, so it is reset.
      clearSelectedPanel();
   }

   final void onEmptyHistory() {
      if (hasOngoingDelete()) {
         showDeleteInProgressError();
         return;
      }
      String title = "Empty history for this collection";
      String message = "Are you sure you want to permanently clear all history items for this collection?\n\nThis action cannot be undone.";
      boolean yes = MessageDialogs.confirmAction(getShell(), title, message);
      if (!yes) {
         return;
      }
      // removeAll is skipped for an empty list, but the reload and reset still run. Store errors
      // are reported through runOrShowError.
      if (!entries.isEmpty()) {
         ErrorReportingRunnable.runOrShowError(() -> historyService.removeAll(collectionName), getShell());
      }
      reloadEntries();
      clearSelectedPanel();
      updateButtons();
   }

   /**
    * Restores the first selected entry after confirmation. The path depends on its ConflictState:
    * NOT_DEFINED compares first, NO_CONFLICTS inserts directly, and CONFLICTS_EXIST needs a cached
    * context and the user's resolution. Each successful insert deletes the history record and then
    * runs onComplete.
    */
   final void onRestore() throws StoreException {
      if (hasOngoingDelete()) {
         showDeleteInProgressError();
         return;
      }

      ConflictItem conflictItem = getSelectedEntry();
      // The count is used both in the confirmation text, via TextUtils.pluralize, and in the
      // telemetry call.
      long docCount = conflictItem.document.getCount();
      String title = "Restore documents";
      String message = "This will restore " + docCount + " " + TextUtils.pluralize("document", docCount) + ".\n\nWould you like to continue?";
      boolean yes = MessageDialogs.confirmWithId(getShell(), title, message,
            "ddr_restore_documents");
      if (!yes) {
         return;
      }
      TelemetryLogger.INSTANCE.logCollectionHistoryRestoreOperationInit(docCount);

      // Source and target are built from the same connection id and database, each with "{}" for
      // the last two parameters. The comparison covers ALL_FIELDS with empty filter lists.
      CollectionConfig sourceConfig = new CollectionConfig(connection2.getId(), databaseName, getCollectionName(), "{}", "{}");
      CollectionConfig targetConfig = new CollectionConfig(connection2.getId(), databaseName, collectionName, "{}", "{}");
      ComparisonConfig namespace = new ComparisonConfig(
            sourceConfig, targetConfig, true,
            new FieldFilterList(), FieldScope.ALL_FIELDS, new FieldFilterList(), new FieldFilterList());

      // Re-enables the details folder, closes the progress dialog and resets the visible panel. It
      // is posted to the UI thread because it runs from future callbacks.
      Runnable onComplete = () -> UiThread.runAsync(() -> {
         if (UiThread.isDisposed(CollectionHistoryTab.this)) {
            return;
         }
         tabFolder.setEnabled(true);
         progressDialog.close();
         clearSelectedPanel();
      });
      // Does the same cleanup but shows the failure. It checks the cause because exceptions
      // reaching exceptionally on a dependent stage usually arrive wrapped in a
      // CompletionException, and interruptions are not reported.
      Consumer<Throwable> onError = (ex) -> UiThread.runAsync(() -> {
         if (UiThread.isDisposed(CollectionHistoryTab.this)) {
            return;
         }
         tabFolder.setEnabled(true);
         progressDialog.close();
         if (!(ex.getCause() instanceof InterruptedTaskException)) {
            MessageDialogs.showError(getShell(), "Operation failure.", "Document restore process failed.", ex);
         }
      });
      CaptureId updateCmdId = conflictItem.document.getAction();
      ActionType actionType = conflictItem.document.getPayload();

      // not checked for conflicts
      if (conflictItem.state == ConflictState.NOT_DEFINED) {
         tabFolder.setEnabled(false);
         showRestoreProgress();

         // run comparison
         SyncContext context = new ContextBuilder()
               .setNamespace(namespace)
               .setConnection(connection2)
               .setFilter(updateCmdId)
               .setActionType(actionType)
               .build();
         restoreOperation = new SyncRunner(context);
         restoreOperation.executeAll()
               .thenAccept(syncContext -> {
                  DiffSet diff = syncContext.getSummary();
                  // Cached before branching so the CONFLICTS_EXIST path and later selections can
                  // reuse the result.
                  conflictCache.store(syncContext);
                  if (!diff.isEmpty()) {
                     // in this case, conflicts detected and user should be prompted for resolution
                     UiThread.runAsync(() -> {
                        // If the tab is visible, the user resolves conflicts now. Otherwise the
                        // needed data is handed to restoreTask with its in-progress flag set, and
                        // the progress dialog stays open.
                        if (getTabItem().getControl().isVisible()) {
                           // show conflict resolution dialog
                           ResolveConflictsDialog dialog = new ResolveConflictsDialog(getShell(), getCollectionName(), connection2, sourceConfig, targetConfig, syncContext, getTabItem());
                           int review = dialog.open();
                           // On OK the dialog's apply mode, resolution and document sets drive the
                           // insert. Cancelling closes the progress dialog and keeps the history
                           // entry.
                           if (review == IDialogConstants.OK_ID) {
                              restoreTask.insertDocuments(actionType, updateCmdId, dialog.getApplyMode(), dialog.getResolution(), dialog.getDocumentsToInsert(), dialog.getDocumentsToOverwrite(), dialog.getSkippedDocuments())
                                    .thenAccept(unused -> {
                                       removeEntry(updateCmdId);
                                       onComplete.run();
                                    })
                                    .exceptionally(ex -> {
                                       onError.accept(ex);
                                       return null;
                                    });
                           } else {
                              tabFolder.setEnabled(true);
                              progressDialog.close();
                           }
                        } else {

                           RestoreDependencies scope = new RestoreDependencies(this, sourceConfig, targetConfig, namespace, diff, onComplete, onError, updateCmdId, actionType);
                           restoreTask.setInProgress(true);
                           restoreTask.setContext(scope);
                        }
                     });
                  } else {
                     // run restore if no conflicts
                     restoreTask.insertAllDocuments(updateCmdId, actionType)
                           .thenAccept(unused -> {
                              removeEntry(updateCmdId);
                              onComplete.run();
                           })
                           .exceptionally(ex -> {
                              onError.accept(ex);
                              return null;
                           });
                  }
               }).exceptionally(ex -> {
            onError.accept(ex);
            return null;
         });
      } else if (conflictItem.state == ConflictState.NO_CONFLICTS) {
         tabFolder.setEnabled(false);
         showRestoreProgress();
         // run restore if there are no conflicts
         restoreTask.insertAllDocuments(updateCmdId, actionType)
               .thenAccept(unused -> {
                  removeEntry(updateCmdId);
                  onComplete.run();
               })
               .exceptionally(ex -> {
                  onError.accept(ex);
                  return null;
               });
      } else if (conflictItem.state == ConflictState.CONFLICTS_EXIST) {
         // If no cached context exists for this id, the restore stops with a warning and the later
         // updateButtons() call is skipped.
         Optional<SyncContext> ctxOp = conflictCache.lookup(updateCmdId);
         if (ctxOp.isEmpty()) {
            MessageDialogs.showWarning(getShell(), "Stale data",
                  "Current conflict resolution info is stale. You need to refresh it.");
            return;
         }
         SyncContext context = ctxOp.get();
         ResolveConflictsDialog dialog = new ResolveConflictsDialog(getShell(), getCollectionName(), connection2, sourceConfig, targetConfig, context, getTabItem());
         // The dialog opens before any progress UI. The folder is disabled and progress shown only
         // after the user confirms with OK.
         int review = dialog.open();

         if (review == IDialogConstants.OK_ID) {
            tabFolder.setEnabled(false);
            showRestoreProgress();
            restoreTask.insertDocuments(actionType, updateCmdId, dialog.getApplyMode(), dialog.getResolution(), dialog.getDocumentsToInsert(), dialog.getDocumentsToOverwrite(), dialog.getSkippedDocuments())
                  .thenAccept(unused -> {
                     removeEntry(updateCmdId);
                     onComplete.run();
                  })
                  .exceptionally(ex -> {
                     onError.accept(ex);
                     return null;
                  });
         }
      }
      // Runs right after the async work starts, so the buttons reflect whatever pending state
      // restoreTask reports at that point.
      updateButtons();
   }

   private void showRestoreProgress() {
      // A new dialog is created for each restore and parented to the split pane's parent.
      progressDialog = new ProgressDialog(sashPane.getParent());
      progressDialog.setTitle("Documents restoring");
      // Cancelling asks first. On yes it stops the comparison, cancels the inserter, and restores
      // the folder and buttons without waiting for the task to finish.
      progressDialog.addCancelListener(event -> {
         String title = "Interrupt restore operation";
         String message = "Interrupting the document restore operation will stop the running task. The documents that have\nalready been restored will not be rolled back, and the Collection History entry will be kept.\n\nDo you want to interrupt anyway?";
         String buttonLabel = "Interrupt";
         boolean yes = MessageDialogs.confirm(getShell(), title, message, buttonLabel);
         if (yes) {
            if (restoreOperation != null && !(restoreOperation.isIdle())) {
               restoreOperation.stop();
            }
            restoreTask.cancel();
            tabFolder.setEnabled(true);
            progressDialog.close();
            updateButtons();
         }
      });
   }

   private boolean hasOngoingDelete() {
      // Checked by collection name alone, without the database.
      return StorageSubmitter.isCollectionActive(collectionName);
   }

   private void showDeleteInProgressError() {
      MessageDialogs.showWarning(getShell(), "Operation Error", "Current operation can not be executed, because of ongoing 'delete' operation" +
            " from the collection '" + collectionName + "'");
   }

   /**
    * Returns null when no row is selected, otherwise the model object of the first selected row.
    */
   private ConflictItem getSelectedEntry() {
      TableItem[] selectionIndices = table.getSelection();
      if (selectionIndices.length == 0) {
         return null;
      }
      final TableItem item = selectionIndices[0];
      return (ConflictItem) item.getData();
   }

   // ---------------------------------------------------------------------------------------- PRIVATE

   private void initialize(ContentTabItem tabItem, Restorer settings, Connection2 connection2, String databaseName)
         throws TimeoutException, StoreException {
      // Order matters: historyService and restoreTask must exist before the widgets, because
      // createHistoryTable() loads entries from the store and createDetailsPane() passes the store
      // to a panel.
      tabItem.setControl(this);
      tabItem.setText("Collection History");
      tabItem.addDisposeListener(new HistoryDisposeListener(this));

      updateTabTitle();
      AppWindow.getInstance().getNavigator().addListener(this);
      // Registration is undone when this control is disposed, so the navigator holds no listener
      // for a dead tab.
      addDisposeListener(event -> AppWindow.getInstance().getNavigator().removeListener(this));

      // Store access for this connection and database is limited to 3 seconds, and a timeout
      // escapes as TimeoutException.
      historyService = new SecureStore(new DatabaseKey(getConnection(), databaseName), 3L, TimeUnit.SECONDS);
      restoreTask = new DocumentInserter(this, settings, connection2, databaseName);

      Composite container = new Composite(this, SWT.NONE);
      container.setLayout(LayoutFactory.row().padding(0, 0).build());
      createCollectionSelector(container);
      UiThread.registerForDispose(container);

      sashPane = new SplitPane(container, SWT.VERTICAL);
      sashPane.setLayoutData(GridDataBuilder.filled()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, true)
            .build());
      sashPane.setSashWidth(UiThread.toPixels(8));

      final Composite leftSideContainer1 = new Composite(sashPane, SWT.NONE);
      leftSideContainer1.setLayoutData(GridDataBuilder.filled()
            .grab(true, true)
            .build());
      leftSideContainer1.setLayout(LayoutFactory.grid()
            .margins(8, 8, 0, 0)
            .build());

      createToolbar(leftSideContainer1);
      createHistoryTable(leftSideContainer1);

      createDetailsPane(sashPane);
      // The list and the details start with equal shares of the split.
      sashPane.setWeights(new int[]{50, 50});

      getTabFolder().addSelectionListener(new ApplyChangesListener(this, connection2));

      // make root visible
      stackLayout.topControl = container;
      layout(true, true);

      refreshTabContent();
   }

   /**
    * Spacer labels above and below grab the extra height, which centers the icon and message
    * vertically.
    */
   private void showSharedPlaceholder() {
      Composite container = new Composite(this, SWT.NONE);
      container.setLayout(LayoutFactory.row().build());
      container.setLayoutData(GridDataBuilder.filled()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, true)
            .build());
      Label topSpacer = new Label(container, SWT.NONE);
      topSpacer.setLayoutData(GridDataBuilder.filled()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, true)
            .build());
      Label infoIcon = new Label(container, SWT.NONE);
      infoIcon.setImage(IconManager.getIcon(IconKey.Info));
      GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(infoIcon);
      Label infoLabel = new Label(container, SWT.WRAP);
      infoLabel.setLayoutData(GridDataBuilder.filled()
            .align(SWT.CENTER, SWT.CENTER)
            .grab(true, false)
            .build());
      infoLabel.setAlignment(SWT.CENTER);
      infoLabel.setText("Collection History is not available for shared connections.");
      infoLabel.pack();
      container.layout();
      stackLayout.topControl = container;
      Label bottomSpacer = new Label(container, SWT.NONE);
      bottomSpacer.setLayoutData(GridDataBuilder.filled()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, true)
            .build());
   }

   /**
    * Same centered layout as the shared notice, plus a button that rebuilds the tab through
    * reload().
    */
   private void showSessionRestorePlaceholder() {
      Composite container = new Composite(this, SWT.NONE);
      container.setLayout(LayoutFactory.row().build());
      container.setLayoutData(GridDataBuilder.filled()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, true)
            .build());
      Label topSpacer = new Label(container, SWT.NONE);
      topSpacer.setLayoutData(GridDataBuilder.filled()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, true)
            .build());

      Label infoIcon = new Label(container, SWT.NONE);
      infoIcon.setImage(IconManager.getIcon(IconKey.Info));
      GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(infoIcon);

      Label text = new Label(container, SWT.WRAP);
      text.setLayoutData(GridDataBuilder.filled()
            .align(SWT.CENTER, SWT.CENTER)
            .grab(true, false)
            .build());
      text.setAlignment(SWT.CENTER);
      text.setText("Session restore did not save the results of the current Collection History as the original data set may be too large or outdated. You may reload this Collection History again to display updated results.");
      text.pack();

      reloadButton = new Button(container, SWT.PUSH);
      reloadButton.setLayoutData(GridDataBuilder.data()
            .grab(true, false)
            .align(SWT.CENTER, SWT.CENTER)
            .build());
      reloadButton.setText("Reload Collection History");
      reloadButton.setEnabled(true);
      reloadButton.addSelectionListener(new ReloadButtonListener(this));
      container.layout();
      stackLayout.topControl = container;
      Label bottomSpacer = new Label(container, SWT.NONE);
      bottomSpacer.setLayoutData(GridDataBuilder.filled()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, true)
            .build());
   }

   /**
    * Valid only after the deferred resolveConnection() has found the saved connection. Until then
    * it throws IllegalStateException and builds nothing.
    */
   final void reload() throws TimeoutException, StoreException, IllegalStateException {
      if (connection2 == null) {
         throw new IllegalStateException("Mongo connection is not ready yet.");
      }
      initialize(getTabItem(), settings, connection2, databaseName);
   }

   /**
    * isConnectionShared is false when no connection is open and otherwise comes from
    * CollectionHistoryUtils.hasDocumentData for the connection id.
    */
   private Map toMap() {
      Map state = new LinkedHashMap();
      state.put("databaseName", databaseName);
      state.put("collectionName", collectionName);
      state.put("isConnectionShared", connection2 != null ? CollectionHistoryUtils.hasDocumentData(connection2.getId()) : false);
      return state;
   }

   private Connection2 resolveConnection(AbstractQueryBuilder state, String id) {
      // UUID.fromString throws on a missing or malformed id.
      UUID connectionId = UUID.fromString((String) state.get(id));
      Connection2 connection = AppWindow.getInstance().getMongoDbApp().findConnection(connectionId, false);
      if (connection != null) {
         return connection;
      } else {
         // If the saved connection is not found, the content is disabled and connection2 stays
         // null, so reload() keeps refusing.
         disableContent();
         return null;
      }
   }

   /**
    * Rebuilds a saved tab through the placeholder constructor. A missing isConnectionShared flag
    * defaults to false, which gives the placeholder with the Reload button.
    */
   CollectionHistoryTab(CollectionHistoryTabType state, TabContext context) throws StoreException, TimeoutException {
      this((Composite) context.get("parent"), (ContentTabItem) context.get("tabItem"), AppWindow.getInstance().getMongoDbApp(),
            (String) state.get("CollectionHistoryTabState.databaseName"),
            (String) state.get("CollectionHistoryTabState.collectionName"),
            (boolean) state.getOrDefault("CollectionHistoryTabState.isConnectionShared", false));
      // Kept so saveState() can write the same id again while connection2 is still null.
      sourceConnectionId = (String) state.get("sourceConnectionId");
      // The title a live tab shows, named after the saved connection while that is not open yet.
      Connection3 saved = AppWindow.getInstance().getMongoDbApp().getConnections().findById(UUID.fromString(sourceConnectionId));
      // With a saved connection named "local" and database "shop", the title path becomes
      // "local/shop"; if the connection is unknown it becomes "/shop".
      TabTitles.update((ContentTabItem) context.get("tabItem"), CollectionTabKind.COLLECTION_HISTORY, (saved != null ? saved.getName() : "") + "/" + databaseName, collectionName);

      // Resolution is deferred, so connection2 stays null until this runs and reload() throws if
      // used earlier.
      runLater(() -> {
         connection2 = resolveConnection(state, "sourceConnectionId");
      });
      layout(true, true);
   }

}
