package t3.veltavio.model;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A table (or view) on a SQL server, as its metadata lists it: where it lives, its name and type,
 * and the names of its columns.
 */
public class Table {

    private final String catalog;
    private final String schema;
    private final String name;
    private final String type;
    private final List<String> columnNames;

    public Table(String catalog, String schema, String name, String type, List<String> columnNames) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
        // A null list becomes an empty one, so getColumnNames never returns null.
        this.columnNames = columnNames == null ? Collections.emptyList() : columnNames;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    /**
     * The table type the server reports, e.g. "TABLE" or "VIEW".
     */
    public String getType() {
        return type;
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    /**
     * Two tables are equal when catalog, schema, name and type agree.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Table other = (Table) o;
        // Column names do not count, so the same table listed with and without its columns
        // compares equal.
        return Objects.equals(catalog, other.catalog) && Objects.equals(schema, other.schema)
                && Objects.equals(name, other.name) && Objects.equals(type, other.type);
    }

    @Override
    public int hashCode() {
        // These must be the same four fields as in equals.
        return Objects.hash(catalog, schema, name, type);
    }

    @Override
    public String toString() {
        // Names are written unquoted, and a null catalog or schema is left out, e.g.
        // "public.orders".
        StringBuilder sb = new StringBuilder();
        if (catalog != null) {
            sb.append(catalog).append('.');
        }
        if (schema != null) {
            sb.append(schema).append('.');
        }
        return sb.append(name).toString();
    }
}
