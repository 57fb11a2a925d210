/*
 * Selection handler that calls the host panel's refresh on every selection; the host is its only
 * state.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {
  final AggregationEditorPanel host;

  RefreshListener(AggregationEditorPanel host){
    super();
    this.host = host;
  }

  @Override
  public void widgetSelected(SelectionEvent e){
    host.refresh();
  }
}
