/*
 * Handles a click on a column header. It defers to the table view when the state claims the click;
 * otherwise it cycles the sort order and pushes the resulting node onto the table view's node
 * stack.
 */
package t3.utils.docsview.tableview;

import java.util.Objects;

import t3.utils.at.ClickListener;
import t3.utils.at.TableColumnItem;
import app.utils.docsview.DocsTableViewState;

class SortToggleAction implements ClickListener
{ final TableView tableView;
  final DocsTableViewState state;
  final ColumnDefinition column;
  final TableColumnItem columnHeader;
  
  SortToggleAction(TableView tableView,DocsTableViewState state,ColumnDefinition column,TableColumnItem columnHeader)
  { this.tableView=tableView;
    this.state=state;
    this.column=column;
    this.columnHeader=columnHeader; }
  
  @Override
  public void onClick()
  { if (state.handlesHeaderClick(column))
     tableView.onHeaderClick(columnHeader,column);
    else
     { SortOrder desiredSort=SortOrder.Ascending;
       // Clicking the column that is already sorted cycles Ascending, Descending, Natural and back
       // to Ascending. Clicking any other column starts at Ascending.
       if (Objects.equals(columnHeader.getName(),
                          tableView.viewState.getSortedColumn().map(q->q.getName())
                                            .orElse(null)))
        { switch (tableView.viewState.getNode().getSortOrder())
           { case Ascending:
                  desiredSort=SortOrder.Descending;
                  break;
             case Descending:
                  desiredSort=SortOrder.Natural;
                  break;
             case Natural:
             default:
                  desiredSort=SortOrder.Ascending; }}
       tableView.
            nodeStack.push
             (tableView.viewState.sortByName(columnHeader.getName(),desiredSort)); }}

  }
