/*
 * Key handler for the field tree: MOD1 with Up or Down calls the panel's moveUp or moveDown when
 * the matching menu item is enabled, and every other key goes to the shortcut table.
 */
package t3.utils.export.fieldtree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import t3.utils.shortcut.ShortcutTable;

class TreeKeyShortcutListener extends KeyAdapter
{
  final ShortcutTable delegate;
  final AbstractFieldTreePanel owner;

  TreeKeyShortcutListener(AbstractFieldTreePanel parent, ShortcutTable delegateShortcutListener)
  {
    owner = parent;
    delegate = delegateShortcutListener;
  }

  public void keyPressed(KeyEvent e)
  {
    if (e.keyCode == SWT.ARROW_UP && (e.stateMask & SWT.MOD1) > 0)
    {
      if (owner.moveUpItem.isEnabled())
        owner.moveUp();
      // Setting doit to false cancels the tree's own arrow navigation even when the move is
      // disabled.
      e.doit = false;
    }
    else if (e.keyCode == SWT.ARROW_DOWN && (e.stateMask & SWT.MOD1) > 0)
    {
      if (owner.moveDownItem.isEnabled())
        owner.moveDown();
      e.doit = false;
    }
    else
      delegate.trigger(e.keyCode, e.stateMask);
  }
}
