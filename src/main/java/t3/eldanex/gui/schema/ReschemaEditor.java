/*
 * Editor panel for one reschema unit: a scanned source document on the left and one or more target
 * collections on the right, each an editable tree of SchemaRoot, FieldNode and ForeignKeyNode
 * elements. scanSource shows a busy page and runs SchemaScanner. It builds a per-path map of
 * weighted types and then, on the UI thread, installs the new document, resets History and
 * replaces the ReschemaMonitor that streams log lines into a main console and per-collection tabs.
 * Target edits (rename, move, embed, flatten, extract, unwind, relate, delete) change the trees in
 * place and then call refreshTarget. refreshTarget feeds the target's operations back to the
 * monitor and can push a TargetsSnapshot; undo and redo restore snapshots through
 * createTargetsListener. Log lines are buffered in memory and written to the console by a 500 ms
 * timer.
 */
package t3.eldanex.gui.schema;

import com.google.common.base.Strings;
import com.google.common.collect.Sets;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ChangeSourceAction;
import app.eldanex.gui.SourceChooser;
import t3.eldanex.gui.schema.dialog.AddFieldDialog;
import t3.eldanex.gui.schema.dialog.ChangeSourceDialog;
import t3.eldanex.gui.schema.dialog.ChangeTypeDialog;
import t3.eldanex.gui.schema.dialog.RelateDialog;
import t3.eldanex.gui.schema.options.ScanOptionsWizard;
import t3.eldanex.gui.migration.extractfield.ExtractFieldWizard;
import t3.eldanex.gui.schema.dialog.lookup.LookupCollectionDialog;
import t3.eldanex.gui.schema.dialog.lookup.LookupResult;
import t3.eldanex.gui.schema.dialog.lookup.LookupSourceDialog;
import t3.eldanex.gui.migration.lookup.LookupStage;
import t3.eldanex.gui.schema.model.ExtractRoot;
import t3.eldanex.gui.fieldtree.FieldNode;
import t3.eldanex.gui.fieldtree.ForeignKeyNode;
import t3.eldanex.gui.schema.model.SchemaElement;
import t3.eldanex.gui.fieldtree.SchemaNode;
import t3.eldanex.gui.fieldtree.SchemaRoot;
import t3.eldanex.gui.operations.Operation;
import eldanex.mongodb.app.AppController;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.ByteSwapper;
import app.utils.ClipboardUtils;
import app.utils.OperatingSystem;
import app.utils.TextUtils;
import t3.utils.state.ActionCallback;
import t3.utils.editor.CodeFormat;
import t3.utils.editor.code.CodeEditor;
import app.utils.connman.Connection2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;
import t3.utils.document.SchemaDocument;
import t3.utils.export.SqlColumnMapping;
import t3.utils.export.scan.SchemaScanner;
import app.utils.gui.BusySpinner;
import app.utils.gui.ContextMenuItem;
import app.utils.gui.EditorActivationStrategy;
import app.utils.gui.SpinnerImage;
import app.utils.gui.SpinnerFactory;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.notifications.Notification;
import t3.utils.gui.dialogs.notifications.NotificationCenter;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.gui.wizard.WizardHostDialog;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutListeners;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.telemetry.TelemetryLogger;
import app.utils.indextree.CollectionItem;
import app.utils.indextree.CollectionNode;
import app.utils.indextree.SelectableItem;
import app.utils.indextree.ViewNode;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.TabPane;
import t3.utils.swt.SplitPane;
import t3.utils.swt.TabPane;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;

/**
 * Composite that owns both viewers, the toolbars, the log tabs and the monitor. Leaf edits change
 * SchemaRoot trees that the targets map already holds. Structural changes to the set of targets
 * write the map back to the unit through setTargets.
 */
public class ReschemaEditor extends Composite {
   private SplitPane splitter;
   private Composite headerPane;
   TabPane logTabs;
   /**
    * Read only when a scan-finished or scan-failed notification is built, so the number shown is
    * the one current at that moment.
    */
   private Supplier unitNumberSupplier;
   ReschemaMonitor monitor;
   SchemaUnit unit;
   private Connection2 connection;
   Runnable onChange;
   private Consumer onReady;
   /**
    * Keyed by a lookup stage's output field, with the text "from -> foreignField" recorded when a
    * lookup merge is applied from either merge dialog; this class only writes to it.
    */
   Map renameLog = new HashMap();
   private ToolItem addTargetButton;
   TreeViewer sourceViewer;
   TreeViewer targetViewer;
   /**
    * Within this class it is read only by updateCustomFieldButtons, and only in its
    * single-selection branch.
    */
   public boolean readOnly = false;
   SchemaDocument source;
   /**
    * Paths of source fields that count as custom; rename and delete of custom fields are enabled
    * only when the selected paths are in this set.
    */
   Set customFieldNames = new HashSet();
   /**
    * One SchemaRoot per target collection. Restoring a history snapshot replaces the whole map
    * instance, so code must re-read this field instead of keeping an older reference.
    */
   Map<CollectionInfo, SchemaRoot> targets;
   /**
    * Insertion order keeps log tabs in the order targets were added, which is also the order
    * subscribeTargetLogs walks. createTargetsListener diffs its key set against the restored
    * targets.
    */
   private Map<CollectionInfo, CollectionLogTab> targetPanels = new LinkedHashMap<>();
   List pendingItems;
   /**
    * Records which tree last asked for details, so showSelectionDetails can repeat that choice
    * after the source changes.
    */
   private boolean showSourceDetails = true;
   History history;
   private ToolItem undoButton;
   private ToolItem redoButton;
   Composite contentStack;
   /**
    * Shows one of scanningPage, stoppingPage and fieldsPage at a time. scanSource switches to the
    * scanning page, and both scan callbacks switch back to the fields page.
    */
   StackLayout stackLayout;
   private Composite scanningPage;
   Composite stoppingPage;
   private Composite fieldsPage;
   SchemaScanner scanner = new SchemaScanner();
   BusySpinner sourceSpinner;
   BusySpinner stopSpinner;
   private ToolItem changeSourceButton;
   private ToolItem changeTypeButton;
   private ToolItem addFieldButton;
   private ToolItem renameFieldButton;
   private ToolItem deleteFieldButton;
   private ToolItem moveUpButton;
   private ToolItem moveDownButton;
   private ToolItem moveToParentButton;
   private ToolItem embedButton;
   private CodeEditor logConsole;
   private CodeEditor debugConsole;
   /**
    * appendLog and clearLog only touch this buffer and set logDirty. flushLog writes the buffer to
    * logConsole in a single setText, so a burst of monitor lines costs one repaint.
    */
   private List logLines = new ArrayList();
   private boolean logDirty = false;
   private Label targetCountLabel;
   private ToolItem relateButton;
   private ToolItem extractButton;
   private ToolItem unwindButton;
   private ToolItem flattenButton;
   private ToolItem addCustomFieldButton;
   private ToolItem renameCustomFieldButton;
   private ToolItem deleteCustomFieldButton;
   SourceChooser mergeSourcePanel;
   /**
    * Daemon timer, so it does not keep the JVM alive. It is cancelled when this composite is
    * disposed.
    */
   private Timer monitorTimer;

   /**
    * Order matters. History comes first because its listeners capture this. initLayout creates
    * targetViewer, which bindUndoRedoKeys attaches to. source and targets must be set before
    * loadUnit, whose refreshTargets reads the map. The flush task first runs 500 ms after
    * construction and then every 500 ms. loadUnit runs last, once every widget it enables or fills
    * exists.
    */
   public ReschemaEditor(Composite parent, Supplier _unitNumberSupplier, SchemaUnit _unit, Runnable _onChange, Consumer _onReady) {
      super(parent, SWT.NONE);
      this.unitNumberSupplier = _unitNumberSupplier;
      this.unit = _unit;
      this.onChange = _onChange;
      this.onReady = _onReady;
      // The same kind of restore listener is built twice, one for undo and one for redo.
      // updateUndoRedoButtons is passed so History can refresh the two toolbar buttons.
      this.history = new History(this.createTargetsListener(), this.createTargetsListener(), this::updateUndoRedoButtons, 10);
      this.initLayout();
      this.bindUndoRedoKeys();
      this.source = _unit.getSourceDocument();
      this.targets = _unit.getTargets();
      LogFlushTask timerTask = new LogFlushTask(this);
      this.monitorTimer = new Timer("SQL Export Monitor Timer Thread", true);
      this.monitorTimer.schedule(timerTask, 500L, 500L);
      // Cancelling here stops LogFlushTask from running against a disposed editor.
      this.addDisposeListener((disposable) -> {
         this.monitorTimer.cancel();
      });
      this.loadUnit();
   }

   /**
    * Unlike undo() and redo(), these key handlers call history directly without the RESCHEMA
    * feature check. They are attached to the target tree control only.
    */
   private void bindUndoRedoKeys() {
      ShortcutTable shortcuts = new ShortcutTable();
      shortcuts.bindCommand(ActionId.GENERAL_UNDO).setHandler(() -> {
         this.history.undo();
         this.onChange.run();
      });
      shortcuts.bindCommand(ActionId.GENERAL_REDO).setHandler(() -> {
         this.history.redo();
         this.onChange.run();
      });
      ShortcutListeners.attachToControl(this.targetViewer.getTree(), shortcuts);
   }

