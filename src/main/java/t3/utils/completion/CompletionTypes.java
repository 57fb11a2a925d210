package t3.utils.completion;

import java.util.Set;

/**
 * Element types of script completion that are called, so that their proposals may insert only
 * the name in front of an already written '('.
 */
public final class CompletionTypes {

    public static final Set<String> CALLABLE_TYPES =
        Set.of("function", "local function", "method", "constructor");

    private CompletionTypes() {
    }
}
