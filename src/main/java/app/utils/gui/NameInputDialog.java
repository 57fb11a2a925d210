package app.utils.gui;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

/** Asks for the name of a new database; the caller checks the name once it is entered. */
public class NameInputDialog extends InputDialog {

    public NameInputDialog(Shell shell, String initialName) {
        // No validator is given, so OK accepts any text, even an empty one.
        super(shell, "Database Name", "Please enter the name of the database:", initialName, null);
    }
}
