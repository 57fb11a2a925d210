package t3.utils.operations;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.pmw.tinylog.Logger;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/**
 * One long-running operation in the operations view, possibly with child operations. It is made
 * by {@link OperationManager#newOperation()}, started, fed progress by the task that does the
 * work, and ends either done or failed. The handlers given to the builder run when that happens:
 * onDone with the done message, onError with the failure, and onFinished in both cases with the
 * error message (null when done). A parent with
 * {@link OperationOption#PROGRESS_AS_NUM_OF_FINISHED_CHILDREN} counts its finished children as
 * its progress and ends once all of them have; it fails when any of them failed.
 */
public class Operation {

    private final OperationManager manager;
    private final Operation parent;
    /**
     * Children add themselves here from their constructor, possibly on other threads, so the
     * counting parent and the view can read the list while that happens.
     */
    private final List<Operation> children = new CopyOnWriteArrayList<>();
    private final StyledString title;
    private final StyledString subtitle;
    private final List<StyledString> descriptions;
    private final EnumSet<OperationOption> options;
    private final boolean cancelable;
    private final boolean showDetails;
    private final Function<String, ?> onDone;
    private final Consumer<Throwable> onError;
    private final Function<String, ?> onProgress;
    private final Function<String, ?> onFinished;

    private volatile boolean started;
    private volatile boolean done;
    private volatile boolean progressEnabled;
    private volatile int worked;
    private volatile int total;
    private volatile String message;
    private volatile Throwable error;
    private volatile Path logFile;
    private volatile Path outputFile;
    private volatile Object viewState;
    private volatile long startedAt;
    private volatile long finishedAt;

    private Operation(Builder builder) {
        this.manager = builder.manager;
        this.parent = builder.parent;
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        // Copied so that later calls on the builder don't change the built operation's lines.
        this.descriptions = Collections.unmodifiableList(new ArrayList<>(builder.descriptions));
        this.options = builder.options;
        this.cancelable = builder.cancelable;
        this.showDetails = builder.showDetails;
        this.onDone = builder.onDone;
        this.onError = builder.onError;
        this.onProgress = builder.onProgress;
        this.onFinished = builder.onFinished;
        // A parent that counts its children has progress enabled from the start; the counter
        // appears once a child has finished and the total is above zero.
        this.progressEnabled = options.contains(OperationOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN);
        if (parent != null) {
            // A built child counts toward its parent's total even before it starts, so the parent
            // waits for it.
            parent.children.add(this);
        }
    }

    /**
     * Marks the operation running; the manager's listeners hear of it. A second call does nothing.
     */
    public synchronized Operation start() {
        if (!started) {
            started = true;
            // Only the first call records the start time and tells the manager, which lists the
            // operation when it is top-level.
            startedAt = System.currentTimeMillis();
            manager.started(this);
        }
        return this;
    }

    boolean isTopLevel() {
        return parent == null;
    }

    private boolean hasOption(OperationOption option) {
        return options.contains(option);
    }

    /**
     * Shows a progress bar even before any progress was reported.
     */
    public void enableProgress() {
        progressEnabled = true;
    }

    /**
     * Sets how much of the total is done; starts the operation when it was only built.
     */
    public void setProgress(int worked, int total) {
        // Reporting progress on a built but unstarted operation starts it first, so it gets
        // listed.
        start();
        this.progressEnabled = true;
        this.worked = worked;
        this.total = total;
    }

    /**
     * Reports a progress message from the task doing the work.
     */
    public void progress(String message) {
        // The message is kept before the handler runs, and the handler runs on the caller's
        // thread.
        this.message = message;
        if (onProgress != null) {
            onProgress.apply(message);
        }
    }

    public void markDone() {
        markDone(null);
    }

    /**
     * Ends the operation as done with the given message; a finished operation stays as it is.
     */
    public void markDone(String doneMessage) {
        // Only the first of markDone and fail ends the operation; later calls return here without
        // running any handler.
        if (!finish(doneMessage, null)) {
            return;
        }
        // Handlers run outside the lock, on the thread that ended the operation.
        if (onDone != null) {
            onDone.apply(doneMessage);
        }
        if (onFinished != null) {
            onFinished.apply(null);
        }
        afterFinish();
    }

    /**
     * Ends the operation as failed; a finished operation stays as it is.
     */
    public void fail(String failMessage, Throwable cause) {
        // With no cause the message becomes an Exception, so the error is never null and isFailed
        // holds.
        Throwable failure = cause != null ? cause : new Exception(failMessage);
        if (!finish(failMessage, failure)) {
            return;
        }
        Logger.warn(failure, failMessage);
        if (onError != null) {
            onError.accept(failure);
        }
        if (onFinished != null) {
            // onFinished gets the fail message, or the cause's message when none was given; that
            // can still be null.
            onFinished.apply(failMessage != null ? failMessage : failure.getMessage());
        }
        afterFinish();
    }

    private synchronized boolean finish(String finalMessage, Throwable failure) {
        if (done) {
            return false;
        }
        // Ending an operation that was never started starts it, so it is listed and has a start
        // time.
        start();
        done = true;
        finishedAt = System.currentTimeMillis();
        message = finalMessage;
        error = failure;
        // On success the counter jumps to full, e.g. 7/10 becomes 10/10; with no total nothing
        // changes.
        if (failure == null && total > 0) {
            worked = total;
        }
        return true;
    }

