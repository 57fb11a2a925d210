package t3.utils.editor.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Recomputes a value from an editor's text (e.g. parses it) once the text has not changed for a
 * given delay, then tells its listeners. Runs on the display thread that creates it; a caller that
 * needs the value for the current text gets it computed at once with {@link #getResult()}.
 */
public class Debouncer {
    private final Supplier<String> source;
    private final Function<String, Object> compute;
    private final long delayMs;
    private final Display display;
    private final List<Runnable> listeners = new ArrayList<>();
    /**
     * Kept in one field so that timerExec(-1, poll) in dispose cancels the very Runnable that was
     * scheduled.
     */
    private final Runnable poll = this::poll;

    private String seenText;
    private long changedAt;
    private boolean pending;
    private String computedText;
    private Object lastValue;
    private Object lastValidValue;
    private boolean suspended;
    private boolean disposed;

    /**
     * @param source  the text, read on the display thread
     * @param compute what the value is made from the text
     * @param delayMs how long the text must stay unchanged before the value is recomputed
     */
    public Debouncer(Supplier<String> source, Function<String, Object> compute, long delayMs) {
        this.source = source;
        this.compute = compute;
        this.delayMs = delayMs;
        // When not built on a UI thread, the default display is used, and polling runs on that
        // display's thread.
        this.display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
        display.timerExec(pollInterval(), poll);
    }

    private int pollInterval() {
        // Polls at half the delay, never below 10 ms. For example, a delay of 300 gives 150 ms and
        // a delay of 5 gives 10 ms.
        return (int) Math.max(10, delayMs / 2);
    }

    private void poll() {
        if (disposed || display.isDisposed()) {
            return;
        }
        String text = readSource();
        long now = System.currentTimeMillis();
        // A change restarts the quiet period. Pending stays false when the text went back to the
        // one last computed.
        if (!Objects.equals(text, seenText)) {
            seenText = text;
            changedAt = now;
            pending = !Objects.equals(text, computedText);
        } else if (pending && !suspended && now - changedAt >= delayMs) {
            pending = false;
            computeFor(text);
            listeners.forEach(Runnable::run);
        }
        // Reschedules itself every round. The loop ends only on dispose or when the display is
        // disposed.
        display.timerExec(pollInterval(), poll);
    }

    private String readSource() {
        try {
            return source.get();
        } catch (RuntimeException e) {
            Logger.debug(e, "Debounced text not readable");
            // On failure the last seen text counts as unchanged, so a read error is not taken as
            // an edit.
            return seenText;
        }
    }

    private void computeFor(String text) {
        // Set before computing, so a text whose computation fails is not retried until it changes.
        computedText = text;
        try {
            // A null text is computed as the empty string.
            lastValue = compute.apply(text == null ? "" : text);
            lastValidValue = lastValue;
        } catch (RuntimeException e) {
            Logger.debug(e, "Debounced value not computed");
            // A failure clears lastValue but keeps lastValidValue.
            lastValue = null;
        }
    }

    /** Called, in order of registration, after each recomputation. */
    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    /** The value for the current text, computed now if the text changed since the last one. */
    public Object getResult() {
        String text = readSource();
        // Always computes on the first call. This does not clear pending or notify listeners, so a
        // later poll may compute the same text again.
        if (computedText == null || !Objects.equals(text, computedText)) {
            computeFor(text);
        }
        return lastValue;
    }

    /** Same as {@link #getResult()}. */
    public Object getValue() {
        return getResult();
    }

    /** The last value computed, which may be older than the text. */
    public Object getLastValue() {
        return lastValue;
    }

    /** The last value whose computation succeeded. */
    public Object getLastValidResult() {
        return lastValidValue;
    }

    /** Stops recomputing until {@link #resume()}; {@link #getResult()} still computes. */
    public void suspend() {
        suspended = true;
    }

    public void resume() {
        suspended = false;
    }

    /** Stops watching the text. */
    public void dispose() {
        disposed = true;
        if (!display.isDisposed()) {
            // -1 cancels the scheduled poll. The disposed flag also stops a poll that is already
            // queued.
            display.timerExec(-1, poll);
        }
    }
}
