package app.utils;

import java.util.ArrayList;
import java.util.List;

import app.utils.document.Document2;
import app.utils.document.DocumentField;

/**
 * Reads the fields of a document.
 */
public final class DocumentFields {

    private DocumentFields() {
    }

    /**
     * The names of the document's top-level fields, in document order.
     */
    public static List<String> fieldNames(Document2 document) {
        List<String> names = new ArrayList<>();
        // Embedded documents are not descended into, so nested field names never appear.
        for (DocumentField field : document.getFields()) {
            names.add(field.getName());
        }
        return names;
    }
}
