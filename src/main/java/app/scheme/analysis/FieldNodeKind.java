package app.scheme.analysis;

/**
 * What a field node of the analysis tree stands for: a named field of a document, one position of
 * an array, or the summary over all elements of an array.
 */
public enum FieldNodeKind {
    /** A field of a document, addressed by its name. */
    FIELD,
    /** The elements at one position of an array, named by the index. */
    ARRAY_ELEMENT,
    /** All elements of an array together ("[*]"). */
    ARRAY_ELEMENTS_SUMMARY
}
