/*
 * Describes one column of an SqlTable: its name, SQL type, the converter that produces its values
 * and its owning table. Primary-key status is not stored here but read from the table. Removal is
 * handed to the table, so the table keeps sole control of its column list.
 */
package t3.utils.sqlexport.model;

import veltavio.tosql.SqlObject;
import veltavio.tosql.SqlType;

/**
 * Model meta information of a database column.
 */
public class Column {

  private final String name;
  private final SqlType type;

  private final SqlTable table;
  private final SqlObject converter;

  public Column(SqlTable table, String name, SqlType type, SqlObject converter) {
    this.name = name;
    this.type = type;
    this.table = table;
    this.converter = converter;
  }

  public String getName() {
    return name;
  }

  public SqlType getSqlType() {
    return type;
  }

  public SqlObject getConverter() {
    return converter;
  }

  public SqlTable getTable() {
    return table;
  }


  /**
   * Identity check: only the exact instance the table holds as its primary key counts, not an
   * equal column.
   */
  public boolean isPrimaryKey() {
    return (this.getTable().getPrimaryKeyColumn() == this);
  }

  public boolean isForeignKey() {
    return (this instanceof ForeignKeyColumn);
  }

  public void removeFromTable() {
    this.getTable().removeColumn(this);
  }

  /**
   * For example, column id in a table whose qualified name is db.users yields db.users.id followed
   * by the type in parentheses; without a table only the name and type appear.
   */
  public String describe() {
    StringBuilder sb = new StringBuilder();
    if (this.table != null) {
      sb.append(this.table.getQualifiedName());
      sb.append(".");
    }
    sb.append(this.name);
    sb.append(" (");
    sb.append(this.type);
    sb.append(")");
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Column column = (Column) o;

    if (!name.equals(column.name)) return false;
    if (!table.equals(column.table)) return false;
    if (type != column.type) return false;

    return true;
  }

  /**
   * Leaves the table out, which stays consistent with equals because equal columns always share
   * name and type.
   */
  @Override
  public int hashCode() {
    int result = name.hashCode();
    result = 31 * result + type.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "SqlColumn{"
            + "name='" + name + '\''
            + ", type=" + type
            + ", table='" + table.getName()+ '\''
            + '}';
  }
}
