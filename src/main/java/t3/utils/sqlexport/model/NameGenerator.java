/*
 * Produces identifiers and key names that fit a SQL dialect's length limits and avoid names
 * already in use. The limits start from the dialect builder created by the format, may be narrowed
 * by the limit methods, and are reset whenever the format changes. Casing is applied before the
 * dialect formats the name, and a numeric suffix is then added when the name is too long or
 * already taken.
 */
package t3.utils.sqlexport.model;

import java.util.Set;

import app.veltavio.SqlFormat;
import t3.veltavio.dialect.SqlDialect;

/** Helper class for creating unique table, column and key names for a SQL format.
 */
public class NameGenerator {

  private SqlFormat format;

  private int maxTableNameLength;
  private int maxColumnNameLength;

  private boolean lowerCase;
  private boolean upperCase;

  private SqlDialect statementBuilder;

  private static final String KEYNAME_NAMESPACE = "s3t_";
  private static final String KEYNAME_SUFFIX = "_";

  public NameGenerator(SqlFormat format) {
    this.format = format;
    this.lowerCase = false;
    this.upperCase = false;
    this.initFromFormat(format);
  }

  /**
   * Re-initialises from the format first, which creates a fresh dialect builder, then copies over
   * any narrowed limits and the case flags.
   */
  public NameGenerator(NameGenerator other)
  {
    this(other.format);
    this.maxTableNameLength = other.maxTableNameLength;
    this.maxColumnNameLength = other.maxColumnNameLength;
    this.lowerCase = other.lowerCase;
    this.upperCase = other.upperCase;
  }

  public NameGenerator copy() {
    return new NameGenerator(this);
  }

  /**
   * Resets both length limits to the new format's values, discarding earlier limit calls; the case
   * flags are kept.
   */
  public void setFormat(SqlFormat format) {
    this.format = format;
    this.initFromFormat(format);
  }

  protected void initFromFormat(SqlFormat format) {
    this.statementBuilder = format.createStatementBuilder();
    this.maxTableNameLength = statementBuilder.getMaxTableNameLength();
    this.maxColumnNameLength = statementBuilder.getMaxColumnNameLength();
  }

  public SqlFormat getFormat() {
    return format;
  }

  public void setLowerCase(boolean flag) {
    this.lowerCase = flag;
  }

  public void setUpperCase(boolean flag) {
    this.upperCase = flag;
  }

  /**
   * Can only narrow the limit: a value larger than the current one has no effect.
   */
  public void limitTableNameLength(int maxTableNameLength) {
    this.maxTableNameLength = Math.min(maxTableNameLength, this.maxTableNameLength);
  }

  public void limitColumnNameLength(int maxColumnNameLength) {
    this.maxColumnNameLength = Math.min(maxColumnNameLength, this.maxColumnNameLength);
  }

  public String uniqueTableName(String tableName, Set reservedNames) {
    return this.makeUnique(tableName, reservedNames, this.maxTableNameLength);
  }

  public String uniqueColumnName(String columnName, Set reservedNames) {
    return this.makeUnique(columnName, reservedNames, this.maxColumnNameLength);
  }

  private String formatIdentifier(String name) {
    return statementBuilder.toIdentifier(name);
  }

  /**
   * Lower case wins when both flags are set.
   */
  private String applyCase(String name) {
    if (lowerCase) {
      return name.toLowerCase();
    } else if (upperCase) {
      return name.toUpperCase();
    }
    return name;
  }

  private String makeUnique(String proposedName, Set reservedNames, int maxNameLength) {
    // Control and other non-printable characters are replaced by '?'
    proposedName = proposedName.replaceAll("\\p{C}", "?");

    String name = this.formatIdentifier(this.applyCase(proposedName));
    // Three characters are held back for the suffix, an underscore plus a serial such as _1.
    String effectiveName = name.substring(0, Math.min(name.length(), maxNameLength - 3));
    String ret = name;
    int serial = 0;
    // Worked example with a limit of 10: a formatted name of 16 characters keeps its first 7
    // characters plus _1, then _2 and so on while that name is reserved. A short name such as id
    // is returned unchanged unless it is reserved, in which case it becomes id_1.
    if (ret.length() > maxNameLength) {
      serial++;
      ret = effectiveName + KEYNAME_SUFFIX + serial;
    }
    while (reservedNames.contains(ret)) {
      serial++;
      ret = effectiveName + KEYNAME_SUFFIX + serial;
    }
    return ret;
  }

  public String makeKeyName(String referringTable, String publicKeyName, Set reservedNames) {
    String name = null;

    // With a table-name limit of 64, each part keeps at most 26 characters, so the key is at most
    // 4 + 26 + 1 + 26 + 2 = 59 characters while the serial stays one digit.
    int remainingLength = ((this.maxTableNameLength - 12) / 2);
    name = KEYNAME_NAMESPACE + referringTable.substring(0, Math.min(referringTable.length(), remainingLength)) + KEYNAME_SUFFIX + publicKeyName.substring(0, Math.min(publicKeyName.length(), remainingLength));

    int serial = 0;
    // Unlike makeUnique, a serial is always appended, starting at _0.
    String ret = name + KEYNAME_SUFFIX + serial;
    while (reservedNames.contains(ret)) {
      serial++;
      ret = name + KEYNAME_SUFFIX + serial;
    }
    return ret;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    NameGenerator that = (NameGenerator) o;

    if (maxTableNameLength != that.maxTableNameLength) return false;
    if (maxColumnNameLength != that.maxColumnNameLength) return false;
    if (lowerCase != that.lowerCase) return false;
    if (upperCase != that.upperCase) return false;
    // Formats are compared by identity, and the dialect builder is not compared.
    if (format != that.format) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = format.hashCode();
    result = 31 * result + maxTableNameLength;
    result = 31 * result + maxColumnNameLength;
    result = 31 * result + (lowerCase ? 1 : 0);
    result = 31 * result + (upperCase ? 1 : 0);
    return result;
  }
}
