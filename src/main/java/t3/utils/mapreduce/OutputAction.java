package t3.utils.mapreduce;

/**
 * Where a map-reduce job puts its results: returned inline, or written to a collection that is
 * replaced, merged into, or reduced into.
 */
public enum OutputAction {
    INLINE("Returns the results without writing them to a collection."),
    REPLACE("Replaces the output collection with the results."),
    MERGE("Merges the results into the output collection; a result replaces a document with the same key."),
    REDUCE("Reduces each result with the document of the same key in the output collection.");

    private final String help;

    OutputAction(String help) {
        this.help = help;
    }

    public String getHelp() {
        return help;
    }

    /** The name the mapReduce command uses for the action, e.g. "merge". */
    @Override
    public String toString() {
        // The lower-case name, e.g. "merge", is the key of the command's out document; fromString
        // compares against it.
        return name().toLowerCase();
    }

    /** The action with the name (any case), or null for an unknown or missing name. */
    public static OutputAction fromString(String name) {
        for (OutputAction action : values()) {
            // Compared ignoring case, so "MERGE" and "Merge" also match; a null name matches
            // nothing.
            if (action.toString().equalsIgnoreCase(name)) {
                return action;
            }
        }
        return null;
    }
}
