/*
 * Handles clicks on a drop-down tool item. A click on the arrow opens the toolbar menu just below
 * the anchor; any other click enables the task container.
 */
package app.tasks;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

class DropdownSelectionListener extends SelectionAdapter {

  final TaskEditorToolBar owner;

  DropdownSelectionListener(TaskEditorToolBar toolBar) {
    owner = toolBar;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    if (e.detail != SWT.ARROW)
      owner.taskContainer.setEnabled(true);
    else {
      Rectangle rect = owner.anchor.getBounds ();
      Point pt = new Point (rect.x, rect.y + rect.height);
      // The menu is placed in display coordinates. An anchor at 10,5 with height 20 gives the
      // point 10,25 in its parent, which is then mapped to the display.
      pt = owner.anchor.getParent().toDisplay(pt);
      owner.menu.setLocation (pt.x, pt.y);
      owner.menu.setVisible (true);
    }
  }
  
}
