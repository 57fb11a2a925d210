package app.eldanex.gui;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

/**
 * One-shot close handler: a close that goes ahead unregisters it before the callback, so the
 * callback cannot run twice.
 */
class ShellCloseListener extends ShellAdapter {
    final Runnable onClose;
    final AppWindow window;

    ShellCloseListener(AppWindow window, Runnable onClose) {
        this.window = window;
        this.onClose = onClose;
    }

    @Override
    public void shellClosed(ShellEvent event) {
        // A close that another listener vetoed by clearing doit does not run the callback, and the
        // listener stays for the next close.
        if (event.doit) {
            AppWindow.mainShell.removeShellListener(this);
            this.onClose.run();
        }
    }
}
