/*
 * Keeps a table's columns both as an ordered list, which fixes their output order, and as a map by
 * name for lookup; insertColumn and the removal methods keep the two in step. New ordinary columns
 * get names made unique against the existing ones by the schema's NameGenerator, reached through
 * the owning database. A table therefore needs a database and schema before columns are added.
 * Foreign-key columns and primary-key selection reuse the same insertion and ordering rules.
 */
package t3.utils.sqlexport.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import veltavio.tosql.SqlObject;
import veltavio.tosql.SqlType;

/**
 * Represents a table of the target SQL
 */
public class SqlTable {
  private final String name;
  private final Database database;
  private final List columns;
  private final Map columnsByName;
  private Column primaryKeyColumn;

  public SqlTable(Database database, String name) {
    this.name = name;
    this.database = database;
    this.columns = new ArrayList();
    this.columnsByName = new HashMap();
  }

  public String getName() {
    return name;
  }

  public Database getDatabase() {
    return database;
  }

  public List getColumns() {
    return columns;
  }

  public Column getColumn(String name) {
    return (Column) this.columnsByName.get(name);
  }

  /**
   * Places the column after the current last one by default. For an empty table that column is
   * null, which inserts at index 0.
   */
  public Column addColumn(String name, SqlType type, SqlObject converter) {
    return this.addColumn(name, type, converter, this.getLastColumn());
  }

  public Column addColumn(String name, SqlType type, SqlObject converter, Column afterColumn) {
    // rename column when necessary
    String uniqueName = this.generateColumnName(name);
    // The column is built with the generated name, which may differ from the requested one, so
    // callers should read the returned column's name.
    Column column = new Column(this, uniqueName, type, converter);

    this.insertColumn(column, afterColumn);

    return column;
  }

  public Column removeColumn(String name) {
    // The list is only changed when a column was registered under that name.
    Column column = (Column) this.columnsByName.remove(name);
    if (column != null) {
      this.columns.remove(column);
    }
    return column;
  }

  private String generateColumnName(String propName) {
    return this.getDatabase().getSchema().getNameGenerator()
            .uniqueColumnName(propName, this.columnsByName.keySet());
  }

  private Column getLastColumn() {
    Column column = null;
    if (! this.columns.isEmpty()) {
      column = (Column) this.columns.get(this.columns.size() - 1);
    }
    return column;
  }

  private void insertColumn(Column column, Column afterColumn) {
    if (afterColumn == null) {
      // A null afterColumn means first position, not last.
      this.columns.add(0, column);
    } else {
      int index = this.columns.indexOf(afterColumn);
      if ((index >= 0) && (index < this.columns.size())) {
        this.columns.add(index + 1, column);
      } else {
        this.columns.add(column);
      }
    }
    this.columnsByName.put(column.getName(), column);
  }

  public Column removeColumn(Column column) {
    String key = column.getName();
    Column mappedColumn = (Column) this.columnsByName.get(key);

    // Identity check, so a different column object that merely shares the name is left in place
    // and null is returned.
    if ((mappedColumn != null) && (mappedColumn == column)) {
      return this.removeColumn(key);
    }
    return null;
  }

  public Column getPrimaryKeyColumn() {
    return this.primaryKeyColumn;
  }

  /**
   * Succeeds only for the exact instance registered under its name. That column is moved to index
   * 0 and replaces any earlier primary key; otherwise false is returned and nothing changes.
   */
  public boolean setPrimaryKeyColumn(Column column) {
    String key = column.getName();
    Column mappedColumn = (Column) this.columnsByName.get(key);
    if ((mappedColumn != null) && (mappedColumn == column)) {

      // Move the column
      this.columns.remove(mappedColumn);
      this.columns.add(0, mappedColumn);
      this.primaryKeyColumn = mappedColumn;
      return true;
    }
    return false;
  }

  public Column addForeignKey(String keyName, SqlTable referencedTable, SqlObject converter) {
    return this.addForeignKey(keyName, referencedTable, this.getLastColumn(), converter);
  }

  public Column addForeignKey(String keyName, SqlTable referencedTable, Column afterColumn, SqlObject converter) {
    // keyName is used as given, not passed through the name generator as ordinary column names
    // are.
    ForeignKeyColumn foreignKeyColumn = new ForeignKeyColumn(this, keyName, referencedTable, converter);
    this.insertColumn(foreignKeyColumn, afterColumn);
    return foreignKeyColumn;
  }

  /**
   * Collects the referenced tables of all foreign-key columns. Since SqlTable equality uses only
   * the name, tables with the same name count once.
   */
  public Set getReferencedTables() {
    Set tables = new java.util.HashSet();
    for (Iterator it = this.getColumns().iterator(); it.hasNext(); ) {
      Column column = (Column) it.next();

      // Extract any foreign key referenced table of this table
      if (column.isForeignKey()) {
        tables.add(((ForeignKeyColumn) column).getReferencedTable());
      }

    }
    return tables;
  }

  public void removeFromDatabase() {
    this.getDatabase().removeTable(this);
  }

  /**
   * For example, a database whose qualified name is shop and a table orders give shop.orders;
   * without a database the result is just orders.
   */
  public String getQualifiedName() {
    StringBuilder sb = new StringBuilder();
    if (this.database != null) {
      sb.append(this.database.getQualifiedName());
      sb.append(".");
    }
    sb.append(this.name);
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    SqlTable sqlTable = (SqlTable) o;

    if (!name.equals(sqlTable.name)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public String toString() {
    return "SqlTable{"
            + "name='" + name + '\''
            + ", database=" + database
            + ", columns=" + columns
            + ", primaryKeyColumn=" + primaryKeyColumn
            + '}';
  }
}
