/*
 * Selection handler that calls the host panel's execute with true on every selection, not refresh.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshRequestListener extends SelectionAdapter {
  final AggregationEditorPanel host;

  RefreshRequestListener(AggregationEditorPanel host){
    super();
    this.host= host;
  }

  @Override
  public void widgetSelected(SelectionEvent e){
    host.execute(true);
  }
}
