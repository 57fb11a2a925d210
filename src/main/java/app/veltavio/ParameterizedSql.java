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
     * Returns a new {@link SqlCommand} with the parameters specified by {@code values} bound.
     */
    SqlCommand bindList(List values);

    /**
     * Returns a new {@link SqlCommand} with the parameters specified by {@code values} bound.
     */
    default SqlCommand bind(SqlValue... values) {
        // List.of rejects null elements, so a null SqlValue throws before binding.
        return bindList(List.of(values));
    }

    default SqlCommand bindEmpty() {
        return bindList(Collections.emptyList());
    }

    String toSqlString();
}
