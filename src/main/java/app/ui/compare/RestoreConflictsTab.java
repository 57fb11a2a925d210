/*
 * A tab that calculates restore conflicts for a history action and shows either a results table or
 * a timestamped all-clear. One StackLayout holds a placeholder, a progress panel, a no-conflicts
 * panel and a results panel built for each run, and shows one at a time. runComparison starts an
 * unbatched SyncRunner kept in the inherited session field. ConflictResultsPanel.refresh passes
 * the finished context to displayResults, which also records on the action whether conflicts
 * exist. Completion actions added here are run by ReloadSelectionListener.
 */
package app.ui.compare;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.comparison.CollectionConfig;
import app.comparison.ComparisonConfig;
import app.comparison.FieldFilterList;
import app.comparison.FieldScope;
import t3.comparison.ui.results.ResultsPanel;
import app.history.DiffSet;
import app.capture.ActionType;
import app.secure.store.StoreException;
import app.sync.ContextBuilder;
import app.sync.SyncContext;
import app.sync.SyncRunner;
import app.history.ui.ConflictItem;
import app.history.ui.ConflictState;
import app.utils.connman.Connection2;
import app.utils.docsview.QueryType;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.swt.TabPane;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.ar.tabs.ContentTabItem;

public class RestoreConflictsTab extends ConflictPaneBase {

  /**
   * Switched through showControl; the constructor makes the conflicts placeholder its first top
   * control.
   */
  private final StackLayout layout = new StackLayout();
  private final Composite conflictsComposite;
  private final Composite loadingComposite;
  private final Composite noConflictsComposite;
  /**
   * Not final because createNoConflictsPanel assigns it while the constructor runs;
   * updateTimestamp needs it set.
   */
  private Label timestampLabel;
  /**
   * Results panel from the latest displayResults call; it is disposed when the next one is built.
   */
  private ResultsPanel conflictPane;
  private final ContentTabItem cacheStore;

  public RestoreConflictsTab(TabPane parent, int style, Connection2 connectionManager,
      String targetName, String targetId, ContentTabItem cacheStore) {
    super(parent, style, connectionManager, targetName, targetId);
    setLayout(layout);
    this.cacheStore = cacheStore;
    this.loadingComposite = buildProgressPanel(this);
    this.noConflictsComposite = createNoConflictsPanel(this);
    this.conflictsComposite = createConflictsPanel(this);
    layout.topControl = conflictsComposite;
    // Unlike the action preview, the new tab is not selected here.
    var tabItem = UiThread.createTabItem(parent, 0);
    tabItem.setText("Calculate restore conflicts");
    tabItem.setControl(this);
  }

  @Override
  public void reset() {
    showControl(conflictsComposite, layout);
  }

  public boolean hasActiveRequest() {
    return this.session != null && session.isRunning();
  }

  public void cancelActiveRequest() {
    if (session != null && session.isRunning()) {
      session.stop();
    }
  }

  @Override
  public CompletableFuture<SyncContext> runComparison(ConflictItem action)
      throws StoreException {
    // A calculation still running is stopped first, so a new selection replaces it.
    if (session != null && session.isRunning()) {
      session.stop();
    }
    // Shows the progress panel and starts the spinner until results replace the panel or a reload
    // stops the spinner.
    showControl(loadingComposite, layout);
    spinner.start();
    // Source and target configs are identical: connection id, inherited source name, target name
    // and "{}" for both string arguments.
    var sourceConfig =
        new CollectionConfig(connectionManager.getId(), sourceName, targetName, "{}", "{}");
    var targetConfig =
        new CollectionConfig(connectionManager.getId(), sourceName, targetName, "{}", "{}");
    var comparisonConfig = new ComparisonConfig(sourceConfig, targetConfig, true,
        new FieldFilterList(), FieldScope.ALL_FIELDS, new FieldFilterList(),
        new FieldFilterList());
    var cid = action.document.getAction();
    var actionType = action.document.getPayload();
    // Carries the action's capture id as filter and its payload as action type, and runs
    // unbatched, unlike the action preview.
    var context = new ContextBuilder().setConnection(connectionManager).setActionType(actionType)
        .setFilter(cid).setBatched(false).setNamespace(comparisonConfig).build();
    session = new SyncRunner(context);
    // The returned future completes with the context the callers later pass to displayResults on
    // the UI thread.
    return session.executeAll();
  }

