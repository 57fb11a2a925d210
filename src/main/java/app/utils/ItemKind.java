package app.utils;

/**
 * The name of a kind of item in the singular and plural, such as "script" and "scripts".
 */
public class ItemKind {

    private final String name;
    private final String pluralName;

    public ItemKind(String name, String pluralName) {
        this.name = name;
        this.pluralName = pluralName;
    }

    /**
     * The singular name, which also identifies the kind.
     */
    public String value() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public String getPluralName() {
        return pluralName;
    }

    @Override
    public String toString() {
        return name;
    }
}
