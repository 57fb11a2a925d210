/*
 * Four constants for export and import handling, ending with DEFAULT.
 */
package app.tasks;

enum ExportMode {
  IGNORES_ID_PROJECTED_OUT,
  EXPORTS_DATA,
  IMPORTS_DATA,
  DEFAULT;
}
