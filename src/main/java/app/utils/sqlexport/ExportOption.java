package app.utils.sqlexport;

/**
 * The properties of a migration-to-SQL job whose changes the job reports to its listeners.
 */
public enum ExportOption {
    ExportUnits,
    SourceConnectionId,
    ExportToServer,
    TargetConnectionId,
    TargetDirectoryPath,
    TargetSqlFormat,
    Pylo
}
