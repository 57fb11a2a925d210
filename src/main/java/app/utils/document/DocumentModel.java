package app.utils.document;

import java.util.List;

import t3.utils.codec.DocumentConverter;

/**
 * Holds the field tree of an array (or document) shown in a view.
 */
public class DocumentModel {

    private final DocumentNode root;

    public DocumentModel(DocumentNode root) {
        this.root = root;
    }

    public DocumentNode getRoot() {
        return root;
    }

    /** A container of the root document (empty when the root is an array), named after the root. */
    public DocumentContainer getRootDocument() {
        DocumentContainer container = DocumentContainer.of(root.getName());
        // Only a Document2 root is added, so any other root leaves the container empty.
        if (root instanceof Document2) {
            container.add((Document2) root);
        }
        return container;
    }

    /** The array's element values (for a document: its field values) as BSON values. */
    public List getValues() {
        if (root instanceof ArrayField) {
            return DocumentConverter.toList((ArrayField) root);
        }
        // Any root that is not an ArrayField must be an ObjectField, or the cast fails; the values
        // are copied into a new list.
        return new java.util.ArrayList<>(DocumentConverter.toDocument((ObjectField) root).values());
    }
}
