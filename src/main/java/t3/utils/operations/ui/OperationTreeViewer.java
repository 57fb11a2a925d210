package t3.utils.operations.ui;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.operations.OperationNode;

/**
 * This class initializes the SWT Tree and sets up the Tree so it can be used as a tree viewer.
 */
public class OperationTreeViewer extends TreeViewer
{

  public OperationTreeViewer(Tree tree)
  {
    super(tree);
    this.addTreeListener(new TreeExpansionSync(this));
    setLabelProvider(new DelegatingStyledCellLabelProvider(new OperationLabelProvider()));

    setContentProvider(new OperationTreeContentProvider());
    // Hash lookup requires elements to have stable equals and hashCode while they are in the tree.
    setUseHashlookup(true);
  }

  @Override
	protected void setExpanded(Item item, boolean expand)
  {
    // A node's own stored expansion state overrides the requested one, so refreshes restore what
    // the user chose.
    OperationNode userData = OperationItem.getNode((TreeItem)item);

    if (userData!=null)
    {
      // The expand argument is ignored whenever the item has a node.
      super.setExpanded(item, userData.isExpanded());
    }
    else
      super.setExpanded(item, expand);
  }
}
