/*
 * Table selection handler for the save dialog that copies the selected profile name into the
 * dialog; a selection without a named row is ignored.
 */
package t3.eldanex.gui.ssh;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveDialogSelectionListener extends SelectionAdapter {
  final SaveSshProfileDialog saveSshProfileDialog;

  SaveDialogSelectionListener(SaveSshProfileDialog s) {
    saveSshProfileDialog = s;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    final String selection = saveSshProfileDialog.profileTable.getSelectedName();
    if(selection != null) {
      saveSshProfileDialog.syncSelection(selection);
    }
  }
}
