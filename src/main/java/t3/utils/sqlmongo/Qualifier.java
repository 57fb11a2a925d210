package t3.utils.sqlmongo;

/**
 * The prefix that ties a column to its collection, e.g. o in o.total.
 */
public class Qualifier {
    public final String name;

    public Qualifier(String name) {
        this.name = name;
    }

    /** The column name with this prefix. */
    public String qualify(String column) {
        // For name o and column total this gives o.total. A null name gives null.total.
        return name + "." + column;
    }

    @Override
    public String toString() {
        return name;
    }
}
