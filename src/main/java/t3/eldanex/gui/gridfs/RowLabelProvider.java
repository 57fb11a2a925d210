/*
 * Renders the value column for a GridFsFile, which holds either a raw string or a document value.
 * A raw value is CSV-escaped in the cell but shown as-is in its tooltip. A document value uses the
 * tab's cell formatter in the cell and its full formatter in the tooltip. Only a value that is a
 * document gets an icon, the document type image.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import app.utils.docsview.TypeImageLabelProvider;
import app.utils.document.FieldType;
import t3.utils.gridfs.GridFsFile;
import t3.utils.jsoneditor.CsvEscaper;

class RowLabelProvider extends ColumnLabelProvider {

	final GridFsViewTab owner;

	RowLabelProvider(GridFsViewTab owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		if (!(element instanceof GridFsFile)) {
			return "";
		}
		GridFsFile file = (GridFsFile) element;
		if (file.isRaw()) {
			// Escaping keeps characters such as separators or line breaks from breaking the
			// single-line cell text.
			return CsvEscaper.escaper.escape(file.getRawValue());
		} else {
			return owner.formatCellValue(file.getDocumentValue());
		}
	}
	
	@Override
    public Image getImage(Object element) {
		if (!(element instanceof GridFsFile)) {
			return null;
		}
    	
		GridFsFile file = (GridFsFile) element;
		if (file.isRaw()) {
			return null;
		}
    	
		// A missing value or a non-document value gets no icon.
		if (file.getDocumentValue() == null) {
			return null;
		} else if (!file.getDocumentValue().isDocument()) {
			return null;
		}

		FieldType type = FieldType.DOCUMENT;
		return TypeImageLabelProvider.typeImage(type);
	}

    @Override
    public Point getToolTipShift(Object object) {
        // Shifts the tooltip 5 pixels right and 5 pixels down from the pointer.
        return new Point(5, 5);
    }
    
	@Override
	public String getToolTipText(Object element) {
		if (!(element instanceof GridFsFile)) {
			return null;
		}
		GridFsFile file = (GridFsFile) element;
		if (file.isRaw()) {
			return file.getRawValue();
		} else {
			return owner.formatValue(file.getDocumentValue());
		}
	}
}
