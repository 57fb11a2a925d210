/*
 * Update kinds; CaptureManager.start maps each one to its own converter.
 */
package app.capture;

public enum UpdateType {
    FieldRemove,
    FieldUpdate,
    FieldRename,
    ArrayFieldInsert,
    ArrayFieldRemove,
    ArrayFieldRename,
    Some,
    SomeQuery
}
