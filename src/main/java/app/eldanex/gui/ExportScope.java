/*
 * Export scopes, each with a redacted variant, plus ALL.
 */
package app.eldanex.gui;

enum ExportScope {
    ADDITIONAL_INFO,
    ADDITIONAL_INFO_REDACTED,
    COLLECTION,
    COLLECTION_REDACTED,
    DATABASE,
    DATABASE_REDACTED,
    SERVER,
    SERVER_REDACTED,
    ALL;

}
