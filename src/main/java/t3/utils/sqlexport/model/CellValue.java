package t3.utils.sqlexport.model;

import veltavio.tosql.SqlType;
import veltavio.tosql.SqlValue;
import veltavio.tosql.SqlValues;

/**
 * Cell which contains a value, which is scoped to a column.
 * A cell can not exist without an associated column.
 * A cell with null {@link SqlValue} is allowed.
 */
public class CellValue {

  private SqlValue value;
  private Column column;

  private CellValue(SqlValue value, Column column) {
    this.value = value;
    this.column = column;
  }

  public SqlValue getValue() {
    return value;
  }

  public Column getColumn() {
    return column;
  }

  @Override
  public String toString() {
    if (value == null) {
      return "(null)";
    } else if (value.getValue() == null) {
      return "(null)";
    }
    return value.getValue().toString();
  }

  /**
   * Gets the default (zero) cell value for the column.
   */
  public static CellValue defaultFor(Column column) {
    SqlType sqlType = column.getSqlType();
    // The inner SqlValue exists only to read the default for the type; the cell holds a new value
    // of that type.
    return new CellValue(new SqlValue(sqlType, new SqlValue(sqlType).getDefaultValue()), column);
  }

  public static CellValue of(SqlValue sqlValue, Column column) {
    return new CellValue(sqlValue, column);
  }

  public static CellValue ofValue(Object value, Column column) {
    // Converted to the column's SQL type; for a foreign key column that is the referenced primary
    // key's type.
    SqlValue sqlValue = SqlValues.toSqlValue(column.getSqlType(), value);
    return new CellValue(sqlValue, column);
  }
}
