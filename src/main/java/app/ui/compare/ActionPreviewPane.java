/*
 * A tab pane that previews what a history action changed. One StackLayout holds a placeholder, a
 * progress panel, a document list and a results panel built for each comparison, and shows one of
 * them at a time. showChanges lists an action's stored records directly. runComparison starts a
 * batched sync run, and displayResults later renders its context as a Before/After comparison;
 * ConflictPreviewPane.refresh chains these two calls. The running SyncRunner is kept in the
 * inherited session field, so a new run, a cancel or a reload can stop it.
 */
package app.ui.compare;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

import app.comparison.CollectionConfig;
import app.comparison.ComparisonConfig;
import app.comparison.FieldFilterList;
import app.comparison.FieldScope;
import t3.comparison.ui.results.ResultsPanel;
import app.eldanex.gui.AppWindow;
import app.capture.CaptureId;
import app.restore.convert.DocumentMapper;
import app.sync.model.sql.NamedChange;
import app.secure.store.SecureStore;
import app.secure.store.StoreException;
import app.sync.ContextBuilder;
import app.sync.SyncContext;
import app.sync.SyncRunner;
import app.history.ui.ConflictItem;
import t3.utils.codec.DocumentConverter;
import app.utils.connman.Connection2;
import app.utils.docsview.ListDocumentsView;
import app.utils.docsview.QueryType;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.store.AppSettings;
import t3.utils.swt.TabPane;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.ar.tabs.ContentTabItem;

public class ActionPreviewPane extends ConflictPaneBase {

  private final StackLayout layout;
  private final Composite previewComposite;
  private final Composite loadingComposite;
  private final ListDocumentsView previewTable;
  /**
   * Store that showChanges reads an action's records from.
   */
  private final SecureStore collectionProvider;
  /**
   * Results panel of the latest comparison. It is null until the first displayResults call and is
   * disposed and replaced on each later one.
   */
  private ResultsPanel conflictPane;
  /**
   * Tab item handed to the document list and to each results panel through setTabItem.
   */
  private final ContentTabItem cacheStore;

  public ActionPreviewPane(TabPane parent, int style, Connection2 connectionManager,
      String targetName, SecureStore collectionProvider, String targetId,
      ContentTabItem cacheStore) {
    super(parent, style, connectionManager, targetName, targetId);
    this.collectionProvider = collectionProvider;
    this.layout = new StackLayout();
    setLayout(layout);
    this.cacheStore = cacheStore;
    // Every child is created with this pane as parent so the StackLayout can switch between them;
    // the placeholder is shown first.
    this.loadingComposite = buildProgressPanel(this);
    this.previewTable = createPreviewTable(this);
    previewTable.setTabItem(cacheStore);
    this.previewComposite = createPreviewPlaceholder(this);
    layout.topControl = previewComposite;

    // Creates this pane's own tab in the parent and selects it, so the preview opens in front.
    var tabItem = UiThread.createTabItem(parent, 0);
    tabItem.setText("Action preview");
    tabItem.setControl(this);

    parent.setSelection(tabItem);
    // Fire a selection event so listeners see the newly selected tab.
    parent.notifyListeners(SWT.Selection, new Event());
  }

  @Override
  public void reset() {
    showControl(previewComposite, layout);
  }

  public void showChanges(CaptureId action) throws StoreException {
    // Reads at most 100 records of the target collection for the action. Each record is mapped to
    // a document and converted to a strict object before the table shows the list. A
    // StoreException from the read propagates and leaves the current view unchanged.
    List<NamedChange> list = collectionProvider.listRecords(targetName, action, 100);
    List documents = new ArrayList<>();
    for (NamedChange change : list) {
      documents.add(DocumentConverter.toStrictObject(DocumentMapper.toDocument(change)));
    }
    previewTable.showDocumentList(documents);
    previewTable.setEnabledState(true);
    showControl(previewTable, layout);
  }

  public boolean hasActiveRequest() {
    // True only while a run started by runComparison is still going; cancelActiveRequest uses the
    // same test before stopping it.
    return this.session != null && session.isRunning();
  }

  public void cancelActiveRequest() {
    if (session != null && session.isRunning()) {
      session.stop();
    }
  }

