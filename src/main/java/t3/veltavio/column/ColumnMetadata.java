package t3.veltavio.column;

/**
 * A column of a SQL table as the server describes it: its name and the kind of value it holds.
 */
public class ColumnMetadata {

    private final String name;
    private final ColumnType type;

    /**
     * The type is as ColumnType.fromJdbc maps it, and neither argument is checked for null.
     */
    public ColumnMetadata(String name, ColumnType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public ColumnType getType() {
        return type;
    }
}
