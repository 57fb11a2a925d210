package app.utils.document;

import java.util.List;

import org.bson.types.ObjectId;

import app.utils.ValueFormatter;
import t3.utils.codec.DocumentConverter;

/**
 * A whole document: the root object of a field tree. Its key field (normally _id) identifies it;
 * a label or title names it in views, and a compared document is linked to its counterpart.
 */
public class Document2 extends ObjectField {

    private String keyPath = "_id";
    private String label;
    private String title;
    private String parentName;
    private Object key;

    public Document2() {
        super(null, "", FieldType.DOCUMENT);
        // The root is its own document. Fields adopted below it receive this document through
        // adopt.
        this.bNI = this;
    }

    /** An empty placeholder document shown under the given label, keyed by the given path. */
    public Document2(String label, String keyPath) {
        this();
        this.label = label;
        this.keyPath = keyPath;
    }

    public String getKeyPath() {
        return keyPath;
    }

    /** The key field, found by the key path. */
    public DocumentField getField() {
        // The key path is split on dots. For example, "meta.key" resolves field key inside meta.
        // An unresolved path gives null.
        return resolve(keyPath);
    }

    public DocumentField getIdField() {
        // This always looks up "_id", whatever the key path is.
        return getField("_id");
    }

    @Override
    public DocumentField findIdField() {
        return getIdField();
    }

    public Object getId() {
        DocumentField id = getIdField();
        return id == null ? null : id.getValue();
    }

    /** The stored value of this document's _id, as the encoder gives it. */
    public Object encode(t3.utils.mongo.ValueEncoder encoder) {
        return encoder.encodeField(getIdField());
    }

    /** Sets the _id value, adding the _id field in first place when there is none. */
    public void setId(Object id) {
        DocumentField idField = getIdField();
        if (idField == null) {
            // Index 0 keeps _id in first place. The field type is derived from the value, as it is
            // in the else branch.
            insert(0, new DocumentField("_id", DocumentField.typeOf(id), id));
        } else {
            idField.setValue(id);
            idField.setFieldType(DocumentField.typeOf(id));
        }
    }

    public String getIdAsString() {
        Object id = getId();
        return id == null ? null : id.toString();
    }

    /** The key set by setKey, else the value of the key field. */
    public Object getKey() {
        // A non-null key from setKey wins, and setKey(null) falls back to the key field.
        if (key != null) {
            return key;
        }
        DocumentField keyField = getField();
        return keyField == null ? null : keyField.getValue();
    }

    /** Gives the document a key of its own, such as its formatted _id, to pair it by. */
    public void setKey(Object key) {
        this.key = key;
    }

    /** The key field as the given formatter shows it, or null when there is no key field. */
    public Object getFormattedKey(ValueFormatter formatter) {
        DocumentField key = getField();
        return key == null ? null : formatter.format(key);
    }

    /** Puts a new ObjectId field of the given name in first place. */
    public void createId(String idName) {
        insert(0, new DocumentField(idName, FieldType.OBJECT_ID, new ObjectId()));
    }

    /** The top-level fields, or with recursive set every field of the document. */
    public List<DocumentField> listFields(boolean recursive) {
        return getFields(recursive);
    }

    /** Links this document to the one it is compared with. */
    public void linkTo(Document2 other) {
        // The link goes one way only; other is not linked back.
        setCounterpart(other);
    }

    public void setDiffType(DiffType diffType) {
        // This is stored as the match mode, so getMatchMode and getDiffType return the same value.
        setMatchMode(diffType);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    /** The document's content as an org.bson.Document. */
    public org.bson.Document getContent() {
        return DocumentConverter.toDocument(this);
    }

    /** A document with the same key path, label and title but no fields. */
    public Document2 emptyCopy() {
        // A key given through setKey, the counterpart and the match mode are not carried over.
        Document2 copy = new Document2(label, keyPath);
        copy.title = title;
        copy.parentName = parentName;
        return copy;
    }

    @Override
    public DocumentField copy() {
        // The copy starts as a Document2 with its own self-reference, so fields copied into it are
        // adopted into that document.
        Document2 copy = emptyCopy();
        copyInto(copy);
        return copy;
    }
}
