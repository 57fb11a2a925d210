/*
 * Makes the name column editable in place. The editor shows the file's current name, and a
 * committed value goes to the view tab's renameFile. A single string cell editor is built for each
 * table and then reused.
 */
package t3.eldanex.gui.gridfs;

import java.util.WeakHashMap;
import java.util.function.Function;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Table;

import t3.utils.docsview.editor.CellEditorFactory;
import app.utils.document.FieldType;
import t3.utils.gridfs.GridFsFile;

public class NameEditingSupport extends EditingSupport {
	
	protected final GridFsViewTab owner;
	protected final TableViewer tableViewer;

	/**
	 * The table is held as a weak key, so a table that is no longer referenced does not keep its
	 * editor alive.
	 */
	private final WeakHashMap cellEditors = new WeakHashMap();

	public NameEditingSupport(GridFsViewTab owner, TableViewer tableViewer) {
		super(tableViewer);
		this.owner = owner;
		this.tableViewer = tableViewer;
	}
	
	@Override
	protected CellEditor getCellEditor(Object element) {

		// The string editor is created only the first time this table asks for it; later calls
		// return the cached editor.
		return (CellEditor) cellEditors.computeIfAbsent(tableViewer.getTable(), (Function<Table, CellEditor>) table -> {
			return CellEditorFactory.createCellEditor(FieldType.STRING, table);
		});		
	}

	@Override
	protected boolean canEdit(Object element) {
		// Every row counts as editable, but rows that are not files get an empty value and their
		// edits are ignored in setValue.
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		if (element == null) {
			return "";
		} else if (element instanceof GridFsFile) {
			return ((GridFsFile) element).getName();
		} else {
			return "";
		}
	}

	@Override
	protected void setValue(Object element, Object value) {
		if (element == null) {
			return;
		} else if (element instanceof GridFsFile) {
			// The value is cast to String, which is the type the string editor produces.
			owner.renameFile(((GridFsFile) element), (String) value);
		}	
	}

}