  public void displayResults(SyncContext context, ConflictItem action) {
    try {
      // The previous results panel is disposed first. A new one is built even when the run finds
      // no conflicts, so conflictPane refers to the latest run.
      if (conflictPane != null) {
        conflictPane.dispose();
      }
      conflictPane = new ConflictResultsPanel(this, this, QueryType.DEFAULT, connectionManager, true,
          true, context, action);
      conflictPane.setTabItem(cacheStore);
      DiffSet summary = context.getSummary();
      var actionType = context.getActionType();
      var comparisonConfig = context.getNamespace();
      var targetConfig = comparisonConfig.getTargetConfig();
      // No records means no conflicts: the action is marked NO_CONFLICTS, the all-clear text gets
      // the current time, and the no-conflicts panel is shown while the new results panel stays
      // hidden.
      if (summary.getRecords().isEmpty()) {
        action.state = ConflictState.NO_CONFLICTS;
        updateTimestamp();
        showControl(noConflictsComposite, layout);
      } else {
        // Otherwise the action is marked CONFLICTS_EXIST, and the summary entries are rebuilt
        // before the sorted rows, items and records are handed to the panel.
        action.state = ConflictState.CONFLICTS_EXIST;
        summary.rebuildEntries();
        conflictPane.setConnection(connectionManager);
        conflictPane.setRows(summary.sortedEntries());
        // For an Update, the left column is the virtual document that combines history and live
        // data; any other action type is labelled Collection History. The right column is always
        // the target collection's name.
        if (actionType == ActionType.Update) {
          conflictPane.setLabels("Virtual document (Collection History + Live data)",
              targetConfig.getCollectionName());
        } else {
          conflictPane.setLabels("Collection History", targetConfig.getCollectionName());
        }
        conflictPane.setComparisonConfig(comparisonConfig);
        conflictPane.setItems(summary.getItems());
        conflictPane.setRecords(summary.getRecords());
        conflictPane.setOffset(0);
        showControl(conflictPane, layout);
      }
    } catch (StoreException ex) {
      // StoreException is checked, so it is rethrown as CompletionException and the method needs
      // no throws clause for the runLater lambda that calls it.
      throw new CompletionException(ex);
    }
  }

  private Composite createConflictsPanel(Composite parent) {
    // Initial placeholder: empty labels grab the space above and below, centering an info icon and
    // prompt. The scroll bar created by V_SCROLL is hidden.
    Composite panel = new Composite(parent, SWT.V_SCROLL);
    panel.setLayout(LayoutFactory.fillDefaults().create());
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
    label.setText("Please select an action from the list to see conflicts.");
    label.setAlignment(SWT.CENTER);
    label = new Label(panel, SWT.NULL);
    label.setLayoutData(
        GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
    return panel;
  }

  private Composite createNoConflictsPanel(Composite parent) {
    // Same centered layout, with a success icon above the timestamp text. timestampLabel is
    // assigned here for updateTimestamp.
    Composite panel = new Composite(parent, SWT.NONE);
    panel.setLayout(LayoutFactory.swtDefaults().numColumns(1).equalWidth(false).margins(0, 0)
        .spacing(0, 0).extendedMargins(0, 0, 0, 0).create());
    panel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1)
        .grab(true, true).create());
    var label = new Label(panel, SWT.NULL);
    label.setLayoutData(
        GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
    label = new Label(panel, SWT.WRAP);
    label.setImage(IconManager.getIcon(IconKey.Success));
    label.setLayoutData(
        GridDataBuilder.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).create());
    timestampLabel = new Label(panel, SWT.WRAP);
    // The default height hint lets the two-line timestamp text take the height it needs at any
    // font size.
    timestampLabel.setLayoutData(GridDataBuilder.swtDefaults().hint(SWT.DEFAULT, SWT.DEFAULT)
        .align(SWT.CENTER, SWT.CENTER).grab(true, false).create());
    // Gives the label text as soon as it exists; displayResults refreshes it each time a run finds
    // no conflicts.
    updateTimestamp();
    timestampLabel.setAlignment(SWT.CENTER);
    label = new Label(panel, SWT.NULL);
    label.setLayoutData(
        GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
    return panel;
  }

  private void updateTimestamp() {
    // Takes the current local date-time and formats it in the default locale's medium style. The
    // newline splits the text into two lines.
    var now = LocalDateTime.now();
    var formatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM);
    var text = "No restore conflicts found as of " + now.format(formatter)
        + ".\nThis action is safe to restore.";
    timestampLabel.setText(text);
  }

  public void addCompletionAction(Runnable action) {
    // Actions added here go into the inherited entries list, which ReloadSelectionListener runs on
    // every reload. Nothing removes them after they run.
    entries.add(action);
  }

  @Override
  protected String getProgressText() {
    return "Calculating restore conflicts. Please wait, this may take a while.";
  }
}
