/*
 * Drop-down handler for the run tool item: pressing the arrow opens the stage menu under the item,
 * and any other press calls the host's execute with true.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;

class StageMenuListener extends SelectionAdapter {
  final ToolBar toolBar;
  final Menu menu;
  final PipelineEditor owner;

  StageMenuListener(PipelineEditor owner, ToolBar toolBar, Menu menu){
    super();
    this.owner = owner;
    this.toolBar = toolBar;
    this.menu = menu;
  }

  @Override
  public void widgetSelected(SelectionEvent e){
    // SWT sets detail to ARROW when the arrow part of a drop-down tool item is pressed.
    if(e.detail == SWT.ARROW){

      Rectangle bounds = owner.runItem.getBounds();
      Point pt = new Point(bounds.x, bounds.y + bounds.height);
      // The item's bottom-left corner is converted from toolbar to screen coordinates, which
      // Menu.setLocation expects.
      pt = toolBar.toDisplay(pt);
      this.menu.setLocation(pt.x, pt.y);
      this.menu.setVisible(true);
    } else {
      owner.host.execute(true);
    }
  }
}
