/*
 * Text cell editor that only adds a reference to the owning field tree panel, which
 * ColumnNameEditingSupport passes in.
 */
package t3.utils.export.fieldtree;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

public class TreeNameCellEditor extends TextCellEditor
{
  final AbstractFieldTreePanel owner;

  public TreeNameCellEditor(AbstractFieldTreePanel panel, Composite parent)
  {
    super(parent);
    owner = panel;
  }
}
