package t3.utils.mongoquery;

import java.util.Arrays;
import java.util.Objects;

/**
 * One step of a collection query, such as "find" or "aggregate", with its positional arguments.
 */
public class Stage {

    public static final String AGGREGATE = "aggregate";

    private final String name;
    private final Object[] arguments;

    public Stage(String name, Object... arguments) {
        this.name = name;
        // A null array, such as a bare null passed as the arguments, becomes empty, so the index
        // checks below hold.
        this.arguments = arguments == null ? new Object[0] : arguments;
    }

    public String getName() {
        return name;
    }

    /**
     * @return The argument at the given position if it has the given type, else {@code null}
     */
    public Object getArgument(int index, Class type) {
        // An out-of-range position gives null rather than throwing, and a null type accepts any
        // value.
        if (index < 0 || index >= arguments.length) {
            return null;
        }
        Object value = arguments[index];
        return type == null || type.isInstance(value) ? value : null;
    }

    /**
     * Replaces the argument at the given position.
     */
    public void setArgument(int index, Object value) {
        // Unlike getArgument, an index outside the array throws here.
        arguments[index] = value;
    }

    public boolean isAggregate() {
        return AGGREGATE.equals(name);
    }

    /**
     * @return A stage with the same name and a copy of the argument array
     */
    public Stage copy() {
        // Only the array is copied; the argument objects are shared with this stage.
        return new Stage(name, arguments.clone());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Stage)) {
            return false;
        }
        Stage other = (Stage) o;
        // deepEquals compares nested arrays by content; hashCode uses deepHashCode to match.
        return name.equals(other.name) && Arrays.deepEquals(arguments, other.arguments);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, Arrays.deepHashCode(arguments));
    }

    @Override
    public String toString() {
        return name + Arrays.deepToString(arguments);
    }
}
