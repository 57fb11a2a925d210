package t3.eldanex.gui.index.model;

import org.bson.Document;

import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.ObjectField;
import t3.utils.codec.DocumentConverter;

/**
 * The index that the index editor works on, as an index description (listIndexes form): its key
 * fields, name, options and collation. The editor's panels change it in place.
 */
public class IndexModel {

    private static final String KEY = "key";
    private static final String COLLATION = "collation";

    private final Document2 description;

    public IndexModel(Document2 description) {
        this.description = description == null ? new Document2() : description;
    }

    /** The whole description, as the index is created from it. */
    public Document2 getDescription() {
        return description;
    }

    /** The key fields, in key order. */
    public ObjectField getKeyFields() {
        DocumentField keys = description.getField(KEY);
        return keys instanceof ObjectField ? (ObjectField) keys : new ObjectField(KEY);
    }

    /** Replaces the key fields. */
    public void setDefinition(Document2 keys) {
        ObjectField field = new ObjectField(description, KEY, app.utils.document.FieldType.OBJECT);
        for (DocumentField key : keys.getFields()) {
            field.getFields().add(new DocumentField(field, key.getName(), key.getFieldType(), key.getValue()));
        }
        replace(KEY, field);
    }

    /** The custom collation, or null when the index has none. */
    public ObjectField getCollation() {
        DocumentField collation = description.getField(COLLATION);
        return collation instanceof ObjectField ? (ObjectField) collation : null;
    }

    /** Sets the custom collation; null removes it. */
    public void setCollation(Document collation) {
        if (collation == null) {
            replace(COLLATION, null);
            return;
        }
        ObjectField field = DocumentConverter.toStrictObject(collation);
        field.setName(COLLATION);
        replace(COLLATION, field);
    }

    private void replace(String name, DocumentField field) {
        DocumentField old = description.getField(name);
        int position = old == null ? -1 : description.getFields().indexOf(old);
        if (old != null) {
            description.getFields().remove(old);
        }
        if (field != null) {
            field.setParent(description);
            if (position >= 0) {
                description.getFields().add(position, field);
            } else {
                description.getFields().add(field);
            }
        }
    }
}
