package t3.utils.shell.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pmw.tinylog.Logger;

import app.utils.TriConsumer;
import app.utils.connman.Connection2;
import app.utils.connman.StatusLogger;
import t3.core.ShellSpec;
import t3.utils.codec.command.ShellCommand;
import t3.utils.codec.command.ShellOutput;
import t3.utils.shell.ShellConfig;

/**
 * Runs IntelliShell scripts in a mongo shell process (mongosh or the legacy mongo shell, as the
 * shell configuration resolves it) connected to the connection's servers. Each command is written
 * to the shell's input followed by a print of an end marker; what the shell prints up to the
 * marker is the command's output.
 */
public class InteractiveShellEngine extends ShellEngine {
    /**
     * This matches only a line that is just "use name", with an optional semicolon. MULTILINE
     * finds it on any line of a command.
     */
    private static final Pattern USE = Pattern.compile("^\\s*use\\s+([^\\s;]+)\\s*;?\\s*$", Pattern.MULTILINE);
    /**
     * The count makes each marker unique, so a marker still in the output from an earlier,
     * interrupted command cannot end a later one.
     */
    private static final String END = "<<end of IntelliShell command %d>>";

    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private final AtomicInteger commandCount = new AtomicInteger();
    private volatile Process process;
    private volatile Writer input;
    private volatile boolean busy;
    private volatile boolean stopping;
    private volatile boolean exitedOnItsOwn;
    private volatile String databaseName;
    private String version;

    public InteractiveShellEngine(Connection2 client, String name, Runnable onTerminated, ShellSpec spec,
            Supplier<?> databaseSupplier) {
        super(client, name, onTerminated, spec, databaseSupplier);
    }

    @Override
    public void execute(StatusLogger logger) throws Exception {
        ShellConfig config = spec.getShellConfig();
        String path = config.resolvePath();
        databaseName = initialDatabase();
        version = config.getVersionString();
        logger.log("Starting " + path, false, null, false);
        ProcessBuilder builder = new ProcessBuilder(List.of(path, "--quiet",
                connection.getOptions().getConnectionString()));
        // Errors are merged into stdout, so they appear in the command's output in the order
        // printed.
        builder.redirectErrorStream(true);
        process = builder.start();
        input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(this::readOutput, "IntelliShell output of " + name);
        // As a daemon, the reader thread never keeps the JVM alive.
        reader.setDaemon(true);
        reader.start();
        stopping = false;
        exitedOnItsOwn = false;
        // The shell starts on the initial database by reassigning db. Double quotes in the name
        // are escaped so the string literal stays closed.
        write("db = db.getSiblingDB(\"" + databaseName.replace("\"", "\\\"") + "\")\n");
        logger.log("Shell started on database " + databaseName, false, null, false);
    }

    private void readOutput() {
        // The process is taken once, because shutdown sets the field to null while this thread is
        // still reading.
        Process running = process;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(running.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            Logger.debug(e, "Reading the shell's output");
        }
        // End of output without a shutdown means the shell died by itself. It is flagged for
        // restart, and listeners are told.
        if (!stopping) {
            exitedOnItsOwn = true;
            terminated();
        }
    }

    @Override
    public ShellOutput execute(ShellCommand command, Consumer<String> output, BooleanSupplier cancelled,
            TriConsumer<String, String, Throwable> errors) {
        StringBuilder text = new StringBuilder();
        String marker = String.format(END, commandCount.incrementAndGet());
        busy = true;
        try {
            // Lines left over from before this command, such as output of sendInput, would
            // otherwise count as its output.
            lines.clear();
            // The marker is printed after the command, so everything read before it belongs to
            // this command.
            write(command.getCommandText() + "\nprint(\"" + marker + "\")\n");
            Matcher use = USE.matcher(command.getCommandText());
            // The last "use" in the command wins. The name is taken from the text, so it changes
            // even if the switch fails in the shell.
            while (use.find()) {
                databaseName = use.group(1);
            }
            while (true) {
                if (cancelled.getAsBoolean()) {
                    // A cancelled command can't be stopped inside the shell. The process is killed
                    // and flagged for restart, and what was read so far is returned.
                    shutdown(true);
                    exitedOnItsOwn = true;
                    break;
                }
                // The 200 ms timeout means cancellation and a dead process are noticed within
                // about that long.
                String line = lines.poll(200, TimeUnit.MILLISECONDS);
                if (line == null) {
                    // The process is gone and every line has been read, so the marker will never
                    // come.
                    if (!isRunning() && lines.isEmpty()) {
                        break;
                    }
                    continue;
                }
                // The marker line itself is left out of the output.
                if (line.contains(marker)) {
                    break;
                }
                text.append(line).append('\n');
                output.accept(line + "\n");
            }
        } catch (IOException e) {
            errors.accept("IntelliShell", "Could not pass the command to the shell: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            busy = false;
        }
        ShellOutput result = new ShellOutput(text.toString(), null, databaseName);
        setLastOutput(result);
        return result;
    }

    /**
     * This is synchronized so a command and its marker can't interleave with text from sendInput.
     */
    private synchronized void write(String text) throws IOException {
        if (input == null) {
            throw new IOException("The shell is not running");
        }
        input.write(text);
        input.flush();
    }

    @Override
    public void sendInput(String text, boolean newLine) {
        try {
            write(newLine ? text + "\n" : text);
        } catch (IOException e) {
            Logger.warn(e, "Could not pass input to the shell");
        }
    }

    @Override
    public boolean isRunning() {
        Process current = process;
        return current != null && current.isAlive();
    }

    @Override
    public boolean isReady() {
        return isRunning() && !busy;
    }

    @Override
    public boolean needsRestart() {
        return exitedOnItsOwn;
    }

    @Override
    public String getShellVersion() {
        return version == null ? "" : version;
    }

    @Override
    public boolean isVersionKnown() {
        return version != null && !version.isEmpty();
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public void shutdown(boolean force) {
        Process current = process;
        if (current == null) {
            return;
        }
        // This is set first, so the reader thread, seeing the output end, does not call
        // terminated() a second time.
        stopping = true;
        // The field is cleared at once, so isRunning is false from here on.
        process = null;
        try {
            if (!force) {
                write("exit\n");
                // The shell gets up to 5 s to exit by itself. It is destroyed afterwards either
                // way.
                current.waitFor(5, TimeUnit.SECONDS);
            }
        } catch (IOException e) {
            Logger.debug(e, "Asking the shell to exit");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        current.destroyForcibly();
        input = null;
        terminated();
    }
}