  @Override
  public CompletableFuture<SyncContext> runComparison(ConflictItem action) throws StoreException {
    // A run still in progress is stopped first, so at most one run started here is active.
    if (session != null && session.isRunning()) {
      session.stop();
    }
    // Switches to the progress panel and starts the spinner; ReloadSelectionListener stops the
    // spinner, and displayResults shows the results in place of the progress panel.
    showControl(loadingComposite, layout);
    spinner.start();
    // Source and target configs are identical: the same connection id, source and target names,
    // and "{}" for both string arguments.
    var sourceConfig =
        new CollectionConfig(connectionManager.getId(), sourceName, targetName, "{}", "{}");
    var targetConfig =
        new CollectionConfig(connectionManager.getId(), sourceName, targetName, "{}", "{}");
    var comparisonConfig = new ComparisonConfig(sourceConfig, targetConfig, true,
        new FieldFilterList(), FieldScope.ALL_FIELDS,
        new FieldFilterList(), new FieldFilterList());
    var cid = action.document.getAction();
    var actionType = action.document.getPayload();
    // The context carries the action's capture id as filter and its payload as action type. It
    // runs batched, while RestoreConflictsTab builds the same context unbatched.
    var context = new ContextBuilder().setConnection(connectionManager).setActionType(actionType)
        .setFilter(cid).setBatched(true).setNamespace(comparisonConfig).build();
    session = new SyncRunner(context);
    // Callers such as ConflictPreviewPane.refresh chain on the returned future and post UI work
    // with UiThread.runLater.
    return session.executeAll();
  }

  public void displayResults(SyncContext context, ConflictItem action) {
    try {
      // Disposes the previous results panel so old panels do not pile up among this pane's
      // children.
      if (conflictPane != null) {
        conflictPane.dispose();
      }
      conflictPane = new ConflictPreviewPane(this, this, QueryType.DEFAULT, connectionManager, true,
          true, context, action);
      conflictPane.setTabItem(cacheStore);
      var comparisonConfig = context.getNamespace();
      var entries = context.getSummary();
      // Entries are rebuilt from the summary before their sorted order and items are handed to the
      // panel.
      entries.rebuildEntries();
      conflictPane.setConnection(connectionManager);
      conflictPane.setRows(entries.sortedEntries());
      conflictPane.setLabels("Before", "After");
      conflictPane.setComparisonConfig(comparisonConfig);
      conflictPane.setItems(entries.getItems());
      conflictPane.setOffset(0);
      showControl(conflictPane, layout);
    } catch (StoreException ex) {
      // StoreException is checked, so it is rethrown as CompletionException and the method needs
      // no throws clause for the runLater lambda that calls it.
      throw new CompletionException(ex);
    }
  }

  private Composite createPreviewPlaceholder(Composite parent) {
    // One-column grid in which empty labels above and below grab the spare space, which centers
    // the info icon and message vertically. The scroll bar created by V_SCROLL is hidden.
    Composite panel = new Composite(parent, SWT.V_SCROLL);
    panel.setLayout(LayoutFactory.swtDefaults().numColumns(1).equalWidth(false).margins(0, 0)
        .spacing(0, 0).extendedMargins(0, 0, 0, 0).create());
    panel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1)
        .grab(true, true).create());
    panel.getVerticalBar().setVisible(false);
    var label = new Label(panel, SWT.NULL);
    label.setLayoutData(
        GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
    label = new Label(panel, SWT.NULL);
    label.setImage(IconManager.getIcon(IconKey.Info));
    label.setLayoutData(
        GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
    label.setAlignment(SWT.CENTER);
    label = new Label(panel, SWT.WRAP);
    label.setLayoutData(
        GridDataBuilder.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).create());
    label.setText("Please select an action from the list to see its preview.");
    label.setAlignment(SWT.CENTER);
    label = new Label(panel, SWT.NULL);
    label.setLayoutData(
        GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
    return panel;
  }

  private ListDocumentsView createPreviewTable(Composite parent) {
    // Uses the app-wide view type and page size from the settings, with PreviewDocumentsView
    // supplying the export and search changes.
    return new PreviewDocumentsView(this, parent, QueryType.DEFAULT,
        AppWindow.getInstance().getMongoDbApp(), AppSettings.getInstance().getViewType(),
        AppSettings.getInstance().getPageSize());
  }

  @Override
  protected String getProgressText() {
    return "Fetching changes. Please wait, this may take a while.";
  }
}
