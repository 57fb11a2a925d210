package t3.utils.docsview.tableview;

import com.google.common.base.Preconditions;

import app.utils.document.DocumentField;

/**
 * Holds the document field shown in a table cell.
 */
public class CellContext {
	/**
	 * A cell always holds a field: both the constructor and the setter reject null.
	 */
	public CellContext(DocumentField field) {
		setField(field);
	}

	public DocumentField getField() { return field; }

	public void setField(DocumentField field) {
		Preconditions.checkNotNull(field);
		
		this.field = field;
	}

	private DocumentField field;
}
