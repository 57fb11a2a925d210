/*
 * Lists the kinds of generated SQL statement, each with its SQL keyword text as the display name.
 */
package app.utils.sqlexport;

public enum StatementType {
    CREATE_TABLE("CREATE TABLE"),
    ALTER_TABLE("ALTER TABLE"),
    DROP_TABLE("DROP TABLE"),
    INSERT_INTO("INSERT INTO"),
    ;

    private final String displayName;

    StatementType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
