/*
 * Lists the kinds of operation, each with a readable label; the constant names are what
 * Operation.toMap writes and parse reads back.
 */
package t3.eldanex.gui.operations;

public enum OperationType {
    ADD("Add"),
    CHANGE_TYPE("Change type"),
    INSERT_RELATIONSHIP("Insert relationship"),
    EXTRACT_ARRAY("Extract array"),
    UNWIND("Unwind");

    public final String description;

    OperationType(String description) {
        this.description = description;
    }
}
