/*
 * Connects the main window's connection tree to database actions. The nodes list held here is the
 * one the window shows. Connect, disconnect, refresh and replace keep that list in step with the
 * open connections: a connection opened through the connection manager, as a future or on a named
 * background thread, reaches the tree through showConnection on the UI thread. Collection,
 * database, index, bucket and validation actions first ask the user to confirm. They then hand a
 * work task and a follow-up callback to TaskRunner. GridFS and SQL shell actions go straight to
 * the data editor and the SQL connection manager. dispose closes the open connections on the
 * executor and waits a bounded time before shutting the executors down.
 */
package eldanex.mongodb.app;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.mongodb.DBRef;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.ClusteredIndexOptions;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CreateCollectionOptions;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.TimeSeriesOptions;
import com.mongodb.client.model.ValidationAction;
import com.mongodb.client.model.ValidationLevel;
import com.mongodb.client.model.ValidationOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.Indexer;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingLauncher;
import t3.eldanex.gui.index.model.IndexInfo;
import t3.eldanex.gui.intellishell.script.io.ScriptSaver;
import t3.eldanex.gui.masking.DataMaskingService;
import t3.eldanex.gui.ssh.store.SshCredentials;
import t3.eldanex.gui.validation.ValidationSettings;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.shell.SqlShellTab;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.DbRefTarget;
import app.utils.DocumentFactory;
import app.utils.FieldLookup;
import app.utils.FutureUtils;
import app.utils.NamedThread;
import app.utils.QueryException;
import app.utils.TextUtils;
import app.utils.ValueFormatter;
import t3.utils.codec.DocumentConverter;
import t3.utils.codec.MongoDocumentFactory;
import t3.utils.codec.fields.DocumentTransferRunner;
import t3.utils.codec.json.reader.JsonReader;
import t3.utils.mongo.tasks.TaskRunner;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.ConnectionMode;
import app.utils.connman.ConnectionRequest;
import app.utils.connman.ReplicaMemberException;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.SqlConnectionsDialog;
import app.utils.connman.SqlKind;
import app.utils.connman.StatusLogger;
import app.utils.connman.ConnectionConfig;
import t3.utils.connman.version.ServerVersion;
import app.utils.docsview.DocsViewControllerMongo;
import t3.utils.collectionview.Restorer;
import app.utils.docsview.DocumentsViewState;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.executors.TaskExecutors;
import t3.utils.files.editor.DataEditor;
import t3.utils.functions.FunctionStore;
import t3.utils.functions.MongoFunctionStore;
import t3.utils.gridfs.ColumnType;
import t3.utils.gridfs.FileListener;
import t3.utils.gridfs.GridFsBucket;
import t3.utils.gridfs.GridFsFile;
import app.utils.gui.NameInputDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.install4j.Install4jHelper;
import t3.utils.jsoneditor.InvalidJsonException;
import t3.utils.online.UpdateNotifier;
import app.utils.online.updates.UpdateManager;
import app.utils.online.updates.UpdateObserver;
import t3.utils.policy.PolicySettings;
import t3.utils.users.RoleManager;
import t3.utils.store.AppSettings;
import t3.utils.shortcut.ActionId;
import app.utils.sqlexport.MigrationExporter;
import t3.utils.operations.OperationManager;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.tools.DefaultToolSet;
import t3.utils.tools.ToolSet;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionItem;
import app.utils.indextree.CollectionTreeNode;
import app.utils.indextree.ServerNode;
import app.utils.indextree.IndexSummary;
import t3.utils.tree.FolderNode;
import app.utils.indextree.ItemNode;
import app.utils.indextree.ViewNode;
import t3.utils.swt.UiThread;

/**
 * Central controller for database connections and the database browser. Long running actions are
 * executed asynchronously.
 */
public class AppController implements Indexer, Restorer, t3.utils.viewer.ViewerContext, t3.utils.view.ContainerView {

  /**
   * The window whose tree shows nodes; the constructor registers this controller with it as the
   * indexer before anything else is built.
   */
  final AppWindow appWindow;
  /**
   * Viewer state fetched from the window; the transfer runner, exporter, masking service and
   * script saver built in the constructor all share this one object.
   */
  private final OperationManager storage;
  /**
   * Built before the exporter and the documents view controller, which both take it, and returned
   * both as the transfer runner and as the task runner.
   */
  private final DocumentTransferRunner transferRunner;
  private final ConnectionManager2 connectionManager = ConnectionManager2.getInstance();
  private final SqlConnectionManager shellManager = SqlConnectionManager.getInstance();
  /**
   * Parser behind parseJson and validateJson; both call parse with the flag set to true.
   */
  private final JsonReader jsonParser = new JsonReader();
  /**
   * Top-level tree entries; the constructor hands this same list to the window's showItems, so
   * adding, removing or replacing entries here changes what the tree shows on its next refresh.
   * Lookups test each entry for ServerNode before using it.
   */
  private final List nodes = new ArrayList<>();
  private final DocsViewControllerMongo docsView;
  private final DataEditor dataEditor = new DataEditor();
  private final ValueFormatter valueFormatter = new ValueFormatter();
  private final MigrationExporter sqlExporter;
  private final RoleManager settings = new RoleManager();
  private final DataMaskingLauncher dialogs;
  private final DataMaskingService dataMasking;
  private final ScriptSaver importer;
  private final FunctionStore queryHistory = new MongoFunctionStore();
  private final ToolSet tools = new DefaultToolSet();
  /**
   * Runs connection closes off the calling thread; disconnectConnection and dispose submit to it,
   * and dispose shuts it down.
   */
  private final ExecutorService executor = Executors.newCachedThreadPool();

  // Pending connection ids
  private final Set pendingIds = new HashSet<>();

  /**
   * Stays null when policy settings disable external requests.
   */
  private UpdateNotifier onlineService = null;

  public AppController(AppWindow appWindow) {
    this.appWindow = appWindow;
    // Registration and the list handoff come first so the window can call back into this
    // controller while the services below are being built.
    appWindow.setIndexer(this);
    appWindow.showItems(nodes);
    storage = appWindow.getViewerState();
    // connectionManager is already set here, because field initializers run before the constructor
    // body.
    initCredentialManager();
    transferRunner = new DocumentTransferRunner(storage, ConnectionManager2.getInstance(), AppWindow::getShell);
    // The exporter, launcher, masking service and script saver all receive AppWindow::getShell, so
    // each looks up the shell when it needs one rather than holding it.
    sqlExporter = new MigrationExporter(storage, transferRunner, AppWindow::getShell);
    dialogs = new DataMaskingLauncher(AppWindow::getShell);
    dataMasking = new DataMaskingService(storage, ConnectionManager2.getInstance(), AppWindow::getShell);
    importer = new ScriptSaver(storage, AppWindow::getShell);
    docsView = new DocsViewControllerMongo(transferRunner);

    // The update notifier is only created when external requests are allowed, which leaves
    // onlineService null otherwise.
    if (!PolicySettings.isExternalRequestsDisabled()) {
      onlineService = new UpdateNotifier(appWindow.getEditorFolder());
    }

    // Register update observer
    UpdateManager updateManager = UpdateManager.getInstance();
    updateManager.addObserver(new UpdateObserver(appWindow));

    // The splash screen is hidden only after the window and all services exist.
    Install4jHelper.hideSplashScreen();
  }

  /**
   * Copies the create-collection form values into options. Size and document limits apply only to
   * capped collections, and only when positive: capped with maxSize 0 and maxDocs 1000 sets just
   * maxDocuments. A null or empty engine JSON leaves the storage engine options unset. A parse
   * failure propagates as InvalidJsonException for createCollection to report. Time-series
   * settings and expireAfter, in seconds, apply only when isTimeSeries is set.
   */
  private static void applyCollectionOptions(CreateCollectionOptions options, String engineJson,
      boolean isCapped, long maxSize, long maxDocs, boolean isTimeSeries, long expireAfter,
      TimeSeriesOptions tsOptions) throws InvalidJsonException {
    // capped is written in every case, false included, before the limits are considered.
    options.capped(isCapped);
    if (isCapped) {
      if (maxSize > 0L) {
        options.sizeInBytes(maxSize);
      }
      if (maxDocs > 0L) {
        options.maxDocuments(maxDocs);
      }
    }

    if (!Strings.isNullOrEmpty(engineJson)) {
      // Converts the parsed options to BSON; empty options are not applied
      Document bson =
          DocumentConverter.toDocument(new JsonReader().parse(engineJson, false));
      // An empty object such as {} parses to an empty document, so no storage engine options are
      // set.
      if (!bson.isEmpty()) {
        options.storageEngineOptions(bson);
      }
    }

    if (isTimeSeries) {
      options.timeSeriesOptions(tsOptions);
      options.expireAfter(expireAfter, TimeUnit.SECONDS);
    }
  }

  /**
   * Checks whether the given server command result indicates failure.
   *
   * @param result the result to check for failure
   * @return true, if the result document indicates failure
   */
  public static boolean isFailure(Document result) {
    // A document without ok counts as failure, and so does any ok other than 1.0: {ok: 1.0} is
    // success, {ok: 0.0} is failure.
    return !result.containsKey("ok") || result.getDouble("ok").doubleValue() != 1.0;
  }

