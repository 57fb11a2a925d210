/*
 * Routes table input to the table view: mouse presses run a step-into shortcut, key presses go to
 * the view's key handling, and activation is forwarded.
 */
package t3.utils.docsview.tableview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;

import t3.utils.shortcut.KeyCombination;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.at.TableEventListener;

class TableKeyHandler implements TableEventListener
{ final TableView tableView;
  
  TableKeyHandler(TableView tableView)
  { this.tableView=tableView; }
  
  @Override
  public void onMouseDown(MouseEvent e)
  { final KeyCombination keyCombination=ShortcutSupport.modifiersMatch
     (e.stateMask,SWT.SHIFT)
      ?ActionId.MAIN_MENU_VIEW_STEP_INTO_CELL.getFirstKeyCombination()
      :ActionId.MAIN_MENU_VIEW_STEP_INTO_COLUMN.getFirstKeyCombination();
    tableView.shortcutTable.execute
     (keyCombination.getKeyCode(),keyCombination.getStateMask()); }

  @Override
  public void keyPressed(KeyEvent e)
  { if (e.doit)
     { e.doit=!tableView.handleKey(e.keyCode,e.stateMask); }}

  @Override
  public void onActivate()
  { tableView.handleActivate(); }
  
  }
