/*
 * Shows the statistics of one database as a single expanded document. refresh reads them through
 * the connection's stats service, and the success callback, run on the UI thread, titles the
 * document and shows it. The saved state keeps only the connection, the view state and the
 * database name.
 */
package t3.eldanex.gui.server;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.eldanex.gui.AppWindow;
import app.utils.QueryResult;
import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.mongoquery.FindQuery;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;

public final class DatabaseStatsTab extends AbstractDocumentsTab {
  private static final String tabName = "DatabaseStatsTab";

  public static DatabaseStatsTab create(Composite parent, AppWindow appWindow, Connection2 connection) {
    DatabaseStatsTab instance = new DatabaseStatsTab(parent, appWindow, connection);
    instance.initialize();
    return instance;
  }

  private DatabaseStatsTab(Composite parent, final AppWindow appWindow, final Connection2 connection) {
    super(parent, appWindow, connection);
    statusLabel.setText("Database Statistics");
  }

  /**
   * Restore path. The connection starts as null. When restoreConnection delivers one, it is stored
   * in connectionHolder and refresh runs directly inside the callback, without runLater.
   */
  DatabaseStatsTab(DatabaseStatsTabFactory descriptor, TabContext context) {
    this((Composite) context.get("parent"), (AppWindow) context.get("appWindow"), null);
    database = (String) descriptor.get("database");
    restoreConnection(descriptor, connection -> {
      connectionHolder.set(connection);
      refresh();
    });
  }

  /**
   * Does nothing before initialization. It passes no collection, so only the connection and
   * database are given to the tree selection.
   */
  @Override
  public void syncTreeSelection() {
    if (!isInitialized()) {
      return;
    }
    super.syncTreeSelection();
    AppWindow.getInstance().selectConnectionPath(getConnection(), getDatabase(), null);
  }

  /**
   * A busy tab only shows a warning. Otherwise the read starts and startProgress follows. The
   * success callback, posted to the UI thread, stops the progress and shows the data; the error
   * callback hands the error to handleError. Both return early if the display is already disposed.
   */
  @Override
  public void refresh() {
    if (busy) {
      MessageDialogs.showWarning(getShell(), "Busy", "Previous operation still running!");
      return;
    }
    final Display display = getDisplay();
    getConnection().getStatsService().readDatabaseStats(
        database,
        data -> {
          if (display.isDisposed()) return;
          display.asyncExec(() -> {
            stopProgress();
            FindQuery query = FindQuery.create(getConnection(), database, collection);
            QueryResult result = new QueryResult(query);
            result.addDocument(data);
            data.setTitle("(1) {database stats}");
            showResult(result, false);
          });
        },
        error -> {
          if (display.isDisposed()) return;
          display.asyncExec(() -> handleError("Database Statistics", error));
        }
    );
    startProgress("Reading statistics", true, false);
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

  /**
   * Stores the database only when it is set, so a restored tab may read null for it.
   */
  public final DatabaseStatsTabFactory createState() {
    DatabaseStatsTabFactory result = new DatabaseStatsTabFactory();
    storeConnection(result);
    storeViewState(result);
    if (database != null) result.put("database", database);
    return result;
  }

  @Override
  public AbstractQueryBuilder getTabState() {
    return createState();
  }
}
