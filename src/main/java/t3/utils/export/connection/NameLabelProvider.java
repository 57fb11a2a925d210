/*
 * Label provider for ImportNode rows. It shows the current name, which can differ from the base
 * name after renaming, and a tooltip naming the database or, for child nodes, the collection and
 * its parent database.
 */
package t3.utils.export.connection;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Provides labels for import nodes
 */
public class NameLabelProvider extends ColumnLabelProvider {

  public NameLabelProvider() {}

  @Override
  public String getText(Object element) {

    ImportNode n = (ImportNode) element;
    return n.getName();
  }

  @Override
  public String getToolTipText(Object element) {

    ImportNode n = (ImportNode) element;

    // A node without a parent is treated as a database.
    if (n.getParent() == null) {
      return "This database will be imported as " + "'" + n.getName() + "'" + "\n\n" + "Click to rename";
    }

    return "This collection will be imported as "
        + "'"
        + n.getName()
        + "'"
        + " in database "
        + "'"
        + n.getParent().getName()
        + "'"
        + "\n\n"
        + "Click to rename";
  }
}
