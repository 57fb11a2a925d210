/*
 * Groups rows for one table and offers lookup by primary-key value through an index built on first
 * use. It can also merge with another record for the same table, combining rows whose shared
 * columns agree.
 */
package t3.utils.sqlexport.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Collection of {@link Row} instances to be appended to a table.
 */
public class TableRecord  {

  private final SqlTable table;

  private final List rows;
  private Map rowsByKey;

  public TableRecord(SqlTable table, List rows) {
    this.table = table;
    // The list is wrapped read-only, but it is a view, so changes made through the caller's
    // original list still show.
    this.rows = java.util.Collections.unmodifiableList(rows);
    this.rowsByKey = null;
  }

  public SqlTable getTable() {
    return table;
  }

  public List getRows() {
    return rows;
  }

  public Row findRow(CellValue value) {
    // Built on the first lookup and reused afterwards.
    if (this.rowsByKey == null) {
      this.rowsByKey = this.buildIndex();
    }
    return (Row) this.rowsByKey.get(value.getValue());
  }

  private Map buildIndex() {
    Map rowIndex = new java.util.HashMap();
    for (Iterator it = this.rows.iterator(); it.hasNext(); ) {
      Row row = (Row) it.next();
      CellValue cellValue = row.getPrimaryKeyValue();
      // Every row must have a primary-key cell here. When rows have equal key values, only the
      // last one stays indexed.
      rowIndex.put(cellValue.getValue(), row);
    }
    return rowIndex;
  }


  final TableRecord merge(TableRecord other) {
    if (! this.table.equals(other.getTable())) {
      return null;
    }
    List mergedRows = new ArrayList(this.rows);
    List otherRows = other.getRows();
    for (Iterator oit = otherRows.iterator(); oit.hasNext();) {
      Row otherRow = (Row) oit.next();
      boolean merged = false;
      // Only the original rows are merge targets, so unmatched rows appended earlier are not
      // merged with later ones. One incoming row may merge into several existing rows.
      for (int i = 0; i < this.rows.size(); i++) {
        Row mergedRow = (Row) mergedRows.get(i);
        Row result = mergedRow.mergeWith(otherRow);
        if (result != null) {
          mergedRows.set(i, result);
          merged = true;
        }
      }
      if (! merged) {
        mergedRows.add(otherRow);
      }
    }
    return new TableRecord(this.table, mergedRows);
  }

  private TableRecord append(TableRecord other) {
    if (! this.table.equals(other.getTable())) {
      return null;
    }
    // Plain concatenation with no merging of matching rows; returns null when the tables differ.
    List union = new java.util.ArrayList();
    List otherRows = other.getRows();
    union.addAll(this.rows);
    union.addAll(otherRows);
    return new TableRecord(this.table, union);
  }

  @Override
  public String toString() {
    return "TableRecord{" +
            "table='" + table.getName() + '\'' +
            ", rows=" + rows.size() + '\'' +
            '}';
  }
}
