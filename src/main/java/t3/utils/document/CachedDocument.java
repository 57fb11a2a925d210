package t3.utils.document;

import app.utils.document.Document2;
import app.utils.document.DocumentField;

/**
 * A copy of a document kept in a cache, stamped with the time it was made so that stale copies
 * can be told apart.
 */
public class CachedDocument extends Document2 {

    /**
     * Set when the instance is created, before the constructor copies the fields.
     */
    private final long cachedAt = System.currentTimeMillis();

    public CachedDocument(Document2 document) {
        super(document.getLabel(), document.getKeyPath());
        for (DocumentField field : document.getFields()) {
            // Each field goes through copy() rather than being shared with the source document.
            addField(field.copy());
        }
    }

    /** True when the copy was made more than the given number of milliseconds ago. */
    public boolean isOlderThan(long millis) {
        // The comparison is strict: at exactly millis the copy is not yet older.
        return System.currentTimeMillis() - cachedAt > millis;
    }
}
