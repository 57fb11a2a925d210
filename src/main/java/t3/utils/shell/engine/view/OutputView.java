package t3.utils.shell.engine.view;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import t3.utils.lang.analysis.context.EditorContext;
import t3.utils.shell.engine.ShellEngine;

/**
 * What an IntelliShell's output view (the console, or the error view) knows of the shell behind
 * it: the engine, and the extra completions offered in the view. A view is released when its tab
 * closes; it then offers no completions.
 */
public class OutputView implements EditorContext {
    protected final ShellEngine engine;
    /**
     * Starts as an empty list, so the view is never without a source and offers nothing until one
     * is set.
     */
    private volatile Supplier<List> completionSource = Collections::emptyList;
    /**
     * Volatile so a release is seen by other threads at once; the flag is never reset.
     */
    private volatile boolean released;

    public OutputView(ShellEngine engine) {
        this.engine = engine;
    }

    /** Gives the view's own completions, e.g. the console's helper commands. */
    public void setCompletionSource(Supplier<List> completionSource) {
        this.completionSource = completionSource;
    }

    public void release() {
        released = true;
    }
}
