/*
 * Pushes the current table rows into the editor's index whenever the attached control is selected,
 * by passing the model's current index to the panel's applyChanges.
 */
package t3.eldanex.gui.index.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyChangesListener extends SelectionAdapter{
	final IndexEditorModel model;
	final IndexFieldsPanel docsList;

	ApplyChangesListener(IndexFieldsPanel docsList, IndexEditorModel model){
		this.docsList = docsList;
		this.model = model;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		docsList.applyChanges(model.getIndex());
	}
}
