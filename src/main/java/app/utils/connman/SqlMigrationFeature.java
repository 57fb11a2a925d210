/*
 * SQL migration features with readable toString text; OTHER takes the default branch, giving "This
 * feature".
 */
package app.utils.connman;

public enum SqlMigrationFeature {
    MIGRATION_TO_SQL,
    MIGRATION_FROM_SQL,
    SQL_IMPORT,
    SQL_EXPORT,
    OTHER;

    @Override
    public String toString(){
        return switch (this){
            case MIGRATION_TO_SQL -> "Migration to SQL";
            case MIGRATION_FROM_SQL -> "Migration from SQL";
            case SQL_IMPORT -> "SQL Import";
            case SQL_EXPORT -> "SQL Export";
            default -> "This feature";
        };
    }
}
