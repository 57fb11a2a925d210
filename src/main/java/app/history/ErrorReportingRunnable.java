package app.history;

import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.UiThread;
import t3.utils.gui.dialogs.MessageDialogs;

@FunctionalInterface
public interface ErrorReportingRunnable {
    void run() throws Exception;

    /**
     * Any exception from the closure is swallowed and shown as an error dialog on the UI thread,
     * so this may be called off it.
     */
    static void runOrShowError(ErrorReportingRunnable closure, Shell shell) {
        try {
            closure.run();
        } catch (Exception e) {
            UiThread.runOnUiThread(() -> MessageDialogs.showError(shell, "Error", e));
        }
    }
}
