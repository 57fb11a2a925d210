package app.utils;

import com.google.common.base.Throwables;
import org.apache.commons.lang3.StringUtils;

/**
 * Short, readable texts for errors, for dialogs and log lines.
 */
public final class ThrowableMessages {

    private ThrowableMessages() {
    }

    /** The error's message, or its class name when it has none. */
    public static String getMessage(final Throwable error) {
        if (error == null) {
            return "";
        }
        // A null, empty or whitespace-only message falls back to the simple class name, so a
        // non-null error never gives empty text.
        return StringUtils.isBlank(error.getMessage()) ? error.getClass().getSimpleName() : error.getMessage();
    }

    /** "ClassName: message" of the error, followed by the root cause's when that is another error. */
    public static String describe(final Throwable error) {
        if (error == null) {
            return "";
        }
        final String text = error.getClass().getSimpleName() + ": " + getMessage(error);
        final Throwable root = Throwables.getRootCause(error);
        // Example: an IOException wrapped in a RuntimeException gives "RuntimeException: msg
        // (IOException: cause)". An error without a cause is its own root and gives only the first
        // part.
        return root == error ? text : text + " (" + root.getClass().getSimpleName() + ": " + getMessage(root) + ")";
    }

    /** The prefix, a space when there is one, and the description of the error. */
    public static String describe(final String prefix, final Throwable error) {
        return StringUtils.isEmpty(prefix) ? describe(error) : prefix + " " + describe(error);
    }

    /** The prefix followed by the description of the error. */
    public static String format(final String prefix, final Throwable error) {
        // Unlike describe(prefix, error), no space is added, and a null prefix counts as "".
        return StringUtils.defaultString(prefix) + describe(error);
    }
}
