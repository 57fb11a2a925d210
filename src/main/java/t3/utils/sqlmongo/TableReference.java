package t3.utils.sqlmongo;

/**
 * A collection named in a query, with the alias it is given there (null when none).
 */
public class TableReference {
    public final String name;
    public final String alias;

    public TableReference(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    /** The name its columns are qualified with: the alias, or the name. */
    public String getQualifiedName() {
        // For FROM orders o this is o. Without an alias it is orders.
        return alias != null ? alias : name;
    }
}
