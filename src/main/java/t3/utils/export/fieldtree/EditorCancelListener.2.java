package t3.utils.export.fieldtree;

import com.google.api.client.util.Strings;

import org.eclipse.jface.viewers.ICellEditorListener;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;

/**
 * On cancel, an unnamed new entry is dropped, while a named one has its field returned to the
 * available list.
 */
class EditorCancelListener implements ICellEditorListener
{
  final Object entry;
  final FieldTreeEditorHost owner;

  EditorCancelListener(FieldTreeEditorHost parent, Object entryObj)
  {
    owner = parent;
    entry = entryObj;
  }

  public void applyEditorValue()
  {
  }

  public void cancelEditor()
  {
    CsvFieldTreeEntry entryObj = (CsvFieldTreeEntry) entry;
    if (Strings.isNullOrEmpty(entryObj.getFieldName()))
      ((CsvFieldTreeEntry) entry).removeFromParent();
    else
      owner.panel.availableFields.addField(new DocumentField(entryObj.getFieldName(), FieldType.UNKNOWN));
    // The tree is refreshed and listeners are told before editing is cleared and the controls are
    // updated.
    owner.panel.refreshTree(owner.panel.rootEntry);
    owner.treeViewer.refresh();
    owner.panel.treeChangeListener.accept(owner.panel.rootEntry);
    owner.panel.editing = false;
    owner.panel.updateControls();
  }

  public void editorValueChanged(boolean oldValidState, boolean newValidState)
  {
  }
}
