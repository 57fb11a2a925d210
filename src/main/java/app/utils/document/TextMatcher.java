package app.utils.document;

/**
 * Matches a search pattern against the rendered text of a field; the result is whatever the
 * search needs (a flag, a list of matches).
 */
@FunctionalInterface
public interface TextMatcher {

    /**
     * The result is typed Object so each search picks its own result; callers cast it.
     */
    Object apply(String pattern, String text);
}
