package t3.utils.shell.script.results;

import app.utils.results.ExecutionResult;
import t3.utils.codec.command.ShellOutput;

/**
 * A result that sends the shell's output on to another view instead of listing values; like the
 * find and aggregate redirects, it does not count against the result limit.
 */
public abstract class ShellRedirect extends ExecutionResult {

    /**
     * Only subclasses create redirects, each from the shell output it passes on.
     */
    protected ShellRedirect(ShellOutput shellOutput) {
        super(shellOutput);
    }
}
