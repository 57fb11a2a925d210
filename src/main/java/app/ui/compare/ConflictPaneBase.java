package app.ui.compare;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

import app.history.ui.ConflictItem;
import app.secure.store.StoreException;
import app.sync.SyncContext;
import app.sync.SyncRunner;
import app.utils.connman.Connection2;

/**
 * Base of the Collection History detail panes: runs a comparison of one history action against the
 * collection, shows a progress panel while it runs and hands the results to its consumers.
 */
public abstract class ConflictPaneBase extends Composite {

    protected final Connection2 connectionManager;
    /** Database of the collection whose history is shown. */
    protected final String sourceName;
    /** Collection whose history is shown. */
    protected final String targetName;
    protected SyncRunner session;
    protected Spinner spinner;
    /** Completion actions, run when the user stops a running comparison. */
    final List<Runnable> entries = new ArrayList<>();
    /** Receivers of every comparison result, such as the history tab's cache. */
    final List<Consumer<SyncContext>> consumers = new ArrayList<>();

    protected ConflictPaneBase(Composite parent, int style, Connection2 connectionManager, String sourceName,
                               String targetName) {
        super(parent, style);
        this.connectionManager = connectionManager;
        this.sourceName = sourceName;
        this.targetName = targetName;
    }

    public abstract void reset();

    public abstract CompletableFuture<SyncContext> runComparison(ConflictItem action) throws StoreException;

    /**
     * Text shown on the progress panel while the comparison runs.
     */
    protected abstract String getProgressText();

    public void addConsumer(Consumer<SyncContext> consumer) {
        consumers.add(consumer);
    }

    protected void showControl(Control control, StackLayout layout) {
        if (spinner != null && control != layout.topControl) {
            spinner.stop();
        }
        layout.topControl = control;
        layout();
    }

    /**
     * Progress panel with the pane's progress text, a running bar and a button that stops the
     * comparison.
     */
    protected Composite buildProgressPanel(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(1, false));
        Label label = new Label(panel, SWT.WRAP | SWT.CENTER);
        label.setText(getProgressText());
        label.setLayoutData(new GridData(SWT.CENTER, SWT.END, true, true));
        spinner = new Spinner(panel);
        Button stop = new Button(panel, SWT.PUSH);
        stop.setText("Stop");
        stop.setLayoutData(new GridData(SWT.CENTER, SWT.BEGINNING, true, true));
        stop.addSelectionListener(new ReloadSelectionListener(this));
        return panel;
    }

    /**
     * Indeterminate progress bar that is only visible while a comparison runs.
     */
    protected static class Spinner {

        private final ProgressBar bar;

        Spinner(Composite parent) {
            bar = new ProgressBar(parent, SWT.INDETERMINATE);
            bar.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
            bar.setVisible(false);
        }

        public void start() {
            if (!bar.isDisposed()) {
                bar.setVisible(true);
            }
        }

        public void stop() {
            if (!bar.isDisposed()) {
                bar.setVisible(false);
            }
        }
    }
}
