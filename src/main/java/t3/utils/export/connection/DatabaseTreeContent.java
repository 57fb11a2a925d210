/*
 * Tree content provider over ImportNode trees. The viewer input is a Collection of root nodes,
 * each node supplies its own children sorted by base name, and the parent and child checks
 * delegate to the node.
 */
package t3.utils.export.connection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Provides import tree contents
 */
public class DatabaseTreeContent implements ITreeContentProvider {

  public DatabaseTreeContent() {}

  @Override
  public Object[] getElements(Object inputElement) {
    Collection c = (Collection) inputElement;
    return c.toArray();
  }

  @Override
  public Object[] getChildren(Object parentElement) {
    ImportNode n = (ImportNode) parentElement;

    // Children are copied into a new list before sorting, so the node's own list keeps its order;
    // children b and a are shown as a, b.
    List result = new ArrayList<>(n.getChildren());

    result.sort(Comparator.comparing(ImportNode::getBaseName));
    return result.toArray();
  }

  @Override
  public Object getParent(Object element) {
    return ((ImportNode) element).getParent();
  }

  @Override
  public boolean hasChildren(Object element) {
    return ((ImportNode) element).hasChildNodes();
  }
}
