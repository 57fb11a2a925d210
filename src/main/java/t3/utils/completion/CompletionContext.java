package t3.utils.completion;

import java.util.List;

/**
 * What completion found at the caret of a script: the typed prefix, the dotted expression that
 * ends with it, where the caret is and the names that may be written there.
 */
public class CompletionContext {

    private final String prefix;
    private final String expressionBefore;
    private final int contextLocation;
    private final boolean callContext;
    private final List<CompletionElement> environmentElements;

    public CompletionContext(String prefix, String expressionBefore, int contextLocation, boolean callContext,
        List<CompletionElement> environmentElements) {
        this.prefix = prefix;
        this.expressionBefore = expressionBefore;
        this.contextLocation = contextLocation;
        this.callContext = callContext;
        this.environmentElements = environmentElements;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getExpressionBefore() {
        return expressionBefore;
    }

    /** The caret's offset in the completed script. */
    public int getContextLocation() {
        return contextLocation;
    }

    /** Whether a '(' follows the caret. */
    public boolean isCallContext() {
        return callContext;
    }

    public List<CompletionElement> getEnvironmentElements() {
        return environmentElements;
    }
}
