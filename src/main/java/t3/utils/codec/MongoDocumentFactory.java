package t3.utils.codec;

import app.utils.DocumentFactory;
import t3.utils.store.IdFormat;

/**
 * The document factory of MongoDB connections. The byte order of legacy binary UUIDs that the
 * documents it makes use is set for the whole application by {@link #configure(IdFormat)} when
 * the settings change.
 */
public class MongoDocumentFactory implements DocumentFactory {

    /**
     * Volatile, so a change from the settings is seen by every thread that makes documents.
     */
    private static volatile IdFormat uuidFormat = IdFormat.RAW;

    /**
     * Sets the byte order of legacy binary UUIDs for the documents made from now on.
     */
    public static void configure(IdFormat format) {
        // Null resets the order to RAW rather than storing null.
        uuidFormat = format == null ? IdFormat.RAW : format;
    }
}
