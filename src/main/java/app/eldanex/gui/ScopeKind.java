/*
 * Scope kinds, including a modifiable collection variant and NONE.
 */
package app.eldanex.gui;

public enum ScopeKind {
    COLLECTION, VIEW, BUCKET, COLLECTION_MODIFIABLE, NONE
}
