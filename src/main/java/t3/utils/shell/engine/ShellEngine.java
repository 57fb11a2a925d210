package t3.utils.shell.engine;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import app.utils.TriConsumer;
import app.utils.connman.Connection2;
import app.utils.connman.StatusLogger;
import t3.core.ShellSpec;
import t3.utils.codec.command.ShellCommand;
import t3.utils.codec.command.ShellOutput;

/**
 * Runs the commands of one IntelliShell against its connection. The engine is started once with
 * {@link #execute(StatusLogger)}, then runs one command at a time with
 * {@link #execute(ShellCommand, Consumer, BooleanSupplier, TriConsumer)}, and is stopped with
 * {@link #shutdown(boolean)}; the callback given at creation runs when it stops.
 */
public abstract class ShellEngine {
    protected final Connection2 connection;
    protected final String name;
    protected final ShellSpec spec;
    private final Runnable onTerminated;
    private final Supplier<?> databaseSupplier;
    /**
     * Volatile so a value written on one thread is seen by the others without locking; the three
     * fields are written one by one, not as a single unit.
     */
    private volatile ShellOutput lastOutput;
    private volatile boolean bookmarked;
    private volatile String unbookmarkedScript;

    /**
     * @param databaseSupplier gives the database the shell starts in; null or a null value for
     *            "test", as in the mongo shell
     */
    protected ShellEngine(Connection2 connection, String name, Runnable onTerminated, ShellSpec spec,
            Supplier<?> databaseSupplier) {
        this.connection = connection;
        this.name = name;
        this.onTerminated = onTerminated;
        this.spec = spec;
        this.databaseSupplier = databaseSupplier;
    }

    /** Starts the shell; progress and failures go to the logger. */
    public abstract void execute(StatusLogger logger) throws Exception;

    /**
     * Runs one command and returns what it printed (and the find or aggregate it hands back to be
     * run by the application).
     *
     * @param output gets the printed text as it comes
     * @param cancelled polled while running; true stops the command
     * @param errors gets a title, a text and the cause of failures that need the user's attention
     */
    public abstract ShellOutput execute(ShellCommand command, Consumer<String> output, BooleanSupplier cancelled,
            TriConsumer<String, String, Throwable> errors);

    /** Passes text to the running shell, as if typed. */
    public abstract void sendInput(String text, boolean newLine);

    public abstract boolean isRunning();

    /** Running and not busy with a command. */
    public abstract boolean isReady();

    /** The version of the shell that runs the commands, e.g. "mongosh 2.2.0". */
    public abstract String getShellVersion();

    /** Whether the shell already told its version. */
    public abstract boolean isVersionKnown();

    /** Stops the shell; forced, it doesn't wait for the running command. */
    public abstract void shutdown(boolean force);

    /** Whether the shell stopped on its own and has to be started again. */
    public boolean needsRestart() {
        // The base engine never asks to be restarted; only engines that can stop on their own
        // report true.
        return false;
    }

    public HostInfo getHostInfo() {
        return HostInfo.of(connection);
    }

    /** Host names the shell uses in place of the servers' own (host:port to host:port); none here. */
    public Optional<Map<String, String>> getHostLookup() {
        return Optional.empty();
    }

    /** The state completion and parsing need: the current database and the connection's name. */
    public Map<String, Object> getShellContext() {
        // A new map is built on each call, so callers may add to it without changing the engine.
        Map<String, Object> context = new HashMap<>();
        context.put("db", getDatabaseName());
        context.put("connection", connection.getDisplayName());
        return context;
    }

    /** The database the shell uses now. */
    public abstract String getDatabaseName();

    public ShellOutput getLastOutput() {
        return lastOutput;
    }

    protected void setLastOutput(ShellOutput output) {
        lastOutput = output;
    }

    /** The script last run is saved as a bookmark. */
    public void markBookmarked() {
        // The saved script is cleared, so only a run that was not bookmarked keeps one.
        bookmarked = true;
        unbookmarkedScript = null;
    }

    /** The script last run, not saved as a bookmark. */
    public void markNotBookmarked(String script) {
        bookmarked = false;
        unbookmarkedScript = script;
    }

    protected String initialDatabase() {
        // A null supplier, a null value or empty text all give "test". For example, a supplier
        // giving "sales" gives "sales", and one giving "" gives "test". toString() is used, so any
        // object that prints a database name works.
        Object db = databaseSupplier == null ? null : databaseSupplier.get();
        return db == null || db.toString().isEmpty() ? "test" : db.toString();
    }

    protected void terminated() {
        // The callback is optional; without one, stopping has no further effect here.
        if (onTerminated != null) {
            onTerminated.run();
        }
    }
}
