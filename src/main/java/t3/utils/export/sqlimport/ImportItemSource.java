package t3.utils.export.sqlimport;

import java.util.List;

/**
 * Source of the items shown in the column table.
 */
interface ImportItemSource {
  List<? extends ImportItem> getColumns();
}
