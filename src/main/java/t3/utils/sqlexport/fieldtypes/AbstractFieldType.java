/*
 * Wraps one FieldType so field types can be compared, hashed and printed as objects. Two wrappers
 * are equal exactly when they hold the same FieldType, whatever their subclass, because the check
 * uses instanceof on the base type.
 */
package t3.utils.sqlexport.fieldtypes;

import app.utils.document.FieldType;

public abstract class AbstractFieldType {


    private final FieldType fieldType;

    public AbstractFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    @Override
    public String toString() {
        return fieldType.toEnumString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AbstractFieldType)) return false;
        AbstractFieldType that = (AbstractFieldType) o;
        return fieldType == that.fieldType;
    }

    @Override
    public int hashCode() {
        return fieldType.hashCode();
    }
}
