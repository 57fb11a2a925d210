package t3.utils.users.model;

/**
 * A privilege action such as "find" or "insert", with the description the action table gives it.
 */
public class ActionType {

    private final String name;
    /**
     * Never null: setDescription turns null into "".
     */
    private String description = "";

    public ActionType(String name) {
        this.name = name;
    }

    public ActionType(String name, String description) {
        this.name = name;
        setDescription(description);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    /**
     * Actions are the same when their names are, so a privilege can be asked whether it allows one.
     */
    @Override
    public boolean equals(Object obj) {
        // The description is ignored, so hashCode must also stay based on the name alone.
        return obj instanceof ActionType && name.equals(((ActionType) obj).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
