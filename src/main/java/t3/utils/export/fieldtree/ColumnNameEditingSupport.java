/*
 * Lets a user rename the column of a leaf field node, rejecting any name that a node in the tree
 * already uses. Opening an editor flags the panel as editing and attaches a cancel listener. A
 * committed value is checked, stored, redrawn and reported to the panel's onCheckedChanged
 * callback.
 */
package t3.utils.export.fieldtree;

import com.google.common.base.Strings;

import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;

import t3.utils.gui.dialogs.MessageDialogs;

class ColumnNameEditingSupport extends EditingSupport
{
  final CheckboxTreeViewer treeViewer;
  final ColumnMappingPanel model;

  ColumnNameEditingSupport(ColumnMappingPanel model, ColumnViewer viewer, CheckboxTreeViewer treeViewer)
  {
    super(viewer);
    this.model = model;
    this.treeViewer = treeViewer;
  }

  protected TextCellEditor createCellEditor(Object element)
  {
    // The shared editing flag is set on the panel each time an editor is built.
    model.editing = true;
    TreeNameCellEditor editor = new TreeNameCellEditor(model, treeViewer.getTree());
    editor.addListener(new EditorCancelListener(this, element));
    return editor;
  }

  protected Object getValue(Object element)
  {
    return ((FieldNode) element).getMapping().name;
  }

  protected void setValue(Object element, Object value)
  {
    FieldNode node = (FieldNode) element;
    // An unchanged name returns at once, with no duplicate scan, error dialog or update.
    if(node.getMapping().name.equals(value))
      return;

    boolean containsName = false;
    // Every descendant of the root is checked, not only siblings, so names stay unique across the
    // whole tree.
    for (TreeEntry entry : (List<TreeEntry>) model.rootNode.getAllDescendants())
    {
      if (((FieldNode)entry).getColumnName().equals(value))
      {
        containsName = true;
        break;
      }
    }
    if (containsName)
    {
      MessageDialogs.showError(treeViewer.getTree().getShell(), "Column name already exists",
          "A column with that name already exists. Please choose a different name.");
    }
    else
    {
      node.setColumnName(value.toString());
      treeViewer.update(element, null);
      model.onCheckedChanged.accept(model.rootNode);
    }
  }

  protected boolean canEdit(Object element)
  {
    FieldNode node = (FieldNode) element;
    // Only leaves with a non-empty field name can be renamed.
    if (node.hasChildren())
      return false;
    return !Strings.isNullOrEmpty(node.getFieldName());
  }

  protected CellEditor getCellEditor(Object element)
  {
    return createCellEditor(element);
  }
}
