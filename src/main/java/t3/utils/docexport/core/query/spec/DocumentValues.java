package t3.utils.docexport.core.query.spec;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.utils.document.Document2;
import t3.utils.codec.DocumentConverter;

/**
 * Reads the values of a document for tabular export formats: the top-level field names, and the
 * value at a dotted path.
 */
public final class DocumentValues {

    private DocumentValues() {
    }

    public static Document toBson(Document2 document) {
        return DocumentConverter.toDocument(document);
    }

    public static List<String> fieldNames(Document document) {
        return new ArrayList<>(document.keySet());
    }

    /**
     * @return The value at the dotted path, or null when a part of the path is missing
     */
    public static Object valueAt(Document document, String path) {
        Object current = document;
        for (String part : path.split("\\.")) {
            if (current instanceof Document) {
                current = ((Document) current).get(part);
            } else if (current instanceof List && part.matches("\\d+")) {
                List list = (List) current;
                int index = Integer.parseInt(part);
                current = index < list.size() ? list.get(index) : null;
            } else {
                return null;
            }
        }
        return current;
    }

    /**
     * Nested documents and arrays are written as JSON; other values as their text.
     */
    public static String toText(Object value) {
        if (value instanceof Document) {
            return ((Document) value).toJson();
        }
        if (value instanceof List) {
            return new Document("v", value).toJson().replaceFirst("^\\{\\s*\"v\"\\s*:\\s*", "").replaceFirst("\\s*}$", "");
        }
        return String.valueOf(value);
    }
}
