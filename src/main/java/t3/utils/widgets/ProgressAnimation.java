package t3.utils.widgets;

import java.time.Duration;
import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.gui.BusySpinner;
import app.utils.gui.SpinnerImage;

/**
 * Stands in for results while work runs: a turning spinner, optionally the time elapsed since
 * {@link #setStartTime(LocalDateTime)}, and optionally a Cancel button that runs the given action.
 */
public class ProgressAnimation extends Composite {

    /**
     * One second, matching the seconds shown in the elapsed text.
     */
    private static final int TICK_MS = 1000;

    private final Label elapsed;
    private LocalDateTime startTime;

    public ProgressAnimation(Composite parent, int style, boolean showElapsed, boolean showCancel, Runnable onCancel) {
        super(parent, style);
        setLayout(new GridLayout(1, false));
        Composite center = new Composite(this, SWT.NONE);
        center.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
        center.setLayout(new GridLayout(1, false));

        BusySpinner spinner = new BusySpinner(center, SWT.NONE, SpinnerImage.Spinner32x32);
        spinner.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        spinner.start();

        elapsed = new Label(center, SWT.CENTER);
        elapsed.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Hidden and excluded together, so a hidden label also takes no space in the layout.
        elapsed.setVisible(showElapsed);
        ((GridData) elapsed.getLayoutData()).exclude = !showElapsed;

        if (showCancel) {
            Button cancel = new Button(center, SWT.PUSH);
            cancel.setText("Cancel");
            cancel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
            cancel.addListener(SWT.Selection, e -> {
                // Disabled on the first click, so one button runs onCancel at most once.
                cancel.setEnabled(false);
                // onCancel may be null; the button is then only disabled.
                if (onCancel != null) {
                    onCancel.run();
                }
            });
        }
        if (showElapsed) {
            // Ticking starts only when elapsed time is shown. Until setStartTime is called, each
            // tick shows nothing.
            tick();
        }
    }

    /** The moment the work started; the elapsed time counts from it. */
    public void setStartTime(LocalDateTime time) {
        this.startTime = time;
        showElapsed();
    }

    private void tick() {
        // Stops the timer chain once the widget is gone.
        if (isDisposed()) {
            return;
        }
        showElapsed();
        // Each tick schedules the next one.
        getDisplay().timerExec(TICK_MS, this::tick);
    }

    private void showElapsed() {
        if (startTime == null || elapsed.isDisposed()) {
            return;
        }
        // Clamped to 0, so a start time in the future shows 0:00.
        long seconds = Math.max(0, Duration.between(startTime, LocalDateTime.now()).getSeconds());
        // For example, 125 s shows "Running for 2:05". Minutes do not wrap into hours, so 3700 s
        // shows "61:40".
        elapsed.setText(String.format("Running for %d:%02d", seconds / 60, seconds % 60));
        // Laid out again because the text width changes.
        elapsed.getParent().layout();
    }
}
