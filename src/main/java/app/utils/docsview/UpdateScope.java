package app.utils.docsview;

/**
 * Which documents an edit made in the documents view applies to.
 */
public enum UpdateScope {
    /**
     * Scopes widen from one document to the result set or the whole collection, optionally limited
     * by the field's presence.
     */
    CURRENT_DOCUMENT,
    RESULT_SET,
    RESULT_SET_WITH_FIELD_PRESENT,
    RESULT_SET_WITH_FIELD_NOT_PRESENT,
    ALL_DOCUMENTS,
    ALL_DOCUMENTS_WITH_FIELD_PRESENT,
    ALL_DOCUMENTS_WITH_FIELD_NOT_PRESENT
}
