package t3.veltavio.schema;

/**
 * A column of a source table of a SQL import, as the server describes it: its name and its SQL
 * type. The import's column table shows it as text.
 */
public class SourceColumn {

    private final String name;
    private final String sqlType;

    /**
     * Neither value is checked. Only a null type is handled, by toString.
     */
    public SourceColumn(String name, String sqlType) {
        this.name = name;
        this.sqlType = sqlType;
    }

    public String getName() {
        return name;
    }

    public String getSqlType() {
        return sqlType;
    }

    /**
     * The name followed by the SQL type, e.g. "id (INT)"; just the name when the type is unknown.
     */
    @Override
    public String toString() {
        return sqlType == null ? name : name + " (" + sqlType + ")";
    }
}
