/*
 * Document list used by the action preview. It keeps the standard list behaviour but refreshes the
 * application navigator after an export and relabels the search tool item as Find value.
 */
package app.ui.compare;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.utils.viewer.ViewerContext;
import app.utils.docsview.ListDocumentsView;
import app.utils.docsview.QueryType;
import t3.utils.export.Exporter;
import t3.utils.store.ViewType;

class PreviewDocumentsView extends ListDocumentsView {

  final ActionPreviewPane owner;

  PreviewDocumentsView(ActionPreviewPane owner, Composite panel, QueryType qryType,
      ViewerContext columnSpec, ViewType viewType, int pageSize) {
    super(panel, qryType, columnSpec, viewType, pageSize);
    this.owner = owner;
  }

  @Override
  public void exportCompleted(Exporter selection) {
    AppWindow.getInstance().refreshNavigator();
  }

  @Override
  public ToolItem createSearchItem(ToolBar parent) {
    // The item comes from the base class, so its behaviour is kept and only its text changes.
    ToolItem item = super.createSearchItem(parent);
    item.setText("Find value");
    return item;
  }
}
