/*
 * Puts connection arguments from ConnectionArguments.prepareConnectionArgs ahead of the caller's
 * arguments before starting the process. The Runnable returned with them is registered to run when
 * the process terminates, or is run straight away if starting fails.
 */
package app.tool;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;

import app.utils.connman.Connection3;

/**
 * Executable that prepends extra connection arguments and runs their cleanup
 * when the process could not be started
 *
 */
public abstract class ElevatedExecutable extends Executable {

    /**
     * {@inheritDoc}
     */
    protected ElevatedExecutable(final String path, final String version) throws ToolUnavailableException {
        super(path, version);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ToolProcess startProcess(final Connection3 connection, final List program) throws ToolUnavailableException {

        final List fullProgram = new ArrayList(program.size() + 2);
        // The Pair's first element is the cleanup Runnable and its second the argument list that
        // is put first.
        final Pair<Runnable, List> processSSLInfo = ConnectionArguments.prepareConnectionArgs(
                this, connection, false);
        fullProgram.addAll(processSSLInfo.getSecond());
        fullProgram.addAll(program);
        boolean started = false;
        try {
            final ToolProcess ToolProcess = super.startProcess(connection, fullProgram);
            ToolProcess.onTermination(processSSLInfo.getFirst());
            started = true;
            return ToolProcess;
        } finally {
            // started becomes true only after onTermination has registered the cleanup, so if
            // super.startProcess or onTermination throws, the cleanup runs here instead and is not
            // lost.
            if (!started) {
                processSSLInfo.getFirst().run();
            }
        }
    }
}
