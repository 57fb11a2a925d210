/*
 * Shows the statistics of one collection as a single-document tree, expanded in full. refresh asks
 * the connection's stats service for the numbers. The success callback, posted to the UI thread,
 * tags byte-size fields so they display in readable form, wraps the document in a QueryResult and
 * passes it to showResult. Tab state round-trips through CollectionStatsTabFactory, with database
 * and collection stored under keys of those names.
 */
package t3.eldanex.gui.server;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.eldanex.gui.AppWindow;
import app.utils.QueryResult;
import app.utils.TextUtils;
import app.utils.connman.Connection2;
import app.utils.document.Document2;
import app.utils.document.TextValue;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.mongoquery.FindQuery;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;

/**
 * Each entry in sizeStatPatterns has "$" appended before it is compiled, so it must match at the
 * end of a field path. Entries starting with "^" must match the whole path; the others match only
 * its tail. For example, "indexSizes._id_" matches "^indexSizes\\..*$", and both "x.size" and
 * "pagesize" match "size$". Building the list through a HashSet leaves its order unfixed, which
 * does not matter because any single match is enough.
 */
public final class CollectionStatsTab extends AbstractDocumentsTab {
  // Field paths whose values are byte sizes and are shown in readable form
  private static final List<Pattern> sizeStatPatterns = Collections.unmodifiableList(Sets.newHashSet(
      "fixed-record size",
      "bytes written from cache",
      "maximum internal page key size",
      "maximum leaf page value size",
      "checkpoint size",
      "file bytes available for reuse",
      "cursor-insert key and value bytes inserted",
      "cursor-remove key bytes removed",
      "maximum leaf page size",
      "size",
      "file size in bytes",
      "maximum leaf page key size",
      "leaf page key bytes discarded using prefix compression",
      "bytes read into cache",
      "file allocation unit size",
      "maximum internal page size",
      "internal page key bytes discarded using suffix compression",
      "cursor-update value bytes updated",

      "^avgObjSize",
      "^dataSize",
      "^storageSize",
      "^indexSize",
      "^fileSize",
      "^maxSize",
      "^extentFreeList.totalSize",
      "^totalIndexSize",
      "^indexSizes\\..*",
      "^lastExtentSize"
  ).stream().map(s -> s + "$").map(Pattern::compile).collect(Collectors.toList()));
  private static final String tabName = "CollectionStatsTab";

  /**
   * Constructs the tab and then calls initialize; syncTreeSelection does nothing until
   * initialization has happened.
   */
  public static CollectionStatsTab create(Composite parent, AppWindow appWindow, Connection2 connection) {
    CollectionStatsTab instance = new CollectionStatsTab(parent, appWindow, connection);
    instance.initialize();
    return instance;
  }

  private CollectionStatsTab(Composite parent, final AppWindow appWindow, final Connection2 connection) {
    super(parent, appWindow, connection);
    // statusLabel already exists here, because the base constructor builds the layout.
    statusLabel.setText("Collection Statistics");
  }

  /**
   * Restore path. The connection starts as null, database and collection are read from the
   * descriptor after the layout is built, and a refresh is scheduled with runLater once
   * restoreConnection supplies a connection.
   */
  CollectionStatsTab(CollectionStatsTabFactory descriptor, TabContext context) {
    this((Composite) context.get("parent"), (AppWindow) context.get("appWindow"), null);
    database = (String) descriptor.get("database");
    collection = (String) descriptor.get("collection");
    restoreConnection(descriptor, connection -> runLater(this::refresh));
  }

  @Override
  public void syncTreeSelection() {
    if (!isInitialized()) {
      return;
    }
    super.syncTreeSelection();
    AppWindow.getInstance().selectConnectionPath(getConnection(), getDatabase(), getCollection());
  }

  /**
   * A busy tab only shows a warning. The read is started before startProgress, but both callbacks
   * post their work with asyncExec, so when refresh runs on the UI thread stopProgress cannot run
   * before startProgress. Each callback checks the display first, because asyncExec on a disposed
   * display throws.
   */
  @Override
  public void refresh() {
    if (busy) {
      MessageDialogs.showWarning(getShell(), "Busy", "Previous operation still running!");
      return;
    }
    final Display display = getDisplay();
    getConnection().getStatsService().readCollectionStats(
        database,
        collection,
        stats -> {
          if (display.isDisposed()) return;
          display.asyncExec(() -> {
            stopProgress();
            Document2 data = humanizeSizes(stats);
            FindQuery query = FindQuery.create(getConnection(), database, collection);
            QueryResult result = new QueryResult(query);
            result.addDocument(data);
            data.setTitle("(1) {collection stats}");
            showResult(result, false);
          });
        },
        error -> {
          if (display.isDisposed()) return;
          display.asyncExec(() -> handleError("Collection Statistics", error));
        }
    );
    startProgress("Reading statistics", true, false);
    refreshPending = false;
  }

  /**
   * Changes the fields of the passed document in place and returns the same object. Each field
   * whose path matches a size pattern gets a TextValue extension, which formats the numeric value
   * with TextUtils.formatBytes only when the text is requested. Other fields are left unchanged.
   */
  private Document2 humanizeSizes(Document2 data) {
    data.getFields(false).forEach(f -> {
      if (sizeStatPatterns.stream().anyMatch(p -> p.matcher(f.getPath()).find())) {
        f.setExtension(TextValue.class, (TextValue) () -> TextUtils.formatBytes((Number) f.getValue()));
      }
    });
    return data;
  }

  /**
   * Returns early if the tab was disposed while the read was running. Otherwise it expands the
   * whole tree so nested statistics are visible at once.
   */
  @Override
  public void showResult(QueryResult result, boolean executeNow) {
    if (isDisposed()) {
      return;
    }
    super.showResult(result, executeNow);
    documentsView.getTreePanel().getTreeViewer().expandAll();
  }

  /**
   * database and collection are written only when set, so the restore constructor may read null
   * for either of them.
   */
  public final CollectionStatsTabFactory createState() {
    CollectionStatsTabFactory result = new CollectionStatsTabFactory();
    storeConnection(result);
    storeViewState(result);
    if (database != null) result.put("database", database);
    if (collection != null) result.put("collection", collection);
    return result;
  }

  @Override
  public AbstractQueryBuilder getTabState() {
    return createState();
  }
}
