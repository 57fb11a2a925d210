/*
 * Stop button handler: it shows a stopping message, relayouts the label so the new text fits, asks
 * the export options to stop, and then disables the button so it cannot be pressed again.
 */
package t3.utils.export.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StopScanSelectionListener extends SelectionAdapter
{
  final AbstractFieldTreePanel owner;

  StopScanSelectionListener(AbstractFieldTreePanel parent)
  {
    owner = parent;
  }

  public void widgetSelected(SelectionEvent e)
  {
    owner.scanLabel.setText("Querydeck is stopping the scan...");
    owner.scanLabel.requestLayout();
    owner.exportOptions.stop();
    owner.stopScanButton.setEnabled(false);
  }
}
