package t3.utils.export.sqlimport;

import java.util.List;

/**
 * Source of the items shown in the column table.
 */
interface ColumnSource2 {
  List<? extends ImportItem> getColumns();
}
