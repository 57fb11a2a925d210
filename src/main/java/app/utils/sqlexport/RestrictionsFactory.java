package app.utils.sqlexport;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlFormat;
import t3.utils.sqlexport.model.NameGenerator;

/**
 * Builds restriction objects from different sources.
 */
public class RestrictionsFactory {

  /**
   * Builds a restriction object from a SQL format if assuming defaults.
   *
   * @param format the SQL specification
   * @return the resulting restriction object
   */
  public static NameGenerator forFormat(SqlFormat format) {
    // A null metadata argument yields a generator carrying only the format's defaults.
    return fromMetadata(format, null);
  }

  /**
   * Builds a restriction object from database metadata
   *
   * @param metadata the database metadata
   * @return the resulting restriction object
   */
  public static NameGenerator fromMetadata(
      SqlFormat format, DatabaseMetaData metadata) {
    NameGenerator restrictions = new NameGenerator(format);
    // Reads limits and identifier case from JDBC, where a zero length means no limit or unknown.
    // The values are passed on unchanged.
    if (metadata != null) {
      try {
        int tableNameLimit = metadata.getMaxTableNameLength();
        restrictions.limitTableNameLength(tableNameLimit);
        int columnNameLimit = metadata.getMaxColumnNameLength();
        restrictions.limitColumnNameLength(columnNameLimit);
        boolean lowerCase = metadata.storesLowerCaseIdentifiers();
        restrictions.setLowerCase(lowerCase);
        boolean upperCase = metadata.storesUpperCaseIdentifiers();
        restrictions.setUpperCase(upperCase);
      } catch (SQLException ex) {
        Logger.error(ex, "Error reading SQL restrictions from database metadata.");
      }
    }
    return restrictions;
  }
}
