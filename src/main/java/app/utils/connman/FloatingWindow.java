package app.utils.connman;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.pmw.tinylog.Logger;

/**
 * A small "running" window floating over a tab while a task runs there (a shell start, a query),
 * with a label and a Cancel button. It is also the status logger of that task: messages go to
 * the log and the last one is shown as the label. Callable from any thread; the window itself is
 * handled on the UI thread.
 */
public class FloatingWindow implements StatusLogger {

    /** The control that the window floats over. */
    final Composite control;
    private ProgressDialog dialog;
    /**
     * Volatile because getContext may be read on another thread than the one setting the label.
     */
    private volatile String context = "";
    private Runnable creator;

    public FloatingWindow(Composite parent) {
        this.control = parent;
        // The creator is kept so onUi lets it through before the dialog exists.
        creator = () -> dialog = new ProgressDialog(parent);
        // Off the UI thread the dialog is created later. asyncExec keeps call order, so calls
        // queued after this one find the dialog.
        onUi(creator);
    }

    public void setLabel(String label) {
        context = label;
        onUi(() -> dialog.setTitle(label));
    }

    /** Shows the label again; a finished or failed task says so after it. */
    public void updateLabel(String label, boolean finished, boolean failed) {
        // Failed wins over finished: "Query (failed)".
        setLabel(failed ? label + " (failed)" : finished ? label + " (done)" : label);
    }

    public void addCancelListener(Listener listener) {
        onUi(() -> dialog.addCancelListener(listener));
    }

    public void setOnCancel(Runnable onCancel) {
        addCancelListener(event -> onCancel.run());
    }

    public void hide() {
        close();
    }

    public void close() {
        onUi(() -> dialog.close());
    }

    /** Ends the task's logging and closes the window; later calls do nothing. */
    public void release() {
        close();
    }

    @Override
    public String getContext() {
        return context;
    }

    @Override
    public void log(String message, boolean error, Throwable throwable, boolean showError) {
        // A throwable is logged as an error even when error is false.
        if (error || throwable != null) {
            Logger.error(throwable, message);
        } else {
            Logger.info(message);
        }
    }

    @Override
    public void write(String message) {
        Logger.info(message);
        // Written messages are logged and also become the label.
        setLabel(message);
    }

    @Override
    public void flush() {
    }

    /** Runs on the UI thread, in call order, while the tab is there. */
    private void onUi(Runnable r) {
        // Once the tab is disposed, calls are dropped.
        if (control.isDisposed()) {
            return;
        }
        Runnable guarded = () -> {
            // Checked again when run, since a queued task may run after disposal. Calls made while
            // no dialog exists are dropped, except the creator.
            if (!control.isDisposed() && (dialog != null || r == creator)) {
                r.run();
            }
        };
        if (control.getDisplay().getThread() == Thread.currentThread()) {
            guarded.run();
        } else {
            control.getDisplay().asyncExec(guarded);
        }
    }
}
