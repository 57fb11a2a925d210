/*
 * Selection handler whose widgetSelected does nothing, so every selection is ignored.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NoopSelectionListener extends SelectionAdapter {
  @Override
  public void widgetSelected(SelectionEvent e){
  }
}
