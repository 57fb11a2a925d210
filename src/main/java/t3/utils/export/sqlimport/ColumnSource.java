/*
 * Presents a fixed list of field specs as read-only ImportItems, wrapping each spec in a new
 * ColumnItem on every getColumns call, so the items are not kept between calls.
 */
package t3.utils.export.sqlimport;

import java.util.List;
import java.util.stream.Collectors;

import t3.veltavio.options.PathFieldSpec;

/**
 * Shows the given field specs as read-only items.
 */
class ColumnSource implements ImportItemSource {
  private final List<PathFieldSpec> columns;

  public ColumnSource(List<PathFieldSpec> columns) {
    this.columns = columns;
  }

  @Override
  public List<? extends ImportItem> getColumns() {
    return columns.stream().map(c -> new ColumnItem(this, c)).collect(Collectors.toList());
  }

  static ColumnSource wrap(List<PathFieldSpec> columns) {
    return new ColumnSource(columns);
  }
}
