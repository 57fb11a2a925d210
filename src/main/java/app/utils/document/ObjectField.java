package app.utils.document;

import java.util.ArrayList;
import java.util.List;

/**
 * An embedded document: named child fields in insertion order.
 */
public class ObjectField extends DocumentNode {

    protected List<DocumentField> fields = new ArrayList<>();

    public ObjectField(String name) {
        this(null, name, FieldType.OBJECT);
    }

    public ObjectField(DocumentField parent, String name, FieldType type) {
        super(parent, name, type);
    }

    @Override
    public List<DocumentField> getFields() {
        return fields;
    }

    /** The child fields, and with recursive set all fields below them too (depth first). */
    public List<DocumentField> getFields(boolean recursive) {
        if (!recursive) {
            return new ArrayList<>(fields);
        }
        List<DocumentField> all = new ArrayList<>();
        for (DocumentField field : fields) {
            all.add(field);
            if (field instanceof ObjectField) {
                all.addAll(((ObjectField) field).getFields(true));
            } else if (field instanceof ArrayField) {
                for (DocumentField item : ((ArrayField) field).getItems()) {
                    all.add(item);
                    if (item instanceof ObjectField) {
                        all.addAll(((ObjectField) item).getFields(true));
                    }
                }
            }
        }
        return all;
    }

    /** The child fields, as a new list. */
    public List<DocumentField> asList() {
        return new ArrayList<>(fields);
    }

    @Override
    public DocumentField getField(String name) {
        for (DocumentField field : fields) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        // A dotted path (the Reschema operations' "a.b") names a field below a child.
        return name != null && name.indexOf('.') > 0 ? resolve(name) : null;
    }

    /** The value of the named child, or null when there is none. */
    public Object getValue(String name) {
        DocumentField field = getField(name);
        return field == null ? null : field.getValue();
    }

    public boolean hasField(String name) {
        return getField(name) != null;
    }

    public boolean hasChild(String name) {
        return hasField(name);
    }

    public boolean containsField(String name) {
        return hasField(name);
    }

    public String getFullName() {
        return getFullPath();
    }

    @Override
    public DocumentField getChild(String name) {
        return getField(name);
    }

    @Override
    public List<DocumentField> getChildren() {
        return new ArrayList<>(fields);
    }

    @Override
    public int childCount() {
        return fields.size();
    }

    @Override
    public boolean isCollection() {
        return true;
    }

    /** Appends the field and makes this its parent. */
    public void addField(DocumentField field) {
        adopt(field);
        fields.add(field);
    }

    public void add(DocumentField field) {
        addField(field);
    }

    public void addChild(ObjectField child) {
        addField(child);
    }

    /** Puts the field at the given position and makes this its parent. */
    public void insert(int index, DocumentField field) {
        adopt(field);
        fields.add(index, field);
    }

    public boolean remove(DocumentField field) {
        return fields.remove(field);
    }

    public boolean removeField(DocumentField field) {
        return remove(field);
    }

    public boolean removeChild(ObjectField child) {
        return remove(child);
    }

    /** Removes the named child; returns it, or null when there was none. */
    public DocumentField remove(String name) {
        DocumentField field = getField(name);
        if (field != null && !fields.remove(field) && name.indexOf('.') > 0) {
            DocumentField owner = getField(name.substring(0, name.lastIndexOf('.')));
            if (owner instanceof ObjectField) {
                ((ObjectField) owner).fields.remove(field);
            }
        }
        return field;
    }

    /** Puts the named field (the _id) first, as documents are stored; the field is kept. */
    public void excludeField(String name) {
        moveToFront(name);
    }

    /** Moves the named child to the first position, if present. */
    public void moveToFront(String name) {
        DocumentField field = getField(name);
        if (field != null) {
            fields.remove(field);
            fields.add(0, field);
        }
    }

    /** A copy of this object and all fields below it. */
    @Override
    public DocumentField copy() {
        ObjectField copy = new ObjectField(null, name, type);
        copyInto(copy);
        return copy;
    }

    protected void copyInto(ObjectField copy) {
        copy.value = value;
        copy.setMatchMode(getMatchMode());
        for (DocumentField field : fields) {
            copy.addField(field.copy());
        }
    }
}
