/*
 * Holds no members; the private constructor prevents creating instances.
 */
package t3.utils.export.sqlimport;

class SqlImportHelper {
  private SqlImportHelper() {}
}
