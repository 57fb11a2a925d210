/*
 * Results view for one ResultsPanel that ties the shared aggregation stage view back to its owner.
 * It appends stage items after a separator to each document context menu, redraws the refresh
 * button with error-state icons, lets the owner add to the shortcut table once actions are built,
 * and forwards model changes so the owner fires the host's change event.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.client.MongoCursor;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import eldanex.mongodb.app.AppController;
import app.utils.docsview.DocumentSelection;
import t3.utils.gui.icons.IconKey;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.store.ViewType;

class ResultsOutputPanel extends AggregationStageView {
  final ResultsPanel owner;

  ResultsOutputPanel(ResultsPanel owner, Composite mainPanel, AggregateQuery query, AggregateQuery preExpandQuery, MongoCursor resultsCursor, AppController mongoDbApp, AggregationEditorPanel host, Runnable onRefresh, ViewType initialViewType, int limit){
    super(mainPanel, query, preExpandQuery, resultsCursor, mongoDbApp, host, onRefresh, initialViewType, limit);
    this.owner = owner;
  }

  @Override
  protected void configureContextMenu(Menu menu, DocumentSelection selection){
    // Base items are added first, so the separator and stage items always sit below them.
    super.configureContextMenu(menu, selection);

    new MenuItem(menu, SWT.SEPARATOR);
    StageEditor.addStageItems(menu, pipelineView, owner.stage);
  }

  @Override
  public void setErrorState(boolean error) {
    super.setErrorState(error);
    Function<IconKey, Image> imageProvider = getIconProvider(error);

    refreshItem.setImage(imageProvider.apply(IconKey.Refresh));
  }

  @Override
  protected ShortcutTable buildActions(){
    ShortcutTable shortcutTable = super.buildActions();
    // The owner sees the table before it is returned, so any shortcuts it adds become part of the
    // result.
    this.owner.onResultsLoaded(shortcutTable);
    return shortcutTable;
  }

  @Override
  public void modelChanged() {
    super.modelChanged();
    owner.notifyChanged();
  }

}
