package t3.utils.shell.parse.model;

import java.util.Set;

/**
 * What reading a shell statement found out about it, as feature names: "function" for a
 * collection method call, "query-cursor" when it gives a find cursor, "command-cursor" when it
 * gives the cursor of an aggregation.
 */
public class ParseResult {
    private final Set<String> features;

    public ParseResult(Set<String> features) {
        // The set is kept as given, not copied, so later changes to it by the caller show here.
        this.features = features;
    }

    public Set<String> getFeatures() {
        return features;
    }
}
