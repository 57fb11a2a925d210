/*
 * Maps the operations data onto a JFace tree: the input LinkedList becomes the top-level rows, and
 * children, parent and expandability are all read from OperationNode, with empty, null or false
 * answers for any other object.
 */
package t3.utils.operations.ui;

import java.util.LinkedList;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.utils.operations.OperationNode;

class OperationTreeContentProvider implements ITreeContentProvider
{

  @Override
  public Object[] getElements(Object element)
  {
    // Any input that is not a LinkedList, including null, produces no rows.
    if (element instanceof LinkedList)
      return ((LinkedList)element).toArray();
    else
      return new Object[0];
  }

  @Override
  public Object[] getChildren(Object parentElement)
  {
    if (parentElement instanceof OperationNode)
      return ((OperationNode)parentElement).getChildren();
    return new Object[0];
  }

  @Override
  public Object getParent(Object element)
  {
    if (element instanceof OperationNode)
      return ((OperationNode)element).getParent();
    return null;
  }

  @Override
  public boolean hasChildren(Object element)
  {
    if (element instanceof OperationNode)
      return ((OperationNode)element).hasChildren();
    return false;
  }

}
