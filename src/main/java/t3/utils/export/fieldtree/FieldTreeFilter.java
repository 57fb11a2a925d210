/*
 * Viewer filter that shows only entries whose visible flag is set while the owner panel's
 * filtering flag is on, and shows everything otherwise.
 */
package t3.utils.export.fieldtree;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

class FieldTreeFilter extends ViewerFilter
{
  final FieldTreePanel owner;

  FieldTreeFilter(FieldTreePanel parent)
  {
    owner = parent;
  }

  public boolean select(Viewer viewer, Object parentElement, Object element)
  {
    if (owner.filtering)
    {
      return ((TreeEntry) element).isVisible();
    }
    return true;
  }
}
