package t3.utils.swt;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

/** Opens the system's folder chooser with a title. */
public class DirectoryChooser {

    private final Shell shell;
    private final String title;

    public DirectoryChooser(Shell shell, String title) {
        this.shell = shell;
        this.title = title;
    }

    /** The chosen folder's path, or null when cancelled. */
    public String chooseDirectory() {
        // A new dialog on every call, so no folder is remembered between calls; it starts wherever
        // the system chooses.
        DirectoryDialog dialog = new DirectoryDialog(shell);
        dialog.setText(title);
        dialog.setMessage(title);
        // Blocks until the user closes the dialog.
        return dialog.open();
    }
}
