/*
 * Writes each expand or collapse in the viewer back onto the OperationNode itself.
 * OperationTreeViewer.setExpanded reads isExpanded from the node, so it reapplies the state the
 * user last chose.
 */
package t3.utils.operations.ui;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

import t3.utils.operations.OperationNode;

class TreeExpansionSync implements ITreeViewerListener
{
  final OperationTreeViewer treeViewer;

  TreeExpansionSync(OperationTreeViewer treeViewer)
  {
    this.treeViewer = treeViewer;
  }

  @Override
  public void treeCollapsed(TreeExpansionEvent event)
  {
    Object element = event.getElement();

    // Elements that are not an OperationNode are ignored.
    if (element instanceof OperationNode)
    {
      ((OperationNode)element).setExpanded(false);
    }
  }

  @Override
  public void treeExpanded(TreeExpansionEvent event)
  {
    Object element = event.getElement();

    if (element instanceof OperationNode)
    {
      ((OperationNode)element).setExpanded(true);
    }
  }
}
