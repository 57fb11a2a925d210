package app.utils.document;

import java.util.ArrayList;
import java.util.List;

/**
 * An array: child fields addressed by index, each named by its index.
 */
public class ArrayField extends DocumentNode {

    protected List<DocumentField> items = new ArrayList<>();

    public ArrayField(String name) {
        super(null, name, FieldType.ARRAY);
    }

    /** An array with the given number of empty slots, to be filled by setElement. */
    public ArrayField(String name, int size) {
        this(name);
        for (int i = 0; i < size; i++) {
            items.add(null);
        }
    }

    @Override
    public List<DocumentField> getFields() {
        return items;
    }

    public List<DocumentField> getItems() {
        return items;
    }

    public List<DocumentField> getElements() {
        return items;
    }

    /** The value of an array field: its items, in order. */
    @Override
    public Object getValue() {
        return items;
    }

    /** The element values in order. */
    public List<Object> getValues() {
        List<Object> values = new ArrayList<>();
        for (DocumentField item : items) {
            values.add(item == null ? null : item.getValue());
        }
        return values;
    }

    @Override
    public DocumentField getField(String name) {
        return getElement(name);
    }

    /** The element at the index given as text, or null when the text is no index in range. */
    public DocumentField getElement(String index) {
        try {
            return get(Integer.parseInt(index));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The element at the index, or null when it is out of range. */
    public DocumentField getElement(int index) {
        return get(index);
    }

    public DocumentField findElement(String index) {
        return getElement(index);
    }

    public DocumentField get(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public int size() {
        return items.size();
    }

    /** True when no element is an object or array. */
    public boolean isFlat() {
        for (DocumentField item : items) {
            if (item instanceof DocumentNode) {
                return false;
            }
        }
        return true;
    }

    @Override
    public DocumentField getChild(String name) {
        return getElement(name);
    }

    @Override
    public List<DocumentField> getChildren() {
        List<DocumentField> children = new ArrayList<>();
        for (DocumentField item : items) {
            if (item != null) {
                children.add(item);
            }
        }
        return children;
    }

    @Override
    public int childCount() {
        return items.size();
    }

    @Override
    public boolean isCollection() {
        return true;
    }

    /** Appends the item, names it by its index and makes this its parent. */
    public void addItem(DocumentField item) {
        adopt(item);
        item.setName(Integer.toString(items.size()));
        items.add(item);
    }

    public void add(DocumentField item) {
        addItem(item);
    }

    public void addElement(DocumentField item) {
        addItem(item);
    }

    /** Puts the item at the index given as text, growing the array with empty slots as needed. */
    public void setElement(String index, DocumentField item) {
        int i = Integer.parseInt(index);
        while (items.size() <= i) {
            items.add(null);
        }
        adopt(item);
        item.setName(Integer.toString(i));
        items.set(i, item);
    }

    public DocumentField removeElement(int index) {
        return items.remove(index);
    }

    /** Puts the new field in the old one's place. */
    public void replace(DocumentField oldField, DocumentField newField) {
        int index = items.indexOf(oldField);
        if (index >= 0) {
            adopt(newField);
            newField.setName(Integer.toString(index));
            items.set(index, newField);
        }
    }

    /** Renames the elements by their positions, after a removal. */
    public void reindex() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null) {
                items.get(i).setName(Integer.toString(i));
            }
        }
    }

    /** A copy of this array and all fields below it. */
    @Override
    public DocumentField copy() {
        ArrayField copy = new ArrayField(name);
        copy.setMatchMode(getMatchMode());
        for (DocumentField item : items) {
            if (item == null) {
                copy.items.add(null);
            } else {
                copy.addItem(item.copy());
            }
        }
        return copy;
    }
}
