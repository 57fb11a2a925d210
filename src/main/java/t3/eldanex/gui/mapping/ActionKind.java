package t3.eldanex.gui.mapping;

/**
 * The edits the mapping editor's schema view offers on its selection.
 */
enum ActionKind {
    /** Attach another dataset to the selection's join by a one-to-one relationship. */
    ADD_ONE_TO_ONE,
    /** Add a field holding a column's value to the selected object. */
    ADD_FINAL_FIELD,
    /** Make an empty array hold a column's values. */
    SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY,
    /** Add an array of a linked table's rows to the selected object. */
    ADD_ARRAY_FIELD,
    /** Make an empty array hold arrays of a further linked table. */
    SET_ARRAY_AS_CONTENT_OF_ARRAY,
    /** Add an embedded object to the selected object. */
    ADD_OBJECT_FIELD,
    /** Make an empty array hold objects. */
    SET_OBJECT_AS_CONTENT_OF_ARRAY,
    /** Edit the selected field (its column, or an array's relationship). */
    EDIT,
    /** Rename the selected field. */
    RENAME,
    /** Empty the selected array. */
    CLEAR_ARRAY,
    /** Remove the selected fields. */
    REMOVE_MULTIPLE_FIELDS,
    /** Remove the selected field. */
    REMOVE_ONE_FIELD,
    /** Move the selected field up in its object. */
    MOVE_FIELD_UP,
    /** Move the selected field down in its object. */
    MOVE_FIELD_DOWN
}
