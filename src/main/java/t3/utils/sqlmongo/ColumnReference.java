/*
 * Holds one column reference, with its table, name, alias and qualifier kept in final fields that
 * only the constructor assigns.
 */
package t3.utils.sqlmongo;

public class ColumnReference {
    public final TableReference table;
    public final String name;
    public final String alias;
    public final Qualifier qualifier;

    public ColumnReference(TableReference table, String name, String alias, Qualifier qualifier) {
        this.table = table;
        this.name = name;
        this.alias = alias;
        this.qualifier = qualifier;
    }
}
