package app.utils.sqlexport;

/**
 * The properties of a migration-to-SQL export unit whose changes the unit reports to its
 * listeners.
 */
public enum ExportSetting {
    SourceDatabase,
    SourceCollection,
    TargetDatabase,
    TargetFilePath,
    MongoSchemaMapping,
    IncludeInJob,
    PyloField
}
