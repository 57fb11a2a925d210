package t3.utils.tasks;

import org.eclipse.swt.widgets.Display;

/**
 * A task whose work touches widgets and so runs on the user interface thread: run from another
 * thread, it is handed to that thread.
 */
public abstract class UiTask implements Runnable {

    public abstract void execute();

    @Override
    public final void run() {
        Display display = Display.getDefault();
        // On the UI thread execute runs at once. From any other thread it is queued, and run()
        // returns before it has run.
        if (display.getThread() == Thread.currentThread()) {
            execute();
        } else {
            display.asyncExec(this::execute);
        }
    }
}
