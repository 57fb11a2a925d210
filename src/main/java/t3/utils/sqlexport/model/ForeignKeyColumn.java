/*
 * Models a column whose values point at another table's primary key. Its reported SQL type follows
 * that referenced key column rather than being fixed.
 */
package t3.utils.sqlexport.model;

import veltavio.tosql.SqlObject;
import veltavio.tosql.SqlType;

/**
 * Reference to a column in another table
 */
public class ForeignKeyColumn extends Column {

  private final SqlTable referencedTable;

  public ForeignKeyColumn(SqlTable table, String foreignKeyName, SqlTable referencedTable, SqlObject converter) {
    super(table, foreignKeyName, converter.getSqlType(), converter);
    this.referencedTable = referencedTable;
  }

  public SqlTable getReferencedTable() {
    return referencedTable;
  }

  public Column getReferencedColumn() {
    return referencedTable.getPrimaryKeyColumn();
  }

  /**
   * Returns null while the referenced table has no primary key. The type passed to the super
   * constructor from the converter is still what equals and hashCode compare.
   */
  @Override
  public SqlType getSqlType() {
    SqlType type = null;
    Column referencedColumn = this.getReferencedColumn();
    if (referencedColumn != null) {
      type = referencedColumn.getSqlType();
    }
    return type;
  }
}
