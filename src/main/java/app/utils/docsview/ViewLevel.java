package app.utils.docsview;

import java.util.Optional;

import app.utils.document.FieldType;

/**
 * One level of a {@link ViewLevelPath}: a field name and, when known, the type expected there.
 */
public class ViewLevel {

    final String name;
    final FieldType type;

    public ViewLevel(String name, FieldType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /**
     * The type this level holds, empty when any type is allowed.
     */
    public Optional<FieldType> getType() {
        return Optional.ofNullable(type);
    }

    /**
     * Same as getType and findType: only the declared type, never one worked out from data.
     */
    public Optional<FieldType> getExpectedType() {
        return getType();
    }

    public Optional<FieldType> findType() {
        return getType();
    }

    @Override
    public String toString() {
        // Gives the name alone, or the name, a colon and the type when a type is set.
        return type == null ? name : name + ":" + type;
    }
}
