/*
 * Shows the listIndexes entry of one named index as an expanded single-document tree. refresh
 * hands the read to the inherited IndexReader, which runs it off the UI thread and calls back into
 * this tab's showResult or handleError. The tab also becomes the control of the ContentTabItem it
 * was created for, and takes its color from the connection's index color settings. Saved state
 * holds database, collectionOrView and indexName, the same keys the restore constructor reads.
 */
package t3.eldanex.gui.server;

import com.google.common.base.Strings;

import java.util.Optional;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.utils.QueryResult;
import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;
import t3.utils.swt.ResultHandler;
import t3.utils.ar.tabs.ContentTabItem;

public final class IndexPropertiesTab extends AbstractDocumentsTab implements ResultHandler {

  private final ContentTabItem tabItem;
  protected String indexName;
  private static final String tabName = "IndexPropertiesTab";

  public static IndexPropertiesTab create(Composite parent, AppWindow appWindow, Connection2 connection,
                                          String database, String collectionOrView, String indexName, ContentTabItem tabItem) {
    IndexPropertiesTab instance = new IndexPropertiesTab(parent, appWindow, connection, database, collectionOrView, indexName, tabItem);
    instance.initialize();
    return instance;
  }

  /**
   * indexName must not be null: Optional.of throws on null, and the name is also passed to the
   * header as its view source.
   */
  private IndexPropertiesTab(Composite parent, final AppWindow appWindow, final Connection2 connection,
                             String database, String collectionOrView, String indexName, ContentTabItem tabItem) {
    super(parent, appWindow, connection, database, collectionOrView, Optional.of(indexName));
    this.tabItem = tabItem;
    this.indexName = indexName;
    statusLabel.setText("Index Properties:");
    this.tabItem.setControl(this);
  }

  /**
   * Restore path. A missing database or collectionOrView becomes an empty string through
   * nullToEmpty, and the connection starts as null. prepareRestore runs before restoreConnection,
   * whose callback later uses runLater to store the connection and refresh.
   */
  IndexPropertiesTab(IndexPropertiesTabDescriptor descriptor, TabContext context) {
    this((Composite) context.get("parent"),
         (AppWindow) context.get("appWindow"),
         null,
         Strings.nullToEmpty((String) descriptor.get("database")),
         Strings.nullToEmpty((String) descriptor.get("collectionOrView")),
         (String) descriptor.get("indexName"),
         (ContentTabItem) context.get("tabItem"));
    prepareRestore();
    restoreConnection(descriptor, connection -> runLater(() -> {
      connectionHolder.set(connection);
      refresh();
    }));
  }

  /**
   * Only starts the background read. startProgress is called right after, and the outcome arrives
   * later through showResult or handleError.
   */
  @Override
  public void refresh() {
    if (busy) {
      MessageDialogs.showWarning(getShell(), "Busy", "Previous operation still running!");
      return;
    }
    indexReader.readIndexProperties(getConnection(), database, collection, indexName, this);
    startProgress("Reading index properties", true, false);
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
   * The source key is "$System" for system collections and "$Collections" otherwise. With no
   * connection yet, as during restore, it returns no color.
   */
  @Override
  public Color getColor() {
    String source = Connection2.isSystemCollection(getDatabase(), getCollection())
        ? "$System"
        : "$Collections";
    if (getConnection() == null) {
      return null;
    }
    return getConnection().getColorSettings().getIndexColor(getDatabase(), source, getCollection(), indexName);
  }

  public final IndexPropertiesTabDescriptor createState() {
    IndexPropertiesTabDescriptor result = new IndexPropertiesTabDescriptor();
    storeConnection(result);
    storeViewState(result);
    result.put("database", database);
    result.put("collectionOrView", collection);
    result.put("indexName", indexName);
    return result;
  }

  @Override
  public AbstractQueryBuilder getTabState() {
    return createState();
  }
}
