/*
 * Timer task that reports tab-restore progress: each run switches to the UI thread, counts the
 * tabs whose content is built, and shows that count against the expected total in the controller's
 * label and progress bar. The total only grows between runs.
 */
package t3.utils.ar.tabs;

import java.util.Arrays;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import t3.utils.state.ActionCallback;
import t3.utils.swt.UiThread;

class TabRestoreTask extends TimerTask
{
    /**
     * Highest known number of tabs to restore.
     */
    private int restoredCount = 0;

    final Composite folder;
    final EditorContainer controller;

    TabRestoreTask(final EditorContainer controller, final Composite folder)
    {
        super();
        this.controller = controller;
        this.folder = folder;
    }

    @Override
    public void run()
    {
        final Display display = UiThread.getDisplay();
        // syncExec blocks the timer thread until the widgets are updated, because SWT widgets may
        // only be touched on the UI thread.
        display.syncExec(() -> {
            if (!controller.progressBar.isDisposed()) {
                final int percent;
                if (controller instanceof ActionCallback) {
                    // Taking the maximum keeps the total from shrinking: if 8 tabs were once
                    // expected and the controller now reports 5, the total stays 8.
                    int totalItems = Math.max(restoredCount, controller.getRestorableCount());
                    restoredCount = totalItems;
                    final int restored = (int)Arrays.stream(controller.getAllTabs())
                        .filter(item -> item.getContent() != null)
                        .count();
                    controller.restoreLabel.setText("Restoring tabs (" + restored + " / " + restoredCount + ")");
                    if (restoredCount > 0) {
                        // For example, 3 of 8 restored gives round(37.5) = 38 percent.
                        percent = (int)Math.round(100.0 * restored / restoredCount);
                    } else {
                        percent = 0;
                    }
                    controller.progressBar.setSelection(percent);
                    folder.layout(true, true);
                }
            }
        });
    }
}
