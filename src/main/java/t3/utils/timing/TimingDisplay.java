package t3.utils.timing;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Shows when an operation started and how long it took, e.g. "12:30:05, 1.25 s"; while it runs
 * the duration is the time elapsed so far, marked with "...".
 */
public class TimingDisplay extends Composite {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final Label label;
    private LocalDateTime timestamp;
    private Duration duration = Duration.ZERO;
    private boolean done;

    public TimingDisplay(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        label = new Label(this, SWT.NONE);
    }

    /**
     * Sets the time taken; done tells a final duration from the time elapsed so far.
     */
    public void setDuration(Duration duration, boolean done) {
        // A null duration shows as 0.00 s.
        this.duration = duration == null ? Duration.ZERO : duration;
        this.done = done;
        update(true);
    }

    public void setTimestamp(LocalDateTime timestamp) {
        this.timestamp = timestamp;
        update(true);
    }

    private void update(boolean relayout) {
        // The setters may be called after disposal, and they then do nothing.
        if (isDisposed()) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (timestamp != null) {
            text.append(TIME.format(timestamp)).append(", ");
        }
        // Milliseconds are shown as seconds with two decimals, so 1250 ms gives "1.25 s". The
        // decimal separator follows the default locale.
        text.append(String.format("%.2f s", duration.toMillis() / 1000.0));
        if (!done) {
            text.append(" ...");
        }
        label.setText(text.toString());
        if (relayout) {
            // The label's text width changes, so the parent lays it out again to resize it.
            getParent().layout(new org.eclipse.swt.widgets.Control[] {label});
        }
    }
}
