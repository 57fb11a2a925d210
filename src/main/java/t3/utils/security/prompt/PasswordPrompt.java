package t3.utils.security.prompt;

import org.eclipse.swt.widgets.Shell;

/**
 * Asks the user for passwords that are needed while connecting; the dialogs open over the main
 * window set at start.
 */
public final class PasswordPrompt {

    /**
     * Volatile, so a shell set on one thread is seen on the thread that opens a dialog.
     */
    private static volatile Shell parentShell;

    private PasswordPrompt() {
    }

    /**
     * The window over which password dialogs open.
     */
    public static void setParentShell(Shell shell) {
        parentShell = shell;
    }
}
