package app.veltavio;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * A table of a SQL server as the mapping editor names it: catalog and schema (either may be null)
 * and the table's name.
 */
public final class TableRef {

    private final String catalog;
    private final String schema;
    private final String name;

    public TableRef(String catalog, String schema, String name) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
    }

    /**
     * @return The same table with blank parts made null, so that references read from different
     *         metadata calls compare equal
     */
    public TableRef resolve() {
        // Parts are also trimmed: " dbo " becomes "dbo", and "" becomes null.
        return new TableRef(StringUtils.trimToNull(catalog), StringUtils.trimToNull(schema), StringUtils.trimToNull(name));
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

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TableRef)) {
            return false;
        }
        TableRef other = (TableRef) o;
        // Parts are compared as stored, so an unresolved "" and null are not equal.
        return Objects.equals(catalog, other.catalog) && Objects.equals(schema, other.schema) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(catalog, schema, name);
    }

    @Override
    public String toString() {
        // The catalog is left out, so references that differ only by catalog print the same. A
        // null name prints "null".
        return (schema == null ? "" : schema + ".") + name;
    }
}
