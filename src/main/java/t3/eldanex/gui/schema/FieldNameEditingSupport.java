/*
 * Inline name editing for custom fields in the editor's source tree. Only object fields with an
 * empty name, or whose full name is among the editor's custom field names, can be edited. Opening
 * a cell editor marks the editor read-only until setValue clears it. Committing an empty name
 * deletes the field. Committing a new unique name carries the rename into every target schema and
 * into the custom name set.
 */
package t3.eldanex.gui.schema;

import com.google.common.base.Strings;

import java.util.LinkedList;
import java.util.Queue;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;

import t3.eldanex.gui.fieldtree.FieldNode;
import t3.eldanex.gui.fieldtree.SchemaNode;
import t3.eldanex.gui.fieldtree.SchemaRoot;
import app.utils.document.DocumentField;
import app.utils.document.ObjectField;
import t3.utils.gui.dialogs.MessageDialogs;

class FieldNameEditingSupport extends EditingSupport {

	final ReschemaEditor editor;

	FieldNameEditingSupport(ReschemaEditor owner, ColumnViewer viewer) {
		super(viewer);
		this.editor = owner;
	}

	protected CellEditor getCellEditor(Object element) {
		// The read-only flag and the button refresh stay in effect until setValue resets them at
		// its end.
		this.editor.readOnly = true;
		this.editor.updateCustomFieldButtons();

		TextCellEditor textCellEditor = new TextCellEditor(this.editor.sourceViewer.getTree());
		textCellEditor.addListener(new FieldNameEditorListener(this, element));

		return textCellEditor;
	}

	protected boolean canEdit(Object element) {
		if (element instanceof ObjectField) {
			ObjectField f = (ObjectField)element;
			return (Strings.isNullOrEmpty(f.getName()) || this.editor.customFieldNames.contains(f.getFullName()));
		} else {
			return false;
		}
	}

	protected Object getValue(Object element) {
		if (element instanceof ObjectField) {
			return ((ObjectField)element).getName();
		} else {
			return null;
		}
	}

	protected void setValue(Object element, Object value) {
		if (!(element instanceof ObjectField)) {
			return;
		}

		ObjectField field = (ObjectField)element;
		ObjectField parent = (ObjectField)field.getParent();
		String strValue = (String)value;

		if (Strings.isNullOrEmpty(strValue)) {
			parent.removeChild(field);
			this.editor.sourceViewer.remove(element);
		} else {
			boolean exists = false;
			// The new full name is the dotted path under the parent. For example, parent "address"
			// with value "zip" gives "address.zip", and a parent with an empty full name gives
			// just "zip".
			String fullName = !Strings.isNullOrEmpty(parent.getFullName()) ? (parent.getFullName() + "." + strValue) : strValue;
			DocumentField exField = this.editor.source.findField(fullName);

			if (exField != null) {
				// Finding this same field means the name is unchanged, so nothing is renamed.
				// Finding a different field is a clash: the user is told, and a just-added field
				// with an empty name is discarded.
				if (!exField.equals(field)) {
					MessageDialogs.showMessage(this.editor.getShell(),
							"A field with that name already exists",
							"A field with that name already exists.");
					
					if (field.getName().equals("")) {
						parent.removeChild(field);
						this.editor.sourceViewer.remove(element);
					}
				}

				exists = true;
			}

			if (!exists) {
				String oldFieldName = field.getFullName();

				// Breadth-first walk over each target schema. A matching field node is renamed and
				// its subtree is not searched further, and children of non-field nodes are never
				// queued.
				for (SchemaRoot root : editor.targets.values()) {
					Queue<SchemaNode> queue = new LinkedList<>(root.getChildren());
					
					while (!queue.isEmpty()) {
						SchemaNode item = queue.remove();
						if (item instanceof FieldNode) {
							if (item.getFieldName().equals(oldFieldName)) {
								FieldNode f = (FieldNode)item;
								f.setFieldName(fullName);
							} else {
								queue.addAll(item.getChildren());
							}
						}
					}
				}
				this.editor.renameFieldInTargets(oldFieldName, fullName);

				// The custom name set is keyed by full name, so the old entry is removed before
				// the rename and the new full name is added after it.
				this.editor.customFieldNames.remove(oldFieldName);
				field.setName(value.toString());
				this.editor.customFieldNames.add(field.getFullName());
				this.editor.sourceViewer.update(element, null);
				this.editor.refreshTargets();
			}

		}

		this.editor.readOnly = false;
		this.editor.updateCustomFieldButtons();
	}
}