  /**
   * Adds validation only when settings are given and the validator is non-empty; otherwise options
   * keep no validation. Level and action are the settings' strings, converted through the driver
   * enums' fromString.
   */
  private static void applyValidation(CreateCollectionOptions options, ValidationSettings settings) {
    if (settings == null) {
      return;
    }

    // Converts the validator to BSON
    Document rules = Document.parse(settings.validator.toJson());
    if (settings.validator.isEmpty()) {
      return;
    }

    ValidationOptions validationOptions = new ValidationOptions();
    validationOptions.validator(rules);
    validationOptions.validationLevel(ValidationLevel.fromString(settings.validationLevel));
    validationOptions.validationAction(ValidationAction.fromString(settings.validationAction));

    options.validationOptions(validationOptions);
  }

  /**
   * Position in nodes of the ServerNode whose connection is this very object, compared by identity
   * rather than equals, or -1 when there is none. disconnectConnection and replaceConnection use
   * the index to remove or replace the entry in place.
   */
  private int indexOfConnection(Connection2 conn) {
    int count = nodes.size();
    for (int i = 0; i < count; i++) {
      Object node = nodes.get(i);
      if (!(node instanceof ServerNode)) {
        continue;
      }

      if (((ServerNode) node).getConnection() == conn) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Counts every top-level entry, whatever its type.
   */
  public int size2() {
    return nodes.size();
  }

  /** The saved connections. */
  public ConnectionManager2 getConnections() {
    return connectionManager;
  }

  public boolean hasConnection(UUID connectionId) {
    return null != findConnection(connectionId);
  }

  public Connection2 findConnection(UUID connectionId) {
    // The navigator is a UI object, so the lookup goes through UiThread.call; the result is null
    // when the window or its navigator is missing or the id has no open connection.
    return UiThread.call(() -> {
      Connection2 conn = null;
      if (null != appWindow && null != appWindow.getNavigator()) {
        conn = appWindow.getNavigator().getConnection(connectionId);
      }
      return conn;
    });
  }

  /**
   * The open connection with the id; when none is open and connectSaved is true, the saved
   * connection with the id is opened.
   */
  public Connection2 findConnection(UUID connectionId, boolean connectSaved) {
    Connection2 conn = findConnection(connectionId);
    // Only when no connection with the id is open and connectSaved is true is the saved connection
    // opened, which blocks until connectSaved returns.
    return conn == null && connectSaved ? connectSaved(connectionId) : conn;
  }

  /**
   * The open connection with the id, else the saved one, opened now; null when neither can be had
   * (then shown to the user when showErrors is true).
   */
  public Connection2 connect(UUID connectionId, boolean showErrors) {
    Connection2 conn = findConnection(connectionId, true);
    // The error dialog is shown only when showErrors is set; the null result is returned either
    // way.
    if (conn == null && showErrors) {
      t3.utils.gui.dialogs.MessageDialogs.showError(AppWindow.getShell(), "Failed to connect",
          "The connection " + connectionId + " can't be opened.");
    }
    return conn;
  }

  public List getNodes() {
    // The live list itself, not a copy, so callers see and affect what the tree shows.
    return nodes;
  }

  public List getDatabaseNodes() {
    // Keeps only ServerNode entries; Stream.toList gives an unmodifiable list, so callers can't
    // change nodes through it.
    return nodes.stream().filter(n -> n instanceof ServerNode).map(e -> (ServerNode) e).toList();
  }

  /**
   * Adds a node for the specified {@link Connection2} to {@link #nodes} and refreshes the window.
   *
   * @param conn the connection whose associated node will be shown
   * @param expand whether to expand the node
   */
  private void showConnection(Connection2 conn, boolean expand) {
    // The node is added first so that the window refresh already includes it.
    addConnectionNode(conn, expand);
    appWindow.refreshWindow();
  }

  /*
   * Indexer
   */

  @Override
  public Connection2 openConnectDialog(boolean createNew) {
    // Shows the connect dialog without the launch option; createNew becomes the expand flag for
    // the chosen connection's node.
    return connectDefault(createNew, false);
  }

  @Override
  public Connection2 connectTo(UUID id, boolean createNew) {
    // Blocks until connected; createNew is passed as the select flag, and expand is always true.
    return connectById(id, true, createNew);
  }

  @Override
  public ListenableFuture connectToAsync(UUID id, boolean createNew) {
    // Connects with the remote request path and the welcome-tab reason, returning at once with the
    // future.
    return connectUuidWith(id, true, createNew, ConnectionMode.RECENT_CONNECTION_WELCOME_TAB);
  }

  @Override
  public Connection2 connectSaved(UUID id) {
    // An unknown id yields null connection info, and connectNodeWith then returns null without
    // attempting a connection.
    return connectNodeWith(connectionManager.findConnectionInfo(id), null);
  }

  @Override
  public Connection2 connectNode(Connection3 node) {
    return connectNodeWith(node, null);
  }

  @Override
  public Connection2 connectNodeWith(Connection3 node, ConnectionConfig connConfig) {
    // A null node returns null before any request is built.
    if (null == node) {
      return null;
    }

    // Blocks the calling thread on the future from connectNodeAsync; cancellation, failure or
    // interrupt while waiting is logged and turned into null.
    ListenableFuture future = connectNodeAsync(node, connConfig);
    if (null != future) {
      try {
        return (Connection2) future.get();
      } catch (CancellationException | ExecutionException | InterruptedException exc) {
        Logger.error(exc);
        return null;
      }
    }

    return null;
  }

  @Override
  public ListenableFuture connectSavedAsync(UUID id) {
    return connectNodeAsync(connectionManager.findConnectionInfo(id), null);
  }

  @Override
  public ListenableFuture connectNodeAsync(Connection3 node, ConnectionConfig connConfig) {
    // Each call builds a fresh request tied to the main shell and connects in CONNECT mode with
    // the given config.
    ConnectionRequest req = connectionManager.createRequest(AppWindow.getShell());
    req.setConnectionInfo(node);
    return connectionManager.connectWithRequest(node, ConnectionMode.CONNECT, req, connConfig);
  }

  /**
   * Establishes a connection to the specified host in a background thread and shows it once
   * connected. If the connection is already active, it is shown right away.
   *
   * @param node the connection to establish
   * @param sl the status logger that will be used as a status indicator.
   * @param connConfig
   * @param reason for connecting (used by telemetry)
   */
  @Override
  public void connectInBackground(Connection3 node, StatusLogger sl, ConnectionConfig connConfig,
      ConnectionMode reason) {
    // A connection that is already open is shown at once and logged as a successful connect,
    // without starting a thread.
    Connection2 conn = findConnection(node.getId());
    if (null != conn) {
      // Connection is already active.
      TelemetryLogger.INSTANCE.logConnected(node, reason, true);
      showConnection(conn, true);
      return;
    }

    (new NamedThread(() -> {
      try {
        // A null result from prepareConnection ends the attempt, and it is logged as unsuccessful.
        Connection3 connInfo = connectionManager.prepareConnection(node, AppWindow.getShell());

        if (null == connInfo) {
          TelemetryLogger.INSTANCE.logConnected(node, reason, false);
          return;
        }

        Connection2 connection =
            connectionManager.getConnector().openConnection(connInfo, sl, connConfig);

        if (null != connection) {
          // When the status logger is enabled, the freshly opened connection is closed again and
          // counted as unsuccessful instead of being shown. A failure while closing is reported in
          // a dialog on the UI thread.
          if (sl.isEnabled()) {
            try {
              connection.close();
            } catch (Exception exc) {
              Display.getDefault()
                  .syncExec(() -> MessageDialogs.showException(AppWindow.getShell(),
                      "Error Closing Cancelled Connection", exc));
            } finally {
              TelemetryLogger.INSTANCE.logConnected(node, reason, false);
            }
          } else {
            TelemetryLogger.INSTANCE.logConnected(node, reason, true);
            // syncExec makes the background thread wait until the node is in the tree.
            Display.getDefault().syncExec(() -> showConnection(connection, true));
          }
        }
      } catch (ReplicaMemberException rme) {
        // In both catch branches, an enabled status logger keeps the error out of dialogs and only
        // logs it at debug level. Otherwise the error is shown on the UI thread: for a replica
        // member only its message, for any other exception the full exception.
        TelemetryLogger.INSTANCE.logConnected(node, reason, false);
        if (sl.isEnabled()) {
          Logger.debug(rme);
        } else {
          Display.getDefault()
              .syncExec(() -> MessageDialogs.showError(AppWindow.getShell(),
                  "Error Connecting to Replica Member", rme.getMessage()));
        }
      } catch (Exception exc) {
        TelemetryLogger.INSTANCE.logConnected(node, reason, false);
        if (sl.isEnabled()) {
          Logger.debug(exc);
        } else {
          Display.getDefault()
              .syncExec(() -> MessageDialogs.showException(AppWindow.getShell(), "Error Connecting", exc));
        }
      }
    }, "AppController::connect")).start();
  }

  /**
   * Disconnects the given connection and removes the corresponding node from the tree.
   */
  @Override
  public boolean disconnectConnection(Connection2 conn) {
    // A connection without a tree entry returns false before any telemetry or tab handling.
    int i = indexOfConnection(conn);
    if (i < 0) {
      return false;
    }

    TelemetryLogger.INSTANCE.logDisconnected(conn.getConnectionInfo());
    // closeConnectionTabs decides whether disconnecting goes ahead; on false the node stays in the
    // tree and the connection stays open.
    if (appWindow.closeConnectionTabs(conn)) {
      // Remove from tree
      nodes.remove(i);

      // The close itself is submitted to the executor, so this method returns true before the
      // connection has actually closed.
      Logger.debug("Closing " + conn.getConnectionInfo().getName());
      // Close connection
      executor.submit(() -> connectionManager.closeConnection(conn));

      appWindow.setExpanded(true);
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void selectNode(Connection2 conn, Object nodeToSelect) {
    // Uses the window's connections provider as the status logger and runs nothing afterwards.
    selectNodeLogged(conn, nodeToSelect, appWindow.getConnectionsProvider());
  }

  @Override
  public void refreshParsers() {
    // The document factory and the JSON reader read the same parser options from the settings, so
    // both are reconfigured together.
    MongoDocumentFactory.configure(AppSettings.getInstance().getParserOptions());
    JsonReader.configure(AppSettings.getInstance().getParserOptions());
  }

  /*
   * CollectionNode related actions
   */

  @Override
  public void clearCollections(List nodes) {
    // The connection and the prompt text come from the first node, and every node in the list is
    // cast to CollectionTreeNode.
    if (null == nodes || nodes.isEmpty()) {
      return;
    }

    Connection2 c = ((CollectionTreeNode) nodes.get(0)).getConnection();
    if (null == c) {
      MessageDialogs.showInfo(AppWindow.getShell(), "Clear Collection",
          "No connection found");
      return;
    }

    // ask returns the index of the chosen button; 0 is the clear button, so any other value
    // cancels.
    int bdrop;
    if (nodes.size() == 1) {
      bdrop = MessageDialogs.ask(AppWindow.getShell(), "Clear Collection",
          "Clear collection\n"
              + ((CollectionTreeNode) nodes.get(0)).getDatabaseName()
              + "." + ((CollectionTreeNode) nodes.get(0)).getName() + "\n" + "on\n"
              + c.getDisplayName() + " ?\n\n"
              + "This operation will remove all documents in the collection, though existing index definitions will be preserved. It cannot be undone.",
          MessageDialog.QUESTION, new String[]{"&Clear Collection", "&Cancel"}, 0);
    } else {
      bdrop = MessageDialogs.ask(AppWindow.getShell(), "Clear Collections",
          "Clear " + nodes.size() + " collections\n" + "on\n"
              + c.getDisplayName() + " ?\n\n"
              + "This operation will remove all documents in the collection, though existing index definitions will be preserved. It cannot be undone.",
          MessageDialog.QUESTION, new String[]{"&Clear Collections", "&Cancel"}, 0);
    }

    if (bdrop != 0) {
      return;
    }

    // The delete task and its follow-up task receive the same jobs list, and TaskRunner.run gets
    // the follow-up as its third argument.
    List jobs = new ArrayList<>();
    TaskRunner.run(new DeleteAllDocumentsTask(this, nodes, jobs),
        null, new RemoveItemsTask(this, jobs));
  }

  @Override
  public void confirmDropCollections(List selected) {
    if (null == selected || selected.isEmpty()) {
      return;
    }

    // Every node that is not a CollectionTreeNode is called a view. All selected nodes must be
    // CollectionItem instances or the cast below fails.
    final String type = selected.get(0) instanceof CollectionTreeNode ? "collection" : "view";
    // Every selected node is cast to CollectionItem; the connection comes from the first one.
    Connection2 connection = ((CollectionItem) selected.get(0)).getConnection();
    if (null == connection) {
      MessageDialogs.showInfo(AppWindow.getShell(), "Drop Collection",
          "No connection found");
      return;
    }

    int drop;
    String operationInformation = "";
    // Collections get the longer warning about documents, indexes and history. For one node the
    // type is used as it is, and for several it goes through TextUtils.pluralize.
    if (selected.get(0) instanceof CollectionTreeNode) {
      operationInformation = "This operation will remove the " +
          (selected.size() == 1 ? type : TextUtils.pluralize(type)) +
          " including all documents, index definitions, Collection History. It cannot be undone.";
    } else {
      operationInformation = "This operation will remove the " +
          (selected.size() == 1 ? type : TextUtils.pluralize(type)) +
          ". It cannot be undone.";
    }

    if (selected.size() == 1) {
      drop = MessageDialogs.ask(AppWindow.getShell(),
          "Drop " + StringUtils.capitalize(type),
          "Drop " + type + "\n"
              + ((CollectionItem) selected.get(0)).getDatabaseName() + "."
              + ((CollectionItem) selected.get(0)).getName() + "\n"
              + "on\n" + connection.getDisplayName() + " ?\n\n" + operationInformation,
          MessageDialog.QUESTION,
          new String[]{"&Drop " + StringUtils.capitalize(type), "&Cancel"}, 0);
    } else {
      drop = MessageDialogs.ask(AppWindow.getShell(),
          "Drop " + StringUtils.capitalize(type),
          "Drop " + selected.size() + " " + TextUtils.pluralize(type)
              + "\n" + "on\n" + connection.getDisplayName() + " ?\n\n"
              + operationInformation,
          MessageDialog.QUESTION, new String[]{"&Drop " + TextUtils.pluralize(type), "&Cancel"}, 0);
    }

    // Only button 0, the drop button, goes on to the drop.
    if (drop != 0) {
      return;
    }

    dropCollections(selected);
  }

  @Override
  public void dropCollections(List collNodes) {
    // Asks nothing; callers that need a prompt use confirmDropCollections. The follow-up task gets
    // both the jobs list and the nodes that were dropped.
    List jobs = new ArrayList<>();
    TaskRunner.run(new DropCollectionsTask(this, collNodes, jobs),
        null, new ItemsUpdatedTask(this, jobs, collNodes));
  }

  @Override
  public void renameCollection(CollectionTreeNode collNode) {
    // Guards run in order, node, database, connection, and each missing one ends the action with a
    // failure shown in the window.
    if (null == collNode) {
      return;
    }

    DatabaseNode db = collNode.getDatabaseNode();
    if (null == db) {
      appWindow.showCollectionFailure(new Exception("Couldn't determine database of this collection"));
      return;
    }

    Connection2 conn = collNode.getConnection();
    if (null == conn) {
      appWindow.showCollectionFailure(new Exception("Currently not connected"));
      return;
    }

    // The warning is appended to the prompt; the dialog does not enforce it.
    String shellWarning =
        "\n\nWarning:\n" + "You cannot use renaming with sharded and time-series collections."
            + "\n\nWarning:\n"
            + "This operation obtains a global write lock and\nwill block other operations until it has completed.\n";

    // The input starts with the current collection name.
    InputDialog dlg = new InputDialog(AppWindow.getShell(), "Rename Collection",
        "Rename collection\n" + collNode.getDatabaseName()
            + "." + collNode.getName() + "\n"
            + "on\n" + conn.getDisplayName() + " ?" + shellWarning,
        collNode.getName(), null);
    if (dlg.open() != IDialogConstants.OK_ID) {
      return;
    }

    // The entered name goes to the rename task and its callback as given, together with the
    // connection and database node.
    String newCollName = dlg.getValue();
    TaskRunner.run(new RenameCollectionTask(this, conn, db, collNode, newCollName),
        null, new RenameCollectionCallback(this, collNode, newCollName, conn, db));
  }

  @Override
  public void renameView(ViewNode view) {
    // Renaming views goes through the view rename dialog rather than the task path used for
    // collections.
    ViewRenameDialog.renameView(appWindow, view);
  }

  @Override
  public void createCollection(DatabaseNode node, String collectionName, boolean capped, long size,
      long docNum, String storageEngineOptions, ValidationSettings schemaRules,
      Optional optionalCollationDocument, boolean isTimeSeries, long expireAfterSeconds,
      TimeSeriesOptions timeSeriesOptions, ClusteredIndexOptions clusteredIndexOptions, String shellText) {

    if (null == node) {
      return;
    }

    // The database node's server node supplies the connection; without it nothing is created.
    ServerNode db = node.getServerNode();
    if (null == db) {
      appWindow.showCollectionFailure(new Exception("No connection found"));
      return;
    }

    Connection2 connection = db.getConnection();
    if (null == connection) {
      appWindow.showCollectionFailure(new Exception("Currently not connected"));
      return;
    }

    CreateCollectionOptions options = new CreateCollectionOptions();

    // Only invalid storage-engine JSON is caught here, and it is reported with a fixed message.
    try {
      applyCollectionOptions(options, storageEngineOptions, capped, size, docNum, isTimeSeries,
          expireAfterSeconds, timeSeriesOptions);
    } catch (InvalidJsonException exc) {
      appWindow.showCollectionFailure(new Exception("Invalid storage engine configuration."));
      return;
    }

    // Validation options are applied only for servers of version 3.2 or later; older servers get
    // the collection without validation rules.
    if (connection.isAtLeast(ServerVersion.of(3, 2))) {
      applyValidation(options, schemaRules);
    }

    // Collation
    optionalCollationDocument.ifPresent((Consumer<Document>) col -> {
      // A collation that can't be converted is only logged, not shown to the user.
      Collation collation = null;
      try {
        collation = FieldLookup.toCollation(col);
      } catch (QueryException exc) {
        Logger.error("[Add Collection] Unexpected error when parsing collation options from CollationOptionsComposite.");
      }

      options.collation(collation);
    });

    if (clusteredIndexOptions != null) {
      options.clusteredIndexOptions(clusteredIndexOptions);
    }

    // Collection creation and index listing run on the common ForkJoin pool, off the UI thread.
    // whenComplete receives either the index list or the exception from either step, and
    // onCollectionCreated moves the outcome back to the UI thread.
    CompletableFuture.supplyAsync(() -> createCollectionOn(node, collectionName, connection, options))
        .thenApply(this::listIndexNodes)
        .whenComplete((list, exc) -> onCollectionCreated(list, exc, node, collectionName, isTimeSeries, connection, shellText));
  }

  /*
   * BucketNode related actions
   */

  @Override
  public void addGridFsBucket(DatabaseNode dbNode) {
    // Guards run in order, node, server, connection, and each missing one is reported as an error
    // dialog.
    if (null == dbNode) {
      return;
    }

    ServerNode db = dbNode.getServerNode();
    if (null == db) {
      MessageDialogs.showError(AppWindow.getShell(), "Add GridFS Bucket",
          "No connection found");
      return;
    }

    Connection2 connection = db.getConnection();
    if (null == connection) {
      MessageDialogs.showError(AppWindow.getShell(), "Add GridFS Bucket",
          "Currently not connected");
      return;
    }

    // The bucket name starts empty; cancelling ends the action.
    InputDialog dlg = new InputDialog(AppWindow.getShell(),
        "Add GridFS Bucket", "Bucket Name", "", null);
    if (dlg.open() != IDialogConstants.OK_ID) {
      return;
    }

    String bucket = dlg.getValue();

    // A GridFS bucket is stored as the two collections name.chunks and name.files. The name is
    // refused if either one exists, so bucket fs is refused when only fs.files is present.
    if (dbNode.hasCollection(bucket + ".chunks") || dbNode.hasCollection(bucket + ".files")) {
      MessageDialogs.showError(AppWindow.getShell(), "Add GridFS Bucket",
          "A bucket '" + bucket + "' already exists!");
      return;
    }

    // Bucket creation runs as a task; the follow-up job receives the database node, bucket name
    // and connection.
    TaskRunner.run(new CreateGridFsBucketTask(this, connection, dbNode, bucket),
        null, new AddGridFsBucketJob(this, dbNode, bucket, connection));
  }

  /*
   * DatabaseNode related actions
   */

  @Override
  public void addDatabase(ServerNode node) {
    if (null == node) {
      return;
    }

    // Without a connection the failure is shown in the window and no dialog opens.
    Connection2 c = node.getConnection();
    if (null == c) {
      appWindow.showDatabaseFailure(
          new Exception("Currently not connected"));
      return;
    }

    // Keeps the last entry, so the dialog reopens with it after a rejected name.
    String newDbName = "";
    // Characters refused in database names; s and s2 are joined both for the check and for the
    // warning text.
    String s = "/\\.\" $";
    String s2 = "*<>:|?";

    // The existing names are fetched once, before the loop, and every retry checks against that
    // list.
    List dbs = c.getDatabaseNames();

    // Reprompts until a name passes all checks or the dialog is cancelled.
    while (true) {
      NameInputDialog dlg = new NameInputDialog(AppWindow.getShell(), newDbName);

      if (dlg.open() != IDialogConstants.OK_ID) {
        return;
      }

      newDbName = dlg.getValue();
      // Null, empty and longer than 63 characters are refused: a 64-character name fails, while
      // one of 63 passes to the next check.
      if (Strings.isNullOrEmpty(newDbName) || newDbName.length() > 63) {
        MessageDialog.openWarning(AppWindow.getShell(), "Illegal Database Name",
            newDbName + "\n\nMongoDB database names must not be empty or longer than 63 characters.");
        continue;
      }

      // containsAny with a String argument treats each of its characters as a candidate, so any
      // single one of them rejects the name.
      if (StringUtils.containsAny(newDbName, s + s2)) {
        MessageDialog.openWarning(AppWindow.getShell(), "Illegal Database Name",
            newDbName + "\n\nThe database name contains illegal characters. MongoDB database names must not contain the following characters:\n\n"
                + s + s2);
        continue;
      }

      if (dbs.contains(newDbName)) {
        MessageDialog.openWarning(AppWindow.getShell(), "Duplicate Database Name",
            "A database with name '" + newDbName + "' already exists.");
        continue;
      }

      // A final copy of the name, handed to the task and its callback.
      final String databaseName = newDbName;
      TaskRunner.run(new ConnectDatabaseTask(this, c, databaseName), null,
          new AddDatabaseCallback(this, node, databaseName));
      return;
    }
  }

  @Override
  public void dropDatabases(List dbNodes) {
    if (null == dbNodes || dbNodes.isEmpty()) {
      return;
    }

    // The connection for the prompt comes from the first node, and all nodes are cast to
    // DatabaseNode.
    Connection2 c = ((DatabaseNode) dbNodes.get(0)).getConnection();
    if (null == c) {
      MessageDialogs.showInfo(AppWindow.getShell(), "Drop Databases",
          "No connection found");
      return;
    }

    // Holds the chosen button index; only 0, the drop button, goes ahead.
    int drop;
    if (dbNodes.size() == 1) {
      drop = MessageDialogs.ask(AppWindow.getShell(),
          "Drop Database",
          "Drop database\n"
              + ((DatabaseNode) dbNodes.get(0)).getName() + "\n"
              + "on\n" + c.getDisplayName() + " ?\n\nThis operation cannot be undone.",
          MessageDialog.QUESTION,
          new String[]{"&Drop Database", "&Cancel"}, 0);
    } else {
      drop = MessageDialogs.ask(AppWindow.getShell(), "Drop Databases",
          "Drop " + dbNodes.size() + " databases\n" + "on\n" + c.getDisplayName() +
              "?\n\nThis operation cannot be undone.",
          MessageDialog.QUESTION,
          new String[]{"&Drop Databases", "&Cancel"}, 0);
    }

    if (drop != 0) {
      return;
    }

    // The drop task and the refresh task share the jobs list, and the refresh task also gets the
    // selected nodes.
    List jobs = new ArrayList<>();
    TaskRunner.run(new DropDatabasesTask(this, dbNodes, jobs),
        null, new DatabaseRefreshTask(this, jobs, dbNodes));
  }

  /*
   * IndexNode related actions
   */

  @Override
  public void dropIndexes(List indexNodes) {
    if (null == indexNodes || indexNodes.isEmpty()) {
      return;
    }

    int clearEntityCollection;
    // A single index is named in the prompt by its index name; several are only counted.
    if (indexNodes.size() == 1) {
      clearEntityCollection = MessageDialogs.ask(AppWindow.getShell(), "Drop Index",
          "Drop index " + ((ItemNode) indexNodes.get(0)).getIndexName()
              + " ?\n\nThis operation cannot be undone.",
          MessageDialog.QUESTION,
          new String[]{"&Drop Index", "&Cancel"}, 0);
    } else {
      clearEntityCollection = MessageDialogs.ask(AppWindow.getShell(), "Drop indexes",
          "Drop " + indexNodes.size() + " indexes?\n\nThis operation cannot be undone.",
          MessageDialog.QUESTION, new String[]{"&Drop indexes", "&Cancel"}, 0);
    }

    if (clearEntityCollection != 0) {
      return;
    }

    // The drop task and its callback receive the same jobs list.
    List jobs = new ArrayList<>();
    TaskRunner.run(new DropIndexesTask(this, indexNodes, jobs),
        null, new DropIndexesCallback(this, jobs));
  }

  @Override
  public void setIndexesHidden(List indexNodes, boolean isHidden) {
    // The list must be non-empty, because the connection is taken from its first node. That
    // connection is used for all nodes and also passed to the follow-up job.
    Connection2 connection = ((ItemNode) indexNodes.get(0)).getConnection();
    TaskRunner.run(new ModifyIndexTask(this, indexNodes, connection, isHidden),
        null, new ShowIndexesJob(this, connection, indexNodes));
  }

  @Override
  public void createIndexFromForm(Connection2 connection, String db, String collection,
      IndexInfo indexFormPanel, boolean hideOrShowIndex, String indexName,
      Function functionToInvoke, Consumer callback) {
    // The keys are converted from the form before its index options are read.
    Document keys = DocumentConverter.toDocument(indexFormPanel.getKeys());
    IndexOptions options;
    // Any exception from the form's options is passed to callback as an IllegalStateException, and
    // no index task runs.
    try {
      options = indexFormPanel.getIndexOptions();
    } catch (Exception e) {
      callback.accept(new IllegalStateException(
          "The input provided contains invalid parameters. Please make sure you have entered valid parameters"));
      return;
    }
    // Named, generated-name and hidden-state handling all continue in createIndex.
    createIndex(connection, db, collection,
    		keys, options, hideOrShowIndex, indexName, functionToInvoke, callback);
  }

  @Override
  public void showIndex(Connection2 conn, String db, String collectionName, String indexName,
      Function funcToRun) {
    // A one-element array passed to both the fetch task and the follow-up job serves as the holder
    // for the loaded index info.
    IndexInfo[] indexFormPanel = new IndexInfo[1];
    TaskRunner.run(new FetchResultTask(this, indexFormPanel, conn, db, collectionName, indexName),
        null, new ShowIndexInfoJob(this, indexFormPanel, funcToRun));
  }

  @Override
  public void showValidationRules(Connection2 conn, String db, String collectionName, Function funcToRun) {
    // One settings object is passed to both the read task and the apply job, which ties the two
    // together.
    ValidationSettings settings = new ValidationSettings();

    TaskRunner.run(new ReadCollectionOptionsTask(this, conn, db, collectionName, settings), null,
        new ApplyResultJob(this, settings, funcToRun));
  }

  @Override
  public void updateValidation(Connection2 conn, String db, String collectionName, ValidationSettings options,
      Consumer consumer) {
    // The update task gets the new settings; the consumer goes to the follow-up task.
    TaskRunner.run(new ValidatorUpdateTask(this, conn, db, collectionName, options),
        null, new ConsumerTask(this, consumer));
  }

  @Override
  public Document2 parseJson(String text) throws InvalidJsonException {
    // The same parse as validateJson, but the parsed document is returned.
    return jsonParser.parse(text, true);
  }

  /*
   * Tools actions
   */

  @Override
  public RoleManager getRoleManager() {
    return settings;
  }

  @Override
  public FunctionStore getFunctionStore() {
    return queryHistory;
  }

  @Override
  public ToolSet getToolSet() {
    return tools;
  }

  @Override
  public DbRefTarget toDbRef(DocumentField field) {
    // Fields that are not DBREF, or whose value is not a driver DBRef, get this default target
    // back unchanged.
    final DbRefTarget ref = new DbRefTarget(null, "", "");
    if (field.getType() != FieldType.DBREF) {
      return ref;
    }
    if (!(field.getValue() instanceof DBRef)) {
      return ref;
    }
    DBRef dbRef = (DBRef) field.getValue();
    // Id, database and collection are copied from the DBRef into the target.
    ref.id = dbRef.getId();
    ref.databaseName = dbRef.getDatabaseName();
    ref.collectionName = dbRef.getCollectionName();

    return ref;
  }

  @Override
  public boolean uploadFile(Connection2 c, String db, String bucketName, GridFsBucket bucket, String gridfsfile,
                   int offset, int length, ColumnType cType, int colIndex) {

    // Each GridFS method from here on passes its arguments unchanged to the data editor and
    // returns its result where there is one.
    return dataEditor
        .uploadFile(c, db, bucketName, bucket, gridfsfile, offset, length, cType, colIndex);
  }

  @Override
  public boolean uploadFolder(Connection2 c, String db, String bucketName, GridFsBucket bucket, String gridfsfile,
                   int offset, int length, ColumnType cType, int colIndex) {
    return dataEditor
        .uploadFolder(c, db, bucketName, bucket, gridfsfile, offset, length, cType, colIndex);
  }

  @Override
  public boolean uploadFileAs(Connection2 c, String db, String bucketName, GridFsBucket bucket, String filePath,
                   boolean isDocument2, int offset, int length, ColumnType cType, int colIndex) {
    return dataEditor
        .uploadFileAs(c, db, bucketName, bucket, filePath, isDocument2, offset, length, cType, colIndex);
  }

  @Override
  public boolean uploadFolderAs(Connection2 c, String db, String bucketName, GridFsBucket bucket, String bucketItem,
                   boolean isDocument2, int offset, int length, ColumnType cType, int colIndex) {
    return dataEditor
        .uploadFolderAs(c, db, bucketName, bucket, bucketItem, isDocument2, offset, length, cType, colIndex);
  }

  @Override
  public void downloadFiles(Connection2 c, String db, String bucketName, GridFsBucket bucket, List cids,
                String filepath) {
    dataEditor.downloadFiles(c, db, bucketName, bucket, cids, filepath);
  }

  @Override
  public void deleteFiles(Connection2 c, String db, String bucketName, GridFsBucket bucket, List ids) {
    dataEditor.deleteFiles(c, db, bucketName, bucket, ids);
  }

  @Override
  public void exportFiles(Connection2 c, String db, String bucketName, GridFsBucket bucket, List ids,
                boolean isDocument2, boolean autoReplaceSettings) {
    dataEditor.exportFiles(c, db, bucketName, bucket, ids, isDocument2, autoReplaceSettings);
  }

  @Override
  public void openFile(Connection2 c, String db, String bucketName, GridFsBucket bucket,
                GridFsFile gridfsfile) {
    dataEditor.openFile(c, db, bucketName, bucket, gridfsfile);
  }

  @Override
  public void openFileAs(Connection2 c, String db, String bucketName, GridFsBucket bucket, GridFsFile gridfsfile,
                String bucketItem) {
    dataEditor.openFileAs(c, db, bucketName, bucket, gridfsfile, bucketItem);
  }

  @Override
  public void refreshBucket(GridFsBucket bucket) {
    dataEditor.refreshBucket(bucket);
  }

  @Override
  public boolean renameFile(Connection2 c, String db, String bucketName, GridFsBucket bucket, GridFsFile gridfsfile,
                   String filepath) {
    return dataEditor.renameFile(c, db, bucketName, bucket, gridfsfile, filepath);
  }

  /**
   * The find methods take a skip and limit for paging plus a sort column and order, all handed to
   * the data editor as given.
   */
  public boolean findFileById(Connection2 c, String db, String bucketName, GridFsBucket bucket, String idText,
                   int skip, int limit, ColumnType sortField, int sortOrder) {
    return dataEditor.findFileById(c, db, bucketName, bucket, idText, skip, limit, sortField, sortOrder);
  }

  public boolean findFilesByName(Connection2 c, String db, String bucketName, GridFsBucket bucket, String namePart,
                   int skip, int limit, ColumnType sortField, int sortOrder) {
    return dataEditor.findFilesByName(c, db, bucketName, bucket, namePart, skip, limit, sortField, sortOrder);
  }

  public boolean findFilesByDate(Connection2 c, String db, String bucketName, GridFsBucket bucket, String dateText,
                   boolean after, int skip, int limit, ColumnType sortField, int sortOrder) {
    return dataEditor.findFilesByDate(c, db, bucketName, bucket, dateText, after, skip, limit, sortField, sortOrder);
  }

  public boolean findFilesBySize(Connection2 c, String db, String bucketName, GridFsBucket bucket, String sizeText,
                   boolean larger, int skip, int limit, ColumnType sortField, int sortOrder) {
    return dataEditor.findFilesBySize(c, db, bucketName, bucket, sizeText, larger, skip, limit, sortField, sortOrder);
  }

  public void addFiles(Connection2 c, String db, String bucketName, GridFsBucket bucket, List<File> files,
                boolean absolutePath, boolean replace) {
    dataEditor.addFiles(c, db, bucketName, bucket, files, absolutePath, replace);
  }

  public void saveFilesToDisk(Connection2 c, String db, String bucketName, GridFsBucket bucket, List files,
                String directoryPath) {
    dataEditor.saveFilesToDisk(c, db, bucketName, bucket, files, directoryPath);
  }

  public void removeFiles(Connection2 c, String db, String bucketName, GridFsBucket bucket, List files) {
    dataEditor.removeFiles(c, db, bucketName, bucket, files);
  }

  public boolean updateMetadata(Connection2 c, String db, String bucketName, GridFsBucket bucket, GridFsFile file,
                   String json) {
    return dataEditor.updateMetadata(c, db, bucketName, bucket, file, json);
  }

  /** Stops the GridFS operation that the view started. */
  public void cancelTask(FileListener listener) {
    dataEditor.cancelTask(listener);
  }

  /** Throws at the first syntax error of the JSON text. */
  public void validateJson(String text) throws InvalidJsonException {
    // The parsed result is discarded; only the exception matters.
    jsonParser.parse(text, true);
  }

  public ValueFormatter getValueFormatter() {
    return valueFormatter;
  }

  @Override
  public void reloadConnections() {
    // Rereads the saved connections through the connection manager.
    connectionManager.reloadConnections();
  }

  @Override
  public Collection getConnectionInfos() {
    return connectionManager.getConnectionInfos();
  }

  /*
   * Connections to specific actions
   */

  @Override
  public boolean hasConnectionFor(ActionId actionId) {
    // True when getConnectionsFor gives a non-empty list, which an unsupported action never does.
    return !getConnectionsFor(actionId).isEmpty();
  }

  @Override
  public List getConnectionsFor(ActionId actionId) {
    // Unsupported actions give an empty list without asking the connection manager.
    if (!ConnectionManager2.SUPPORTED_ACTIONS.contains(actionId)) {
      return Collections.emptyList();
    }

    return connectionManager.getConnectionsFor(actionId);
  }

  public Connection2 connectDefault(boolean createNew, boolean showLaunchOption) {
    // No prefilled connection, and several connections may be chosen.
    return connectWith(createNew, showLaunchOption, null, true);
  }

  public Connection2 connectWith(boolean createNew, boolean showLaunchOption,
      Connection3 prefilledNode, boolean allowMultiple) {
    // The dialog receives findConnection as a lookup from id to open connection. A chosen
    // connection is added to the tree and expanded when createNew is set.
    Connection2 conn = connectionManager.showConnectDialog(AppWindow.getShell(),
        (Function<UUID, Connection2>) this::findConnection, showLaunchOption, prefilledNode, allowMultiple);
    if (null != conn) {
      showConnection(conn, createNew);
    }

    return conn;
  }

  /**
   * The MongoDB connection actions of the resource tree: with {@code create} the connection editor
   * on a new connection that starts from the given settings (saved on OK); with {@code manage}
   * the Connection Manager, whose chosen connection is opened (in a new tree entry with
   * {@code createNew}).
   */
  public void openConnectionDialog(boolean manage, boolean create, Connection3 settings, boolean createNew) {
    // With create set, settings that are null or that belong to an already saved connection are
    // replaced by the default config, so a saved entry is never edited in place; unsaved settings
    // are edited as given. create wins over manage, and with both false nothing happens.
    if (create) {
      Connection3 fresh = settings == null || connectionManager.findById(settings.getId()) != null
          ? connectionManager.getDefaultConfig() : settings;
      connectionManager.editConnection(fresh.getId(), fresh);
    } else if (manage) {
      connectWith(createNew, false, null, true);
    }
  }

  /**
   * Shows the connect dialog and shows the connection chosen by the user.
   */
  public void connectAndShow() {
    // Expands the chosen connection's node and shows the launch option.
    connectDefault(true, true);
  }

  public Connection2 connectById(UUID connectionId, boolean expand, boolean select) {
    // An already open connection is returned without being shown or selected again.
    Connection2 conn = findConnection(connectionId);
    if (null != conn) {
      return conn;
    }

    // Blocks on the future and then adds the node synchronously on the UI thread. connectUuidWith
    // also queues a show on success, but addConnectionNode only creates a node when the navigator
    // finds none for the connection.
    ListenableFuture future = connectByIdAsync(connectionId, expand, select);
    if (null != future) {
      try {
        Connection2 connection = (Connection2) future.get();
        if (null != connection) {
          // Show connection synchronously
          UiThread.syncExec(() -> showConnection(connection, select));
        }
        return connection;
      } catch (CancellationException | ExecutionException | InterruptedException exc) {
        Logger.error(exc);
        return null;
      }
    }
    return null;
  }

  public ListenableFuture connectByIdAsync(UUID connectionId, boolean expand, boolean select) {
    // Uses the remote request path with the welcome-tab reason.
    return connectUuidWith(connectionId, expand, select,
        ConnectionMode.RECENT_CONNECTION_WELCOME_TAB);
  }

  public ListenableFuture connectUuid(UUID connectionId, boolean select, ConnectionMode reason) {
    return connectUuidWith(connectionId, true, select, reason);
  }

  public ListenableFuture connectNodeFor(Connection3 node, boolean select, ConnectionMode reason) {
    // Connects by the node's id, so an already open connection with that id is reused.
    return connectUuid(node.getId(), select, reason);
  }

  public ListenableFuture connectUuidWith(UUID connectionId, boolean requestRemote, boolean select,
      ConnectionMode reason) {
    // An open connection is shown later on the UI thread and returned at once as a completed
    // future.
    Connection2 conn = findConnection(connectionId);
    if (null != conn) {
      UiThread.asyncExec(() -> showConnection(conn, select));

      return Futures.immediateFuture(conn);
    }

    ListenableFuture future;
    // requestRemote selects the manager's connectById, which gets the shell and the reason.
    // Otherwise the saved info is connected in CONNECT mode with no request, and reason goes
    // unused.
    if (requestRemote) {
      future = connectionManager.connectById(connectionId, AppWindow.getShell(), reason);
    } else {
      Connection3 connInfo = getConnectionManager().findConnectionInfo(connectionId);
      future = connectionManager.connect(connInfo, ConnectionMode.CONNECT, null);
    }

    // A null future is returned as it is; connectById treats that as no connection.
    if (null != future) {
      // Only a successful, non-null result is shown; failures just complete the returned future.
      FutureUtils.onSuccess(future, (Consumer<Connection2>) connection -> {
        if (null != connection) {
          // Show connection asynchronously
          UiThread.asyncExec(() -> showConnection(connection, select));
        }
      });
    }

    return future;
  }

  /**
   * Creates a new ServerNode for the specified {@link Connection2} and adds it to the tree, if
   * it is not shown yet, and reveals it.
   *
   * @param conn the connection to display
   *
   * @param expand show and expand navigator
   */
  private void addConnectionNode(Connection2 conn, boolean expand) {
    // Looks up an existing node first, so a connection is never added to the tree twice by this
    // method.
    ServerNode db = appWindow.getNavigator().findServerNode(conn);

    if (null == db) {
      // Store node
      db = ServerNode.create(conn);
      // A new node is appended after all existing entries.
      nodes.add(db);

      appWindow.setExpanded(expand);

      // Announce new connection
      appWindow.getNavigator().fireConnectionAdded();

      // Auto-refresh runs only for a newly added node, not for one that was already there.
      if (AppSettings.getInstance().isAutoRefreshEnabled()) {
        appWindow.refreshConnection(conn);
      }
    }

    // Reveal runs in both cases, so an existing node is still brought into view.
    appWindow.revealItem(db, expand);
  }

  /**
   * Disconnects the specified connection, if it is active.
   *
   * @param connectionId the unique identifier of the connection to disconnect
   */
  public boolean disconnect(UUID connectionId) {
    // An id with no open connection returns false without touching the tree.
    Connection2 conn = findConnection(connectionId);
    if (null != conn) {
      return disconnectConnection(conn);
    }

    return false;
  }

  /**
   * Refreshes the connections from {@link #nodes} whose server matches the given uuid, if any.
   *
   * @param uuid the uuid to compare to the server id of each connection
   */
  public void refreshMatching(UUID uuid) {
    // Compares the server id of each open connection rather than its connection id; every match is
    // refreshed with no node to select.
    for (Object o : getDatabaseNodes()) {
      ServerNode db = (ServerNode) o;
      if (null != db.getConnection()) {
        if (uuid.equals(db.getConnection().getServerId())) {
          selectNode(db.getConnection(), null);
        }
      }
    }
  }

  /**
   * Refreshes the specified connection and selects the specified node.
   *
   * @param conn the connection that the node belongs to
   * @param node the node to select
   * @param doNext runnable to execute after the refresh
   */
  public void selectNodeAndRun(Connection2 conn, Object node, Runnable doNext) {
    // The refresh uses the window's connections provider as the status logger.
    refreshAndSelect(conn, node, appWindow.getConnectionsProvider(), doNext);
  }

  /**
   * Refreshes the specified connection and selects the specified node.
   *
   * @param conn the connection that the node belongs to
   * @param node the node to select
   * @param provider to allow logging and cancellation
   */
  public void selectNodeLogged(Connection2 conn, Object node, StatusLogger provider) {
    // Nothing runs after the refresh.
    refreshAndSelect(conn, node, provider, null);
  }

  /**
   * Refreshes the specified connection and selects the specified node.
   *
   * @param conn the connection that the node belongs to
   * @param node the node to select
   * @param provider to allow logging and cancellation
   * @param doNext runnable to execute after the refresh
   */
  public void refreshAndSelect(Connection2 conn, Object node, StatusLogger provider, Runnable doNext) {
    // Does nothing once the main shell has been disposed.
    if (AppWindow.getShell().isDisposed()) {
      return;
    }
    Connection2.prepareRefresh();

    // An ItemNode is replaced by its parent, so the parent is what gets selected after the
    // refresh.
    if (node instanceof ItemNode) {
      node = ((ItemNode) node).getParent();
    }

    final Object toSelect = node;

    // Get expanded db paths
    HashSet expanded = expandedPathsFor(conn);

    // The selected collection's database and name are handed to the navigator before the refresh
    // starts.
    if (toSelect instanceof CollectionTreeNode) {
      final CollectionTreeNode collection = (CollectionTreeNode) toSelect;
      appWindow.getNavigator().rememberCollection(collection.getDatabaseName(), collection.getName());
    }

    // The expanded paths were captured above, before collapsing; collapsing first would lose them.
    // Only the first top-level item whose text equals the server node's name is collapsed.
    for (Object o : getDatabaseNodes()) {
      final ServerNode db = (ServerNode) o;
      if (db.getConnection().equals(conn)) {
        // Collapse the node of this connection
        TreeItem[] children = appWindow.getNavigator().getTree().getItems();
        for (TreeItem child : children) {
          if (child.getText().equals(db.getName())) {
            child.setExpanded(false);
            break;
          }
        }

        break;
      }
    }

    // The connection manager does the refresh. TreeRestoreCallback gets the saved paths and the
    // node to select, and doNext is passed along with them.
    connectionManager.refreshConnectionThen(conn, provider,
        new TreeRestoreCallback(this, expanded, toSelect), doNext);
  }

  /**
   * Refreshes all connections and selects the specified node.
   *
   * @param conn the connection whose expanded nodes are restored
   * @param node the node to select
   *
   **/
  public void selectAllNodes(Connection2 conn, Object node) {
    if (AppWindow.getShell().isDisposed()) {
      return;
    }
    Connection2.prepareRefresh();

    // With no connection the set is empty, so no expanded state is restored.
    HashSet expanded = null != conn ? expandedPathsFor(conn) : new HashSet<>();

    if (node instanceof CollectionTreeNode) {
      final CollectionTreeNode collection = (CollectionTreeNode) node;
      appWindow.getNavigator().rememberCollection(collection.getDatabaseName(), collection.getName());
    }

    // Collapse all nodes
    TreeItem[] children = appWindow.getNavigator().getTree().getItems();
    // Every top-level item is collapsed before the refreshes start.
    for (TreeItem child : children) {
      child.setExpanded(false);
    }

    // All connections
    for (Object o : nodes) {
      // Each connection gets its own refresh, but all of them share the expanded set, which holds
      // paths of conn only.
      if (o instanceof ServerNode) {
        Connection2 connection = ((ServerNode) o).getConnection();

        // Refresh each connection
        connectionManager.refreshConnection(connection, appWindow.getConnectionsProvider(),
            new TreeRestoreCallback(this, expanded, node));

      }
    }

  }

  /**
   * Replaces the node of the current connection with a node for the new connection and restores
   * the expanded state and selection. The current connection is closed if it differs from the new
   * one.
   *
   * @param currentConnection the connection whose node is replaced
   * @param newConnection the connection of the new node
   * @param expanded an {@link HashSet} object containing the path for expanded tree nodes
   * @param toSelect is the node to select
   */
  void replaceConnection(Connection2 currentConnection, Connection2 newConnection,
      HashSet expanded, Object toSelect) {
    // A null new connection leaves the tree untouched.
    if (null == newConnection) {
      return;
    }

    // Replace connection entry
    int nodeIndex = indexOfConnection(currentConnection);
    // When the current connection has no tree entry, nothing is replaced and nothing is closed.
    if (nodeIndex < 0) {
      return;
    }

    // Clients are compared by identity; when the new connection uses the same client, the current
    // one is not closed.
    if (currentConnection.getClient() != newConnection.getClient()) {
      connectionManager.closeConnection(currentConnection);
    }

    // Inserting at nodeIndex shifts the old node up by one before it is removed. With the old node
    // at 2, the add puts the new node at 2 and the old one at 3, and remove(3) drops the old one.
    ServerNode server = ServerNode.create(newConnection);
    nodes.add(nodeIndex, server);
    nodes.remove(nodeIndex + 1);

    final TreeViewer tree = appWindow.getNavigator().getTreeViewer();

    // A disposed tree ends the method after the list has changed; the state is not restored.
    if (tree.getTree().isDisposed()) {
      return;
    }

    // Prevent repaint when refreshing and expanding
    tree.getTree().setRedraw(false);

    try {
      // The refresh comes first so that the new node's children exist before their expanded state
      // is set.
      tree.refresh();

      // Expand selected connection
      tree.setExpandedState(server, true);

      // Databases are matched by name against the saved path strings, so only one-segment paths
      // match: shop expands database shop, while shop.orders matches none.
      for (DatabaseNode db : server.getDatabases()) {
        if (expanded.contains(db.getName())) {
          tree.setExpandedState(db, true);
        }

        // A selection is set only when toSelect is a DatabaseNode with the same name; other node
        // kinds are not reselected here.
        if (toSelect instanceof DatabaseNode && ((DatabaseNode) toSelect).getName().equals(db.getName())) {
          tree.setSelection(new StructuredSelection(db));
        }
      }
      // The buckets folder is matched by its toString against the saved paths.
      FolderNode buckets = server.getBucketsFolder();
      if (null != buckets && expanded.contains(buckets.toString())) {
        tree.setExpandedState(buckets, true);
      }
    } finally {
      // Allow repainting
      tree.getTree().setRedraw(true);
    }
  }

  /**
   * Returns the path of all expanded tree nodes of the given connection. Path segments are joined
   * with dots.
   *
   * @param connection the connection to check
   * @return an {@link HashSet} object containing the path for expanded tree nodes
   */
  private HashSet expandedPathsFor(Connection2 connection) {
    // Paths come from the tree viewer's expanded state, and only paths under this connection's
    // ServerNode are kept.
    TreePath[] paths = appWindow.getNavigator().getTreeViewer().getExpandedTreePaths();
    HashSet expanded = new HashSet<>();

    for (TreePath path : paths) {
      if (!(path.getFirstSegment() instanceof ServerNode)) {
        continue;
      }

      // Skip other connections
      if (((ServerNode) path.getFirstSegment()).getConnection() != connection) {
        continue;
      }

      // The server segment is skipped and the rest are joined with dots. For server > shop >
      // orders this gives shop.orders. An expanded server alone gives an empty string, which is
      // dropped.
      StringBuilder pathStr = new StringBuilder();
      for (int j = 1; j < path.getSegmentCount(); j++) {
        if (j > 1) {
          pathStr.append('.');
        }
        pathStr.append(path.getSegment(j).toString());
      }
      String sPathStr = pathStr.toString();
      if (!sPathStr.isEmpty()) {
        expanded.add(sPathStr);
      }
    }

    return expanded;
  }

  /**
   * @see SqlConnectionManager#getShellTab(Shell)
   */
  public SqlShellTab getSqlShell() {
    // Uses the main shell as the parent.
    return getShellManager().getShellTab(AppWindow.getShell());
  }

  /**
   * @see SqlConnectionManager#createShellTab(Shell, SqlKind)
   * @param kind the desired database engine kind
   */
  public SqlShellTab createSqlShell(SqlKind kind) {
    return getShellManager().createShellTab(AppWindow.getShell(), kind);
  }

  /**
   * @see SqlConnectionManager#openShell(Shell, SqlShellTab, boolean, boolean, SqlConnection, SqlKind)
   */
  public void openEmptySqlShell() {
    // Opens a shell with no SQL connection.
    openSqlShell((SqlConnection) null);
  }

  /**
   * @see SqlConnectionManager#openShell(Shell, SqlShellTab, boolean, boolean, SqlConnection, SqlKind)
   */
  public void openSqlShell(SqlConnection sqlconn) {
    // Opens with no existing tab and SqlKind.OTHER; the two flags are false.
    getShellManager().openShell(AppWindow.getShell(), null, false, false, sqlconn, SqlKind.OTHER);
  }

  /**
   * @see SqlConnectionManager#openShellTab(Shell, SqlShellTab, boolean, boolean, SqlConnection, SqlKind,
   *      boolean)
   */
  public void openSqlShellDetached(SqlConnection sqlconn) {
    // Same as openSqlShell but goes through openShellTab, with the third argument true and the
    // last one false.
    getShellManager().openShellTab(AppWindow.getShell(), null, true, false, sqlconn, SqlKind.OTHER, false);
  }

  /** Opens the list of saved SQL connections. */
  public void manageSqlConnections() {
    // The dialog starts from the manager's default configuration.
    new SqlConnectionsDialog(AppWindow.getShell(), shellManager, shellManager.getDefaultConfig()).open();
  }

  /**
   * Edits a new SQL connection that starts from the given settings (the defaults when those are
   * of a saved connection); it is saved on OK.
   */
  public void createConnection(Object config) {
    // config must be a non-null SqlConnection. Settings already saved are replaced by the
    // defaults, so a saved entry is never edited in place.
    SqlConnection sql = (SqlConnection) config;
    SqlConnection fresh = shellManager.findById(sql.getId()) == null ? sql : shellManager.getDefaultConfig();
    shellManager.editConnection(fresh.getId(), fresh);
  }

  /** Opens the list of saved SQL connections; a new one there starts from the given settings. */
  public void manageConnection(Object config) {
    // The given settings are cast and passed as the starting point for a new connection.
    new SqlConnectionsDialog(AppWindow.getShell(), shellManager, (SqlConnection) config).open();
  }

  @Override
  public void handleDocsViewState(DocumentsViewState state) {
    // Forwards the view's state to the documents view controller.
    docsView.isTaskDone(state);
  }

  @Override
  public void shutdownDocsView() {
    docsView.shutdownTasks();
  }

  /** The views registered with the navigator: a view leaves it when it is disposed. */
  @Override
  public t3.utils.collectionview.ViewActions.Registry getRegistry() {
    // The registry unregisters the view from the navigator, and only when the navigator exists.
    return view -> {
      if (appWindow.getNavigator() != null) {
        appWindow.getNavigator().unregister(view);
      }
    };
  }

  /** A documents view ran a query: the menus of its window follow the view's state. */
  @Override
  public void onExecuted(Shell shell) {
    // The window sets its menu flags for the shell of the view that ran.
    appWindow.applyBasicViewFlags(shell);
  }

  /**
   * Stops the background work of a documents view, given as the future or thread that runs it.
   */
  @Override
  public void cancelBackgroundOp(Object taskId) {
    // For a Future, cancel(true) also interrupts the thread running it, and a Thread is
    // interrupted directly. Anything else, null included, is only logged at debug level.
    if (taskId instanceof java.util.concurrent.Future) {
      ((java.util.concurrent.Future<?>) taskId).cancel(true);
    } else if (taskId instanceof Thread) {
      ((Thread) taskId).interrupt();
    } else {
      Logger.debug("No background operation to cancel: {}", taskId);
    }
  }

  /** The main window's context, which the documents views are shown in. */
  @Override
  public Object getContext() {
    return appWindow.getContext();
  }

  @Override
  public ConnectionManager2 getConnectionManager() {
    return connectionManager;
  }

  /** Runs the map-reduce jobs of the map-reduce tabs. */
  public t3.utils.mapreduce.MapReduceService getJobRunner() {
    // Returns the field declared below; it is initialised with the other fields, before the
    // constructor body runs.
    return mapReduceService;
  }

  private final t3.utils.mapreduce.MapReduceService mapReduceService = new t3.utils.mapreduce.MapReduceOperation();

  @Override
  public SqlConnectionManager getShellManager() {
    return shellManager;
  }

  @Override
  public void applyFullViewFlags(Shell window) {
    appWindow.applyFullViewFlags(window);
  }

  @Override
  public DocsViewControllerMongo getDocsView() {
    return docsView;
  }

  @Override
  public DocumentTransferRunner getTransferRunner() {
    return transferRunner;
  }

  /**
   * The runner of the transfer tasks (SQL migrations, imports, data masking).
   */
  public t3.utils.transfer.core.TaskRunner getTaskRunner() {
    // The same object as getTransferRunner, returned under the transfer TaskRunner type.
    return transferRunner;
  }

  @Override
  public MigrationExporter getSqlExporter() {
    return sqlExporter;
  }

  @Override
  public DataMaskingService getDataMasking() {
    return dataMasking;
  }

  @Override
  public OperationManager getViewerState() {
    return storage;
  }

  @Override
  public DocumentFactory createDocumentFactory() {
    // A new factory on every call.
    return new MongoDocumentFactory();
  }

  public DataMaskingLauncher getDialogs() {
    return dialogs;
  }

  public ScriptSaver getImporter() {
    return importer;
  }

  /**
   * Each distinct database name among the selected nodes is refreshed once: nodes shop.a, shop.b
   * and crm.c refresh shop and crm. Every refresh uses the first node's connection.
   */
  final void refreshDatabases(List selectedNodes) {
    if (null == selectedNodes || selectedNodes.isEmpty()) {
      return;
    }

    // Refresh affected nodes
    Set affectedDbs = new HashSet<>();
    selectedNodes.forEach((Consumer<CollectionItem>) e -> affectedDbs.add(e.getDatabaseName()));
    affectedDbs.forEach((Consumer<String>)
        db -> appWindow.refreshDatabase(((CollectionItem) selectedNodes.get(0)).getConnection(), db));

  }

  /**
   * Connections are matched by their saved connection id, not by identity. On the first matching
   * server, a missing database ends the search with null.
   */
  public CollectionTreeNode findCollection(Connection2 conn, String db, String coll) {
    for (Object o : getDatabaseNodes()) {
      final ServerNode dbItem = (ServerNode) o;
      if (!dbItem.getConnection().getConnectionInfo().getId().equals(conn.getConnectionInfo().getId())) {
        continue;
      }

      DatabaseNode dbInfo = dbItem.findDatabase(db);

      if (null == dbInfo) {
        break;
      }

      // Return collection or null
      return dbInfo.findCollection(coll);
    }

    // Database not found
    return null;
  }

  private void createIndex(Connection2 connection, String db, String collection, Document keys,
      IndexOptions options, boolean hideOrShowIndex, String indexName, Function functionToInvoke,
      Consumer callback) {
    // Generate a name from the keys if none was given
    if (options.getName() == null) {
      // The generated name is written into options, so the task and the callback both see it.
      options.name(FieldLookup.generateIndexName(keys));
    }
    String name = options.getName();
    // A one-element flag array passed to both the create task and its callback carries the task's
    // outcome to the callback.
    boolean[] succeeded = {false};
    TaskRunner.run(new CreateIndexTask(this, connection, db, collection, hideOrShowIndex, indexName,
            succeeded, keys, options, name), null,
        new CreateIndexCallback(this, connection, db, collection, succeeded, indexName, name, options,
            functionToInvoke, callback));
  }

  public void dispose() {
    // Close all active connections and wait until all disconnect jobs have finished.
    for (Object o : getDatabaseNodes()) {
      ServerNode db = (ServerNode) o;

      Connection2 connection = db.getConnection();
      // Only connections that are still connected are submitted for closing.
      if (null != connection && connection.isConnected()) {
        executor.submit(() -> connectionManager.closeConnection(connection));
      }
    }

    // Wait until all connections are closed properly.
    executor.shutdown();

    try {
      // Waits at most 5 seconds; shutdownNow then interrupts closes still running and returns
      // those never started, whose count is logged.
      if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
        Logger.debug("Could not finish closing connections in time, moving on.");
      }
    } catch (InterruptedException exc) {
      Logger.warn(exc, "An error occurred while trying to close all connections.");
    }

    List incompleteTasks = executor.shutdownNow();
    Logger.debug("Remaining disconnect requests: " + incompleteTasks.size());

    // The shared task executors are shut down last, after the connection closes.
    TaskExecutors.shutdownAll();
  }

  /**
   * Puts the given connection ID to the set.
   *
   * @param uuid the connection ID to add
   */
  public void addPendingId(UUID uuid) {
    // Adding an id already in the set leaves it unchanged.
    pendingIds.add(uuid);
  }

  /**
   * Checks if the given connection ID is contained in the set.
   *
   * @param uuid the the connection ID to check
   * @return true if the ID is in the set, false if not
   */
  public boolean isPendingId(UUID uuid) {
    return pendingIds.contains(uuid);
  }

  /**
   * Removes all IDs from the pendingIds set.
   */
  public void clearPendingIds() {
    pendingIds.clear();
  }

  /**
   * Loads the saved connections, once the window's resources exist and before its contents are
   * built.
   */
  public void initialize() {
    // Only reloads the saved connections through the connection manager.
    reloadConnections();
  }

  /**
   * Called from the constructor. With the SSH credential feature, the credential store is set up
   * from the connection repository and a missing repository is only logged. Without the feature,
   * the store is reset. Any exception is logged and shown in an error dialog.
   */
  public void initCredentialManager() {
    try {
      if (AppInfo.hasFeature(AppFeature.SSH_CREDENTIAL_MANAGEMENT)) {
        if (connectionManager.getConnectionInfoRepository() != null) {
          // Init SSH Credential Manager with the repository.
          SshCredentials.initialize(connectionManager.getConnectionInfoRepository());
        } else {
          Logger.error("Connection Info Repository is not available!");
        }
      } else {
        SshCredentials.reset();
      }
    } catch (Exception exc) {
      Logger.error("Not able to create credential. " + exc);
      MessageDialogs.showError(AppWindow.getShell(), "Failed to start credential manager",
          exc.getMessage());
    }
  }

  private MongoCollection createCollectionOn(DatabaseNode db, String collectionName,
      Connection2 connection, CreateCollectionOptions options) {

    // Runs on a pool thread; driver exceptions from create propagate into the future chain and
    // reach onCollectionCreated.
    MongoDatabase mdb = connection.getDatabase(db.getName());
    mdb.createCollection(collectionName, options);

    return mdb.getCollection(collectionName);
  }

  private List listIndexNodes(MongoCollection coll) {
    List result = new ArrayList<>();

    // Entries without a name are skipped. The hidden and clustered flags record only whether the
    // key is present in the index document.
    Iterator iterator = coll.listIndexes().iterator();
    while (iterator.hasNext()) {
      Document response = (Document) iterator.next();
      if (response.containsKey("name")) {
        String name = response.getString("name");
        result.add(new IndexSummary(
            name,
            response.containsKey("hidden"), // Hidden indexes
            response.containsKey("clustered") // Clustered indexes
        ));
      }
    }

    return result;
  }

  private void onCollectionCreated(List indexes, Throwable e,
      DatabaseNode node, String collectionName, boolean isTimeSeries, Connection2 connection,
      String shellText) {

    // Called on the pool thread that completed the chain, so the window work is queued on the
    // display thread.
    Display.getDefault().asyncExec(() -> finishCollectionCreate(
        indexes, e, node, collectionName, isTimeSeries, connection, shellText));
  }

  private void finishCollectionCreate(List indexes, Throwable e,
      DatabaseNode node, String collectionName, boolean isTimeSeries, Connection2 connection,
      String shellText) {

    // On success the window adds the collection with its indexes; on failure it shows the error.
    // The database is refreshed in both cases.
    if (e == null) {
      appWindow.createCollection(node, collectionName, isTimeSeries, indexes, shellText);
    } else {
      appWindow.showCollectionFailure(e);
    }

    appWindow.refreshDatabase(connection, node.getName());
  }
}
