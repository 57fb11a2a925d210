/*
 * Browse-field editor for the private key path. Its browse step opens a file chooser filtered to
 * key, PEM and all files, and returns the chosen file's absolute path.
 */
package t3.utils.ssh;

import java.io.File;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import app.utils.FieldSpec;
import app.utils.FileFilters;
import t3.utils.swt.FileChooser;
import app.utils.gui.BrowseFieldEditor;

class PrivateKeyFileEditor extends BrowseFieldEditor {
  final SshSettingsForm controller;

  PrivateKeyFileEditor(SshSettingsForm controller, Composite parent, FieldSpec field,
      Supplier featureProvider) {
    super(parent, field, featureProvider);
    this.controller = controller;
  }

  @Override
  protected String browse(Shell shell) {
    FileChooser dialog = new FileChooser(shell, "Select Private Key File")
        .setFilters(FileFilters.KEY_FILES,
            FileFilters.PEM_FILES,
            FileFilters.ALL_FILES);
    File file = dialog.getSelectedFile();
    // A cancelled dialog yields null, which is passed back to the base editor unchanged.
    if (file == null) {
      return null;
    }

    return file.getAbsolutePath();
  }
}
