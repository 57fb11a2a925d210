/*
 * Column label provider for ImportNode trees: roots get the database icon, and children get a
 * time-series collection icon when they are time-series nodes or the plain collection icon
 * otherwise. The text is the node's base name, not its edited name.
 */
package t3.utils.export.connection;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

public class CollectionImageLabels extends ColumnLabelProvider {

  @Override
  public Image getImage(Object elem) {

    ImportNode n = (ImportNode) elem;

    if (n.getParent() == null) {
      return IconManager.getIcon(IconKey.Database);
    } else {

      // Both the type check and isTimeSeries() must hold; a TimeSeriesNode that reports false gets
      // the plain collection icon.
      if (elem instanceof TimeSeriesNode && ((TimeSeriesNode) elem).isTimeSeries()) {
        return IconManager.getIcon(IconKey.OpenConnectionsTreeCollectionTimeSeries);
      }
      return IconManager.getIcon(IconKey.Collection);
    }
  }

  @Override
  public String getText(Object elem) {
    ImportNode n = (ImportNode) elem;
    return n.getBaseName();
  }
}
