/*
 * Wraps a document's _id value as a key whose equality and hash depend only on the value's string
 * form, so ids that print alike compare equal. Keys come from a Document's _id, from a Document2's
 * field value, or from text parsed by ValueCodec, and toDisplayString formats the value back
 * through the same codec.
 */
package app.restore.key;

import java.util.Objects;

import org.bson.Document;

import t3.utils.codec.ValueCodec;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import t3.utils.jsoneditor.InvalidJsonException;

public class DocumentKey {

    private final Object value;

    private DocumentKey(Object value) {
        this.value = value;
    }

    public static DocumentKey of(Object object) {
        return new DocumentKey(object);
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        if (getClass() != obj.getClass()) {
            // An object of another class is compared by toString on both sides rather than
            // rejected outright.
            return this.toString().equals(obj.toString());
        }

        DocumentKey other = (DocumentKey) obj;
        // Comparing string forms means, for example, ids of different Java types still match when
        // their toString results are equal.
        return Objects.equals(value.toString(), other.value.toString());
    }

    @Override
    public int hashCode() {
        // Hashes the same string form that equals compares, so keys that are equal always hash
        // alike in HashSet and HashMap.
        return Objects.hash(value.toString());
    }

    public static DocumentKey fromRecord(Document2 document2) {
        return new DocumentKey(document2.getField().getValue());
    }

    public static DocumentKey fromDocument(Document document) {
        return new DocumentKey(document.get("_id"));
    }

    public static DocumentKey fromString(String string) {
        try {
            DocumentField documentField = ValueCodec.parseField(string, true);
            return new DocumentKey(documentField.getValue());
        } catch (InvalidJsonException e) {
            // The checked parse failure is rethrown unchecked, so callers see a RuntimeException
            // wrapping InvalidJsonException.
            throw new RuntimeException(e);
        }
    }

    public String toDisplayString() {
        return ValueCodec.formatValue(value);
    }
}
