/*
 * Lists the two kinds of change, each with a display description and a fixed numeric id.
 */
package app.sync.model;

public enum ChangeType {
    Delete("Delete", 0), Update("Update", 1);

    private final String description;
    private final int typeId;


    /**
     * The ids come from these arguments (Delete 0, Update 1), not from ordinal(), so reordering
     * the constants leaves the ids unchanged.
     */
    ChangeType(String description, int typeId) {
        this.description = description;
        this.typeId = typeId;
    }

    public String description() {
        return description;
    }

    public int getTypeId() {
        return this.typeId;
    }
}
