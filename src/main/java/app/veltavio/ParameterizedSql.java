package app.veltavio;

import java.util.Collections;
import java.util.List;

import veltavio.tosql.SqlValue;

/**
 * Represents a parameterized SQL statement.
 *
 */
public interface ParameterizedSql {

    /**
     * Returns a new {@link BoundSql} with the parameters specified by {@code values} bound.
     */
    BoundSql bindList(List values);

    /**
     * Returns a new {@link BoundSql} with the parameters specified by {@code values} bound.
     */
    default BoundSql bind(SqlValue... values) {
        // List.of rejects null elements, so a null SqlValue throws before binding.
        return bindList(List.of(values));
    }

    default BoundSql bindEmpty() {
        return bindList(Collections.emptyList());
    }

    String toSqlString();
}
