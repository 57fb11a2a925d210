package t3.utils.sql.mongo;

import java.util.regex.Pattern;

/**
 * Rules for collection names in the SQL text.
 */
public final class CollectionNameRules {

    private static final Pattern PLAIN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_$]*");

    private CollectionNameRules() {
    }

    /** Whether the name can be written in SQL as it is; other names need [brackets]. */
    public static boolean isPlainName(String name) {
        return name != null && PLAIN_NAME.matcher(name).matches();
    }
}
