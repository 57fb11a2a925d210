package t3.utils.mongo;

import org.bson.Document;

/**
 * Reads the outcome of a database command from its reply.
 */
public final class ResultChecker {

    private ResultChecker() {
    }

    /**
     * True when the reply's "ok" field is 1 (or true); a missing reply or field is a failure.
     */
    public static boolean isOk(Document reply) {
        if (reply == null) {
            return false;
        }
        Object ok = reply.get("ok");
        if (ok instanceof Number) {
            // Any number type counts, e.g. 1, 1L or 1.0; 0 or 0.5 fail.
            return ((Number) ok).doubleValue() == 1.0;
        }
        // Among other types only Boolean true passes; the string "1" fails.
        return Boolean.TRUE.equals(ok);
    }
}
