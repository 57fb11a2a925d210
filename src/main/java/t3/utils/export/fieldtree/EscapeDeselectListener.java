/*
 * Key handler that clears every selection in the given tree when Escape is pressed and does
 * nothing for other keys.
 */
package t3.utils.export.fieldtree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Tree;

class EscapeDeselectListener extends KeyAdapter
{
  final Tree tree;
  final FieldTreePanel owner;

  EscapeDeselectListener(FieldTreePanel parent, Tree delegateTree)
  {
    owner = parent;
    tree = delegateTree;
  }

  public void keyPressed(KeyEvent e)
  {
    if (e.keyCode == SWT.ESC)
      tree.deselectAll();
  }
}
