package t3.utils.operations.ui;

import java.nio.file.Path;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;

/**
 * Opens the folder of the file the selected operation wrote in the system's file explorer.
 */
class OpenFolderListener extends SelectionAdapter {
    final OperationsPanel panel;
    final AppWindow appWindow;

    OpenFolderListener(OperationsPanel panel, AppWindow appWindow) {
        this.panel = panel;
        this.appWindow = appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        appWindow.getSelectedItem().map(operation -> operation.getFile()).ifPresent(file -> {
            Path folder = file.toAbsolutePath().getParent();
            if (folder == null || !Program.launch(folder.toString())) {
                Logger.warn("Could not open the folder of {}", file);
            }
        });
    }
}
