/*
 * Supplies the styled text and icon for each row of the operations tree. Rows backed by an
 * OperationNode show that node's styled text, and they get an icon only when the node's data is an
 * Operation.
 */
package t3.utils.operations.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import t3.utils.operations.Operation;
import t3.utils.operations.OperationNode;

class OperationLabelProvider extends ColumnLabelProvider implements IStyledLabelProvider
{
  @Override
  public StyledString getStyledText(Object element)
  {
    if (element instanceof OperationNode)
      return ((OperationNode)element).getStyledText();
    else
      return new StyledString("");
  }

  @Override
  public Image getImage(Object element)
  {
    if (element instanceof OperationNode)
    {
      Object data = ((OperationNode)element).getData();
      if (data instanceof Operation)
        return ((Operation)data).getImage();
    }
    // Any other element falls back to the default image of ColumnLabelProvider.
    return super.getImage(element);
  }
}