    private void afterFinish() {
        manager.finished(this);
        if (parent != null) {
            // This runs after the child's own handlers and the manager's notice, so the parent
            // ends after its last child.
            parent.childFinished();
        }
    }

    /**
     * A parent that counts its children ends once all of them have; a failed child fails it.
     */
    private void childFinished() {
        // Once the parent has ended, children that finish later change nothing.
        if (!hasOption(OperationOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN) || done) {
            return;
        }
        // E.g. 3 children with 2 done sets progress 2/3 and returns; the third one to finish ends
        // the parent.
        long finished = children.stream().filter(Operation::isDone).count();
        setProgress((int) finished, children.size());
        if (finished < children.size()) {
            return;
        }
        // The first failed child in list order gives its message and error to the parent. Two
        // children finishing together may both get here; finish lets only one of them end the
        // parent.
        children.stream().filter(Operation::isFailed).findFirst().ifPresentOrElse(
                failed -> fail(failed.getMessage(), failed.getError()),
                () -> markDone(null));
    }

    /**
     * True once the operation ended, done or failed.
     */
    public boolean isDone() {
        return done;
    }

    private boolean isFailed() {
        return done && error != null;
    }

    private Throwable getError() {
        return error;
    }

    /**
     * The last progress, done or failure message.
     */
    private String getMessage() {
        return message;
    }

    /**
     * How long the operation has run, or ran until it ended.
     */
    public Duration getElapsed() {
        if (!started) {
            return Duration.ZERO;
        }
        // A running operation is measured up to now, an ended one up to its finish time.
        long end = done ? finishedAt : System.currentTimeMillis();
        return Duration.ofMillis(end - startedAt);
    }

    /**
     * The icon the operations view shows: a dot while running, success or error once ended.
     */
    public Image getImage() {
        if (!done) {
            return IconManager.getIcon(IconKey.ProgressDotGreen);
        }
        return IconManager.getIcon(error == null ? IconKey.Success : IconKey.Error);
    }

    /**
     * The line the operations view shows: title, progress and the last message.
     */
    public StyledString getLabel() {
        StyledString label = new StyledString(toString());
        // The counter is left out while the total is zero, so no "0/0" appears.
        if (progressEnabled && total > 0) {
            label.append(" " + worked + "/" + total, StyledString.COUNTER_STYLER);
        }
        if (message != null) {
            label.append("  " + message, StyledString.DECORATIONS_STYLER);
        }
        return label;
    }

    public List<Operation> getChildren() {
        return children;
    }

    public List<StyledString> getDescriptions() {
        return descriptions;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public Path getLogFile() {
        return logFile;
    }

    public void setLogFile(Path logFile) {
        this.logFile = logFile;
    }

    public void setOutputFile(Path outputFile) {
        this.outputFile = outputFile;
    }

    /**
     * The file the operation wrote, which the view can reveal; null when it wrote none.
     */
    public Path getFile() {
        return outputFile;
    }

    /**
     * What the view keeps to reopen the operation's result.
     */
    public void setViewState(Object viewState) {
        this.viewState = viewState;
    }

    @Override
    public String toString() {
        // An operation without a title shows as "Operation".
        return title == null ? "Operation" : title.getString();
    }

    /**
     * Collects what an operation shows and does before it is built or started.
     */
    public static final class Builder {
        private final OperationManager manager;
        private Operation parent;
        private StyledString title;
        private StyledString subtitle;
        private final List<StyledString> descriptions = new ArrayList<>();
        private final EnumSet<OperationOption> options = EnumSet.noneOf(OperationOption.class);
        private boolean cancelable;
        private boolean showDetails;
        private Function<String, ?> onDone;
        private Consumer<Throwable> onError;
        private Function<String, ?> onProgress;
        private Function<String, ?> onFinished;

        Builder(OperationManager manager) {
            this.manager = manager;
        }

        public Builder parent(Operation parent) {
            this.parent = parent;
            return this;
        }

        public Builder title(String title) {
            this.title = new StyledString(title);
            return this;
        }

        public Builder styledTitle(StyledString title) {
            this.title = title;
            return this;
        }

        public Builder subtitle(StyledString subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder description(String... lines) {
            // Each string becomes one plain description line.
            Arrays.stream(lines).map(StyledString::new).forEach(descriptions::add);
            return this;
        }

        public Builder descriptions(StyledString... lines) {
            descriptions.addAll(Arrays.asList(lines));
            return this;
        }

        public Builder options(OperationOption... values) {
            options.addAll(Arrays.asList(values));
            return this;
        }

        public Builder option(OperationOption value) {
            options.add(value);
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder showDetails(boolean showDetails) {
            this.showDetails = showDetails;
            return this;
        }

        public Builder onDone(Function<String, ?> handler) {
            this.onDone = handler;
            return this;
        }

        public Builder onError(Consumer<Throwable> handler) {
            this.onError = handler;
            return this;
        }

        public Builder onProgress(Function<String, ?> handler) {
            this.onProgress = handler;
            return this;
        }

        public Builder onFinished(Function<String, ?> handler) {
            this.onFinished = handler;
            return this;
        }

        /**
         * Makes the operation without starting it.
         */
        public Operation build() {
            return new Operation(this);
        }

        public Operation start() {
            // Builds and starts at once, so the manager hears of it right away.
            return build().start();
        }
    }
}
