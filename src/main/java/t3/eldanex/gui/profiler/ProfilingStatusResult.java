package t3.eldanex.gui.profiler;

import t3.eldanex.gui.profiler2.ProfilerFilterInspector;

/**
 * The user's profiler privileges (ViewFlags bits) and the database's profiling state as read, or
 * the error that reading them gave.
 */
class ProfilingStatusResult {

    /**
     * The error result has status 0 and no profiling info; check hasError before using either.
     */
    final byte profilingStatus;
    final ProfilerFilterInspector profilingInfo;
    private final Throwable error;

    ProfilingStatusResult(byte profilingStatus, ProfilerFilterInspector profilingInfo) {
        this.profilingStatus = profilingStatus;
        this.profilingInfo = profilingInfo;
        this.error = null;
    }

    ProfilingStatusResult(Throwable error) {
        this.profilingStatus = 0;
        this.profilingInfo = null;
        this.error = error;
    }

    boolean hasError() {
        return error != null;
    }

    Throwable getError() {
        return error;
    }
}
