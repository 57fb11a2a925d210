package t3.eldanex.gui.schema;

import java.util.TimerTask;

import t3.utils.swt.UiThread;

/**
 * The Reschema editor's timer task: writes the log lines gathered since the last run to the log
 * console, on the UI thread.
 */
class LogFlushTask extends TimerTask {
    final ReschemaEditor editor;

    LogFlushTask(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void run() {
        // Runs on the timer thread, which must not touch widgets.
        UiThread.runAsync(() -> {
            // The editor may be disposed by the time this runs.
            if (!UiThread.isDisposed(editor)) {
                editor.flushLog();
            }
        });
    }
}
