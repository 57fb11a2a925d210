package t3.utils.docexport;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.tool.CommandBuilder;
import app.tool.ToolUnavailableException;
import app.tool.ToolProcess;
import app.utils.docsview.LogLevel;
import app.utils.docsview.OperationLogger;
import app.utils.docsview.RunnableTask;

/**
 * Runs an external tool process at most once and passes each output line to onOutputLine. Errors
 * and completion are reported to the parent and child operations. The lock on started guards
 * process, pendingListeners and cancellation.
 */
public abstract class AbstractProcessOperation implements RunnableTask {
    // Status flags
    protected final AtomicBoolean started = new AtomicBoolean(false);
    protected final AtomicBoolean cancelled = new AtomicBoolean(false);

    // Progress tracking
    protected final AtomicLong totalSteps = new AtomicLong(1);
    protected final AtomicLong completedSteps = new AtomicLong(0);

    // Dependencies
    protected final CommandBuilder builder;
    protected final OperationLogger parentOperation;
    protected final Map childOperations;

    // Process management
    private List pendingListeners = new ArrayList();
    private ToolProcess process = null;

    /**
     * Creates a new operation with a command builder, parent operation and child operations
     * 
     * @param builder Command builder that starts the process
     * @param parentOperation Parent operation to receive progress updates and state changes
     * @param childOperations Map of child operations, keyed by their names
     */
    public AbstractProcessOperation(CommandBuilder builder, OperationLogger parentOperation,
            Map childOperations) {
        this.builder = Objects.requireNonNull(builder, "builder");
        this.parentOperation = Objects.requireNonNull(parentOperation, "parent operation");
        // A null map becomes an empty one, so reporting loops need no null checks.
        this.childOperations = childOperations != null ? childOperations : Collections.emptyMap();
    }

    /**
     * Registers a listener with the process, now if it is running or once it is started.
     * 
     * @param listener The runnable to register
     */
    public void addListener(java.lang.Runnable listener) {
        // Both steps run under the same lock as the listener hand-off in run, so a listener added
        // around start time is attached exactly once.
        synchronized (started) {
            this.pendingListeners.add(listener);
            if (process != null) {
                process.onTermination(listener);
            }
        }
    }

    protected ToolProcess getProcess() {
        return process;
    }

    @Override
    public boolean isReadOnly() {
        return started.get();
    }

    @Override
    public boolean isTruncated() {
        // True only while a cancelled process is still alive. run also sets cancelled when output
        // ends normally.
        return cancelled.get() && process != null && !process.hasExited();
    }

    @Override
    public void reset() {
        // Only the first call acts. The process is aborted and closed under the lock, and the
        // failures are reported outside it.
        synchronized (started) {
            if (cancelled.get()) {
                return;
            }

            // Cancel process if it was started
            if (started.get() && process != null) {
                process.terminate();
                process.close();
            }

            cancelled.set(true);
        }

        // Report cancellation to all operations
        var cancelException = new Exception("Cancelled");
        // Cancellation is reported to children and parent even if the process never started.
        childOperations.values().forEach(op -> ((OperationLogger) op).error("", cancelException));
        parentOperation.error("", cancelException);
    }

    protected abstract void onOutputLine(String line);

    @Override
    public void run() {
        // 1. Initialize and start the process if not already started
        synchronized (started) {
            // Single use: returns once started, or once cancelled either by reset or by a
            // completed run.
            if (cancelled.get() || started.get()) {
                return;
            }
            try {
                process = builder.execute();
                // Add any pending listeners
                pendingListeners.forEach((Consumer<Runnable>) process::onTermination);
                started.set(true);
            } catch (ToolUnavailableException ex) {
                Logger.error(ex);
                reportError("Could not start " + builder, ex.getMessage());
                return;
            }
        }

        // 2. Read and process output line by line
        var reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));

        while (true) {
            String line;

            // Read next line with error handling
            try {
                line = reader.readLine();
                if (line == null) {
                    break;
                }
            } catch (IOException e) {
                Logger.error(e);
                break;
            }

            // Tabs become four spaces before parsing.
            onOutputLine(expandTabs(line));
        }

        // 3. Signal completion once the output ends
        cancelled.set(true);
        finishAll();
    }

    protected String expandTabs(String line) {
        return line.replace("\t", "    ");
    }

    @Override
    public long getTotalSize() {
        return totalSteps.get();
    }

    @Override
    public long getSize() {
        return completedSteps.get();
    }

    /**
     * Reports an error to the parent and all child operations.
     * 
     * @param message The error message
     * @param details Additional details about the error
     */
    protected void reportError(String message, String details) {
        Exception ex = new Exception(details);
        parentOperation.error(message, ex);
        childOperations.values().forEach(op -> ((OperationLogger) op).error(message, ex));
    }

    /**
     * Marks the parent and all child operations as finished.
     */
    protected void finishAll() {
        parentOperation.flush();
        childOperations.values().forEach(op -> ((OperationLogger) op).flush());
    }

    /**
     * Reports a message to the parent operation only.
     * 
     * @param message The message text
     * @param level The level of the message (NORMAL, ERROR, etc.)
     */
    protected void reportMessage(String message, LogLevel level) {
        parentOperation.logWith(message, level);
    }

    /**
     * Passes the child operation registered under the given name to the consumer,
     * or logs an error if there is no such operation.
     * 
     * @param uri The name of the child operation
     * @param c The consumer to run on the child operation
     */
    protected void forChild(String uri, Consumer c) {
        // An unknown name is logged and the consumer is not run.
        OperationLogger o = (OperationLogger)childOperations.get(uri);

        if (o == null) {
            Logger.error(new NullPointerException("operation not found: " + uri), 
                "Operation {0} will NOT be ran", uri);
                return;
        }

        c.accept(o);
    }

    public static String userRolesNamespace(String dbName) {
        return dbName + ".$userRoles";
    }

    public static String oplogNamespace() {
        return ".$oplog";
    }

    public static String joinNamespace(String dbName, String collName) {
        return dbName + "." + collName;
    }

    /**
     * Only names starting with ".$" are reformatted: ".$oplog" becomes "Oplog", while
     * "db.$userRoles" is unchanged. Null becomes "".
     */
    public static String formatOperationName(String uri) {
        uri = Strings.nullToEmpty(uri).trim();

        if (!uri.startsWith(".$")) return uri;

        return StringUtils.capitalize(uri.substring(2));
    }
}
