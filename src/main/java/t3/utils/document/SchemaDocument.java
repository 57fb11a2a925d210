package t3.utils.document;

import app.utils.document.Document2;
import app.utils.document.DocumentField;

/**
 * The schema of a collection as a scan finds it: a document whose field tree holds every field
 * seen in the scanned documents, each with its types. A Reschema reads its source fields from it.
 */
public class SchemaDocument extends Document2 {

    /**
     * The field at the given dotted path (e.g. address.city), or null when the schema has none.
     */
    public DocumentField findField(String path) {
        // The path is passed unchanged, dots included, to the inherited resolve.
        return resolve(path);
    }
}
