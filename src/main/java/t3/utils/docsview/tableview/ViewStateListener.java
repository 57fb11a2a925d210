/*
 * Forwards a table's toggle state changes to the table view's handleToggled.
 */
package t3.utils.docsview.tableview;

import t3.utils.at.TableEventListener;

class ViewStateListener implements TableEventListener
{ final TableView tableView;
  
  ViewStateListener(TableView tableView)
  { this.tableView=tableView; }

  @Override
  public void onToggled(boolean toggled)
  { tableView.handleToggled(toggled); }

  }
