/*
 * Conflict status of a ConflictItem, NOT_DEFINED until checked.
 */
package app.history.ui;

public enum ConflictState {
    NOT_DEFINED,
    NO_CONFLICTS,
    CONFLICTS_EXIST,
}
