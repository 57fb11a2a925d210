/*
 * Lets the user pick a field type for a column from a choice list in the column viewer. Only
 * editable items open the editor; the choices are every type in SqlTypeMapping.ALL_FIELD_TYPES,
 * the preselected choice is the item's current type, and UNDEFINED is labeled Autodetect. A chosen
 * value is stored only on ImportColumn items, after which the owner's syncColumns and updateState
 * run.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnViewer;

import app.veltavio.SqlTypeMapping;
import app.utils.document.FieldType;
import t3.utils.widgets.TreeCellEditor;

class FieldTypeEditingSupport extends TreeCellEditor<FieldType> {
  final SqlImportPage owner;

  FieldTypeEditingSupport(SqlImportPage owner, ColumnViewer viewer) {
    super(viewer);
    this.owner = owner;
  }

  @Override
  protected boolean canEdit(Object element) {
    return ((ImportItem) element).isEditable();
  }

  protected String typeLabel(FieldType ft) {
    if (ft == FieldType.UNDEFINED) {
      return "Autodetect";
    }
    return ft.toString();
  }

  protected FieldType fieldTypeOf(Object element) {
    return ((ImportItem) element).getFieldType();
  }

  @Override
  protected void applyChoice(Object element, FieldType value) {
    // Other ImportItem kinds have no type setter, so the choice is dropped for them and the owner
    // is not notified.
    if (element instanceof ImportColumn) {
      ((ImportColumn) element).setFieldType(value);
      owner.syncColumns();
      owner.updateState();
    }
  }

  @Override
  protected FieldType[] getChoices(Object element) {
    return fieldTypeChoices(element);
  }

  @Override
  protected FieldType getSelectedChoice(Object element) {
    return fieldTypeOf(element);
  }

  @Override
  protected String getChoiceLabel(FieldType value) {
    return typeLabel(value);
  }

  protected FieldType[] fieldTypeChoices(Object element) {
    return SqlTypeMapping.ALL_FIELD_TYPES.toArray(new FieldType[0]);
  }
}
