package app.eldanex.gui;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

/**
 * One-shot close handler: it unregisters itself first so the callback cannot run twice.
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
        AppWindow.mainShell.removeShellListener(this);
        // A close that another listener vetoed by clearing doit does not run the callback.
        if (event.doit) {
            this.onClose.run();
        }
    }
}
