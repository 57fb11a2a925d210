package app.utils.document;

import java.util.List;
import java.util.Optional;

/**
 * A field that holds other fields: an object (by name) or an array (by index).
 */
public abstract class DocumentNode extends DocumentField {

    protected DocumentNode(DocumentField parent, String name, FieldType type) {
        super(parent, name, type);
    }

    /** The name of this node, empty when it has none. */
    public Optional<String> getNodeName() {
        // Null and empty names both give an empty Optional, so callers test one case instead of
        // two.
        return name == null || name.isEmpty() ? Optional.empty() : Optional.of(name);
    }

    /** The child fields in order. */
    public abstract List<DocumentField> getFields();

    /** The child of the given name (for arrays: the index as text), or null. */
    public abstract DocumentField getField(String name);
}
