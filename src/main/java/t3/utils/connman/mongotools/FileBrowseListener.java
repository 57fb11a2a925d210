/*
 * Opens a file chooser filtered to executables and, when a file comes back, switches the owning
 * group to the custom-path option and fills in the chosen absolute path.
 */
package t3.utils.connman.mongotools;

import java.io.File;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import app.utils.FileFilters;
import t3.utils.swt.FileChooser;

class FileBrowseListener extends SelectionAdapter {
  final Composite composite;
  final ToolSelectionGroup owner;

  FileBrowseListener(ToolSelectionGroup owner, Composite composite) {
    this.owner = owner;
    this.composite = composite;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {

    File f = new FileChooser(composite.getShell(), "Select Executable Path")
        .setFilter(FileFilters.EXECUTABLES).open();

    // A null file leaves the group unchanged; setting radios in code fires no listener, so the
    // PATH radio is cleared by hand.
    if (f != null) {
      owner.pathButton.setSelection(false);
      owner.customButton.setSelection(true);
      owner.pathText.setText(f.getAbsolutePath());
      // Puts the caret after the last character so the end of a long path stays visible.
      owner.pathText.setSelection(f.getAbsolutePath().length());
      owner.pathText.setFocus();
    }
  }
}
