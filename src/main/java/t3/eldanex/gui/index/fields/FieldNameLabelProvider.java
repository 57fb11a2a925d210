/*
 * Supplies the field-name column text from each DocumentField row and shows an empty string for
 * any other element.
 */
package t3.eldanex.gui.index.fields;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocumentField;

class FieldNameLabelProvider extends ColumnLabelProvider{
	final IndexFieldsPanel docsList;

	FieldNameLabelProvider(IndexFieldsPanel docsList){
		this.docsList = docsList;
	}

	@Override
	public String getText(Object element) {
		// Because this runs for each rendered name cell, the combo is filtered again once per row
		// on every viewer refresh.
		if(element instanceof DocumentField){
			DocumentField arrayValue = (DocumentField)element;
			// keep the field name choices in sync with the table contents
			docsList.updateFieldNameChoices();
			return arrayValue.getName();
		}
		else{
			return "";
		}
	}
}
