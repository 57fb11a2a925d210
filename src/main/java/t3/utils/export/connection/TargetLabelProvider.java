/*
 * The cell shows the target's collection name, and the tooltip repeats that name with a prompt to
 * double-click to change it.
 */
package t3.utils.export.connection;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/** Provides labels for import targets */
class TargetLabelProvider extends ColumnLabelProvider {

  @Override
  public String getText(Object element) {

    ImportTarget t = (ImportTarget) element;

    return t.getCollection();
  }

  @Override
  public String getToolTipText(Object element) {

    ImportTarget t = (ImportTarget) element;

    return
        "Will be inserted in collection "
            + "'"
            + t.getCollection()
            + "'"
            + "\n\n"
            + "Double-click to change";

  }
}
