/*
 * Names each column of the action log table together with the Java type it maps to, and holds the
 * SQL that creates that table; callers get the SQL column name through getColumnName.
 */
package app.sync.model;

public enum ActionLogColumn {
    actionId("action_id", Long.class),
    time("time", String.class),
    count("count", Integer.class),
    totalLength("total_length", Long.class),
    operationType("operation_type", Integer.class),
    operationStatus("operation_status", String.class);

    private final String name;
    private Class javaClassType;

    ActionLogColumn(String name, Class javaClassType){
        this.name = name;
        this.javaClassType = javaClassType;
    }
    /**
     * Returns the snake_case SQL name, not the constant's own name: totalLength gives
     * "total_length".
     */
    public String getColumnName(){
        return this.name;
    }
    /**
     * The $table_name token is not replaced anywhere in this enum, so a caller must substitute a
     * real table name before running the statement.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS $table_name (" +
            "action_id INTEGER, " +
            "time TEXT, " +
            "count INTEGER, " +
            "total_length INTEGER, " +
            "operation_type TEXT, " +
            "operation_status TEXT)";
}
