/*
 * Holds one table row as a map from Column to CellValue, and can merge itself with another row
 * when the columns they share hold equal values.
 */
package t3.utils.sqlexport.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Data row of a table in the data model.
 * Not thread-safe.
 */
public class Row {

  /** Cell values of this row, keyed by {@link Column}. */
  private final Map columnValues;

  public Row(Map columnValues) {
    this.columnValues = columnValues;
  }

  public Map getColumnValues() {
    return columnValues;
  }

  /**
   * Scans the cells for the one whose column is the table's primary-key instance, and returns null
   * when there is none.
   */
  public CellValue getPrimaryKeyValue() {
    return (CellValue) this.columnValues.values().stream().filter(cell -> {
      return ((CellValue) cell).getColumn().isPrimaryKey();
    }).findFirst().orElse(null);
  }


  final Row mergeWith(Row otherRow) {
    if (otherRow == null) {
      // nothing to merge
      return this;
    }
    Map otherColumnValues = otherRow.getColumnValues();
    Set existingColumns = this.columnValues.keySet();
    Set additionalColumns = otherColumnValues.keySet();
    // Intersection: the columns both rows contain; only these are checked for conflicts.
    Set uniqueColumnNames = new HashSet(existingColumns);
    uniqueColumnNames.retainAll(additionalColumns);
    boolean compatible = true;
    for (Iterator it = uniqueColumnNames.iterator(); it.hasNext(); ) {
      Column column = (Column) it.next();
      CellValue cellValue = (CellValue) this.columnValues.get(column);
      CellValue otherCellValue = (CellValue) otherColumnValues.get(column);
      if (! otherCellValue.getValue().equals(cellValue.getValue())) {
        compatible = false;
        break;
      }
    }
    // Example: {id=1, name=a} merged with {id=1, age=3} gives {id=1, name=a, age=3}, while merging
    // with {id=2} conflicts on id and yields null. Rows that share no column always merge.
    Map newColumnValues = new HashMap(this.columnValues);
    if (compatible) {
      newColumnValues.putAll(otherColumnValues);
    } else {
      return null;
    }
    return new Row(newColumnValues);
  }

  @Override
  public String toString() {
    return "Row{" +
            "columnValues=" + columnValues +
            '}';
  }
}
