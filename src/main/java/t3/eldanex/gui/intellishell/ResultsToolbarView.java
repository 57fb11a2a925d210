/*
 * Result document view for the IntelliShell tab that extends the cursor-based view. It puts a
 * refresh button and a separator in front of the base class's tool items, asks the results panel
 * to add its own controls to the extra controls area, and refreshes the main window's navigator
 * when an export finishes.
 */
package t3.eldanex.gui.intellishell;

import com.mongodb.client.MongoCursor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppFeature;
import t3.utils.view.ContainerView;
import app.utils.docsview.QueryType;
import t3.utils.docsview.cursor.CursorDocsView;
import t3.utils.export.Exporter;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.store.ViewType;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.mongoquery.PageRequest;
import t3.utils.swt.UiThread;

/**
 * Results toolbar which has actions specific to the query tab panel.
 */
class ResultsToolbarView extends CursorDocsView {

  final ResultsPanel parentView;
  final app.eldanex.gui.AppWindow dataManager;

  ResultsToolbarView(ResultsPanel parent, Composite parentComposite, QueryType queryType,
                     PageRequest query, AggregateQuery explainQuery,
                     MongoCursor cursor, ContainerView viewState,
                     final ViewType viewType, Runnable reintroduceAction,
                     int available, AppFeature feature, app.eldanex.gui.AppWindow dataManager) {
    super(parentComposite, queryType, query, explainQuery, cursor,
        viewState, viewType, reintroduceAction, available, feature);
    this.parentView = parent;
    this.dataManager = dataManager;
  }

  /**
   * Add actions to the toolbar.
   */
  @SuppressWarnings("MissingOverride")
  @Override
  protected void createToolItems() {
    // Refresh is added before super.createToolItems so it sits leftmost, followed by an 8-pixel
    // separator and then the inherited items.
    actionItem = new ToolItem(toolBar, SWT.PUSH);
    actionItem.setImage(IconManager.getIcon(IconKey.Refresh));
    actionItem.setToolTipText("Refresh");
    actionItem.addSelectionListener(new ResultsRefreshListener(this));

    toolItems.add(UiThread.createSeparator(toolBar, 8));
    super.createToolItems();
  }

  /**
   * Export was complete. Let data manager navigator update.
   *
   * @param exporter Exporter.
   */
  @SuppressWarnings("MissingOverride")
  @Override
  public void exportCompleted(Exporter exporter) {
    // Only the navigator is refreshed here, so new exported files can show up in it.
    dataManager.refreshNavigator();
  }

  @SuppressWarnings("MissingOverride")
  @Override
  protected void createExtraControls(Composite composite) {
    // The panel, not this view, decides which extra controls appear.
    parentView.addResultControls(composite);
  }
}
