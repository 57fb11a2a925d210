package app.tool;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

import org.pmw.tinylog.Logger;

/**
 * A running process of an external tool, started from the tool's process builder. Its output
 * (standard output and error merged) is read through {@link #getInputStream()}.
 */
public class ToolProcess {

    private final Executable executable;
    private final Process process;

    ToolProcess(Executable executable, ProcessBuilder builder) throws ToolUnavailableException {
        this.executable = executable;
        try {
            this.process = builder.start();
        } catch (IOException e) {
            throw new ToolUnavailableException("Could not start " + executable.getRootPath() + ": " + e.getMessage(), e);
        }
    }

    public InputStream getInputStream() {
        return process.getInputStream();
    }

    public boolean hasExited() {
        return !process.isAlive();
    }

    /** The exit code of the process, or -1 while it runs. */
    public int getExitCode() {
        return process.isAlive() ? -1 : process.exitValue();
    }

    /** Closes the streams to and from the process. */
    public void close() {
        try {
            process.getOutputStream().close();
            process.getInputStream().close();
        } catch (IOException e) {
            Logger.debug(e, "Closing the streams of {} failed", executable.getRootPath());
        }
    }

    /**
     * Runs the action once the process has ended, on a background thread; at once if it already
     * has.
     */
    public void onTermination(Runnable action) {
        CompletableFuture<Process> exit = process.onExit();
        exit.whenComplete((p, e) -> {
            try {
                action.run();
            } catch (RuntimeException ex) {
                Logger.warn(ex, "Clean-up after {} failed", executable.getRootPath());
            }
        });
    }

    /**
     * Ends the process, forcibly if it does not end on request.
     */
    public void terminate() {
        process.destroy();
        try {
            if (!process.waitFor(2, java.util.concurrent.TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            process.destroyForcibly();
        }
    }
}
