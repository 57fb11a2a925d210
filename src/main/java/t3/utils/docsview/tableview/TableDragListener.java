/*
 * Selects the current cell while a drag runs from a table with nothing selected, and undoes that
 * selection if the drag ends without a drop.
 */
package t3.utils.docsview.tableview;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;

import app.utils.DragAdapter;

class TableDragListener extends DragAdapter
{ final TableView tableView;
  
  TableDragListener(TableView tableView,Supplier delegate)
  { super(delegate); this.tableView=tableView; }

  @Override
  public void dragStart(DragSourceEvent event)
   { if (event!=null)
      { if (!tableView.selection.hasSelection())
         { tableView.selection.toggleSelection(); hadSelection=false; }
        else
        hadSelection=true; }}

  public void dragFinished(DragSourceEvent e)
   { if ((e.detail==DND.DROP_NONE)&&(!hadSelection))
      tableView.selection.toggleSelection(); }
  
  }
