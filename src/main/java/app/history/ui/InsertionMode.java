/*
 * Chooses between one resolution for all documents and caller-supplied key sets.
 */
package app.history.ui;

enum InsertionMode {
    APPLY_TO_ALL,
    ONE_BY_ONE
}
