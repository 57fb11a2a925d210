package app.utils;

import java.util.Objects;

/**
 * A command-line option of an external tool: its flag, such as "--db", and its value, or none.
 * Two options are equal when flag and value are.
 */
public class ServiceType {

    private final String flag;
    private final String value;

    public ServiceType(String flag) {
        this(flag, null);
    }

    public ServiceType(String flag, String value) {
        this.flag = flag;
        this.value = value;
    }

    public String getName() {
        return flag;
    }

    public String getFlag() {
        return flag;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        // Both flag and value take part, and two nulls are equal, so "--db" with no value differs
        // from "--db test".
        return o instanceof ServiceType && Objects.equals(flag, ((ServiceType) o).flag)
                && Objects.equals(value, ((ServiceType) o).value);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal options hash alike.
        return Objects.hash(flag, value);
    }

    @Override
    public String toString() {
        // A flag without a value prints alone as "--db". With a value it prints as "--db test".
        return value == null ? flag : flag + " " + value;
    }
}
