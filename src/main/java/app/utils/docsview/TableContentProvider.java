package app.utils.docsview;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

import app.utils.document.ArrayField;
import app.utils.document.DocumentContainer;
import app.utils.document.DocumentContainer;

/**
 * Provides the array of elements to be displayed in the table.
 * It is used by the JFace TableViewer to populate the table.
 */
public class TableContentProvider implements IStructuredContentProvider {
    public TableContentProvider(TableViewer viewer) {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    /**
     * Null or unrecognised input gives an empty array, so the table shows no rows. ArrayField
     * shows its values and DocumentContainer its documents.
     */
    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement == null) return new Object[0];
        if (inputElement instanceof DocumentContainer) return ((DocumentContainer) inputElement).toArray();
        if (inputElement instanceof ArrayField) return ((ArrayField) inputElement).getValues().toArray();
        if (inputElement instanceof DocumentContainer) return ((DocumentContainer) inputElement).getDocuments().toArray();
        return new Object[0];
    }

    @Override
    public void dispose() {
    }
}
