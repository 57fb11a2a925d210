/*
 * Builds the editable column list for a source table and can lay saved field specs over it.
 * fromColumns makes one selected ImportColumn per table column, marks key columns and resolves
 * each field type from the SQL column; mergeTypes starts from that list and applies the saved
 * specs, matched by path.
 */
package t3.utils.export.sqlimport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import app.veltavio.SqlTypeMapping;
import t3.veltavio.options.PathFieldSpec;
import t3.veltavio.schema.SourceTable;
import app.utils.CommonUtils;

/**
 * Editable import columns built from the columns of a source table.
 */
class ColumnSet implements ImportItemSource {
  private final List<ImportColumn> columns;

  private ColumnSet(List<ImportColumn> columns) {
    this.columns = columns;
  }

  @Override
  public List<ImportColumn> getColumns() {
    // Returns a new list, so callers cannot reorder or shrink the set, though they share the same
    // mutable ImportColumn objects.
    return new ArrayList<>(columns);
  }

  static ColumnSet mergeTypes(SourceTable table, List<PathFieldSpec> columnTypes) {
    ColumnSet columns = ColumnSet.fromColumns(table);
    Map<String, PathFieldSpec> typeMap = CommonUtils.indexBy(columnTypes, PathFieldSpec::getPath);
    // With a saved spec at path qty named quantity, column qty keeps qty as its source name but
    // takes the spec's type and the target name quantity; a column with no matching spec keeps its
    // resolved type and is unchecked.
    for (ImportColumn column : columns.columns) {
      PathFieldSpec fieldSpec = typeMap.get(column.getName());
      if (fieldSpec == null) {
        column.setSelected(false);
      } else {
        column.setFieldType(fieldSpec.getType());
        column.setTargetName(fieldSpec.getName());
      }
    }
    return columns;
  }

  static ColumnSet fromColumns(SourceTable table) {
    // Putting the key names in a set turns each column's key check into a hash lookup.
    Set<String> pkColumns = new HashSet<>(table.getPrimaryKeyColumns());
    List<ImportColumn> tableColumns = table
        .getColumns().stream()
        .map(
            column
                -> new ImportColumn(
                    true,
                    pkColumns.contains(column.getName()),
                    column.getName(),
                    column.getSourceColumn(),
                    column.getName(),
                    SqlTypeMapping.resolveFieldType(column, SqlTypeMapping.ALL_FIELD_TYPES)))
        .collect(Collectors.toList());
    return new ColumnSet(tableColumns);
  }
}
