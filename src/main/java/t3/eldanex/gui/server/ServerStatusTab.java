/*
 * Shows the server status of one connection as an expanded document tree. refresh asks the
 * connection's server service for a ready QueryResult, then shows it on the UI thread and logs
 * telemetry on success. Failures are shown with showError, with an extra telemetry record for
 * unauthorized driver errors. Saved state holds only the connection and the view state, because
 * the tab is tied to no database.
 */
package t3.eldanex.gui.server;

import com.mongodb.MongoException;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.eldanex.gui.AppWindow;
import app.utils.QueryResult;
import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;
import t3.utils.telemetry.TelemetryLogger;

public final class ServerStatusTab extends AbstractDocumentsTab {
  private static final String tabName = "ServerStatusTab";

  public static ServerStatusTab create(Composite parent, AppWindow appWindow, Connection2 connection) {
    ServerStatusTab instance = new ServerStatusTab(parent, appWindow, connection);
    instance.initialize();
    return instance;
  }

  public ServerStatusTab(Composite parent, final AppWindow appWindow, final Connection2 connection) {
    super(parent, appWindow, connection);
    statusLabel.setText("Server Status");
  }

  /**
   * Restore path. Once restoreConnection supplies a connection, runLater stores it in
   * connectionHolder and then refreshes.
   */
  public ServerStatusTab(ServerStatusTabFactory descriptor, TabContext context) {
    this((Composite) context.get("parent"), (AppWindow) context.get("appWindow"), null);
    restoreConnection(descriptor, connection -> runLater(() -> {
      connectionHolder.set(connection);
      refresh();
    }));
  }

  /**
   * Does nothing before initialization, then selects only the connection in the main window's
   * tree.
   */
  @Override
  public void syncTreeSelection() {
    if (!isInitialized()) {
      return;
    }
    super.syncTreeSelection();
    AppWindow.getInstance().selectConnection(getConnection());
  }

  /**
   * The error callback logs telemetry only when the error is a MongoException whose message
   * contains "Unauthorized". The null checks come first, so getMessage is never called on a null
   * error. Unlike the success path, it calls showError before stopProgress.
   */
  @Override
  public void refresh() {
    if (busy) {
      MessageDialogs.showWarning(getShell(), "Busy", "Previous operation still running!");
      return;
    }
    final Display display = getDisplay();
    getConnection().getServerService().readServerStatus(
        getConnection(),
        result -> {
          if (display.isDisposed()) return;
          display.asyncExec(() -> {
            stopProgress();
            showResult(result, false);
            TelemetryLogger.INSTANCE.logServerStatusSuccessful();
          });
        },
        error -> {
          if (display.isDisposed()) return;
          display.asyncExec(() -> {
            if (null != error && error.getMessage() != null && error.getMessage().contains("Unauthorized")
                && error instanceof MongoException) {
                MongoException mongoException = (MongoException) error;
                TelemetryLogger.INSTANCE.logFailedReadingServerStatus(mongoException);
            }
            showError("Server Status", error);
            stopProgress();
          });

        }
    );
    startProgress("Reading server status", true, false);
    refreshPending = false;
  }

  @Override
  public void showResult(QueryResult result, boolean executeNow) {
    if (isDisposed()) {
      return;
    }
    super.showResult(result, executeNow);
    documentsView.getTreePanel().getTreeViewer().expandAll();
  }

  public final ServerStatusTabFactory createState() {
    ServerStatusTabFactory result = new ServerStatusTabFactory();
    storeConnection(result);
    storeViewState(result);
    return result;
  }

  @Override
  public AbstractQueryBuilder getTabState() {
    return createState();
  }
}
