/*
 * Lets the user edit the target name in a table cell. Only editable items accept edits, and the
 * new text is written only into ImportColumn items, after which the owner syncs its columns and
 * updates its state.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.TableViewer;

import t3.utils.widgets.EditingSupportBase;

class TargetNameEditingSupport extends EditingSupportBase {
  final SqlImportPage owner;

  TargetNameEditingSupport(SqlImportPage owner, TableViewer viewer) {
    super(viewer);
    this.owner = owner;
  }

  protected Object getValue(Object element) {
    return ((ImportItem) element).getTargetName();
  }

  protected void setValue(Object element, Object value) {
    if (element instanceof ImportColumn) {
      ((ImportColumn) element).setTargetName((String) value);
      owner.syncColumns();
      owner.updateState();
    }
  }

  @Override
  protected boolean canEdit(Object element) {
    return ((ImportItem) element).isEditable();
  }
}
