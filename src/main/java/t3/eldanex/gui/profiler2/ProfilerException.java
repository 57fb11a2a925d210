package t3.eldanex.gui.profiler2;

/**
 *
 * @description The class of exceptions that Profiler throws.
 */

public class ProfilerException extends IllegalArgumentException {

    private ProfilerMessage profilerError;

    /**
     * Constructs an exception
     */
    public ProfilerException(ProfilerMessage profilerError) {
        // Only the long message becomes the exception text; the short part stays reachable through
        // getProfilerError.
        super(profilerError.getMessage());

        this.profilerError = profilerError;
    }

    /**
     * Returns the error code
     *
     * @return the error code
     */
    public ProfilerMessage getProfilerError() {
        return profilerError;
    }

}