   /**
    * Vertical split with the header pane (both trees and all toolbars) on top and the log tabs
    * below, weighted 70/30. The tab selection listener is added last because logTabs is only
    * created inside createLogPanel.
    */
   private void initLayout() {
      this.setLayout(LayoutFactory.gridLayout().build());
      this.setLayoutData(GridDataBuilder.gridDefaults().build());
      this.splitter = new SplitPane(this, SWT.VERTICAL);
      this.splitter.setLayoutData(GridDataBuilder.grid().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
      this.headerPane = new Composite(this.splitter, SWT.NONE);
      this.headerPane.setLayout(LayoutFactory.gridLayout().margins(8, 8, 8, 0).build());
      this.headerPane.setLayoutData(GridDataBuilder.grid().grab(true, false).alignment(SWT.FILL, SWT.TOP).build());
      this.createHeader(this.headerPane);
      this.createLogPanel(this.splitter);
      this.splitter.setWeights(new int[]{70, 30});
      this.logTabs.addSelectionListener(new LogTabSelectionListener(this));
   }

   /**
    * The Log tab always exists. debugConsole and its DEBUG tab exist only in debug mode, which is
    * why refreshTarget checks the same flag before writing to it.
    */
   protected void createLogPanel(Composite parent) {
      Composite logPanel = new Composite(parent, SWT.NONE);
      logPanel.setLayout(LayoutFactory.gridLayout().margins(8, 8, 0, 8).build());
      logPanel.setLayoutData(GridDataBuilder.gridDefaults().grab(true, true).build());
      this.logTabs = new TabPane(logPanel, true);
      this.logTabs.setLayoutData(GridDataBuilder.gridDefaults().grab(true, true).build());
      this.logConsole = new CodeEditor(this.logTabs, SWT.NONE, CodeFormat.NO_LANGUAGE, CodeEditor.READ_ONLY);
      this.logTabs.addTab("Log", this.logConsole, false);
      if (AppInfo.isDebugMode()) {
         this.debugConsole = new CodeEditor(this.logTabs, SWT.NONE, CodeFormat.NO_LANGUAGE, CodeEditor.READ_ONLY);
         this.logTabs.addTab("DEBUG", this.debugConsole, false);
      }

   }

   /**
    * Replaces the viewer input with the current roots and then restores the expanded paths
    * captured first, since setInput rebuilds the tree items and drops their expansion. The count
    * label is rebuilt through TextUtils.pluralize from the unit's target collections. Toolbar
    * state is recomputed because the old selection may refer to nodes that are gone.
    */
   final void refreshTargets() {
      TreePath[] expandedLevels = this.targetViewer.getExpandedTreePaths();
      this.targetViewer.setInput(this.targets.values().toArray(new SchemaRoot[0]));
      this.targetViewer.refresh();
      this.targetViewer.setExpandedTreePaths(expandedLevels);
      this.targetCountLabel.setText(this.unit.getTargetCollections().size() + TextUtils.pluralize(" target collection", this.unit.getTargetCollections().size()));
      this.targetCountLabel.requestLayout();
      this.updateToolbarState(this.targetViewer.getStructuredSelection());
   }

   /**
    * Connects lazily and reuses a held connection. The chooser's rescan and scan-option handlers
    * call it before rescanning.
    */
   private void ensureConnection() {
      if (this.connection == null) {
         this.connection = AppWindow.getInstance().getMongoDbApp().connect(this.unit.getIndexModel().getConnectionId(), false);
      }

   }

   /**
    * Inside an async action callback, a connection id already marked pending is not retried, and a
    * failed connect marks the id pending, so later unit loads in the same callback skip it.
    * Outside a callback it always tries to connect. The monitor is created even when connection
    * stays null.
    */
   private void loadUnit() {
      UUID _connectionId = this.unit.getIndexModel().getConnectionId();
      AppController mongoDbController = AppWindow.getInstance().getMongoDbApp();
      boolean inAsyncBlock = ActionCallback.getCurrentCallback() != null;
      if (inAsyncBlock && mongoDbController.isPendingId(_connectionId)) {
         this.connection = null;
      } else {
         this.connection = AppWindow.getInstance().getMongoDbApp().connect(this.unit.getIndexModel().getConnectionId(), false);
         if (inAsyncBlock && this.connection == null) {
            mongoDbController.addPendingId(_connectionId);
         }
      }

      // Targets can only be added once a source document exists; otherwise the add-target button
      // keeps the disabled state set in createHeader.
      if (this.unit.getSourceDocument() != null) {
         this.sourceViewer.setInput(this.unit.getSourceDocument().getChildren().toArray(new DocumentField[0]));
         this.addTargetButton.setEnabled(true);
      }

      this.refreshTargets();
      this.updateToolbarState(this.targetViewer.getStructuredSelection());
      // Monitor messages are moved onto the UI thread with runAsync before they touch logLines.
      this.monitor = new ReschemaMonitor(this.connection, this.unit.getIndexModel(), (s) -> {
         UiThread.runAsync(() -> {
            this.appendLog(s);
         });
      });
      this.monitor.start();
      // Tabs and monitor registrations come first, then the unit's operations, then subscriptions.
      // subscribeTargetLogs only walks targetPanels, which addTarget fills.
      Iterator collectionIterator = this.unit.getTargetCollections().iterator();

      while(collectionIterator.hasNext()) {
         CollectionInfo _collection = (CollectionInfo)collectionIterator.next();
         this.addTarget(_collection);
      }

      Iterator operationIterator = this.unit.getOperations().iterator();

      while(operationIterator.hasNext()) {
         Operation _operation = (Operation)operationIterator.next();
         this.monitor.addOperation(_operation);
      }

      // publishTargets makes the loaded state the first history entry.
      this.subscribeTargetLogs();
      this.publishTargets();
      this.refreshSourceInfo();
   }

   private void appendLog(String line) {
      this.logLines.add(line);
      this.logDirty = true;
   }

   private void clearLog() {
      this.logLines.clear();
      this.logDirty = true;
   }

   /**
    * Does nothing when the console is disposed or no line changed. Keeps only the newest 10000
    * lines: with 10250 buffered, subList(0, 250).clear() drops the oldest 250. The console text is
    * then replaced and the top index set to the last line, so the newest output stays in view.
    */
   final void flushLog() {
      if (!UiThread.isDisposed(this.logConsole) && this.logDirty) {
         int maxLogLines = 10000;
         if (this.logLines.size() > maxLogLines) {
            this.logLines.subList(0, this.logLines.size() - maxLogLines).clear();
         }

         this.logConsole.setText(String.join("\n", this.logLines));
         this.logConsole.getStyledText().setTopIndex(this.logLines.size() - 1);
         this.logDirty = false;
      }

   }

   /**
    * Creates the tab, registers the collection with the monitor and refreshes the tab. It does not
    * subscribe to logs, so callers run subscribeTargetLogs afterwards.
    */
   final void addTarget(CollectionInfo _collection) {
      CollectionLogTab panel = new CollectionLogTab(this.logTabs, _collection);
      this.targetPanels.put(_collection, panel);
      this.monitor.addCollection(_collection);
      panel.refresh();
   }

   /**
    * The tab is disposed only if one exists, but the monitor removal runs either way. The targets
    * map is left alone; the SchemaRoot overload handles the map.
    */
   private void removeTarget(CollectionInfo _collection) {
      if (this.targetPanels.containsKey(_collection)) {
         this.targetPanels.get(_collection).dispose();
         this.targetPanels.remove(_collection);
      }

      this.monitor.removeCollection(_collection);
   }

   /**
    * Subscribes each collection that has a tab. The callback looks the panel up again on the UI
    * thread instead of capturing it, because by then a rescan, undo or removal may have disposed
    * or replaced the tab. Lines for such a collection are dropped.
    */
   final void subscribeTargetLogs() {
      Iterator entryIterator = this.targetPanels.entrySet().iterator();

      while(entryIterator.hasNext()) {
         Map.Entry entry = (Map.Entry)entryIterator.next();
         CollectionInfo _key = (CollectionInfo)entry.getKey();
         this.monitor.subscribeLogs(_key, (Consumer<String>) (s) -> {
            UiThread.runAsync(() -> {
               if (this.targetPanels != null) {
                  CollectionLogTab _panel = this.targetPanels.get(_key);
                  if (_panel != null && !_panel.isDisposed()) {
                     this.targetPanels.get(_key).appendLog(s);
                  }
               }
            });
         });
      }

   }

   /**
    * fileHeader is a two-column grid filled row by row in creation order: the two titles, then the
    * source chooser and the target count with the add button, then the custom-field and field
    * toolbars, then the source page stack and the target tree. Moving one creation call shifts
    * every later widget into the other column.
    */
   private void createHeader(Composite headerPane) {
      Composite fileHeader = new Composite(headerPane, SWT.NONE);
      fileHeader.setLayout(LayoutFactory.gridLayout().numColumns(2).equalWidth(true).spacing(8, 0).build());
      fileHeader.setLayoutData(GridDataBuilder.grid().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
      Label sourceLabel = new Label(fileHeader, SWT.NONE);
      sourceLabel.setText("Reschema source");
      sourceLabel.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
      sourceLabel.setLayoutData(GridDataBuilder.grid().build());
      Label targetsLabel = new Label(fileHeader, SWT.NONE);
      targetsLabel.setText("Reschema target");
      targetsLabel.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
      Composite sourcePanel = new Composite(fileHeader, SWT.NONE);
      sourcePanel.setLayout(LayoutFactory.gridLayout().margins(0, 0, 5, 5).build());
      sourcePanel.setLayoutData(GridDataBuilder.grid().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
      Composite sourceInfoPanel = new Composite(sourcePanel, SWT.NONE);
      sourceInfoPanel.setLayoutData(GridDataBuilder.grid().alignment(SWT.FILL, SWT.FILL).grab(true, true).span(3, 1).build());
      sourceInfoPanel.setLayout(LayoutFactory.gridLayout().build());
      // SourceChooser receives, in order, a supplier of the current source selection, a
      // change-or-merge handler, a rescan handler, a scan-options handler, a copy-path handler and
      // a handler that takes a list of selected index-tree items.
      this.mergeSourcePanel = new SourceChooser(sourceInfoPanel, ChangeSourceAction.CHANGE_MERGE_SOURCE, () -> {
         return this.unit.getIndexModel().getSourceSelection();
      }, () -> {
         LookupSourceDialog _dialog = new LookupSourceDialog(this.source, this.unit.getIndexModel(), this.connection, this.unit.getIndexModel().getDatabaseName(), this.unit.getIndexModel().getCollectionName());
         // A result of 0 is the JFace OK code; any other result leaves the unit unchanged.
         if ((new WizardHostDialog(this.getShell(), _dialog)).open() == 0) {
            if (_dialog.getResult() == LookupResult.CHANGE_SOURCE) {
               // A target matches the chosen source only when collection name, database name and
               // connection id are all equal. Such a source is refused before anything changes.
               boolean _containsTarget = this.targets.keySet().stream().anyMatch((_collection) -> {
                  return _collection.getCollectionName().equals(_dialog.getSource().getCollectionName()) && _collection.getDatabaseName().equals(_dialog.getSource().getDatabaseName()) && _collection.getConnectionId().equals(_dialog.getSource().getConnectionId());
               });
               if (_containsTarget) {
                  MessageDialogs.showError(this.getShell(), "Invalid Reschema source", "The source of a Reschema cannot be the same as a target.");
                  return;
               }

               this.applySource(_dialog.getSource(), _dialog.getFilterSettings());
            } else {
               // Any result other than CHANGE_SOURCE is treated as a lookup merge. The stage
               // document goes onto the existing ReschemaModel, or the current source is wrapped
               // in a new ReschemaModel with the same connection, database and collection. The
               // dialog's scan options replace the filters, and the rescan keeps the targets.
               ReschemaSource sourceIndex = this.unit.getIndexModel();
               LookupStage _stage = _dialog.getStage();
               if (sourceIndex instanceof ReschemaModel) {
                  ((ReschemaModel)sourceIndex).setDocument(_stage.toDocument());
               } else {
                  this.unit.setModel(new ReschemaModel(sourceIndex.connectionId, sourceIndex.databaseName, sourceIndex.getCollectionName(), _stage.toDocument()));
               }

               this.unit.setFilters(_dialog.getScanOptions());
               // Example: a stage with as "customer", from "customers" and foreignField "_id"
               // stores "customer" -> "customers -> _id".
               this.renameLog.put(_stage.getAs(), _stage.getFrom() + " -> " + _stage.getForeignField());
               this.rescan(this.unit.getIndexModel(), this.unit.getFilters());
            }

            this.refreshSourceInfo();
         }

      }, () -> {
         this.ensureConnection();
         this.rescan(this.unit.getIndexModel(), this.unit.getFilters());
      }, () -> {
         // The filters are stored on the unit before the rescan, so later dialogs open with them.
         // Cancelling the wizard leaves both filters and source as they were.
         ScanOptionsWizard _config = new ScanOptionsWizard("Change scan method", false, true, true, this.unit.getFilters());
         if ((new WizardHostDialog(this.getShell(), _config)).open() == 0) {
            this.unit.setFilters(_config.getFilterSettings());
            this.ensureConnection();
            this.rescan(this.unit.getIndexModel(), this.unit.getFilters());
         }

      }, () -> {
         // Copies the current model's path string to the clipboard.
         ClipboardUtils.copyText(this.unit.getIndexModel().getPath());
      }, (Consumer<List>) (_selectedItems) -> {
         // Only a single item is handled. A ViewNode goes to applySource after the scan-options
         // wizard. A CollectionNode first passes the same-as-target check and then the lookup
         // dialog, which either replaces the source or merges the collection as a lookup.
         if (_selectedItems.size() == 1) {
            SelectableItem _item = (SelectableItem)_selectedItems.get(0);
            if (_item instanceof ViewNode) {
               ScanOptionsWizard _config = new ScanOptionsWizard("Choose a scan method", false, true, true, this.unit.getFilters());
               if ((new WizardHostDialog(this.getShell(), _config)).open() == 0) {
                  this.applySource(new SourceRef(_item.getConnection().getId(), ((CollectionItem)_item).getDatabaseName(), _item.getName()), _config.getFilterSettings());
               }
            }

            if (_item instanceof CollectionNode) {
               CollectionNode _collectionItem = (CollectionNode)_item;
               // Hidden collection nodes are ignored without a message.
               if (_collectionItem.isHidden()) {
                  return;
               }

               Connection2 _connection = _item.getConnection();
               String _databaseName = _collectionItem.getDatabaseName();
               String _collectionName = _item.getName();
               boolean _containsTarget = this.targets.keySet().stream().anyMatch((_collection) -> {
                  return _collection.getCollectionName().equals(_collectionName) && _collection.getDatabaseName().equals(_databaseName) && _collection.getConnectionId().equals(_connection.getId());
               });
               if (_containsTarget) {
                  MessageDialogs.showError(this.getShell(), "Invalid Reschema source", "The source of a Reschema cannot be the same as a target.");
                  return;
               }

               // The dialog gets both sides: the current source through this.connection and the
               // model's database and collection, and the chosen collection with its own
               // connection.
               LookupCollectionDialog _dialog = new LookupCollectionDialog(this.source, this.unit.getIndexModel(), this.connection, this.unit.getIndexModel().getDatabaseName(), this.unit.getIndexModel().getCollectionName(), _connection, _databaseName, _collectionName);
               if ((new WizardHostDialog(this.getShell(), _dialog)).open() == 0) {
                  if (_dialog.getResult() == LookupResult.CHANGE_SOURCE) {
                     this.applySource(new SourceRef(_item.getConnection().getId(), ((CollectionItem)_item).getDatabaseName(), _item.getName()), _dialog.getFilterSettings());
                  } else {
                     ReschemaSource _indexModel = this.unit.getIndexModel();
                     LookupStage _stage = _dialog.getStage();
                     if (_indexModel instanceof ReschemaModel) {
                        ((ReschemaModel)_indexModel).setDocument(_stage.toDocument());
                     } else {
                        this.unit.setModel(new ReschemaModel(_indexModel.connectionId, _indexModel.databaseName, _indexModel.getCollectionName(), _stage.toDocument()));
                     }

                     this.unit.setFilters(_dialog.getScanOptions());
                     this.renameLog.put(_stage.getAs(), _stage.getFrom() + " -> " + _stage.getForeignField());
                     this.rescan(this.unit.getIndexModel(), this.unit.getFilters());
                  }

                  this.refreshSourceInfo();
               }
            }
         }

      });
      Composite addTargetContainer = new Composite(fileHeader, SWT.NONE);
      addTargetContainer.setLayout(LayoutFactory.gridLayout().numColumns(3).equalWidth(false).margins(0, 0, 5, 5).build());
      addTargetContainer.setLayoutData(GridDataBuilder.grid().grab(true, false).alignment(SWT.FILL, SWT.CENTER).build());
      // Placeholder until refreshTargets writes the real count.
      this.targetCountLabel = new Label(addTargetContainer, SWT.NONE);
      this.targetCountLabel.setText("0 target collections");
      UiThread.applyLayoutData(addTargetContainer, GridDataBuilder.grid().alignment(SWT.CENTER, SWT.TOP).grab(false, false).minimumSize(1, 22).build());
      ToolBar addTargetToolbar = WidgetFactory.toolBars.create(addTargetContainer);
      addTargetToolbar.setLayout(LayoutFactory.rowLayout().build());
      addTargetToolbar.setLayoutData(GridDataBuilder.gridDefaults().grab(false, false).build());
      this.addTargetButton = new ToolItem(addTargetToolbar, SWT.PUSH | SWT.FLAT);
      this.addTargetButton.setImage(IconManager.getIcon(IconKey.Add));
      this.addTargetButton.setText("Add target collection");
      this.addTargetButton.addSelectionListener(new AddTargetListener(this));
      // Stays disabled until a source document exists. loadUnit and a successful scan enable it,
      // and a failed scan disables it again.
      this.addTargetButton.setEnabled(false);
      ToolBar addFieldToolbar = WidgetFactory.toolBars.create(fileHeader);
      addFieldToolbar.setLayout(LayoutFactory.rowLayout().build());
      addFieldToolbar.setLayoutData(GridDataBuilder.grid().grab(true, false).alignment(SWT.FILL, SWT.CENTER).build());
      this.addCustomFieldButton = new ToolItem(addFieldToolbar, SWT.PUSH);
      this.addCustomFieldButton.setImage(IconManager.getIcon(IconKey.FieldAdd));
      this.addCustomFieldButton.setText("Add custom field");
      this.addCustomFieldButton.addSelectionListener(new AddCustomFieldListener(this));
      this.renameCustomFieldButton = new ToolItem(addFieldToolbar, SWT.PUSH);
      this.renameCustomFieldButton.setImage(IconManager.getIcon(IconKey.FieldEdit));
      this.renameCustomFieldButton.setText("Rename custom field");
      this.renameCustomFieldButton.addSelectionListener(new RenameCustomFieldListener(this));
      this.deleteCustomFieldButton = new ToolItem(addFieldToolbar, SWT.PUSH);
      this.deleteCustomFieldButton.setImage(IconManager.getIcon(IconKey.FieldRemove));
      this.deleteCustomFieldButton.setText("Delete custom field");
      this.deleteCustomFieldButton.addSelectionListener(new DeleteCustomFieldListener(this));
      // Rename and delete start disabled; updateCustomFieldButtons sets them from the source
      // selection.
      this.renameCustomFieldButton.setEnabled(false);
      this.deleteCustomFieldButton.setEnabled(false);
      ToolBar fieldToolbar = WidgetFactory.toolBars.create(fileHeader);
      fieldToolbar.setLayout(LayoutFactory.rowLayout().build());
      fieldToolbar.setLayoutData(GridDataBuilder.grid().grab(true, false).alignment(SWT.FILL, SWT.CENTER).build());
      this.changeSourceButton = new ToolItem(fieldToolbar, SWT.PUSH);
      this.changeSourceButton.setImage(IconManager.getIcon(IconKey.ChangeSource));
      this.changeSourceButton.setToolTipText("Change Source");
      this.changeSourceButton.addSelectionListener(new ChangeSourceListener(this));
      this.changeTypeButton = new ToolItem(fieldToolbar, SWT.PUSH);
      this.changeTypeButton.setImage(IconManager.getIcon(IconKey.ChangeType));
      this.changeTypeButton.setToolTipText("Change type");
      this.changeTypeButton.addSelectionListener(new ChangeTypeListener(this));
      this.addFieldButton = new ToolItem(fieldToolbar, SWT.PUSH);
      this.addFieldButton.setImage(IconManager.getIcon(IconKey.FieldAdd));
      this.addFieldButton.setToolTipText("Add new field");
      this.addFieldButton.addSelectionListener(new AddFieldListener(this));
      this.renameFieldButton = new ToolItem(fieldToolbar, SWT.PUSH);
      this.renameFieldButton.setImage(IconManager.getIcon(IconKey.FieldEdit));
      this.renameFieldButton.setToolTipText("Rename selected field");
      this.renameFieldButton.addSelectionListener(new RenameFieldListener(this));
      this.deleteFieldButton = new ToolItem(fieldToolbar, SWT.PUSH);
      this.deleteFieldButton.setImage(IconManager.getIcon(IconKey.FieldRemove));
      this.deleteFieldButton.setToolTipText("Delete selected field");
      this.deleteFieldButton.addSelectionListener(new DeleteFieldListener(this));
      this.flattenButton = new ToolItem(fieldToolbar, SWT.PUSH);
      this.flattenButton.setImage(IconManager.getIcon(IconKey.Flatten));
      this.flattenButton.setToolTipText("Flatten selected object/array");
      this.flattenButton.addSelectionListener(new FlattenListener(this));
      this.relateButton = new ToolItem(fieldToolbar, SWT.PUSH);
      this.relateButton.setImage(IconManager.getIcon(IconKey.Link));
      this.relateButton.setToolTipText("Relate selected collection with another");
      this.relateButton.addSelectionListener(new RelateListener(this));
      this.extractButton = new ToolItem(fieldToolbar, SWT.PUSH);
      this.extractButton.setImage(IconManager.getIcon(IconKey.Extract));
      this.extractButton.setToolTipText("Extract selected field to a different collection");
      this.extractButton.addSelectionListener(new ExtractListener(this));
      this.unwindButton = new ToolItem(fieldToolbar, SWT.PUSH);
      this.unwindButton.setImage(IconManager.getIcon(IconKey.Unwind));
      this.unwindButton.setToolTipText("Unwind selected array/object");
      this.unwindButton.addSelectionListener(new UnwindListener(this));
      UiThread.addSeparator(fieldToolbar);
      this.moveUpButton = new ToolItem(fieldToolbar, SWT.PUSH);
      this.moveUpButton.setImage(IconManager.getIcon(IconKey.MoveUp));
      this.moveUpButton.setToolTipText("Move selected field up");
      this.moveUpButton.addSelectionListener(new MoveUpListener(this));
      this.moveDownButton = new ToolItem(fieldToolbar, SWT.PUSH);
      this.moveDownButton.setImage(IconManager.getIcon(IconKey.MoveDown));
      this.moveDownButton.setToolTipText("Move selected field down");
      this.moveDownButton.addSelectionListener(new MoveDownListener(this));
      this.moveToParentButton = new ToolItem(fieldToolbar, SWT.PUSH);
      this.moveToParentButton.setImage(IconManager.getIcon(IconKey.PrevPage));
      this.moveToParentButton.setToolTipText("Move selected field to parent");
      this.moveToParentButton.addSelectionListener(new MoveToParentListener(this));
      this.embedButton = new ToolItem(fieldToolbar, SWT.PUSH);
      this.embedButton.setImage(IconManager.getIcon(IconKey.NextPage));
      this.embedButton.setToolTipText("Embed selected field");
      this.embedButton.addSelectionListener(new EmbedListener(this));
      UiThread.addSeparator(fieldToolbar);
      this.undoButton = new ToolItem(fieldToolbar, SWT.PUSH);
      this.undoButton.setImage(IconManager.getIcon(IconKey.Undo));
      this.undoButton.setToolTipText("Undo");
      this.undoButton.addSelectionListener(new UndoToolListener(this));
      this.redoButton = new ToolItem(fieldToolbar, SWT.PUSH);
      this.redoButton.setImage(IconManager.getIcon(IconKey.Redo));
      this.redoButton.setToolTipText("Redo");
      this.redoButton.addSelectionListener(new RedoToolListener(this));
      // Every field tool starts disabled. updateToolbarState later derives them from the target
      // selection, first through refreshTargets in loadUnit.
      this.changeSourceButton.setEnabled(false);
      this.changeTypeButton.setEnabled(false);
      this.addFieldButton.setEnabled(false);
      this.renameFieldButton.setEnabled(false);
      this.deleteFieldButton.setEnabled(false);
      this.flattenButton.setEnabled(false);
      this.relateButton.setEnabled(false);
      this.extractButton.setEnabled(false);
      this.moveUpButton.setEnabled(false);
      this.moveDownButton.setEnabled(false);
      this.moveToParentButton.setEnabled(false);
      this.embedButton.setEnabled(false);
      this.undoButton.setEnabled(false);
      this.redoButton.setEnabled(false);
      // Source panel and field tree are the last row of the grid, so they must be created after
      // both toolbars.
      this.createSourcePanel(fileHeader);
      this.createFieldTree(fileHeader);
   }

   /**
    * With nothing selected the new empty-named object goes under the root document; otherwise it
    * goes under the first selected source field, which must be an ObjectField or the cast fails.
    * The input is rebuilt so the new node appears, then its name cell opens for editing. onChange
    * runs before a name has been typed.
    */
   final void addSourceField() {
      if (AppInfo.checkFeature(this.getShell(), AppFeature.RESCHEMA)) {
         IStructuredSelection selection = this.sourceViewer.getStructuredSelection();
         ObjectField parentField;
         if (selection.isEmpty()) {
            parentField = this.source;
         } else {
            parentField = (ObjectField)selection.getFirstElement();
         }

         ObjectField newField = new ObjectField("");
         parentField.addField(newField);
         this.sourceViewer.setInput(this.source.getChildren().toArray(new DocumentField[0]));
         this.sourceViewer.refresh();
         this.sourceViewer.setSelection(new StructuredSelection(newField));
         this.sourceViewer.editElement(newField, 0);
         this.onChange.run();
      }
   }

   /**
    * Only opens the column-0 editor, whose FieldNameEditingSupport applies the new name, so
    * onChange fires here before the edit is committed.
    */
   final void renameSourceField() {
      if (AppInfo.checkFeature(this.getShell(), AppFeature.RESCHEMA)) {
         ObjectField field = (ObjectField)this.sourceViewer.getStructuredSelection().getFirstElement();
         this.sourceViewer.editElement(field, 0);
         this.onChange.run();
      }
   }

   /**
    * Each selected field is detached from its parent and its item removed from the viewer one by
    * one, without rebuilding the input. Target nodes that still point at the removed paths are not
    * touched.
    */
   final void deleteSourceFields() {
      if (AppInfo.checkFeature(this.getShell(), AppFeature.RESCHEMA)) {
         Iterator selectionIterator = this.sourceViewer.getStructuredSelection().iterator();

         while(selectionIterator.hasNext()) {
            DocumentField childField = (DocumentField)selectionIterator.next();
            ObjectField parent = (ObjectField)childField.getParent();
            parent.removeField(childField);
            this.sourceViewer.remove(childField);
         }

         this.onChange.run();
      }
   }

   /**
    * Rebinds a target node to another source field. Source path and origin both become that
    * field's path. Old children are dropped and rebuilt from the source field's children using the
    * unit's per-path type map. The array flag changes only when type data exists for the path; for
    * example, a type map for "tags" that contains ARRAY sets it to true. Ends with a
    * history-recording refresh.
    */
   private void populateField(CollectionInfo _collection, FieldNode _field, DocumentField _sourceField) {
      _field.setSourcePath(_sourceField.getPath());
      _field.clearChildren();
      Map fieldType = (Map)this.unit.getFieldTypes().get(_sourceField.getPath());
      if (fieldType != null) {
         _field.setArray(fieldType.containsKey(FieldType.ARRAY));
      }

      _field.setOrigin(_sourceField.getPath());
      Iterator childIterator = _sourceField.getChildren().iterator();

      while(childIterator.hasNext()) {
         DocumentField child = (DocumentField)childIterator.next();
         _field.addFromSource(this.unit.getFieldTypes(), child);
      }

      this.refreshTarget(_collection, true);
   }

   /**
    * Acts only on a FieldNode. The dialog gets the node's path and the source document to choose
    * from.
    */
   final void changeFieldSource() {
      if (AppInfo.checkFeature(this.getShell(), AppFeature.RESCHEMA)) {
         if (this.targetViewer.getStructuredSelection().getFirstElement() instanceof FieldNode) {
            FieldNode field = (FieldNode)this.targetViewer.getStructuredSelection().getFirstElement();
            CollectionInfo collection = field.getCollectionInfo();
            ChangeSourceDialog dialog = new ChangeSourceDialog(this.getShell(), field.getPath(), this.source);
            if (dialog.open() == 0) {
               this.populateField(collection, field, dialog.getSelectedField());
            }
         }

      }
   }

   /**
    * Refuses nodes without a source path. After OK, type, array flag and value are set together.
    * Existing children are renumbered for ARRAY, kept for OBJECT and dropped for any other type.
    * For UNKNOWN the source field's children are then added again, so the node ends with a fresh
    * copy of the source structure.
    */
   final void changeFieldType() {
      if (AppInfo.checkFeature(this.getShell(), AppFeature.RESCHEMA)) {
         if (this.targetViewer.getStructuredSelection().getFirstElement() instanceof FieldNode) {
            FieldNode field = (FieldNode)this.targetViewer.getStructuredSelection().getFirstElement();
            if (Strings.isNullOrEmpty(field.getSourcePath())) {
               MessageDialogs.showError(this.getShell(), "Change type", "Cannot change type of field without source.");
            } else if (Strings.isNullOrEmpty(field.getSourcePath())) {
               MessageDialogs.showError(this.getShell(), "Change type", "Cannot change type of field depending on an unwind operation.");
            } else {
               DocumentField sourceField = this.source.findField(field.getSourcePath());
               Map fieldTypes = (Map)this.unit.getFieldTypes().get(field.getSourcePath());
               ChangeTypeDialog dialog = new ChangeTypeDialog(this.getShell(), field, sourceField == null ? "" : sourceField.getPath(), fieldTypes == null ? new HashMap() : fieldTypes);
               if (dialog.open() == 0) {
                  FieldType _selectedType = dialog.getSelectedType();
                  Object _selectedValue = dialog.getSelectedValue();
                  field.setType(_selectedType);
                  field.setArray(_selectedType == FieldType.ARRAY);
                  field.setValue(_selectedValue);
                  if (field.hasChildren()) {
                     // Array children are keyed by position: children named street, city and zip
                     // get keys "0", "1" and "2".
                     if (_selectedType.equals(FieldType.ARRAY)) {
                        int _i = 0;

                        for(Iterator childIterator = field.getChildren().iterator(); childIterator.hasNext(); ++_i) {
                           SchemaNode _child = (SchemaNode)childIterator.next();
                           _child.setKey(String.valueOf(_i));
                        }
                     } else if (!_selectedType.equals(FieldType.OBJECT)) {
                        field.clearChildren();
                     }
                  }

                  if (_selectedType.equals(FieldType.UNKNOWN) && sourceField != null && sourceField.hasChildren()) {
                     Iterator sourceIterator = sourceField.getChildren().iterator();

                     while(sourceIterator.hasNext()) {
                        DocumentField child = (DocumentField)sourceIterator.next();
                        field.addFromSource(this.unit.getFieldTypes(), child);
                     }
                  }

                  this.refreshTarget(field.getCollectionInfo(), true);
                  this.refreshTargets();
               }
            }
         }

      }
   }

   /**
    * A new field becomes a sibling of the selected node, or a top-level field when a root is
    * selected. A selection is required; the toolbar enables this only for a single selected
    * element. The dialog receives the existing sibling names.
    */
   final void addNewField() {
      if (AppInfo.checkFeature(this.getShell(), AppFeature.RESCHEMA)) {
         SchemaElement _field = this.selectedField();
         SchemaElement _parent;
         if (_field instanceof SchemaRoot) {
            _parent = _field;
         } else {
            _parent = _field.getParent();
         }

         AddFieldDialog _dialog = new AddFieldDialog(this.getShell(), this.source, (List)_parent.getChildren().stream().map(SchemaNode::getName).collect(Collectors.toList()));
         if (_dialog.open() == 0) {
            this.addField(_dialog.getFieldName(), _dialog.getFieldType(), _dialog.getSourceField(), _parent);
         }
      }
   }

   /**
    * Only opens the column-0 editor; the target name column's editing support applies the change,
    * and onChange fires when the editor opens.
    */
   final void renameSelectedField() {
      if (AppInfo.checkFeature(this.getShell(), AppFeature.RESCHEMA)) {
         if (this.targetViewer != null && this.targetViewer.getStructuredSelection() != null) {
            if (this.targetViewer.getStructuredSelection().getFirstElement() != null) {
               this.targetViewer.editElement(this.targetViewer.getStructuredSelection().getFirstElement(), 0);
            }
         }

         this.onChange.run();
      }
   }

   /**
    * A single selected root removes its whole target collection. Otherwise every selected element
    * must be a SchemaNode, so a selection that mixes a root with fields deletes nothing.
    */
   final void deleteSelectedFields() {
      if (AppInfo.checkFeature(this.getShell(), AppFeature.RESCHEMA)) {
         if (this.targetViewer != null && this.targetViewer.getStructuredSelection() != null) {
            if (this.targetViewer.getStructuredSelection().getFirstElement() != null) {
               if (this.targetViewer.getStructuredSelection().size() == 1 && this.targetViewer.getStructuredSelection().getFirstElement() instanceof SchemaRoot) {
                  this.removeTarget((SchemaRoot)this.targetViewer.getStructuredSelection().getFirstElement());
               } else {
                  List _selection = this.targetViewer.getStructuredSelection().toList();
                  if (_selection.stream().allMatch((e) -> {
                     return e instanceof SchemaNode;
                  })) {
                     List _nodes = (List)_selection.stream().map((_element) -> {
                        return (SchemaNode)_element;
                     }).collect(Collectors.toList());
                     this.deleteFields(_nodes);
                  }
               }

            }
         }
      }
   }

   /**
    * Only FieldNodes with children are flattened; any other selection is ignored without a
    * message.
    */
   final void flattenField() {
      if (AppInfo.checkFeature(this.getShell(), AppFeature.RESCHEMA)) {
         if (this.targetViewer != null && this.targetViewer.getStructuredSelection() != null) {
            if (this.targetViewer.getStructuredSelection().getFirstElement() != null) {
               Object _field = this.targetViewer.getStructuredSelection().getFirstElement();
               if (_field instanceof FieldNode) {
                  FieldNode _node = (FieldNode)_field;
                  if (_node.hasChildren()) {
                     this.flattenInto(_node);
                  }
               }

            }
         }
      }
   }

   /**
    * Starts from name + "_foreignKey" and appends _0, _1, … to that base until the name is not in
    * the list. Example: "orders" with "orders_foreignKey" and "orders_foreignKey_0" present yields
    * "orders_foreignKey_1".
    */
   final String nextForeignKeyName(String name, List _targetNames) {
      int _i = 0;
      String _id = name + "_foreignKey";
      String _name = _id;

      while(_targetNames.contains(_name)) {
         _name = _id + "_" + _i;
         ++_i;
      }

      return _name;
   }

   /**
    * Links the selected element's root with another target in both directions. Each root gets a
    * ForeignKeyNode naming the other collection, and each name is made unique within its own root.
    * The dialog lists every target except the selected one. Only the second refresh records
    * history, so one relate is a single undo step.
    */
   final void relateCollections() {
      if (AppInfo.checkFeature(this.getShell(), AppFeature.RESCHEMA)) {
         if (this.targetViewer != null && this.targetViewer.getStructuredSelection() != null) {
            if (this.targetViewer.getStructuredSelection().getFirstElement() != null) {
               SchemaRoot _target = ((SchemaElement)this.targetViewer.getStructuredSelection().getFirstElement()).getRoot();
               Set _targetsCopy = new HashSet(this.targets.keySet());
               _targetsCopy.remove(_target.getCollectionInfo());
               RelateDialog _dialog = new RelateDialog(this.getShell(), _targetsCopy);
               if (_dialog.open() == 0) {
                  CollectionInfo _collection = _dialog.getSelectedCollection();
                  String _id = this.nextForeignKeyName(_collection.getCollectionName(), (List)_target.getChildren().stream().map(SchemaNode::getName).collect(Collectors.toList()));
                  _target.addChild(new ForeignKeyNode(_id, _collection));
                  SchemaRoot _targetRoot = this.targets.get(_collection);
                  _id = this.nextForeignKeyName(_target.getCollectionInfo().getCollectionName(), (List)_targetRoot.getChildren().stream().map(SchemaNode::getName).collect(Collectors.toList()));
                  _targetRoot.addChild(new ForeignKeyNode(_id, _target.getCollectionInfo()));
                  this.refreshTarget(_target.getCollectionInfo(), false);
                  this.refreshTarget(_collection, true);
                  this.refreshTargets();
               }
            }
         }
      }
   }

   /**
    * Moves the selected field into a new target. The field leaves its parent, the parent's root
    * gains a foreign key to the new collection, and a new SchemaRoot holds the field plus a
    * foreign key back. Roots and foreign keys are excluded. Map, unit, tab and monitor are all
    * updated before the refreshes, and only the last refresh records history.
    */
   final void extractSelectedField() {
      if (AppInfo.checkFeature(this.getShell(), AppFeature.RESCHEMA)) {
         if (this.targetViewer != null && this.targetViewer.getStructuredSelection() != null) {
            if (this.targetViewer.getStructuredSelection().getFirstElement() != null) {
               Object _field = this.targetViewer.getStructuredSelection().getFirstElement();
               if (!(_field instanceof SchemaRoot) && !(_field instanceof ForeignKeyNode)) {
                  FieldNode _selectedField = (FieldNode)_field;
                  ExtractFieldWizard _wizard = new ExtractFieldWizard(this.source, new ArrayList(this.targets.keySet()), _selectedField.getCollectionInfo());
                  if ((new WizardHostDialog(this.getShell(), _wizard)).open() == 0) {
                     // The new collection's identity is built from the wizard's chosen collection
                     // id, database and name.
                     CollectionInfo _collection = new CollectionInfo(_wizard.getTargetCollection().getId(), _wizard.getTargetDatabase(), _wizard.getTargetName());
                     SchemaElement _parent = _selectedField.getParent();
                     _parent.removeChild(_selectedField);
                     String _id = this.nextForeignKeyName(_collection.getCollectionName(), (List)_parent.getChildren().stream().map(SchemaNode::getName).collect(Collectors.toList()));
                     _parent.getRoot().addChild(new ForeignKeyNode(_id, _collection));
                     SchemaRoot _root = new SchemaRoot(_collection);
                     _root.addChild(_selectedField);
                     _id = this.nextForeignKeyName(_parent.getCollectionInfo().getCollectionName(), (List)_parent.getChildren().stream().map(SchemaNode::getName).collect(Collectors.toList()));
                     _root.addChild(new ForeignKeyNode(_id, _parent.getCollectionInfo()));
                     this.targets.put(_collection, _root);
                     // Telemetry records whether the wizard targeted an existing collection.
                     TelemetryLogger.INSTANCE.logReschemaAddedTarget(_wizard.isTargetExisting());
                     this.unit.setTargets(this.targets);
                     this.addTarget(_collection);
                     this.refreshTarget(_parent.getCollectionInfo(), false);
                     this.refreshTarget(_collection, true);
                     this.refreshTargets();
                     // Selection and reveal follow the moved field into its new root.
                     this.targetViewer.setSelection(new StructuredSelection(_selectedField));
                     this.targetViewer.reveal(_selectedField);
                  }

               }
            }
         }
      }
   }

   /**
    * Needs a FieldNode whose source path resolves to a source field with children. After
    * confirmation and the wizard, the field is removed and replaced by a foreign key on its root.
    * A new ExtractRoot is built whose computed "extractedValue" child mirrors the source field
    * rather than the edited target node, which is why the warning says transformations are
    * reverted.
    */
   final void unwindField() {
      if (AppInfo.checkFeature(this.getShell(), AppFeature.RESCHEMA)) {
         if (this.targetViewer != null && this.targetViewer.getStructuredSelection() != null) {
            if (this.targetViewer.getStructuredSelection().getFirstElement() != null) {
               FieldNode _field = (FieldNode)this.targetViewer.getStructuredSelection().getFirstElement();
               DocumentField sourceField = this.source.findField(_field.getSourcePath());
               if (sourceField == null) {
                  MessageDialogs.showError(this.getShell(), "Unwind", "Cannot unwind a field that does not exist in the source.");
               } else if (!sourceField.hasChildren()) {
                  MessageDialogs.showError(this.getShell(), "Unwind", "Cannot unwind a field without children in the source.");
               } else if (MessageDialogs.open(this.getShell(), "Unwind", "Unwinding the selected field will revert any transformations made to it or its children.\n\nAre you sure you want to proceed?", MessageDialog.WARNING, "reschemaUnwind", new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0, 1) != 1) {
                  ExtractFieldWizard _wizard = new ExtractFieldWizard(this.source, new ArrayList(this.targets.keySet()), _field.getCollectionInfo());
                  if ((new WizardHostDialog(this.getShell(), _wizard)).open() == 0) {
                     CollectionInfo _extractingCollection = new CollectionInfo(_wizard.getTargetCollection().getId(), _wizard.getTargetDatabase(), _wizard.getTargetName());
                     SchemaElement _parentNode = _field.getParent();
                     _parentNode.removeChild(_field);
                     // Removing an array element leaves a gap in the keys, so the rest are
                     // renumbered: removing "1" from keys 0, 1, 2 leaves keys "0" and "1".
                     if (_parentNode.isArray()) {
                        int _indexCorrectionValue = 0;

                        for(Iterator childIterator = _parentNode.getChildren().iterator(); childIterator.hasNext(); ++_indexCorrectionValue) {
                           SchemaNode child = (SchemaNode)childIterator.next();
                           child.setKey(String.valueOf(_indexCorrectionValue));
                        }
                     }

                     String _id = this.nextForeignKeyName(_field.getName(), (List)_parentNode.getChildren().stream().map(SchemaNode::getName).collect(Collectors.toList()));
                     // Both foreign keys share one name. The third constructor argument is true on
                     // the parent's side and false on the extract root's side.
                     _parentNode.getRoot().addChild(new ForeignKeyNode(_id, _extractingCollection, true));
                     ExtractRoot _extractRoot = new ExtractRoot(_extractingCollection);
                     FieldNode _extractChild = new FieldNode("extractedValue", FieldType.UNKNOWN, "");
                     _extractChild.setComputed(true);
                     _extractRoot.addChild(_extractChild);
                     Iterator sourceIterator = sourceField.getChildren().iterator();

                     while(sourceIterator.hasNext()) {
                        DocumentField child = (DocumentField)sourceIterator.next();
                        this.copySourceChildren(_extractChild, child);
                     }

                     // The extract root takes over the unwound field's source path and array flag.
                     _extractRoot.setSourcePath(_field.getSourcePath());
                     _extractRoot.setArray(_field.isArray());
                     _extractRoot.addChild(new ForeignKeyNode(_id, _extractingCollection, false));
                     this.targets.put(_extractingCollection, _extractRoot);
                     TelemetryLogger.INSTANCE.logReschemaAddedTarget(_wizard.isTargetExisting());
                     this.unit.setTargets(this.targets);
                     this.addTarget(_extractingCollection);
                     this.refreshTarget(_parentNode.getCollectionInfo(), false);
                     this.refreshTarget(_extractingCollection, true);
                     this.refreshTargets();
                     // The new root is expanded and selected so the generated structure is visible
                     // at once.
                     this.targetViewer.setExpandedState(_extractRoot, true);
                     this.targetViewer.setSelection(new StructuredSelection(_extractRoot));
                  }

               }
            }
         }
      }
   }

   // Mirrors the source field's children below the node, reusing nodes whose path already exists.
   private void copySourceChildren(SchemaNode node, DocumentField sourceField) {
      // Existing children are keyed by full path, so a second pass over the same source reuses
      // nodes instead of duplicating them. New nodes get, as third constructor argument, the path
      // with its first "extractedValue." removed. Example: under "extractedValue.items", source
      // child "sku" gives path "extractedValue.items.sku" and argument "items.sku". Recursion
      // follows the source field down to its leaves.
      Map _possibleNodesChildren = new HashMap();
      Iterator nodeIterator = node.getChildren().iterator();

      while(nodeIterator.hasNext()) {
         SchemaNode child = (SchemaNode)nodeIterator.next();
         _possibleNodesChildren.put(child.getPath(), child);
      }

      Iterator sourceIterator = sourceField.getChildren().iterator();

      while(sourceIterator.hasNext()) {
         DocumentField child = (DocumentField)sourceIterator.next();
         String _path = node.getPath() + "." + child.getName();
         SchemaNode _childNode;
         if (_possibleNodesChildren.containsKey(_path)) {
            _childNode = (SchemaNode)_possibleNodesChildren.get(_path);
         } else {
            FieldNode newNode = new FieldNode(child.getName(), FieldType.UNKNOWN, _path.replaceFirst("extractedValue\\.", ""));
            _childNode = newNode;
            newNode.setComputed(true);
            _possibleNodesChildren.put(_path, _childNode);
            node.addChild(_childNode);
         }

         this.copySourceChildren(_childNode, child);
      }

   }

   /**
    * Builds (node, index − 1) pairs in selection order and hands them to moveFields, which stops
    * at the first negative index, for example when the first child is selected.
    */
   final void moveFieldUp() {
      if (AppInfo.checkFeature(this.getShell(), AppFeature.RESCHEMA)) {
         if (this.targetViewer != null && this.targetViewer.getStructuredSelection() != null) {
            if (this.targetViewer.getStructuredSelection().getFirstElement() != null) {
               List _selection = this.targetViewer.getStructuredSelection().toList();
               List _newNodeIndexes = new ArrayList();
               Iterator selectionIterator = _selection.iterator();

               while(selectionIterator.hasNext()) {
                  SchemaNode selectedObject = (SchemaNode)selectionIterator.next();
                  int _oldIndex = selectedObject.getParent().getChildren().indexOf(selectedObject);
                  _newNodeIndexes.add(new Pair(selectedObject, _oldIndex - 1));
               }

               this.moveFields(_newNodeIndexes);
            }
         }
      }
   }

   /**
    * Target indexes are fixed before anything moves, so order matters. For siblings a1 and a2 in
    * [a0, a1, a2, a3] going to 2 and 3, the reversed order moves a2 first and ends with [a0, a3,
    * a1, a2]. Moving a1 first would shift a2 to index 1, and a1 would end back at index 1.
    */
   final void moveFieldDown() {
      if (AppInfo.checkFeature(this.getShell(), AppFeature.RESCHEMA)) {
         if (this.targetViewer != null && this.targetViewer.getStructuredSelection() != null) {
            if (this.targetViewer.getStructuredSelection().getFirstElement() != null) {
               List _selection = this.targetViewer.getStructuredSelection().toList();
               List _newNodeIndexes = new ArrayList();
               Iterator selectionIterator = _selection.iterator();

               while(selectionIterator.hasNext()) {
                  SchemaNode selectedObject = (SchemaNode)selectionIterator.next();
                  int _oldIndex = selectedObject.getParent().getChildren().indexOf(selectedObject);
                  _newNodeIndexes.add(new Pair(selectedObject, _oldIndex + 1));
               }

               Collections.reverse(_newNodeIndexes);
               this.moveFields(_newNodeIndexes);
            }
         }
      }
   }

   /**
    * Lifts a FieldNode one level, placing it in its grandparent directly after its current parent
    * (offset 1). It is refused when the grandparent already has a child with that name. Without a
    * grandparent nothing happens.
    */
   final void moveFieldToParent() {
      if (AppInfo.checkFeature(this.getShell(), AppFeature.RESCHEMA)) {
         if (this.targetViewer != null && this.targetViewer.getStructuredSelection() != null) {
            if (this.targetViewer.getStructuredSelection().getFirstElement() != null) {
               Object _field = this.targetViewer.getStructuredSelection().getFirstElement();
               if (_field instanceof FieldNode) {
                  FieldNode _node = (FieldNode)_field;
                  SchemaElement _grandparent = _node.getParent().getParent();
                  if (_grandparent != null) {
                     if (new ArrayList<>(_grandparent.getChildren()).stream().anyMatch((_child) -> {
                        return _child.getName().equals(_node.getName());
                     })) {
                        MessageDialogs.showError(this.getShell(), "Embed", "This object already contains a field named '" + _node.getName() + "'.");
                     } else {
                        this.moveFieldBy(_node, 1);
                     }
                  }
               }

            }
         }
      }
   }

   /**
    * Moves a node into the sibling just above it (offset −1). It needs a previous sibling and is
    * refused when that sibling already has a child of the same name.
    */
   final void embedField() {
      if (AppInfo.checkFeature(this.getShell(), AppFeature.RESCHEMA)) {
         if (this.targetViewer != null && this.targetViewer.getStructuredSelection() != null) {
            if (this.targetViewer.getStructuredSelection().getFirstElement() != null) {
               Object _field = this.targetViewer.getStructuredSelection().getFirstElement();
               if (_field instanceof SchemaNode) {
                  SchemaNode _node = (SchemaNode)_field;
                  List _childrenCopy = new ArrayList(_node.getParent().getChildren());
                  int _childIndex = _childrenCopy.indexOf(_node);
                  if (_childIndex > 0) {
                     SchemaNode _previousSibling = (SchemaNode)_childrenCopy.get(_childIndex - 1);
                     if (_previousSibling != null) {
                        if (_previousSibling.getChildren().stream().anyMatch((_child) -> {
                           return _child.getName().equals(_node.getName());
                        })) {
                           MessageDialogs.showError(this.getShell(), "Embed", "This object already contains a field named '" + _node.getName() + "'.");
                        } else {
                           this.embedFieldInto(_node, -1);
                        }
                     }
                  }
               }

            }
         }
      }
   }

   /**
    * Feature-checked counterparts of the key handlers in bindUndoRedoKeys.
    */
   final void undo() {
      if (AppInfo.checkFeature(this.getShell(), AppFeature.RESCHEMA)) {
         this.history.undo();
         this.onChange.run();
      }
   }

   final void redo() {
      if (AppInfo.checkFeature(this.getShell(), AppFeature.RESCHEMA)) {
         this.history.redo();
         this.onChange.run();
      }
   }

   /**
    * Builds three pages on one StackLayout: scanning (spinner, two messages, Stop scan button),
    * stopping (spinner and message), and the fields page with the source tree. The tree's name and
    * type-breakdown columns are weighted 20:15. The fields page is put on top at the end, so the
    * tree is visible until a scan starts.
    */
   private void createSourcePanel(Composite headerPane) {
      this.contentStack = new Composite(headerPane, SWT.NONE);
      this.stackLayout = new StackLayout();
      this.stackLayout.marginHeight = UiThread.scale(5);
      this.contentStack.setLayout(this.stackLayout);
      this.contentStack.setLayoutData(GridDataBuilder.grid().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());
      this.scanningPage = new Composite(this.contentStack, SWT.BORDER);
      this.scanningPage.setLayout(LayoutFactory.fillLayout().build());
      this.scanningPage.setLayoutData(GridDataBuilder.grid().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());
      Composite parent = new Composite(this.scanningPage, SWT.NONE);
      parent.setLayout(LayoutFactory.gridLayout().margins(0, 0, 8, 8).build());
      parent.setLayoutData(GridDataBuilder.grid().grab(true, true).alignment(SWT.FILL, SWT.CENTER).build());
      Composite spinnerHolder = new Composite(parent, SWT.NONE);
      spinnerHolder.setLayout(LayoutFactory.fillLayout().margins(0, 0).build());
      spinnerHolder.setLayoutData(GridDataBuilder.grid().grab(true, false).alignment(SWT.CENTER, SWT.CENTER).build());
      this.sourceSpinner = SpinnerFactory.create(spinnerHolder, 0, SpinnerImage.Spinner16x16);
      Composite labels = new Composite(parent, SWT.NONE);
      labels.setLayout(LayoutFactory.gridLayout().build());
      labels.setLayoutData(GridDataBuilder.grid().grab(true, false).alignment(SWT.FILL, SWT.FILL).build());
      Label scanningLabel = new Label(labels, SWT.NONE);
      scanningLabel.setText("Scanning source. This operation may take a few minutes.");
      scanningLabel.setLayoutData(GridDataBuilder.grid().alignment(SWT.CENTER, SWT.CENTER).grab(true, false).build());
      Label waitingLabel = new Label(labels, SWT.NONE);
      waitingLabel.setText("Some operations on the target may be unavailable. Please wait...");
      waitingLabel.setLayoutData(GridDataBuilder.grid().alignment(SWT.CENTER, SWT.CENTER).grab(true, false).build());
      Button stopScan = new Button(parent, SWT.PUSH);
      stopScan.setText("Stop scan");
      stopScan.setLayoutData(GridDataBuilder.grid().alignment(SWT.CENTER, SWT.TOP).grab(true, false).build());
      stopScan.addSelectionListener(new StopScanListener(this));
      this.stoppingPage = new Composite(this.contentStack, SWT.BORDER);
      this.stoppingPage.setLayout(LayoutFactory.fillLayout().build());
      this.stoppingPage.setLayoutData(GridDataBuilder.grid().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());
      parent = new Composite(this.stoppingPage, SWT.NONE);
      parent.setLayout(LayoutFactory.gridLayout().margins(0, 0, 8, 8).build());
      parent.setLayoutData(GridDataBuilder.grid().grab(true, true).alignment(SWT.FILL, SWT.CENTER).build());
      spinnerHolder = new Composite(parent, SWT.NONE);
      spinnerHolder.setLayout(LayoutFactory.fillLayout().margins(0, 0).build());
      spinnerHolder.setLayoutData(GridDataBuilder.grid().grab(true, false).alignment(SWT.CENTER, SWT.CENTER).build());
      this.stopSpinner = SpinnerFactory.create(spinnerHolder, 0, SpinnerImage.Spinner16x16);
      Label stoppingLabel = new Label(parent, SWT.NONE);
      stoppingLabel.setText("Stopping scan...");
      stoppingLabel.setLayoutData(GridDataBuilder.grid().alignment(SWT.CENTER, SWT.CENTER).grab(true, false).build());
      this.fieldsPage = new Composite(this.contentStack, SWT.NONE);
      this.fieldsPage.setLayoutData(GridDataBuilder.grid().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());
      Tree sourceTree = WidgetFactory.trees.create(this.fieldsPage);
      TreeColumn sourceFieldsColumn = new TreeColumn(sourceTree, SWT.NONE);
      sourceFieldsColumn.setText("Fields");
      TreeColumn sourceTypeBreakdownColumn = new TreeColumn(sourceTree, SWT.NONE);
      sourceTypeBreakdownColumn.setText("Type breakdown");
      TreeColumnLayout layout = new TreeColumnLayout();
      layout.setColumnData(sourceFieldsColumn, new ColumnWeightData(20));
      layout.setColumnData(sourceTypeBreakdownColumn, new ColumnWeightData(15));
      this.fieldsPage.setLayout(layout);
      this.sourceViewer = new TreeViewer(sourceTree);
      // Inline editing uses the app's activation strategy; only the first column has editing
      // support, so only names are editable.
      final EditorActivationStrategy sourceActivationStrategy = new EditorActivationStrategy(this.sourceViewer);
      TreeViewerEditor.create(this.sourceViewer, sourceActivationStrategy, 40);
      final TreeViewerColumn sourceFieldsViewerColumn = new TreeViewerColumn(this.sourceViewer, sourceFieldsColumn);
      final TreeViewerColumn sourceTypeBreakdownViewerColumn = new TreeViewerColumn(this.sourceViewer, sourceTypeBreakdownColumn);
      this.sourceViewer.setContentProvider(new DocumentTreeContentProvider(this));
      sourceFieldsViewerColumn.setLabelProvider(new SourceFieldNameLabelProvider(this));
      sourceFieldsViewerColumn.setEditingSupport(new FieldNameEditingSupport(this, this.sourceViewer));
      sourceTypeBreakdownViewerColumn.setLabelProvider(new TypeBreakdownLabelProvider(this));
      this.sourceViewer.getTree().setMenu(this.createSourceMenu(this.fieldsPage));
      this.sourceViewer.addSelectionChangedListener((event) -> {
         this.updateCustomFieldButtons();
      });
      this.sourceViewer.getTree().addFocusListener(new FieldTreeFocusListener(this));
      sourceTree.addKeyListener(new FieldTreeKeyListener(this, sourceTree));
      if (OperatingSystem.isLinux() || OperatingSystem.isWindows()) {
         // Clicking on empty space clears the selection
         sourceTree.addListener(3, (event) -> {
            if (sourceTree.getItem(new Point(event.x, event.y)) == null) {
               sourceTree.deselectAll();
               this.updateCustomFieldButtons();
            }

         });
         // Initial custom-field button state is set here on Linux and Windows; on other systems it
         // is first set by a selection change.
         this.updateCustomFieldButtons();
      }

      this.stackLayout.topControl = this.fieldsPage;
      this.contentStack.layout();
   }

   /**
    * Repeats the last detail view: the source collection, or the collection of the selected target
    * node.
    */
   void showSelectionDetails() {
      if (this.showSourceDetails) {
         this.showSourceDetails();
      } else {
         this.showTargetDetails();
      }

   }

   /**
    * The flag is set even when the unit has no model, so later calls still prefer the source side.
    */
   final void showSourceDetails() {
      this.showSourceDetails = true;
      if (this.unit != null && this.unit.getIndexModel() != null) {
         AppWindow.getInstance().selectLeaf(this.unit.getIndexModel().getConnectionId(), this.unit.getIndexModel().getDatabaseName(), this.unit.getIndexModel().getCollectionName());
      }

   }

   /**
    * Reads the raw tree selection. Nodes without a root, and roots without collection info, leave
    * the app window's selection alone.
    */
   final void showTargetDetails() {
      this.showSourceDetails = false;
      if (this.targetViewer != null && !UiThread.isDisposed(this.targetViewer.getTree())) {
         TreeItem[] _selectedItems = this.targetViewer.getTree().getSelection();
         if (ByteSwapper.isEmptySelection(_selectedItems)) {
            return;
         }

         if (_selectedItems[0].getData() instanceof SchemaElement) {
            SchemaElement _item = (SchemaElement)_selectedItems[0].getData();
            if (_item.getRoot() == null) {
               return;
            }

            CollectionInfo _collection = _item.getRoot().getCollectionInfo();
            if (_collection != null) {
               AppWindow.getInstance().selectLeaf(_collection.getConnectionId(), _collection.getDatabaseName(), _collection.getCollectionName());
            }
         }

      }
   }

   /**
    * Walks every snapshot history holds, so a snapshot restored after a source rename points at
    * the new name. The walk is breadth-first from each root. A matching FieldNode is rewritten and
    * its children are not visited. Non-FieldNode nodes are skipped together with their subtrees.
    * Only exact matches change: renaming "a" leaves "a.b" as it is.
    */
   final void renameFieldInTargets(String fromPath, String toPath) {
      Iterator snapshotIterator = this.history.getItems().iterator();

      while(snapshotIterator.hasNext()) {
         TargetsSnapshot _snap = (TargetsSnapshot)snapshotIterator.next();
         Iterator rootIterator = _snap.getTargets().values().iterator();

         while(rootIterator.hasNext()) {
            SchemaRoot _root = (SchemaRoot)rootIterator.next();
            Queue _nodeQueue = new LinkedList(_root.getChildren());

            while(!_nodeQueue.isEmpty()) {
               SchemaNode _node = (SchemaNode)_nodeQueue.remove();
               if (_node instanceof FieldNode) {
                  if (_node.getSourcePath().equals(fromPath)) {
                     ((FieldNode)_node).setSourcePath(toPath);
                  } else {
                     _nodeQueue.addAll(_node.getChildren());
                  }
               }
            }
         }
      }

   }

   /**
    * The menu is created on the shell, so it is disposed explicitly when the fields page goes.
    * CustomFieldMenuListener receives the three items it manages.
    */
   private Menu createSourceMenu(Composite fieldsPage) {
      Menu menu = new Menu(fieldsPage.getShell(), SWT.POP_UP);
      fieldsPage.addDisposeListener((disposable) -> {
         menu.dispose();
      });
      ContextMenuItem addCustomMenuItem = new ContextMenuItem(menu, SWT.NONE);
      addCustomMenuItem.setText("Add custom field");
      addCustomMenuItem.addSelectionListener(new AddCustomFieldMenuListener(this));
      ContextMenuItem renameCustomMenuItem = new ContextMenuItem(menu, SWT.NONE);
      renameCustomMenuItem.setText("Rename custom field");
      renameCustomMenuItem.addSelectionListener(new RenameCustomFieldMenuListener(this));
      ContextMenuItem deleteCustomMenuItem = new ContextMenuItem(menu, SWT.NONE);
      deleteCustomMenuItem.setText("Delete custom field");
      deleteCustomMenuItem.addSelectionListener(new DeleteCustomFieldMenuListener(this));
      menu.addMenuListener(new CustomFieldMenuListener(this, addCustomMenuItem, renameCustomMenuItem, deleteCustomMenuItem));
      return menu;
   }

   /**
    * Three columns weighted 30:20:30 (name, type change, source field), each with its own label
    * provider and editing support. Every selection change both updates the toolbar and points the
    * app window at the selected node's collection.
    */
   private void createFieldTree(Composite headerPane) {
      Composite fieldsPage = new Composite(headerPane, SWT.NONE);
      fieldsPage.setLayoutData(GridDataBuilder.grid().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());
      fieldsPage.setLayout(LayoutFactory.fillLayout().margins(0, 5).build());
      Composite tree = new Composite(fieldsPage, SWT.NONE);
      tree.setLayoutData(GridDataBuilder.grid().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());
      Tree _tree = WidgetFactory.trees.create(tree);
      TreeColumn fieldsColumn = new TreeColumn(_tree, SWT.NONE);
      fieldsColumn.setText("Fields");
      TreeColumn typeChangeColumn = new TreeColumn(_tree, SWT.NONE);
      typeChangeColumn.setText("Type Change");
      TreeColumn sourceFieldColumn = new TreeColumn(_tree, SWT.NONE);
      sourceFieldColumn.setText("Source Field");
      TreeColumnLayout layout = new TreeColumnLayout();
      layout.setColumnData(fieldsColumn, new ColumnWeightData(30));
      layout.setColumnData(typeChangeColumn, new ColumnWeightData(20));
      layout.setColumnData(sourceFieldColumn, new ColumnWeightData(30));
      tree.setLayout(layout);
      this.targetViewer = new TreeViewer(_tree);
      final EditorActivationStrategy _activationStrategy = new EditorActivationStrategy(this.targetViewer);
      TreeViewerEditor.create(this.targetViewer, _activationStrategy, 40);
      final TreeViewerColumn fieldsViewerColumn = new TreeViewerColumn(this.targetViewer, fieldsColumn);
      final TreeViewerColumn typeChangeViewerColumn = new TreeViewerColumn(this.targetViewer, typeChangeColumn);
      final TreeViewerColumn sourceFieldViewerColumn = new TreeViewerColumn(this.targetViewer, sourceFieldColumn);
      this.targetViewer.setContentProvider(new TargetTreeContentProvider(this));
      fieldsViewerColumn.setEditingSupport(new TargetFieldNameEditingSupport(this, this.targetViewer));
      // The delegating wrapper lets the name column draw styled text from
      // TargetFieldLabelProvider.
      fieldsViewerColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new TargetFieldLabelProvider(this)));
      typeChangeViewerColumn.setLabelProvider(new ChangeLabelProvider(this));
      typeChangeViewerColumn.setEditingSupport(new TypeChangeEditingSupport(this, this.targetViewer));
      this.setupFieldDragDrop();
      sourceFieldViewerColumn.setLabelProvider(new SourceFieldLabelProvider(this));
      sourceFieldViewerColumn.setEditingSupport(new SourceFieldEditingSupport(this, this.targetViewer));
      this.targetViewer.setAutoExpandLevel(1);
      this.targetViewer.addSelectionChangedListener((event) -> {
         this.updateToolbarState(event.getStructuredSelection());
         this.showTargetDetails();
      });
      _tree.addKeyListener(new ClearSelectionKeyListener(this, _tree));
      if (OperatingSystem.isLinux() || OperatingSystem.isWindows()) {
         // Clicking on empty space clears the selection
         _tree.addListener(3, (event) -> {
            if (_tree.getItem(new Point(event.x, event.y)) == null) {
               _tree.deselectAll();
               this.updateToolbarState(new StructuredSelection());
            }

         });
         // Same initial-state call as in the source panel, made here only on Linux and Windows.
         this.updateToolbarState(new StructuredSelection());
      }

      this.targetViewer.getTree().setMenu(this.createFieldMenu(tree));
      this.targetViewer.getTree().addFocusListener(new EditorFocusListener(this));
   }

   /**
    * Context menu mirroring the field toolbar. FieldMenuListener receives every item so it can
    * manage them.
    */
   private Menu createFieldMenu(Composite tree) {
      Menu menu = new Menu(tree.getShell(), SWT.POP_UP);
      tree.addDisposeListener((disposable) -> {
         menu.dispose();
      });
      ContextMenuItem changeSourceMenuItem = new ContextMenuItem(menu, SWT.NONE);
      changeSourceMenuItem.setImage(IconManager.getIcon(IconKey.ChangeSource));
      changeSourceMenuItem.setText("Change source");
      changeSourceMenuItem.addSelectionListener(new ChangeSourceMenuListener(this));
      ContextMenuItem changeTypeMenuItem = new ContextMenuItem(menu, SWT.NONE);
      changeTypeMenuItem.setImage(IconManager.getIcon(IconKey.ChangeType));
      changeTypeMenuItem.setText("Change type");
      changeTypeMenuItem.addSelectionListener(new ChangeTypeMenuListener(this));
      ContextMenuItem addFieldMenuItem = new ContextMenuItem(menu, SWT.NONE);
      addFieldMenuItem.setImage(IconManager.getIcon(IconKey.FieldAdd));
      addFieldMenuItem.setText("Add new field");
      addFieldMenuItem.addSelectionListener(new AddFieldMenuListener(this));
      ContextMenuItem renameMenuItem = new ContextMenuItem(menu, SWT.NONE);
      renameMenuItem.setText("Rename selected field");
      renameMenuItem.setImage(IconManager.getIcon(IconKey.FieldEdit));
      renameMenuItem.addSelectionListener(new RenameFieldMenuListener(this));
      ContextMenuItem deleteFieldMenuItem = new ContextMenuItem(menu, SWT.NONE);
      deleteFieldMenuItem.setText("Delete selected field");
      deleteFieldMenuItem.setImage(IconManager.getIcon(IconKey.FieldRemove));
      deleteFieldMenuItem.addSelectionListener(new DeleteFieldMenuListener(this));
      ContextMenuItem flattenMenuItem = new ContextMenuItem(menu, SWT.NONE);
      flattenMenuItem.setText("Flatten selected object/array");
      flattenMenuItem.setImage(IconManager.getIcon(IconKey.Flatten));
      flattenMenuItem.addSelectionListener(new FlattenMenuListener(this));
      ContextMenuItem relateMenuItem = new ContextMenuItem(menu, SWT.NONE);
      relateMenuItem.setText("Relate selected collection with another");
      relateMenuItem.setImage(IconManager.getIcon(IconKey.LinkBlue));
      relateMenuItem.addSelectionListener(new RelateMenuListener(this));
      ContextMenuItem extractMenuItem = new ContextMenuItem(menu, SWT.NONE);
      extractMenuItem.setText("Extract selected field to a different collection");
      extractMenuItem.setImage(IconManager.getIcon(IconKey.Extract));
      extractMenuItem.addSelectionListener(new ExtractMenuListener(this));
      ContextMenuItem unwindMenuItem = new ContextMenuItem(menu, SWT.NONE);
      unwindMenuItem.setText("Unwind selected array/object");
      unwindMenuItem.setImage(IconManager.getIcon(IconKey.Unwind));
      unwindMenuItem.addSelectionListener(new UnwindMenuListener(this));
      new MenuItem(menu, SWT.SEPARATOR);
      ContextMenuItem moveUpMenuItem = new ContextMenuItem(menu, SWT.NONE);
      moveUpMenuItem.setText("Move selected field up");
      moveUpMenuItem.setImage(IconManager.getIcon(IconKey.MoveUp));
      moveUpMenuItem.addSelectionListener(new MoveUpMenuListener(this));
      ContextMenuItem moveDownMenuItem = new ContextMenuItem(menu, SWT.NONE);
      moveDownMenuItem.setText("Move selected field down");
      moveDownMenuItem.setImage(IconManager.getIcon(IconKey.MoveDown));
      moveDownMenuItem.addSelectionListener(new MoveDownMenuListener(this));
      ContextMenuItem moveToParentMenuItem = new ContextMenuItem(menu, SWT.NONE);
      moveToParentMenuItem.setText("Move selected field to parent");
      moveToParentMenuItem.setImage(IconManager.getIcon(IconKey.PrevPage));
      moveToParentMenuItem.addSelectionListener(new MoveToParentMenuListener(this));
      ContextMenuItem embedMenuItem = new ContextMenuItem(menu, SWT.NONE);
      embedMenuItem.setText("Embed selected field");
      embedMenuItem.setImage(IconManager.getIcon(IconKey.NextPage));
      embedMenuItem.addSelectionListener(new EmbedMenuListener(this));
      new MenuItem(menu, SWT.SEPARATOR);
      ContextMenuItem undoMenuItem = new ContextMenuItem(menu, SWT.NONE);
      undoMenuItem.setText("Undo");
      undoMenuItem.setImage(IconManager.getIcon(IconKey.Undo));
      undoMenuItem.addSelectionListener(new UndoMenuListener(this));
      ContextMenuItem redoMenuItem = new ContextMenuItem(menu, SWT.NONE);
      redoMenuItem.setText("Redo");
      redoMenuItem.setImage(IconManager.getIcon(IconKey.Redo));
      redoMenuItem.addSelectionListener(new RedoMenuListener(this));
      menu.addMenuListener(new FieldMenuListener(this, changeSourceMenuItem, changeTypeMenuItem, addFieldMenuItem, renameMenuItem, deleteFieldMenuItem, flattenMenuItem, relateMenuItem, extractMenuItem, moveUpMenuItem, moveDownMenuItem, moveToParentMenuItem, embedMenuItem, unwindMenuItem, undoMenuItem, redoMenuItem));
      return menu;
   }

   /**
    * Empty selection allows only adding. Several selected fields allow only deleting, and only
    * when every selected path is custom. A single selection honours readOnly; otherwise adding is
    * on, and rename and delete need the field to be custom.
    */
   final void updateCustomFieldButtons() {
      ITreeSelection selection = this.sourceViewer.getStructuredSelection();
      if (selection.isEmpty()) {
         this.addCustomFieldButton.setEnabled(true);
         this.renameCustomFieldButton.setEnabled(false);
         this.deleteCustomFieldButton.setEnabled(false);
      } else if (selection.size() > 1) {
         this.addCustomFieldButton.setEnabled(false);
         this.renameCustomFieldButton.setEnabled(false);
         boolean _allCustomFields = true;
         Iterator selectionIterator = selection.iterator();

         while(selectionIterator.hasNext()) {
            DocumentField _selectedItem = (DocumentField)selectionIterator.next();
            // Example: selecting "a" and "b" when only "a" is custom leaves delete disabled.
            if (!this.customFieldNames.contains(_selectedItem.getPath())) {
               _allCustomFields = false;
               break;
            }
         }

         this.deleteCustomFieldButton.setEnabled(_allCustomFields);
      } else if (this.readOnly) {
         this.addCustomFieldButton.setEnabled(false);
         this.renameCustomFieldButton.setEnabled(false);
         this.deleteCustomFieldButton.setEnabled(false);
      } else {
         DocumentField _selectedItem = (DocumentField)selection.getFirstElement();
         this.addCustomFieldButton.setEnabled(true);
         if (!this.customFieldNames.contains(_selectedItem.getPath())) {
            this.renameCustomFieldButton.setEnabled(false);
            this.deleteCustomFieldButton.setEnabled(false);
         } else {
            this.renameCustomFieldButton.setEnabled(true);
            this.deleteCustomFieldButton.setEnabled(true);
         }
      }

   }

   /**
    * Three cases by selection size. Every selected element is cast to SchemaElement, so the target
    * tree must only hold such elements.
    */
   final void updateToolbarState(IStructuredSelection selection) {
      if (selection.isEmpty()) {
         this.changeSourceButton.setEnabled(false);
         this.changeTypeButton.setEnabled(false);
         this.addFieldButton.setEnabled(false);
         this.renameFieldButton.setEnabled(false);
         this.deleteFieldButton.setEnabled(false);
         this.flattenButton.setEnabled(false);
         this.relateButton.setEnabled(false);
         this.extractButton.setEnabled(false);
         this.moveUpButton.setEnabled(false);
         this.moveDownButton.setEnabled(false);
         this.moveToParentButton.setEnabled(false);
         this.embedButton.setEnabled(false);
         this.unwindButton.setEnabled(false);
      } else if (selection.size() > 1) {
         // Multi-selection is only valid for siblings; track their index range for moving
         boolean isInvalid = false;
         // A root anywhere in the selection, or nodes under different parents, disable every tool.
         // Otherwise only delete and the moves remain. Example: siblings at indexes 2 and 4 of 6
         // children give min 2 and max 4, enabling up (2 > 0) and down (4 < 5).
         SchemaElement commonParent = null;
         int min = -1;
         int max = -1;
         Iterator itemIterator = selection.toList().iterator();

         while(itemIterator.hasNext()) {
            Object item = itemIterator.next();
            if (item instanceof SchemaRoot) {
               isInvalid = true;
               break;
            }

            SchemaElement node = (SchemaElement)item;
            if (commonParent == null) {
               commonParent = node.getParent();
            } else if (node.getParent() != commonParent) {
               isInvalid = true;
               break;
            }

            int nodeIndex = node.getParent().getChildren().indexOf(node);
            if (min == -1) {
               min = nodeIndex;
               max = nodeIndex;
            } else if (nodeIndex < min) {
               min = nodeIndex;
            } else if (nodeIndex > max) {
               max = nodeIndex;
            }
         }

         if (isInvalid) {
            this.changeSourceButton.setEnabled(false);
            this.changeTypeButton.setEnabled(false);
            this.addFieldButton.setEnabled(false);
            this.renameFieldButton.setEnabled(false);
            this.deleteFieldButton.setEnabled(false);
            this.flattenButton.setEnabled(false);
            this.relateButton.setEnabled(false);
            this.extractButton.setEnabled(false);
            this.moveUpButton.setEnabled(false);
            this.moveDownButton.setEnabled(false);
            this.moveToParentButton.setEnabled(false);
            this.embedButton.setEnabled(false);
            this.unwindButton.setEnabled(false);
         } else {
            this.changeSourceButton.setEnabled(false);
            this.changeTypeButton.setEnabled(false);
            this.addFieldButton.setEnabled(false);
            this.renameFieldButton.setEnabled(false);
            this.deleteFieldButton.setEnabled(true);
            this.flattenButton.setEnabled(false);
            this.relateButton.setEnabled(false);
            this.extractButton.setEnabled(false);
            this.moveUpButton.setEnabled(min > 0);
            this.moveDownButton.setEnabled(max < commonParent.getChildren().size() - 1);
            this.moveToParentButton.setEnabled(false);
            this.embedButton.setEnabled(false);
            this.unwindButton.setEnabled(false);
         }

         this.unwindButton.setEnabled(false);
      } else {
         SchemaElement firstElement = (SchemaElement)selection.getFirstElement();
         SchemaElement _parent = firstElement.getParent();
         List _parentList = new ArrayList();
         if (_parent != null) {
            _parentList = _parent.getChildren();
         }

         // A root allows adding a top-level field, deleting the whole target, and relating when at
         // least two targets exist.
         if (firstElement instanceof SchemaRoot) {
            this.changeSourceButton.setEnabled(false);
            this.changeTypeButton.setEnabled(false);
            this.addFieldButton.setEnabled(true);
            this.renameFieldButton.setEnabled(false);
            this.deleteFieldButton.setEnabled(true);
            this.flattenButton.setEnabled(false);
            this.relateButton.setEnabled(this.targets.size() > 1);
            this.extractButton.setEnabled(false);
            this.moveUpButton.setEnabled(false);
            this.moveDownButton.setEnabled(false);
            this.moveToParentButton.setEnabled(false);
            this.embedButton.setEnabled(false);
            this.unwindButton.setEnabled(false);
         } else if (firstElement.getName().equals("_id")) {
            this.changeSourceButton.setEnabled(false);
            this.changeTypeButton.setEnabled(false);
            this.addFieldButton.setEnabled(true);
            this.renameFieldButton.setEnabled(false);
            this.deleteFieldButton.setEnabled(false);
            this.flattenButton.setEnabled(false);
            this.relateButton.setEnabled(this.targets.size() > 1);
            this.extractButton.setEnabled(false);
            this.moveUpButton.setEnabled(false);
            this.moveDownButton.setEnabled(false);
            this.moveToParentButton.setEnabled(false);
            this.embedButton.setEnabled(false);
            this.unwindButton.setEnabled(false);
         } else {
            // A locked FieldNode loses every structural tool set here. Type change also needs a
            // source path, flatten needs children, embed needs a previous sibling, and
            // move-to-parent is off directly under a root.
            if (firstElement instanceof FieldNode) {
               FieldNode _field = (FieldNode)firstElement;
               this.changeSourceButton.setEnabled(!_field.isLocked());
               this.changeTypeButton.setEnabled(!_field.isLocked() && !Strings.isNullOrEmpty(firstElement.getSourcePath()));
               this.flattenButton.setEnabled(!_field.isLocked() && _field.hasChildren());
               this.extractButton.setEnabled(!_field.isLocked());
               this.unwindButton.setEnabled(!_field.isLocked());
               this.moveToParentButton.setEnabled(!_field.isLocked() && !(firstElement.getParent() instanceof SchemaRoot));
               this.embedButton.setEnabled(!_field.isLocked() && _parentList.indexOf(firstElement) > 0);
               this.relateButton.setEnabled(!_field.isLocked() && this.targets.size() > 1);
            } else {
               this.changeSourceButton.setEnabled(false);
               this.changeTypeButton.setEnabled(false);
               this.flattenButton.setEnabled(false);
               this.extractButton.setEnabled(false);
               this.unwindButton.setEnabled(firstElement.isArray() || firstElement.hasChildren());
               this.moveToParentButton.setEnabled(!(firstElement.getParent() instanceof SchemaRoot));
               this.embedButton.setEnabled(false);
               this.relateButton.setEnabled(this.targets.size() > 1);
            }

            // Shared by all non-root, non-_id nodes. Rename is off inside arrays, whose keys are
            // positions. Up needs an index of at least 2, and down needs the node not to be last:
            // in four children, index 1 can move down but not up.
            this.addFieldButton.setEnabled(true);
            this.renameFieldButton.setEnabled(!firstElement.getParent().isArray());
            this.deleteFieldButton.setEnabled(true);
            this.moveUpButton.setEnabled(_parentList.indexOf(firstElement) > 1);
            this.moveDownButton.setEnabled(_parentList.indexOf(firstElement) < _parentList.size() - 1);
         }
      }
   }

   /**
    * The old connection id is read before setSource replaces the model. A new connection is made
    * when none is held or the source is on another connection; if connecting fails, an error is
    * shown and no scan starts. With targets present, Yes keeps them, No lets scanSource clear
    * them, and Cancel returns before scanning, after the unit already points at the new source.
    * The detail view is refreshed in every case except Cancel.
    */
   private void applySource(SourceRef _source, ExportFilterSettings filterSettings) {
      UUID _connectionId = this.unit.getIndexModel().getConnectionId();
      this.unit.setSource(_source);
      this.unit.setFilters(filterSettings);
      this.refreshSourceInfo();
      if (this.connection == null || !_connectionId.equals(_source.getConnectionId())) {
         this.connection = AppWindow.getInstance().getMongoDbApp().connect(_source.getConnectionId(), false);
      }

      if (this.connection == null) {
         MessageDialogs.showError(this.getShell(), "Failed to connect", "Failed to connect to the selected source.");
      } else {
         boolean _keepTargets = false;
         if (!this.unit.getTargetCollections().isEmpty()) {
            Boolean _result = MessageDialogs.askYesNoCancel(this.getShell(), "New source", "The reschema source has changed. Would you like to keep the current target configuration?");
            if (_result == null) {
               return;
            }

            _keepTargets = _result;
         }

         this.scanSource(_source, filterSettings, _keepTargets);
      }

      this.showSelectionDetails();
   }

   /**
    * Always keeps targets; only the source document and field types are replaced.
    */
   public void rescan(ReschemaSource indexModel, ExportFilterSettings filterSettings) {
      this.scanSource(indexModel, filterSettings, true);
   }

   /**
    * Shows the scanning page and starts the spinner. When a connection is held, targets,
    * operations, tabs and logs are optionally wiped, and then the scanner starts. Its success and
    * failure callbacks post all widget work through runAsync.
    */
   public void scanSource(ReschemaSource indexModel, ExportFilterSettings filterSettings, boolean keepTargets) {
      ScanMode scanMode = filterSettings.getScanMode();
      int _limit = filterSettings.getSampleSize();
      this.stackLayout.topControl = this.scanningPage;
      this.contentStack.layout();
      this.sourceSpinner.start();
      long _startTime = System.currentTimeMillis();
      if (this.connection != null) {
         if (!keepTargets) {
            this.clearLog();
            this.targets.clear();
            this.unit.getOperations().clear();
            this.unit.getTargetCollections().clear();
            Iterator panelIterator = this.targetPanels.values().iterator();

            while(panelIterator.hasNext()) {
               CollectionLogTab _panel = (CollectionLogTab)panelIterator.next();
               _panel.dispose();
            }

            this.targetPanels.clear();
            this.flushLog();
            this.refreshTargets();
         }

         // Custom fields can't be added while the document is being replaced; the success path
         // turns this back on.
         this.addCustomFieldButton.setEnabled(false);
         this.scanner.scan(indexModel.buildScan(this.connection, scanMode, _limit), (_document, _context, _progress) -> {
            if (this.source != null) {
               Set _originalNodes = new HashSet(this.source.getChildren());
               Set _newNodes = new HashSet(_document.getChildren());
               Sets.difference(_newNodes, _originalNodes);
            }

            // Builds a type map for every field at every depth: path → (type → weight) from
            // SqlColumnMapping.getWeightedTypes. pop takes from the head of the ArrayDeque and
            // addAll appends at the tail, so fields are visited breadth-first.
            Map _fieldTypes = new HashMap();
            Deque _childrenQueue = new ArrayDeque(_document.getChildren());

            while(!_childrenQueue.isEmpty()) {
               DocumentField _currentNode = (DocumentField)_childrenQueue.pop();
               Map _typeMap = new HashMap();
               Iterator typeIterator = SqlColumnMapping.getWeightedTypes(_currentNode).iterator();

               while(typeIterator.hasNext()) {
                  Map.Entry _entry = (Map.Entry)typeIterator.next();
                  _typeMap.put(_entry.getKey(), (Double)_entry.getValue());
               }

               _fieldTypes.put(_currentNode.getPath(), _typeMap);
               if (_currentNode.hasChildren()) {
                  _childrenQueue.addAll(_currentNode.getChildren());
               }
            }

            UiThread.runAsync(() -> {
               // The editor may have been closed during the scan; in that case the result is
               // dropped.
               if (!UiThread.isDisposed(this)) {
                  // The document and field types replace the old ones together, since
                  // populateField, changeFieldType and addField read both.
                  this.source = _document;
                  this.unit.setSourceDocument(this.source);
                  this.unit.setFieldTypes(_fieldTypes);
                  this.sourceViewer.setInput(this.source.getChildren().toArray(new DocumentField[0]));
                  this.sourceViewer.getTree().redraw();
                  // History is reset before publishTargets, so the first entry is the post-scan
                  // state and snapshots built against the previous document are dropped.
                  this.history.reset();
                  this.publishTargets();
                  this.addCustomFieldButton.setEnabled(true);
                  // Keep the scanning page visible for at least one second
                  long _duration = System.currentTimeMillis() - _startTime;
                  if (_duration < 1000L) {
                     try {
                        Thread.sleep(1000L - _duration);
                     } catch (InterruptedException ignored) {
                     }
                  }

                  this.sourceSpinner.stop();
                  this.stopSpinner.stop();
                  this.stackLayout.topControl = this.fieldsPage;
                  this.contentStack.layout();
                  this.addTargetButton.setEnabled(true);
                  this.onChange.run();
                  // The monitor is replaced by one bound to the scanned model. When targets were
                  // kept, their tabs are rebuilt from scratch and their collections and the unit's
                  // operations are fed to the new monitor.
                  this.monitor.stop();
                  this.monitor = new ReschemaMonitor(this.connection, indexModel, (_message) -> {
                     UiThread.runAsync(() -> {
                        this.appendLog(_message);
                     });
                  });
                  this.monitor.start();
                  if (keepTargets) {
                     Iterator panelIterator = this.targetPanels.values().iterator();

                     while(panelIterator.hasNext()) {
                        CollectionLogTab _tab = (CollectionLogTab)panelIterator.next();
                        _tab.dispose();
                     }

                     this.targetPanels.clear();
                     Iterator collectionIterator = this.unit.getTargetCollections().iterator();

                     while(collectionIterator.hasNext()) {
                        CollectionInfo _collection = (CollectionInfo)collectionIterator.next();
                        this.addTarget(_collection);
                     }

                     Iterator operationIterator = this.unit.getOperations().iterator();

                     while(operationIterator.hasNext()) {
                        Operation _operation = (Operation)operationIterator.next();
                        this.monitor.addOperation(_operation);
                     }
                  }

                  // Runs after the tabs are rebuilt; when targets were cleared there is nothing to
                  // subscribe.
                  this.subscribeTargetLogs();
                  String _message = "Your selected collection scan method detected " + _document.getFieldCount() + " fields. Missing fields can be found by changing the scan method, or added through the toolbar.";
                  // The notification's action first hands this editor to onReady and then offers
                  // the scan-options wizard. If the editor has been closed by then, it only
                  // explains how to reopen it.
                  NotificationCenter.instance.post(new Notification(NotificationType.SUCCESS, "Reschema unit #" + this.unitNumberSupplier.get() + " - scan finished", _message, "Change scan method", () -> {
                     if (!this.isDisposed()) {
                        this.onReady.accept(this);
                        ScanOptionsWizard _config = new ScanOptionsWizard("Change scan method", false, true, true, this.unit.getFilters());
                        if ((new WizardHostDialog(this.getShell(), _config)).open() == 0) {
                           this.rescan(indexModel, _config.getFilterSettings());
                        }
                     } else {
                        MessageDialogs.showInfo(AppWindow.getShell(), "Unit not available", "The selected unit has been closed and can no longer be accessed. To change the scan method  please open the unit once more and click the dropdown option next to 'Change/merge source'.");
                     }

                  }));
               }
            });
         }, (Consumer<Throwable>) (_ex) -> {
            // On failure the source is cleared, so the source tree empties and adding targets is
            // disabled. The same one-second minimum applies. Cleanup errors are caught and logged,
            // so the failure notification is posted either way.
            Logger.error("Failed to scan: ", _ex);
            UiThread.runAsync(() -> {
               try {
                  this.source = null;
                  this.unit.setSourceDocument(this.source);
                  this.sourceViewer.setInput(null);
                  this.sourceViewer.refresh();
                  this.refreshTargets();
                  long _duration = System.currentTimeMillis() - _startTime;
                  if (_duration < 1000L) {
                     try {
                        Thread.sleep(1000L - _duration);
                     } catch (InterruptedException ignored) {
                     }
                  }

                  this.sourceSpinner.stop();
                  this.stopSpinner.stop();
                  this.stackLayout.topControl = this.fieldsPage;
                  this.contentStack.layout();
                  this.subscribeTargetLogs();
                  this.addTargetButton.setEnabled(false);
                  this.onChange.run();
               } catch (RuntimeException _handlingError) {
                  Logger.error("Error inside the handling of exception: ", _handlingError);
               }

               NotificationCenter.instance.post(new Notification(NotificationType.ERROR, "Reschema unit #" + this.unitNumberSupplier.get() + " - scan failed", _ex.getMessage(), "Change scan method", () -> {
                  ScanOptionsWizard _config = new ScanOptionsWizard("Change scan method", false, true, true, this.unit.getFilters());
                  if ((new WizardHostDialog(this.getShell(), _config)).open() == 0) {
                     this.rescan(indexModel, _config.getFilterSettings());
                  }

               }));
            });
         });
      }

   }

   /**
    * Same-name renames do nothing. A name already used by any sibling is refused with an error.
    * The rename is recorded in history through refreshTarget; source paths are not touched.
    */
   void renameField(SchemaNode field, String newName) {
      if (!field.getName().equals(newName)) {
         boolean _targetExists = field.getParent().getChildren().stream().anyMatch((_e) -> {
            return _e.getName().equals(newName);
         });
         if (_targetExists) {
            MessageDialogs.showError(this.getShell(), "Rename", "Cannot rename field to '" + newName + "' because a field with that name already exists.");
         } else {
            CollectionInfo _collection = field.getCollectionInfo();
            field.setFieldName(newName);
            this.refreshTarget(_collection, true);
            this.refreshTargets();
         }

      }
   }

   /**
    * Each pair holds a node and its target index within its current parent. A pair whose index
    * falls outside 0..size−1 ends the call without a refresh. Array parents are renumbered after
    * each move, e.g. moving the child keyed "2" to index 0 gives keys "0", "1", "2" in the new
    * order. Only the last pair's collection is refreshed; the toolbar enables multi-node moves
    * only for siblings.
    */
   final void moveFields(List _newNodeIndexes) {
      CollectionInfo _collection = null;
      Iterator pairIterator = _newNodeIndexes.iterator();

      while(pairIterator.hasNext()) {
         Pair _newNodeIndex = (Pair)pairIterator.next();
         SchemaNode _node = (SchemaNode)_newNodeIndex.getFirst();
         int _newIndex = (Integer)_newNodeIndex.getSecond();
         if (_newIndex < 0 || _newIndex >= _node.getParent().getChildren().size()) {
            return;
         }

         SchemaElement _nodeParent = _node.getParent();
         _collection = _nodeParent.getCollectionInfo();
         _nodeParent.removeChild(_node);
         _nodeParent.insertChild(_node, _newIndex);
         if (_nodeParent.isArray()) {
            int _indexCorrectionValue = 0;

            for(Iterator childIterator = _nodeParent.getChildren().iterator(); childIterator.hasNext(); ++_indexCorrectionValue) {
               SchemaNode child = (SchemaNode)childIterator.next();
               child.setKey(String.valueOf(_indexCorrectionValue));
            }
         }
      }

      this.refreshTarget(_collection, true);
      this.refreshTargets();
   }

   /**
    * With a source field the node is built through addFromSource; otherwise a bare FieldNode is
    * created and flagged as array for ARRAY. Either way the dialog's name and type then overwrite
    * the key and type. Inside an array parent every key is renumbered, so the typed name gives way
    * to a position. Focus, expansion and selection move to the new node.
    */
   private void addField(String _name, FieldType _type, DocumentField _sourceField, SchemaElement _parent) {
      CollectionInfo _collection = _parent.getCollectionInfo();
      FieldNode _newNode;
      if (_sourceField != null) {
         _newNode = _parent.addFromSource(this.unit.getFieldTypes(), _sourceField);
      } else {
         _newNode = new FieldNode(_name);
         if (_type == FieldType.ARRAY) {
            _newNode.setArray(true);
         }

         _parent.addChild(_newNode);
      }

      _newNode.setKey(_name);
      _newNode.setType(_type);
      if (_parent.isArray()) {
         int _indexCorrectionValue = 0;

         for(Iterator childIterator = _parent.getChildren().iterator(); childIterator.hasNext(); ++_indexCorrectionValue) {
            SchemaNode child = (SchemaNode)childIterator.next();
            child.setKey(String.valueOf(_indexCorrectionValue));
         }
      }

      this.refreshTarget(_collection, true);
      this.refreshTargets();
      this.targetViewer.getTree().setFocus();
      this.targetViewer.setExpandedState(_newNode, true);
      this.targetViewer.setSelection(new StructuredSelection(_newNode));
   }

   /**
    * Drops the tab, monitor registration and map entry, and writes the map back to the unit. The
    * monitor is then cleared and refilled from the unit's operations, the main log is cleared and
    * the tabs are resubscribed. publishTargets makes the removal an undo step.
    */
   private void removeTarget(SchemaRoot _root) {
      CollectionInfo _collection = _root.getCollectionInfo();
      this.removeTarget(_collection);
      this.targets.remove(_collection);
      this.unit.setTargets(this.targets);
      this.monitor.clear();
      Iterator operationIterator = this.unit.getOperations().iterator();

      while(operationIterator.hasNext()) {
         Operation operation = (Operation)operationIterator.next();
         this.monitor.addOperation(operation);
      }

      this.clearLog();
      this.subscribeTargetLogs();
      this.publishTargets();
      this.refreshTargets();
      this.onChange.run();
   }

   /**
    * Stops with an error at the first node whose path is exactly "_id". Array parents are
    * renumbered after each removal, and a single history-recording refresh covers the collection
    * of the last node.
    */
   private void deleteFields(List _nodes) {
      CollectionInfo _collection = null;
      Iterator nodeIterator = _nodes.iterator();

      while(nodeIterator.hasNext()) {
         SchemaNode _node = (SchemaNode)nodeIterator.next();
         if (_node.getPath().equals("_id")) {
            MessageDialogs.showError(this.getShell(), "Delete", "Cannot delete field '_id'.");
            return;
         }

         SchemaElement _nodeParent = _node.getParent();
         _collection = _node.getCollectionInfo();
         _nodeParent.removeChild(_node);
         if (_nodeParent.isArray()) {
            int _indexCorrectionValue = 0;

            for(Iterator childIterator = _nodeParent.getChildren().iterator(); childIterator.hasNext(); ++_indexCorrectionValue) {
               SchemaNode child = (SchemaNode)childIterator.next();
               child.setKey(String.valueOf(_indexCorrectionValue));
            }
         }
      }

      this.refreshTarget(_collection, true);
      this.refreshTargets();
      this.onChange.run();
   }

   /**
    * _index is an offset from the field's position; −1 picks the previous sibling. The call is
    * refused when the moving field or the receiver is "_id", or when the receiver is a foreign
    * key. A FieldNode receiver becomes an ARRAY holding an empty BsonArray if flagged as array,
    * otherwise an OBJECT holding an empty BsonDocument, so a scalar field turns into a container.
    * Keys are renumbered in whichever of parent and receiver is an array.
    */
   private void embedFieldInto(SchemaNode field, int _index) {
      if (field.getPath().equals("_id")) {
         MessageDialogs.showError(this.getShell(), "Embed", "Cannot embed field '_id'");
      } else {
         CollectionInfo _collection = field.getCollectionInfo();
         SchemaElement parent = field.getParent();
         if (parent != null) {
            List _children = new ArrayList(parent.getChildren());
            SchemaNode _sibling = (SchemaNode)_children.get(_children.indexOf(field) + _index);
            if (_sibling.getPath().equals("_id")) {
               MessageDialogs.showError(this.getShell(), "Embed", "Cannot embed fields in '_id'");
            } else if (_sibling instanceof ForeignKeyNode) {
               MessageDialogs.showError(this.getShell(), "Embed", "Cannot embed fields in foreign keys");
            } else {
               if (_sibling instanceof FieldNode) {
                  FieldNode _siblingNode = (FieldNode)_sibling;
                  if (_sibling.isArray()) {
                     _siblingNode.setType(FieldType.ARRAY);
                     _siblingNode.setValue(new BsonArray());
                  } else {
                     _siblingNode.setType(FieldType.OBJECT);
                     _siblingNode.setValue(new BsonDocument());
                  }
               }

               parent.removeChild(field);
               _sibling.addChild(field);
               if (parent.isArray()) {
                  int _indexCorrectionValue = 0;

                  for(Iterator childIterator = parent.getChildren().iterator(); childIterator.hasNext(); ++_indexCorrectionValue) {
                     SchemaNode _siblingChild = (SchemaNode)childIterator.next();
                     _siblingChild.setKey(String.valueOf(_indexCorrectionValue));
                  }
               }

               if (_sibling.isArray()) {
                  int _indexCorrectionValue = 0;

                  for(Iterator childIterator = _sibling.getChildren().iterator(); childIterator.hasNext(); ++_indexCorrectionValue) {
                     SchemaNode _siblingChild = (SchemaNode)childIterator.next();
                     _siblingChild.setKey(String.valueOf(_indexCorrectionValue));
                  }
               }

               this.refreshTarget(_collection, true);
               this.refreshTargets();
               this.onChange.run();
            }
         }
      }
   }

   /**
    * Inserts the field into its grandparent at the parent's index plus _offset. With offset 1, [a,
    * addr{street}, b] becomes [a, addr, street, b]. The grandparent is not null-checked here;
    * moveFieldToParent checks it first. Both old parent and grandparent are renumbered if they are
    * arrays.
    */
   private void moveFieldBy(FieldNode field, int _offset) {
      CollectionInfo _collection = field.getCollectionInfo();
      SchemaElement parent = field.getParent();
      if (parent != null) {
         SchemaElement _grandparent = parent.getParent();
         parent.removeChild(field);
         _grandparent.insertChild(field, _grandparent.getChildren().indexOf(parent) + _offset);
         if (parent.isArray()) {
            int _indexCorrectionValue = 0;

            for(Iterator childIterator = parent.getChildren().iterator(); childIterator.hasNext(); ++_indexCorrectionValue) {
               SchemaNode _child = (SchemaNode)childIterator.next();
               _child.setKey(String.valueOf(_indexCorrectionValue));
            }
         }

         if (_grandparent.isArray()) {
            int _indexCorrectionValue = 0;

            for(Iterator childIterator = _grandparent.getChildren().iterator(); childIterator.hasNext(); ++_indexCorrectionValue) {
               SchemaNode _grandparentChild = (SchemaNode)childIterator.next();
               _grandparentChild.setKey(String.valueOf(_indexCorrectionValue));
            }
         }
      }

      this.refreshTarget(_collection, true);
      this.refreshTargets();
      this.onChange.run();
   }

   /**
    * Refuses when any current sibling, the flattened node itself included, shares a name with one
    * of its children, so "addr" with a child "addr" can't be flattened. Otherwise the children
    * take the node's place in order: [x, addr{street, city}, y] becomes [x, street, city, y]. An
    * array parent is renumbered afterwards.
    */
   private void flattenInto(FieldNode flat) {
      CollectionInfo _collection = flat.getCollectionInfo();
      SchemaElement parent = flat.getParent();
      Iterator parentIterator = parent.getChildren().iterator();

      while(parentIterator.hasNext()) {
         SchemaNode existingField = (SchemaNode)parentIterator.next();
         Iterator flatIterator = flat.getChildren().iterator();

         while(flatIterator.hasNext()) {
            SchemaNode _flatChild = (SchemaNode)flatIterator.next();
            if (existingField.getName().equals(_flatChild.getName())) {
               MessageDialogs.showError(AppWindow.getShell(), "Flatten", "Flattening this field would create a name clash, so the operation was aborted.");
               return;
            }
         }
      }

      int _newFieldIndex = parent.getChildren().indexOf(flat);
      parent.removeChild(flat);
      Iterator flatIterator = flat.getChildren().iterator();

      while(flatIterator.hasNext()) {
         SchemaNode _flatChild = (SchemaNode)flatIterator.next();
         parent.insertChild(_flatChild, _newFieldIndex);
         ++_newFieldIndex;
      }

      if (parent.isArray()) {
         int _indexCorrectionValue = 0;

         for(Iterator childIterator = parent.getChildren().iterator(); childIterator.hasNext(); ++_indexCorrectionValue) {
            SchemaNode existingField = (SchemaNode)childIterator.next();
            existingField.setKey(String.valueOf(_indexCorrectionValue));
         }
      }

      this.refreshTarget(_collection, true);
      this.refreshTargets();
   }

   /**
    * Rebuilds monitor state for one collection: drops its log subscription, feeds the root's
    * operations again, optionally pushes a snapshot, resubscribes every tab, resets the tree and
    * calls onChange. The collection must be in targets. Passing false lets an edit spanning two
    * targets record one snapshot, on its last call.
    */
   void refreshTarget(CollectionInfo _collection, boolean recordHistory) {
      this.monitor.unsubscribeLogs(_collection);
      Iterator operationIterator = this.targets.get(_collection).getOperations().iterator();

      while(operationIterator.hasNext()) {
         Operation _operation = (Operation)operationIterator.next();
         this.monitor.addOperation(_operation);
      }

      if (recordHistory) {
         this.publishTargets();
      }

      this.subscribeTargetLogs();
      this.refreshTargets();
      this.onChange.run();
      // The debug text lists each target's label followed by its operation descriptions, one per
      // line. It is built every time but written only in debug mode, where debugConsole exists.
      StringBuilder _text = new StringBuilder();
      Iterator entryIterator = this.targets.entrySet().iterator();

      while(entryIterator.hasNext()) {
         Map.Entry entry = (Map.Entry)entryIterator.next();
         _text.append(((CollectionInfo)entry.getKey()).getLabel() + ":\n");
         _text.append(((SchemaRoot)entry.getValue()).getOperations().stream().map(Operation::getDescription).collect(Collectors.joining("\n")));
         _text.append("\n\n");
      }

      if (AppInfo.isDebugMode()) {
         this.debugConsole.setText(_text.toString());
      }
   }

   /**
    * Snapshots every root through toSnapshot, keyed by its collection's key in map order, and
    * pushes the result. Every history-recording change passes through here.
    */
   final void publishTargets() {
      Map _snap = new LinkedHashMap();
      Iterator entryIterator = this.targets.entrySet().iterator();

      while(entryIterator.hasNext()) {
         Map.Entry entry = (Map.Entry)entryIterator.next();
         _snap.put(((CollectionInfo)entry.getKey()).getKey(), ((SchemaRoot)entry.getValue()).toSnapshot());
      }

      TargetsSnapshot snapshot = new TargetsSnapshot(_snap);
      this.history.push(snapshot);
   }

   /**
    * Returns null when nothing is selected; the first element is cast to SchemaElement.
    */
   public SchemaElement selectedField() {
      SchemaElement selectedObject = null;
      if (this.targetViewer.getStructuredSelection() != null) {
         selectedObject = (SchemaElement)this.targetViewer.getStructuredSelection().getFirstElement();
      }

      return selectedObject;
   }

   /**
    * Returns a new list, so callers may change it without affecting the viewer's selection.
    */
   public List selectedFields() {
      List selectedObjects = new ArrayList();
      if (this.targetViewer.getStructuredSelection() != null) {
         Iterator selectionIterator = this.targetViewer.getStructuredSelection().toList().iterator();

         while(selectionIterator.hasNext()) {
            SchemaElement selectedObject = (SchemaElement)selectionIterator.next();
            selectedObjects.add(selectedObject);
         }
      }

      return selectedObjects;
   }

   /**
    * Drag and drop inside the target tree carries text; FieldDragListener and FieldDropListener do
    * the work.
    */
   private void setupFieldDragDrop() {
      Transfer[] transfers = new Transfer[]{TextTransfer.getInstance()};
      this.targetViewer.addDragSupport(2, transfers, new FieldDragListener(this));
      this.targetViewer.addDropSupport(2, transfers, new FieldDropListener(this, this.targetViewer));
   }

   // Restores the targets from a history snapshot
   private Consumer<TargetsSnapshot> createTargetsListener() {
      // Each restored root passes through toSnapshot again, and the new map becomes both the
      // unit's targets and this.targets. Tabs are then diffed against it, the monitor is cleared
      // and refilled from the unit's operations, and the tree is refreshed before logs are
      // resubscribed. No snapshot is pushed here.
      return (_snapshot) -> {
         this.clearLog();
         Map _map = new LinkedHashMap();
         Iterator entryIterator = _snapshot.getTargets().entrySet().iterator();

         while(entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry)entryIterator.next();
            _map.put(((CollectionInfo)entry.getKey()).getKey(), ((SchemaRoot)entry.getValue()).toSnapshot());
         }

         this.unit.setTargets(_map);
         this.targets = _map;
         // Example: tabs for A and B and a snapshot holding B and C remove A and add C, while B's
         // tab keeps its log.
         Set _toRemove = new HashSet(this.targetPanels.keySet());
         _toRemove.removeAll(this.targets.keySet());
         Set _toAdd = new HashSet(this.targets.keySet());
         _toAdd.removeAll(this.targetPanels.keySet());
         Iterator removeIterator = _toRemove.iterator();

         while(removeIterator.hasNext()) {
            CollectionInfo _collection = (CollectionInfo)removeIterator.next();
            this.removeTarget(_collection);
         }

         Iterator addIterator = _toAdd.iterator();

         while(addIterator.hasNext()) {
            CollectionInfo _collection = (CollectionInfo)addIterator.next();
            this.addTarget(_collection);
         }

         this.monitor.clear();
         Iterator operationIterator = this.unit.getOperations().iterator();

         while(operationIterator.hasNext()) {
            Operation _operation = (Operation)operationIterator.next();
            this.monitor.addOperation(_operation);
         }

         this.refreshTargets();
         this.subscribeTargetLogs();
         this.updateUndoRedoButtons();
      };
   }

   /**
    * Mirrors History's canUndo and canRedo onto the two toolbar buttons.
    */
   private void updateUndoRedoButtons() {
      this.undoButton.setEnabled(this.history.canUndo());
      this.redoButton.setEnabled(this.history.canRedo());
   }

   /**
    * layout(true, true) also lays out all descendants, so changed label widths in the chooser take
    * effect.
    */
   public void refreshSourceInfo() {
      this.mergeSourcePanel.update(this.unit.getIndexModel());
      this.mergeSourcePanel.getParent().layout(true, true);
   }
}
