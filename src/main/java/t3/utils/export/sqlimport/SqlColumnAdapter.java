/*
 * Presents an ImportItem as a PathFieldSpec by forwarding calls: the item name becomes the path,
 * its field type the type, and its target name the name.
 */
package t3.utils.export.sqlimport;

import t3.veltavio.options.PathFieldSpec;
import app.utils.document.FieldType;

/**
 * Exposes an ImportItem as a PathFieldSpec.
 */
class SqlColumnAdapter implements PathFieldSpec {
  final SqlImportPage owner;
  final ImportItem item;

  SqlColumnAdapter(SqlImportPage owner, ImportItem item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public String getPath() {
    return item.getName();
  }

  @Override
  public FieldType getType() {
    return item.getFieldType();
  }

  @Override
  public String getName() {
    return item.getTargetName();
  }
}
