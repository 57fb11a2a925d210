/*
 * Switches a dump export to the BSON folder format when the folder option is picked.
 */
package t3.utils.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class FolderSelectionListener extends SelectionAdapter {

    final Button folderButton;
    final Button fileButton;
    final MongoDumpExportPanel owner;


    FolderSelectionListener(MongoDumpExportPanel mongoDumpExportPanel, Button folderButton, Button fileButton) {
        this.owner = mongoDumpExportPanel;
        this.folderButton = folderButton;
        this.fileButton = fileButton;
    }

    public void widgetSelected(SelectionEvent e) {
        // The folder button is set to the inverse of the file button, so the two buttons show
        // opposite states before the format changes.
        folderButton.setSelection(!fileButton.getSelection());
        owner.setDumpFormat(t3.utils.export.DumpFormat.BSON_FOLDER);
    }
}
